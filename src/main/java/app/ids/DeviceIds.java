package app.ids;

import android.content.Context;
import android.provider.Settings;

/** Reads the id Android gives this device (and app signing key). */
public final class DeviceIds {
    private DeviceIds() {
    }

    public static String readDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
