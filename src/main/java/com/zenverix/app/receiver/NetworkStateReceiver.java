/*
 * Handles connectivity-change broadcasts by looking only at the Wi-Fi network and posting a
 * ConnectivityEvent on the default EventBus. The event carries TYPE_WIFI and whether that network
 * is connected. Mobile data and other transports never affect the flag.
 */
package com.zenverix.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.support.CrashReporter;

import org.greenrobot.eventbus.EventBus;

import events.ConnectivityEvent;

public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {

        CrashReporter.logDebug(TAG, "Network connectivity change");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queries Wi-Fi alone, so a device that is online through mobile data still reports false.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without Wi-Fi has no such network, which counts as not connected.
        boolean isConnected = false;
        if (networkInfo != null) {
            isConnected = networkInfo.isConnected();
        }
        ConnectivityEvent connectivityEvent = new ConnectivityEvent(ConnectivityManager.TYPE_WIFI, isConnected);
        // Only subscribers registered on the default bus receive this event.
        EventBus.getDefault().post(connectivityEvent);
    }
}
