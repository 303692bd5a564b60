/*
 * Runs podcast playback as an Android service that owns an AudioPlayer, a media session and the
 * playback notification, and bound screens reach it through LocalBinder. setPlaylist picks the
 * episode, prepareSource resolves its file or stream and restores the saved position from
 * PodcastRepository, and play asks for audio focus before starting and moving to the foreground.
 * Player state changes flow through one listener into the session state, the notification and a
 * broadcast. A 30-second loop started in onCreate saves the position, records a listen past 20%
 * and, near the end, speaks a prompt and watches the accelerometer so that a shake picks the
 * neighbouring episode. closeService and onDestroy tear this down.
 */
package com.zenverix.app.media;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.data.EpisodePlay;
import app.data.EpisodePosition;
import app.data.PodcastRepository;
import app.data.SubscribedPodcast;
import app.support.LiveDataUtils;

import com.zenverix.app.model.Episode;

import playback.AudioFocusHelper;
import playback.PlaybackNotification;

import com.zenverix.app.ui.activity.PlayingActivity;
import com.zenverix.app.utils.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Also a SensorEventListener; the accelerometer is registered only after the end-of-episode
 * prompt, and a strong reading in onSensorChanged then announces the next episode.
 */
public class BackgroundAudioService extends Service implements SensorEventListener {
    private static final String TAG = BackgroundAudioService.class.getSimpleName();
    /**
     * Seconds the accelerometer stays registered after the end-of-episode prompt; 20 gives a 20000
     * ms window before the listener is removed.
     */
    private static int stopDelaySeconds = 20;// CONFIGURE TIMER HERE
    /**
     * Last bitmap delivered by loadArtwork and passed to each notification build; null until Glide
     * delivers one.
     */
    private Bitmap artwork = null;
    private AudioPlayer player = null;
    private AudioFocusHelper audioFocus;
    private ForegroundNotifier notifier;
    /**
     * The playlist together with index selects the current episode; mediaSource, podcastId and
     * episodeId are copied from that episode in setPlaylist.
     */
    private ArrayList<Episode> playlist;
    private int index = 0;
    private String mediaSource = "";
    private String podcastId = "";
    private String episodeId = "";
    /**
     * Shared with AudioFocusListener, which sets it when focus goes away, so regaining focus
     * resumes only playback that the loss interrupted.
     */
    boolean focusLost = false;
    private PlaybackStateCompat.Builder playbackStateBuilder;
    private MediaSessionCompat mediaSession;
    /**
     * Listen record made for the current episode; null means none yet, and setPlaylist clears it
     * so each new episode can be counted once.
     */
    private EpisodePlay listenRecord;
    /**
     * Saved-position record for the current episode, filled by syncPlayRecord and written by
     * savePosition; null before loading and after closeService.
     */
    private EpisodePosition playRecord;
    /**
     * Runs the first tick of the onCreate loop, the end-of-episode prompt and the sensor timeout;
     * onDestroy empties it.
     */
    private Handler handler = new Handler();
    /**
     * Period in ms of the save-and-listen loop started in onCreate.
     */
    private int progressIntervalMs = 30000;
    /**
     * Direction of the next episode: true moves to index + 1 and false to index - 1;
     * onSensorChanged sets it from the podcast's sort order.
     */
    private boolean playingForward = false;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

    /**
     * Carries progressTask and, after its first run, the onCreate loop; cancelProgressUpdates
     * removes only progressTask from it.
     */
    Handler progressHandler = new Handler();

    /**
     * Refreshes the notification and reschedules itself through updateProgress while playing.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            BackgroundAudioService.this.updateProgress();
        }
    };

    private void cancelProgressUpdates() {
        progressHandler.removeCallbacks(progressTask);
    }

    /**
     * Runs on an AsyncTask thread from prepareSource and returns the position in ms to seek to.
     * When the repository has no record for the current episode, a new one at position 0 is
     * inserted and the method calls itself to read the stored copy back, so the first play of an
     * episode starts at 0.
     */
    private long syncPlayRecord() {
        // With no playlist the result is 0, so playback starts at the beginning.
        if (playlist == null || playlist.size() < index) {
            return 0;
        }
        if (playlist == null) {
            return 0;
        }
        playRecord = PodcastRepository.getInstance(this).findPosition(playlist.get(index).getEpisodeId(), playlist.get(index).getPodcastId());
        if (playRecord == null) {
            playRecord = new EpisodePosition();
            // A mediaSource containing "sapp" is stored as a local file name and anything else as
            // a stream URL; prepareSource applies the same test.
            if (mediaSource.contains("sapp")) {
                playRecord.setLocalFile(mediaSource);
            } else {
                playRecord.setStreamUrl(mediaSource);
            }
            playRecord.setPosition(0);
            playRecord.setTitle(playlist.get(index).title);
            playRecord.setImageUrl(playlist.get(index).imageUrl);
            playRecord.setPodcastTitle(playlist.get(index).podcastTitle);
            playRecord.setEpisodeId(playlist.get(index).getEpisodeId());
            playRecord.setDuration(playlist.get(index).duration);
            playRecord.setPublishDate(playlist.get(index).publishDate);
            playRecord.setLastPlayed(new Date());
            playRecord.setPodcastId(playlist.get(index).getPodcastId());
            PodcastRepository.getInstance(this).insertPosition(playRecord);
            return syncPlayRecord();
        }

        // Source, publish date and last-played time change only on the in-memory record; they
        // reach storage the next time savePosition writes it.
        if (mediaSource != null) {
            if (mediaSource.contains("sapp")) {
                playRecord.setLocalFile(mediaSource);
            } else {
                playRecord.setStreamUrl(mediaSource);
            }
        }

        if (playRecord != null && index < playlist.size() && playlist.get(index) != null
                && playlist.get(index).publishDate != null)
            playRecord.setPublishDate(playlist.get(index).publishDate);
        playRecord.setLastPlayed(new Date());
        return playRecord.getPosition();
    }

    /**
     * PREPARED, PAUSED and COMPLETED all show as paused so the session offers play; any other
     * state, such as PREPARING or INDETERMINATE, becomes STATE_NONE.
     */
    private int mapPlaybackState(PlaybackState state) {
        int mapped = PlaybackStateCompat.STATE_NONE;
        switch (state) {
            case ERROR:
                mapped = PlaybackStateCompat.STATE_ERROR;
                break;
            case STOPPED:
                mapped = PlaybackStateCompat.STATE_STOPPED;
                break;
            case PREPARED:
            case PAUSED:
            case COMPLETED:
                mapped = PlaybackStateCompat.STATE_PAUSED;
                break;
            case PLAYING:
                mapped = PlaybackStateCompat.STATE_PLAYING;
                break;
            default:
                mapped = PlaybackStateCompat.STATE_NONE;
                break;
        }
        return mapped;
    }

    /**
     * Reposts notification 101 without changing foreground status; it shares its id with
     * showNotification, so it replaces the foreground notification in place. Does nothing before
     * the session exists or once closeService clears the playlist.
     */
    private void updateNotification() {
        if (playbackStateBuilder == null || playlist == null) {
            return;
        }

        final Notification notification = PlaybackNotification.create(
                this,
                playbackStateBuilder.build(),
                playlist,
                index,
                player,
                mediaSession,
                artwork);
        NotificationManagerCompat.from(this).notify(101, notification);
    }

    /**
     * Returns the episode stored by saveCurrentEpisode; null after closeService clears it.
     */
    private Episode loadLastEpisode() {
        return PreferenceManager.getLastPlayingFeed();
    }

    private void initMediaSession() {
        // The media-button PendingIntent is given here: the library would make it without the
        // mutability flag Android 12+ requires (the system fills in the key event, so mutable).
        mediaSession = new MediaSessionCompat(this, TAG, null, PendingIntent.getBroadcast(this, 0,
                new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(this, MediaButtonReceiver.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));

        // indicate we handle media buttons and transport controls
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // define what actions we allow
        playbackStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_FAST_FORWARD |
                        PlaybackStateCompat.ACTION_REWIND);

        // apply the state to the session
        mediaSession.setPlaybackState(playbackStateBuilder.build());

        mediaSession.setMediaButtonReceiver(null);
        // sessionCallback is a MediaButtonCallback, so session controls end in play, stopPlayback,
        // fastForward, rewind and closeService, and the next and previous keys map to fast forward
        // and rewind.
        mediaSession.setCallback(sessionCallback);
    }

    /**
     * Turns mediaSource into a URI and hands it to the player. A local name is looked for under
     * the storage root of the first external files directory, the part of its path before
     * "/Android/", plus /Podcasts/offline_podcasts; then under the second directory if there is
     * one; the app's internal files directory is used when neither holds it. For a path like
     * R/Android/data/x/files the folder is R/Podcasts/offline_podcasts.
     */
    private void prepareSource() {
        Log.d("FLAG", mediaSource);
        Uri mediaUri;
        File[] paths = getExternalFilesDirs(null);
        if (mediaSource.contains("sapp")) {
            String endPath;
            endPath = paths[0].getPath().substring(0, paths[0].getPath().indexOf("/Android/")) + "/Podcasts/offline_podcasts";
            Log.d("PATH", endPath);
            File fileToCheck = new File(endPath, mediaSource);
            if (fileToCheck.exists()) {
                mediaUri = Uri.fromFile(fileToCheck);
            } else if (paths.length > 1) {
                endPath = paths[1].getPath().substring(0, paths[1].getPath().indexOf("/Android/")) + "/Podcasts/offline_podcasts";
                Log.d("PATH", endPath);
                File file = new File(endPath, mediaSource);
                if (!file.exists()) {
                    file = new File(getFilesDir(), mediaSource);
                }
                mediaUri = Uri.fromFile(file);
            } else {
                mediaUri = Uri.fromFile(new File(getFilesDir(), mediaSource));
            }
        } else {
            // Any other source is taken as a stream address.
            mediaUri = Uri.parse(mediaSource);
        }

        player.setSource(this, mediaUri);

        // Replaces any earlier listener; each state change pushes the state, position and speed
        // into the session, refreshes the notification and the progress timer, and broadcasts
        // newMessageAction.
        player.setListener((oldState, state) -> {
            int playState = mapPlaybackState(state);

            playbackStateBuilder.setState(playState,
                            player.getPosition(),
                            player.getSpeed());
            mediaSession.setPlaybackState(playbackStateBuilder.build());

            updateProgress();
            // A system-wide broadcast, unlike the local "pod_event" ones sent by play and
            // closeService.
            Intent intent = new Intent(PreferenceManager.newMessageAction);
            sendBroadcast(intent);
            // On completion the end position is saved and playback pauses, leaving the foreground
            // while keeping the notification.
            if (state == PlaybackState.COMPLETED) {
                savePosition();
                stopPlayback();
            }
            if (state == PlaybackState.ERROR) {
                Toast.makeText(BackgroundAudioService.this, "Broken stream. Audio not found", Toast.LENGTH_SHORT).show();
            }
        });

        // The repository lookup runs off the main thread; the seek and notification refresh run
        // back on it once the saved position is known, e.g. a record saved at 600000 ms resumes
        // ten minutes in.
        new AsyncTask<String, Void, Long>() {
            @Override
            protected Long doInBackground(String... params) {
                return syncPlayRecord();
            }

            @Override
            protected void onPostExecute(Long param) {
                if (player != null)
                player.seekTo(param);
                updateNotification();
            }
        }.execute("");
    }

    /**
     * Non-null exactly while the noisy receiver is registered, which keeps registration and
     * unregistration paired.
     */
    private BroadcastReceiver noisyReceiver = null;

    private void registerNoisyReceiver() {
        if (noisyReceiver == null) {
            noisyReceiver = new NoisyReceiver();

            IntentFilter intentFilter =
                    new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

            // Audio becoming noisy, as when headphones are unplugged, pauses playback through
            // NoisyReceiver.
            registerReceiver(noisyReceiver, intentFilter);
        }

    }

    /**
     * Stored so that onStartCommand can restore this episode when the service starts with no
     * playlist.
     */
    private void saveCurrentEpisode(Episode episode) {
        PreferenceManager.setLastPlayingFeed(episode);
    }

    /**
     * Session callback base that MediaButtonCallback extends; pause maps to stopPlayback, which
     * also leaves the foreground, and stop shuts the whole service down.
     */
    class TransportCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            play();
        }

        @Override
        public void onPause() {
            stopPlayback();
        }

        @Override
        public void onFastForward() {
            fastForward();
        }

        @Override
        public void onRewind() {
            rewind();
        }

        @Override
        public void onStop() {
            closeService();
        }
    }

    /**
     * Same notification as updateNotification but handed to the notifier as the foreground
     * notification; called from onStartCommand, which play triggers through
     * startForegroundService.
     */
    private void showNotification() {
        if (playbackStateBuilder == null || playlist == null) {
            return;
        }

        Notification notification = PlaybackNotification.create(
                this,
                playbackStateBuilder.build(),
                playlist,
                index,
                player,
                mediaSession,
                artwork);
        notifier.startForeground(101, notification);
    }

    /**
     * Intent that play sends to start this service, leading to onStartCommand and
     * showNotification.
     */
    private static Intent createStartIntent(Context context) {
        final Intent startIntent = new Intent(context, BackgroundAudioService.class);
        startIntent.putExtra("isFromPlay", true);
        return startIntent;
    }

    private void unregisterNoisyReceiver() {
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
    }

    /**
     * Writes the current player position in ms into the saved-position record; does nothing until
     * syncPlayRecord has loaded one, or after closeService.
     */
    private void savePosition() {
        if (player == null || playRecord == null) {
            return;
        }
        playRecord.setPosition(player.getPosition());
        PodcastRepository.getInstance(this).insertOrUpdatePosition(playRecord);
    }

    /**
     * Removing the pending task first keeps at most one progressTask scheduled however often state
     * changes call this; it is rescheduled every 30000 ms only while playing, so a pause stops the
     * refreshes.
     */
    private void updateProgress() {
        updateNotification();
        cancelProgressUpdates();
        if (isPlaying()) {
            progressHandler.postDelayed(progressTask, 30000);
        }
    }

    /**
     * Screens added here are finished when the next-episode announcement ends.
     */
    public void registerActivity(Activity activity) {
        // Screens destroyed since they registered are let go.
        activities.removeIf(Activity::isDestroyed);
        activities.add(activity);
    }

    /**
     * Jumps 30000 ms ahead; ExoAudioPlayer.seekTo keeps the target below the duration once
     * prepared.
     */
    public void fastForward() {
        player.seekTo(player.getPosition() + 30000);
    }

    /**
     * Position and duration come straight from the player in ms.
     */
    public long getCurrentPosition() {
        return player.getPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public float getPlaybackSpeed() {
        return player.getSpeed();
    }

    public boolean isPlaying() {
        return player.getState().isAtLeast(PlaybackState.PLAYING);
    }

    public boolean isPrepared() {
        return player.getState().isAtLeast(PlaybackState.PREPARED);
    }

    /**
     * Loads the current episode's artwork as a bitmap in the background; when it arrives it is
     * kept in artwork and the notification is rebuilt. Until then the notification shows the
     * previous episode's bitmap or none.
     */
    public void loadArtwork() {

        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                artwork = resource;
                updateNotification();
            }
        };

        Glide.with(this)
                .asBitmap()
                .load(playlist.get(index).getArtworkUrl())
                .into(target);
    }

    /**
     * Pauses rather than stops, so the source stays loaded and play can resume;
     * stopForeground(false) leaves the notification on screen, and audio focus is kept.
     */
    public void stopPlayback() {
        unregisterNoisyReceiver();
        cancelProgressUpdates();
        player.pause();
        notifier.stopForeground(false);
        Log.v(TAG, "action: stopForeground");
    }

    /**
     * Nothing happens unless focus is granted. On success the session becomes active, the noisy
     * receiver is registered, a local "pod_event" broadcast with flag "start" goes out, and the
     * service is started in the foreground so it keeps running with no bound screen.
     */
    public void play() {
        int result = audioFocus.requestFocus(this, audioFocusListener);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mediaSession.setActive(true);
            registerNoisyReceiver();
            player.play();
            Intent intent = new Intent("pod_event");
            intent.putExtra("flag", "start");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            ContextCompat.startForegroundService(this, createStartIntent(this));
        }
    }

    /**
     * Jumps back 15000 ms; e.g. at 10000 ms the target -5000 is clamped to 0 by the player's
     * seekTo.
     */
    public void rewind() {
        player.seekTo(player.getPosition() - 15000);
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    /**
     * Returns false and changes nothing when the episode at startAt has the same GUID, ignoring
     * case, as the one playing, so reopening the current episode does not restart it. Otherwise
     * the old episode is stopped, the new list and episode are adopted, and the source and artwork
     * are loaded; start also plays it.
     */
    public boolean setPlaylist(ArrayList<Episode> newPlaylist, boolean start, int startAt) {
        if (playlist != null) {
            if (playlist.get(index).getGuid().equalsIgnoreCase(newPlaylist.get(startAt).getGuid())) {
                return false;
            }
        }

        stopPlayback();
        playlist = newPlaylist;
        index = startAt;
        mediaSource = playlist.get(index).getAudioUrl();
        podcastId = playlist.get(index).getPodcastId();
        episodeId = playlist.get(index).getEpisodeId();
        listenRecord = null;
        saveCurrentEpisode(playlist.get(index));

        prepareSource();

        loadArtwork();

        if (start) {
            play();
        }
        return true;
    }

    /**
     * Full shutdown, used by the session's stop and by onDestroy. Clearing playlist and playRecord
     * makes later notification updates and savePosition do nothing, and clearing the stored last
     * episode keeps onStartCommand from restoring it; a local "pod_event" broadcast with flag
     * "close" follows.
     */
    public void closeService() {
        audioFocus.abandonFocus(this);
        mediaSession.setActive(false);
        unregisterNoisyReceiver();
        cancelProgressUpdates();
        player.stop();
        playlist = null;
        playRecord = null;
        notifier.stopForegroundService();
        stopSelf();
        PreferenceManager.setLastPlayingFeed(null);
        Intent intent = new Intent("pod_event");
        intent.putExtra("flag", "close");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Steps 1.0, 1.5, 2.0, 0.5 and back to 1.0 and returns the new speed; any other speed is left
     * as it is. All four values are exact in binary, so the equality tests match.
     */
    public float cycleSpeed() {
        if (player.getSpeed() == 1.0f) {
            player.setSpeed(1.5f);
        } else if (player.getSpeed() == 1.5) {
            player.setSpeed(2f);
        } else if (player.getSpeed() == 2f) {
            player.setSpeed(0.5f);
        } else if (player.getSpeed() == 0.5) {
            player.setSpeed(1.0f);
        }

        return player.getSpeed();
    }

    /**
     * Returned from onBind; bound clients call getService and then use the public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BackgroundAudioService getService() {
            return BackgroundAudioService.this;
        }
    }

    private class NoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopPlayback();
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Built during construction, so it exists before onCreate calls initMediaSession.
     */
    private final MediaSessionCompat.Callback sessionCallback = new MediaButtonCallback(this);

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private TextToSpeech tts;
    /**
     * Screens from registerActivity; created in onCreate.
     */
    private ArrayList<Activity> activities;

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind");
        return binder;
    }

    /**
     * Builds the player, session, focus helper and notifier, starts the 30000 ms save-and-listen
     * loop, and prepares text-to-speech and the accelerometer; text-to-speech setup finishes later
     * in onInit.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");

        player = ExoAudioPlayer.create(this);
        initMediaSession();
        audioFocus = new AudioFocusHelper();
        notifier = new ForegroundNotifier(this);
        // The first run is posted on handler; each run then reposts itself on progressHandler,
        // ticking every progressIntervalMs for the life of the service, playing or not.
        handler.postDelayed(new Runnable() {

            // Counts as played once past 20% of the duration, e.g. 12 min of 60 gives 0.2, which
            // does not yet qualify. A non-null listenRecord keeps it to one record per episode. It
            // runs on the main thread, as setPlaylist does; only the insert runs in the background.
            private void registerPlayIfListened(double playedFraction) {
                if (playedFraction > 0.2 && listenRecord == null) {
                    listenRecord = new EpisodePlay();
                    listenRecord.setItunesId(podcastId);
                    listenRecord.setEpisodeId(episodeId);
                    listenRecord.setPlayed(true);
                    EpisodePlay played = listenRecord;
                    new Thread(() -> PodcastRepository.getInstance(BackgroundAudioService.this).insertEpisodePlay(played)).start();
                    Log.d("EpisodePlay", "PLAY REGISTERED");
                }
            }

            @Override
            public void run() {
                savePosition();
                Log.d("EpisodePlay", "Current Position: " + player.getPosition());
                Log.d("EpisodePlay", "Duration: " + player.getDuration());
                // Fraction of the episode heard, e.g. 900000 of 3600000 ms gives 0.25, which
                // registers a listen.
                double playedFraction = (double) player.getPosition() / player.getDuration();
                registerPlayIfListened(playedFraction);

                // Remaining time must be within (0, 30000] ms, while playing (a paused episode
                // stays there). The prompt is delayed by exactly that remainder so it lands at the
                // episode's end.
                if (player.getDuration() - player.getPosition() <= 30000 && (player.getDuration() - player.getPosition()) > 0) {
                    // The prompt also needs a current index above 0, autoplay switched on and
                    // active playback.
                    if (index > 0 && PreferenceManager.isAutoplay() && isPlaying()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The accelerometer listens only from the prompt onward, and
                                // onSensorChanged removes it at the first strong movement.
                                sensorManager.registerListener(BackgroundAudioService.this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                                String ttsMessage = "End of episode. To play the next episode from this show, move your device.";
                                // Queued after any speech already pending rather than cutting it
                                // off.
                                tts.speak(ttsMessage, TextToSpeech.QUEUE_ADD, null, null);
                                Log.d(TAG, "TTS"+" End of episode triggered");
                                Log.d(TAG, "STOP");
                                // The sensor is released after stopDelaySeconds, 20000 ms with the
                                // value set above, whether or not movement came.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sensorManager.unregisterListener(BackgroundAudioService.this);
                                        Log.d(TAG, "STOP FUNCTION");
                                    }
                                }, stopDelaySeconds * 1000);
                            }
                        }, (player.getDuration() - player.getPosition()));
                    }
                }
                // Reposted on progressHandler as a separate runnable, so cancelProgressUpdates,
                // which removes only progressTask, does not stop this loop; onDestroy does.
                progressHandler.postDelayed(this, progressIntervalMs);
            }
        }, progressIntervalMs);

        // On any status but ERROR the voice is set to US English at 0.9 speed and the progress
        // listener is attached; on ERROR no listener is set.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.US);
                    tts.setSpeechRate(0.9f);
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {
                            Log.d(TAG, "Utterance started: " + s);
                        }

                        // When an utterance finishes, every registered screen is finished and
                        // PlayingActivity opens for the neighbouring episode: index + 1 when
                        // playingForward, else index - 1, so index 4 with a descending sort opens
                        // index 3.
                        @Override
                        public void onDone(String utteranceId) {
                            for (int i = 0; i < activities.size(); i++) {
                                activities.get(i).finish();
                            }
                            int newIndex = index;
                            if (playingForward) {
                                newIndex++;
                            } else {
                                newIndex--;
                            }
                            Log.d(TAG, "Playing position: " + index);
                            Log.d(TAG, "New playing position: " + newIndex);
                            Intent intent = PlayingActivity.createIntent(BackgroundAudioService.this, playlist, newIndex);
                            // Required because the activity is started from a service context
                            // rather than from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getBaseContext().startActivity(intent);
                            Log.d(TAG, "Utterance finished: " + utteranceId);
                        }

                        @Override
                        public void onError(String s) {
                            Log.d(TAG, "Utterance error: " + s);
                        }
                    });
                }
            }

        });
        // Sensor lookups for the end-of-episode prompt.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        activities = new ArrayList<>();
    }
    /**
     * With no playlist, the last stored episode is reloaded as a one-item list without playing.
     * The notification is then shown as the foreground one, and any media button intent is handed
     * to the session.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand");
        if (playlist == null) {
            Episode episode = loadLastEpisode();
            ArrayList<Episode> episodes = new ArrayList<>();
            episodes.add(episode);
            if (episode != null) setPlaylist(episodes, false, 0);
        }
        showNotification();
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        // If the process is killed, the system does not restart the service on its own.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * closeService runs first, then both handlers are emptied so the loop and pending prompts
     * stop, and the player, session and speech engine are released; the player cannot be used
     * after reset.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");

        closeService();
        handler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        player.reset();
        mediaSession.release();
        tts.stop();
        tts.shutdown();
        sensorManager.unregisterListener(this);
    }

    /**
     * Net acceleration is the vector magnitude minus gravity, about 0 at rest; a reading of (0, 0,
     * 11.5) gives about 11.5 - 9.81 = 1.69, above the threshold of 1, which stops the prompt,
     * unregisters the sensor and announces the next episode.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            double currentAcceleration = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)) - SensorManager.GRAVITY_EARTH;
            Log.d(TAG, "Acceleration: " + currentAcceleration);
            if (Math.abs(currentAcceleration) > 1) {
                sensorManager.unregisterListener(this);
                tts.stop();
                Bundle bundle = new Bundle();
                bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "NowPlaying");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    // The podcast's sort order sets playingForward, which onDone reuses to pick
                    // the episode it opens; a null podcast or sort order keeps the previous
                    // direction.
                    private void speakNowPlaying(Bundle bundle, SubscribedPodcast podcast) {
                        if (podcast != null && podcast.getSortAscending() != null) {
                            playingForward = podcast.getSortAscending();
                            Log.d(TAG, "Sorted: " + playingForward);
                        }
                        int newIndex = index;
                        if (playingForward) {
                            newIndex++;
                        } else {
                            newIndex--;
                        }
                        Log.d(TAG, "Playing position: " + index);
                        Log.d(TAG, "New playing position: " + newIndex);
                        // No episode on that side of the current one: nothing to play next.
                        if (newIndex < 0 || newIndex >= playlist.size()) {
                            return;
                        }
                        String currentEpisode = "Now playing: " + playlist.get(newIndex).title;
                        // Sent with utterance id NowPlaying, so the progress listener's onDone
                        // runs when it ends and opens that episode.
                        tts.speak(currentEpisode, TextToSpeech.QUEUE_ADD, bundle, "NowPlaying");
                        Log.d(TAG, "TTS"+" Now playing triggered");
                    }

                    @Override
                    public void run() {
                        // Reads the current episode's podcast once by its title to learn its sort
                        // order, on the main thread.
                        LiveDataUtils.observeOnce(
                                PodcastRepository.getInstance(getApplicationContext())
                                        .observePodcastByTitle(playlist.get(index).podcastTitle),
                                subscribedPodcast -> speakNowPlaying(bundle, subscribedPodcast)
                        );
                    }
                });
            }
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
