/*
 * Supplies two identifiers. The device id is kept in a shared DeviceRecordStore cache and is built
 * on first use from a DeviceIdProvider and the phone identifiers. The installation id is kept in a
 * private file that is created once with random content. getDeviceId returns a fixed all-f string
 * whenever no record with a non-empty id is available. getInstallationId supplies the value that
 * Library.initDataStorage passes to native storage.
 */
package com.zalreria.fpaas.security;

import android.app.Activity;

import app.device.identity.provider.DeviceIdProvider;

import com.blankj.utilcode.util.Utils;
import com.zalreria.fpaas.security.util.PhoneInfoUtils;
import com.zalreria.fpaas.security.util.StringUtils;

import common.app.data.access.DeviceRecord;
import common.app.data.access.DeviceRecordStore;

import com.blankj.utilcode.util.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The type Device info.
 */
public class DeviceInfo{
    /**
     * Reads the whole file into one array sized from its length and decodes it with the platform
     * default charset; here it reads the small INSTALLATION file.
     */
    public static String readFileToString(File file) throws IOException {
        // open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // get bytes in file
        byte[] bytes = new byte[(int) f.length()];
        // read the contents of file into byte array
        f.readFully(bytes);

        f.close();
        // build the result
        return  new String(bytes);
    }

    public static void writeInstallationId(File file) throws IOException {
        String uuid = UUID.randomUUID().toString();
        if (!StringUtils.isEmpty(uuid)) {
            uuid = uuid.replace("-", "");
        }
        // The 32 hex digits left after removing the four hyphens are converted to Base64, and any
        // line breaks in that output are removed before writing.
        String b64 = StringUtils.hexToBase64(uuid);
        if (!StringUtils.isEmpty(b64)) {
            b64 = b64.replaceAll("\r|\n", "");
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(b64.getBytes());
        } finally {
            //关闭流
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Gets device id.
     *
     * @return the device id
     */
    public static String getDeviceId(){
        String deviceId = null;
        Activity currentActivity = ActivityUtils.getTopActivity();
        DeviceRecord deviceInfo;
        // The outer lock on DeviceRecordStore.class guards the cached record; the inner locks
        // guard record creation and the one-time construction and init of the provider.
        synchronized (DeviceRecordStore.class) {
            deviceInfo = DeviceRecordStore.cachedRecord;
            DeviceRecord created = null;
            // no cached record yet: build one from the provider's id and the phone identifiers
            if (deviceInfo == null && currentActivity != null) {
                synchronized (DeviceRecordStore.lock) {
                    if (DeviceIdProvider.instance == null) {
                        synchronized (DeviceIdProvider.lock) {
                            if (DeviceIdProvider.instance == null) {
                                DeviceIdProvider.instance = new DeviceIdProvider(currentActivity);
                                DeviceIdProvider.instance.init();
                            }
                        }
                    }
                    String rawId = DeviceIdProvider.instance.readDeviceId();
                    if (!StringUtils.isEmpty(rawId)) {
                        // Only one trailing newline is removed, so "abc\n" becomes "abc".
                        String id = rawId.endsWith("\n") ? rawId.substring(0, rawId.length() - 1) : rawId;
                        created = new DeviceRecord();
                        long currentTimeMillis = System.currentTimeMillis();
                        String imei = PhoneInfoUtils.getImei(currentActivity);
                        String imsi = PhoneInfoUtils.getImsi(currentActivity);
                        created.primaryImei = imei;
                        created.imei = imei;
                        created.timestamp = currentTimeMillis;
                        created.imsi = imsi;
                        created.deviceId = id;
                        DeviceRecordStore.persist(created);
                    }
                }
                // If the provider gave an empty id, created is null and the cache stays empty, so
                // the next call tries again.
                deviceInfo = created;
                DeviceRecordStore.cachedRecord = deviceInfo;
            }
        }
        // The fallback covers three cases: no top activity, an empty provider id, or a cached
        // record with an empty id.
        if (deviceInfo != null && !StringUtils.isEmpty(deviceInfo.deviceId)) {
            deviceId = deviceInfo.deviceId;
        } else {
            deviceId = "ffffffffffffffffffffffff";
        }
        return deviceId;
    }

    public static String getInstallationId(){
        // Locking on the class keeps two callers from both creating the file; after the first
        // call, the stored content is returned unchanged.
        synchronized (DeviceInfo.class) {
            File installation = new File(Utils.getApp().getFilesDir(), "INSTALLATION");
            try {
                //如果文件无，那么新建
                if (!installation.exists()) {
                    writeInstallationId(installation);
                }
                return readFileToString(installation);
            } catch (Exception e) {
                // Any I/O failure surfaces as an unchecked RuntimeException.
                throw new RuntimeException(e);
            }
        }
    }
}
