package com.dalnovex.ehome.util;

import android.content.Context;

/**
 * FileProvider的authority
 */
public class ProviderUtil {

    /**
     * The authority the manifest's FileProvider is declared with.
     */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
