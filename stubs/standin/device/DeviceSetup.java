/*
 * Stand-in for devices waiting to be set up (switched on in set-up mode, not yet on the user's
 * Wi-Fi), for tests and local runs. One UDP socket on loopback takes what the app's set-up runs
 * send; start() points the system property hekr.provision at it, where the SDK then sends instead
 * of the multicast groups and a device's access point:
 * - smart config: packets whose lengths carry the Wi-Fi's name and password and the pin code
 *   (guide 1, 2, 3, 4; magic: data length and CRC-8 of the name; prefix: password and pin lengths;
 *   blocks of four bytes with their CRC-8 and index; see HekrAirKissEncoder), decoded here;
 * - soft-AP: the JSON message {"action":"apConfig","params":{ssid, password, pinCode}}.
 * When a whole configuration has come and a device is waiting (waiting: devTids that a test or the
 * start driver switched on), that device takes it and reports to the sender each step it goes
 * through, {"action":"devConfig","params":{devTid, STEP}}: 0 got the configuration, 1 joined the
 * Wi-Fi, 2 reached the cloud; then it tells the cloud it is a new device for the pin code
 * (DeviceApi.provision: bound to the pin's user, listed by getNewDeviceList) and reports 3, logged
 * in. With no device waiting nothing answers.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;

public class DeviceSetup {
    private static final List<Integer> GUIDE = Arrays.asList(1, 2, 3, 4);
    private static DeviceSetup instance;
    /** Devices switched on in set-up mode (devTids); the first takes the next configuration. */
    public final Queue<String> waiting = new ConcurrentLinkedQueue<>();
    /** The configurations devices took: {devTid, ssid, password, pinCode}. */
    public final List<JSONObject> configured = new CopyOnWriteArrayList<>();
    private final CloudStandIn cloud;
    private final DatagramSocket socket;
    /** Packet lengths since the last guide. */
    private final List<Integer> frame = new ArrayList<>();

    private DeviceSetup(CloudStandIn cloud) throws IOException {
        this.cloud = cloud;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread reader = new Thread(this::read, "device-setup");
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts listening once (later calls return it) and sets hekr.provision to its address. */
    public static synchronized DeviceSetup start(CloudStandIn cloud) {
        if (instance == null) {
            try {
                instance = new DeviceSetup(cloud);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("hekr.provision", "127.0.0.1:" + instance.socket.getLocalPort());
        }
        return instance;
    }

    private void read() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                JSONObject config = null;
                if (packet.getLength() > 0 && buffer[0] == '{') {
                    JSONObject message = JSON.parseObject(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
                    if ("apConfig".equals(message.getString("action"))) {
                        config = message.getJSONObject("params");
                    }
                } else {
                    config = decode(packet.getLength());
                }
                if (config != null) {
                    take(config, packet.getSocketAddress());
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("[device setup] " + e);
            }
        }
    }

    /** Adds a packet length to the frame; the configuration once the frame holds a whole one. */
    private JSONObject decode(int length) {
        frame.add(length);
        int size = frame.size();
        if (size >= 4 && frame.subList(size - 4, size).equals(GUIDE)) {
            frame.clear();
            return null;
        }
        if (size < 8) {
            return null;
        }
        for (int i = 0; i < 8; i++) {
            if (frame.get(i) >> 4 != i) {
                frame.clear();
                return null;
            }
        }
        int count = field(0);
        int blocks = (count + 3) / 4;
        if (size < 8 + 2 * blocks + count) {
            return null;
        }
        byte[] data = new byte[count];
        int at = 8;
        for (int block = 0; block < blocks; block++) {
            int crc = frame.get(at) & 0x7F;
            int index = frame.get(at + 1) & 0x7F;
            at += 2;
            int n = Math.min(4, count - block * 4);
            byte[] checked = new byte[n + 1];
            checked[0] = (byte) block;
            for (int i = 0; i < n; i++) {
                data[block * 4 + i] = (byte) (int) frame.get(at++);
                checked[i + 1] = data[block * 4 + i];
            }
            if (index != block || (crc8(checked) & 0x7F) != crc) {
                frame.clear();
                return null;
            }
        }
        int password = field(4);
        int pin = field(6);
        int nameCrc = field(2);
        frame.clear();
        byte[] name = Arrays.copyOfRange(data, password + pin, count);
        if (crc8(name) != nameCrc) {
            return null;
        }
        return new JSONObject().fluentPut("ssid", new String(name, StandardCharsets.UTF_8))
                .fluentPut("password", new String(data, 0, password, StandardCharsets.UTF_8))
                .fluentPut("pinCode", new String(data, password, pin, StandardCharsets.UTF_8));
    }

    /** The byte in the frame's two nibbles at i and i + 1. */
    private int field(int i) {
        return (frame.get(i) & 0xF) << 4 | frame.get(i + 1) & 0xF;
    }

    private static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
            }
        }
        return crc;
    }

    /** The next waiting device takes the configuration and goes through its steps. */
    private void take(JSONObject config, SocketAddress app) throws IOException {
        String devTid = waiting.poll();
        if (devTid == null) {
            return;
        }
        configured.add(new JSONObject(config).fluentPut("devTid", devTid));
        System.out.println("[device setup] " + devTid + " joins Wi-Fi " + config.getString("ssid") + " with pin code " + config.getString("pinCode"));
        for (int step = 0; step < 3; step++) {
            report(devTid, step, app);
        }
        try {
            DeviceApi.provision(cloud, config.getString("pinCode"), devTid);
            report(devTid, 3, app);
        } catch (IllegalArgumentException e) {
            System.out.println("[device setup] " + devTid + " not logged in: " + e.getMessage());
        }
    }

    private void report(String devTid, int step, SocketAddress app) throws IOException {
        JSONObject message = new JSONObject().fluentPut("action", "devConfig")
                .fluentPut("params", new JSONObject().fluentPut("devTid", devTid).fluentPut("STEP", step));
        byte[] data = message.toJSONString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, app));
    }
}
