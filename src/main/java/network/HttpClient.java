/*
 * Sends one form POST per call. The path goes through ServerSettings.resolve, params become the
 * form body, headers are sent as given, and the request joins the shared queue under the tag. The
 * callback always gets that tag back with either the response text or an error text.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zenverix.app.utils.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import app.net.ServerSettings;
import listener.ResponseCallback;

/**
 * Form POSTs to the backend, queued on the app's Volley queue.
 */
public class HttpClient {

    public static void sendRequest(String url, HashMap<String, String> params, HashMap<String, String> headers, String tag, ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.POST, ServerSettings.resolve(url),
                response -> callback.onSuccess(tag, response),
                error -> {
                    NetworkResponse answer = error.networkResponse;
                    // The error body is decoded with the platform default charset. When no
                    // response arrived, the error's string form is passed instead.
                    callback.onFailure(tag, answer != null ? new String(answer.data) : String.valueOf(error));
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley URL-encodes this map into the body; a null map sends no body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        PreferenceManager.getInstance().addToRequestQueue(request, tag);
    }
}
