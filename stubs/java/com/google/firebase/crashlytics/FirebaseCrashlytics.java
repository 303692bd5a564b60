package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Crashlytics (not served here): keys and the user id are kept and written
 * to the local log with each recorded exception; nothing is sent.
 */
public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> keys = new TreeMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void setUserId(String id) {
        keys.put("userId", id);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal " + keys, throwable);
    }
}
