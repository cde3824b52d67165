// Stand-in for RecyclerViewHelper's RVHItemTouchHelperCallback: an ItemTouchHelper.Callback that
// passes drags and swipes on to an RVHAdapter.
package github.nisrulz.recyclerviewhelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class RVHItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final RVHAdapter adapter;
    private final boolean longPressDragEnabled;
    private final boolean swipeLeft;
    private final boolean swipeRight;

    public RVHItemTouchHelperCallback(RVHAdapter adapter, boolean isLongPressDragEnabled,
                                      boolean isItemViewSwipeEnabledLeft,
                                      boolean isItemViewSwipeEnabledRight) {
        this.adapter = adapter;
        this.longPressDragEnabled = isLongPressDragEnabled;
        this.swipeLeft = isItemViewSwipeEnabledLeft;
        this.swipeRight = isItemViewSwipeEnabledRight;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        if (swipeLeft)
            swipeFlags |= ItemTouchHelper.LEFT;
        if (swipeRight)
            swipeFlags |= ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition(), direction);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeLeft || swipeRight;
    }
}
