/*
 * Plain mutable holder for a response made of a trace id, a return string, two time strings and a
 * list of resource entries. Every value is stored as a String and each getter and setter only
 * reads or writes its field, with no parsing or validation, so any field is null until its setter
 * runs. The accessors keep the underscores of their fields, so get_Return and set_Return pair with
 * _Return.
 */
package com.dalnovex.ehome.bean;

import java.util.List;

public class ResourceBean {

    private String traceId;
    private String _Return;
    private String _qtime;
    private String _rtime;
    /**
     * Null until setList is called; a caller iterating it must handle that case.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public String getTraceId() {
        return traceId;
    }

    public String get_Return() {
        return _Return;
    }

    public String get_qtime() {
        return _qtime;
    }

    public String get_rtime() {
        return _rtime;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getList.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void set_Return(String _Return) {
        this._Return = _Return;
    }

    public void set_qtime(String _qtime) {
        this._qtime = _qtime;
    }

    public void set_rtime(String _rtime) {
        this._rtime = _rtime;
    }

    /**
     * Static nested class, so entries can be created without a ResourceBean instance and then put
     * into its list.
     */
    public static class ListBean {

        private String rscId;
        private String filePath;
        private String fileName;
        private String rscName;
        private String rscVersion;
        private String rscTp;
        private String rscDesc;
        /**
         * Size is kept as text, so any arithmetic or comparison needs the caller to parse it first
         * and to handle null or non-numeric values.
         */
        private String rscSize;
        private String pullTp;
        /**
         * Both version fields are Strings, so comparing them as text orders them character by
         * character, which can put a version such as 10 before 9.
         */
        private String lastVersion;
        private String lowestVersion;
        private String createTime;
        private String lastUpdateTime;
        /**
         * Only stored and returned here; no code in this class reads the flag.
         */
        private String updateFlag;

        public String getRscId() {
            return rscId;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFileName() {
            return fileName;
        }

        public String getRscName() {
            return rscName;
        }

        public String getRscVersion() {
            return rscVersion;
        }

        public String getRscTp() {
            return rscTp;
        }

        public String getRscDesc() {
            return rscDesc;
        }

        public String getRscSize() {
            return rscSize;
        }

        public String getPullTp() {
            return pullTp;
        }

        public String getLastVersion() {
            return lastVersion;
        }

        public String getLowestVersion() {
            return lowestVersion;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getLastUpdateTime() {
            return lastUpdateTime;
        }

        public String getUpdateFlag() {
            return updateFlag;
        }

        public void setRscId(String rscId) {
            this.rscId = rscId;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setRscName(String rscName) {
            this.rscName = rscName;
        }

        public void setRscVersion(String rscVersion) {
            this.rscVersion = rscVersion;
        }

        public void setRscTp(String rscTp) {
            this.rscTp = rscTp;
        }

        public void setRscDesc(String rscDesc) {
            this.rscDesc = rscDesc;
        }

        public void setRscSize(String rscSize) {
            this.rscSize = rscSize;
        }

        public void setPullTp(String pullTp) {
            this.pullTp = pullTp;
        }

        public void setLastVersion(String lastVersion) {
            this.lastVersion = lastVersion;
        }

        public void setLowestVersion(String lowestVersion) {
            this.lowestVersion = lowestVersion;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setLastUpdateTime(String lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public void setUpdateFlag(String updateFlag) {
            this.updateFlag = updateFlag;
        }
    }
}
