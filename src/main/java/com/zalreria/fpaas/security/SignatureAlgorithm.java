package com.zalreria.fpaas.security;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The interface Signature algorithm.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SignatureAlgorithm {
    /**
     * The constant SM2_SM3.
     */
    String SM2_SM3 = "SM2-SM3";
    /**
     * The constant RSA_SHA1.
     */
    String RSA_SHA1 = "RSA-SHA1";
    /**
     * The constant RSA_SHA2.
     */
    String RSA_SHA2 = "RSA-SHA2";
}
