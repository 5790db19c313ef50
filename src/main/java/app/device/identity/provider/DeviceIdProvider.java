package app.device.identity.provider;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        try {
            Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored line, or null when there is none.
     */
    public String readDeviceId() {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
