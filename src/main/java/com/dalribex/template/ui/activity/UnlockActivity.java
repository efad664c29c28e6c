/*
 * Runs the screen for an order that is waiting for car pickup. It loads the order, shows the car
 * and the user's walking route on a Baidu map, runs the pickup and billing timers, and sends
 * unlock and find-car commands. Order responses arrive by action ID in loadNetData, which stores
 * orderData and calls initUI; initUI places the car marker and calls setTimer. A one-shot location
 * fix sets mPointPeople, and whichever point arrives second triggers the distance text, route
 * search and map refit. Each request is tagged with an ID in ACTIONIDS so cancelAllRequest can
 * drop it, and screen changes wait while the activity is stopped.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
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
import com.dalribex.template.base.HomeBaseActivity;
import com.dalribex.template.bean.AutoUseCarAndChargingBean;
import com.dalribex.template.bean.CancelOrderBean;
import com.dalribex.template.bean.ControlOrderCarBean;
import com.dalribex.template.bean.GettakeReturnSettingBean;
import com.dalribex.template.manager.CustomMapManager;
import com.dalribex.template.manager.DrawMenuManager;
import com.dalribex.template.model.AutoUseCarAndChargingModel;
import com.dalribex.template.model.CancelOrderModel;
import com.dalribex.template.model.ControlOrderCarModel;
import com.dalribex.template.model.GettakeReturnSettingModel;
import com.dalribex.template.overlayutil.WalkingRouteOverlay;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.ImageMagnifyUtils;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.PopWindowUtil;
import com.dalribex.template.utils.ToastUtil;
import com.dalribex.template.utils.UtilTools;
import com.dalribex.template.widget.CombSlideUnlockView;
import com.dalribex.template.widget.CommonOrderDialog;
import com.dalribex.template.widget.RightMenuPanelView;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.utils.AppManager;
import com.zalleria.library.view.wheel.JudgeDate;

import commonlibrary.ApiRequest.AbstractApi;
import commonlibrary.ApiRequest.IRequestError;
import commonlibrary.model.AbstractModel;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 开锁界面
 */
public class UnlockActivity extends HomeBaseActivity implements InterfaceLoadData,
        IRequestError, View.OnClickListener, CombSlideUnlockView.OnUnlockListener, PopWindowUtil.PopCallBack,
        RightMenuPanelView.OnMenuItemSelectedListener {
    private static final String TAG = UnlockActivity.class.getSimpleName();
    /**
     * Base for this activity's request action IDs. Each constant below adds its own offset, so
     * loadNetData and onErrorCallBack can tell responses apart. The same values are the request
     * tags that cancelAllRequest cancels by.
     */
    private static final int BASE_ACTION_ID = CommonUtil.getTimeForActionId();
    private static final int AUTO_USE_CAR_AND_CHARGING_MODEL = BASE_ACTION_ID + 1;
    private static final int AUTO_USE_CAR_AND_CHARGING_REFRESH_MODEL = BASE_ACTION_ID + 2;
    private static final int CANCEL_ORDER_MODEL = BASE_ACTION_ID + 3;
    private static final int CANCEL_ORDER_AUTO_MODEL = BASE_ACTION_ID + 4;
    private static final int CONTROL_CAR_OPEN_LOCK_MODEL = BASE_ACTION_ID + 5;
    private static final int CONTROL_CAR_SELECT_MODEL = BASE_ACTION_ID + 6;
    private static final int GETTAKE_RETURN_SETTING_MODEL = BASE_ACTION_ID + 7;
    private static final int AUTO_USE_CAR_AND_CHARGING_FIRST_STEP_FINISH_MODEL = BASE_ACTION_ID + 8;

    /**
     * Every action ID this activity issues. cancelAllRequest walks this array and cancels queued
     * requests tagged with each one, so a new request constant must also be listed here or
     * cancelAllRequestAndTimer will not cancel it.
     */
    private static final int[] ACTIONIDS = {AUTO_USE_CAR_AND_CHARGING_MODEL, AUTO_USE_CAR_AND_CHARGING_REFRESH_MODEL,
            CANCEL_ORDER_MODEL, CANCEL_ORDER_AUTO_MODEL, CONTROL_CAR_OPEN_LOCK_MODEL, CONTROL_CAR_SELECT_MODEL,
            GETTAKE_RETURN_SETTING_MODEL, AUTO_USE_CAR_AND_CHARGING_FIRST_STEP_FINISH_MODEL};

    /**
     * Request code for FindCarPhotoActivity. onActivityResult treats only RESULT_OK with this code
     * as a successful photo and then unlocks.
     */
    public static final int REQUEST_CODE_FIND_CAR_PHOTO = 1;

    /**
     * Operation codes that carOperation sends as the "type" parameter of /operation/lock. The same
     * value picks the popup style in PopWindowUtil and the action ID used for the response.
     */
    private int TYPE_UNLOCK = 1;
    private int TYPE_SEARCH = 4;

    // 等待取车
    private static final int WAIT_GET_CAR = 0;
    // 取车中
    private static final int ALREADY_GET_CAR = 10;
    // 还车中
    private static final int ALREADY_SEND_CAR = 20;
    // 订单未支付
    private static final int WAIT_PAY = 30;
    // 订单作废
    private static final int ALREADY_SCRAP = 40;
    // 订单已支付
    private static final int ALREADY_COMLETE = 50;

    private ImageView ivMenu;
    private TextView tv_call, ivWhistle;
    private ImageView iv_car;
    private TextView tv_car_model;
    private TextView tv_car_number;
    private TextView tv_timing;
    /**
     * Cost text, made visible only when beginTimerCount enters billing step 2. onMenuItemSelected
     * reads its visibility to decide whether cancelling needs the overtime-charge confirmation
     * first.
     */
    private TextView tv_cost;
    private TextView tv_timing1;
    private TextView tv_timing2;
    private ImageView iv_time;
    private DrawerLayout id_drawer_layout;
    /**
     * Bottom panel over the map. Its height is the lower band that adjustScaleOfMap keeps the two
     * markers out of.
     */
    private LinearLayout dragView;
    private ImageButton btn_parking;
    private ImageButton btn_return_picture;
    private Toolbar toolbar;
    /**
     * Slide control whose completed swipe calls setUnlock on this activity.
     */
    private CombSlideUnlockView mCombSlideUnlockView;
    private MapView mMapView;
    /**
     * Address bar at the top of the map. Clicking it opens NavigationActivity, and its bottom edge
     * sets the upper band that adjustScaleOfMap keeps the markers below.
     */
    private RelativeLayout rl_adress;
    private TextView tv_nav_address;
    private TextView tv_nav_distance;
    private RelativeLayout rl_root;
    /**
     * First-run guide layers, shown together in onCreate and hidden together when rl_guide_main is
     * tapped.
     */
    private RelativeLayout rl_guide_main;
    private RelativeLayout rl_guide_menu;
    private RelativeLayout rl_guide_pic;
    private RightMenuPanelView mRightMenuPanelView;

    /**
     * The single running countdown. cancelTimerCount cancels and nulls it, and beginTimerCount
     * calls cancelTimerCount before creating a new one, so an earlier timer is not left running
     * alongside it.
     */
    private CountDownTimer countTimer;
    /**
     * Elapsed billing time in milliseconds during step 2. beginTimerCount seeds it, each tick adds
     * 1000, and tv_timing shows it.
     */
    private long secondCount;
    /**
     * True during the two seconds after a first back press; a second press in that window exits
     * the app through justExit.
     */
    private boolean canExit;
    private PopWindowUtil mPopWindowUtil;
    /**
     * Set on the first usable location fix. After that, MyLocationListener ignores further fixes,
     * so mPointPeople does not move.
     */
    private boolean mLocationOk;
    private MyLocationData mMyLocationData;
    private BaiduMap mBaiduMap;
    private BitmapDescriptor mMyLocationMarker;
    private MyLocationConfiguration mMyLocationConfig;
    /**
     * Handles the left drawer, the hotline call and the home button. It is created in onCreate
     * after the first order request is sent and cleared in onDestroy.
     */
    private DrawMenuManager mDrawMenuManager;
    // 是否拍照成功标志
    private boolean mTakePhotoSuccess;
    /**
     * Take-photo setting from the server: "1" means a photo is required before unlocking and "0"
     * means it is not. It stays null until checkGettakeReturnSetting gets an answer, and while it
     * is null setUnlock fetches it first.
     */
    private String iftakeImg;
    /**
     * Order ID from the launching intent. Each request method sends nothing while it is empty.
     */
    private String orderId;
    /**
     * Cancel count read once in onCreate as a string. onMenuItemSelected parses it and treats an
     * unparsable value as zero.
     */
    private String mCancelOrderCount;
    /**
     * Length of the step 2 billing window in milliseconds, from chargingTimespan minutes times
     * 60,000. beginTimerCount derives the elapsed billing time from it.
     */
    private long longSecondTimeSpan;
    /**
     * True between onStop and onRestart. While it is set, delayJumpActivity stores the target
     * screen in mGoNextStepActivity instead of starting it.
     */
    private boolean mActivityStoped;
    /**
     * Screen to open on the next onRestart. onStop clears it, so only a target chosen after the
     * most recent onStop is opened.
     */
    private Class mGoNextStepActivity;
    /**
     * Latest order payload; each successful order response replaces it. The navigation, photo and
     * whistle click handlers do nothing while it is null.
     */
    private AutoUseCarAndChargingBean.DataEntity orderData;
    // 起点
    private LatLng mPointPeople;
    // 终点
    private LatLng mPointCar;
    /**
     * Location client set to take one fix. onMapStatusChangeFinish calls requestLocation on it
     * while mPointPeople is still null.
     */
    private LocationClient mLocClient;
    /**
     * Route, user and car overlays are each removed before a replacement is added, so repeated
     * results do not stack markers or routes.
     */
    private WalkingRouteOverlay mWalkingRouteOverlay;
    private Overlay mOverlayPeople;
    private Overlay mOverlayCar;
    /**
     * Guards searchWalkingRoutePlan against overlapping searches. It is set before a search starts
     * and cleared in the result callback or on an early return.
     */
    private boolean isWalkingRouteProcessing;
    private boolean isDoAfterGetPeopleLatLngAndCarLatLngProcessing;
    /**
     * Set by onMapLoaded. Until then, adjustScaleOfMap only records needAdjustScaleAfterMapLoaded
     * so the refit can happen after the load.
     */
    private boolean isMapLoaded;
    private boolean needAdjustScaleAfterMapLoaded;
    /**
     * Set after a successful route, or when the points are too far apart to search. While it is
     * set, onMapStatusChangeFinish does not start another search.
     */
    private boolean isWalkingRouteSuccess;
    /**
     * Handler message that closes the double-back exit window by resetting canExit.
     */
    private static final int WHAT_EXIT = 101;
    // 第一阶段结束后请求的最大重试次数
    public static final int RETRY_MAX_OF_FIRST_STEP_FINISH = 12;
    /**
     * Handler message that re-sends the first-step-finish order request after a 30 s delay.
     */
    private static final int WHAT_RETRY_REQUEST_FIRST_STEP_FINISH = 102;
    /**
     * Per-screen flag: the return-area tip dialog appears on the first menu selection only, and
     * later selections open ReturnAreaActivity directly.
     */
    private boolean isFirstArea = true;
    /**
     * Created while the activity is constructed on the main thread, so its messages and posted
     * runnables run on the UI thread with the other callbacks.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_EXIT:
                    canExit = false;
                    break;
                // Retry path scheduled by getAutoUseCarAndCharging when offline and by
                // onErrorCallBack on failure. It passes false, so retries show no progress dialog.
                case WHAT_RETRY_REQUEST_FIRST_STEP_FINISH:
                    getAutoUseCarAndCharging(false, AUTO_USE_CAR_AND_CHARGING_FIRST_STEP_FINISH_MODEL);
                    break;
                default:
                    break;
            }
        }
    };
    // 重试第一阶段
    private int retry8Count = 1;


    /**
     * Opens this screen for an order with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above
     * an existing instance in the task, then finishes the calling activity.
     */
    public static void skipToActivity(Activity context, String orderId) {
        Intent intent = new Intent(context, UnlockActivity.class);
        intent.putExtra("orderId", orderId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (context != null) {
            context.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout, and with it the MapView, is inflated; the custom map style is
        // switched on later with MapView.setMapCustomEnable(true).
        CustomMapManager.setMapCustomFile(this);
        // API 23 and up use activity_unlock. Older versions use activity_unlock2, and only
        // versions above 19 get the status bar color.
        if (Build.VERSION.SDK_INT >= 23) {
            SetStatusBarColor();
            setContentView(R.layout.activity_unlock);
        } else {
            if (Build.VERSION.SDK_INT <= 19) {
                setContentView(R.layout.activity_unlock2);
            } else {
                SetStatusBarColor();
                setContentView(R.layout.activity_unlock2);
            }
        }
        // Views must be bound before initMapView and the guide code below touch them.
        bindView();

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            orderId = mBundle.getString("orderId");
        }
        mPopWindowUtil = new PopWindowUtil(getApplicationContext());
        // mBaiduMap must exist before the order response reaches initUI, which adds the car marker
        // to it.
        initMapView();
        // 获取订单数据
        getAutoUseCarAndCharging(true, AUTO_USE_CAR_AND_CHARGING_MODEL);
        // Must be created before the guide branch below, which locks its left drawer.
        mDrawMenuManager = new DrawMenuManager(this);
        // 取消订单次数
        mCancelOrderCount = UserData.getCancelOrderCount();
        MapView.setMapCustomEnable(true);

        // While the first-run guide shows, the left drawer is locked closed. Tapping rl_guide_main
        // hides the guide, unlocks the drawer and clears the persisted flag.
        if (UserData.isFirstGuideShowForUnlock()) {
            rl_guide_main.setVisibility(View.VISIBLE);
            rl_guide_menu.setVisibility(View.VISIBLE);
            rl_guide_pic.setVisibility(View.VISIBLE);
            mDrawMenuManager.getLeftMenuDrawerOpen().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            rl_guide_main.setVisibility(View.GONE);
            rl_guide_menu.setVisibility(View.GONE);
            rl_guide_pic.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定控件
     */
    @Override
    public void bindView() {
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        dragView = (LinearLayout) findViewById(R.id.dragView);
        mCombSlideUnlockView = (CombSlideUnlockView) findViewById(R.id.slideUnlock);
        mMapView = (MapView) findViewById(R.id.map_view);
        mRightMenuPanelView = (RightMenuPanelView) findViewById(R.id.mRightMenuPanelView);
        // 导航
        rl_adress = (RelativeLayout) findViewById(R.id.rl_adress);
        tv_nav_address = (TextView) findViewById(R.id.tv_nav_address);
        tv_nav_distance = (TextView) findViewById(R.id.tv_nav_distance);

        btn_parking = (ImageButton) findViewById(R.id.btn_parking);
        btn_return_picture = (ImageButton) findViewById(R.id.btn_return_picture);

        iv_car = (ImageView) findViewById(R.id.iv_car);
        tv_car_model = (TextView) findViewById(R.id.tv_car_model);
        tv_car_number = (TextView) findViewById(R.id.tv_car_number);
        tv_timing = (TextView) findViewById(R.id.tv_timing);
        tv_cost = (TextView) findViewById(R.id.tv_cost);
        tv_timing1 = (TextView) findViewById(R.id.tv_timing1);
        tv_timing2 = (TextView) findViewById(R.id.tv_timing2);
        iv_time = (ImageView) findViewById(R.id.iv_time);
        tv_call = (TextView) findViewById(R.id.tv_call);
        ivWhistle = (TextView) findViewById(R.id.ivWhistle);

        rl_guide_main = (RelativeLayout) findViewById(R.id.rl_guide_main);
        rl_guide_menu = (RelativeLayout) findViewById(R.id.rl_guide_menu);
        rl_guide_pic = (RelativeLayout) findViewById(R.id.rl_guide_pic);

        // The toolbar becomes the action bar with no title and a home-as-up icon. Home presses
        // reach onOptionsItemSelected and are passed to mDrawMenuManager.
        setSupportActionBar(toolbar);
        toolbar.setTitle(null);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(CommonUtil.getHomeAsUpIndicatorResId());
        // Inserts the hotline number from UserData into the call label's format string.
        tv_call.setText(getResources().getString(R.string.text_hot_phone, UserData.getHotLine()));

        tv_call.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        rl_adress.setOnClickListener(this);
        btn_parking.setOnClickListener(this);
        btn_return_picture.setOnClickListener(this);
        ivWhistle.setOnClickListener(this);

        // A completed slide calls setUnlock, which starts the photo check and unlock flow.
        mCombSlideUnlockView.setOnUnlock(this);
        // Shows the cancel-trip item, which onMenuItemSelected handles as item 5.
        mRightMenuPanelView.setItemQuxiaoVisibility(View.VISIBLE);
        mRightMenuPanelView.setOnMenuItemSelectedListener(this);

        rl_guide_main.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume. ");
    }

    /**
     * Marks the activity active again, then opens a screen that delayJumpActivity stored while the
     * activity was stopped. It skips that if the activity is finishing or, on API 17 and up,
     * already destroyed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mActivityStoped = false;
        if (mGoNextStepActivity != null && this != null && !isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            jumpActivity(mGoNextStepActivity);
        }
    }

    /**
     * Dispatches clicks by view ID. The photo viewers first check the network, then need orderData
     * with at least one photo path, and otherwise do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_adress) {
            if (orderData != null) {
                NavigationActivity.skipToActivity(this, orderData.getVehicleId());
            }
        } else if (v.getId() == R.id.btn_parking) {
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.toast_net_error);
            } else {
                // The viewer opens if any of the three parking photo paths is set. All three
                // entries are then added, each prefixed with AbstractApi.IMAGE_URL, and "1" is
                // passed as the viewer mode.
                if (orderData != null && (isNotEmpty(orderData.getParkingPic1()) || isNotEmpty(orderData.getParkingPic2())
                        || isNotEmpty(orderData.getParkingPic3()))) {
                    List<String> listStr = new ArrayList<String>();
                    listStr.add(AbstractApi.IMAGE_URL + orderData.getParkingPic1());
                    listStr.add(AbstractApi.IMAGE_URL + orderData.getParkingPic2());
                    listStr.add(AbstractApi.IMAGE_URL + orderData.getParkingPic3());
                    Log.d(TAG, "listStr=" + listStr.toString());
                    ImageMagnifyUtils myImageDialog = new ImageMagnifyUtils(this, R.style.activityAnimation, listStr, "1");
                    myImageDialog.show();
                }
            }
        } else if (v.getId() == R.id.btn_return_picture) {
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.toast_net_error);
            } else {
                // For return photos, the returnImg1/returnImg2 pair is used whenever either is
                // set; returnPic is shown only when both are empty. The viewer mode passed is "2".
                if (orderData != null && (isNotEmpty(orderData.getReturnPic()) || isNotEmpty(orderData.getReturnImg1()) || isNotEmpty(orderData.getReturnImg2()))) {
                    List<String> listStr = new ArrayList<String>();
                    if (isNotEmpty(orderData.getReturnImg1()) || isNotEmpty(orderData.getReturnImg2())) {
                        listStr.add(AbstractApi.IMAGE_URL + orderData.getReturnImg1());
                        listStr.add(AbstractApi.IMAGE_URL + orderData.getReturnImg2());
                    } else {
                        listStr.add(AbstractApi.IMAGE_URL + orderData.getReturnPic());
                    }
                    Log.d(TAG, "listStr=" + listStr.toString());
                    ImageMagnifyUtils myImageDialog = new ImageMagnifyUtils(this, R.style.activityAnimation, listStr, "2");
                    myImageDialog.show();
                }
            }
        } else if (v.getId() == R.id.tv_call) {
            mDrawMenuManager.callPhone();
        } else if (v.getId() == R.id.ivWhistle) {
            if (orderData != null) {
                // Find-car command; speakType picks the popup variant inside carOperation.
                carOperation(TYPE_SEARCH, orderData.getSpeakType());
            }
        } else if (v.getId() == R.id.iv_menu) {
            Log.d(TAG, "onClick. " + mRightMenuPanelView.getLeft() + ", " + mRightMenuPanelView.getTop() + ", " + mRightMenuPanelView.getRight() + ", " + mRightMenuPanelView.getBottom());
            // The menu icon follows the panel state: the close icon while it is open and the menu
            // icon while it is closed. onMenuItemSelected and the back key also reset it.
            if (mRightMenuPanelView.isDrawerOpened()) {
                ivMenu.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_caidan));
                mRightMenuPanelView.closeDrawer();
            } else {
                ivMenu.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_guanbi));
                mRightMenuPanelView.openDrawer();
            }
        } else if (v.getId() == R.id.rl_guide_main) {
            rl_guide_main.setVisibility(View.GONE);
            rl_guide_menu.setVisibility(View.GONE);
            rl_guide_pic.setVisibility(View.GONE);
            mDrawMenuManager.getLeftMenuDrawerOpen().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            UserData.setFirstGuideShowForUnlock(false);
        }
    }

    /**
     * Turns off zoom controls, rotation and tilt, and starts location. It then registers two
     * callbacks: one fills in missing points whenever the map stops moving, and one runs a refit
     * that was requested before the map had loaded.
     */
    private void initMapView() {
        // 隐藏缩放控件
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        initLocation();
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Each finished map movement works as a retry step. It re-requests the order if the
            // car point is missing, asks for a location fix if the user point is missing, and,
            // once both exist, searches the route if none has succeeded and none is running.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.d(TAG, "onMapStatusChangeFinish");
                if (mPointPeople == null && mPointCar == null) {
                    getAutoUseCarAndCharging(false, AUTO_USE_CAR_AND_CHARGING_MODEL);
                    mLocClient.requestLocation();
                } else if (mPointPeople == null) {
                    mLocClient.requestLocation();
                } else if (mPointCar == null) {
                    getAutoUseCarAndCharging(false, AUTO_USE_CAR_AND_CHARGING_MODEL);
                } else if (!isWalkingRouteSuccess && !isWalkingRouteProcessing) {
                    searchWalkingRoutePlan();
                }
            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // 地图加载完成回调函数
                Log.d(TAG, "onMapLoaded.");
                // A refit requested before the map loaded is run 3 seconds after loading, through
                // mHandler.
                isMapLoaded = true;
                if (needAdjustScaleAfterMapLoaded) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            adjustScaleOfMap();
                        }
                    }, 3 * 1000);
                }
            }
        });
    }

    /**
     * Enables the my-location layer and starts a high-accuracy fix in bd09ll coordinates, with GPS
     * and address lookup. Results arrive in MyLocationListener.
     */
    private void initLocation() {
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02

        int span = 0;
        option.setScanSpan(span); // 设置发起定位请求的间隔，0:仅定位一次，单位ms
        option.setOpenGps(true); // 可选，设置是否使用gps，默认false;使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setIsNeedAddress(true); // 可选，是否需要地址信息，默认为不需要，即参数为false
        option.setLocationNotify(false);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Only RESULT_OK for REQUEST_CODE_FIND_CAR_PHOTO unlocks; other results change nothing.
     * mTakePhotoSuccess stays true, so later unlock attempts skip the camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FIND_CAR_PHOTO && resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "onActivityResult. take photo result. Activity.RESULT_OK");
            // 拍照成功，开锁
            mTakePhotoSuccess = true;
            // Unlocks only if the activity is still alive, using the same lifecycle check as
            // onRestart.
            if (this != null && !isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                carOperation(TYPE_UNLOCK, null);
            }
        }
    }

    /**
     * 获取订单数据
     *
     * @param isShowDialog
     * @param actionId     区分请求
     */
    private void getAutoUseCarAndCharging(boolean isShowDialog, int actionId) {
        // A user ID of "-1" sends the user to LoginActivity instead of making the request.
        // Responses come back by actionId in loadNetData, and failures in onErrorCallBack.
        if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap = new RequestMap();
            if (!isNetworkAvailable(getApplicationContext())) {
                // While offline, the first-step-finish request reschedules itself in 30 s. The
                // counter starts at 1, is shared with onErrorCallBack and stops at
                // RETRY_MAX_OF_FIRST_STEP_FINISH, so there are at most 11 retries in total.
                if (actionId == AUTO_USE_CAR_AND_CHARGING_FIRST_STEP_FINISH_MODEL && retry8Count < RETRY_MAX_OF_FIRST_STEP_FINISH) {
                    retry8Count++;
                    mHandler.sendEmptyMessageDelayed(WHAT_RETRY_REQUEST_FIRST_STEP_FINISH, 30 * 1000);
                }
                if (isShowDialog) {
                    toast(R.string.comm_net_unavailable);
                }
            } else {
                if (isShowDialog) {
                    requestMap.setShowNetDialog(this);
                }
                // Nothing is sent without an orderId. The token is computed from the endpoint path
                // and the map after orderId has been put into it.
                if (isNotEmpty(orderId)) {
                    requestMap.put("orderId", orderId);
                    requestMap.put("token", MD5.getToken("/order/autoUseCarAndCharging", requestMap));
                    Log.d(TAG, "getAutoUseCarAndCharging. actionId:  " + actionId);
                    new AutoUseCarAndChargingModel(this, requestMap, actionId);
                }
            }
        } else {
            gotoActivity(LoginActivity.class);
        }
    }

    /**
     * Asks the user to accept overtime charges before cancelling. Only the OK button sends the
     * cancel; the cancel button has no listener.
     */
    private void showPayDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContent(getResources().getString(R.string.need_pay_overtime_charges));
        dialog.setLeftButton(getResources().getString(R.string.text_cancel), null);
        dialog.setRightButton(getResources().getString(R.string.button_ok), new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                doCancelOrder(CANCEL_ORDER_MODEL, true);
            }
        });
        dialog.show();
    }

    /**
     * 取消订单方法
     *
     * @param actionId
     */
    private void doCancelOrder(int actionId, boolean isShowDialog) {
        // Sends /order/orderCancel with customerId and orderId. The actionId tells a user cancel
        // from the step 2 timeout cancel, though loadNetData handles both the same way.
        if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap = new RequestMap();
            if (!isNetworkAvailable(getApplicationContext())) {
                if (isShowDialog) {
                    toast(R.string.comm_net_unavailable);
                }
            } else {
                if (isShowDialog) {
                    requestMap.setShowNetDialog(this);
                }
                if (isNotEmpty(orderId)) {
                    requestMap.put("customerId", UserData.getUserID());
                    requestMap.put("orderId", orderId);
                    requestMap.put("token", MD5.getToken("/order/orderCancel", requestMap));
                    new CancelOrderModel(this, requestMap, actionId);
                }
            }
        } else {
            gotoActivity(LoginActivity.class);
        }
    }

    /**
     * 获取取还车拍照设置，判断开锁前是否需要拍照。
     *
     * @param isShowDialog
     */
    private void checkGettakeReturnSetting(boolean isShowDialog) {
        // orderId only decides whether the request is sent; the map carries nothing besides the
        // optional progress dialog. Results go to the GETTAKE_RETURN_SETTING_MODEL branch of
        // loadNetData.
        if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap = new RequestMap();
            if (!isNetworkAvailable(getApplicationContext())) {
                if (isShowDialog) {
                    toast(R.string.comm_net_unavailable);
                }
            } else {
                if (isShowDialog) {
                    requestMap.setShowNetDialog(this);
                }
                if (isNotEmpty(orderId)) {
                    new GettakeReturnSettingModel(this, requestMap, GETTAKE_RETURN_SETTING_MODEL);
                }
            }
        } else {
            gotoActivity(LoginActivity.class);
        }
    }

    /**
     * 开门 找车
     *
     * @param type
     * @param speakType
     */
    private void carOperation(int type, String speakType) {
        // Checks the network first, then the login. lat and lng are put into the map after the
        // token is computed, so they are not in the map when MD5.getToken runs.
        if (!isNetworkAvailable(getApplicationContext())) {
            toast(R.string.comm_net_unavailable);
        } else if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap = new RequestMap();
            if (isNotEmpty(orderId)) {
                requestMap.put("customerId", UserData.getUserID());
                requestMap.put("orderId", orderId);
                requestMap.put("type", String.valueOf(type));
                requestMap.put("token", MD5.getToken("/operation/lock", requestMap));
                if (mPointPeople != null) {
                    requestMap.put("lat", String.valueOf(mPointPeople.latitude));
                    requestMap.put("lng", String.valueOf(mPointPeople.longitude));
                }

                // Popup type 42 is used for a find-car when speakType is "2". The
                // CONTROL_CAR_SELECT_MODEL branch of loadNetData dismisses with the same value, so
                // the two places must stay in step.
                if (type == TYPE_SEARCH && "2".equals(speakType)) {
                    mPopWindowUtil.showPopupWindow(rl_root, 42, this);
                } else {
                    mPopWindowUtil.showPopupWindow(rl_root, type, this);
                }
                // The popup opens before the request is queued. The response in loadNetData, or
                // onErrorCallBack, later dismisses it or replaces it with a message.
                if (type == TYPE_UNLOCK) {
                    new ControlOrderCarModel(this, requestMap, CONTROL_CAR_OPEN_LOCK_MODEL);
                } else if (type == TYPE_SEARCH) {
                    new ControlOrderCarModel(this, requestMap, CONTROL_CAR_SELECT_MODEL);
                }
            }
        } else {
            gotoActivity(LoginActivity.class);
        }
    }

    /**
     * Handles results by action ID. Each branch treats code "10000" as success and casts o to the
     * bean class of its request.
     */
    @Override
    public void loadNetData(Object o, int actionId) {
        Log.d(TAG, "loadNetData. actionId=" + actionId);
        if (actionId == AUTO_USE_CAR_AND_CHARGING_MODEL) {
            // 获取订单信息
            AutoUseCarAndChargingBean bean = (AutoUseCarAndChargingBean) o;
            // Initial load: on success it stores the order and builds the UI, otherwise it shows
            // the server message if there is one. The progress dialog is dismissed either way.
            if (bean.getCode().equals("10000")) {
                orderData = bean.getData();
                initUI(actionId);
            } else {
                if (isNotEmpty(bean.getMessage())) {
                    toast(bean.getMessage());
                }
            }
            dismissDialog();
        } else if (actionId == AUTO_USE_CAR_AND_CHARGING_FIRST_STEP_FINISH_MODEL || actionId == AUTO_USE_CAR_AND_CHARGING_REFRESH_MODEL) {
            AutoUseCarAndChargingBean bean = (AutoUseCarAndChargingBean) o;
            if (bean.getCode().equals("10000")) {
                orderData = bean.getData();
                if (orderData != null && String.valueOf(WAIT_GET_CAR).equals(orderData.getOrderState())) {
                    if (actionId == AUTO_USE_CAR_AND_CHARGING_FIRST_STEP_FINISH_MODEL) {
                        setTimer(actionId);
                    } else {
                        String cost = UtilTools.formatMoney(orderData.getCost());
                        Log.i(TAG, "loadNetData. $$$$ refresh cost:   remainingChargeEndTime=" + orderData.getRemainingChargeEndTime() + ", cost=" + cost);
                        tv_cost.setText(getString(R.string.money_for_charging, cost));
                    }
                }
            } else {
                // On failure the payload may still carry the order. If its state has moved past 0,
                // the screen follows that state through jumpByOrderState.
                orderData = bean.getData();
                if (orderData != null && !String.valueOf(WAIT_GET_CAR).equals(orderData.getOrderState())) {
                    toast(bean.getMessage());
                    jumpByOrderState(orderData.getOrderState(), null);
                } else {
                    toast(bean.getMessage());
                    Log.w(TAG, "loadNetData. autoUseCarAndCharging fail. " + bean.getCode() + ", " + bean.getMessage());
                }
            }
        } else if (actionId == CANCEL_ORDER_MODEL || actionId == CANCEL_ORDER_AUTO_MODEL) {
            CancelOrderBean cancelOrderBean = (CancelOrderBean) o;
            if (cancelOrderBean.getCode().equals("10000")) {

                CancelOrderBean.DataEntity data = cancelOrderBean.getData();
                if (data != null) {
                    // A returned orderState decides the next screen. Without one, isCharge "1"
                    // goes to payment and any other value goes to the main screen, with values
                    // other than "0" logged.
                    if (isNotEmpty(data.getOrderState())) {
                        jumpByOrderState(data.getOrderState(), data.getIsCharge());
                    } else {
                        if ("1".equals(data.getIsCharge())) {
                            jumpActivity(OrderPayActivity.class);
                        } else if ("0".equals(data.getIsCharge())) {
                            jumpActivity(MainActivity2.class);
                        } else {
                            jumpActivity(MainActivity2.class);
                            Log.e(TAG, "loadNetData. cancel order. actionId=" + actionId + ", isCharge="
                                    + data.getIsCharge());
                        }
                    }
                }
            } else {
                CancelOrderBean.DataEntity data = cancelOrderBean.getData();
                // As with the order reloads, a failed cancel still changes screen when the
                // returned order has left state 0.
                if (data != null && !String.valueOf(WAIT_GET_CAR).equals(data.getOrderState())) {
                    toast(cancelOrderBean.getMessage());
                    jumpByOrderState(data.getOrderState(), data.getIsCharge());
                } else {
                    toast(cancelOrderBean.getMessage());
                    Log.w(TAG, "loadNetData. cancel order fail. " + cancelOrderBean.getCode() + ", "
                            + cancelOrderBean.getMessage());
                }
            }
            dismissDialog();
        } else if (actionId == GETTAKE_RETURN_SETTING_MODEL) {
            GettakeReturnSettingBean bean = (GettakeReturnSettingBean) o;
            if (bean.getCode().equals("10000")) {
                // The return-photo setting is saved in UserData for later screens. The take-photo
                // setting is kept in iftakeImg so setUnlock can act without asking again.
                UserData.setIfreturnImg(bean.getData().getIfreturnImg());
                Log.i(TAG, "loadNetData. GETTAKE_RETURN_SETTING_MODEL. UserData.getIfreturnImg()=" + UserData.getIfreturnImg());
                iftakeImg = bean.getData().getIftakeImg();
                // "1" means take a photo first unless one was already taken this session. "0"
                // unlocks at once. Any other value shows the message and logs it.
                if ("1".equals(bean.getData().getIftakeImg())) {
                    if (mTakePhotoSuccess) {
                        carOperation(TYPE_UNLOCK, null);
                    } else {
                        Intent intent = new Intent(this.getApplicationContext(), FindCarPhotoActivity.class);
                        intent.putExtra("orderId", orderId);
                        startActivityForResult(intent, REQUEST_CODE_FIND_CAR_PHOTO);
                    }
                } else if ("0".equals(bean.getData().getIftakeImg())) {
                    carOperation(TYPE_UNLOCK, null);
                } else {
                    toast(bean.getMessage());
                    Log.e(TAG, "loadNetData. gettakeReturnSetting iftakeImg=" + iftakeImg);
                }
            } else {
                if (isNotEmpty(bean.getMessage())) {
                    toast(bean.getMessage());
                }
            }
            dismissDialog();
        } else if (actionId == CONTROL_CAR_OPEN_LOCK_MODEL) {
            final ControlOrderCarBean control = (ControlOrderCarBean) o;
            if (control.getCode().equals("10000")) {
                // On success the unlock popup is dismissed after a delay. Then all requests and
                // timers stop: orderFinish "1" means the order is already closed, so the user goes
                // to the main screen, otherwise to OrderDetailActivity, and this screen finishes.
                mPopWindowUtil.delayDismiss(TYPE_UNLOCK, new PopWindowUtil.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        boolean isCancel = false;
                        if (control.getData() != null) {
                            ControlOrderCarBean.DataEntity data = control.getData();
                            if (data != null && "1".equals(data.getOrderFinish())) {
                                isCancel = true;
                            }
                        }
                        cancelAllRequestAndTimer();
                        if (isCancel) {
                            toast(R.string.toast_order_cancel_or_complete);
                            Intent intent = new Intent(UnlockActivity.this, MainActivity2.class);
                            intent.putExtra("notShowAdverise", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            OrderDetailActivity.skipToActivity(UnlockActivity.this, orderId, false);
                        }
                        finish();
                    }
                });
            } else {
                // Failure messages use the warning popup when CommonUtil.isGantanhao says so, and
                // the plain message popup otherwise.
                if (CommonUtil.isGantanhao(control)) {
                    mPopWindowUtil.showWarning(control.getMessage());
                } else {
                    mPopWindowUtil.showLL(control.getMessage());
                }
            }
        } else if (actionId == CONTROL_CAR_SELECT_MODEL) {
            ControlOrderCarBean control = (ControlOrderCarBean) o;
            if (control.getCode().equals("10000")) {
                // The dismiss type must match the one carOperation opened: 42 for speakType "2",
                // otherwise TYPE_SEARCH.
                if (orderData != null && "2".equals(orderData.getSpeakType())) {
                    mPopWindowUtil.delayDismiss(42);
                } else {
                    mPopWindowUtil.delayDismiss(TYPE_SEARCH);
                }
            } else {
                if (CommonUtil.isGantanhao(control)) {
                    mPopWindowUtil.showWarning(control.getMessage());
                } else {
                    mPopWindowUtil.showLL(control.getMessage());
                }
            }
        }
    }

    /**
     * 延迟跳转
     *
     * @param jumpClass 跳转后的界面
     */
    private void delayJumpActivity(Class jumpClass) {
        // While the activity is stopped, the target is kept for onRestart instead of starting
        // another screen at once.
        if (mActivityStoped) {
            mGoNextStepActivity = jumpClass;
        } else {
            jumpActivity(jumpClass);
        }
    }

    /**
     * 跳转
     *
     * @param jumpClass 跳转后的界面
     */
    private void jumpActivity(Class jumpClass) {
        // 取消请求、所有定时器
        cancelAllRequestAndTimer();
        // 跳转到订单详情
        if (OrderDetailActivity.class.equals(jumpClass)) {
            OrderDetailActivity.skipToActivity(this, orderId, false);
        } else if (OrderPayActivity.class.equals(jumpClass)) {
            OrderPayActivity.skipToActivity(this, orderId);
        } else if (MainActivity2.class.equals(jumpClass)) {
            Intent intent = new Intent(this, MainActivity2.class);
            intent.putExtra("notShowAdverise", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // An unrecognized class returns here without finishing, although requests and timers
            // were already cancelled above. The three known targets finish this screen after
            // starting theirs.
            return;
        }
        finish();
    }

    /**
     * 根据订单状态进行跳转
     *
     * @param orderState 订单状态
     * @param isCharge   是否收费
     */
    private void jumpByOrderState(String orderState, String isCharge) {
        // An unparsable state stays -1 and falls to the logging default. State 0 stays here; 10
        // goes to order details; 20 and 30 go to payment; 40 goes to payment when isCharge is "1",
        // else to main; 50 goes to main.
        int intOrderState = -1;
        try {
            intOrderState = Integer.parseInt(orderState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (intOrderState) {
            case WAIT_GET_CAR:
                // 等待取车
                break;
            case ALREADY_GET_CAR:
                // 取车中
                delayJumpActivity(OrderDetailActivity.class);
                break;
            case ALREADY_SEND_CAR:
                // 还车中
                delayJumpActivity(OrderPayActivity.class);
                break;
            case WAIT_PAY:
                // 订单未支付
                delayJumpActivity(OrderPayActivity.class);
                break;
            case ALREADY_SCRAP:
                // 订单作废
                if ("1".equals(isCharge)) {
                    delayJumpActivity(OrderPayActivity.class);
                } else {
                    delayJumpActivity(MainActivity2.class);
                }
                break;
            case ALREADY_COMLETE:
                // 订单已支付
                delayJumpActivity(MainActivity2.class);
                break;
            default:
                Log.e(TAG, "jumpByOrderState intOrderState=" + intOrderState);
        }
    }

    /**
     * One-button notice. Dismissing it in any way stops requests and timers, opens order details
     * and finishes this screen.
     */
    private void showOpenDoorMoneyDialog(String msg) {
        CommonOrderDialog commonDialog = new CommonOrderDialog(this);
        commonDialog.setCommonOrderIconVisible(false, true, R.drawable.ic_open_lock);
        commonDialog.setRightTitleColor(getResources().getColor(R.color.black));
        commonDialog.setRihtTitle("知道了");
        commonDialog.setLeftTitleVisible(View.GONE);
        commonDialog.setContent(msg);
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                cancelAllRequestAndTimer();
                // 跳转到订单详情
                OrderDetailActivity.skipToActivity(UnlockActivity.this, orderId, false);
                finish();
            }
        });
        commonDialog.show();
    }

    /**
     * Fills the screen from orderData in order: the car marker on the first usable coordinates,
     * then texts and buttons, then the timer when the order is waiting for pickup. Does nothing
     * while orderData is null.
     */
    private void initUI(int actionId) {
        if (orderData != null) {
            Log.i(TAG, "initUI. orderState=" + orderData.getOrderState() + ", lon=" + orderData.getLng() + ", lat=" + orderData.getLat());

            // 设置车的坐标
            if (mPointCar == null && isNotEmpty(orderData.getLat()) && isNotEmpty(orderData.getLng())) {
                double carLat = 0;
                double carLng = 0;
                try {
                    carLat = Double.valueOf(orderData.getLat());
                    carLng = Double.valueOf(orderData.getLng());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (carLat != 0 && carLng != 0) {
                    mPointCar = new LatLng(carLat, carLng);
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_car_location);
                    OverlayOptions option = new MarkerOptions().position(mPointCar).icon(bitmap);
                    if (mOverlayCar != null) {
                        mOverlayCar.remove();
                    }
                    mOverlayCar = mBaiduMap.addOverlay(option);

                    // The car point and the location fix can arrive in either order; whichever
                    // comes second triggers the distance text and route search, here or in
                    // MyLocationListener.
                    doAfterGetPeopleLatLngAndCarLatLng();
                }
            }

            String vehicleId = orderData.getVehicleId();
            String speakType = orderData.getSpeakType();
            String lat = orderData.getLat();
            String lng = orderData.getLng();
            String rentPosition = orderData.getRentPosition();
            String parkingPic1 = orderData.getParkingPic1();
            String parkingPic2 = orderData.getParkingPic2();
            String parkingPic3 = orderData.getParkingPic3();
            String returnPic = orderData.getReturnPic();
            String returnImg1 = orderData.getReturnImg1();
            String returnImg2 = orderData.getReturnImg2();
            String vehileModePic = orderData.getVehileModePic();
            String brand = orderData.getVehicleMode();
            String plateNo = orderData.getPlateNo();
            String orderTime = orderData.getOrderTime();
            String unpayTimespan = orderData.getUnpayTimespan();
            String chargingTime = orderData.getChargingTime();
            String chargingTimespan = orderData.getChargingTimespan();
            String orderState = orderData.getOrderState();
            String remainingUnpayEndTime = orderData.getRemainingUnpayEndTime();
            String remainingChargeEndTime = orderData.getRemainingChargeEndTime();

            tv_nav_address.setText(rentPosition);
            if (isNotEmpty(brand)) {
                tv_car_model.setText(brand);
            } else {
                tv_car_model.setText("暂无车名");
            }
            if (isNotEmpty(plateNo)) {
                tv_car_number.setText(plateNo);
            } else {
                tv_car_number.setText("暂无车牌号");
            }
            if (isNotEmpty(vehileModePic)) {
                CommonUtil.loadNetImageOption(vehileModePic, iv_car, CommonUtil.OPTIONS_DEAFAULT);
            }

            // An unparsable state returns after the name, plate and picture are shown, leaving the
            // whistle text, photo buttons and timer unchanged.
            int intOrderState;
            try {
                intOrderState = Integer.parseInt(orderState);
            } catch (NumberFormatException e) {
                Log.e(TAG, "initUI. NumberFormatException. orderState=" + orderState);
                toast(R.string.prompt_parse_data_error);
                e.printStackTrace();
                return;
            }

            // speakType "2" labels the button for double flash and "3" for whistle; any other
            // value hides it. The value is also passed on to the menu panel.
            if ("2".equals(speakType)) {
                ivWhistle.setText(R.string.find_car_and_double_flash);
            } else if ("3".equals(speakType)) {
                ivWhistle.setText(R.string.find_car_and_whistl);
            } else {
                ivWhistle.setVisibility(View.GONE);
            }
            mRightMenuPanelView.setSpeakType(speakType);

            // Photo buttons are made visible when a matching path exists; nothing here hides them
            // again.
            if (isNotEmpty(parkingPic1) || isNotEmpty(parkingPic2) || isNotEmpty(parkingPic3)) {
                btn_parking.setVisibility(View.VISIBLE);
            }
            if (isNotEmpty(returnPic) || isNotEmpty(returnImg1) || isNotEmpty(returnImg2)) {
                btn_return_picture.setVisibility(View.VISIBLE);
            }

            Log.i(TAG,
                    "initUI. =====" + "orderTime=" + CommonUtil.timeToDateHHmmss(orderTime) + ", chargingTime="
                            + CommonUtil.timeToDateHHmmss(chargingTime) + ", unpayTimespan=" + unpayTimespan
                            + ", chargingTimespan=" + chargingTimespan + ", remainingUnpayEndTime="
                            + remainingUnpayEndTime + ", remainingChargeEndTime=" + remainingChargeEndTime);

            // Only state 0 starts a timer; every other state is only logged.
            switch (intOrderState) {
                case WAIT_GET_CAR:
                    setTimer(actionId);
                    break;
                case ALREADY_GET_CAR:
                case ALREADY_SEND_CAR:
                case WAIT_PAY:
                case ALREADY_SCRAP:
                case ALREADY_COMLETE:
                default:
                    Log.e(TAG, "initUI. intOrderState=" + intOrderState);
            }
        }
    }

    /**
     * Picks the timer phase from server times in milliseconds. remainingUnpayEndTime of 0 or more
     * means the free step 1 countdown, exactly -1 means step 2 billing with remainingChargeEndTime
     * left, and anything else is a data error. Any unparsable field aborts with a toast.
     */
    public void setTimer(int actionId) {
        String chargingTimespan = orderData.getChargingTimespan();
        String remainingUnpayEndTime = orderData.getRemainingUnpayEndTime();
        String remainingChargeEndTime = orderData.getRemainingChargeEndTime();
        longSecondTimeSpan = 0;

        long longRemianingUnpayEndTime;
        long longRemianingChargeEndTime;
        try {
            // chargingTimespan is in minutes; for example, 30 gives 1,800,000 ms.
            longSecondTimeSpan = Long.valueOf(chargingTimespan) * 60 * 1000;

            longRemianingUnpayEndTime = Long.valueOf(remainingUnpayEndTime);
            longRemianingChargeEndTime = Long.valueOf(remainingChargeEndTime);
        } catch (NumberFormatException e) {
            Log.e(TAG, "setTimer. NumberFormatException. " + remainingUnpayEndTime + ", " + remainingChargeEndTime);
            toast(R.string.prompt_parse_data_error);
            e.printStackTrace();
            return;
        }
        Log.i(TAG,
                "setTimer. remainingUnpayEndTime=" + remainingUnpayEndTime + ", remainingChargeEndTime="
                        + remainingChargeEndTime);
        Log.i(TAG, "setTimer. longRemianingUnpayEndTime=" + longRemianingUnpayEndTime
                + ", longRemianingChargeEndTime=" + longRemianingChargeEndTime);
        if (longRemianingUnpayEndTime >= 0) {
            // 第一阶段倒计时
            Log.i(TAG, "initUI. 第一阶段倒计时的时间内。");
            // formatMillisecond rounds to whole seconds; for example, 125,450 ms becomes 126,000.
            beginTimerCount(1, formatMillisecond(longRemianingUnpayEndTime), 1000);
        } else if (longRemianingUnpayEndTime == -1) {
            // 第二阶段倒计时
            Log.i(TAG, "initUI. 第二阶段倒计时的时间内。");
            // A charge remainder of zero or less starts a zero-length timer. CountDownTimer then
            // calls onFinish at once, which cancels the order.
            if (longRemianingChargeEndTime > 0) {
                beginTimerCount(2, formatMillisecond(longRemianingChargeEndTime), 1000);
            } else {
                beginTimerCount(2, 0, 1000);
            }

            String cost = UtilTools.formatMoney(orderData.getCost());
            tv_cost.setText(getString(R.string.money_for_charging, cost));
        } else {
            Log.e(TAG, "setTimer. longRemianingUnpayEndTime error. longRemianingUnpayEndTime="
                    + longRemianingUnpayEndTime);
            toast(R.string.prompt_parse_data_error);
        }
    }

    /**
     * Runs the same photo rules as the settings response in loadNetData. While iftakeImg is
     * unknown, it fetches the settings first and lets that response decide.
     */
    @Override
    public void setUnlock(boolean unlock) {
        if ("1".equals(iftakeImg)) {
            if (mTakePhotoSuccess) {
                carOperation(TYPE_UNLOCK, null);
            } else {
                Intent intent = new Intent(this.getApplicationContext(), FindCarPhotoActivity.class);
                intent.putExtra("orderId", orderId);
                startActivityForResult(intent, REQUEST_CODE_FIND_CAR_PHOTO);
            }
        } else if ("0".equals(iftakeImg)) {
            carOperation(TYPE_UNLOCK, null);
        } else {
            checkGettakeReturnSetting(true);
        }
    }

    /**
     * Releases the popup, stops requests and the timer, then clears the drawer manager and map
     * before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mPopWindowUtil != null) {
            mPopWindowUtil.onDestroy();
        }
        cancelAllRequestAndTimer();
        mDrawMenuManager.clear();
        mBaiduMap.clear();
        super.onDestroy();
    }

    /**
     * Popup cancel callback: only requests tagged CONTROL_CAR_SELECT_MODEL are cancelled here.
     */
    @Override
    public void cancel() {
        RequestManager.getInstance().getRequestQueue().cancelAll(CONTROL_CAR_SELECT_MODEL);
    }

    /**
     * Repeats the operation only while the popup is still showing and order data exists.
     */
    @Override
    public void retry(int type) {
        if (mPopWindowUtil.isShowing()) {
            if (orderData != null) {
                carOperation(type, orderData.getSpeakType());
            }
        }
    }

    @Override
    public void bleOverTime(int type) {
    }

    /**
     * First-step-finish failures retry in 30 s under the shared retry8Count limit. Car-command
     * failures show a no-network popup, settings and user cancel failures show a toast, and other
     * action IDs have no branch.
     */
    @Override
    public void onErrorCallBack(AbstractModel.HttpError errorType, String errorMsg, String url, int actionId) {
        Log.d(TAG, "onErrorCallBack. actionId=" + actionId);
        if (actionId == AUTO_USE_CAR_AND_CHARGING_FIRST_STEP_FINISH_MODEL) {
            if (retry8Count < RETRY_MAX_OF_FIRST_STEP_FINISH) {
                retry8Count++;
                mHandler.sendEmptyMessageDelayed(WHAT_RETRY_REQUEST_FIRST_STEP_FINISH, 30 * 1000);
            }
        } else if (actionId == CONTROL_CAR_SELECT_MODEL) {
            mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
        } else if (actionId == CONTROL_CAR_OPEN_LOCK_MODEL) {
            mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
        } else if (actionId == GETTAKE_RETURN_SETTING_MODEL || actionId == CANCEL_ORDER_MODEL) {
            toast(R.string.toast_net_error);
        }
    }

    /**
     * Item numbers: 5 cancel trip, 4 and 1 feedback, 2 find car, 3 return area. The menu icon is
     * reset first for every item.
     */
    @Override
    public void onMenuItemSelected(int item) {
        ivMenu.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_caidan));
        switch (item) {
            case 5: {
                // 取消行程
                int countCancel = 0;
                try {
                    countCancel = Integer.parseInt(mCancelOrderCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String msg;
                // A positive cancel count uses the warning text that includes the count; zero or
                // an unparsable value uses the plain confirmation.
                if (countCancel > 0) {
                    msg = getResources().getString(R.string.cancel_order_too_much, countCancel);
                } else {
                    msg = getResources().getString(R.string.confirm_cancel_trip);
                }
                CommonDialog dialog = new CommonDialog(this);
                dialog.setContent(msg);
                dialog.setLeftButton(getResources().getString(R.string.text_cancel), null);
                dialog.setRightButton(getResources().getString(R.string.button_ok), new CommonDialog.CallBackListener() {
                    @Override
                    public void callBack() {
                        // A visible cost means billing has started, so the user must also accept
                        // the overtime-charge dialog before the cancel request goes out.
                        if (tv_cost.getVisibility() == View.VISIBLE) {
                            showPayDialog();
                        } else {
                            doCancelOrder(CANCEL_ORDER_MODEL, true);
                        }
                    }
                });
                dialog.show();
                break;
            }
            case 4: {
                // 异常反馈
                FeedbackActivity.skipToActivity(this, orderId);
                break;
            }
            case 1: {
                // 故障报告
                Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                // This path passes the order under the "orderid" extra, while item 4 uses
                // FeedbackActivity.skipToActivity.
                intent.putExtra("orderid", orderId);
                startActivity(intent);
                break;
            }
            case 2: {
                // 寻车
                if (orderData != null) {
                    carOperation(TYPE_SEARCH, orderData.getSpeakType());
                }
                break;
            }
            case 3://查看还车区域
            {
                // The first selection shows a tip whose left button opens ReturnAreaActivity. It
                // passes the car's coordinates and vehicle ID when orderData exists, and empty
                // strings otherwise.
                if (isFirstArea) {
                    isFirstArea = false;
                    CommonOrderDialog commonDialog = new CommonOrderDialog(this);
                    commonDialog.setCommonOrderIconVisible(false, true, R.drawable.ic_return_area_tip);
                    commonDialog.setRightTitleColor(getResources().getColor(R.color.main_color));
                    commonDialog.setLeftTitleColor(getResources().getColor(R.color.main_color));
                    commonDialog.setLeftTitle("查看还车区域");
                    commonDialog.setRihtTitle("知道了");
                    commonDialog.setLeftClick(new CommonOrderDialog.LeftBtnClick() {

                        @Override
                        public void leftClick() {
                            if (orderData != null) {
                                UserData.setVehicleId(orderData.getVehicleId());
                                ReturnAreaActivity.skipToReturnAreaActivity(UnlockActivity.this, orderData.getLat() + "", orderData.getLng() + "", orderData.getVehicleId());
                            } else {
                                ReturnAreaActivity.skipToReturnAreaActivity(UnlockActivity.this, "", "", "");
                            }
                        }
                    });
                    commonDialog.setContent(getResources().getString(R.string.return_car_area_dialog_content));
                    commonDialog.show();
                } else {
                    if (orderData != null) {
                        UserData.setVehicleId(orderData.getVehicleId());
                        ReturnAreaActivity.skipToReturnAreaActivity(UnlockActivity.this, orderData.getLat() + "", orderData.getLng() + "", orderData.getVehicleId());
                    } else {
                        ReturnAreaActivity.skipToReturnAreaActivity(UnlockActivity.this, "", "", "");
                    }
                }
            }
            break;
        }
    }

    /**
     * Needs both points and does nothing until the second one arrives. It is called from initUI
     * for the car and from MyLocationListener for the user.
     */
    public void doAfterGetPeopleLatLngAndCarLatLng() {
        isDoAfterGetPeopleLatLngAndCarLatLngProcessing = true;

        if (mPointPeople != null && mPointCar != null) {
            setTextOfNavDistance();
            searchWalkingRoutePlan();
        }

        isDoAfterGetPeopleLatLngAndCarLatLngProcessing = false;
    }

    /**
     * 设置步行距离
     */
    public void setTextOfNavDistance() {
        // Distance comes from DistanceUtil in meters, and minutes are distance / 60. For example,
        // 450 m gives 7.5, shown as 7 minutes; 30 m gives 0, shown as 1 minute. A distance of 0
        // shows a space instead of the number.
        if (mPointPeople != null && mPointCar != null) {
            double distance = DistanceUtil.getDistance(mPointPeople, mPointCar);
            int cdis = new Double(distance).intValue();
            if (cdis < 0) {
                cdis = 0;
            }
            double minutes = distance / 60;
            int ctime = new Double(minutes).intValue();
            tv_nav_distance.setText("步行约" + (ctime == 0 ? 1 : ctime) + "分钟 距离" + (cdis == 0 ? " " : cdis) + "米");
        } else {
            tv_nav_distance.setText("");
            Log.w(TAG, "setTextOfNavDistance. mPointPeople=" + mPointPeople + ", mPointCar=" + mPointCar);
        }
    }

    /**
     * 开始步行路线规划
     */
    public void searchWalkingRoutePlan() {
        // Returns at once if a search is running. The flag is set before any early exit, and each
        // exit path below clears it again.
        if (isWalkingRouteProcessing) {
            Log.d(TAG, "searchWalkingRoutePlan. isWalkingRouteProcessing.");
            return;
        }
        isWalkingRouteProcessing = true;

        Log.d(TAG, "searchWalkingRoutePlan.");
        if (mPointPeople != null && mPointCar != null) {
            double doubleDistance = DistanceUtil.getDistance(mPointPeople, mPointCar);
            // Over 200,000 m (200 km) no walking search is made. Marking success keeps
            // onMapStatusChangeFinish from retrying, and the map is fitted to both points instead.
            if (doubleDistance > 200000) {
                Log.w(TAG, "searchWalkingRoutePlan. Too far, walking distance is " + (double) (doubleDistance / 1000)
                        + "km.");
                isWalkingRouteProcessing = false;
                isWalkingRouteSuccess = true;
                adjustScaleOfMap();
                return;
            }
            PlanNode start = PlanNode.withLocation(mPointPeople);
            PlanNode end = PlanNode.withLocation(mPointCar);
            // Each call creates a new search object and listener; the listener clears
            // isWalkingRouteProcessing when the result arrives.
            RoutePlanSearch mRoutePlanSearch = RoutePlanSearch.newInstance();
            WalkingRoutePlanOption mWalkingOption = new WalkingRoutePlanOption();
            mWalkingOption.from(start);
            mWalkingOption.to(end);

            OnGetRoutePlanResultListener mRoutePlanListener = new OnGetRoutePlanResultListener() {
                @Override
                public void onGetWalkingRouteResult(WalkingRouteResult result) {
                    // Only NO_ERROR counts as success. A null result or any error code is a
                    // failure, so a later map change searches again.
                    if (result == null || SearchResult.ERRORNO.NO_ERROR != result.error) {
                        Log.e(TAG, "onGetWalkingRouteResult. error");
                        adjustScaleOfMap();
                    } else {
                        isWalkingRouteSuccess = true;
                        Log.d(TAG, "onGetWalkingRouteResult. result.getRouteLines() " + result.getRouteLines());
                        List<WalkingRouteLine> walkingRouteLines = result.getRouteLines();
                        // Only the first route line is drawn, replacing any earlier route overlay.
                        // zoomToSpan is followed by adjustScaleOfMap, which refits the map to both
                        // points.
                        if (walkingRouteLines != null && walkingRouteLines.size() > 0) {
                            if (mWalkingRouteOverlay != null) {
                                mWalkingRouteOverlay.removeFromMap();
                            }
                            WalkingRouteLine walkingRouteLine = walkingRouteLines.get(0);
                            mWalkingRouteOverlay = new WalkingRouteOverlay(mBaiduMap);
                            mWalkingRouteOverlay.setData(walkingRouteLine);
                            mWalkingRouteOverlay.addToMap();
                            mWalkingRouteOverlay.zoomToSpan();
                        }
                        adjustScaleOfMap();
                    }
                    // Cleared after both success and failure, so a later map change can search
                    // again if no route has succeeded yet.
                    isWalkingRouteProcessing = false;
                }

                /**
                 * 获取公交换乘路径规划结果
                 * @param transitRouteResult 结果
                 */
                @Override
                public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

                }

                /**
                 * 获取跨城综合公共交通路线规划结果
                 * @param massTransitRouteResult
                 */
                @Override
                public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

                }

                /**
                 * 获取驾车路线规划结果
                 * @param drivingRouteResult
                 */
                @Override
                public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

                }

                /**
                 * 获取室内路线规划结果
                 * @param indoorRouteResult
                 */
                @Override
                public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

                }

                /**
                 * 获取骑行路线规划结果
                 * @param bikingRouteResult
                 */
                @Override
                public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

                }
            };
            mRoutePlanSearch.setOnGetRoutePlanResultListener(mRoutePlanListener);

            mRoutePlanSearch.walkingSearch(mWalkingOption);
        } else {
            // Without both points nothing is searched, and the guard is released at once.
            isWalkingRouteProcessing = false;
        }
    }

    /**
     * Fits the map to the user and car points so that both show in the band between the address
     * bar and the bottom panel. Before the map loads, it only marks the refit as pending.
     */
    private void adjustScaleOfMap() {
        if (!isMapLoaded) {
            needAdjustScaleAfterMapLoaded = true;
            return;
        } else {
            needAdjustScaleAfterMapLoaded = false;
        }
        Log.d(TAG, "adjustScaleOfMap. ");
        if (mPointCar != null || mPointPeople != null) {// 如果有一标志物
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (mPointCar != null && mPointPeople != null) {//有两个标志物
                // Each hidden band gets an extra 10 dp margin, converted to pixels for this
                // display.
                float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,getResources().getDisplayMetrics());
                float topInvisibleSize = rl_adress.getBottom() + margin;
                float bottomInvisibleSize = dragView.getHeight() + margin;
                float middleInvisibleSize = mMapView.getHeight() - topInvisibleSize - bottomInvisibleSize;
                Log.d(TAG, "the screen size is " + topInvisibleSize + ", " + middleInvisibleSize + ", " + bottomInvisibleSize+", " +mMapView.getHeight());
                double topLan, topLng;
                double bottomLan, bottomLng;
                // Sorts the two points by latitude, so the northern one is stretched upward and
                // the southern one downward.
                if (mPointCar.latitude > mPointPeople.latitude) {
                    topLan = mPointCar.latitude;
                    topLng = mPointCar.longitude;
                    bottomLan = mPointPeople.latitude;
                    bottomLng = mPointPeople.longitude;
                } else {
                    topLan = mPointPeople.latitude;
                    topLng = mPointPeople.longitude;
                    bottomLan = mPointCar.latitude;
                    bottomLng = mPointCar.longitude;
                }
                double TopLanNew, BottomLanNew;
                // The stretch is applied only when all three bands are positive; before layout the
                // heights are 0 and the raw points are used.
                if (topInvisibleSize > 0 && middleInvisibleSize > 0 && bottomInvisibleSize  > 0) {
                    // The span grows in proportion to the hidden bands. For example, with bands of
                    // 200, 500 and 300 px and latitudes 30.010 and 30.000, the top becomes 30.014
                    // and the bottom 29.994. The original 0.010 then fills the 500 px middle band.
                    TopLanNew = topLan + (topLan - bottomLan) * (topInvisibleSize) / (middleInvisibleSize );
                    BottomLanNew = bottomLan - (topLan - bottomLan) * (bottomInvisibleSize ) / (middleInvisibleSize );
                } else {
                    TopLanNew = topLan;
                    BottomLanNew = bottomLan;
                }
                LatLng top = new LatLng(TopLanNew, topLng);
                LatLng bottom = new LatLng(BottomLanNew, bottomLng);
                // 存入地图边界
                builder.include(top);
                builder.include(bottom);
            } else if (mPointCar != null) {
                // 存入车位置
                builder.include(mPointCar);
            } else if (mPointPeople != null) {
                // 存入自己所在位置
                builder.include(mPointPeople);
            }
            // 地图更新
            MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
            // With a single point, the bounds hold just that point.
            mBaiduMap.animateMapStatus(mapUpdate);
        }
    }

    /**
     * Receives the one-shot fix and fills mPointPeople. It also publishes the point as
     * MyApplication.latLng.
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && mMapView != null && !mLocationOk) {// map view 销毁后不在处理新接收的位置
                Log.d(TAG, "onReceiveLocation. lon=" + location.getLongitude() + ", lat=" + location.getLatitude() + ", "
                        + location.getAddress().street);
                // Skips fixes whose latitude or longitude prints as Double.MIN_VALUE; such a fix
                // leaves mLocationOk false, so a later request can try again.
                if (!"4.9E-324".equals(String.valueOf(location.getLatitude())) && !"4.9E-324".equals(String.valueOf(location.getLongitude()))) {
                    mLocationOk = true;
                    mPointPeople = new LatLng(location.getLatitude(), location.getLongitude());
                    MyApplication.latLng = mPointPeople;
                    // Centers the map on the user at zoom 15. That status change also ends in
                    // onMapStatusChangeFinish and its fill-in logic.
                    MapStatus mMapStatus = new MapStatus.Builder().target(mPointPeople).zoom(15).build();
                    MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mapUpdate);

                    // 设置定位数据
                    if (mMyLocationData == null) {
                        // Location data, marker and configuration are built on the first accepted
                        // fix and kept in fields; mLocationOk blocks any later fix from reaching
                        // here.
                        mMyLocationData = new MyLocationData.Builder().direction(location.getDirection()).latitude(location.getLatitude())
                                .longitude(location.getLongitude()).build();
                    }
                    mBaiduMap.setMyLocationData(mMyLocationData);

                    if (mMyLocationMarker == null) {
                        mMyLocationMarker = BitmapDescriptorFactory.fromResource(R.drawable.dingwei);
                    }

                    if (mMyLocationConfig == null) {
                        mMyLocationConfig = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mMyLocationMarker);
                    }
                    mBaiduMap.setMyLocationConfiguration(mMyLocationConfig);
                    doAfterGetPeopleLatLngAndCarLatLng();
                }
            }
        }
    }

    /**
     * 添加倒计时时长
     *
     * @param step   区分第一阶段和第二阶段
     * @param count  倒计时时长
     * @param middle 间隔毫秒
     */
    private void beginTimerCount(final int step, long count, long middle) {
        // Step 1 counts down the free time remaining. Step 2 shows billing time counting up from
        // the elapsed amount while the timer counts down what is left. Any other step returns
        // without a timer, after the old timer is cancelled.
        Log.i(TAG, "beginTimerCount. step=" + step + ", count=" + count + ", middle=" + middle);
        if (count < 0) {
            count = 0;
        }
        cancelTimerCount();

        switch (step) {
            case 1:
                break;
            case 2:
                // 计费中
                tv_cost.setVisibility(View.VISIBLE);
                tv_timing1.setVisibility(View.GONE);
                tv_timing2.setVisibility(View.GONE);
                iv_time.setVisibility(View.GONE);
                // Elapsed billing time equals the window minus what is left. For example, a
                // 1,800,000 ms window with 600,000 ms left starts secondCount at 1,200,000. When
                // more remains than the window, both are clamped: elapsed starts at 0 and the
                // countdown at the full window.
                secondCount = longSecondTimeSpan - count;
                if (count > longSecondTimeSpan) {
                    secondCount = 0;
                    count = longSecondTimeSpan;
                }
                break;
            default:
                return;
        }
        countTimer = new CountDownTimer(count, middle) {

            @Override
            public void onTick(long millisUntilFinished) {
                switch (step) {
                    case 1:
                        // 剩余时间
                        String minute = JudgeDate.getDurationLongHourMinuteColon(millisUntilFinished);
                        if (tv_timing != null) {
                            tv_timing.setText(minute);
                        }
                        break;
                    case 2:
                        secondCount += 1000;
                        String minute1 = JudgeDate.getDurationLongHourMinuteColon(secondCount);
                        if (tv_timing != null) {
                            tv_timing.setText(getResources().getString(R.string.time_for_charging, minute1));
                        }
                        // 计费中每分钟刷新一次费用
                        if (secondCount>1*60*1000 && ((secondCount/1000)%60)==1){
                            getAutoUseCarAndCharging(false, AUTO_USE_CAR_AND_CHARGING_REFRESH_MODEL);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                // When step 1 ends, the order is reloaded; its response in loadNetData calls
                // setTimer, which can then start step 2.
                if (step == 1) {
                    // 第一阶段倒计时结束，请求接口获取第二阶段倒计时剩余时长，然后再开始第二阶段正计时。
                    Log.i(TAG, "onFinish. 第一阶段倒计时结束，请求接口获取第二阶段倒计时剩余时长，然后再开始第二阶段正计时。");
                    String minute = JudgeDate.getDurationLongHourMinuteColon(0);
                    if (tv_timing != null) {
                        tv_timing.setText(minute);
                    }
                    getAutoUseCarAndCharging(true, AUTO_USE_CAR_AND_CHARGING_FIRST_STEP_FINISH_MODEL);
                } else if (step == 2) {
                    // 第二阶段倒计时结束，自动取消订单。
                    Log.i(TAG, "onFinish. 第二阶段倒计时结束，自动取消订单。");
                    secondCount += 1000;
                    String minute1 = JudgeDate.getDurationLongHourMinuteColon(secondCount);
                    if (tv_timing != null) {
                        tv_timing.setText(getResources().getString(R.string.time_for_charging, minute1));
                    }

                    // The timer and pending requests are dropped before the automatic cancel
                    // request is queued, so no order reload is still pending when it goes out.
                    cancelTimerCount();
                    cancelAllRequest();
                    doCancelOrder(CANCEL_ORDER_AUTO_MODEL, true);
                }
            }
        }.start();
    }

    /**
     * 取消定时器和所有请求
     */
    private void cancelAllRequestAndTimer() {
        // 停止定时器
        cancelTimerCount();
        // Stops the timer, then cancels every request tagged with an ID in ACTIONIDS.
        cancelAllRequest();
    }

    /**
     * Rounds milliseconds to whole seconds, rounding up when the remainder is over 400. For
     * example, 125,450 gives 126,000 and 125,300 gives 125,000. Zero or negative input gives 0.
     */
    private long formatMillisecond(long millisecond) {
        long ret = 0;
        if (millisecond > 0) {
            long yu = millisecond % 1000;
            ret = millisecond / 1000;
            if (yu > 400) {
                ret++;
            }
        } else {
            ret = 0;
        }

        return ret * 1000;
    }

    /**
     * Safe to call repeatedly; the null check skips an already cancelled timer.
     */
    private void cancelTimerCount() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    private void cancelAllRequest() {
        // Cancels queued requests by tag; each action ID was used as the tag of its request.
        for (int tag : ACTIONIDS) {
            RequestManager.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * The home button goes to mDrawMenuManager; other items use the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawMenuManager.onHomeItemSelected();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * From here until onRestart, delayJumpActivity stores targets instead of starting them.
     * Clearing mGoNextStepActivity drops a target kept before this stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mActivityStoped = true;
        mGoNextStepActivity = null;
    }

    /**
     * A first back press closes the left drawer, then the right panel, and only when both are
     * closed starts the double-press exit. Returning false for that press skips the default back
     * action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    if (mDrawMenuManager.isLeftMenuDrawerOpen()) {
                        mDrawMenuManager.closeLeftMenuDrawer();
                    } else if (mRightMenuPanelView.isDrawerOpened()) {
                        ivMenu.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_caidan));
                        mRightMenuPanelView.closeDrawer();
                    } else {
                        justExit();
                    }
                    ret = false;
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * The first press shows a hint and opens a 2 second window, after which the posted WHAT_EXIT
     * message resets canExit. A second press inside the window exits through AppManager.
     */
    private void justExit() {
        if (canExit) {
            AppManager.getAppManager().appExit(this);
        } else {
            ToastUtil.showToast(getApplication(), "再按一次返回键退出");
            canExit = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(WHAT_EXIT);
                }
            }, 2000);
        }
    }
}
