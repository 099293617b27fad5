/*
 * Shows a network check screen: the app's network type, whether the device reached the router, the
 * current node, and three status checks for the API, the app and the device. The router flag and
 * an optional pin code come in as arguments and are only displayed. The live values come from
 * CheckNetWorkPresenter, which this fragment creates with itself as the view, starts in initData
 * and destroys in onDestroy. Each status row swaps its spinner for a success or fail icon when its
 * callback arrives. Any failure reveals a help icon that explains the cloud status.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;
import java.util.List;

import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.presenter.CheckNetWorkPresenter;
import me.welvelor.hummingbird.presenter.CheckNetWorkView;
import me.welvelor.hummingbird.widget.TitleSingleButtonAlertDialog;

@NBSInstrumented
public class CheckNetWorkFragment extends BaseFragment implements CheckNetWorkView, View.OnClickListener{

    /**
     * Argument keys written by newInstance and read in onCreate. The stored names are generic, so
     * only these constants tie the two ends together.
     */
    private static final String ARG_DEVICE_CONNECT_ROUTER = "param1";
    private static final String ARG_PINCODE = "param2";
    private final static String TAG = "CheckNetWorkFragment";
    private TextView appWifiStatus;
    private TextView deviceWifiStatus;
    private TextView currentNode;
    private TextView api_status;
    private TextView app_status;
    private TextView device_status;
    private TextView pin_code_tv;
    private CheckNetWorkPresenter checkNetWorkPresenter;
    private boolean deviceConnectRouter;
    private PopupWindow popWnd;
    private ProgressBar api_status_progress;
    private ProgressBar app_status_progress;
    private ProgressBar device_status_progress;
    private PopupWindow cloudStatus;
    private ImageView currentNode_desc_iv;
    private ImageView cloud_status_desc_iv;
    private String pincode;
    private ImageView api_status_result_iv;
    private ImageView app_status_result_iv;
    private ImageView device_status_result_iv;

    public CheckNetWorkFragment() {
    }

    /**
     * deviceConnectRouter only chooses between the connected and disconnected wording. pincode may
     * be null or empty, and then no pin code is shown.
     */
    public static CheckNetWorkFragment newInstance(boolean deviceConnectRouter, String pincode) {
        CheckNetWorkFragment fragment = new CheckNetWorkFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_DEVICE_CONNECT_ROUTER, deviceConnectRouter);
        args.putString(ARG_PINCODE, pincode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flag stays false and the pin code stays null, so the device is
        // reported as disconnected and no pin code is shown.
        if (getArguments() != null) {
            deviceConnectRouter = getArguments().getBoolean(ARG_DEVICE_CONNECT_ROUTER);
            pincode = getArguments().getString(ARG_PINCODE);
        }
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // The presenter gets this fragment as its CheckNetWorkView and reports through the
        // current* callbacks below.
        checkNetWorkPresenter = new CheckNetWorkPresenter(getActivity(), this);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_check_net_work;
    }

    @Override
    public void initView(View view) {
        appWifiStatus = view.findViewById(R.id.appWifiStatus);
        deviceWifiStatus = view.findViewById(R.id.deviceWifiStatus);
        currentNode = view.findViewById(R.id.currentNode);
        api_status = view.findViewById(R.id.api_status);
        app_status = view.findViewById(R.id.app_status);
        device_status = view.findViewById(R.id.device_status);
        pin_code_tv = view.findViewById(R.id.pin_code_tv);
        api_status_progress = view.findViewById(R.id.api_status_progress);
        app_status_progress = view.findViewById(R.id.app_status_progress);
        device_status_progress = view.findViewById(R.id.device_status_progress);
        currentNode_desc_iv = view.findViewById(R.id.currentNode_desc_iv);
        cloud_status_desc_iv = view.findViewById(R.id.cloud_status_desc_iv);
        api_status_result_iv = view.findViewById(R.id.api_status_result_iv);
        app_status_result_iv = view.findViewById(R.id.app_status_result_iv);
        device_status_result_iv = view.findViewById(R.id.device_status_result_iv);


        // Both branches fill the same format string; only the inserted connected or disconnected
        // word differs.
        if (deviceConnectRouter) {
            deviceWifiStatus.setText(String.format(getString(R.string.check_device_wifi_connect_status), getString(R.string.check_network_connected)));
        } else {
            deviceWifiStatus.setText(String.format(getString(R.string.check_device_wifi_connect_status), getString(R.string.check_network_dis_connected)));
        }

        // The pin code is wrapped in brackets, so "X1" becomes "(X1)". A null or empty pin code
        // leaves the view's text from the layout.
        if (!TextUtils.isEmpty(pincode)) {
            pin_code_tv.setText(TextUtils.concat("(", pincode, ")"));
        }
    }

    @Override
    public void initData() {
        // init runs before check. The results arrive later through the callbacks, each of which
        // fills one row.
        checkNetWorkPresenter.init();
        checkNetWorkPresenter.check();
    }

    @Override
    public void setListeners() {
        // Both help icons go to onClick below. cloud_status_desc_iv is made visible only by a
        // status callback that reports a failure.
        currentNode_desc_iv.setOnClickListener(this);
        cloud_status_desc_iv.setOnClickListener(this);
    }

    @Override
    public void currentNetworkType(String networkType) {
        appWifiStatus.setText(String.format(getString(R.string.check_wifi_connect_status), networkType));
    }

    @Override
    public void currentNode(String node) {
        currentNode.setText(String.format(getString(R.string.check_current_node), node));
    }

    /**
     * The failure list is only logged; the screen shows just pass or fail. The spinner is hidden
     * and the result icon shown in every case, but the icon image is set only while getActivity()
     * is non-null, because loading the drawable needs a context.
     */
    @Override
    public void currentApiStatus(boolean status, List<String> failApiList) {
        Log.d(TAG, "failApiList:" + failApiList.toString());
        api_status_progress.setVisibility(View.INVISIBLE);
        api_status_result_iv.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            if (status) {
                api_status_result_iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.check_network_success));
            } else {
                cloud_status_desc_iv.setVisibility(View.VISIBLE);
                api_status_result_iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.check_network_fail));
            }
        }
    }

    /**
     * Same pattern as currentApiStatus for the app row. The failing entries come as a map and are
     * only logged.
     */
    @Override
    public void currentAppStatus(boolean status, HashMap<String, Integer> failAppStatus) {
        Log.d(TAG, "failAppStatus:" + failAppStatus.toString());
        app_status_progress.setVisibility(View.INVISIBLE);
        app_status_result_iv.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            if (status) {
                app_status_result_iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.check_network_success));
            } else {
                cloud_status_desc_iv.setVisibility(View.VISIBLE);
                app_status_result_iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.check_network_fail));
            }
        }
    }

    /**
     * Same pattern for the device row. A failure here also reveals the shared cloud help icon, and
     * none of the three callbacks hides it again, so one failure among the three keeps it shown.
     */
    @Override
    public void currentDeviceStatus(boolean status, HashMap<String, Integer> failDeviceStatus) {
        Log.d(TAG, "failDeviceStatus:" + failDeviceStatus.toString());
        device_status_progress.setVisibility(View.INVISIBLE);
        device_status_result_iv.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            if (status) {
                device_status_result_iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.check_network_success));
            } else {
                cloud_status_desc_iv.setVisibility(View.VISIBLE);
                device_status_result_iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.check_network_fail));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter created in initParams is destroyed together with the fragment, which ends
        // the pairing made there.
        checkNetWorkPresenter.destroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.currentNode_desc_iv:
                if (getActivity() != null) {
                    new TitleSingleButtonAlertDialog(getActivity()).builder()
                            .setTitle(getString(R.string.check_network_node_dialog_tip))
                            .setPositiveButton(getString(R.string.check_network_dialog_btn_ok_tip), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
                break;
            case R.id.cloud_status_desc_iv:
                if (getActivity() != null) {
                    new TitleSingleButtonAlertDialog(getActivity()).builder()
                            .setTitle(getString(R.string.check_network_cloud_status_dialog_tip))
                            .setPositiveButton(getString(R.string.check_network_dialog_btn_ok_tip), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
                break;
        }
    }

}
