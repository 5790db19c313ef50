/*
 * Resolves the device's position to an address and hands it, with coordinates, to one registered
 * callback on the main thread. Setting a callback calls showLocation, which either asks
 * getLocation for a fix (GPS first, then network, with getLngAndLatWithNetwork as fallback) or
 * geocodes the stored fix on a new thread through getAddress. The last fix is kept in a static
 * field shared by every instance, and the object itself is a lazily built singleton.
 * setUpdateLocation must be called before setAddressCallback for its flag to affect the provider
 * lookup.
 */
package com.dalnovex.ehome.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.zalreria.fpaas.common.utils.ToastUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    /**
     * Static, so a fix obtained by one instance survives a singleton reset and is reused by the
     * next one.
     */
    private static Location location;
    private Context mContext;
    private LocationManager locationManager;
    /**
     * When true, getLocation keeps the listener registered with the chosen provider; when false it
     * removes the listener and resets the singleton.
     */
    private boolean updateLocation = false;
    private AddressCallback addressCallback;
    private volatile static LocationUtils uniqueInstance;//单例模式，volatile防止重排序

    private LocationUtils(Context context) {
        this.mContext = context;
    }

    /**
     * 采用Double CheckLock(DCL)实现单例
     **/
    public static LocationUtils getInstance(Context context) {
        // The context passed on later calls is ignored until the singleton is reset, so the first
        // caller's context is the one kept.
        if (uniqueInstance == null) {
            synchronized (LocationUtils.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new LocationUtils(context);
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * 位置监听
     */
    private LocationListener locationListener = new LocationListener() {
        //Provider状态变化时调用，比如从服务区中移出等
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        //Provider被enable时调用，比如GPS被打开等
        @Override
        public void onProviderEnabled(String provider) {
        }

        //Provider被disable时被调用，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {
        }

        //当坐标改变时触发此函数
        @Override
        public void onLocationChanged(Location location) {
            // The new fix replaces the stored one before the address is looked up.
            LocationUtils.location = location;
            showLocation();
        }
    };

    /**
     * 通过地理编码，根据经纬度解析成地理坐标
     *
     * @param latitude
     * @param longitude
     */
    private void getAddress(double latitude, double longitude) {
        List<Address> result;
        //地理编码通过经纬度获取详细地址
        Geocoder gc = new Geocoder(mContext, Locale.getDefault());
        try {
            // The Geocoder lookup is synchronous and may use the network, so showLocation runs this
            // on a worker thread; the address is handed to the callback on the main thread.
            result = gc.getFromLocation(latitude, longitude, 1);
            if (result != null && !result.isEmpty()) {
                Address address = result.get(0);
                for (int i = 0; null != address.getAddressLine(i); i++) {
                    String addressLine = address.getAddressLine(i);
                    System.out.println("addressLine=====" + addressLine);
                }
                if (addressCallback != null) {
                    // The address text joins country, admin area, locality, sub-locality and
                    // feature name with no separator between them.
                    StringBuilder sb = new StringBuilder();
                    sb.append(address.getCountryName())
                            .append(address.getAdminArea())
                            .append(address.getLocality())
                            .append(address.getSubLocality())
                            .append(address.getFeatureName());
                    // The converter takes longitude first, and its result is read back with index
                    // 0 as longitude and index 1 as latitude; both are stored as strings.
                    double[] doubleFixed = CoordinateTransformUtil.wgs84togcj02(longitude, latitude);
                    JSONObject jsonMap = new JSONObject();
                    jsonMap.put("address", sb.toString());
                    jsonMap.put("latitude", doubleFixed[1] + "");
                    jsonMap.put("longitude", doubleFixed[0] + "");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because the callback can be
                            // removed between posting and running.
                            if (addressCallback != null) {
                                addressCallback.onGetAddress(jsonMap);
                            }
                        }
                    });
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getLngAndLatWithNetwork() {
        // Without either location permission this returns silently, while getLocation shows a
        // prompt instead.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Network updates are registered here at 5 seconds or 10 metres regardless of
        // updateLocation, so later fixes arrive through onLocationChanged.
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, locationListener);
        location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // 没有位置时等待监听回调，避免与getLocation互相递归
        if (location != null) {
            showLocation();
        }
    }

    /**
     * 获取Location Provider
     */
    private void getLocation() {
        //获取地理位置管理器
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider;
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show(mContext, "请打开GPS定位权限");
            return;
        }
        /**
         * 获取所有可用的位置提供器
         */
        List<String> providers = locationManager.getProviders(true);
        // GPS wins when both providers are enabled; if neither is enabled, the user is sent to the
        // location settings screen and no fix is requested.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            System.out.println("=====GPS_PROVIDER=====");
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            System.out.println("=====NETWORK_PROVIDER=====");
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            //当没有可用的位置提供器时，跳转到位置设置页面
            System.out.println("=====NO_PROVIDER=====");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mContext.startActivity(intent);
            return;
        }
        location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            //显示当前设备的位置信息
            System.out.println("==显示当前设备的位置信息==");
            showLocation();
        } else {
            //Google服务被墙的解决办法
            System.out.println("==Google服务被墙的解决办法==");
            // With no cached fix, this falls back to the network provider, which may deliver a fix
            // later through the listener.
            getLngAndLatWithNetwork();
        }
        //监听位置变化，第二个参数是更新的周期，单位为毫秒；第三个参数为最小位移，当位置有了大于这个值的移动时就会被更新位置
        if (updateLocation) {
            // Registers the listener with the chosen provider at 5-second, 10-metre thresholds;
            // the listener re-runs showLocation on each new fix.
            locationManager.requestLocationUpdates(provider, 5000, 10, locationListener);
        } else {
            // With updates off, this also removes the network listener registered just above, so a
            // pending network fix will not arrive.
            removeLocationUpdatesListener();
        }
    }

    /**
     * 移除定位监听
     */
    private void removeLocationUpdatesListener() {
        if (locationManager != null) {
            // After this, the next getInstance call builds a new object with no callback
            // and that call's context.
            uniqueInstance = null;
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 显示当前设备的位置信息
     */
    private void showLocation() {
        // A null fix, or updates asked for but not yet registered by this instance, starts a
        // provider lookup; getLocation sets locationManager first and comes back here only with a
        // non-null fix.
        if (location == null || updateLocation && locationManager == null) {
            getLocation();
        } else {
            //将location转成地址
            final Location fix = location;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getAddress(fix.getLatitude(), fix.getLongitude());
                }
            }).start();
        }
    }

    /**
     * 根据设备当前位置获取地址接口
     */
    public interface AddressCallback {
        //在需要获取地址的地方实现该方法
        void onGetAddress(JSONObject jsonMap);
    }

    /**
     * 获取AddressCallback
     *
     * @return AddressCallback
     */
    public AddressCallback getAddressCallback() {
        return addressCallback;
    }

    /**
     * 设置设备当前位置获取监听
     *
     * @param addressCallback AddressCallback
     */
    public void setAddressCallback(AddressCallback addressCallback) {
        this.addressCallback = addressCallback;
        showLocation();
    }

    /**
     * 移除监听
     *
     * @param addressCallback
     */
    public void removeAddressCallback(AddressCallback addressCallback) {
        // Uses identity comparison, so a different callback object leaves the current one
        // registered.
        if (this.addressCallback == addressCallback) {
            this.addressCallback = null;
        }
    }

    public void cleareAddressCallback() {
        // Stops listening before dropping the callback; without a located manager, updates are
        // left untouched and the singleton is kept.
        removeLocationUpdatesListener();
        addressCallback = null;
    }

    public LocationUtils setUpdateLocation(boolean updateLocation) {
        this.updateLocation = updateLocation;
        // Returns the current singleton rather than this, which is null once
        // removeLocationUpdatesListener has reset it.
        return uniqueInstance;
    }
}
