/*
 * Runs the home map screen of the rental activity. It puts car and parking markers on a Baidu map,
 * plans walking routes from the map centre to a chosen car, turns the centre into an address, and
 * switches the host activity's widgets and sliding panel between a normal map mode and a
 * full-screen car-detail mode. setBaiduMap registers this object for marker and map clicks, and
 * the constructor registers it for route-plan results, so taps, route answers and network answers
 * all come back to the same instance. The static center field is the shared state: the map status
 * listener writes it, and the distance sorts, route searches and geocoding read it. A tapped car
 * is shown in a TimeHomeRentalDialogFragment, either straight from listCars or after a fetch by id
 * that returns through loadNetData, and that fragment hands its ScrollView back through
 * onCallBackScrollView. Instances come from getMainTabManager with a MainActivity2, and
 * setBaiduMap must run before any method that draws on the map.
 */
package com.dalribex.template.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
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
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.bean.CityBean;
import com.dalribex.template.bean.CreateNewOrderOneBean;
import com.dalribex.template.bean.GetCanCarListBean;
import com.dalribex.template.bean.GetCityCarInfoParBean;
import com.dalribex.template.bean.GetMapCarListBean;
import com.dalribex.template.bean.OpenParkBean;
import com.dalribex.template.bean.OrderBean;
import com.dalribex.template.bean.ParkCategoryBean;
import com.dalribex.template.bean.TitlePriceBean;
import com.dalribex.template.fragment.TimeHomeRentalDialogFragment;
import com.dalribex.template.iconstant.ICallBackScrollView;
import com.dalribex.template.model.GetCanCarListModel;
import com.dalribex.template.overlayutil.WalkingRouteOverlay;
import com.dalribex.template.ui.activity.CityCarParkActivity;
import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.userdata.AppRunTimeData;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.BitmapUtils2;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.ToastUtil;
import com.dalribex.template.utils.UtilTools;
import com.zalleria.library.Activity.SPIBaseActivity;
import com.zalleria.library.view.animation.animation.ObjectAnimator;
import com.zalleria.library.view.slidepanel.SlidingUpPanelLayout;

import commonlibrary.event.EventBus;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;
import com.android.volley.VolleyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each implemented interface is a callback that leads back into this one object: the dialog's
 * scroll view arrives through ICallBackScrollView, walking routes through
 * OnGetRoutePlanResultListener, taps through the two BaiduMap listeners, and the car-by-id network
 * answer through InterfaceLoadData.
 */
public class MainTabManager2 implements ICallBackScrollView, OnGetRoutePlanResultListener,BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, InterfaceLoadData {
    private static final String TAG = "MainTabManager";
    /**
     * Radius in metres used by calculateRange, since getDistance returns metres from
     * Location.distanceBetween; a car exactly 500.0 m away still counts as inside.
     */
    private static final double DISTANCE_MIDDLE = 500.0;
    private BaiduMap baiduMap = null;
    /**
     * Value returned from the ScrollView touch listener: true means the listener consumes the
     * event and the ScrollView does not handle it. The panel listener sets it to true in the
     * ANCHORED, COLLAPSED and DRAGGING states and to false in EXPANDED.
     */
    public boolean isScroll=true;

    /**
     * Pin placed at the centre by isShowOverlay(true) and removed by isShowOverlay(false); while
     * it exists, getDrivePlan starts its route from the pin rather than from center.
     */
    private Marker marker;//中心点标注
    /**
     * Static, so every instance and every anonymous listener shares one value. It is null until
     * the map status listener or setCenter writes it, and refreshTabData, searAllRoute, sortArrive
     * and getDrivePlan (when no pin exists) read it without a null check.
     */
    public static LatLng center;

    private List<Marker> markersCity = null;

    private List<Marker> markersFenShi = null;

    private List<Marker> markersWeek = null;

    private List<Marker> markersAir = null;
    /**
     * Links each car marker added by refreshMapCars to its bean, so onMarkerClick can find the car
     * behind a tapped marker; removeMapCar removes the markers and empties the map.
     */
    private HashMap<Marker, GetMapCarListBean.DataBean.ListBean> mapCarMarkers = new HashMap<>();

    /**
     * Car chosen by markerClick through setSelectionTimeItem and then handed to the host's
     * setTimeCarInfoOneModel.
     */
    private GetCanCarListBean.DataBean.ListBean minTimeDistance;

    private String city = null;
    private Activity activity;
    private UiSettings uiSettings;
    private Overlay parkArea;
    /**
     * Gate for setVisiblePriceView: while false, the hour layout and tab line stay hidden whatever
     * the caller asks.
     */
    private boolean isShowPriceFuction;
    /**
     * The host activity cast to MainActivity2 in the constructor; every widget this class shows or
     * hides is reached through it.
     */
    private MainActivity2 baseHomeRentalFragment;
    private TitlePriceBean item;
    /**
     * Often the same list object as listCars, or a subList view of it, so sorting or trimming
     * through one name affects the other.
     */
    public List<GetCanCarListBean.DataBean.ListBean> listGoodsCar;
    private ScrollView mScrollView;
    /**
     * Starts true; getRentalCarListModel sets it to false on the static instance, and callers read
     * and reset it through the public accessors.
     */
    private boolean getCarFinish = true;
    /**
     * Tab index set by the host. Only tab 0 opens the car dialog in showCarOrPoarInfo and shows
     * the price view in normal mode; it is also passed to CityCarParkActivity.
     */
    private int currentPosition;

    public void setCenter(LatLng center) {
        // Writes the static field through the instance, so the new centre is seen by every
        // MainTabManager2 object as well.
        this.center = center;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public LatLng getCenter() {
        return center;
    }

    public boolean isGetCarFinish() {
        return getCarFinish;
    }

    public void setGetCarFinish(boolean getCarFinish) {
        this.getCarFinish = getCarFinish;
    }

    public void setCityList(List<CityBean.DataEntity.ListEntity> cityList) {
        this.cityList = cityList;
    }

    private List<CityBean.DataEntity.ListEntity> cityList;


    public List<GetCanCarListBean.DataBean.ListBean> getListCars() {
        return listCars;
    }

    /**
     * Returns the field itself, so callers see and can change the same map that onMarkerClick
     * reads and removeMapPark clears.
     */
    public HashMap<Marker, GetMapCarListBean.DataBean.ParkingListBean> getParkMarkers() {
        return parkMarkers;
    }

    public void setListCars(List<GetCanCarListBean.DataBean.ListBean> listCars) {
        this.listCars = listCars;
    }

    private List<GetCanCarListBean.DataBean.ListBean> listCars;

    /**
     * Car bean behind the last tapped car marker; onMarkerClick sets it and markerClick reads it
     * afterwards.
     */
    private GetMapCarListBean.DataBean.ListBean clickMapCar;

    private OpenParkBean.DataBean minAirDistance;
    private List<OpenParkBean.DataBean> localListAir;
    private ArrayList<OpenParkBean.DataBean> airsArrive;
    private OpenParkBean.DataBean airsArriveItemDis;
    private OpenParkBean.DataBean openParkBean;
    /**
     * Replaced on every getMainTabManager call. getRentalCarListModel marks its pending request on
     * this static reference rather than on this.
     */
    private static MainTabManager2 mainTabManager;

    /**
     * currentPosition is read when the address row is clicked, not when the listener is
     * registered, so a later setCurrentPosition still reaches CityCarParkActivity.
     */
    public void onClickLoaction(){
        baseHomeRentalFragment.rlAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityCarParkActivity.skipCityCarActivity(baseHomeRentalFragment,currentPosition);
            }
        });
    }
    /**
     * Only the finish callback acts, so the address and location model are refreshed once when the
     * user stops panning or zooming, not on every frame.
     */
    public void setAddMapCamerChange() {
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            float myZoom;
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            // Reads the new zoom and, with a network, the new target. Both the text and the
            // animation run through runOnUiThread so widgets are touched on the main thread.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                myZoom = mapStatus.zoom;
                if (UtilTools.isOpenNetwork(baseHomeRentalFragment)) {

                    // center is updated before the panel check, so the distance sorts and route
                    // starts follow the map even while the panel is anchored or expanded and the
                    // address is not refreshed.
                    center = mapStatus.target;
                    // The address, location model and shared application LatLng are refreshed only
                    // when the panel is hidden or collapsed, which means the user is looking at
                    // the bare map.
                    if (baseHomeRentalFragment.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN ||baseHomeRentalFragment.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                redadAdress();
                                baseHomeRentalFragment.setGpsLocalModel(String.valueOf(center.latitude), String.valueOf(center.longitude));
                                MyApplication.TemplatLng=new LatLng(center.latitude, center.longitude);
                                // Bounces the centre crosshair up 50 pixels and back over one
                                // second, using the keyframes 0, -50, 0, 0 on translationY.
                                ObjectAnimator.ofFloat(baseHomeRentalFragment.ivSelectedPosition, "translationY", 0, -50, 0, 0).setDuration(1000).start();
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Handler created with the no-argument constructor, so it is bound to the looper of the thread
     * that builds this object; the timer thread posts to it and count changes only here. Message 1
     * resets count to 0, 2 advances it, and 3 advances it and requests the location model for the
     * centre.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    count = 0;
                    break;
                case 2:
                    count++;
                    break;
                case 3:
                    count++;
                    baseHomeRentalFragment.setGpsLocalModel(String.valueOf(center.latitude), String.valueOf(center.longitude));
                    break;
            }
        }
    };
    /**
     * Starts at 3, above the values the timer reacts to, so no messages are sent until a message 1
     * resets it to 0.
     */
    int count = 3;
    boolean mFirst = true;
    boolean itemScroll = false;
    private Timer timer;

    public void startTimer() {
        // The Timer is kept, and each call cancels the previous one before starting another
        // thread that ticks every second.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Trace after a reset to 0: the ticks at 0 s and 1 s send message 2 (count becomes
                // 1, then 2), the tick at 2 s sends message 3, which calls setGpsLocalModel once
                // and raises count to 3, and later ticks send nothing until the next reset.
                if (count < 2) {
                    mHandler.sendEmptyMessage(2);
                } else if (count == 2) {
                    mHandler.sendEmptyMessage(3);
                }
            }
        }, 0, 1000);
    }

    /**
     * Linear search by car id, stopping at the first match. It returns 0 when nothing matches,
     * when either id is empty, or when the first element matches, so 0 on its own does not prove a
     * match; selectItem must not be null.
     */
    public int getSelectedPosition(List<GetCanCarListBean.DataBean.ListBean> selectList, GetCanCarListBean.DataBean.ListBean selectItem) {
        int selectedPosition = 0;
        int selectSize = selectList.size();
        String selectCarId = selectItem.getId();
        for (int i = 0; i < selectSize; i++) {
            GetCanCarListBean.DataBean.ListBean lIem = selectList.get(i);
            String carId = lIem.getId();
            if (isNotEmpty(carId) && isNotEmpty(selectCarId) && selectCarId.equals(carId)) {
                selectedPosition = i;
                VolleyLog.d("车辆====" + lIem.getCategoryName());
                break;
            }
        }
        return selectedPosition;
    }

    private ArrayList<GetCanCarListBean.DataBean.ListBean> priceNineList;
    private ArrayList<GetCanCarListBean.DataBean.ListBean> priceFifth;
    private ArrayList<GetCanCarListBean.DataBean.ListBean> priceNineth;
    private ArrayList<GetCanCarListBean.DataBean.ListBean> priceTwontyNine;
    private ArrayList<GetCanCarListBean.DataBean.ListBean> priceTwontyFive;

    /**
     * Builds a new instance on every call and stores it in the static field, replacing any earlier
     * one; the activity must be a MainActivity2 or the constructor's cast throws
     * ClassCastException.
     */
    public static MainTabManager2 getMainTabManager(Activity activity) {
        mainTabManager = new MainTabManager2(activity);
        return mainTabManager;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    private RoutePlanSearch routePlanSearch;

    private MainTabManager2(Activity activity) {
        this.activity = activity;
        if (parkArea != null) {
            parkArea.remove();
            parkArea = null;
        }

        baseHomeRentalFragment = (MainActivity2) activity;
        //初始化搜索模块，注册事件监听
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);
        // Created here so showParkAreas and hideParkAreas can call isEmpty without checking for
        // null.
        parkAreas = new ArrayList<>();
    }

    /**
     * Treats both null and "" as empty, which is how every coordinate, price and id string in this
     * class is checked before it is parsed.
     */
    public boolean isNotEmpty(String content) {
        return !TextUtils.isEmpty(content);
    }


    /**
     * Rebuilds all five buckets on each call and files each car by the integer part of its price.
     * For example, "19.9" truncates to 19 and goes to priceNineth, while "20" matches no case and
     * is dropped. A price string that is not a number throws NumberFormatException out of this
     * method.
     */
    public void selectPriceList(List<GetCanCarListBean.DataBean.ListBean> listCars) {
        this.listCars = listCars;
        priceNineList = new ArrayList<>();
        priceFifth = new ArrayList<>();
        priceNineth = new ArrayList<>();
        priceTwontyNine = new ArrayList<>();
        priceTwontyFive = new ArrayList<>();

        if (listCars != null && listCars.size() > 0) {
            for (int i = 0; i < listCars.size(); i++) {
                GetCanCarListBean.DataBean.ListBean item = listCars.get(i);
                String strPrice = item.getPrice();
                if (isNotEmpty(strPrice)) {
                    double price = Double.valueOf(strPrice);
                    int inPrice = (int) price;
                    switch (inPrice) {
                        case 9:
                            priceNineList.add(item);
                            break;
                        case 15:
                            priceFifth.add(item);
                            break;
                        case 19:
                            priceNineth.add(item);
                            break;
                        case 25:
                            priceTwontyFive.add(item);
                            break;
                        case 29:
                            priceTwontyNine.add(item);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fills the host's order summary. The name and plate fall back to placeholder text on their
     * own when missing, the price gets a ¥ prefix only when present, the car image loads only when
     * a URL exists, and the status code is turned into a label in textView.
     */
    public void initStatus(OrderBean.DataEntity.ListEntity entry, TextView textView) {
        String orderPrice = entry.getOrdercost();
        String strCategoryName = entry.getModelname();

        String strCarNum = entry.getPlateNumber();
        if (!TextUtils.isEmpty(strCategoryName)) {
            if (!TextUtils.isEmpty(strCarNum)) {
                baseHomeRentalFragment.tvCarInfo.setText(strCategoryName + "/" + strCarNum);
            } else {
                baseHomeRentalFragment.tvCarInfo.setText(strCategoryName + "/" + "暂无车牌号");
            }
        } else {
            if (!TextUtils.isEmpty(strCarNum)) {
                baseHomeRentalFragment.tvCarInfo.setText("暂无车名" + "/" + strCarNum);
            } else {
                baseHomeRentalFragment.tvCarInfo.setText("暂无车名" + "/" + "暂无车牌号");
            }
        }

        String strCategoryImage = entry.getImgurl();
        if (isNotEmpty(orderPrice)) {
            baseHomeRentalFragment.tvPrice.setText("¥" + orderPrice);
        }
        if (!TextUtils.isEmpty(strCategoryImage)) {
            CommonUtil.loadNetImageOption(strCategoryImage, baseHomeRentalFragment.ivCar, CommonUtil.OPTIONS_HEADPHOTO);
        }
        String orderStatus = entry.getOrderstatus();
        if (!TextUtils.isEmpty(orderStatus)) {
            // Integer.valueOf throws on a non-integer status; any integer not among the six
            // constants leaves textView's previous text in place.
            int inOrderStatus = Integer.valueOf(orderStatus);
            switch (inOrderStatus) {
                case WAIT_GET_CAR:
                    textView.setText("待取车");
                    break;
                case ALREADY_GET_CAR:
                    textView.setText("已取车");
                    break;
                // Codes 20 and 30 produce the same pending-payment label.
                case ALREADY_SEND_CAR:
                    textView.setText("待支付");
                    break;
                case WAIT_PAY:
                    textView.setText("待支付");
                    break;
                case ALREADY_SCRAP:
                    textView.setText("已取消");
                    break;
                case ALREADY_COMLETE:
                    textView.setText("已完成");
                    break;
            }
        }


    }

    /**
     * Order status codes in steps of 10, compared with the parsed orderstatus string in
     * initStatus.
     */
    private static final int WAIT_GET_CAR = 0;
    private static final int ALREADY_GET_CAR = 10;
    private static final int ALREADY_SEND_CAR = 20;
    private static final int WAIT_PAY = 30;
    private static final int ALREADY_SCRAP = 40;
    private static final int ALREADY_COMLETE = 50;

    /**
     * 描述：添加车辆标注.
     *
     * @param getCanCarLists the list cars
     */
    public synchronized void refreshMapCars(List<GetMapCarListBean.DataBean.ListBean> getCanCarLists) {
        // Adds markers on top of those already in mapCarMarkers; existing markers are removed only
        // when the list is null or empty. The method is synchronized on this instance, so two
        // concurrent calls do not interleave their puts into the map.
        if (getCanCarLists != null && !getCanCarLists.isEmpty()) {
            int size = getCanCarLists.size();
            BitmapDescriptor bitmap = null;
            for (int i = 0; i < size; i++) {
                GetMapCarListBean.DataBean.ListBean item = getCanCarLists.get(i);
                // Cars without both coordinates get no marker and so cannot be tapped.
                if (TextUtils.isEmpty(item.getLatitude()) || TextUtils.isEmpty(item.getLongitude())) {
                    continue;
                }
                try {
                    double latitude = Double.valueOf(item.getLatitude());
                    double longitude = Double.valueOf(item.getLongitude());
                    // isOpenEvent 0 gets the plain car icon; any other value gets the event icon.
                    if (item.getIsOpenEvent() == 0) {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_car_location);
                    } else {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_onevent_car_location);
                    }
                    LatLng point = new LatLng(latitude, longitude);
                    OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
                    Marker carMarker = (Marker) baiduMap.addOverlay(option);
                    mapCarMarkers.put(carMarker, item);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after each car whether or not the marker was added, so each iteration
                    // builds its own descriptor and recycles it before the next one.
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
        } else {
            removeMapCar();
        }
    }

    private WalkingRouteLine walkingRouteLine;
    private Polyline polyLine;

    private WalkingRouteOverlay walkingRouteOverlay;

    /**
     * 描述：清除当前画的路线.
     */
    public void removeLine() {
        // The overlay reference is kept after removal, so repeated calls, as made by the panel
        // listener and the route callback, call removeFromMap on the same overlay again.
        if (walkingRouteOverlay != null) {
            walkingRouteOverlay.removeFromMap();
        }

    }

    public void removeMapCar() {
        // Removes each marker from the map before emptying the lookup, so no tappable marker is
        // left with no bean behind it.
        if (mapCarMarkers != null && !mapCarMarkers.isEmpty()) {
            for (Marker marker : mapCarMarkers.keySet()) {
                marker.remove();
            }
            mapCarMarkers.clear();
        }
    }

    private List<OpenParkBean.DataBean> localListWeek;

    private void sortArrive() {
        // Precondition: airsArrive must be set, and every entry must have both park coordinates,
        // because getDisLatLng returns null otherwise and the comparator dereferences the result.
        if (airsArrive.size() > 0) {
            Collections.sort(airsArrive, new Comparator<OpenParkBean.DataBean>() {
                @Override
                public int compare(OpenParkBean.DataBean lhs, OpenParkBean.DataBean rhs) {
                    LatLng latlng = getDisLatLng(lhs);
                    LatLng latlngTo = getDisLatLng(rhs);
                    double dTo = getDistance(latlngTo.latitude, latlngTo.longitude, center.latitude, center.longitude);
                    double dL = getDistance(latlng.latitude, latlng.longitude, center.latitude, center.longitude);
                    // Maps the distance difference to -1, 0 or 1, so the nearest park to center
                    // sorts first and becomes airsArriveItemDis.
                    return dL - dTo == 0 ? 0 : (dL - dTo > 0 ? 1 : -1);
                }
            });
            airsArriveItemDis = airsArrive.get(0);
        }

    }

    private OpenParkBean.DataBean minWeekDistance;

    /**
     * Only a car bean starts a search. Any other Serializable, including the park beans passed by
     * setArraive and setGo, returns without a request and only sets itemScroll. The route itself
     * arrives later in onGetWalkingRouteResult.
     */
    public void getDrivePlan(Serializable item) {
        itemScroll = true;
        if (item instanceof GetCanCarListBean.DataBean.ListBean) {
            GetCanCarListBean.DataBean.ListBean minDistance = (GetCanCarListBean.DataBean.ListBean) item;

            if (TextUtils.isEmpty(minDistance.getLatitude()) || TextUtils.isEmpty(minDistance.getLongitude())) {
                return;
            }
            double latitude1 = Double.valueOf(minDistance.getLatitude());
            double longitude1 = Double.valueOf(minDistance.getLongitude());
            // Coordinates are narrowed to float. For a longitude near 116, a float step is 2^-17,
            // about 7.6e-6 degrees, so endpoints can move by roughly a metre.
            float gpsLat = 0, gpsLon = 0;
            float flatitude = (float) latitude1;
            float flongitude1 = (float) longitude1;
            // The route starts from the pin when isShowOverlay has placed one, otherwise from the
            // static centre, which must then be non-null.
            if (marker == null) {
                gpsLat = (float) center.latitude;
                gpsLon = (float) center.longitude;
            } else {
                gpsLat = (float) marker.getPosition().latitude;
                gpsLon = (float) marker.getPosition().longitude;
            }
            PlanNode startP = PlanNode.withLocation(new LatLng(gpsLat, gpsLon));  //起点
            PlanNode endP = PlanNode.withLocation(new LatLng(flatitude, flongitude1));

            routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
                    .from(startP)
                    .to(endP));

        }
    }

    public synchronized void refreshMapParks(List<GetMapCarListBean.DataBean.ParkingListBean> parkLsit) {
        // Works like refreshMapCars: markers accumulate across calls, and only a null or empty
        // list clears them through removeMapPark.
        if (parkLsit != null && !parkLsit.isEmpty()) {
            int size = parkLsit.size();
            BitmapDescriptor bitmap = null;
            for (int i = 0; i < size; i++) {
                final GetMapCarListBean.DataBean.ParkingListBean park = parkLsit.get(i);
                if (!isNotEmpty(park.getLatitude()) || !isNotEmpty(park.getLongitude())) {
                    continue;
                }
                try {
                    double latitude = Double.valueOf(park.getLatitude());
                    double longitude = Double.valueOf(park.getLongitude());
                    BitmapDrawable bd = (BitmapDrawable) baseHomeRentalFragment.getResources().getDrawable(R.drawable.icon_youche);
                    // A park with a rent count of 0 gets the empty icon, every other park the
                    // filled one, and the count itself is passed as text to
                    // BitmapUtils2.drawBitmap for the marker image.
                    if (park.getRentCount() == 0) {
                        bd = (BitmapDrawable) baseHomeRentalFragment.getResources().getDrawable(R.drawable.icon_wuche);
                    }
                    Bitmap backBitmap = bd.getBitmap();
                    bitmap = BitmapDescriptorFactory.fromBitmap(BitmapUtils2.drawBitmap(backBitmap, String.valueOf(park.getRentCount()), activity));
                    LatLng point = new LatLng(latitude, longitude);
                    OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
                    Marker parkMarker = (Marker) baiduMap.addOverlay(option);
                    parkMarkers.put(parkMarker, park);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
        } else {
            removeMapPark();
        }
    }


    /**
     * Switches to full screen before showCarOrPoarInfo so the dialog opens over the expanded
     * panel; with no cars it closes the loading dialog and shows a no-vehicles toast instead.
     */
    public void rentalTimeCar(int flag) {

        if (listCars != null && listCars.size() > 0) {
            setVisibleFullScreen(true);
            showCarOrPoarInfo(flag);
        } else {
            baseHomeRentalFragment.dismissDialog();
            baseHomeRentalFragment.toast("暂无车辆");
        }
    }

    private void noticeTosast() {
        ToastUtil.showToast(activity, "没有此价格的车");
    }

    /**
     * Location.distanceBetween writes the great-circle distance in metres into the first slot of
     * the array; the float result is widened to double.
     */
    public double getDistance(double lat1, double lon1, double lat2,
                              double lon2) {
        float distance[] = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, distance);
        return distance[0];
    }


    /**
     * The dialog currently showing a car list. It is replaced each time a new list is shown, and
     * onGetWalkingRouteResult calls it without a null check, so a dialog must exist before any
     * walking result arrives.
     */
    TimeHomeRentalDialogFragment timeInfo;
    /**
     * Index into listGoodSelected that searAllRoute reads; calculateGoddSelected resets it to 0
     * before each run.
     */
    int m = 0;

    public void setCreatNewTimeData(CreateNewOrderOneBean createNewOrderOneBean, String carid) {

    }

    /**
     * Only tab 0 does anything. It shows a new dialog, sorts listCars in place by distance from
     * center (listGoodsCar is the same object), and with flag 0 keeps a view of the five nearest.
     * For example, with 8 cars and flag 0 the dialog gets cars 0 to 4 of the sorted list. The
     * loading dialog is closed whether or not cars remain.
     */
    public void showCarOrPoarInfo(int flag) {
        switch (currentPosition) {
            case 0:
                timeInfo = new TimeHomeRentalDialogFragment();
                timeInfo.setScrollViewInstance(this);
                timeInfo.showFragment(baseHomeRentalFragment, timeInfo, R.id.fl_content_map);
                listGoodsCar = listCars;
                calculateCarList(listGoodsCar);
                if (flag == 0) {
                    if (listGoodsCar.size() > 5) {
                        listGoodsCar = listGoodsCar.subList(0, 5);
                    }
                }
                if (listGoodsCar != null && listGoodsCar.size() > 0) {
                    isShowOverlay(true);
                    timeInfo.onTransData(listGoodsCar, null, 0);
                } else {
                    baseHomeRentalFragment.toast("暂无车辆");
                }
                baseHomeRentalFragment.dismissDialog();
                break;
        }
    }

    /**
     * true hides the address row and crosshair and adds one pin at center, or at
     * MyApplication.latLng while center is null; the marker check stops a second pin being added.
     * false removes the pin and shows the address row and crosshair again.
     */
    public void isShowOverlay(boolean isShowOverLay) {
        if (isShowOverLay) {
            Log.i("TAG", "vs  gone");
            baseHomeRentalFragment.rlAdress.setVisibility(View.GONE);
            baseHomeRentalFragment.ivSelectedPosition.setVisibility(View.GONE);
            if (marker == null) {
                OverlayOptions option;
                if (center == null) {
                    option = new MarkerOptions()
                            .position(MyApplication.latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_zhizhen));
                } else {
                    option = new MarkerOptions()
                            .position(center)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_zhizhen));
                }
                marker = (Marker) baiduMap.addOverlay(option);
            }
        } else {
            if (marker != null) {
                marker.remove();
                marker = null;
            }
            Log.i("TAG", "vs  visiable");
            baseHomeRentalFragment.ivSelectedPosition.setVisibility(View.VISIBLE);
            baseHomeRentalFragment.rlAdress.setVisibility(View.VISIBLE);
        }
    }

    public void setOpenParkBean(OpenParkBean.DataBean localItem) {
        this.openParkBean = localItem;
    }

    public void setOpenParkCateGoryBean(ParkCategoryBean parkCategoryBean) {

    }

    /**
     * Leaves full-screen mode, restoring the normal map controls and hiding the panel.
     */
    public void setResetScreen() {
        setVisibleFullScreen(false);
    }

    /**
     * Markers added by showCarsOnMap. They are tracked apart from mapCarMarkers, and onMarkerClick
     * does not consult this map.
     */
    private HashMap<Marker, GetCanCarListBean.DataBean.ListBean> cars = new HashMap<>();
    /**
     * Park markers from refreshMapParks mapped to their beans; onMarkerClick looks taps up here
     * after the car markers.
     */
    private HashMap<Marker, GetMapCarListBean.DataBean.ParkingListBean> parkMarkers = new HashMap<>();

    private void removeCars() {
        if (cars != null && !cars.isEmpty()) {
            for (Marker marker : cars.keySet()) {
                marker.remove();
            }
            cars.clear();
        }
    }

    /**
     * Same loop as refreshMapCars, but with one fixed icon, the cars map, and no synchronization;
     * markers also accumulate until a null or empty list clears them.
     */
    public void showCarsOnMap(List<GetCanCarListBean.DataBean.ListBean> listCars) {
        if (listCars != null && !listCars.isEmpty()) {
            int size = listCars.size();
            BitmapDescriptor bitmap = null;
            for (int i = 0; i < size; i++) {
                GetCanCarListBean.DataBean.ListBean item = listCars.get(i);
                if (TextUtils.isEmpty(item.getLatitude()) || TextUtils.isEmpty(item.getLongitude())) {
                    continue;
                }
                try {
                    double latitude = Double.valueOf(item.getLatitude());
                    double longitude = Double.valueOf(item.getLongitude());
                    bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_car_location);
                    LatLng point = new LatLng(latitude, longitude);
                    OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
                    Marker carMarker = (Marker) baiduMap.addOverlay(option);
                    cars.put(carMarker, item);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
        } else {
            removeCars();
        }
    }



    /**
     * clear runs even when the map was already empty, which is harmless because the field is never
     * null.
     */
    public void removeMapPark() {
        if (parkMarkers != null && !parkMarkers.isEmpty()) {
            for (Marker marker : parkMarkers.keySet()) {
                marker.remove();
            }
        }
        parkMarkers.clear();
    }

    /**
     * The anchor point is the panel's fraction of the height. Showing: anchor 1 collapses; anchor
     * 0.7 collapses from hidden or collapsed and anchors from any other state; any other anchor is
     * reset to 1 and collapsed. Hiding: the anchor is set to 0.7 when it is not already, and the
     * panel is collapsed and then hidden.
     */
    public void setShowPannel(boolean isShow) {
        float posint = baseHomeRentalFragment.slidingLayout.getAnchorPoint();
        Log.d(TAG, "setShowPannel. begin. isShow=" + isShow + ", posint=" + posint + ", state=" + baseHomeRentalFragment.slidingLayout.getPanelState());
        if (isShow) {
            if (baseHomeRentalFragment.slidingLayout.getAnchorPoint() == 1) {
                baseHomeRentalFragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (baseHomeRentalFragment.slidingLayout.getAnchorPoint() == 0.7f) {
                if(baseHomeRentalFragment.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN){
                    baseHomeRentalFragment. slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }else if(baseHomeRentalFragment.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED){
                    baseHomeRentalFragment. slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }else{
                    baseHomeRentalFragment. slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            } else {
                baseHomeRentalFragment.slidingLayout.setAnchorPoint(1);
                baseHomeRentalFragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else {
            // Trace: hiding from anchor 1 sets the anchor to 0.7 and ends HIDDEN; a later show
            // then finds anchor 0.7 and HIDDEN and collapses the panel, which sets up the path
            // that reaches ANCHORED.
            if (baseHomeRentalFragment.slidingLayout.getAnchorPoint() == 1) {
                baseHomeRentalFragment.slidingLayout.setAnchorPoint(0.7f);
                baseHomeRentalFragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                baseHomeRentalFragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            } else if (baseHomeRentalFragment.slidingLayout.getAnchorPoint() == 0.7f) {
                baseHomeRentalFragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            } else {
                baseHomeRentalFragment.slidingLayout.setAnchorPoint(0.7f);
                baseHomeRentalFragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                baseHomeRentalFragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        }
        Log.d(TAG, "setShowPannel. end. isShow=" + isShow + ", posint=" + posint + ", state=" + baseHomeRentalFragment.slidingLayout.getPanelState());
    }

    /**
     * Anchored, collapsed and dragging states scroll the dialog content back to the top, show its
     * slide view and let the touch listener consume events. Expanded hands scrolling to the
     * ScrollView and hides the slide view. Any other state, such as hidden, also clears the route
     * line and the centre pin.
     */
    public void addPannelListener() {


        baseHomeRentalFragment.slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View view, float v) {


            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.d(TAG, "onPanelStateChanged. previousState=,"+ previousState +", newState=" + newState);
                if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    if (mScrollView != null) {
                        mScrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                    isVisibleSlideView(true);
                    isScroll = true;
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    if (mScrollView != null) {
                        mScrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                    isVisibleSlideView(true);
                    isScroll = true;
                } else if(newState == SlidingUpPanelLayout.PanelState.DRAGGING){
                    if (mScrollView != null) {
                        mScrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                    isVisibleSlideView(true);
                    isScroll = true;
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    isScroll = false;
                    isVisibleSlideView(false);
                }   else {
                    isVisibleSlideView(true);
                    removeLine();
                    isShowOverlay(false);
                }
            }
        });
    }

    /**
     * Must be called before any method that touches baiduMap, since the field starts null.
     * Rotation and overlooking gestures are turned off, and this object becomes the marker and map
     * click listener.
     */
    public void setBaiduMap(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
        uiSettings = baiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        this.baiduMap.setOnMarkerClickListener(this);
        this.baiduMap.setOnMapClickListener(this);
    }

    public void hideInfoWindow() {
        baiduMap.hideInfoWindow();
    }

    /**
     * Forwards to the current dialog only when one exists; before any dialog is shown this does
     * nothing.
     */
    public void isVisibleSlideView(boolean isVisibleSldeView) {
        if (isVisibleSldeView) {
            if (timeInfo != null) {
                timeInfo.setSlideVisible(true);
            }
        } else {
            if (timeInfo != null) {
                timeInfo.setSlideVisible(false);
            }
        }
    }

    public void setTranslateMapBottom() {

    }

    /**
     * An empty or "1" flag hides the certification banner; any other stored value shows it.
     */
    public void showFirstPageMsg() {
        String isShow = UserData.getIsShowFirstMsg();
        if (isShow.equals("")||isShow.equals("1"))
        {
            baseHomeRentalFragment.img_main_renzheng_bg.setVisibility(View.GONE);
        }
        else
        {
            baseHomeRentalFragment.img_main_renzheng_bg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Full screen hides the map controls, price view, toolbar and order banner and shows the panel
     * through setShowPannel(true). Normal mode restores the controls, shows the price view only on
     * tab 0, and hides the panel. The zoom is read before any widget changes.
     */
    public void setVisibleFullScreen(boolean isFullScreen) {
        float zoom = baiduMap.getMapStatus().zoom;
        justIsFullScreenOrderStatus(isFullScreen);
        if (isFullScreen) {
            baseHomeRentalFragment.ivCloseMap.setVisibility(View.VISIBLE);
            baseHomeRentalFragment.rlAdress.setVisibility(View.GONE);
            baseHomeRentalFragment.imgUseCarGuide.setVisibility(View.GONE);
            baseHomeRentalFragment.imgHideCarPark.setVisibility(View.GONE);
            baseHomeRentalFragment.flRefreshMap.setVisibility(View.GONE);
            baseHomeRentalFragment.btnShowLocation.setVisibility(View.GONE);
            baseHomeRentalFragment.tvRentalCar.setVisibility(View.GONE);
            baseHomeRentalFragment.recyclerviewTitle.setVisibility(View.GONE);
            setVisiblePriceView(false);
            baseHomeRentalFragment.setToolbarVisable(View.GONE);
            setShowPannel(true);

        } else {
            if (zoom>6.1f){
                baseHomeRentalFragment.rlAdress.setVisibility(View.VISIBLE);
            }
            baseHomeRentalFragment.recyclerviewTitle.setVisibility(View.VISIBLE);
            baseHomeRentalFragment.setToolbarVisable(View.VISIBLE);
            baseHomeRentalFragment.rlAdress.setVisibility(View.VISIBLE);
            baseHomeRentalFragment.imgQuanJing.setVisibility(View.GONE);
            baseHomeRentalFragment.cheliang_margin_top.setVisibility(View.GONE);
            baseHomeRentalFragment.imgCheLiang.setVisibility(View.GONE);
            baseHomeRentalFragment.imgUseCarGuide.setVisibility(View.VISIBLE);
            baseHomeRentalFragment.imgHideCarPark.setVisibility(View.VISIBLE);
            baseHomeRentalFragment.ivCloseMap.setVisibility(View.GONE);
            baseHomeRentalFragment.flRefreshMap.setVisibility(View.VISIBLE);
            baseHomeRentalFragment.btnShowLocation.setVisibility(View.VISIBLE);
            baseHomeRentalFragment.tvRentalCar.setVisibility(View.VISIBLE);
            switch (currentPosition) {
                case 0:
                    setVisiblePriceView(true);
                    break;
                default:
                    setVisiblePriceView(false);
                    break;
            }
            setShowPannel(false);
        }
    }

    /**
     * Truth table: the layouts become visible only when the price function is enabled and
     * isVisible is true; every other combination hides them.
     */
    public void setVisiblePriceView(boolean isVisible) {
        if (isShowPriceFuction) {
            if (isVisible) {
                baseHomeRentalFragment.llHourLayout.setVisibility(View.VISIBLE);
                baseHomeRentalFragment.llTabLine.setVisibility(View.VISIBLE);
            } else {
                baseHomeRentalFragment.llHourLayout.setVisibility(View.GONE);
                baseHomeRentalFragment.llTabLine.setVisibility(View.GONE);
            }

        } else {
            baseHomeRentalFragment.llHourLayout.setVisibility(View.GONE);
            baseHomeRentalFragment.llTabLine.setVisibility(View.GONE);
        }
    }

    public void setShowPriceFunction(boolean yes) {
        if (yes) {
            isShowPriceFuction = true;
        } else {
            isShowPriceFuction = false;
        }
    }

    /**
     * In full screen the order banner is always hidden; otherwise it shows only while the host
     * holds a timeItem.
     */
    private void justIsFullScreenOrderStatus(boolean isFullScreen) {
        if (isFullScreen) {
            baseHomeRentalFragment.rlHasOrder.setVisibility(View.GONE);
        } else {
            if (baseHomeRentalFragment.timeItem != null) {
                baseHomeRentalFragment.rlHasOrder.setVisibility(View.VISIBLE);
            } else {
                baseHomeRentalFragment.rlHasOrder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the dialog with its ScrollView. The view is registered as the panel's scrollable
     * view so panel drags and content scrolling work together, and setShowPannel(true) brings the
     * panel up.
     */
    @Override
    public void onCallBackScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
        baseHomeRentalFragment.slidingLayout.setScrollableView(scrollView);
        setShowPannel(true);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            public float down;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only while the panel is expanded does the listener track the gesture; in other
                // states it returns whatever isScroll the panel listener last set.
                if (baseHomeRentalFragment.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            down = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            down = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int scrollY = view.getScrollY();
                            int height = view.getHeight();
                            int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                            // At the top of the content, an upward finger move sets isScroll to
                            // true and a downward one sets it to false. For example, down at y=400
                            // and move to y=380 gives -20, so isScroll becomes true.
                            if (scrollY == 0) {
                                float moveY = event.getY();
                                if ((moveY - down) < 0) {
                                    isScroll = true;
                                } else {
                                    isScroll = false;
                                }

                            }
                            break;
                    }
                }
                return isScroll;
            }
        });
    }


    /**
     * One LayoutParams object is shared by both views, placing each at the bottom centre of its
     * RelativeLayout parent; -1 is the value of RelativeLayout.TRUE.
     */
    public void btnShowLocation() {

        RelativeLayout.LayoutParams retentalCarPar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        retentalCarPar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        retentalCarPar.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        baseHomeRentalFragment.tvRentalCar.setLayoutParams(retentalCarPar);
        baseHomeRentalFragment.btnShowLocation.setLayoutParams(retentalCarPar);
    }

    /**
     * Picks the car nearest to dragLatLng and breaks equal distances in favour of the larger
     * carLife. For example, distances 120, 80 and 80 with carLife "30" and "50" on the last two
     * select the one with 50. The list must be non-empty and every car must have coordinates, and
     * the answer is turned back into an index by id.
     */
    public int getMinDistanceDragSelectPosition(List<GetCanCarListBean.DataBean.ListBean> dragListGoods,
                                                LatLng dragLatLng) {
        double minOldDistance = 0;
        GetCanCarListBean.DataBean.ListBean dragMinDistance = null;
        int size = dragListGoods.size();
        for (int i = 0; i < size; i++) {
            GetCanCarListBean.DataBean.ListBean dragItem = dragListGoods.get(i);
            LatLng latlng = getDisLatLng(dragItem);
            double distanceBetween = getDistance(latlng.latitude, latlng.longitude, dragLatLng.latitude,
                    dragLatLng.longitude);
            if (minOldDistance != 0) {
                if (minOldDistance > distanceBetween) {
                    minOldDistance = distanceBetween;
                    dragMinDistance = dragItem;
                    VolleyLog.d("距离不相同");
                } else if (minOldDistance == distanceBetween) {
                    VolleyLog.d("距离相同");
                    String xuhang = dragMinDistance.getCarLife();
                    String newXuhang = dragItem.getCarLife();
                    // The tie is decided only when both carLife strings are present; otherwise the
                    // car found first keeps its place.
                    if (isNotEmpty(xuhang) && isNotEmpty(newXuhang)) {
                        int oldxhang = Integer.valueOf(xuhang);
                        int iNewXuHang = Integer.valueOf(newXuhang);
                        if (iNewXuHang > oldxhang) {
                            minOldDistance = distanceBetween;
                            dragMinDistance = dragItem;
                        }
                    }

                }
            } else {
                minOldDistance = distanceBetween;
                dragMinDistance = dragItem;
            }
        }
        VolleyLog.d("vollery" + dragMinDistance.getCategoryName());

        int dragSelection = getSelectedPosition(dragListGoods, dragMinDistance);
        VolleyLog.d("vollery==" + dragMinDistance.getCategoryName() + "==dragSelection==" + dragSelection);
        return dragSelection;
    }

    /**
     * Removes duplicates by whatever equality the bean defines; the result follows HashSet
     * iteration order, not the input order.
     */
    public static List<GetCanCarListBean.DataBean.ListBean> singleElement(List<GetCanCarListBean.DataBean.ListBean> al) {

        // 新建一个集合类，用于存放结果
        List<GetCanCarListBean.DataBean.ListBean> newAl = new ArrayList<>();

        // 利用HashSet对element去重
        HashSet<GetCanCarListBean.DataBean.ListBean> hashSet = new HashSet<>(al);

        // 利用迭代器将对象取出
        for (Iterator iterator = hashSet.iterator(); iterator.hasNext(); ) {
            Object object = iterator.next();
            newAl.add((GetCanCarListBean.DataBean.ListBean) object);
        }
        return newAl;
    }

    /**
     * Clears the previous route overlay first, so at most one walking route is drawn at a time.
     */
    public void showWalkRouteLine(WalkingRouteLine wline) {

        //清空之前覆盖物
        removeLine();

        walkingRouteLine = wline;
        walkingRouteOverlay = new WalkingRouteOverlay(baiduMap);
        walkingRouteOverlay.setData(walkingRouteLine);
        walkingRouteOverlay.addToMap();
    }

    /**
     * Reads car or park coordinates. It returns null for any other type or when either string is
     * empty, and throws NumberFormatException for a string that is not a number.
     */
    @Nullable
    private LatLng getDisLatLng(Serializable itemCate) {
        String lat = null;
        String lon = null;

        if (itemCate instanceof GetCanCarListBean.DataBean.ListBean) {
            GetCanCarListBean.DataBean.ListBean getCarItem = (GetCanCarListBean.DataBean.ListBean) itemCate;
            lat = getCarItem.getLatitude();
            lon = getCarItem.getLongitude();
        } else if (itemCate instanceof OpenParkBean.DataBean) {
            OpenParkBean.DataBean getCarItem = (OpenParkBean.DataBean) itemCate;
            lat = getCarItem.getParkLatitude();
            lon = ((OpenParkBean.DataBean) itemCate).getParkLongitude();
        }
        LatLng latLng = null;
        if (isNotEmpty(lat) && isNotEmpty(lon)) {
            double dLat = Double.valueOf(lat);
            double dLon = Double.valueOf(lon);
            latLng = new LatLng(dLat, dLon);
        }
        return latLng;
    }


    /**
     * 排序
     *
     * @param lists
     */
    public void calculateCarList(List<GetCanCarListBean.DataBean.ListBean> lists) {
        // Sorts the caller's list in place by distance to the static center. Coordinates that fail
        // to parse count as latitude 0, longitude 0. While center is null every distance is 0, and
        // because Collections.sort is stable, the order is left as it was.
        Collections.sort(lists, new Comparator<GetCanCarListBean.DataBean.ListBean>() {
            @Override
            public int compare(GetCanCarListBean.DataBean.ListBean lhs, GetCanCarListBean.DataBean.ListBean rhs) {

                String latitudeA = lhs.getLatitude();
                String longitudeA = lhs.getLongitude();

                String latitudeB = rhs.getLatitude();
                String longitudeB = rhs.getLongitude();

                double latA = 0, lgtA = 0,latB = 0, lgtB = 0;
                try {
                    latA = Double.valueOf(latitudeA);
                    lgtA = Double.valueOf(longitudeA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    latB = Double.valueOf(latitudeB);
                    lgtB = Double.valueOf(longitudeB);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                double disA = 0, disB = 0;
                if (center != null) {

                    disA = getDistance(latA, lgtA, center.latitude,
                            center.longitude);

                    disB = getDistance(latB, lgtB, center.latitude,
                            center.longitude);
                }
                return Double.compare(disA, disB);
            }
        });

    }
    /**
     * Up to five cars nearest the point given to calculateGoddSelected; searAllRoute takes its
     * destinations from this list.
     */
    List<GetCanCarListBean.DataBean.ListBean> listGoodSelected;


    /**
     * Keeps the cars with both coordinates, sorts them by distance to the center parameter, keeps
     * at most five, and starts a walking search to index m, which is reset to 0. The sort uses the
     * parameter, while searAllRoute starts the route from the static center field.
     */
    public void calculateGoddSelected(final LatLng center) {
        listGoodSelected = new ArrayList<>();
        if (listCars != null && listCars.size() > 0) {
            List<GetCanCarListBean.DataBean.ListBean> temp = new ArrayList<>();
            for (GetCanCarListBean.DataBean.ListBean item : listCars) {
                if (!isNotEmpty(item.getLatitude())) {
                    continue;
                }
                if (!isNotEmpty(item.getLongitude())) {
                    continue;
                }
                temp.add(item);
            }
            listGoodSelected.clear();

            listGoodSelected.addAll(temp);

            int rangeSize = listGoodSelected.size();
            if (rangeSize > 0) {
                Collections.sort(listGoodSelected, new Comparator<GetCanCarListBean.DataBean.ListBean>() {
                    @Override
                    public int compare(GetCanCarListBean.DataBean.ListBean lhs, GetCanCarListBean.DataBean.ListBean rhs) {

                        String latitudeA = lhs.getLatitude();
                        String longitudeA = lhs.getLongitude();

                        String latitudeB = rhs.getLatitude();
                        String longitudeB = rhs.getLongitude();

                        double latA = 0,lgtA = 0,latB = 0,lgtB = 0;
                        try {
                            latA = Double.valueOf(latitudeA);
                            lgtA = Double.valueOf(longitudeA);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            latB = Double.valueOf(latitudeB);
                            lgtB = Double.valueOf(longitudeB);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        double disA = getDistance(latA, lgtA, center.latitude, center.longitude);

                        double disB = getDistance(latB, lgtB, center.latitude, center.longitude);

                        return Double.compare(disA, disB);
                    }
                });
                // listGoodsCar is replaced only when the list is trimmed; with five or fewer cars
                // it keeps its earlier value.
                if (listGoodSelected.size() > 5) {
                    listGoodSelected = listGoodSelected.subList(0, 5);
                    listGoodsCar = listGoodSelected;
                }
                m = 0;
                isAll = false;
                searAllRoute(listGoodSelected);
            } else {
                baseHomeRentalFragment.dismissDialog();
                baseHomeRentalFragment.toast("暂无车辆");
            }

        } else {
            baseHomeRentalFragment.dismissDialog();
            baseHomeRentalFragment.toast("暂无车辆");
        }

    }

    /**
     * 循环请求服务器
     *
     * @param listGoodSelected
     */
    private void searAllRoute(List<GetCanCarListBean.DataBean.ListBean> listGoodSelected) {

        // Once isAll is true no further search is issued. Each call plans one route, from the
        // static center to the car at index m, and the answer arrives in onGetWalkingRouteResult.
        if (!isAll) {
            GetCanCarListBean.DataBean.ListBean bean = listGoodSelected.get(m);
            float gpsLat = (float) center.latitude;
            float gpsLon = (float) center.longitude;
            double latitude1 = Double.valueOf(listGoodSelected.get(m).getLatitude());
            double longitude1 = Double.valueOf(listGoodSelected.get(m).getLongitude());
            float flatitude = (float) latitude1;
            float flongitude1 = (float) longitude1;
            PlanNode startP = PlanNode.withLocation(new LatLng(gpsLat, gpsLon));  //起点
            PlanNode endP = PlanNode.withLocation(new LatLng(flatitude, flongitude1));

            routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
                    .from(startP)
                    .to(endP));
        }


    }

    // 收集前recenterCar辆车中距中心点不超过DISTANCE_MIDDLE米的车辆
    private void calculateRange(LatLng center, List<GetCanCarListBean.DataBean.ListBean> range, int recenterCar) {
        // Reads listCars rather than the list passed in, so recenterCar must not exceed
        // listCars.size(). For example, with recenterCar 3, only the first three cars are tested
        // and those within 500 m of center are added to range.
        for (int i = 0; i < recenterCar; i++) {
            GetCanCarListBean.DataBean.ListBean itemLocal = listCars.get(i);
            String latitude = itemLocal.getLatitude();
            if (isNotEmpty(latitude)) {
                String longitude = itemLocal.getLongitude();
                if (isNotEmpty(longitude)) {
                    double dLat = Double.valueOf(latitude);
                    double dLon = Double.valueOf(longitude);
                    LatLng latLng = new LatLng(dLat, dLon);
                    if (getDistance(center.latitude, center.longitude, latLng.latitude, latLng.longitude) <= DISTANCE_MIDDLE) {
                        range.add(itemLocal);
                    }
                }
            }
        }
    }

    List<GetCanCarListBean.DataBean.ListBean> delList = new ArrayList<>();// 需要剔除的对照表
    boolean isAll = false;

    /**
     * Removes the old line before looking at the result, so a failed search still clears the map.
     * On success only the first route line is drawn, the screen goes full-screen, and the dialog
     * receives that line's duration and distance.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        removeLine();
        if (walkingRouteResult != null && walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<WalkingRouteLine> walkingRouteLines = walkingRouteResult.getRouteLines();
            if (walkingRouteLines != null && walkingRouteLines.size() > 0) {
                walkingRouteLine = walkingRouteLines.get(0);
                walkingRouteOverlay = new WalkingRouteOverlay(baiduMap);
                walkingRouteOverlay.setData(walkingRouteLine);
                walkingRouteOverlay.addToMap();
                setVisibleFullScreen(true);
                timeInfo.onWalkInfoListener(walkingRouteLine.getDuration(), walkingRouteLine.getDistance());
            }
        }

    }

    private void refreshDialogCars(List<GetCanCarListBean.DataBean.ListBean> listGoodSelected, List<WalkingRouteLine> walkingRouteLines) {
        isAll = true;
        baseHomeRentalFragment.dismissDialog();
        timeInfo = new TimeHomeRentalDialogFragment();
        timeInfo.setScrollViewInstance(this);
        timeInfo.showFragment(baseHomeRentalFragment,timeInfo,R.id.fl_content_map);
        int selectedPosition = 0;
        setVisibleFullScreen(true);
        sorByWalkDistance(listGoodSelected);
        listGoodsCar = listGoodSelected;
        listGoodsCar.removeAll(delList);

        if (listGoodsCar != null && listGoodsCar.size() > 0) {
            isAll = true;
            isShowOverlay(true);
            timeInfo.onTransData(listGoodsCar,null,selectedPosition);
        }
        timeInfo.onWalkInfoListener(walkingRouteLines.get(0).getDuration(),walkingRouteLines.get(0).getDistance());
    }

    /**
     * Only walking routes are requested in this class, so the transit, mass-transit, driving,
     * indoor and biking callbacks do nothing.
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


    /**
     * 依据walk排序(前面排序已为距离排序)
     */
    private void sorByWalkDistance(List<GetCanCarListBean.DataBean.ListBean> listGoodSelected) {
        Collections.sort(listGoodSelected, new Comparator<GetCanCarListBean.DataBean.ListBean>() {
            @Override
            public int compare(GetCanCarListBean.DataBean.ListBean lhs, GetCanCarListBean.DataBean.ListBean rhs) {
                float walkA = lhs.getWalkDistance().getRouteLines().get(0).getDistance();
                float walkB = rhs.getWalkDistance().getRouteLines().get(0).getDistance();
                int xuhangA = Integer.valueOf(lhs.getCarLife());
                int xuhangB = Integer.valueOf(rhs.getCarLife());
                return walkA == walkB ? (xuhangA > xuhangB ? 1 : -1) : (walkA > walkB ? 1 : -1);
            }
        });

        listGoodsCar = listGoodSelected;
    }

    /**
     * Every circle and polygon overlay drawn by showParkAreas, kept so hideParkAreas can remove
     * them all.
     */
    private List<Overlay> parkAreas;


    /**
     * 地图上展示停车点范围.
     */
    public void showParkAreas() {
        // hideParkAreas always leaves the list empty, so the isEmpty check that follows always
        // passes and the areas are redrawn from AppRunTimeData. Type 1 draws a circle, types 2 and
        // 3 draw a polygon, and other types draw nothing.
        hideParkAreas();
        if (parkAreas.isEmpty()) {
            List<GetCityCarInfoParBean.ParkLocationsEntity> parks = AppRunTimeData.getReturnArea();
            for (GetCityCarInfoParBean.ParkLocationsEntity park : parks) {
                List<GetCityCarInfoParBean.ParkLocationsEntity.CarRangelistEntity> canRangeList = park.getCarRangelist();
                int type = park.getParktype();
                // 停车点类型－1：圆形，2、3：多边形，其他不显示
                if (type == 1) {
                    // A missing radius becomes "0"; the cast to int truncates, so "150.7" becomes
                    // a 150 m radius.
                    double radius = Double.valueOf(isNotEmpty(park.getRadius()) ? park.getRadius() : "0");
                    if (canRangeList != null && canRangeList.size() > 0) {
                        // The circle centre is the first range point only; if its coordinates fail
                        // to parse, the circle is drawn at latitude 0, longitude 0.
                        GetCityCarInfoParBean.ParkLocationsEntity.CarRangelistEntity entity = canRangeList.get(0);
                        double latitude = 0, longitude = 0;
                        try {
                            latitude = Double.valueOf(entity.getLatitude());
                            longitude = Double.valueOf(entity.getLongitude());
                        } catch (Exception e) {
                            latitude = 0;
                            longitude = 0;
                            e.printStackTrace();
                        }
                        LatLng latLng1 = new LatLng(latitude, longitude);
                        OverlayOptions ooCircle = new CircleOptions()
                                .fillColor(baseHomeRentalFragment.getResources().getColor(R.color.map_park_air))
                                .center(latLng1).stroke(new Stroke(2, baseHomeRentalFragment.getResources().getColor(R.color.main_color)))
                                .radius((int) radius);
                        parkAreas.add(baiduMap.addOverlay(ooCircle));
                    }

                } else if (type == 2 || type == 3) {

                    if (canRangeList != null) {
                        int ranSize = canRangeList.size();
                        if (ranSize > 0) {
                            List<LatLng> latLngs = new ArrayList<>();
                            for (int j = 0; j < canRangeList.size(); j++) {
                                GetCityCarInfoParBean.ParkLocationsEntity.CarRangelistEntity rangeItem = canRangeList.get(j);
                                String lat = rangeItem.getLatitude();
                                String lon = rangeItem.getLongitude();
                                // Points without both coordinates are skipped, so the polygon has
                                // only the vertices that have both values.
                                if (isNotEmpty(lat) && isNotEmpty(lon)) {
                                    double dLat = Double.parseDouble(lat);
                                    double dLog = Double.parseDouble(lon);
                                    LatLng latLng = new LatLng(dLat, dLog);
                                    latLngs.add(latLng);
                                }
                            }
                            OverlayOptions polygonOption = new PolygonOptions()
                                    .points(latLngs)
                                    .stroke(new Stroke(2, baseHomeRentalFragment.getResources().getColor(R.color.main_color)))
                                    .fillColor(baseHomeRentalFragment.getResources().getColor(R.color.map_park_air));
                            parkAreas.add(baiduMap.addOverlay(polygonOption));
                        }

                    }
                }
            }
        }
    }

    /**
     * 描述：隐藏停车点范围.
     */
    public void hideParkAreas() {
        // Removes each overlay from the map before clearing the list, so a later showParkAreas
        // starts from an empty map layer.
        if (!parkAreas.isEmpty()) {
            for (Overlay o : parkAreas) {
                o.remove();
            }
            parkAreas.clear();
        }
    }


    public MainActivity2 getBaseHomeRentalFragment() {
        return baseHomeRentalFragment;
    }

    public void setSelectionTimeItem(GetCanCarListBean.DataBean.ListBean minTimeDistance) {
        this.minTimeDistance = minTimeDistance;
    }

    /**
     * Looks the last tapped car up in listCars by id as text. If no car matches, minTimeDistance
     * keeps its previous value, which is still passed to the host. listCars must be non-null once
     * a car has been tapped.
     */
    public void markerClick() {
        if (clickMapCar != null) {
            for (GetCanCarListBean.DataBean.ListBean car : listCars) {
                if (TextUtils.equals(String.valueOf(clickMapCar.getId()), car.getId())) {
                    setSelectionTimeItem(car);
                    break;
                }
            }
            baseHomeRentalFragment.setTimeCarInfoOneModel(minTimeDistance);
        }
    }

    private boolean isClickTap;

    public void setClickTap(boolean isClickTap) {
        this.isClickTap = isClickTap;
    }

    /**
     * Car markers are checked first, and only while mapCarMarkers has entries; without a network a
     * toast is shown and nothing else happens. A tap that matches no car falls through to the park
     * markers, and the method returns true in every path, so the map does not apply its own marker
     * handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (parkArea != null) {
            parkArea.remove();
            parkArea = null;
        }
        if (!mapCarMarkers.isEmpty()) {

            if (activity != null
                    && !SPIBaseActivity.isNetworkAvailable(activity
                    .getApplicationContext())) {
                Toast.makeText(activity.getApplicationContext(),
                        R.string.toast_net_error, Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
            // The tapped car is kept in the clickMapCar field so markerClick can see it.
            clickMapCar = mapCarMarkers.get(marker);
            if (clickMapCar != null) {
                List<GetCanCarListBean.DataBean.ListBean> carList = new ArrayList<>();
                if (listCars != null && listCars.size() > 0) {
                    for (GetCanCarListBean.DataBean.ListBean car : listCars) {
                        if (TextUtils.equals(String.valueOf(clickMapCar.getId()), car.getId())) {
                            carList.add(car);
                            break;
                        }
                    }
                }
                // A car not in the local list is fetched by id; the answer opens the dialog later
                // in loadNetData. A car found locally opens the dialog at once.
                if (carList.isEmpty()) {
                    getRentalCarListModel(String.valueOf(clickMapCar.getId()), true);
                } else {
                    timeInfo = new TimeHomeRentalDialogFragment();
                    timeInfo.setScrollViewInstance(this);
                    timeInfo.showFragment(baseHomeRentalFragment, timeInfo, R.id.fl_content_map);
                    timeInfo.onTransData(carList, null, 0);
                    isShowOverlay(true);
                    setVisibleFullScreen(true);
                    baseHomeRentalFragment.img_main_renzheng_bg.setVisibility(View.GONE);
                }
                View view = null;
                view = LayoutInflater.from(baseHomeRentalFragment).inflate(R.layout.map_marker_text, null);
                TextView mtextValue = (TextView) view.findViewById(R.id.marker_text_value);
                String textValue = "";
                // The info window text comes only from a local match, so a car that has to be
                // fetched shows no info window.
                if (carList != null && carList.size() > 0) {
                    textValue = carList.get(0).getBranchPosition();
                }
                mtextValue.setText(textValue);
                double latitude = 0, longitude = 0;
                try {
                    latitude = Double.valueOf(clickMapCar.getLatitude());
                    longitude = Double.valueOf(clickMapCar.getLongitude());
                } catch (Exception e) {
                    latitude = 0;
                    longitude = 0;
                    e.printStackTrace();
                }
                LatLng pt = new LatLng(latitude, longitude);
                // The window is placed at the car's coordinates, 155 pixels above the point, so it
                // sits over the marker icon.
                InfoWindow mInfoWindow = new InfoWindow(view, pt, -155);
                if (!"".equals(textValue)) {
                    baiduMap.showInfoWindow(mInfoWindow);
                }
                return true;
            }
        }

        if (parkMarkers != null) {
            // The tapped park is posted on the event bus for any subscriber, and the map animates
            // to centre on it at zoom 16.56.
            park = parkMarkers.get(marker);
            if (park != null) {
                EventBus.getDefault().post(park);

                LatLng pt = new LatLng(Double.valueOf(park.getLatitude()), Double.valueOf(park.getLongitude()));
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(pt).zoom(16.56f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            }

        }
        return true;
    }

    private GetMapCarListBean.DataBean.ParkingListBean park;

    /**
     * Map taps are ignored, and returning false from onMapPoiClick leaves POI taps to the map's
     * default handling.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }


    /**
     * Shows a searching placeholder and hides any open info window before the reverse geocode
     * starts; the placeholder stays if that lookup fails.
     */
    public void redadAdress() {
        baseHomeRentalFragment.setAdressLocation("正在搜索所选位置...");
        baiduMap.hideInfoWindow();
        refreshTabData();
    }


    /**
     * Narrows center to float and reverse-geocodes it with a new GeoCoder on each call. The
     * callback destroys the coder before checking the result, and on success writes both the
     * address shown by the host and the application-wide current city. center must be non-null
     * here.
     */
    public void refreshTabData() {
        float cLog = (float) center.longitude;
        float cLat = (float) center.latitude;
        final GeoCoder mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            //获取地理位置回调接口
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                //获取位置信息回调接口
                mSearch.destroy();
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                String adress = reverseGeoCodeResult.getAddress();
                baseHomeRentalFragment.setAdressLocation(adress);
                String localcity = reverseGeoCodeResult.getAddressDetail().city;
                MyApplication.currentCity = localcity;
            }
        });
        LatLng location = new LatLng(cLat, cLog);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(location));


    }

    /**
     * Acts only after sortArrive has chosen airsArriveItemDis; the screen goes full-screen and the
     * park is stored before getDrivePlan is called.
     */
    public void setArraive() {
        if (airsArriveItemDis != null) {
            setVisibleFullScreen(true);
            setOpenParkBean(airsArriveItemDis);
            getDrivePlan(airsArriveItemDis);
        }
    }

    /**
     * Acts only when minAirDistance has been set, in the same full-screen, store and getDrivePlan
     * order as setArraive.
     */
    public void setGo() {
        if (minAirDistance != null) {
            setVisibleFullScreen(true);
            setOpenParkBean(minAirDistance);
            getDrivePlan(minAirDistance);
        }
    }

    /**
     * The token is added last and is computed from the request path and the map as filled so far,
     * which holds cityId and id at that point. The flag is cleared on the static instance, and the
     * reply comes back to loadNetData tagged GET_CAR_BY_ID.
     */
    public void getRentalCarListModel(String carID, boolean isShowDialog) {
        RequestMap requestMap = new RequestMap();
        if (isShowDialog) {
            baseHomeRentalFragment.showDialog(baseHomeRentalFragment, true, "正在获取车辆信息...");
        }
        requestMap.put("cityId", UserData.getCityId());
        requestMap.put("id", carID);
        requestMap.put("token", MD5.getToken("/vehicle/canRentCarList2", requestMap));
        mainTabManager.setGetCarFinish(false);
        new GetCanCarListModel(this, requestMap, GET_CAR_BY_ID);
    }

    /**
     * Action id passed with the request and matched in loadNetData to pick out this reply.
     */
    private final static int GET_CAR_BY_ID = 0x3e8;

    /**
     * Only the car-by-id reply is handled, and only a response code equal to "10000" is read; a
     * matching non-empty list opens a new dialog in full screen with the centre pin. The loading
     * dialog is closed for this action whatever the code, while other action ids leave it open.
     */
    @Override
    public void loadNetData(Object o, int actionId) {
        switch (actionId) {
            case GET_CAR_BY_ID:
                GetCanCarListBean canCar = (GetCanCarListBean) o;
                if (TextUtils.equals(canCar.getCode(), "10000")) {
                    List<GetCanCarListBean.DataBean.ListBean> carList = canCar.getData().getList();
                    if (carList != null && !carList.isEmpty()) {
                        timeInfo = new TimeHomeRentalDialogFragment();
                        timeInfo.setScrollViewInstance(this);
                        timeInfo.showFragment(baseHomeRentalFragment, timeInfo, R.id.fl_content_map);
                        timeInfo.onTransData(carList, null, 0);
                        isShowOverlay(true);
                        setVisibleFullScreen(true);
                        baseHomeRentalFragment.img_main_renzheng_bg.setVisibility(View.GONE);
                    } else {
                        baseHomeRentalFragment.toast("没有查到该车辆信息");
                    }
                }
                baseHomeRentalFragment.dismissDialog();
                break;
        }
    }
}
