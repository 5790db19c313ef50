/*
 * Carries one RPC call through RpcUtil. The Builder collects the operation, request type, params
 * or a JSON body, heads, a start delay and files to download, and build fixes these in the final
 * fields. RpcUtil then records the url and content type it used through setRequest and the outcome
 * through setResult. Interceptors and callbacks read these back, and may overwrite them, before
 * the caller sees them.
 */
package com.zalreria.fpaas.rpc;

import com.google.gson.Gson;
import com.zalreria.fpaas.rpc.bean.DownloadFileInfo;
import com.zalreria.fpaas.rpc.callback.ProgressCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One RPC call: what to send (operation, params or JSON body, heads) and, once it ended, its
 * result (netCode 1 on success, retCode, retDetail = the response text or the error).
 */
public class HttpInfo {

    // requestType
    public static final int POST = 1;
    public static final int GET = 2;

    // retCode; HttpInterceptor.ExceptionInterceptor words 2, 3, 5, 6, 7, 8 and 9
    public static final int SUCCESS = 1;
    public static final int NON_NETWORK = 2;
    public static final int PROTOCOL_EXCEPTION = 3;
    /**
     * Used when an HTTP response arrived but its status was not 2xx.
     */
    public static final int NO_RESULT = 4;
    public static final int CHECK_URL = 5;
    public static final int CHECK_NET = 6;
    public static final int CONNECTION_TIMEOUT = 7;
    public static final int WRITE_AND_READ_TIMEOUT = 8;
    public static final int CONNECTION_INTERRUPTION = 9;
    /**
     * Any exception that RpcUtil.retCode cannot place in a narrower word.
     */
    public static final int ERROR = 10;

    private final String operationType;
    private final int requestType;
    private final Map<String, String> params;
    private final String paramJson;
    private final Map<String, String> heads;
    private final long delayExecMillis;
    private final List<DownloadFileInfo> downloadFiles;

    /**
     * Filled in by RpcUtil during the call; null and 0 until then.
     */
    private String url;
    private String contentType;
    /**
     * 1 on success, the HTTP status when a response came back without 2xx, and 0 when none came
     * (no network, a failed connection or a bad request).
     */
    private int netCode;
    private int retCode;
    private String retDetail;

    /**
     * The builder's map and list objects are taken as they are, so anything added through the same
     * builder after build shows up in this HttpInfo as well.
     */
    private HttpInfo(Builder builder) {
        operationType = builder.operationType;
        requestType = builder.requestType;
        params = builder.params;
        paramJson = builder.paramJson;
        heads = builder.heads;
        delayExecMillis = builder.delayExecMillis;
        downloadFiles = builder.downloadFiles;
    }

    /**
     * A static method named like the nested class; it returns a new, empty builder.
     */
    public static Builder Builder() {
        return new Builder();
    }

    public static final class Builder {
        private String operationType;
        private int requestType = POST;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String paramJson;
        private final Map<String, String> heads = new LinkedHashMap<>();
        private long delayExecMillis;
        private final List<DownloadFileInfo> downloadFiles = new ArrayList<>();

        public Builder setOperationType(String operationType) {
            this.operationType = operationType;
            return this;
        }

        public Builder setRequestType(int requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * When set, RpcUtil sends this text as the JSON body of a POST and ignores the params; a
         * GET still uses the params.
         */
        public Builder addParamJson(String json) {
            paramJson = json;
            return this;
        }

        public Builder addHead(String key, String value) {
            heads.put(key, value);
            return this;
        }

        /**
         * Stored in milliseconds, e.g. 2 SECONDS becomes 2000; RpcUtil waits that long on the main
         * thread before sending.
         */
        public Builder setDelayExec(long delay, TimeUnit unit) {
            delayExecMillis = unit.toMillis(delay);
            return this;
        }

        /**
         * A null saveDir makes RpcUtil use its configured download folder.
         */
        public Builder addDownloadFile(String url, String saveDir, String saveName, ProgressCallback callback) {
            downloadFiles.add(new DownloadFileInfo(url, saveDir, saveName, callback));
            return this;
        }

        public HttpInfo build() {
            return new HttpInfo(this);
        }
    }

    String getOperationType() {
        return operationType;
    }

    int getRequestType() {
        return requestType;
    }

    Map<String, String> getParams() {
        return params;
    }

    long getDelayExecMillis() {
        return delayExecMillis;
    }

    public String getParamJson() {
        return paramJson;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    /**
     * Lets request interceptors add heads after build; RpcUtil applies the heads after its own
     * Content-Encoding header, so a head of the same name replaces it.
     */
    public void addHead(String key, String value) {
        heads.put(key, value);
    }

    public List<DownloadFileInfo> getDownloadFiles() {
        return downloadFiles;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    void setRequest(String url, String contentType) {
        this.url = url;
        this.contentType = contentType;
    }

    public int getNetCode() {
        return netCode;
    }

    public int getRetCode() {
        return retCode;
    }

    void setResult(int netCode, int retCode, String retDetail) {
        this.netCode = netCode;
        this.retCode = retCode;
        this.retDetail = retDetail;
    }

    public String getRetDetail() {
        return retDetail;
    }

    /**
     * Interceptors can rewrite the text that callbacks read.
     */
    public void setRetDetail(String retDetail) {
        this.retDetail = retDetail;
    }

    /**
     * The response JSON mapped by field name (e.g. _Return, _TaskId).
     */
    public <T> T getRetDetail(Class<T> clazz) {
        // A new Gson on each call; a null retDetail gives null, and text that is not valid JSON
        // throws JsonSyntaxException.
        return new Gson().fromJson(retDetail, clazz);
    }
}
