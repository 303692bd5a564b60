/*
 * Drives the foreground state of a BackgroundAudioService. A flag records whether startForeground
 * has run, so stopForeground only asks the service to leave the foreground after a matching start.
 * stopForegroundService removes the notification first and then stops the service.
 */
package com.zenverix.app.media;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

public class ForegroundNotifier {
    private final BackgroundAudioService service;
    private volatile boolean foregroundStarted = false;

    /*package-local*/ForegroundNotifier(BackgroundAudioService service) {
        this.service = service;
    }

    /*package-local*/ void startForeground(int id, Notification notification) {
        service.startForeground(id, notification);
        foregroundStarted = true;
    }

    /*package-local*/ void stopForeground(boolean killNotification) {
        if (foregroundStarted) { // need to check to avoid warning because we didn't startForeground
            // Before Android N only the boolean overload exists. From N on, the flag constants
            // choose between removing the notification and detaching it so it stays on screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                service.stopForeground(killNotification);
            } else if (killNotification) {
                service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            } else {
                service.stopForeground(Service.STOP_FOREGROUND_DETACH);
            }
        }
        // Cleared on every call, so a second stop without a new start does nothing.
        foregroundStarted = false;
    }

    /*package-local*/ void stopForegroundService() {
        stopForeground(true);
        service.stopSelf();
    }
}
