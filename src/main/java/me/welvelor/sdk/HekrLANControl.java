/*
 * Keeps a devTid-to-DeviceClient table filled from discovery answers and turns LAN use on and off
 * with the network. The constructor and every NetworkMonitor event call update, which starts or
 * cancels the repeating discover task on the single io thread. Everything is sent from one
 * broadcast-capable DatagramSocket, opened lazily by socket(). Its reader thread passes
 * appDiscoverResp to found and every other JSON text to the shared Dispatcher, which matches
 * replies to the callbacks registered by expect. Listener calls are posted to the main thread.
 */
package me.welvelor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import me.welvelor.sdk.dispatcher.Dispatcher;
import me.welvelor.sdk.inter.HekrLANStatusListener;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.monitor.NetObservable;
import me.welvelor.sdk.monitor.NetType;
import me.welvelor.sdk.monitor.NetworkMonitor;
import me.welvelor.sdk.utils.AppIdUtil;
import me.welvelor.sdk.utils.LogUtil;
import me.welvelor.sdk.utils.MessageCounter;
import me.welvelor.sdk.utils.NetworkUtil;

/**
 * LAN control: on while the phone is on Wi-Fi. It looks for devices every few seconds (appDiscover
 * over UDP, to the broadcast address on port {@link #PORT}, or to the host:port list in the system
 * property hekr.lan, e.g. stand-ins on this machine); each device answers appDiscoverResp with its
 * devTid, and counts as online while it keeps answering. Messages then go to a device directly over
 * UDP and are answered as through the cloud ("action" + "Resp", same msgId); the reports devices
 * send reach the same filters as the cloud's ({@link IHekrClient#receiveMessage}).
 */
public class HekrLANControl {
    public static final int PORT = 10000;
    private static final String TAG = "HekrLANControl";
    /**
     * Milliseconds between discovery rounds. It is also the unit of the online window: 3 × 3000 =
     * 9000 ms.
     */
    private static final long ROUND = 3000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context context;
    private final Dispatcher dispatcher;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * With one thread, discovery rounds and sends never run at the same time.
     */
    private final ScheduledExecutorService io = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "hekr-lan");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Written by the reader thread and read from io and caller threads, hence a concurrent map.
     */
    private final Map<String, DeviceClient> devices = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so the main thread can iterate while other threads add or remove listeners.
     */
    private final List<HekrLANStatusListener> listeners = new CopyOnWriteArrayList<>();
    private DatagramSocket socket;
    private ScheduledFuture<?> discovery;
    /**
     * Starts false, so the first update on Wi-Fi switches LAN control on.
     */
    private boolean enabled;

    HekrLANControl(Context context, Dispatcher dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
        NetworkMonitor.getInstance().add(new NetObservable() {
            @Override
            public void onNetOn() {
                update();
            }

            @Override
            public void onNetOff() {
                update();
            }
        });
        // Picks up the network state present at construction, before any monitor event arrives.
        update();
    }

    public boolean isLANControlEnabled() {
        return enabled;
    }

    /** The device if the LAN control has found it, else null. */
    public IHekrDeviceClient getDeviceClient(String devTid) {
        // The null guard is needed because ConcurrentHashMap rejects null keys. A device found
        // earlier is returned even after it goes silent; isOnline tells whether it still answers.
        return devTid == null ? null : devices.get(devTid);
    }

    public void addLANStatusChangeListener(HekrLANStatusListener listener) {
        listeners.add(listener);
    }

    public void removeLANStatusChangeListener(HekrLANStatusListener listener) {
        listeners.remove(listener);
    }

    /** Sends a message over UDP to any address (e.g. a device being set up); its answer reaches the callback. */
    public void sendCommonUdp(final JSONObject message, final String ip, final int port, final HekrMsgCallback callback) {
        // The reply is registered on the caller's thread. The send, and any failure to resolve the
        // address or send, happen on io.
        final int msgId = dispatcher.expect(message, callback);
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(message.toString(), InetAddress.getByName(ip), port);
                } catch (IOException e) {
                    dispatcher.fail(msgId, callback, e.toString());
                }
            }
        });
    }

    /** Switches on with Wi-Fi, off without; listeners hear of a change. */
    private synchronized void update() {
        final boolean wifi = NetworkUtil.getConnectedType(context) == NetType.WIFI;
        // Repeated events with no change return here, so discovery is never scheduled twice.
        if (wifi == enabled) {
            return;
        }
        enabled = wifi;
        if (wifi) {
            // The first round runs at once (delay 0), then one runs every ROUND ms.
            discovery = io.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    discover();
                }
            }, 0, ROUND, TimeUnit.MILLISECONDS);
        } else {
            // cancel(false) lets a running round finish. Clearing the table makes getDeviceClient
            // return null until devices answer again.
            discovery.cancel(false);
            devices.clear();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (HekrLANStatusListener listener : listeners) {
                    listener.onStatusChanged(wifi);
                }
            }
        });
    }

    /** One round: devices silent since the last rounds go offline, then everyone is asked again. */
    private void discover() {
        // Staleness is checked before the new request goes out. For example, a device last seen at
        // t=0 is checked at t=9000: 9000 − 0 < 9000 is false, so listeners hear it went offline.
        for (DeviceClient device : devices.values()) {
            if (device.announced && !device.isOnline()) {
                device.announced = false;
                tell(device.devTid);
            }
        }
        String targets = System.getProperty("hekr.lan", "255.255.255.255:" + PORT);
        try {
            // Each round gets a new msgId.
            JSONObject message = new JSONObject().put("msgId", MessageCounter.increaseCount()).put("action", "appDiscover")
                    .put("params", new JSONObject().put("appTid", AppIdUtil.getAppId(context)));
            for (String target : targets.split(",")) {
                // Empty entries, such as one after a trailing comma in hekr.lan, are skipped.
                if (target.isEmpty()) {
                    continue;
                }
                int colon = target.lastIndexOf(':');
                send(message.toString(), InetAddress.getByName(target.substring(0, colon)), Integer.parseInt(target.substring(colon + 1)));
            }
        } catch (JSONException | IOException e) {
            LogUtil.e(TAG, "Discovery: " + e);
        }
    }

    private void send(String text, InetAddress address, int port) throws IOException {
        byte[] data = text.getBytes(UTF8);
        socket().send(new DatagramPacket(data, data.length, address, port));
    }

    /** The LAN socket, opened at first use with a thread that reads what comes in. */
    private synchronized DatagramSocket socket() throws IOException {
        if (socket == null) {
            socket = new DatagramSocket();
            // Broadcast must be enabled to send to 255.255.255.255.
            socket.setBroadcast(true);
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            }, "hekr-lan-read");
            reader.setDaemon(true);
            reader.start();
        }
        return socket;
    }

    private void read() {
        // The buffer is reused, but each packet's text is copied before the next receive. A
        // datagram larger than 8192 bytes is cut short and then usually fails to parse.
        byte[] buffer = new byte[8192];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                LogUtil.e(TAG, "LAN socket closed: " + e);
                return;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), UTF8);
            JSONObject message;
            try {
                message = new JSONObject(text);
            } catch (JSONException e) {
                // Text that is not JSON is dropped silently.
                continue;
            }
            JSONObject params = message.optJSONObject("params");
            // Only discovery answers that carry params update the table. Everything else goes to
            // the dispatcher: replies to sendCommonUdp and DeviceClient, and device reports.
            if ("appDiscoverResp".equals(message.optString("action")) && params != null) {
                found(params.optString("devTid"), packet.getAddress(), packet.getPort());
            } else {
                dispatcher.dispatch(text);
            }
        }
    }

    private void found(String devTid, InetAddress address, int port) {
        // A device is created at its first answer. Every answer refreshes its address, so a device
        // that changes IP is followed.
        DeviceClient device = devices.get(devTid);
        if (device == null) {
            device = new DeviceClient(devTid);
            devices.put(devTid, device);
        }
        device.address = address;
        device.port = port;
        device.lastSeen = System.currentTimeMillis();
        // Listeners hear only the change to online, not every answer.
        if (!device.announced) {
            device.announced = true;
            tell(devTid);
        }
    }

    private void tell(final String devTid) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (HekrLANStatusListener listener : listeners) {
                    listener.onDeviceStatusChanged(devTid);
                }
            }
        });
    }

    private class DeviceClient implements IHekrDeviceClient {
        final String devTid;
        /**
         * Written by the reader thread and read on io when sending, hence volatile.
         */
        volatile InetAddress address;
        volatile int port;
        volatile long lastSeen;
        /** Whether listeners were told it is online. */
        volatile boolean announced;

        DeviceClient(String devTid) {
            this.devTid = devTid;
        }

        /** Online while it answered one of the last three rounds. */
        @Override
        public boolean isOnline() {
            // Example: lastSeen 8000 ms ago gives 8000 < 9000, so the device is online. At 9000 ms
            // it is offline.
            return System.currentTimeMillis() - lastSeen < 3 * ROUND;
        }

        @Override
        public void sendMessage(final JSONObject message, final HekrMsgCallback callback) {
            // address and port are read on io at send time, so the latest discovery answer decides
            // where the message goes.
            final int msgId = dispatcher.expect(message, callback);
            io.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        send(message.toString(), address, port);
                    } catch (IOException e) {
                        dispatcher.fail(msgId, callback, e.toString());
                    }
                }
            });
        }
    }
}
