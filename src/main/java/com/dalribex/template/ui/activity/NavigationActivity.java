/*
 * Shows a map screen that guides the device holder on foot to a vehicle and, when the server
 * supplies one, to a second point (ulatLng, from getMlat/getMlng), drawing the parking area and a
 * walking route. Two asynchronous inputs feed it. The server response for the vehicleId passed by
 * skipToActivity arrives in loadNetData and is turned into parsed coordinates and markers by
 * initUI. A single location fix arrives in onReceiveLocation. Whichever of the two arrives second
 * calls initData, which runs only once (haveInitData) and fills the distance texts, draws the
 * parking area, picks the target to recommend and requests a walking route. Tapping a row
 * reroutes, or opens a dialog that hands a point to an installed Baidu or Gaode map app.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.NavPositionBean;
import com.dalribex.template.manager.CustomMapManager;
import com.dalribex.template.model.GetNavPositionModel;
import com.dalribex.template.overlayutil.WalkingRouteOverlay;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.GPSUtils;
import com.dalribex.template.utils.MD5;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for network results, location fixes, marker taps, route-plan results and
 * clicks on its own views, so every callback runs against this one instance and shares its fields.
 */
public class NavigationActivity extends BaseActivity implements InterfaceLoadData, BDLocationListener, BaiduMap.OnMarkerClickListener,
        OnGetRoutePlanResultListener,View.OnClickListener{
    /**
     * Bound in bindView; it must be set before initMapView, which reads the BaiduMap from it.
     */
    MapView mMapView;
    private BaiduMap baiduMap;
    private LocationClient mLocationClient = null;
    /**
     * Server payload. It stays null until loadNetData gets code "10000"; getDrivePlan and
     * onReceiveLocation test it before using it.
     */
    private NavPositionBean.DataBean data;
    private static final int accuracyCircleFillColor = 0x161A92F8;
    private static final int accuracyCircleStrokeColor = 0x00000000;
    private RoutePlanSearch routePlanSearch;
    private boolean isOnCreate;
    /**
     * Vehicle marker and second-point marker. initUI replaces them, and showInfoWindowForMarker
     * and the geocoder callback tell them apart by reference identity.
     */
    private Marker cMarker;
    private Marker uMarker;
    /**
     * Boxed so that null means no usable point from data.getList() has been parsed yet; the
     * rl_car_pos branch of onClick checks for that.
     */
    private Double lat;
    private Double lon;
    private String latitude;
    private String longitude;
    private View mMarkerLayout;
    // 自定义定位小蓝点全部参数
    private BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration config;
    private BitmapDescriptor cbitmap;
    private BitmapDescriptor ubitmap;
    private WalkingRouteOverlay mWalkingRouteOverlay;
    private boolean isWalkingRouteProcessing;

    /**
     * 是否首次定位
     */
    public boolean isFirstLocate = true;

    private TextView tv_title_top;
    private ImageView iv_back;

    /**
     * Vehicle point and second point. initUI always builds both, falling back to 0.0 for any
     * coordinate it could not parse.
     */
    private LatLng clatLng;
    private LatLng ulatLng;
    /**
     * Device position from the first fix. It stays null until then, and getDrivePlan and the
     * initData call in loadNetData both wait for it.
     */
    private LatLng mPointPeople;
    /**
     * Set by the first initData run so that the later of loadNetData and onReceiveLocation cannot
     * repeat it.
     */
    private boolean haveInitData;

     private ImageView iv_enter_car;
     private ImageView iv_enter_user;

    //车团队
    private RelativeLayout rl_car_position;
    private RelativeLayout rlcar;
    private TextView tv_tuijian_car;
    private TextView tv_car_position;
    private ImageView iventer;
    /**
     * The recommended target. It is assigned only in initData and read by the iv_enter_position
     * click.
     */
    private LatLng currentLatLng;
    //人团队
    private RelativeLayout rl_user_position;
    private TextView tv_tuijian_user;
    private TextView tv_user_position;
    private CircleImageView imghead;
    private TextView tv_car_distance;
    private  LinearLayout ll_position;


    /**
     * Parsed vehicle (dv) and second-point (dm) coordinates. They are 0.0 until parsed, and a
     * failed parse leaves the earlier value in place.
     */
    private double dvlat;
    private double dvLon;
    private double dmlat;
    private double dmLon;
    /**
     * Integer radius for the circle-containment test in initData. It stays 0 when the server sends
     * no radius.
     */
    private int rad;
    /**
     * Last dialog built by showMapDialog, kept so that onDestroy can dismiss it.
     */
    private AlertDialog dlg;
    private RelativeLayout rl_up;
    private RelativeLayout rl_miss;
    private TextView tv_nav_position;
    private RelativeLayout rl_car_pos;
    private ImageView iv_enter_position;
    private LinearLayout ll_cu_dis;
    private boolean isWalkingRouteSuccess;
    private int dis;
    /**
     * Overlays currently drawn for the parking area. The list is created in bindView, before
     * anything draws into it.
     */
    private List<Overlay> parkAreas;
   private String vehicleId;
    private LinearLayout ll_navigation;


    /**
     * The order of steps matters. bindView creates the views and parkAreas, initMapView sets
     * baiduMap, and initLocation needs baiduMap. Only then is the network request sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOnCreate = true;
        CustomMapManager.setMapCustomFile(this);
        setContentView(R.layout.activity_navigation);
        setToolBarVisible(View.GONE);
        bindView(null);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // Reads vehicleId from the nested Bundle that skipToActivity stores under the key
        // "bundle", so both sides must use the same keys.
        vehicleId = bundle.getString("vehicleId");
        // The progress dialog is dismissed by loadNetData, and only when the response code is
        // "10000".
        showDialog(NavigationActivity.this,true);
        initMapView();
        initLocation();
        getNavPositionModel();
        MapView.setMapCustomEnable(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // isOnCreate is true only between onCreate and the first onResume.
        if (isOnCreate) {
            isOnCreate = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UserData.init(this);
    }

    /**
     * Releases the map view, the route search and the location client. Unregistering the listener
     * first stops fixes from reaching a destroyed activity. An open navigation dialog is dismissed
     * so its window does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMapView != null) {
            mMapView.onDestroy();
        }

        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }

        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
        }

        if (dlg!=null) {
            dlg.dismiss();
        }
    }

    /**
     * Prepares the map once: zoom buttons off, marker taps routed to onMarkerClick, and rotate and
     * tilt gestures disabled so the map stays flat.
     */
    private void initMapView() {
        //隐藏缩放控件
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Log.d("NAV", "onMapLoaded.");
            }
        });

        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false); //禁止旋转
        uiSettings.setOverlookingGesturesEnabled(false); //禁止3D

        // A single RoutePlanSearch serves every route request. Its results come back in
        // onGetWalkingRouteResult, and it is destroyed in onDestroy.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);
    }

    /**
     * Turns data into coordinates, markers and rad. It must run before initData, which reads
     * clatLng, ulatLng, rad and the dv/dm fields set here.
     */
    private void initUI() {
        address = new HashMap<>();

        String position = data.getAddress();

        tv_nav_position.setText(position);

        String name = data.getName();

        String vlng = data.getVlng();
       String vlat = data.getVlat();

       // A NumberFormatException is only logged. dvlat/dvLon then keep their previous values,
       // which are 0.0 on the first load, so clatLng can come out as (0,0).
       try {
           dvlat = Double.valueOf(vlat);
           dvLon = Double.valueOf(vlng);

       }catch (NumberFormatException e){
           e.printStackTrace();
       }
       // clatLng is built even when the strings are empty, so the distance code in initData always
       // has a point to measure to.
       clatLng = new LatLng(dvlat, dvLon);
        // The car marker is drawn only when both coordinate strings are non-empty.
        if (isNotEmpty(vlat) && isNotEmpty(vlng)) {
            // 手动添加Marker
            // 构建MarkerOption，用于在地图上添加Marker
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_car_location);
            OverlayOptions option = new MarkerOptions()
                    .position(clatLng)
                    .icon(bitmap);
            // Removes the previous car marker first, so repeated loads do not stack markers.
            if(cMarker!=null)
            cMarker.remove();
                cMarker = (Marker) baiduMap.addOverlay(option);


            // Opens the vehicle's info window right away. On the first call no address is cached
            // yet, so this starts a reverse geocode.
            showInfoWindowForMarker(cMarker);
        }

        // Publishes the vehicle point on MyApplication for code outside this activity.
        MyApplication.NavCarlatLng = clatLng;

          String mlng = data.getMlng();
          String mlat = data.getMlat();
        // Each coordinate is parsed only when non-empty. A missing value leaves 0.0, so ulatLng
        // becomes (0,0) but no marker is drawn for it.
        try {
            if(!TextUtils.isEmpty(mlat)){
                dmlat = Double.valueOf(mlat);
            }
            if(!TextUtils.isEmpty(mlng)) {
                dmLon = Double.valueOf(mlng);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
         ulatLng = new LatLng(dmlat, dmLon);

        MyApplication.NavPerCarlatLng = ulatLng;

        // As with the car, the second-point marker needs both coordinate strings.
        if (isNotEmpty(mlat) && isNotEmpty(mlng)) {
            // 手动添加Marker
            // 构建MarkerOption，用于在地图上添加Marker
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.huanche);
            OverlayOptions option = new MarkerOptions()
                    .position(ulatLng)
                    .icon(bitmap);
            if (uMarker != null) {
                uMarker.remove();
            }
                uMarker = (Marker) baiduMap.addOverlay(option);
        }

        String radius = data.getRadius();
        if (!TextUtils.isEmpty(radius)){
            // The radius may have a fractional part, so it is parsed as a double and truncated.
            // showParkAreas parses the same field with Double.valueOf.
            rad = Double.valueOf(radius).intValue();
        }
    }


    /**
     * Runs at most once per activity, and only after both the server data and the first location
     * fix are present. It fills distance texts, draws the park area, chooses a target and requests
     * its walking route.
     */
    private void initData() {
        Log.e("NAV", "initData. "+haveInitData);
        if (!haveInitData) {
            haveInitData = true;

            int msource = data.getMsource();
            // 判断距离车辆远近
            double distance = DistanceUtil.getDistance(mPointPeople, clatLng);
            Double d = new Double(distance);
            int cdis = d.intValue();
            String secondtohour;
            // Walking time in minutes, assuming 60 m per minute. For example, 1500 m gives ctim
            // 25, and the text reads 步行约25分钟 距离当前1公里.
            double s = (distance / 60);
            Double f = new Double(s);
            int ctim = f.intValue();
            // Above 60 minutes the value goes through CommonUtil.secondtohour; for example, 4200 m
            // gives ctim 70, which is formatted there instead of shown raw.
            if (ctim > 60) {
                secondtohour = CommonUtil.secondtohour(ctim);
            } else {
                secondtohour = String.valueOf(ctim);
            }

            // Under 1000 m the distance is shown in meters. From 1000 m it is shown in whole
            // kilometers by integer division, so 1999 m reads as 1公里.
            if (cdis<1000){
                tv_car_position.setText("步行约"+secondtohour+"分钟 "+"距离当前"+cdis+"米");
            }else {
                tv_car_position.setText("步行约"+secondtohour+"分钟 "+"距离当前"+cdis/1000+"公里");
            }

            Log.e("NAV", "cdis===========" + cdis + "ctim==========" + ctim);
            // 判断距离最后一公里地点远近
            String mlng = data.getMlng();
            String mlat = data.getMlat();

            // The second-point texts and the vehicle-to-point distance are filled only when the
            // server sent both mlat and mlng.
            if (!TextUtils.isEmpty(mlat) && !TextUtils.isEmpty(mlng)) {
                double distance1 = DistanceUtil.getDistance(mPointPeople, ulatLng);
                Double d1 = new Double(distance1);
                int udis = d1.intValue();

                String secondtohour1;
                double s1 = (distance1 / 60);
                Double f1 = new Double(s1);
                int utim = f1.intValue();
                if (utim > 60) {
                    secondtohour1 = CommonUtil.secondtohour(utim);
                } else {
                    secondtohour1 = String.valueOf(utim);
                }


                if (udis<1000){
                    tv_user_position.setText("步行约"+secondtohour1+"分钟 "+"距离当前"+udis+"米");
                }else {
                    tv_user_position.setText("步行约"+secondtohour1+"分钟 "+"距离当前"+udis/1000+"公里");
                }

                Log.e("NAV", "udis===========" + udis + "utim==========" + utim);

                // Distance between the vehicle and the second point, formatted with the same
                // meters/kilometers rule.
                double distance2 = DistanceUtil.getDistance(clatLng, ulatLng);
                Double d2 = new Double(distance2);
                int ucdis = d2.intValue();
                if (ucdis < 1000) {
                    tv_car_distance.setText(ucdis + "米");
                } else {
                    tv_car_distance.setText(ucdis / 1000 + "公里");
                }
            }
            List<NavPositionBean.DataBean.ListBean> list = data.getList();

            List<LatLng> list1 = new ArrayList<>();
            // The parking area is drawn here, before the containment tests, whatever the tests
            // decide.
            showParkAreas();
            if (list != null) {

                for (int i = 0; i < list.size(); i++) {
                    String latitude = list.get(i).getLatitude();
                    String longitude = list.get(i).getLongitude();
                    if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                        continue;
                    }
                    // After this loop, the fields lat and lon hold the last point of the list that
                    // has both coordinates. The rl_car_pos click in onClick routes to that point.
                    lat = Double.valueOf(latitude);
                    lon = Double.valueOf(longitude);
                    LatLng latLng = new LatLng(lat, lon);
                    list1.add(latLng);
                }
            }

            // Center for the circle test, taken from data latitude/longitude. An empty string
            // gives 0 for that coordinate.
            String latitude = data.getLatitude();
            String longitude = data.getLongitude();
            double olat = 0;
            if (!TextUtils.isEmpty(latitude)) {
                olat = Double.valueOf(latitude);
            }
            double olon = 0;
            if (!TextUtils.isEmpty(longitude)) {
                olon = Double.valueOf(longitude);
            }

            LatLng olatlng = new LatLng(olat, olon);
            String parktype = data.getParktype();
            // Containment tests for both points: a circle of rad meters around olatlng, and a
            // polygon through the list points in list1.
            boolean circleContainsCar = SpatialRelationUtil.isCircleContainsPoint(olatlng, rad,clatLng);
            //peopleJudge
            boolean circleContainsUser= SpatialRelationUtil.isCircleContainsPoint(olatlng, rad,ulatLng);

            boolean polygonContainsCar = SpatialRelationUtil.isPolygonContainsPoint(list1, clatLng);
            boolean polygonContainsUser = SpatialRelationUtil.isPolygonContainsPoint(list1, ulatLng);

            // Decision table: if exactly one point is inside the area, that point is recommended.
            // If both are inside, msource 2 picks the second point and any other value picks the
            // car. If neither is inside, the car is routed but no recommendation label is shown.
            if(!TextUtils.isEmpty(mlat) && !TextUtils.isEmpty(mlng) ) {
                // parktype "1" uses the circle test. Any other value, including null, uses the
                // polygon test.
                if (TextUtils.equals(parktype, "1")) {
                    // Only the car is inside the circle, so the car is recommended and routed.
                    if (circleContainsCar && !circleContainsUser) {
                        //车
                        getDrivePlan(dvlat, dvLon);
                        currentLatLng = clatLng;
                        rl_car_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                        rl_user_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
                        tv_tuijian_car.setVisibility(View.VISIBLE);
                        tv_tuijian_user.setVisibility(View.GONE);
                        iv_enter_car.setImageResource(R.drawable.daohangcopy);
                        iv_enter_user.setImageResource(R.drawable.daohangcopy2);

                    } else if (!circleContainsCar && circleContainsUser) {
                        //人
                        getDrivePlan(dmlat, dmLon);
                        currentLatLng = ulatLng;
                        rl_user_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                        rl_car_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
                        tv_tuijian_user.setVisibility(View.VISIBLE);
                        tv_tuijian_car.setVisibility(View.GONE);
                        iv_enter_user.setImageResource(R.drawable.daohangcopy);
                        iv_enter_car.setImageResource(R.drawable.daohangcopy2);

                    } else if (circleContainsCar&&circleContainsUser) {
                        // Both points are inside, so the server's msource breaks the tie: 2
                        // selects the second point, anything else the car.
                        if (2 == msource) {
                            //人导航
                            getDrivePlan(dmlat, dmLon);
                            currentLatLng = ulatLng;
                            rl_user_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                            rl_car_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
                            tv_tuijian_user.setVisibility(View.VISIBLE);
                            tv_tuijian_car.setVisibility(View.GONE);
                            iv_enter_user.setImageResource(R.drawable.daohangcopy);
                            iv_enter_car.setImageResource(R.drawable.daohangcopy2);
                        } else {
                            //车导航
                            getDrivePlan(dvlat, dvLon);
                            currentLatLng = clatLng;
                            rl_car_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                            rl_user_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
                            tv_tuijian_car.setVisibility(View.VISIBLE);
                            tv_tuijian_user.setVisibility(View.GONE);
                            iv_enter_car.setImageResource(R.drawable.daohangcopy);
                            iv_enter_user.setImageResource(R.drawable.daohangcopy2);

                        }


                    } else if (!circleContainsCar && !circleContainsUser) {
                        // 车
                        getDrivePlan(dvlat, dvLon);
                        currentLatLng = clatLng;

                        rl_car_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                        rl_user_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
                        // Neither point is inside, so the car row stays highlighted and routed but
                        // both recommendation labels are hidden.
                        tv_tuijian_car.setVisibility(View.GONE);
                        tv_tuijian_user.setVisibility(View.GONE);
                        iv_enter_car.setImageResource(R.drawable.daohangcopy);
                        iv_enter_user.setImageResource(R.drawable.daohangcopy2);
                    }
                } else {
                    // Same four cases as the circle branch, tested against the polygon from list1.
                    if (polygonContainsCar && !polygonContainsUser) {
                        //车
                        getDrivePlan(dvlat, dvLon);
                        currentLatLng = clatLng;
                        rl_car_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                        rl_user_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
                        tv_tuijian_car.setVisibility(View.VISIBLE);
                        tv_tuijian_user.setVisibility(View.GONE);
                        iv_enter_car.setImageResource(R.drawable.daohangcopy);
                        iv_enter_user.setImageResource(R.drawable.daohangcopy2);

                    } else if (!polygonContainsCar && polygonContainsUser) {
                        //人
                        getDrivePlan(dmlat, dmLon);
                        currentLatLng = ulatLng;
                        rl_user_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                        rl_car_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
                        tv_tuijian_user.setVisibility(View.VISIBLE);
                        tv_tuijian_car.setVisibility(View.GONE);
                        iv_enter_user.setImageResource(R.drawable.daohangcopy);
                        iv_enter_car.setImageResource(R.drawable.daohangcopy2);

                    } else if (polygonContainsCar && polygonContainsUser) {
                        // Both inside the polygon; msource 2 selects the second point, anything
                        // else the car.
                        if(2==msource){
                            //人
                            getDrivePlan(dmlat, dmLon);
                            currentLatLng = ulatLng;
                            rl_user_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                            rl_car_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
                            tv_tuijian_user.setVisibility(View.VISIBLE);
                            tv_tuijian_car.setVisibility(View.GONE);
                            iv_enter_user.setImageResource(R.drawable.daohangcopy);
                            iv_enter_car.setImageResource(R.drawable.daohangcopy2);
                        }else {
                            //车
                            getDrivePlan(dvlat, dvLon);
                            currentLatLng = clatLng;
                            rl_car_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                            rl_user_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
                            tv_tuijian_car.setVisibility(View.VISIBLE);
                            tv_tuijian_user.setVisibility(View.GONE);
                            iv_enter_car.setImageResource(R.drawable.daohangcopy);
                            iv_enter_user.setImageResource(R.drawable.daohangcopy2);
                        }


                    } else if (!polygonContainsCar && !polygonContainsUser) {
                        // 车
                        getDrivePlan(dvlat, dvLon);
                        currentLatLng = clatLng;

                        rl_car_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                        rl_user_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
                        // Neither inside the polygon, so the car is routed without a
                        // recommendation label.
                        tv_tuijian_car.setVisibility(View.GONE);
                        tv_tuijian_user.setVisibility(View.GONE);
                        iv_enter_car.setImageResource(R.drawable.daohangcopy);
                        iv_enter_user.setImageResource(R.drawable.daohangcopy2);
                    }
                }
            }else {
                //车
                getDrivePlan(dvlat,dvLon);
                // No second point was sent, so its row and the vehicle-to-point distance are
                // hidden, and the car is always the recommended target.
                rl_user_position.setVisibility(View.GONE);
                ll_cu_dis.setVisibility(View.GONE);
                currentLatLng = clatLng;

                rl_car_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
                tv_tuijian_car.setVisibility(View.VISIBLE);
                iv_enter_car.setImageResource(R.drawable.daohangcopy);
            }
        }
    }


    /**
     * Looks up the address of a marker's position and caches a ready-built info window for the car
     * or the second-point marker.
     */
    private void latlngToAddress(final Marker marker) {
        // 初始化搜索模块，注册事件监听
        final GeoCoder mSearch = GeoCoder.newInstance();
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(marker.getPosition());
        mSearch.reverseGeoCode(option);
        //获得结果回调
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A null result or any error code takes the else branch.
                if (reverseGeoCodeResult != null
                        && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (value != null) {
                        value.setText(reverseGeoCodeResult.getAddress());
                    }

                    // Reference identity decides which cache the result fills. A marker that is
                    // neither cMarker nor uMarker only gets its text set.
                    if (cMarker == marker) {
                        carAddress = reverseGeoCodeResult.getAddress();
                        // The window is a bitmap snapshot of `view`, taken after value.setText, so
                        // it shows the address. Its y offset is -maginInfoWindowCar pixels.
                        infoWindowCar = new InfoWindow(BitmapDescriptorFactory.fromView(view), marker.getPosition(), -maginInfoWindowCar, null);
                        baiduMap.showInfoWindow(infoWindowCar);

                    } else if (uMarker==marker){
                        lastUserrAddress = reverseGeoCodeResult.getAddress();
                        // Same as the car case, using the smaller offset maginInfoWindowLastUser.
                        infoWindowLastUser = new InfoWindow(BitmapDescriptorFactory.fromView(view), marker.getPosition(), -maginInfoWindowLastUser, null);
                        baiduMap.showInfoWindow(infoWindowLastUser);
                    }
                } else {
                    // On failure nothing is cached or shown, so the next tap on that marker starts
                    // another lookup.
                    if (value != null) {
                        value.setText("");
                    }
                }
                mSearch.destroy();
            }
        });
    }

    /**
     * Inflated once in bindView and never attached to a layout. It only serves as the source for
     * info-window bitmaps, with value as its address text.
     */
    private TextView value;
    private View view;
    private InfoWindow infoWindowCar;
    private InfoWindow infoWindowLastUser;
    /**
     * Pixel offsets for the two info windows, derived in bindView from 50dp and 22dp.
     */
    private int maginInfoWindowCar;
    private int maginInfoWindowLastUser;
    private String carAddress;
    private String lastUserrAddress;

    private Map<String,String> address;

    @Override
    public boolean onMarkerClick(final Marker marker) {
        showInfoWindowForMarker(marker);
        return true;
    }

    /**
     * Shows the cached window for the marker when one exists, otherwise starts a reverse geocode.
     * The car needs both a cached window and a non-empty address; the second point needs only a
     * cached window. A null marker, or any other marker, does nothing.
     */
    private void showInfoWindowForMarker(Marker marker) {
        if (marker != null) {
            if (cMarker == marker) {
                // 显示信息窗口
                if (infoWindowCar != null && !TextUtils.isEmpty(carAddress)) {
                    value.setText(carAddress);
                    baiduMap.showInfoWindow(infoWindowCar);
                } else {
                    // 逆地理编码
                    latlngToAddress(marker);
                }

            }else if(uMarker == marker){
                if (infoWindowLastUser != null) {
                    value.setText(lastUserrAddress);
                    baiduMap.showInfoWindow(infoWindowLastUser);
                } else {
                    // 逆地理编码
                    latlngToAddress(marker);
                }
            }
        }
    }


    /**
     * Redraws the parking area from data. hideParkAreas empties parkAreas first, so the isEmpty
     * check below always passes and every call draws afresh.
     */
    public void showParkAreas() {

        hideParkAreas();

        if (parkAreas.isEmpty()) {
          List<NavPositionBean.DataBean.ListBean> list = data.getList();
          String parktype = data.getParktype();
            if ("1".equals(parktype)) {
                // A missing radius becomes "0", and the circle radius is truncated to int, so
                // "150.7" draws a 150 m circle.
                double radius = Double.valueOf(isNotEmpty(data.getRadius()) ? data.getRadius() : "0");
                    if (list != null && list.size() > 0) {

                        // Only the first list entry is used, as the circle center.
                        NavPositionBean.DataBean.ListBean listBean = list.get(0);
                        double latitude;
                        double longitude;

                        // Catching Exception covers both null and malformed strings; either one
                        // puts the center at (0,0).
                        try {
                            latitude = Double.valueOf(listBean.getLatitude());
                            longitude = Double.valueOf(listBean.getLongitude());
                        } catch (Exception e) {
                            latitude = 0;
                            longitude = 0;
                            e.printStackTrace();
                        }

                        LatLng latLng1 = new LatLng(latitude, longitude);
                        OverlayOptions ooCircle = new CircleOptions()
                                .fillColor(getResources().getColor(R.color.map_park_air))
                                .center(latLng1)
                                .stroke(new Stroke(2, getResources().getColor(R.color.main_color)))
                                .radius((int) radius);
                        parkAreas.add(baiduMap.addOverlay(ooCircle));

                    }
            } else if ("2".equals(parktype) || "3".equals(parktype)) {

                // Types "2" and "3" draw a single polygon through every list point with both
                // coordinates. Any other type draws nothing.
                if (list != null) {
                    int ranSize = list.size();
                    if (ranSize > 0) {
                        List<LatLng> latLngs = new ArrayList<>();

                        for (int j = 0; j < list.size(); j++) {

                            NavPositionBean.DataBean.ListBean listBean = list.get(j);
                            String latitude = listBean.getLatitude();
                            String longitude = listBean.getLongitude();

                            if (isNotEmpty(latitude) && isNotEmpty(longitude)) {
                                double dLat = Double.parseDouble(latitude);
                                double dLog = Double.parseDouble(longitude);
                                LatLng latLng = new LatLng(dLat, dLog);
                                latLngs.add(latLng);
                            }
                        }

                        OverlayOptions polygonOption = new PolygonOptions()
                                .points(latLngs)
                                .stroke(new Stroke(2, getResources().getColor(R.color.main_color)))
                                .fillColor(getResources().getColor(R.color.map_park_air));
                        parkAreas.add(baiduMap.addOverlay(polygonOption));
                    }
                }
            }
        }
    }


    /**
     * Removes every drawn park overlay and empties the list, so a later showParkAreas starts
     * clean.
     */
    public void hideParkAreas() {
        if (!parkAreas.isEmpty()) {
            for (Overlay o : parkAreas) {
                o.remove();
            }
            parkAreas.clear();
        }
    }


    /**
     * Requests the navigation data for vehicleId. The reply comes back in loadNetData, tagged with
     * the layout id as the actionId.
     */
    private void getNavPositionModel() {
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("vehicleId",vehicleId);
        Log.e("NAV", "VEHICLE_ID=========="+vehicleId);

        // The token is computed over the path and the map before the token itself is added, so it
        // covers only vehicleId.
        String token = MD5.getToken("/carRental/navPosition", requestMap);
        requestMap.put("token", token);
        new GetNavPositionModel(NavigationActivity.this, requestMap, R.layout.activity_navigation);
    }

    /**
     * Starts this activity with vehicleId inside a nested Bundle under the key "bundle", which is
     * where onCreate looks for it.
     */
    public static final void skipToActivity(Activity activity, String vehicleId) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, NavigationActivity.class);
        bundle.putString("vehicleId",vehicleId);
        intent.putExtra("bundle",bundle);
        activity.startActivity(intent);
    }


    @Override
    public void bindView() {
        super.bindView();
    }

    /**
     * Binds views and listeners, and prepares the info-window view and pixel offsets. onCreate
     * calls it before the map and data are set up.
     */
    @Override
    public void bindView(View v) {
        super.bindView(v);

        view = LayoutInflater.from(this).inflate(R.layout.map_marker_navigation, null);
        value = (TextView) view.findViewById(R.id.marker_text_value);

        tv_title_top = (TextView) findViewById(R.id.tv_title_top);
        tv_title_top.setText(getString(R.string.text_navigation));
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mMapView = (MapView) findViewById(R.id.mapView);
        // Hides the map view's second child if it is an ImageView or ZoomControls; any other child
        // is left alone.
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // Created here so that showParkAreas and hideParkAreas never see a null list.
        parkAreas = new ArrayList<>();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

         rl_car_position = (RelativeLayout) findViewById(R.id.rl_car_position);
         tv_tuijian_car = (TextView) findViewById(R.id.tv_tuijian_car);
         tv_car_position = (TextView) findViewById(R.id.tv_car_position);
         iv_enter_car = (ImageView) findViewById(R.id.iv_enter_car);

         rl_user_position = (RelativeLayout) findViewById(R.id.rl_user_position);
         tv_tuijian_user = (TextView) findViewById(R.id.tv_tuijian_user);
         tv_user_position = (TextView) findViewById(R.id.tv_user_position);
         iv_enter_user = (ImageView) findViewById(R.id.iv_enter_user);

         tv_car_distance = (TextView) findViewById(R.id.tv_car_distance);
        rl_up = (RelativeLayout) findViewById(R.id.rl_up);
        rl_miss = (RelativeLayout) findViewById(R.id.rl_miss);
        tv_nav_position = (TextView) findViewById(R.id.tv_nav_position);
        iv_enter_position = (ImageView) findViewById(R.id.iv_enter_position);
        rl_car_pos = (RelativeLayout) findViewById(R.id.rl_car_pos);
        ll_position = (LinearLayout) findViewById(R.id.ll_position);
        ll_cu_dis = (LinearLayout) findViewById(R.id.ll_cu_dis);
        ll_navigation = (LinearLayout) findViewById(R.id.ll_navigation);
        iv_enter_user.setOnClickListener(this);
        iv_enter_car.setOnClickListener(this);
        rl_car_position.setOnClickListener(this);
        rl_user_position.setOnClickListener(this);
        rl_up.setOnClickListener(this);
        rl_miss.setOnClickListener(this);
        rl_car_pos.setOnClickListener(this);
        iv_enter_position.setOnClickListener(this);
        // dp are converted to px and rounded by adding 0.5 before the int cast. At density 2.75,
        // 22dp gives 60.5 + 0.5 = 61 px.
        maginInfoWindowCar = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()) + 0.5f);
        maginInfoWindowLastUser= (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics()) + 0.5f);
    }



    /**
     * Handles only the reply tagged with this layout id. Any other actionId is ignored.
     */
    @Override
    public void loadNetData(Object o, int actionId) {
        if (actionId==R.layout.activity_navigation){

            NavPositionBean navPositionBean = (NavPositionBean) o;
            Log.e("NAV", "navPositionBean========"+navPositionBean);

            // Only code "10000" shows the panel, dismisses the dialog and loads the data. Any
            // other code leaves data null, so no route is ever requested.
            if (navPositionBean.getCode().equals("10000")){
                ll_navigation.setVisibility(View.VISIBLE);
                dismissDialog();
                data = navPositionBean.getData();
                initUI();
                // If no fix has arrived yet, initData is skipped here; onReceiveLocation calls it
                // later.
                if (mPointPeople!=null)
                    initData();
            }
        }
    }


    /**
     * Needs baiduMap, so it must run after initMapView. Fixes are delivered to onReceiveLocation
     * on this activity.
     */
    private void initLocation(){
        //开启地图的定位图层
        baiduMap.setMyLocationEnabled(true);
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(this);
        //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        // bd09ll fixes share the coordinate system of the Baidu map the markers and DistanceUtil
        // work in.
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系，
        option.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setLocationNotify(false);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果

        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }


    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        Log.d("NAV", "onReceiveLocation.");
        if (bdLocation != null && isFirstLocate) {
            isFirstLocate = false;
            mPointPeople = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // Publishes the device position on MyApplication for code outside this activity.
            MyApplication.latLng = mPointPeople;

            MyLocationData myLocationData = new MyLocationData.Builder()
                    .direction(bdLocation.getDirection())//设定图标方向
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();

            baiduMap.setMyLocationData(myLocationData);
            BitmapDescriptor mMyLocationMarker  = BitmapDescriptorFactory.fromResource(R.drawable.dingwei);

            MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, mMyLocationMarker);
            baiduMap.setMyLocationConfiguration(myLocationConfiguration);

            // Centers on the device at zoom 15. A successful route later re-frames the map through
            // zoomToSpan.
            MapStatus mapStatus = new MapStatus.Builder().target(mPointPeople).zoom(15f).build();

            // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);

            // 改变地图状态
            baiduMap.setMapStatus(mapStatusUpdate);

            // The server reply came first, so this fix completes the inputs initData needs.
            if(data!=null)
            {
                if(clatLng!=null)
                {
                    if(ulatLng!=null)
                        initData();
                }
            }
        }
    }

    /**
     * Requests a walking route from the device position to (lat, lon). Until both mPointPeople and
     * data are set, it silently does nothing.
     */
    protected void getDrivePlan(double lat, double lon) {
        if (mPointPeople != null && data !=null) {

            PlanNode startP = PlanNode.withLocation(mPointPeople);
            PlanNode endP = PlanNode.withLocation(new LatLng(lat, lon));

            Log.e("NAV", "开始"+startP.getLocation().latitude+"——"+ startP.getLocation().longitudeE6+
                    ":结束"+endP.getLocation().latitude+"——"+endP.getLocation().longitudeE6+
                    ", "+Thread.currentThread().getName());

            routePlanSearch.walkingSearch((new WalkingRoutePlanOption()).from(startP).to(endP));
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (result == null || SearchResult.ERRORNO.RESULT_NOT_FOUND == result.error) {
            Log.e("NAV", "onGetWalkingRouteResult. error");
        } else {
            isWalkingRouteSuccess = true;
            Log.d("NAV", "onGetWalkingRouteResult. result.getRouteLines() " + result.getRouteLines());
            List<WalkingRouteLine> walkingRouteLines = result.getRouteLines();
            if (walkingRouteLines != null && walkingRouteLines.size() > 0) {
                // Removes the previous route overlay so that only the latest route is on the map.
                if (mWalkingRouteOverlay != null) {
                    mWalkingRouteOverlay.removeFromMap();
                }

                // Only the first route line is drawn, and the map zooms to fit it.
                WalkingRouteLine walkingRouteLine = walkingRouteLines.get(0);
                mWalkingRouteOverlay = new WalkingRouteOverlay(baiduMap);
                mWalkingRouteOverlay.setData(walkingRouteLine);
                mWalkingRouteOverlay.addToMap();
                mWalkingRouteOverlay.zoomToSpan();
            }
        }
        isWalkingRouteProcessing = false;
    }

    /**
     * Only walking searches are issued here, so the remaining route callbacks required by the
     * interface have nothing to handle.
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

    @Override
    public void onClick(View view) {
        if (view==iv_enter_car){
            // mPointPeople may still be null here; showMapDialog uses only the destination.
            showMapDialog(mPointPeople,clatLng);
        }else if (view==iv_enter_user){
           showMapDialog(mPointPeople,ulatLng);
        }else if (view==rl_up){
            rl_up.setVisibility(View.GONE);
            ll_position.setVisibility(View.VISIBLE);

        }else if (view== rl_miss){
            ll_position.setVisibility(View.GONE);
            rl_up.setVisibility(View.VISIBLE);
        }else if (view == rl_car_position){
            rl_car_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
            rl_user_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
            rl_car_pos.setBackgroundColor(getResources().getColor(R.color.trans_white));
            iv_enter_car.setImageResource(R.drawable.daohangcopy);
            iv_enter_user.setImageResource(R.drawable.daohangcopy2);
            iv_enter_position.setImageResource(R.drawable.daohangcopy2);
            // 保证infoWindow只显示一个对象
            baiduMap.hideInfoWindow();
            showInfoWindowForMarker(cMarker);
            getDrivePlan(dvlat, dvLon);
        }else if (view == rl_user_position){
            rl_user_position.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
            rl_car_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
            rl_car_pos.setBackgroundColor(getResources().getColor(R.color.trans_white));
            iv_enter_user.setImageResource(R.drawable.daohangcopy);
            iv_enter_car.setImageResource(R.drawable.daohangcopy2);
            iv_enter_position.setImageResource(R.drawable.daohangcopy2);
            // 保证infoWindow只显示一个对象
            baiduMap.hideInfoWindow();
            showInfoWindowForMarker(uMarker);
            getDrivePlan(dmlat, dmLon);
        }else if (view == rl_car_pos) {
            // 保证infoWindow只显示一个对象
            baiduMap.hideInfoWindow();

            rl_car_pos.setBackgroundColor(getResources().getColor(R.color.bg_nav_checked));
            rl_user_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
            rl_car_position.setBackgroundColor(getResources().getColor(R.color.trans_white));
            iv_enter_position.setImageResource(R.drawable.daohangcopy);
            iv_enter_user.setImageResource(R.drawable.daohangcopy2);
            iv_enter_car.setImageResource(R.drawable.daohangcopy2);
            // Routes to the last complete list point stored by initData. Before that run, lat and
            // lon are null and the tap only changes the highlight.
            if (lat != null && lon != null) {
                getDrivePlan(lat, lon);
            }
        }else if (view == iv_enter_position){
            // Does nothing until initData has chosen a target.
            if (currentLatLng != null) {
                showMapDialog(mPointPeople,currentLatLng);
            }
        }

    }


    /**
     * The second parameter shadows the clatLng field, so the dialog navigates to whichever point
     * was passed in. The first parameter is not used.
     */
    private void showMapDialog(LatLng latLng, LatLng clatLng) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View layout1 = inflater.inflate(R.layout.dialog, null);
        builder.setView(layout1);

        LinearLayout ll_havemap = (LinearLayout) layout1.findViewById(R.id.ll_havemap);
        TextView tv_baidu = (TextView) layout1.findViewById(R.id.tv_baidu);
        TextView tv_gaode = (TextView) layout1.findViewById(R.id.tv_gaode);
        TextView tv_nomap = (TextView) layout1.findViewById(R.id.tv_nomap);
        TextView btn_left = (TextView) layout1.findViewById(R.id.btn_left);


        // Each call overwrites dlg, so onDestroy only dismisses the most recently created dialog.
        dlg = builder.create();
        boolean b = isAvilible(this, "com.baidu.BaiduMap");//传入指定应用包名
        boolean a = isAvilible(this, "com.autonavi.minimap");//传入指定应用包名
        boolean c = isAvilible(this, "com.tencent.tencentmap");//传入指定应用包名
        // The map list stays visible if any of the three packages is installed. With only the
        // Tencent package, both rows are hidden but the list still shows.
        if(b||a||c){
            if(b){
                tv_baidu.setVisibility(View.VISIBLE);
            }else {
                tv_baidu.setVisibility(View.GONE);
            }

            if(a){
                tv_gaode.setVisibility(View.VISIBLE);
            }else {
                tv_gaode.setVisibility(View.GONE);
            }
        } else {
            // No known map app is installed, so the list is swapped for the no-map message.
            ll_havemap.setVisibility(View.GONE);
            tv_nomap.setVisibility(View.VISIBLE);

        }

        tv_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast("即将用百度地图打开导航");
                startBaiduMap(clatLng);
            }
        });

        tv_gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast("即将用高德地图打开导航");
                Log.e("TAG","============"+String.valueOf(clatLng));
                startGaoDeMap(clatLng);
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();

    }
    /**
     * Checks whether packageName is among the installed packages reported by the PackageManager,
     * by collecting every name and then doing a linear contains check.
     */
    private boolean isAvilible(Context context, String packageName) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * Opens the Baidu map app in walking mode, passing the point's latitude,longitude unchanged as
     * the destination.
     */
    private void startBaiduMap(LatLng latLng){
        Intent intent = new Intent();
        try {
            intent.setData(Uri.parse("baidumap://map/direction?destination=" +
                    latLng.latitude+","+latLng.longitude+"&mode=walking"));
            Log.e("NAV", "lat============" +  latLng.latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }
    /**
     * Opens the Gaode app's navigation. The point first goes through GPSUtils.bd09_To_Gcj02, with
     * element 0 used as lat and element 1 as lon.
     */
    private void startGaoDeMap(LatLng latLng){
        double[] doubles = GPSUtils.bd09_To_Gcj02(latLng.latitude, latLng.longitude);
        Intent intent = null;
        try {
             // Intent.getIntent parses the URI string into an Intent. If it throws
             // URISyntaxException, intent stays null.
             intent =Intent.getIntent("androidamap://navi?sourceApplication=amap&poiname=" +
                            " &lat="+doubles[0]+"&lon="+doubles[1]+"&dev=0");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        startActivity(intent);

    }
}
