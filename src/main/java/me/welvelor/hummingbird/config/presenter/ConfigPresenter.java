/*
 * Drives one device network-provisioning session for a view. It obtains a pin code, or takes one
 * supplied for soft-AP mode, starts the SDK configuration with the Wi-Fi credentials, and runs a
 * 100-second countdown animation that reports progress and ends the session. Device progress
 * arrives through ConfigCallback into callbackFromConfig, which replays each skipped step through
 * update() into mConfigMap, keyed by devTid, and records per-step times and merged config info for
 * feedback. When the countdown reaches zero, or finish or complete is called, the collected models
 * become success, error or fail pages. isFinished, set by destroy and cleared by create, gates
 * late callbacks, and destroy unregisters the message filters and cancels pending requests.
 */
package me.welvelor.hummingbird.config.presenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.config.model.StepTimeBean;
import me.welvelor.hummingbird.feedback.ConfigFeedBackStatusBean;
import me.welvelor.hummingbird.util.ValueAnimatorUtil;
import me.welvelor.sdk.ConfigType;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.config.ConfigStatus;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.inter.HekrConfigCallback;
import me.welvelor.sdk.inter.HekrMsgCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ConfigPresenter {

    /**
     * Phase codes written into currentConfigStatus as the session advances from the pin code
     * request to the device result.
     */
    public static final int START_GET_PINCODE = 100861;
    public static final int GET_PINCODE_SUCCESS = 100862;
    public static final int GET_PINCODE_FAIL = 100863;
    public static final int GET_DEVICE_ING = 100864;
    public static final int GET_DEVICE_STATUS_ING = 100865;
    public static final int GET_DEVICE_SUCCESS = 100866;
    public static final int GET_DEVICE_FAIL = 100867;
    public static final int GET_DEVICE_ERROR = 100868;

    private static String TAG = "ConfigPresenter";
    private Context mContext;
    private IConfigView mView;
    private INewConfig mConfig;
    /**
     * Per-device models keyed by devTid. LinkedHashMap keeps the order in which devices first
     * appeared, which fixes the order of the feedback beans and of the list given to the view.
     */
    private Map<String, ConfigModel> mConfigMap;
    /**
     * One UpdateThread per devTid, used to remember the last step replayed for that device.
     * stopConfig and the countdown end interrupt, drain and drop them all.
     */
    private Map<String, UpdateThread> mSerialUpdateThreads;
    /**
     * Created on the constructor's thread, so posted work runs on that thread's looper.
     * removeCallbacksAndMessages(null) in the stop paths drops anything still pending.
     */
    private Handler mHandler;

    private String mSSID;
    private String mPassword;
    private String mPinCode;

    private ValueAnimator mAnimator;

    /**
     * Set by destroy. The pin code callbacks and callbackFromConfig check it, so results arriving
     * after the page closes are ignored.
     */
    private boolean isFinished = false;
    /**
     * Last whole countdown value seen by the animator listener. It is reset to -1 so that the
     * first frame always passes the change check.
     */
    private int preProcess = -1;
    /**
     * For each devTid, five StepTimeBeans numbered 1 to 5. A time of -1 means that step has not
     * been reached.
     */
    private Map<String, ArrayList<StepTimeBean>> deviceStepTimeMap;
    /**
     * Milliseconds from startTime until the pin code arrived, or -1 until then. It becomes step
     * 1's time.
     */
    private long getPinCodeTime = -1;
    private long startTime;
    private MessageFilter messageFilter;
    private MessageFilter debugFilter;
    /**
     * For each devTid, a JSON array string of params objects, one per distinct STEP value, built
     * and merged in callbackFromConfig.
     */
    private Map<String, String> firmInfoMap;
    private int currentConfigStatus;

    /**
     * Sets up the config helper and per-session maps, then registers two message listeners.
     * Messages matching action devConfig are logged as they are, and messages matching action raw
     * have their non-empty data field logged. Both filters stay registered until destroy removes
     * them.
     */
    public ConfigPresenter(Context context, IConfigView view) {

        mContext = context;
        mView = view;

        // This single config object serves both startConfig and startSoftAPConfig.
        mConfig = Hekr.getHekrConfig().getNewConfig(ConfigType.COMMON_DEV);
        mConfigMap = new LinkedHashMap<>();
        mSerialUpdateThreads = new HashMap<>();
        deviceStepTimeMap = new HashMap<>();
        firmInfoMap = new HashMap<>();
        mHandler = new Handler();

        // JSONObject.put only throws for a null key or a non-finite number, so this catch is not
        // expected to run with a constant key and string value.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "devConfig");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageFilter = new MessageFilter(jsonObject);
        Hekr.getHekrClient().receiveMessage(messageFilter, new HekrMsgCallback() {
            @Override
            public void onReceived(String message) {
                Log.fd(TAG, message);
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onTimeout() {

            }
        });

        JSONObject debugJson = new JSONObject();
        try {
            debugJson.put("action", "raw");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        debugFilter = new MessageFilter(debugJson);
        Hekr.getHekrClient().receiveMessage(debugFilter, new HekrMsgCallback() {
            @Override
            public void onReceived(String message) {
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(message);
                    if (jsonObject.has("data")) {
                        String data = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            Log.fd(TAG, data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onTimeout() {

            }
        });

    }

    /**
     * Re-arms the presenter after destroy, so callbacks are handled again.
     */
    public void create() {
        isFinished = false;
    }

    /**
     * Marks the presenter finished first, so callbacks racing with teardown are dropped. It then
     * stops the session, unregisters both filters and cancels pending user requests by tag and by
     * context.
     */
    public void destroy() {
        isFinished = true;

        stopConfig();

        Hekr.getHekrClient().deceiveMessage(messageFilter);
        Hekr.getHekrClient().deceiveMessage(debugFilter);

        HekrUserAction.getInstance(mContext).cancelRequestByTag(TAG);
        HekrUserAction.getInstance(mContext).cancelRequestByContext(mContext);
    }

    /**
     * Call this before startConfig or startApConfig, since getConfiguration reads these fields
     * when the SDK configuration starts.
     */
    public void setConfiguration(String ssid, String password) {
        mSSID = ssid;
        mPassword = password;
    }

    /**
     * Counts linearly from 100 down to 0 over 100000 ms, so the animated value equals the seconds
     * left. The view receives that value divided by 100, going from 1.0 down to 0.0.
     */
    private void startCounting() {
        // One-element array so the anonymous listener can flip it. A fresh array is made for each
        // countdown, so the early stop fires once per run.
        final boolean[] isAutoStop = {false};
        preProcess = -1;
        currentConfigStatus = GET_DEVICE_ING;
        mAnimator = ValueAnimator.ofFloat(100.0f, 0.0f);
        mAnimator.setDuration(100000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "On animation start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "On animation end");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d(TAG, "On animation cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.d(TAG, "On animation repeat");
            }
        });
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // intValue truncates, so 10.7 gives 10. The body below therefore runs at most once
                // per whole value, at the frame where it first drops.
                int process = ((Float) animation.getAnimatedValue()).intValue();
                if (preProcess != process) {
                    preProcess = process;
                    // The value falls below 11 a little after 89 seconds, which is when the SDK is
                    // asked to stop safely. This is skipped if no pin code was obtained.
                    if (process <= 10 && !isAutoStop[0]) {
                        isAutoStop[0] = true;

                        Log.d(TAG, "Stop configuration at 90s");
                        if (!TextUtils.isEmpty(mPinCode)) {
                            mConfig.stopConfigSafely(100000L);
                        }

                    }

                    // Zero is seen once the value drops below 1, just after 99 seconds. The exact
                    // 0.0 frame at the end truncates to the same int and is skipped by the
                    // preProcess check, so this block runs once.
                    if (process == 0) {
                        // Cancels a pin code request still pending under TAG, so a late reply
                        // cannot start configuration after the result is shown.
                        HekrUserAction.getInstance(mContext).cancelRequestByTag(TAG);

                        Log.d(TAG, "End animation");
                        // stop configuration
                        // clear list update thread queue
                        for (UpdateThread runnable : mSerialUpdateThreads.values()) {
                            runnable.clearSerial();
                            runnable.interrupt();
                        }
                        mSerialUpdateThreads.clear();

                        // Drops updates already posted to the handler, so none arrive after the
                        // final sweep below.
                        mHandler.removeCallbacksAndMessages(null);
                        // Final sweep that pushes every device's last SDK state through update, so
                        // mConfigMap matches the SDK before checkForResult reads it.
                        List<ConfigDevice> configDevices = mConfig.getConfigDevices();
                        for (ConfigDevice device : configDevices) {
                            String devTid = device.getDevTid();
                            // Status ordinals are shifted down by one to the step scale used by
                            // ConfigModel, where -1 in the error slot means no error.
                            int currentState = device.getCurrentStatus().ordinal() - 1;
                            int errorState = device.getErrorStatus().ordinal() - 1;
                            // A device that stopped before step 4 without an error is marked as
                            // failing at the next step: current 2 with error -1 becomes error 3.
                            // At step 4 the error stays -1.
                            errorState = errorState == -1 && currentState < 4 ? currentState + 1 : errorState;
                            update(devTid, currentState, errorState, device.getErrorCode(), device.getJson());
                        }
                        mConfig.stopConfig();
                        checkForResult();
                    }
                }

                // Runs on every frame rather than only on whole-value changes, so the progress
                // shown moves smoothly.
                mView.refreshConfigProgress(((Float) animation.getAnimatedValue()) / 100.0f);
            }
        });
        ValueAnimatorUtil.resetDurationScale();
        mAnimator.start();
    }

    /**
     * cancel fires the cancel and end listeners but no further update frame. On a manual stop,
     * therefore, the zero-value sweep and checkForResult do not run.
     */
    private void stopCounting() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * Clears the per-session maps, starts the countdown, then asks for a pin code. The
     * configuration itself only starts in the success callback, once the pin code is known.
     */
    public void startConfig() {
        mConfigMap.clear();
        deviceStepTimeMap.clear();
        firmInfoMap.clear();

        getPinCodeTime = -1;
        startTime = System.currentTimeMillis();
        currentConfigStatus = START_GET_PINCODE;
        mView.start(mPinCode);
        startCounting();
        // Reset after view.start and before the request, so the 90-second stop and the result
        // checks see an empty pin code until one arrives.
        mPinCode = "";
        HekrUserAction.getInstance(mContext).getPinCode(mContext, TAG, mSSID, new HekrUser.GetPinCodeListener() {
            // The pin code is stored and timed before the isFinished check, so the feedback
            // reports it even if the page has closed. getConfiguration then sends it to the SDK.
            @Override
            public void getSuccess(String pinCode) {
                mPinCode = pinCode;
                getPinCodeTime = System.currentTimeMillis() - startTime;
                mView.getFeedBackPinCode(mPinCode);
                if (!isFinished) {
                    currentConfigStatus = GET_PINCODE_SUCCESS;
                    mView.getPingCodeSuccess(mPinCode);

                    // A new ConfigCallback is made for each session, and device events flow from
                    // it into callbackFromConfig.
                    mConfig.startConfig(mContext, getConfiguration(), new ConfigCallback());
                } else {
                    Log.fd(TAG, "Get pinCode success but page is finished");
                }
            }

            // Reports the request's error number inside a type-0 fail bean, since no pin code was
            // obtained.
            @Override
            public void getFail(int errorNum) {
                mView.getFeedBackPinCode("");
                if (!isFinished) {
                    Log.fe(TAG, "Get pinCode fail and page is active");
                    mView.getPinCodeFail(getFailFeedBackData(0, errorNum));
                } else {
                    Log.fe(TAG, "Get pinCode fail but page is finished");
                }
            }

            // Reached when the request succeeded but the returned pin code was rejected. The
            // failure is reported with PINCODE_ILLEGAL as its code.
            @Override
            public void getFailInSuccess() {
                mView.getFeedBackPinCode("");
                if (!isFinished) {
                    Log.fe(TAG, "PinCode format error and page is active");
                    mView.getPinCodeFail(getFailFeedBackData(0, ConfigFeedBackStatusBean.PINCODE_ILLEGAL));
                } else {
                    Log.fe(TAG, "PinCode format error but page is finished");
                }
            }


        });
    }

    /**
     * Stops the SDK configuration, cancels the countdown, interrupts and empties every per-device
     * UpdateThread and clears pending handler work. It does not produce a result page.
     */
    public void stopConfig() {
        Log.fd(TAG, "stopConfig");
        mConfig.stopConfig();
        stopCounting();
        for (UpdateThread runnable : mSerialUpdateThreads.values()) {
            runnable.clearSerial();
            runnable.interrupt();
        }
        mSerialUpdateThreads.clear();

        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Soft-AP variant in which the caller supplies the pin code instead of fetching it, so step
     * 1's time is close to zero. An empty pin code reports failure at once, while the countdown
     * started above keeps running.
     */
    public void startApConfig(String pinCode) {
        startTime = System.currentTimeMillis();
        mConfigMap.clear();

        currentConfigStatus = START_GET_PINCODE;
        mView.start(pinCode);
        startCounting();

        if (TextUtils.isEmpty(pinCode)) {
            Log.fe(TAG, "Start ap config but pinCode is empty");
            mView.getPinCodeFail(getFailFeedBackData(0, ConfigFeedBackStatusBean.AP_CONFIG_PINCODE_IS_EMPTY));
        } else {
            mPinCode = pinCode;
            getPinCodeTime = System.currentTimeMillis() - startTime;
            currentConfigStatus = GET_PINCODE_SUCCESS;
            mView.getPingCodeSuccess(pinCode);

            mConfig.startSoftAPConfig(mContext, getConfiguration(), new ConfigCallback());
        }
    }


    /**
     * Opens cls with the model's device bean and bind message when present, plus its error step
     * and error code. A null model opens nothing.
     */
    public void jumpErrorPage(ConfigModel model, Class<? extends Activity> cls) {
        if (model == null) {
            return;
        }
        Intent i = new Intent(mContext, cls);
        if (model.getBean() != null) {
            i.putExtra("EXTRA_DEVICE", model.getBean());
        }
        if (!TextUtils.isEmpty(model.getBindMessage())) {
            i.putExtra("bindMessage", model.getBindMessage());
        }
        i.putExtra("error", model.getError());
        i.putExtra("errorCode", model.getErrorCode());

        mContext.startActivity(i);
    }

    public void jumpCommonErrorPage(Class<? extends Activity> cls) {
        Intent i = new Intent(mContext, cls);

        mContext.startActivity(i);
    }

    /**
     * Builds a fresh map on each call, so the SDK gets the credentials and pin code as they are at
     * start time.
     */
    private Map<String, String> getConfiguration() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ssid", mSSID);
        params.put("password", mPassword);
        params.put("pinCode", mPinCode);

        return params;
    }

    /**
     * Success needs at least one device at the bind-success step with no error. Otherwise any
     * device leads to the error page, and no device leads to a fail page whose type is 1 when a
     * pin code was obtained and 0 when not.
     */
    private void checkForResult() {
        int total = mConfigMap.size();
        if (total != 0) {
            List<ConfigModel> list = new ArrayList<>(mConfigMap.values());
            boolean hasSuccess = false;
            for (ConfigModel model : list) {
                // Uses the same ordinal-minus-one scale as update, so these values compare
                // directly with the model fields.
                if (model.getCurrent() == ConfigStatus.DEVICE_BIND_SUCCESS.ordinal() - 1
                        && model.getError() == ConfigStatus.NONE.ordinal() - 1) {
                    hasSuccess = true;
                    break;
                }
            }

            if (hasSuccess) {
                currentConfigStatus = GET_DEVICE_SUCCESS;
                Log.fd(TAG, "Config success");
                mView.jumpToSuccess(getFeedBackData());
            } else {
                if (list.size() > 0) {
                    currentConfigStatus = GET_DEVICE_ERROR;
                    Log.fd(TAG, "Config error");
                    mView.jumpToError(getFeedBackData(), mPinCode);
                } else {
                    currentConfigStatus = GET_DEVICE_FAIL;
                    if (!TextUtils.isEmpty(mPinCode)) {
                        mView.jumpToFail(getFailFeedBackData(1, 0), mPinCode);
                    } else {
                        Log.fd(TAG, "PinCode is empty");
                        mView.jumpToFail(getFailFeedBackData(0, 0), mPinCode);
                    }
                }

            }
        } else {
            currentConfigStatus = GET_DEVICE_FAIL;
            Log.fd(TAG, "Config fail because message list from device is empty");
            if (!TextUtils.isEmpty(mPinCode)) {
                mView.jumpToFail(getFailFeedBackData(1, 0), mPinCode);
            } else {
                Log.fe(TAG, "PinCode is empty");
                mView.jumpToFail(getFailFeedBackData(0, 0), mPinCode);
            }
        }
    }

    /**
     * Builds one bean per device in first-seen order. The step is stored as current + 1, so a
     * model at step 4 reports 5. Step times and config info are attached only for devices that got
     * past step 0, since only those have entries.
     */
    private ArrayList<ConfigFeedBackStatusBean> getFeedBackData() {
        ArrayList<ConfigFeedBackStatusBean> list = new ArrayList<>();
        List<ConfigModel> models = new ArrayList<>(mConfigMap.values());
        for (int i = 0; i < models.size(); i++) {
            ConfigModel model = models.get(i);
            ConfigFeedBackStatusBean bean = new ConfigFeedBackStatusBean(model.getDevTid(), model.getErrorCode(), model.getCurrent() + 1);
            if (deviceStepTimeMap.containsKey(model.getDevTid())) {
                bean.setStepTimeBeanArrayList(deviceStepTimeMap.get(model.getDevTid()));
            }
            if (firmInfoMap.containsKey(model.getDevTid())) {
                bean.setFirmInfo(firmInfoMap.get(model.getDevTid()));
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * Follows the same fallback rules as checkForResult, but always reports through finishPage.
     */
    public void finish() {
        List<ConfigModel> list = new ArrayList<>(mConfigMap.values());
        if (!list.isEmpty()) {
            mView.finishPage(getFeedBackData());
        } else {
            if (!TextUtils.isEmpty(mPinCode)) {
                mView.finishPage(getFailFeedBackData(1, 0));
            } else {
                mView.finishPage(getFailFeedBackData(0, 0));
            }
        }
    }

    /**
     * Null-safe scan for any device whose current step is 4.
     */
    private boolean hasSuccessDevice(List<ConfigModel> models) {
        for (ConfigModel model : models) {
            if (model != null && model.getCurrent() == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes whether any device reached step 4. With no devices it always reports false together
     * with a fail bean.
     */
    public void complete() {
        List<ConfigModel> models = new ArrayList<>(mConfigMap.values());
        if (!models.isEmpty()) {
            mView.completePage(getFeedBackData(), hasSuccessDevice(models));
        } else {
            if (!TextUtils.isEmpty(mPinCode)) {
                mView.completePage(getFailFeedBackData(1, 0), false);
            } else {
                mView.completePage(getFailFeedBackData(0, 0), false);
            }
        }
    }

    /**
     * Wraps a single bean of the given type with an empty step-time list. An errorCode of 0 leaves
     * the bean's code unset.
     */
    private ArrayList<ConfigFeedBackStatusBean> getFailFeedBackData(int type, int errorCode) {
        ConfigFeedBackStatusBean bean = new ConfigFeedBackStatusBean(type);
        bean.setStepTimeBeanArrayList(new ArrayList<StepTimeBean>());
        if (errorCode != 0) {
            bean.setErrorCode(errorCode);
        }
        ArrayList<ConfigFeedBackStatusBean> models = new ArrayList<>();
        models.add(bean);
        return models;
    }

    /**
     * Sends the enable-debug command to the device's LAN address three times. Replies, timeouts
     * and errors are only logged.
     */
    private void sendEnableDebugMessage(ConfigDevice device) {
        Log.fd(TAG, "Send enable debug command");
        String ip = device.getIp();
        String deviceTid = device.getDevTid();

        for (int i = 0; i < 3; i++) {
            Hekr.getHekrLANControl().sendCommonUdp(getDebugMessage(deviceTid, true), ip, 10000, new HekrMsgCallback() {
                @Override
                public void onReceived(String message) {
                    Log.fd(TAG, message);
                }

                @Override
                public void onTimeout() {
                    Log.fd(TAG, "Receive enable debug timeout");
                }

                @Override
                public void onError(int code, String msg) {
                    Log.fd(TAG, "Receive enable debug error");
                }
            });
        }
    }

    /**
     * Mirror of sendEnableDebugMessage with enable set to 0. ConfigCallback sends it to every
     * known device when configuration stops.
     */
    private void sendDisableDebugMessage(ConfigDevice device) {
        Log.fd(TAG, "Send disable debug command");
        String ip = device.getIp();
        String deviceTid = device.getDevTid();

        for (int i = 0; i < 3; i++) {
            Hekr.getHekrLANControl().sendCommonUdp(getDebugMessage(deviceTid, false), ip, 10000, new HekrMsgCallback() {
                @Override
                public void onReceived(String message) {
                    Log.fd(TAG, message);
                }

                @Override
                public void onTimeout() {
                    Log.fd(TAG, "Receive disable debug timeout");
                }

                @Override
                public void onError(int code, String msg) {
                    Log.fd(TAG, "Receive disable debug error");
                }
            });
        }
    }

    /**
     * Turns one SDK snapshot into ordered update calls, filling in any steps skipped since the
     * last snapshot. Once the device is past step 0, it also records timing and config info.
     * Snapshots without a devTid are dropped.
     */
    private void callbackFromConfig(ConfigDevice device) {
        if (isFinished || TextUtils.isEmpty(device.getDevTid())) {
            return;
        }

        String devTid = device.getDevTid();
        int currentStep = device.getCurrentStatus().ordinal() - 1;
        int errorStep = device.getErrorStatus().ordinal() - 1;
        int errorCode = device.getErrorCode();

        // The first snapshot for a device creates its tracker with current 0, so replay starts
        // from step 0.
        if (mSerialUpdateThreads.get(devTid) == null) {
            UpdateThread updateThread = new UpdateThread(devTid);
            mSerialUpdateThreads.put(devTid, updateThread);
        }

        UpdateThread updateThread = mSerialUpdateThreads.get(devTid);

        // Error case: replays steps from the tracker's position up to just before errorStep with
        // no error, then sends one update that keeps the previous step and marks errorStep.
        // Starting from 0 with errorStep 3, this gives updates (0,-1), (1,-1), (2,-1) and then
        // (2,3).
        if (errorStep != -1) {
            for (int i = updateThread.getCurrent(); i < errorStep; i++) {
                UpdateRunnable r = new UpdateRunnable(device.getDevTid(), i, -1, errorCode, device.getJson());
                updateThread.setCurrent(currentStep);
                // run is called directly, so update runs synchronously on the callback's thread
                // rather than going through the handler.
                r.run();
            }

            UpdateRunnable r = new UpdateRunnable(device.getDevTid(), errorStep - 1, errorStep, errorCode, device.getJson());
            updateThread.setCurrent(errorStep);
            r.run();
        } else {
            // Normal case, inclusive of currentStep: a tracker at 1 with currentStep 3 gives
            // updates for steps 1, 2 and 3. The tracker ends at currentStep, so the next snapshot
            // resends that step once before any later ones.
            for (int i = updateThread.getCurrent(); i <= currentStep; i++) {
                UpdateRunnable r = new UpdateRunnable(device.getDevTid(), i, -1, errorCode, device.getJson());
                updateThread.setCurrent(currentStep);
                r.run();
            }
        }


        // Times and config info are kept only from step 1 onward. Step 0 snapshots only update the
        // model.
        if (currentStep >= 1) {
            long currentTime = System.currentTimeMillis();

            // Milliseconds elapsed since startConfig or startApConfig set startTime.
            long totalTime = currentTime - startTime;

            JSONObject firmObject = device.getConfigInfo();
            // Each params object carries a STEP. Stored entries with the same STEP get the new
            // values merged in, and a new STEP is appended.
            if (firmObject != null && firmObject.length() > 0) {
                if (firmInfoMap.containsKey(devTid)) {
                    try {
                        JSONArray jsonArray = NBSJSONArrayInstrumentation.init(firmInfoMap.get(devTid));
                        for (int i = 0; jsonArray.length() > 0 && i < jsonArray.length(); i++) {
                            JSONObject js = (JSONObject) jsonArray.get(i);
                            if (firmObject.has("params")) {
                                JSONObject params = firmObject.getJSONObject("params");
                                if (params.has("STEP") && js.has("STEP")) {
                                    int step = params.getInt("STEP");
                                    int storeStep = js.getInt("STEP");
                                    if (step == storeStep) {
                                        // Merges the new params into the stored entry in place, so
                                        // the array written back below carries the merged values.
                                        deepMerge(params, js);
                                    }
                                }
                            }
                        }

                        // Appended only when no stored entry shares the new STEP. A stored entry
                        // lacking STEP also blocks the append.
                        if (needAddStep(jsonArray, firmObject)) {
                            jsonArray.put(firmObject.get("params"));
                        }
                        firmInfoMap.put(devTid, NBSJSONArrayInstrumentation.toString(jsonArray));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // First info for this device: the array starts with just the params object,
                    // and nothing is stored if params is absent.
                    JSONArray jsonArray = new JSONArray();
                    if (firmObject.has("params")) {
                        try {
                            jsonArray.put(firmObject.getJSONObject("params"));
                            firmInfoMap.put(devTid, NBSJSONArrayInstrumentation.toString(jsonArray));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }


            ArrayList<StepTimeBean> steps;
            if (deviceStepTimeMap.containsKey(devTid)) {
                steps = deviceStepTimeMap.get(devTid);
            } else {
                // Fresh timeline in which step 1 uses the pin code time and steps 2 to 5 start at
                // -1 until they are reached.
                steps = new ArrayList<>();
                StepTimeBean bean1 = new StepTimeBean(1, getPinCodeTime);
                StepTimeBean bean2 = new StepTimeBean(2, -1);
                StepTimeBean bean3 = new StepTimeBean(3, -1);
                StepTimeBean bean4 = new StepTimeBean(4, -1);
                StepTimeBean bean5 = new StepTimeBean(5, -1);
                steps.add(bean1);
                steps.add(bean2);
                steps.add(bean3);
                steps.add(bean4);
                steps.add(bean5);
            }

            // The step value indexes the list directly, so slot k holds the bean numbered k+1. For
            // example, currentStep 2 reached at 12000 ms sets bean 3 to 12000. With an error, the
            // error step is timed instead, and values outside 1 to 4 change nothing.
            if (errorStep == -1) {
                switch (currentStep) {
                    case 4:
                        steps.get(4).setTime(totalTime);
                        break;
                    case 3:
                        steps.get(3).setTime(totalTime);
                        break;
                    case 2:
                        steps.get(2).setTime(totalTime);
                        break;
                    case 1:
                        steps.get(1).setTime(totalTime);
                        break;
                }
            } else {
                switch (errorStep) {
                    case 4:
                        steps.get(4).setTime(totalTime);
                        break;
                    case 3:
                        steps.get(3).setTime(totalTime);
                        break;
                    case 2:
                        steps.get(2).setTime(totalTime);
                        break;
                    case 1:
                        steps.get(1).setTime(totalTime);
                        break;
                }
            }

            // A new list is stored only after it has been filled, while an existing list was
            // edited in place.
            if (!deviceStepTimeMap.containsKey(devTid)) {
                deviceStepTimeMap.put(devTid, steps);
            }
        }

    }

    /**
     * Returns true only when every stored entry has a STEP that differs from the new params' STEP,
     * and also for an empty array. A match, a missing STEP or params, or a parse error returns
     * false.
     */
    private static boolean needAddStep(JSONArray jsonArray, JSONObject firmObject) {
        for (int i = 0; jsonArray.length() > 0 && i < jsonArray.length(); i++) {
            try {
                JSONObject js = (JSONObject) jsonArray.get(i);
                if (firmObject.has("params")) {
                    JSONObject params = firmObject.getJSONObject("params");
                    if (params.has("STEP") && js.has("STEP")) {
                        int step = params.getInt("STEP");
                        int storeStep = js.getInt("STEP");

                        if (step == storeStep) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }
        return true;
    }

    /**
     * Copies every key of source into target: new keys are added, nested objects are merged
     * recursively and other values overwrite. Merging {"a":{"x":1},"b":2} into {"a":{"y":0},"b":1}
     * gives {"a":{"y":0,"x":1},"b":2}. It throws JSONException when source holds an object where
     * target holds a non-object under the same key.
     */
    private static JSONObject deepMerge(JSONObject source, JSONObject target) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.get(key);
            if (!target.has(key)) {
                // new value for "key":
                target.put(key, value);
            } else {
                // existing value for "key" - recursively deep merge:
                if (value instanceof JSONObject) {
                    JSONObject valueJson = (JSONObject) value;
                    deepMerge(valueJson, target.getJSONObject(key));
                } else {
                    target.put(key, value);
                }
            }
        }
        return target;
    }

    /**
     * Creates or edits the device's model, applies the bind result at step 4, stores the model and
     * pushes the full list to the view.
     */
    private void update(String tid, int current, int error, int errorCode, JSONObject jsonObject) {
        ConfigModel model = mConfigMap.get(tid);
        if (model != null) {
            model.setCurrent(current);
            model.setError(error);
            model.setErrorCode(errorCode);
        } else {
            model = new ConfigModel(tid, current, error, errorCode);
            // Checked before the put below, so a size of 0 means this is the first device of the
            // session and the detail page opens.
            if (mConfigMap.size() == 0) {
                mView.jumpToDetail(mPinCode);
            }
        }
        Log.d(TAG, "Update, tid: " + tid + " ,current = " + current + " ,error = " + error);

        // Bind data is read only when the device reached step 4 or failed at it. An error at step
        // 4 also logs the device JSON with its keys masked.
        if (current == 4 || error == 4) {
            if (jsonObject != null) {
                if (error == 4) {
                    logNewDeviceList(jsonObject);
                }
                if (jsonObject.has("bindResultCode") && jsonObject.has("bindResultMsg")) {
                    try {
                        int bindResultCode = jsonObject.getInt("bindResultCode");
                        String bindResultMsg = jsonObject.getString("bindResultMsg");
                        // Code 0 marks the device bound. A nonzero code whose message starts with
                        // E004 is treated as full success, overriding the current and error steps.
                        // Any other code leaves the device unbound.
                        if (bindResultCode == 0) {
                            model.setBound(true);
                            model.setBindMessage(bindResultMsg);
                        } else if (isBoundBySelf(bindResultMsg)) {
                            int successStatus = ConfigStatus.DEVICE_BIND_SUCCESS.ordinal() - 1;
                            int noError = ConfigStatus.NONE.ordinal() - 1;
                            model.setCurrent(successStatus);
                            model.setError(noError);
                            model.setErrorCode(0);
                            model.setBound(true);
                            model.setBindMessage(bindResultMsg);
                        } else {
                            model.setBound(false);
                            model.setBindMessage(bindResultMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Parses the device JSON into a DeviceBean with JSON.parseObject. jumpErrorPage
                // later passes this bean on.
                model.setBean(JSON.parseObject(NBSJSONObjectInstrumentation.toString(jsonObject), DeviceBean.class));

            }

        }


        mConfigMap.put(tid, model);
        // Every update refreshes the view with all models and freshly built feedback, so the
        // feedback includes the latest step times.
        currentConfigStatus = GET_DEVICE_STATUS_ING;
        mView.refreshConfigState(new ArrayList<>(mConfigMap.values()), getFeedBackData());

    }

    /**
     * True only for messages at least four characters long whose first four characters are E004,
     * which also satisfies the contains test. So "E004 abc" passes and "xE004" fails.
     */
    private boolean isBoundBySelf(String bindMessage) {
        String self = "E004";
        return !TextUtils.isEmpty(bindMessage)
                && bindMessage.length() >= 4
                && bindMessage.contains("E00")
                && TextUtils.equals(bindMessage.substring(0, 4), self);
    }

    /**
     * Builds {"action":"appDevDebug","params":{"devTid":...,"enable":1 or 0}}, and returns null if
     * building fails.
     */
    private JSONObject getDebugMessage(String devTid, boolean isOpen) {
        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject paramsObject = new JSONObject();

            jsonObject.put("action", "appDevDebug");

            paramsObject.put("devTid", devTid);
            if (isOpen) {
                paramsObject.put("enable", 1);
            } else {
                paramsObject.put("enable", 0);
            }

            jsonObject.put("params", paramsObject);

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Logs the device JSON with ctrlKey, productPublicKey and bindKey masked by replace. Reparsing
     * its string form makes a separate copy, so the caller's object is left unchanged.
     */
    private void logNewDeviceList(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(NBSJSONObjectInstrumentation.toString(json));
            if (jsonObject.has("ctrlKey")) {
                String ctrlKey = jsonObject.getString("ctrlKey");
                ctrlKey = replace(ctrlKey);
                jsonObject.put("ctrlKey", ctrlKey);
            }

            if (jsonObject.has("productPublicKey")) {
                String productPublicKey = jsonObject.getString("productPublicKey");
                productPublicKey = replace(productPublicKey);
                jsonObject.put("productPublicKey", productPublicKey);
            }

            if (jsonObject.has("bindKey")) {
                String bindKey = jsonObject.getString("bindKey");
                bindKey = replace(bindKey);
                jsonObject.put("bindKey", bindKey);
            }

            Log.fd(TAG, "Get new device from cloud: " + jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first and last four characters and puts eight asterisks between them, so
     * "abcdefghij" becomes "abcd********ghij". Strings shorter than eight characters become
     * asterisks only, and an exception returns the empty string.
     */
    private static String replace(String field) {
        String str = "";
        final String pattern = "(.{4})(.*)(.{4})";
        try {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(field);
            if (m.find()) {
                str = m.group(1) + "********" + m.group(3);
            } else {
                str = "********";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Adapts SDK events to this presenter. onAdd enables device debug output and records progress,
     * onUpdate records progress, and onStop disables debug on every known device. The other events
     * are only logged.
     */
    private class ConfigCallback implements HekrConfigCallback {

        @Override
        public void onStart() {
            Log.d(TAG, "onStart");
        }

        @Override
        public void onStop() {
            List<ConfigDevice> configDevices = mConfig.getConfigDevices();
            for (ConfigDevice device : configDevices) {
                sendDisableDebugMessage(device);
            }
        }

        @Override
        public void onResult(List<ConfigDevice> devices) {
            Log.d(TAG, "onFinish");
        }

        @Override
        public void onAdd(ConfigDevice device) {
            Log.d(TAG, "onAdd");
            sendEnableDebugMessage(device);

            callbackFromConfig(device);
        }

        @Override
        public void onUpdate(ConfigDevice device) {
            Log.d(TAG, "onUpdate");
            callbackFromConfig(device);
        }

        @Override
        public void onError() {
            Log.d(TAG, "onError");
        }

    }

    /**
     * Holds one update call. Reparsing the JSON string makes a separate copy, so later changes to
     * the device's object do not alter it. A parse error gives an empty object, and null JSON
     * stays null.
     */
    @NBSInstrumented
    private class UpdateRunnable implements Runnable {

        private String devTid;
        private int current;
        private int error;
        private int errorCode;
        private JSONObject jsonObject;

        UpdateRunnable(String devTid, int current, int error, int errorCode, JSONObject json) {
            this.devTid = devTid;
            this.current = current;
            this.error = error;
            this.errorCode = errorCode;
            if (json != null) {


                try {
                    jsonObject = new JSONObject(NBSJSONObjectInstrumentation.toString(json));
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            update(devTid, current, error, errorCode, jsonObject);
        }
    }

    /**
     * Per-device tracker that holds the last replayed step in current and a queue of updates. When
     * run as a thread, it posts queued updates to the handler in order.
     */
    private class UpdateThread extends Thread {
        BlockingQueue<UpdateRunnable> runnables;
        String devTid;
        private int current;
        private int error;

        UpdateThread(String devTid) {
            this.devTid = devTid;
            this.runnables = new LinkedBlockingQueue<>();
        }

        void putSerial(UpdateRunnable r) {
            try {
                runnables.put(r);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        void clearSerial() {
            runnables.clear();
        }

        int getCurrent() {
            return current;
        }

        void setCurrent(int current) {
            this.current = current;
        }

        public int getError() {
            return error;
        }

        public void setError(int error) {
            this.error = error;
        }

        @Override
        public void run() {
            try {
                // take blocks until an update is queued. Interrupting the thread while it waits
                // ends the loop through InterruptedException.
                while (!interrupted()) {
                    UpdateRunnable r = runnables.take();
                    mHandler.post(r);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
