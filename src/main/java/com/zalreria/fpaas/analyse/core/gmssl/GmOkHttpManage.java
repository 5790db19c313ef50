/*
 * Sends requests over GM TLS. A lazily created singleton holds one OkHttpClient built with
 * SSL_TYPE.GMSSL. request turns the client's description into a Request and hands it to
 * OkHttpManage.enqueue, so callbacks behave as they do for the plain client.
 */
package com.zalreria.fpaas.analyse.core.gmssl;

import cn.zalreria.gmtls.OkHttpClientBuilder;
import cn.zalreria.gmtls.SSL_TYPE;

import com.zalreria.fpaas.analyse.core.BaseCallBack;
import com.zalreria.fpaas.analyse.core.okhttp.OkHttpManage;

import okhttp3.OkHttpClient;

/**
 * Runs the requests of GmBaseOkHttpClient on one OkHttpClient over GM TLS, with the callbacks of
 * OkHttpManage.
 */
public class GmOkHttpManage {

    private static volatile GmOkHttpManage instance;

    private final OkHttpClient mOkHttpClient = OkHttpClientBuilder.createBuilder(SSL_TYPE.GMSSL, null, null).build();

    public static GmOkHttpManage getInstance() {
        // Uses double-checked locking; the volatile field makes the constructed instance visible
        // to other threads.
        if (instance == null) {
            synchronized (GmOkHttpManage.class) {
                if (instance == null) {
                    instance = new GmOkHttpManage();
                }
            }
        }
        return instance;
    }

    public void request(GmBaseOkHttpClient client, BaseCallBack callBack) {
        OkHttpManage.enqueue(mOkHttpClient, client.buildRequest(), callBack);
    }
}
