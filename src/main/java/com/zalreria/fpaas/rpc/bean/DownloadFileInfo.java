/*
 * Holds one download request: the source url, the target directory and file name, and the progress
 * callback to report to. Only the directory can change after construction, because the file name
 * has no setter.
 */
package com.zalreria.fpaas.rpc.bean;

import com.zalreria.fpaas.rpc.callback.ProgressCallback;

/**
 * One file to download: callers join getSaveFileDir() and getSaveFileName(), so the dir ends with
 * the separator.
 */
public class DownloadFileInfo {

    private final String url;
    private String saveFileDir;
    private String saveFileName;
    private final ProgressCallback progressCallback;

    public DownloadFileInfo(String url, String saveFileDir, String saveFileName, ProgressCallback progressCallback) {
        this.url = url;
        this.saveFileDir = saveFileDir;
        this.saveFileName = saveFileName;
        this.progressCallback = progressCallback;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveFileDir() {
        return saveFileDir;
    }

    /**
     * Whoever resets the directory must keep its trailing separator, because callers join it
     * directly with the file name.
     */
    public void setSaveFileDir(String saveFileDir) {
        this.saveFileDir = saveFileDir;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public ProgressCallback getProgressCallback() {
        return progressCallback;
    }
}
