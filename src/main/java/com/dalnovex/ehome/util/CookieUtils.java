/*
 * Syncs WebView cookies with server data and removes them, all through the process-wide
 * CookieManager. addCookies turns a JSON object of names to values into name=value cookies for one
 * URL. clearCookies(url) reads that URL's current cookie string and overwrites each name with an
 * empty value, while clearCookies() wipes every cookie. The two URL-scoped writers persist changes
 * with flush on Lollipop and later, or with CookieSyncManager.sync before that.
 */
package com.dalnovex.ehome.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cookie模块，用于对本地cookie进行操作
 */
public class CookieUtils {

  private final String TAG = "CookieUtils";

  public CookieUtils() {

  }

  /**
   * Holder idiom: the instance is built when CookieHolder is first initialized, which getInstance
   * triggers, and the throwing private constructor blocks instances of the holder itself. The
   * public CookieUtils constructor still allows separate instances.
   */
  public static class CookieHolder {
    public static final CookieUtils instance = new CookieUtils();

    private CookieHolder() {
      throw new IllegalStateException("Utility class");
    }
  }

  public static CookieUtils getInstance() {
    return CookieUtils.CookieHolder.instance;
  }

  /**
   * 将本地Cookie与服务器cookie进行同步
   *
   * @param url base网址
   * @param serverCookieJson 服务器cookie数据（JSON）
   */
  public void addCookies(String url, String serverCookieJson) {
    if (TextUtils.isEmpty(url)) { //传入参数非空判断
      return;
    }

    CookieManager cookieManager = CookieManager.getInstance();

    // A null result (empty input) and an empty map (for example, malformed JSON) both end here
    // without touching the manager.
    Map<String, String> serverCookies = getCookieNamesByUrl(serverCookieJson);
    if (serverCookies == null || serverCookies.isEmpty()) {
      return;
    }

    for (Map.Entry<String, String> entry : serverCookies.entrySet()) {
      // For {"sid":"a1","lang":"zh"} this writes sid=a1 and lang=zh as two separate setCookie
      // calls, because each call sets one cookie.
      String cookieText = entry.getKey() + "=" + entry.getValue();
      cookieManager.setCookie(url, cookieText);
    }

    // flush and CookieSyncManager.sync both push in-memory cookies to storage; the branch picks
    // the one that matches the API level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      cookieManager.flush();
    } else {
      CookieSyncManager.getInstance().sync();
    }

  }

  /**
   * 清空Cookie
   */
  public void clearCookies() {
    CookieManager cookieManager = CookieManager.getInstance();
    // Turns cookie acceptance on for the whole app as part of the reset, then removes both
    // persistent and session cookies.
    cookieManager.setAcceptCookie(true);
    cookieManager.removeAllCookie();
    cookieManager.removeSessionCookie();
  }

  /**
   * 清空url的cookie
   * @param url base网址
   */
  public void clearCookies(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    CookieManager cookieManager = CookieManager.getInstance();

    // CookieManager返回的是"name=value; name2=value2"格式的字符串
    String cookieString = cookieManager.getCookie(url);
    if (TextUtils.isEmpty(cookieString)) {
      return;
    }
    Map<String, String> cookies = getCookieNamesToMap(cookieString);

    if (cookies == null || cookies.isEmpty()) {
      return;
    }

    for (Map.Entry<String, String> entry : cookies.entrySet()) {
      // Writing name= with no value overwrites a cookie rather than deleting it: "sid=a1; lang=zh"
      // becomes sid= and lang= for this URL.
      cookieManager.setCookie(url, entry.getKey() + "=");
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      cookieManager.flush();
    } else {
      CookieSyncManager.getInstance().sync();
    }
  }

  /**
   * 解析服务器传入的cookie
   * @param serverCookieJson 服务器传入的cookie
   * @return 本地与服务器同步的cookie数据
   */
  public Map<String, String> getCookieNamesByUrl(String serverCookieJson) {
    if (TextUtils.isEmpty(serverCookieJson)) {
      return null;
    }
    // A parse error is caught and the map built so far is returned, which is empty when the JSON
    // text itself is malformed. Every value goes through getString, so numbers and booleans are
    // stored as their text.
    Map<String, String> serverCookies = new HashMap<>();
    try {
      JSONObject jsonObject = new JSONObject(serverCookieJson);
      Iterator it = jsonObject.keys();
      while (it.hasNext()) {
        String name = (String) it.next();
        serverCookies.put(name, jsonObject.getString(name));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return serverCookies;
  }

  // 解析"name=value; name2=value2"格式的cookie字符串
  public Map<String, String> getCookieNamesToMap(String serverCookieString) {
    // The input must be non-null because split is called on it directly; clearCookies(url) checks
    // for an empty string before calling this.
    String[] serverCookies = serverCookieString.split(";");
    int size = serverCookies.length;
    for (int i = 0; i < size; i++) {
      serverCookies[i] = serverCookies[i].trim();
    }
    Map<String, String> serverCookiesMap = new HashMap<>();
    for (int i = 0; i < size; i++) {
      if (TextUtils.isEmpty(serverCookies[i])) {
        continue;
      }
      if (!serverCookies[i].contains("=")) {
        continue;
      }
      // Splitting at the first = keeps any later ones in the value: "tok=a=b" maps tok to a=b. A
      // repeated name keeps its last value in the HashMap.
      int index = serverCookies[i].indexOf("=");
      if (index > -1) {
        serverCookiesMap.put(serverCookies[i].substring(0, index), serverCookies[i].substring(index + 1));
      }
    }
    // Returns null rather than an empty map, so callers test for both.
    if (serverCookiesMap.isEmpty()) {
      return null;
    }

    return serverCookiesMap;
  }
}
