/*
 * Probes an HTTPS url on a background thread with a caller-supplied socket factory, and reports
 * whether the handshake failed for a certificate reason. checkSSL stores the callback in an
 * instance field. The worker thread posts message 1 for a certificate failure and 0 for any other
 * outcome. handleMessage delivers the boolean once and then clears the field. A second checkSSL on
 * the shared instance before the first reply arrives replaces the callback, so the first reply
 * goes to the newer callback and the second reply is dropped.
 */
package com.zalreria.fpaas.rpc.ssl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.zalreria.fpaas.common.utils.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * @Description: ssl检测
 */
public class SslCheckUtil {

    private static SslCheckUtil singleton;

    public static SslCheckUtil getInstance(){
        if (singleton == null) {
            synchronized (SslCheckUtil.class) {
                if (singleton == null) {
                    singleton = new SslCheckUtil();
                }
            }
        }
        return singleton;
    }

    private SSlCheckCallBack callBack;

    /**
     * Reports on the main thread. It gives true only when the handshake fails with a
     * certificate-related cause, and false for an empty url, a null factory, a handshake that
     * succeeds or other errors.
     */
    public void checkSSL(final String url ,final SSLSocketFactory sf, SSlCheckCallBack callBack){
        // The callback is stored before the argument checks so that the immediate false for an
        // empty url or null factory reaches it.
        this.callBack = callBack;
        if(StringUtil.isEmpty(url)){
            handler.sendEmptyMessage(0);
            return;
        }

        if(sf == null){
            handler.sendEmptyMessage(0);
            return;
        }

        // With valid arguments but no callback, the probe is skipped, since nothing could receive
        // its result.
        if(this.callBack==null){
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL path = new URL(url);
                    // The cast expects an https url; a plain http url throws ClassCastException
                    // here, which the last catch reports as false.
                    HttpsURLConnection connection = (HttpsURLConnection) path.openConnection();
                    connection.setSSLSocketFactory(sf);
                    // Opening the connection runs the TLS handshake with the given factory;
                    // nothing is read. A handshake that succeeds reports false.
                    connection.connect();
                    handler.sendEmptyMessage(0);
                }
                catch (SSLHandshakeException e) {
                    // 证书校验失败时回调true
                    Throwable cause = e.getCause();
                    // A handshake failure with any other cause reports false.
                    if(cause instanceof CertPathValidatorException
                            || cause instanceof CertificateException
                            || cause instanceof SSLPeerUnverifiedException ){
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
                catch (MalformedURLException e1) {
                    // Bad urls and I/O failures such as an unreachable host report false, the same
                    // as a successful handshake.
                    handler.sendEmptyMessage(0);
                }
                catch (IOException e2) {
                    handler.sendEmptyMessage(0);
                }
                catch (Exception e3) {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Bound to the main looper, so the callback runs on the UI thread whichever thread posted the
     * message; other message codes are ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 0){
                if(callBack!=null){
                    callBack.result(false);
                    // Clearing the field makes each callback fire at most once and drops any
                    // message arriving afterwards.
                    callBack =null;
                }
            }
            else if(msg.what == 1 ){
                if(callBack!=null){
                    callBack.result(true);
                    callBack =null;
                }
            }
        }
    };

    public interface SSlCheckCallBack {
        void result(boolean isok);
    }

}
