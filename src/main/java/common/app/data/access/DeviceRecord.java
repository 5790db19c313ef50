package common.app.data.access;

/**
 * The device identifiers that DeviceInfo caches: the provider's device id and the phone's IMEI/IMSI.
 */
public class DeviceRecord {
    public String primaryImei;
    public String imei;
    public String imsi;
    public String deviceId;
    public long timestamp;
}
