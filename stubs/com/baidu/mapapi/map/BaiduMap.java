// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BaiduMap: the map a MapView shows. It
// keeps its overlays, info window, map status (centre and zoom), my-location layer and listeners,
// and answers from them. Status changes take effect at once and are reported to the
// OnMapStatusChangeListener posted on the main looper, as the real map reports asynchronously.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** 地图初始状态：北京天安门，12 级（与真实地图未设置中心点时一致） */
    private static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
    private static final float DEFAULT_ZOOM = 12f;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(DEFAULT_TARGET, DEFAULT_ZOOM, true);
    private InfoWindow infoWindow;

    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;

    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapStatusChangeListener onMapStatusChangeListener;
    private boolean destroyed;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null || destroyed) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlay.map = null;
        overlays.remove(overlay);
        mapView.invalidate();
    }

    /** 移除所有覆盖物和信息窗 */
    public void clear() {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        mapView.invalidate();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeMapStatus(update);
    }

    /** 没有动画，效果同 setMapStatus */
    public void animateMapStatus(MapStatusUpdate update) {
        changeMapStatus(update);
    }

    private void changeMapStatus(MapStatusUpdate update) {
        if (update == null || destroyed) {
            return;
        }
        MapStatus old = mapStatus;
        mapStatus = update.applyTo(old, mapView.getMapWidth(), mapView.getMapHeight(), mapView.getDensity());
        mapView.onMapStatusChanged();
        reportStatusChange(old, mapStatus);
    }

    /**
     * Each change is reported as one start, one change and one finish call with the same end
     * status; while animating, the SDK calls onMapStatusChange repeatedly with intermediate
     * statuses.
     */
    private void reportStatusChange(final MapStatus start, final MapStatus end) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = onMapStatusChangeListener;
                if (listener != null && !destroyed) {
                    listener.onMapStatusChangeStart(start);
                    listener.onMapStatusChange(end);
                    listener.onMapStatusChangeFinish(end);
                }
            }
        });
    }

    public Projection getProjection() {
        return new Projection(mapStatus, mapView.getMapWidth(), mapView.getMapHeight(), mapView.getDensity());
    }

    /** 位置落在 bounds 内的标记 */
    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        if (bounds == null) {
            return markers;
        }
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** 显示信息窗，同一时间只有一个 */
    public void showInfoWindow(InfoWindow window) {
        if (destroyed) {
            return;
        }
        hideInfoWindow();
        infoWindow = window;
        if (window != null && window.view != null) {
            mapView.showInfoWindowView(window.view);
        }
        mapView.invalidate();
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            if (infoWindow.view != null) {
                mapView.removeInfoWindowView(infoWindow.view);
            }
            infoWindow = null;
            mapView.invalidate();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        followMyLocation();
        mapView.invalidate();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        followMyLocation();
        mapView.invalidate();
    }

    /** 旧版拼写，同 setMyLocationConfiguration */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        setMyLocationConfiguration(configuration);
    }

    /** 跟随模式下把地图中心移到定位点 */
    private void followMyLocation() {
        if (myLocationEnabled && myLocationData != null && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            LatLng here = new LatLng(myLocationData.latitude, myLocationData.longitude);
            LatLng target = mapStatus.target;
            if (target.latitude != here.latitude || target.longitude != here.longitude) {
                changeMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(here).build()));
            }
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    /** 地图加载完成后回调一次（稍后在主线程） */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    // ---- 以下供 MapView 使用 ----

    List<Overlay> getOverlays() {
        return overlays;
    }

    InfoWindow getInfoWindow() {
        return infoWindow;
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    MyLocationData getMyLocationData() {
        return myLocationData;
    }

    MyLocationConfiguration getMyLocationConfiguration() {
        return myLocationConfiguration;
    }

    /**
     * 视图上 (x, y) 处的一次点击：落在图片信息窗上交给它的点击监听，落在标记图标上（后添加的在上）
     * 交给 OnMarkerClickListener，否则交给 OnMapClickListener。
     */
    void onTap(int x, int y) {
        if (destroyed) {
            return;
        }
        Projection projection = getProjection();
        if (infoWindow != null && infoWindow.listener != null && infoWindow.bitmapDescriptor != null) {
            Rect r = mapView.getInfoWindowBitmapBounds(infoWindow, projection);
            if (r != null && r.contains(x, y)) {
                infoWindow.listener.onInfoWindowClick();
                return;
            }
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Rect r = marker.getBounds(projection, mapView.getContext());
                if (r.contains(x, y)) {
                    if (onMarkerClickListener != null) {
                        onMarkerClickListener.onMarkerClick(marker);
                    }
                    return;
                }
            }
        }
        // There are no base-map places here, so onMapPoiClick is never called; the SDK calls it
        // when a labelled place on the base map is tapped.
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    /** 拖动地图：中心点随手指移动 (dx, dy) 像素，拖动结束时再报告状态变化 */
    void panBy(int dx, int dy) {
        if (destroyed) {
            return;
        }
        Projection projection = getProjection();
        Point center = new Point(mapView.getMapWidth() / 2 - dx, mapView.getMapHeight() / 2 - dy);
        mapStatus = new MapStatus(projection.fromScreenLocation(center), mapStatus.zoom, true);
        mapView.onMapStatusChanged();
    }

    void finishPan(MapStatus start) {
        if (!destroyed) {
            reportStatusChange(start, mapStatus);
        }
    }

    void destroy() {
        clear();
        destroyed = true;
        onMarkerClickListener = null;
        onMapClickListener = null;
        onMapStatusChangeListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
