/*
 * Singleton that remembers the current activity name, set from outside through setActivityName and
 * read by the ANR callback in CrashAndANRManager to fill the screen name.
 */
package com.zalreria.fpaas.analyse.sdk.action;

public class FrameMonitorManager extends BaseStatisticsManager {

    private String mActivityName;

    private static FrameMonitorManager sInstance;

    public static FrameMonitorManager getInstance() {
        // Created on the first call; later calls return that same instance.
        if (sInstance == null) {
            sInstance = new FrameMonitorManager();
        }
        return sInstance;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void setActivityName(String activityName) {
        mActivityName = activityName;
    }


    @Override
    public void uploadInterNetData() {

    }

    @Override
    public void uploadLocalData() {

    }

    @Override
    public void uploadAppLaunchData() {

    }

}
