package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.FolderBean;
import me.welvelor.hekrsdk.bean.GroupBean;
import me.welvelor.hekrsdk.event.LogoutEvent;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.adapter.DevicesAndFolderAdapter;
import me.welvelor.hummingbird.adapter.FolderAdapter;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.bean.DeviceFolderGroupBean;
import me.welvelor.hummingbird.broadcast.GeTuiIntentService;
import me.welvelor.hummingbird.config.ui.activity.SSIDActivity;
import me.welvelor.hummingbird.event.DeviceAlertEvent;
import me.welvelor.hummingbird.event.IntentEvent;
import me.welvelor.hummingbird.event.PushEvent;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.event.SkinEvent;
import me.welvelor.hummingbird.fragment.SlidingMenuFragment;
import me.welvelor.hummingbird.fragment.WeatherFragment;
import me.welvelor.hummingbird.itemTouchHelper.FolderItemTouchCallback;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.SkipConstant;
import me.welvelor.hummingbird.util.SkipExtra;
import me.welvelor.hummingbird.widget.PushDialog;
import me.welvelor.hummingbird.widget.TouchSwipeRefreshLayout;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.inter.HekrLANStatusListener;

/**
 * The main screen: the weather card over the user's devices, folders and groups (pull to reload),
 * a folder's devices in a dialog (a device dragged out of it goes back to the top of the list),
 * the side menu, and the bar's "add device" (SSIDActivity). It binds the phone's push ids to the
 * user and takes the app's events: log-out
 * (back to the entry screen), refresh, intents from pushes, authorization requests, device alerts
 * and skin changes.
 */
public class ScrollingActivity extends BaseActivity {
    private static final String TAG = "ScrollingActivity";

    /**
     * The adapter holds this same list. It is cleared and refilled in place, never replaced.
     */
    private final List<DeviceFolderGroupBean> items = new ArrayList<>();
    private HekrUserAction hekrUserAction;
    private DevicesAndFolderAdapter adapter;
    private SlidingMenu slidingMenu;
    private FrameLayout menuLayout;
    private LinearLayout mainLayout;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TouchSwipeRefreshLayout refreshLayout;
    private WeatherFragment weatherFragment;
    /**
     * The folder dialog last opened. It is closed after a move and when the screen goes.
     */
    private Dialog folderDialog;

    /**
     * Device rows show their state on the LAN while LAN control is on, so they are drawn again when
     * it changes.
     */
    private final HekrLANStatusListener lanStatusListener = new HekrLANStatusListener() {
        @Override
        public void onStatusChanged(boolean enabled) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDeviceStatusChanged(String devTid) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDeviceStatusError(String devTid, int status, String error) {
        }
    };

    /**
     * Brings the main screen back (above the screens on top of it) with the intent's extras, e.g.
     * {@link SkipExtra#EXTRA_TYPE_JUMP_MAIN}: {@link SkipConstant.Main#TYPE_CONFIG_REFRESH} reloads
     * the list, {@link SkipConstant.Main#TYPE_LOGOUT} goes to the entry screen.
     */
    public static void startScrollActivity(Activity activity, Intent intent) {
        intent.setClass(activity, ScrollingActivity.class);
        // An existing main screen is reused. The screens above it close, and the intent reaches
        // onNewIntent instead of a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_scrolling;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        hekrUserAction = HekrUserAction.getInstance(this);
    }

    @Override
    public void initView() {
        slidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
        menuLayout = (FrameLayout) findViewById(R.id.fl_menu);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        refreshLayout = (TouchSwipeRefreshLayout) findViewById(R.id.root_main);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_devices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DevicesAndFolderAdapter(this, items);
        recyclerView.setAdapter(adapter);
        weatherFragment = new WeatherFragment();
        // replace, so after a recreation weatherFragment is the fragment shown. commitNow attaches
        // both fragments before the skin is set.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_weather, weatherFragment)
                .replace(R.id.fl_menu, new SlidingMenuFragment())
                .commitNow();
        resetSkin();
    }

    @Override
    public void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadList();
            }
        });
        findViewById(R.id.img_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
        findViewById(R.id.img_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScrollingActivity.this, SSIDActivity.class));
            }
        });
    }

    @Override
    public void initData() {
        // Registered here and removed in onDestroy. A sticky RefreshEvent or IntentEvent posted
        // before this is delivered on registering.
        EventBus.getDefault().register(this);
        // Paired with the removal in onDestroy, so the listener does not outlive the screen.
        Hekr.getHekrLANControl().addLANStatusChangeListener(lanStatusListener);
        loadList();
        // The intent that started the screen is handled as well, e.g. the push that opened the
        // app.
        handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return, so the binding is tried again until it has succeeded.
        bindPush();
    }

    /**
     * While push is on in the settings, binds this phone's push ids to the user: the cloud's
     * record and the push services' alias (the user's id), once a session (log-out undoes them). A
     * try made before the push service handed over its id is made again when the screen is back.
     */
    private void bindPush() {
        // Push counts as on when the setting was never stored.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("push_switch", true)) {
            return;
        }
        if (!PushAgent.isPushTag()) {
            PushAgent.getToken(this);
            PushAgent.pushTagToServer(this, TAG);
        }
        if (!PushAgent.getBindPushAliasResult()) {
            PushAgent.bindXiaoMiAndGeiTuiAlias(this, TAG);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        Hekr.getHekrLANControl().removeLANStatusChangeListener(lanStatusListener);
        // An open dialog is closed so its window does not outlive the screen.
        if (folderDialog != null) {
            folderDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * What the intent asks of the main screen: reload or log out ({@link SkipExtra#EXTRA_TYPE_JUMP_MAIN}),
     * open the page of a device a push alerted about ("pushFlag" with {@link SkipExtra#EXTRA_DEVICE}),
     * or tell of a device taken from the user ("forceFlag", its "bindResultMsg") and reload.
     */
    private void handleIntent(Intent intent) {
        // 0 asks for neither reload nor log-out.
        int jump = intent.getIntExtra(SkipExtra.EXTRA_TYPE_JUMP_MAIN, 0);
        if (jump == SkipConstant.Main.TYPE_CONFIG_REFRESH) {
            loadList();
        } else if (jump == SkipConstant.Main.TYPE_LOGOUT) {
            toEntry();
        }
        // A device page opens only when both the flag and the device are there.
        if (intent.getBooleanExtra("pushFlag", false) && intent.getSerializableExtra(SkipExtra.EXTRA_DEVICE) != null) {
            startWebView((DeviceBean) intent.getSerializableExtra(SkipExtra.EXTRA_DEVICE), intent.getStringExtra("pushJsonMessage"));
        }
        if (intent.getBooleanExtra("forceFlag", false)) {
            // An empty message is not shown, but the list is reloaded either way.
            if (!TextUtils.isEmpty(intent.getStringExtra("bindResultMsg"))) {
                showToast(intent.getStringExtra("bindResultMsg"));
            }
            loadList();
        }
    }

    /**
     * Loads the devices, folders and groups from the cloud and lists them: devices outside a
     * folder, then the folders with their devices, then the groups.
     */
    private void loadList() {
        // Every path ends the spinner: showList on success, loadFail on any failure.
        refreshLayout.setRefreshing(true);
        // Folders are fetched only after devices, and groups after folders. Any failure ends the
        // chain, and the old list stays.
        hekrUserAction.getDevices(this, TAG, null, new HekrUser.GetDevicesListener() {
            @Override
            public void getDevicesSuccess(final List<DeviceBean> devices) {
                hekrUserAction.getFolder(ScrollingActivity.this, TAG, new HekrUser.GetFolderListsListener() {
                    @Override
                    public void getSuccess(final List<FolderBean> folders) {
                        hekrUserAction.getGroup(ScrollingActivity.this, TAG, new HekrUser.GetGroupListener() {
                            @Override
                            public void getGroupSuccess(List<GroupBean> groups) {
                                showList(devices, folders, groups);
                            }

                            @Override
                            public void getGroupFail(int errorCode) {
                                loadFail();
                            }
                        });
                    }

                    @Override
                    public void getFail(int errorCode) {
                        loadFail();
                    }
                });
            }

            @Override
            public void getDevicesFail(int errorCode) {
                loadFail();
            }
        });
    }

    private void loadFail() {
        refreshLayout.setRefreshing(false);
        showToast(R.string.main_load_fail);
    }

    /**
     * A group's row shows the icon of its first device (as the user's device list has it) and
     * carries its devices' records, from which its page is built.
     */
    private void showList(List<DeviceBean> devices, List<FolderBean> folders, List<GroupBean> groups) {
        // Cleared only once all three lists have come, so a failed load never leaves the list half
        // built.
        items.clear();
        // Keeps the cloud's folder order, keyed by folder id.
        Map<String, DeviceFolderGroupBean> folderItems = new LinkedHashMap<>();
        for (FolderBean folder : folders) {
            folderItems.put(folder.getFolderId(), new DeviceFolderGroupBean(folder));
        }
        for (DeviceBean device : devices) {
            // A device with no folder id, or one naming a folder not in the list, gets its own
            // row. For example, a device in folder "B" when only "A" came back.
            DeviceFolderGroupBean folder = device.getFolderId() == null ? null : folderItems.get(device.getFolderId());
            if (folder != null) {
                folder.getDevices().add(device);
            } else {
                items.add(new DeviceFolderGroupBean(device));
            }
        }
        // Folders come after the loose devices, empty folders included.
        items.addAll(folderItems.values());
        for (GroupBean group : groups) {
            DeviceFolderGroupBean item = new DeviceFolderGroupBean(group);
            // A group without devices gets a row with no icon device and no members.
            if (group.getDeviceList() != null && !group.getDeviceList().isEmpty()) {
                // null when the first member is not among the user's devices.
                item.setDevice(findDevice(devices, group.getDeviceList().get(0).getDevTid()));
                List<DeviceBean> members = new ArrayList<>();
                for (DeviceBean member : group.getDeviceList()) {
                    // Members not among the user's devices are left out.
                    DeviceBean device = findDevice(devices, member.getDevTid());
                    if (device != null) {
                        members.add(device);
                    }
                }
                item.setDevices(members);
            }
            items.add(item);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    private static DeviceBean findDevice(List<DeviceBean> devices, String devTid) {
        for (DeviceBean device : devices) {
            // Null ids match each other.
            if (TextUtils.equals(device.getDevTid(), devTid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * The devices of the list, those in folders included.
     */
    private List<DeviceBean> listedDevices() {
        List<DeviceBean> devices = new ArrayList<>();
        for (DeviceFolderGroupBean item : items) {
            // Groups are skipped, because their members are among these devices already.
            if (item.getType() == DeviceFolderGroupBean.TYPE_DEVICE) {
                devices.add(item.getDevice());
            } else if (item.getType() == DeviceFolderGroupBean.TYPE_FOLDER) {
                devices.addAll(item.getDevices());
            }
        }
        return devices;
    }

    /**
     * Opens the device's page.
     */
    public void startWebView(DeviceFolderGroupBean deviceFolderGroupBean) {
        startWebView(deviceFolderGroupBean.getDevice());
    }

    public void startWebView(DeviceBean deviceBean) {
        startWebView(deviceBean, null);
    }

    /**
     * Opens the device's page, handing it the push message that led there, if any.
     */
    private void startWebView(DeviceBean deviceBean, String pushJsonMessage) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(SkipExtra.EXTRA_DEVICE, deviceBean);
        // null when the page is opened from the list.
        intent.putExtra("pushJsonMessage", pushJsonMessage);
        startActivity(intent);
    }

    /**
     * Opens the group's page.
     */
    public void startGroupWebView(DeviceFolderGroupBean deviceFolderGroupBean) {
        Intent intent = new Intent(this, WebActivity.class);
        // The whole row goes, with the members showList gave it.
        intent.putExtra(SkipExtra.EXTRA_GROUP, deviceFolderGroupBean);
        startActivity(intent);
    }

    /**
     * Shows the folder's devices; a device dragged out of the dialog (let go above or below it)
     * leaves the folder.
     */
    public void showFolderDialog(DeviceFolderGroupBean deviceFolderGroupBean) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_folder_dialog, null);
        ((TextView) view.findViewById(R.id.tv_folder_name)).setText(deviceFolderGroupBean.getFolder().getFolderName());
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_folder);
        SkinHelper.setFolderBg(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final FolderAdapter folderAdapter = new FolderAdapter(this, deviceFolderGroupBean, view);
        recyclerView.setAdapter(folderAdapter);
        new ItemTouchHelper(new FolderItemTouchCallback(folderAdapter)).attachToRecyclerView(recyclerView);
        // The release point, in the dialog's own coordinates, before the drag helper hears of the
        // release.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    folderAdapter.setUpY((int) event.getY() + recyclerView.getTop());
                }
                // false lets the drag helper and the list handle the touch as well.
                return false;
            }
        });
        // Each opening replaces the dialog kept before.
        folderDialog = new Dialog(this, R.style.MainDialog);
        folderDialog.setContentView(view);
        folderDialog.show();
    }

    /**
     * Takes the device out of the folder through the cloud, then closes the folder and reloads the
     * list.
     */
    public void moveDeviceFromFolderToRoot(String folderId, DeviceBean deviceBean, DeviceFolderGroupBean deviceFolderGroupBean) {
        showProgress();
        hekrUserAction.devicesPutFolderToRoot(this, TAG, folderId, deviceBean.getCtrlKey(), deviceBean.getDevTid(), new HekrUser.DevicePutFolderListener() {
            @Override
            public void putSuccess() {
                dismissProgress();
                // The folder closes only on success. On failure it stays open with the device
                // still in it.
                if (folderDialog != null) {
                    folderDialog.dismiss();
                }
                // The reload puts the moved device back among the loose devices at the top.
                loadList();
            }

            @Override
            public void putFail(int errorCode) {
                dismissProgress();
                showToast(R.string.main_move_fail);
            }
        });
    }

    private void resetSkin() {
        SkinHelper.setMainBg(this, mainLayout, refreshLayout, menuLayout, slidingMenu, appBarLayout, toolbar);
        SkinHelper.setTextColor(this, (TextView) findViewById(R.id.tv_main_title));
    }

    private void toEntry() {
        // The whole task is cleared, so back cannot return to the logged-in screens.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {
        toEntry();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(RefreshEvent event) {
        // Removed once handled, or the next registration would deliver it again.
        EventBus.getDefault().removeStickyEvent(event);
        loadList();
    }

    /**
     * A push's intent is for this screen: it comes back with it (see {@link #handleIntent}).
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(IntentEvent event) {
        // Removed once handled, or the next registration would deliver it again.
        EventBus.getDefault().removeStickyEvent(event);
        // This screen is already on top, so the intent comes back through onNewIntent to
        // handleIntent.
        startScrollActivity(this, event.getIntent());
    }

    /**
     * Others ask to be authorized: the pending requests are shown one by one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushEvent event) {
        new PushDialog(this).messageHandler(hekrUserAction, event.getNotifyId());
    }

    /**
     * A device's alert: its title and text, and the device's page on request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DeviceAlertEvent event) {
        new AlertDialog.Builder(this).setTitle(event.getTitle()).setMessage(event.getMessage())
                .setNegativeButton(R.string.main_alert_close, null)
                .setPositiveButton(R.string.main_alert_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notification is cleared only when the page is opened. Close leaves
                        // it.
                        GeTuiIntentService.clearNotify(ScrollingActivity.this, event.getNotifyId());
                        // Looked up by devTid in the current list so the page gets the list's
                        // record. If the device is no longer listed, nothing opens.
                        DeviceBean device = findDevice(listedDevices(), event.getDeviceBean().getDevTid());
                        if (device != null) {
                            startWebView(device, event.getPushJsonMessage());
                        }
                    }
                })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SkinEvent event) {
        resetSkin();
        // weatherFragment is the fragment put in by initView.
        weatherFragment.resetColor();
    }
}
