/*
 * Lists the user's devices by name and online state and opens a device's details for a result.
 * loadDevices fills the shared devices list that the adapter reads. It runs at start and again
 * whenever the details report a rename, a Wi-Fi change or a deletion. In that case a sticky
 * RefreshEvent also tells the main screen to reload.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.RequestCode;
import me.welvelor.hummingbird.util.ResultCode;
import me.welvelor.hummingbird.util.SkipExtra;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * The user's devices, with their state; a device opens its details ({@link DeviceDetailActivity}),
 * and when it answers that the device was renamed, moved to another Wi-Fi or deleted, the list
 * here and the main screen's are loaded again.
 */
public class DevicesManageActivity extends BaseActivity {
    private static final String TAG = "DevicesManageActivity";

    /**
     * The adapter is built on this list, so the list is refilled in place and never reassigned.
     */
    private final List<DeviceBean> devices = new ArrayList<>();
    private CommonAdapter<DeviceBean> adapter;
    private ListView listView;

    @Override
    public int bindLayout() {
        return R.layout.activity_devices_manage;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.lv_devices);
        adapter = new CommonAdapter<DeviceBean>(this, R.layout.item_device_manage, devices) {
            @Override
            public void convert(ViewHolder holder, DeviceBean device) {
                holder.setText(R.id.tv_device_name, device.getName());
                holder.setText(R.id.tv_device_state, getString(device.isOnline() ? R.string.adapter_online : R.string.adapter_offline));
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void setListeners() {
        ((TitleBar) findViewById(R.id.title)).setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DevicesManageActivity.this, DeviceDetailActivity.class);
                // No headers are added to the list, so the click position indexes devices
                // directly; the bean goes as a Serializable extra.
                intent.putExtra(SkipExtra.EXTRA_DEVICE, devices.get(position));
                // Started for a result so onActivityResult can tell whether the device changed.
                startActivityForResult(intent, RequestCode.DeviceDetail.REQUEST_DETAIL_PAGE);
            }
        });
    }

    @Override
    public void initData() {
        loadDevices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rename/Wi-Fi and delete answers reload; leaving without a change
        // (RESULT_CANCELED) does nothing.
        if (requestCode == RequestCode.DeviceDetail.REQUEST_DETAIL_PAGE
                && (resultCode == ResultCode.DeviceDetail.RESPONSE_RENAME_DEVICE_OR_CHANGE_WIFI
                || resultCode == ResultCode.DeviceDetail.RESPONSE_DELETE_DEVICE)) {
            // The list is loaded again from the server rather than patched from the result's data.
            loadDevices();
            // Sticky, so a subscriber that registers later still receives the latest RefreshEvent.
            EventBus.getDefault().postSticky(new RefreshEvent(1));
        }
    }

    private void loadDevices() {
        // The progress stays up until one of the callbacks answers.
        showProgress();
        HekrUserAction.getInstance(this).getDevices(this, TAG, null, new HekrUser.GetDevicesListener() {
            @Override
            public void getDevicesSuccess(List<DeviceBean> list) {
                dismissProgress();
                // Clearing, then adding, makes a reload replace the rows rather than append to
                // them; notifyDataSetChanged redraws.
                devices.clear();
                devices.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void getDevicesFail(int errorCode) {
                // On failure the previously loaded list stays on screen.
                dismissProgress();
                showToast(R.string.main_load_fail);
            }
        });
    }
}
