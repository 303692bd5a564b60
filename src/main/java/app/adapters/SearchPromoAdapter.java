/*
 * Lists promoted features in a RecyclerView. Each row shows an image loaded with Glide, plus name,
 * description, country and language, and an author looked up in a map of JSON details. The layout
 * follows the theme mode when a row is created, and the row is filled on bind. Tapping a row
 * passes the feature's id and slug to the optional listener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.zenverix.app.models.FeatureInfo;

import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPromoAdapter extends RecyclerView.Adapter<SearchPromoAdapter.PromoViewHolder> {

    public interface OnPromoClickListener {
        void onPromoClick(String featureId, String slug);
    }

    private Context context;
    private ArrayList<FeatureInfo> items;
    /**
     * JSON details keyed by each item's key; the author shown comes from the entry's "name" field.
     */
    private HashMap<String, JSONObject> detailsByKey;
    private OnPromoClickListener listener;

    public SearchPromoAdapter(Context context, ArrayList<FeatureInfo> items,
                              HashMap<String, JSONObject> detailsByKey,
                              OnPromoClickListener listener) {
        this.context = context;
        // Kept by reference, so changes to the caller's list appear once the adapter is notified.
        this.items = items;
        this.detailsByKey = detailsByKey;
        this.listener = listener;
    }

    private void onItemClick(FeatureInfo item, View view) {
        if (listener != null) {
            listener.onPromoClick(item.getId(), item.getSlug());
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(PromoViewHolder holder, int position) {
        FeatureInfo item = items.get(position);
        // The image address is built from the item's id alone.
        String imageUrl = String.format("https://app.example/features/%s.jpg", item.getId());
        Glide.with(this.context)
                .load(imageUrl)
                .into(holder.imageView);

        // The author stays blank when the item has no details entry. It also stays blank when the
        // entry lacks "name": getString then throws, and the exception is only printed.
        String author = "";
        try {
            JSONObject detail = detailsByKey.get(item.getKey());
            if (detail != null) {
                author = detail.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set on every bind so a recycled row reports the item it now shows, not an earlier one.
        holder.itemView.setOnClickListener(v -> onItemClick(item, v));
        holder.nameView.setText(item.getName());
        holder.authorView.setText(author);
        holder.descriptionView.setText(item.getDescription());
        holder.countryView.setText(item.getCountry());
        holder.languageView.setText(item.getLanguage());
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Theme mode 1 picks the dark layout. It is read only when a row is created, so existing
        // rows keep their layout.
        int layout = PreferenceManager.getThemeMode() == 1
                ? R.layout.search_promo_dark
                : R.layout.search_promo;
        View view = LayoutInflater.from(this.context).inflate(layout, parent, false);
        return new PromoViewHolder(view);
    }

    /**
     * Looks up the six views once per row, so both layouts must contain these ids.
     */
    public static class PromoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView authorView;
        TextView descriptionView;
        TextView languageView;
        TextView countryView;

        public PromoViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.top_image);
            this.nameView = view.findViewById(R.id.name);
            this.authorView = view.findViewById(R.id.author);
            this.descriptionView = view.findViewById(R.id.descrip);
            this.languageView = view.findViewById(R.id.lang);
            this.countryView = view.findViewById(R.id.country);
        }
    }
}
