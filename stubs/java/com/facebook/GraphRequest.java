package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GraphRequest (the Graph server can't be reached here). A "me"
 * request is answered on the device with the signed-in user: the token's user id and the name and
 * e-mail from the settings {@code zenverix.signin.name} / {@code zenverix.signin.email}, limited to
 * the requested "fields"; the callback runs on the main thread.
 */
public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        String fields = parameters.getString("fields", "id,name");
        List<String> asked = Arrays.asList(fields.split(","));
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            if (asked.contains("name")) {
                me.putOpt("name", System.getProperty("zenverix.signin.name"));
            }
            if (asked.contains("email")) {
                me.putOpt("email", System.getProperty("zenverix.signin.email"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }
}
