/*
 * Names the CCGMJSSE provider and its protocol version strings, and forwards all three
 * constructors and the support check to AbstractGMJSSE.
 */
package cn.zalreria.gmtls.jsse.provider;

import cn.zalreria.gmtls.sun.security.ssl.AbstractGMJSSE;

import java.security.Provider;

/**
 * TLSv1.1 for GM. <BR>
 */
final public class GMJSSE  extends AbstractGMJSSE{
    private static final long serialVersionUID = 3231825739635378733L;

    // The provider name
    public static final String PROVIDER_NAME = "CCGMJSSE";
    
    /**
     * Version names for the stream (TLS) and datagram (DTLS) forms of the protocol.
     */
    public static final String TLS_VERSION = "GMTLSv1.1";
    public static final String DTLS_VERSION = "DGMTLSv1.1";
    
    public GMJSSE() {
        super();
    }

    public synchronized static boolean isProviderSupported() {
        return AbstractGMJSSE.isProviderSupported();
    }

    public GMJSSE(Provider p) {
        super(p);
    }

    public GMJSSE(String name) {
        super(name);
    }

    /**
     * Empty body: calling it has no effect beyond taking the class lock.
     */
    public synchronized static void init() {
    }
}
