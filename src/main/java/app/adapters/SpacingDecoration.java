/*
 * Sets item offsets for a RecyclerView from a spacing value and a layout type. getItemOffsets
 * passes the layout manager, the item's adapter position and the state's item count to
 * applyOffsets. applyOffsets resolves type -1 on first use and keeps the result in the field.
 */
package app.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds spacing around items. A layout type of -1 picks the type from the
 * layout manager on first use; type 2 is a grid.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private int layoutType;

    public SpacingDecoration(int spacing, int layoutType) {
        this.spacing = spacing;
        this.layoutType = layoutType;
    }

    /**
     * A grid manager gives 2; any other gives 0 if it scrolls horizontally and 1 otherwise.
     */
    private int resolveLayoutType(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            return 2;
        }
        return layoutManager.canScrollHorizontally() ? 0 : 1;
    }

    private void applyOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int itemPosition, int itemCount) {
        if (layoutType == -1) {
            layoutType = resolveLayoutType(layoutManager);
        }

        // Types 0 and 1 put half the spacing on each side along one axis, so adjacent items
        // together get one full gap; other type values add no offset.
        switch (layoutType) {
            case 0: {
                outRect.top = spacing / 2;
                outRect.bottom = spacing / 2;
                break;
            }
            case 1: {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
                break;
            }
            case 2: {
                if (layoutManager instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                    // With 7 items and 3 spans there are (7 + 2) / 3 = 3 rows. Item 5 ends a row,
                    // so it gets right spacing; item 6 is in the last row, so it gets bottom
                    // spacing. Every item gets left and top spacing. If type 2 is set but the
                    // manager is not a grid, no offsets are added.
                    int rowCount = (itemCount + spanCount - 1) / spanCount;

                    outRect.left = spacing;
                    outRect.right = (itemPosition % spanCount == spanCount - 1) ? spacing : 0;
                    outRect.top = spacing;
                    outRect.bottom = (itemPosition / spanCount == rowCount - 1) ? spacing : 0;
                }
                break;
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        int totalItems = state.getItemCount();
        applyOffsets(outRect, parent.getLayoutManager(), position, totalItems);
    }
}
