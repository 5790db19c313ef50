/*
 * Creates OkHttp client builders whose TLS runs either through the GMJSSE provider or through the
 * platform's TLS, with trust taken from given PEM certificates or from the system store.
 * createBuilder turns trustStore's key store into a trust manager, puts it into an SSLContext of
 * the chosen kind and hands OkHttp both the context's socket factory and that same trust manager.
 */
package cn.zalreria.gmtls;

import cn.zalreria.gmtls.jsse.provider.GMJSSE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class OkHttpClientBuilder {

    /**
     * An OkHttp builder whose TLS is GM TLS (GMSSL) or the platform's (GJSSL). certs are the PEM
     * certificates to trust (null or empty: the system's trusted ones).
     */
    public static OkHttpClient.Builder createBuilder(SSL_TYPE type, String[] certs, HostnameVerifier verifier) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // With a null key store the factory uses the system's default trusted certificates.
            tmf.init(trustStore(certs));
            // The first trust manager is taken as the X.509 one, and the same object is handed to
            // OkHttp with the socket factory.
            X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext context = type == SSL_TYPE.GMSSL
                    ? SSLContext.getInstance(GMJSSE.TLS_VERSION, new GMJSSE())
                    : SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; a null random source
            // leaves the provider's default in place.
            context.init(null, new TrustManager[]{trustManager}, null);
            return new OkHttpClient.Builder()
                    .sslSocketFactory(context.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException | IOException e) {
            // Checked setup failures, such as an unreadable certificate, are rethrown as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static KeyStore trustStore(String[] certs) throws GeneralSecurityException, IOException {
        if (certs == null || certs.length == 0) {
            return null;
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty store; entries can only be added after this call.
        store.load(null, null);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        for (int i = 0; i < certs.length; i++) {
            // Each certificate gets its own alias (cert0, cert1, ...) so that none replaces
            // another. The PEM text is read as ASCII bytes.
            store.setCertificateEntry("cert" + i, factory.generateCertificate(
                    new ByteArrayInputStream(certs[i].getBytes(StandardCharsets.US_ASCII))));
        }
        return store;
    }
}
