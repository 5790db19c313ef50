package com.zalreria.fpaas.analyse.core.okhttp;

import i.c0;
import i.d0;
import i.e0;
import i.w;
import i.x;

import java.io.IOException;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements w {

        /**
         * Wraps a body so it is gzipped while it is written, keeping the original content type.
         */
        private d0 gzip(final d0 body) {
            return new d0() {
                @Override
                public x contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // Returns -1 because the compressed size is known only after writing.
                    return -1; // 无法知道压缩后的数据大小
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    gzipSink.close();
                }
            };
        }

        @Override
        public e0 intercept(w.a_2 chain) throws IOException {
            c0 originalRequest = chain.request();
            // A request with no body from a(), or one that already has a Content-Encoding value,
            // passes through unchanged, so a body is never gzipped twice.
            if (originalRequest.a() == null
                    || originalRequest.c("Content-Encoding") != null) {
                return chain.a(originalRequest);
            }

            c0 compressedRequest = originalRequest.h()
                    .h("Content-Encoding", "gzip")
                    .j(originalRequest.g(), gzip(originalRequest.a()))
                    .b();
            return chain.a(compressedRequest);
        }

}
