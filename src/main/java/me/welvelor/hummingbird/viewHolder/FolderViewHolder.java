package me.welvelor.hummingbird.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.welvelor.hummingbird.R;

/**
 * A folder row (layout_item_folder): its name and how many devices it holds.
 */
public class FolderViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_name;
    public TextView tv_number;

    public FolderViewHolder(View itemView) {
        super(itemView);
        // Looked up once here; the adapter writes these public fields while binding.
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_number = (TextView) itemView.findViewById(R.id.tv_number);
    }
}
