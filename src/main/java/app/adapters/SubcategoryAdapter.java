/*
 * Shows subcategory titles as a single-choice chip row and remembers the chosen row in
 * selectedPosition, which starts at the first row. A tap reports the item's id to the listener and
 * moves the selection. It then asks RecyclerView to rebind the old and new rows so their colours
 * swap between the filled and outlined styles. The item list is the one the caller passed in;
 * addItems grows it and clearItems empties it.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import app.model.SubcategoryItem;

public class SubcategoryAdapter extends RecyclerView.Adapter<SubcategoryAdapter.SubcategoryViewHolder> {

    private OnSubcategoryListener listener;
    private Context context;
    private ArrayList<SubcategoryItem> items;
    private int selectedPosition = 0; // First item selected by default


    public SubcategoryAdapter(Context context, ArrayList<SubcategoryItem> items, OnSubcategoryListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }



    @NonNull
    @Override
    public SubcategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Theme mode 1 inflates explore_sub_item; any other mode inflates explore_sub_item_dark.
        int layoutResId = PreferenceManager.getThemeMode() == 1 ? R.layout.explore_sub_item : R.layout.explore_sub_item_dark;
        View view = LayoutInflater
                .from(context)
                .inflate(layoutResId, parent, false);
        return new SubcategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(List<SubcategoryItem> items){
        this.items.addAll(items);
        // notifyDataSetChanged rebinds every row, so the new items appear with the current
        // selection styling.
        notifyDataSetChanged();
    }

    public void clearItems(){
        // Resets the selection to the first row and clears the list without a change notice, so
        // the view refreshes only on a later addItems or other notify call.
        selectedPosition = 0;
        items.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull SubcategoryViewHolder holder, int position) {
        SubcategoryItem item = items.get(position);

        // The selected row gets a filled background and the others an outline, each in a
        // theme-specific colour pair.
        if(selectedPosition == position){
            if (PreferenceManager.getThemeMode() == 1) {
                holder.titleView.setTextColor(context.getColor(R.color.dark));
                holder.titleView.setBackground(context.getDrawable(R.drawable.rounded_border_dark));
            } else {
                holder.titleView.setTextColor(Color.WHITE);
                holder.titleView.setBackground(context.getDrawable(R.drawable.rounded_border));
            }


        } else {

            if (PreferenceManager.getThemeMode() == 1) {
                holder.titleView.setTextColor(context.getColor(R.color.sonnet_yellow));
                holder.titleView.setBackground(context.getDrawable(R.drawable.rounded_border_stroke_dark));
            } else{
                holder.titleView.setTextColor(context.getColor(R.color.googleblue));
                holder.titleView.setBackground(context.getDrawable(R.drawable.rounded_border_stroke));
            }

        }

        holder.titleView.setText(item.getTitle());
        // The position is captured at bind time, and that bound index is what a tap stores as the
        // selection.
        holder.titleView.setOnClickListener(v -> {
            handleItemClick(item, position, v);
        });

    }

    private void handleItemClick(SubcategoryItem item, int position, View v) {
        // Without a listener the tap changes nothing, not even the highlight.
        if (listener != null){
            listener.onSubcategorySelected(item.getId());

            // With row 0 selected, tapping row 3 rebinds row 0 into the outlined style and row 3
            // into the filled one. Tapping the already selected row notifies it twice with no
            // visible change.
            int old = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(old);
            notifyItemChanged(selectedPosition);
        }
    }


    public static class SubcategoryViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;

        public SubcategoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.subcat_textview);
        }
    }


    public interface OnSubcategoryListener {
        public void onSubcategorySelected(Integer categoryId);
    }
}
