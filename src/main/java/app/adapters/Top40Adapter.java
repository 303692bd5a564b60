/*
 * Lists chart entries with a rank number, artwork, title and body, coloured by the theme mode read
 * on each bind. Every row is rebuilt from the ChartItem at its position alone, so the adapter
 * holds no state besides the list, context and listener. A tap on a row reports through
 * ChartClickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;

import com.zenverix.app.models.ChartItem;
import app.util.ColorUtils;
import com.zenverix.app.listeners.ChartClickListener;

public class Top40Adapter extends RecyclerView.Adapter<Top40Adapter.Top40ViewHolder> {

    ChartClickListener itemListener;
    Context context;
    ArrayList<ChartItem> items;

    public Top40Adapter(Context context, ArrayList<ChartItem> items, ChartClickListener listener){
        this.context = context;
        this.items = items;
        this.itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull Top40ViewHolder holder, int position) {
        final ChartItem item = items.get(position);
        Glide.with(context).load(item.getImageUrl()).into(holder.imageView);

        // Shows the item's own rank value, not the row position, so list order and displayed rank
        // are independent.
        holder.rankView.setText(String.valueOf(item.getRank()));
        holder.titleView.setText(item.getTitle());
        holder.bodyView.setText(item.getBody());
        // Theme mode 1 uses the sky colour for the rank and white text. Other modes use googleblue
        // for the rank and font_title for the text.
        if (PreferenceManager.getThemeMode() == 1) {
            holder.rankView.setTextColor(ColorUtils.getColor(context, R.color.sky));
            holder.titleView.setTextColor(ColorUtils.getColor(context, R.color.white));
            holder.bodyView.setTextColor(ColorUtils.getColor(context, R.color.white));
        } else {
            holder.rankView.setTextColor(ColorUtils.getColor(context, R.color.googleblue));
            holder.titleView.setTextColor(ColorUtils.getColor(context, R.color.font_title));
            holder.bodyView.setTextColor(ColorUtils.getColor(context, R.color.font_title));
        }
        // Reports the item's iTunes id, feed URL and bind-time position. Nothing is sent when no listener is
        // set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    // The position is the one passed to this bind call, captured in the click
                    // handler, not read from the holder at tap time.
                    itemListener.onItemSelected(item.getItunesId(), item.getFeedUrl(), position);
                }
            }
        });
    }

    @NonNull
    @Override
    public Top40ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves both themes; only the colours set on bind change.
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.top40_gl_item, parent, false);
        return new Top40ViewHolder(view);
    }

    public static class Top40ViewHolder extends RecyclerView.ViewHolder{

        TextView rankView, titleView, bodyView;
        ImageView imageView;

        public Top40ViewHolder(View itemView) {
            super(itemView);

            rankView = itemView.findViewById(R.id.number);
            imageView = itemView.findViewById(R.id.top_image);
            titleView = itemView.findViewById(R.id.top_title);
            bodyView = itemView.findViewById(R.id.top_body);
        }
    }
}
