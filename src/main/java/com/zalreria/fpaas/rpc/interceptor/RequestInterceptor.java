/*
 * Hook mapping one HttpInfo to another, allowed to throw any exception.
 */
package com.zalreria.fpaas.rpc.interceptor;

import com.zalreria.fpaas.rpc.HttpInfo;

public interface RequestInterceptor {

    HttpInfo intercept(HttpInfo httpInfo) throws Exception;

}
