package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken: a token made on this device for the signed-in user id. */
public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
