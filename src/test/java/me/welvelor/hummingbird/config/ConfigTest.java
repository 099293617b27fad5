package me.welvelor.hummingbird.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.config.ui.activity.ConfigActivity;
import me.welvelor.hummingbird.config.ui.activity.SSIDActivity;
import me.welvelor.hummingbird.config.ui.activity.SmartConfigFailActivity;
import me.welvelor.sdk.Hekr;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.device.DeviceSetup;

/**
 * Adding a device as a user does, against the cloud and device set-up stand-ins. The static step
 * serves the start driver's config scenario too.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Animation frames (the 100-second countdown) come only as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
        cloud = CloudStandIn.start();
        // The rest of nanoTime divided by 100000000 has at most eight digits, e.g. 136 + 12345678
        // gives "13612345678". It may have fewer digits.
        uid = cloud.addAccount("136" + System.nanoTime() % 100000000, "secret").getString("uid");
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
    }

    /**
     * "Add device" on the main screen, the Wi-Fi's name and password on the SSID screen; the two
     * waiting devices take them and are bound: each named as added, then Complete leads back to the
     * device list, which has them.
     */
    @Test
    public void addsTheWaitingDevicesAndNamesThemBound() throws Exception {
        // Two devices wait for the Wi-Fi credentials. Both must end up bound.
        DeviceSetup.start(cloud).waiting.addAll(java.util.Arrays.asList("BARSPLUG1", "BARSLAMP2"));
        ActivityController<ConfigActivity> run = addDevice(Robolectric.buildActivity(ScrollingActivity.class).setup().get(), "Home", "pass word");
        ConfigActivity config = run.get();
        // The last configuration the set-up received carries the password unchanged, space
        // included.
        assertEquals("pass word", DeviceSetup.start(cloud).configured.get(DeviceSetup.start(cloud).configured.size() - 1).getString("password"));
        waitFor(() -> ((RecyclerView) config.findViewById(R.id.rv_devices)).getAdapter().getItemCount() == 2);
        // Each row shows the device's name followed by this tip, e.g. "BARSPLUG1" + tip.
        String added = config.getString(R.string.config_group_connect_success_tip);
        waitFor(() -> shows(config.findViewById(R.id.fg), "BARSPLUG1" + added) && shows(config.findViewById(R.id.fg), "BARSLAMP2" + added));

        config.findViewById(R.id.complete).performClick();
        run.destroy();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrollingActivity.class.getName(), main.getComponent().getClassName());
        ScrollingActivity list = Robolectric.buildActivity(ScrollingActivity.class, main).setup().get();
        waitFor(() -> shows(list.findViewById(R.id.rv_devices), "BARSPLUG1") && shows(list.findViewById(R.id.rv_devices), "BARSLAMP2"));
    }

    /**
     * The SSID screen with location off offers the location settings; back from them, it fills in
     * the phone's Wi-Fi, warns that it is 5 GHz, and the set-up gets its pin code for the Wi-Fi's
     * whole name.
     */
    @Test
    public void theSsidScreenReadsThePhonesWiFiOnceLocationIsOn() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The '&' and '+' in the name test that the pin code is asked for with the whole name
        // unchanged.
        shadowOf(wifi).setSSID("Bars&Co+1");
        // 5180 MHz lies in the 5 GHz band.
        shadowOf(wifi).setFrequency(5180);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as off only with both providers off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SSIDActivity screen = Robolectric.buildActivity(SSIDActivity.class).setup().get();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ssid_location_closed)));
        // The name stays empty while location is off.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_ssid)).getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Turning on GPS alone is enough to count as location on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings screen returns no result, so the SSID screen must check location again by
        // itself.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Bars&Co+1", ((EditText) screen.findViewById(R.id.et_ssid)).getText().toString());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ssid_wifi_5g)));

        screen.findViewById(R.id.btn_next).performClick();
        ActivityController<ConfigActivity> run = Robolectric.buildActivity(ConfigActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The cloud records a pin code against the full name "Bars&Co+1".
        waitFor(() -> cloud.accounts.get(uid).containsKey("pinCodes") && cloud.accounts.get(uid).getJSONObject("pinCodes").containsValue("Bars&Co+1"));
        run.destroy();
    }

    /** Whether the view or one inside it shows the text. */
    public static boolean shows(View view, String text) {
        // Matches on contains, not equals, so text around the one sought still counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The loop condition checks for a ViewGroup on every pass, so a plain view ends the loop
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** With no device answering, the 100 seconds end on the failure screen, whose "Why?" explains. */
    @Test
    public void withNoDeviceTheRunEndsOnTheFailureScreen() throws Exception {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, new Intent(app, ConfigActivity.class)
                .putExtra("ssid", "Home").putExtra("password", "pw")).setup().get();
        waitFor(() -> config.findViewById(R.id.result_icon1) != null && config.findViewById(R.id.result_icon1).isShown());
        // 101 steps of one second, one more than the 100-second countdown. The paused
        // choreographer only moves as the clock does.
        for (int second = 0; second <= 100; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(config.findViewById(R.id.fail_try_config_btn).isShown());

        config.findViewById(R.id.error_text).performClick();
        Intent why = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartConfigFailActivity.class.getName(), why.getComponent().getClassName());
        assertEquals("Home", why.getStringExtra("ssid"));
    }

    /** A set-up through the device's hotspot without a pin code shows that error. */
    @Test
    public void softApWithoutPinCodeShowsItsError() {
        // Set-up type 2 goes through the device's hotspot, here with an empty pin code.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, new Intent(app, ConfigActivity.class)
                .putExtra("ssid", "Home").putExtra("password", "pw").putExtra("configType", 2).putExtra("pinCode", "")).setup().get();
        // The tip shows error code 80002.
        assertTrue(((TextView) config.findViewById(R.id.config_text_tip)).getText().toString().contains("80002"));
    }

    /**
     * On a Wi-Fi where the cloud knows a device that is nobody's yet, the set-up first offers it in
     * the quick-bind dialog: Bind binds it to the user, Done goes on with the set-up.
     */
    @Test
    public void quickBindDialogBindsTheDeviceKnownOnTheWiFiThenTheSetUpRuns() throws Exception {
        // The device has no uid, so it is nobody's. Its ssid matches the run's, which is what
        // makes the set-up offer it.
        cloud.devices.put("QUICK1", new JSONObject().fluentPut("devTid", "QUICK1").fluentPut("ctrlKey", "key-quick1")
                .fluentPut("deviceName", "Hall lamp").fluentPut("ssid", "Cottage"));
        ActivityController<ConfigActivity> run = Robolectric.buildActivity(ConfigActivity.class, new Intent(app, ConfigActivity.class)
                .putExtra("ssid", "Cottage").putExtra("password", "pw")).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Hall lamp"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.device_bind_status_btn).performClick();
        // The Bind button is disabled once the binding has succeeded.
        waitFor(() -> !dialog.findViewById(R.id.device_bind_status_btn).isEnabled());
        assertEquals(uid, cloud.devices.get("QUICK1").getString("uid"));
        assertTrue(shows(dialog.getWindow().getDecorView(), app.getString(R.string.quick_bind_dialog_bind_success_desc)));

        dialog.findViewById(R.id.config_quick_confirm).performClick();
        waitFor(() -> run.get().findViewById(R.id.result_icon1) != null && run.get().findViewById(R.id.result_icon1).isShown());
        run.destroy();
    }

    /**
     * From the main screen: "add device", the Wi-Fi typed on the SSID screen, Next, and waits (the
     * clock running) until the set-up shows a device bound; the set-up screen's controller.
     */
    public static ActivityController<ConfigActivity> addDevice(Activity mainScreen, String ssid, String password) throws Exception {
        mainScreen.findViewById(R.id.img_add).performClick();
        Activity ssidScreen = Robolectric.buildActivity(SSIDActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) ssidScreen.findViewById(R.id.et_ssid)).setText(ssid);
        ((EditText) ssidScreen.findViewById(R.id.et_pwd)).setText(password);
        ssidScreen.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ConfigActivity> run = Robolectric.buildActivity(ConfigActivity.class, next).setup().visible();
        // The Complete button shows only once a device is bound.
        waitFor(() -> run.get().findViewById(R.id.complete) != null && run.get().findViewById(R.id.complete).isShown());
        return run;
    }

    /** Waits until the condition holds, the clock (and with it frames and delayed tasks) moving on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        Await.until(() -> {
            // Each poll moves the clock 100 ms, so delayed tasks and frames happen between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }
}
