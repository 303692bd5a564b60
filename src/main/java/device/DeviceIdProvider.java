package device;

/** Something that can tell this device's id. */
public interface DeviceIdProvider {
    String getDeviceId();
}
