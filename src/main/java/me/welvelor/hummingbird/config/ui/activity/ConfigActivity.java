package me.welvelor.hummingbird.config.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hekrsdk.bean.QuickConfigDeviceBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.adapter.GalleryAdapter;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.config.presenter.ConfigPresenter;
import me.welvelor.hummingbird.config.presenter.IConfigView;
import me.welvelor.hummingbird.config.ui.fragment.ConfigFailFragment;
import me.welvelor.hummingbird.config.ui.fragment.ConfigFragment;
import me.welvelor.hummingbird.config.ui.fragment.PreConfigFragment;
import me.welvelor.hummingbird.config.ui.fragment.QuickConfigFragment;
import me.welvelor.hummingbird.config.ui.fragment.ShowResultFragment;
import me.welvelor.hummingbird.feedback.ConfigFeedBackStatusBean;
import me.welvelor.hummingbird.feedback.UploadErrorLofIntentService;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * The set-up of new devices on the Wi-Fi from SSIDActivity (extras ssid and password; configType 2
 * with pinCode for a set-up through the device's hotspot), which ConfigPresenter runs for 100
 * seconds: the pin code and the settings sent (PreConfigFragment), then each device's steps
 * (ConfigFragment), with the devices that got to binding in a strip above (GalleryAdapter). It ends
 * in a success (Complete: back to the device list), the devices' errors (try again, or through the
 * hotspot), the failure screen when no device answered (ConfigFailFragment), or, without a pin code,
 * that error (ShowResultFragment). A failed set-up's log is uploaded (UploadErrorLofIntentService).
 * Before a set-up on the user's Wi-Fi, devices the cloud knows there that are nobody's yet are
 * offered for binding at once (QuickConfigFragment); the set-up runs once that dialog is dismissed.
 */
public class ConfigActivity extends BaseActivity implements IConfigView, QuickConfigFragment.OnFragmentInteractionListener {
    private ConfigPresenter presenter;
    private String ssid;
    private String password;
    private int configType;
    private String pinCode;
    private TextView seconds;
    private PreConfigFragment preConfigFragment;
    private ConfigFragment configFragment;
    /**
     * The gallery's list. It is cleared and refilled in place, never swapped, so the adapter given
     * it in initView sees each change.
     */
    private final List<NewDeviceBean> done = new ArrayList<>();
    /** The devices' states last shown. */
    private List<ConfigModel> shown = new ArrayList<>();
    private GalleryAdapter gallery;
    private ArrayList<QuickConfigDeviceBean> quickDevices;
    private QuickConfigFragment quickConfig;

    @Override
    public int bindLayout() {
        return R.layout.activity_config;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        ssid = intent.getStringExtra("ssid");
        password = intent.getStringExtra("password");
        // Anything but 2 runs the set-up on the user's Wi-Fi.
        configType = intent.getIntExtra("configType", 1);
        pinCode = intent.getStringExtra("pinCode");
    }

    @Override
    public void initView() {
        seconds = (TextView) findViewById(R.id.tv_seconds);
        RecyclerView devices = (RecyclerView) findViewById(R.id.rv_devices);
        devices.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        gallery = new GalleryAdapter(this, done);
        devices.setAdapter(gallery);
    }

    @Override
    public void setListeners() {
        ((TitleBar) findViewById(R.id.title)).setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        presenter = new ConfigPresenter(this, this);
        presenter.create();
        presenter.setConfiguration(ssid, password);
        if (configType == 2) {
            // On the device's hotspot the cloud is out of reach.
            run();
        } else {
            offerQuickBind();
        }
    }

    /** The quick-bind dialog when the cloud lists devices on this Wi-Fi, else the set-up at once. */
    private void offerQuickBind() {
        HekrUserAction.getInstance(this).getQuickConfigList(this, QuickConfigFragment.TAG, ssid, new HekrUser.GetQuickConfigListListener() {
            @Override
            public void getSuccess(List<QuickConfigDeviceBean> devices) {
                if (devices.isEmpty()) {
                    run();
                } else {
                    // A copy, so that the position from onFragmentInteraction indexes the list the
                    // dialog was built with.
                    quickDevices = new ArrayList<>(devices);
                    quickConfig = QuickConfigFragment.newInstance(quickDevices);
                    quickConfig.show(getFragmentManager(), QuickConfigFragment.TAG);
                }
            }

            @Override
            public void getFail(int errorCode) {
                run();
            }
        });
    }

    /** Bind tapped in the quick-bind dialog: the cloud binds that device, the dialog shows how it went. */
    @Override
    public void onFragmentInteraction(final int position) {
        // position indexes quickDevices, which offerQuickBind set before showing the dialog.
        HekrUserAction.getInstance(this).quickBind(this, QuickConfigFragment.TAG, quickDevices.get(position).getCtrlKey(), new HekrUser.QuickBindListener() {
            @Override
            public void bindSuccess() {
                quickConfig.bindResult(position, true);
            }

            @Override
            public void bindFail(int errorCode) {
                quickConfig.bindResult(position, false);
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }

    /** The quick-bind dialog closed: the set-up runs. */
    @Override
    public void onDismiss() {
        // Any dismissal starts the set-up, whether or not a device was bound.
        run();
    }

    private void run() {
        // A new list rather than clear(), because shown may be the presenter's own list from
        // refreshConfigState.
        shown = new ArrayList<>();
        done.clear();
        gallery.notifyDataSetChanged();
        if (configType == 2) {
            presenter.startApConfig(pinCode);
        } else {
            presenter.startConfig();
        }
    }

    /** Shows the screen at once, so that the presenter's next calls find its views. */
    private void show(Fragment fragment) {
        // Allowing state loss: the presenter may call back after onSaveInstanceState, where a
        // plain commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.fg, fragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't close the screen itself. It closes only when the presenter calls finishPage
        // or completePage.
        presenter.finish();
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void start(String pinCode) {
        // refreshConfigState, jumpToError and jumpToSuccess use configFragment, so jumpToDetail
        // has to come before them in each run.
        configFragment = null;
        preConfigFragment = PreConfigFragment.newInstance(pinCode);
        show(preConfigFragment);
    }

    @Override
    public void refreshConfigProgress(float progress) {
        // progress is the share of the 100 seconds left, e.g. 0.375 shows 38 (rounded up).
        seconds.setText(getString(R.string.config_seconds_left, (int) Math.ceil(progress * 100)));
    }

    @Override
    public void refreshConfigState(List<ConfigModel> models, ArrayList<ConfigFeedBackStatusBean> steps) {
        shown = models;
        configFragment.refresh(models, steps);
        done.clear();
        for (ConfigModel model : models) {
            // Step 4 is binding. A device is shown if it reached it or failed there. Error -1
            // means no error, and only then is the result code 0.
            if (model.getCurrent() == 4 || model.getError() == 4) {
                NewDeviceBean device = new NewDeviceBean();
                device.setDevTid(model.getDevTid());
                device.setBindResultCode(model.getError() == -1 ? 0 : 1);
                device.setLogo(model.getBean() == null ? null : model.getBean().getLogo());
                done.add(device);
            }
        }
        gallery.notifyDataSetChanged();
    }

    @Override
    public void jumpToDetail(String pinCode) {
        configFragment = ConfigFragment.newInstance(pinCode);
        show(configFragment);
    }

    /** The pin code the cloud gave this set-up, which goes into a failed set-up's log. */
    @Override
    public void getFeedBackPinCode(String pinCode) {
        // Replaces the pin code from the intent, so the log carries the cloud's.
        this.pinCode = pinCode;
    }

    /**
     * Has the set-up's log uploaded with the devices' steps; stopType tells how it ended: "user"
     * (left with devices not bound), "timeout" (no device answered), "pinCode" (none to send).
     */
    private void uploadLog(ArrayList<ConfigFeedBackStatusBean> steps, String stopType) {
        UploadErrorLofIntentService.feedBackErrorLog(this, ssid, pinCode, steps, stopType, String.valueOf(configType));
    }

    @Override
    public void jumpToError(ArrayList<ConfigFeedBackStatusBean> steps, String pinCode) {
        configFragment.showError();
    }

    @Override
    public void jumpToFail(ArrayList<ConfigFeedBackStatusBean> steps, String pinCode) {
        show(ConfigFailFragment.newInstance(0));
        uploadLog(steps, "timeout");
    }

    @Override
    public void jumpToSuccess(ArrayList<ConfigFeedBackStatusBean> steps) {
        configFragment.showComplete();
    }

    /** Back: the set-up's log goes up as feedBack has it, then the screen closes. */
    @Override
    public void finishPage(ArrayList<ConfigFeedBackStatusBean> steps) {
        feedBack(shown, steps);
        finish();
    }

    @Override
    public void completePage(ArrayList<ConfigFeedBackStatusBean> steps, boolean hasAction) {
        finish();
    }

    @Override
    public void getPinCodeFail(ArrayList<ConfigFeedBackStatusBean> steps) {
        presenter.stopConfig();
        // Needs at least one step; the first one's error code goes into the message.
        show(ShowResultFragment.newInstance(1, getString(R.string.config_pin_code_fail, steps.get(0).getErrorCode())));
        uploadLog(steps, "pinCode");
    }

    @Override
    public void getPingCodeSuccess(String pinCode) {
        preConfigFragment.setStatus(pinCode);
    }

    /**
     * The user leaves the set-up (Complete, Back, or back home after the devices' errors): unless every
     * device got bound, the set-up's log is uploaded with the devices' steps.
     */
    public void feedBack(List<ConfigModel> models, ArrayList<ConfigFeedBackStatusBean> steps) {
        for (ConfigModel model : models) {
            // Any device not at step 4, or with an error, means one upload. An empty list or all
            // bound means none.
            if (model.getCurrent() != 4 || model.getError() != -1) {
                uploadLog(steps, "user");
                return;
            }
        }
    }

    /** Runs the set-up again (after the devices' errors). */
    public void reset() {
        presenter.stopConfig();
        run();
    }

    /** Runs the set-up again from the failure screen. */
    public void failReset() {
        reset();
    }

    public String getSsid() {
        return ssid;
    }

    /** Why the device's set-up failed, from its failure mark in the list. */
    public void configFailRefresh(ConfigModel model) {
        presenter.jumpErrorPage(model, SmartConfigFailActivity.class);
    }
}
