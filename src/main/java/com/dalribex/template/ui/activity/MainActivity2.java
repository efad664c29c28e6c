/*
 * Runs the map home screen of a car rental app: a Baidu map with the user's position, rentable
 * cars or parking spots, an active-order banner and a side drawer with account entries. onCreate
 * binds the views, hands the map to the shared MainTabManager2 and builds the location client,
 * while onResume asks for location permission, starts location and requests orders, map cars,
 * company status and drawer data. Each request is started by creating a model with a RequestMap, a
 * token from MD5.getToken and an action id, and its reply comes back to loadNetData, which
 * switches on that id. The first location fix looks up the city; that reply saves the city and
 * asks for map cars, and the map-car reply may finish a pending one-tap rental. Other screens
 * reach this one through EventBus events handled by the onEventMainThread overloads, and shared
 * fields such as currentPosition, branchId, isClickWangD and toRentCar carry state between these
 * steps.
 */
package com.dalribex.template.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.adapter.CarParkAdapter;
import com.dalribex.template.adapter.HomeTitleTabRentalFragmentAdapter;
import com.dalribex.template.adapter.TimeRentalFragmentAdapter;
import com.dalribex.template.base.HomeBaseActivity;
import com.dalribex.template.bean.AdveriseBean;
import com.dalribex.template.bean.CityBean;
import com.dalribex.template.bean.GetCanCarListBean;
import com.dalribex.template.bean.GetCityCarInfoParBean;
import com.dalribex.template.bean.GetMapCarListBean;
import com.dalribex.template.bean.GpsCityBean;
import com.dalribex.template.bean.IsCompanyBean;
import com.dalribex.template.bean.MemberActionBean;
import com.dalribex.template.bean.MemberUserInfoBean;
import com.dalribex.template.bean.OpenParkBean;
import com.dalribex.template.bean.OrderBean;
import com.dalribex.template.bean.ParkCategoryBean;
import com.dalribex.template.bean.ShareCityBean;
import com.dalribex.template.bean.TitleHomeTabBean;
import com.dalribex.template.bean.TitlePriceBean;
import com.dalribex.template.fragment.AdversimentDialog;
import com.dalribex.template.fragment.CityDialogFragment;
import com.dalribex.template.helper.MainTabManager2;
import com.dalribex.template.iconstant.ICallBackCity;
import com.dalribex.template.manager.CustomMapManager;
import com.dalribex.template.model.AdveriseModel;
import com.dalribex.template.model.CityModel;
import com.dalribex.template.model.CreateNewOrderOneModel;
import com.dalribex.template.model.GetCanCarListModel;
import com.dalribex.template.model.GetCityCarInfoModel;
import com.dalribex.template.model.GetMapCarListModel;
import com.dalribex.template.model.GetRecomondCarListModel;
import com.dalribex.template.model.GpsModel;
import com.dalribex.template.model.IsCompanyModel;
import com.dalribex.template.model.MemberActionModel;
import com.dalribex.template.model.MemberManagermentModel;
import com.dalribex.template.model.OpenParkModel;
import com.dalribex.template.model.OrderModel;
import com.dalribex.template.userdata.AppRunTimeData;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.BaiduMapUtils;
import com.dalribex.template.utils.GetPayValueUtil;
import com.dalribex.template.utils.ImageMagnifyUtils;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.ScreenUtils;
import com.dalribex.template.utils.ToastUtil;
import com.dalribex.template.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalleria.library.Activity.IBindView;
import com.zalleria.library.Config;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.utils.AppManager;
import com.zalleria.library.utils.GsonUtil;
import com.zalleria.library.view.animation.animation.ObjectAnimator;
import com.zalleria.library.view.slidepanel.SlidingUpPanelLayout;

import commonlibrary.ApiRequest.AbstractApi;
import commonlibrary.ApiRequest.InterfaceRequestError;
import commonlibrary.event.EventBus;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 首页
 *
 */
public class MainActivity2 extends HomeBaseActivity implements BDLocationListener, InterfaceLoadData, InterfaceRequestError, IBindView, View.OnClickListener {
    /**
     * Tag for the Log calls in this class.
     */
    private static final String TAG = MainActivity2.class.getSimpleName();
    /**
     * Tab indexes compared with currentPosition; the CATEGORY_MODEL reply switches on WEEK_ID and
     * AIR_ID to choose which nearest park to route to.
     */
    private static final int TIME_ID = 0; //分时ID
    private static final int WEEK_ID = 1; //周租ID
    private static final int AIR_ID = 2; //机场ID
    /**
     * Action id of the return-area request sent by cityReturnListModel; its reply is handled by
     * the Get_RETURN_AREA case of loadNetData.
     */
    private static final int Get_RETURN_AREA = 1; //区域
    /**
     * Action ids below are passed to the model constructors and come back as the actionId argument
     * of loadNetData, which dispatches on them.
     */
    private static final int GET_GPS_CITY_INFO_MODEL = 0; // 每次定位时需要上传的，请求并获取城市信息,随后加载车辆
    private static final int GET_GPS_CITY_PARK_ID = 117;
    private static final int GET_CAR_LIST_MODEL = 4; // 获取城市可租车辆
    private static final int GET_WEEK_CR_LIST_MODEL = 6;
    private static final int GET_AIR_CR_LIST_MODEL = 9;
    private static final int GET_CAR_LIST_MAP = 7;
    private static final int SHOW_TIME_CAR_ONE = 7;

    /**
     * Action id of the order-list request; the status constants after it are order status codes
     * compared as strings with getOrderstatus in the order reply, and initStatus maps the same
     * numbers to status labels.
     */
    private static final int FLATER_CAR_ORDER = 5;//订单
    private static final int CATEGORY_MODEL = 8;
    private static final int WAIT_PAY = 30;
    private static final int ALREADY_COMLETE = 50;
    private static final int ALREADY_SEND_CAR = 20;
    private static final int WAIT_GET_CAR = 0;
    private static final int ALREADY_GET_CAR = 10;
    private static final int ALREADY_SCRAP = 40;

    /**
     * Action ids for the advert list, the map car list by visible parks and the company-customer
     * check.
     */
    private static final int ADVERTISEMENT_ACTION_ID = 16;
    private static final int GET_MAP_CAR_LIST = 17; // 地图获取某区域内的车辆
    private static final int IS_COMPANY = 18; //是否为企业用户
    private static final int GET_PAY_VALUE = 15390;
    /**
     * Message sent by the handler two seconds after the first back press to clear canExit.
     */
    private static final int MSG_EXIT = 111;
    public static final int AIR = 12;
    public static final int TIME = 11;
    public static final int WEEK = 13;
    private static final int GET_USER_INFO_AREA = 65554;
    private static final int GET_RECOMMOD_USER_INFO_AREA = 65555;
    /**
     * Together they define the hidden gesture on txt_test: COUNTS taps inside DURATION
     * milliseconds open SetUrlActivity.
     */
    static final int COUNTS = 5;
    static final long DURATION = 3000L;
    /**
     * Fill and stroke colors of the accuracy circle, passed to every MyLocationConfiguration built
     * in this class.
     */
    private static final int accuracyCircleFillColor = 370840312;
    private static final int accuracyCircleStrokeColor = 0;
    public ImageView imgGift;

    private TextView mNickName;

    Toolbar toolbar;
    MapView bMapView;
    public RecyclerView recyclerview;
    public RecyclerView recyclerviewTitle;
    private LinearLayoutManager linearLayoutManager;
    private HomeTitleTabRentalFragmentAdapter homeTabTitleAdapter;
    private BaiduMap baiduMap;
    public ImageButton btnShowLocation;
    public FrameLayout flRefreshMap;
    private ImageButton btnShowRefreshData;
    public View cheliang_margin_top;
    public ImageView imgHideCarPark, imgUseCarGuide, imgQuanJing, imgCheLiang;
    private LinearLayout llAccount, llMineOrder, llSetting, llMessage, llCoupon;//账户,订单偏好,消息
    private CircleImageView mPortrait;
    ImageView vipView;
    LinearLayout llvip;
    private TextView txtCall;
    private TextView txtUserType;
    public ImageView img_main_renzheng_bg;
    public ImageView ivCloseMap;

    /**
     * Selects which order item (0 time, 1 week, 2 air) onOrderClick, setCurrentOrder and
     * initStatus work with, and also gates the car list replies to position 0.
     */
    private int currentPosition = 0;

    /**
     * Set by setCurrentOrder and read by justHasPriceTitle, so setCurrentOrder has to run first
     * for the price recycler to be built.
     */
    private boolean isHasPriceTitle = false;
    private boolean isClickMarker = false;
    /**
     * Tracks whether park return areas are shown; flipped by the eye button in onClick together
     * with its icon.
     */
    private boolean isShowCarPark = true;
    /**
     * True only inside the two-second window after a first back press; justExit exits when it is
     * already true.
     */
    private boolean canExit;
    /**
     * Tap times for the hidden gesture, oldest first; starts as all zeros.
     */
    long[] mHits = new long[COUNTS];
    public ImageView tvRentalCar;
    public Button btnRentalCar;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity; it runs the delayed refresh, zoom, exit and login runnables and clears canExit on
     * MSG_EXIT.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT:
                    canExit = false;
                    break;
            }
        }
    };
    public LatLng latLng;
    public Marker myLocation;
    private BitmapDescriptor mCurrentMarker;
    public MapView mapView;
    public MainTabManager2 mainTabManager;
    private MyApplication mApplication;
    private MyLocationConfiguration config;
    private LocationClient mLocationClient;
    /**
     * Insertion-ordered maps; hashMap is cleared and handed to TimeRentalFragmentAdapter each time
     * initRecyclerView builds it.
     */
    HashMap<Integer, TitlePriceBean> hashMap = new LinkedHashMap<>();
    HashMap<Integer, TitleHomeTabBean> hashMapTab = new LinkedHashMap<>();
    public Sensor oritationSensor;
    public SensorManager sensorManager;
    /**
     * Only the first location fix recenters the map and may start the city lookup; later fixes
     * only move the location dot.
     */
    private boolean isFirstLocate = true;
    public ImageView ivSelectedPosition;
    //adapter
    public TimeRentalFragmentAdapter adapter;
    /**
     * Week and air park data and the nearest park of each; the nearest parks are the route targets
     * in the CATEGORY_MODEL reply.
     */
    private List<OpenParkBean.DataBean> listWeekPark, listAirPark;
    private OpenParkBean.DataBean minWeekDistance, minWeekAirDistance;
    private GetCanCarListBean.DataBean.ListBean minTimeDistance;
    /**
     * Active orders per tab; only timeItem is filled by the order reply, and resetOrderStatus
     * clears all three.
     */
    public OrderBean.DataEntity.ListEntity timeItem, weekItem, airItem;
    private String carid;
    private ShareCityBean shareCityBean;
    public RelativeLayout rlHasOrder;
    private CircleImageView circleImageView;
    private CircleImageView imghead;
    private View mMarkerLayout;
    public ImageView ivCar;
    private TextView txtTestPage;
    Button btnLogin;
    public RelativeLayout rlItem, llViewMap;
    public LinearLayout rlAdress, llBottomBtnLoc;
    private LinearLayout llDrawLayoutParent;
    public LinearLayout llHourLayout;
    private LinearLayout llUserGuide;
    public View llTabLine;
    public TextView tvOrderStatus, tvPrice;
    public FrameLayout flContentMap;
    public SlidingUpPanelLayout slidingLayout;
    LinearLayout dragview;
    public LinearLayout llRecommond;
    private LinearLayout llUserInvistingFriend;
    public TextView tvCarInfo;
    TextView tvAdressLocation;
    private ListView lvCityCarPark;
    private View view;
    public MenuItem itemMenu;
    public String mRequestParams;
    /**
     * City id from the reply to setCicyParkId; set to "" when the reply code is "10006".
     */
    private String newCityId;//接口返回的newCityId
    private String currentUrl;
    private ImageView mImgNoReadCount;
    private TextView mTvNoReadCount;

    /**
     * Lets other classes mark that a map marker was tapped.
     */
    public void setClickMarker(boolean clickMarker) {
        isClickMarker = clickMarker;
    }

    /**
     * Opens the screen for the active order of the current tab, or hides the banner when that tab
     * has none. For tabs 0 and 1 both the order id and the status must be non-empty; for tab 2
     * only the id is checked, and justWaitOrderStatus then opens the detail screen for an empty
     * status.
     */
    public void onOrderClick() {
        switch (currentPosition) {
            case 0: {
                if (timeItem != null) {
                    String orderId = timeItem.getId();
                    if (isNotEmpty(orderId)) {
                        String status = timeItem.getOrderstatus();
                        if (isNotEmpty(status)) {
                            justWaitOrderStatus(orderId, status);
                        }
                    }
                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
            }
            break;
            case 1: {
                if (weekItem != null) {

                    String orderId = weekItem.getId();
                    if (isNotEmpty(orderId)) {
                        String status = weekItem.getOrderstatus();
                        if (isNotEmpty(status)) {
                            justWaitOrderStatus(orderId, status);
                        }
                    }
                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
            }
            break;
            case 2: {
                if (airItem != null) {
                    String orderId = airItem.getId();
                    if (isNotEmpty(orderId)) {
                        String status = airItem.getOrderstatus();
                        justWaitOrderStatus(orderId, status);
                    }
                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
            }
            break;
        }

    }

    /**
     * Leaves full-screen info mode, hides the map info window and then derives the banner
     * visibility from the stored flag: "" or "1" hides img_main_renzheng_bg, any other value shows
     * it. The same rule is applied in bindView and on the "666" event.
     */
    public void onClickClose() {
        mainTabManager.setVisibleFullScreen(false);
        mainTabManager.hideInfoWindow();
        String isShow = UserData.getIsShowFirstMsg();
        if (isShow.equals("") || isShow.equals("1")) {
            img_main_renzheng_bg.setVisibility(View.GONE);
        } else {
            img_main_renzheng_bg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindView(View view) {

        imgGift = (ImageView) findViewById(R.id.iv_activities);
        imgGift.setOnClickListener(this);

        imgQuanJing = (ImageView) findViewById(R.id.iv_icon_quanjing);
        imgQuanJing.setOnClickListener(this);
        imgCheLiang = (ImageView) findViewById(R.id.iv_eye_cheliang);
        cheliang_margin_top = findViewById(R.id.cheliang_margin_top);
        imgCheLiang.setOnClickListener(this);
        // The drawer has to be found before setDrawLayoutListener and setDrawLayoutComp, since
        // both dereference mDrawerLayout.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawer_layout);
        setDrawLayoutListener();
        setDrawLayoutComp();
        img_main_renzheng_bg = (ImageView) findViewById(R.id.img_main_renzheng_bg);

        String isShow = UserData.getIsShowFirstMsg();
        if (isShow.equals("") || isShow.equals("1")) {
            img_main_renzheng_bg.setVisibility(View.GONE);
        } else {
            img_main_renzheng_bg.setVisibility(View.VISIBLE);
        }

        img_main_renzheng_bg.setOnClickListener(this);

        bMapView = (MapView) findViewById(R.id.map_view);
        //去掉百度地图缩放控件
        View child = bMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        btnShowLocation = (ImageButton) findViewById(R.id.btn_show_location);
        flRefreshMap = (FrameLayout) findViewById(R.id.fl_refresh_mapdata);
        btnShowRefreshData = (ImageButton) findViewById(R.id.btn_refresh_loc_data);
        tvRentalCar = (ImageView) findViewById(R.id.tv_rental_car);
        //hour
        llHourLayout = (LinearLayout) findViewById(R.id.ll_hour_layout);
        ivCar = (ImageView) findViewById(R.id.iv_car);
        tvCarInfo = (TextView) findViewById(R.id.tv_car_info);
        tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        tvPrice = (TextView) findViewById(R.id.tv_price);


        rlHasOrder = (RelativeLayout) findViewById(R.id.rl_has_order);
        //recyclelistview
        recyclerviewTitle = (RecyclerView) findViewById(R.id.recyclerview_title);

        rlItem = (RelativeLayout) findViewById(R.id.rl_item);
        //bottom view
        llTabLine = findViewById(R.id.ll_tab_line);
        //map
        flContentMap = (FrameLayout) findViewById(R.id.fl_content_map);
        llViewMap = (RelativeLayout) findViewById(R.id.ll_view_map);
        ivCloseMap = (ImageView) findViewById(R.id.iv_close_map);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        dragview = (LinearLayout) findViewById(R.id.dragview);
        ivSelectedPosition = (ImageView) findViewById(R.id.iv_selected_position);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        llBottomBtnLoc = (LinearLayout) findViewById(R.id.ll_bottom_btn_loc);
        tvAdressLocation = (TextView) findViewById(R.id.tv_adress_location);
        rlAdress = (LinearLayout) findViewById(R.id.rl_adress);
        // Tapping the active-order banner opens the unlock or detail screen for that order.
        rlHasOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderClick();
            }
        });
        // Closing the map card also hides the recommended-park list before collapsing the info
        // panel.
        ivCloseMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llRecommond.setVisibility(View.GONE);
                onClickClose();
            }
        });
        // Opens the city park screen centered on the shared map center; with no network or no
        // center yet only a toast is shown.
        rlAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable(getApplication())) {
                    toast(R.string.toast_net_error);
                    return;
                }
                if (MainTabManager2.center != null) {
                    CityCarParkActivity.skipCityCarActivity(MainActivity2.this, MainTabManager2.center.latitude, MainTabManager2.center.longitude);
                    overridePendingTransition(R.anim.slide_in_from_park_bottom, R.anim.myfadeout);
                } else {
                    toast("网络异常");
                }
            }
        });
        llRecommond = (LinearLayout) findViewById(R.id.ll_recomond_nearby_car);
        lvCityCarPark = (ListView) findViewById(R.id.lv_city_car_park);
        // Items whose vehicle count is "0" ignore taps. Otherwise the list is hidden, the park
        // bean is posted on EventBus (handled by onEventMainThread(OpenParkBean.DataBean), which
        // loads that park's cars) and branchId is set to the park id, the same value that handler
        // sets.
        lvCityCarPark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!"0".equals(localList.get(position).getVehicleNum())) {
                    llRecommond.setVisibility(View.GONE);
                    OpenParkBean.DataBean item = localList.get(position);
                    EventBus.getDefault().post(item);
                    branchId = localList.get(position).getId();
                }
            }
        });

    }

    /**
     * Finds the drawer entries inside mDrawerLayout, fills the hotline text and routes every
     * entry's click to onClick.
     */
    private void setDrawLayoutComp() {
        llDrawLayoutParent = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_draw_layout_parent);
        llAccount = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_member_management_account_new);
        llCoupon = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_member_management_coupon);
        llMineOrder = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_order);
        circleImageView = (CircleImageView) mDrawerLayout.findViewById(R.id.iv_member_management_portrait);
        llMessage = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_member_management_websiteletter);
        llSetting = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_user_setting);
        txtCall = (TextView) mDrawerLayout.findViewById(R.id.txt_one_user_call);
        txtCall = (TextView) mDrawerLayout.findViewById(R.id.txt_one_user_call);
        mImgNoReadCount = (ImageView) mDrawerLayout.findViewById(R.id.img_msg_no_read);
        mTvNoReadCount = (TextView) mDrawerLayout.findViewById(R.id.tv_no_read);
        txtCall.setText(UserData.getHotLine());
        llUserGuide = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_userinfo_zhinan);
        llUserInvistingFriend = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_invisting_friends);
        llUserInvistingFriend.setOnClickListener(this);
        txtTestPage=(TextView)mDrawerLayout.findViewById(R.id.txt_test);
        txtTestPage.setOnClickListener(this);
        mPortrait = (CircleImageView) mDrawerLayout.findViewById(R.id.iv_member_management_portrait);
        mNickName = (TextView) mDrawerLayout.findViewById(R.id.tv_member_management_nickname);
        vipView = (ImageView) mDrawerLayout.findViewById(R.id.iv_vip);
        txtUserType = (TextView) mDrawerLayout.findViewById(R.id.txt_user_type);
        llvip=(LinearLayout)mDrawerLayout.findViewById(R.id.ll_user_type);
        btnLogin=(Button) mDrawerLayout.findViewById(R.id.btn_login_confrim);
        btnLogin.setOnClickListener(this);

        llAccount.setOnClickListener(this);
        llCoupon.setOnClickListener(this);
        llMineOrder.setOnClickListener(this);
        circleImageView.setOnClickListener(this);
        llMessage.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        txtCall.setOnClickListener(this);
        llUserGuide.setOnClickListener(this);
    }
    /**
     * Refreshes the drawer for the stored user; a user id of "-1" is treated as logged out
     * throughout this class. For a logged-in company customer ("1") the label is set, the banner
     * hidden and the flag stored as "1"; user info is reloaded only while isFromCityPark is 0, and
     * no code here sets it back to 0 after a park or search event sets it to 1.
     */
    private void bindData(){
        if (!UserData.getUserID().equals("-1")){
            llvip.setVisibility(View.VISIBLE);
            if (UserData.getIsCompany().equals("1")){ //企业会员
                vipView.setVisibility(View.GONE);
                txtUserType.setText("企业会员");
                img_main_renzheng_bg.setVisibility(View.GONE);
                UserData.setIsShowFirstMsg("1");
            }
            mNickName.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            //重新解析数据
            if (isFromCityPark == 0){
                getUserInfo(GET_USER_INFO_AREA);
            }
        }else {
            img_main_renzheng_bg.setVisibility(View.GONE);
            llvip.setVisibility(View.GONE);
            mNickName.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Requests the stored user's profile; the reply is handled by the GET_USER_INFO_AREA case (or
     * GET_RECOMMOD… ids are not involved), which fills the drawer and the verification banner.
     */
    private void getUserInfo(int actionId) {
        RequestMap requestMap = new RequestMap();
        String userId = UserData.getStrUserID();
        requestMap.put("id", userId);
        requestMap.put("token", MD5.getToken("/customer/findUser", requestMap));
        new MemberManagermentModel(this, requestMap, actionId);
    }

    /**
     * Binds the guide and park-visibility buttons on the map to onClick.
     */
    private void initMapClickView() {
        imgUseCarGuide = (ImageView) findViewById(R.id.iv_icon_about);
        imgUseCarGuide.setOnClickListener(this);
        imgHideCarPark = (ImageView) findViewById(R.id.iv_eye_open);
        imgHideCarPark.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_member_management_coupon) {
            String userId = UserData.getUserID();
            if (!"-1".equals(userId)) {
                gotoActivity(CouponActivity.class);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.ll_order) {
            String userId = UserData.getUserID();
            if (!"-1".equals(userId)) {
                gotoActivity(OrderListActivity.class);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.iv_member_management_portrait) {
            String userId = UserData.getUserID();
            if (!"-1".equals(userId)) {
                gotoActivity(UserInfoActivity.class);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.ll_member_management_websiteletter) {
            String userId = UserData.getUserID();
            if (!"-1".equals(userId)) {
                gotoActivity(WebsiteLetterActivity.class);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.ll_user_setting) {
            String userId = UserData.getUserID();
            if (!"-1".equals(userId)) {
                gotoActivity(SettingActivity.class);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.txt_one_user_call) {
            callPhone();
        } else if (v.getId() == R.id.ll_member_management_account_new) {
            String userId = UserData.getUserID();
            if (!"-1".equals(userId)) {
                gotoActivity(AccountActivity.class);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.iv_activities) {
            // The gift icon asks for the advert list again, this time with a progress dialog, and
            // needs a network connection.
            if (!isNetworkAvailable(getApplication())) {
                toast(R.string.toast_net_error);
                return;
            }
            initGetAdverise(true);
        } else if (v.getId() == R.id.iv_icon_about || v.getId() == R.id.ll_userinfo_zhinan) {
            // Besides opening the guide, records the click in MyApplication.IsGuideClick.
            String userId = UserData.getUserID();
            if (!"-1".equals(userId)) {
                gotoActivity(CustomerGuideActivity.class);
                MyApplication.IsGuideClick = "1";
                overridePendingTransition(R.anim.slide_in_from_park_bottom, R.anim.myfadeout);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.iv_eye_open) {
            // The park toggle does nothing until the tab manager exists; each tap flips between
            // hiding and showing the return areas and swaps the icon.
            if (mainTabManager == null) {
                return;
            }
            if (isShowCarPark) {
                mainTabManager.hideParkAreas();
                imgHideCarPark.setImageResource(R.drawable.icon_biyan);
                isShowCarPark = false;
            } else {
                mainTabManager.showParkAreas();
                isShowCarPark = true;
                imgHideCarPark.setImageResource(R.drawable.icon_chakan);
            }
        } else if (v.getId() == R.id.iv_icon_quanjing) {
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.toast_net_error);
                return;
            }

            // urls is filled by onEventMainThread(List<String>) and carurls by
            // onEventMainThread(String[]); an empty list opens no viewer.
            if (urls != null && urls.size() > 0) {

                ImageMagnifyUtils myImageDialog = new ImageMagnifyUtils(this, R.style.activityAnimation, urls, "1");//1：代表网点 2：代表车辆
                myImageDialog.show();
            }


        } else if (v.getId() == R.id.iv_eye_cheliang) {
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.toast_net_error);
                return;
            }


            if (carurls != null && carurls.size() > 0) {

                ImageMagnifyUtils myImageDialog = new ImageMagnifyUtils(this, R.style.activityAnimation, carurls, "2");//1：代表网点 2：代表车辆
                myImageDialog.show();
            }

        } else if (v.getId()==R.id.btn_login_confrim){
            gotoActivity(LoginActivity.class);
        }else if (v.getId()==R.id.txt_test){
            // 记录最近几次点击的时间
            System.arraycopy(mHits,1, mHits,0, mHits.length-1);
            mHits[mHits.length-1] = SystemClock.uptimeMillis();
            // 判断这5次点击的时间
            if (mHits[0] >= (SystemClock.uptimeMillis()-DURATION)) {
                gotoActivity(SetUrlActivity.class);
            }
        }else if (v.getId() == R.id.ll_invisting_friends) {
            if (!"-1".equals(UserData.getUserID())) {
                gotoActivity(InviteFriendsActivity.class);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (v.getId() == R.id.img_main_renzheng_bg) {
            if (!"-1".equals(UserData.getUserID())) {
                gotoActivity(UserInfoActivity.class);
            } else {
                gotoActivity(LoginActivity.class);
            }
        }
    }
    /**
     * Shows a confirm dialog with the hotline from the version info; the right button opens the
     * dialer with that number through ACTION_DIAL, and any exception while starting it shows a
     * toast asking the user to dial by hand.
     */
    private void callPhone() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContent("拨打客服热线 : " + UserData.getVersionInfoMsg("customerHotline"));
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("拨打", () -> {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + UserData.getVersionInfoMsg("customerHotline")));
                startActivity(intent);
            } catch (Exception e) {
                toast("请手动拨打客服电话！");
            }
        });
        dialog.show();
    }

    // 开启或者关闭抽屉
    private void toggle() {
        int drawerLockMode = mDrawerLayout.getDrawerLockMode(Gravity.START);
        if (mDrawerLayout.isDrawerVisible(Gravity.START)
                && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            mDrawerLayout.openDrawer(Gravity.START);
            llDrawLayoutParent.startLayoutAnimation();
            bindData();
        }
    }
    private DrawerLayout mDrawerLayout;
    private void setDrawLayoutListener() {
        // Of the drawer callbacks, only onDrawerOpened has an effect: it refreshes the drawer
        // through bindData.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (drawerView.getTag().equals("left")) {

                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                bindData();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                //Called when the drawer motion state changes. The new state will be one of STATE_IDLE, STATE_DRAGGING or STATE_SETTLING.
            }
        });
    }
    /**
     * The no-argument form required by IBindView has no body; binding happens in bindView(View).
     */
    @Override
    public void bindView() {

    }

    /**
     * Park id sent with getRentalCarListModel: set to "" by the rental button and to the chosen
     * park's id by park events.
     */
    private String branchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: layout, views, map and tab manager come before the marker and order
        // views, which read baiduMap and mainTabManager.
        super.onCreate(savedInstanceState);//

        mApplication = (MyApplication) getApplication();
        // 设置取个性化地图
        CustomMapManager.setMapCustomFile(this);

        // API 23 and up use the new layout with a colored status bar; API 19 and below use the
        // second layout without one; API 21 and 22 use the second layout with the colored status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SetStatusBarColor();//android 4.4以上设置状态栏背景色
            setContentView(R.layout.fragment_basehome_rental_new);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {//4.4
            setContentView(R.layout.fragment_basehome_rental_new2);
        } else {
            SetStatusBarColor();
            setContentView(R.layout.fragment_basehome_rental_new2);
        }

        // Screen size is stored in MyApplication before any view that may read it is bound.
        MyApplication.screenHeight = ScreenUtils.getScreenHeight(this);
        MyApplication.screenWidth = ScreenUtils.getScreenWidth(this);
        bindView(view);
        // Callers can pass notShowAdverise=true to skip the start-up advert request.
        boolean notShowAdverise = getIntent().getBooleanExtra("notShowAdverise", false);
        if (!notShowAdverise) {
            initGetAdverise(false);
        }
        // The one-tap rental button needs a network and a saved city; it clears branchId and sets
        // isClickWangD to 0 so the rental is not tied to a park, then requests cars with a dialog.
        // The GET_CAR_LIST_MODEL reply calls reantalCar.
        tvRentalCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable(getApplication())) {
                    toast(R.string.toast_net_error);
                    return;
                }

                if (!UserData.getCityId().equals("")) {
                    isClickWangD = 0;
                    branchId = "";
                    img_main_renzheng_bg.setVisibility(View.GONE);
                    getRentalCarListModel(UserData.getCityId(), true);
                }
            }
        });
        // Everything that uses baiduMap depends on this block; with no MapView baiduMap stays
        // null.
        if (bMapView != null) {
            bMapView.showZoomControls(false);//隐藏缩放控件
            bMapView.setLogoPosition(LogoPosition.logoPostionRightBottom);

            baiduMap = bMapView.getMap();
            // Once the map is loaded, the scale bar is placed 2 px above the bottom edge (map
            // height 1600 and scale height 40 give y = 1558) and the return areas of the saved
            // city are requested.
            baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    bMapView.setVisibility(View.VISIBLE);
                    int sHeight = bMapView.getScaleControlViewHeight();
                    int mapHeight = bMapView.getHeight();
                    bMapView.setScaleControlPosition(new Point(0, mapHeight - sHeight - 2));
                    String cityId = UserData.getCityId();
                    if (isNotEmpty(cityId)) {
                        cityReturnListModel(cityId);
                    }
                }
            });
        }
        // The toolbar must be the support action bar before getSupportActionBar is used for the
        // menu icon; it is then hidden.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        setToolbarVisable(View.GONE);
        mainTabManager = MainTabManager2.getMainTabManager(this);
        // cityList is not yet set here on a fresh start, so the city list is fetched; any non-null
        // list, even an empty one, is passed on as is.
        if (null != cityList && cityList.size() >= 0) {
            mainTabManager.setCityList(cityList);//设置城市列表
        } else {
            setCityModle();
        }
        // Hands the map and initial tab state to the shared manager and registers its panel and
        // camera-change listeners.
        mainTabManager.setBaiduMap(baiduMap);
        mainTabManager.setCurrentPosition(currentPosition);
        mainTabManager.setShowPriceFunction(false);
        mainTabManager.setShowPannel(false);
        mainTabManager.addPannelListener();
        mainTabManager.setAddMapCamerChange();
        // Builds the location marker; it needs baiduMap, so it must follow the map setup above.
        intMarkerView();
        initMapClickView();
        setCurrentOrder();
        justHasPriceTitle();//是否含有标题栏
        bindListener();
        refreshdListener();
        // Only builds the location client; fixes start in onResume once permission is held.
        initLocation();
        MapView.setMapCustomEnable(true);

    }

    /**
     * Location fixes are requested in bd09ll coordinates every 5000 ms with GPS and address, so
     * onReceiveLocation runs repeatedly and getCity can be read from each fix.
     */
    private void initLocation() {
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        option.setScanSpan(5000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setLocationNotify(false);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        mLocationClient.setLocOption(option);
    }

    /**
     * Reapplies the location dot on each resume. A stored picture that is empty or equal to the
     * bare IMAGE_URL (the value saved when the portrait load fails) hides imghead; otherwise the
     * picture is loaded into it and the configuration is set once the bitmap is ready. Both paths
     * set the same dingwei icon and colors.
     */
    private void initMarker() {

        String url = UserData.getUserPic();
        if (!AbstractApi.IMAGE_URL.equals(url) && !TextUtils.isEmpty(url)) {
            imghead.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .placeholder(R.drawable.icon_gray_car_ufo)
                    .error(R.drawable.icon_gray_car_ufo)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imghead.setImageBitmap(resource);
                            mCurrentMarker = BitmapDescriptorFactory
                                    .fromResource(R.drawable.dingwei);
                            config = new MyLocationConfiguration(
                                    MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker
                                    , accuracyCircleFillColor, accuracyCircleStrokeColor);

                            baiduMap.setMyLocationConfiguration(config);
                        }
                    });


        } else {
            imghead.setVisibility(View.GONE);
            mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.dingwei);
            config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker
                    , accuracyCircleFillColor, accuracyCircleStrokeColor);

            baiduMap.setMyLocationConfiguration(config);
        }
    }

    /**
     * Inflates the marker layout and keeps its head image view for initMarker. Sex "0", "1" and
     * "2" pick the background; any other value keeps the layout's own. Then sets the default
     * location configuration on the map.
     */
    private void intMarkerView() {

        mMarkerLayout = LayoutInflater.from(this).inflate(R.layout.mark_location_layout, null);
        imghead = (CircleImageView) mMarkerLayout.findViewById(R.id.img_mark_user_head);
        ImageView imgbg = (ImageView) mMarkerLayout.findViewById(R.id.img_mark_location_bg);
        String sex = UserData.getUserSex();
        if ("0".equals(sex)) {
            imgbg.setImageResource(R.drawable.mark_location_nomale);
        } else if ("1".equals(sex)) {
            imgbg.setImageResource(R.drawable.mark_location_male);
        } else if ("2".equals(sex)) {
            imgbg.setImageResource(R.drawable.mark_location_female);
        }
        mMarkerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.dingwei);
        config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker
                , accuracyCircleFillColor, accuracyCircleStrokeColor);

        baiduMap.setMyLocationConfiguration(config);
    }

    /**
     * Resolves the theme's actionBarSize and converts it to pixels, for example 56dp at density 3
     * gives 168; it returns 0 when the attribute does not resolve.
     */
    private int getToolBarheight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    /**
     * 一键租车的逻辑
     */
    public void reantalCar() {
        if (mainTabManager.getCenter() == null) {
            MainTabManager2.center = baiduMap.getMapStatus().target;
            setGpsLocalModel(String.valueOf(MainTabManager2.center.latitude), String.valueOf(MainTabManager2.center.longitude));
            toRentCar = true;
            dismissDialog();
        } else {
            mainTabManager.rentalTimeCar(isClickWangD);//1:代表网点
        }
    }


    /**
     * Builds the price strip only when setCurrentOrder has marked the current tab as having one.
     */
    private void justHasPriceTitle() {
        if (hasPriceTitle()) {
            initRecyclerView();
        }
    }


    /**
     * Clears the shared map before the new adapter is given it with the five fixed price entries.
     */
    private void initRecyclerView() {
        //recyclerview
        initRecyViewManager(recyclerview);
        if (!hashMap.isEmpty()) {
            hashMap.clear();
        }
        adapter = new TimeRentalFragmentAdapter(this, initData(), hashMap);
        recyclerview.setAdapter(adapter);

    }

    /**
     * 设置横向的布局管理器
     *
     * @param recycleView
     */
    private void initRecyViewManager(RecyclerView recycleView) {
        // A new horizontal linear manager is created for each call.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置横向
        recycleView.setLayoutManager(linearLayoutManager);//这里用线性显示

    }

    /**
     * Location of the last search result; read when the GET_GPS_CITY_PARK_ID reply arrives to ask
     * for nearby parks.
     */
    private LatLng tempSearchLocation;
    /**
     * Lets the first setGpsLocalModel call with a saved city load the map car list once before the
     * city lookup answers.
     */
    boolean isFirst = true;

    /**
     * 获取当前城市Id
     *
     * @param latitude
     * @param longitude
     */
    public void setGpsLocalModel(String latitude, String longitude) {
        Log.d(TAG, "setGpsLocalModel");
        if (!UserData.getCityId().equals("") & isFirst) {
            isFirst = false;
            getRentalCarListMap(UserData.getCityId(), false);
        }
        RequestMap requestMap = new RequestMap();
        requestMap.put("lat", latitude);
        requestMap.put("lng", longitude);
        requestMap.put("token", MD5.getToken("/city/gpsCity", requestMap));
        new GpsModel(this, requestMap, GET_GPS_CITY_INFO_MODEL);
    }


    /**
     * Same city endpoint as setGpsLocalModel but with GET_GPS_CITY_PARK_ID, so the reply fetches
     * recommended parks around tempSearchLocation instead of saving the city.
     */
    public void setCicyParkId(String latitude, String longitude) {
        Log.d(TAG, "setCicyParkId. latitude=" + latitude + "， longitude=" + longitude);
        RequestMap requestMap = new RequestMap();
        requestMap.put("lat", latitude);
        requestMap.put("lng", longitude);
        requestMap.put("token", MD5.getToken("/city/gpsCity", requestMap));
        new GpsModel(this, requestMap, GET_GPS_CITY_PARK_ID);
    }

    private List<String> urls = new ArrayList<>();
    private List<String> carurls = new ArrayList<>();

    /**
     * Sends the manager's center, else the last fix, else no coordinates at all; isShowDialog is
     * not read. Marks the car load unfinished until the GET_CAR_LIST_MAP reply.
     */
    public void getRentalCarListMap(String cityId, boolean isShowDialog) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("cityId", cityId);
        LatLng centerLatLng = mainTabManager.getCenter();
        if (centerLatLng != null) {
            requestMap.put("latitude", String.valueOf(centerLatLng.latitude));
            requestMap.put("longitude", String.valueOf(centerLatLng.longitude));
        } else if (MyApplication.latLng != null) {
            requestMap.put("latitude", String.valueOf(MyApplication.latLng.latitude));
            requestMap.put("longitude", String.valueOf(MyApplication.latLng.longitude));
        }

        requestMap.put("token", MD5.getToken("/vehicle/canRentCarList2", requestMap));
        mainTabManager.setGetCarFinish(false);
        new GetCanCarListModel(this, requestMap, GET_CAR_LIST_MAP);
    }

    /**
     * Parks whose markers are on screen, rebuilt by every getCarListModel call.
     */
    List<GetMapCarListBean.DataBean.ParkingListBean> parkingListBeens = new ArrayList<>();
    /**
     * 1 while the refresh icon spins for a user refresh; the GET_MAP_CAR_LIST reply stops the spin
     * and resets it to 0.
     */
    private int isRefreshflag = 0;

    /**
     * Collapses the info panel and reloads the cars and parks in the visible map area.
     */
    public void setRefreshSwitchModel(String cityId) {
        mainTabManager.setVisibleFullScreen(false);
        isRefreshflag = 0;
        getCarListModel(cityId, isRefreshflag);
    }

    /**
     * Set when a rental waits for the city and car lookups; consumed by the GET_MAP_CAR_LIST
     * reply.
     */
    boolean toRentCar = false;

    /**
     * Asks for image type "2" adverts; the network dialog is shown only when the user tapped the
     * gift icon.
     */
    private void initGetAdverise(boolean showDialog) {
        RequestMap requestMap = new RequestMap();
        if (showDialog) {
            requestMap.setShowNetDialog(this);
        }
        requestMap.put("imagesType", "2");
        requestMap.put("token", MD5.getToken("/advertisement/advertisementList", requestMap));
        new AdveriseModel(this, requestMap, ADVERTISEMENT_ACTION_ID);
    }

    /**
     * Above zoom 15.97 it asks for cars (isOnlyShowPark "0"), at or below it only parks ("1"):
     * zoom 16 gives "0", zoom 15 gives "1". The reply applies the same threshold when drawing.
     */
    private void  getCarListModel(String cityId, int flag) {
        RequestMap requestMap = new RequestMap();
        try {
            if (baiduMap.getMapStatus().zoom > 15.97f) {
                requestMap.put("isOnlyShowPark", "0");
            } else {
                requestMap.put("isOnlyShowPark", "1");
            }
            // Cleared before collecting so only parks visible now are sent.
            parkingListBeens.clear();
            if (null != baiduMap) {
                Projection projection = baiduMap.getProjection();
                if (projection != null) {
                    LatLng rt = BaiduMapUtils.getRightTopLatLng(projection, this);
                    LatLng lb = BaiduMapUtils.getLeftBottomLatLng(projection, this);
                    LatLngBounds latLngBounds = new LatLngBounds.Builder().include(rt)
                            .include(lb).build();
                    // Markers inside the screen bounds, built from the right-top and left-bottom
                    // corners, are looked up in the manager's park-marker map; each marker that is
                    // a park adds its bean once, and an empty park map adds nothing.
                    List<Marker> markers = baiduMap.getMarkersInBounds(latLngBounds);
                    if (null != markers) {
                        HashMap<Marker, GetMapCarListBean.DataBean.ParkingListBean> parkMarkers = mainTabManager.getParkMarkers();
                        for (int i = 0; i < markers.size(); i++) {
                            Marker marker = markers.get(i);
                            for (int j = 0; j < parkMarkers.size(); j++) {
                                GetMapCarListBean.DataBean.ParkingListBean bean = parkMarkers.get(marker);
                                if (null != bean) {
                                    parkingListBeens.add(bean);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (parkingListBeens.isEmpty()) {
                requestMap.put("parks", "");
                requestMap.put("brands", "");
            } else {
                StringBuffer pBuffer = new StringBuffer();
                StringBuffer bBuffer = new StringBuffer();
                // Parks of type 0 go to "parks", any other type to "brands", each joined with
                // commas and the trailing comma cut: ids 3 and 8 of type 0 and 5 of type 1 give
                // parks "3,8" and brands "5".
                for (GetMapCarListBean.DataBean.ParkingListBean park : parkingListBeens) {
                    if (park.getParktype() == 0) {
                        pBuffer.append(park.getId()).append(",");
                    } else {
                        bBuffer.append(park.getId()).append(",");
                    }
                }
                if (pBuffer.length() == 0) {
                    requestMap.put("parks", "");
                } else {
                    requestMap.put("parks", pBuffer.substring(0, pBuffer.length() - 1));
                }

                if (bBuffer.length() == 0) {
                    requestMap.put("brands", "");
                } else {
                    requestMap.put("brands", bBuffer.substring(0, bBuffer.length() - 1));
                }
            }

        } catch (Exception e) {
            requestMap.put("parks", "");
            requestMap.put("brands", "");
            e.printStackTrace();
        } finally {
            // The finally block adds the city, signs and sends the request in every case, so a
            // failure while collecting parks still produces a request.
            requestMap.put("cityId", cityId);
            requestMap.put("token", MD5.getToken("/vehicle/canRentCars2", requestMap));
            new GetMapCarListModel(this, requestMap, GET_MAP_CAR_LIST);
        }
    }

    /**
     * 0 when renting from the rental button, 1 when a park was chosen; passed to rentalTimeCar and
     * showCarOrPoarInfo.
     */
    private int isClickWangD;

    /**
     * Both callers set branchId right before calling; the GET_CAR_LIST_MODEL reply fills the
     * manager and runs reantalCar, and onErrorCallBack releases the dialog on failure.
     */
    public void getRentalCarListModel(String cityId, boolean isShowDialog) {
        RequestMap requestMap = new RequestMap();
        if (isShowDialog) {
            showDialog(this, true, "正在获取车辆信息...");
        }
        requestMap.put("cityId", cityId);
        requestMap.put("branchId", branchId);
        requestMap.put("token", MD5.getToken("/vehicle/canRentCarList2", requestMap));
        mainTabManager.setGetCarFinish(false);
        new GetCanCarListModel(this, requestMap, GET_CAR_LIST_MODEL);
    }

    /**
     * Five fixed price entries of 9, 15, 19, 25 and 29, each for 30 minutes.
     */
    private List<TitlePriceBean> initData() {
        List<TitlePriceBean> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            TitlePriceBean item = new TitlePriceBean();
            switch (i) {
                case 0:
                    item.setMoney("9");
                    item.setTime("30分钟");
                    break;
                case 1:
                    item.setMoney("15");
                    item.setTime("30分钟");
                    break;
                case 2:
                    item.setMoney("19");
                    item.setTime("30分钟");
                    break;
                case 3:
                    item.setMoney("25");
                    item.setTime("30分钟");
                    break;
                case 4:
                    item.setMoney("29");
                    item.setTime("30分钟");
                    break;
            }
            list.add(item);
        }
        return list;
    }

    public boolean hasPriceTitle() {
        return isHasPriceTitle;
    }

    /**
     * Forwards the permission result so the PermissionsResultAction given in onResume gets its
     * onGranted or onDenied call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle("");
        if (bMapView != null)
            bMapView.onResume();
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            mainTabManager.setVisibleFullScreen(false);
        } else {
            mainTabManager.setVisibleFullScreen(true);
        }
        boolean hasPermission = PermissionsManager.getInstance().hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasPermission) {
            startLocation();
            isHasLocationPermission = true;
        } else {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    startLocation();
                    isHasLocationPermission = true;
                }

                @Override
                public void onDenied(String permission) {
                    toast("需要定位权限才能订车");
                }
            });
        }


        // Called on each resume so a changed profile picture reaches the location marker.
        initMarker();
        // Clears the order banner and asks for the active orders; that reply may open another
        // screen and finish this one.
        setSelectOrderModel(FLATER_CAR_ORDER);
        //判断城市信息
        String cityId = UserData.getCityId();
        // Map data is reloaded only when a city is saved and the info panel is hidden, so an open
        // panel keeps its data.
        if (isNotEmpty(cityId)) {
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                setRefreshSwitchModel(cityId);
            }
        }
        String userID = UserData.getUserID();
        if (!TextUtils.equals(userID, "-1")) {
            getUserIsCompany(userID);
        }
        bindData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bMapView != null)
            bMapView.onPause();
        stopLocation();

        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            mainTabManager.setVisibleFullScreen(false);
            mainTabManager.hideInfoWindow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ivCloseMap.setVisibility(View.GONE);
        llRecommond.setVisibility(View.GONE);
        onClickClose();
    }

    /**
     * Unregisters the listener so no fixes arrive while paused; onDestroy calls this again after
     * onPause.
     */
    private void stopLocation() {
        mLocationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mLocationClient.unRegisterLocationListener(this);
    }

    /**
     * The listener is registered again because stopLocation removed it.
     */
    private void startLocation() {
        baiduMap.setMyLocationEnabled(true);
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocation();
        if (bMapView != null) {
            bMapView.onDestroy();
            bMapView = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The locate button bounces the center pin up 50 px and back over 1000 ms, reloads order and
     * map data and zooms to the last fix.
     */
    protected void bindListener() {
        btnShowLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator.ofFloat(ivSelectedPosition, "translationY", 0, -50, 0, 0).setDuration(1000).start();
                resetRefresh();
                mapAnimate(MyApplication.latLng);
            }
        });
    }

    /**
     * The refresh button bounces the pin, moves to the stored template location or else the last
     * fix and, with a saved city, spins the icon while reloading cars. The spin is stopped after
     * 3000 ms even if no reply came.
     */
    protected void refreshdListener() {
        btnShowRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator.ofFloat(ivSelectedPosition, "translationY", 0, -50, 0, 0).setDuration(1000).start();
                if (MyApplication.TemplatLng == null) {
                    mapAnimate(MyApplication.latLng);
                } else {
                    mapAnimate(MyApplication.TemplatLng);
                }
                String cityId = UserData.getCityId();
                if (isNotEmpty(cityId)) {
                    startRefresh();
                    isRefreshflag = 1;
                    getCarListModel(cityId, 1);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopRefresh();
                    }
                }, 3000);
            }
        });
    }

    /**
     * Works only once a fix exists, even when a different target is passed: zooms to 16, then
     * after 600 ms back to 15 on the same target, giving a short zoom bounce.
     */
    private void mapAnimate(LatLng latlng) {
        if (MyApplication.latLng != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latlng).zoom(16);
            baiduMap.animateMapStatus(
                    MapStatusUpdateFactory.newMapStatus(builder.build()));

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(latlng).zoom(15);
                    baiduMap.animateMapStatus(
                            MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }, 600);
        }
    }

    /**
     * Applies a linear interpolator so the refresh icon spins at a steady rate.
     */
    private void startRefresh() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_data);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            btnShowRefreshData.startAnimation(operatingAnim);
        }
    }


    private void stopRefresh() {
        btnShowRefreshData.clearAnimation();
    }

    /**
     * Clears the drawn route, reloads the order and map data, and recenters at zoom 15 only when
     * location permission is held and a fix exists; without permission a toast is shown instead.
     */
    private void resetRefresh() {
        mainTabManager.removeLine();
        refreshOrder();

        String cityId = UserData.getCityId();
        if (isNotEmpty(cityId)) {
            setRefreshSwitchModel(cityId);
        }

        if (!isHasLocationPermission){
            toast("需要定位权限才能订车");
            return;
        }
        if (MyApplication.latLng != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(MyApplication.latLng).zoom(15);
            baiduMap.animateMapStatus(
                    MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Status "0" opens the unlock screen; any other value, including empty, opens the order detail
     * screen.
     */
    private void justWaitOrderStatus(String orderId, String status) {
        if (isNotEmpty(status) && status.equals("0")) {

            UnlockActivity.skipToActivity(MainActivity2.this, orderId);
        } else {
            OrderDetailActivity.skipToActivity(MainActivity2.this, orderId, false);
        }
    }


    /**
     * Same order request as setSelectOrderModel but without clearing the banner first. orderStatus
     * is put after getToken has been called with the map.
     */
    private void refreshOrder() {
        RequestMap requestMap = new RequestMap();
        if (!UserData.getUserID().equals("-1")) {
            requestMap.put("customerId", UserData.getUserID());
            requestMap.put("token", MD5.getToken("/order/getOrderList", requestMap));
            requestMap.put("orderStatus", "1");
            new OrderModel(this, requestMap, FLATER_CAR_ORDER);
        }
    }

    /**
     * 获取用户租车的状态
     */
    public void setSelectOrderModel(int model) {
        resetOrderStatus();
        RequestMap requestMap = new RequestMap();
        if (!UserData.getUserID().equals("-1")) {
            requestMap.put("customerId", UserData.getUserID());
            requestMap.put("token", MD5.getToken("/order/getOrderList", requestMap));
            requestMap.put("orderStatus", "1");
            new OrderModel(this, requestMap, model);
        }
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        dismissDialog();
        switch (actionId) {
            // A city different from the saved one triggers the return-area request. With both id
            // and name present the city is saved and cars are loaded for it; code "10006" instead
            // clears the saved city and the cars on the map.
            case GET_GPS_CITY_INFO_MODEL:
                GpsCityBean getCityCarInfo = (GpsCityBean) data;
                if (getCityCarInfo != null) {
                    if (getCityCarInfo.getCode().equals("10000")) {
                        GpsCityBean.DataEntity cityInfo = getCityCarInfo.getData();
                        String cityId = cityInfo.getId();
                        String cityName = cityInfo.getCityName();
                        String oldCityId = UserData.getCityId();
                        if (!TextUtils.equals(cityId, oldCityId)) {
                            cityReturnListModel(cityId);
                        }
                        if (!TextUtils.isEmpty(cityId) && isNotEmpty(cityName)) {
                            if (null == shareCityBean) {
                                shareCityBean = new ShareCityBean();
                            }
                            shareCityBean.setCityName(cityName);
                            shareCityBean.setCityId(cityId);
                            UserData.saveCity(shareCityBean);
                            //获取城市信息
                            isRefreshflag = 0;
                            getCarListModel(cityId, 0);
                        }
                    } else {
                        if (TextUtils.equals(getCityCarInfo.getCode(), "10006")) {
                            ShareCityBean shareCityBean1 = new ShareCityBean();
                            shareCityBean1.setCityId("");
                            shareCityBean1.setCityName("");
                            UserData.saveCity(shareCityBean1);
                            mainTabManager.setListCars(null);
                        }
                    }
                }
                break;
            // Handled only on tab 0. Cars with an empty latitude or longitude are removed through
            // the iterator, which allows removal during the loop; the rest go to the manager, the
            // can-order flag is saved and reantalCar continues the rental.
            case GET_CAR_LIST_MODEL:
                //显示车辆上去
                mainTabManager.setGetCarFinish(true);
                if (currentPosition == 0) {
                    mainTabManager.setSelectionTimeItem(null);
                    GetCanCarListBean canCar = (GetCanCarListBean) data;
                    if (canCar == null) {
                        dismissDialog();
                        return;
                    }
                    if ("10000".equals(canCar.getCode())) {
                        GetCanCarListBean.DataBean dataCar = canCar.getData();
                        if (null == dataCar) {
                            dismissDialog();
                            return;
                        }
                        List<GetCanCarListBean.DataBean.ListBean> listCars = dataCar.getList();
                        for (Iterator<GetCanCarListBean.DataBean.ListBean> iterator = listCars.iterator();
                             iterator.hasNext(); ) {
                            GetCanCarListBean.DataBean.ListBean bean = iterator.next();
                            if (TextUtils.isEmpty(bean.getLatitude()) || TextUtils.isEmpty(bean.getLongitude())) {
                                Log.w(TAG, "GET_CAR_LIST_MODEL remove empty LatLng. " + bean.getCarAddress());
                                iterator.remove();
                            }
                        }
                        mainTabManager.setListCars(listCars);
                        UserData.saveUserCanrentCar(dataCar.getIsCanOrder());
                        reantalCar();
                    } else {
                        dismissDialog();
                        toast(canCar.getMessage());
                    }
                }
                break;

            // Same reply shape as GET_CAR_LIST_MODEL but the list is used without filtering and no
            // rental follows.
            case GET_CAR_LIST_MAP:
                mainTabManager.setGetCarFinish(true);
                if (currentPosition == 0) {
                    mainTabManager.setSelectionTimeItem(null);
                    GetCanCarListBean mapcars = (GetCanCarListBean) data;
                    if (mapcars == null) {
                        dismissDialog();
                        return;
                    }
                    if ("10000".equals(mapcars.getCode())) {
                        GetCanCarListBean.DataBean dataCar = mapcars.getData();
                        if (null == dataCar) {
                            dismissDialog();
                            return;
                        }
                        List<GetCanCarListBean.DataBean.ListBean> listCars = dataCar.getList();
                        mainTabManager.setListCars(listCars);
                    } else {
                        dismissDialog();
                        toast(mapcars.getMessage());
                    }
                }
                break;
            // Scans the active orders in order. The first with status 0 opens unlock, 10 opens
            // detail, and 30 or 20 opens the return-photo screen when return photos are switched
            // on ("1") or else the pay screen; each cancels pending requests, finishes this
            // activity and stops the scan. Other statuses with reserve flag "0" become timeItem,
            // so a later one overwrites an earlier one.
            case FLATER_CAR_ORDER: {
                OrderBean orderBean = (OrderBean) data;
                if (orderBean.getCode().equals("10000")) {
                    OrderBean.DataEntity entity = orderBean.getData();
                    if (entity != null) {
                        List<OrderBean.DataEntity.ListEntity> localList = entity.getList();
                        if (localList != null && localList.size() > 0) {
                            int size = localList.size();
                            for (int i = 0; i < size; i++) {
                                OrderBean.DataEntity.ListEntity local = localList.get(i);
                                if (String.valueOf(WAIT_GET_CAR).equals(local.getOrderstatus())) {
                                    cancelAllRequest();
                                    UnlockActivity.skipToActivity(this, local.getId());
                                    finish();
                                    break;
                                } else if (String.valueOf(ALREADY_GET_CAR).equals(local.getOrderstatus())) {
                                    cancelAllRequest();
                                    OrderDetailActivity.skipToActivity(this, local.getId(), false);
                                    finish();
                                    break;
                                } else if (String.valueOf(WAIT_PAY).equals(local.getOrderstatus())
                                        || String.valueOf(ALREADY_SEND_CAR).equals(local.getOrderstatus())) {
                                    cancelAllRequest();
                                    String isPhoto = UserData.getIfreturnImg();
                                    if (isPhoto.equals("1")) { //开启了还车场景
                                        ReturnCarPhotoActivity.skipToActivity(this, local.getId());
                                        finish();
                                    } else {
                                        OrderPayActivity.skipToActivity(this, local.getId());
                                        finish();
                                    }
                                    break;
                                } else {
                                    String orderReserve = local.getReserveOrder();
                                    //判断app中类型 只做分时的判断
                                    if ("0".equals(orderReserve)) {
                                        timeItem = local;
                                        if (currentPosition == 0) {
                                            if (rlHasOrder != null)
                                                rlHasOrder.setVisibility(View.VISIBLE);
                                            initStatus(timeItem, tvOrderStatus);
                                        }
                                    }

                                }

                            }
                        }
                    }
                }
            }
            break;

            // Keeps only adverts with an image path; with none the gift icon is hidden, otherwise
            // the advert dialog is shown unless it is already showing.
            case ADVERTISEMENT_ACTION_ID:
                AdveriseBean adveriseBean = (AdveriseBean) data;
                if ("10000".equals(adveriseBean.getCode())) {
                    AdveriseBean.DataBean dataAdver = adveriseBean.getData();
                    if (null == dataAdver) {
                        return;
                    }
                    List<AdveriseBean.DataBean.ListBean> listBeens = dataAdver.getList();

                    if (listBeens != null && listBeens.size() > 0) {
                        List<AdveriseBean.DataBean.ListBean> realList = new ArrayList<>();
                        for (AdveriseBean.DataBean.ListBean bean : listBeens) {
                            if (!TextUtils.isEmpty(bean.getImagesPath())) {
                                realList.add(bean);
                            }
                        }
                        if (realList.size() > 0) {
                            AdversimentDialog dialog = AdversimentDialog.instanceAdversimentFragment(this, realList);
                            if (!dialog.isShowing())
                                dialog.showFragmentDialog(this, dialog);
                        } else {
                            imgGift.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        imgGift.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // Removes the cars and parks on the map, then draws cars above zoom 15.97 or parks at
            // or below it, matching the request. A pending one-tap rental runs next, and a user
            // refresh stops its spinner here, also when the code is not "10000".
            case GET_MAP_CAR_LIST:
                dismissDialog();
                mainTabManager.setSelectionTimeItem(null);
                GetMapCarListBean mapCarBean = (GetMapCarListBean) data;
                if (null != mapCarBean) {
                    if (TextUtils.equals(mapCarBean.getCode(), "10000")) {
                        GetMapCarListBean.DataBean mapCarsBean = mapCarBean.getData();
                        if (null == mapCarsBean) {
                            return;
                        }
                        mainTabManager.removeMapCar();
                        mainTabManager.removeMapPark();
                        try {
                            float mZoom = baiduMap.getMapStatus().zoom;
                            if (mZoom > 15.97f) {
                                List<GetMapCarListBean.DataBean.ListBean> mapCars = mapCarsBean.getList();
                                mainTabManager.refreshMapCars(mapCars);
                                List<GetMapCarListBean.DataBean.ParkingListBean> parkList = mapCarsBean.getParkingList();
                            } else {
                                List<GetMapCarListBean.DataBean.ParkingListBean> parkLsit = mapCarsBean.getParkingList();
                                mainTabManager.refreshMapParks(parkLsit);
                            }
                            if (toRentCar) {
                                toRentCar = false;
                                mainTabManager.rentalTimeCar(isClickWangD);
                            }
                            if (isRefreshflag == 1) {
                                stopRefresh();
                                isRefreshflag = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (isRefreshflag == 1) {
                            stopRefresh();
                            isRefreshflag = 0;
                        }
                    }
                }
                break;
            // Fills the drawer from the profile: portrait at 200 by 200, masked phone number,
            // unread count and verification label, and saves the profile fields.
            case GET_USER_INFO_AREA:
                dismissDialog();
                MemberUserInfoBean memberUserInfoBean = (MemberUserInfoBean) data;
                if (memberUserInfoBean.getCode().equals("10000")) {
                    MemberUserInfoBean.DataEntity entryData = memberUserInfoBean.getData();
                    String imagePath = entryData.getImgPath();
                    String mobile=entryData.getMobile();
                    String messize=entryData.getMesssize();
                    Glide.with(getApplicationContext())
                            .load(AbstractApi.IMAGE_URL + imagePath)
                            .asBitmap()
                            .override(200,200)
                            .placeholder(R.drawable.icon_gray_car_ufo)
                            .error(R.drawable.icon_gray_car_ufo)
                            .dontAnimate()
                            .listener(new RequestListener<String, Bitmap>() {
                                // On a failed load only the bare IMAGE_URL is stored, which
                                // initMarker reads as no picture; on success the full URL is
                                // stored.
                                @Override
                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                    MyApplication.imagePath = AbstractApi.IMAGE_URL;
                                    UserData.saveUserPic(AbstractApi.IMAGE_URL);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    MyApplication.imagePath = AbstractApi.IMAGE_URL + imagePath;
                                    UserData.saveUserPic(AbstractApi.IMAGE_URL + imagePath);
                                    return false;
                                }
                            })
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    mPortrait.setImageBitmap(resource);
                                }
                            });

                    // Keeps the first three and the characters at 7 to 10: "12345678901" becomes
                    // "123****8901". Without a mobile in the reply the stored one is used.
                    if (isNotEmpty(mobile)){
                        mobile=mobile.substring(0,3)+"****"+mobile.substring(7,11);
                        mNickName.setText(mobile);
                    }else {
                        String strMobile = UserData.getMobile();
                        if (isNotEmpty(strMobile)){
                            strMobile=strMobile.substring(0,3)+"****"+strMobile.substring(7,11);
                            mNickName.setText(strMobile);
                        }
                    }
                    // A count other than "0" shows the unread dot and the alternate menu icon and
                    // keeps the number in the hidden text view, which the "0" EventBus event
                    // counts down.
                    if (isNotEmpty(messize)) {
                        if (messize.equals("0")) {
                            mImgNoReadCount.setVisibility(View.INVISIBLE);
                            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
                            mTvNoReadCount.setText("");
                        } else {
                            mImgNoReadCount.setVisibility(View.VISIBLE);
                            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu1);
                            mTvNoReadCount.setText(messize);
                            mTvNoReadCount.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mImgNoReadCount.setVisibility(View.INVISIBLE);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
                    }
                    // The verification label is chosen in this order: not verified, company,
                    // approved, rejected, pending, so a not-verified company user shows as not
                    // verified. The stored flag "0" keeps the banner shown and "1" hides it; an
                    // approved user sees it only when memberType is 0.
                    int memberType = entryData.getMemberType();
                    int isCompany = entryData.getIsCompany();
                    UserData.saveIsCompany(isCompany+"");
                    UserData.setMemberType(memberType);
                    UserData.setTokenPerson(entryData.getIdentityApprove());
                    UserData.saveBondAccount(entryData.getAccount());
                    Log.e("Ceshi", UserData.getPersonToken() + "====Get_USER_INFO_AREA");
                   if (UserData.getPersonToken().equals("0")) {//0:未认证
                        llvip.setVisibility(View.VISIBLE);
                       vipView.setVisibility(View.GONE);
                       txtUserType.setText("未认证");
                       txtUserType.setTextColor(getResources().getColor(R.color.main_color));
                       img_main_renzheng_bg.setVisibility(View.VISIBLE);
                       UserData.setIsShowFirstMsg("0");
                    }else if (UserData.getIsCompany().equals("1")){//企业会员
                        vipView.setVisibility(View.GONE);
                        txtUserType.setText("企业会员");
                        txtUserType.setTextColor(Color.parseColor("#1ABE86"));
                        img_main_renzheng_bg.setVisibility(View.GONE);
                        UserData.setIsShowFirstMsg("1");
                    } else if (UserData.getPersonToken().equals("1")) {//1:认证通过
                        llvip.setVisibility(View.VISIBLE);
                        vipView.setVisibility(View.VISIBLE);
                        txtUserType.setText("会员");
                        txtUserType.setTextColor(Color.parseColor("#1ABE86"));
                        UserData.setMemberType(memberType);
                        if (memberType == 0) {// 是否是首次会员命 0是首次 会员
                            img_main_renzheng_bg.setVisibility(View.VISIBLE);
                            UserData.setIsShowFirstMsg("0");
                        } else {
                            img_main_renzheng_bg.setVisibility(View.GONE);
                            UserData.setIsShowFirstMsg("1");
                        }
                    } else if (UserData.getPersonToken().equals("2")) { //2:认证驳回
                        llvip.setVisibility(View.VISIBLE);
                        vipView.setVisibility(View.VISIBLE);
                        txtUserType.setText("认证驳回");
                        txtUserType.setTextColor(Color.parseColor("#1ABE86"));
                        UserData.setMemberType(memberType);
                        img_main_renzheng_bg.setVisibility(View.VISIBLE);
                        UserData.setIsShowFirstMsg("0");
                    } else if (UserData.getPersonToken().equals("3")) { //3:认证中
                        llvip.setVisibility(View.VISIBLE);
                        vipView.setVisibility(View.VISIBLE);
                        txtUserType.setText("认证中");
                        txtUserType.setTextColor(Color.parseColor("#1ABE86"));
                        UserData.setMemberType(memberType);
                        img_main_renzheng_bg.setVisibility(View.VISIBLE);
                        UserData.setIsShowFirstMsg("0");
                    }
                }
                break;
            // Shows the recommended parks; full-screen mode is switched on only when the list has
            // entries, and initAdapter ignores an empty list.
            case GET_RECOMMOD_USER_INFO_AREA: {
                OpenParkBean openParkBean = (OpenParkBean) data;
                if (String.valueOf(openParkBean.getCode()).equals("10000")) {
                    List<OpenParkBean.DataBean> dataRecomond = openParkBean.getData();
                    if (null != dataRecomond && dataRecomond.size() > 0) {
                        mainTabManager.setVisibleFullScreen(true);
                    }
                    initAdapter(dataRecomond);
                } else {
                    toast(openParkBean.getMessage());
                }
            }
            break;
            // On tabs 1 and 2 stores the park categories and plans a drive to the nearest week or
            // air park.
            case CATEGORY_MODEL: {
                ParkCategoryBean parkCategoryBean = (ParkCategoryBean) data;
                if (parkCategoryBean.getCode().equals("10000")) {
                    mainTabManager.setVisibleFullScreen(true);
                    switch (currentPosition) {
                        case WEEK_ID:
                            mainTabManager.setOpenParkCateGoryBean(parkCategoryBean);
                            mainTabManager.getDrivePlan(minWeekDistance);
                            break;
                        case AIR_ID:
                            mainTabManager.setOpenParkCateGoryBean(parkCategoryBean);
                            mainTabManager.getDrivePlan(minWeekAirDistance);
                            break;
                    }

                }
            }
            break;
            // android.R.id.home doubles as the action id of the member action request from
            // getMemberType; type 0 opens the pay-value flow and returns.
            case android.R.id.home: {
                MemberActionBean actionBean = (MemberActionBean) data;
                if (TextUtils.equals(actionBean.getCode(), "10000")) {
                    int type = actionBean.getData();
                    dismissDialog();
                    if (type == 0) {
                        GetPayValueUtil.getInstance().getPayValueMain(this);
                        return;
                    }
                }
            }
            break;
            //还车区域
            case Get_RETURN_AREA:
                GetCityCarInfoParBean mGetCityCarInfo = (GetCityCarInfoParBean) data;
                if (TextUtils.equals("10000", mGetCityCarInfo.getCode())) {
                    List<GetCityCarInfoParBean.ParkLocationsEntity> parks = mGetCityCarInfo.getParkLocations();
                    if (null != parks && parks.size() > 0) {
                        //保存数据
                        AppRunTimeData.saveReturnArea(GsonUtil.toJson(mGetCityCarInfo));
                        mainTabManager.showParkAreas();
                    } else {
                        //保存数据
                        AppRunTimeData.saveReturnArea("");
                        mainTabManager.hideParkAreas();
                    }
                }
                break;
            // Saves the company flag and name for bindData and the profile reply to read.
            case IS_COMPANY:
                IsCompanyBean isCompanyBean = (IsCompanyBean) data;
                if (TextUtils.equals(isCompanyBean.getCode(), "10000")) {
                    IsCompanyBean.DataBean bean = isCompanyBean.getData();
                    if (null != bean) {
                        UserData.setIsCompany(bean.getIsCompanyCustomer());
                        UserData.setCompanyName(bean.getCompanyName());
                    }
                }
                break;
            // A non-empty city id together with a search location asks for the parks nearest that
            // location; code "10006" clears newCityId.
            case GET_GPS_CITY_PARK_ID:
                GpsCityBean getCityCarIdInfo = (GpsCityBean) data;
                Log.d(TAG, "loadNetData GET_GPS_CITY_PARK_ID." + (getCityCarIdInfo == null));
                if (getCityCarIdInfo != null) {
                    if (getCityCarIdInfo.getCode().equals("10000")) {
                        GpsCityBean.DataEntity cityInfo = getCityCarIdInfo.getData();
                        newCityId = cityInfo.getId();
                        Log.d(TAG, "loadNetData GET_GPS_CITY_PARK_ID. newCityId=" + newCityId + ", oldCityId=" + UserData.getCityId());
                        if (!newCityId.equals("")) {
                            if (null != tempSearchLocation) {
                                getRecomondCarListModel(newCityId, true, tempSearchLocation.latitude + "", tempSearchLocation.longitude + "");
                            }
                        }
                    } else {
                        if (TextUtils.equals(getCityCarIdInfo.getCode(), "10006")) {
                            newCityId = "";
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces localList, which the list's item clicks index into, and shows the list; null or
     * empty data changes nothing.
     */
    private void initAdapter(List<OpenParkBean.DataBean> data) {
        if (null != data && data.size() > 0) {
            localList = data;
            llRecommond.setVisibility(View.VISIBLE);
            CarParkAdapter carParkAdapter = new CarParkAdapter(this, data, R.layout.item_car_park_list);
            lvCityCarPark.setAdapter(carParkAdapter);
        }
    }

    /**
     * Park list behind lvCityCarPark; positions from the list's item clicks index into it.
     */
    private List<OpenParkBean.DataBean> localList = new ArrayList<>();

    /**
     * timeItem is cleared only when the banner view exists; weekItem and airItem are cleared in
     * any case.
     */
    private void resetOrderStatus() {
        if (timeItem != null) {
            if (rlHasOrder != null) {
                timeItem = null;
                rlHasOrder.setVisibility(View.GONE);
            }
        }
        if (weekItem != null) {
            weekItem = null;
            rlHasOrder.setVisibility(View.GONE);
        }
        if (airItem != null) {
            airItem = null;
            rlHasOrder.setVisibility(View.GONE);
        }
    }

    public void isHasOrderData(OrderBean.DataEntity.ListEntity item, String orderReserve) {

    }

    /**
     * Writes name/plate with fallback text for missing parts, the price when present, the car icon
     * for the current tab and the status label. Status text that is not a number makes
     * Integer.valueOf throw, and numbers without a case leave the label unchanged.
     */
    public void initStatus(OrderBean.DataEntity.ListEntity entry, TextView textView) {
        String orderPrice = entry.getOrdercost();
        String strCategoryName = entry.getModelname();
        String strCarNum = entry.getPlateNumber();
        if (!TextUtils.isEmpty(strCategoryName)) {
            if (!TextUtils.isEmpty(strCarNum)) {
                tvCarInfo.setText(strCategoryName + "/" + strCarNum);
            } else {
                tvCarInfo.setText(strCategoryName + "/暂无车牌号");
            }
        } else {
            if (!TextUtils.isEmpty(strCarNum)) {
                tvCarInfo.setText("暂无车名" + "/" + strCarNum);
            } else {
                tvCarInfo.setText("暂无车名" + "/" + "暂无车牌号");
            }
        }
        String imgUrl = entry.getImgurl();
        if (isNotEmpty(orderPrice)) {
            double money = Double.valueOf(orderPrice);
            tvPrice.setText("¥" + UtilTools.formatMoney(money));
        }

        switch (currentPosition) {
            case 0:
                ivCar.setImageResource(R.drawable.ic_has_time_car);
                break;
            case 1:
                ivCar.setImageResource(R.drawable.ic_has_wekk_car);
                break;
            case 2:
                ivCar.setImageResource(R.drawable.ic_has_air_car);
                break;
        }
        String orderStatus = entry.getOrderstatus();
        if (!TextUtils.isEmpty(orderStatus)) {
            int inOrderStatus = Integer.valueOf(orderStatus);
            switch (inOrderStatus) {
                case 0:
                    textView.setText("待取");
                    break;
                case 10:
                    textView.setText("计费");
                    break;
                case 20:
                    textView.setText("待付");
                    break;
                case 30:
                    textView.setText("待付");
                    break;
                case 40:
                    textView.setText("已取消");
                    break;
                case 50:
                    textView.setText("已完成");
                    break;
            }
        }

    }

    /**
     * Only tab 0 shows the price view and sets isHasPriceTitle; each tab shows the banner for its
     * own order item or hides it.
     */
    public void setCurrentOrder() {
        switch (currentPosition) {
            case 0: {
                if (timeItem != null) {
                    rlHasOrder.setVisibility(View.VISIBLE);
                    initStatus(timeItem, tvOrderStatus);
                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
                mainTabManager.setVisiblePriceView(true);
                isHasPriceTitle = true;
            }
            break;
            case 1: {
                mainTabManager.setVisiblePriceView(false);
                isHasPriceTitle = false;
                if (weekItem != null) {
                    rlHasOrder.setVisibility(View.VISIBLE);
                    initStatus(weekItem, tvOrderStatus);
                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }

            }
            break;
            case 2: {
                mainTabManager.setVisiblePriceView(false);
                isHasPriceTitle = false;
                if (airItem != null) {
                    rlHasOrder.setVisibility(View.VISIBLE);
                    initStatus(airItem, tvOrderStatus);

                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
            }
            break;
        }
    }



    /**
     * Remembers the tapped car; with an existing manager it marks the tap, otherwise only fetches
     * the manager. Logged-out users go to login; otherwise the car or park info is shown when the
     * car has an id.
     */
    public void setTimeCarInfoOneModel(GetCanCarListBean.DataBean.ListBean item) {
        minTimeDistance = item;
        if (mainTabManager != null) {
            mainTabManager.setClickTap(true);
        } else {
            mainTabManager = MainTabManager2.getMainTabManager(this);
        }
        carid = item.getId();
        if (UserData.getUserID().equals("-1")) {
            gotoActivity(LoginActivity.class);
        } else {
            if (!TextUtils.isEmpty(carid)) {
                //弹出窗口
                mainTabManager.setVisibleFullScreen(true);
                mainTabManager.showCarOrPoarInfo(isClickWangD);
            }
        }
    }

    /**
     * Creates an order for carid with the car's coordinates; lat and lon are added after getToken
     * has been called with the map.
     */
    private void setModelCreateOneRequest(GetCanCarListBean.DataBean.ListBean item, String userId) {
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("customerId", userId);
        requestMap.put("goodsId", carid);
        requestMap.put("token", MD5.getToken("interface/orderNew/createNewOrder", requestMap));
        String latitude = item.getLatitude();
        String longitude = item.getLongitude();
        requestMap.put("lat", latitude);
        requestMap.put("lon", longitude);
        new CreateNewOrderOneModel(this, requestMap, SHOW_TIME_CAR_ONE);
    }


    /**
     * Asks for the open parks of the city with order type "1", answered under
     * GET_AIR_CR_LIST_MODEL.
     */
    private void getOpenAirParkModel(String cityId) {
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("cityId", cityId);
        requestMap.put("orderType", "1");
        requestMap.put("token", MD5.getToken("/carRental/openPark", requestMap));
        new OpenParkModel(this, requestMap, GET_AIR_CR_LIST_MODEL);
    }

    private List<CityBean.DataEntity.ListEntity> listCity;
    public List<CityBean.DataEntity.ListEntity> cityList;

    /**
     * The reply goes to this anonymous listener, so its action id 0 never reaches loadNetData,
     * where 0 selects the GPS city case. A non-empty list is stored here, in MyApplication and in
     * the manager.
     */
    private void setCityModle() {
        RequestMap requestMap = new RequestMap();
        requestMap.put("token", MD5.getToken("/city/getAllCity", requestMap));
        new CityModel(new InterfaceLoadData() {
            @Override
            public void loadNetData(Object o, int actionId) {
                CityBean cityBean = (CityBean) o;
                if (cityBean.getCode().equals("10000")) {
                    CityBean.DataEntity data = cityBean.getData();
                    listCity = data.getList();
                    if (null != listCity && listCity.size() > 0) {
                        cityList = listCity;
                        MyApplication.cityList = listCity;
                        mainTabManager.setCityList(cityList);
                    }
                }
            }
        }, requestMap, 0);
    }

    /**
     * The picked city's name becomes the menu title through itemMenu, which showEditMenu sets; the
     * city is saved and the map data reloaded.
     */
    private void showCityDialog(CityBean.DataEntity data) {
        CityDialogFragment dialog = CityDialogFragment.getInstanceCityDialogFragment(data);
        dialog.setCallBackCity(new ICallBackCity() {
            @Override
            public void onCallBackCity(CityBean.DataEntity.ListEntity itemMiddle) {
                String cityName = itemMiddle.getCityName(); //cityName本地
                String strCityIds = itemMiddle.getId(); //cityId 本地
                if (isNotEmpty(cityName) && isNotEmpty(strCityIds)) {
                    itemMenu.setTitle(cityName);
                    if (null == shareCityBean) {
                        shareCityBean = new ShareCityBean();
                    }
                    shareCityBean.setCityId(strCityIds);
                    shareCityBean.setCityName(cityName);
                    UserData.saveCity(shareCityBean);
                    resetRefresh();
                }
            }
        });
        dialog.showFragmentDialog(this, dialog);
    }

    /**
     * Set to 1 by the search and park events; bindData skips the profile reload while it is not 0.
     */
    private int isFromCityPark;


    /**
     * A search result asks a logged-out user to log in after 200 ms; otherwise it centers the map
     * at zoom 15, shows the address and looks up the city there, whose reply loads parks near this
     * location.
     */
    public void onEventMainThread(PoiInfo searchItem) {
        Log.d(TAG, "onEventMainThread.");
        isFromCityPark = 1;
        if (UserData.getUserID().equals("-1")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity2.this, LoginActivity.class));
                }
            }, 200);
        } else {
            tempSearchLocation = searchItem.location;
            baiduMap.setMapStatus(
                    MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(tempSearchLocation).zoom(15).build()));
            setAdressLocation(searchItem.address);
            setCicyParkId("" + tempSearchLocation.latitude, "" + tempSearchLocation.longitude);
            img_main_renzheng_bg.setVisibility(View.GONE);
        }
    }

    /**
     * Handles string events: "updata_map_tras" closes the map card, URLs starting with "http" set
     * the car image state, and "1", "0" and "666" update the unread badge and the banner.
     */
    public void onEventMainThread(String carUrl) {
        if (carUrl.equals("updata_map_tras")) {
            Log.e("www", "ddd关闭了");
            if (ivCloseMap.getVisibility() == View.VISIBLE) {
                Log.e("www", "ddd关闭了dfdrfdfdf");
            }
            ivCloseMap.setVisibility(View.GONE);
            llRecommond.setVisibility(View.GONE);
            onClickClose();
        }

        // A URL equal to Config.URL plus "/" carries no image path, so it counts as no car image
        // and hides the eye button.
        if (carUrl.startsWith("http")) {
            if ((Config.URL + "/").equals(carUrl)) {
                currentUrl = "";
            } else {
                currentUrl = carUrl;
            }
            Log.e("aaaa", carUrl + "车辆图链接");
            if (!TextUtils.isEmpty(currentUrl)) {
                imgCheLiang.setVisibility(View.VISIBLE);//有车辆图片
            } else {
                imgCheLiang.setVisibility(View.INVISIBLE);
            }
        }
        // "1" clears the unread count and the badge.
        if (carUrl.equals("1")) {
            mTvNoReadCount.setText("");
            mImgNoReadCount.setVisibility(View.INVISIBLE);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        } else if (carUrl.equals("0")) {
            // The unread count is kept only in the text of mTvNoReadCount; an empty text counts
            // as zero. Each "0" event counts one message as read; a count of 1 or
            // less clears the text.
            String countText = mTvNoReadCount.getText().toString();
            int count = TextUtils.isEmpty(countText) ? 0 : Integer.parseInt(countText);
            if (count <= 1) {
                mTvNoReadCount.setText("");
                count = 0;
            } else {
                mTvNoReadCount.setText((count - 1) + "");
                mTvNoReadCount.setVisibility(View.INVISIBLE);
            }
            // A count of 1 or less ends at 0, which hides the badge.
            if (count == 0) {
                mImgNoReadCount.setVisibility(View.INVISIBLE);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
            } else {
                mImgNoReadCount.setVisibility(View.VISIBLE);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu1);
            }
        }else if (carUrl.equals("666")) {
            // "666" reapplies the stored banner flag and refreshes the drawer.
            String isShow = UserData.getIsShowFirstMsg();
            Log.e("Ceshi",isShow+"====MainActivity2");
            if (isShow.equals("") || isShow.equals("1")) {
                img_main_renzheng_bg.setVisibility(View.GONE);
            } else {
                img_main_renzheng_bg.setVisibility(View.VISIBLE);
            }
            bindData();
        }
    }

    /**
     * Park image URLs; the list is shared through MyApplication, and an empty list hides the park
     * image button and its spacer.
     */
    public void onEventMainThread(List<String> murls) {
        urls = murls;
        MyApplication.murls = murls;
        Log.e("aaaa", murls.toString() + "网点");
        if (urls.size() > 0) {
            imgQuanJing.setVisibility(View.VISIBLE);
            cheliang_margin_top.setVisibility(View.VISIBLE);
        } else {
            imgQuanJing.setVisibility(View.GONE);
            cheliang_margin_top.setVisibility(View.GONE);
        }
    }

    /**
     * Car image URLs are copied into carurls, so later changes to the posted array do not affect
     * it.
     */
    public void onEventMainThread(String[] urls) {//message 可以发送对象
        carurls.clear();
        if (urls != null && urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {
                carurls.add(urls[i]);
            }
            Log.e("aaaa", carurls.toString() + "车辆");
            imgCheLiang.setVisibility(View.VISIBLE);//有车辆图片
        } else {
            imgCheLiang.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks for the 3 parks nearest the given point; the reply is handled by the
     * GET_RECOMMOD_USER_INFO_AREA case.
     */
    public void getRecomondCarListModel(String cityId, boolean isShowDialog, String lat, String lng) {
        Log.d(TAG, "getRecomondCarListModel. cityId=" + cityId + ", lat=" + lat + ", lng=" + lng);
        RequestMap requestMap = new RequestMap();
        if (isShowDialog) {
            showDialog(this, true, "正在获取车辆信息...");
        }
        requestMap.put("cityId", cityId);//城市id
        requestMap.put("lat", lat);
        requestMap.put("lng", lng);
        requestMap.put("num", "3");

        requestMap.put("token", MD5.getToken("/carRental/findParksByLnglat", requestMap));
        new GetRecomondCarListModel(this, requestMap, GET_RECOMMOD_USER_INFO_AREA);

    }

    /**
     * A chosen park asks a logged-out user to log in after 200 ms. Otherwise, when the park has
     * coordinates, it centers there at zoom 15, shows its address and, with a saved city, loads
     * that park's cars with isClickWangD 1.
     */
    public void onEventMainThread(OpenParkBean.DataBean item) {
        Log.e("tttt", "点击车场");
        isFromCityPark = 1;
        if (UserData.getUserID().equals("-1")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity2.this, LoginActivity.class));
                }
            }, 200);
        } else {
            String parLatitude = item.getParkLatitude();
            String parLon = item.getParkLongitude();
            if (isNotEmpty(parLatitude) && isNotEmpty(parLon)) {
                LatLng latLng = new LatLng(Double.parseDouble(parLatitude), Double.parseDouble(parLon));
                baiduMap.setMapStatus(
                        MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(15).build()));
                setAdressLocation(item.getDetailLocation());
                if (!UserData.getCityId().equals("")) {
                    isClickWangD = 1;
                    branchId = item.getId();
                    getRentalCarListModel(UserData.getCityId(), true);
                    mainTabManager.setVisibleFullScreen(true);
                    img_main_renzheng_bg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Ignores calls made before the address view is bound.
     */
    public void setAdressLocation(String address) {
        if (null != tvAdressLocation) {
            tvAdressLocation.setText(address);
        }
    }

    public void setToolbarVisable(int isVisable) {
        toolbar.setVisibility(isVisable);
    }

    @Override
    public void onErrorCallBack(String errorMsg, String url, int actionId) {
        switch (actionId) {
            case GET_CAR_LIST_MODEL:
                mainTabManager.setGetCarFinish(true);
                dismissDialog();
                break;
        }
    }


    /**
     * Set once location permission is seen as granted; resetRefresh refuses to recenter without
     * it.
     */
    public boolean isHasLocationPermission = false;

    /**
     * 查询是否为企业用户
     *
     * @param userID
     */
    private void getUserIsCompany(String userID) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("id", userID);
        requestMap.put("token", MD5.getToken("/customer/isCompanyCustomer", requestMap));
        new IsCompanyModel(this, requestMap, IS_COMPANY);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {//native定位
        if (bdLocation != null) {

            MyApplication.latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MyApplication.currentCity = bdLocation.getCity();
            EventBus.getDefault().post(MyApplication.latLng);
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(bdLocation.getDirection())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (isFirstLocate) {
                isFirstLocate = false;
                LatLng ll = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(15);
                baiduMap.animateMapStatus(
                        MapStatusUpdateFactory.newMapStatus(builder.build()));
                if (MainTabManager2.center == null) {
                    MainTabManager2.center = baiduMap.getMapStatus().target;
                    setGpsLocalModel(String.valueOf(MainTabManager2.center.latitude), String.valueOf(MainTabManager2.center.longitude));
                }
            }
        }

    }

    /**
     * An empty city id sends nothing; otherwise the return areas are requested and handled by the
     * Get_RETURN_AREA case.
     */
    private void cityReturnListModel(String cityId) {
        if (TextUtils.isEmpty(cityId)) {
            return;
        }
        RequestMap requestMap = new RequestMap();
        requestMap.put("cityId", cityId);//城市id
        requestMap.put("token", MD5.getToken("/carRental/findParkinglot2", requestMap));
        new GetCityCarInfoModel(this, requestMap, Get_RETURN_AREA);
    }

    private void setToolBarBtn() {
        setLeftToolBarImage(R.drawable.btn_user);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                mainTabManager.setVisibleFullScreen(false);
                slidingLayout.setPanelStateHidden();
                mainTabManager.hideInfoWindow();
            } else {
                justExit();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The first press shows a toast and opens a 2000 ms window; a second press inside it exits the
     * app through AppManager, after it MSG_EXIT clears the flag.
     */
    private void justExit() {
        if (canExit) {
            AppManager.getAppManager().appExit(this);
        } else {
            ToastUtil.showToast(getApplication(), "再按一次返回键退出");
            canExit = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MSG_EXIT);
                }
            }, 2000);
        }
    }

    private Menu mMenu;

    /**
     * Keeps the menu so hiddenEditMenu and showEditMenu can reach the action_orders item; no items
     * are inflated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        return true;
    }

    /**
     * 隐瞒选择城市menu
     */
    public void hiddenEditMenu() {
        if (mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                if (mMenu.getItem(i).getItemId() == R.id.action_orders) {
                    mMenu.getItem(i).setVisible(false);
                }
            }
        }
    }

    /**
     * 显示选择城市menu
     */
    public void showEditMenu() {
        if (mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                if (mMenu.getItem(i).getItemId() == R.id.action_orders) {
                    itemMenu = mMenu.getItem(i);
                    itemMenu.setTitle("城市");
                    itemMenu.setIcon(0);
                    mMenu.getItem(i).setVisible(true);
                }
            }
        }
    }

    /**
     * The toolbar's home button toggles the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        if (item.getItemId() == android.R.id.home) {
            toggle();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Shows a dialog and sends the member action request under the android.R.id.home action id.
     */
    private void getMemberType(String userId) {
        RequestMap requestMap = new RequestMap();
        showDialog(this, false);
        requestMap.put("userid", userId);
        requestMap.put("token", MD5.getToken("/vehicleUnLockInterface/memberUserAction", requestMap));
        new MemberActionModel(this, requestMap, android.R.id.home);
    }

    /**
     * Cancels queued requests tagged with these action ids and the string "0"; it runs right
     * before the order reply finishes this activity for another screen.
     */
    private void cancelAllRequest() {
        RequestManager.getInstance().getRequestQueue().cancelAll(ADVERTISEMENT_ACTION_ID);//广告
        RequestManager.getInstance().getRequestQueue().cancelAll("0");
        RequestManager.getInstance().getRequestQueue().cancelAll(GET_CAR_LIST_MAP);//车列表
        RequestManager.getInstance().getRequestQueue().cancelAll(Get_RETURN_AREA);//还车区域
        RequestManager.getInstance().getRequestQueue().cancelAll(GET_GPS_CITY_INFO_MODEL);//城市获取
        RequestManager.getInstance().getRequestQueue().cancelAll(GET_GPS_CITY_PARK_ID);
    }

}
