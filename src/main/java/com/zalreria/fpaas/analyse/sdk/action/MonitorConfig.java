/*
 * Settings for the monitoring SDK, made only through Builder: each setter changes one builder
 * field and returns the builder for chaining, and build copies every field into a new
 * MonitorConfig. Unset options keep the builder defaults, and a debugEnable left null is resolved
 * from the app's debug state at build time. batchCount is the one public field left non-final.
 */
package com.zalreria.fpaas.analyse.sdk.action;

import android.content.Context;

import com.zalreria.fpaas.analyse.core.util.AppInfoUtils;
import com.zalreria.fpaas.analyse.sdk.strategy.UploadStrategy;

public class MonitorConfig {

    public final Boolean debugEnable;//是否开启debug模式

    public final boolean enableAutoTrack;//是否开启性能监控，默认开启

    public final boolean enableSessionStatistics;//是否开启启动监控，默认开启

    public final boolean enablePageStatistics;//是否开启页面监控，默认开启

    public final boolean enableEventStatistics;//是否开启自定义事件埋点，默认开启

    public final boolean isGmssl;//是否开启国密模式加密，默认关闭

    public final boolean isLog;//是否开启写日志

    public final Context context;//Activity和Service都继承了，最终的实现是在ContextImpl中。

    public final String serverUrl;//上传的后端

    /**
     * The initializer's 50 is always overwritten by the constructor with the builder's value,
     * which is 50 or a positive number set through setBatchCount.
     */
    public int batchCount = 50;//离线数据量

    public final UploadStrategy uploadStrategy;//上传策略


    /**
     * Fields are copied, so changing the builder after build does not alter a config already
     * built.
     */
    private MonitorConfig(Builder builder) {
        this.context = builder.context;
        this.serverUrl = builder.serverUrl;
        this.enableAutoTrack = builder.enableAutoTrack;
        this.enableSessionStatistics = builder.enableSessionStatistics;
        this.enablePageStatistics = builder.enablePageStatistics;
        this.enableEventStatistics = builder.enableEventStatistics;
        this.uploadStrategy = builder.uploadStrategy;
        // A null debugEnable means not set; the value is then the result of
        // AppInfoUtils.isApkInDebug. A value that was set is used as given.
        this.debugEnable = builder.debugEnable == null ? AppInfoUtils.isApkInDebug(context) : builder.debugEnable;
        batchCount = builder.batchCount;
        isLog = builder.isLog;
        isGmssl = builder.isGmssl;
    }

    public final static class Builder {
        private Context context;//Activity和Service都继承了，最终的实现是在ContextImpl中。

        private String serverUrl;//上传的后端
        private String loginId = "";//登录的唯一id

        /**
         * Boxed so that null can mean not set; the constructor then resolves it.
         */
        private Boolean debugEnable = null;//是否开启debug模式

        private boolean enableAutoTrack = true;//是否开启自动埋点，默认开启

        private boolean enableSessionStatistics = true;//是否开启启动监控，默认开启

        private boolean enablePageStatistics = true;//是否开启页面监控，默认开启

        private boolean enableEventStatistics = true;//是否开启自定义事件埋点，默认开启

        private boolean isGmssl = false;//是否开启国密模式加密，默认关闭

        private boolean isLog = true;//是否开启写日志

        private int batchCount = 50;//离线数据量

        /**
         * Stays LOCAL unless setUploadStrategy is called; that setter accepts any value, null
         * included.
         */
        private UploadStrategy uploadStrategy = UploadStrategy.LOCAL;//上传策略

        /**
         * @param context Application的Context
         */

        public Builder(Context context) {
            // Only the application context is kept, so a passed Activity is not held; a null
            // context throws NullPointerException here.
            this.context = context.getApplicationContext();
        }


        public Builder setUploadStrategy(UploadStrategy uploadStrategy) {
            this.uploadStrategy = uploadStrategy;
            return this;
        }

        /**
         * 是否开启日志输出,默认开启
         *
         * @param isLog
         * @return
         */
        public Builder isLog(boolean isLog) {
            this.isLog = isLog;
            return this;
        }

        /**
         * 是否使用国密模式发送请求数据，默认关闭
         *
         * @param isGmssl
         * @return
         */
        public Builder isGmssl(boolean isGmssl) {
            this.isGmssl = isGmssl;
            return this;
        }

        /**
         * 本地缓存的数据的上限数量，如果设置负数或者0，将采用默认值
         *
         * @param batchCount 默认值50，当用户设置值大于0时，将取用户设置的值
         * @return
         */
        public Builder setBatchCount(int batchCount) {
            // For example setBatchCount(0) and setBatchCount(-3) both give 50, while
            // setBatchCount(200) gives 200.
            if (batchCount <= 0) {
                this.batchCount = 50;
            } else {
                this.batchCount = batchCount;
            }
            return this;
        }

        /**
         * 是否启用 Debug 模式，未设置时由 AppInfoUtils.isApkInDebug(context) 决定
         *
         * @param debugEnable
         * @return
         */
        public Builder debugEnable(Boolean debugEnable) {
            // Passing null returns to the not-set state, so build again derives the value from
            // AppInfoUtils.isApkInDebug.
            this.debugEnable = debugEnable;
            return this;
        }

        /**
         * 是否启用自动追踪功能，默认开启。
         *
         * @param enableAutoTrack
         * @return
         */
        public Builder enableAutoTrack(boolean enableAutoTrack) {
            this.enableAutoTrack = enableAutoTrack;
            return this;
        }

        /**
         * 是否启用启动状态追踪的功能，默认开启。
         *
         * @param enableSessionStatistics
         * @return
         */
        public Builder enableSessionStatistics(boolean enableSessionStatistics) {
            this.enableSessionStatistics = enableSessionStatistics;
            return this;
        }


        /**
         * 是否启用自定义事件埋点的功能，默认开启。
         * @param enableEventStatistics
         * @return
         */
        public Builder enableEventStatistics(boolean enableEventStatistics) {
            this.enableEventStatistics = enableEventStatistics;
            return this;
        }

        /**
         * 服务器接收数据的Url
         *
         * @param serverUrl 接收SDK数据的Url地址
         * @return
         */
        public Builder serverUrl(String serverUrl) {
            // Stored as given with no check; serverUrl stays null if this is never called.
            this.serverUrl = serverUrl;
            return this;
        }


        /**
         * 构建配置
         *
         * @return 配置
         * @see MonitorConfig
         */
        public MonitorConfig build() {
            // Each call returns a new config, and an unset debugEnable is resolved during this
            // call.
            MonitorConfig config = new MonitorConfig(this);
            return config;
        }
    }

}
