/*
 * Holds one parsed offline-package update check: a task id, a return value and a list of package
 * entries. Each entry is a flat set of string fields plus a list of digest maps. The outer class
 * and its nested entry implement Serializable, so an instance can go through Java serialization as
 * long as the list, the map objects and their values are serializable too.
 */
package com.zalreria.fpaas.h5container.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @Description: 离线包更新Check的entity
 */
public class OfllinPkgUpdateInfo implements Serializable {

    /**
     * One entry per package in the check result; it is null until setList is called, so code that
     * iterates it must handle null as well as an empty list.
     */
    private List<ListBean> list;
    /**
     * _Return and _TaskId are kept as plain strings with no parsing or checking here; their getter
     * and setter names keep the leading underscore.
     */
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
     * Describes one offline package; every field except digestList is a plain String, so numbers
     * and flags arrive as text and each consumer does its own parsing.
     */
    public static class ListBean implements Serializable {

        private String clientVersionMin;
        private String digest;
        /**
         * Each digest entry is an untyped map; this class fixes neither its keys nor its value
         * types, so readers must check types when taking values out.
         */
        private List<Map<String, Object>> digestList;
        private String downloadUrl;
        private String extraData;
        private String fallbackBaseUrl;
        private String fileName;
        /**
         * Size is kept as text; parse it, for example with Long.parseLong, before any arithmetic,
         * and expect null when the source leaves it out.
         */
        private String fileSize;
        private String icon;
        /**
         * isWifi and prefetch are strings rather than booleans, so a check has to compare the text
         * instead of testing a flag.
         */
        private String isWifi;
        private String mainUrl;
        private String prefetch;
        private String resourceId;
        private String resourceName;
        /**
         * Versions held as strings compare character by character, so "10" sorts before "9"; split
         * them and compare the parts as numbers when ordering versions.
         */
        private String resourceVersion;
        private String signature;

        public String getClientVersionMin() {
            return clientVersionMin;
        }

        public String getDigest() {
            return digest;
        }

        public List<Map<String, Object>> getDigestList() {
            return digestList;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getExtraData() {
            return extraData;
        }

        public String getFallbackBaseUrl() {
            return fallbackBaseUrl;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getIcon() {
            return icon;
        }

        public String getIsWifi() {
            return isWifi;
        }

        public String getMainUrl() {
            return mainUrl;
        }

        public String getPrefetch() {
            return prefetch;
        }

        public String getResourceId() {
            return resourceId;
        }

        public String getResourceName() {
            return resourceName;
        }

        public String getResourceVersion() {
            return resourceVersion;
        }

        public String getSignature() {
            return signature;
        }

        public void setClientVersionMin(String clientVersionMin) {
            this.clientVersionMin = clientVersionMin;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public void setDigestList(List<Map<String, Object>> digestList) {
            this.digestList = digestList;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setExtraData(String extraData) {
            this.extraData = extraData;
        }

        public void setFallbackBaseUrl(String fallbackBaseUrl) {
            this.fallbackBaseUrl = fallbackBaseUrl;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setIsWifi(String isWifi) {
            this.isWifi = isWifi;
        }

        public void setMainUrl(String mainUrl) {
            this.mainUrl = mainUrl;
        }

        public void setPrefetch(String prefetch) {
            this.prefetch = prefetch;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

        public void setResourceName(String resourceName) {
            this.resourceName = resourceName;
        }

        public void setResourceVersion(String resourceVersion) {
            this.resourceVersion = resourceVersion;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }
}
