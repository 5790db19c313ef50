/*
 * Rewrites an outgoing OkHttp request so that its body is gzip-compressed while it is streamed,
 * and marks the request with Content-Encoding: gzip. intercept swaps the original body for a
 * wrapper made by gzip, which keeps the content type and compresses through a GzipSink.
 */
package com.zalreria.fpaas.analyse.core.okhttp;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import java.io.IOException;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements Interceptor {

        /**
         * The wrapper writes nothing until OkHttp calls writeTo, so compression happens during
         * sending and no compressed copy is held in memory.
         */
        private RequestBody gzip(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // A length of -1 tells OkHttp the size is unknown, so it sends the body
                    // without a fixed Content-Length.
                    return -1; // 无法知道压缩后的数据大小
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink writes the gzip trailer, and without it the server
                    // would receive a truncated stream.
                    gzipSink.close();
                }
            };
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // A request with no body from body(), or one that already has a Content-Encoding value,
            // passes through unchanged, so a body is never gzipped twice.
            if (originalRequest.body() == null
                    || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }

            // Keeps the original method and replaces only the Content-Encoding header and the
            // body.
            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), gzip(originalRequest.body()))
                    .build();
            return chain.proceed(compressedRequest);
        }

}
