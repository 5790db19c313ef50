package cn.zalreria.gmtls.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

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
  @Override public synchronized List<Cookie> loadForRequest(HttpUrl url) {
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
   * A cookie replaces the stored one of the same name, domain and path. Both methods are
   * synchronized: OkHttp calls them from concurrent calls.
   */
  @Override public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    for (Cookie cookie : cookies) {
      for (Iterator<Cookie> it = this.cookies.iterator(); it.hasNext(); ) {
        Cookie old = it.next();
        if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
          it.remove();
        }
      }
      this.cookies.add(cookie);
    }
  }
}
