/*
 * Mutable holder for one recorded element action, with a screen name, an element type, action and
 * content, a start time, a URL and two integer markers. Every getter returns its field as is, and
 * every setter overwrites it with no check or conversion, so callers can fill and read it in any
 * order.
 */
package com.zalreria.fpaas.analyse.sdk.model;

public class AppAutoClickEntity {

    /**
     * Plain int id that reads 0 until setId is called; the class never assigns it itself.
     */
    private int id;
    private String screenName;
    private String elementType;
    private String elementAction;
    private String elementContent;
    /**
     * Held as a long with no unit enforced here; it reads 0 until set.
     */
    private long appStartTime;
    private String url;
    /**
     * isUpload and states are plain ints with no range check. Both read 0 on a new object, and any
     * meaning of their values lies with the code that sets them.
     */
    private int isUpload;
    private int states;

    public long getAppStartTime() {
        return appStartTime;
    }

    public String getElementAction() {
        return elementAction;
    }

    public String getElementContent() {
        return elementContent;
    }

    public String getElementType() {
        return elementType;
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

    public void setAppStartTime(long appStartTime) {
        this.appStartTime = appStartTime;
    }

    public void setElementAction(String elementAction) {
        this.elementAction = elementAction;
    }

    public void setElementContent(String elementContent) {
        this.elementContent = elementContent;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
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
