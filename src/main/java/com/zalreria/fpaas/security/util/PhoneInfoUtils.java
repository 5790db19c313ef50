package com.zalreria.fpaas.security.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * IMEI and IMSI of the phone; null when they cannot be read (no permission, no SIM).
 */
public class PhoneInfoUtils {

    public static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }
}
