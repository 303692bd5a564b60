package com.google.firebase.messaging;

import android.os.Bundle;

/** Stand-in for Firebase Cloud Messaging's RemoteMessage: the extras of the message intent. */
public final class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    /** The sender, from the "from" extra. */
    public String getFrom() {
        return data.getString("from");
    }
}
