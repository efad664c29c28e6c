/*
 * Shows the map of return areas for a rental car and guides the user to one of them. onCreate
 * reads the car coordinates and vehicle id, starts a request for nearby return areas, and either
 * marks the car on the map or relies on the stored city id and live device location. Server
 * replies arrive in loadNetData, keyed by task id: a city lookup leads to a parking-area request,
 * parking areas are drawn as circles or polygons, and return areas become markers. The nearest
 * area is chosen, and a walking route is searched from stNode to it. Tapping a marker or the
 * address bar changes the destination, clatLng, or opens an external navigation app.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.CityBean;
import com.dalribex.template.bean.GetCityCarInfoParBean;
import com.dalribex.template.bean.GetReturnCarInfoParBean;
import com.dalribex.template.bean.GpsCityBean;
import com.dalribex.template.bean.ReturnMakerBean;
import com.dalribex.template.manager.CustomMapManager;
import com.dalribex.template.model.GetCityCarInfoModel;
import com.dalribex.template.model.GetReturnAreaModel;
import com.dalribex.template.model.GpsModel;
import com.dalribex.template.overlayutil.WalkingRouteOverlay;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.GPSUtils;
import com.dalribex.template.utils.ImageMagnifyUtils;
import com.dalribex.template.utils.MD5;

import commonlibrary.ApiRequest.AbstractApi;
import commonlibrary.event.EventBus;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能： 还车区域页面
 */

public class ReturnAreaActivity extends BaseActivity implements InterfaceLoadData, BDLocationListener, View.OnClickListener, BaiduMap.OnMarkerClickListener, OnGetRoutePlanResultListener {
    private TextView topTitle;
    private ImageView back;
    private MyApplication mApplication;
    private List<CityBean.DataEntity.ListEntity> cityList;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient mLocationClient = null;
    private MyLocationConfiguration config;
    /**
     * Holds the car position when coordinates were passed in, and is otherwise replaced by each
     * device location fix; onClick refuses to open navigation while it is null.
     */
    private LatLng latLng;
    /**
     * Set false on the first location fix so that zoom, location-layer configuration and the city
     * lookup happen once, not on every periodic update.
     */
    private boolean isFirstLocate = true;
    /**
     * True only when no city id was stored; the first location fix then asks the server for the
     * city at that point.
     */
    private boolean isgetCityID = false;
    /**
     * Chooses FOLLOWING mode for the location layer when true and NORMAL mode when false, at the
     * first fix.
     */
    private boolean isLocalCity;
    /**
     * Task id for the city-by-GPS request; the other two requests use layout resource ids as their
     * task ids, and loadNetData tells them apart by these values.
     */
    private static final int GET_GPS_CITY_INFO_MODEL = 1;

    /**
     * Car coordinates as strings from the intent; setTextOfNavDistance measures from this point
     * and blanks the distance text when either is empty or "0".
     */
    private String carLat;
    private String carLon;
    private String vehicleId;
    /**
     * Current destination used for both the walking route and the external navigation dialog; it
     * is set from the nearest area, from an inside area, or from a tapped marker.
     */
    private LatLng clatLng;
    private static final String TAG = "ReturnAreaActivity";

    /**
     * Set while scanning the return areas: true when the server reports the car inside an area,
     * and false once an outside area has been seen.
     */
    private boolean isInside;
    private RelativeLayout rl_adress;
    private Marker carMarker;
    private ImageView imgWangDian;
    /**
     * Image URLs for the selected return area, rebuilt by getAreaPics on each selection and shown
     * by the gallery dialog.
     */
    private List<String> urls = new ArrayList<>();
    /**
     * Links each return-area marker on the map to its server data, so onMarkerClick can find the
     * name, position text and pictures by marker identity.
     */
    private List<ReturnMakerBean> returnMakerLists = new ArrayList<>();
    /**
     * Kept as a field so onDestroy can dismiss a dialog that is still showing.
     */
    private AlertDialog dlg;
    private TextView tv_nav_address;
    private TextView tv_nav_distance;


    /**
     * Starts this activity with the car coordinates and vehicle id wrapped in a nested bundle
     * under "bundle", which onCreate reads back with the same keys.
     */
    public static void skipToReturnAreaActivity(Activity activity, String carLat, String carLon, String vehicleId) {
        Intent intent = new Intent(activity, ReturnAreaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("carLat_bundle", carLat);
        bundle.putString("carLon_bundle", carLon);
        bundle.putString("vehicleId", vehicleId);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void bindView(View view) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.text_car_area));
        imgWangDian = (ImageView) findViewById(R.id.iv_icon_quanjing);
        imgWangDian.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.map);
        // The map view's second child is hidden when it is an image or a zoom control; other child
        // types are left as they are.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        rl_adress = (RelativeLayout) findViewById(R.id.rl_adress);
        rl_adress.setOnClickListener(this);
        tv_nav_address = (TextView) findViewById(R.id.tv_nav_address);
        tv_nav_distance = (TextView) findViewById(R.id.tv_nav_distance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomMapManager.setMapCustomFile(this);
        setContentView(R.layout.activity_return_area);
        setToolBarVisible(View.GONE);
        bindView(null);
        initMapView();
        mApplication = (MyApplication) getApplication();
        cityList = MyApplication.cityList;
        setToolBarVisible(View.GONE);
        // The bundle may be missing; carLat, carLon and vehicleId then stay null and the
        // device-location branch below is taken.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            carLat = bundle.getString("carLat_bundle");
            carLon = bundle.getString("carLon_bundle");
            vehicleId = bundle.getString("vehicleId");
        }
        // Sent in both branches, with the device position from MyApplication.latLng and the
        // vehicle id; the reply fills the return-area markers and picks the destination.
        getNavPositionModel();
        // 判断是否传入了车辆的位置
        if (isNotEmpty(carLat) && isNotEmpty(carLon)) {
            // Car branch: the car marker is placed, and the city is looked up from the car
            // coordinates rather than from a location fix. startLocation is not called on this
            // path.
            isLocalCity = false;
            double cLat = Double.parseDouble(carLat);
            double cLog = Double.parseDouble(carLon);
            latLng = new LatLng(cLat, cLog);
            // Every walking route search starts from stNode. Here it is the car position, and
            // without one the stored device location is used.
            stNode = PlanNode.withLocation(latLng);
            initCarLocation(latLng);
            // 获取本地位置的信息
            setGpsLocalModel(carLat, carLon);

        } else {
            // 获取本地存储的城市ID
            isLocalCity = true;
            // Device branch: a stored city id gives the parking-area request at once. Without one,
            // the city is resolved from the first location fix in onReceiveLocation.
            stNode = PlanNode.withLocation(MyApplication.latLng);
            String cityId = UserData.getCityId();
            // isgetCityID must be set before startLocation, because the first fix reads it to
            // decide whether to request the city.
            if (isNotEmpty(cityId)) {
                cityReturnListModel(cityId);
                isgetCityID = false;
                startLocation();

            } else {
                // 获取所在城市信息
                isgetCityID = true;
                startLocation();
            }
        }
        // Enables the custom map style that CustomMapManager set up before setContentView.
        MapView.setMapCustomEnable(true);
    }

    /**
     * 初始化该设备的位置
     */
    private void initCarLocation(LatLng point) {
        // Removes any earlier car marker first, so at most one car marker is kept when this runs
        // again.
        if (carMarker != null) {
            carMarker.remove();
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_car_location);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        // 在地图上添加Marker，并显示
        carMarker = (Marker) baiduMap.addOverlay(option);

        // The descriptor is recycled only after addOverlay has used it.
        bitmap.recycle();
        // Centres the map on the given point at zoom 15.
        baiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().target(point).zoom(15f).build()));

    }

    //初始化地图控件
    private void initMapView() {
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // The scale control is placed only after the map has loaded, because the view height is
        // needed; for example, a height of 1200 and a scale height of 40 give a top margin of
        // 1158, just above the bottom edge.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapView.setVisibility(View.VISIBLE);
                int scaleControlViewHeight = mapView.getScaleControlViewHeight();
                int height = mapView.getHeight();
                int topMargin = height - scaleControlViewHeight - 2;
                mapView.setScaleControlPosition(new Point(0, topMargin));
            }
        });
        UiSettings settings = baiduMap.getUiSettings();
        settings.setRotateGesturesEnabled(false);//禁止旋转
        settings.setOverlookingGesturesEnabled(false);
        //是否开启俯仰手势效果
        baiduMap.setOnMarkerClickListener(this);
        //初始化定位
        initLocation();

        // 初始化搜索模块，注册事件监听 
        routePlanSearch = RoutePlanSearch.newInstance();
        // Walking search results come back asynchronously to onGetWalkingRouteResult on this
        // activity.
        routePlanSearch.setOnGetRoutePlanResultListener(this);
    }

    //路劲规划 步行路线
    private RoutePlanSearch routePlanSearch;
    /**
     * First route line of the latest successful walking search.
     */
    private WalkingRouteLine walkingRouteLine;
    /**
     * enNode is replaced with each new destination, from the nearest area in loadNetData or from a
     * tapped marker.
     */
    private PlanNode stNode, enNode;

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        // The old route is removed before the result is checked, so a failed or empty search
        // leaves no route on the map.
        removeLine();

        // A null result or any error code ends here without drawing.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        List<WalkingRouteLine> routeLines = walkingRouteResult.getRouteLines();
        if (routeLines != null && routeLines.size() > 0) {
            // Only the first suggested route is drawn; any others are ignored.
            walkingRouteLine = routeLines.get(0);
        } else {
            return;
        }
        //创建WalkingRouteOverlay实例
        walkingRouteOverlay = new WalkingRouteOverlay(baiduMap);
        // A new overlay is kept in walkingRouteOverlay so the next result can remove it through
        // removeLine.
        walkingRouteOverlay.setData(walkingRouteLine);
        walkingRouteOverlay.addToMap();
    }

    /**
     * Only walkingSearch is ever issued in this class, so the other route callbacks have nothing
     * to handle.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    private WalkingRouteOverlay walkingRouteOverlay;

    /**
     * Clears the currently drawn walking route, if there is one; it is safe to call before any
     * route exists.
     */
    public void removeLine() {
        if (walkingRouteOverlay != null) {
            walkingRouteOverlay.removeFromMap();
        }
    }

    //初始化LocationClient的模块
    private void initLocation() {
        // The client is created here but only starts delivering fixes when startLocation is
        // called; results go to onReceiveLocation.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");//百度地图的默认坐标系
        // Requests a fix every 5000 ms, in the bd09ll coordinate type used for all map coordinates
        // in this class.
        option.setScanSpan(5000);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setLocationNotify(false);
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view identity for the back button, the address bar and the area-picture
        // icon.
        if (v == back) {
            finish();
        } else if (v == rl_adress) {
            // Navigation needs both a known start position and a chosen destination; until a fix
            // or the car position and a return area exist, the tap does nothing.
            if (latLng == null) {
                return;
            }
            if (clatLng == null) {
                return;
            }
            showMapDialog(clatLng);

        } else if (v == imgWangDian) {
            // Area pictures load from the network, so a toast is shown instead of an empty gallery
            // when offline.
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.toast_net_error);
                return;
            }
            if (urls == null) {
                return;
            }
            if (urls.size() > 0) {
                ImageMagnifyUtils myImageDialog = new ImageMagnifyUtils(this, R.style.activityAnimation, urls, "1");
                myImageDialog.show();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the map view, as the map SDK requires.
        if (mapView != null) {
            mapView.onResume();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        //activity 暂停时同时暂停地图控件
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /***
     * 绘制多边型
     */
    private void drawPolygon(List<LatLng> bounds) {
        // Draws a filled polygon outlined with a 2-pixel stroke in the main colour; callers pass
        // the area's vertices in server order.
        OverlayOptions polygonOption = new PolygonOptions()
                .points(bounds)
                .stroke(new Stroke(2, getResources().getColor(R.color.main_color)))
                .fillColor(getResources().getColor(R.color.map_park_air));
        baiduMap.addOverlay(polygonOption);
    }

    /***
     * 绘制圆形
     */
    private void drawCircle(double lat, double lon, int raduis) {
        LatLng latLng = new LatLng(lat, lon);
        // Draws a filled circle with the given radius around the point, in the same style as the
        // polygons.
        OverlayOptions ooCircle = new CircleOptions()
                .fillColor(getResources().getColor(R.color.map_park_air))
                .center(latLng)
                .stroke(new Stroke(2, getResources().getColor(R.color.main_color)))
                .radius(raduis);
        baiduMap.addOverlay(ooCircle);
    }

    /**
     * 获取当前城市的信息
     */
    private void setGpsLocalModel(String latitude, String longitude) {
        // Asks the server for the city at the given coordinates; the token is computed from the
        // endpoint path and the lat/lng entries, and the reply arrives in loadNetData under
        // GET_GPS_CITY_INFO_MODEL.
        RequestMap requestMap = new RequestMap();
        requestMap.put("lat", latitude);
        requestMap.put("lng", longitude);
        requestMap.put("token", MD5.getToken("/city/gpsCity", requestMap));
        new GpsModel(ReturnAreaActivity.this, requestMap, GET_GPS_CITY_INFO_MODEL);
    }


    /**
     * 开始定位
     */
    private void startLocation() {
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // Turns on the map's location layer and registers this activity again before starting the
        // client; fixes then arrive every scan span.
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Stops updates and hides the location layer; onDestroy calls this on both paths,
        // including the car path where location was never started.
        mLocationClient.stop();  //停止定位
        baiduMap.setMyLocationEnabled(false);  //关闭定位图层
        mLocationClient.unRegisterLocationListener(this);
    }

    /**
     * 获取当前城市的停车场信息
     */
    private void cityReturnListModel(String cityId) {
        // An empty or null city id sends nothing, so no parking areas are drawn.
        if (!TextUtils.isEmpty(cityId)) {
            RequestMap requestMap = new RequestMap();
            requestMap.setShowNetDialog(this);
            requestMap.put("cityId", cityId);
            requestMap.put("token", MD5.getToken("/carRental/findParkinglot2", requestMap));
            // xy is added after the token has been computed over the map as it stood, with only
            // cityId in it.
            requestMap.put("xy", cityId);
            new GetCityCarInfoModel(ReturnAreaActivity.this, requestMap, R.layout.activity_return_area);
        }
    }

    /**
     * 获取在定位点在可还车区
     */
    private void getNavPositionModel() {
        // Sends the vehicle id and the device position from MyApplication.latLng; the reply is
        // handled in loadNetData under the confirm-return-car layout id.
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("vehicleId", vehicleId);
        Log.e("NAV", "VEHICLE_ID==========1" + UserData.getVehicleId());
        Log.e("NAV", "VEHICLE_ID==========2" + vehicleId);
        requestMap.put("mlng", "" + MyApplication.latLng.longitude);
        Log.e("NAV", "mLat==========" + MyApplication.latLng.longitude);
        requestMap.put("mlat", "" + MyApplication.latLng.latitude);
        Log.e("NAV", "mLat==========" + MyApplication.latLng.latitude);
        requestMap.put("token", MD5.getToken("/carRental/navReturnPosition", requestMap));
        new GetReturnAreaModel(ReturnAreaActivity.this, requestMap, R.layout.activity_confirm_return_car);
    }

    /**
     * 刷新地图
     *
     * @param localList 停车区域列表
     */
    private void refreshMapViewCar(List<GetCityCarInfoParBean.ParkLocationsEntity> localList) {
        // Draws each parking area by type: type 1 is a circle centred on the first range point,
        // types 2 and 3 are polygons through all valid points, and other types are skipped.
        for (int i = 0; i < localList.size(); i++) {
            GetCityCarInfoParBean.ParkLocationsEntity locationsEntity = localList.get(i);
            List<GetCityCarInfoParBean.ParkLocationsEntity.CarRangelistEntity> carRangelist = locationsEntity.getCarRangelist();
            // A missing radius is treated as "0"; the value is truncated to an int when drawn, so
            // 150.9 becomes 150.
            double radius = Double.valueOf(isNotEmpty(locationsEntity.getRadius()) ? locationsEntity.getRadius() : "0");
            int type = locationsEntity.getParktype();
            // 1 圆形； 2、3 多边形
            if (type == 1) {
                // A circle area with no range points is skipped.
                if (carRangelist != null && carRangelist.size() > 0) {
                    GetCityCarInfoParBean.ParkLocationsEntity.CarRangelistEntity entity = carRangelist.get(0);
                    double c_y = 0;
                    double c_x = 0;
                    // If a centre coordinate cannot be parsed, the circle is still drawn, centred
                    // on 0,0.
                    try {
                        c_y = Double.valueOf(entity.getLatitude());
                        c_x = Double.valueOf(entity.getLongitude());
                    } catch (Exception e) {
                        c_y = 0;
                        c_x = 0;
                        e.printStackTrace();
                    }
                    drawCircle(c_y, c_x, (int) radius);
                }
            } else if (type == 2 || type == 3) {
                // A polygon area with no range list is skipped, and the loop moves to the next
                // area.
                if (carRangelist == null)
                    continue;
                int ranSize = carRangelist.size();
                if (ranSize > 0) {
                    List<LatLng> latLngs = new ArrayList<>();
                    for (int j = 0; j < carRangelist.size(); j++) {
                        GetCityCarInfoParBean.ParkLocationsEntity.CarRangelistEntity rangelistEntity = carRangelist.get(j);
                        String c_y = rangelistEntity.getLatitude();
                        String c_x = rangelistEntity.getLongitude();
                        // Points with an empty latitude or longitude are left out, so the polygon
                        // is built from the remaining vertices.
                        if (!isNotEmpty(c_y) || !isNotEmpty(c_x)) {
                            continue;
                        }
                        double dLat = Double.parseDouble(c_y);
                        double dLog = Double.parseDouble(c_x);
                        LatLng latLng = new LatLng(dLat, dLog);
                        latLngs.add(latLng);
                    }
                    // Drawn even when every point was skipped and the list is empty.
                    drawPolygon(latLngs);
                }

            }
        }
        // Loads the transparent drawable and sets its bounds to its intrinsic size; nothing else
        // in this class reads it.
        Drawable drawable = getResources().getDrawable(R.drawable.map_transparent);
        drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

    }

    @Override
    protected void onDestroy() {
        // Releases location, the map view, any open navigation dialog and the route search in
        // turn.
        super.onDestroy();
        stopLocation();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (dlg != null) {
            dlg.dismiss();
        }
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }

    }

    public void _onClick() {
        finish();
    }

    @Override
    public void loadNetData(Object object, int taskId) {
        // The loading dialog is dismissed first, then the reply is routed by the task id used when
        // the request was made.
        dismissDialog();
        if (taskId == GET_GPS_CITY_INFO_MODEL) {
            GpsCityBean getCityCarInfo = (GpsCityBean) object;
            // Only a code of "10000" continues; the city id from the reply starts the parking-area
            // request.
            if (getCityCarInfo.getCode().equals("10000")) {
                String cityId = getCityCarInfo.getData().getId();
                cityReturnListModel(cityId);
            }
        } else if (taskId == R.layout.activity_return_area) {
            GetCityCarInfoParBean mGetCityCarInfo = (GetCityCarInfoParBean) object;
            // Parking areas are drawn only for a "10000" reply with at least one location.
            if (mGetCityCarInfo.getCode().equals("10000")) {
                List<GetCityCarInfoParBean.ParkLocationsEntity> parkLocations = mGetCityCarInfo.getParkLocations();
                if (parkLocations != null && parkLocations.size() > 0) {
                    refreshMapViewCar(parkLocations);
                }
            }
        } else if (taskId == R.layout.activity_confirm_return_car) {
            GetReturnCarInfoParBean getReturnCarInfoParBean = (GetReturnCarInfoParBean) object;
            // Return areas are handled only for a "10000" reply with a non-empty data list;
            // otherwise nothing on the map changes.
            if (getReturnCarInfoParBean.getCode().equals("10000")) {
                List<GetReturnCarInfoParBean.DataBean> data = getReturnCarInfoParBean.getData();
                if (data == null)
                    return;
                if (data.size() <= 0)
                    return;
                // 默认显示靠前的还车区域
                double distance = data.get(0).getDistance();
                // Picks the destination. An area the car is inside wins at once through the break;
                // otherwise the outside area with the smallest distance is kept. For example, with
                // outside distances 300, 120 and 450, the first sets 300 because 300 <= 300, the
                // second replaces it with 120, and the third is skipped. On equal distances the
                // later area wins.
                for (int i = 0; i < data.size(); i++) {
                    // 默认显示提示文字的区域
                    if (!data.get(i).isIsInside()) {
                        // 判断车是否在内
                        isInside = false;
                        // 如果车在外，则比较距离大小，并把最小的显示在上面
                        if (data.get(i).getDistance() <= distance) {
                            // The text, the distance and clatLng are updated for each new smallest
                            // distance, so the last update leaves the nearest outside area shown.
                            distance = data.get(i).getDistance();
                            tv_nav_address.setText(data.get(i).getName());
                            setTextOfNavDistance(data.get(i).getLatitude(), data.get(i).getLongitude());

                            // The destination is taken from the server's coordinate strings for
                            // that area.
                            clatLng = new LatLng(Double.parseDouble(data.get(i).getLatitude()), Double.parseDouble(data.get(i).getLongitude()));
                            Log.e("NAV", "=================================车辆不在还车区域内");
                            // 显示该还车区域的图片
                            getAreaPics(data.get(i));
                        }
                    } else {
                        // 车辆在某个区域内，则要求显示这段文字；
                        isInside = true;
                        // An inside area overrides any outside area chosen earlier in the loop.
                        tv_nav_address.setText(data.get(i).getName());
                        setTextOfNavDistance(data.get(i).getLatitude(), data.get(i).getLongitude());
                        clatLng = new LatLng(Double.parseDouble(data.get(i).getLatitude()), Double.parseDouble(data.get(i).getLongitude()));
                        Log.e("NAV", "=================================车辆在还车区域内");
                        getAreaPics(data.get(i));
                        // Stops the scan so that later areas cannot replace the inside area.
                        break;
                    }
                }
                // 显示多个还车区域
                for (int i = 0; i < data.size(); i++) {
                    // Every return area gets a marker, including the selected one. An area whose
                    // coordinates do not parse is skipped through the catch and gets no marker and
                    // no entry in returnMakerLists.
                    BitmapDescriptor bitmap = null;
                    //                    获取经纬度数据成功，显示在页面中；
                    try {
                        double lat = Double.parseDouble(data.get(i).getLatitude());
                        double lng = Double.parseDouble(data.get(i).getLongitude());
                        // 添加图标
                        bitmap = BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_return_area);
                        // 构建MarkerOption，用于在地图上添加Marker
                        LatLng point = new LatLng(lat, lng);
                        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
                        // 在地图上添加Marker，并显示
                        Marker marker = (Marker) baiduMap.addOverlay(option);
                        // The marker and its area data are stored together, so a later tap can
                        // find the name, position text and pictures.
                        ReturnMakerBean returnMakerBean = new ReturnMakerBean();
                        returnMakerBean.setMarker(marker);
                        returnMakerBean.setName(data.get(i).getName());
                        returnMakerBean.setPosition(data.get(i).getPosition());
                        returnMakerBean.setId(data.get(i).getId());
                        returnMakerBean.setLatitude(lat);
                        returnMakerBean.setLongitude(lng);
                        returnMakerBean.setBean(data.get(i));
                        returnMakerLists.add(returnMakerBean);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } finally {
                        // Each descriptor is recycled after its marker has been added, or after a
                        // parse failure if one was created.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
                // Starts the walking search from stNode to the chosen area; the route is drawn in
                // onGetWalkingRouteResult.
                enNode = PlanNode.withLocation(clatLng);
                routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
                        .from(stNode)
                        .to(enNode));
            }
        }
    }
    /**
     * 根据返回的数据，获取还车区域的图片
     */
    private void getAreaPics(GetReturnCarInfoParBean.DataBean dataBean) {
        // Rebuilds the list for the given area: each non-empty picture path, up to three, is
        // prefixed with the image base URL.
        urls.clear();
        if (!TextUtils.isEmpty(dataBean.getPic1())) {
            urls.add(AbstractApi.IMAGE_URL + dataBean.getPic1());
        }
        if (!TextUtils.isEmpty(dataBean.getPic2())) {
            urls.add(AbstractApi.IMAGE_URL + dataBean.getPic2());
        }
        if (!TextUtils.isEmpty(dataBean.getPic3())) {
            urls.add(AbstractApi.IMAGE_URL + dataBean.getPic3());
        }
        // The picture icon is shown only when the area has at least one picture, and is hidden
        // otherwise.
        if (urls != null) {
            if (urls.size() > 0) {
                imgWangDian.setVisibility(View.VISIBLE);
            } else {
                imgWangDian.setVisibility(View.INVISIBLE);
            }
        } else {
            imgWangDian.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Finds the tapped marker in returnMakerLists by reference. A match updates the popup
        // text, the address text and the pictures; the car marker has no entry and leaves the
        // popup text empty.
        View view = LayoutInflater.from(this).inflate(R.layout.map_marker_text, null);
        TextView mtextValue = (TextView) view.findViewById(R.id.marker_text_value);
        // 根据marker信息搜索Bean中值获取到position
        if (returnMakerLists != null && returnMakerLists.size() > 0) {
            for (int i = 0; i < returnMakerLists.size(); i++) {
                // Reference comparison works because the list stores the same Marker objects that
                // addOverlay returned.
                if (returnMakerLists.get(i).getMarker() == marker) {
                    mtextValue.setText(returnMakerLists.get(i).getPosition());
                    tv_nav_address.setText(returnMakerLists.get(i).getName());
                    getAreaPics(returnMakerLists.get(i).getBean());
                    break;
                }
            }
        }
        //获得marker中的经纬度
        double latitude = marker.getPosition().latitude;
        double longitude = marker.getPosition().longitude;
        LatLng pt = new LatLng(latitude, longitude);
        // The popup is anchored at the marker with a y offset of -140, so it sits above the icon.
        InfoWindow mInfoWindow = new InfoWindow(view, pt, -140);
        // The popup, the distance and clatLng change only when the marker's position text is
        // non-empty; otherwise any open popup is hidden.
        if (!TextUtils.isEmpty(mtextValue.getText().toString().toString())) {
            //显示InfoWindow
            baiduMap.showInfoWindow(mInfoWindow);
            // 计算距离
            setTextOfNavDistance(String.valueOf(latitude), String.valueOf(longitude));
            clatLng = new LatLng(latitude, longitude);
        } else {
            //隐藏InfoWindow
            baiduMap.hideInfoWindow();
        }
        // A walking route to the tapped marker is searched in either case, including for the car
        // marker.
        LatLng latLng = new LatLng(latitude, longitude);
        enNode = PlanNode.withLocation(latLng);
        routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
                .from(stNode)
                .to(enNode));
        // Returning true marks the tap as handled by this listener.
        return true;
    }

    /**
     * 计算车辆和还车区域的距离
     *
     * @param wdLat （北纬）
     * @param wdLon （东经）
     */
    public void setTextOfNavDistance(String wdLat, String wdLon) {
        // Measures the straight-line distance from the given point to the car position, not to the
        // device. Without car coordinates the distance text is cleared.
        LatLng mPointPeople = new LatLng(Double.parseDouble(wdLat), Double.parseDouble(wdLon));
        // The car coordinates are checked after the given point has already been parsed, so a bad
        // wdLat or wdLon fails here even when the car position is missing.
        if (TextUtils.isEmpty(carLat) || TextUtils.isEmpty(carLon) || carLat.equals("0") || carLon.equals("0")) {
            tv_nav_distance.setText("");
            Log.w(TAG, "setTextOfNavDistance. carLat=" + carLat + ", carLng=" + carLon);
            return;
        }

        LatLng carLatLng = new LatLng(Double.parseDouble(carLat), Double.parseDouble(carLon));
        double distance = DistanceUtil.getDistance(mPointPeople, carLatLng);
        // Truncates the metres; for example, 2345.6 m becomes 2345, and a result under 1 m becomes
        // 0, which is shown as a blank.
        int cdis = new Double(distance).intValue();
        if (cdis < 0) {
            cdis = 0;
        }

        // The minute figure is the distance divided by 1000, truncated; 2345.6 m gives 2, and
        // anything under 1000 m gives 0, which is shown as 1.
        double time = (distance / 1000d);
        int ctime = new Double(time).intValue();

        // For example, 2345.6 m gives "驾驶约2分钟 距离2345米", and 500 m gives "驾驶约1分钟 距离500米".
        tv_nav_distance.setText("驾驶约" + ((ctime == 0) ? 1 : ctime) + "分钟 距离" + ((cdis == 0) ? " " : cdis) + "米");
    }

    /**
     * 接收百度地图的监听器 实现 BDLocationListener 必须实现这个方法
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

        // Each fix replaces latLng and is posted as a LatLng event on the EventBus, then fed to
        // the map's location layer.
        if (bdLocation != null) {
            //获取经纬度
            latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

            // post事件
            EventBus.getDefault().post(latLng);
            //设置定位当前数据
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())//定位精度
                    .direction(bdLocation.getDirection())//方向信息，顺时针0-360
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            // Fixes after the first only move the location icon; zoom and configuration are
            // applied once below.
            baiduMap.setMyLocationData(data);
            //判断是否是第一次定位
            if (isFirstLocate) {
                // Cleared before the rest of the block, so the city lookup below is sent at most
                // once.
                isFirstLocate = false;
                // 如果设备是第一次进来，则显示 当前位置的地图级别
                baiduMap.setMapStatus(MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().zoom(15f).build()));
                //配置定位图层显示方式并添加图标
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.dingwei);
                // FOLLOWING makes the map track the device; NORMAL only draws the icon.
                if (isLocalCity) {
                    config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker);
                } else {
                    config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
                }
                baiduMap.setMyLocationConfigeration(config);
                // 没有本地城市ID时，根据定位结果获取当前城市的信息
                if (isgetCityID) {
                    // Resolves the city from this fix; the reply starts the parking-area request
                    // in loadNetData.
                    setGpsLocalModel(String.valueOf(bdLocation.getLatitude()), String.valueOf(bdLocation.getLongitude()));
                }
            }
        }
    }

    /**
     * 显示选择导航地图的对话框
     */
    private void showMapDialog(final LatLng clatLng) {
        // Builds a dialog listing the installed navigation apps. The buttons navigate to the
        // clatLng given here, not to any later value of the field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();//调用Activity的getLayoutInflater()
        View layout = inflater.inflate(R.layout.dialog, null);
        builder.setView(layout);
        final LinearLayout ll_havemap = (LinearLayout) layout.findViewById(R.id.ll_havemap);
        TextView tv_bautu = (TextView) layout.findViewById(R.id.tv_baidu);
        TextView tv_gaode = (TextView) layout.findViewById(R.id.tv_gaode);
        TextView tv_nomap = (TextView) layout.findViewById(R.id.tv_nomap);
        TextView btn_left = (TextView) layout.findViewById(R.id.btn_left);
        // The dialog is stored in dlg so the cancel button and onDestroy can dismiss it.
        dlg = builder.create();
        boolean is_baidu_availble = isAvilible(this, "com.baidu.BaiduMap");
        boolean is_gaode_availble = isAvilible(this, "com.autonavi.minimap");
        boolean is_tecent_availble = isAvilible(this, "com.tencent.tencentmap");
        // The no-map text appears only when none of the three package names is installed;
        // otherwise each button shows only if its app is installed.
        if (!is_baidu_availble && !is_gaode_availble && !is_tecent_availble) {
            ll_havemap.setVisibility(View.GONE);
            tv_nomap.setVisibility(View.VISIBLE);
        } else {
            if (isAvilible(this, "com.baidu.BaiduMap")) {
                tv_bautu.setVisibility(View.VISIBLE);
            } else {
                tv_bautu.setVisibility(View.GONE);
            }
            if (isAvilible(this, "com.autonavi.minimap")) {
                tv_gaode.setVisibility(View.VISIBLE);
            } else {
                tv_gaode.setVisibility(View.GONE);
            }
        }
        // The buttons carry the destination captured when the dialog was built and hand it to the
        // matching navigation launcher.
        tv_bautu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("即将用百度地图打开导航");
                startBaiduMap(clatLng);
            }
        });
        tv_gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("即将用高德地图打开导航");
                Log.e("TAG", "============" + String.valueOf(clatLng));
                startGaoDeMap(clatLng);
            }
        });
        // The cancel button dismisses the dialog without navigating.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();

    }

    /**
     * 检查是否安装了指定包名的应用
     */
    private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            // Collects the package names of all installed apps and checks for an exact match; the
            // full list is fetched again on each call, and showMapDialog makes up to five calls.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    /**
     * Builds an intent from the bdapp URI scheme with the destination's latitude and longitude, in
     * the same coordinate type the map uses. A parse failure is printed and the empty intent built
     * above is started instead.
     */
    private void startBaiduMap(LatLng clatLng) {
        Intent intent = new Intent();
        try {
            intent = Intent.getIntent
                    ("intent://map/direction?destination=latlng:"
                            + clatLng.latitude + "," + clatLng.longitude + "|name:&origin=我的位置&mode=driving?ion=我的位置&referer=Autohome|GasStation" +
                            "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

            Log.e("NAV", "lat============" + clatLng.latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started whether or not the intent was parsed.
        startActivity(intent);
    }

    private void startGaoDeMap(LatLng clatLng) {
        // The destination goes through GPSUtils.bd09_To_Gcj02 before use; index 0 of the result is
        // the latitude and index 1 the longitude in the URI.
        double[] doubles = GPSUtils.bd09_To_Gcj02(clatLng.latitude, clatLng.longitude);
        Intent intent = null;
        try {
            intent = Intent.getIntent("androidamap://navi?sourceApplication=amap&poiname= &lat=" + doubles[0] + "&lon=" + doubles[1] + "&dev=0");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Started even when parsing failed and intent is still null.
        startActivity(intent);
    }
}
