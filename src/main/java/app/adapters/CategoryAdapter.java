/*
 * Binds a list of Category2 groups into rows. Each row shows a title, an explore button and a
 * nested three-column grid of the group's items. The explore button reports the group's title and
 * id through OnCategoryClickListener. Taps inside the grid go to the ChartClickListener, which is
 * passed down into each nested SubscriptAdapter2. Text and tint colours follow the theme mode read
 * from PreferenceManager on every bind.
 */
package app.adapters;

import app.model.Category2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;

import app.util.ColorUtils;
import com.zenverix.app.listeners.ChartClickListener;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private OnCategoryClickListener categoryListener;
    Context context;
    ArrayList<Category2> items;
    private ChartClickListener itemListener;

    public CategoryAdapter(Context context, ArrayList<Category2> items, ChartClickListener listener, OnCategoryClickListener clickListener){
        this.context = context;
        this.items = items;
        this.categoryListener = clickListener;
        this.itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category2 item = items.get(position);
        holder.titleView.setText(item.getTitle());

        // Set visible on every bind, so a recycled row always shows the button.
        holder.exploreButton.setVisibility(View.VISIBLE);
        holder.exploreButton.setOnClickListener(v -> {
            onCategoryClicked(item, v);
        });

        // Theme mode 1 gets a white title and a white button tint. Other modes get the font_title
        // colour for the title and leave the button tint as it is.
        if (PreferenceManager.getThemeMode() == 1) {
            holder.titleView.setTextColor(Color.WHITE);
            holder.exploreButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));

        } else {
            holder.titleView.setTextColor(ColorUtils.getColor(context, R.color.font_title));
        }


        // A fresh nested adapter and grid manager are built on every bind, so the inner grid
        // always shows this group's items even when the row view is recycled from another group.
        SubscriptAdapter2 adapter = new SubscriptAdapter2(context, item.getItems(), itemListener);
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        holder.subcategoryList.setLayoutManager(manager);
        holder.subcategoryList.setAdapter(adapter);

    }

    private void onCategoryClicked(Category2 item, View v) {
        // A null category listener turns explore taps into no-ops.
        if (categoryListener != null) {
            categoryListener.onCategorySelected(item.getTitle(), item.getId());
        }
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(context)
                .inflate(R.layout.subcategories_item, parent, false);
        return new CategoryViewHolder(v);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        RecyclerView subcategoryList;
        ImageView exploreButton;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.textView8);
            subcategoryList = itemView.findViewById(R.id.item_subcategory);
            exploreButton = itemView.findViewById(R.id.explore_it);
        }
    }

    /**
     * Receives the title and id of the group whose explore button was tapped.
     */
    public interface OnCategoryClickListener{
        void onCategorySelected(String title, String categoryId);
    }
}
