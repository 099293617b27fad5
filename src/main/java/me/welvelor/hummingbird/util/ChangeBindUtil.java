/*
 * Asks the cloud to move a device to another Wi-Fi network, then polls the change status until it
 * succeeds, fails or 45 seconds pass, reporting the outcome once through a ChangeWifiCallback.
 * Each request is keyed by its 32-character ctrlKey and stamped with a rising index; network
 * callbacks and posted polls first check that the key is still pending with the same index, so
 * answers for a replaced or removed request are dropped. Delayed work is posted on mHandler with
 * ctrlKey as token, so remove() and stop() can cancel it along with the key's requests.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceFeaturesBean;
import me.welvelor.hekrsdk.util.DESUtil;
import me.welvelor.hekrsdk.util.Log;

public class ChangeBindUtil {
    private static final String TAG = ChangeBindUtil.class.getSimpleName();
    private Context mContext;
    /**
     * Created in the constructor, so it binds to the Looper of the constructing thread, and all
     * timeouts and polls run there.
     */
    private Handler mHandler;
    private Map<String, ChangeWifiCallback> mCallbacks;
    /**
     * Index of the live request per ctrlKey; a callback whose captured index differs belongs to an
     * earlier request for the same key.
     */
    private Map<String, Long> mIndexes;
    /**
     * Next index to hand out; it only grows, so no two add() calls share one.
     */
    private Long mIndex = 0L;
    /**
     * Status values from the change-WIFI status: 1 ends with success, 4, 5 and 6 end with failure,
     * and any other value keeps polling.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_DEVICE_CHANGE_WIFI_SUCCESS = 1;
    public static final int TYPE_CLOUD_SEND_TO_DEVICE = 2;
    public static final int TYPE_CLOUD_SEND_TO_DEVICE_RESPONSE = 3;
    public static final int TYPE_SSID_ERROR = 4;
    public static final int TYPE_PASSWORD_ERROR = 5;
    public static final int TYPE_OTHER = 6;

    public ChangeBindUtil(Context context) {
        mContext = context;
        mHandler = new Handler();
        mCallbacks = new HashMap<>();
        mIndexes = new HashMap<>();
    }

    public interface ChangeWifiCallback {
        void onSuccess(String ctrlKey);

        void onFail(String ctrlKey, int type);
    }

    /**
     * Starts a change for ctrlKey, replacing any pending one for the same key. A key that is empty
     * or not exactly 32 characters fails with type -1 through a posted runnable, so the callback
     * never runs inside add() itself.
     */
    public void add(final String ctrlKey, String devTid, String password, String wifi, final ChangeWifiCallback callback) {
        if (!TextUtils.isEmpty(ctrlKey) && ctrlKey.length() == 32) {
            // Clears the old callback, index, requests and posted runnables for this key before
            // the new ones are stored.
            remove(ctrlKey);
            mCallbacks.put(ctrlKey, callback);
            final long currentIndex = mIndex++;
            mIndexes.put(ctrlKey, currentIndex);

            // encode password
            String key = ctrlKey.substring(0, 4) + ctrlKey.substring(ctrlKey.length() - 4, ctrlKey.length());
            // The DES key is the first four and last four characters of ctrlKey, eight in all; a
            // key starting abcd and ending wxyz gives abcdwxyz.
            String encodePassword = DESUtil.encrypt(password, key);
            HekrUserAction.getInstance(mContext).changeDeviceWifi(mContext, TAG, devTid, encodePassword, ctrlKey, wifi, new HekrUser.ChangeWifiListener() {
                @Override
                public void changeSuccess() {
                    // Only the live request goes on; on success the first status poll is scheduled
                    // one second later.
                    if (mCallbacks.containsKey(ctrlKey) && mIndexes.containsKey(ctrlKey) && (mIndexes.get(ctrlKey) == currentIndex)) {
                        Log.d(TAG, "Send changing wifi message success");
                        getWifiStatus(ctrlKey, currentIndex);
                    } else {
                        Log.d(TAG, "Not current changing wifi callback, current: " + currentIndex);
                    }
                }

                @Override
                public void changeFail(int code) {
                    if (mCallbacks.containsKey(ctrlKey) && mIndexes.containsKey(ctrlKey) && (mIndexes.get(ctrlKey) == currentIndex)) {
                        Log.d(TAG, "Send changing wifi message fail");
                        ChangeWifiCallback changeWifiCallback = mCallbacks.get(ctrlKey);
                        if(null != changeWifiCallback) {
                            // The request's failure code is passed on as the type, so callers can
                            // receive values other than the TYPE_ constants.
                            changeWifiCallback.onFail(ctrlKey, code);
                        }
                        remove(ctrlKey);
                    } else {
                        Log.d(TAG, "Not current changing wifi callback, current: " + currentIndex);
                    }
                }
            });
            // 超过45s就视为绑定超时
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // Any request still pending for this key when the timer fires fails with type
                    // -1 and is removed.
                    if (mCallbacks.containsKey(ctrlKey) && mIndexes.containsKey(ctrlKey)) {
                        Log.d(TAG, "Changing wifi timeout, ctrlKey: " + ctrlKey);
                        ChangeWifiCallback changeWifiCallback = mCallbacks.get(ctrlKey);
                        if(null != changeWifiCallback) {
                            changeWifiCallback.onFail(ctrlKey, -1);
                        }
                        remove(ctrlKey);
                    }
                }
            }, ctrlKey, SystemClock.uptimeMillis() + 45 * 1000);
        } else {
            Log.d(TAG, "CtrlKey is empty");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(ctrlKey, -1);
                }
            });
        }
    }

    /**
     * Forgets ctrlKey, cancels requests tagged with it and removes runnables posted with it as
     * token; callbacks arriving later fail the pending check and only log.
     */
    public void remove(String ctrlKey) {
        Log.d(TAG, "Remove, ctrlKey: " + ctrlKey);
        mCallbacks.remove(ctrlKey);
        mIndexes.remove(ctrlKey);
        HekrUserAction.getInstance(mContext).cancelRequestByTag(ctrlKey);
        mHandler.removeCallbacksAndMessages(ctrlKey);
    }

    /**
     * Ends every pending change without calling any callback; the null token removes every
     * runnable on mHandler.
     */
    public void stop() {
        Log.d(TAG, "Stop and remove all tasks");
        for (String ctrlKey : mCallbacks.keySet()) {
            HekrUserAction.getInstance(mContext).cancelRequestByTag(ctrlKey);
        }
        mCallbacks.clear();
        mIndexes.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Waits one second after the change request is accepted, then starts polling if the request is
     * still live.
     */
    private void getWifiStatus(final String ctrlKey, final long currentIndex) {
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks.containsKey(ctrlKey) && mIndexes.containsKey(ctrlKey) && (mIndexes.get(ctrlKey) == currentIndex)) {
                    getStatus(ctrlKey, currentIndex);
                }
            }
        }, ctrlKey, SystemClock.uptimeMillis() + 1000);
    }

    /**
     * Polls the status once; a final status reports and removes the key, while an unknown status
     * or a failed query schedules another poll one second later. The loop ends only through a
     * final status, remove(), stop() or the 45-second timeout.
     */
    private void getStatus(final String ctrlKey, final long currentIndex) {
        HekrUserAction.getInstance(mContext).getChangeWifiStatus(mContext, TAG, ctrlKey, new HekrUser.DeviceFeaturesListener() {
            @Override
            public void getSuccess(DeviceFeaturesBean deviceFeaturesBean) {
                if (mCallbacks.containsKey(ctrlKey) && mIndexes.containsKey(ctrlKey) && (mIndexes.get(ctrlKey) == currentIndex)) {
                    // Example: status 1 reports success; 5 reports failure with type 5; 0, 2, 3 or
                    // a missing change-WIFI section fall to the last branch and poll again.
                    if ((deviceFeaturesBean.getChangeWIFI() != null) && (deviceFeaturesBean.getChangeWIFI().getStatus() == TYPE_DEVICE_CHANGE_WIFI_SUCCESS)) {
                        Log.d(TAG, "Gotten status callback, success status: " + deviceFeaturesBean.getChangeWIFI());
                        ChangeWifiCallback changeWifiCallback = mCallbacks.get(ctrlKey);
                        if(null != changeWifiCallback) {
                            changeWifiCallback.onSuccess(ctrlKey);
                        }
                        remove(ctrlKey);
                    } else if ((deviceFeaturesBean.getChangeWIFI() != null) && (deviceFeaturesBean.getChangeWIFI().getStatus() == TYPE_SSID_ERROR
                            || deviceFeaturesBean.getChangeWIFI().getStatus() == TYPE_PASSWORD_ERROR || deviceFeaturesBean.getChangeWIFI().getStatus() == TYPE_OTHER)) {
                        Log.d(TAG, "Gotten status callback, error status: " + deviceFeaturesBean.getChangeWIFI());
                        ChangeWifiCallback changeWifiCallback = mCallbacks.get(ctrlKey);
                        if(null != changeWifiCallback) {
                            changeWifiCallback.onFail(ctrlKey, deviceFeaturesBean.getChangeWIFI().getStatus());
                        }
                        remove(ctrlKey);
                    } else {
                        Log.d(TAG, "Gotten status callback, unknown status: " + deviceFeaturesBean.getChangeWIFI());
                        mHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked when the runnable fires, since the key may have been
                                // removed or replaced during the wait.
                                if (mCallbacks.containsKey(ctrlKey) && mIndexes.containsKey(ctrlKey) && (mIndexes.get(ctrlKey) == currentIndex)) {
                                    getStatus(ctrlKey, currentIndex);
                                }
                            }
                        }, ctrlKey, SystemClock.uptimeMillis() + 1000);
                    }
                } else {
                    Log.d(TAG, "Not current getting status callback, current: " + currentIndex);
                }
            }

            @Override
            public void getFail(int code) {
                // A failed query is retried rather than reported, so a run of failures ends only
                // by timeout, remove() or stop().
                if (mCallbacks.containsKey(ctrlKey) && mIndexes.containsKey(ctrlKey) && (mIndexes.get(ctrlKey) == currentIndex)) {
                    Log.d(TAG, "Get status callback fail, try to get again");
                    mHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallbacks.containsKey(ctrlKey) && mIndexes.containsKey(ctrlKey) && (mIndexes.get(ctrlKey) == currentIndex)) {
                                getStatus(ctrlKey, currentIndex);
                            }
                        }
                    }, ctrlKey, SystemClock.uptimeMillis() + 1000);
                } else {
                    Log.d(TAG, "Not current getting status callback, current: " + currentIndex);
                }
            }
        });
    }
}
