/*
 * Mutable holder for one page record that pairs the current screen name and URL with the previous
 * ones, along with start and end times, a count and two integer markers. The getters and setters
 * copy field values directly, with no derived values or checks.
 */
package com.zalreria.fpaas.analyse.sdk.model;

public class AppPageStatisticsEntity {

    private int id;
    private String screenName;
    /**
     * preScreenName and preUrl are separate from screenName and url, and nothing here links them.
     * A caller moving to a new page therefore has to set both pairs itself.
     */
    private String preScreenName;
    private String url;
    private String preUrl;
    private long appStartTime;
    private long appEndTime;
    /**
     * pageCount has no increment method; it holds whatever the last setPageCount call stored, or 0
     * on a new object.
     */
    private long pageCount;
    private int isUpload;
    private int states;

    public long getAppEndTime() {
        return appEndTime;
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public int getId() {
        return id;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public long getPageCount() {
        return pageCount;
    }

    public String getPreScreenName() {
        return preScreenName;
    }

    public String getPreUrl() {
        return preUrl;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setPageCount(long pageCount) {
        this.pageCount = pageCount;
    }

    public void setPreScreenName(String preScreenName) {
        this.preScreenName = preScreenName;
    }

    public void setPreUrl(String preUrl) {
        this.preUrl = preUrl;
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
