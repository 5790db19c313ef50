/*
 * Mutable holder for one recorded exception, with its stack as a string, its time as a long, a URL
 * and two integer markers, all behind plain getters and setters.
 */
package com.zalreria.fpaas.analyse.sdk.model;

public class AppCrashEntity {

    private int id;
    private String url;
    /**
     * The stack is kept as a single String; nothing here limits its length or builds it from a
     * Throwable.
     */
    private String exceptionStack;
    /**
     * A long with no unit fixed by this class; it reads 0 until set.
     */
    private long exceptionTime;
    private int isUpload;
    private int states;

    public String getExceptionStack() {
        return exceptionStack;
    }

    public long getExceptionTime() {
        return exceptionTime;
    }

    public int getId() {
        return id;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public int getStates() {
        return states;
    }

    public String getUrl() {
        return url;
    }

    public void setExceptionStack(String exceptionStack) {
        this.exceptionStack = exceptionStack;
    }

    public void setExceptionTime(long exceptionTime) {
        this.exceptionTime = exceptionTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
