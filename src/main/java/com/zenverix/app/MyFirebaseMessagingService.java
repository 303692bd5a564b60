package com.zenverix.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.support.CrashReporter;
import app.support.NewEpisodeCheckTask;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Every incoming push message, whatever its payload, starts a new-episode check; only getFrom() is
     * read, and only for the log line.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CrashReporter.logDebug("Sonnet Push Notification", "From: " + remoteMessage.getFrom());

        new NewEpisodeCheckTask(getApplicationContext()).execute();
    }

    /**
     * The refreshed token is only logged here; it is not stored or sent anywhere.
     */
    @Override
    public void onNewToken(String token) {
        CrashReporter.logDebug("MyFirebaseMessagingService", "Refreshed token received");
    }
}
