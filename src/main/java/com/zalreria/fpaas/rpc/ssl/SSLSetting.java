/*
 * Holds SSL options: a flag switched on by the type string "SM2", an auto flag, a certificate
 * array and a hostname verifier. getInstance lazily creates one shared object using double-checked
 * locking on a volatile field. None of these methods ever sets the SM2 flag back to false.
 */
package com.zalreria.fpaas.rpc.ssl;

import com.zalreria.fpaas.common.utils.StringUtil;

import javax.net.ssl.HostnameVerifier;

/**
 * @Description: ssl设置，类型为SM2时开启国密SSL
 */
public class SSLSetting {

    private boolean openGmSsl;
    private boolean gmSslAuto;

    private String[] certs;
    private HostnameVerifier hostnameVerifier;


    private static volatile SSLSetting instance;

    public static SSLSetting getInstance() {
        if (instance == null) {
            synchronized (SSLSetting.class) {
                if (instance == null) {
                    instance = new SSLSetting();
                }
            }
        }
        return instance;
    }

    public SSLSetting() {
        openGmSsl = false;
        gmSslAuto = false;
        certs = null;
        hostnameVerifier = null;
    }

    public String[] getCerts() {
        return certs;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public boolean isGmSslAuto() {
        return gmSslAuto;
    }

    public boolean isOpenGmSsl() {
        return openGmSsl;
    }

    public void setGmSslAuto(boolean isAuto) {
        gmSslAuto = isAuto;
    }

    public void setSSLSetting(String type) {
        if (!StringUtil.isEmpty(type)) {
            // The match is case-sensitive; an empty, null or different type leaves the flag as it
            // was.
            if (type.equals("SM2")) {
                openGmSsl = true;
            }
        }
    }

    public void setSSLSetting(String type, String[] certs, HostnameVerifier v) {
        if (!StringUtil.isEmpty(type)) {
            if (type.equals("SM2")) {
                openGmSsl = true;
            }
        }
        // The certificates and verifier are replaced even when type is empty, and null arguments
        // clear them; the array is kept by reference.
        this.certs = certs;
        this.hostnameVerifier = v;
    }

}
