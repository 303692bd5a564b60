/*
 * Displays subscribed podcasts as square-artwork tiles with a title and subtitle, three across the
 * screen width after 72 dp of spacing. The image size is fixed when each holder is created, and
 * Glide loads the artwork on bind. Colours follow the theme mode read on every bind. Tile taps
 * hand the SubscribedPodcast to the listener given through setListener.
 */
package app.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;

import app.data.SubscribedPodcast;
import app.util.ColorUtils;

public class SubscriptAdapter extends RecyclerView.Adapter<SubscriptAdapter.SubscriptViewHolder> {

    private OnSubscriptClickListener listener;
    private Context context;
    private ArrayList<SubscribedPodcast> items;

    public SubscriptAdapter(Context context, ArrayList<SubscribedPodcast> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriptViewHolder holder, int position) {
        SubscribedPodcast subscript = items.get(position);

        Glide.with(context).load(subscript.getImageUrl()).into(holder.imageView);

        holder.titleView.setText(subscript.getTitle());
        holder.subtitleView.setText(subscript.getSubtitle());
        // Theme mode 1 uses white for both lines; other modes use font_title.
        if (PreferenceManager.getThemeMode() == 1) {
            holder.titleView.setTextColor(ColorUtils.getColor(context, R.color.white));
            holder.subtitleView.setTextColor(ColorUtils.getColor(context, R.color.white));
        } else {
            holder.titleView.setTextColor(ColorUtils.getColor(context, R.color.font_title));
            holder.subtitleView.setTextColor(ColorUtils.getColor(context, R.color.font_title));
        }
        // The lambda captures this bind's podcast, so a recycled tile reports the podcast it was
        // last bound to.
        holder.itemView.setOnClickListener(view -> {
            onSubscriptClicked(subscript, view);
        });

    }

    private void onSubscriptClicked(SubscribedPodcast subscript, View view) {
        // There is no null check here, so a tap before setListener throws a NullPointerException.
        listener.onSubscriptSelected(subscript);
    }

    @Override
    public SubscriptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.subscript_item, parent, false);

        // A 1080-pixel screen at density 3 is 360 dp wide, which gives (360 − 72) / 3 = 96 dp per
        // side and converts back to 288 px after rounding.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int colw = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpWidth - 72) / 3, displayMetrics));

        ImageView image = view.findViewById(R.id.imageView2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colw, colw);

        // These params replace whatever size subscript_item gives the image, so every tile uses
        // the computed square.
        image.setLayoutParams(params);

        return new SubscriptViewHolder(view);
    }

    /**
     * The click handler reads this field at tap time, so replacing it affects tiles already bound.
     */
    public void setListener(OnSubscriptClickListener listener) {
        this.listener = listener;
    }

    public static class SubscriptViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView titleView, subtitleView;

        public SubscriptViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView2);
            titleView = itemView.findViewById(R.id.textView9);
            subtitleView = itemView.findViewById(R.id.textView10);
        }
    }

    public interface OnSubscriptClickListener {
         void onSubscriptSelected(SubscribedPodcast subscribedPodcast);
    }
}
