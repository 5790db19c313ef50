package com.zalreria.fpaas.analyse.core.util;

import java.io.Serializable;
import java.util.List;

/**
 * 类：UploadStrategyBean<br>
 * 描述：定制上传策略的CLASS<br>
 * 功能：保存上传配置信息<br>
 */
public class UploadStrategyBean implements Serializable {
    // 上传条数
    private int uploadNum;
    // 只在WiFi下上传
    private String onlyWifi;
    // 批量上传的事件
    private List<String> batchEvent;
    // 实时上传的事件
    private List<String> realTimeEvent;
    // 接受系统返回值
    private String _Return;
    // 接受任务id
    private String _TaskId;

    /**
     * @return the batchEvent
     */
    public List<String> getBatchEvent() {
        // Returns the stored list itself; null until set.
        return batchEvent;
    }

    /**
     * @return the onlyWifi
     */
    public String getOnlyWifi() {
        return onlyWifi;
    }

    /**
     * @return the realTimeEvent
     */
    public List<String> getRealTimeEvent() {
        return realTimeEvent;
    }

    /**
     * @return the uploadNum
     */
    public int getUploadNum() {
        // Zero until set, since it is a primitive int.
        return uploadNum;
    }

    /**
     * 获取返回值
     * @return 返回值
     */
    public String get_Return() {
        return _Return;
    }

    /**
     * 获取任务ID
     * @return 返回任务的ID
     */
    public String get_TaskId() {
        return _TaskId;
    }

    /**
     * @param batchEvent the batchEvent to set
     */
    public void setBatchEvent(List<String> batchEvent) {
        // The list is kept by reference, not copied, so later changes by the caller show here. It
        // must also be serializable for this bean to serialize.
        this.batchEvent = batchEvent;
    }

    /**
     * @param onlyWifi the onlyWifi to set
     */
    public void setOnlyWifi(String onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    /**
     * @param realTimeEvent the realTimeEvent to set
     */
    public void setRealTimeEvent(List<String> realTimeEvent) {
        // Same as batchEvent: stored by reference and must be serializable with the bean.
        this.realTimeEvent = realTimeEvent;
    }

    /**
     * @param uploadNum the uploadNum to set
     */
    public void setUploadNum(int uploadNum) {
        this.uploadNum = uploadNum;
    }

    /**
     * 设置返回结果
     * @param _Return 返回值
     */
    public void set_Return(String _Return) {
        this._Return = _Return;
    }

    /**
     * 设置任务ID号
     * @param _TaskId 任务ID
     */
    public void set_TaskId(String _TaskId) {
        this._TaskId = _TaskId;
    }

}
