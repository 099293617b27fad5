package me.welvelor.hummingbird.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.welvelor.hummingbird.R;

/**
 * A group row (layout_item_group): its name, how many devices it holds and the icon of one of them.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_name;
    public TextView tv_number;
    public ImageView img_icon;

    public GroupViewHolder(View itemView) {
        super(itemView);
        // Looked up once here; the adapter sets name, count and icon through these public fields.
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_number = (TextView) itemView.findViewById(R.id.tv_number);
        img_icon = (ImageView) itemView.findViewById(R.id.img_icon);
    }
}
