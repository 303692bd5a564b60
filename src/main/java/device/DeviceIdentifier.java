/*
 * Supplies the device id, reading it through DeviceIds only on the first request and caching it
 * for later calls.
 */
package device;

import android.content.Context;

import app.ids.DeviceIds;

public class DeviceIdentifier implements DeviceIdProvider {
    private final Context context;
    /**
     * A separate flag, rather than a null check on deviceId, lets a null result also be cached
     * instead of re-read each time.
     */
    private boolean loaded = false;
    private String deviceId;

    public DeviceIdentifier(Context context) {
        this.context = context;
    }

    @Override
    public String getDeviceId() {
        if (!this.loaded) {
            this.deviceId = DeviceIds.readDeviceId(context);
            this.loaded = true;
        }
        return this.deviceId;
    }
}
