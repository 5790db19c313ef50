/*
 * Finds the running process's Application by reflecting on the framework's ActivityThread, keeps
 * it in a static field, and then configures the shared RpcUtil client with fixed timeouts, cache,
 * encodings and a persistent cookie jar. Callers go through get(), which builds an instance under
 * a class lock only while no Application has been captured.
 */
package com.zalreria.fpaas.rpc;

import android.annotation.SuppressLint;
import android.app.Application;

import com.zalreria.fpaas.rpc.cookie.PersistentCookieJar;
import com.zalreria.fpaas.rpc.cookie.cache.SetCookieCache;
import com.zalreria.fpaas.rpc.cookie.persistence.SharedPrefsCookiePersistor;

import java.io.File;
import java.lang.reflect.Method;

public class RpcApplication {
    /**
     * Stays null until reflection succeeds, so get() keeps retrying on later calls.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application application;

    // Obtains the current Application through ActivityThread via reflection, then initialises RPC.
    private RpcApplication() {
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            if (clazz == null) return;
            Method currentActivityThreadMethod = clazz.getMethod("currentActivityThread");
            if (currentActivityThreadMethod == null) return;
            currentActivityThreadMethod.setAccessible(true);
            // The method is static, so no receiver is passed.
            Object object = currentActivityThreadMethod.invoke(null);
            Method method = object.getClass().getMethod("getApplication");
            if (method == null) return;
            application = (Application) method.invoke(object);
            // Runs only after the field is set, because rpcInit reads the files and cache
            // directories from it.
            rpcInit();

        } catch (Throwable e) {
            // Any failure leaves the field null, so get() returns null this time.
            e.printStackTrace();
        }
    }

    public static Application get() {
        if (application == null) {
            synchronized (RpcApplication.class) {
                if (application == null) {
                    // The instance itself is discarded; the constructor does all the work.
                    new RpcApplication();
                }
            }
        }
        return application;
    }

    private void rpcInit() {
        String path = application.getFilesDir().getPath() + "/rpc_down";
        String cachePath = application.getCacheDir().getPath() + "/rpc_cache";

        // 10 * 1024 * 1024 sets a 10,485,760-byte cache limit.
        RpcUtil.init(application)
                .setConnectTimeout(60)
                .setWriteTimeout(60)
                .setReadTimeout(60)
                .setMaxCacheSize(10 * 1024 * 1024)
                .setCacheType(1)
                .setHttpLogTAG("RpcLog")
                .setIsGzip(false)
                .setShowHttpLog(false)
                .setShowLifecycleLog(false)
                .setRetryOnConnectionFailure(false)
                .setCachedDir(new File(cachePath))
                .setDownloadFileDir(path)
                .setResponseEncoding("UTF-8")
                .setRequestEncoding("UTF-8")
                .setCookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(application)))
                .build();
    }
}
