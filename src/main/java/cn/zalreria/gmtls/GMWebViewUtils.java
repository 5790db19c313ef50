package cn.zalreria.gmtls;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;
import java.util.ServiceLoader;

public class GMWebViewUtils {

    private static String[] gmHosts;

    /**
     * Whether host ("host" or "host:port") is one of the GM hosts set in the app's string-array
     * gmtls_gm_hosts; an entry without a port stands for every port of that host.
     */
    public static boolean isGmHost(String host) {
        if (host == null) {
            return false;
        }
        String name = host.toLowerCase(Locale.ROOT);
        for (String gmHost : gmHosts()) {
            String entry = gmHost.trim().toLowerCase(Locale.ROOT);
            if (name.equals(entry) || name.startsWith(entry + ":")) {
                return true;
            }
        }
        return false;
    }

    private static synchronized String[] gmHosts() {
        if (gmHosts == null) {
            Context app = Utils.getApp();
            int id = app.getResources().getIdentifier("gmtls_gm_hosts", "array", app.getPackageName());
            gmHosts = id == 0 ? new String[0] : app.getResources().getStringArray(id);
        }
        return gmHosts;
    }

    /**
     * The implementation of the interface className that the app declares in
     * META-INF/services/className, or null when it declares none.
     */
    public static Object getProvider(String className) {
        try {
            Class<?> type = Class.forName(className);
            for (Object provider : ServiceLoader.load(type, type.getClassLoader())) {
                return provider;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
