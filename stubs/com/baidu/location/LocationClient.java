// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient. It delivers the
// location that Android's LocationManager holds on this device (the last known fix of the GPS,
// then the network, then the passive provider), taken as already in the coordinate type asked
// for. Fixes are posted on the main looper to each registered listener: one after start(), then
// one every scanSpan ms while started when scanSpan >= 1000, and one per requestLocation().
// Without a fix the listeners get a BDLocation whose latitude and longitude are Double.MIN_VALUE.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LocalPlaces;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** requestLocation 的返回值：已发起 / 定位服务未启动 */
    private static final int REQUEST_OK = 0;
    private static final int REQUEST_NOT_STARTED = 1;
    /** 小于这个间隔（毫秒）时只定位一次 */
    private static final int MIN_SCAN_SPAN = 1000;

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver();
            if (started && option.scanSpan >= MIN_SCAN_SPAN) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    private final Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            if (started) {
                deliver();
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 同一个监听只注册一次 */
    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scanRunnable);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scanRunnable);
        handler.removeCallbacks(requestRunnable);
    }

    /** 请求一次定位，结果稍后回调；未 start 时返回 1 且不定位 */
    public int requestLocation() {
        if (!started) {
            return REQUEST_NOT_STARTED;
        }
        handler.post(requestRunnable);
        return REQUEST_OK;
    }

    private void deliver() {
        BDLocation location = currentLocation();
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            if (listeners.contains(listener)) {
                listener.onReceiveLocation(location);
            }
        }
    }

    private BDLocation currentLocation() {
        Location fix = lastKnownLocation();
        if (fix == null) {
            return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0f, 0f, null);
        }
        Address address = null;
        if (option.isNeedAddress) {
            LocalPlaces.Place place = LocalPlaces.nearest(new LatLng(fix.getLatitude(), fix.getLongitude()));
            if (place != null) {
                address = new Address(place.city, place.street);
            }
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(),
                fix.hasAccuracy() ? fix.getAccuracy() : 0f,
                fix.hasBearing() ? fix.getBearing() : 0f,
                address);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // 没有权限或没有这个定位源：试下一个
            }
        }
        return null;
    }
}
