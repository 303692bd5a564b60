package scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the list is scrolled near its end. It asks once, then waits until
 * setItemCount reports more items; when a page adds nothing, it asks no more until reset.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /** How close to the last row the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int itemCount = 0;
    private boolean loading = false;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (loading || dy <= 0) return;
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (lastVisible + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            loading = true;
            onLoadMore();
        }
    }

    /** The number of items now loaded; more than before ends the wait for a page. */
    public void setItemCount(int count) {
        if (count > itemCount) loading = false;
        itemCount = count;
    }

    /** Starts over, as for a list emptied to be filled again. */
    public void reset() {
        itemCount = 0;
        loading = false;
    }
}
