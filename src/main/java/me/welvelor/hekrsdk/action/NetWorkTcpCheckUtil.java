/*
 * Checks whether a TCP connection to a host and port can be opened, either for one host with a
 * callback or for a list of hosts as an Observable. For one host, telnet calls connect, which
 * submits ConnectService to a single-thread executor. ConnectService connects with a 3000 ms
 * timeout and posts a success or fail Message to TcpHandler on the main looper, which calls the
 * TelNetCallback and then disconnect. disconnect shuts down the connect executor and hands release
 * of the shared socket field to a second single-thread executor, which then shuts itself down.
 * Neither executor is created again, so each instance serves one single-host check.
 */
package me.welvelor.hekrsdk.action;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.litesuits.common.assist.Network;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welvelor.hekrsdk.bean.TelnetHost;
import me.welvelor.hekrsdk.bean.TelnetResultBean;
import me.welvelor.hekrsdk.util.Log;

/**
 * Description: TCP连通性检测进行封装，输入域名以及端口，就可以回调返回是否可以连接上
 */

public class NetWorkTcpCheckUtil  {
    private static final String TAG = "NetWorkTcpCheckUtil";
    /**
     * Codes passed to doFail: -1 when Network reports no connection and no socket is opened, -2
     * when connect fails or throws.
     */
    private static final int NOT_HAS_NETWORK_ERROR_CODE = -1;
    private static final int TCP_NOT_CONNECT_ERROR_CODE = -2;

    /**
     * Message.what values that TcpHandler switches on; feedFail posts failWhat and ConnectService
     * posts successWhat as an empty message.
     */
    private static final int successWhat = 10001;
    private static final int failWhat = 10002;

    /**
     * Default target, overwritten by the single-host telnet before connect, and used by the list
     * telnet only as a fallback for entries checked without a network.
     */
    private String host = "domain.service.example";
    private int port = 91;

    private TelNetCallback telNetCallback;
    private Context mContext;
    /**
     * Shared socket of the single-host path, written on the connect executor and closed and
     * cleared by release on closeService.
     */
    private Socket socket;
    private TcpHandler handler;
    private ExecutorService mTcpExecutorService = null;
    private ExecutorService closeService = null;

    /**
     * Each instance gets its own executors and a handler bound to the main looper, so callbacks
     * run on the main thread whatever thread calls telnet. Only the application context is kept,
     * so holding the util does not keep an activity alive.
     */
    public NetWorkTcpCheckUtil(Context context){
        if (mTcpExecutorService == null) {
            mTcpExecutorService = Executors.newSingleThreadExecutor();
        }
        if(handler == null){
            handler = new TcpHandler(Looper.getMainLooper());
        }
        if(closeService == null){
            closeService = Executors.newSingleThreadExecutor();
        }
        mContext = context.getApplicationContext();
    }
    /**
     * 设置连接tcp的回调监听
     * @param host      tcp连接的域名
     * @param port      tcp连接的端口
     * @param telNetCallback
     */
    public void telnet(String host, int port, TelNetCallback telNetCallback){
        // ConnectService reads host and port from these fields on its executor thread, and
        // TcpHandler reads the callback and logs host and port when the result arrives.
        this.host = host;
        this.port = port;
        this.telNetCallback = telNetCallback;
        // With no network the failure still goes through the handler, so doFail arrives later on
        // the main thread with code -1, followed by disconnect.
        if(Network.isConnected(mContext)){
            connect();
        }else{
            //没有网络
            feedFail(NOT_HAS_NETWORK_ERROR_CODE,"not has network");
        }
    }

    /**
     * Checks each host in order on an RxJava io thread, one blocking connect at a time, and
     * collects one TelnetResultBean per host. The list is emitted with onNext only once, after the
     * last index, so an empty list emits nothing. The callback and the shared socket field are not
     * used; the checks run again on every subscription.
     */
    public Observable<ArrayList<TelnetResultBean>> telnet(final ArrayList<TelnetHost> hosts){
        Observable<ArrayList<TelnetResultBean>> listObservable = Observable.create(new ObservableOnSubscribe<ArrayList<TelnetResultBean>>(){
            @Override
            public void subscribe(ObservableEmitter<ArrayList<TelnetResultBean>> e) throws Exception {
                ArrayList<TelnetResultBean> result =  new ArrayList<>();

                for (int index = 0; index < hosts.size(); index++) {
                    // Starts from the field values; the item's own host and port replace them only
                    // when Network reports a connection, so a no-network entry carries the fields'
                    // host and port.
                    String host = NetWorkTcpCheckUtil.this.host;
                    Integer port = NetWorkTcpCheckUtil.this.port;
                    Socket socket = null;
                    if (Network.isConnected(mContext)) {
                        //直接通过socket连接检查tcp是否连接
                        try {
                            host = hosts.get(index).getHost();
                            port = hosts.get(index).getPort();

                            // A local socket for this host only, closed in finally and separate
                            // from the shared socket field.
                            socket = new Socket();
                            //设置tcp的IP地址以及端口
                            InetSocketAddress inetSocketAddress = new InetSocketAddress(host,port);
                            //连接远端TCP
                            socket.connect(inetSocketAddress, 3000);

                            if (socket.isClosed() || !socket.isConnected()) {
                                //TCP没有连接上
                                result.add(new TelnetResultBean(host,port,false,"connectService connect fail"));
                                // Each branch emits only at the last index, so the whole list goes
                                // out once after every host has an entry.
                                if(index == hosts.size()-1){
                                    e.onNext(result);
                                }
                            }else{
                                result.add(new TelnetResultBean(host,port,true,"success"));
                                if(index == hosts.size()-1){
                                    e.onNext(result);
                                }

                            }
                            // Shuts the single-host executors and schedules release of the shared
                            // socket field; the local socket here is closed by finally instead.
                            disconnect();
                        } catch (Exception ex) {
                            // 错误处理
                            ex.printStackTrace();
                            //连接tcp失败
                            Log.fe(TAG,"connectService:"+ex.getMessage());
                            // Reached when connect times out after 3000 ms, the host can't be
                            // resolved or the connection is refused; the entry is false with the
                            // exception message appended.
                            result.add(new TelnetResultBean(host,port,false,"connectService connect error"+ex.getMessage()));
                            if(index == hosts.size()-1){
                                e.onNext(result);
                            }

                            disconnect();
                        } finally {
                            if (socket != null) {
                                // close may throw IOException, which subscribe declares, so it
                                // reaches the subscriber as an error.
                                socket.close();
                            }
                        }

                    } else {
                        //没有网络
                        result.add(new TelnetResultBean(host,port,false,"not has network"));
                        if(index == hosts.size()-1){
                            e.onNext(result);
                        }
                    }
                }
            }
        });
        // Only the work is moved to Schedulers.io(); the caller chooses where results are
        // observed.
        return listObservable.subscribeOn(Schedulers.io());
    }

    /**
     * 发送失败
     */
    private void feedFail(int errorCode, String errorMessage) {
        // Packs code and message into a Bundle for TcpHandler, which ignores the message unless
        // both keys are present.
        Bundle bundle = new Bundle();
        Message message = Message.obtain();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMessage", errorMessage);
        message.setData(bundle);
        message.what = failWhat;
        handler.sendMessage(message);
    }

    /**
     * Runs on mTcpExecutorService and keeps the socket in the shared field so release can close it
     * later from closeService. Any exception becomes a -2 failure with its message appended, so
     * the callback fires for both outcomes.
     */
    private class ConnectService implements Runnable {

        @Override
        public void run() {
            //初始化service
            try {
                socket = new Socket();
                //设置tcp的IP地址以及端口
                InetSocketAddress inetSocketAddress = new InetSocketAddress(host,port);
                //连接远端TCP
                socket.connect(inetSocketAddress, 3000);
                if (socket == null || socket.isClosed() || !socket.isConnected()) {
                    //TCP没有连接上
                    feedFail(TCP_NOT_CONNECT_ERROR_CODE,"connectService connect fail");
                }else{
                    handler.sendEmptyMessage(successWhat);
                }
            } catch (Exception e) {
                // 错误处理
                e.printStackTrace();
                //连接tcp失败
                Log.fe(TAG,"connectService:"+e.getMessage());
                feedFail(TCP_NOT_CONNECT_ERROR_CODE,"connectService connect error" + e.getMessage());
            }
        }

    }

    private void connect(){
        mTcpExecutorService.submit(new ConnectService());
    }

    /**
     * 释放内存
     */
    public void disconnect() {
        // shutdownNow interrupts ConnectService, but a blocked connect may not respond to
        // interruption; the socket is closed separately by release. closeService runs release once
        // and then shuts down, so a second disconnect only logs.
        try {
            if (!mTcpExecutorService.isShutdown()) {
                //终止线程池中运行的命令
                Log.fd(TAG, "mTcpExecutorService close");
                mTcpExecutorService.shutdownNow();
            } else {
                Log.fe(TAG, "mTcpExecutorService close fail because mTcpExecutorService.isShutdown");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.fe(TAG, "mTcpExecutorService close or ReceiveService close is fail" + e.getMessage());
        }
        if (!closeService.isShutdown()) {
            closeService.submit(new Runnable() {
                @Override
                public void run() {
                    release();
                    try {
                        //关闭线程
                        closeService.shutdown();
                    } catch (Exception e) {
                        Log.fe(TAG, "closeService close fail" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.fe(TAG, "closeService shutdown fail because closeService.isShutdown");
        }
    }

    /**
     * Runs on closeService, off the caller's thread; the second null check clears the field even
     * when close threw.
     */
    private void release() {
        if (socket != null) {
            try {
                Log.fd(TAG, "socket " + socket.toString() + " close");
                socket.close();
            } catch (IOException e) {
                Log.fe(TAG, "socket close fail is " + e.getMessage());
                e.printStackTrace();
            }
        }
        if (socket != null) {
            Log.fd(TAG, "socket set null");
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
            switch(msg.what){
                // Both keys are required; without them neither doFail nor disconnect runs.
                case failWhat:
                    if(bundle != null && bundle.containsKey("errorCode") && bundle.containsKey("errorMessage")) {
                        Log.fd(TAG,TextUtils.concat("connect ",host," ",String.valueOf(port)," fail is ",bundle.getString("errorMessage")).toString());
                        telNetCallback.doFail(bundle.getInt("errorCode"), bundle.getString("errorMessage"));
                        disconnect();
                    }
                    break;
                case successWhat:
                    Log.fd(TAG,TextUtils.concat("connect ",host," ",String.valueOf(port)," success").toString());
                    // disconnect follows each callback, which leaves the instance unable to
                    // connect again.
                    telNetCallback.doSuccess();
                    disconnect();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tcp 连接回调
     */
    public interface TelNetCallback {
        /**
         * TCP连接成功回调
         */
        void doSuccess();

        /**
         * TCP连接失败回调
         *
         * @param errorCode    错误码
         * @param errorMessage 错误信息
         */
        void doFail(int errorCode, String errorMessage);
    }
}
