package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK entry point (its login service can't be reached here): nothing to set up. */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
