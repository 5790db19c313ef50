package app.device.identity.provider;

import android.app.Activity;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.util.UUID;

/**
 * A random device id made once per install and kept in the app's files (one line).
 */
public class DeviceIdProvider {
    public static volatile DeviceIdProvider instance;
    public static final Object lock = new Object();

    private final File file;

    public DeviceIdProvider(Activity activity) {
        file = new File(activity.getFilesDir(), "device_id");
    }

    public void init() {
        if (file.exists()) {
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24) + "\n";
        FileIOUtils.writeFileFromString(file, id);
    }

    /**
     * The stored line, or null when there is none.
     */
    public String readDeviceId() {
        return FileIOUtils.readFile2String(file, "UTF-8");
    }
}
