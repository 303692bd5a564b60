package listener;

/**
 * Answer of a network.HttpClient request: the request's tag with the response body, or with the
 * error.
 */
public interface ResponseCallback {
    void onSuccess(String requestTag, String serverResponse);

    void onFailure(String requestTag, String serverResponse);
}
