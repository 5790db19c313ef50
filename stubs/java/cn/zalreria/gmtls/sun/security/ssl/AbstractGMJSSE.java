package cn.zalreria.gmtls.sun.security.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Stand-in for the GM (TLCP) fork of the JDK's TLS provider, which no registry serves. It offers the
 * SSLContext "GMTLSv1.1" so that the code's GM path runs, but that context speaks the platform's
 * standard TLS, not TLCP with SM2/SM3/SM4 suites.
 */
public abstract class AbstractGMJSSE extends Provider {

    protected AbstractGMJSSE() {
        super("CCGMJSSE", 1.1, "stand-in: GMTLSv1.1 over the platform's TLS");
        put("SSLContext.GMTLSv1.1", GMTLSContext.class.getName());
    }

    /** The crypto provider of the real fork is not used by the stand-in. */
    protected AbstractGMJSSE(Provider cryptoProvider) {
        this();
    }

    protected AbstractGMJSSE(String cryptoProvider) {
        this();
    }

    /** True when the TLS that the stand-in context runs on is available. */
    public static synchronized boolean isProviderSupported() {
        try {
            SSLContext.getInstance("TLS");
            return true;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /** The "GMTLSv1.1" context: every call goes to a platform "TLS" context. */
    public static final class GMTLSContext extends SSLContextSpi {
        private final SSLContext tls;

        public GMTLSContext() throws NoSuchAlgorithmException {
            tls = SSLContext.getInstance("TLS");
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
            tls.init(km, tm, random);
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return tls.getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return tls.getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return tls.createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return tls.createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return tls.getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return tls.getClientSessionContext();
        }
    }
}
