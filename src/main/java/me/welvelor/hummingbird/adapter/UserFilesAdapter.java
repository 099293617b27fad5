/*
 * Shows a list of user file entries as RecyclerView rows, each an image loaded asynchronously from
 * the entry's CDN URL into the holder's imageView, using display options built once in the
 * constructor.
 */
package me.welvelor.hummingbird.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.welvelor.hekrsdk.bean.UserFileBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.viewHolder.UserFileViewHolder;

/**
 * 我的文件 -> adapter
 */

public class UserFilesAdapter extends RecyclerView.Adapter<UserFileViewHolder> {

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * Public and read directly on every bind and count, so whoever changes it must also notify the
     * adapter.
     */
    public List<UserFileBean.ContentBean> list;

    public UserFilesAdapter(Context context, List<UserFileBean.ContentBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        // The logo resource stands in while loading and on failure; images are cached in memory
        // and on disk, decoded as RGB_565 and loaded after a 100 ms delay.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_hekr_logo)
                .showImageOnFail(R.mipmap.ic_hekr_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
    }

    @Override
    public UserFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_user_files,parent,false);
        return new UserFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserFileViewHolder holder, int position) {
        UserFileBean.ContentBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(bean.getFileCDNUrl(), holder.imageView, options);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
