/*
 * Shows podcasts as tiles with artwork, name and author, each artwork square sized so three of
 * them plus fixed margins fit the screen width. Taps go to a ChartClickListener with the channel
 * id, feed URL and position. The item list is the caller's own object, and addItems and clearItems
 * change it without notifying, so the caller has to trigger a rebind afterwards.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenverix.app.R;
import com.zenverix.app.model.Podcast;
import com.zenverix.app.listeners.ChartClickListener;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class SubscriptAdapter2 extends RecyclerView.Adapter<SubscriptAdapter2.SubscriptHolder> {

    /**
     * The same list object the caller passed in, so outside changes show here too.
     */
    ArrayList<Podcast> items;
    public Context context;
    private ChartClickListener listener;

    public SubscriptAdapter2(Context context, ArrayList<Podcast> items, ChartClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public static class SubscriptHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView subtitleView;

        public SubscriptHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView2);
            titleView = view.findViewById(R.id.textView9);
            subtitleView = view.findViewById(R.id.textView10);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends to the shared list with no notify call. The caller must notify the adapter for new
     * rows to appear.
     */
    public void addItems(List<Podcast> list) {
        items.addAll(list);
    }

    public void clearItems (){
        this.items.clear();
    }

    /**
     * Binds the text, artwork and theme colours. Title alpha is set to 0.7 on every bind, and
     * theme mode 1 uses white for both lines.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(SubscriptHolder holder, int position) {
        Podcast current = items.get(position);
        holder.titleView.setText(current.getName());
        holder.subtitleView.setText(current.getAuthor());
        Glide.with(context).load(current.getImageUrl()).into(holder.imageView);

        if (PreferenceManager.getThemeMode() == 1) {
            holder.titleView.setTextColor(Color.WHITE);
            holder.subtitleView.setTextColor(Color.WHITE);
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.font_title));
            holder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.font_title));
        }

        holder.titleView.setAlpha((float)0.7);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the position captured when the row was bound, and only if a listener
                    // was given.
                    listener.onItemSelected(current.getChannelId(), current.getFeedUrl(), position);
                }
            }
        });
    }

    @NonNull
    @Override
    public SubscriptAdapter2.SubscriptHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.subscript_item, parent, false);

        SubscriptAdapter2.SubscriptHolder holder = new SubscriptAdapter2.SubscriptHolder(view);
        // The artwork side is the screen width in dp minus 72 dp, divided by three, converted back
        // to pixels. For example, 1080 px at density 2.625 is about 411.4 dp; minus 72 gives
        // 339.4, and dividing by 3 gives 113.1 dp, which is about 297 px.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (displayMetrics.widthPixels / displayMetrics.density -72)/3, displayMetrics));
        ImageView imageview = view.findViewById(R.id.imageView2);
        // Replaces the image's layout params with a square of that computed side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px,px);
        imageview.setLayoutParams(params);
        return holder;
    }

}
