/*
 * Runs the shell ping command against hosts and reports whether each run exited with status zero.
 * The callback form queues each ping on one background thread and posts the outcome to a Handler
 * on the main looper, carrying the text in a Bundle under a fixed key. The Rx form pings a list of
 * hosts in order on the io scheduler and emits one list of results after the last host. When a
 * Context was supplied, the Rx form first checks connectivity and marks hosts as failed without
 * pinging while offline.
 */
package me.welvelor.hekrsdk.action;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.litesuits.common.assist.Network;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welvelor.hekrsdk.bean.PingResultBean;
import me.welvelor.hekrsdk.util.Log;

/**
 * ping操作
 */
public class NetWorkPingCheckUtil {
    private static final String TAG = NetWorkPingCheckUtil.class.getSimpleName();

    private ExecutorService mPingExecutorService = null;
    private Context mContext;
    /**
     * Message codes that route a posted outcome to doSuccess or doFail in the handler.
     */
    private static final int successWhat = 10001;
    private static final int failWhat = 10002;
    private PingHandler handler;
    /**
     * Read by the handler when a message arrives; each call to the callback-style ping replaces
     * it, so a result delivered later goes to whichever callback was set last.
     */
    private PingCallback pingCallback;

    /**
     * Bound to the main looper, so PingCallback methods run on the UI thread; a message lacking
     * its expected key is dropped without a callback.
     */
    class PingHandler extends Handler {
        private PingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case successWhat:
                    if (bundle != null && bundle.containsKey("successMessage")) {
                        pingCallback.doSuccess(bundle.getString("successMessage"));
                    }
                    break;
                case failWhat:
                    if (bundle != null && bundle.containsKey("errorMessage")) {
                        pingCallback.doFail(bundle.getString("errorMessage"));
                    }
                    break;
            }
        }

    }

    /**
     * Without a Context, the Rx ping skips the connectivity check and always runs the command.
     */
    public NetWorkPingCheckUtil() {
        if (mPingExecutorService == null) {
            // A single thread means submitted pings execute one after another, never concurrently.
            mPingExecutorService = Executors.newSingleThreadExecutor();
        }
        if (handler == null) {
            handler = new PingHandler(Looper.getMainLooper());
        }
    }

    public NetWorkPingCheckUtil(Context context) {
        mContext = context;
        if (mPingExecutorService == null) {
            mPingExecutorService = Executors.newSingleThreadExecutor();
        }
        if (handler == null) {
            handler = new PingHandler(Looper.getMainLooper());
        }
    }

    /**
     * 通过回调的方式，只测单个的事件
     */
    public void ping(final String host, final PingCallback callback) {
        pingCallback = callback;
        mPingExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // -c 1 sends one echo request and -w 5 limits the run to five seconds; the
                    // host string is appended directly to the command line.
                    Process p = Runtime.getRuntime().exec("ping -c 1 -w 5 " + host);
                    // Exit status 0 means a reply arrived; output is read only after the process
                    // ends, and its lines are joined without separators.
                    int status = p.waitFor();
                    InputStream input = p.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(input));
                    StringBuilder buffer = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        buffer.append(line);
                    }
                    p.destroy();
                    Log.fd(TAG, host + ": " + "Return " + "============" + buffer.toString());
                    String result = buffer.toString();
                    if (status == 0) {
                        feedSuccess(result);
                    } else {
                        // A nonzero exit passes on only this fixed text, not the command output.
                        feedFail("status !=0");
                    }
                } catch (IOException | InterruptedException e) {
                    feedFail("IOException | InterruptedException" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 通过rx的方式，依次测试多个地址
     */
    public Observable<ArrayList<PingResultBean>> ping(final ArrayList<String> hosts) {
        // The body runs on each subscription, not when ping(hosts) is called.
        return Observable.create(new ObservableOnSubscribe<ArrayList<PingResultBean>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<PingResultBean>> e) throws Exception {
                final ArrayList<PingResultBean> result = new ArrayList<PingResultBean>();
                String host;
                // Each host adds exactly one PingResultBean in input order; for hosts a and b
                // where a exits 1 and b exits 0, the single emitted list is [a false "status !=0",
                // b true with its output].
                for (int i = 0; i < hosts.size(); i++) {
                    host = hosts.get(i);
                    // Checked per host, so losing the network partway through marks only the
                    // remaining hosts as failed.
                    if (mContext != null && !Network.isConnected(mContext)) {
                        result.add(new PingResultBean(host, false, "not has network"));
                        // Emission is tied to the last index, so an empty host list emits nothing.
                        if (i == hosts.size() - 1) { //最后一个item检测完毕后，返回结果
                            e.onNext(result);
                        }
                        continue;
                    }
                    String line;
                    try {
                        Process p = Runtime.getRuntime().exec("ping -c 1 -w 5 " + host);
                        int status = p.waitFor();
                        InputStream input = p.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(input));
                        StringBuilder buffer = new StringBuilder();
                        while ((line = in.readLine()) != null) {
                            buffer.append(line);
                        }
                        p.destroy();
                        Log.fd(TAG, host + ": " + "Return " + "============" + buffer.toString());
                        String backString = buffer.toString();
                        if (status == 0) {
                            result.add(new PingResultBean(host, true, backString));
                            if (i == hosts.size() - 1) { //最后一个item检测完毕后，返回结果
                                e.onNext(result);
                            }
                        } else {
                            result.add(new PingResultBean(host, false, "status !=0"));
                            if (i == hosts.size() - 1) { //最后一个item检测完毕后，返回结果
                                e.onNext(result);
                            }
                        }

                    } catch (IOException | InterruptedException e1) {
                        // An exception still records the host and, if it is the last, emits the
                        // list, so one failing host does not stop the others.
                        result.add(new PingResultBean(host, false, "IOException | InterruptedException" + e1.getMessage()));
                        e1.printStackTrace();
                        if (i == hosts.size() - 1) { //最后一个item检测完毕后，返回结果
                            e.onNext(result);
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Hands the output to the main-thread handler under successMessage; feedFail does the same
     * under errorMessage.
     */
    private void feedSuccess(String message) {
        Bundle b = new Bundle();
        Message msg = Message.obtain();
        b.putString("successMessage", message);
        msg.setData(b);
        msg.what = successWhat;
        handler.sendMessage(msg);
    }

    private void feedFail(String message) {

        Bundle b = new Bundle();
        Message msg = Message.obtain();
        b.putString("errorMessage", message);
        msg.setData(b);
        msg.what = failWhat;
        handler.sendMessage(msg);
    }

    public interface PingCallback {
        void doSuccess(String result);

        void doFail(String errorMessage);
    }
}
