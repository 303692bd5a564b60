/*
 * Shows category images in a two-column grid where tapping a cell toggles its selection. The
 * constructor copies the items, counts those already selected and sizes cells from the screen
 * width. Binding sets each cell's size and margins from its position, and shows the tick and
 * overlay from the item's flag. Taps flip the flag on the item, update the running count and
 * report the count and position to an optional listener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import models.CategoryItem2;

import app.support.AppUtils;

import com.zenverix.app.R;

import java.util.ArrayList;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {

    /**
     * Holds one cell's views. As a non-static inner class it reads and changes the adapter's item
     * list, count and listener directly.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        ImageView tickIcon;
        LinearLayout selectionOverlay;

        public CategoryViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageView2);
            this.tickIcon = view.findViewById(R.id.tricker);
            this.selectionOverlay = view.findViewById(R.id.selectionImage);

            view.setOnClickListener(this);
        }

        /**
         * Called on every bind, so a recycled cell never keeps a previous item's selection look.
         * An unselected item hides the tick and takes the overlay out of layout.
         */
        void updateSelection(int position) {
            if (CategoryAdapter2.this.items.get(position).isSelected()) {
                this.tickIcon.setVisibility(View.VISIBLE);
                this.selectionOverlay.setVisibility(View.VISIBLE);
            } else {
                this.tickIcon.setVisibility(View.INVISIBLE);
                this.selectionOverlay.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // Toggles the flag and the views in place without notifying the adapter, keeping
            // selectedCount in step with the flags. The listener gets the count after the change:
            // with 2 selected, deselecting one reports 1.
            if (CategoryAdapter2.this.items.get(position).isSelected()) {
                CategoryAdapter2.this.selectedCount--;
                this.tickIcon.setVisibility(View.INVISIBLE);
                this.selectionOverlay.setVisibility(View.INVISIBLE);
                CategoryAdapter2.this.items.get(position).setSelected(false);

                if (CategoryAdapter2.this.listener != null) {
                    CategoryAdapter2.this.listener.onSelectionChanged(CategoryAdapter2.this.selectedCount, position);
                }
            } else {
                CategoryAdapter2.this.selectedCount++;
                this.tickIcon.setVisibility(View.VISIBLE);
                this.selectionOverlay.setVisibility(View.VISIBLE);
                CategoryAdapter2.this.items.get(position).setSelected(true);

                if (CategoryAdapter2.this.listener != null) {
                    CategoryAdapter2.this.listener.onSelectionChanged(CategoryAdapter2.this.selectedCount, position);
                }
            }
        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedCount, int position);
    }

    private Context context;
    /**
     * Static, so every instance shares these sizes and each construction overwrites them from the
     * current screen.
     */
    private static int columnWidth;
    private static int itemHeight;
    private ArrayList<CategoryItem2> items = new ArrayList<>();
    private OnSelectionChangedListener listener;
    /**
     * Number of items whose flag is set; it starts from the items passed in and changes by one per
     * tap.
     */
    private int selectedCount = 0;

    /**
     * Scales dp by the display density and truncates: at density 2.625, 65dp is 170.625, so 170px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public CategoryAdapter2(Context context, ArrayList<CategoryItem2> items) {
        this.context = context;
        // Copies the references into the adapter's own list, so later changes to the caller's list
        // don't reach it, while the items themselves, with their selection flags, are shared.
        this.items.clear();
        this.items.addAll(items);
        for (CategoryItem2 item : items) {
            if (item.isSelected()) selectedCount++;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        // Example: a 1080px-wide screen at density 2.625 leaves 1080 - 170 = 910px, giving 455px
        // columns and cells (int)(455 × 1.11) = 505px tall.
        int screenWidth = metrics.widthPixels;
        int contentWidth = screenWidth - dpToPx(context, 65);
        columnWidth = contentWidth / 2;
        itemHeight = (int) (columnWidth * 1.11);
    }

    /**
     * Returns the live internal list, so its selection flags reflect taps.
     */
    public ArrayList<CategoryItem2> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.updateSelection(position);
        CategoryItem2 item = items.get(position);
        holder.selectionOverlay.setSelected(true);
        AppUtils.loadImage(item.getImageUrl(), holder.imageView);

        // The cast requires a GridLayoutManager. Positions are placed assuming two columns, with
        // even indexes on the left.
        ViewGroup.MarginLayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        params.height = itemHeight;
        params.width = columnWidth;

        // Set left margin based on column (odd = right column)
        if (position % 2 == 1) {
            // Position 3 is row 1, right column: 7dp left margin, no top margin, 18dp bottom
            // margin.
            params.leftMargin = dpToPx(context, 7);
        } else {
            params.leftMargin = 0;
        }

        params.rightMargin = 0;
        params.bottomMargin = dpToPx(context, 18);

        // Set top margin based on row
        int row = position / 2;
        if (row == 0) {
            // Only the first row gets top spacing; every other row relies on the bottom margin of
            // the row above.
            params.topMargin = dpToPx(context, 18);
        } else {
            params.topMargin = 0;
        }

        holder.itemView.setLayoutParams(params);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_items, parent, false);
        return new CategoryViewHolder(view);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
