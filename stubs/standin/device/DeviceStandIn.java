/*
 * Stand-in for a device (a Wi-Fi device or a gateway with its sub-devices), for tests and local
 * runs: it keeps its state, answers the messages it gets as a device would and reports its state
 * back. Apps reach it through the cloud stand-in's long connection (start() puts it online there
 * when the cloud stand-in runs) and on the LAN: it listens on UDP on loopback and adds its
 * "127.0.0.1:port" to the system property hekr.lan, where the SDK's LAN control looks for devices.
 *
 * Messages are JSON (msgId, action, params, as on the long connection); each is answered with
 * action + "Resp", the same msgId, code 200, desc and params {devTid, subDevTid?, ...}:
 * - appSend {devTid, ctrlKey, subDevTid?, data}: data's fields (but cmdId) are set in the state of the
 *   device or of its sub-device; the answer's params.data is that state with the command's cmdId,
 *   which the device then reports: devSend {devTid, subDevTid?, data}. A gateway command that names a
 *   subMid (cmdId 2, subMid, overtime) opens the join window when overtime > 0: each sub-device in
 *   joining then joins and reports addSubDev {devTid, subDevTid, subMid}; overtime 0 closes it.
 * - appDevDebug {devTid, enable}: answered with enable.
 * - appDiscover (LAN): answered appDiscoverResp {devTid}.
 * - anything else: answered with code 400.
 * Reports go to the cloud and to each LAN address that sent the device something.
 */
package standin.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import standin.cloud.LongConnection;

public class DeviceStandIn {
    public final String devTid;
    public final String ctrlKey;
    /** The state of the device ("") and of each sub-device (by its tid). */
    public final Map<String, JSONObject> state = new ConcurrentHashMap<>();
    /** Sub-devices that join when the gateway opens its join window. */
    public final List<String> joining = new CopyOnWriteArrayList<>();
    /** Every message it got, for a person or a test to read. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** Where its reports go in the cloud (set by LongConnection.online). */
    public volatile Consumer<JSONObject> cloud;
    private final DatagramSocket socket;
    private final String lanAddress;
    private final Set<SocketAddress> lanPeers = ConcurrentHashMap.newKeySet();
    private final AtomicInteger msgId = new AtomicInteger();

    private DeviceStandIn(String devTid, String ctrlKey, int port) throws IOException {
        this.devTid = devTid;
        this.ctrlKey = ctrlKey;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        lanAddress = "127.0.0.1:" + socket.getLocalPort();
        Thread reader = new Thread(this::read, "device-" + devTid);
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Starts a device on the LAN (a free UDP port; 0 for one, or the devices' own, 10000) and online
     * in the cloud stand-in when that runs. The device records (owner and all) are the cloud's.
     */
    public static DeviceStandIn start(String devTid, String ctrlKey, int port) {
        DeviceStandIn device;
        try {
            device = new DeviceStandIn(devTid, ctrlKey, port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        lan(device.lanAddress, true);
        if (LongConnection.get() != null) {
            LongConnection.get().online(device);
        }
        return device;
    }

    /** Switches the device off: gone from the LAN and offline in the cloud. */
    public void stop() {
        socket.close();
        lan(lanAddress, false);
        if (LongConnection.get() != null) {
            LongConnection.get().offline(this);
        }
    }

    /** Adds the address to hekr.lan or drops it (left empty, not unset, with no devices). */
    private static synchronized void lan(String address, boolean add) {
        Set<String> addresses = new LinkedHashSet<>(Arrays.asList(System.getProperty("hekr.lan", "").split(",")));
        addresses.remove("");
        if (add) {
            addresses.add(address);
        } else {
            addresses.remove(address);
        }
        System.setProperty("hekr.lan", String.join(",", addresses));
    }

    /** Answers a message through reply, then reports what it changed. */
    public void handle(JSONObject message, Consumer<JSONObject> reply) {
        received.add(message);
        String action = message.getString("action");
        JSONObject params = message.containsKey("params") ? message.getJSONObject("params") : new JSONObject();
        String sub = params.getString("subDevTid");
        JSONObject out = new JSONObject().fluentPut("devTid", devTid);
        if (sub != null) {
            out.put("subDevTid", sub);
        }
        JSONObject answer = new JSONObject().fluentPut("msgId", message.get("msgId")).fluentPut("action", action + "Resp")
                .fluentPut("code", 200).fluentPut("desc", "success").fluentPut("params", out);
        JSONObject data = params.getJSONObject("data");
        if ("appSend".equals(action) && data != null && data.containsKey("subMid")) {
            out.put("data", data);
            reply.accept(answer);
            if (data.getIntValue("overtime") > 0) {
                for (String joined : joining) {
                    push("addSubDev", new JSONObject().fluentPut("devTid", devTid).fluentPut("subDevTid", joined).fluentPut("subMid", data.get("subMid")));
                }
            }
        } else if ("appSend".equals(action) && data != null) {
            JSONObject now = state.computeIfAbsent(sub == null ? "" : sub, key -> new JSONObject());
            for (Map.Entry<String, Object> field : data.entrySet()) {
                if (!"cmdId".equals(field.getKey())) {
                    now.put(field.getKey(), field.getValue());
                }
            }
            out.put("data", reported(data.get("cmdId"), now));
            reply.accept(answer);
            report(sub, data.get("cmdId"));
        } else {
            if ("appDevDebug".equals(action)) {
                out.put("enable", params.get("enable"));
            } else if (!"appDiscover".equals(action)) {
                answer.fluentPut("code", 400).put("desc", "unknown action");
            }
            reply.accept(answer);
        }
    }

    /** Reports the state of the device (subDevTid null) or of a sub-device, as changed by itself. */
    public void report(String subDevTid, Object cmdId) {
        JSONObject params = new JSONObject().fluentPut("devTid", devTid);
        if (subDevTid != null) {
            params.put("subDevTid", subDevTid);
        }
        JSONObject now = state.computeIfAbsent(subDevTid == null ? "" : subDevTid, key -> new JSONObject());
        push("devSend", params.fluentPut("data", reported(cmdId, now)));
    }

    private static JSONObject reported(Object cmdId, JSONObject now) {
        JSONObject data = new JSONObject().fluentPut("cmdId", cmdId);
        data.putAll(now);
        return data;
    }

    private void push(String action, JSONObject params) {
        JSONObject message = new JSONObject().fluentPut("msgId", msgId.incrementAndGet()).fluentPut("action", action).fluentPut("params", params);
        if (cloud != null) {
            cloud.accept(message);
        }
        for (SocketAddress peer : lanPeers) {
            send(message, peer);
        }
    }

    private void send(JSONObject message, SocketAddress to) {
        byte[] data = message.toJSONString().getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            System.out.println("[device " + devTid + "] not sent to " + to + ": " + e);
        }
    }

    private void read() {
        byte[] buffer = new byte[8192];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                JSONObject message = JSON.parseObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                SocketAddress from = packet.getSocketAddress();
                lanPeers.add(from);
                handle(message, answer -> send(answer, from));
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    System.out.println("[device " + devTid + "] " + e);
                }
            }
        }
    }
}
