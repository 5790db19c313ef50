/*
 * Stores a single DeviceRecord in the private preferences file device_record and loads it into
 * cachedRecord once, when the class initializes. persist writes every field asynchronously but
 * does not update cachedRecord. lock is a shared monitor that this class does not use itself.
 */
package common.app.data.access;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * Keeps the device record in the app's private preferences; cachedRecord is the stored one, if any.
 */
public class DeviceRecordStore {
    public static final Object lock = new Object();
    public static DeviceRecord cachedRecord = load();

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("device_record", Context.MODE_PRIVATE);
    }

    private static DeviceRecord load() {
        SharedPreferences sp = prefs();
        // Only the deviceId key decides whether a record exists. Putting a null String in
        // SharedPreferences removes the key, so a record persisted with a null deviceId loads back
        // as null.
        if (!sp.contains("deviceId")) {
            return null;
        }
        DeviceRecord record = new DeviceRecord();
        record.deviceId = sp.getString("deviceId", null);
        record.primaryImei = sp.getString("primaryImei", null);
        record.imei = sp.getString("imei", null);
        record.imsi = sp.getString("imsi", null);
        record.timestamp = sp.getLong("timestamp", 0);
        return record;
    }

    public static void persist(DeviceRecord record) {
        prefs().edit().putString("deviceId", record.deviceId).putString("primaryImei", record.primaryImei)
                .putString("imei", record.imei).putString("imsi", record.imsi)
                .putLong("timestamp", record.timestamp).apply();
    }
}
