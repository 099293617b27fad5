package me.welvelor.hummingbird.itemTouchHelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets a folder's rows be dragged (after a long press) in any direction; when a dragged row is let
 * go, the listener hears of it with the row's position.
 */
public class FolderItemTouchCallback extends ItemTouchHelper.Callback {
    private final FolderItemTouchMoveListener listener;
    private RecyclerView.ViewHolder dragged;

    public FolderItemTouchCallback(FolderItemTouchMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed in all four directions; swipe flags 0 keep rows from being swiped away,
        // so onSwiped is never called.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    /**
     * Rows keep their order.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refusing every move keeps the adapter's order during the drag; only the release is
        // reported.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // Kept because the idle call that follows passes no holder.
            dragged = viewHolder;
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && dragged != null) {
            RecyclerView.ViewHolder released = dragged;
            // Cleared first, so a second idle call reports nothing.
            dragged = null;
            // A row removed while dragged has no position and is not reported.
            if (released.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemMoveOver(released, released.getAdapterPosition());
            }
        }
    }
}
