/*
 * Logs a phone user into the SDK against a cloud that holds device DEV1 with ctrlKey KEY1, runs a
 * device for DEV1, and checks three message paths: a command and its answer through
 * Hekr.getHekrClient, a device report routed by MessageFilter, and LAN control after a Wi-Fi
 * connectivity broadcast. Every callback writes into the shared answer reference. Each test waits
 * on it with Await.until, and it is cleared before each new wait so an earlier value cannot end
 * the wait.
 */
package me.welvelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.http.HekrRawCallback;
import me.welvelor.sdk.inter.HekrMsgCallback;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.LongConnection;
import standin.device.DeviceStandIn;

/** Device messages through the cloud's long connection and on the LAN, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HekrClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null means nothing has arrived yet; it is set from callbacks and read by the waits.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();
    /**
     * A new device is started in each setUp and stopped in tearDown.
     */
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        String phone = "139" + System.nanoTime() % 100000000;
        String uid = cloud.addAccount(phone, "secret").getString("uid");
        // DEV1 is bound to the new uid with KEY1, the key appSend must carry for the command to be
        // accepted.
        cloud.devices.put("DEV1", new JSONObject().fluentPut("devTid", "DEV1").fluentPut("ctrlKey", "KEY1").fluentPut("uid", uid));
        device = DeviceStandIn.start("DEV1", "KEY1", 0);
        // Both outcomes set answer, so the wait below ends either way; setUp does not check which
        // one happened.
        Hekr.getHekrUser().login(phone, "secret", new HekrRawCallback() {
            @Override
            public void onSuccess(int httpCode, byte[] bytes) {
                answer.set("logged in");
            }

            @Override
            public void onError(int httpCode, byte[] bytes) {
                answer.set("refused");
            }
        });
        Await.until(() -> answer.get() != null);
        // Cleared so that a test's first wait starts empty and is not ended by the login result.
        answer.set(null);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** A command sent through the cloud reaches the device, whose answer comes back; a wrong ctrlKey is refused. */
    @Test
    public void commandReachesTheDeviceAndItsAnswerComesBack() throws Exception {
        Hekr.getHekrClient().sendMessage(appSend("KEY1"), callback(), null);
        Await.until(() -> answer.get() != null);
        // The answer's params.data.power echoes the 1 that was sent, and the device's own state
        // under key "" now holds it too.
        assertEquals(1, JSON.parseObject(answer.get()).getJSONObject("params").getJSONObject("data").getIntValue("power"));
        assertEquals(1, device.state.get("").getIntValue("power"));

        answer.set(null);
        Hekr.getHekrClient().sendMessage(appSend("WRONG"), callback(), null);
        Await.until(() -> answer.get() != null);
        // A wrong key reaches onError, which callback() turns into "error " followed by the code.
        assertEquals("error " + LongConnection.NO_DEVICE, answer.get());
    }

    /** A device's report reaches the listener whose filter matches it, not the other. */
    @Test
    public void reportReachesOnlyTheMatchingListener() throws Exception {
        List<String> lamp = new CopyOnWriteArrayList<>();
        List<String> other = new CopyOnWriteArrayList<>();
        // This filter needs both action devSend and devTid DEV1; the second needs only devTid
        // DEV2, which the report never carries.
        Hekr.getHekrClient().receiveMessage(filter("{\"action\":\"devSend\",\"params\":{\"devTid\":\"DEV1\"}}"), collect(lamp));
        Hekr.getHekrClient().receiveMessage(filter("{\"params\":{\"devTid\":\"DEV2\"}}"), collect(other));
        // Reports are sent only after the client is online, so that the report is not sent before
        // the connection exists.
        Await.until(() -> Hekr.getHekrClient().isOnline(null));

        // power 0 differs from any earlier command's 1, so the report carries fresh data.
        device.state.put("", new JSONObject().fluentPut("power", 0));
        device.report(null, 1);
        Await.until(() -> !lamp.isEmpty());
        assertTrue(other.isEmpty());
    }

    /** On Wi-Fi the LAN control finds the device and talks to it directly. */
    @Test
    public void onWifiTheLanControlFindsTheDeviceAndTalksToIt() throws Exception {
        // The shadow reports a connected Wi-Fi network, and the CONNECTIVITY_ACTION broadcast lets
        // the SDK notice the change.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // LAN control has found the device once a device client for DEV1 exists.
        Await.until(() -> Hekr.getHekrLANControl().getDeviceClient("DEV1") != null);

        Hekr.getHekrLANControl().getDeviceClient("DEV1").sendMessage(appSend("KEY1"), callback());
        Await.until(() -> answer.get() != null);
        assertEquals(1, JSON.parseObject(answer.get()).getJSONObject("params").getJSONObject("data").getIntValue("power"));
    }

    /**
     * The SDK takes org.json rather than fastjson here. ctrlKey is pasted into the JSON text
     * unescaped, so it must contain no quote.
     */
    private static org.json.JSONObject appSend(String ctrlKey) throws Exception {
        return new org.json.JSONObject("{\"action\":\"appSend\",\"params\":{\"devTid\":\"DEV1\",\"ctrlKey\":\"" + ctrlKey
                + "\",\"data\":{\"cmdId\":1,\"power\":1}}}");
    }

    private static MessageFilter filter(String pattern) throws Exception {
        return new MessageFilter(new org.json.JSONObject(pattern));
    }

    /**
     * Each call makes a new callback, but all of them write the one answer, mapping errors to
     * "error " plus the code and timeouts to "timeout".
     */
    private HekrMsgCallback callback() {
        return new HekrMsgCallback() {
            @Override
            public void onReceived(String message) {
                answer.set(message);
            }

            @Override
            public void onError(int code, String message) {
                answer.set("error " + code);
            }

            @Override
            public void onTimeout() {
                answer.set("timeout");
            }
        };
    }

    /**
     * Keeps only received messages; errors and timeouts leave the list unchanged.
     */
    private static HekrMsgCallback collect(List<String> into) {
        return new HekrMsgCallback() {
            @Override
            public void onReceived(String message) {
                into.add(message);
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onTimeout() {
            }
        };
    }
}
