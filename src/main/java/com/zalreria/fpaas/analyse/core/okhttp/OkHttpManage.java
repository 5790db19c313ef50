package com.zalreria.fpaas.analyse.core.okhttp;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalreria.fpaas.analyse.core.BaseCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the requests of BaseOkHttpClient on one shared OkHttpClient that gzips request bodies.
 * The callback runs on OkHttp's thread: onSuccess with the body (parsed into mType when the
 * callback names one), onError with the HTTP code (also for a body that does not parse), or -1 when
 * no response came.
 */
public class OkHttpManage {

    private static volatile OkHttpManage instance;

    private final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new GzipRequestInterceptor())
            .build();

    public static OkHttpManage getInstance() {
        if (instance == null) {
            synchronized (OkHttpManage.class) {
                if (instance == null) {
                    instance = new OkHttpManage();
                }
            }
        }
        return instance;
    }

    public void request(BaseOkHttpClient client, BaseCallBack callBack) {
        enqueue(mOkHttpClient, client.buildRequest(), callBack);
    }

    /**
     * Also used by GmOkHttpManage with its GM TLS client.
     */
    public static void enqueue(OkHttpClient okHttpClient, Request request, final BaseCallBack callBack) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        callBack.onError(r.code());
                        return;
                    }
                    String body = r.body() == null ? "" : r.body().string();
                    Object result;
                    try {
                        result = callBack.mType == null ? body : new Gson().fromJson(body, callBack.mType);
                    } catch (JsonParseException e) {
                        callBack.onError(r.code());
                        return;
                    }
                    callBack.onSuccess(result);
                }
            }
        });
    }
}
