/*
 * Reports the device's active network through ConnectivityManager: whether it is connected, its
 * numeric type, and a coarse text label. getNetworkTypeName narrows a connected mobile network in
 * two steps. It first checks for a default proxy host, and only then asks TelephonyManager,
 * through isFastMobileNetwork, whether the radio technology counts as fast. Every method takes a
 * Context only to fetch these system services, and no state is kept between calls.
 */
package com.zalreria.fpaas.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetWorkUtil {
   /**
    * What getNetworkTypeName returns.
    */
   public static final String NETWORK_TYPE_DISCONNECT = "disconnect";
   public static final String NETWORK_TYPE_UNKNOWN = "unknown";
   public static final String NETWORK_TYPE_WIFI = "wifi";
   public static final String NETWORK_TYPE_WAP = "wap";
   public static final String NETWORK_TYPE_2G = "2g";
   /**
    * Returned for a fast, proxy-free mobile network; the string itself is "eg".
    */
   public static final String NETWORK_TYPE_3G_4G = "eg";

   /**
    * True only when an active network exists and reports itself connected; no active network gives
    * false.
    */
   public static boolean checkNetwork(Context context) {
      NetworkInfo networkInfo = getNetworkInfo(context);
      if(networkInfo != null && networkInfo.isConnected()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Used by checkNetwork; yields null when no network is active.
    */
   public static NetworkInfo getNetworkInfo(Context context) {
      ConnectivityManager connectivityManager = (ConnectivityManager)context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      return connectivityManager.getActiveNetworkInfo();
   }

   /**
    * Returns a ConnectivityManager type constant such as TYPE_WIFI, or -1 when either the service
    * or an active network is missing, so callers test for -1 instead of null.
    */
   public static int getNetworkType(Context context) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo;
      if(connectivityManager == null) {
         networkInfo = null;
      } else {
         networkInfo = connectivityManager.getActiveNetworkInfo();
      }

      int type;
      if(networkInfo == null) {
         type = -1;
      } else {
         type = networkInfo.getType();
      }

      return type;
   }

   /**
    * Starts from "disconnect" and keeps it unless an active network is connected. The type name is
    * compared as text, so anything other than WIFI or MOBILE, for example Ethernet, becomes
    * "unknown".
    */
   public static String getNetworkTypeName(Context context) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      String typeName = NETWORK_TYPE_DISCONNECT;
      if(connectivityManager != null) {
         NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
         if(networkInfo != null && networkInfo.isConnected()) {
            String infoTypeName = networkInfo.getTypeName();
            if("WIFI".equalsIgnoreCase(infoTypeName)) {
               typeName = NETWORK_TYPE_WIFI;
            } else if("MOBILE".equalsIgnoreCase(infoTypeName)) {

               // A configured proxy host wins over speed: a mobile link behind a proxy is "wap"
               // even on LTE. Without a proxy, a fast technology gives "eg" and every other gives
               // "2g".
               if(!TextUtils.isEmpty(Proxy.getDefaultHost())) {
                  typeName = NETWORK_TYPE_WAP;
               } else if(isFastMobileNetwork(context)) {
                  typeName = NETWORK_TYPE_3G_4G;
               } else {
                  typeName = NETWORK_TYPE_2G;
               }
            } else {
               typeName = NETWORK_TYPE_UNKNOWN;
            }
         }
      }

      return typeName;
   }

   /**
    * Returns false when the telephony service is missing. Only the listed codes can count as fast
    * (3G: 3, 5, 6, 8 to 10, 12, 14, 15, 17; 4G: 13; 5G: 20); any other value falls to slow.
    */
   private static boolean isFastMobileNetwork(Context context) {
      TelephonyManager telephonyManager = (TelephonyManager) context
              .getSystemService(Context.TELEPHONY_SERVICE);
      if(telephonyManager == null) {
         return false;
      } else {
         boolean isFast;
         // For example, an LTE reading makes a proxy-free mobile link report "eg", while EDGE
         // makes it "2g".
         switch(telephonyManager.getNetworkType()) {
         case TelephonyManager.NETWORK_TYPE_GPRS:
            isFast = false;
            break;
         case TelephonyManager.NETWORK_TYPE_EDGE:
            isFast = false;
            break;
         case TelephonyManager.NETWORK_TYPE_UMTS:
            isFast = true;
            break;
         case TelephonyManager.NETWORK_TYPE_CDMA:
            isFast = false;
            break;
         case TelephonyManager.NETWORK_TYPE_EVDO_0:
            isFast = true;
            break;
         case TelephonyManager.NETWORK_TYPE_EVDO_A:
            isFast = true;
            break;
         case TelephonyManager.NETWORK_TYPE_1xRTT:
            isFast = false;
            break;
         case TelephonyManager.NETWORK_TYPE_HSDPA:
            isFast = true;
            break;
         case TelephonyManager.NETWORK_TYPE_HSUPA:
            isFast = true;
            break;
         case TelephonyManager.NETWORK_TYPE_HSPA:
            isFast = true;
            break;
         case TelephonyManager.NETWORK_TYPE_IDEN:
            isFast = false;
            break;
         case TelephonyManager.NETWORK_TYPE_EVDO_B:
         case TelephonyManager.NETWORK_TYPE_LTE:
         case TelephonyManager.NETWORK_TYPE_EHRPD:
         case TelephonyManager.NETWORK_TYPE_HSPAP:
         case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
         case TelephonyManager.NETWORK_TYPE_NR:
            isFast = true;
            break;
         default:
            isFast = false;
            break;
         }
         return isFast;
      }
   }
}
