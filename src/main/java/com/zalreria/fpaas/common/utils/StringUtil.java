package com.zalreria.fpaas.common.utils;

import android.webkit.URLUtil;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;

public class StringUtil {

    /** null, an empty string, or an empty list or map (fastjson JSONObject/JSONArray included). */
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    public static boolean isBlank(String str) {
        return StringUtils.isTrimEmpty(str);
    }

    public static boolean isUrlValid(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }
}
