/*
 * Lazily created singleton that serves the upload interface by passing each call unchanged to the
 * methods it inherits from FpaasHttpUtil, and defines the callback those uploads report to.
 */
package com.zalreria.fpaas.analyse.core.adapter;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FpaasHttpAdapter extends FpaasHttpUtil implements FpaasHttpInterface {
    private static volatile FpaasHttpAdapter instance = null;


    public static FpaasHttpAdapter getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if(instance == null) {
            synchronized(FpaasHttpAdapter.class) {
                if(instance == null)
                    instance = new FpaasHttpAdapter();
            }
        }
        return instance;
    }

    /**
     * success on an accepted upload; error (HTTP code or -1) on a failed one, ignored by default.
     */
    public interface CallBack{

        public void success(String str);

        /**
         * Empty default, so callers may implement only success.
         */
        default void error(int code) {
        }

    }

    @Override
    public void getNetUploadStrategy(JSONObject jsonObject, final CallBack callBack) {

        getUploadStrategy(jsonObject, callBack);

    }

    @Override
    public void postMoreDataByFpaas(JSONArray jsonArray, final CallBack callBack,boolean isGMssl) {

        doHttpMore(jsonArray, callBack, isGMssl);

    }

    @Override
    public void postSingleDataByFpaas(Context context, String type, Map<String, Object> data,final CallBack callBack, boolean isGMssl) {

        doHttpSingle(context, type, data, callBack, isGMssl);

    }

}
