package com.zalreria.fpaas.rpc.callback;

import com.zalreria.fpaas.rpc.HttpInfo;

import java.io.IOException;

/**
 * Answered on the main thread once a call ends, after the result or exception interceptors ran.
 */
public interface Callback extends BaseCallback {

    void onSuccess(HttpInfo info) throws IOException;

    void onFailure(HttpInfo info) throws IOException;
}
