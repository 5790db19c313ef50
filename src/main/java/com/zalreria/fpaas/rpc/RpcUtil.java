/*
 * Sends API gateway operations and file downloads with OkHttp and hands every result back on the
 * main thread. A Builder holds the settings: build() turns them into the shared default client,
 * build(tag) into a separate client derived from it, and getDefault wraps the default pair with a
 * tag. doAsync runs the request interceptors, checks the network, builds a GET or POST (form or
 * JSON, optionally gzip) and enqueues it. finish stores the outcome in the HttpInfo and, on the
 * main thread, runs the result or exception interceptors before Callback.onSuccess or onFailure.
 * doDownloadFileAsync streams each file to disk, posting progress and a final onResponseMain.
 */
package com.zalreria.fpaas.rpc;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.common.utils.NetWorkUtil;
import com.zalreria.fpaas.rpc.bean.DownloadFileInfo;
import com.zalreria.fpaas.rpc.callback.BaseCallback;
import com.zalreria.fpaas.rpc.callback.Callback;
import com.zalreria.fpaas.rpc.callback.ProgressCallback;
import com.zalreria.fpaas.rpc.interceptor.ExceptionInterceptor;
import com.zalreria.fpaas.rpc.interceptor.RequestInterceptor;
import com.zalreria.fpaas.rpc.interceptor.ResultInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The RPC client: doAsync sends an operation to the API gateway
 * (EnvBuildConfig.APP_HEADER_API_GATEWAY + operationType), doDownloadFileAsync saves files. Results
 * come back on the main thread.
 */
public class RpcUtil {

    /**
     * Shared default pair, written together by build() under the RpcUtil.class lock that
     * defaultConfig() also takes.
     */
    private static Builder defaultConfig;
    private static OkHttpClient defaultClient;

    private final Builder config;
    private final OkHttpClient client;
    /**
     * Attached to every request this instance builds, so OkHttp calls can be told apart by it.
     */
    private final Object tag;

    private RpcUtil(Builder config, OkHttpClient client, Object tag) {
        this.config = config;
        this.client = client;
        this.tag = tag;
    }

    /**
     * Settings of the default client; build() makes it the default.
     */
    public static Builder init(Application application) {
        // Nothing becomes the default until build() is called on the returned builder.
        return new Builder(application);
    }

    /**
     * A client with the default settings changed by the caller; build(tag) makes it.
     */
    public static Builder Builder() {
        try {
            // Works on a copy, so setters on it leave the default settings untouched.
            return defaultConfig().clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static RpcUtil getDefault() {
        return getDefault(null);
    }

    /**
     * Every instance made here shares the default client and settings and differs only in its tag.
     */
    public static RpcUtil getDefault(Object tag) {
        Builder config = defaultConfig();
        return new RpcUtil(config, defaultClient, tag);
    }

    private static synchronized Builder defaultConfig() {
        if (defaultConfig == null) {
            // the app has not set RPC up: RpcApplication does it
            RpcApplication.get();
        }
        return defaultConfig;
    }

    /**
     * Timeouts are in seconds and default to 30; the interceptor lists run in the order the
     * interceptors were added.
     */
    public static class Builder implements Cloneable {
        private final Context context;
        private int connectTimeout = 30;
        private int writeTimeout = 30;
        private int readTimeout = 30;
        /**
         * 0 means no HTTP cache: build() adds one only when a cached dir is also set.
         */
        private int maxCacheSize;
        private int cacheType;
        private File cachedDir;
        private String httpLogTAG = "RpcLog";
        private boolean isGzip;
        private boolean showHttpLog;
        private boolean retryOnConnectionFailure = true;
        private String downloadFileDir;
        private String responseEncoding = "UTF-8";
        private String requestEncoding = "UTF-8";
        private List<RequestInterceptor> requestInterceptors = new ArrayList<>();
        private List<ResultInterceptor> resultInterceptors = new ArrayList<>();
        private List<ExceptionInterceptor> exceptionInterceptors = new ArrayList<>();
        private CookieJar cookieJar = CookieJar.NO_COOKIES;

        private Builder(Context context) {
            this.context = context;
        }

        @Override
        protected Builder clone() throws CloneNotSupportedException {
            // super.clone copies fields shallowly, so context, cookie jar and cached dir stay
            // shared; the three interceptor lists are copied so that adding to the copy does not
            // change the original.
            Builder copy = (Builder) super.clone();
            copy.requestInterceptors = new ArrayList<>(requestInterceptors);
            copy.resultInterceptors = new ArrayList<>(resultInterceptors);
            copy.exceptionInterceptors = new ArrayList<>(exceptionInterceptors);
            return copy;
        }

        /** Seconds. */
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /** Seconds. */
        public Builder setWriteTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        /** Seconds. */
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /** Bytes of the HTTP cache in the cached dir. */
        public Builder setMaxCacheSize(int maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        /** 1: always ask the network (responses are still stored in the cache). */
        public Builder setCacheType(int cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setHttpLogTAG(String httpLogTAG) {
            this.httpLogTAG = httpLogTAG;
            return this;
        }

        /** Sends request bodies gzip-compressed. */
        public Builder setIsGzip(boolean isGzip) {
            this.isGzip = isGzip;
            return this;
        }

        public Builder setShowHttpLog(boolean showHttpLog) {
            this.showHttpLog = showHttpLog;
            return this;
        }

        /** No request is bound to an activity's lifecycle here, so there is nothing to log. */
        public Builder setShowLifecycleLog(boolean showLifecycleLog) {
            return this;
        }

        public Builder setRetryOnConnectionFailure(boolean retryOnConnectionFailure) {
            this.retryOnConnectionFailure = retryOnConnectionFailure;
            return this;
        }

        public Builder setCachedDir(File cachedDir) {
            this.cachedDir = cachedDir;
            return this;
        }

        /** Where a download goes when its HttpInfo names no folder. */
        public Builder setDownloadFileDir(String downloadFileDir) {
            this.downloadFileDir = downloadFileDir;
            return this;
        }

        public Builder setResponseEncoding(String responseEncoding) {
            this.responseEncoding = responseEncoding;
            return this;
        }

        public Builder setRequestEncoding(String requestEncoding) {
            this.requestEncoding = requestEncoding;
            return this;
        }

        public Builder addRequestInterceptors(RequestInterceptor interceptor) {
            requestInterceptors.add(interceptor);
            return this;
        }

        public Builder addResultInterceptor(ResultInterceptor interceptor) {
            resultInterceptors.add(interceptor);
            return this;
        }

        public Builder addExceptionInterceptor(ExceptionInterceptor interceptor) {
            exceptionInterceptors.add(interceptor);
            return this;
        }

        public Builder setCookieJar(CookieJar cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        /**
         * Makes these settings the default client's.
         */
        public RpcUtil build() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The cache is only set here, so build(tag) clients get it only through
            // defaultClient.newBuilder.
            if (cachedDir != null && maxCacheSize > 0) {
                builder.cache(new Cache(cachedDir, maxCacheSize));
            }
            synchronized (RpcUtil.class) {
                // Both statics change together under the lock that defaultConfig() also takes.
                defaultClient = client(builder);
                defaultConfig = this;
            }
            // Returns an instance with a null tag over the client just made.
            return getDefault();
        }

        /**
         * A client of its own with these settings; the default one stays.
         */
        public RpcUtil build(Object tag) {
            // Starts from the default client, so build() of the default must have run first,
            // otherwise defaultClient is null. OkHttp's newBuilder shares the default's connection
            // pool and dispatcher, while this builder's timeouts, retry flag and cookie jar
            // replace the default's.
            return new RpcUtil(this, client(defaultClient.newBuilder()), tag);
        }

        private OkHttpClient client(OkHttpClient.Builder builder) {
            // Applied both to a fresh builder and to one derived from the default client, so these
            // values take precedence over the derived ones.
            return builder.connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(retryOnConnectionFailure)
                    .cookieJar(cookieJar)
                    .build();
        }
    }

    /**
     * Runs the request interceptors, sends the operation, then on the main thread runs the result
     * interceptors and onSuccess (netCode 1), or the exception interceptors and onFailure.
     */
    public void doAsync(final HttpInfo info, final BaseCallback callback) {
        // With a delay, send runs later on the main thread; without one it runs on the caller's
        // thread, so the interceptors and request building happen there.
        if (info.getDelayExecMillis() > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> send(info, callback), info.getDelayExecMillis());
        } else {
            send(info, callback);
        }
    }

    private void send(HttpInfo info, final BaseCallback callback) {
        HttpInfo httpInfo = info;
        Request request;
        try {
            for (RequestInterceptor interceptor : config.requestInterceptors) {
                // Each interceptor gets the previous one's result and may return a different
                // HttpInfo, which is the one sent and reported.
                httpInfo = interceptor.intercept(httpInfo);
            }
            // Checked after the interceptors, so a call made without network has still gone
            // through them; it ends with netCode 0 and NON_NETWORK.
            if (!NetWorkUtil.checkNetwork(config.context)) {
                finish(httpInfo, callback, 0, HttpInfo.NON_NETWORK, "no network");
                return;
            }
            request = request(httpInfo);
        } catch (Exception e) {
            // A failing interceptor or request build ends the call here; e.g. an operation type
            // that makes the url invalid throws IllegalArgumentException and becomes CHECK_URL.
            finish(httpInfo, callback, 0, retCode(e), e.toString());
            return;
        }
        // A final copy for the anonymous callback.
        final HttpInfo sent = httpInfo;
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls both methods on its own threads; finish moves the callbacks to the
                // main thread.
                finish(sent, callback, 0, retCode(e), e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // The whole body is read and decoded with the response encoding before the
                    // status is checked, so an error page also becomes retDetail.
                    String text = new String(body.bytes(), config.responseEncoding);
                    if (response.isSuccessful()) {
                        finish(sent, callback, 1, HttpInfo.SUCCESS, text);
                    } else {
                        // A non-2xx answer, e.g. 404, gives netCode 404 and NO_RESULT, with the
                        // error body as the detail.
                        finish(sent, callback, response.code(), HttpInfo.NO_RESULT, text);
                    }
                } catch (IOException e) {
                    // Reading the body failed after the status arrived, so netCode keeps the HTTP
                    // status.
                    finish(sent, callback, response.code(), retCode(e), e.toString());
                }
            }
        });
    }

    private Request request(HttpInfo info) throws IOException {
        // The operation type is appended to the gateway address as it is, with no separator added.
        String url = EnvBuildConfig.APP_HEADER_API_GATEWAY + info.getOperationType();
        Request.Builder builder = new Request.Builder().tag(tag);
        String contentType = null;
        if (info.getRequestType() == HttpInfo.GET) {
            // For a GET, the recorded url has no query string and the content type stays null.
            info.setRequest(url, null);
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : info.getParams().entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(urlBuilder.build()).get();
        } else {
            String text;
            // A JSON body wins over params: with paramJson set, the params are not sent at all.
            if (info.getParamJson() != null) {
                contentType = "application/json; charset=" + config.requestEncoding;
                text = info.getParamJson();
            } else {
                contentType = "application/x-www-form-urlencoded; charset=" + config.requestEncoding;
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : info.getParams().entrySet()) {
                    // Both names and values are URL-encoded and a null value becomes empty, e.g.
                    // a="x y" and b=null give a=x+y&b=.
                    form.append(form.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(param.getKey(), config.requestEncoding)).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), config.requestEncoding));
                }
                text = form.toString();
            }
            info.setRequest(url, contentType);
            byte[] bytes = text.getBytes(config.requestEncoding);
            if (config.isGzip) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The stream is closed before out is read, because closing writes the gzip
                // trailer; reading earlier would give a truncated body.
                try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                    gzip.write(bytes);
                }
                bytes = out.toByteArray();
                builder.header("Content-Encoding", "gzip");
            }
            builder.url(url).post(RequestBody.create(MediaType.parse(contentType), bytes));
        }
        // header replaces an earlier value of the same name, so a head called Content-Encoding
        // overrides the gzip header set above.
        for (Map.Entry<String, String> head : info.getHeads().entrySet()) {
            builder.header(head.getKey(), head.getValue());
        }
        // Only type 1 changes cache behaviour; any other value leaves OkHttp's default use of the
        // cache.
        if (config.cacheType == 1) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        return builder.build();
    }

    private void finish(final HttpInfo info, final BaseCallback callback, int netCode, final int retCode, String retDetail) {
        // The result is stored on the calling thread before the post, so the log line and all
        // interceptors see it.
        info.setResult(netCode, retCode, retDetail);
        if (config.showHttpLog) {
            Log.d(config.httpLogTAG, info.getUrl() + " [" + netCode + "/" + retCode + "] " + retDetail);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            HttpInfo result = info;
            try {
                if (retCode == HttpInfo.SUCCESS) {
                    for (ResultInterceptor interceptor : config.resultInterceptors) {
                        // A throwing interceptor stops the chain; the callback then gets the last
                        // HttpInfo produced before it.
                        result = interceptor.intercept(result);
                    }
                } else {
                    for (ExceptionInterceptor interceptor : config.exceptionInterceptors) {
                        result = interceptor.intercept(result);
                    }
                }
            } catch (Exception e) {
                Log.e(config.httpLogTAG, "interceptor failed", e);
            }
            // Only Callback instances are answered; another BaseCallback, or null, gets nothing.
            if (callback instanceof Callback) {
                try {
                    // The branch follows the retCode passed to finish, not any retCode an
                    // interceptor may have set on result.
                    if (retCode == HttpInfo.SUCCESS) {
                        ((Callback) callback).onSuccess(result);
                    } else {
                        ((Callback) callback).onFailure(result);
                    }
                } catch (IOException e) {
                    Log.e(config.httpLogTAG, "callback failed", e);
                }
            }
        });
    }

    /**
     * Maps an exception to a retCode word. ConnectException, UnknownHostException,
     * SocketTimeoutException and ProtocolException are all IOExceptions, so they are tested before
     * the general IOException branch.
     */
    private static int retCode(Exception e) {
        if (e instanceof IllegalArgumentException) {
            return HttpInfo.CHECK_URL;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return HttpInfo.CHECK_NET;
        } else if (e instanceof SocketTimeoutException) {
            // A timeout message containing "connect" counts as a connection timeout (7); any other
            // message, or a null message that prints as "null", counts as a read or write timeout
            // (8).
            return String.valueOf(e.getMessage()).contains("connect") ? HttpInfo.CONNECTION_TIMEOUT : HttpInfo.WRITE_AND_READ_TIMEOUT;
        } else if (e instanceof ProtocolException) {
            return HttpInfo.PROTOCOL_EXCEPTION;
        } else if (e instanceof IOException) {
            return HttpInfo.CONNECTION_INTERRUPTION;
        }
        return HttpInfo.ERROR;
    }

    /**
     * Saves each file of info to its folder (or the download folder) and name, then answers its
     * ProgressCallback on the main thread; netCode 1 means saved.
     */
    public void doDownloadFileAsync(final HttpInfo info) {
        // Every file is enqueued on its own and all share this one HttpInfo, so its url and result
        // are those of the latest step, from whichever file.
        for (final DownloadFileInfo file : info.getDownloadFiles()) {
            if (file.getSaveFileDir() == null) {
                file.setSaveFileDir(config.downloadFileDir + File.separator);
            }
            info.setRequest(file.getUrl(), null);
            final Request request;
            try {
                request = new Request.Builder().url(file.getUrl()).tag(tag).build();
            } catch (IllegalArgumentException e) {
                // A malformed url skips this file with netCode 0, CHECK_URL and a null path, and
                // the loop goes on with the next file.
                endDownload(info, file, null, 0, HttpInfo.CHECK_URL, e.toString());
                continue;
            }
            final File target = new File(file.getSaveFileDir(), file.getSaveFileName());
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    endDownload(info, file, target, 0, retCode(e), e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            // A non-2xx answer saves nothing; its body text becomes the detail.
                            endDownload(info, file, target, response.code(), HttpInfo.NO_RESULT, body.string());
                            return;
                        }
                        save(body, target, file.getProgressCallback());
                        endDownload(info, file, target, 1, HttpInfo.SUCCESS, target.getPath());
                    } catch (IOException e) {
                        // A partly written file is removed so no truncated download is left at the
                        // target path.
                        target.delete();
                        endDownload(info, file, target, response.code(), retCode(e), e.toString());
                    }
                }
            });
        }
    }

    private void save(ResponseBody body, File target, ProgressCallback callback) throws IOException {
        // The folder is created on demand, since a missing parent would make FileOutputStream
        // fail.
        target.getParentFile().mkdirs();
        long total = body.contentLength();
        long written = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                written += n;
                // contentLength is -1 when the length is unknown, so percent stays 0 until the
                // final call; written*100 is computed in long so large files do not overflow an
                // int.
                int percent = total > 0 ? (int) (written * 100 / total) : 0;
                // Progress is posted only when the percent changes; e.g. 20000 bytes read 8192
                // bytes at a time post 40, 81 and 100, followed by the done call below.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress(callback, percent, written, total, false);
                }
            }
        }
        // Sent after both streams are closed, so the file is complete when done is true.
        progress(callback, 100, written, total, true);
    }

    private static void progress(final ProgressCallback callback, final int percent, final long written, final long total, final boolean done) {
        if (callback != null) {
            // Posted rather than called directly, so the callback always runs on the main thread,
            // in posting order.
            new Handler(Looper.getMainLooper()).post(() -> callback.onProgressMain(percent, written, total, done));
        }
    }

    private void endDownload(final HttpInfo info, DownloadFileInfo file, final File target, int netCode, int retCode, String retDetail) {
        info.setResult(netCode, retCode, retDetail);
        if (config.showHttpLog) {
            Log.d(config.httpLogTAG, file.getUrl() + " [" + netCode + "/" + retCode + "] " + retDetail);
        }
        final ProgressCallback callback = file.getProgressCallback();
        if (callback != null) {
            // Posted after the progress posts of the same download, so the main thread sees the
            // done progress before onResponseMain; the path is null when the url was rejected.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResponseMain(target == null ? null : target.getPath(), info));
        }
    }
}
