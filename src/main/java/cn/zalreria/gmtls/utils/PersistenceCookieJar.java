package cn.zalreria.gmtls.utils;

import java.util.ArrayList;
import java.util.List;

import okhttpc.Cookie;
import okhttpc.CookieJar;
import okhttpc.HttpUrl;

/**
 * Cookie 持久化存储
 *
 */
public class PersistenceCookieJar implements CookieJar{
  public List<Cookie> cookies = new ArrayList<>();

  /**
   * Expired cookies are removed from the store while matching ones are collected. Removal waits
   * until after the loop so the list is not changed while it is being iterated.
   */
  @Override public List<Cookie> loadForRequest(HttpUrl url) {
    //如果有过期的cookie则清除
    List<Cookie> removeCookies = new ArrayList<>();
    List<Cookie> requestCookies = new ArrayList<>();
    for (Cookie cookie:cookies){
      if(cookie.expiresAt() < System.currentTimeMillis()){
        removeCookies.add(cookie);
        continue;
      }
      if(cookie.matches(url)){
        requestCookies.add(cookie);
      }
    }

    cookies.removeAll(removeCookies);
    return requestCookies;
  }

  /**
   * Cookies are appended as given, so a cookie sent twice is stored twice.
   */
  @Override public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    this.cookies.addAll(cookies);
  }
}
