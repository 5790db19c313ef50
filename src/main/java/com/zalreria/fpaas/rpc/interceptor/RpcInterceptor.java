/*
 * Bundles three HttpInfo-to-HttpInfo hooks, named for request, result and exception, into one
 * type; each may throw.
 */
package com.zalreria.fpaas.rpc.interceptor;

import com.zalreria.fpaas.rpc.HttpInfo;

public interface RpcInterceptor {

    HttpInfo requestIntercept(HttpInfo httpInfo) throws Exception;

    HttpInfo resultIntercept(HttpInfo httpInfo) throws Exception;

    HttpInfo exceptionIntercept(HttpInfo httpInfo) throws Exception;

}
