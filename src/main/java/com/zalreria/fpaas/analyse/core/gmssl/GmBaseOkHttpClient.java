/*
 * Fluent builder around okhttp3 request construction. Callers set method, URL, headers, params and
 * an optional JSON object or array on Builder, then build() wraps that same Builder without
 * copying it. buildRequest reads it: GET turns params into query parameters and sends no headers,
 * while POST adds the headers and picks a JSON object, JSON array or form body. enqueue passes the
 * client and callback to GmOkHttpManage.
 */
package com.zalreria.fpaas.analyse.core.gmssl;

import android.net.Uri;

import com.zalreria.fpaas.analyse.core.BaseCallBack;
import com.zalreria.fpaas.analyse.core.util.Param;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds a finished Builder. buildRequest turns it into an okhttp3 Request, and enqueue hands this
 * object to GmOkHttpManage.
 */
public class GmBaseOkHttpClient {

    /**
     * Shared with the caller's Builder, so later setter calls on it change what buildRequest
     * produces.
     */
    private Builder mBuilder;

    private GmBaseOkHttpClient(Builder builder) {
        mBuilder = builder;
    }

    /**
     * build Get param
     *
     * @return
     */
    private String buildGetRequestParam() {
        // With no params the URL is returned unchanged, without a trailing question mark.
        if (mBuilder.params.size() <= 0) {
            return mBuilder.url;
        }

        Uri.Builder builder = Uri.parse(mBuilder.url).buildUpon();

        for (Param param : mBuilder.params) {
            // Uri.Builder encodes each pair, and a null value is sent as an empty string, so
            // params (a,1) and (b,null) give ?a=1&b=.
            builder.appendQueryParameter(param.getKey(),
                    param.getObj() == null ? "" : param.getObj().toString());
        }
        return builder.build().toString();
    }

    /**
     * build Post param
     *
     * @return
     */
    private RequestBody buildPostRequestParam() {
        // isJsonParam wins over isJsonArrayParam; only when both are false is a form body built,
        // from params.
        if (mBuilder.isJsonParam) {
            String data = mBuilder.jsonObj.toString();
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        } else if (mBuilder.isJsonArrayParam) {
            String data = mBuilder.jsonArray.toString();
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        } else {
            // Headers never enter the form body; they are added separately in buildRequest.
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Param param : mBuilder.params) {
                bodyBuilder.add(param.getKey(), param.getObj() == null ? "" : param.getObj().toString());
            }

            FormBody formBody = bodyBuilder.build();
            return formBody;
        }
    }

    /**
     * build Get Request.
     *
     * @return
     */
    public Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        // GET requests ignore heads, JSON flags and bodies entirely.
        if (mBuilder.method == "GET") {
            String url = buildGetRequestParam();
            builder.url(url);
            builder.get();
        } else if (mBuilder.method == "POST") {
            builder.url(mBuilder.url);
            if (mBuilder.heads != null) {
                for (int i = 0; i < mBuilder.heads.size(); i++) {
                    // Header values are sent in their toString() form.
                    builder.addHeader(mBuilder.heads.get(i).getKey(), mBuilder.heads.get(i).getObj().toString());
                }
            }
            RequestBody requestBody = buildPostRequestParam();
            builder.post(requestBody);
        }
        return builder.build();
    }

    /**
     * get builder.
     *
     * @return
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * enqueue the request.
     *
     * @param requestCallBack
     */
    public void enqueue(final BaseCallBack requestCallBack) {
        // The request result comes back through requestCallBack from GmOkHttpManage, not as a
        // return value.
        GmOkHttpManage.getInstance().request(this, requestCallBack);
    }

    /**
     * builder
     */
    public static class Builder {
        /**
         * Defaults to GET, so a builder without post() sends a GET carrying params in the query
         * and no headers.
         */
        private String method = "GET";
        private String url;

        /**
         * Both lists start empty rather than null.
         */
        private List<Param> heads = new ArrayList<>();
        private List<Param> params = new ArrayList<>();
        /**
         * Both flags start false, which selects the form body for POST.
         */
        private boolean isJsonParam;
        private boolean isJsonArrayParam;
        private JSONObject jsonObj;
        private JSONArray jsonArray;

        private Builder() {}

        /**
         * get
         *
         * @return
         */
        public Builder get() {
            method = "GET";
            return this;
        }

        /**
         * post
         *
         * @return
         */
        public Builder post() {
            method = "POST";
            return this;
        }

        /**
         * post - form
         *
         * @return
         */
        public Builder form() {
            // Changes nothing; a form body already results when both JSON flags are false.
            return this;
        }

        /**
         * set isJson
         *
         * @return
         */
        public Builder isJsonParam(boolean isJsonParam) {
            this.isJsonParam = isJsonParam;
            return this;
        }

        public Builder isJsonArrayParam(boolean isJsonArrayParam) {
            this.isJsonArrayParam = isJsonArrayParam;
            return this;
        }

        /**
         * add jsonArray
         *
         * @param jsonArray
         * @return
         */
        public Builder addJsonArray(JSONArray jsonArray) {
            // Used only when isJsonArrayParam is true and isJsonParam is false.
            this.jsonArray = jsonArray;
            return this;
        }

        /**
         * add jsonObject
         *
         * @param jsonObj
         * @return
         */
        public Builder addJsonObj(JSONObject jsonObj) {
            // Used only when isJsonParam is true.
            this.jsonObj = jsonObj;
            return this;
        }

        /**
         * http or https
         *
         * @param url
         * @return
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * put header
         *
         * @param key
         * @param object
         * @return
         */
        public Builder addHead(final String key, final Object object) {
            if (heads == null) {
                heads = new ArrayList<>();
            }
            // Duplicate keys are kept; each is added as its own header in insertion order.
            heads.add(new Param(key, object));
            return this;
        }

        /**
         * put param.
         *
         * @param key
         * @param object
         * @return
         */
        public Builder addParam(final String key, final Object object) {
            if (params == null) {
                params = new ArrayList<>();
            }
            params.add(new Param(key, object));
            return this;
        }

        /**
         * initial okhttp.
         *
         * @return
         */
        public GmBaseOkHttpClient build() {
            // Passes this Builder itself, so one Builder built twice yields two clients sharing
            // state.
            return new GmBaseOkHttpClient(this);
        }

    }
}
