/*
 * Shows the listening history as a list of rows and lets the user replay an entry, clear the
 * history, or go back to the player. onCreate stores an optional Episode passed through
 * createIntent, picks light or dark layouts from the theme mode, wires the views and then
 * subscribes to the repository's history. initViews must run before loadHistory because
 * renderHistory writes into the container it sets up. Tapping a row or going back starts
 * PlayingActivity with a one-episode queue at index 0.
 */
package com.zenverix.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.EpisodePosition;
import app.data.PodcastRepository;
import com.zenverix.app.model.Episode;

public class HistoryActivity extends AppCompatActivity {

    private LinearLayout containerLayout;
    private com.google.android.material.bottomsheet.BottomSheetDialog clearHistorySheet;
    /**
     * Episode read from the "objects" entry of the "extra" bundle; stays null when the intent has
     * no such bundle, and is what going back replays.
     */
    private Episode historyItem;

    private void loadHistory(int rowLayoutRes) {
        // With this activity as lifecycle owner, renderHistory runs again on each history change,
        // always with the row layout chosen in onCreate.
        PodcastRepository.getInstance(this).getHistory()
                .observe(this, history -> renderHistory(rowLayoutRes, history));
    }

    private void playHistoryItem() {
        ArrayList<Episode> queue = new ArrayList<>();
        queue.add(historyItem);
        Intent intent = PlayingActivity.createIntent(this, queue, 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void onHistoryItemClicked(EpisodePosition position, View view) {
        // Rebuilds a playable Episode from the history entry, preferring a downloaded local file
        // over the remote audio URL; a null date stays null instead of becoming text.
        Episode episode = new Episode(
                position.getTitle(), position.getDescription(), position.getEpisodeId(),
                position.getDate() != null ? position.getDate().toString() : null, position.getDuration(),
                position.getLocalUrl() != null ? position.getLocalUrl() : position.getAudioUrl(),
                position.getPodcastName(), position.getImageUrl());
        episode.setPodcastId(position.getCollectionId());
        // Carrying the saved position over lets the player resume where the entry stopped.
        episode.setPosition(position.getPosition());

        ArrayList<Episode> queue = new ArrayList<>();
        queue.add(episode);
        Intent intent = PlayingActivity.createIntent(this, queue, 0);
        startActivity(intent);
    }

    private void renderHistory(int rowLayoutRes, List<EpisodePosition> episodePositionList) {
        // Clearing first keeps each update from stacking duplicate rows.
        containerLayout.removeAllViews();

        // Only the first two entries decide the order: if the first is older than the second, the
        // whole list is reversed in place, so Mon, Tue, Wed becomes Wed, Tue, Mon. With fewer than
        // two entries or a null date among the first two, the order is kept.
        if (episodePositionList.size() >= 2) {
            if (episodePositionList.get(0).getDate() != null
                    && episodePositionList.get(1).getDate() != null
                    && episodePositionList.get(0).getDate()
                            .before(episodePositionList.get(1).getDate())) {
                Collections.reverse(episodePositionList);
            }
        }

        for (EpisodePosition pos : episodePositionList) {
            View row = View.inflate(this, rowLayoutRes, null);
            // Each listener captures its own entry, so a tap replays exactly that row.
            row.setOnClickListener(v -> onHistoryItemClicked(pos, v));

            com.bumptech.glide.Glide.with(this)
                    .load(pos.getImageUrl())
                    .into((ImageView) row.findViewById(R.id.top_image));

            ((TextView) row.findViewById(R.id.top_title)).setText(pos.getTitle());
            ((TextView) row.findViewById(R.id.top_body)).setText(pos.getDescription());

            containerLayout.addView(row);
        }
    }

    private void onBackClicked(View v) {
        playHistoryItem();
    }

    private void onClearHistoryClicked(View v) {
        clearHistorySheet.show();
    }

    private void onConfirmClearClicked(View v) {
        PodcastRepository.getInstance(this).clearHistory();
        // Emptying the views right away clears the screen without waiting for the observer to
        // deliver the empty history.
        containerLayout.removeAllViews();
        clearHistorySheet.dismiss();
    }

    /**
     * Nests the episode in a bundle under "extra" and "objects"; onCreate reads back the same two
     * keys, so they must change together.
     */
    public static Intent createIntent(Context context, Episode episode) {
        Intent intent = new Intent(context, HistoryActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("objects", episode);
        intent.putExtra("extra", extras);
        return intent;
    }

    private void initViews() {
        containerLayout = findViewById(R.id.container);
        clearHistorySheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);

        findViewById(R.id.backlinear).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.clearhistory).setOnClickListener(v -> onClearHistoryClicked(v));

        View sheetView = LayoutInflater.from(this).inflate(R.layout.clearhistory_bottom_sheet, null);
        if (PreferenceManager.getThemeMode() == 1) {
            sheetView.findViewById(R.id.bottom_background).setBackgroundResource(R.drawable.bottom_dark_drawble);
            ((TextView) sheetView.findViewById(R.id.title)).setTextColor(getColor(R.color.white));
            ((TextView) sheetView.findViewById(R.id.desc)).setTextColor(getColor(R.color.white));
        }
        sheetView.findViewById(R.id.confirm).setOnClickListener(v -> onConfirmClearClicked(v));
        clearHistorySheet.setContentView(sheetView);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close this screen; it opens the player with
        // historyItem instead.
        playHistoryItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("extra")) {
            historyItem = (Episode) getIntent().getBundleExtra("extra").getSerializable("objects");
        }

        int rowLayout = R.layout.history_item;
        if (PreferenceManager.getThemeMode() == 1) {
            rowLayout = R.layout.history_item_dark;
        }

        if (PreferenceManager.getThemeMode() == 1) {
            setContentView(R.layout.activity_history_page_dark);
        } else {
            setContentView(R.layout.activity_history_page);
        }

        initViews();
        loadHistory(rowLayout);
    }
}
