/*
 * Supplies the main device list with three kinds of rows: single devices, folders and groups. The
 * row kind comes from each DeviceFolderGroupBean's type. That type picks the inflated layout and
 * view holder, then drives binding and click dispatch. Clicks call back into ScrollingActivity to
 * open a device or group web view or a folder dialog. Long clicks are consumed with no action.
 * Device rows show online state from LAN control when it is enabled, and from the bean otherwise.
 */
package me.welvelor.hummingbird.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.FolderBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.bean.DeviceFolderGroupBean;
import me.welvelor.hummingbird.viewHolder.DevicesViewHolder;
import me.welvelor.hummingbird.viewHolder.FolderViewHolder;
import me.welvelor.hummingbird.viewHolder.GroupViewHolder;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IHekrDeviceClient;

public class DevicesAndFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DeviceFolderGroupBean> deviceFolderGroupList;
    private ScrollingActivity activity;
    private LayoutInflater inflater;
    private static final String TAG = "DevicesAndFolderAdapter";
    /**
     * Shared image-loading settings for device and group logos, built once in the constructor.
     */
    private DisplayImageOptions options;

    public DevicesAndFolderAdapter(ScrollingActivity scrollingActivity, List<DeviceFolderGroupBean> deviceFolderGroupList) {
        this.deviceFolderGroupList = deviceFolderGroupList;
        this.activity = scrollingActivity;
        inflater = LayoutInflater.from(scrollingActivity);
        // Shows the app logo while loading and on failure, and caches in memory and on disk.
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888. Loading also waits 100
        // ms before it starts.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_hekr_logo)
                .showImageOnFail(R.mipmap.ic_hekr_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 1 = device, 2 = folder, anything else = group
        if (DeviceFolderGroupBean.TYPE_DEVICE == viewType) {
            View view = inflater.inflate(R.layout.layout_item_devices, parent, false);
            return new DevicesViewHolder(view);
        } else if (DeviceFolderGroupBean.TYPE_FOLDER == viewType) {
            View view = inflater.inflate(R.layout.layout_item_folder, parent, false);
            return new FolderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_item_group, parent, false);
            return new GroupViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The viewType matches the one onCreateViewHolder received for this position, so each cast
        // below fits the holder created for it.
        final int viewType = getItemViewType(position);
        final DeviceFolderGroupBean deviceFolderGroupBean = deviceFolderGroupList.get(position);
        // A type with no matching case binds no data, but still gets the listeners set up below.
        switch (viewType) {
            case DeviceFolderGroupBean.TYPE_DEVICE:
                if (deviceFolderGroupBean.getDevice() != null) {
                    bindDevicesItem(deviceFolderGroupBean.getDevice(), (DevicesViewHolder) holder);
                }
                break;
            case DeviceFolderGroupBean.TYPE_FOLDER:
                // The count shown is the size of the folder's device list. For example, a folder
                // holding 3 devices shows "3".
                if (deviceFolderGroupBean.getFolder() != null && deviceFolderGroupBean.getDevices() != null) {
                    FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
                    FolderBean folderBean = deviceFolderGroupBean.getFolder();
                    List<DeviceBean> list = deviceFolderGroupBean.getDevices();
                    folderViewHolder.tv_name.setText(folderBean.getFolderName());
                    folderViewHolder.tv_number.setText(String.valueOf(list.size()));
                }
                break;
            case DeviceFolderGroupBean.TYPE_GROUP:
                if (deviceFolderGroupBean.getGroup() != null){
                    GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                    groupViewHolder.tv_name.setText(deviceFolderGroupBean.getGroup().getGroupName());
                    groupViewHolder.tv_number.setText(String.valueOf(deviceFolderGroupBean.getGroup().getDeviceList().size()));
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // The group's icon is the logo of the bean's device. With no device,
                    // displayImage is skipped.
                    if (deviceFolderGroupBean.getDevice() != null){
                        imageLoader.displayImage(deviceFolderGroupBean.getDevice().getLogo(), groupViewHolder.img_icon, options);
                    }
                }
                break;
        }

        // A new listener is set on every bind, because the holder may be reused for another
        // position. The final viewType and bean captured here belong to this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (DeviceFolderGroupBean.TYPE_DEVICE == viewType) {
                    if (deviceFolderGroupBean.getDevice() != null) {
                        activity.startWebView(deviceFolderGroupBean);
                    }
                } else if (DeviceFolderGroupBean.TYPE_FOLDER == viewType) {
                    if (deviceFolderGroupBean.getFolder() != null) {
                        activity.showFolderDialog(deviceFolderGroupBean);
                    }
                } else if (DeviceFolderGroupBean.TYPE_GROUP == viewType){
                    // A group row opens only when the bean carries both the group and a device.
                    if (deviceFolderGroupBean.getGroup() != null && deviceFolderGroupBean.getDevice() != null){
                        activity.startGroupWebView(deviceFolderGroupBean);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Returning true consumes the long press, so nothing further handles it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return deviceFolderGroupList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return deviceFolderGroupList.get(position).getType();
    }

    /**
     * Shows logo and name, then chooses the online source. When LAN control is enabled, a device
     * counts as online only if its LAN client exists and reports online. Otherwise the bean's own
     * isOnline flag decides. Offline rows are drawn at 40 percent opacity and online rows at full
     * opacity. Both values are set explicitly, so recycled rows never keep an earlier alpha.
     */
    private void bindDevicesItem(DeviceBean deviceBean, DevicesViewHolder devicesViewHolder) {

        devicesViewHolder.itemView.setClickable(true);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(deviceBean.getLogo(), devicesViewHolder.img_icon, options);
        devicesViewHolder.tv.setText(deviceBean.getName());

        if (Hekr.getHekrLANControl().isLANControlEnabled()) {
            String devTid = deviceBean.getDevTid();
            IHekrDeviceClient iHekrDeviceClient = Hekr.getHekrLANControl().getDeviceClient(devTid);
            if (iHekrDeviceClient != null && iHekrDeviceClient.isOnline()){
                devicesViewHolder.itemView.setAlpha(1.0f);
                devicesViewHolder.tv_state.setText(activity.getText(R.string.adapter_online));
            } else {
                devicesViewHolder.itemView.setAlpha(0.4f);
                devicesViewHolder.tv_state.setText(activity.getText(R.string.adapter_offline));
            }
        } else {
            if (deviceBean.isOnline()) {
                devicesViewHolder.itemView.setAlpha(1.0f);
                devicesViewHolder.tv_state.setText(activity.getText(R.string.adapter_online));
            } else {
                devicesViewHolder.itemView.setAlpha(0.4f);
                devicesViewHolder.tv_state.setText(activity.getText(R.string.adapter_offline));
            }
        }
    }
}
