/*
 * Stand-in for the cloud's long connection (the websocket an app keeps with a cloud node), part of
 * the cloud stand-in: a websocket server on loopback, on a free port. CloudStandIn.start() starts it;
 * it sets the system property hekr.cloud.ws to its address, which the SDK connects to instead of a
 * real node. It reaches no real host.
 *
 * Messages are JSON text frames with msgId, action and params. Each message from an app is answered
 * with action + "Resp", the same msgId, a code (200 for success), desc and params:
 * - appLogin {appTid, token}: logs the connection in as the token's user (code 403 for a bad
 *   token); nothing else is served before.
 * - appSend {devTid, ctrlKey, subDevTid?, data}, and any other action naming devTid and ctrlKey: goes
 *   to the device (a DeviceStandIn that is online here), whose answer comes back; code NO_DEVICE when
 *   no device record has that devTid and ctrlKey, OFFLINE when the device is not online.
 * - appGroupSend {groupId, data}: data goes as appSend to each online device of the user's group
 *   (the account's "groups", see DeviceApi).
 * Pushed to apps: what devices report (devSend {devTid, subDevTid?, data}, addSubDev {devTid,
 * subDevTid, subMid}), to each connection of the device's owner or grantees and each that sent to
 * the device. An addSubDev also records the sub-device (devType SUB, parentDevTid, parentCtrlKey,
 * the owner). A device stand-in's start and stop set its record's "online".
 */
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import standin.device.DeviceStandIn;

public class LongConnection extends WebSocketServer {
    public static final int NO_DEVICE = 1400001;
    public static final int OFFLINE = 1400002;

    private static LongConnection instance;
    private final CloudStandIn cloud;
    private final CountDownLatch started = new CountDownLatch(1);
    /** Devices online, by devTid. */
    private final Map<String, DeviceStandIn> online = new ConcurrentHashMap<>();

    /** An app's connection: its user once logged in, and the devices it sent to. */
    private static class App {
        volatile String uid;
        final Set<String> controlled = ConcurrentHashMap.newKeySet();
    }

    private LongConnection(CloudStandIn cloud) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.cloud = cloud;
        setReuseAddr(true);
        setDaemon(true);
    }

    static LongConnection start(CloudStandIn cloud) {
        LongConnection server = new LongConnection(cloud);
        server.start();
        try {
            server.started.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("hekr.cloud.ws", "ws://127.0.0.1:" + server.getPort() + "/");
        instance = server;
        return server;
    }

    /** The running long connection, or null before CloudStandIn.start(). */
    public static LongConnection get() {
        return instance;
    }

    /** A device comes online: it gets what apps send to it, and its reports reach them. */
    public void online(DeviceStandIn device) {
        online.put(device.devTid, device);
        device.cloud = this::report;
        setOnline(device.devTid, true);
    }

    public void offline(DeviceStandIn device) {
        online.remove(device.devTid, device);
        setOnline(device.devTid, false);
    }

    private void setOnline(String devTid, boolean on) {
        JSONObject record = cloud.devices.get(devTid);
        if (record != null) {
            record.put("online", on);
        }
        cloud.log("device " + devTid + (on ? " online" : " offline"));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new App());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        cloud.log("ws <- " + text);
        App app = conn.getAttachment();
        JSONObject message = JSON.parseObject(text);
        JSONObject params = message.containsKey("params") ? message.getJSONObject("params") : new JSONObject();
        Consumer<JSONObject> reply = answer -> conn.send(answer.toJSONString());
        String action = message.getString("action");
        if ("appLogin".equals(action)) {
            Map<String, String> headers = new TreeMap<>();
            headers.put("authorization", "Bearer " + params.getString("token"));
            try {
                app.uid = new CloudStandIn.Call(cloud, "WS", "appLogin", new TreeMap<String, String>(), headers, new byte[0]).uid();
                reply.accept(answer(message, 200, "success").fluentPut("params", new JSONObject().fluentPut("uid", app.uid)));
            } catch (CloudStandIn.Answer refused) {
                reply.accept(answer(message, 403, "token invalid"));
            }
        } else if (app.uid == null) {
            reply.accept(answer(message, 403, "log in first"));
        } else if ("appGroupSend".equals(action)) {
            JSONObject groups = cloud.accounts.get(app.uid).getJSONObject("groups");
            JSONObject group = groups == null ? null : groups.getJSONObject(params.getString("groupId"));
            for (Object devTid : group == null ? new JSONArray() : group.getJSONArray("devTids")) {
                JSONObject record = cloud.devices.get(String.valueOf(devTid));
                DeviceStandIn device = online.get(String.valueOf(devTid));
                if (record != null && device != null) {
                    device.handle(new JSONObject().fluentPut("msgId", message.get("msgId")).fluentPut("action", "appSend")
                            .fluentPut("params", new JSONObject().fluentPut("devTid", devTid).fluentPut("ctrlKey", record.get("ctrlKey"))
                                    .fluentPut("data", params.get("data"))), answer -> { });
                }
            }
            reply.accept(answer(message, 200, "success").fluentPut("params", new JSONObject().fluentPut("groupId", params.get("groupId"))));
        } else {
            String devTid = params.getString("devTid");
            JSONObject record = devTid == null ? null : cloud.devices.get(devTid);
            if (record == null || !Objects.equals(record.getString("ctrlKey"), params.getString("ctrlKey"))) {
                reply.accept(answer(message, NO_DEVICE, "no device with this devTid and ctrlKey"));
            } else if (!online.containsKey(devTid)) {
                reply.accept(answer(message, OFFLINE, "device offline"));
            } else {
                app.controlled.add(devTid);
                online.get(devTid).handle(message, reply);
            }
        }
    }

    private static JSONObject answer(JSONObject message, int code, String desc) {
        return new JSONObject().fluentPut("msgId", message.get("msgId")).fluentPut("action", message.getString("action") + "Resp")
                .fluentPut("code", code).fluentPut("desc", desc);
    }

    /** A device's report, pushed to the apps of its owner, its grantees and those that sent to it. */
    private void report(JSONObject message) {
        cloud.log("device report: " + message);
        JSONObject params = message.getJSONObject("params");
        String devTid = params.getString("devTid");
        JSONObject record = cloud.devices.get(devTid);
        String owner = record == null ? null : record.getString("uid");
        if ("addSubDev".equals(message.getString("action")) && record != null) {
            String sub = params.getString("subDevTid");
            cloud.devices.putIfAbsent(sub, new JSONObject().fluentPut("devTid", sub).fluentPut("devType", "SUB").fluentPut("deviceName", sub)
                    .fluentPut("parentDevTid", devTid).fluentPut("parentCtrlKey", record.get("ctrlKey")).fluentPut("uid", owner));
        }
        for (WebSocket conn : getConnections()) {
            App app = conn.getAttachment();
            JSONArray grantees = record == null ? null : record.getJSONArray("grantees");
            if (app != null && app.uid != null && (app.uid.equals(owner) || app.controlled.contains(devTid)
                    || grantees != null && grantees.contains(app.uid))) {
                conn.send(message.toJSONString());
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        cloud.log("long connection: " + e);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
