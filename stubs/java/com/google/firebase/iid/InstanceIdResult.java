package com.google.firebase.iid;

/** Stand-in for Firebase's InstanceIdResult: the token FirebaseInstanceId keeps on this device. */
public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
