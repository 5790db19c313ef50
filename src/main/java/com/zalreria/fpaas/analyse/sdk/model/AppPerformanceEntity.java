/*
 * Mutable holder for one performance record, with a call stack string, two integer type codes, a
 * duration, a start time, a screen name and two integer markers. The accessors are plain reads and
 * writes of these fields.
 */
package com.zalreria.fpaas.analyse.sdk.model;

public class AppPerformanceEntity {

    private int id;
    private String callStack;
    /**
     * nrType and dataType are int codes. Nothing in this class restricts or names their values, so
     * both read 0 until set.
     */
    private int nrType;
    /**
     * eventDuration is stored directly and is not derived from appStartTime, so the caller
     * supplies both.
     */
    private long eventDuration;
    private int dataType;
    private long appStartTime;
    /**
     * isUpload and states default to 0 and accept any int.
     */
    private int isUpload;

    private int states;

    private String screenName;

    public long getAppStartTime() {
        return appStartTime;
    }

    public String getCallStack() {
        return callStack;
    }

    public int getDataType() {
        return dataType;
    }

    public long getEventDuration() {
        return eventDuration;
    }

    public int getId() {
        return id;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public int getNrType() {
        return nrType;
    }

    public String getScreenName() {
        return screenName;
    }

    public int getStates() {
        return states;
    }

    public void setAppStartTime(long appStartTime) {
        this.appStartTime = appStartTime;
    }

    public void setCallStack(String callStack) {
        this.callStack = callStack;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setEventDuration(long eventDuration) {
        this.eventDuration = eventDuration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setNrType(int nrType) {
        this.nrType = nrType;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setStates(int states) {
        this.states = states;
    }
}
