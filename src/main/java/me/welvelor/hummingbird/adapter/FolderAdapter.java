/*
 * Lists the devices inside one folder and lets a device be dragged out of it. Each row is a device
 * row bound like the main list, and a click opens that device's web view in ScrollingActivity. A
 * drag ends in onItemMoveOver. That method checks the last vertical position stored through setUpY
 * against the height of the given container view. If the position lies outside it, the activity is
 * asked to move the device from the folder to the root. setUpY must therefore be called before
 * onItemMoveOver for the check to use the current position.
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

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.bean.DeviceFolderGroupBean;
import me.welvelor.hummingbird.itemTouchHelper.FolderItemTouchMoveListener;
import me.welvelor.hummingbird.viewHolder.DevicesViewHolder;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IHekrDeviceClient;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FolderItemTouchMoveListener {

    private DeviceFolderGroupBean folderDeviceBean;
    private ScrollingActivity activity;
    private LayoutInflater inflater;
    /**
     * Container whose height is the vertical bound for deciding whether a dragged item left the
     * folder.
     */
    private View view;
    /**
     * Last vertical position passed to setUpY. It starts at 0, which lies inside the bound.
     */
    private int mUpY;
    private DisplayImageOptions options;

    public FolderAdapter(ScrollingActivity activity, DeviceFolderGroupBean deviceFolderGroupBean, View view) {
        folderDeviceBean = deviceFolderGroupBean;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.view = view;
        mUpY = 0;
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

        View v = inflater.inflate(R.layout.layout_item_devices, parent, false);
        return new DevicesViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Reads the device straight from the folder's list. getItemCount already returns 0 when
        // that list is null, so no row is bound then.
        final DeviceBean deviceBean = folderDeviceBean.getDevices().get(position);
        bindDevicesItem(deviceBean, (DevicesViewHolder) holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                activity.startWebView(deviceBean);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == folderDeviceBean.getDevices() ? 0 : folderDeviceBean.getDevices().size();
    }

    /**
     * Acts only when mUpY is above 0 or below the container's height. For example, with a height
     * of 800, an mUpY of -10 or 900 moves the device out, while 400 leaves it in the folder.
     */
    @Override
    public void onItemMoveOver(RecyclerView.ViewHolder holder, int position) {
        if (mUpY < 0 || mUpY > view.getHeight()) {
            //移动到了外面.就更改folder
            String folderId = folderDeviceBean.getFolder().getFolderId();
            DeviceBean deviceBean = folderDeviceBean.getDevices().get(position);
            // Hands the folder id, the device and the whole folder bean to the activity, which
            // performs the move.
            activity.moveDeviceFromFolderToRoot(folderId, deviceBean, folderDeviceBean);
        }
    }

    /**
     * Same binding as the main list. LAN control, when enabled, decides the online state through
     * the device client, and otherwise the bean's flag does. Offline rows are drawn at 0.4 alpha
     * and online rows at 1.0.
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

    /**
     * Records the vertical position that onItemMoveOver compares against the container bounds.
     */
    public void setUpY(int upY) {
        mUpY = upY;
    }
}
