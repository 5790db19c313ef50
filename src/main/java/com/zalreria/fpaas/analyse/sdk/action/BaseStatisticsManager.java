/*
 * Base for the statistics managers: handleStatisticsByStrategy fetches the upload strategy from
 * MonitorManager on first use, caches it in the instance, and runs uploadLocalData for LOCAL or
 * uploadInterNetData for INTERNET.
 */
package com.zalreria.fpaas.analyse.sdk.action;

import com.zalreria.fpaas.analyse.sdk.listener.UploadDataObserver;
import com.zalreria.fpaas.analyse.sdk.strategy.UploadStrategy;

public abstract class BaseStatisticsManager implements UploadDataObserver {

    private UploadStrategy mUploadStrategy;

    public void handleStatisticsByStrategy() {
        // Fetched only while null, so a later change in MonitorManager does not reach an instance
        // that already cached a value.
        if (mUploadStrategy == null) {
            mUploadStrategy = MonitorManager.getInstance().getUploadStrategy();
        }

        if (mUploadStrategy == UploadStrategy.LOCAL) {
            uploadLocalData();
        }

        if (mUploadStrategy == UploadStrategy.INTERNET) {
            uploadInterNetData();
        }
    }

    public abstract void uploadInterNetData();

    public abstract void uploadLocalData();
}
