/*
 * Runs a full-screen player for a list of podcast episodes, showing the one chosen by index and
 * driving playback through a bound background audio service. The list and index come from the
 * launching intent. onStart binds the service, and its connection callback hands the service the
 * playlist; onStop unbinds and clears the service field. Playback state reaches the screen in two
 * ways: a broadcast receiver, registered between onResume and onPause, calls refreshPlayerUi, and
 * updateProgress reposts itself every second while audio plays. Controls call into the service,
 * while download, history and close actions start other activities and finish this one.
 */
package com.zenverix.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.joooonho.SelectableRoundedImageView;
import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.media.BackgroundAudioService;
import com.zenverix.app.utils.PreferenceManager;

import app.support.AppUtils;
import app.support.OfflineDownloader;
import app.support.CrashReporter;
import app.support.AssetReader;

import com.zenverix.app.model.Episode;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import app.data.OfflineEpisode;
import app.data.PodcastRepository;

/**
 * All view and listener setup depends on episodes being non-null; when the intent lacks the list,
 * onCreate skips it all, and the lifecycle methods skip binding and the receiver.
 */
public class PlayingActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used for inflating the bottom sheet, dp conversion and
     * sharing, so it is null before onCreate runs.
     */
    private Context appContext;

    private ImageView playPauseButton, previousButton, nextButton, infoButton, shareButton, speedButton, closeButton;
    private TextView titleView, subtitleView, positionView, durationView;
    private SelectableRoundedImageView artworkView;
    private ConstraintLayout rootLayout;
    private SeekBar seekBar;

    private View openHistoryButton;

    private ConstraintLayout titleContainer;

    /**
     * Filled from the intent in onCreate and otherwise null; episodeIndex is also set only there,
     * so every lookup in this class reads the same episodes.get(episodeIndex).
     */
    private ArrayList<Episode> episodes;
    private int episodeIndex;

    /**
     * Filled in findViews; screenHeight is in physical pixels and decides whether the artwork gets
     * extra margins.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
    int screenHeight = 0;

    /**
     * Constructed on the main thread, where activities are created, so the posted progress ticks
     * run there and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Non-null only between onServiceConnected and onStop or onServiceDisconnected; each method
     * here that uses it checks for null first.
     */
    private BackgroundAudioService audioService;

    /**
     * isSeeking is true while the user drags the seek bar, so updateProgress doesn't move the
     * thumb under their finger. wasStarted records that the playlist has already been handed over
     * with the start flag, and it survives recreation through the saved instance state.
     */
    private boolean isSeeking = false;
    private boolean wasStarted = false;

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult rechecks
     * the permission itself rather than reading this code.
     */
    int permissionRequestCode = 1;
    String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A single shared Runnable, so removeCallbacks in updateProgress can cancel exactly the
     * pending tick before posting a new one.
     */
    private final Runnable progressUpdater = this::updateProgress;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder returned by the service is its LocalBinder.
            BackgroundAudioService.LocalBinder binder = (BackgroundAudioService.LocalBinder) service;
            audioService = binder.getService();
            audioService.registerActivity(PlayingActivity.this);

            // The start flag is true only on this instance's first connection; wasStarted keeps it
            // false after rebinding in onStart or after recreation. When setPlaylist returns
            // false, the views are refreshed directly from the service here.
            boolean started = audioService.setPlaylist(episodes, !wasStarted, episodeIndex);
            if (!started) {
                refreshPlayerUi();
            }
            wasStarted = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process goes away, not on unbindService, which
            // is why onStop clears the field itself.
            audioService = null;
        }
    };

    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matches, case-insensitively, the one action the filter in onResume registers; each
            // such broadcast redraws progress, icons and duration.
            if (action != null && action.equalsIgnoreCase(PreferenceManager.newMessageAction)) {
                refreshPlayerUi();
            }
        }
    };

    /**
     * Puts the list in a nested Bundle under "objects", stored as the extra "extra", and the index
     * as "position". onCreate reads these same keys, so both places must change together. Each
     * Episode must be serializable for the list to travel in the intent.
     */
    public static Intent createIntent(Context context, ArrayList<Episode> episodes, int index) {
        Intent intent = new Intent(context, PlayingActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("objects", episodes);
        intent.putExtra("extra", args);
        intent.putExtra("position", index);
        return intent;
    }

    /**
     * Opens the history screen for the current episode with FLAG_ACTIVITY_NO_HISTORY, so that
     * screen is not kept on the back stack once left, then finishes this player.
     */
    private void openHistory(View view) {
        Intent intent = HistoryActivity.createIntent(this, episodes.get(episodeIndex));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Handles three cases: while playing it stops playback; when loaded but not playing it
     * resumes; otherwise it hands the playlist to the service again with the start flag set.
     */
    private void onPlayPauseClicked(View view) {
        if (audioService == null) return;

        if (audioService.isPlaying()) {
            audioService.stopPlayback();
        } else if (audioService.isPrepared()) {
            audioService.play();
        } else {
            audioService.setPlaylist(episodes, true, episodeIndex);
        }
    }

    private void onNextClicked(View view) {
        if (audioService != null) {
            audioService.fastForward();
        }
    }

    private void onPreviousClicked(View view) {
        if (audioService != null) {
            audioService.rewind();
        }
    }

    private void onShareClicked(View view) {
        shareEpisode();
    }

    /**
     * Downloads only when storage permission is already granted. Otherwise it asks for permission,
     * and onRequestPermissionsResult retries downloadEpisode once the user grants it.
     */
    private void onDownloadClicked(View view) {
        int permissionCheck = ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            if (episodes.get(episodeIndex) != null) {
                downloadEpisode(episodes.get(episodeIndex));
            }
        } else {
            ActivityCompat.requestPermissions((Activity) view.getContext(), storagePermissions, permissionRequestCode);
        }
    }

    private void onArtworkClicked(View view) {
        openEpisodeWebPage();
    }

    private void onTitleClicked(View view) {
        openEpisodeWebPage();
    }

    private void onSubtitleClicked(View view) {
        openEpisodeWebPage();
    }

    private void onCloseClicked(View view) {
        exitPlayer();
    }

    /**
     * The service picks the next speed, and the icon is redrawn from whatever speed it then
     * reports.
     */
    private void onSpeedClicked(View view) {
        if (audioService == null) return;
        audioService.cycleSpeed();
        updateSpeedIcon();
    }

    /**
     * Builds a page address from the current episode's id and hands it to whichever app handles
     * ACTION_VIEW.
     */
    private void openEpisodeWebPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://podcasts.example/p/" + episodes.get(episodeIndex).getId()));
        startActivity(intent);
    }

    /**
     * Redraws everything from the service's state; called by the broadcast receiver and by the
     * service connection.
     */
    private void refreshPlayerUi() {
        updateProgress();
        updatePlayIcon();
        updateSpeedIcon();
        updateDurationText();
    }

    /**
     * Progress is a percentage: a position of 90,000 ms in a 360,000 ms episode gives 90,000 * 100
     * / 360,000 = 25. The 100L keeps the product in long arithmetic until the final cast.
     */
    private void updateProgress() {
        if (audioService != null) {
            if (!isSeeking && audioService.isPrepared()) {
                seekBar.setProgress((int) (getCurrentPosition() * 100L / getDuration()));
                updatePositionText(getCurrentPosition());
            }
        }

        // Cancelling first keeps at most one tick queued however often this runs. The next tick is
        // posted only while playing, so pausing or losing the service stops the loop until a later
        // refresh.
        handler.removeCallbacks(progressUpdater);
        if (audioService != null && audioService.isPlaying()) {
            handler.postDelayed(progressUpdater, 1000);
        }
    }

    private long getCurrentPosition() {
        return audioService == null ? 0 : audioService.getCurrentPosition();
    }

    /**
     * Returns 1 instead of 0 when no service is bound, so callers that divide by it never divide
     * by zero.
     */
    private long getDuration() {
        return audioService == null ? 1 : audioService.getDuration();
    }

    private void seekTo(long position) {
        if (audioService != null) {
            audioService.seekTo(position);
        }
    }

    /**
     * formatTime returns null only for negative positions, and those leave the text unchanged.
     */
    private void updatePositionText(long position) {
        String timeString = formatTime(position);
        if (timeString != null) {
            positionView.setText(timeString);
        }
    }

    private void updateDurationText() {
        if (audioService != null && audioService.isPrepared()) {
            String timeString = formatTime(getDuration());
            if (timeString != null) {
                durationView.setText(timeString);
            }
        }
    }

    private void shareEpisode() {
        AssetReader.shareEpisode(appContext, episodes.get(episodeIndex).mp3Link, episodes.get(episodeIndex).getTitle(),
                episodes.get(episodeIndex).getImageUrl(), episodes.get(episodeIndex).getId(), episodes.get(episodeIndex).getPodcastId());
    }

    // Episode download
    public void downloadEpisode(Episode episode) {
        // Links starting with "sapp" skip the download lookup and go straight to the
        // completed-downloads screen.
        if (episode.getLink().startsWith("sapp")) {
            Intent intent = new Intent(PlayingActivity.this, MainActivity.class);
            intent.putExtra("whichFragment", "DownloadCompleteFragment");
            startActivity(intent);
            finish();
            return;
        }

        // Looks up the stored offline record by the episode's link; the observer below reacts to
        // the first value and stops observing as it finishes the activity.
        LiveData<OfflineEpisode> offlineEpisodeLiveData = PodcastRepository.getInstance(this).observeEpisodeByMp3Link(episode.getLink());
        // Removes any pending entry keyed by this title before observing, so the pending check in
        // handleOfflineEpisode sees the list without it.
        OfflineDownloader.getInstance(PlayingActivity.this).removePendingDownload(episode.getTitle());

        offlineEpisodeLiveData.observe(PlayingActivity.this, offlineEpisode -> handleOfflineEpisode(episode, offlineEpisodeLiveData, offlineEpisode));
    }

    /**
     * Runs on each value the LiveData emits, but after the first it removes all observers and
     * finishes, so in effect it runs once. It always opens MainActivity, and the "whichFragment"
     * extra picks the progress or completed screen. That extra is left out when the title is
     * already pending or when a permission request is made instead.
     */
    private void handleOfflineEpisode(Episode episode, LiveData<OfflineEpisode> offlineEpisodeLiveData, OfflineEpisode offlineEpisode) {
        CrashReporter.logWarning("Playing activity", "getOfflineEpisodeFromLink");
        Intent intent = new Intent(PlayingActivity.this, MainActivity.class);
        if (offlineEpisode == null) {
            if (!OfflineDownloader.getInstance(PlayingActivity.this).getPendingDownloads().contains(episode.getTitle())) {
                int permissionCheck = ContextCompat.checkSelfPermission(PlayingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    String fileName = OfflineDownloader.getInstance(PlayingActivity.this).generateFileName();
                    // The file name and the download id from this queueing are stored in the
                    // episode record added next, which links the record to its download.
                    long downloadId = OfflineDownloader.getInstance(PlayingActivity.this).enqueueDownload(getApplicationContext(), offlineEpisode, episode.mp3Link, fileName);
                    String id = episode.getId();
                    String artworkLink = episode.getImageUrl();
                    PodcastRepository.getInstance(this).addEpisode(episode.getPodcastId(), id, episode.getLink(), fileName, episode.getTitle(), episode.getDescription(), artworkLink, episode.getDurationText(), downloadId, episode.getShowTitle());
                    intent.putExtra("whichFragment", "DownloadProgressFragment");
                } else {
                    ActivityCompat.requestPermissions(PlayingActivity.this, storagePermissions, permissionRequestCode);
                }
            }
        } else {
            // Status 1 counts as still downloading; any other status is treated as finished.
            if (offlineEpisode.getStatus() == 1) {
                intent.putExtra("whichFragment", "DownloadProgressFragment");
            } else {
                intent.putExtra("whichFragment", "DownloadCompleteFragment");
            }
        }
        startActivity(intent);
        // Removing the observers before finish keeps later emissions from starting MainActivity
        // again.
        offlineEpisodeLiveData.removeObservers(PlayingActivity.this);
        finish();
    }

    /**
     * While dragging, only the position text follows the thumb; the service seeks once, on
     * release.
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    long newPosition = getDuration() / 100 * progress;
                    updatePositionText(newPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                int progress = seekBar.getProgress();
                long duration = getDuration();
                // The remainder of duration / 100 is dropped first: for 250,000 ms at 40 percent,
                // 2,500 * 40 = 100,000 ms.
                long newPosition = (duration / 100) * progress;
                seekTo(newPosition);
            }
        };
    }

    private void findViews() {
        // Screen height is read in physical pixels, so the 1920 threshold below depends on display
        // resolution, not density.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        rootLayout = findViewById(R.id.constraintLayoutView);
        artworkView = findViewById(R.id.imageView21);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) artworkView.getLayoutParams();
        // Extra vertical margins around the artwork on tall screens
        if (screenHeight > 1920) {
            // 30 dp converted by dpToPx: at 480 dpi that is 30 * 3 = 90 px, applied to both top
            // and bottom.
            int px = (int) dpToPx(30, appContext);
            params.setMargins(0, px, 0, px);
            artworkView.setLayoutParams(params);
        }

        openHistoryButton = findViewById(R.id.openhistory);
        titleView = findViewById(R.id.textView49);

        titleContainer = findViewById(R.id.marqueeParent);
        subtitleView = findViewById(R.id.textView0z5);
        infoButton = findViewById(R.id.imageView28);

        playPauseButton = findViewById(R.id.imageView22);
        closeButton = findViewById(R.id.imageView20);

        positionView = findViewById(R.id.textView52);
        durationView = findViewById(R.id.textView53);

        seekBar = findViewById(R.id.listener);
        speedButton = findViewById(R.id.imageView27);
        // Placeholder text that bindEpisodeDetails replaces with "00:00".
        positionView.setText("0");

        nextButton = findViewById(R.id.imageView23);
        previousButton = findViewById(R.id.imageView24);
        shareButton = findViewById(R.id.imageView29);

        // The download button is only wired here and is not kept as a field.
        ImageView downloadButton = findViewById(R.id.imageView26);
        shareButton.setOnClickListener(this::onShareClicked);
        downloadButton.setOnClickListener(this::onDownloadClicked);
        artworkView.setOnClickListener(this::onArtworkClicked);
        titleView.setOnClickListener(this::onTitleClicked);
        subtitleView.setOnClickListener(this::onSubtitleClicked);
    }

    /**
     * Only 1, 1.5, 2 and 0.5 have icons; any other speed leaves the last icon in place. Theme mode
     * 1, the mode for which onCreate loads the dark layout, uses the component drawables.
     */
    private void updateSpeedIcon() {
        if (audioService == null) return;
        
        float speed = audioService.getPlaybackSpeed();
        
        if (speed == 1f) {
            if (PreferenceManager.getThemeMode() == 1) {
                speedButton.setBackgroundResource(R.drawable.ic_component_1);
            } else {
                speedButton.setBackgroundResource(R.drawable.ic_1x);
            }
        } else if (speed == 1.5) {
            if (PreferenceManager.getThemeMode() == 1) {
                speedButton.setBackgroundResource(R.drawable.ic_component_1_5);
            } else {
                speedButton.setBackgroundResource(R.drawable.ic_1_5x);
            }
        } else if (speed == 2f) {
            if (PreferenceManager.getThemeMode() == 1) {
                speedButton.setBackgroundResource(R.drawable.ic_component_2);
            } else {
                speedButton.setBackgroundResource(R.drawable.ic_2x);
            }
        } else if (speed == 0.5) {
            if (PreferenceManager.getThemeMode() == 1) {
                speedButton.setBackgroundResource(R.drawable.ic_component_dark_5);
            } else {
                speedButton.setBackgroundResource(R.drawable.ic__5x);
            }
        }
    }

    /**
     * The history button works even without a current episode; the remaining controls are wired
     * only when the entry at episodeIndex is non-null.
     */
    private void setupListeners() {
        openHistoryButton.setOnClickListener(this::openHistory);

        if (episodes == null || episodes.get(episodeIndex) == null) return;

        playPauseButton.setOnClickListener(this::onPlayPauseClicked);
        infoButton.setOnClickListener(this::showBottomSheet);
        closeButton.setOnClickListener(this::onCloseClicked);
        seekBar.setOnSeekBarChangeListener(createSeekBarListener());
        speedButton.setOnClickListener(this::onSpeedClicked);
        nextButton.setOnClickListener(this::onNextClicked);
        previousButton.setOnClickListener(this::onPreviousClicked);
    }

    BottomSheetDialog bottomSheet;
    AutofitTextView bottomSheetTitle;

    /**
     * Shows the sheet built once in setupBottomSheet; it is never rebuilt, so it keeps the details
     * bound then.
     */
    private void showBottomSheet(View view) {
        bottomSheet.show();
    }

    /**
     * Built in onCreate from the current episode's title and HTML description; LinkMovementMethod
     * makes the description's links tappable.
     */
    public void setupBottomSheet() {
        View sheetView = LayoutInflater.from(appContext).inflate(R.layout.bottom_sheet_dialog, null);

        bottomSheet = new BottomSheetDialog(appContext);
        bottomSheet.setContentView(sheetView);

        ConstraintLayout bottomLayout = bottomSheet.findViewById(R.id.bottom_background);

        bottomSheetTitle = bottomSheet.findViewById(R.id.textView43);
        bottomSheetTitle.setText(episodes.get(episodeIndex).getTitle());

        TextView descriptionView = bottomSheet.findViewById(R.id.textView51);
        descriptionView.setText(Html.fromHtml(episodes.get(episodeIndex).getDescription()));
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView shareEye = bottomSheet.findViewById(R.id.imageView25);
        // Hidden with INVISIBLE, so the icon still takes up its space in the sheet's layout.
        shareEye.setVisibility(View.INVISIBLE);

        // Theme mode 1 gets the dark background with white text and yellow links; any other mode
        // gets the light one.
        if (PreferenceManager.getThemeMode() == 1) {
            bottomLayout.setBackgroundResource(R.drawable.bottom_dark_drawble);
            bottomSheetTitle.setTextColor(ContextCompat.getColor(appContext, R.color.white));
            descriptionView.setTextColor(ContextCompat.getColor(appContext, R.color.white));
            descriptionView.setLinkTextColor(ContextCompat.getColor(appContext, R.color.yellow));
        } else {
            bottomLayout.setBackgroundResource(R.drawable.bottom_background);
            bottomSheetTitle.setTextColor(ContextCompat.getColor(appContext, R.color.dark));
            descriptionView.setTextColor(ContextCompat.getColor(appContext, R.color.dark));
            descriptionView.setLinkTextColor(ContextCompat.getColor(appContext, R.color.edit));
        }
    }

    /**
     * Shows pause while the service reports playing and play otherwise, including when no service
     * is bound.
     */
    public void updatePlayIcon() {
        if (audioService != null && audioService.isPlaying()) {
            if (PreferenceManager.getThemeMode() == 1) {
                playPauseButton.setImageResource(R.drawable.ic_yellow_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_pause_button);
            }
        } else {
            if (PreferenceManager.getThemeMode() == 1) {
                playPauseButton.setImageResource(R.drawable.ic_yellow_play);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_paly_button);
            }
        }
    }

    private void bindEpisodeDetails() {
        if (episodes.get(episodeIndex) == null) return;

        titleView.setText(episodes.get(episodeIndex).getTitle());
        // Episodes whose id starts with "X" get no share button.
        if (episodes.get(episodeIndex).getId().startsWith("X")) shareButton.setVisibility(View.GONE);
        Rect textBounds = new Rect();
        // Measures the full title text's width in pixels for the comparison posted below.
        titleView.getPaint().getTextBounds(titleView.getText().toString(), 0, titleView.getText().length(), textBounds);
        // TextView marquee scrolling runs only while the view is selected, so this starts it when
        // the layout uses a marquee.
        titleView.setSelected(true);

        // Compared once the container is laid out; before that its width is 0.
        titleContainer.post(() -> {
            // A title narrower than its container switches to END ellipsizing.
            if (textBounds.width() < titleContainer.getWidth()) {
                titleView.setEllipsize(TextUtils.TruncateAt.END);
            }
        });

        subtitleView.setText(episodes.get(episodeIndex).getSubtitle());
        // Shows the episode's own duration text first; updateDurationText replaces it with the
        // service's value once playback is prepared.
        durationView.setText(episodes.get(episodeIndex).getDurationText());
        positionView.setText("00:00");

        // Loads the artwork as a bitmap so Palette can sample its colours; AppUtils.themeColor
        // turns the palette into the screen's background colour.
        Glide.with(this).asBitmap().load(episodes.get(episodeIndex).getImageUrl()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                artworkView.setImageBitmap(resource);
                int color = AppUtils.themeColor(Palette.from(resource).generate());
                rootLayout.setBackgroundColor(color);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * densityDpi / 160 is the number of pixels per dp: at 320 dpi, 30 dp gives 60 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Takes milliseconds; negative input returns null, which callers skip. Under an hour, 754,000
     * ms becomes 754 s and prints 12:34. From an hour up, 3,725,000 ms becomes 3725 s and prints
     * 1:02:05, with the hour unpadded.
     */
    public String formatTime(long length) {
        String timeString = null;
        StringBuilder durationString = new StringBuilder();

        if (length < 0) return null;

        long singleDurationMinute = 60;
        long singleDurationHour = 60 * singleDurationMinute * 1000;

        // the hour check is done on milliseconds, before converting to seconds
        boolean underOneHour = singleDurationHour > length;

        length /= 1000;

        if (underOneHour) {
            // format == 00:00
            durationString.append(String.format("%02d:%02d", length / 60, length % 60));
            timeString = durationString.toString();
        } else {
            // format == 00:00:00
            durationString.append(String.format("%d:%02d:%02d", (length / 3600) % 24, (length / 60) % 60, length % 60));
            timeString = durationString.toString();
        }

        return timeString;
    }

    /**
     * When this is the task's root activity, finishing alone would leave the app, so MainActivity
     * is started first.
     */
    private void exitPlayer() {
        if (isTaskRoot()) {
            startActivity(new Intent(PlayingActivity.this, MainActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the close button.
        exitPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is chosen by theme mode, so both layouts must contain every id that findViews
        // looks up.
        if (PreferenceManager.getThemeMode() == 1) {
            setContentView(R.layout.activity_dark_playing);
        } else {
            setContentView(R.layout.activity_now_playing);
        }

        appContext = this;

        // Without the "extra" bundle, episodes stays null and none of the views below are set up.
        if (getIntent().hasExtra("extra")) {
            Bundle args = getIntent().getBundleExtra("extra");
            episodes = (ArrayList<Episode>) args.getSerializable("objects");
            episodeIndex = getIntent().getIntExtra("position", 0);
        }

        // Restoring wasStarted means a recreated activity binds with the start flag false.
        if (savedInstanceState != null) {
            wasStarted = savedInstanceState.getBoolean("wasStartedAlready", false);
        }

        if (episodes != null) {
            findViews();
            setupListeners();
            bindEpisodeDetails();
            setupBottomSheet();
        }
    }

    @Override
    protected void onPause() {
        // Uses the same condition as the registration in onResume, so the receiver is unregistered
        // only when it was registered.
        if (episodes != null) unregisterReceiver(playerReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores requestCode and grantResults and rechecks the permission directly; when it is
        // granted, the download restarts for the current episode.
        if (ContextCompat.checkSelfPermission(PlayingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && episodes.get(episodeIndex) != null) {
            downloadEpisode(episodes.get(episodeIndex));
        }
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PreferenceManager.newMessageAction);
        // Without a list no views were found, so there is nothing to refresh.
        if (episodes != null) registerReceiver(playerReceiver, intentFilter);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("wasStartedAlready", wasStarted);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a list (see onCreate) there is nothing to play, so the service is not bound.
        if (episodes == null) return;
        // Stores the current artwork URL in preferences each time the screen starts.
        PreferenceManager.setPodImgUrl(episodes.get(episodeIndex).getImageUrl());
        Intent intent = new Intent(this, BackgroundAudioService.class);
        // Bound in onStart and unbound in onStop, so each return to the foreground reconnects and
        // calls setPlaylist again.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (episodes == null) return;
        unbindService(serviceConnection);
        // Unbinding reports no disconnection, so the field is cleared here; the progress tick then
        // stops, and onStart's new connection starts it again.
        audioService = null;
    }
}
