/*
 * Runs the home map screen of a car-rental client: it binds the map, the drawer and the bottom
 * panels, tracks the device location, and turns server replies into map markers, order cards and
 * page changes. Each network call builds a RequestMap, adds a token from MD5.getToken and starts a
 * model object with an integer action id. Replies return through loadNetData or onErrorCallBack,
 * which switch on that id. Location fixes go through onReceiveLocation into a GPS-city lookup,
 * which saves the city and fetches the cars and parks in the visible map area. EventBus events for
 * search results, picked parks, image lists and string signals move the map and the side icons.
 * Shared state lives in fields here, in the MainTabManager instance and its static center, and in
 * the UserData and MyApplication statics.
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
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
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
import com.baidu.mapapi.map.Circle;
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
import com.dalribex.template.helper.MainTabManager;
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
 * Implements the location listener, both network callbacks, view binding and click handling
 * itself, so `this` is passed as the listener to LocationClient, to every model request and to
 * most views.
 */
public class MainActivity extends HomeBaseActivity implements BDLocationListener, InterfaceLoadData,
        InterfaceRequestError, IBindView, View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Fill and stroke colors of the accuracy circle, passed to every MyLocationConfiguration built
     * in initMarker and intMarkerView.
     */
    private static final int accuracyCircleFillColor = 0x161A92F8;
    private static final int accuracyCircleStrokeColor = 0x000000;

    /**
     * Action id of the advertisement list request; cancelAllRequest also uses it as a tag.
     */
    private static final int ADVERTISEMENT_ACTION_ID = 16;

    /**
     * Built in initRecyclerView only when hasPriceTitle() is true; otherwise it stays null.
     */
    public TimeRentalFragmentAdapter adapter;
    private HomeTitleTabRentalFragmentAdapter homeTabTitleAdapter;
    private LinearLayoutManager linearLayoutManager;
    public RecyclerView recyclerview;

    public RecyclerView recyclerviewTitle;
    public Sensor oritationSensor;
    public SensorManager sensorManager;

    private CircleImageView circleImageView;

    public ImageButton btnShowLocation;
    public Button btnRentalCar;
    private ImageButton btnShowRefreshData;
    public FrameLayout flRefreshMap;

    public LinearLayout llHourLayout;
    public TextView tvPrice;
    public TextView tvCarInfo;
    public TextView tvOrderStatus;
    public RelativeLayout rlItem;
    public RelativeLayout rlHasOrder;
    public Button tvRentalCar;
    public ImageView ivCar;
    public View llTabLine;
    public FrameLayout flContentMap;
    public RelativeLayout llViewMap;
    public ImageView ivCloseMap;
    private TextView txtCall;
    private TextView txtTestPage;
    ImageView vipView;
    public ImageView imgGift;
    public ImageView imgUseCarGuide;
    public ImageView imgQuanJing;
    public ImageView imgCheLiang;
    public ImageView imgHideCarPark;
    public MainTabManager mainTabManager;
    public SlidingUpPanelLayout slidingLayout;
    LinearLayout dragview;
    private CircleImageView imghead;
    public ImageView ivSelectedPosition;
    public LinearLayout llBottomBtnLoc;
    TextView tvAdressLocation;
    public RelativeLayout rlAdress;
    public View cheliang_margin_top;
    /**
     * Map view bound in bindView; onResume, onPause and onDestroy forward the lifecycle to it, and
     * onDestroy sets it to null.
     */
    MapView bMapView;
    public MapView mapView;
    /**
     * Map controller taken from bMapView in onCreate; most map calls in this class use it without
     * a null check, so they rely on the map view being found.
     */
    private BaiduMap baiduMap;
    private View view;
    private Circle accuracy;
    public String mRequestParams;

    /**
     * True during the 2000 ms window after the first back press; justExit exits only while it is
     * set.
     */
    private boolean canExit;
    /**
     * Clears canExit when MSG_EXIT arrives; it also runs the delayed runnables that stop the
     * refresh spinner and post MSG_EXIT.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT: {
                    canExit = false;
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 即时用车订单
    public OrderBean.DataEntity.ListEntity timeItem;
    // 周租订单
    public OrderBean.DataEntity.ListEntity weekItem;
    // 机场订单
    public OrderBean.DataEntity.ListEntity airItem;

    /**
     * LinkedHashMap keeps insertion order; initRecyclerView clears this map and passes the same
     * instance to TimeRentalFragmentAdapter, so the activity and the adapter share it.
     */
    HashMap<Integer, TitlePriceBean> hashMap = new LinkedHashMap<>();
    HashMap<Integer, TitleHomeTabBean> hashMapTab = new LinkedHashMap<>();

    /**
     * Cleared by the first location fix, so the camera jumps to the user only once per activity
     * instance.
     */
    private boolean isFirstLocate = true;

    /**
     * Order status codes; loadNetData compares them as strings through String.valueOf against
     * getOrderstatus, while initStatus parses the status to int before switching.
     */
    private static final int WAIT_GET_CAR = 0;// 等待出车
    private static final int ALREADY_GET_CAR = 10;// 已提车
    private static final int ALREADY_SEND_CAR = 20;// 已还车
    private static final int WAIT_PAY = 30;// 待付
    private static final int ALREADY_SCRAP = 40;// 已取消
    private static final int ALREADY_COMLETE = 50;// 已完成

    /**
     * Action ids for the replies that loadNetData and onErrorCallBack switch on.
     */
    private static final int GET_CAR_LIST_MODEL = 4;// 获取可租车辆列表
    private static final int GET_AIR_CR_LIST_MODEL = 9;// 获取机场
    private static final int GET_WEEK_CR_LIST_MODEL = 6;// 获取周租可租车辆列表
    private static final int CATEGORY_MODEL = 8;
    private static final int GET_GPS_CITY_INFO_MODEL = 0;
    private static final int Get_USER_INFO_AREA = 65554;
    private static final int Get_RECOMMOD_USER_INFO_AREA = 65555;

    public static final int TIME = 11;
    public static final int WEEK = 13;
    public static final int AIR = 12;

    /**
     * Selected tab index, compared against TIME_ID, WEEK_ID and AIR_ID; it starts at 0 (TIME_ID),
     * and the car-list replies are only applied while it is 0.
     */
    private int currentPosition = 0;

    private static final int TIME_ID = 0;
    private static final int WEEK_ID = 1;
    private static final int AIR_ID = 2;

    /**
     * SHOW_TIME_CAR_ONE and GET_CAR_LIST_MAP share the value 7, so a reply under either id reaches
     * the GET_CAR_LIST_MAP case in loadNetData.
     */
    private static final int SHOW_TIME_CAR_ONE = 7;
    private static final int FLATER_CAR_ORDER = 5;
    private static final int GET_CAR_LIST_MAP = 7;
    private static final int Get_RETURN_AREA = 1;
    private static final int IS_COMPANY = 18;
    /**
     * Set by setCurrentOrder (true only for TIME_ID) and read through hasPriceTitle to decide
     * whether the price strip is built.
     */
    private boolean isHasPriceTitle = false;

    private boolean isClickMarker = false;
    /**
     * Set to 0 when the rent button starts a city-wide search and to 1 when a park is picked; it
     * is passed to MainTabManager.rentalTimeCar and showCarOrPoarInfo.
     */
    private int isClickWangD;

    public void setClickMarker(boolean clickMarker) {
        isClickMarker = clickMarker;
    }

    private boolean isShowCarDialog = false;
    /**
     * Tracks whether the park areas are drawn; the eye icon flips it together with its own image.
     */
    private boolean isShowCarPark = true;
    private MyLocationConfiguration config;
    private BitmapDescriptor mCurrentMarker;

    public Marker myLocation;

    static final int COUNTS = 5;// 连续点击的次数
    static final long DURATION = 3000;// 规定有效时间
    /**
     * Timestamps of the last COUNTS taps on the hidden test text, oldest first; see the txt_test
     * branch in onClick.
     */
    long[] mHits = new long[COUNTS];
    /**
     * Set by reantalCar when no map centre was known; the next GET_MAP_CAR_LIST reply clears it
     * and calls rentalTimeCar.
     */
    boolean toRentCar = false;
    private String carid;
    public LatLng latLng;
    /**
     * Car last passed to setTimeCarInfoOneModel; the two park fields below are read by the
     * CATEGORY_MODEL reply for the week and airport tabs.
     */
    private GetCanCarListBean.DataBean.ListBean minTimeDistance;
    private OpenParkBean.DataBean minWeekDistance;
    private OpenParkBean.DataBean minWeekAirDistance;

    /**
     * Null in each new instance, so onCreate asks for the city list unless it has been set;
     * setCityModle fills it from the reply.
     */
    public List<CityBean.DataEntity.ListEntity> cityList;
    private List<CityBean.DataEntity.ListEntity> listCity;
    private CircleImageView mPortrait;
    private TextView mNickName;
    private LinearLayout llAccount;
    Toolbar toolbar;
    private LinearLayout llDrawLayoutParent;
    private DrawerLayout mDrawerLayout;

    private LinearLayout llMessage;
    private LinearLayout llSetting;
    private ImageView mImgNoReadCount;
    private TextView mTvNoReadCount;
    private LinearLayout llCoupon;
    private LinearLayout llMineOrder;
    Button btnLogin;
    public MenuItem itemMenu;
    private Menu mMenu;
    private MyApplication mApplication;
    private View mMarkerLayout;
    private List<OpenParkBean.DataBean> listWeekPark;
    private List<OpenParkBean.DataBean> listAirPark;
    /**
     * Park filter sent with the can-rent list: an empty string from the rent button, a park id
     * when a park is picked from the list or an event.
     */
    private String branchId;
    LinearLayout llvip;

    private TextView txtUserType;
    /**
     * City id from the GET_GPS_CITY_PARK_ID reply; set to an empty string when that reply has code
     * "10006".
     */
    private String newCityId;
    private LinearLayout llUserInvistingFriend;
    /**
     * 1 while the manual refresh spinner turns; the GET_MAP_CAR_LIST reply stops the spinner and
     * resets it to 0.
     */
    private int isRefreshflag = 0;
    public LinearLayout llRecommond;
    private ListView lvCityCarPark;
    /**
     * Parks shown in the recommendation list; initAdapter replaces it, and item clicks index into
     * it, so it must hold the same list the adapter shows.
     */
    private List<OpenParkBean.DataBean> localList = new ArrayList<>();

    @Override
    public void bindView(View view) {
        imgGift = (ImageView) findViewById(R.id.iv_activities);
        imgGift.setOnClickListener(this);
        imgQuanJing = (ImageView) findViewById(R.id.iv_icon_quanjing);
        imgQuanJing.setOnClickListener(this);

        imgCheLiang = (ImageView) findViewById(R.id.iv_eye_cheliang);
        cheliang_margin_top = findViewById(R.id.cheliang_margin_top);
        imgCheLiang.setOnClickListener(this);

        // 抽屉
        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawer_layout);
        setDrawLayoutListener();
        setDrawLayoutComp();


        bMapView = (MapView) findViewById(R.id.map_view);
        // The map view's second child is hidden when it is an ImageView or a ZoomControls; any
        // other child type is left alone.
        View child = bMapView.getChildAt(1);
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        btnShowLocation = (ImageButton) findViewById(R.id.btn_show_location);
        flRefreshMap = (FrameLayout) findViewById(R.id.fl_refresh_mapdata);
        btnShowRefreshData = (ImageButton) findViewById(R.id.btn_refresh_loc_data);
        tvRentalCar = (Button) findViewById(R.id.tv_rental_car);
        llHourLayout = (LinearLayout) findViewById(R.id.ll_hour_layout);
        ivCar = (ImageView) findViewById(R.id.iv_car);
        tvCarInfo = (TextView) findViewById(R.id.tv_car_info);
        tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        rlHasOrder = (RelativeLayout) findViewById(R.id.rl_has_order);

        recyclerviewTitle = (RecyclerView) findViewById(R.id.recyclerview_title);
        rlItem = (RelativeLayout) findViewById(R.id.rl_item);
        llTabLine = findViewById(R.id.ll_tab_line);
        flContentMap = (FrameLayout) findViewById(R.id.fl_content_map);
        llViewMap = (RelativeLayout) findViewById(R.id.ll_view_map);
        ivCloseMap = (ImageView) findViewById(R.id.iv_close_map);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        dragview = (LinearLayout) findViewById(R.id.dragview);
        ivSelectedPosition = (ImageView) findViewById(R.id.iv_selected_position);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        llBottomBtnLoc = (LinearLayout) findViewById(R.id.ll_bottom_btn_loc);
        tvAdressLocation = (TextView) findViewById(R.id.tv_adress_location);
        rlAdress = (RelativeLayout) findViewById(R.id.rl_adress);

        // Tapping the order card opens the order of the current tab through onOrderClick.
        rlHasOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderClick();
            }
        });

        ivCloseMap.setOnClickListener(new View.OnClickListener() {
            // Closing the recommendation list also leaves full-screen mode and hides the map info
            // window.
            @Override
            public void onClick(View v) {
                llRecommond.setVisibility(View.GONE);
                onClickClose();
            }
        });

        rlAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainTabManager.center is a static shared with the manager; without it there is
                // no point to centre the city park list on, so a network-error toast is shown
                // instead.
                if (MainTabManager.center != null) {
                    CityCarParkActivity.skipCityCarActivity(MainActivity.this, MainTabManager.center.latitude,
                            MainTabManager.center.longitude);
                } else {
                    toast("网络异常");
                }
            }
        });


        llRecommond = (LinearLayout) findViewById(R.id.ll_recomond_nearby_car);
        lvCityCarPark = (ListView) findViewById(R.id.lv_city_car_park);
        // A park whose vehicle count is the string "0" is ignored; otherwise the park is posted on
        // EventBus, which reaches onEventMainThread(OpenParkBean.DataBean) in this class, and its
        // id is kept as branchId.
        lvCityCarPark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (!"0".equals(localList.get(position).getVehicleNum())) {
                    llRecommond.setVisibility(View.GONE);
                    final OpenParkBean.DataBean itemPark = localList.get(position);
                    EventBus.getDefault().post(itemPark);
                    branchId = localList.get(position).getId();
                }
            }
        });
    }

    /**
     * Picks the order cached for the current tab and opens it through justWaitOrderStatus; with no
     * cached order the card is hidden. The airport branch skips the empty-status check, and
     * justWaitOrderStatus then sends any status other than "0" to the detail page.
     */
    public void onOrderClick() {
        switch (currentPosition) {
            case 0:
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
                break;
            case 1:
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
                break;
            case 2:
                if (airItem != null) {
                    String orderId = airItem.getId();
                    if (isNotEmpty(orderId)) {
                        String status = airItem.getOrderstatus();
                        justWaitOrderStatus(orderId, status);
                    }
                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * Leaves the full-screen panel state and hides the map info window; the close icon, onStop and
     * the "updata_map_tras" string event all use it.
     */
    public void onClickClose() {
        mainTabManager.setVisibleFullScreen(false);
        mainTabManager.hideInfoWindow();

    }


    /**
     * Finds the drawer widgets and sends their clicks to onClick. circleImageView and mPortrait
     * resolve the same id, so avatar clicks and the loaded portrait use one view. The hotline text
     * shown here comes from UserData.getHotLine.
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
        txtTestPage = (TextView) mDrawerLayout.findViewById(R.id.txt_test);
        txtTestPage.setOnClickListener(this);
        mPortrait = (CircleImageView) mDrawerLayout.findViewById(R.id.iv_member_management_portrait);
        mNickName = (TextView) mDrawerLayout.findViewById(R.id.tv_member_management_nickname);
        vipView = (ImageView) mDrawerLayout.findViewById(R.id.iv_vip);
        txtUserType = (TextView) mDrawerLayout.findViewById(R.id.txt_user_type);
        llvip = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_user_type);

        btnLogin = (Button) mDrawerLayout.findViewById(R.id.btn_login_confrim);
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
     * Refreshes the drawer header. For a signed-in user (any id other than "-1") it shows the
     * member row and the name and requests user info, whose reply arrives at Get_USER_INFO_AREA;
     * for "-1" it shows only the login button. It runs when the drawer opens and when toggle opens
     * it.
     */
    private void bindData() {
        if (!UserData.getUserID().equals("-1")) {
            llvip.setVisibility(View.VISIBLE);

            if (UserData.getIsCompany().equals("1")) {
                vipView.setVisibility(View.GONE);
                txtUserType.setText("企业会员");
            }

            mNickName.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            getUserInfo(Get_USER_INFO_AREA);
        } else {
            llvip.setVisibility(View.GONE);
            mNickName.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The token is computed after "id" is added, so the map it covers holds that parameter.
     */
    private void getUserInfo(int what) {
        RequestMap requestMap = new RequestMap();

        String userId = UserData.getStrUserID();
        requestMap.put("id", userId);
        requestMap.put("token", MD5.getToken("/customer/findUser", requestMap));
        new MemberManagermentModel(this, requestMap, what);
    }


    /**
     * Binds the guide and park-visibility icons on the map; their clicks go to onClick.
     */
    private void initMapClickView() {

        imgUseCarGuide = (ImageView) findViewById(R.id.iv_icon_about);
        imgUseCarGuide.setOnClickListener(this);

        imgHideCarPark = (ImageView) findViewById(R.id.iv_eye_open);
        imgHideCarPark.setOnClickListener(this);
    }

    /**
     * Most drawer entries follow one rule: a user id of "-1" opens LoginActivity, any other id
     * opens the target page.
     */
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
            // With a network, requests the advertisements again with a progress dialog; the reply
            // either shows them or hides this icon.
            if (!isNetworkAvailable(getApplication())) {
                toast(R.string.toast_net_error);
            } else {
                initGetAdverise(true);
            }

        } else if (v.getId() == R.id.iv_icon_about || v.getId() == R.id.ll_userinfo_zhinan) {

            String userId = UserData.getUserID();
            if (!"-1".equals(userId)) {
                gotoActivity(CustomerGuideActivity.class);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }

        } else if (v.getId() == R.id.iv_eye_open) {
            // Does nothing until mainTabManager exists; otherwise it flips the park areas, the
            // icon and isShowCarPark together.
            if (mainTabManager != null) {
                if (isShowCarPark) {
                    mainTabManager.hideParkAreas();
                    imgHideCarPark.setImageResource(R.drawable.icon_eye_close);
                    isShowCarPark = false;
                } else {
                    mainTabManager.showParkAreas();
                    isShowCarPark = true;
                    imgHideCarPark.setImageResource(R.drawable.icon_eye_open);
                }
            }
        } else if (v.getId() == R.id.iv_icon_quanjing) {
            // urls comes from the List<String> event; the magnifier dialog opens only when that
            // list is non-empty.
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.toast_net_error);
            } else if (urls != null && urls.size() > 0) {
                ImageMagnifyUtils myImageDialog = new ImageMagnifyUtils(
                        MainActivity.this, R.style.activityAnimation, urls, "1");
                myImageDialog.show();
            }
        } else if (v.getId() == R.id.iv_eye_cheliang) {
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.toast_net_error);
            } else if (carurls != null && carurls.size() > 0) {
                ImageMagnifyUtils myImageDialog = new ImageMagnifyUtils(
                        MainActivity.this, R.style.activityAnimation, carurls, "2");
                myImageDialog.show();
            }

        } else if (v.getId() == R.id.btn_login_confrim) {
            gotoActivity(LoginActivity.class);

        } else if (v.getId() == R.id.txt_test) {
            // 规定时间内连续点击 COUNTS 次进入地址设置页
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            // Example: taps at t, t+500, t+1000, t+1500 and t+2000 ms leave mHits[0] = t, and t >=
            // (t+2000) - 3000, so the fifth tap opens SetUrlActivity; if the fifth tap came at
            // t+3500, then t >= t+500 fails and nothing opens.
            if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                gotoActivity(SetUrlActivity.class);
            }
        } else if (v.getId() == R.id.ll_invisting_friends) {

            if (!"-1".equals(UserData.getUserID())) {
                gotoActivity(InviteFriendsActivity.class);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }

        }
    }


    /**
     * Asks for confirmation, then opens the dialer with ACTION_DIAL, which needs no call
     * permission, using the hotline from UserData.getVersionInfoMsg; an exception from
     * startActivity shows a toast asking the user to dial by hand.
     */
    private void callPhone() {
        final CommonDialog dialog = new CommonDialog(this);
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

    /**
     * Only onDrawerOpened acts: it refreshes the drawer header through bindData.
     */
    private void setDrawLayoutListener() {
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

            }
        });
    }

    /**
     * Closes the start drawer when it is visible and not locked open; otherwise, unless it is
     * locked closed, opens it, replays the header layout animation and rebinds the header data.
     */
    private void toggle() {
        int drawerLockMode = mDrawerLayout.getDrawerLockMode(GravityCompat.START);
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)
                && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            llDrawLayoutParent.startLayoutAnimation();
            bindData();
        }
    }

    @Override
    public void bindView() {

    }

    /**
     * Order matters here: bindView must follow setContentView, baiduMap must be set before
     * mainTabManager.setBaiduMap and intMarkerView, and setCurrentOrder must run before
     * justHasPriceTitle because it sets isHasPriceTitle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate. ");
        super.onCreate(savedInstanceState);
        mApplication = (MyApplication) this.getApplication();

        CustomMapManager.setMapCustomFile(this);

        // API 23 and up and API 20 to 22 both tint the status bar; API 19 and lower skip that.
        // Only API 23 and up use the fragment_basehome_rental layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SetStatusBarColor();
            this.setContentView(R.layout.fragment_basehome_rental);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            this.setContentView(R.layout.fragment_basehome_rental2);
        } else {
            SetStatusBarColor();
            this.setContentView(R.layout.fragment_basehome_rental2);
        }

        MyApplication.screenHeight = ScreenUtils.getScreenHeight(this);
        MyApplication.screenWidth = ScreenUtils.getScreenWidth(this);
        bindView(view);
        //初始化view
        boolean notShowAdverise = getIntent().getBooleanExtra("notShowAdverise", false);
        // The advertisements are fetched at start unless the launching intent sets notShowAdverise
        // to true; no progress dialog is shown for this request.
        if (notShowAdverise == false) {
            initGetAdverise(false);
        }

        // Starts a city-wide search with isClickWangD 0 and an empty branchId; the
        // GET_CAR_LIST_MODEL reply then picks a car through reantalCar. Nothing happens while no
        // city is saved.
        tvRentalCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable(getApplication())) {
                    toast(R.string.toast_net_error);
                } else {
                    if (!UserData.getCityId().equals("")) {
                        isClickWangD = 0;
                        branchId = "";
                        getRentalCarListModel(UserData.getCityId(), true);
                    }
                }
            }
        });
        //初始化地图
        if (bMapView != null) {
            bMapView.showZoomControls(false);
            bMapView.setLogoPosition(LogoPosition.logoPostionRightBottom);
            baiduMap = bMapView.getMap();

            // Once the map has loaded, the view is shown and the scale bar placed at the left, 2
            // px above the bottom: a 1600 px map with a 40 px scale bar puts it at y = 1558. Then
            // the return areas of the saved city are requested.
            baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    bMapView.setVisibility(View.VISIBLE);
                    int sHeight = bMapView.getScaleControlViewHeight();
                    int mapHeight = bMapView.getHeight();
                    bMapView.setScaleControlPosition(new Point(0, mapHeight - sHeight - 2));
                    //设置定位比例尺
                    String cityId = UserData.getCityId();
                    if (isNotEmpty(cityId)) {
                        cityReturnListModel(cityId);
                    }
                }
            });
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_me_home);
        setToolbarVisable(View.GONE);

        // The manager gets the map, the tab and the panel setup here, before any network reply can
        // reach it.
        mainTabManager = MainTabManager.getMainTabManager(MainActivity.this);
        // Any non-null cached list is used, even an empty one; only a null list starts the city
        // request.
        if (cityList != null && cityList.size() >= 0) {
            mainTabManager.setCityList(cityList);
        } else {
            setCityModle();
        }
        mainTabManager.setBaiduMap(baiduMap);
        mainTabManager.setCurrentPosition(currentPosition);
        mainTabManager.setShowPriceFunction(false);
        mainTabManager.setShowPannel(false);
        mainTabManager.addPannelListener();
        mainTabManager.setAddMapCamerChange();
        intMarkerView();

        initMapClickView();
        setCurrentOrder();
        justHasPriceTitle();
        bindListener();
        refreshdListener();
        initLocation();
        // Turns on the custom map style whose file was set at the start of onCreate.
        MapView.setMapCustomEnable(true);
    }

    private LocationClient mLocationClient = null;

    /**
     * Sets up the location client: high-accuracy mode with GPS, bd09ll coordinates to match the
     * map, address lookup and a fix every 5000 ms. startLocation starts it and stopLocation stops
     * it.
     */
    private void initLocation() {
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setLocationNotify(false);
        mLocationClient.setLocOption(option);
    }

    /**
     * Sets up the my-location marker from the saved avatar. With no picture (empty, or only the
     * base IMAGE_URL) the head view is hidden and the configuration applied at once. Otherwise the
     * head view is shown and the configuration applied when Glide delivers the bitmap. Both paths
     * use the same dingwei icon, and this runs on every onResume.
     */
    private void initMarker() {
        String url = UserData.getUserPic();
        if (AbstractApi.IMAGE_URL.equals(url) || TextUtils.isEmpty(url)) {
            imghead.setVisibility(View.GONE);
            mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.dingwei);
            config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker,
                    accuracyCircleFillColor, accuracyCircleStrokeColor);
            baiduMap.setMyLocationConfiguration(config);
        } else {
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
                                    MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker,
                                    accuracyCircleFillColor, accuracyCircleStrokeColor);
                            baiduMap.setMyLocationConfiguration(config);
                        }
                    });
        }
    }


    /**
     * Inflates the marker layout and picks its background from the UserData sex "0", "1" or "2";
     * other values keep the layout's own image. It applies a first location configuration, so
     * baiduMap must already be set.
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
        mMarkerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.dingwei);
        config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker,
                accuracyCircleFillColor, accuracyCircleStrokeColor);
        baiduMap.setMyLocationConfiguration(config);


    }


    /**
     * Resolves the theme's actionBarSize to pixels; returns 0 when the attribute cannot be
     * resolved.
     */
    private int getToolBarheight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Without a map centre, takes the current camera target as MainTabManager.center, runs the
     * GPS-city lookup and sets toRentCar, so rentalTimeCar runs once the GET_MAP_CAR_LIST reply
     * arrives. With a centre, it rents at once.
     */
    public void reantalCar() {
        if (mainTabManager.getCenter() == null) {
            MainTabManager.center = baiduMap.getMapStatus().target;
            setGpsLocalModel(String.valueOf(MainTabManager.center.latitude),
                    String.valueOf(MainTabManager.center.longitude));
            toRentCar = true;
            dismissDialog();
        } else {
            mainTabManager.rentalTimeCar(isClickWangD);
        }
    }

    private void justHasPriceTitle() {
        if (hasPriceTitle()) {
            initRecyclerView();
        }
    }

    /**
     * Builds the horizontal price strip from the five fixed items of initData, sharing the cleared
     * hashMap with the adapter.
     */
    private void initRecyclerView() {

        initRecyViewManager(recyclerview);
        if (!hashMap.isEmpty()) {
            hashMap.clear();
        }
        adapter = new TimeRentalFragmentAdapter(this, initData(), hashMap);
        recyclerview.setAdapter(adapter);
    }

    private void initRecyViewManager(RecyclerView recycleView) {
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleView.setLayoutManager(linearLayoutManager);

    }

    /**
     * The first call in an activity instance made while a city is saved also fetches the can-rent
     * list for the map (GET_CAR_LIST_MAP). Every call then asks the server for the city at the
     * given point; the reply under GET_GPS_CITY_INFO_MODEL may switch cities.
     */
    public void setGpsLocalModel(String latitude, String longitude) {
        Log.d(TAG, "setGpsLocalModel");
        boolean isFirst = this.isFirst;
        if (!UserData.getCityId().equals("") & isFirst) {
            this.isFirst = false;
            getRentalCarListMap(UserData.getCityId(), false);
        }
        RequestMap requestMap = new RequestMap();
        requestMap.put("lat", latitude);
        requestMap.put("lng", longitude);
        requestMap.put("token", MD5.getToken("/city/gpsCity", requestMap));
        new GpsModel(this, requestMap, GET_GPS_CITY_INFO_MODEL);
    }

    private static final int GET_GPS_CITY_PARK_ID = 117;

    /**
     * Same /city/gpsCity lookup as setGpsLocalModel, but under GET_GPS_CITY_PARK_ID, whose reply
     * leads to nearby-park recommendations around tempSearchLocation.
     */
    public void setCicyParkId(String latitude, String longitude) {
        Log.d(TAG, "setCicyParkId. latitude=" + latitude + "， longitude=" + longitude);
        RequestMap requestMap = new RequestMap();
        requestMap.put("lat", latitude);
        requestMap.put("lng", longitude);
        requestMap.put("token", MD5.getToken("/city/gpsCity", requestMap));
        new GpsModel(this, requestMap, GET_GPS_CITY_PARK_ID);
    }

    /**
     * The position sent prefers the manager's centre, then the last location fix; with neither, no
     * coordinates are sent. setGetCarFinish(false) marks the list as loading until a reply or an
     * error sets it back.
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
     * Leaves full-screen mode and reloads the cars and parks in the visible area without the
     * refresh spinner.
     */
    public void setRefreshSwitchModel(String cityId) {
        mainTabManager.setVisibleFullScreen(false);
        isRefreshflag = 0;
        getCarListModel(cityId, isRefreshflag);
    }

    /**
     * With showDialog true, the RequestMap shows a progress dialog while the request runs; the
     * reply goes to the ADVERTISEMENT_ACTION_ID case.
     */
    private void initGetAdverise(boolean showDialog) {
        RequestMap requestMap = new RequestMap();
        if (showDialog == true) {
            requestMap.setShowNetDialog(this);
        }
        requestMap.put("imagesType", "2");
        requestMap.put("token", MD5.getToken("/advertisement/advertisementList", requestMap));
        new AdveriseModel(this, requestMap, ADVERTISEMENT_ACTION_ID);
    }


    private static final int GET_MAP_CAR_LIST = 17;
    List<GetMapCarListBean.DataBean.ParkingListBean> parkingListBeens = new ArrayList<GetMapCarListBean.DataBean.ParkingListBean>();

    /**
     * Builds the map-area query. Above zoom 15.97 it asks for cars as well (isOnlyShowPark "0");
     * at 15.97 or less it asks for parks only ("1"). It then collects the park beans of the
     * markers inside the visible bounds and splits their ids by park type into comma lists. The
     * finally block sends the request on every path, including after the catch, so a failure still
     * fetches with empty parks and brands. Callers set isRefreshflag themselves before calling.
     */
    private void getCarListModel(String cityId, int flag) {
        RequestMap requestMap = new RequestMap();
        try {
            if (baiduMap.getMapStatus().zoom > 15.97f) {
                requestMap.put("isOnlyShowPark", "0");
            } else {
                requestMap.put("isOnlyShowPark", "1");
            }
            // Cleared on each call, so the field only holds the parks seen by this request.
            parkingListBeens.clear();
            if (baiduMap != null) {
                Projection projection = baiduMap.getProjection();
                if (projection != null) {
                    LatLng rt = BaiduMapUtils.getRightTopLatLng(projection, this);
                    LatLng lb = BaiduMapUtils.getLeftBottomLatLng(projection, this);
                    LatLngBounds latLngBounds = new LatLngBounds.Builder().include(rt).include(lb).build();
                    List<Marker> markers = baiduMap.getMarkersInBounds(latLngBounds);
                    if (markers != null) {
                        HashMap<Marker, GetMapCarListBean.DataBean.ParkingListBean> parkMarkers = mainTabManager.getParkMarkers();
                        for (int i = 0; i < markers.size(); i++) {
                            Marker marker = markers.get(i);
                            // The lookup uses the marker as the key and does not depend on j; a
                            // marker that maps to a bean adds it once through break, and an empty
                            // map adds nothing.
                            for (int j = 0; j < parkMarkers.size(); j++) {
                                GetMapCarListBean.DataBean.ParkingListBean bean = parkMarkers.get(marker);
                                if (bean != null) {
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
                // Example: visible parks 3 (type 0), 7 (type other than 0) and 9 (type 0) give
                // parks "3,9" and brands "7" once the trailing comma is cut.
                StringBuffer pBuffer = new StringBuffer();
                StringBuffer bBuffer = new StringBuffer();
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
            return;
        } finally {

            // The token is computed last, so cityId and all the other fields are in the map it
            // covers.
            requestMap.put("cityId", cityId);
            requestMap.put("token", MD5.getToken("/vehicle/canRentCars2", requestMap));
            new GetMapCarListModel(this, requestMap, GET_MAP_CAR_LIST);
        }

    }


    /**
     * Optionally shows a progress dialog, then requests the can-rent list for the city filtered by
     * branchId; the reply under GET_CAR_LIST_MODEL filters the cars and calls reantalCar.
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
     * Builds a fixed list of five price items with hard-coded money values 9, 15, 19, 25 and 29,
     * each with the same 30-minute time; nothing is fetched.
     */
    private List<TitlePriceBean> initData() {
        List<TitlePriceBean> list = new ArrayList<TitlePriceBean>();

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
     * Passes results to the grant library so the PermissionsResultAction given in onResume gets
     * its callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Cleared by the first setGpsLocalModel call made while a city is saved.
     */
    boolean isFirst = true;

    /**
     * Set when location starts; resetRefresh uses it to choose between a permission toast and
     * recentring the map.
     */
    public boolean isHasLocationPermission;

    /**
     * Every resume repeats the permission check, the marker setup, the pending-order check and,
     * when the panel is hidden and a city is saved, the map refresh. The order check may open
     * another page and finish this activity.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume.");
        super.onResume();
        toolbar.setTitle("");

        // Rebinds the header if the drawer is open but still shows the login button while a user
        // is signed in, which happens when the sign-in took place while the drawer was open.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (btnLogin.getVisibility() == View.VISIBLE && !UserData.getUserID().equals("-1")) {
                bindData();
            }
        }
        if (bMapView != null) {
            bMapView.onResume();
        }
        // Keeps the manager's full-screen state in line with the panel state.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            mainTabManager.setVisibleFullScreen(false);
        } else {
            mainTabManager.setVisibleFullScreen(true);
        }
        PermissionsManager instance = PermissionsManager.getInstance();
        // Only the coarse permission is checked, but both fine and coarse are requested when it is
        // missing; a grant starts location from the callback, and a denial shows a toast saying
        // location is needed to book.
        boolean hasPermission = instance.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (hasPermission) {
            startLocation();
            isHasLocationPermission = true;
        } else {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionsResultAction() {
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

        initMarker();
        setSelectOrderModel(FLATER_CAR_ORDER);
        String cityId = UserData.getCityId();
        if (isNotEmpty(cityId) && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            setRefreshSwitchModel(cityId);
        }

        // Refreshes the company flag of a signed-in user; the reply under IS_COMPANY stores it in
        // UserData.
        String userID = UserData.getUserID();
        if (!TextUtils.equals(userID, "-1")) {
            getUserIsCompany(userID);
        }
    }


    /**
     * Stops location updates and hides any open panel info, so a paused screen keeps no location
     * listener registered.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (bMapView != null) {
            bMapView.onPause();
        }
        stopLocation();

        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            mainTabManager.setVisibleFullScreen(false);
            mainTabManager.hideInfoWindow();
        }
    }

    /**
     * Hides the close icon and the recommendation list and leaves full screen, so the screen comes
     * back without them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ivCloseMap.setVisibility(View.GONE);
        llRecommond.setVisibility(View.GONE);
        onClickClose();
    }

    /**
     * Must mirror startLocation: it stops the client, hides the blue dot and unregisters this
     * listener, which startLocation registers again.
     */
    private void stopLocation() {
        mLocationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mLocationClient.unRegisterLocationListener(this);
    }

    private void startLocation() {
        baiduMap.setMyLocationEnabled(true);
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
    }

    /**
     * Stops location before the map view is destroyed, then unregisters from EventBus.
     */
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


    protected void bindListener() {
        btnShowLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRefresh();
            }
        });
    }

    /**
     * The spinner stops after 3000 ms even if no reply came; a GET_MAP_CAR_LIST reply may stop it
     * sooner. Without a city, only the delayed stop runs.
     */
    protected void refreshdListener() {
        btnShowRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Spins the refresh button at a steady rate using the refresh_data animation with a linear
     * interpolator.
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
     * Clears the route line, reloads the orders and the map data, then recentres on the last fix
     * at zoom 15, or shows a toast when location permission is missing.
     */
    private void resetRefresh() {
        mainTabManager.removeLine();
        refreshOrder();
        String cityId = UserData.getCityId();
        if (isNotEmpty(cityId)) {
            setRefreshSwitchModel(cityId);
        }

        if (!isHasLocationPermission) {
            toast("需要定位权限才能订车");
        } else {
            if (MyApplication.latLng != null) {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(MyApplication.latLng).zoom(15.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    }

    /**
     * Status "0" (WAIT_GET_CAR) opens the unlock page; any other status, including an empty one,
     * opens the order detail page with its flag false.
     */
    private void justWaitOrderStatus(String orderId, String status) {
        if (isNotEmpty(status) && status.equals("0")) {
            UnlockActivity.skipToActivity(this, orderId);
        } else {
            OrderDetailActivity.skipToActivity(this, orderId, false);
        }
    }

    /**
     * Asks for the signed-in user's orders under FLATER_CAR_ORDER. The token is computed before
     * orderStatus is added, so only customerId is in the map when getToken runs.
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
     * 检查待还车订单
     */
    public void setSelectOrderModel(int model) {
        // Clears the cached orders and hides the card first, so a reply without a matching order
        // leaves nothing stale. The model argument becomes the reply's action id; onResume passes
        // FLATER_CAR_ORDER. The token covers only customerId, as in refreshOrder.
        resetOrderStatus();
        RequestMap requestMap = new RequestMap();
        if (!UserData.getUserID().equals("-1")) {
            requestMap.put("customerId", UserData.getUserID());
            requestMap.put("token", MD5.getToken("/order/getOrderList", requestMap));
            requestMap.put("orderStatus", "1");
            new OrderModel(this, requestMap, model);
        }

    }

    /**
     * Single entry for the replies of every model started with this activity as listener; it
     * dismisses any progress dialog first, then switches on the action id. Most branches act only
     * when the reply code equals "10000".
     */
    @Override
    public void loadNetData(Object data, int actionId) {
        dismissDialog();
        switch (actionId) {
            case GET_GPS_CITY_INFO_MODEL:
                GpsCityBean getCityCarInfo = (GpsCityBean) data;
                if (getCityCarInfo != null) {
                    // A city id that differs from the saved one also starts the return-area
                    // request; when both id and name are present, the city is saved and the
                    // map-area cars are loaded. Code "10006" saves an empty city and clears the
                    // manager's car list.
                    if (getCityCarInfo.getCode().equals("10000")) {
                        GpsCityBean.DataEntity cityInfo = getCityCarInfo.getData();
                        String cityId = cityInfo.getId();
                        String cityName = cityInfo.getCityName();

                        String oldCityId = UserData.getCityId();
                        if (!TextUtils.equals(cityId, oldCityId)) {
                            cityReturnListModel(cityId);
                        }

                        if (!TextUtils.isEmpty(cityId) && isNotEmpty(cityName)) {

                            if (shareCityBean == null) {
                                shareCityBean = new ShareCityBean();
                            }
                            shareCityBean.setCityName(cityName);
                            shareCityBean.setCityId(cityId);
                            UserData.saveCity(shareCityBean);
                            isRefreshflag = 0;
                            getCarListModel(cityId, 0);
                        }
                    } else if (TextUtils.equals(getCityCarInfo.getCode(), "10006")) {
                        ShareCityBean shareCityBean1 = new ShareCityBean();
                        shareCityBean1.setCityId("");
                        shareCityBean1.setCityName("");
                        UserData.saveCity(shareCityBean1);
                        mainTabManager.setListCars(null);
                    }
                }
                break;
            // Only applied on the time tab. Cars without a latitude or longitude are removed in
            // place through the iterator before the list reaches the manager, then reantalCar
            // picks a car or waits for a centre.
            case GET_CAR_LIST_MODEL:// 品牌车辆列表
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
                        if (dataCar == null) {
                            dismissDialog();
                            return;
                        }
                        List<GetCanCarListBean.DataBean.ListBean> listCars = dataCar.getList();
                        Iterator<GetCanCarListBean.DataBean.ListBean> iterator = listCars.iterator();
                        while (iterator.hasNext()) {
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
            case CATEGORY_MODEL:
                // On the week and airport tabs, passes the category data and the chosen park to
                // the manager to plan a route; on the time tab it only turns on full screen.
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
                break;
            case FLATER_CAR_ORDER:
                // Scans the orders in list order. The first order waiting for pickup (0), in use
                // (10), or returned or awaiting payment (20, 30) cancels pending requests, opens
                // its page and finishes this activity, which also ends the scan. Other orders with
                // reserveOrder "0" become timeItem and fill the card on the time tab.
                OrderBean orderBean = (OrderBean) data;
                if (orderBean.getCode().equals("10000")) {
                    OrderBean.DataEntity entity = orderBean.getData();
                    if (data != null) {
                        // This local list shadows the localList field, so the recommendation list
                        // is not touched.
                        List<OrderBean.DataEntity.ListEntity> localList = entity.getList();
                        int size = 0;
                        if (localList != null && localList.size() > 0) {
                            size = localList.size();
                            OrderBean.DataEntity.ListEntity local;
                            for (int i = 0; i < size; i++) {
                                local = localList.get(i);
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
                                } else if (String.valueOf(WAIT_PAY).equals(local.getOrderstatus()) || String.valueOf(ALREADY_SEND_CAR).equals(local.getOrderstatus())) {
                                    cancelAllRequest();

                                    // With the return-photo flag "1", returned orders go to the
                                    // photo page first; otherwise they go straight to payment.
                                    String isPhoto = UserData.getIfreturnImg();
                                    if (isPhoto.equals("1")) {
                                        ReturnCarPhotoActivity.skipToActivity(this, local.getId());
                                        finish();
                                    } else {
                                        //车辆订单为待付
                                        OrderPayActivity.skipToActivity(this, local.getId());
                                        finish();
                                    }

                                    break;
                                } else {
                                    String orderReserve = local.getReserveOrder();
                                    if ("0".equals(orderReserve)) {
                                        //即时用车订单
                                        timeItem = local;
                                        if (currentPosition == 0) {
                                            if (rlHasOrder != null) {
                                                rlHasOrder.setVisibility(View.VISIBLE);
                                            }
                                            initStatus(timeItem, tvOrderStatus);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                break;


            case GET_CAR_LIST_MAP:
                // Unlike GET_CAR_LIST_MODEL, this branch neither filters out cars without
                // coordinates nor picks a car; the list only feeds the manager.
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
                        if (dataCar == null) {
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
            case GET_MAP_CAR_LIST:
                // Old car and park markers are removed first, then the same 15.97 zoom threshold
                // used in the request decides whether cars or parks are drawn, so the drawing
                // matches what was asked for. A pending toRentCar then runs and a running refresh
                // spinner stops; with any code other than "10000", only the spinner is stopped.
                dismissDialog();
                //地图车辆列表
                mainTabManager.setSelectionTimeItem(null);
                GetMapCarListBean mapCarBean = (GetMapCarListBean) data;
                if (mapCarBean != null) {
                    if (TextUtils.equals(mapCarBean.getCode(), "10000")) {
                        GetMapCarListBean.DataBean mapCarsBean = mapCarBean.getData();
                        if (mapCarsBean != null) {
                            mainTabManager.removeMapCar();
                            mainTabManager.removeMapPark();
                            try {
                                float mZoom = baiduMap.getMapStatus().zoom;
                                if (mZoom > 15.97f) {
                                    List<GetMapCarListBean.DataBean.ListBean> mapCars = mapCarsBean.getList();
                                    mainTabManager.refreshMapCars(mapCars);
                                    List<GetMapCarListBean.DataBean.ParkingListBean> parkLsit = mapCarsBean.getParkingList();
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
                        }
                    } else {
                        if (isRefreshflag == 1) {
                            stopRefresh();
                            isRefreshflag = 0;
                        }
                    }
                }
                break;
            case Get_RETURN_AREA:
                // Stores the whole reply as JSON when it has park locations, or an empty string
                // otherwise, and shows or hides the area overlay to match; other codes change
                // nothing.
                GetCityCarInfoParBean mGetCityCarInfo = (GetCityCarInfoParBean) data;
                if (TextUtils.equals("10000", mGetCityCarInfo.getCode())) {
                    List<GetCityCarInfoParBean.ParkLocationsEntity> parks = mGetCityCarInfo.getParkLocations();
                    if (parks != null && parks.size() > 0) {
                        AppRunTimeData.saveReturnArea(GsonUtil.toJson(mGetCityCarInfo));
                        mainTabManager.showParkAreas();
                    } else {
                        AppRunTimeData.saveReturnArea("");
                        mainTabManager.hideParkAreas();
                    }
                }
                break;
            case IS_COMPANY:
                // Saves the company flag and name for later checks such as bindData and the member
                // label.
                IsCompanyBean isCompanyBean = (IsCompanyBean) data;
                if (TextUtils.equals(isCompanyBean.getCode(), "10000")) {
                    IsCompanyBean.DataBean bean = isCompanyBean.getData();
                    if (bean != null) {
                        UserData.setIsCompany(bean.getIsCompanyCustomer());
                        UserData.setCompanyName(bean.getCompanyName());
                    }
                }
                break;
            case ADVERTISEMENT_ACTION_ID:
                //初始化广告图
                AdveriseBean adveriseBean = (AdveriseBean) data;
                // Entries without an image path are dropped; the dialog opens only if at least one
                // remains and the dialog is not already showing, otherwise the gift icon is
                // hidden.
                if ("10000".equals(adveriseBean.getCode())) {
                    AdveriseBean.DataBean dataAdver = adveriseBean.getData();
                    if (dataAdver != null) {
                        List<AdveriseBean.DataBean.ListBean> listBeens = dataAdver.getList();
                        if (listBeens != null && listBeens.size() > 0) {
                            List<AdveriseBean.DataBean.ListBean> realList = new ArrayList<AdveriseBean.DataBean.ListBean>();
                            for (AdveriseBean.DataBean.ListBean bean : listBeens) {
                                if (!TextUtils.isEmpty(bean.getImagesPath())) {
                                    realList.add(bean);
                                }
                            }
                            if (realList.size() > 0) {
                                AdversimentDialog dialog = AdversimentDialog.instanceAdversimentFragment(this, realList);
                                if (!dialog.isShowing()) {
                                    dialog.showFragmentDialog(this, dialog);
                                }
                            } else {
                                imgGift.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            imgGift.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            case android.R.id.home:
                // Reply of getMemberType, which uses android.R.id.home as its action id; a data
                // value of 0 calls GetPayValueUtil.getPayValueMain.
                MemberActionBean actionBean = (MemberActionBean) data;
                if (TextUtils.equals(actionBean.getCode(), "10000")) {
                    int type = actionBean.getData();
                    dismissDialog();
                    if (type == 0) {
                        GetPayValueUtil.getInstance().getPayValueMain(this);
                    }
                }
                break;
            case Get_USER_INFO_AREA:
                dismissDialog();
                // Loads the avatar at 200 by 200 px. The listener saves the full URL on success,
                // or only the base IMAGE_URL on failure, which initMarker later treats as having
                // no picture.
                MemberUserInfoBean memberUserInfoBean = (MemberUserInfoBean) data;
                if (memberUserInfoBean.getCode().equals("10000")) {
                    MemberUserInfoBean.DataEntity entryData = memberUserInfoBean.getData();
                    final String imagePath = entryData.getImgPath();
                    String mobile = entryData.getMobile();

                    String messize = entryData.getMesssize();

                    Glide.with(getApplicationContext()).load(AbstractApi.IMAGE_URL + imagePath)
                            .asBitmap()
                            .override(200, 200)
                            .placeholder(R.drawable.icon_gray_car_ufo)
                            .error(R.drawable.icon_gray_car_ufo)
                            .dontAnimate()
                            .listener(new RequestListener<String, Bitmap>() {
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

                    if (isNotEmpty(mobile)) {
                        // Keeps the first three and last four characters of an 11-digit number, so
                        // "12345678901" becomes "123****8901"; both substrings need at least 11
                        // characters.
                        mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
                        mNickName.setText(mobile);
                    } else {
                        String strMobile = UserData.getMobile();
                        if (isNotEmpty(strMobile)) {
                            strMobile = strMobile.substring(0, 3) + "****" + strMobile.substring(7, 11);
                            mNickName.setText(strMobile);
                        }
                    }

                    // A messize of "0" or an empty one hides the unread badge and uses the plain
                    // home icon; any other value stores the count in the hidden text view and
                    // switches to the red icon, and the "0" string event later counts down from
                    // that text.
                    if (isNotEmpty(messize)) {
                        if (messize.equals("0")) {
                            mImgNoReadCount.setVisibility(View.INVISIBLE);
                            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_me_home);
                            mTvNoReadCount.setText("");
                        } else {
                            mImgNoReadCount.setVisibility(View.VISIBLE);
                            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_me_home_red);
                            mTvNoReadCount.setText(messize);
                            mTvNoReadCount.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mImgNoReadCount.setVisibility(View.INVISIBLE);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_me_home);
                    }
                    int memberType = entryData.getMemberType();
                    int isCompany = entryData.getIsCompany();
                    // The company flag and member data are saved first, because the checks below
                    // read them back from UserData.
                    UserData.saveIsCompany(isCompany + "");
                    UserData.setMemberType(memberType);
                    UserData.setTokenPerson(entryData.getIdentityApprove());

                    // Checked in this order: not verified ("0") wins over company membership,
                    // which wins over the verified, rejected and pending states "1", "2" and "3";
                    // any other value leaves the label as it was.
                    if (UserData.getPersonToken().equals("0")) {
                        llvip.setVisibility(View.VISIBLE);
                        vipView.setVisibility(View.GONE);
                        txtUserType.setText("未认证");
                        txtUserType.setTextColor(getResources().getColor(R.color.main_color));

                    } else if (UserData.getIsCompany().equals("1")) {
                        vipView.setVisibility(View.GONE);
                        txtUserType.setText("企业会员");
                        txtUserType.setTextColor(Color.parseColor("#1ABE86"));
                    } else if (UserData.getPersonToken().equals("1")) {
                        llvip.setVisibility(View.VISIBLE);
                        vipView.setVisibility(View.VISIBLE);
                        txtUserType.setText("会员");
                        txtUserType.setTextColor(Color.parseColor("#1ABE86"));
                        UserData.setMemberType(memberType);

                    } else if (UserData.getPersonToken().equals("2")) {
                        llvip.setVisibility(View.VISIBLE);
                        vipView.setVisibility(View.VISIBLE);
                        txtUserType.setText("认证驳回");
                        txtUserType.setTextColor(Color.parseColor("#1ABE86"));
                        UserData.setMemberType(memberType);

                    } else if (UserData.getPersonToken().equals("3")) {
                        llvip.setVisibility(View.VISIBLE);
                        vipView.setVisibility(View.VISIBLE);
                        txtUserType.setText("认证中");
                        txtUserType.setTextColor(Color.parseColor("#1ABE86"));
                        UserData.setMemberType(memberType);

                    }

                }
                break;
            case GET_GPS_CITY_PARK_ID:
                // With a city id and a kept search location, requests up to three nearby parks
                // around that location; code "10006" only clears newCityId.
                GpsCityBean getCityCarIdInfo = (GpsCityBean) data;
                Log.d(TAG, "loadNetData GET_GPS_CITY_PARK_ID." + (getCityCarIdInfo == null));
                if (getCityCarIdInfo != null) {
                    if (getCityCarIdInfo.getCode().equals("10000")) {
                        GpsCityBean.DataEntity cityInfo = getCityCarIdInfo.getData();
                        newCityId = cityInfo.getId();
                        Log.d(TAG, "loadNetData GET_GPS_CITY_PARK_ID. newCityId=" + newCityId + ", oldCityId=" + UserData.getCityId());
                        if (!newCityId.equals("") && tempSearchLocation != null) {
                            getRecomondCarListModel(newCityId, true, tempSearchLocation.latitude + "", tempSearchLocation.longitude + "");
                        }

                    } else if (TextUtils.equals(getCityCarIdInfo.getCode(), "10006")) {
                        newCityId = "";
                    }
                }
                break;
            case Get_RECOMMOD_USER_INFO_AREA:
                // Goes full screen when parks came back, then passes the list, even an empty one,
                // to initAdapter; any other code shows the server message.
                OpenParkBean openParkBean = (OpenParkBean) data;
                if (String.valueOf(openParkBean.getCode()).equals("10000")) {
                    List<OpenParkBean.DataBean> dataRecomond = openParkBean.getData();
                    if (dataRecomond != null && dataRecomond.size() > 0) {
                        mainTabManager.setVisibleFullScreen(true);
                    }
                    initAdapter(dataRecomond);

                } else {
                    toast(openParkBean.getMessage());
                }
                break;
            default:
                break;

        }
    }

    /**
     * Null or empty data leaves the old list and its visibility as they were.
     */
    private void initAdapter(List<OpenParkBean.DataBean> data) {
        if (data != null && data.size() > 0) {
            localList = data;
            llRecommond.setVisibility(View.VISIBLE);
            CarParkAdapter carParkAdapter = new CarParkAdapter(this,
                    data, R.layout.item_car_park_list);
            lvCityCarPark.setAdapter(carParkAdapter);
        }

    }

    /**
     * Drops the cached orders and hides the card; only the time branch checks rlHasOrder for null,
     * the other two use it directly.
     */
    private void resetOrderStatus() {
        if (timeItem != null && rlHasOrder != null) {
            timeItem = null;
            rlHasOrder.setVisibility(View.GONE);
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
     * Fills the order card: car name and plate with fallback texts for a missing name or plate,
     * the cost as ¥ plus UtilTools.formatMoney, a car icon for the tab and a status label.
     * Statuses 20 and 30 both show pending payment, and unknown codes leave the label unchanged.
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
                tvCarInfo.setText("暂无车名/" + strCarNum);
            } else {
                tvCarInfo.setText("暂无车名/暂无车牌号");
            }
        }

        entry.getImgurl();
        if (isNotEmpty(orderPrice)) {
            // Double.valueOf throws NumberFormatException on a non-numeric cost, as
            // Integer.valueOf does below on a non-numeric status.
            double money = Double.valueOf(orderPrice);
            tvPrice.setText("¥" + UtilTools.formatMoney(money));
        }
        switch (currentPosition) {
            case TIME_ID:
                ivCar.setImageResource(R.drawable.ic_has_time_car);
                break;
            case WEEK_ID:
                ivCar.setImageResource(R.drawable.ic_has_wekk_car);
                break;
            case AIR_ID:
                ivCar.setImageResource(R.drawable.ic_has_air_car);
                break;
        }
        String orderStatus = entry.getOrderstatus();
        if (!TextUtils.isEmpty(orderStatus)) {
            int inOrderStatus = Integer.valueOf(orderStatus);
            switch (inOrderStatus) {

                case ALREADY_SCRAP:// 已取消
                    textView.setText("已取消");
                    break;
                case ALREADY_SEND_CAR:// 待付
                    textView.setText("待付");
                    break;
                case WAIT_GET_CAR:// 待取
                    textView.setText("待取");
                    break;
                case WAIT_PAY:// 待付
                    textView.setText("待付");
                    break;
                case ALREADY_GET_CAR:// 计费
                    textView.setText("计费");
                    break;
                case ALREADY_COMLETE:// 已完成
                    textView.setText("已完成");
                    break;
            }

        }

    }

    /**
     * Applies the current tab: shows or hides the order card for that tab's cached order, toggles
     * the price view and isHasPriceTitle, and sets the rent button label.
     */
    public void setCurrentOrder() {

        switch (currentPosition) {
            case TIME_ID:
                if (timeItem != null) {
                    rlHasOrder.setVisibility(View.VISIBLE);
                    initStatus(timeItem, tvOrderStatus);
                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
                mainTabManager.setVisiblePriceView(true);
                isHasPriceTitle = true;
                tvRentalCar.setText("一键用车");
                break;
            case WEEK_ID:
                mainTabManager.setVisiblePriceView(false);
                isHasPriceTitle = false;
                if (weekItem != null) {
                    rlHasOrder.setVisibility(View.VISIBLE);
                    initStatus(weekItem, tvOrderStatus);
                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
                tvRentalCar.setText("预约周租");
                break;
            case AIR_ID:
                mainTabManager.setVisiblePriceView(false);
                isHasPriceTitle = false;
                if (airItem != null) {
                    rlHasOrder.setVisibility(View.VISIBLE);
                    initStatus(airItem, tvOrderStatus);
                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
                tvRentalCar.setText("预约机场用车");
                break;
        }
    }


    /**
     * Records the picked car and its id. A signed-out user goes to login; otherwise the manager
     * turns on full screen and shows the car or park info. When the manager was null it is only
     * obtained here, without setClickTap.
     */
    public void setTimeCarInfoOneModel(GetCanCarListBean.DataBean.ListBean item) {
        minTimeDistance = item;
        if (mainTabManager != null) {
            mainTabManager.setClickTap(true);
        } else {
            mainTabManager = MainTabManager.getMainTabManager(this);
        }
        carid = item.getId();
        if (UserData.getUserID().equals("-1")) {
            gotoActivity(LoginActivity.class);
        } else {
            if (!TextUtils.isEmpty(carid)) {
                mainTabManager.setVisibleFullScreen(true);
                mainTabManager.showCarOrPoarInfo(isClickWangD);
            }
        }
    }


    /**
     * The token is computed before lat and lon are added; the reply arrives under
     * SHOW_TIME_CAR_ONE, which has the same value as GET_CAR_LIST_MAP.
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
     * Requests the open parks for the city with orderType "1" and a progress dialog; the reply id
     * is GET_AIR_CR_LIST_MODEL.
     */
    private void getOpenAirParkModel(String cityId) {
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("cityId", cityId);
        requestMap.put("orderType", "1");
        requestMap.put("token", MD5.getToken("/carRental/openPark", requestMap));
        new OpenParkModel(this, requestMap, GET_AIR_CR_LIST_MODEL);
    }

    /**
     * Only a GET_CAR_LIST_MODEL failure marks the car list as finished and closes the dialog;
     * errors for any other id leave the state as it was.
     */
    @Override
    public void onErrorCallBack(String errorMsg, String url, int actionId) {
        switch (actionId) {
            case GET_CAR_LIST_MODEL:// 获取可租车辆列表
                mainTabManager.setGetCarFinish(true);
                dismissDialog();
                break;

            case GET_CAR_LIST_MAP:// 获取可租车辆列表
                break;

        }
    }

    /**
     * Uses its own listener, so action id 0 here does not reach the activity's loadNetData. A
     * non-empty list is stored in the field, in MyApplication.cityList and in the manager.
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
                    if (listCity != null && listCity.size() > 0) {
                        cityList = listCity;
                        MyApplication.cityList = listCity;
                        mainTabManager.setCityList(cityList);
                    }
                }

            }
        }, requestMap, 0);
    }

    /**
     * itemMenu must have been set by showEditMenu before a city is picked. A pick with both a name
     * and an id renames the menu item, saves the city and runs resetRefresh to reload orders and
     * map data.
     */
    private void showCityDialog(CityBean.DataEntity data) {
        final CityDialogFragment dialog = CityDialogFragment.getInstanceCityDialogFragment(data);
        dialog.setCallBackCity(new ICallBackCity() {
            @Override
            public void onCallBackCity(CityBean.DataEntity.ListEntity itemMiddle) {
                String cityName = itemMiddle.getCityName();
                String strCityIds = itemMiddle.getId();
                if (isNotEmpty(cityName) && isNotEmpty(strCityIds)) {
                    itemMenu.setTitle(cityName);
                    if (shareCityBean == null) {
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


    private ShareCityBean shareCityBean;

    private LatLng tempSearchLocation;

    /**
     * A search result moves the camera to it at zoom 15, shows its address and keeps its location
     * in tempSearchLocation; the park-id lookup then leads through GET_GPS_CITY_PARK_ID to the
     * recommendation list. Signed-out users go to login instead.
     */
    public void onEventMainThread(PoiInfo searchItem) {
        Log.d(TAG, "onEventMainThread.");
        if (UserData.getUserID().equals("-1")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            tempSearchLocation = searchItem.location;
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(tempSearchLocation).zoom(15.0f).build()));
            setAdressLocation(searchItem.address);
            //获取车场ID
            setCicyParkId(tempSearchLocation.latitude + "", tempSearchLocation.longitude + "");
        }
    }

    /**
     * Last vehicle-image URL from the String event; empty when the URL is only the base address.
     */
    private String currentUrl;

    /**
     * One String event carries three kinds of signal: "updata_map_tras" closes the recommendation
     * panel, a URL starting with "http" sets the vehicle-image state, and "1" or "0" update the
     * unread badge.
     */
    public void onEventMainThread(String carUrl) {
        if (carUrl.equals("updata_map_tras")) {
            Log.e("www", "ddd关闭了");
            {
                if (ivCloseMap.getVisibility() == View.VISIBLE) {
                    Log.e("www", "ddd关闭了dfdrfdfdf");
                }
                ivCloseMap.setVisibility(View.GONE);
                llRecommond.setVisibility(View.GONE);
                onClickClose();
            }

        }


        if (carUrl.startsWith("http")) {
            // Config.URL followed by a slash, with nothing else, counts as no image, so the
            // vehicle icon is hidden.
            if ((Config.URL + "/").equals(carUrl)) {
                currentUrl = "";
            } else {
                currentUrl = carUrl;

            }
            Log.e("aaaa", carUrl + "车辆图链接");
            if (!TextUtils.isEmpty(currentUrl)) {
                imgCheLiang.setVisibility(View.VISIBLE);

            } else {
                imgCheLiang.setVisibility(View.INVISIBLE);
            }
        }

        if (carUrl.equals("1")) {
            mTvNoReadCount.setText("");
            mImgNoReadCount.setVisibility(View.INVISIBLE);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_me_home);

        } else if (carUrl.equals("0")) {
            // The unread counter text is parsed as an int, and an empty counter counts as zero.
            // It is filled from messize in the user-info response.
            String countText = mTvNoReadCount.getText().toString();
            int count = TextUtils.isEmpty(countText) ? 0 : Integer.parseInt(countText);
            // At one or fewer unread, the text is cleared instead of showing 0, and count becomes
            // 0, so the red badge is hidden.
            if (count <= 1) {
                mTvNoReadCount.setText("");
                count = 0;

            } else {
                // Example: a stored "3" becomes "2" and the red home icon stays; a stored "1" is
                // cleared and the plain icon returns.
                count = count - 1;
                mTvNoReadCount.setText(count + "");
                mTvNoReadCount.setVisibility(View.INVISIBLE);
            }
            if (count == 0) {
                mImgNoReadCount.setVisibility(View.INVISIBLE);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_me_home);

            } else {
                mImgNoReadCount.setVisibility(View.VISIBLE);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_me_home_red);
            }

        }

    }

    /**
     * Image URL lists for the two magnifier icons, set by the List<String> and String[] events.
     */
    private List<String> urls = new ArrayList<String>();
    private List<String> carurls = new ArrayList<String>();

    /**
     * Keeps the posted list object itself, not a copy, in urls and in MyApplication.murls, and
     * shows the panorama icon and its spacer only when the list is non-empty.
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
     * Copies the posted array into carurls after clearing it, so earlier images are dropped; a
     * null or empty array hides the vehicle icon.
     */
    public void onEventMainThread(String[] urls) {
        carurls.clear();
        if (urls != null && urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {
                carurls.add(urls[i]);
            }
            Log.e("aaaa", carurls.toString() + "车辆");
            imgCheLiang.setVisibility(View.VISIBLE);
        } else {
            imgCheLiang.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Optionally shows a progress dialog, then asks for up to "3" parks near the given point; the
     * reply under Get_RECOMMOD_USER_INFO_AREA fills the list.
     */
    public void getRecomondCarListModel(String cityId, boolean isShowDialog, String lat, String lng) {
        Log.d(TAG, "getRecomondCarListModel. cityId=" + cityId + ", lat=" + lat + ", lng=" + lng);
        RequestMap requestMap = new RequestMap();
        if (isShowDialog) {
            showDialog(this, true, "正在获取车辆信息...");
        }
        requestMap.put("cityId", cityId);
        requestMap.put("lat", lat);
        requestMap.put("lng", lng);
        requestMap.put("num", "3");
        requestMap.put("token", MD5.getToken("/carRental/findParksByLnglat", requestMap));
        new GetRecomondCarListModel(this, requestMap, Get_RECOMMOD_USER_INFO_AREA);
    }

    /**
     * Both park coordinates must be non-empty, and they are parsed with Double.parseDouble. With a
     * saved city it sets isClickWangD to 1 and branchId to the park id, so the GET_CAR_LIST_MODEL
     * reply and reantalCar work on this park.
     */
    public void onEventMainThread(OpenParkBean.DataBean item) {
        Log.e("tttt", "点击车场");
        if (UserData.getUserID().equals("-1")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            String parLatitude = item.getParkLatitude();
            String parLon = item.getParkLongitude();
            if (isNotEmpty(parLatitude) && isNotEmpty(parLon)) {
                LatLng latLng = new LatLng(Double.parseDouble(parLatitude), Double.parseDouble(parLon));
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                        new MapStatus.Builder().target(
                                latLng).zoom(15.0f)
                                .build())
                );
                setAdressLocation(item.getDetailLocation());

                if (!UserData.getCityId().equals("")) {
                    isClickWangD = 1;
                    branchId = item.getId();
                    getRentalCarListModel(UserData.getCityId(), true);
                    mainTabManager.setVisibleFullScreen(true);
                }

            }
        }
    }

    /**
     * Does nothing until the address view is bound.
     */
    public void setAdressLocation(String address) {
        if (tvAdressLocation != null) {
            tvAdressLocation.setText(address);
        }

    }

    public void setToolbarVisable(int isVisable) {
        toolbar.setVisibility(isVisable);

    }

    /**
     * Reply arrives under IS_COMPANY; the token covers only the id.
     */
    private void getUserIsCompany(String userID) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("id", userID);
        requestMap.put("token", MD5.getToken("/customer/isCompanyCustomer", requestMap));
        new IsCompanyModel(MainActivity.this, requestMap, IS_COMPANY);
    }

    /**
     * Every fix updates the static MyApplication.latLng and city, posts the position on EventBus
     * and moves the blue dot. Only the first fix moves the camera to zoom 15, and only when no map
     * centre exists yet does it set MainTabManager.center and start the GPS-city lookup.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            MyApplication.latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MyApplication.currentCity = bdLocation.getCity();
            EventBus.getDefault().post(MyApplication.latLng);
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(bdLocation.getDirection()).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (isFirstLocate) {
                isFirstLocate = false;
                LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(15.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                if (MainTabManager.center == null) {
                    MainTabManager.center = ll;
                    setGpsLocalModel(String.valueOf(MainTabManager.center.latitude),
                            String.valueOf(MainTabManager.center.longitude));
                }
            }
        }
    }

    /**
     * An empty city id sends nothing; otherwise the parking lots are requested under
     * Get_RETURN_AREA.
     */
    private void cityReturnListModel(String cityId) {
        if (!TextUtils.isEmpty(cityId)) {
            RequestMap requestMap = new RequestMap();
            requestMap.put("cityId", cityId);
            requestMap.put("token", MD5.getToken("/carRental/findParkinglot2", requestMap));
            new GetCityCarInfoModel(this, requestMap, Get_RETURN_AREA);
        }
    }

    private void setToolBarBtn() {
        setLeftToolBarImage(R.drawable.btn_user);
    }

    /**
     * Key code 4 is KeyEvent.KEYCODE_BACK, and repeats are ignored. An open panel is closed first;
     * otherwise justExit runs. The back branch returns false after handling it, and other keys go
     * to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean z = false;
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                mainTabManager.setVisibleFullScreen(false);
                slidingLayout.setPanelStateHidden();
                mainTabManager.hideInfoWindow();
            } else {
                justExit();
            }
        } else {
            z = super.onKeyDown(keyCode, event);
        }
        return z;
    }

    private static final int MSG_EXIT = 111;

    /**
     * The first press shows a press-again toast and opens a 2000 ms window; MSG_EXIT then clears
     * canExit. A second press inside the window exits the app through AppManager.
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

    /**
     * Only keeps the menu reference and adds no items; hiddenEditMenu and showEditMenu need it
     * set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        mMenu = menu;
        return true;
    }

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
     * Also stores the action_orders item in itemMenu, titled "城市" (city) with no icon, so
     * showCityDialog can rename it.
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
     * The home button opens or closes the drawer; other items go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z;
        if (item.getItemId() == android.R.id.home) {
            toggle();
            z = true;
        } else {
            z = super.onOptionsItemSelected(item);
        }
        return z;
    }

    private static final int GET_PAY_VALUE = 15390;

    /**
     * Shows a progress dialog and requests member data; android.R.id.home is the action id, so the
     * reply reaches that case of loadNetData.
     */
    private void getMemberType(String userId) {

        RequestMap requestMap = new RequestMap();
        showDialog(this, false);
        requestMap.put("userid", userId);
        requestMap.put("token", MD5.getToken("/vehicleUnLockInterface/memberUserAction", requestMap));
        new MemberActionModel(this, requestMap, android.R.id.home);
    }


    private LinearLayout llUserGuide;

    /**
     * Cancels queued requests by tag; the tags are action ids plus the string "0", and requests
     * sent under other tags keep running. It runs before loadNetData leaves for an order page.
     */
    private void cancelAllRequest() {
        RequestManager.getInstance().getRequestQueue().cancelAll(ADVERTISEMENT_ACTION_ID);
        RequestManager.getInstance().getRequestQueue().cancelAll("0");
        RequestManager.getInstance().getRequestQueue().cancelAll(GET_CAR_LIST_MAP);
        RequestManager.getInstance().getRequestQueue().cancelAll(Get_RETURN_AREA);
        RequestManager.getInstance().getRequestQueue().cancelAll(GET_GPS_CITY_INFO_MODEL);
        RequestManager.getInstance().getRequestQueue().cancelAll(GET_GPS_CITY_PARK_ID);
    }
}
