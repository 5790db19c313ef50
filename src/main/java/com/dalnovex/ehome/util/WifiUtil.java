/*
 * Reports Wi-Fi state as JSON strings: the connected network, or every network from the last scan,
 * each as {ssid, bssid, level}. One lazily created instance holds the WifiManager, taken from the
 * application context so that no Activity is retained.
 */
package com.dalnovex.ehome.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * wifi信息
 */
public class WifiUtil {
    private static WifiUtil instance;
    private final WifiManager wifiManager;

    private WifiUtil(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiUtil getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later ones are ignored.
            instance = new WifiUtil(context);
        }
        return instance;
    }

    /**
     * The connected network as JSON {ssid, bssid, level}, or "" when none is connected.
     */
    public String getCurrentWifiInfo() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Wi-Fi being off, missing info or an invalid network id all count as not connected.
        if (!wifiManager.isWifiEnabled() || info == null || info.getNetworkId() == WifiConfiguration.INVALID_NETWORK_ID) {
            return "";
        }
        try {
            return toJson(unquote(info.getSSID()), info.getBSSID(), info.getRssi()).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The networks of the last scan as a JSON array of {ssid, bssid, level}, or "" when there are none.
     */
    public String getWifiList() {
        // The scan started here is not awaited, so the results come from whichever scan completed
        // last.
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null || results.isEmpty()) {
            return "";
        }
        JSONArray array = new JSONArray();
        try {
            for (ScanResult result : results) {
                array.put(toJson(result.SSID, result.BSSID, result.level));
            }
        } catch (JSONException e) {
            // A single failing entry discards the whole list.
            return "";
        }
        return array.toString();
    }

    private static JSONObject toJson(String ssid, String bssid, int level) throws JSONException {
        return new JSONObject().put("ssid", ssid).put("bssid", bssid).put("level", level);
    }

    private static String unquote(String ssid) {
        // Strips one pair of surrounding quotes, so "\"home\"" becomes home; a lone quote
        // character is left as is, and scan SSIDs never pass through here.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
