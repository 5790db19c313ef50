package com.zalreria.fpaas.analyse.core.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Properties of a custom event: sent flattened into $UserBehavior, stored as JSON in the params
 * column of app_customize_event.
 */
public class Properties {

    private final Map<String, Object> mPropertyMaps = new LinkedHashMap<>();

    public Properties put(String key, Object value) {
        mPropertyMaps.put(key, value);
        return this;
    }

    public Map<String, Object> getmPropertyMaps() {
        return mPropertyMaps;
    }

    @Override
    public String toString() {
        return new JSONObject(mPropertyMaps).toString();
    }
}
