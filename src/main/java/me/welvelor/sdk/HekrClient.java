/*
 * Sends JSON over one websocket per cloud node and routes every incoming text to the shared
 * Dispatcher. sendMessage registers the expected reply first; connect then finds or opens the
 * node's Connection, and post sends the text or queues it until log-in. The connections and
 * listeners maps are both keyed by the URL that url() derives from the host, and both are guarded
 * by the HekrClient lock. Connection callbacks run on the websocket library's thread and reach
 * listeners only through tell, which moves them to the main thread.
 */
package me.welvelor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.sdk.dispatcher.Dispatcher;
import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.inter.HekrClientListener;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.user.HekrUser;
import me.welvelor.sdk.utils.AppIdUtil;
import me.welvelor.sdk.utils.LogUtil;

/**
 * The SDK's {@link IHekrClient}: a websocket to each cloud node ({@link Constants#longConnection}),
 * opened at its first use while a user is logged in. It first logs in with the user's token
 * (appLogin, answered by appLoginResp); messages sent meanwhile wait for that. A connection that is
 * lost, or belongs to an earlier log-in, is opened again at the next use.
 */
public class HekrClient implements IHekrClient {
    private static final String TAG = "HekrClient";
    private final Context context;
    private final HekrUser user;
    private final Dispatcher dispatcher;
    /**
     * Listener callbacks are posted here, so they always run on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Connections and their listeners by address. */
    private final Map<String, Connection> connections = new HashMap<>();
    /**
     * Listener lists survive a dropped connection, so a reopened connection to the same URL
     * reports to the same listeners.
     */
    private final Map<String, List<HekrClientListener>> listeners = new HashMap<>();

    HekrClient(Context context, HekrUser user, Dispatcher dispatcher) {
        this.context = context;
        this.user = user;
        this.dispatcher = dispatcher;
    }

    @Override
    public void sendMessage(JSONObject message, HekrMsgCallback callback, String host) {
        // The reply is registered before anything is sent, so a fast answer or an immediate
        // failure both find it under this msgId.
        int msgId = dispatcher.expect(message, callback);
        Connection connection = connect(host);
        if (connection == null) {
            // With no logged-in user, the callback gets the failure through the dispatcher, the
            // same path as any other error.
            dispatcher.fail(msgId, callback, "not logged in");
        } else {
            connection.post(message.toString());
        }
    }

    @Override
    public void sendMessage(String devTid, JSONObject message, HekrMsgCallback callback) {
        // devTid is not read; the message goes to the default node (host null).
        sendMessage(message, callback, null);
    }

    @Override
    public void receiveMessage(IMessageFilter filter, HekrMsgCallback callback) {
        dispatcher.receive(filter, callback);
        // Opening the default node's connection ensures device reports start arriving for the new
        // filter.
        connect(null);
    }

    @Override
    public void deceiveMessage(IMessageFilter filter) {
        // Only the filter is dropped; the connection stays open.
        dispatcher.remove(filter);
    }

    @Override
    public synchronized void addHekrClientListener(HekrClientListener listener, String host) {
        String url = url(host);
        if (!listeners.containsKey(url)) {
            listeners.put(url, new ArrayList<HekrClientListener>());
        }
        listeners.get(url).add(listener);
        // Connecting here lets the new listener hear onConnected once log-in succeeds.
        connect(host);
    }

    @Override
    public synchronized void removeHekrClientListener(HekrClientListener listener, String host) {
        List<HekrClientListener> list = listeners.get(url(host));
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    public synchronized boolean isOnline(String host) {
        Connection connection = connections.get(url(host));
        // Online means the appLogin answer arrived, not merely that the socket opened.
        return connection != null && connection.loggedIn;
    }

    /**
     * The open connection to the node, opening it first; null while nobody is logged in (after a
     * log-out the connections close).
     */
    private synchronized Connection connect(String host) {
        String token = user.getToken();
        if (token.isEmpty()) {
            // The loop walks a copy because onClose removes entries from connections.
            for (Connection connection : new ArrayList<>(connections.values())) {
                connection.close();
            }
            return null;
        }
        String url = url(host);
        Connection connection = connections.get(url);
        // A token that differs from the connection's own means a later log-in. The old socket is
        // closed and replaced; its onClose leaves the new entry alone (see the identity check
        // there).
        if (connection == null || !token.equals(connection.token)) {
            if (connection != null) {
                connection.close();
            }
            connection = new Connection(url, token);
            connections.put(url, connection);
            // The connect call returns before the socket opens. Messages posted meanwhile wait in
            // the queue until log-in.
            connection.connect();
        }
        return connection;
    }

    private static String url(String host) {
        if (host == null || host.isEmpty()) {
            host = (HekrSDK.isTestSite() ? CloudHostType.HOST_TEST_DEFAULT : CloudHostType.HOST_DEFAULT).toString();
        }
        return Constants.longConnection(host);
    }

    /** Tells the node's listeners, on the main thread, that it is up or lost. */
    private void tell(final String url, final boolean connected) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<HekrClientListener> list;
                synchronized (HekrClient.this) {
                    // The list is copied under the lock, so listeners can add or remove themselves
                    // during the callbacks.
                    list = listeners.containsKey(url) ? new ArrayList<>(listeners.get(url)) : new ArrayList<HekrClientListener>();
                }
                for (HekrClientListener listener : list) {
                    if (connected) {
                        listener.onConnected();
                    } else {
                        listener.onDisconnected();
                    }
                }
            }
        });
    }

    private class Connection extends WebSocketClient {
        final String url;
        final String token;
        /**
         * Volatile because isOnline reads it under the HekrClient lock, not the Connection lock.
         */
        volatile boolean loggedIn;
        /**
         * Texts posted before log-in, kept in posting order.
         */
        private final List<String> waiting = new ArrayList<>();

        Connection(String url, String token) {
            super(URI.create(url));
            this.url = url;
            this.token = token;
            // The library's read thread is a daemon, so it does not keep the process alive.
            setDaemon(true);
        }

        /** Sends the message now if logged in, else once logged in. */
        synchronized void post(String text) {
            if (!loggedIn) {
                waiting.add(text);
                return;
            }
            try {
                send(text);
            } catch (WebsocketNotConnectedException e) {
                LogUtil.e(TAG, "Lost " + url + ", not sent: " + text);
            }
        }

        /**
         * Synchronized with post, so no text can be queued after the flush and then be left
         * unsent.
         */
        private synchronized void loggedIn() {
            loggedIn = true;
            for (String text : waiting) {
                send(text);
            }
            waiting.clear();
            tell(url, true);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            JSONObject login = new JSONObject();
            try {
                login.put("action", "appLogin");
                login.put("params", new JSONObject().put("appTid", AppIdUtil.getAppId(context)).put("token", token));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // The log-in answer is matched by the dispatcher like any other reply. A refusal or
            // timeout closes the socket, and the next use opens a new one.
            dispatcher.expect(login, new HekrMsgCallback() {
                @Override
                public void onReceived(String message) {
                    loggedIn();
                }

                @Override
                public void onError(int code, String message) {
                    LogUtil.e(TAG, "Log-in refused by " + url + ": " + message);
                    close();
                }

                @Override
                public void onTimeout() {
                    close();
                }
            });
            // Sent directly rather than through post, because post would queue it until the very
            // log-in it performs.
            send(login.toString());
        }

        @Override
        public void onMessage(String text) {
            dispatcher.dispatch(text);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            synchronized (HekrClient.this) {
                // The identity check stops an older connection that is closing late from removing
                // a newer one for the same URL.
                if (connections.get(url) == this) {
                    connections.remove(url);
                }
            }
            // Disconnect is reported only for a connection that had reported connect, so listeners
            // see matching pairs.
            if (loggedIn) {
                loggedIn = false;
                tell(url, false);
            }
        }

        @Override
        public void onError(Exception e) {
            LogUtil.e(TAG, url + ": " + e);
        }
    }
}
