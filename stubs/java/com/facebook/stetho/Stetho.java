package com.facebook.stetho;

import android.content.Context;

/** Stand-in for Stetho (a debugging bridge, not served here): initialising it does nothing. */
public final class Stetho {
    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
