// Stand-in for RecyclerViewHelper's RVHAdapter: the adapter side of drag and swipe.
package github.nisrulz.recyclerviewhelper;

public interface RVHAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, int direction);
}
