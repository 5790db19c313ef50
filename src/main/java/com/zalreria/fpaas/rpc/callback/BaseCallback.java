package com.zalreria.fpaas.rpc.callback;

/**
 * The type RpcUtil.doAsync takes for its callback; Callback is the one that is answered.
 */
public interface BaseCallback {
}
