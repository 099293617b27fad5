package me.welvelor.hekrsdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welvelor.hummingbird.R;

@RunWith(RobolectricTestRunner.class)
public class HekrAppTest {

    /** The app id comes from the raw config and is kept; the app's settings are read from it too. */
    @Test
    public void readsTheRawConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // SpCache must be ready before init, which stores the pid there.
        SpCache.init(app);
        // The app of an earlier test in this JVM may have run the once-only init already.
        HekrApp.isHekrInited = false;
        HekrApp.init(app, R.raw.config);
        assertEquals("01000000000", HekrApp.pid);
        // The pid is kept in SpCache under "SP_HEKR_PID", not only in the static field.
        assertEquals("01000000000", SpCache.getString("SP_HEKR_PID", ""));
        assertEquals(0, ConfigurationUtil.getTheme(app));
        assertEquals(false, ConfigurationUtil.configGeTuiPush(app));
    }
}
