/*
 * Wraps the Baidu location SDK behind a lazily created singleton that owns two LocationClient
 * instances. One stops after its first result with a non-empty address; the other keeps reporting
 * every 10 seconds. Each init method turns on privacy consent, creates its client only if the
 * field is null, registers a listener, applies options and starts the client. clear stops both
 * clients and drops them so the next init builds fresh ones, whereas stopLocation only stops them.
 */
package com.dalnovex.ehome.util;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.dalnovex.ehome.MainApplication;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClientOption;

/**
 * 百度地图
 */
public class BaiduMapUtils {
    private static BaiduMapUtils instance;
    /**
     * 单次定位
     */
    public LocationClient locClientOne;
    /**
     * 连续定位
     */
    public LocationClient locClientContinuoue;

    /**
     * The null check and the creation both sit inside the class lock, so concurrent first calls
     * still yield one instance; every call pays for the lock.
     */
    public static BaiduMapUtils getsInstance() {
        synchronized (BaiduMapUtils.class) {
            if (instance == null) {
                instance = new BaiduMapUtils();
            }
            return instance;
        }
    }

    /**
     * Nulling the fields after stop makes the next initOnceSite or initContinuousSite construct a
     * new client, and the listeners registered on the old clients are left with them.
     */
    public void clear() {
        if (locClientOne != null) {
            locClientOne.stop();
            locClientOne = null;
        }
        if (locClientContinuoue != null) {
            locClientContinuoue.stop();
            locClientContinuoue = null;
        }
    }

    public interface OnceSiteCallBack {
        void onBDLocation(BDLocation location);
    }


    public void initOnceSite(final OnceSiteCallBack mCallBack) {
        try {
            // Consent is set before any LocationClient is constructed below, and again on every
            // call.
            LocationClient.setAgreePrivacy(true);
            if (locClientOne == null) {
                locClientOne = new LocationClient(MainApplication.getAppContext());
            }
            // A listener is added on every call, including when an existing client is reused.
            locClientOne.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // An empty getAddrStr() keeps the client running without notifying the caller. The
                    // callback fires only for a non-empty value, after the client is stopped.
                    if (StringUtil.isEmpty(location.getAddrStr())) {
                        locClientOne.requestLocation();
                    } else {
                        locClientOne.stop();
                        mCallBack.onBDLocation(location);
                    }
                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // A 10-second span makes the SDK report repeatedly, which lets the listener above keep
            // retrying until an address arrives.
            option.setScanSpan(10 * 1000);//两次定位间隔，设置大于等于1000为定位间隔，小于1000为一次定位。单位毫秒。
            option.setCoorType("GCJ02");//GCJ02：国测局加密经纬度坐标
            option.setOpenGps(true);//用于打开gps，用于精确定位
            option.setIsNeedAddress(true);//设置返回的定位结果是否包含地址信息
            // Options are applied before start, so the first fix already uses high accuracy, GCJ02
            // coordinates and address lookup.
            locClientOne.setLocOption(option);
            locClientOne.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ContinuousSiteCallBack {
        void onContinuousSite(BDLocation location);
    }

    /**
     * 连续定位
     */
    public void initContinuousSite(final ContinuousSiteCallBack mCallBack) {
        try {
            LocationClient.setAgreePrivacy(true);
            if (locClientContinuoue == null) {
                locClientContinuoue = new LocationClient(MainApplication.getAppContext());
            }
            locClientContinuoue.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Results with an address go straight to the caller on each scan. An empty
                    // address stops the client and reruns this method, which reuses the same
                    // non-null client, adds one more listener and starts it again.
                    if (!StringUtil.isEmpty(location.getAddrStr())) {
                        mCallBack.onContinuousSite(location);
                    } else {
                        locClientContinuoue.stop();
                        initContinuousSite(mCallBack);
                    }
                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setScanSpan(10 * 1000);//两次定位间隔，设置大于等于1000为定位间隔，小于1000为一次定位。单位毫秒。
            option.setCoorType("GCJ02");//GCJ02：国测局加密经纬度坐标
            option.setOpenGps(true);//用于打开gps，用于精确定位
            option.setIsNeedAddress(true);//设置返回的定位结果是否包含地址信息
            locClientContinuoue.setLocOption(option);
            locClientContinuoue.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stops the clients; unlike clear, it keeps the clients and their listeners.
     */
    public void stopLocation() {
        if (locClientOne != null)
            locClientOne.stop();
        if (locClientContinuoue != null)
            locClientContinuoue.stop();
    }
}
