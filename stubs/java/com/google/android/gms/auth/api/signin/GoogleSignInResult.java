package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's GoogleSignInResult: successful when the sign-in screen gave an account id. */
public final class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(String id, String displayName, String email) {
        account = id == null ? null : new GoogleSignInAccount(id, displayName, email);
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
