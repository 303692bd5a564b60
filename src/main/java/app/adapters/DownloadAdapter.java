/*
 * Shows offline episodes with title, artwork, a status-dependent body line and buttons, and
 * forwards opens and deletions to a DownloadActionListener. Rows with status 1 also hook into the
 * OfflineDownloader singleton. Binding such a row calls onDownloadFinished for the item and
 * registers the holder's progress listener under the episode URL. Progress and error reports then
 * rewrite that row. Each holder remembers the URL it currently shows in fileName, and its listener
 * drops reports for any other URL. Dark or light row layouts are chosen at inflation from the
 * theme mode.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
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

import java.util.Date;
import java.util.List;

import app.model.DownloadProgress;
import app.data.OfflineEpisode;
import app.support.OfflineDownloader;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    Context context;
    List<OfflineEpisode> items;
    private DownloadActionListener listener;

    public DownloadAdapter(Context context, List<OfflineEpisode> items, DownloadActionListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The layout is fixed when the holder is created; later binds only swap its content.
        if (PreferenceManager.getThemeMode() == 1) {
            view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.download_item_dark, parent, false);

        } else {
            view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.download_item, parent, false);
        }
        return new DownloadViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
        final OfflineEpisode item = items.get(position);
        Log.d("ADAPTER", item.getStatus() + " " + item.getUrl());
        Date publishedAt = item.getPublishedAt();

        // Title, body and image all open the item, so every part of the row except the buttons
        // acts as one open target.
        holder.titleView.setOnClickListener(v -> {
            onTitleClicked(item, v);
        });
        holder.bodyView.setOnClickListener(v -> {
            onBodyClicked(item, v);
        });
        holder.imageView.setOnClickListener(v -> {
            onImageClicked(item, v);
        });

        // Cleared on each bind so a recycled row does not show the previous item's percentage.
        holder.progressText.setText("");
        // Must be set before the listener is registered below, because the listener filters
        // reports by comparing their URL against this field.
        holder.fileName = item.getUrl();
        // Status 1 shows the broken-link text. Any other status shows how long ago the episode was
        // published, or nothing when that date is null.
        if (item.getStatus() == 1) {
            holder.bodyView.setText(holder.bodyView.getContext().getString(R.string.download_linkbroken));
        } else {
            holder.bodyView.setText(publishedAt == null ? "" : formatTimeAgo(publishedAt));
        }

        holder.titleView.setText(item.getTitle());
        Glide.with(context).load(item.getImageUrl()).into(holder.imageView);
        // Status 0 shows only the delete button; status 1 shows the progress text and the clear
        // button. Both buttons end in onItemDeleted.
        switch (item.getStatus()){
            case 0:
                holder.progressText.setVisibility(View.GONE);
                holder.clearButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);

                holder.deleteButton.setOnClickListener(v -> {
                    onDeleteClicked(item, v);
                });
                break;
            case 1:
                OfflineDownloader.getInstance(context).onDownloadFinished(context, item);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.clearButton.setVisibility(View.VISIBLE);

                holder.clearButton.setOnClickListener(v ->{
                    onClearDownloadClicked(item, v);
                });

                // The listener belongs to the holder, not the episode. A recycled holder registers
                // again under its new item's file name and ignores its old one's reports.
                OfflineDownloader.getInstance(context).addListener(item.getUrl(), holder.getProgressListener());
                break;
        }
    }


    @SuppressLint("DefaultLocale")
    private String formatTimeAgo(Date publishedAt){
        if (publishedAt == null)
            return "";
        else {
            Date now = new Date();
            long mins = (now.getTime() - publishedAt.getTime()) / 1000 / 60;
            long hours = mins / 60;
            long days = hours / 24;
            long weeks = days / 7;
            if (weeks > 1){
                return String.format("%d %s ago", (int)weeks, "weeks");
            } else if (weeks == 1){
                return String.format("%d %s ago", (int)weeks, "week");
            } else if (days > 1){
                return String.format("%d %s ago", (int)days, "days");
            } else if (days > 0){
                return String.format("%d %s ago", (int)days, "day");
            } else if(hours > 1){
                return String.format("%d %s ago", (int)hours, "hours");
            } else if (hours > 0){
                return String.format("%d %s ago", (int)hours, "hour");
            } else if (mins > 1){
                return String.format("%d %s ago", (int)mins, "minutes");
            } else if (mins > 0){
                return String.format("%d %s ago", (int)mins, "minute");
            } else {
                return String.format("%d %s ago", 1, "minute");
            }
        }
    }

    /**
     * Needs a non-null listener, as do the other click handlers below; the constructor stores
     * whatever it is given.
     */
    private void onTitleClicked(OfflineEpisode item, View v) {
        listener.onItemOpened(item);
    }

    private void onBodyClicked(OfflineEpisode item, View v) {
        listener.onItemOpened(item);
    }

    private void onImageClicked(OfflineEpisode item, View v) {
        listener.onItemOpened(item);
    }

    private void onDeleteClicked(OfflineEpisode item, View v) {
        listener.onItemDeleted(item);
    }
    private void onClearDownloadClicked(OfflineEpisode item, View v) {
        listener.onItemDeleted(item);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView, bodyView, progressText;
        private ImageView imageView, deleteButton, clearButton;
        private String fileName;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.top_image);
            titleView = itemView.findViewById(R.id.top_title);
            bodyView = itemView.findViewById(R.id.top_body);
            progressText = itemView.findViewById(R.id.txt_ime);
            deleteButton = itemView.findViewById(R.id.delete);
            clearButton = itemView.findViewById(R.id.clear_download);
        }

        /**
         * The callbacks write into this holder's row, for the item it currently shows only.
         */
        private OfflineDownloader.DownloadListener progressListener = new OfflineDownloader.DownloadListener() {
            @SuppressLint({"SetTextI18n", "DefaultLocale"})
            @Override
            public void onProgress(String url, DownloadProgress progress) {
                if (!url.equals(fileName)) return;
                progressText.setText(percentOf(progress) + "%");
                bodyView.setText(bodyView.getContext().getString(R.string.downloading));
                // Hides the clear button that the status-1 bind showed, for as long as progress
                // reports arrive.
                clearButton.setVisibility(View.GONE);
            }

            @Override
            public void onError(String url, String message) {
               if (!url.equals(fileName)) return;
               // The error message replaces the body line until the next bind or progress report.
               bodyView.setText(message);
            }
        };

        public OfflineDownloader.DownloadListener getProgressListener() {
            return progressListener;
        }

    }

    /**
     * Computes downloaded over total in float and truncates to a whole percent: 250 of 1000 gives
     * 0.25, then 25, and 999 of 1000 gives 99 rather than 100. A total of zero yields NaN or
     * infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
     */
    public String percentOf(DownloadProgress progress){
        float d = progress.downloaded*1.0f / progress.total*1.0f;
        float p = d * 100;
        return String.valueOf((int)p);
    }


    /**
     * Opening comes from title, body or image taps; deletion comes from either the delete or the
     * clear button.
     */
    public interface DownloadActionListener {
        void onItemOpened(OfflineEpisode item);
        void onItemDeleted(OfflineEpisode item);
    }
}
