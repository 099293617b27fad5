/*
 * Asks a remote domain service for the user's area and domain info over one TCP exchange and
 * reports the parsed result to a GetAreaInfo callback on the main thread. getAreaInfo builds a
 * getAppDomain JSON request and send submits SendService to a single-thread executor. SendService
 * connects, writes the request as one line and, if still connected, queues ReceiveService on the
 * same executor. ReceiveService reads newline-terminated JSON replies until one ends the exchange,
 * posts a Message to TcpHandler and calls disconnect. disconnect stops the receiver, shuts the
 * executor down and lets closeService release reader, writer and socket, after which the instance
 * can't send again.
 */
package me.welvelor.hekrsdk.action;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import me.welvelor.hekrsdk.bean.AreaInfoBean;
import me.welvelor.hekrsdk.util.Log;

/**
 * Description: 获取用户区域及域名信息的util类
 */

public class TcpUtil {
    private static final String TAG = "TcpUtil";
    /**
     * The domain service, host:port; the system property hekr.domainService (set by the cloud
     * stand-in) points it elsewhere.
     */
    private static final String SERVICE = System.getProperty("hekr.domainService", "domain.service.example:91");
    /**
     * HOST is everything before the last colon and PORT everything after it, so "h:91" gives host
     * h and port 91. A value with no colon makes substring(0, -1) throw, and a non-numeric port
     * makes parseInt throw, either failing class initialization.
     */
    private static final String HOST = SERVICE.substring(0, SERVICE.lastIndexOf(':'));
    private static final int PORT = Integer.parseInt(SERVICE.substring(SERVICE.lastIndexOf(':') + 1));
    private static final int NOT_HAS_NETWORK_ERROR_CODE = -1;
    /**
     * Used for every local connect, send or read failure; error replies from the server pass the
     * server's own code to doFail instead.
     */
    private static final int TCP_NOT_CONNECT_ERROR_CODE = -2;

    /**
     * Message.what values that TcpHandler switches on for success and failure.
     */
    private static final int successWhat = 10001;
    private static final int failWhat = 10002;

    /**
     * Socket, writer and reader are created by SendService and read by ReceiveService on the same
     * executor thread, then closed by release on closeService.
     */
    private Socket socket;
    private GetAreaInfo getAreaInfo;
    private TcpHandler handler;
    private ReceiveService service;
    private ExecutorService mTcpExecutorService = null;
    private ExecutorService closeService = null;
    private AtomicInteger repeatCount = new AtomicInteger();
    private PrintWriter printWriter = null;
    private BufferedReader in = null;
    /**
     * Set when SendService starts; both outcomes report the milliseconds since then as fetchTime,
     * so a start at 1000 and an answer at 1350 gives 350.
     */
    private long startFetchTime = 0L;

    /**
     * The handler is bound to the main looper, so both callbacks run on the main thread.
     */
    public TcpUtil() {
        if (mTcpExecutorService == null) {
            // 创建单线程线程池
            mTcpExecutorService = Executors.newSingleThreadExecutor();
        }

        if (closeService == null) {
            closeService = Executors.newSingleThreadExecutor();
        }

        if (handler == null) {
            handler = new TcpHandler(Looper.getMainLooper());
        }
    }

    /**
     * 获取用户的区域信息
     *
     * @param getAreaInfo
     */
    public void getAreaInfo(GetAreaInfo getAreaInfo) {
        // The callback must be stored before send, because TcpHandler reads this field. The
        // request is one JSON line with action getAppDomain and a fixed msgId of 1.
        repeatCount.set(0);
        this.getAreaInfo = getAreaInfo;
        // 拼接发起命令Json串
        JSONObject jsonObject = new JSONObject();
        // action
        jsonObject.put("action", "getAppDomain");
        // msgId
        jsonObject.put("msgId", 1);
        send(jsonObject.toString());
    }

    /**
     * 发送失败
     */
    private void feedFail(int errorCode, String errorMessage) {
        Bundle bundle = new Bundle();
        Message message = Message.obtain();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMessage", errorMessage);
        // fetchTime is measured when the failure is posted, not when the handler runs.
        bundle.putLong("fetchTime", System.currentTimeMillis() - startFetchTime);
        message.setData(bundle);
        message.what = failWhat;
        handler.sendMessage(message);
    }

    /**
     * 发送消息
     *
     * @param message 消息
     */
    public void send(String message) {
        //开启新线程来发送消息
        if (!mTcpExecutorService.isShutdown()) {
            // Tasks run one at a time, so the ReceiveService that SendService queues starts only
            // after SendService returns; after disconnect this only logs.
            mTcpExecutorService.submit(new SendService(message));
        } else {
            Log.fe(TAG, "Send error, ExecutorService is closed");
        }
    }

    /**
     * 开启新线程循环接收服务器发的消息
     */
    private void receive() {
        // Kept in service so disconnect can set its stop flag.
        service = new ReceiveService(false);
        if (!mTcpExecutorService.isShutdown()) {
            mTcpExecutorService.submit(service);
        } else {
            Log.fe(TAG, "Receive error, ExecutorService is closed");
        }
    }

    /**
     * 释放内存
     */
    public void disconnect() {
        try {
            // Called by ReceiveService at the end of each exchange and by callers to cancel. The
            // stop flag is set first so ReceiveService drops any result it reads later instead of
            // posting it. A readLine already blocked ends when release closes the socket, and
            // since the flag is set that exception yields no doFail.
            repeatCount.set(0);
            //停止接收线程
            if (service != null && !service.isHasStopped()) {
                Log.fd(TAG, "ReceiveService closed");
                service.stop();
            } else {
                Log.fe(TAG, "ReceiveService closes fail because receiveService is null or is stopped");
            }
            if (!mTcpExecutorService.isShutdown()) {
                //终止线程池中运行的命令
                Log.fd(TAG, "ExecutorService closed");
                mTcpExecutorService.shutdownNow();
            } else {
                Log.fe(TAG, "ExecutorService closes fail because ExecutorService is shut down");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.fe(TAG, "Fail to close ExecutorService or ReceiveService: " + e.getMessage());
        }

        // closeService runs release once and then shuts down, so a second disconnect, such as
        // ReceiveService's after a caller's, only logs here.
        if (!closeService.isShutdown()) {
            closeService.submit(new Runnable() {
                @Override
                public void run() {
                    release();
                    try {
                        //关闭线程
                        closeService.shutdown();
                    } catch (Exception e) {
                        Log.fe(TAG, "CloseService shuts down fail: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.fe(TAG, "CloseService shuts down fail because closeService is shutdown");
        }
    }

    /**
     * 释放资源
     */
    private void release() {
        // Reader and writer are closed before the socket, and nulling the reader makes
        // ReceiveService skip reading.
        if (in != null) {
            try {
                in.close();
                in = null;
                Log.fd(TAG, "BufferedReader closed");
            } catch (IOException e) {
                Log.fe(TAG, "BufferedReader closes fail: " + e.getMessage());
                e.printStackTrace();
            }
        }
        if (printWriter != null) {
            printWriter.close();
            printWriter = null;
            Log.fd(TAG, "PrintWriter closed");
        }

        if (socket != null) {
            try {
                socket.close();
                Log.fd(TAG, "Socket closed");
            } catch (IOException e) {
                Log.fe(TAG, "Socket closes fail: " + e.getMessage());
                e.printStackTrace();
            }
        }
        if (socket != null) {
            socket = null;
        }
    }

    class TcpHandler extends Handler {
        private TcpHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            AreaInfoBean areaInfoBean;
            switch (msg.what) {
                case successWhat:
                    // Both keys are required; a null bean still reaches doSuccess.
                    if (bundle != null && bundle.containsKey("areaInfo") && bundle.containsKey("fetchTime")) {
                        areaInfoBean = (AreaInfoBean) bundle.getSerializable("areaInfo");
                        long fetchTime = bundle.getLong("fetchTime");
                        if (areaInfoBean != null) {
                            Log.fd(TAG, "Callback domain info: " + areaInfoBean.toString());
                        } else {
                            Log.fd(TAG, "Callback domain info: areaInfoBean is null");
                        }
                        getAreaInfo.doSuccess(areaInfoBean,fetchTime);
                    } else {
                        Log.fd(TAG,"Callback but does not contain areaInfo key or bundle is null");
                    }
                    break;
                case failWhat:
                    // All three keys must be present, otherwise the failure is only logged and
                    // doFail never runs.
                    if (bundle != null && bundle.containsKey("errorCode") && bundle.containsKey("errorMessage") && bundle.containsKey("fetchTime")) {
                        Log.fd(TAG,"Callback error");
                        long fetchTime = bundle.getLong("fetchTime");
                        getAreaInfo.doFail(bundle.getInt("errorCode"), bundle.getString("errorMessage"), fetchTime);
                    } else {
                        Log.fd(TAG,"Callback but does not have errorCode or errorMessage or bundle is null");
                    }
                    break;
            }
        }
    }

    private class SendService implements Runnable {
        private String message;

        private SendService(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                // The clock starts before the InetSocketAddress below resolves the name, so
                // fetchTime includes lookup, connect and the wait for the reply.
                startFetchTime = System.currentTimeMillis();
                if (socket == null) {
                    socket = new Socket();
                    // No-delay sends the short request line without waiting to batch it with more
                    // data.
                    socket.setTcpNoDelay(true);
                    socket.setSoTimeout(4500);
                }

                InetSocketAddress inetSocketAddress = new InetSocketAddress(HOST, PORT);
                Log.fd(TAG, "Connecting, host: " + HOST + ", port: " + PORT + ", socket address: " + inetSocketAddress.toString());
                // 4500 ms bounds both the connect and each readLine in ReceiveService.
                socket.connect(inetSocketAddress, 4500);
                Log.fd(TAG, "Connected, host: " + HOST + " port: " + PORT + ", socket address: " + inetSocketAddress.toString());
                if (socket.isConnected()) {
                    //TCP连接成功
                    Log.fd(TAG, "Socket is connected");
                }
                // Auto-flush makes println send at once, so the request has left before
                // ReceiveService starts reading; the server is sent a UTF-8 line ended by a
                // newline.
                printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8")), true);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                // 发送
                Log.fd(TAG, message);
                printWriter.println(message);

                // Receiving starts only while the socket is still open and connected.
                if (socket == null || socket.isClosed() || !socket.isConnected()) {
                    //TCP没有连接上
                    feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ConnectService connect error before receive");
                } else {
                    receive();
                }
            } catch (UnknownHostException e) {
                // 错误处理
                e.printStackTrace();
                Log.fe(TAG, "Error: " + e.getMessage());
                feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ConnectService throws UnknownHostException: " + e.getMessage());
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Log.fe(TAG, "Error: " + e.getMessage());
                feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ConnectService throws SocketTimeoutException: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.fe(TAG, "Error: " + e.getMessage());
                feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ConnectService throws Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Runs after SendService on the same executor and reads lines until a reply ends the exchange,
     * the socket closes or stop is called. Every exit path calls disconnect, and each path posts
     * at most one callback.
     */
    private class ReceiveService implements Runnable {
        private boolean hasStopped;

        private ReceiveService(boolean hasStopped) {
            this.hasStopped = hasStopped;
        }

        @Override
        public void run() {
            try {
                AreaInfoBean areaInfoBean;
                while (!hasStopped) {
                    Log.fd(TAG, "Init ReceiveService");
                    if (socket != null && !socket.isClosed() && socket.isConnected()) {
                        if (in != null) {
                            // Returns null at end of stream: the server closed without an answer.
                            String msg = in.readLine();
                            if (msg != null) {
                                Log.fd(TAG, "Receive Message: " + msg);
                                // A line that is not JSON throws here and is reported as -2 by the
                                // catch below.
                                JSONObject msgObject = JSON.parseObject(msg);
                                // Any reply without code, or with a code other than 200, ends the
                                // exchange as a failure with the server's code and the whole JSON
                                // text; getIntValue gives 0 when code is absent, and {"code":403}
                                // gives doFail(403, ...).
                                if (!msgObject.containsKey("code") || msgObject.getIntValue("code") != 200) {
                                    int code = msgObject.getIntValue("code");
                                    if (!hasStopped) {
                                        feedFail(code, msgObject.toString());
                                    } else {
                                        Log.fd(TAG, "Get domain fail but service has stop");
                                    }
                                    Log.fd(TAG, "Get domain fail start, start releasing resource");
                                    disconnect();
                                    break;
                                }

                                // A 200 reply ends the loop only when it is a getAppDomainResp
                                // whose dcInfo has all five keys; any other 200 line is skipped
                                // and the next line is read.
                                if (msgObject.containsKey("action") && TextUtils.equals("getAppDomainResp", msgObject.getString("action")) && msgObject.containsKey("code") && msgObject.getIntValue("code") == 200) {
                                    if (msgObject.containsKey("dcInfo")) {
                                        JSONObject dcInfoObject = msgObject.getJSONObject("dcInfo");
                                        if (dcInfoObject.containsKey("fromDC") && dcInfoObject.containsKey("dc")
                                                && dcInfoObject.containsKey("area") && dcInfoObject.containsKey("fromArea")
                                                && dcInfoObject.containsKey("domain")) {
                                            areaInfoBean = JSON.parseObject(msgObject.getJSONObject("dcInfo").toString(), AreaInfoBean.class);
                                            if (!hasStopped) {
                                                // The success Bundle carries both keys that
                                                // TcpHandler requires before it calls doSuccess.
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("areaInfo", areaInfoBean);
                                                bundle.putLong("fetchTime", System.currentTimeMillis() - startFetchTime);
                                                Message message = Message.obtain();
                                                message.setData(bundle);
                                                message.what = successWhat;
                                                handler.sendMessage(message);
                                            } else {
                                                Log.fd(TAG, "Get domain success but service has stop");
                                            }
                                            Log.fd(TAG, "Get domain success, start releasing resource");
                                            disconnect();
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // The catch turns this into a -2 failure, unless stop was already
                                // called.
                                throw new IOException("Connection closed by the server");
                            }
                        }
                    }

                    // Checked after every line read; it ends the loop with no callback once the
                    // socket is null or closed or stop was called.
                    if (socket == null || socket.isClosed() || hasStopped) {
                        Log.fd(TAG, "Socket is null or is closed or has stopped, break");
                        disconnect();
                        break;
                    }
                }
            } catch (Exception e) {
                Log.fe(TAG, "Error: " + e.getMessage());
                e.printStackTrace();
                if (!hasStopped) {
                    feedFail(TCP_NOT_CONNECT_ERROR_CODE, "ReceiveService throws Exception: " + e.getMessage());
                }
                disconnect();
            }
        }

        /**
         * The flag is read only between lines, so a read already blocked ends when release closes
         * the socket or the read times out.
         */
        private void stop() {
            hasStopped = true;
        }

        private boolean isHasStopped() {
            return hasStopped;
        }
    }

    /**
     * 获取用户区域信息回调
     */
    public interface GetAreaInfo {
        /**
         * 获取区域信息成功回调
         *
         * @param areaInfoBean 用户区域信息
         */
        void doSuccess(AreaInfoBean areaInfoBean, long fetchTime);

        /**
         * 获取区域信息失败回调
         *
         * @param errorCode    错误码
         * @param errorMessage 错误信息
         */
        void doFail(int errorCode, String errorMessage, long fetchTime);
    }
}
