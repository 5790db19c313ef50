/*
 * Builds an OkHttp request from fields collected in a fluent Builder and sends it through
 * OkHttpManage. Builder records the URL, the method, headers, parameters and optional JSON
 * content, and build() wraps that same Builder in a BaseOkHttpClient. buildRequest turns it into
 * an okhttp3 Request: a GET carries the parameters in the query string, and a POST adds the
 * headers and a JSON or form body. enqueue hands the client and the callback to OkHttpManage.
 */
package com.zalreria.fpaas.analyse.core.okhttp;

import android.net.Uri;

import com.zalreria.fpaas.analyse.core.BaseCallBack;
import com.zalreria.fpaas.analyse.core.util.Param;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.FormBody;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseOkHttpClient {
    private Builder mBuilder;
    private BaseOkHttpClient(Builder builder){
        // The client keeps a reference to the builder rather than a copy, so changes made to the
        // Builder after build() still show up in later buildRequest calls.
        mBuilder = builder;
    }

    private RequestBody buildPostRequestParam() {
        // A JSON object takes precedence over a JSON array when both flags are set, and either
        // JSON body causes params to be ignored.
        if (mBuilder.isJsonParam){
            String json = mBuilder.jsonObj.toString();
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        }else if (mBuilder.isJsonArrayParam){
            String json = mBuilder.jsonArray.toString();
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        }
        FormBody.Builder formBody = new FormBody.Builder();
        for (int i = 0; i < mBuilder.params.size(); i++) {
            // A null parameter value is sent as an empty string rather than being skipped.
            formBody.add(mBuilder.params.get(i).getKey(), mBuilder.params.get(i).getObj() == null ? "" : mBuilder.params.get(i).getObj().toString());
        }
        return formBody.build();
    }

    private String buildGetRequestParam() {
        // With no parameters the URL is returned unchanged, so it is never re-parsed.
        if (mBuilder.params.size() <= 0)
            return mBuilder.url;
        Uri.Builder builder = Uri.parse(mBuilder.url).buildUpon();
        for (Param param : mBuilder.params) {
            builder.appendQueryParameter(param.getKey(), param.getObj() == null ? "" : param.getObj().toString());
        }
        return builder.build().toString();
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    public void enqueue(BaseCallBack callBack) {
        OkHttpManage.getInstance().request(this,callBack);

    }

    public Request buildRequest (){
        Request.Builder requestBuilder = new Request.Builder();
        // Headers added through addHead are applied only on the POST branch, so a GET request goes
        // out without them.
        if (mBuilder.method == "GET"){
            requestBuilder.url(buildGetRequestParam());
            requestBuilder.get();
        }else if (mBuilder.method == "POST"){
            requestBuilder.url(mBuilder.url);
            if (mBuilder.heads != null) {
                for (int i = 0; i < mBuilder.heads.size(); i++) {
                    requestBuilder.addHeader(mBuilder.heads.get(i).getKey(), mBuilder.heads.get(i).getObj().toString());
                }
            }
            // The body comes from buildPostRequestParam, which uses the JSON flags to choose
            // between a JSON body and a form body.
            requestBuilder.post(buildPostRequestParam());
        }
        //如果是Get请求，这里不需要处理，是POST,添加RequestBody

        return requestBuilder.build();
    }

    public static class Builder{
        private String url;
        private JSONArray jsonArray;
        private JSONObject jsonObj;
        private boolean isJsonParam;
        private boolean isJsonArrayParam;
        /**
         * Requests are GET unless post() is called.
         */
        private String method = "GET";
        private List<Param> heads = new ArrayList<>();
        private List<Param> params = new ArrayList<>(); //参数化

        private Builder() {

        }
        public Builder addHead (String head,Object obj){
            if (heads == null){
                heads = new ArrayList<>();
            }
            heads.add(new Param(head,obj));
            return this;
        }
        /**
         * Leaves the builder unchanged; a form body is used whenever neither JSON flag is true.
         */
        public Builder form (){
            return this;
        }
        public Builder isJsonParam(boolean isJsonParam) {
            this.isJsonParam = isJsonParam;
            return this;
        }

        public Builder isJsonArrayParam(boolean isJsonArrayParam) {
            this.isJsonArrayParam = isJsonArrayParam;
            return this;
        }

        /**
         * Storing the array is not enough on its own, because isJsonArrayParam(true) must also be
         * set for buildPostRequestParam to send it.
         */
        public Builder addJsonArray(JSONArray jsonArr) {
            jsonArray = jsonArr;
            return this;
        }
        public Builder addJsonObj(JSONObject jsonObject) {
            jsonObj = jsonObject;
            return this;
        }
        public Builder addParam(String key, Object param) {
            if (params == null)
                params = new ArrayList<>();
            params.add(new Param(key, param));
            return this;
        }

        public Builder post( ){
            method = "POST";
            return this;
        }

        public Builder get( ){
            method = "GET";
            return this;
        }

        /**
         * 请求链接
         *
         * @param url
         * @return
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public BaseOkHttpClient build() {
            // Hands over this builder itself, so the client reads its fields when the request is
            // built.
            return new BaseOkHttpClient(this);
        }
    }

}
