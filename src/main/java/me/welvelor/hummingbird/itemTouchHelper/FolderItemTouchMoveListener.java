package me.welvelor.hummingbird.itemTouchHelper;

import android.support.v7.widget.RecyclerView;

/**
 * Hears that a dragged row of a folder was let go.
 */
public interface FolderItemTouchMoveListener {

    /**
     * The row at position (its holder) was dragged and let go.
     */
    void onItemMoveOver(RecyclerView.ViewHolder holder, int position);
}
