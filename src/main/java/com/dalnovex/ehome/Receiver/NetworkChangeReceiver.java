/*
 * Turns connectivity broadcasts into a short network-type label and passes it to the one listener
 * set through setCallBackNetWork. onReceive ignores the intent's extras and reads the active
 * network anew on each broadcast, so the label reflects the state when the broadcast is handled.
 * getCurrentNetType is static, so other code can call it without a receiver.
 */
package com.dalnovex.ehome.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络变化监听（CONNECTIVITY_ACTION）
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private CallBackNetWork callBackNetWork;

    public interface CallBackNetWork {
        void callBack(String netWorkType);
    }

    public void setCallBackNetWork(CallBackNetWork callBackNetWork) {
        this.callBackNetWork = callBackNetWork;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the broadcast is dropped and the network is not queried at all.
        if (callBackNetWork != null) {
            callBackNetWork.callBack(getCurrentNetType(context));
        }
    }

    /**
     * "wifi", "2G", "3G", "4G", "5G", "mobile" (another mobile type) or "none".
     */
    public static String getCurrentNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Transports other than Wi-Fi and mobile, such as Ethernet or Bluetooth, also report none
        // rather than mobile.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "none";
        }
        // The mobile subtype picks the generation; for example, NETWORK_TYPE_HSPAP returns 3G and
        // NETWORK_TYPE_NR returns 5G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, cellular service carried over a WLAN, is grouped with LTE.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Subtypes not listed above, including NETWORK_TYPE_UNKNOWN, get the generic mobile
            // label.
            default:
                return "mobile";
        }
    }
}
