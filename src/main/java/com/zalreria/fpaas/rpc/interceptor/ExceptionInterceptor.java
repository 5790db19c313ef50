/*
 * Hook that takes an HttpInfo, returns one, and may throw.
 */
package com.zalreria.fpaas.rpc.interceptor;

import com.zalreria.fpaas.rpc.HttpInfo;

public interface ExceptionInterceptor {

    HttpInfo intercept(HttpInfo httpInfo) throws Exception;

}
