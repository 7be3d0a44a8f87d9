/*
 * Singleton wrapper over the AMap location client. The first getInstance builds the client with
 * default options and registers the listener; start stores a callback and begins updates, and stop
 * halts them. Each non-null fix reaches the stored callback either as coordinates with a null
 * error or as (0, 0) with the error text.
 */
package com.mivetor.buildnet.misc;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class Location {
    static Location instance = null;

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * 定位监听
     */
    OnLocationChangeListener locationListener = null;

    Context context = null;

    public Location(Context context) {
        this.context = context;
        init(context);
    }

    /**
     * Not synchronized. The first caller's context is kept in the static instance, and later
     * contexts are ignored.
     */
    public static Location getInstance(Context context) {
        if (instance == null) {
            instance = new Location(context);
        }
        return instance;
    }

    public void start(OnLocationChangeListener listener) {
        locationListener = listener;
        // A later start replaces the earlier callback rather than adding one.
        mLocationClient.startLocation();
    }

    public void stop() {
        mLocationClient.stopLocation();
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init registers it.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            parseAMapLocationListener(amapLocation);
        }

    };

    private void init(Context context) {
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // A default option object is applied with no settings changed.
        mLocationClient.setLocationOption(mLocationOption);
    }

    public void parseAMapLocationListener(AMapLocation amapLocation) {

        // Null locations are dropped without calling the listener.
        if (null != amapLocation) {

            if (amapLocation.getErrorCode() == 0) {
                //解析定位结果

                double latitude = amapLocation.getLatitude();// 获取纬度
                double longitude = amapLocation.getLongitude();// 获取经度
                locationListener.OnLocationChange(latitude, longitude, null);
            } else {
                //定位失败:
                String errMessage = amapLocation.getErrorInfo();
                // On failure the coordinates are (0, 0) and the message is non-null, which
                // MainActivity treats as having no location.
                locationListener.OnLocationChange(0, 0, errMessage);
            }
        }
    }

    /**
     * 定位变化监听
     */
    public interface OnLocationChangeListener {
        void OnLocationChange(double latitude, double longitude, String error);
    }
}
