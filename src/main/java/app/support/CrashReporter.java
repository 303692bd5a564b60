/*
 * Static crash-reporting hooks: logKeyValue passes the value to logDebug and sets it as a
 * Crashlytics custom key, and logNonFatal records a non-fatal built from the message.
 */
package app.support;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {
    public static void logException(Exception e) {
    }
    public static void recordThrowable(Throwable e) {
    }

    public static void logDebug(String tag, String value) {
    }
    /**
     * The tag reaches only logDebug; Crashlytics gets just the key and the value.
     */
    public static void logKeyValue(String tag,String key, String value){
        logDebug(tag,value);
        FirebaseCrashlytics.getInstance().setCustomKey(key,value);

    }
    public static void logNonFatal(String message){
        FirebaseCrashlytics.getInstance().recordException(new Throwable(message));
    }

    public static void logWarning(String tag, String value) {
    }
}
