/*
 * Mutable holder for one app session record, with start and end times, a stored duration, a launch
 * count, two int flags and two integer markers. The getters and setters store and return fields
 * unchanged.
 */
package com.zalreria.fpaas.analyse.sdk.model;

public class AppStartEndEntity {

    /**
     * Plain int id that reads 0 until setId is called.
     */
    private int id;
    //开始时间
    private long appStartTime;
    //结束时间
    private long appEndTime;
    /**
     * eventDuration is set separately and never computed from the start and end times in this
     * class. It can disagree with them if only one of the values is updated.
     */
    private long eventDuration;
    /**
     * appLaunchCount is a long the caller sets; no method here increments it.
     */
    private long appLaunchCount;
    //是否是第一次打开
    private int isFirstTime;
    //是否 是从后台切回前台
    private int resumeFromBackground;
    /**
     * isUpload and states, like isFirstTime and resumeFromBackground, are ints rather than
     * booleans. Any value is accepted, and each reads 0 on a new object.
     */
    private int isUpload;
    private int states;

    public long getAppEndTime() {
        return appEndTime;
    }

    public long getAppLaunchCount() {
        return appLaunchCount;
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public long getEventDuration() {
        return eventDuration;
    }

    public int getId() {
        return id;
    }

    public int getIsFirstTime() {
        return isFirstTime;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public int getResumeFromBackground() {
        return resumeFromBackground;
    }

    public int getStates() {
        return states;
    }

    public void setAppEndTime(long appEndTime) {
        this.appEndTime = appEndTime;
    }

    public void setAppLaunchCount(long appLaunchCount) {
        this.appLaunchCount = appLaunchCount;
    }

    public void setAppStartTime(long appStartTime) {
        this.appStartTime = appStartTime;
    }

    public void setEventDuration(long eventDuration) {
        this.eventDuration = eventDuration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsFirstTime(int isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setResumeFromBackground(int resumeFromBackground) {
        this.resumeFromBackground = resumeFromBackground;
    }

    public void setStates(int states) {
        this.states = states;
    }
}
