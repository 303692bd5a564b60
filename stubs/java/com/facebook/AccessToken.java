package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken: the signed-in user id. */
public final class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
