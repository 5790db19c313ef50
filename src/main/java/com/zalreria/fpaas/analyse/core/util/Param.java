package com.zalreria.fpaas.analyse.core.util;

/**
 * One header or parameter of a request built by BaseOkHttpClient or GmBaseOkHttpClient.
 */
public class Param {

    private final String key;
    private final Object obj;

    public Param(String key, Object obj) {
        this.key = key;
        this.obj = obj;
    }

    public String getKey() {
        return key;
    }

    public Object getObj() {
        return obj;
    }
}
