package support;

import android.util.Log;

public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    /** Logs a handled error with its stack trace. */
    public static void report(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
