package app.listener;

/**
 * Called on the main thread once a background database write has finished.
 */
public interface CompletionListener {
    void onComplete();
}
