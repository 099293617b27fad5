/*
 * Tests HekrUserAction's token refresh against CloudStandIn's local cloud under Robolectric. Each
 * helper starts a call whose listener stores its outcome in result. await polls until that outcome
 * is set, then clears it. The tests log in, make the cloud expire tokens, then fetch devices,
 * which needs a refresh first.
 */
package me.welvelor.hekrsdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.Hekr;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;

@RunWith(RobolectricTestRunner.class)
/**
 * The cloud layer's token refresh (the account's calls and their errors are driven from the
 * screens: AccountTest).
 */
public class HekrUserActionTest {
    private CloudStandIn cloud;
    private Application app;
    private HekrUserAction action;
    /** The last callback's outcome: "ok ..." or the error code. */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void setUp() {
        cloud = CloudStandIn.start();
        app = RuntimeEnvironment.getApplication();
        action = HekrUserAction.getInstance(app);
    }

    private Object await() throws Exception {
        Await.until(() -> result.get() != null);
        // Clearing on read makes each await wait for a new outcome rather than see the previous
        // call's.
        return result.getAndSet(null);
    }

    private void login(String user, String password) {
        action.login(user, password, new HekrUser.LoginListener() {
            public void loginSuccess(String token) {
                result.set("ok " + token);
            }

            public void loginFail(int errorCode) {
                result.set(errorCode);
            }
        });
    }

    private void getDevices() {
        action.getDevices(app, "t", "", new HekrUser.GetDevicesListener() {
            public void getDevicesSuccess(List<DeviceBean> devices) {
                result.set(devices);
            }

            public void getDevicesFail(int errorCode) {
                result.set(errorCode);
            }
        });
    }

    /** With its token run out, the device list is fetched after a refresh and comes as beans. */
    @Test
    public void refreshesAnExpiredTokenAndListsDevicesAsBeans() throws Exception {
        String uid = cloud.addAccount("13900000003", "secret3").getString("uid");
        DeviceApi.addDevice(cloud, uid, "dev-1", "Lamp");
        login("13900000003", "secret3");
        // Consumes the login outcome, so the next await sees only getDevices.
        await();
        String token = action.getJWT_TOKEN();
        cloud.expireTokens();
        getDevices();
        @SuppressWarnings("unchecked") List<DeviceBean> devices = (List<DeviceBean>) await();
        assertEquals("Lamp", devices.get(0).getName());
        assertEquals(uid, devices.get(0).getOwnerUid());
        // A changed token shows a refresh took place before the device list came back.
        assertNotEquals(token, action.getJWT_TOKEN());
    }

    /** A refresh that gets no answer (the account service is unreachable) fails the call. */
    @Test
    public void failsTheCallWhenTheRefreshGetsNoAnswer() throws Exception {
        cloud.addAccount("13900000004", "secret4");
        login("13900000004", "secret4");
        await();
        cloud.expireTokens();
        String uaa = Constants.UrlUtil.BASE_UAA_URL;
        // Binding a ServerSocket and then closing it yields a local port with nothing listening,
        // so the refresh's connection is refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            Constants.UrlUtil.BASE_UAA_URL = "http://localhost:" + closed.getLocalPort() + "/uaa/";
        }
        try {
            getDevices();
            assertEquals(2, await());
        } finally {
            // BASE_UAA_URL is a static field shared with other tests, so it is restored even when
            // the assert fails.
            Constants.UrlUtil.BASE_UAA_URL = uaa;
        }
    }
}
