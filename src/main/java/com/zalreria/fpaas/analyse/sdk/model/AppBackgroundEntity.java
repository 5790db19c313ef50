/*
 * Mutable holder for one timed span on a screen, with start and end times, a separately stored
 * duration, a screen name, a URL and two integer markers. The accessors only read and write
 * fields, with no constructor logic or checks.
 */
package com.zalreria.fpaas.analyse.sdk.model;

public class AppBackgroundEntity {

    private int id;
    private String screenName;
    private long appStartTime;
    private long appEndTime;
    /**
     * eventDuration is stored on its own and is not computed from appStartTime and appEndTime
     * here, so a caller that changes either time has to set it again if the three values are meant
     * to agree.
     */
    private long eventDuration;
    private String url;
    /**
     * Both int markers default to 0 and accept any value.
     */
    private int isUpload;
    private int states;

    public long getAppEndTime() {
        return appEndTime;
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

    public int getIsUpload() {
        return isUpload;
    }

    public String getScreenName() {
        return screenName;
    }

    public int getStates() {
        return states;
    }

    public String getUrl() {
        return url;
    }

    public void setAppEndTime(long appEndTime) {
        this.appEndTime = appEndTime;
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

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
