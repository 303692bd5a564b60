/*
 * Lists Category items as checkable rows and keeps a running count of how many are selected. The
 * count starts from the items' selected flags in the constructor. After that, each row tap flips
 * the tapped Category's flag in the shared list, swaps the check icon and adjusts the count by
 * one. It then reports the new count and position to the optional OnSelectionChangedListener.
 * Callers read the final choices back through getItems, which returns the same list the taps
 * modified.
 */
package app.adapters;

import app.model.Category;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;

import app.util.ColorUtils;

public class EditCategoryAdapter extends RecyclerView.Adapter<EditCategoryAdapter.EditCategoryViewHolder>{


    Context context;
    ArrayList<Category> items;
    /**
     * Counted from the list when the adapter is made, then adjusted by clicks.
     */
    int selectedCount = 0;
    private OnSelectionChangedListener listener;


    public EditCategoryAdapter(Context context, ArrayList<Category> items) {
        this.context = context;
        this.items = items;
        for (Category item : items) {
            if (item.isSelected()) selectedCount+=1;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EditCategoryViewHolder holder, int position) {
        // The icon comes from the item's own selected flag, so a recycled holder never keeps the
        // previous row's check state.
        holder.updateCheckState(position);

        Category item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getDescription());
        // Theme mode 1 uses white text and other modes use font_title; both dim the subtitle to
        // 70% opacity.
        if (PreferenceManager.getThemeMode() == 1) {
            holder.titleView.setTextColor(Color.WHITE);
            holder.subtitleView.setTextColor(Color.WHITE);
            holder.subtitleView.setAlpha(0.7f);
        } else {
            holder.titleView.setTextColor(ColorUtils.getColor(context, R.color.font_title));
            holder.subtitleView.setTextColor(ColorUtils.getColor(context, R.color.font_title));
            holder.subtitleView.setAlpha(0.7f);
        }




    }

    @NonNull
    @Override
    public EditCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.edit_category_item, parent, false);
        return new EditCategoryViewHolder(view);
    }

    public ArrayList<Category> getItems(){
        return items;
    }

    public class EditCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView, subtitleView;
        ImageView checkIcon;

        public EditCategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.textView11);
            subtitleView = itemView.findViewById(R.id.textView12);
            checkIcon = itemView.findViewById(R.id.imageView7);

            // The holder itself handles taps, so the tapped row is found through
            // getAdapterPosition at click time rather than from a position captured at bind.
            itemView.setOnClickListener(this);
        }

        void updateCheckState(int position){
            if (items.get(position).isSelected()){
                checkIcon.setImageResource(R.drawable.ic_check);
            } else {
                checkIcon.setImageResource(R.drawable.ic_gcheck);
            }
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            if (items.get(adapterPosition).isSelected()){
                selectedCount-=1;
                checkIcon.setImageResource(R.drawable.ic_gcheck);
                items.get(adapterPosition).setSelected(false);
                if (listener != null)
                    listener.onSelectionChanged(selectedCount, adapterPosition);
            } else {
                selectedCount+=1;
                checkIcon.setImageResource(R.drawable.ic_check);
                items.get(adapterPosition).setSelected(true);
                if (listener != null)
                    listener.onSelectionChanged(selectedCount, adapterPosition);
            }
        }
    }


    /**
     * Can be set or replaced at any time; taps made while it is null still change the flag and the
     * count but report nothing.
     */
    public void setListener(OnSelectionChangedListener l){
        this.listener = l;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int count, int position);
    }
}
