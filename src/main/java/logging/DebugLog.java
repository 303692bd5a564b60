package logging;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "DebugLog";

    /** Logs the formatted message at debug level. */
    public static void log(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
