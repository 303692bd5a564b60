/*
 * Schedules a single wake-up broadcast to this same receiver about a minute ahead and records in
 * AppPreferences that an alarm is set. When the broadcast arrives, a partial wake lock keeps the
 * CPU running while NewEpisodeCheckTask works in the background. The lock is released from the
 * task's onPostExecute.
 */
package com.zenverix.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.support.AppPreferences;
import app.support.NewEpisodeCheckTask;

public class SonnetAlarm extends BroadcastReceiver {

    public SonnetAlarm() {
    }

    public void scheduleAlarm(Context context) {
        AppPreferences.getInstance(context).setAlarmSet();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same target intent is used on every call, so each new alarm replaces the pending one
        // instead of adding another. FLAG_IMMUTABLE satisfies the mutability requirement of newer
        // Android versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 507731,
                new Intent(context, SonnetAlarm.class), PendingIntent.FLAG_IMMUTABLE);
        java.util.Date date = new java.util.Date();
        // getTime is in milliseconds, so adding 60000 sets the trigger 60 seconds from now.
        date.setTime(date.getTime() + 60000);
        // RTC_WAKEUP wakes the device at that wall-clock time, and setAndAllowWhileIdle lets it
        // fire during Doze. The alarm fires once.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Sonnet:SonnetAlarm");
        // The work outlives onReceive, so without the lock the CPU could sleep before the check
        // finishes.
        wakeLock.acquire();

        // The check runs in the background; the lock is let go once it has run.
        new NewEpisodeCheckTask(context) {
            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread after the background work completes.
                wakeLock.release();
            }
        }.execute();
    }
}
