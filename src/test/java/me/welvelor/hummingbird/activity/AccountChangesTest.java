package me.welvelor.hummingbird.activity;

import static me.welvelor.hummingbird.activity.AccountTest.next;
import static me.welvelor.hummingbird.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.event.LogoutEvent;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.UserUtil;
import me.welvelor.hummingbird.wxapi.WXEntryActivity;
import me.welvelor.sdk.Hekr;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.UaaApi;

import java.util.List;

/**
 * Changing the phone number, a WeChat log-in with the account's upgrade, and log-out, driven as a
 * user does against the stand-ins. The static step serves the start driver's changephone scenario.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChangesTest {

    /**
     * From the personal centre: the code to the current number, then the code to the new one;
     * the user lands logged out on the entry screen and logs in with the new number.
     */
    @Test
    public void changesThePhoneNumberWithBothCodesThenLogsInWithIt() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        String uid = cloud.addAccount("13900000091", "secret91").getString("uid");
        // The session is kept before the main screen is built, so it opens as this account's
        // without a log-in.
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        ScrollingActivity main = Robolectric.buildActivity(ScrollingActivity.class).setup().get();

        changePhone(main, "13900000091", "13900000092");
        // The change ends logged out: the next started screen is the entry screen.
        assertEquals(MainActivity.class, next());
        // logIn builds its own entry screen, so the new number is tried from a fresh start.
        AccountTest.logIn("13900000092", "secret91");
        assertEquals(ScrollingActivity.class, next());
    }

    /**
     * WeChat's code (the stand-in's answer to the test's sign-in) logs in a new account: the
     * upgrade screen opens above the main screen and gives it a phone number and password; the main
     * screen is then on top.
     */
    @Test
    public void weixinLogInReachesTheUpgradeThenTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudStandIn cloud = CloudStandIn.start();
        // The app's configuration object is changed in place; the finally block resets both fields
        // so later tests in the same process do not keep this WeChat set-up.
        JSONObject weixin = ConfigurationUtil.getConfig(app).getJSONObject("Social").getJSONObject("Weixin");
        weixin.fluentPut("appId", "wx0000000000000000").fluentPut("appSecret", "secret");
        try {
            OAuthBindActivity bind = upgrade("wxcode93", "13900000093", "secret93").get();
            bind.findViewById(R.id.btn_ok).performClick();
            // Waits for the upgrade screen to close after the confirm tap.
            Await.until(bind::isFinishing);
            // The logged-in user is the account the upgrade gave this phone number to.
            assertEquals(Hekr.getHekrUser().getUserId(), cloud.findAccount("13900000093").getString("uid"));
            assertEquals(ScrollingActivity.class, next());
        } finally {
            weixin.fluentPut("appId", "").fluentPut("appSecret", "");
        }
    }

    /**
     * The user leaves the upgrade's screen as the cloud answers it, by phone number or e-mail: the
     * account is upgraded, and the answer reaches no screen.
     */
    @Test
    public void leavingTheUpgradeAsItIsAnsweredKeepsTheUpgrade() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        JSONObject weixin = ConfigurationUtil.getConfig(RuntimeEnvironment.getApplication()).getJSONObject("Social").getJSONObject("Weixin");
        weixin.fluentPut("appId", "wx0000000000000000").fluentPut("appSecret", "secret");
        try {
            // One pass by phone number, one by e-mail; the WeChat code is built from the account
            // so the two passes send different codes.
            for (String account : new String[]{"13900000095", "user96@mail.test"}) {
                ActivityController<OAuthBindActivity> bind = upgrade("wxcode-" + account, account, "secret95");
                AccountTest.leaveOnAnswer(bind, () -> bind.get().findViewById(R.id.btn_ok).performClick(), "POST /uaa/accountUpgrade");
                // The upgrade still took effect: the logged-in user is the account found under the
                // phone number or e-mail.
                assertEquals(Hekr.getHekrUser().getUserId(), cloud.findAccount(account).getString("uid"));
            }
        } finally {
            weixin.fluentPut("appId", "").fluentPut("appSecret", "");
        }
    }

    /**
     * WeChat's code (the stand-in's answer to the test's sign-in) logs in a new account, whose
     * upgrade screen is given the account, the password and the code the stand-in printed, to send.
     */
    private static ActivityController<OAuthBindActivity> upgrade(String weixinCode, String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        login.findViewById(R.id.btn_weixin).performClick();
        // Building WXEntryActivity with this intent plays WeChat handing the app the given code
        // after the button's request.
        Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.authResult(new Intent(app, WXEntryActivity.class), weixinCode)).setup();
        // The log-in screen closes once the code has logged in; the screen it started is read
        // next.
        Await.until(login::isFinishing);

        ActivityController<OAuthBindActivity> controller = Robolectric.buildActivity(OAuthBindActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible();
        OAuthBindActivity bind = controller.get();
        type(bind, R.id.et_username, account);
        type(bind, R.id.et_pwd, password);
        bind.findViewById(R.id.btn_next).performClick();
        // The "get code" link exists only after the first step's next tap.
        Await.until(() -> bind.findViewById(R.id.tv_get_code) != null);
        AccountTest.getCode(bind);
        type(bind, R.id.et_code, UaaApi.lastCode(CloudStandIn.start(), account));
        return controller;
    }

    /**
     * Log-out from the main screen: the entry screen opens, and the session it ended no longer
     * lists the devices.
     */
    @Test
    public void logOutReturnsToTheEntryScreenAndEndsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudStandIn cloud = CloudStandIn.start();
        String session = cloud.newSession(cloud.addAccount("13900000094", "secret94").getString("uid")).toJSONString();
        Hekr.getHekrUser().setSession(session);
        ScrollingActivity main = Robolectric.buildActivity(ScrollingActivity.class).setup().get();

        // On success the listener posts LogoutEvent; the wait below then needs the main screen to
        // close.
        UserUtil.logout(main, new UserUtil.LogoutListener() {
            @Override
            public void logoutSuccess() {
                EventBus.getDefault().post(new LogoutEvent(true));
            }

            @Override
            public void logoutFail() {
            }
        });
        Await.until(main::isFinishing);
        assertEquals(MainActivity.class, next());

        Await.until(() -> cloud.log.contains("POST /uaa/logout -> 200"));
        // The ended session is put back, so the device list is asked with it.
        Hekr.getHekrUser().setSession(session);
        // A one-element array, as the anonymous listener cannot assign a local variable.
        int[] failed = {0};
        HekrUserAction.getInstance(app).getDevices(app, "stale", null, new HekrUser.GetDevicesListener() {
            @Override
            public void getDevicesSuccess(List<DeviceBean> devices) {
            }

            @Override
            public void getDevicesFail(int errorCode) {
                failed[0] = errorCode;
            }
        });
        // A success never sets the code, and an error code of 0 would not count, so this wait only
        // ends on a failure.
        Await.until(() -> failed[0] != 0);
    }

    /**
     * From the main screen's side menu, the personal centre's account row opens the change of the
     * account, which changes the phone number with the codes the stand-in printed; returns once
     * the change's screen has closed (logged out).
     */
    public static void changePhone(ScrollingActivity main, String phone, String newPhone) throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        main.findViewById(R.id.header).performClick();
        PersonalCenterActivity centre = MenuTest.startNext();
        TextView account = (TextView) centre.findViewById(R.id.tv_user_account);
        // The account row is filled in after the screen starts; the tap waits until it shows the
        // current number.
        Await.until(() -> phone.equals(account.getText().toString()));
        account.performClick();
        ChangeAccountActivity change = MenuTest.startNext();
        // Counted before the tap, so answerCaptcha reads only captcha lines printed after it.
        int seen = cloud.log.size();
        // The first next asks for a code to the current number, behind a captcha.
        change.findViewById(R.id.btn_next).performClick();
        AccountTest.answerCaptcha(seen);
        type(change, R.id.et_code, UaaApi.lastCode(cloud, phone));
        // The second next checks that code; the new-number form appears after it.
        change.findViewById(R.id.btn_next).performClick();
        Await.until(() -> change.findViewById(R.id.et_user_name) != null);
        type(change, R.id.et_user_name, newPhone);
        AccountTest.getCode(change);
        type(change, R.id.et_code, UaaApi.lastCode(cloud, newPhone));
        change.findViewById(R.id.btn_ok).performClick();
        Await.until(change::isFinishing);
    }
}
