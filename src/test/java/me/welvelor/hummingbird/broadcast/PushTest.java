package me.welvelor.hummingbird.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.huawei.android.hms.agent.HMSAgent;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.activity.WebActivity;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.hummingbird.util.SkipExtra;
import me.welvelor.hummingbird.util.UserUtil;
import me.welvelor.sdk.Hekr;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;

/**
 * Push messages for a logged-in user with the device Lamp, through the push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CloudStandIn cloud = CloudStandIn.start();
    private final String uid = cloud.addAccount("1370000" + (int) (Math.random() * 9000 + 1000), "secret").getString("uid");
    private final String lamp = uid.substring(0, 6) + "A";
    private final List<ActivityController<ScrollingActivity>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<ScrollingActivity> screen : screens) {
            screen.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        keys("");
        UserUtil.logout(app, null);
    }

    /** GeTui's keys in the app's config ("" takes them out). */
    private void keys(String value) {
        ConfigurationUtil.getConfig(app).getJSONObject("push").getJSONObject("GeTui")
                .fluentPut("appId", value).fluentPut("appKey", value).fluentPut("appSecret", value);
    }

    /**
     * With GeTui's keys, push starts as the app's start (or the settings' switch) starts it and
     * hands over a client id; then the user's main screen opens.
     */
    private ScrollingActivity loggedIn() throws Exception {
        keys("local");
        PushAgent.initialize(app);
        Await.until(() -> !SpCache.getString("clientid", "").isEmpty());
        DeviceApi.addDevice(cloud, uid, lamp, "Lamp");
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        return open(new Intent(app, ScrollingActivity.class));
    }

    private ScrollingActivity open(Intent intent) {
        screens.add(Robolectric.buildActivity(ScrollingActivity.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static void deliver(String payload) {
        assertTrue(PushManager.deliverPayload("task", "message", payload.getBytes(StandardCharsets.UTF_8)));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The device page's intent that the intent brings the main screen to open. */
    private Intent devicePage(Intent intent) {
        assertEquals(ScrollingActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);
        Intent page = next();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    /**
     * Logged in, the client id is bound to the user in the cloud and as the push alias; a device
     * alert shows a notification naming the device, whose click opens the main screen and the
     * device's page; a request for authorization shows its dialog; log-out takes the alias away
     * and turns push off.
     */
    @Test
    public void bindsTheUserShowsAlertsAndRequestsAndUnbindsAtLogOut() throws Exception {
        loggedIn();
        String clientId = SpCache.getString("clientid", "");
        Await.until(() -> cloud.accounts.get(uid).getJSONObject("pushClients") != null
                && cloud.accounts.get(uid).getJSONObject("pushClients").containsKey(clientId));
        assertEquals(uid, PushManager.alias());

        deliver("{\"pushType\":\"DEVICE_ALERT\",\"devTid\":\"" + lamp + "\",\"title\":\"Lamp\",\"message\":\"Smoke detected\"}");
        Await.until(() -> notifications().size() == 1);
        Notification alert = notifications().get(0);
        assertEquals("Lamp", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Smoke detected", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        alert.contentIntent.send();
        Intent page = devicePage(next());
        assertEquals(lamp, ((DeviceBean) page.getSerializableExtra(SkipExtra.EXTRA_DEVICE)).getDevTid());
        screens.remove(1).destroy();

        JSONObject asker = cloud.addAccount("asker" + uid.substring(0, 6) + "@mail.test", "secret");
        DeviceApi.requestAuthorization(cloud, lamp, asker.getString("uid"));
        deliver("{\"pushType\":\"REVERSE_AUTHORIZATION\"}");
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null);
        Dialog request = ShadowDialog.getLatestDialog();
        assertEquals(asker.getString("email"), ((TextView) request.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(((TextView) request.findViewById(R.id.txt_msg)).getText().toString().endsWith("Lamp"));

        UserUtil.logout(app, null);
        assertNull(PushManager.alias());
        assertTrue(notifications().isEmpty());
        assertFalse(PushManager.deliverPayload("task", "message", "{}".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * GeTui: a refused request's result is told, and its notification opens the main screen.
     * Xiaomi: a tapped device alert opens the main screen, which opens the device's page. Huawei:
     * an opened notice of a device bound by another account reloads the list without it.
     */
    @Test
    public void channelsHandTheirMessagesToTheMainScreen() throws Exception {
        ScrollingActivity main = loggedIn();
        deliver("{\"pushType\":\"REVERSE_AUTHORIZATION_RESULT\",\"result\":\"REJECT\"}");
        assertEquals(app.getString(R.string.receiver_push_auth_disagree_tip) + "\n", ShadowToast.getTextOfLatestToast());
        notifications().get(0).contentIntent.send();
        assertEquals(ScrollingActivity.class.getName(), next().getComponent().getClassName());

        Await.until(() -> ((ViewGroup) main.findViewById(R.id.rv_devices)).getChildCount() == 1);

        Map<String, String> alert = new HashMap<>();
        alert.put("pushType", "DEVICE_ALERT");
        alert.put("devTid", lamp);
        alert.put("title", "Lamp");
        alert.put("message", "Smoke detected");
        MiPushClient.registerPush(app, "local", "local");
        assertTrue(MiPushClient.deliverMessage(app, new MiPushMessage("Smoke detected", alert), true));
        List<Intent> started = new ArrayList<>();
        Await.until(() -> {
            for (Intent intent = next(); intent != null; intent = next()) {
                started.add(intent);
            }
            return started.size() == 2;
        });
        assertEquals(ScrollingActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(lamp, ((DeviceBean) devicePage(started.get(1)).getSerializableExtra(SkipExtra.EXTRA_DEVICE)).getDevTid());
        screens.remove(1).destroy();

        cloud.devices.remove(lamp);
        Bundle notice = new Bundle();
        notice.putString("pushMsg", "[{\"pushType\":\"DEVICE_FORCEBIND\"}]");
        HMSAgent.init(app);
        assertTrue(HMSAgent.Push.deliverNotification(notice));
        Await.until(() -> ((ViewGroup) main.findViewById(R.id.rv_devices)).getChildCount() == 0);
    }
}
