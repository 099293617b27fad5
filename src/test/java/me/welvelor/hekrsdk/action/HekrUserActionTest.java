package me.welvelor.hekrsdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hummingbird.R;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.HekrSDK;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;
import standin.cloud.UaaApi;

@RunWith(RobolectricTestRunner.class)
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
        HekrSDK.init(app, R.raw.config);
        action = HekrUserAction.getInstance(app);
    }

    private Object await() throws Exception {
        Await.until(() -> result.get() != null);
        return result.getAndSet(null);
    }

    /** Solves a captcha and has a code of the type sent to the phone; the outcome. */
    private Object sendCode(String phone, int type) throws Exception {
        action.getImgCaptcha(app, "t", "rid-" + phone, new HekrUser.GetImgCaptchaListener() {
            public void getImgCaptchaSuccess(Bitmap bitmap) {
                result.set(bitmap);
            }

            public void getImgCaptchaFail(int errorCode) {
                result.set(errorCode);
            }
        });
        assertTrue(await() instanceof Bitmap);
        action.checkCaptcha(app, "t", UaaApi.captchaCode(cloud, "rid-" + phone), "rid-" + phone, new HekrUser.CheckCaptcha() {
            public void checkCaptchaSuccess(String token) {
                result.set(token);
            }

            public void checkCaptchaFail(int errorCode) {
                result.set(errorCode);
            }
        });
        action.getVerifyCode(app, "t", phone, type, (String) await(), new HekrUser.GetVerifyCodeListener() {
            public void getVerifyCodeSuccess() {
                result.set("ok");
            }

            public void getVerifyCodeFail(int errorCode) {
                result.set(errorCode);
            }
        });
        return await();
    }

    private void checkCode(String phone, String code) {
        action.checkVerifyCode(app, "t", phone, code, new HekrUser.CheckVerifyCodeListener() {
            public void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime) {
                result.set(token);
            }

            public void checkVerifyCodeFail(int errorCode) {
                result.set(errorCode);
            }
        });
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

    /** A person registers with the code sent to the phone, then logs in. */
    @Test
    public void registersWithACodeThenLogsIn() throws Exception {
        assertEquals("ok", sendCode("13900000001", 1));
        checkCode("13900000001", UaaApi.lastCode(cloud, "13900000001"));
        action.registerByPhone(app, "t", "13900000001", "secret9", (String) await(), new HekrUser.RegisterListener() {
            public void registerSuccess(String uid) {
                result.set("ok");
            }

            public void registerFail(int errorCode) {
                result.set(errorCode);
            }
        });
        assertEquals("ok", await());
        login("13900000001", "secret9");
        Object loggedIn = await();
        assertEquals("ok " + action.getJWT_TOKEN(), loggedIn);
    }

    /** A wrong code, a wrong password and an account that exists each fail with their code. */
    @Test
    public void refusesAWrongCodeAWrongPasswordAndAnExistingAccount() throws Exception {
        cloud.addAccount("13900000002", "secret2");
        assertEquals(CloudStandIn.ACCOUNT_EXISTS, sendCode("13900000002", 1));
        assertEquals("ok", sendCode("13900000002", 2));
        checkCode("13900000002", "wrong");
        assertEquals(CloudStandIn.WRONG_CODE, await());
        login("13900000002", "wrong");
        assertEquals(CloudStandIn.WRONG_PASSWORD, await());
    }

    /** With its token run out, the device list is fetched after a refresh and comes as beans. */
    @Test
    public void refreshesAnExpiredTokenAndListsDevicesAsBeans() throws Exception {
        String uid = cloud.addAccount("13900000003", "secret3").getString("uid");
        DeviceApi.addDevice(cloud, uid, "dev-1", "Lamp");
        login("13900000003", "secret3");
        await();
        String token = action.getJWT_TOKEN();
        cloud.expireTokens();
        action.getDevices(app, "t", "", new HekrUser.GetDevicesListener() {
            public void getDevicesSuccess(List<DeviceBean> devices) {
                result.set(devices);
            }

            public void getDevicesFail(int errorCode) {
                result.set(errorCode);
            }
        });
        @SuppressWarnings("unchecked") List<DeviceBean> devices = (List<DeviceBean>) await();
        assertEquals("Lamp", devices.get(0).getName());
        assertEquals(uid, devices.get(0).getOwnerUid());
        assertNotEquals(token, action.getJWT_TOKEN());
    }
}
