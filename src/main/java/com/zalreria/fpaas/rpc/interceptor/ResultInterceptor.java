/*
 * Single-method hook turning an HttpInfo into a returned HttpInfo; may throw.
 */
package com.zalreria.fpaas.rpc.interceptor;

import com.zalreria.fpaas.rpc.HttpInfo;

public interface ResultInterceptor {

    HttpInfo intercept(HttpInfo httpInfo) throws Exception;

}
