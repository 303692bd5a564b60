/*
 * Binds podcasts to search-style rows showing artwork, title and author in the theme's colours,
 * and sends taps on the row or its title to an ItemClickListener. The listener is supplied through
 * setListener, not the constructor. Both click handlers call it without a null check, so it must
 * be set before any row is tapped.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.zenverix.app.R;
import com.zenverix.app.model.Podcast;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;

public class TopShowsAdapter extends RecyclerView.Adapter<TopShowsAdapter.TopShowHolder> {

    /**
     * The caller's list, held by reference. The row count and binding read it directly.
     */
    ArrayList<Podcast> items;
    /**
     * Stays null until setListener is called.
     */
    ItemClickListener listener;
    Context context;

    public TopShowsAdapter(Context context, ArrayList<Podcast> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public TopShowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
        return new TopShowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopShowHolder holder, int position) {

        Podcast item = items.get(position);
        Glide.with(context).load(item.getImageUrl()).into(holder.imageView);
        holder.titleView.setText(item.getTitle());
        holder.bodyView.setText(item.getAuthor());

        // Theme mode 1 gives white for both lines, and any other mode uses the font_title colour.
        if (PreferenceManager.getThemeMode() == 1) {
            holder.bodyView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.bodyView.setTextColor(ContextCompat.getColor(context, R.color.font_title));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.font_title));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });

        // Title taps report the same podcast as row taps do.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });


    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Can be called after construction. The click handlers read the field at tap time, so a
     * listener set later still takes effect.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(Podcast podcast);
    }

    /**
     * Holds the artwork, title and author views looked up in the search_item layout.
     */
    public static class TopShowHolder extends RecyclerView.ViewHolder {

        SelectableRoundedImageView imageView;
        TextView titleView;
        TextView bodyView;

        public TopShowHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.top_image);
            titleView = view.findViewById(R.id.top_title);
            bodyView = view.findViewById(R.id.top_body);
        }
    }



}
