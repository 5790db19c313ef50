/*
 * Carries the same kind of update check result for theme packages: a task id, a return value and a
 * list of entries, each a flat set of string fields. Unlike OfllinPkgUpdateInfo, neither this
 * class nor its ListBean implements Serializable. Its entry also has resourceType where the
 * offline entry has digestList, icon, mainUrl, fallbackBaseUrl, resourceName and signature, so the
 * two types cannot be swapped.
 */
package com.zalreria.fpaas.h5container.entity;

import java.util.List;

/**
 * @Description: 离线包更新Check的entity
 */
public class ThemePkgUpdateInfo {

    /**
     * Null until setList is called; check for null before iterating.
     */
    private List<ListBean> list;
    private String _Return;
    private String _TaskId;

    public List<ListBean> getList() {
        return list;
    }

    public String get_Return() {
        return _Return;
    }

    public String get_TaskId() {
        return _TaskId;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void set_Return(String _Return) {
        this._Return = _Return;
    }

    public void set_TaskId(String _TaskId) {
        this._TaskId = _TaskId;
    }

    /**
     * Not Serializable, so an entry cannot be put into a Bundle or Intent as a Serializable extra
     * without first converting it.
     */
    public static class ListBean {

        private String clientVersionMin;
        private String digest;
        private String downloadUrl;
        private String extraData;
        private String fileName;//包名称
        /**
         * Stored as text like every field here, so parse it before comparing sizes.
         */
        private String fileSize;//包大小
        private String isWifi;//是否wifi
        private String prefetch;//是否预取
        private String resourceId;//包id
        private String resourceType;//包类型
        /**
         * This is a string-typed version as in the offline entry; compare it part by part as
         * numbers, not with String.compareTo.
         */
        private String resourceVersion;//包版本

        public String getClientVersionMin() {
            return clientVersionMin;
        }

        public String getDigest() {
            return digest;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getExtraData() {
            return extraData;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getIsWifi() {
            return isWifi;
        }

        public String getPrefetch() {
            return prefetch;
        }

        public String getResourceId() {
            return resourceId;
        }

        public String getResourceType() {
            return resourceType;
        }

        public String getResourceVersion() {
            return resourceVersion;
        }

        public void setClientVersionMin(String clientVersionMin) {
            this.clientVersionMin = clientVersionMin;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setExtraData(String extraData) {
            this.extraData = extraData;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public void setIsWifi(String isWifi) {
            this.isWifi = isWifi;
        }

        public void setPrefetch(String prefetch) {
            this.prefetch = prefetch;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

        public void setResourceType(String resourceType) {
            this.resourceType = resourceType;
        }

        public void setResourceVersion(String resourceVersion) {
            this.resourceVersion = resourceVersion;
        }
    }
}
