/*
 * Writes long messages to the debug log as consecutive pieces of at most 2048 characters.
 */
package app.support;

import android.util.Log;

public class LogUtils {
    private static final int CHUNK_SIZE = 2048;

    public static void logLong(String tag, String message) {
        // Example: a 5000-character message logs pieces of 2048, 2048 and 904 characters; an empty
        // message logs nothing.
        for (int i = 0; i < message.length(); i += CHUNK_SIZE) {
            Log.d(tag, message.substring(i, Math.min(message.length(), i + CHUNK_SIZE)));
        }
    }

    public static void logSilently(String tag, String message) {
    }

}
