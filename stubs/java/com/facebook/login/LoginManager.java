package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

import signinstub.SignInActivity;

/**
 * Stand-in for the Facebook SDK's LoginManager (Facebook's login can't be reached here). A login
 * opens the stand-in sign-in screen for a result; the registered callback then gets a LoginResult
 * whose token holds the account id the screen answered with.
 */
public final class LoginManager {
    /** The request code Facebook login results come back with. */
    static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();
    private AccessToken current;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(SignInActivity.intent(activity), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("id") == null) {
                callback.onError(new FacebookException("Login answered without an account"));
            } else {
                current = new AccessToken(data.getStringExtra("id"));
                callback.onSuccess(new LoginResult(current));
            }
        });
    }

    /** Forgets the current login; a LoginResult already handed out keeps its token. */
    public void logOut() {
        current = null;
    }
}
