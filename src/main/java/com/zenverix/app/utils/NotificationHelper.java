/*
 * Builds and posts two kinds of Android notifications, each opening MainActivity through a
 * PendingIntent whose extras carry a NotificationType value. The episode path loads the podcast
 * artwork synchronously through Glide and falls back to the launcher icon. It then trims the
 * description, posts under a fresh id and saves the download URL on the given subscription. The
 * download-ready path uses fixed resource text and a fixed id. Before posting, both paths register
 * the same low-importance channel on Android 8.0 and later, and callers reach them through one
 * lazily created instance.
 */
package com.zenverix.app.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.zenverix.app.MainActivity;
import com.zenverix.app.R;

import app.data.PodcastRepository;
import app.data.SubscribedPodcast;
import support.ErrorReporter;
import app.support.IdGenerator;

import java.util.Random;

import text.TextFormatter;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    /**
     * Each constant carries the int stored in the launch intent: getValue returns 1 for
     * DOWNLOAD_READY and 2 for NEW_EPISODES.
     */
    public enum NotificationType {
        DOWNLOAD_READY(1), NEW_EPISODES(2);

        private int value;

        private NotificationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    private static NotificationHelper instance;
    /**
     * Extra key for the NotificationType value; its spelling is part of the key, so code reading
     * the extra should use this field rather than retype the string.
     */
    public static String notificationTypeKey = "notfication_type";

    private NotificationHelper() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * private constructor keeps other code from making more.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }


    /**
     * Posts a new-episode notification titled with podName and showing the shortened desc, then
     * records downloadURL on subscribedPodcast; title and body only travel as intent extras. The
     * call blocks while the artwork loads.
     */
    public void showEpisodeNotification(Context context, String title, String body, String imagePath, String podName,
                                        String desc, SubscribedPodcast subscribedPodcast, String downloadURL) {
        Random rand = new Random();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(notificationTypeKey, NotificationType.NEW_EPISODES.getValue());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("author", title);
        intent.putExtra("title", body);
        // A random request code makes each PendingIntent very likely distinct, so a later call
        // does not overwrite the extras of one still shown; FLAG_ONE_SHOT lets it fire once and
        // FLAG_IMMUTABLE keeps its extras fixed.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, rand.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        // shorten the description
        desc = TextFormatter.format(desc);
        // Caps the text at 140 characters: a 200-character description keeps its first 137
        // characters plus three dots, while one of exactly 140 is left whole.
        if (desc.length() > 140) {
            desc = desc.substring(0, 137);
            desc = desc + "...";
        }

        Bitmap bitmap = null;
        // The load is submitted before the null check, so a request exists in every case and is
        // cleared at the end.
        FutureTarget<Bitmap> futureTarget =
                Glide.with(context)
                        .asBitmap()
                        .load(imagePath)
                        .submit();

        if (imagePath != null) {
            try {
                // get() waits until Glide finishes; a failed load is reported and leaves bitmap
                // null, so the launcher icon is used below.
                bitmap = futureTarget.get();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }


        // Covers a null imagePath and a failed load alike.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round);
        }

        // send notification

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context);
        // The same text serves as the collapsed content and, through BigTextStyle, as the expanded
        // body; auto-cancel removes the notification once it is tapped.
        notificationBuilder

                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(podName)
                .setContentIntent(pendingIntent)
                .setDefaults(Color.WHITE)
                .setColor(0xFF004A93)
                .setStyle(new NotificationCompat.BigTextStyle(notificationBuilder)
                        .bigText(desc)
                        .setBigContentTitle(podName)
                )
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setContentText(desc);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0, and from then on a notification needs a valid
        // channel to be shown, so the id is set on the builder and the channel registered before
        // notify. Registering an existing id again does not reset settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Sonnet_music";
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationBuilder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }


        // Each call takes its id from IdGenerator, so notifications for different episodes stand
        // side by side as long as the ids differ.
        notificationManager.notify(IdGenerator.nextId(), notificationBuilder.build());

        // Releases the Glide request once its bitmap has been handed to the posted notification.
        Glide.with(context).clear(futureTarget);


        // The subscription is updated only when one is passed; null skips the save entirely.
        if (subscribedPodcast != null) {
            subscribedPodcast.setDownloadUrl(downloadURL);
            PodcastRepository.getInstance(context).save(subscribedPodcast);
        }

    }


    /**
     * Posts the download-ready notice with fixed string resources and the launcher icon; nothing
     * is loaded, so this call does not block.
     */
    public void showDownloadReadyNotification(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(notificationTypeKey, NotificationType.DOWNLOAD_READY.getValue());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A constant request code 0 suits the single notice posted under id 1001.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round);

        // send notification
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setColor(0xFF004A93)
                        .setContentTitle(context.getString(R.string.download_ready))
                        .setLargeIcon(bitmap)
                        .setDefaults(Color.WHITE)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(context.getString(R.string.download_ready_desc))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Sonnet_music";
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationBuilder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1001 makes a repeated call replace the notice already shown instead of
        // adding another.
        notificationManager.notify(1001, notificationBuilder.build());
    }


}
