/*
 * Mutable holder for one custom event, with an event name, a type, parameters as a single string,
 * a start time and two integer markers, all exposed through plain getters and setters without
 * checks.
 */
package com.zalreria.fpaas.analyse.sdk.model;

public class AppCustomizeEventEntity {

    private int id;
    /**
     * params is one String rather than a map, so any structure inside it is up to the code that
     * writes and parses it.
     */
    private String params;
    private String type;
    private String event;
    private long appStartTime;
    /**
     * These ints default to 0 on a new object, and no setter rejects any value.
     */
    private int isUpload;
    private int states;


    public long getAppStartTime() {
        return appStartTime;
    }

    public String getEvent() {
        return event;
    }

    public int getId() {
        return id;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public String getParams() {
        return params;
    }

    public int getStates() {
        return states;
    }

    public String getType() {
        return type;
    }

    public void setAppStartTime(long appStartTime) {
        this.appStartTime = appStartTime;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public void setType(String type) {
        this.type = type;
    }
}
