package me.welvelor.hummingbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.MyApplication;
import me.welvelor.sdk.Hekr;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DomainService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The launcher, in the manifest's application, learns the domain and shows the entry screen;
     * with a logged-in user kept, it opens the main screen instead.
     */
    @Test
    public void showsTheEntryScreenOrTheMainScreenWhenLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Proves Robolectric built the manifest's application class, so its start-up ran before
        // the launcher.
        assertTrue(app instanceof MyApplication);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        MainActivity entry = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The register button is absent at first, so this wait covers the launcher going on after
        // its domain lookup.
        Await.until(() -> entry.findViewById(R.id.ti_btn_register) != null);
        assertTrue(entry.findViewById(R.id.ti_btn_login).isShown());
        assertEquals("asia", SpCache.getString("dc", ""));

        CloudStandIn cloud = CloudStandIn.start();
        String uid = cloud.addAccount("13800000007", "secret7").getString("uid");
        // A session stored through the SDK's user object makes the next launch treat the user as
        // logged in.
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher finishes and starts the main screen rather than showing its own buttons, so
        // the next started activity is checked.
        Await.until(main::isFinishing);
        assertEquals(ScrollingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * When the domain service hangs up, answers no JSON or never answers, the launcher still goes
     * on to the entry screen.
     */
    @Test
    public void goesOnWhenTheDomainServiceFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        try {
            // Each fault gets a fresh launcher; the same register-button wait proves it still
            // reaches the entry screen.
            for (String fault : new String[]{"close", "no json", "silent"}) {
                DomainService.fault = fault;
                MainActivity entry = Robolectric.buildActivity(MainActivity.class).setup().get();
                Await.until(() -> entry.findViewById(R.id.ti_btn_register) != null);
            }
        } finally {
            DomainService.fault = null;
        }
    }
}
