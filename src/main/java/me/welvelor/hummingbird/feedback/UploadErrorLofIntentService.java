package me.welvelor.hummingbird.feedback;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * Uploads configuration error logs in the background.
 */
public class UploadErrorLofIntentService extends IntentService {
    /**
     * Only ACTION_UPLOAD_ERROR_LOG does real work; ACTION_BAZ reaches a handler that always throws.
     */
    private static final String ACTION_UPLOAD_ERROR_LOG = "me.welvelor.hekrsdk.service.action.FOO";
    private static final String ACTION_BAZ = "me.welvelor.hekrsdk.service.action.BAZ";

    private static final String EXTRA_PARAM1 = "me.welvelor.hekrsdk.service.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "me.welvelor.hekrsdk.service.extra.PARAM2";
    private static final String EXTRA_PARAM3="me.welvelor.hekrsdk.service.extra.PARAM3";
    private static final String EXTRA_PARAM4="me.welvelor.hekrsdk.service.extra.PARAM4";
    private static final String EXTRA_PARAM5="me.welvelor.hekrsdk.service.extra.PARAM5";

    public UploadErrorLofIntentService() {
        super("UploadErrorLofIntentService");
    }

    /**
     * Starts this service to perform action Foo with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void feedBackErrorLog(Context context, String ssid, String pinCode, ArrayList<ConfigFeedBackStatusBean> steps,String stopType,String configType) {
        Intent intent = new Intent(context, UploadErrorLofIntentService.class);
        intent.setAction(ACTION_UPLOAD_ERROR_LOG);
        intent.putExtra(EXTRA_PARAM1, ssid);
        intent.putExtra(EXTRA_PARAM2, pinCode);
        // The list travels as a Serializable extra, which is why ConfigFeedBackStatusBean and its
        // StepTimeBean list must stay serializable.
        intent.putExtra(EXTRA_PARAM3,steps);
        intent.putExtra(EXTRA_PARAM4,stopType);
        intent.putExtra(EXTRA_PARAM5, configType);
        context.startService(intent);

    }

    /**
     * Starts this service to perform action Baz with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionBaz(Context context, String param1, String param2) {
        Intent intent = new Intent(context, UploadErrorLofIntentService.class);
        intent.setAction(ACTION_BAZ);

        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD_ERROR_LOG.equals(action)) {

                final String ssid = intent.getStringExtra(EXTRA_PARAM1);
                final String pinCode = intent.getStringExtra(EXTRA_PARAM2);
                // Unchecked cast; the extra may be null if the caller passed a null list, and that
                // null is handed on unchanged.
                final ArrayList<ConfigFeedBackStatusBean> steps = (ArrayList<ConfigFeedBackStatusBean>) intent.getSerializableExtra(EXTRA_PARAM3);
                final String stopType = intent.getStringExtra(EXTRA_PARAM4);
                final String configType = intent.getStringExtra(EXTRA_PARAM5);
                // Runs on the IntentService worker thread, so the upload call may block; the
                // service stops itself once the queue is empty.
                AutoFeedbackErrorLogUtil.getInstance(this).autoUploadErrorLog(ssid,pinCode,steps,stopType,configType);

            } else if (ACTION_BAZ.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionBaz(param1, param2);
            }
        }
    }

    /**
     * Handle action Foo in the provided background thread with the provided
     * parameters.
     */
    private void handleActionFoo(final String assetKey, final String devTid) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Handle action Baz in the provided background thread with the provided
     * parameters.
     */
    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Log.i("UploadErrorLofService", "UploadErrorLofIntentService--onDestroy");
        super.onDestroy();
    }
}
