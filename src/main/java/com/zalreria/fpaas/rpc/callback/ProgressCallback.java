package com.zalreria.fpaas.rpc.callback;

import com.zalreria.fpaas.rpc.HttpInfo;

/**
 * Progress and end of a download, both on the main thread. info.getNetCode() == 1 means the file
 * was saved at filePath.
 */
public abstract class ProgressCallback {

    public void onProgressMain(int percent, long bytesWritten, long contentLength, boolean done) {
    }

    public abstract void onResponseMain(String filePath, HttpInfo info);
}
