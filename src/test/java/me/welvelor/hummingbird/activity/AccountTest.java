package me.welvelor.hummingbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.sdk.Hekr;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.UaaApi;

/**
 * Log-in, registration and password reset, driven as a user does against the cloud stand-in.
 * The static steps serve the start driver's register scenario too.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A whole log line "captcha <word>: <digits>"; group 1 is the digits, so "captcha reg: 4821"
     * gives "4821".
     */
    private static final Pattern CAPTCHA = Pattern.compile("^captcha \\w+: (\\d+)$");

    /**
     * A new user registers by phone with the printed code and reaches the main screen, spaces
     * typed around the number and password notwithstanding; after a log-out the entry screen's
     * log-in takes the same password.
     */
    @Test
    public void registersThenLogsInAgainAfterLoggingOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Spaces around number and password: the stored user name below must be the bare number,
        // and the bare password must log in later.
        register(entryScreen(), "13900000081 ", " secret81");
        assertEquals(ScrollingActivity.class, next());
        assertEquals("13900000081", SpCache.getString("uname", ""));

        // Log-out through the SDK, not the screens; logIn then starts from a new entry screen.
        HekrUserAction.getInstance(app).userLogout();
        logIn("13900000081", "secret81");
        assertEquals(ScrollingActivity.class, next());
    }

    /**
     * A wrong code, an existing account (its dialog leads to the log-in screen with the account
     * filled in) and a wrong password each tell the user and stay on the screen.
     */
    @Test
    public void wrongCodeExistingAccountAndWrongPasswordShowTheirMessages() throws Exception {
        CloudStandIn.start().addAccount("13900000082", "secret82");
        RegisterNewActivity register = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
        type(register, R.id.et_user_name, "13900000083");
        // No code was asked for this number, so this code is wrong.
        type(register, R.id.et_code, "12345");
        type(register, R.id.et_pwd, "secret83");
        register.findViewById(R.id.btn_register).performClick();
        Await.until(() -> register.getString(R.string.error_verify_code).equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.et_user_name, "13900000082");
        // After the captcha, an existing account brings up the registered dialog; the register
        // screen stays open.
        getCode(register);
        Dialog registered = ShadowDialog.getLatestDialog();
        assertEquals(register.getString(R.string.registered), ((TextView) registered.findViewById(R.id.txt_title)).getText().toString());
        assertFalse(register.isFinishing());
        // The dialog's positive button starts the log-in screen that startNext reads below.
        registered.findViewById(R.id.btn_pos).performClick();

        LoginNewActivity login = MenuTest.startNext();
        assertEquals("13900000082", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        type(login, R.id.et_pwd, "wrong82");
        login.findViewById(R.id.btn_login).performClick();
        Await.until(() -> login.getString(R.string.error_password).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    /**
     * The user leaves the register screen while its log-in runs: the log-in still counts, and its
     * answer reaches no screen.
     */
    @Test
    public void leavingTheRegisterScreenDuringItsLogInKeepsTheLogIn() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        ActivityController<RegisterNewActivity> controller = Robolectric.buildActivity(RegisterNewActivity.class).setup();
        RegisterNewActivity register = controller.get();
        type(register, R.id.et_user_name, "13900000085");
        getCode(register);
        type(register, R.id.et_code, UaaApi.lastCode(cloud, "13900000085"));
        type(register, R.id.et_pwd, "secret85");
        leaveOnAnswer(controller, () -> register.findViewById(R.id.btn_register).performClick(), "POST /uaa/login");
        // The user id was still set although no screen took the answer.
        assertEquals(cloud.findAccount("13900000085").getString("uid"), Hekr.getHekrUser().getUserId());
    }

    /**
     * "Forgot password" from the log-in screen: the code sent to the phone, a new password, and
     * back on the log-in screen (account filled in) the new password logs in.
     */
    @Test
    public void resetByCodeLetsTheNewPasswordLogIn() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        cloud.addAccount("13900000084", "secret84");
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        type(login, R.id.et_username, "13900000084");
        login.findViewById(R.id.tv_forget_pwd).performClick();

        ResetPasswordActivity reset = MenuTest.startNext();
        // The reset screen carries the number typed on the log-in screen, so the code goes to it.
        getCode(reset);
        type(reset, R.id.et_code, UaaApi.lastCode(cloud, "13900000084"));
        reset.findViewById(R.id.btn_ok).performClick();
        // The first OK checks the code; the new-password fields appear only after it.
        Await.until(() -> reset.findViewById(R.id.et_pwd_1) != null);
        type(reset, R.id.et_pwd_1, "newpass84");
        type(reset, R.id.et_pwd_2, "newpass84");
        reset.findViewById(R.id.btn_ok).performClick();
        Await.until(reset::isFinishing);

        // The log-in screen still stands below the reset screen and keeps the account typed.
        type(login, R.id.et_pwd, "newpass84");
        login.findViewById(R.id.btn_login).performClick();
        Await.until(login::isFinishing);
        assertEquals(ScrollingActivity.class, next());
    }

    /**
     * From the entry screen: register with the phone number, the code the stand-in printed and
     * the password; returns once the register screen has closed (the main screen started).
     */
    public static void register(Activity entry, String phone, String password) throws Exception {
        entry.findViewById(R.id.ti_btn_register).performClick();
        RegisterNewActivity register = MenuTest.startNext();
        type(register, R.id.et_user_name, phone);
        getCode(register);
        // The code is looked up under the trimmed number, as the app keeps it trimmed.
        type(register, R.id.et_code, UaaApi.lastCode(CloudStandIn.start(), phone.trim()));
        type(register, R.id.et_pwd, password);
        register.findViewById(R.id.btn_register).performClick();
        Await.until(register::isFinishing);
    }

    /**
     * From the entry screen: log in with the account and password; returns once the log-in screen
     * has closed (the main screen started).
     */
    public static void logIn(String account, String password) throws Exception {
        entryScreen().findViewById(R.id.ti_btn_login).performClick();
        LoginNewActivity login = MenuTest.startNext();
        type(login, R.id.et_username, account);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        Await.until(login::isFinishing);
    }

    /**
     * Taps "get code" and answers the captcha dialog with the code the stand-in printed.
     */
    static void getCode(Activity screen) throws Exception {
        // Counted before the tap, so only captcha lines printed after it are read.
        int seen = CloudStandIn.start().log.size();
        screen.findViewById(R.id.tv_get_code).performClick();
        answerCaptcha(seen);
    }

    /**
     * Answers the captcha dialog shown with the code of the first captcha the stand-in printed
     * after log line seen.
     */
    static void answerCaptcha(int seen) throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        String[] code = new String[1];
        Await.until(() -> {
            List<String> log = new ArrayList<>(cloud.log);
            for (String line : log.subList(seen, log.size())) {
                Matcher m = CAPTCHA.matcher(line);
                // Each match overwrites the one before, so the latest captcha line after seen
                // wins; lines that do not match keep the code found so far.
                code[0] = m.find() ? m.group(1) : code[0];
            }
            return code[0] != null;
        });
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.input)).setText(code[0]);
        captcha.findViewById(R.id.btn_pos).performClick();
        Await.until(() -> !captcha.isShowing());
    }

    /**
     * Over a slow network: does what sends the call, closes the screen once the stand-in has
     * answered it (a log line that starts with the call) and the answer has reached the app, then
     * lets the app take it.
     */
    static void leaveOnAnswer(ActivityController<?> screen, Runnable send, String call) throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        int seen = cloud.log.size();
        // Answers are slowed so the screen can be left while one is on its way.
        cloud.delay = 1000;
        try {
            send.run();
            Await.until(() -> {
                List<String> log = new ArrayList<>(cloud.log);
                // Only lines after seen count, so an earlier answer to the same call does not end
                // the wait.
                return log.subList(seen, log.size()).stream().anyMatch(line -> line.startsWith(call));
            });
            // 1000 + 300 ms: the delayed answer has reached the app, with a margin, before the
            // screen goes.
            Thread.sleep(cloud.delay + 300);
        } finally {
            // Reset even when send or the wait throws, so later calls answer at once.
            cloud.delay = 0;
        }
        screen.destroy();
        // Runs what the answer posted to the main thread, now with the screen destroyed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity entryScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the launcher is built, so it starts as if the user had allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity entry = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The register button appears only once the launcher has gone on to the entry screen.
        Await.until(() -> entry.findViewById(R.id.ti_btn_register) != null);
        return entry;
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The class of the next activity started. */
    static Class<?> next() throws Exception {
        // Each call takes the started intent off Robolectric's queue, so calls read successive
        // screens; with none started the intent is null and this throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Class.forName(intent.getComponent().getClassName());
    }
}
