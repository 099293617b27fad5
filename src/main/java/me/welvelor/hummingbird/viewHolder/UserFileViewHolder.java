/*
 * Finds the picture view once, when the holder is made; an adapter sets the image through the
 * public field each time it binds the row.
 */
package me.welvelor.hummingbird.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import me.welvelor.hummingbird.R;

/**
 * One of the user's files (item_user_files): its picture.
 */
public class UserFileViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public UserFileViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.img_file);
    }
}
