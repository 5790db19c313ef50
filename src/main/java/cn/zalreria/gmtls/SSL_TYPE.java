package cn.zalreria.gmtls;

/** GMSSL: GM TLS through the GMJSSE provider; GJSSL: the platform's TLS. */
public enum SSL_TYPE {
    GMSSL, GJSSL
}
