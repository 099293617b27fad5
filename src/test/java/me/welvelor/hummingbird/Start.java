package me.welvelor.hummingbird;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import com.igexin.sdk.PushManager;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.activity.AccountChangesTest;
import me.welvelor.hummingbird.activity.AccountTest;
import me.welvelor.hummingbird.activity.DeviceDetailActivity;
import me.welvelor.hummingbird.activity.DevicesManageActivity;
import me.welvelor.hummingbird.activity.MainActivity;
import me.welvelor.hummingbird.activity.MenuTest;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.activity.ScrollingActivityTest;
import me.welvelor.hummingbird.config.ConfigTest;
import me.welvelor.hummingbird.activity.SkinActivity;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.SkipExtra;
import me.welvelor.hummingbird.util.UserUtil;
import me.welvelor.sdk.Hekr;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;
import standin.cloud.DomainService;
import standin.cloud.Hubs;
import standin.device.DeviceSetup;

/**
 * The start driver, not a test (surefire's default names leave it out): the README's start command
 * runs it. The app starts from its launcher in the manifest's application, with the cloud stand-in
 * up (TestMyApplication); the driver prints the texts of the screen it reaches and draws it into
 * target/start.png. -Dstart.skin=0..3 stores a skin first (blue, yellow, green, dark).
 * -Dstart.scenario=netcheck: in the maker's own app, under the test domain, six taps on the entry
 * screen's logo open the network check, whose results it shows.
 * -Dstart.scenario=main logs in a user with two devices, a folder holding a third and a group, and
 * shows the main screen once its list and weather have loaded.
 * -Dstart.scenario=config logs in a user and, with a device waiting to be set up, goes from the main
 * screen's "add device" through the SSID screen to the set-up's success.
 * -Dstart.scenario=push does so with push on, then delivers a device alert and an authorization
 * request through the GeTui stand-in, clicks the alert's notification and logs out.
 * -Dstart.scenario=register registers 13800000001 from the entry screen with the code the stand-in
 * prints, and shows the main screen it reaches.
 * -Dstart.scenario=changephone: the logged-in 13800000030 changes the phone number to 13800000031
 * with the codes the stand-in prints, lands logged out on the entry screen, logs in with the new
 * number and shows the main screen.
 * -Dstart.scenario=menu, from that main screen: the green skin, Lamp renamed in its details, its
 * Wi-Fi changed with the right and a wrong password (the answers printed), back to the main screen.
 * -Dstart.scenario=debugsite: the settings' test site, which logs out to the entry screen.
 * -Dstart.scenario=menuweb: with the interactive page on, the side menu's page under its title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user allows what the launcher asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        if (System.getProperty("start.skin") != null) {
            // Stored before the launcher starts, so the first screen draws in that skin.
            SkinHelper.setSkin(Integer.parseInt(System.getProperty("start.skin")));
        }
        boolean netcheck = "netcheck".equals(System.getProperty("start.scenario"));
        if (netcheck) {
            // Config and domain changes are made before the launcher is built, so the app reads
            // them at start.
            ConfigurationUtil.getConfig(app).getJSONObject("App").put("HekrApp", true);
            DomainService.DC_INFO.put("domain", Hubs.DOMAIN);
        }
        String scenario = System.getProperty("start.scenario", "");
        if ("menuweb".equals(scenario)) {
            ConfigurationUtil.getConfig(app).getJSONObject("App").put("Interactive", true);
        }
        boolean push = "push".equals(scenario);
        if (push) {
            // Push on with GeTui's keys, as the app's start turns it on with them.
            ConfigurationUtil.getConfig(app).getJSONObject("push").getJSONObject("GeTui")
                    .fluentPut("appId", "local").fluentPut("appKey", "local").fluentPut("appSecret", "local");
            PushAgent.initialize(app);
        }
        // These scenarios all start logged in as the same user with the same home set of devices.
        boolean home = push || Arrays.asList("main", "menu", "debugsite", "menuweb").contains(scenario);
        CloudStandIn cloud = CloudStandIn.start();
        // uid stays null when no scenario needs it; config sets its own below.
        String uid = home ? cloud.addAccount("13800000010", "secret10").getString("uid") : null;
        if (home) {
            ScrollingActivityTest.addHome(cloud, uid, "HOME");
            Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        }
        boolean changephone = "changephone".equals(scenario);
        if (changephone) {
            Hekr.getHekrUser().setSession(cloud.newSession(cloud.addAccount("13800000030", "secret30").getString("uid")).toJSONString());
        }
        boolean config = "config".equals(System.getProperty("start.scenario"));
        if (config) {
            // The set-up's 100-second countdown moves only as the scenario moves the clock on.
            ShadowChoreographer.setPaused(true);
            uid = cloud.addAccount("13800000020", "secret20").getString("uid");
            Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
            DeviceSetup.start(cloud).waiting.add("PLUG1");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The launcher either finishes after handing over to another screen or stays as the entry
        // screen with its register button.
        Await.until(() -> main.isFinishing() || main.findViewById(R.id.ti_btn_register) != null);
        // Only the netcheck scenario taps the logo, six times.
        for (int i = 0; netcheck && i < 6; i++) {
            main.findViewById(R.id.app_bar).performClick();
        }
        if ("register".equals(System.getProperty("start.scenario"))) {
            AccountTest.register(main, "13800000001", "secret1");
        }
        // The screen the launcher or the registration started; Robolectric only records it, so it
        // is built here. Null means the entry screen stays.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = main;
        if (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().visible().get();
        }
        if (changephone) {
            AccountChangesTest.changePhone((ScrollingActivity) screen, "13800000030", "13800000031");
            System.out.println("Changed; now on " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
            AccountTest.logIn("13800000031", "secret30");
            // The log-in starts the main screen again, built here from the recorded intent.
            screen = Robolectric.buildActivity(ScrollingActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        }
        if (netcheck) {
            Activity check = screen;
            // The check is done once all three of its results are shown.
            Await.until(() -> check.findViewById(R.id.api_status_result_iv).isShown()
                    && check.findViewById(R.id.app_status_result_iv).isShown()
                    && check.findViewById(R.id.device_status_result_iv).isShown());
            System.out.println("Check results (hosts that failed):");
            // Each host that failed is logged under this tag.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CheckNetWorkFragment")) {
                System.out.println("  " + item.msg);
            }
        }
        if (config) {
            screen = ConfigTest.addDevice(screen, "Home", "wifi secret").get();
            // With the choreographer paused, this moves the main looper's clock on one second of
            // the set-up.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        if (home) {
            Activity list = screen;
            // Four rows: the two devices, the folder and the group; the weather has loaded once
            // the temperature has text.
            Await.until(() -> ((ViewGroup) list.findViewById(R.id.rv_devices)).getChildCount() == 4
                    && ((TextView) list.findViewById(R.id.tv_temperature)).getText().length() > 0);
        }
        if ("menu".equals(scenario)) {
            ScrollingActivity mainScreen = (ScrollingActivity) screen;
            MenuTest.<SkinActivity>openFromMenu(mainScreen, MenuTest.SKINS).findViewById(R.id.rb_green).performClick();
            DevicesManageActivity devices = MenuTest.openFromMenu(mainScreen, MenuTest.DEVICES);
            DeviceDetailActivity detail = MenuTest.openDevice(devices, "Lamp");
            MenuTest.rename(detail, "Desk lamp");
            MenuTest.changeWifi(detail, "Home", DeviceApi.NETWORKS.get("Home"));
            System.out.println("Wi-Fi Home with its password: " + ShadowToast.getTextOfLatestToast());
            MenuTest.changeWifi(detail, "Home", "wrong password");
            System.out.println("Wi-Fi Home with a wrong password: " + ShadowToast.getTextOfLatestToast());
            MenuTest.back(detail, devices);
            // The new name is shown with the device online once back on the main screen.
            Await.until(() -> ScrollingActivityTest.rows(mainScreen.findViewById(R.id.rv_devices)).contains("Desk lamp Online"));
        } else if ("debugsite".equals(scenario)) {
            MenuTest.switchDebugSite(MenuTest.openFromMenu((ScrollingActivity) screen, MenuTest.SETTINGS));
            Activity entry = MenuTest.startNext();
            Await.until(() -> entry.findViewById(R.id.ti_btn_register) != null);
            screen = entry;
        } else if ("menuweb".equals(scenario)) {
            screen = MenuTest.openFromMenu((ScrollingActivity) screen, MenuTest.INTERACTIVE);
        }
        // Push prints and draws its own dialogs instead of the final screen.
        if (push) {
            push(app, cloud, uid);
        } else {
            show(screen);
        }
    }

    /**
     * On the main screen: the client id bound to the user, a device alert's notification and
     * dialog (its picture), the notification's click, an authorization request's dialog, log-out.
     */
    private static void push(Application app, CloudStandIn cloud, String uid) throws Exception {
        // The client id stored on the phone must turn up bound to the user in the cloud.
        String clientId = SpCache.getString("clientid", "");
        Await.until(() -> cloud.accounts.get(uid).getJSONObject("pushClients") != null
                && cloud.accounts.get(uid).getJSONObject("pushClients").containsKey(clientId));
        System.out.println("Push client id " + clientId + " bound to 13800000010 in the cloud "
                + cloud.accounts.get(uid).getJSONObject("pushClients") + ", GeTui alias " + PushManager.alias());
        PushManager.deliverPayload("task", "alert", "{\"pushType\":\"DEVICE_ALERT\",\"devTid\":\"HOMEA\",\"title\":\"Lamp\",\"message\":\"Smoke detected\"}".getBytes("UTF-8"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // The alert is the first and only notification so far.
        Notification alert = shadowOf(notifications).getAllNotifications().get(0);
        System.out.println("Notification: " + alert.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + alert.extras.getCharSequence(Notification.EXTRA_TEXT));
        show("device alert dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        alert.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The notification opens the main screen, which in turn opens the device's page; that
        // second main screen is then destroyed.
        ActivityController<ScrollingActivity> second = Robolectric.buildActivity(ScrollingActivity.class, opened).setup();
        Intent page = shadowOf(app).getNextStartedActivity();
        System.out.println("Its click opens " + opened.getComponent().getClassName() + ", which opens "
                + page.getComponent().getClassName() + " for " + ((DeviceBean) page.getSerializableExtra(SkipExtra.EXTRA_DEVICE)).getName());
        second.destroy();

        // The request is placed in the cloud before the push that announces it, which carries only
        // its type.
        DeviceApi.requestAuthorization(cloud, "HOMEA", cloud.addAccount("guest@mail.test", "guest").getString("uid"));
        PushManager.deliverPayload("task", "request", "{\"pushType\":\"REVERSE_AUTHORIZATION\"}".getBytes("UTF-8"));
        Await.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null);
        System.out.println("Authorization dialog:");
        printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());

        UserUtil.logout(app, null);
        // What a payload delivered after log-out returns is printed along with the rest.
        System.out.println("Logged out: GeTui alias " + PushManager.alias() + ", notifications "
                + shadowOf(notifications).getAllNotifications().size() + ", a payload delivered: "
                + PushManager.deliverPayload("task", "late", "{}".getBytes("UTF-8")) + ", the cloud's record "
                + cloud.accounts.get(uid).getJSONObject("pushClients") + " (unbound there only for a Huawei token)");
    }

    /** Prints the screen's texts and writes its picture. */
    private static void show(Activity screen) throws Exception {
        // Runs pending main-looper work so the texts and picture match the settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("Screen: " + name);
        printTexts(root);
        // The root must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Every call writes the same file, so the last screen shown is the one kept; the path is
        // relative to the working directory.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void printTexts(View view) {
        // A hidden view and everything under it are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
