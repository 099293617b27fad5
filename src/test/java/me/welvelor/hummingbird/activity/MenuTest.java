package me.welvelor.hummingbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.sdk.HekrSDK;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;

/**
 * The side menu's screens, from the main screen of ScrollingActivityTest's home: skins, a device's
 * details (rename, Wi-Fi), the settings' test site and the interactive page. The static steps serve
 * the start driver's menu scenarios too.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /** The side menu's items with the skin entry and without the interactive one. */
    public static final int DEVICES = 1;
    public static final int SKINS = 2;
    /**
     * Same position as INTERACTIVE: with the interactive item on, 3 is that item and the settings
     * move down.
     */
    public static final int SETTINGS = 3;
    /** The interactive page, where it is on (it comes before the settings). */
    public static final int INTERACTIVE = 3;

    /**
     * JUnit builds a new instance per test, so each test gets its own account from these fields.
     */
    private final CloudStandIn cloud = CloudStandIn.start();
    /**
     * 1370000 followed by four random digits from 1000 to 9999, e.g. 13700004821.
     */
    private final String uid = cloud.addAccount("1370000" + (int) (Math.random() * 9000 + 1000), "secret").getString("uid");
    /**
     * The first six characters of the uid; the home's devices are keyed by it, e.g. tag + "A".
     */
    private final String tag = uid.substring(0, 6);
    private ActivityController<ScrollingActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        // Sticky events left over would otherwise reach the next test's screens.
        EventBus.getDefault().removeAllStickyEvents();
        // Skin 0 again, so the next test's main screen starts in the primary colour.
        SkinHelper.setSkin(0);
        // Turns the test site off again, back on the stored domain or "welvelor.me" when none is
        // stored.
        if (HekrSDK.isTestSite()) {
            ConstantsUtil.setDomain(false, SpCache.getString("domain", "welvelor.me"));
            HekrSDK.setOnlineSite(SpCache.getString("domain", "welvelor.me"));
        }
    }

    private ScrollingActivity openHome() throws Exception {
        controller = ScrollingActivityTest.openHome(cloud, uid, tag);
        return controller.get();
    }

    @Test
    public void aSkinChosenRecoloursTheMainScreen() throws Exception {
        ScrollingActivity main = openHome();
        TextView title = (TextView) main.findViewById(R.id.tv_main_title);
        // Before any choice the title uses colorPrimary; this needs the skin reset in tearDown.
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimary), title.getCurrentTextColor());
        SkinActivity skins = openFromMenu(main, SKINS);
        skins.findViewById(R.id.rb_yellow).performClick();
        // The choice recolours the open main screen at once and is kept in SpCache.
        assertEquals(ContextCompat.getColor(main, R.color.skin_yellow_title), title.getCurrentTextColor());
        assertEquals(SkinHelper.SKIN_YELLOW, SpCache.getString(SkinHelper.SKIN_COLOR_SP, ""));
    }

    /** The new name reaches the cloud, the devices list (on the detail's answer) and the main screen. */
    @Test
    public void aDeviceRenamedInItsDetailsIsListedUnderItsNewName() throws Exception {
        ScrollingActivity main = openHome();
        DevicesManageActivity devices = openFromMenu(main, DEVICES);
        DeviceDetailActivity detail = openDevice(devices, "Lamp");
        rename(detail, "Desk lamp");
        // The device the home lists as Lamp is stored under tag + "A".
        assertEquals("Desk lamp", cloud.devices.get(tag + "A").getString("deviceName"));
        // The devices list takes the new name from the details' result.
        back(detail, devices);
        ListView list = (ListView) devices.findViewById(R.id.lv_devices);
        Await.until(() -> names(list).contains("Desk lamp"));
        Await.until(() -> ScrollingActivityTest.rows(main.findViewById(R.id.rv_devices)).contains("Desk lamp Online"));
    }

    /** The stand-in's device joins the network "Home" with its password only. */
    @Test
    public void aDeviceMovesToAWifiWithItsPasswordButNotWithAWrongOne() throws Exception {
        DeviceDetailActivity detail = openDevice(openFromMenu(openHome(), DEVICES), "Lamp");
        changeWifi(detail, "Home", DeviceApi.NETWORKS.get("Home"));
        assertEquals(detail.getString(R.string.detail_wifi_success, "Home"), ShadowToast.getTextOfLatestToast());
        assertEquals("Home", cloud.devices.get(tag + "A").getString("ssid"));
        changeWifi(detail, "Home", "wrong password");
        assertEquals(detail.getString(R.string.detail_wifi_password_error), ShadowToast.getTextOfLatestToast());
    }

    /** Switching to the test site logs out (the main screen goes to the entry screen); the test site is the stand-in too. */
    @Test
    public void theTestSiteLogsOutToTheEntryScreen() throws Exception {
        ScrollingActivity main = openHome();
        switchDebugSite(openFromMenu(main, SETTINGS));
        assertTrue(main.isFinishing());
        // The log-out clears the JWT.
        assertEquals("", HekrUserAction.getInstance(main).getJWT_TOKEN());
        assertTrue(HekrSDK.isTestSite());
        assertTrue(ConstantsUtil.UrlUtil.BASE_USER_URL.startsWith(cloud.url()));
        // Exactly one notification is shown by the switch.
        assertEquals(1, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        MainActivity entry = startNext();
        Await.until(() -> entry.findViewById(R.id.ti_btn_register) != null);
    }

    @Test
    public void theInteractiveItemOpensItsPageUnderItsTitle() throws Exception {
        JSONObject app = ConfigurationUtil.getConfig(RuntimeEnvironment.getApplication()).getJSONObject("App");
        // The configuration object is changed in place; the finally turns the item off again for
        // later tests.
        app.put("Interactive", true);
        try {
            WebActivity web = openFromMenu(openHome(), INTERACTIVE);
            assertEquals(web.getString(R.string.activity_third_title), ((TextView) web.findViewById(R.id.web_title)).getText().toString());
        } finally {
            app.put("Interactive", false);
        }
    }

    /** Opens the side menu, taps its item at the position and starts the screen it opens. */
    public static <T extends Activity> T openFromMenu(ScrollingActivity main, int position) throws Exception {
        main.findViewById(R.id.img_menu).performClick();
        ListView menu = (ListView) main.findViewById(R.id.lv_menu);
        // The menu is not scrolled, so the position is also the child index.
        menu.performItemClick(menu.getChildAt(position), position, position);
        return startNext();
    }

    /** Taps the device of that name in the devices list and starts its details. */
    public static DeviceDetailActivity openDevice(DevicesManageActivity devices, String name) throws Exception {
        ListView list = (ListView) devices.findViewById(R.id.lv_devices);
        Await.until(() -> names(list).contains(name));
        int position = names(list).indexOf(name);
        list.performItemClick(list.getChildAt(position), position, position);
        // Details are started for a result; they are built from that very intent so back can
        // answer the list with it.
        ShadowActivity.IntentForResult request = shadowOf(devices).getNextStartedActivityForResult();
        return Robolectric.buildActivity(DeviceDetailActivity.class, request.intent).setup().visible().get();
    }

    /** Renames the device in its details' dialog; returns once the details show the new name. */
    public static void rename(DeviceDetailActivity detail, String name) throws Exception {
        detail.findViewById(R.id.layout_rename).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // contentEquals compares the text as a CharSequence, whatever its type.
        Await.until(() -> name.contentEquals(((TextView) detail.findViewById(R.id.tv_device_name)).getText()));
    }

    /** Asks the device to move to the Wi-Fi; returns once the answer is told (the time polling takes passes). */
    public static void changeWifi(DeviceDetailActivity detail, String ssid, String password) throws Exception {
        // Clears earlier toasts, so the wait only ends on this change's answer.
        ShadowToast.reset();
        detail.findViewById(R.id.layout_router).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ssid)).setText(ssid);
        ((EditText) dialog.findViewById(R.id.et_wifi_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> {
            // Each try moves the main looper's clock 100 ms, so the app's delayed polling runs
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowToast.getTextOfLatestToast() != null;
        });
    }

    /** Goes back from the details, which answer the devices list. */
    public static void back(DeviceDetailActivity detail, DevicesManageActivity devices) {
        detail.onBackPressed();
        // Robolectric does not deliver the result to the caller; it is handed to the list by hand
        // with the intent the details were built from.
        Intent request = detail.getIntent();
        shadowOf(devices).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** In the settings, turns the test site on and confirms the log-out it asks for. */
    public static void switchDebugSite(SettingActivity settings) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fl_setting);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Identity compare: the adapter holds the fragment's own Preference objects.
            if (list.getAdapter().getItem(i) == fragment.findPreference("debug_site")) {
                // getChildAt counts from the first visible row, so the adapter index is shifted
                // back by it.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the log-out's queued main-thread work before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names in the devices list, in order. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((DeviceBean) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Starts the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext() throws Exception {
        // Takes the intent off the queue; throws if no screen was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Granted before the screen is built, as the entry screen may be the one started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Unchecked: the caller's T must be the started class, or the caller's assignment fails
        // with a ClassCastException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }
}
