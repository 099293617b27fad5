package me.welvelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import me.welvelor.hummingbird.R;
import me.welvelor.sdk.http.HekrRawCallback;
import standin.Await;
import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class HekrUserTest {
    private CloudStandIn cloud;
    private final AtomicInteger answer = new AtomicInteger();
    private final HekrRawCallback callback = new HekrRawCallback() {
        @Override
        public void onSuccess(int httpCode, byte[] bytes) {
            answer.set(httpCode);
        }

        @Override
        public void onError(int httpCode, byte[] bytes) {
            answer.set(codeOf(bytes));
        }
    };

    private static int codeOf(byte[] bytes) {
        return com.alibaba.fastjson.JSON.parseObject(new String(bytes)).getIntValue("code");
    }

    @Before
    public void setUp() {
        cloud = CloudStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        HekrSDK.init(app, R.raw.config);
    }

    /** Log-in gets a session from the cloud, a refresh replaces it, and a wrong password is refused. */
    @Test
    public void logsInRefreshesAndRefusesAWrongPassword() throws Exception {
        String uid = cloud.addAccount("13800000001", "secret1").getString("uid");

        Hekr.getHekrUser().login("13800000001", "secret1", callback);
        Await.until(() -> answer.get() != 0);
        assertEquals(200, answer.get());
        assertEquals(uid, Hekr.getHekrUser().getUserId());
        String token = Hekr.getHekrUser().getToken();
        assertFalse(token.isEmpty());

        answer.set(0);
        Hekr.getHekrUser().refreshToken(callback);
        Await.until(() -> answer.get() != 0);
        assertEquals(200, answer.get());
        assertFalse(token.equals(Hekr.getHekrUser().getToken()));

        answer.set(0);
        Hekr.getHekrUser().login("13800000001", "wrong", callback);
        Await.until(() -> answer.get() != 0);
        assertEquals(CloudStandIn.WRONG_PASSWORD, answer.get());
    }
}
