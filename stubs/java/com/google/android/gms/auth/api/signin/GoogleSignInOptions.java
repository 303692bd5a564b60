package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;

/** Stand-in for Google sign-in's GoogleSignInOptions: nothing to choose, the stand-in sign-in screen answers with the whole account. */
public final class GoogleSignInOptions implements Api.ApiOptions.HasOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
