package me.welvelor.hummingbird;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hummingbird.activity.AccountChangesTest;
import me.welvelor.hummingbird.activity.AccountTest;
import me.welvelor.hummingbird.activity.DeviceDetailActivity;
import me.welvelor.hummingbird.activity.DevicesManageActivity;
import me.welvelor.hummingbird.activity.MainActivity;
import me.welvelor.hummingbird.activity.MenuTest;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.activity.ScrollingActivityTest;
import me.welvelor.hummingbird.activity.SkinActivity;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.sdk.Hekr;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;
import standin.cloud.DomainService;
import standin.cloud.Hubs;

/**
 * The start driver, not a test (surefire's default names leave it out): the README's start command
 * runs it. The app starts from its launcher in the manifest's application, with the cloud stand-in
 * up (TestMyApplication); the driver prints the texts of the screen it reaches and draws it into
 * target/start.png. -Dstart.skin=0..3 stores a skin first (blue, yellow, green, dark).
 * -Dstart.scenario=netcheck: in the maker's own app, under the test domain, six taps on the entry
 * screen's logo open the network check, whose results it shows.
 * -Dstart.scenario=main logs in a user with two devices, a folder holding a third and a group, and
 * shows the main screen once its list and weather have loaded.
 * -Dstart.scenario=register registers 13800000001 from the entry screen with the code the stand-in
 * prints, and shows the main screen it reaches.
 * -Dstart.scenario=changephone: the logged-in 13800000020 changes the phone number to 13800000021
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
            SkinHelper.setSkin(Integer.parseInt(System.getProperty("start.skin")));
        }
        boolean netcheck = "netcheck".equals(System.getProperty("start.scenario"));
        if (netcheck) {
            ConfigurationUtil.getConfig(app).getJSONObject("App").put("HekrApp", true);
            DomainService.DC_INFO.put("domain", Hubs.DOMAIN);
        }
        String scenario = System.getProperty("start.scenario", "");
        boolean home = Arrays.asList("main", "menu", "debugsite", "menuweb").contains(scenario);
        if ("menuweb".equals(scenario)) {
            ConfigurationUtil.getConfig(app).getJSONObject("App").put("Interactive", true);
        }
        if (home) {
            CloudStandIn cloud = CloudStandIn.start();
            String uid = cloud.addAccount("13800000010", "secret10").getString("uid");
            ScrollingActivityTest.addHome(cloud, uid, "HOME");
            Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        }
        boolean changephone = "changephone".equals(scenario);
        if (changephone) {
            CloudStandIn cloud = CloudStandIn.start();
            Hekr.getHekrUser().setSession(cloud.newSession(cloud.addAccount("13800000020", "secret20").getString("uid")).toJSONString());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Await.until(() -> main.isFinishing() || main.findViewById(R.id.ti_btn_register) != null);
        for (int i = 0; netcheck && i < 6; i++) {
            main.findViewById(R.id.app_bar).performClick();
        }
        if ("register".equals(System.getProperty("start.scenario"))) {
            AccountTest.register(main, "13800000001", "secret1");
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = main;
        if (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().visible().get();
        }
        if (changephone) {
            AccountChangesTest.changePhone((ScrollingActivity) screen, "13800000020", "13800000021");
            System.out.println("Changed; now on " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
            AccountTest.logIn("13800000021", "secret20");
            screen = Robolectric.buildActivity(ScrollingActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        }
        if (netcheck) {
            Activity check = screen;
            Await.until(() -> check.findViewById(R.id.api_status_result_iv).isShown()
                    && check.findViewById(R.id.app_status_result_iv).isShown()
                    && check.findViewById(R.id.device_status_result_iv).isShown());
            System.out.println("Check results (hosts that failed):");
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CheckNetWorkFragment")) {
                System.out.println("  " + item.msg);
            }
        }
        if (home) {
            Activity list = screen;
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
            Await.until(() -> ScrollingActivityTest.rows(mainScreen.findViewById(R.id.rv_devices)).contains("Desk lamp Online"));
        } else if ("debugsite".equals(scenario)) {
            MenuTest.switchDebugSite(MenuTest.openFromMenu((ScrollingActivity) screen, MenuTest.SETTINGS));
            Activity entry = MenuTest.startNext();
            Await.until(() -> entry.findViewById(R.id.ti_btn_register) != null);
            screen = entry;
        } else if ("menuweb".equals(scenario)) {
            screen = MenuTest.openFromMenu((ScrollingActivity) screen, MenuTest.INTERACTIVE);
        }
        show(screen);
    }

    /** Prints the screen's texts and writes its picture. */
    private static void show(Activity screen) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void printTexts(View view) {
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
