/*
 * Lets a renter confirm returning a rental car. It reads the order id, car coordinates and
 * speakType from the launching intent and polls the user's location every five seconds. It also
 * reverse-geocodes the car position into an address line. Pulling to refresh (also triggered
 * programmatically on resume) requests the nearby return points and stores the chosen point's
 * name, isInside flag and parkinglotId. Confirming is only offered once isInside is true, and it
 * sends a type-3 control command carrying that parkinglotId. loadNetData routes every network
 * result by its cmd code, and a successful return moves on to either the photo screen or the
 * payment screen.
 */
package com.dalribex.template.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.ControlOrderCarBean;
import com.dalribex.template.bean.ReturnCarBean;
import com.dalribex.template.model.ControlOrderCarModel;
import com.dalribex.template.model.GetNavReturnPosModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.PopWindowUtil;
import com.dalribex.template.widget.CommonOrderDialog;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.view.pulltorefresh.PullToRefreshBase;
import com.zalleria.library.view.pulltorefresh.PullToRefreshScrollView;

import commonlibrary.ApiRequest.IRequestError;
import commonlibrary.model.AbstractModel;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;

/**
 * Description :确定还车界面
 */
public class ConfrmReturnCarActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData, BDLocationListener, PopWindowUtil.PopCallBack, IRequestError, PullToRefreshBase.OnRefreshListener<ScrollView> {
    private static final String TAG = ConfrmReturnCarActivity.class.getSimpleName();
    /**
     * Request codes passed as cmd to ControlOrderCarModel and matched again in loadNetData and
     * onErrorCallBack. The return-point request uses the layout resource id as its cmd instead.
     * 403 is also the tag given to cancelAll in cancel and onDestroy.
     */
    private static final int CONTROL_CAR_LOCK_MODEL = 401;
    private static final int CONTROL_CAR_OPEN_LOCK_MODEL = 402;
    private static final int CONTROL_CAR_GAVE_BACK_MODEL = 403;
    private static final int CONTROL_CAR_SELECT_MODEL = 404;
    private ImageView back;
    private TextView topTitle, topTitleRight;
    private Button btnConfirmReturnCar;
    private TextView txtUserTel;
    private TextView txtCarCurr;
    private TextView txtCarPark;
    private PopWindowUtil mPopWindowUtil;
    private String orderId;
    private ImageView imgCarTu;
    /**
     * Car latitude and longitude start from the intent extras and stay 0 when those are missing or
     * unparsable. initCurrentData and showReturnArea treat 0 as no position. Each successful
     * refresh overwrites them with the server's vlat and vlng.
     */
    private double carLat;
    private double carLon;
    /**
     * Stays false until a refresh response selects a return point the car is inside, so confirming
     * is blocked before any data arrives.
     */
    private boolean isInside;
    private Handler handler;
    private String position;
    private String branchMessage;
    private String business, parkinglotId;
    private PullToRefreshScrollView swipeRefreshLayout;
    /**
     * User position, not car position. It is seeded from MyApplication.latLng and replaced on
     * every location fix. While it is null, both request builders simply omit the coordinates.
     */
    private LatLng latLng;
    private LocationClient mLocationClient = null;
    private GeoCoder mGeoCoder;
    /**
     * When it equals "2", the type-4 command shows popup mode 42 instead of 4, both when sending
     * and when dismissing on success.
     */
    private String speakType;
    private LinearLayout ll_car_park_business;
    private TextView txt_car_park_business;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_return_car);
        setToolBarVisible(View.GONE);
        String strCarLat = getIntent().getStringExtra("carLat");
        String strCarLon = getIntent().getStringExtra("carLon");
        orderId = getIntent().getStringExtra("orderId");
        speakType = getIntent().getStringExtra("speakType");
        // Views must be bound before initCurrentData below, because it writes into txtCarCurr.
        bindView(null);
        mPopWindowUtil = new PopWindowUtil(getApplicationContext());
        handler = new Handler(Looper.getMainLooper());
        // Double.parseDouble throws on null or non-numeric text, and the catch leaves 0. If the
        // latitude parses but the longitude fails, latitude keeps its value while longitude stays
        // 0, and initCurrentData then clears the address.
        try {
            carLat = Double.parseDouble(strCarLat);
            carLon = Double.parseDouble(strCarLon);
        } catch (Exception e) {

        }
        // Reuses the last fix seen elsewhere in the app, so the first refresh can send coordinates
        // before this screen's own location client reports.
        latLng = MyApplication.latLng;
        initLocation();
        // Arguments go in (longitude, latitude) order, matching the method's parameters rather
        // than the field declaration order.
        initCurrentData(carLon, carLat);
    }

    @Override
    public void bindView(View v) {
        // Sets up the pull-to-refresh view and registers this activity as its listener before the
        // other views are bound.
        initRefresh();
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText("确认还车");
        topTitleRight = (TextView) findViewById(R.id.tv_title_right);
        topTitleRight.setText("还车区域");
        topTitleRight.setOnClickListener(this);
        btnConfirmReturnCar = (Button) findViewById(R.id.btn_confirm_returncar);
        btnConfirmReturnCar.setOnClickListener(this);
        txtUserTel = (TextView) findViewById(R.id.txt_user_tel);
        txtUserTel.setText(UserData.getHotLine());
        txtUserTel.setOnClickListener(this);
        txtCarCurr = (TextView) findViewById(R.id.txt_car_current_position);
        txtCarPark = (TextView) findViewById(R.id.txt_car_park_wangdian);
        imgCarTu = (ImageView) findViewById(R.id.img_car_park_quantu);
        btnConfirmReturnCar.setOnClickListener(this);
        ll_car_park_business = findViewById(R.id.ll_car_park_business);
        txt_car_park_business = findViewById(R.id.txt_car_park_business);
    }

    private void initRefresh() {
        swipeRefreshLayout = (PullToRefreshScrollView) findViewById(R.id.swipRefresh);
        // Only pulling down from the top starts a refresh; there is no pull-up loading.
        swipeRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置下拉刷新
        swipeRefreshLayout.getLoadingLayoutProxy().setPullLabel("下拉可刷新");
        swipeRefreshLayout.getLoadingLayoutProxy().setRefreshingLabel("正在刷新中...");
        swipeRefreshLayout.getLoadingLayoutProxy().setReleaseLabel("松开后刷新");
        swipeRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume.");
        // getNavPositionModel is only called from onRefresh. The return-point data on each resume
        // therefore depends on this programmatic setRefreshing(true) reaching the refresh
        // listener. The 100 ms delay posts it after the view is laid out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);
        // When offline, the refreshing header is closed after 3 s as a fallback, so the spinner
        // does not stay open while no request is pending.
        if (!isNetworkAvailable(getApplicationContext())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.onRefreshComplete();
                }
            }, 3000);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

        // Offline: shows a network toast and closes the header after 1 s without sending anything.
        // Online: requests return points without a blocking dialog, because the pull header
        // already shows progress.
        if (!isNetworkAvailable(getApplicationContext())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast(R.string.toast_net_error);
                    swipeRefreshLayout.onRefreshComplete();
                }
            }, 1000);
        } else {
            getNavPositionModel(false);
        }

    }

    @Override
    public void onClick(View v) {
        // Leaving always reopens the order detail screen for this order before finishing, instead
        // of relying on the back stack.
        if (v == back) {
            OrderDetailActivity.skipToActivity(this, orderId, false);
            finish();
        } else if (v == topTitleRight) {
            showReturnArea();
        } else if (v == btnConfirmReturnCar) { //确认还车

            // Covers both "no refresh has succeeded yet" and "the chosen point is outside". The
            // dialog's right button re-triggers the refresh.
            if (!isInside) {//不在还车区域内
                CommonDialog payDialog = new CommonDialog(this);
                payDialog.setContent("车辆位置不在还车区域");
                payDialog.setLeftButton("取消", null);
                payDialog.setRightButton("刷新位置", new CommonDialog.CallBackListener() {
                    @Override
                    public void callBack() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
                payDialog.show();
            } else {//在还车区域内

                // Only this branch can send the return command from the UI, and it requires a
                // second confirmation first.
                CommonDialog payDialog = new CommonDialog(this);
                payDialog.setContent("确认还车成功后将停止计费");
                payDialog.setLeftButton("取消", null);
                payDialog.setRightButton("确定", new CommonDialog.CallBackListener() {
                    @Override
                    public void callBack() {
                        // 发送还车指令
                        setRegisterControlCarModel(3);
                    }
                });
                payDialog.show();

            }
        } else if (v == txtUserTel) { // 打电话
            callPhone();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed(), so the order detail screen is started even though the
        // default back handling already finishes this activity.
        OrderDetailActivity.skipToActivity(ConfrmReturnCarActivity.this, orderId, false);
        finish();
    }

    /**
     * 打电话
     */
    private void callPhone() {
        CommonDialog dialog = new CommonDialog(this);
        // The number dialled comes from the version info key "customerHotline", not from
        // UserData.getHotLine() shown in txtUserTel.
        dialog.setContent("拨打客服热线 : " + UserData.getVersionInfoMsg("customerHotline"));
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("拨打", new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                // ACTION_DIAL only opens the dialer with the number filled in. Any failure to
                // start it, such as no dialer app, falls back to a toast asking the user to dial
                // manually.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + UserData.getVersionInfoMsg("customerHotline")));
                    startActivity(intent);
                } catch (Exception e) {
                    toast("请手动拨打客服电话！");
                }
            }
        });
        dialog.show();
    }

    /**
     * Non-positive coordinates count as unknown and clear the address. For example, carLat = 0
     * from a failed parse returns here without starting a geocode search.
     */
    private void initCurrentData(double longitude, double latitude) {
        if (longitude <= 0 || latitude <= 0) {
            txtCarCurr.setText("");
            return;
        }

        //创建地理编码检索实例
        if (mGeoCoder == null) {
            // The geocoder is created lazily once and reused for every refresh; onDestroy destroys
            // it.
            mGeoCoder = GeoCoder.newInstance();
        }
        //发起反地理编码请求(经纬度->地址信息)
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        //设置反地理编码位置坐标
        reverseGeoCodeOption.location(new LatLng(latitude, longitude));
        // LatLng takes latitude first. The listener is set again on every call, replacing the
        // previous anonymous listener on the shared geocoder.
        mGeoCoder.reverseGeoCode(reverseGeoCodeOption);
        //设置地理编码检索监听者
        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                //获取反地理编码结果
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    if (txtCarCurr != null) {
                        txtCarCurr.setText("");
                    }
                    return;
                }
                //获取地理编码结果
                if (txtCarCurr != null) {
                    txtCarCurr.setText(reverseGeoCodeResult.getAddress());
                }
            }
        });
    }

    // 提交远程指令
    private void setRegisterControlCarModel(int type) {
        // A user id of "-1" means not logged in, so the user is sent to login and no command is
        // sent.
        if (UserData.getUserID().equals("-1")) {
            gotoActivity(LoginActivity.class);
            return;
        }
        RequestMap requestMap = new RequestMap();
        // The map is built even when offline, but it is only filled and sent when the network is
        // up.
        if (!isNetworkAvailable(getApplicationContext())) {
            toast(R.string.comm_net_unavailable);
        } else {
            Log.i("TAG", "请求");
            requestMap.put("customerId", UserData.getUserID());
            // Without a stored order id nothing is sent and no popup appears. The order and
            // vehicle ids come from UserData, not from the intent's orderId.
            if (isNotEmpty(UserData.getOrderDerId())) {
                requestMap.put("orderId", UserData.getOrderDerId());
                requestMap.put("vehicleId", UserData.getVehicleId());
                requestMap.put("type", String.valueOf(type));
                // The token is computed from the map as it stands here, using the
                // "/operation/lock" path for every command type. lat, lng and, for type 3,
                // branchId are put after it.
                requestMap.put("token", MD5.getToken("/operation/lock", requestMap));
                if (latLng != null) {
                    requestMap.put("lat", String.valueOf(latLng.latitude));
                    requestMap.put("lng", String.valueOf(latLng.longitude));
                }
                // Each type shows its own popup mode first and then constructs the model that
                // carries the request. The cmd given to the model decides which loadNetData branch
                // handles the reply.
                if (type == 1) {//打开车门
                    mPopWindowUtil.showPopupWindow(swipeRefreshLayout, 1, this);
                    new ControlOrderCarModel(this, requestMap, CONTROL_CAR_OPEN_LOCK_MODEL);
                } else if (type == 2) {//关车门
                    mPopWindowUtil.showPopupWindow(swipeRefreshLayout, 2, this);
                    new ControlOrderCarModel(this, requestMap, CONTROL_CAR_LOCK_MODEL);
                } else if (type == 3) {
                    // parkinglotId comes from the last refresh response. From the confirm button
                    // this is only reached when isInside is true, and both values are set by the
                    // same response.
                    requestMap.put("branchId", parkinglotId);
                    mPopWindowUtil.showPopupWindow(swipeRefreshLayout, 3, getResources().getString(R.string.doing_lock_door_and_return_car), this);
                    new ControlOrderCarModel(this, requestMap, CONTROL_CAR_GAVE_BACK_MODEL);
                } else if (type == 4) {
                    if ("2".equals(speakType)) {
                        mPopWindowUtil.showPopupWindow(swipeRefreshLayout, 42, this);
                    } else {
                        mPopWindowUtil.showPopupWindow(swipeRefreshLayout, 4, this);

                    }
                    new ControlOrderCarModel(this, requestMap, CONTROL_CAR_SELECT_MODEL);
                }
            }
        }
    }


    /**
     * 开始定位
     */
    private void initLocation() {
        // Uses the bd09ll coordinate type with a 5000 ms scan span, so onReceiveLocation keeps
        // firing about every five seconds until stopLocation runs in onDestroy.
        mLocationClient = new LocationClient(getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        //可选，设置定位模式，默认高精度：Hight_Accuracy：高精度；Battery_Saving：低功耗；Device_Sensors：仅使用设备(gps)；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //可选，设置返回经纬度类型，默认gcj02
        option.setCoorType("bd09ll");
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(5000);

        //可选，设置是否使用gps，默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setOpenGps(true);

        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);

        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setLocationNotify(false);
        mLocationClient.setLocOption(option);
        startLocation();
    }

    /**
     * 开启定位
     */
    private void startLocation() {
        mLocationClient.start();
    }

    private void stopLocation() {
        // Stops the client and unregisters this activity so that no further fixes are delivered to
        // a destroyed screen.
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(this);
    }

    @Override
    protected void onDestroy() {
        // Tears down the popups, cancels any pending return request by its 403 tag, and releases
        // the geocoder before super.onDestroy(). Location is stopped afterwards.
        if (mPopWindowUtil != null) {
            mPopWindowUtil.onDestroy();
        }
        RequestManager.getInstance().getRequestQueue().cancelAll(CONTROL_CAR_GAVE_BACK_MODEL);
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
        super.onDestroy();
        //停止定位
        stopLocation();

    }

    /**
     * 查看还车区域
     */
    private void showReturnArea() {
        // The left button opens the return-area screen, which receives the car coordinates and
        // vehicle id only when both coordinates are positive, and otherwise three empty strings.
        CommonOrderDialog commonDialog = new CommonOrderDialog(ConfrmReturnCarActivity.this);
        commonDialog.setCommonOrderIconVisible(false, true, R.drawable.ic_return_area_tip);
        commonDialog.setRightTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitle("查看还车区域");
        commonDialog.setRihtTitle("知道了");
        commonDialog.setLeftClick(new CommonOrderDialog.LeftBtnClick() {
            @Override
            public void leftClick() {
                if (carLat > 0 && carLon > 0) {
                    ReturnAreaActivity.skipToReturnAreaActivity(ConfrmReturnCarActivity.this, String.valueOf(carLat), String.valueOf(carLon), UserData.getVehicleId());
                } else {
                    ReturnAreaActivity.skipToReturnAreaActivity(ConfrmReturnCarActivity.this, "", "", "");

                }

            }
        });
        commonDialog.setContent(getResources().getString(R.string.return_car_area_dialog_content));
        commonDialog.show();
    }

    /**
     * 获取还车网点位置
     */
    private void getNavPositionModel(boolean isShowDialog) {
        // With isShowDialog true the request shows a loading dialog; the only caller here passes
        // false.
        RequestMap requestMap = new RequestMap();
        if (isShowDialog) {
            requestMap.setShowNetDialog(this);
        }
        requestMap.put("vehicleId", UserData.getVehicleId());
        Log.e("NAV", "VEHICLE_ID==========1" + UserData.getVehicleId());
        if (latLng != null) {
            // mlng and mlat carry the user's location from the location client, not the car's.
            requestMap.put("mlng", latLng.longitude + "");
            Log.e("NAV", "mLat==========" + latLng.longitude);
            requestMap.put("mlat", latLng.latitude + "");
            Log.e("NAV", "mLat==========" + latLng.latitude);
        }
        // The token is computed last, after every parameter for this request has been put.
        requestMap.put("token", MD5.getToken("/carRental/navReturnPosition", requestMap));
        // The layout resource id doubles as the cmd that identifies this request in loadNetData
        // and onErrorCallBack.
        new GetNavReturnPosModel(this, requestMap, R.layout.activity_confirm_return_car);
    }

    //接口返回
    @Override
    public void loadNetData(Object model, int cmd) {
        Log.e(TAG, "loadNetData. " + cmd);
        // Return-point result. The header is closed both before and after processing, so it closes
        // whatever the response code.
        if (R.layout.activity_confirm_return_car == cmd) {
            swipeRefreshLayout.onRefreshComplete();
            ReturnCarBean returnCarBean = (ReturnCarBean) model;
            // "10000" is the success code for every request handled here; any other code leaves
            // the previous state and views unchanged.
            if ("10000".equals(returnCarBean.getCode())) {
                if (returnCarBean != null && returnCarBean.getData() != null && returnCarBean.getData().size() > 0) {
                    ReturnCarBean.DataBean dataBean = null;
                    // Takes the first point whose isInside is true, otherwise the first point. For
                    // example, [A outside, B inside] selects B with isInside true, while [A
                    // outside, C outside] selects A and shows the not-inside text.
                    for (ReturnCarBean.DataBean temp : returnCarBean.getData()) {
                        if (temp != null && temp.isInside()) {
                            dataBean = temp;
                            break;
                        }
                    }

                    if (dataBean == null) {
                        dataBean = returnCarBean.getData().get(0);
                    }

                    position = dataBean.getName();
                    isInside = dataBean.isInside();
                    business = dataBean.getBusiness();

                    parkinglotId = dataBean.getParkinglotId();
                    branchMessage = dataBean.getBranchMessage();
                    // The business row is shown with branchMessage only when business is non-empty
                    // and not the literal "false".
                    if (!TextUtils.isEmpty(business)) {
                        if (!business.equals("false")) {
                            ll_car_park_business.setVisibility(View.VISIBLE);
                            txt_car_park_business.setText(branchMessage);
                        } else {
                            ll_car_park_business.setVisibility(View.GONE);
                        }
                    } else {
                        ll_car_park_business.setVisibility(View.GONE);
                    }
                    // The car coordinates are replaced by the server's values and then
                    // re-geocoded, so the address line follows the server position rather than the
                    // intent extras.
                    carLon = dataBean.getVlng();
                    carLat = dataBean.getVlat();

                    // The image, the point text and its colour all switch together on isInside,
                    // which is the same flag that gates the confirm dialog.
                    if (isInside) {
                        imgCarTu.setImageResource(R.drawable.beijing2);
                        txtCarPark.setText(position);
                        txtCarPark.setTextColor(getResources().getColor(R.color.account_details_pay_sucess));
                    } else {
                        imgCarTu.setImageResource(R.drawable.beijing1);
                        txtCarPark.setText(getString(R.string.return_car_no_inside));
                        txtCarPark.setTextColor(getResources().getColor(R.color.tv_shifu));
                    }
                    initCurrentData(carLon, carLat);

                }
            }
            swipeRefreshLayout.onRefreshComplete();
        } else if (cmd == CONTROL_CAR_GAVE_BACK_MODEL) { //还车
            // Return succeeded: the stored BLE name, door codes and return-page flag are cleared,
            // and popup mode 3 is dismissed with a delay.
            ControlOrderCarBean gaveback = (ControlOrderCarBean) model;
            if ("10000".equals(gaveback.getCode())) {
                /**
                 * 发命令还车是做对应的业务
                 */
                UserData.setBleName("");
                UserData.setBleCloseDoorCode("");
                UserData.setBleOpenDoorCode("");
                UserData.setIsReturnCarPage("");
                mPopWindowUtil.delayDismiss(3);
                // After 2 s it opens the photo screen when getIfreturnImg() is "1", and otherwise
                // the payment screen, finishing in both cases. With an empty orderId it stays
                // here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(orderId)) {
                            // 判断是否可拍照
                            if (UserData.getIfreturnImg().equals("1")) {
                                ReturnCarPhotoActivity.skipToActivity(ConfrmReturnCarActivity.this, orderId);
                                finish();
                            } else {
                                Intent intent = new Intent(ConfrmReturnCarActivity.this, OrderPayActivity.class);
                                intent.putExtra("orderId", orderId);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }, 2000);
            } else if (CommonUtil.isGantanhao(gaveback)) {
                mPopWindowUtil.showWarning(gaveback.getMessage());
            } else {
                mPopWindowUtil.showLL(gaveback.getMessage());
            }
        } else if (cmd == CONTROL_CAR_LOCK_MODEL) { //锁车门
            ControlOrderCarBean lock = (ControlOrderCarBean) model;
            if ("10000".equals(lock.getCode())) {
                mPopWindowUtil.delayDismiss(2);
            } else if (CommonUtil.isGantanhao(lock)) {
                mPopWindowUtil.showWarning(lock.getMessage());
            } else {
                mPopWindowUtil.showLL(lock.getMessage());
            }
        } else if (cmd == CONTROL_CAR_SELECT_MODEL) {
            // Success dismisses the popup in the same mode (42 or 4) that
            // setRegisterControlCarModel chose from speakType.
            ControlOrderCarBean control = (ControlOrderCarBean) model;
            if (control.getCode().equals("10000")) {
                if ("2".equals(speakType)) {
                    mPopWindowUtil.delayDismiss(42);
                } else {
                    mPopWindowUtil.delayDismiss(4);
                }
            } else if (CommonUtil.isGantanhao(control)) {
                mPopWindowUtil.showWarning(control.getMessage());
            } else {
                mPopWindowUtil.showLL(control.getMessage());
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Each fix replaces both this screen's latLng and the app-wide MyApplication.latLng. The
        // next refresh or control command then sends the newest user position.
        latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        MyApplication.latLng = latLng;
        Log.e("wwww", "onReceiveLocation" + (bdLocation == null) + "");
    }

    @Override
    public void cancel() {
        // Closing the popup also cancels any in-flight return request by its 403 tag; lock and
        // select requests are not cancelled here.
        mPopWindowUtil.cancelPop();
        // 取消还车请求
        RequestManager.getInstance().getRequestQueue().cancelAll(CONTROL_CAR_GAVE_BACK_MODEL);
    }

    @Override
    public void retry(int type) {
        // Resends the command with the type supplied by the popup, but only while the popup is
        // still showing.
        if (mPopWindowUtil.isShowing()) {
            setRegisterControlCarModel(type);
        }
    }

    @Override
    public void bleOverTime(int type) {

    }

    @Override
    public void onErrorCallBack(AbstractModel.HttpError errorType, String errorMsg, String url, int cmd) {
        // All four control commands show the same no-network message in the popup. A return-point
        // error only closes the refresh header, and any other cmd is ignored.
        switch (cmd) {
            case CONTROL_CAR_LOCK_MODEL:
                mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
                break;
            case CONTROL_CAR_OPEN_LOCK_MODEL:
                mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
                break;
            case CONTROL_CAR_GAVE_BACK_MODEL:
                mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
                break;
            case CONTROL_CAR_SELECT_MODEL:
                mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
                break;
            default:
                if (R.layout.activity_confirm_return_car == cmd) {
                    swipeRefreshLayout.onRefreshComplete();
                }
                break;
        }
    }
}
