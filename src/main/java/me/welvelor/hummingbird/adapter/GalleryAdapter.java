/*
 * Binds a list of NewDeviceBean items to RecyclerView rows, each showing a device logo, a circular
 * status background and a corner marker image. onCreateViewHolder inflates the row and looks up
 * its three views once, storing them on the ViewHolder. onBindViewHolder then sets the status look
 * from the bean's bind result code, starts an asynchronous logo load with the shared display
 * options, and attaches a click handler. Clicks reach the OnItemClickListener only for rows bound
 * after setOnItemClickListener was called.
 */
package me.welvelor.hummingbird.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.litesuits.android.log.Log;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.widget.CircleImageView;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so callers that change the list must notify the adapter for
     * rows and count to update.
     */
    private List<NewDeviceBean> data;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private DisplayImageOptions options;

    /**
     * Takes effect only on the next bind, because the click handler is attached in
     * onBindViewHolder.
     */
    public void setOnItemClickListener(
            OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public GalleryAdapter(Context context, List<NewDeviceBean> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        // Shared by every row: the logo resource stands in while loading, on failure and for an
        // empty URI; RGB_565 stores two bytes per pixel instead of four, and loading waits 100 ms
        // after the request.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.mipmap.ic_hekr_logo)
                .showImageForEmptyUri(R.mipmap.ic_hekr_logo)
                .showImageOnLoading(R.mipmap.ic_hekr_logo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        View view = mInflater.inflate(
                R.layout.activity_index_gallery_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.cImg = (CircleImageView) view.findViewById(R.id.circle_bg);
        holder.mImg = (ImageView) view
                .findViewById(R.id.id_index_gallery_item_image);
        holder.rtImg = (ImageView) view.findViewById(R.id.rt_img);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder,
                                               final int position) {
        if (null != data && !data.isEmpty()) {
            // Code 1 shows the failure colour and makes the marker visible, and code 0 shows the
            // success colour and hides it; any other code leaves both views as the recycled holder
            // last had them.
            if (data.get(position).getBindResultCode() == 1) {
                Log.i("onBindViewHolder","data:"+data.get(position).toString());
                viewHolder.cImg.setImageDrawable(ContextCompat.getDrawable(context,R.color.config_fail_device));
                viewHolder.rtImg.setVisibility(View.VISIBLE);
            }
            if (data.get(position).getBindResultCode() == 0) {
                viewHolder.cImg.setImageDrawable(ContextCompat.getDrawable(context,R.color.config_success_device));
                viewHolder.rtImg.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(data.get(position).getLogo(), viewHolder.mImg, options);
        }

        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Enter and exit bracket the listener call so the tracing agent can record the
                    // click.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Reports the position captured when the row was bound, not the holder's
                    // current adapter position.
                    mOnItemClickListener.onItemClick(viewHolder.itemView,
                            position);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
    /**
     * Its three view fields are filled by onCreateViewHolder after construction, not by the
     * constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder

    {
        ImageView mImg;
        CircleImageView cImg;
        ImageView rtImg;

        public ViewHolder(View itemView)

        {
            super(itemView);
        }

    }
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
