/*
 * Looks up the row's three views once, when the holder is made, so an adapter can set them through
 * the public fields each time it binds a row.
 */
package me.welvelor.hummingbird.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.welvelor.hummingbird.R;

/**
 * A device row (layout_item_devices): its icon, name and online state.
 */
public class DevicesViewHolder extends RecyclerView.ViewHolder {
    public ImageView img_icon;
    public TextView tv;
    public TextView tv_state;

    public DevicesViewHolder(View itemView) {
        super(itemView);
        img_icon = (ImageView) itemView.findViewById(R.id.img_icon);
        tv = (TextView) itemView.findViewById(R.id.tv);
        tv_state = (TextView) itemView.findViewById(R.id.tv_state);
    }
}
