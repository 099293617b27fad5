package me.welvelor.sdk.dispatcher;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.MessageCounter;

/**
 * Hands the messages received from the cloud and the LAN to whoever waits for them, on the main
 * thread: an answer (an action ending in "Resp" with the msgId of a message sent) goes to that
 * message's callback, to onReceived for code 200 (or none) and to onError for another code; every
 * other message goes to each listener whose filter accepts it. A message left unanswered for
 * {@link #TIMEOUT} ms gets onTimeout.
 */
public class Dispatcher {
    /**
     * Milliseconds an answer is waited for before onTimeout.
     */
    public static final long TIMEOUT = 5000;
    /**
     * One daemon thread for every dispatcher's timeouts, so it never keeps the process alive; it
     * only posts to the main thread.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "hekr-timeout");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Concurrent: expect may run on any thread while answers and timeouts remove entries on the
     * main thread.
     */
    private final Map<Integer, HekrMsgCallback> waiting = new ConcurrentHashMap<>();
    /**
     * Insertion order, so listeners hear a message in the order they registered; guarded by this.
     */
    private final Map<IMessageFilter, HekrMsgCallback> listeners = new LinkedHashMap<>();

    /**
     * The same filter again replaces its callback and keeps its place.
     */
    public synchronized void receive(IMessageFilter filter, HekrMsgCallback callback) {
        listeners.put(filter, callback);
    }

    public synchronized void remove(IMessageFilter filter) {
        listeners.remove(filter);
    }

    /**
     * Waits for the answer to a message about to be sent, first giving the message a msgId when it
     * has none; returns the msgId.
     */
    public int expect(JSONObject message, final HekrMsgCallback callback) {
        final int msgId;
        try {
            // A msgId already set is kept, so an answer carrying it reaches this callback.
            if (!message.has("msgId")) {
                message.put("msgId", MessageCounter.increaseCount());
            }
            msgId = message.getInt("msgId");
        } catch (JSONException e) {
            throw new IllegalArgumentException("msgId is not a number", e);
        }
        // A second message with the same msgId replaces the first callback, which then gets
        // neither answer nor timeout.
        waiting.put(msgId, callback);
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only if this callback still waits, so whichever of answer, failure or
                        // timeout comes first is the only one heard.
                        if (waiting.remove(msgId, callback)) {
                            callback.onTimeout();
                        }
                    }
                });
            }
        }, TIMEOUT, TimeUnit.MILLISECONDS);
        return msgId;
    }

    /**
     * The message could not be sent: its callback gets onError(0, reason) instead of an answer.
     */
    public void fail(final int msgId, final HekrMsgCallback callback, final String reason) {
        // Runs on the main thread after anything posted before it; at most once, like the timeout.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (waiting.remove(msgId, callback)) {
                    callback.onError(0, reason);
                }
            }
        });
    }

    /** A message received (JSON text). */
    public void dispatch(final String text) {
        main.post(new Runnable() {
            @Override
            public void run() {
                JSONObject message;
                try {
                    message = new JSONObject(text);
                } catch (JSONException e) {
                    // Text that is not a JSON object is dropped.
                    return;
                }
                // A Resp whose msgId no one waits for, e.g. one already timed out, goes on to the
                // listeners.
                if (message.optString("action").endsWith("Resp")) {
                    HekrMsgCallback callback = waiting.remove(message.optInt("msgId", -1));
                    if (callback != null) {
                        int code = message.optInt("code", 200);
                        if (code == 200) {
                            callback.onReceived(text);
                        } else {
                            callback.onError(code, text);
                        }
                        return;
                    }
                }
                // Copied under the lock, so a callback may add or remove listeners during the
                // loop.
                ArrayList<Map.Entry<IMessageFilter, HekrMsgCallback>> all;
                synchronized (Dispatcher.this) {
                    all = new ArrayList<>(listeners.entrySet());
                }
                for (Map.Entry<IMessageFilter, HekrMsgCallback> listener : all) {
                    if (listener.getKey().doFilter(text)) {
                        listener.getValue().onReceived(text);
                    }
                }
            }
        });
    }
}
