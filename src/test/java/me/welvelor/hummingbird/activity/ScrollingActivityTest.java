/*
 * Drives ScrollingActivity, the main screen, against a cloud that the test fills per account. Each
 * test instance creates an account with a random number. It prefixes devTids with the first six
 * characters of the uid, so devices from different tests do not collide. addHome and openHome
 * build the home and wait for its rows, and they are static so other tests can reuse them. rows
 * and texts read what the RecyclerView shows. tearDown undoes the shared state the tests change:
 * sticky events, the hekr.location property and the advert list.
 */
package me.welvelor.hummingbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.event.PushEvent;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.SkipExtra;
import me.welvelor.sdk.Hekr;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;
import standin.cloud.UserApi;

/**
 * The main screen of a user with two devices (one offline), a folder holding a third and a group.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityTest {
    /**
     * A field initializer, so each test method gets its own cloud handle and account.
     */
    private final CloudStandIn cloud = CloudStandIn.start();
    /**
     * The suffix ranges from 1000 to 9999, so the number always has 11 digits, for example
     * "13800004821".
     */
    private final String uid = cloud.addAccount("1380000" + (int) (Math.random() * 9000 + 1000), "secret").getString("uid");
    /**
     * The devTid prefix: with a uid beginning "a1b2c3", the devices are "a1b2c3A", "a1b2c3B" and
     * "a1b2c3C".
     */
    private final String tag = uid.substring(0, 6);
    private ActivityController<ScrollingActivity> controller;

    @After
    public void tearDown() {
        // Null when the test never started a screen, or when it has already destroyed it and
        // cleared the field.
        if (controller != null) {
            controller.destroy();
        }
        // The sticky RefreshEvent from a test would otherwise be handed to the next test's screen
        // when it subscribes.
        EventBus.getDefault().removeAllStickyEvents();
        // Set by the weather test. Left in place, it would give every later screen a location fix.
        System.clearProperty("hekr.location");
        UserApi.advertising.clear();
    }

    /**
     * Gives the user the devices Lamp and Fan (offline), the folder Bedroom holding Heater, and the
     * group Lights (Lamp and Heater); their devTids are tag + A, B, C.
     */
    public static void addHome(CloudStandIn cloud, String uid, String tag) {
        DeviceApi.addDevice(cloud, uid, tag + "A", "Lamp");
        // The returned object is the cloud's own record, so setting "online" here makes the device
        // report offline.
        DeviceApi.addDevice(cloud, uid, tag + "B", "Fan").put("online", false);
        DeviceApi.addDevice(cloud, uid, tag + "C", "Heater");
        // Heater goes into the folder, so it is not a top-level row. The list opens with four
        // rows: Lamp, Fan, Bedroom and Lights.
        DeviceApi.addFolder(cloud, uid, "Bedroom", tag + "C");
        DeviceApi.addGroup(cloud, uid, "Lights", tag + "A", tag + "C");
    }

    private ScrollingActivity start() throws Exception {
        controller = openHome(cloud, uid, tag);
        return controller.get();
    }

    /** Gives the user the home of {@link #addHome}, logs in and opens the main screen once it lists it. */
    public static ActivityController<ScrollingActivity> openHome(CloudStandIn cloud, String uid, String tag) throws Exception {
        addHome(cloud, uid, tag);
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        ActivityController<ScrollingActivity> controller = Robolectric.buildActivity(ScrollingActivity.class).setup().visible();
        // Waiting for four rows ensures the session's data has arrived before any assertion runs.
        Await.until(() -> rows(controller.get().findViewById(R.id.rv_devices)).size() == 4);
        return controller;
    }

    /** The texts of each row of a list, in order. */
    public static List<String> rows(View list) {
        List<String> rows = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) list;
        // Uses getChildCount, so only views currently laid out are counted, not every adapter
        // item.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            rows.add(texts(recyclerView.getChildAt(i)));
        }
        return rows;
    }

    private static String texts(View row) {
        StringBuilder texts = new StringBuilder();
        // Views missing from a row are skipped, so a folder row gives "Bedroom 1" (name and count)
        // and a device row gives "Lamp Online".
        for (int id : new int[]{R.id.tv, R.id.tv_name, R.id.tv_state, R.id.tv_number}) {
            TextView text = row.findViewById(id);
            if (text != null) {
                // A space goes only between texts, never before the first one.
                texts.append(texts.length() == 0 ? "" : " ").append(text.getText());
            }
        }
        return texts.toString();
    }

    /** The texts of the advert line's two views. */
    private static String lines(TextSwitcher adverts) {
        // A TextSwitcher holds two views, the current one and the next, so the advert appears in
        // one of the two halves.
        return ((TextView) adverts.getChildAt(0)).getText() + "|" + ((TextView) adverts.getChildAt(1)).getText();
    }

    private static void touch(View view, int action, float x, float y, long down) {
        // Every event shares the ACTION_DOWN time as its downTime, so the view treats them as one
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * The list shows devices with their state, the folder and the group; a device dragged out of
     * the opened folder leaves it, in the cloud too, and is listed with the others.
     */
    @Test
    public void listsDevicesFoldersAndGroupsAndDragsADeviceOutOfItsFolder() throws Exception {
        ScrollingActivity activity = start();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_devices);
        List<String> rows = rows(list);
        assertTrue(rows.contains("Lamp Online"));
        assertTrue(rows.contains("Fan Offline"));
        // Fixed positions: the folder and the group follow the two devices, whose order is not
        // checked.
        assertEquals("Bedroom 1", rows.get(2));
        assertEquals("Lights 2", rows.get(3));

        // Row 2 is the Bedroom folder, so the click opens its dialog.
        list.getChildAt(2).performClick();
        Dialog folder = ShadowDialog.getLatestDialog();
        RecyclerView devices = folder.findViewById(R.id.rv_folder);
        Await.until(() -> rows(devices).size() == 1);
        assertEquals("Heater Online", rows(devices).get(0));

        View heater = devices.getChildAt(0);
        float x = heater.getWidth() / 2f;
        float y = heater.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(devices, MotionEvent.ACTION_DOWN, x, y, down);
        // Moving the clock past the long-press and tap timeouts, plus 50 ms, turns the held touch
        // into a long press that starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50));
        // Five moves of 100 px each carry the row 500 px below its start, and the finger lifts
        // there.
        for (int step = 1; step <= 5; step++) {
            touch(devices, MotionEvent.ACTION_MOVE, x, y + step * 100, down);
        }
        touch(devices, MotionEvent.ACTION_UP, x, y + 500, down);

        Await.until(() -> rows(list).size() == 4 && rows(list).contains("Heater Online"));
        // Leaving the folder must clear the device's folderId in the cloud as well, not only on
        // screen.
        assertNull(cloud.devices.get(tag + "C").getString("folderId"));
        assertTrue(rows(list).contains("Bedroom 0"));
        assertTrue(!folder.isShowing());
    }

    /**
     * A refresh event reloads the list; an authorization request shows its dialog, and agreeing
     * makes the asking user a grantee of the device in the cloud.
     */
    @Test
    public void reloadsOnARefreshEventAndAnswersAnAuthorizationRequest() throws Exception {
        ScrollingActivity activity = start();
        // Kettle is added after the list loaded, so it appears only if the event causes a reload.
        DeviceApi.addDevice(cloud, uid, tag + "D", "Kettle");
        // Posted sticky, so the screen receives it even if it subscribes after the post.
        EventBus.getDefault().postSticky(new RefreshEvent(1));
        Await.until(() -> rows(activity.findViewById(R.id.rv_devices)).contains("Kettle Online"));

        JSONObject grantee = cloud.addAccount("asker" + tag + "@mail.test", "secret");
        DeviceApi.requestAuthorization(cloud, tag + "A", grantee.getString("uid"));
        EventBus.getDefault().post(new PushEvent(true, -1));
        // The dialog is checked for its positive button as well, so an unrelated earlier dialog is
        // not taken for it.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(grantee.getString("email"), ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString().endsWith("Lamp"));
        dialog.findViewById(R.id.btn_pos).performClick();
        // "grantees" is null until the first grant, so it is checked before contains.
        Await.until(() -> cloud.devices.get(tag + "A").getJSONArray("grantees") != null
                && cloud.devices.get(tag + "A").getJSONArray("grantees").contains(grantee.getString("uid")));
    }

    /** The user leaves the main screen as its adverts are answered: they reach no card. */
    @Test
    public void leavingAsTheAdvertsAreAnsweredShowsThemNowhere() throws Exception {
        UserApi.advertising.add(new JSONObject().fluentPut("title", "Ad one"));
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        // Only built, not set up, so the set-up can run inside leaveOnAnswer at the advertising
        // request.
        ActivityController<ScrollingActivity> main = Robolectric.buildActivity(ScrollingActivity.class);
        AccountTest.leaveOnAnswer(main, () -> main.setup().visible(), "GET /console/api/v1/app/advertising");
    }

    /**
     * The weather card shows the cloud's weather for the location's fix, or for the default city
     * without one; its adverts rotate, open their page, and stop with the card.
     */
    @Test
    public void showsTheWeatherOfTheFixOrTheDefaultCityAndRotatesAdverts() throws Exception {
        ScrollingActivity activity = start();
        Await.until(() -> ((TextView) activity.findViewById(R.id.tv_name)).getText().length() > 0);
        // With no fix, the card shows New York, and the temperature must match the cloud's weather
        // for that city.
        assertEquals("New York", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(UserApi.weather("New York").getJSONObject("now").getString("temperature") + "℃",
                ((TextView) activity.findViewById(R.id.tv_temperature)).getText().toString());
        // Destroyed first, so the second screen starts with the location property and adverts set
        // below.
        controller.destroy();

        // The fix "lat,lon" is looked up as "39.9:116.4", comma turned into colon, as the next
        // wait shows.
        System.setProperty("hekr.location", "39.9,116.4");
        UserApi.advertising.add(new JSONObject().fluentPut("title", "Ad one").fluentPut("content", "http://127.0.0.1/one"));
        UserApi.advertising.add(new JSONObject().fluentPut("title", "Ad two"));
        controller = Robolectric.buildActivity(ScrollingActivity.class).setup().visible();
        ScrollingActivity second = controller.get();
        TextSwitcher adverts = (TextSwitcher) second.findViewById(R.id.suggestion);
        Await.until(() -> "39.9:116.4".equals(((TextView) second.findViewById(R.id.tv_name)).getText().toString())
                && lines(adverts).contains("Ad one"));
        assertEquals(UserApi.weather("39.9:116.4").getJSONObject("now").getString("temperature") + "℃",
                ((TextView) second.findViewById(R.id.tv_temperature)).getText().toString());
        adverts.performClick();
        // Clicking the switcher opens the web page of the advert shown, here "Ad one" with its
        // content as the URL.
        assertTrue(shadowOf(second).getNextStartedActivity().getStringExtra(SkipExtra.EXTRA_WEB_URL).startsWith("http://127.0.0.1/one"));
        // Five seconds on the clock rotate the switcher to the next advert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(lines(adverts).contains("Ad two"));

        controller.destroy();
        // Cleared, so tearDown does not destroy the screen a second time.
        controller = null;
        String shown = lines(adverts);
        // After destroy, five more seconds must leave the text unchanged, which shows the rotation
        // stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, lines(adverts));
    }
}
