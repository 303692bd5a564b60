/*
 * Builds the playback notification from the current playback state and playlist position. create
 * reads the episode at index for the texts, picks the Play or Pause button from the state, and
 * points the body at the player screen. Each button and the dismiss action come from mediaButton,
 * a broadcast PendingIntent that carries one key code. On Android 8 and later, create also
 * registers the channel before building.
 */
package playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.zenverix.app.R;
import com.zenverix.app.media.AudioPlayer;
import com.zenverix.app.ui.activity.PlayingActivity;

import java.util.ArrayList;

import com.zenverix.app.model.Episode;

/**
 * The media-playback notification of BackgroundAudioService: the episode at index with its show
 * and artwork, opening the player screen, and rewind / play or pause / fast-forward buttons that
 * reach the session as media buttons (dismissing it stops playback).
 */
public class PlaybackNotification {
    /**
     * The builder and the NotificationChannel below both use this id, so the two must stay equal
     * for the posted notification to land in the registered channel.
     */
    private static final String CHANNEL_ID = "Sonnet_music";

    /**
     * index must be a valid position in playlist, or get throws before anything is built.
     */
    public static Notification create(Context context, PlaybackStateCompat state, ArrayList<Episode> playlist,
                                      int index, AudioPlayer player, MediaSessionCompat mediaSession, Bitmap artwork) {
        Episode episode = playlist.get(index);
        // Only STATE_PLAYING counts as playing, so paused, buffering or stopped states all show
        // the Play button and send KEYCODE_MEDIA_PLAY.
        boolean playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one content PendingIntent whose extras are
        // replaced on each call, so a tap opens the player on the latest playlist and index.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                PlayingActivity.createIntent(context, playlist, index),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The actions are added in the order rewind, play/pause, fast-forward, which are the
        // indices 0, 1, 2 that setShowActionsInCompactView names. setOnlyAlertOnce keeps repeated
        // rebuilds on state changes from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(episode.title)
                .setContentText(episode.podcastTitle)
                .setLargeIcon(artwork)
                .setContentIntent(contentIntent)
                .setDeleteIntent(mediaButton(context, KeyEvent.KEYCODE_MEDIA_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.label_prev, "Rewind", mediaButton(context, KeyEvent.KEYCODE_MEDIA_REWIND))
                .addAction(playing ? R.drawable.ic_pause_button : R.drawable.ic_paly_button,
                        playing ? "Pause" : "Play",
                        mediaButton(context, playing ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY))
                .addAction(R.drawable.label_next, "Fast forward", mediaButton(context, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));

        // The channel is registered on every call; registering an id that already exists does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return builder.build();
    }

    /** A media-button broadcast to androidx's MediaButtonReceiver, which hands it to the service. */
    private static PendingIntent mediaButton(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(context, MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The key code doubles as the request code. PendingIntent identity ignores extras, so
        // buttons sharing a code would share one intent and all send the same key.
        return PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
