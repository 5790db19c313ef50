package common.app.data.access;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;

import java.io.IOException;

/**
 * Reads a file of the app's assets.
 */
public class AssetLoader {

    /**
     * The bytes of the asset, or null when it is missing.
     */
    public static byte[] load(String name) {
        try {
            return ConvertUtils.inputStream2Bytes(Utils.getApp().getAssets().open(name));
        } catch (IOException e) {
            return null;
        }
    }
}
