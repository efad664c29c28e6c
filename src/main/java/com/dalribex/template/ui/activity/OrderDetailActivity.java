/*
 * Shows one rental order and lets the user act on it. It polls the order-detail endpoint, maps the
 * returned numeric status to visible controls or hands off to the unlock, payment or home screens,
 * and sends car-control commands either through network request models or straight to the car over
 * Bluetooth LE. Every network reply comes back through loadNetData keyed by an action id, while
 * the tag stored on btn_submit carries the current order status that all click paths read; that
 * tag is -1 until a detail reply arrives. One main-thread Handler drives the 40-second detail
 * poll, the double-back exit window, the Alipay result and the BLE scan hit and timeout. The
 * chosen payment channel lives in currentIndex (1 WeChat, 2 Alipay, 3 UnionPay card, 4 in-app
 * account, 5 enterprise account) and decides which payment request the submit button sends.
 */
package com.dalribex.template.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.model.LatLng;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.base.HomeBaseActivity;
import com.dalribex.template.bean.CancelOrderBean;
import com.dalribex.template.bean.ControlOrderCarBean;
import com.dalribex.template.bean.CouponListBean;
import com.dalribex.template.bean.MemberUserInfoBean;
import com.dalribex.template.bean.OpBleLogsBean;
import com.dalribex.template.bean.OrderDetailBean;
import com.dalribex.template.bean.OrderPayMentBean;
import com.dalribex.template.bean.PayResult;
import com.dalribex.template.bean.ReletWeekOrderBean;
import com.dalribex.template.bluetooth.BleBluetooth;
import com.dalribex.template.fragment.CouponListDialogFragment;
import com.dalribex.template.manager.DrawMenuManager;
import com.dalribex.template.model.CancelOrderModel;
import com.dalribex.template.model.ControlOrderCarModel;
import com.dalribex.template.model.CouponCountListModel;
import com.dalribex.template.model.MemberManagermentModel;
import com.dalribex.template.model.OrderDetailModel;
import com.dalribex.template.model.OrderPayMentModel;
import com.dalribex.template.model.PayCompanyModel;
import com.dalribex.template.model.ReletWeekOrderModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.PopWindowUtil;
import com.dalribex.template.utils.ToastUtil;
import com.dalribex.template.utils.UtilTools;
import com.dalribex.template.widget.CommonOrderDialog;
import com.dalribex.template.widget.RightMenuPanelView;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.utils.AppManager;
import com.zalleria.library.utils.GsonUtil;
import com.zalleria.library.view.wheel.JudgeDate;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import commonlibrary.ApiRequest.IRequestError;
import commonlibrary.model.AbstractModel;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements the callbacks its collaborators call. Request models deliver replies to loadNetData
 * and failures to onErrorCallBack. The control popup calls cancel, retry and bleOverTime, the
 * coupon dialog calls SendMessageValue, and the right-side panel calls onMenuItemSelected. The
 * TargetApi annotation tells lint to accept the API 18 Bluetooth LE calls used below, such as
 * BluetoothManager and startLeScan.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class OrderDetailActivity extends HomeBaseActivity implements InterfaceLoadData, IRequestError, PopWindowUtil.PopCallBack, CouponListDialogFragment.CallBackValue, RightMenuPanelView.OnMenuItemSelectedListener {
    private static final String TAG = OrderDetailActivity.class.getSimpleName();
    /**
     * Sent after each silent detail request. handleMessage answers it by posting runnable again 40
     * seconds later, which keeps the detail poll running until onPause removes it.
     */
    private static final int MSG_REQUESST = 225;// 请求数据
    /**
     * Posted by alreadyTimeRunnable after each 1000 ms increment of alreadyTime; handleMessage
     * reposts that runnable one second later.
     */
    private static final int MSG_REQUESST_ALREADY = 226;// 计算时间
    /**
     * Delivered 2000 ms after the first back press to reset canExit, which closes the double-press
     * exit window.
     */
    private static final int WHAT_EXIT = 102;// 退出确认超时

    /**
     * Action ids handed to request models and echoed back to loadNetData, which picks the reply
     * type by comparing against them.
     */
    private static final int LOOK_ORDER_MODEL = 101;// 查看订单
    private static final int RELET_WEEK_ORDER_MODEL = 257;// 续订

    /**
     * Order status codes, as parsed from the detail reply's order status string. The same values
     * are stored as btn_submit's tag, which the click handlers switch on; -1 means no detail has
     * loaded yet.
     */
    private static final int ALREADY_GET_CAR = 10; // 已取车
    private static final int ALREADY_SEND_CAR = 20; // 已还车，支付
    private static final int WAIT_GET_CAR = 0; // 待取车
    private static final int WAIT_PAY = 30; // 待付款
    private static final int ALREADY_SCRAP = 40; // 已作废
    private static final int ALREADY_COMLETE = 50;//已完成

    /**
     * Values understood by setTotalMoneyStatus for the header badge text.
     */
    private static final int CHARGING = 1; // 计费中
    private static final int SCRAP = 2; // 订单作废
    private static final int COLLECT = 3; // 待取车

    private static final int CANCEL_ORDER_MODEL = 201; // 订单取消

    private static final int CONTROL_ORDER_CAR_MODEL = 301; // 车辆控制

    /**
     * Reply ids for the control endpoint. setRegisterControlCarModel maps control type 1 to the
     * open-lock id, 2 to the lock id, 3 to the give-back id and 4 to the find-car id.
     */
    private static final int CONTROL_CAR_LOCK_MODEL = 401; // 车辆控制 -> 锁门
    private static final int CONTROL_CAR_OPEN_LOCK_MODEL = 402; // 车辆控制 -> 开门
    private static final int CONTROL_CAR_GAVE_BACK_MODEL = 403; // 车辆控制 -> 还车
    private static final int CONTROL_CAR_SELECT_MODEL = 404; //车辆控制-找车

    private static final int COMIT_WAIT_PAY = 405;// 提交未支付

    /**
     * Payment reply ids. btnClickStatus chooses WEIXIN_PAY for channel 1, ALI_PAY for 2, UNIT_CARD
     * for 3 and ENRENTAL_PAY for 4; channel 5 goes out with RELET_PAY_COMPANY_ORDER below.
     */
    private static final int ENRENTAL_PAY = 406; //余额支付
    private static final int WEIXIN_PAY = 407;// 微信支付
    private static final int UNIT_CARD = 408;// 银联支付
    private static final int ALI_PAY = 409;// 支付宝支付

    private static final int RELET_PAY_COMPANY_ORDER = 1052945;// 企业账户支付

    /**
     * View references filled in by bindView; they stay null until onCreate has set the layout and
     * called it.
     */
    TextView tv_wechat_tips, tv_coupon_tips,tv_alipay_tips,tv_pay_tips,tvPrice,tvActContent,tvGongli,tvTime,minPriceTv,tvTiming,evMoneyView;
    ImageView ivSelected, ivDetailCost;
    private ImageView imgSelected;
    LinearLayout layout_car_controll_one, layout_car_controll_two, layout_pay_weixin, layout_pay_alipay, layout_pay_card, layout_pay_option, llPassword, layout_coupon,layout_pay_account;
    private LinearLayout llCompanyAccount;
    private LinearLayout ll_main;
    RelativeLayout rlOnClickPrice;
    ImageButton ibtn_whistle, ibtn_open, ibtn_close, ibtn_give_back;
    private Button btn_submit;
    TextView tv_cancel_view,mTvLockText, mTvXunChe, tv_coupon_money, mTvGetCarAdress, mTvPassword, mTvOpenLock, mTvGaveCar, tv_car_model, tv_order_time, tv_get_car_time, tv_return_time, tv_interval, tv_rental_money, tv_charging_status, tv_total_cost;
    ScrollView scrollMain;
    ImageView iv_car, iv_car_status;

    private Toolbar toolbar;
    private ImageView ivMenu;
    private Menu mMenu;

    private RightMenuPanelView mRightMenuPanelView;

    /**
     * Action id for the user-info request sent after an account or enterprise payment succeeds;
     * its reply stores the remaining balance.
     */
    private final int GET_USER_MONEY = 10001;// 请求数据
    /**
     * onActivityResult reacts only to this request code, reading the pay_result extra from the
     * UnionPay plugin.
     */
    private final int REQUEST_CODE_UNIONPAY = 1;// 银联支付返回

    /**
     * Elapsed time in milliseconds, advanced by 1000 on every alreadyTimeRunnable run.
     */
    private long alreadyTime;// 记录时间
    /**
     * Order id copied from the detail reply once a status is present. It is used for return-car,
     * the payment hand-offs, feedback and the enterprise payment, while orDerId drives the detail,
     * coupon, cancel and control requests.
     */
    private String orderId;
    private String vehicleId = "";

    /**
     * Car coordinates from the last detail reply, passed on to the return-area and
     * return-confirmation screens.
     */
    private String carLat;
    private String carLon;

    /**
     * True during the two seconds after the first back press; a second press inside that window
     * exits the app.
     */
    private boolean canExit;
    /**
     * Visibility of the renewal menu item, applied by justMenu when the options menu is created.
     */
    private boolean isXuZu = false;

    /**
     * Last order entity passed to justVisibleView.
     */
    private OrderDetailBean.DataEntity item;
    /**
     * WeChat API handle. It is created and registered on the first WeChat payment with the appid
     * from that reply, then reused.
     */
    private IWXAPI api;
    /**
     * Horn style from the detail reply. "2" relabels the find-car button as double flash and
     * switches the control popup to its id-42 variant.
     */
    private String mSpeakType;

    /**
     * Restarts the detail poll that onPause stopped: run() requests the detail at once and queues
     * the next 40-second cycle.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        runnable.run();
    }

    /**
     * Looks up every view and wires the click listeners. The View argument is not read. onCreate
     * calls it with null only after setContentView and the Bluetooth adapter lookup have run,
     * because it reads mBluetoothAdapter.
     */
    @Override
    public void bindView(View v) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mRightMenuPanelView = (RightMenuPanelView) findViewById(R.id.mRightMenuPanelView);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        // Toggles the right-side panel and swaps the menu icon between the open and closed
        // drawables to match the panel's new state.
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick. " + mRightMenuPanelView.getLeft() + ", " + mRightMenuPanelView.getTop() + ", " + mRightMenuPanelView.getRight() + ", " + mRightMenuPanelView.getBottom());
                if (mRightMenuPanelView.isDrawerOpened()) {
                    ivMenu.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_caidan));
                    mRightMenuPanelView.closeDrawer();
                } else {
                    ivMenu.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_guanbi));
                    mRightMenuPanelView.openDrawer();
                }
            }
        });

        mRightMenuPanelView.setItemQuxiaoVisibility(View.GONE);

        mRightMenuPanelView.setOnMenuItemSelectedListener(this);

        llCompanyAccount = (LinearLayout) findViewById(R.id.layout_pay_company_account);
        imgSelected = (ImageView) findViewById(R.id.iv_company_selected);
        // The enterprise-account payment row appears only when the stored company flag equals "1".
        String isCompany = UserData.getIsCompany();
        if ("1".equals(isCompany)) {
            llCompanyAccount.setVisibility(View.VISIBLE);
        } else {
            llCompanyAccount.setVisibility(View.GONE);
        }
        tvTiming = (TextView) findViewById(R.id.tv_timing);
        ivDetailCost = (ImageView) findViewById(R.id.iv_detail_cost);

        scrollMain = (ScrollView) findViewById(R.id.scroll_main);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        iv_car_status = (ImageView) findViewById(R.id.iv_car_status);
        tv_car_model = (TextView) findViewById(R.id.tv_car_model);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_get_car_time = (TextView) findViewById(R.id.tv_get_car_time);
        tv_return_time = (TextView) findViewById(R.id.tv_return_time);
        tv_interval = (TextView) findViewById(R.id.tv_interval);
        tv_rental_money = (TextView) findViewById(R.id.tv_rental_money);
        tv_charging_status = (TextView) findViewById(R.id.tv_charging_status);
        tv_total_cost = (TextView) findViewById(R.id.tv_total_cost);
        minPriceTv = (TextView) findViewById(R.id.minPrice);
        ibtn_whistle = (ImageButton) findViewById(R.id.tv_whistle);
        ibtn_open = (ImageButton) findViewById(R.id.tv_open);
        ibtn_close = (ImageButton) findViewById(R.id.tv_close);
        ibtn_give_back = (ImageButton) findViewById(R.id.tv_give_back);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        layout_car_controll_one = (LinearLayout) findViewById(R.id.layout_car_controll_one);
        layout_car_controll_two = (LinearLayout) findViewById(R.id.layout_car_controll_two);
        layout_pay_option = (LinearLayout) findViewById(R.id.layout_pay_option);
        layout_coupon = (LinearLayout) findViewById(R.id.layout_coupon);
        layout_pay_weixin = (LinearLayout) findViewById(R.id.layout_pay_weixin);
        layout_pay_alipay = (LinearLayout) findViewById(R.id.layout_pay_alipay);
        tv_coupon_money = (TextView) findViewById(R.id.tv_coupon_money);
        layout_pay_card = (LinearLayout) findViewById(R.id.layout_pay_card);
        mTvGetCarAdress = (TextView) findViewById(R.id.tv_car_adress);
        rlOnClickPrice = (RelativeLayout) findViewById(R.id.rl_onclick_price);
        llPassword = (LinearLayout) findViewById(R.id.ll_password);
        mTvPassword = (TextView) findViewById(R.id.tv_password);
        ivSelected = (ImageView) findViewById(R.id.iv_selected);
        mTvXunChe = (TextView) findViewById(R.id.tv_xunche_text);
        mTvOpenLock = (TextView) findViewById(R.id.tv_open_lock_text);
        mTvLockText=(TextView)findViewById(R.id.tv_lock_text);
        mTvGaveCar = (TextView) findViewById(R.id.tv_gave_text);
        layout_pay_account = (LinearLayout) findViewById(R.id.layout_pay_account);
        tvPrice=(TextView)findViewById(R.id.tv_price);
        tvActContent=(TextView)findViewById(R.id.tv_act_content);
        tvGongli=(TextView)findViewById(R.id.tv_gongli);
        tvTime=(TextView)findViewById(R.id.tv_time);
        evMoneyView=(TextView)findViewById(R.id.tv_evaccount_money);
        tv_cancel_view = (TextView) findViewById(R.id.tv_cancel_view);
        tv_coupon_tips=(TextView)findViewById(R.id.tv_coupon_tips);
        tv_wechat_tips=(TextView)findViewById(R.id.tv_wechat_tips);
        tv_alipay_tips=(TextView)findViewById(R.id.tv_alipay_tips);
        tv_pay_tips=(TextView)findViewById(R.id.tv_pay_tips);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        txt_use_bluetooth_guide_tip = (TextView) findViewById(R.id.txt_use_bluetooth_guide_tip_new);
        // The Bluetooth guide tip shows only when the device has an adapter, the adapter is
        // switched off and a car BLE name is stored. BluetoothStateBroadcastReceiver updates the
        // tip later as the adapter changes state.
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == false && !TextUtils.isEmpty(UserData.getBleName())){
            txt_use_bluetooth_guide_tip.setVisibility(View.VISIBLE);
        }else{
            txt_use_bluetooth_guide_tip.setVisibility(View.GONE);
        }
        txt_use_bluetooth_guide_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBleTip();
            }
        });
        // Enterprise payment sits outside buttonList, so selecting it sets currentIndex to 5 by
        // hand. It also clears every checkmark in the list, disables and greys the coupon row, and
        // labels the submit button with the stored enterprise price.
        llCompanyAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setTag(R.id.layout_pay_company_account);
                imgSelected.setVisibility(View.VISIBLE);
                layout_coupon.setClickable(false);
                currentIndex = 5;
                // The stored enterprise price is refreshed only when the detail reply carried one;
                // otherwise the last stored value is shown.
                if (!TextUtils.isEmpty(strActualAccountPayPrice)) {
                    UserData.setCompanyPay(strActualAccountPayPrice);
                }
                btn_submit.setText("企业账户支付 ¥"+UserData.getCompanyPay());
                cleanOtherButton();
                tv_coupon_tips.setTextColor(Color.parseColor("#CCCCCC"));
                tv_coupon_money.setTextColor(Color.parseColor("#CCCCCC"));
            }
        });

        // Each row sets currentIndex before btnPaySelect so the first label rewrite uses the new
        // channel. These numbers match the row's position plus one in buttonList, which
        // changeButton later recomputes.
        layout_pay_account.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentIndex = 4;
                btnPaySelect(v);
            }
        });

        layout_pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = 2;
                btnPaySelect(v);
            }
        });

        layout_pay_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = 3;
                btnPaySelect(v);
            }
        });

        layout_pay_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = 1;
                btnPaySelect(v);
            }
        });

        // All car-control buttons share _onClick, which drops rapid repeat taps.
        ibtn_whistle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _onClick(v);
            }
        });
        ibtn_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _onClick(v);
            }
        });

        ibtn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _onClick(v);
            }
        });

        ibtn_give_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _onClick(v);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the action as submit (4). The BLE scan-hit message and the response
                // listener act only on 2 and 3, so they ignore it.
                MyApplication.CurrentControlClick = 4;
                _onClick(v);
            }
        });

        layout_coupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _onClick(v);
            }
        });
    }

    /**
     * With isActivity true the badge turns red with white text and reads as a limited-time offer.
     * With false it turns gray and keeps its text, which justVisibleView then sets to the waiting
     * or charging word.
     */
    public void setIsActivity(boolean isActivity) {
        if (isActivity) {
            tv_charging_status.setBackgroundResource(R.drawable.curve_angle_red);
            tv_charging_status.setTextColor(getResources().getColor(R.color.white));
            tvPrice.setTextColor(getResources().getColor(R.color.black));
            tvActContent.setTextColor(getResources().getColor(R.color.black));
            tv_charging_status.setText("限时特惠");
        } else {
            tv_charging_status.setBackgroundResource(R.drawable.curve_angle_gray);
            tv_charging_status.setTextColor(getResources().getColor(R.color.black));
            tvPrice.setTextColor(getResources().getColor(R.color.black));
            tvActContent.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Removes both runnables and their pending messages so the 40-second poll and the one-second
     * timer stop while the screen is not in front; onRestart restarts only the poll.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
        handler.removeMessages(MSG_REQUESST);

        handler.removeCallbacks(alreadyTimeRunnable);
        handler.removeMessages(MSG_REQUESST_ALREADY);
    }

    /**
     * A first back press closes the left drawer, else the right panel, else starts the
     * double-press exit. The press is not passed to super, so the default back action does not run
     * for it. Held-key repeats, with a repeat count above zero, and all other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mDrawMenuManager.isLeftMenuDrawerOpen()) {
                mDrawMenuManager.closeLeftMenuDrawer();
            } else if (mRightMenuPanelView.isDrawerOpened()) {
                ivMenu.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_caidan));
                mRightMenuPanelView.closeDrawer();
            } else {
                justExit();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Example: the first press at 0 ms shows a toast and sets canExit, and WHAT_EXIT arrives at
     * 2000 ms to clear it. A second press at 1500 ms exits the app; one at 2500 ms starts the
     * cycle again.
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
                    handler.sendEmptyMessage(WHAT_EXIT);
                }
            }, 2000);
        }
    }

    /**
     * Opens this screen for an order with CLEAR_TOP. getBundleData reads the orderId extra and
     * sets isShow to true whenever any extras exist, without reading show_coupon.
     */
    public final static void skipToActivity(Activity activity, String orderId, boolean isShow) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("show_coupon", isShow);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Set-up order matters. The layout must be in place before bindView, and the Bluetooth adapter
     * must be fetched before bindView reads it. The status tag is set to -1 before any request so
     * early taps report that no order exists. getBundleData must run before the detail request,
     * which is skipped while orDerId is empty. The first request shows a loading dialog;
     * runnable.run() then sends a silent one and starts the 40-second poll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 23 and up gets the status-bar colour and the first layout. API 19 and below gets the
        // second layout without colouring, and versions in between get the colour with the second
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SetStatusBarColor();
            setContentView(R.layout.activity_order_detail);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setContentView(R.layout.activity_order_detail2);
        } else {
            SetStatusBarColor();
            setContentView(R.layout.activity_order_detail2);
        }
        //蓝牙状态变化监听
        bluetoothStateBroadcastReceiver = new BluetoothStateBroadcastReceiver();
        // Tracks the adapter switching on and off so the BLE route and the guide tip follow it;
        // the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateBroadcastReceiver, intentFilter);
        mApplication = (MyApplication) getApplication();
        // A missing BLE feature only produces a toast; set-up goes on and the network path still
        // works.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }

        // The car's BLE name and door codes come from UserData; they are cleared there after a
        // successful network give-back.
        bleDeviceName = UserData.getBleName();
        openDoorCode = UserData.getBleOpenDoorCode();
        closeDoorCode = UserData.getBleCloseDoorCode();
        Log.e("ble", "获取的名称是" + bleDeviceName);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mBleBluetooth = new BleBluetooth(getApplicationContext(), new MyDoorListener());
        // isUsingBleOrNet starts at 2 (use BLE) when Bluetooth is on, else at 0 (ask with
        // useBleTip on the next door tap). The receiver and the dialogs change it later, and 1
        // means network.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            isUsingBleOrNet = 2;
        } else {
            isUsingBleOrNet = 0;
            isUsingBleOrNet = 0;
        }

        bindView(null);
        mPopWindowUtil = new PopWindowUtil(getApplicationContext());
        mDrawMenuManager = new DrawMenuManager(this);
        setSupportActionBar(toolbar);
        toolbar.setTitle(null);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(CommonUtil.getHomeAsUpIndicatorResId());

        // Seeds the location attached to control requests from the application-wide value;
        // onEventMainThread replaces it.
        latLng = MyApplication.latLng;
        btn_submit.setTag(-1);
        getBundleData();
        setRegisterOrderModel(true);
        runnable.run();
        initView();
        rlOnClickPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnChargeDetail();
            }
        });
    }


    /**
     * Each flag enables or disables one control button together with its label. The return button
     * and its label are enabled on every call.
     */
    public void setEnableBtn(boolean isXunChe, boolean isOpen, boolean isLock, boolean isHuanche) {
        if (isXunChe) {
            ibtn_whistle.setEnabled(true);
            mTvXunChe.setEnabled(true);
        } else {
            ibtn_whistle.setEnabled(false);
            mTvXunChe.setEnabled(false);
        }

        if (isOpen) {
            ibtn_open.setEnabled(true);
            mTvOpenLock.setEnabled(true);
        } else {
            ibtn_open.setEnabled(false);
            mTvOpenLock.setEnabled(false);
        }

        if (isLock) {
            ibtn_close.setEnabled(true);
            mTvLockText.setEnabled(true);
        } else {
            ibtn_close.setEnabled(false);
            mTvLockText.setEnabled(false);
        }

        ibtn_give_back.setEnabled(true);
        mTvGaveCar.setEnabled(true);
    }

    /**
     * Order id sent with the detail, coupon, cancel, control and renewal requests. It starts from
     * the intent and is replaced by the id in each detail reply and by a renewal reply's order id.
     */
    private String orDerId = "";
    /**
     * Gates coupon preselection and the resetting of the coupon label; getBundleData sets it true
     * when the intent has extras.
     */
    private boolean isShow;

    /**
     * With no extras, orDerId stays empty, so setRegisterOrderModel sends no detail request.
     */
    private void getBundleData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orDerId = extras.getString("orderId");
            isShow = true;
        }
    }

    /**
     * Selected payment channel, 1 to 5 as listed for the class, or -1 before any choice; entering
     * the waiting-to-pay state defaults it to 3.
     */
    private int currentIndex = -1;

    /**
     * Payment rows in index order: row i corresponds to currentIndex i+1, and child 1 of each row
     * is its checkmark image.
     */
    private List<LinearLayout> buttonList = new ArrayList<LinearLayout>();

    /**
     * Formatted order price from the last detail reply; it is "0.00" when the price is empty or
     * formatting throws.
     */
    private String total;

    private MyApplication mApplication;
    private PopWindowUtil mPopWindowUtil;
    private DrawMenuManager mDrawMenuManager;

    /**
     * The order here fixes the row-to-index mapping used by changeButton and setPayChoise: WeChat
     * 1, Alipay 2, card 3, account 4.
     */
    private void initView() {
        buttonList.add(layout_pay_weixin);
        buttonList.add(layout_pay_alipay);
        buttonList.add(layout_pay_card);
        buttonList.add(layout_pay_account);
    }


    /**
     * Handles the right panel's items. Items 1 and 4 open feedback for orderId, 2 repeats the
     * whistle action and 3 the return-area action of _onClick. The menu icon is reset to its
     * closed drawable first.
     */
    @Override
    public void onMenuItemSelected(int item) {
        ivMenu.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_caidan));
        switch (item) {
            case 1:
                Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                intent.putExtra("orderid", orderId);
                startActivity(intent);
                break;
            case 2:
                MyApplication.CurrentControlClick = 1;
                MyApplication.isBleUsing = "0";
                int tagWhistle = (int) btn_submit.getTag();
                if (tagWhistle == WAIT_GET_CAR && tagWhistle == -1) {
                    toast("订单已作废");
                } else {
                    Log.e("vvvv", "鸣笛" + tagWhistle);
                    // TYPE 4 is find-car; btnCarClickStatus decides from the status tag whether a
                    // request goes out.
                    TYPE = 4;
                    btnCarClickStatus(tagWhistle, TYPE);
                }
                break;
            case 3:
                int tag = (int) btn_submit.getTag();
                if (tag == WAIT_GET_CAR && tag == -1) {
                    toast("暂无订单");
                } else if (isFirstArea) { // 还车区域
                    isFirstArea = false;
                    showReturnArea();
                } else {
                    // Coordinates are passed only when the order id and both coordinates are
                    // present; otherwise the map opens with empty strings.
                    if (isNotEmpty(orDerId) && isNotEmpty(carLat) && isNotEmpty(carLon)) {
                        ReturnAreaActivity.skipToReturnAreaActivity(OrderDetailActivity.this, carLat, carLon, vehicleId);
                    } else {
                        ReturnAreaActivity.skipToReturnAreaActivity(OrderDetailActivity.this, "", "", "");
                    }
                }
                break;
            case 4:
                FeedbackActivity.skipToActivity(this, orderId);
                break;
        }
    }

    /**
     * Keeps the menu for justMenu. The order_detail menu is added only when no order id is known,
     * the renewal menu on every call, and the renewal item's visibility comes from isXuZu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        mMenu = menu1;
        if (!isNotEmpty(orDerId)) {
            getMenuInflater().inflate(R.menu.order_detail, menu1);
        }
        getMenuInflater().inflate(R.menu.go_order_title, menu1);
        justMenu(isXuZu);
        return true;
    }

    /**
     * Shows or hides every item with the renewal id; does nothing before the options menu exists.
     */
    public void justMenu(boolean isVisible) {
        if (mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                if (mMenu.getItem(i).getItemId() == R.id.action_go_order) {
                    mMenu.getItem(i).setVisible(isVisible);
                }
            }
        }
    }

    /**
     * Leaves the network path as the default. It persists the two BLE operation logs as a JSON
     * list, open-door entry first and close-door second, so they outlast this screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.isBleUsing = "0";
        List<OpBleLogsBean> lists = new ArrayList<OpBleLogsBean>();
        lists.clear();
        lists.add(opBleLogsOpenDoor);
        lists.add(opBleLogsCloseDoor);
        String json = GsonUtil.toJson(lists);

        UserData.setDoOpBleLogs(json);
    }

    /**
     * The orders list and home return true. Renewal shows its dialog and then falls through to
     * super like any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 可以让导航按钮监听事件
        int id = item.getItemId();
        if (id == R.id.action_orders) {
            gotoActivity(OrderListActivity.class);
            return true;
        }
        if (id == R.id.action_go_order) {
            showNoticeDialogXuZu();
        } else if (id == android.R.id.home) {
            mDrawMenuManager.onHomeItemSelected();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 计费详情
     */
    public void btnChargeDetail() {
        // Opens the consumption detail unless the order is waiting for pick-up or cancelled, and
        // only once a price and an order id are known.
        int tagh = (int) btn_submit.getTag();
        if (tagh == WAIT_GET_CAR || tagh == ALREADY_SCRAP) {
        } else {
            if (isNotEmpty(total) && isNotEmpty(orDerId)) {
                TotalConsumptionActivity.skipToTotalConsumptionActivity(this, orDerId);
            }
        }
    }

    /**
     * Cleared after the return-area dialog has been shown once, so later taps open the map
     * directly.
     */
    private boolean isFirstArea = true; // 是否是第一次进入还车区域

    /**
     * Shared click dispatch. Repeated taps on the same view id are dropped by isFastDoubleClick.
     */
    public void _onClick(View v) {
        if (UtilTools.isFastDoubleClick(v.getId()))
            return;
        // Find-car is marked as action 1 and forced onto the network path, since only unlock and
        // lock have BLE codes here.
        if (v.getId() == R.id.tv_whistle) {
            MyApplication.CurrentControlClick = 1;
            MyApplication.isBleUsing = "0";
            int tagWhistle = (int) btn_submit.getTag();
            if (tagWhistle == -1) {
                toast("订单已作废");
            } else {
                Log.e("vvvv", "鸣笛" + tagWhistle);
                TYPE = 4;
                btnCarClickStatus(tagWhistle, TYPE);
            }
        } else if (v.getId() == R.id.tv_open) {
            MyApplication.CurrentControlClick = 2;
            int tagOpen = (int) btn_submit.getTag();
            if (tagOpen == -1) {
                toast("订单已作废");
            } else {
                Log.e("vvvv", "开锁" + tagOpen);
                TYPE = 1;
                if (!TextUtils.isEmpty(UserData.getBleName())) {
                    if (isUsingBleOrNet == 0) {
                        useBleTip(TYPE, tagOpen);
                    } else if (isUsingBleOrNet == 1) {
                        MyApplication.isBleUsing = "0";
                        btnCarClickStatus(tagOpen, TYPE);
                    } else if (isUsingBleOrNet == 2) {
                        MyApplication.isBleUsing = "1";
                        doBleOpenDoor();
                    }
                } else {
                    MyApplication.isBleUsing = "0";
                    btnCarClickStatus(tagOpen, TYPE);
                }
            }
        } else if (v.getId() == R.id.tv_close) {
            MyApplication.CurrentControlClick = 3;
            int tagClose = (int) btn_submit.getTag();
            if (tagClose == -1) {
                toast("暂无订单");
            } else {
                Log.e("vvvv", "锁门" + tagClose);
                TYPE = 2;
                if (!TextUtils.isEmpty(UserData.getBleName())) {
                    if (isUsingBleOrNet == 0) {
                        useBleTip(TYPE, tagClose);
                    } else if (isUsingBleOrNet == 1) {
                        MyApplication.isBleUsing = "0";
                        btnCarClickStatus(tagClose, TYPE);
                    } else if (isUsingBleOrNet == 2) {
                        MyApplication.isBleUsing = "1";
                        doBleCloseDoor();
                    }
                } else {
                    MyApplication.isBleUsing = "0";
                    btnCarClickStatus(tagClose, TYPE);
                }
            }
        } else if (v.getId() == R.id.tv_give_back) {
            int tag = (int) btn_submit.getTag();
            if (tag == -1) {
                toast("暂无订单");
            } else if (isFirstArea) { // 还车区域
                isFirstArea = false;
                showReturnArea();
            } else {
                if (isNotEmpty(orDerId) && isNotEmpty(carLat) && isNotEmpty(carLon)) {
                    ReturnAreaActivity.skipToReturnAreaActivity(OrderDetailActivity.this, carLat, carLon, vehicleId);
                } else {
                    ReturnAreaActivity.skipToReturnAreaActivity(OrderDetailActivity.this, "", "", "");
                }
            }
        } else if (v.getId() == R.id.btn_submit) {// 提交

            // The submit label and action follow the status tag through btnClickStatus: cancel,
            // confirm return or pay.
            int tagh = (int) btn_submit.getTag();
            if (tagh == -1) {
                toast("暂无订单");
            } else {
                btnClickStatus(tagh);
            }
        } else if (v.getId() == R.id.layout_coupon) {
            // Ignored until the coupon list reply has been stored.
            if (couponListBean != null) {
                showDialogCouponlistScreen(couponListBean);
            }
        }
    }

    /**
     * Requests the coupon list for orDerId. The token is computed from the map before orderId is
     * added, and the reply comes back with R.id.layout_coupon as its action id.
     */
    private void getCoupons() {
        if (!TextUtils.isEmpty(orDerId)) {
            RequestMap requestMap = new RequestMap();
            requestMap.setShowNetDialog(this);
            requestMap.put("customerId", UserData.getStrUserID());
            requestMap.put("token", MD5.getToken("/coupon/listV230", requestMap));
            requestMap.put("orderId", orDerId);
            new CouponCountListModel(this, requestMap, R.id.layout_coupon);
        }
    }

    /**
     * Amount shown on the pay button. It is the order price when no coupon applies, or the text
     * delivered through SendMessageValue after a coupon choice.
     */
    private String finalMoney;

    /**
     * Control type of the last door or find request (1 unlock, 2 lock, 4 find); showNoticeDialog
     * sends it after confirmation.
     */
    private int TYPE = 0;

    /**
     * Shown before the first unlock while the order waits for pick-up. Only the confirm button
     * sends the control request, with TYPE still set to 1.
     */
    private void showNoticeDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setLeftTitle("确定");
        commonDialog.setContent("欢迎您再次用车！");
        commonDialog.setLeftClick(new CommonDialog.LeftBtnClick() {

            @Override
            public void leftClick() {
                setRegisterControlCarModel(TYPE);
            }
        });
        commonDialog.setContent("第一次开锁，订单状态更改为已取车，开始计费,确定开锁吗？");
        commonDialog.show();
    }

    /**
     * Acts on submit taps by order status. Waiting for pick-up cancels the order. Picked up asks
     * for confirmation, then opens the return-confirmation screen and finishes this one. Waiting
     * to pay sends a payment request, and other statuses do nothing.
     */
    private void btnClickStatus(int status) {
        switch (status) {
            case WAIT_GET_CAR:
                setRegisterCancelOrderModel();
                break;
            case ALREADY_GET_CAR:
                CommonDialog payDialog = new CommonDialog(this);
                payDialog.setContent("请确认您已到达还车区域？");
                payDialog.setLeftButton("取消", null);
                payDialog.setRightButton("确认", new CommonDialog.CallBackListener() {
                    @Override
                    public void callBack() {
                        if (!TextUtils.isEmpty(orderId)) {
                            Intent intent = new Intent();
                            intent.setClass(OrderDetailActivity.this, ConfrmReturnCarActivity.class);
                            intent.putExtra("carLat", carLat);
                            intent.putExtra("carLon", carLon);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("speakType", speakType);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                payDialog.show();
                break;
            case WAIT_PAY:
                // A user id of "-1" sends the user to login instead of paying; every request
                // method here makes the same check.
                if (UserData.getUserID().equals("-1")) {
                    gotoActivity(LoginActivity.class);
                } else {
                    if (!TextUtils.isEmpty(orDerId)) {

                        RequestMap requestMap = new RequestMap();
                        requestMap.setShowNetDialog(this);
                        requestMap.put("orderId", orDerId);
                        // Channel to payment type: 1 sends "1", 2 sends "4", 3 sends "2" and 4
                        // sends "0". The token is computed after paymentType is put and before
                        // couponId is added.
                        switch (currentIndex) {
                            case 1:
                                requestMap.put("paymentType", "1");
                                requestMap.put("token", MD5.getToken("/consumption/doPayment", requestMap));
                                // The selected coupon id travels as the tag on tv_coupon_money,
                                // set when a preselected coupon arrives.
                                String couponid = null;
                                if (tv_coupon_money.getTag() != null) {
                                    couponid = (String) tv_coupon_money.getTag();
                                }
                                if (!TextUtils.isEmpty(couponid)) {
                                    requestMap.put("couponId", couponid);
                                }
                                new OrderPayMentModel(this, requestMap, WEIXIN_PAY);
                                break;
                            case 2:
                                requestMap.put("paymentType", "4");
                                requestMap.put("token", MD5.getToken("/consumption/doPayment", requestMap));
                                String couponid2 = null;
                                if (tv_coupon_money.getTag() != null) {
                                    couponid2 = (String) tv_coupon_money.getTag();
                                }
                                if (!TextUtils.isEmpty(couponid2)) {
                                    requestMap.put("couponId", couponid2);
                                }
                                new OrderPayMentModel(this, requestMap, ALI_PAY);
                                break;
                            case 3:
                                requestMap.put("paymentType", "2");
                                requestMap.put("token", MD5.getToken("/consumption/doPayment", requestMap));
                                String couponid3 = null;
                                if (tv_coupon_money.getTag() != null) {
                                    couponid3 = (String) tv_coupon_money.getTag();
                                }
                                if (!TextUtils.isEmpty(couponid3)) {
                                    requestMap.put("couponId", couponid3);
                                }
                                new OrderPayMentModel(this, requestMap, UNIT_CARD);
                                break;
                            case 4:
                                // Account payment waits for confirmation; the prepared map is
                                // filled and sent only from the confirm callback.
                                CommonDialog dialog = new CommonDialog(this);
                                dialog.setContent("确定用"+getResources().getString(R.string.app_name_alias)+"账户支付吗？");
                                dialog.setLeftButton("取消", null);
                                dialog.setRightButton("确定", new CommonDialog.CallBackListener() {

                                    @Override
                                    public void callBack() {
                                        requestMap.put("paymentType", "0");
                                        requestMap.put("token", MD5.getToken("/consumption/doPayment", requestMap));
                                        String evcouponid = null;
                                        if (tv_coupon_money.getTag() != null) {
                                            evcouponid = (String) tv_coupon_money.getTag();
                                        }
                                        if (!TextUtils.isEmpty(evcouponid)) {
                                            requestMap.put("couponId", evcouponid);
                                        }
                                        new OrderPayMentModel(OrderDetailActivity.this, requestMap, ENRENTAL_PAY);
                                    }
                                });
                                dialog.show();
                                break;
                            case 5:
                                // Enterprise payment also asks first, then pays orderId through
                                // its own endpoint without a coupon.
                                CommonDialog dialog2 = new CommonDialog(this);
                                dialog2.setContent("确定用企业账户支付吗？");
                                dialog2.setLeftButton("取消", null);
                                dialog2.setRightButton("确定", new CommonDialog.CallBackListener() {
                                    @Override
                                    public void callBack() {
                                        payUseCompanyAccount(orderId);
                                    }
                                });
                                dialog2.show();
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Decides whether a control request goes out for the current status. While waiting for
     * pick-up, unlock asks first, lock and type 3 only toast, and find is sent. Once picked up,
     * every type is sent. After return, unlock and lock toast while type 3 and find are sent.
     * Waiting to pay, cancelled and completed only toast. Example: a lock tap (2) while waiting
     * for pick-up toasts that the car has not been collected.
     */
    private void btnCarClickStatus(int status, int carControl) {
        switch (status) {
            case WAIT_GET_CAR:// 待取车
                if (carControl == 1) {
                    showNoticeDialog();
                } else if (carControl == 2) {
                    toast("您还没有取车，点击开锁取车");
                } else if (carControl == 3) {
                    toast("您还没有取车，点击开锁取车");
                } else if (carControl == 4) {
                    setControlStatus(carControl);
                }
                break;
            case ALREADY_GET_CAR:// 已取车
                setControlStatus(carControl);
                break;
            case ALREADY_SEND_CAR:// 已还车，支付
                if (carControl == 1) {
                    toast("您已还车，请支付");
                } else if (carControl == 2) {
                    toast("您已还车，请支付");
                } else if (carControl == 3) {
                    setControlStatus(carControl);
                } else if (carControl == 4) {
                    setControlStatus(carControl);
                }
                break;
            case WAIT_PAY:// 待付款
                toast("请支付");
                break;
            case ALREADY_SCRAP:// 已作废
                toast("此订单作废");
                break;
            case ALREADY_COMLETE:
                toast("此订单已完成");
                break;
        }
    }

    /**
     * Passes control types 1 to 4 straight to setRegisterControlCarModel; any other value sends
     * nothing.
     */
    private void setControlStatus(int carControl) {
        switch (carControl) {
            case 1:
                setRegisterControlCarModel(1);
                break;
            case 2:
                setRegisterControlCarModel(2);
                break;
            case 3:
                setRegisterControlCarModel(3);
                break;
            case 4:
                setRegisterControlCarModel(4);
                break;
        }
    }

    /**
     * Remembers whether the order was still waiting for pick-up, so a successful find-car can
     * restore the matching status tag.
     */
    private boolean isWaitGetCar;
    /**
     * Horn type from the detail reply, forwarded to the return-confirmation screen.
     */
    private String speakType; // 2为双闪

    /**
     * 订单详情显示的按钮
     *
     * @param item
     * @param status 订单状态
     */
    private void setVisibleView(OrderDetailBean.DataEntity item, int status) {
        switch (status) {
            // Waiting for pick-up: find and unlock are enabled, lock is not, and submit becomes
            // the cancel button.
            case WAIT_GET_CAR: // 待取车
                isWaitGetCar = false;
                mTvGetCarAdress.setVisibility(View.VISIBLE);

                setEnableBtn(true, true, false, false);
                layout_car_controll_one.setVisibility(View.VISIBLE);
                layout_car_controll_two.setVisibility(View.VISIBLE);
                layout_pay_option.setVisibility(View.GONE);

                isWaitGetCar = true;
                btn_submit.setTag(WAIT_GET_CAR);
                btn_submit.setText("取消订单");
                btn_submit.setClickable(true);
                btn_submit.setEnabled(true);
                break;
            case ALREADY_GET_CAR: // 已取车

                // Picked up: every control is enabled, the unlock password row is shown, and
                // submit offers the return.
                tvTiming.setVisibility(View.GONE);
                mTvGetCarAdress.setVisibility(View.GONE);

                setEnableBtn(true, true, true, true);
                llPassword.setVisibility(View.VISIBLE);
                layout_car_controll_one.setVisibility(View.VISIBLE);
                layout_car_controll_two.setVisibility(View.VISIBLE);
                layout_pay_option.setVisibility(View.GONE);
                btn_submit.setTag(ALREADY_GET_CAR);
                btn_submit.setText("我要还车");
                btn_submit.setClickable(true);
                btn_submit.setEnabled(true);
                break;
            case ALREADY_SEND_CAR: // 已还车，支付
                // Returned but unpaid: the tag becomes WAIT_PAY, and with a known order id the
                // screen hands off to the payment screen and closes.
                tvTiming.setVisibility(View.GONE);
                mTvGetCarAdress.setVisibility(View.GONE);

                setEnableBtn(true, true, false, false);
                llPassword.setVisibility(View.VISIBLE);
                layout_car_controll_one.setVisibility(View.VISIBLE);
                layout_car_controll_two.setVisibility(View.VISIBLE);
                layout_pay_option.setVisibility(View.GONE);
                btn_submit.setTag(WAIT_PAY);
                btn_submit.setText("我要还车");
                btn_submit.setClickable(true);
                btn_submit.setEnabled(true);
                if (!TextUtils.isEmpty(orderId)) {
                    OrderPayActivity.skipToActivity(this, orderId);
                    finish();
                }
                break;
            case WAIT_PAY: // 待付款

                // Waiting to pay: the car controls are replaced by the payment options, with the
                // UnionPay card preselected as channel 3.
                tvTiming.setVisibility(View.GONE);
                mTvGetCarAdress.setVisibility(View.GONE);

                currentIndex = 3;
                ivSelected.setVisibility(View.VISIBLE);
                llPassword.setVisibility(View.GONE);
                layout_car_controll_one.setVisibility(View.GONE);
                layout_car_controll_two.setVisibility(View.GONE);
                layout_pay_option.setVisibility(View.VISIBLE);
                btn_submit.setTag(WAIT_PAY);

                // A refund price disables every channel and shows the refund amount without its
                // minus sign; for example, a total of "-12.50" reads as 12.50.
                if(isRefund){
                    setRefundStatus(true);
                    btn_submit.setText("返还至" + getResources().getString(R.string.app_name_alias) +"账户金额为 ¥" + total.replaceAll("-", ""));
                }else{
                    // Otherwise the coupon list is requested, and its reply may preselect a coupon
                    // later. The label is built from the current finalMoney.
                    getCoupons();
                    setRefundStatus(false);
                    try {
                        String couponMoney = tv_coupon_money.getText().toString();
                        // With no coupon chosen, the coupon label is reset to the selection prompt
                        // and the amount falls back to the full order price.
                        if (isShow) {
                            if (TextUtils.isEmpty(couponMoney) || "选择".equals(couponMoney) || "不使用优惠券".equals(couponMoney)) {
                                tv_coupon_money.setText("选择");
                                finalMoney = strActualPayPrice;
                            }
                        }
                        Log.e("DIA","finalMoney待支付================="+finalMoney);
                        switch (currentIndex) {
                            case 1:
                                btn_submit.setText("微信还需支付 \u00A5"
                                        + finalMoney);
                                break;
                            case 2:
                                btn_submit.setText("支付宝还需支付 \u00A5"
                                        + finalMoney);
                                break;
                            case 3:
                                btn_submit.setText("银联还需支付 \u00A5"
                                        + finalMoney);
                                break;
                            case 4:
                                btn_submit.setText(getResources().getString(R.string.app_name_alias)+"账户还需支付 \u00A5"
                                        + finalMoney);
                                break;
                            case 5:
                                btn_submit.setText("企业账户还需支付 \u00A5"
                                        + UserData.getCompanyPay());
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // On any failure the price is treated as zero and the selected channel's
                        // label shows 0.
                        total = "0";
                        switch (currentIndex) {
                            case 1:
                                btn_submit.setText("微信还需支付 \u00A5" + 0);
                                break;
                            case 2:
                                btn_submit.setText("支付宝还需支付 \u00A5" + 0);
                                break;
                            case 3:
                                btn_submit.setText("银联还需支付 \u00A5" + 0);
                                break;
                            case 4:
                                btn_submit.setText(getResources().getString(R.string.app_name_alias)+"账户还需支付 \u00A5" + 0);
                                break;
                            case 5:
                                btn_submit.setText("企业账户还需支付 \u00A5" + 0);
                                break;
                            default:
                                break;
                        }
                        e.printStackTrace();
                    }
                }

                btn_submit.setClickable(true);
                btn_submit.setEnabled(true);
                break;
            case ALREADY_SCRAP: // 已作废
                // Cancelled: every control is disabled and submit is locked. isAlreadyCancel makes
                // justVisibleView show "--" as the pick-up time.
                tvTiming.setVisibility(View.GONE);
                mTvGetCarAdress.setVisibility(View.GONE);

                setEnableBtn(false, false, false, false);
                layout_car_controll_one.setVisibility(View.VISIBLE);
                layout_car_controll_two.setVisibility(View.VISIBLE);
                layout_pay_option.setVisibility(View.GONE);
                btn_submit.setTag(ALREADY_SCRAP);
                isAlreadyCancel = true;
                btn_submit.setText("已取消");
                btn_submit.setClickable(false);
                btn_submit.setEnabled(false);
                break;
            case ALREADY_COMLETE:// 已完成
                // Completed: same locked layout as cancelled, but the tag stays ALREADY_COMLETE.
                tvTiming.setVisibility(View.GONE);
                mTvGetCarAdress.setVisibility(View.GONE);

                setEnableBtn(false, false, false, false);
                layout_car_controll_one.setVisibility(View.VISIBLE);
                layout_car_controll_two.setVisibility(View.VISIBLE);
                layout_pay_option.setVisibility(View.GONE);
                btn_submit.setTag(ALREADY_COMLETE);
                btn_submit.setText("已完成");
                btn_submit.setClickable(false);
                btn_submit.setEnabled(false);
                break;
        }
    }

    /**
     * 设置订单状体
     *
     * @param status
     */
    public void setTotalMoneyStatus(int status) {
        // Any status other than CHARGING or COLLECT leaves the badge text unchanged.
        switch (status) {
            case CHARGING: // 计费中
                tv_charging_status.setText("计费");
                break;
            case COLLECT: // 待取车
                tv_charging_status.setText("待取");
                break;
        }
    }

    /**
     * 选择的时候过滤
     *
     * @param v
     */
    public void btnPaySelect(View v) {

        // currentIndex already holds the tapped row's channel, so the label is first rewritten
        // with finalMoney for it; the amount check below reads this new label.
        switch (currentIndex) {
            case 1:
                btn_submit.setText("微信还需支付 \u00A5"
                        + finalMoney);
                break;
            case 2:
                btn_submit.setText("支付宝还需支付 \u00A5"
                        + finalMoney);
                break;
            case 3:
                btn_submit.setText("银联还需支付 \u00A5"
                        + finalMoney);
                break;
            case 4:
                btn_submit.setText(getResources().getString(R.string.app_name_alias)+"账户还需支付 \u00A5"
                        + finalMoney);
                break;
            default:
                break;
        }

        // Undoes an enterprise selection: its checkmark is hidden and the coupon row is enabled
        // and recoloured.
        imgSelected.setVisibility(View.GONE);

        tv_coupon_tips.setTextColor(Color.parseColor("#000000"));

        layout_coupon.setClickable(true);
        tv_coupon_money.setTextColor(getResources().getColor(R.color.main_color));

        try {
            // Strips the channel prefix to get the bare amount. Example: "微信还需支付 ¥0.00" loses the
            // prefix and leaves "0.00", which counts as zero.
            String replaceStr = "";
            switch (currentIndex) {
                case 1:
                    replaceStr = "微信还需支付 \u00A5";
                    break;
                case 2:
                    replaceStr = "支付宝还需支付 \u00A5";
                    break;
                case 3:
                    replaceStr = "银联还需支付 \u00A5";
                    break;
                case 4:
                    replaceStr = getResources().getString(R.string.app_name_alias)+"账户还需支付 \u00A5";
                    break;
                default:
                    break;
            }
            String mStr = btn_submit.getText()
                    .toString()
                    .replaceAll(
                            replaceStr,
                            "").trim();


            // At zero only the account may pay. When the tapped row's first child reads WeChat,
            // Alipay or bank card, a toast appears and the checkmarks stay as they were.
            if ("0".equals(mStr) || "0.0".equals(mStr) || "0.00".equals(mStr)) {
                LinearLayout layout = (LinearLayout) v;
                TextView textView = (TextView) layout.getChildAt(0);
                String msg = textView.getText().toString();
                if ("微信".equals(msg) || "支付宝".equals(msg) || "银行卡".equals(msg)) {
                    toast("当支付金额为零时，只能使用"+getResources().getString(R.string.app_name_alias)+"账户支付");
                    return;
                }
            }

            // changeButton moves the checkmark and resets currentIndex from the row position. The
            // label is then rebuilt from the text after its first space. Example: "支付宝还需支付 ¥25.00"
            // gives "¥25.00"; a label with no space gives "¥0".
            changeButton(v);
            String[] oldStrs = btn_submit.getText().toString().split(" ");

            String money = "\u00A50";
            if (oldStrs.length > 1) {
                money = oldStrs[1];
            }
            switch (currentIndex) {
                case 1:
                    btn_submit.setText("微信还需支付 " + money);
                    break;
                case 2:
                    btn_submit.setText("支付宝还需支付 " + money);
                    break;
                case 3:
                    btn_submit.setText("银联还需支付 " + money);
                    break;
                case 4:
                    btn_submit.setText(getResources().getString(R.string.app_name_alias)+"账户还需支付 " + money);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // On any failure the checkmark still moves to the tapped row.
            changeButton(v);
            e.printStackTrace();
        }
    }

    /**
     * Hides the checkmark of every listed row; used when the enterprise row, which is not in the
     * list, is chosen.
     */
    private void cleanOtherButton() {
        int count = buttonList.size();
        for (int i = 0; i < count; i++) {
            LinearLayout childLayout = buttonList.get(i);
            childLayout.getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the checkmark of the row whose id matches v, hides the others, and sets currentIndex
     * to that row's position plus one. A view not in the list hides every checkmark and leaves
     * currentIndex alone.
     */
    private void changeButton(View v) {
        int count = buttonList.size();
        for (int i = 0; i < count; i++) {
            LinearLayout childLayout = buttonList.get(i);
            if (v.getId() == childLayout.getId()) {
                currentIndex = i + 1;
                childLayout.getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                childLayout.getChildAt(1).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Out-of-range indexes become 4 (account) and are stored. Index 5 matches no listed row, so
     * every checkmark is hidden.
     */
    private void setPayChoise(int index) {
        if (index < 1 || index > 5) {
            index = 4;
            currentIndex = index;
        }
        int count = buttonList.size();
        for (int i = 0; i < count; i++) {
            LinearLayout childLayout = buttonList.get(i);
            if (index - 1 == i) {
                childLayout.getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                childLayout.getChildAt(1).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Set once the order is shown as, or made, cancelled; justVisibleView then shows "--" as the
     * pick-up time.
     */
    private boolean isAlreadyCancel;

    /**
     * Last coupon list reply, kept for the coupon dialog; the coupon row does nothing until it is
     * set.
     */
    private CouponListBean couponListBean;

    /**
     * Runs for every request reply. The loading dialog is dismissed and the password row hidden
     * first, then the action id picks the reply type. Most branches act only when the reply code
     * is "10000" and otherwise leave the screen as it was.
     */
    @Override
    public void loadNetData(Object o, int actionId) {
        dismissDialog();
        llPassword.setVisibility(View.GONE);
        if (actionId == LOOK_ORDER_MODEL) {
            OrderDetailBean orderBean = (OrderDetailBean) o;
            if ("10000".equals(orderBean.getCode())) {
                ll_main.setVisibility(View.VISIBLE);
                OrderDetailBean.DataEntity data = orderBean.getData();
                if (data != null) {
                    // justVisibleView may open another screen and finish this one, depending on
                    // the status.
                    justVisibleView(data);
                }
            }
        } else if (actionId == CANCEL_ORDER_MODEL) {// 取消订单
            // A successful cancel switches the screen to the cancelled layout directly, without
            // reloading the detail.
            CancelOrderBean cancelBean = (CancelOrderBean) o;
            if ("10000".equals(cancelBean.getCode())) {
                ll_main.setVisibility(View.VISIBLE);
                setEnableBtn(false, false, false, false);
                isAlreadyCancel = true;
                layout_car_controll_one.setVisibility(View.VISIBLE);
                layout_car_controll_two.setVisibility(View.VISIBLE);
                layout_pay_option.setVisibility(View.GONE);
                btn_submit.setTag(ALREADY_SCRAP);
                btn_submit.setText("已取消");
                setIsMoneyTitleCar(false);
            }
        } else if (actionId == CONTROL_CAR_OPEN_LOCK_MODEL) {// 开锁
            ControlOrderCarBean control = (ControlOrderCarBean) o;
            // On success the detail is re-read silently and, two seconds later, the controls
            // switch to the picked-up layout. Code "10009" shows the server message in a dialog.
            // Other codes show it in the popup, as a warning or plainly depending on
            // CommonUtil.isGantanhao.
            if ("10000".equals(control.getCode())) {
                mPopWindowUtil.delayDismiss(1);
                ll_main.setVisibility(View.VISIBLE);
                isWaitGetCar = false;
                setEnableBtn(true, true, true, true);
                setRegisterOrderModel(false);
                // The delay runs on a new Handler, so onPause's removals on the shared handler do
                // not affect it.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_car_controll_one.setVisibility(View.VISIBLE);
                        layout_car_controll_two.setVisibility(View.VISIBLE);
                        layout_pay_option.setVisibility(View.GONE);
                        llPassword.setVisibility(View.GONE);
                        btn_submit.setTag(ALREADY_GET_CAR);
                        setIsMoneyTitleCar(true);
                        tvTiming.setVisibility(View.GONE);
                        btn_submit.setText("我要还车");
                    }
                }, 2000);
            } else if(TextUtils.equals("10009",control.getCode())){
                showOpenDoorMoneyDialog(control.getMessage());
            }else {
                if (CommonUtil.isGantanhao(control)) {
                    mPopWindowUtil.showWarning(control.getMessage());
                } else {
                    mPopWindowUtil.showLL(control.getMessage());
                }
            }

        } else if (actionId == CONTROL_CAR_LOCK_MODEL) {// 锁门
            ControlOrderCarBean lock = (ControlOrderCarBean) o;
            // The pricing header is shown whatever the result. Success re-enables every control
            // and, two seconds later, restores the picked-up layout.
            setIsMoneyTitleCar(true);
            if ("10000".equals(lock.getCode())) {
                ll_main.setVisibility(View.VISIBLE);
                setEnableBtn(true, true, true, true);
                mPopWindowUtil.delayDismiss(2);
                final Handler handlerLock = new Handler();
                handlerLock.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_car_controll_one.setVisibility(View.VISIBLE);
                        layout_car_controll_two.setVisibility(View.VISIBLE);
                        layout_pay_option.setVisibility(View.GONE);
                        btn_submit.setTag(ALREADY_GET_CAR);// 订单状态设置为已取车
                        btn_submit.setText("我要还车");
                    }
                }, 2000);

            } else {
                if (CommonUtil.isGantanhao(lock)) {
                    mPopWindowUtil.showWarning(lock.getMessage());
                } else {
                    mPopWindowUtil.showLL(lock.getMessage());
                }
            }

        } else if (actionId == CONTROL_CAR_GAVE_BACK_MODEL) {// 还车
            ControlOrderCarBean gaveback = (ControlOrderCarBean) o;
            if ("10000".equals(gaveback.getCode())) {
                // A successful network return clears the stored BLE name and codes, so later door
                // taps take the network path. Two seconds later the detail reload decides where to
                // go next.
                UserData.setBleName("");
                UserData.setBleCloseDoorCode("");
                UserData.setBleOpenDoorCode("");
                MyApplication.isBleUsing = "0";
                ll_main.setVisibility(View.VISIBLE);
                mPopWindowUtil.delayDismiss(3);
                final Handler giveHandler = new Handler();
                giveHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRegisterOrderModel(false);
                    }
                }, 2000);
            } else {
                if (CommonUtil.isGantanhao(gaveback)) {
                    mPopWindowUtil.showWarning(gaveback.getMessage());
                } else {
                    mPopWindowUtil.showLL(gaveback.getMessage());
                }
            }

        } else if (actionId == CONTROL_CAR_SELECT_MODEL) {// 找车
            ControlOrderCarBean selectCar = (ControlOrderCarBean) o;
            if ("10000".equals(selectCar.getCode())) {
                ll_main.setVisibility(View.VISIBLE);
                // The dismissal id follows the horn type, 42 for double flash and 4 otherwise, the
                // same ids used when the popup was shown.
                if("2".equals(mSpeakType)){
                    mPopWindowUtil.delayDismiss(42);
                }else{
                    mPopWindowUtil.delayDismiss(4);
                }
                final Handler selectCarHandler = new Handler();
                selectCarHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_car_controll_one.setVisibility(View.VISIBLE);
                        layout_car_controll_two.setVisibility(View.VISIBLE);
                        layout_pay_option.setVisibility(View.GONE);
                        // Restores the status tag the order had before the find request, using
                        // isWaitGetCar.
                        if (isWaitGetCar) {
                            btn_submit.setTag(WAIT_GET_CAR);
                        } else {
                            btn_submit.setTag(ALREADY_GET_CAR);
                        }
                        setIsMoneyTitleCar(true);
                    }
                }, 2000);
            } else {
                if (CommonUtil.isGantanhao(selectCar)) {
                    mPopWindowUtil.showWarning(selectCar.getMessage());
                } else {
                    mPopWindowUtil.showLL(selectCar.getMessage());
                }
            }

        } else if (actionId == R.id.layout_coupon) {// 优惠券统计

            Object couponObject = o;
            // Stored whatever the code, so the coupon dialog can still open.
            couponListBean = (CouponListBean) couponObject;
            if ("10000".equals(couponListBean.getCode())) {
                List<CouponListBean.DataEntity.ListEntity> dataList = couponListBean.getData().getList();
                // The first entry whose isUse equals "1" becomes the preselected coupon: its id
                // goes into the coupon label's tag, its amount into the label, and the loop stops.
                // Entries without isUse are skipped.
                for (CouponListBean.DataEntity.ListEntity item : dataList) {
                    String isUse = item.getIsUse();
                    String money = item.getMoney();
                    String couponId = item.getId();

                    if (!isNotEmpty(isUse)) {
                        continue;
                    }
                    if (isUse.equals("1")) {

                        if (isShow) {
                            tv_coupon_money.setTag(couponId);
                            tv_coupon_money.setText("\u00A5" + money);

                            try {
                                if (isNotEmpty(money)) {
                                    if (!"不使用优惠券".equals(money)) {
                                        if (money.contains("\u00A5")) {
                                            money = money.replaceAll("\u00A5", "").trim();
                                        }
                                    }
                                }

                                // Removes any yuan sign from the shared total field; the pay label
                                // below is built from finalMoney, not total.
                                if (isNotEmpty(total)) {
                                    if (total.contains("\u00A5")) {
                                        total = total.replaceAll("\u00A5", "").trim();
                                    }
                                }
                                Log.e("DIA","finalMoney请求网络================="+finalMoney);
                                switch (currentIndex) {
                                    case 1:
                                        btn_submit.setText("微信还需支付 \u00A5"
                                                + finalMoney);
                                        break;
                                    case 2:
                                        btn_submit.setText("支付宝还需支付 \u00A5"
                                                + finalMoney);
                                        break;
                                    case 3:
                                        btn_submit.setText("银联还需支付 \u00A5"
                                                + finalMoney);
                                        break;
                                    case 4:
                                        btn_submit.setText(getResources().getString(R.string.app_name_alias)+"账户还需支付 \u00A5"
                                                + finalMoney);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        } else if (actionId == ENRENTAL_PAY) {// 余额支付
            OrderPayMentBean orderPayMentBean = (OrderPayMentBean) o;
            if (orderPayMentBean.getCode().equals("10000")) {
                ll_main.setVisibility(View.VISIBLE);
                // On success the paid screen opens, the balance is refreshed when the user is
                // logged in, and this screen closes.
                EvrentalPaySucceedActivity.skipToSuccessPayActivity(this, true, orDerId);
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    getUserInfo(GET_USER_MONEY, userId);
                }
                finish();
            }
        } else if (actionId == RELET_PAY_COMPANY_ORDER) {// 企业账户支付
            OrderPayMentBean orderPayMentBean = (OrderPayMentBean) o;
            if (orderPayMentBean.getCode().equals("10000")) {
                EvrentalPaySucceedActivity.skipToSuccessPayActivity(this, true, orDerId);
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    getUserInfo(GET_USER_MONEY, userId);
                }
                finish();
            }
        } else if (actionId == WEIXIN_PAY) {
            OrderPayMentBean weiPay = (OrderPayMentBean) o;
            if (weiPay.getCode().equals("10000")) {
                ll_main.setVisibility(View.VISIBLE);
                payByWxchart(weiPay);
            } else {
                // Non-success codes show the server message when it has one.
                String message = weiPay.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    toast(message);
                }
            }

        } else if (actionId == UNIT_CARD) {
            OrderPayMentBean unty_card = (OrderPayMentBean) o;
            if (unty_card.getCode().equals("10000")) {
                ll_main.setVisibility(View.VISIBLE);
                OrderPayMentBean.DataEntity udata = unty_card.getData();
                // The UnionPay plugin needs the transaction number from the reply; an empty one is
                // reported as a failure.
                String tn = udata.getTn();
                if (!TextUtils.isEmpty(tn)) {
                    payByUnionPay(tn);
                } else {
                    toast("银联支付失败");
                }
            }
        } else if (actionId == ALI_PAY) {
            OrderPayMentBean aliPayBean = (OrderPayMentBean) o;
            if ("10000".equals(aliPayBean.getCode())) {
                ll_main.setVisibility(View.VISIBLE);
                OrderPayMentBean.DataEntity data = aliPayBean.getData();
                if (data == null) {
                    toast("支付失败");
                } else {
                    // The Alipay order string comes from the reply's sign field; a missing data
                    // block or an empty sign is reported as a failure.
                    String sign = data.getSign();
                    if (isNotEmpty(sign)) {
                        payByAli(sign);
                    } else {
                        toast("支付失败");
                    }
                }
            } else {
                toast(aliPayBean.getMessage());
            }
        } else if (actionId == RELET_WEEK_ORDER_MODEL) {// 续订
            ReletWeekOrderBean reletWeekOrder = (ReletWeekOrderBean) o;
            if (reletWeekOrder.getCode().equals("10000")) {
                ll_main.setVisibility(View.VISIBLE);
                ReletWeekOrderBean.DataBean reletData = reletWeekOrder.getData();
                // The renewal reply's order id replaces orDerId and the detail is reloaded for it.
                String orderId = reletData.getOrderId();
                if (isNotEmpty(orderId)) {
                    orDerId = orderId;
                    setRegisterOrderModel(false);
                }
            }
        } else if (actionId == GET_USER_MONEY) {// 用户信息
            MemberUserInfoBean userBean = (MemberUserInfoBean) o;
            if ("10000".equals(userBean.getCode())) {
                ll_main.setVisibility(View.VISIBLE);
                MemberUserInfoBean.DataEntity dataEntity = userBean.getData();
                if (dataEntity != null) {
                    // Keeps the stored balance in step after a payment.
                    UserData.setMoney(dataEntity.getRemainMoney());
                }
            }
        }
    }

    /**
     * Shows the server's message with a single acknowledge button; the left button is hidden.
     */
    private void showOpenDoorMoneyDialog(String msg) {
        CommonOrderDialog commonDialog = new CommonOrderDialog(this);
        commonDialog.setCommonOrderIconVisible(false,true,R.drawable.ic_open_lock);
        commonDialog.setRightTitleColor(getResources().getColor(R.color.black));
        commonDialog.setRihtTitle("知道了");
        commonDialog.setLeftTitleVisible(View.GONE);
        commonDialog.setContent(msg);
        commonDialog.show();
    }

    /**
     * 支付宝支付流程
     *
     * @param orderInfo
     */
    private void payByAli(final String orderInfo) {
        // PayTask.payV2 blocks until the user finishes, so it runs on a new thread. The result map
        // goes to handler as SDK_PAY_FLAG and is handled on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = handler.obtainMessage();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Order price for personal payment and the enterprise price, both from the last detail reply;
     * a "-" in the first marks a refund.
     */
    private String strActualPayPrice, strActualAccountPayPrice;

    /**
     * 详情列表
     *
     * @param listData
     */
    private void justVisibleView(OrderDetailBean.DataEntity listData) {
        if (listData != null) {
            // Ids, horn type and coordinates are stored before status handling so the screens
            // opened below and the click handlers see them. Non-empty ids are also saved to
            // UserData.
            item = listData;
            orDerId = listData.getId();
            speakType = listData.getSpeakType();
            if(!TextUtils.isEmpty(orDerId)){
                UserData.setOrderDerId(orDerId);
            }
            vehicleId = listData.getVehicleid();
            Log.e("HAV", "OrderDetailActivity" + vehicleId);
            if(!TextUtils.isEmpty(vehicleId)){
                UserData.setVehicleId(vehicleId);
            }
            carLat = listData.getCarlat();
            carLon = listData.getCarlon();

            String strOrderStatus = listData.getOrderstatus();
            String strGetCarTime = listData.getChargingstartdate();

            String orderIime = listData.getOrdertime();
            String carPwd = listData.getControlpassword();

            String minutePrice = listData.getDiscountminmoney();//每分钟的价格
            String kmsPrice = listData.getDiscountmileagemoney();//每公里的价格

            String kms=listData.getMileage();
            if(isNotEmpty(kms)){
                tvGongli.setText("/"+kms+"公里");
            }
            String isEvent=listData.getIsevent();

            if(isNotEmpty(minutePrice)){
                tvPrice.setText(UtilTools.formatMoney(minutePrice)+"元");
            }

            if(isNotEmpty(kmsPrice)){
                tvActContent.setText(UtilTools.formatMoney(kmsPrice)+"元");
            }
            // The order time is read as minutes. A number goes through minute2StrTime; anything
            // else is shown raw, followed by the minutes word.
            if(isNotEmpty(orderIime)){
                try{
                  int time=Integer.valueOf(orderIime);
                    tvTime.setText("/"+UtilTools.minute2StrTime(time)+" +");
                }catch (Exception e){
                    tvTime.setText("/"+orderIime+"分钟 +");
                    e.printStackTrace();
                }
            }

            // The unlock code from the detail is shown next to a fixed lock-code placeholder;
            // without a code, the label says there is no password.
            if (isNotEmpty(carPwd)) {
                mTvPassword.setText("开锁码："+carPwd + "　锁门码："+"##");
            } else {
                mTvPassword.setText("暂无密码");
            }

            String minType = listData.getMinConsumptionType();
            String minConsumption = listData.getMinConsumption();

            // Minimum type "0" hides the line, "1" shows a starting price and "2" a minimum spend,
            // each only when the amount is non-empty and not "0". A null type hides the line, and
            // other values leave it as it was.
            if (minType != null) {
                if (minType.equals("0")) {
                    minPriceTv.setVisibility(View.GONE);
                } else if (minType.equals("1")) {
                    if (!TextUtils.isEmpty(minConsumption) && !"0".equals(minConsumption)) {
                        minPriceTv.setVisibility(View.VISIBLE);
                        minPriceTv.setText(Html.fromHtml("起步价<font color='#00B678'>" + UtilTools.formatMoney(minConsumption) + "</font>元"));
                    } else {
                        minPriceTv.setVisibility(View.GONE);
                    }
                } else if (minType.equals("2")) {
                    if (!TextUtils.isEmpty(minConsumption) && !"0".equals(minConsumption)) {
                        minPriceTv.setVisibility(View.VISIBLE);
                        minPriceTv.setText(Html.fromHtml("最低消费<font color='#00B678'>" + UtilTools.formatMoney(minConsumption) + "</font>元"));
                    } else {
                        minPriceTv.setVisibility(View.GONE);
                    }
                }
            } else {
                minPriceTv.setVisibility(View.GONE);
            }

            mSpeakType = listData.getSpeakType();
            if ("2".equals(mSpeakType)) {
                mTvXunChe.setText(R.string.text_double_flash);
            } else {
                mTvXunChe.setText(R.string.text_whistle);
            }

            // Prices, order id and status routing are handled only when the reply has a status.
            if (isNotEmpty(strOrderStatus)) {
                strActualPayPrice = listData.getOrderprice();
                strActualAccountPayPrice = listData.getEnterpriseOrderprice();
                if(!TextUtils.isEmpty(strActualAccountPayPrice)){
                    UserData.setCompanyPay(strActualAccountPayPrice);
                }
                orderId = listData.getId();
                if(!TextUtils.isEmpty(orderId)){
                    UserData.setOrderDerId(orDerId);
                }
                vehicleId = listData.getVehicleid();
                Log.e("HAV", "OrderDetailActivity2" + vehicleId);
                if(!TextUtils.isEmpty(vehicleId)){
                    UserData.setVehicleId(vehicleId);
                }

                try {
                    if (isNotEmpty(strActualPayPrice)) {
                        // Any minus sign marks a refund; for example, "-5" sets isRefund true, and
                        // total becomes its formatted form.
                        if(strActualPayPrice.contains("-")){
                            isRefund = true;
                        }else {
                            isRefund = false;
                        }
                        total = UtilTools.formatMoney(strActualPayPrice);
                    } else {
                        total = "0.00";
                    }
                    tv_total_cost.setText("\u00A5 " + total);
                } catch (Exception e) {
                    total = "0.00";
                    tv_total_cost.setText("\u00A5 " + total);
                    e.printStackTrace();
                }

                int orderStatus = -1;
                // An unparseable status stays -1 and is routed below like a cancelled or completed
                // order.
                try {
                    orderStatus = Integer.parseInt(strOrderStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Waiting and other live statuses show the pricing block with a promotion or
                // status badge; a cancelled order hides it.
                if (orderStatus == WAIT_GET_CAR) {// 计费 待取
                    setIsMoneyTitleCar(true);
                    if(isNotEmpty(isEvent)&&isEvent.equals("1")){
                        setIsActivity(true);
                    }else{
                        setIsActivity(false);
                        tv_charging_status.setText("待取");
                    }

                } else if (orderStatus == ALREADY_SCRAP) {// 已作废
                    setIsMoneyTitleCar(false);
                } else {
                    setIsMoneyTitleCar(true);
                    if(isNotEmpty(isEvent)&&isEvent.equals("1")){
                        setIsActivity(true);
                    }else{
                        setIsActivity(false);
                        tv_charging_status.setText("计费");
                    }
                }

                // Routing by status: waiting for pick-up goes to the unlock screen, returned or
                // waiting to pay go to the payment screen, and -1, cancelled and completed go
                // home. Each of these finishes this screen and skips the rest. Picked-up and any
                // other status are shown here.
                if (orderStatus == WAIT_GET_CAR) {
                    Intent intent = new Intent(this, UnlockActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return;
                }else if(orderStatus == ALREADY_GET_CAR){
                    setVisibleView(listData, orderStatus);
                }else if(orderStatus == ALREADY_SEND_CAR || orderStatus == WAIT_PAY){
                    OrderPayActivity.skipToActivity(this, orderId);
                    finish();
                    return;
                }else if(orderStatus == -1 || orderStatus == ALREADY_SCRAP || orderStatus == ALREADY_COMLETE){
                    gotoActivity(MainActivity2.class);
                    finish();
                    return;
                }else {
                    setVisibleView(listData, orderStatus);
                }
            }

            String strCarName = listData.getModelname();
            String strCarNum = listData.getPlatenumber();
            String strImageCar = listData.getImgurl();

            String strOrderTime = listData.getCreatedate();
            String strReturnDate = item.getReturnvehicledate();


            String strGetCarAdress = item.getRentParkPosition(); // 网点
            // A missing plate number disables find, unlock and lock, leaving only the return
            // button enabled.
            if (isNotEmpty(strCarName)) {
                if (isNotEmpty(strCarNum)) {
                    tv_car_model.setText(strCarName + "/" + strCarNum);
                } else {
                    setEnableBtn(false, false, false, true);
                    tv_car_model.setText(strCarName + "/" + "暂无车牌号");
                }
            } else {
                if (isNotEmpty(strCarNum)) {
                    tv_car_model.setText("暂无车名" + "/" + strCarNum);
                } else {
                    setEnableBtn(false, false, false, true);
                    tv_car_model.setText("暂无车名" + "/" + "暂无车牌号");
                }
            }

            if (isNotEmpty(strGetCarAdress)) {
                mTvGetCarAdress.setText(strGetCarAdress);
            }

            // Each date label shows "--" when its value is missing.
            if (isNotEmpty(strOrderTime)) {
                String date = CommonUtil.timeToMonthDayDateStamp(strOrderTime);
                tv_order_time.setText(date);
            } else {
                tv_order_time.setText(noData);
            }

            if (isAlreadyCancel) {
                tv_get_car_time.setText(noData);
            } else if (isNotEmpty(strGetCarTime)) {
                String date = CommonUtil.timeToMonthDayDateStamp(strGetCarTime);
                tv_get_car_time.setText(date);
            } else {
                tv_get_car_time.setText(noData);
            }

            if (isNotEmpty(strReturnDate)) {
                String date = CommonUtil.timeToMonthDayDateStamp(strReturnDate);
                tv_return_time.setText(date);

            } else {
                tv_return_time.setText(noData);
            }
            if (isNotEmpty(strImageCar)) {
                CommonUtil.loadNetImageOption(strImageCar, iv_car, CommonUtil.OPTIONS_DEAFAULT);
            }
        }
    }

    /**
     * Placeholder text for missing values.
     */
    private String noData = "--";

    /**
     * 控制车辆正在计费相关文案显示隐藏
     *
     * @param isVisible
     */
    public void setIsMoneyTitleCar(boolean isVisible) {
        // Showing the pricing block does not bring back minPriceTv; only justVisibleView sets that
        // line visible.
        if (isVisible) {
            tvTime.setVisibility(View.VISIBLE);
            tv_charging_status.setVisibility(View.VISIBLE);
            tv_cancel_view.setVisibility(View.GONE);
            tvTiming.setVisibility(View.VISIBLE);
            tvGongli.setVisibility(View.VISIBLE);
            tvActContent.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
            tv_charging_status.setVisibility(View.GONE);
            tv_cancel_view.setVisibility(View.VISIBLE);
            tvTiming.setVisibility(View.GONE);
            tvGongli.setVisibility(View.GONE);
            tvActContent.setVisibility(View.GONE);
            tvPrice.setVisibility(View.GONE);

            minPriceTv.setVisibility(View.GONE);
        }
    }

    // 注册取消订单接口
    private void setRegisterCancelOrderModel() {
        // Cancels orDerId for the logged-in user. Unlike the coupon request, orderId is put into
        // the map before the token is computed. The reply arrives as CANCEL_ORDER_MODEL.
        if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap = new RequestMap();
            requestMap.setShowNetDialog(this);
            requestMap.put("customerId", UserData.getUserID());
            if (isNotEmpty(orDerId)) {
                requestMap.put("orderId", orDerId);
            }
            requestMap.put("token", MD5.getToken("/order/orderCancel", requestMap));
            new CancelOrderModel(this, requestMap, CANCEL_ORDER_MODEL);
        } else {
            gotoActivity(LoginActivity.class);
        }

    }

    // 注册订单详情接口
    private void setRegisterOrderModel(boolean isShowDialog) {
        // Nothing is sent while orDerId is empty. The loading dialog is shown only when asked, so
        // the poll refreshes silently.
        if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap = new RequestMap();
            if (isShowDialog) {
                requestMap.setShowNetDialog(this);
            }
            if (isNotEmpty(orDerId)) {
                requestMap.put("orderId", orDerId);
                requestMap.put("token", MD5.getToken("/order/getOrderDetail", requestMap));
                new OrderDetailModel(this, requestMap, LOOK_ORDER_MODEL);
            }
        } else {
            gotoActivity(LoginActivity.class);
        }

    }

    /**
     * Replaces the location that control requests attach.
     */
    public void onEventMainThread(LatLng latLng) {
        this.latLng = latLng;
    }

    LatLng latLng;

    // 注册车辆控制
    private void setRegisterControlCarModel(int type) {
        // Sends one control request: type 1 unlock, 2 lock, 3 return or 4 find. Lock goes out as
        // type "5" and the others as their own number; for example, a lock tap sends "5" and
        // expects a CONTROL_CAR_LOCK_MODEL reply. Nothing is sent without a network or an order
        // id.
        if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap = new RequestMap();
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.comm_net_unavailable);
            } else {
                Log.i("TAG", "请求");
                requestMap.put("customerId", UserData.getUserID());

                if (isNotEmpty(orDerId)) {
                    requestMap.put("orderId", orDerId);
                    requestMap.put("vehicleId", vehicleId);
                    if (type == 2) {
                        requestMap.put("type", "5");
                    } else {
                        requestMap.put("type", String.valueOf(type));
                    }
                    // The token is computed from the map as it stands, before lat and lng are
                    // added.
                    requestMap.put("token", MD5.getToken("/operation/lock", requestMap));

                    if (latLng != null) {
                        requestMap.put("lat", String.valueOf(latLng.latitude));
                        requestMap.put("lng", String.valueOf(latLng.longitude));
                    }
                    // When BLE has just timed out (isBleOverTime is 1), the progress popup is
                    // already up, so it is not shown again. The flag is reset for the next
                    // request.
                    if (type == 1) {
                        if (isBleOverTime != 1) {
                            mPopWindowUtil.showPopupWindow(tv_cancel_view, 1, this);
                        }
                        isBleOverTime = 0;
                        new ControlOrderCarModel(this, requestMap, CONTROL_CAR_OPEN_LOCK_MODEL);
                    } else if (type == 2) {
                        if (isBleOverTime != 1) {
                            mPopWindowUtil.showPopupWindow(tv_cancel_view, 2, this);
                        }
                        isBleOverTime = 0;
                        new ControlOrderCarModel(this, requestMap, CONTROL_CAR_LOCK_MODEL);
                    } else if (type == 3) {
                        mPopWindowUtil.showPopupWindow(tv_cancel_view, 3, this);
                        new ControlOrderCarModel(this, requestMap, CONTROL_CAR_GAVE_BACK_MODEL);
                    } else if (type == 4) {
                        // Same horn-type popup choice as the find-car reply: 42 for double flash,
                        // 4 otherwise.
                        if("2".equals(mSpeakType)){
                            mPopWindowUtil.showPopupWindow(tv_cancel_view, 42, this);
                        } else {
                            mPopWindowUtil.showPopupWindow(tv_cancel_view, 4, this);
                        }
                        new ControlOrderCarModel(this, requestMap, CONTROL_CAR_SELECT_MODEL);
                    }
                }
            }
        } else {
            gotoActivity(LoginActivity.class);
        }

    }

    /**
     * 微信支付订单流程
     *
     * @param weiPay
     */
    private void payByWxchart(OrderPayMentBean weiPay) {
        // The order id and a false charge flag are stored in application-wide statics before
        // WeChat is launched.
        MyApplication.isCharge = false;
        MyApplication.orderID = orDerId;
        OrderPayMentBean.DataEntity data = weiPay.getData();
        if (data != null) {
            String appid = data.getAppid();
            if (api == null) {
                api = WXAPIFactory.createWXAPI(this, null);
                api.registerApp(appid);
            }
            boolean isPaySupported = false;
            // Payment is attempted only when the installed WeChat reports at least this supported
            // API level; otherwise the user is asked to get a version that supports payment.
            if (api.getWXAppSupportAPI() >= 570425345) {
                isPaySupported = true;
            }
            if (isPaySupported) {
                String amount = data.getAmount();
                String nocestr = data.getNoncestr();
                String orderId = data.getOrderId();
                String orderSn = data.getOrderSn();
                String partnerid = data.getPartnerid();
                String prepayid = data.getPrepayid();
                String sign = data.getSign();
                String timestamp = data.getTimestamp();
                // Default package value, used unless the reply supplies one.
                String packageStr = "Sign=WXPay";
                if (!TextUtils.isEmpty(data.getWx_package())) {
                    packageStr = data.getWx_package();
                }
                com.tencent.mm.opensdk.modelpay.PayReq req = new PayReq();
                req.appId = appid;
                req.partnerId = partnerid;
                req.prepayId = prepayid;
                req.nonceStr = nocestr;
                req.timeStamp = timestamp;
                req.extData = "recharge";
                req.packageValue = packageStr;
                req.sign = sign;
                api.sendReq(req);
            } else {
                toast("请您下载支持支付的微信版本");
            }
        }
    }

    /**
     * Starts the UnionPay plugin with the reply's transaction number and a fixed mode string.
     */
    private void payByUnionPay(String tn) {
        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, "00");
    }

    /**
     * A pay_result of "success" opens the paid screen and closes this one; "fail" and "cancel"
     * only toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_UNIONPAY && data != null) {
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                EvrentalPaySucceedActivity.skipToSuccessPayActivity(this, true, orDerId);
                finish();
            } else if (str.equalsIgnoreCase("fail")) {
                toast(" 支付失败！ ");
            } else if (str.equalsIgnoreCase("cancel")) {
                toast(" 你已取消了本次订单的支付！ ");
            }
        }
    }

    /**
     * Message id for Alipay results; unlike the other message ids, it is an instance field.
     */
    private final int SDK_PAY_FLAG = 227;// 支付宝支付结果

    /**
     * One refresh step: a silent detail request, then MSG_REQUESST, whose handler posts this
     * runnable again 40 seconds later.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setRegisterOrderModel(false);
            Message msg = handler.obtainMessage();
            msg.what = MSG_REQUESST;
            handler.sendMessage(msg);
        }
    };// 订单详情

    /**
     * One timer tick: adds a second to alreadyTime and lets the handler schedule the next tick.
     */
    Runnable alreadyTimeRunnable = new Runnable() {

        @Override
        public void run() {
            alreadyTime += 1000;
            Message msg = Message.obtain();
            msg.what = MSG_REQUESST_ALREADY;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created with the activity on the main thread, so every message it handles runs on the UI
     * thread, including those sent from the Alipay thread and the scan callback.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUESST:// 查看订单详情
                    handler.postDelayed(runnable, 40 * 1000);
                    break;
                case MSG_REQUESST_ALREADY:// 计时
                    JudgeDate.getDurationLong(alreadyTime);
                    handler.postDelayed(alreadyTimeRunnable, 1000);
                    break;
                // Any status other than the success code only toasts a failure.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功");
                        EvrentalPaySucceedActivity.skipToSuccessPayActivity(OrderDetailActivity.this, true, orDerId);
                        finish();
                    } else {
                        toast("支付失败");
                    }
                    break;
                }
                case WHAT_EXIT:
                    canExit = false;
                    break;
                // The scan found the car, so the pending door command is sent, chosen by the last
                // tapped control (3 lock, 2 unlock).
                case MSG_GET_BLUETOOTH_ADDRESS:
                    if(MyApplication.CurrentControlClick==3){
                        doBleCloseDoor();
                        Log.e("ccc", "发送锁门操作" + bleDeviceAddress);
                    }else if(MyApplication.CurrentControlClick==2){
                        doBleOpenDoor();
                        Log.e("ccc", "发送开锁操作"+ bleDeviceAddress);
                    }
                    break;
                case MSG_GET_BLUETOOTH_ADDRESS_ERR: //蓝牙扫描超时
                    // The flag makes later scan results ignored.
                    isBlescanOvertime = true;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    Log.e("ccc", "蓝牙扫描超时，用时" + DELAY_OF_STOP_LESCAN + "毫秒");
                    break;
            }
        }
    };

    /**
     * Returns the support loader manager unchanged.
     */
    @Override
    public LoaderManager getSupportLoaderManager() {
        return super.getSupportLoaderManager();
    }

    /**
     * Reused across openings; its arguments and listener are replaced each time.
     */
    CouponListDialogFragment newFragment = null;

    public void showDialogCouponlistScreen(CouponListBean couponListBean) {
        // Hands the coupon list, order id and order price to the dialog and gives it
        // tv_coupon_money through setTextView. On a choice, the submit label is cleared and the
        // detail is re-read.
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (newFragment == null) {
            newFragment = new CouponListDialogFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("couponlistbean", couponListBean);
        bundle.putString("orderId", orDerId);
        bundle.putString("strActualPayPrice", strActualPayPrice);
        newFragment.setArguments(bundle);
        newFragment.setTextView(tv_coupon_money);
        newFragment.setListener(new CouponListDialogFragment.CouponOnChoiseListener() {
            @Override
            public void onChoise(CouponListBean.DataEntity.ListEntity coupon) {
                String s = total;
                String couponId = coupon.getId();
                btn_submit.setText("");
                runnable.run();
                try {

                    Log.e("DIA","finalMoney选择==============================" + finalMoney);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_in_from_bottom, R.anim.slide_in_from_bottom, R.anim.slide_in_from_bottom);
        transaction.addToBackStack(null);
        newFragment.show(fragmentManager, "dialog");
    }

    /**
     * Only the four control requests react to transport errors, each with the no-network popup;
     * other failures are ignored here.
     */
    @Override
    public void onErrorCallBack(AbstractModel.HttpError errorType, String errorMsg, String url, int actionId) {
        switch (actionId) {
            case CONTROL_CAR_OPEN_LOCK_MODEL:// 开锁
                mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
                break;
            case CONTROL_CAR_LOCK_MODEL:// 锁门
                mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
                break;
            case CONTROL_CAR_GAVE_BACK_MODEL:// 还车
                mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
                break;
            case CONTROL_CAR_SELECT_MODEL:// 找车
                mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
                break;
        }

    }


    /**
     * 续单的弹窗
     */
    private void showNoticeDialogXuZu() {
        // Confirming the renewal sends the renewal request with a loading dialog.
        CommonOrderDialog commonDialog = new CommonOrderDialog(this);
        commonDialog.setCommonOrderIconVisible(false,true,R.drawable.ic_xuzu);
        commonDialog.setRightTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitle("我要续租");
        commonDialog.setRihtTitle("取消");
        commonDialog.setLeftClick(new CommonOrderDialog.LeftBtnClick() {

            @Override
            public void leftClick() {
                setReletWeekModel(true);
            }
        });
        commonDialog.setContent("确认续租此订单？");
        commonDialog.show();
    }

    /**
     * 续租请求网络
     *
     * @param isShowDialog
     */
    private void setReletWeekModel(boolean isShowDialog) {
        // The renewal reply carries the order id that loadNetData switches to.
        if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap = new RequestMap();
            if (isShowDialog) {
                requestMap.setShowNetDialog(this);
            }

            requestMap.put("customerId", UserData.getUserID());
            if (isNotEmpty(orDerId)) {
                requestMap.put("orderId", orDerId);
            }

            requestMap.put("token", MD5.getToken("/interface/weekorder/reletWeekOrder", requestMap));

            new ReletWeekOrderModel(this, requestMap, RELET_WEEK_ORDER_MODEL);
        } else {
            gotoActivity(LoginActivity.class);
        }
    }

    /**
     * 还车的弹窗
     */
    private void showReturnArea() {
        // The left button opens the return-area map, with the car coordinates when they and the
        // order id are known.
        CommonOrderDialog commonDialog = new CommonOrderDialog(this);
        commonDialog.setCommonOrderIconVisible(false, true, R.drawable.ic_return_area_tip);
        commonDialog.setRightTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitle("查看还车区域");
        commonDialog.setRihtTitle("知道了");
        commonDialog.setLeftClick(new CommonOrderDialog.LeftBtnClick() {
            @Override
            public void leftClick() {
                if (isNotEmpty(orDerId) && isNotEmpty(carLat) && isNotEmpty(carLon)) {
                    ReturnAreaActivity.skipToReturnAreaActivity(OrderDetailActivity.this, carLat, carLon, vehicleId);
                } else {
                    ReturnAreaActivity.skipToReturnAreaActivity(OrderDetailActivity.this, "", "", "");
                }
            }
        });
        commonDialog.setContent(getResources().getString(R.string.return_car_area_dialog_content));
        commonDialog.show();
    }

    // 请求用户信息
    private void getUserInfo(int actionId, String userId) {
        // Sent without a loading dialog; the reply arrives under the given actionId.
        RequestMap requestMap = new RequestMap();
        requestMap.put("id", userId);
        requestMap.put("token", MD5.getToken("/customer/findUser", requestMap));
        new MemberManagermentModel(this, requestMap, actionId);
    }

    /**
     * True when the last order price contained a minus sign.
     */
    private boolean isRefund = false;

    /**
     * 是否是退款状态
     *
     * @param is 是 否
     */
    private void setRefundStatus(boolean is) {
        // Refund mode makes the coupon row and the four listed payment rows unclickable and greys
        // their text; false restores them. The enterprise row is not touched.
        if (is) {
            layout_pay_account.setClickable(false);
            layout_coupon.setClickable(false);
            tv_coupon_tips.setTextColor(getResources().getColor(R.color.gray));
            tv_coupon_money.setVisibility(View.GONE);
            layout_pay_weixin.setClickable(false);
            tv_wechat_tips.setTextColor(getResources().getColor(R.color.gray));
            layout_pay_alipay.setClickable(false);
            tv_alipay_tips.setTextColor(getResources().getColor(R.color.gray));
            layout_pay_card.setClickable(false);
            tv_pay_tips.setTextColor(getResources().getColor(R.color.gray));
        } else {
            layout_pay_account.setClickable(true);
            layout_coupon.setClickable(true);
            tv_coupon_tips.setTextColor(getResources().getColor(R.color.black));
            tv_coupon_money.setVisibility(View.VISIBLE);
            layout_pay_weixin.setClickable(true);
            tv_wechat_tips.setTextColor(getResources().getColor(R.color.black));
            layout_pay_alipay.setClickable(true);
            tv_alipay_tips.setTextColor(getResources().getColor(R.color.black));
            layout_pay_card.setClickable(true);
            tv_pay_tips.setTextColor(getResources().getColor(R.color.black));
        }
    }


    /**
     * Closes the popup and, when a BLE command was in progress, stops scanning; exceptions from
     * stopLeScan are only logged.
     */
    @Override
    public void cancel() {
        mPopWindowUtil.cancelPop();
        if (MyApplication.isBleUsing == "1") {
            if (mBluetoothAdapter != null && mLeScanCallback != null) {
                try {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Retries on the network path, and only while the popup is still showing.
     */
    @Override
    public void retry(int type) {
        isBleOverTime = 0;
        MyApplication.isBleUsing = "0";
        if (mPopWindowUtil.isShowing()) {
            setRegisterControlCarModel(type);
        }
    }

    /**
     * Set to 1 while a network fallback follows a BLE timeout, so setRegisterControlCarModel does
     * not open a second popup. It is cleared after each request and each new scan.
     */
    private int isBleOverTime = 0;

    /**
     * A BLE timeout while the popup is up falls back to the network with the same type, or shows
     * the no-network popup. For unlock (2) or lock (3), the matching BLE log records a failed
     * result with "timeout".
     */
    @Override
    public void bleOverTime(int type) {
        if (mPopWindowUtil.isShowing()) {
            Log.e("bleOverTime", "是否在使用蓝牙" + MyApplication.isBleUsing);
            Log.e("bleOverTime", "当前操作" + MyApplication.CurrentControlClick);
            if (MyApplication.isBleUsing.equals("1")) {
                isBleOverTime = 1;
                if (isNetworkAvailable(getApplicationContext())) {
                    setRegisterControlCarModel(type);
                } else {
                    mPopWindowUtil.showLL(getString(R.string.error_pop_tip_no_network));
                    toast(R.string.comm_net_unavailable);
                }
                if (MyApplication.CurrentControlClick == 2) {
                    opBleLogsOpenDoor.setOperateResult("0");
                    opBleLogsOpenDoor.setMessage("timeout");
                }

                if (MyApplication.CurrentControlClick == 3) {
                    opBleLogsCloseDoor.setOperateResult("0");
                    opBleLogsCloseDoor.setMessage("timeout");
                }
            }
        }
    }

    /**
     * Uses the submit button as a scratch field. The coupon dialog's value is written, read back
     * into finalMoney, then cleared before a detail refresh redraws the labels. Example: "23.50"
     * leaves finalMoney at "23.50".
     */
    @Override
    public void SendMessageValue(String strValue) {
        btn_submit.setText(strValue);
        finalMoney = btn_submit.getText().toString();
        btn_submit.setText("");
        runnable.run();
    }

    /**
     * Description:企业账户支付
     */
    private void payUseCompanyAccount(String orderId) {
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("orderId", orderId);
        // The enterprise endpoint gets only the order id, in the token and the request, with no
        // payment type or coupon.
        requestMap.put("token", MD5.getToken("/consumption/doPayment4Ent", requestMap));
        new PayCompanyModel(this, requestMap, RELET_PAY_COMPANY_ORDER);
    }


    /**
     * Adapter from BluetoothManager, or null on devices without Bluetooth.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Door-command route: 0 ask each time, 1 network, 2 BLE.
     */
    private int isUsingBleOrNet;
    private BleBluetooth mBleBluetooth;
    /**
     * Name to match in scan results. When it is empty no car BLE is set up, and door taps use the
     * network.
     */
    private String bleDeviceName;
    /**
     * Address found by the last scan. It is cleared when Bluetooth turns on and in onDestroy,
     * forcing a new scan before the next BLE command.
     */
    private String bleDeviceAddress;
    private String openDoorCode;
    private String closeDoorCode;
    private BluetoothStateBroadcastReceiver bluetoothStateBroadcastReceiver;

    private TextView txt_use_bluetooth_guide_tip;
    /**
     * Per-operation BLE logs, filled by the scan, send, response and timeout paths and saved in
     * onStop.
     */
    private OpBleLogsBean opBleLogsOpenDoor = new OpBleLogsBean();
    private OpBleLogsBean opBleLogsCloseDoor = new OpBleLogsBean();
    /**
     * Timestamp format for the operation dates in the BLE logs.
     */
    private SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Offered from the guide tip: declining sets the route to network; accepting turns the adapter
     * on and sets the route to BLE.
     */
    private void openBleTip() {

        CommonDialog dialog = new CommonDialog(this);
        dialog.setContent(getResources().getString(R.string.use_bluetooth_can_sucess));
        dialog.setRightButton(getResources().getString(R.string.not_use_bluetooth), R.color.text_gray, new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                isUsingBleOrNet = 1;
            }
        });

        dialog.setLeftButton(getResources().getString(R.string.use_bluetooth), R.color.main_color_tip_green, new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                mBluetoothAdapter.enable();
                isUsingBleOrNet = 2;
            }
        });
        dialog.show();
    }

    /**
     * Asks how to send a door command. Declining switches to the network and sends currentType
     * through btnCarClickStatus. Accepting switches to BLE and either scans, when no address is
     * known or the adapter is off, or sends the door code at once.
     */
    private void useBleTip(final int currentType, final int tagStatus) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContent(getResources().getString(R.string.use_bluetooth_can_sucess));
        dialog.setRightButton(getResources().getString(R.string.not_use_bluetooth), R.color.text_gray, new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                MyApplication.isBleUsing = "0";
                isUsingBleOrNet = 1;
                if(currentType==2){
                    btnCarClickStatus(tagStatus, currentType);
                }else if(currentType==1){
                    btnCarClickStatus(tagStatus, currentType);
                }
            }
        });

        dialog.setLeftButton(getResources().getString(R.string.use_bluetooth), R.color.main_color_tip_green, new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                MyApplication.isBleUsing = "1";
                isUsingBleOrNet = 2;
                mPopWindowUtil.cancelPop();
                if (TextUtils.isEmpty(bleDeviceAddress)) {
                    initBle();
                } else {
                    if (!mBluetoothAdapter.isEnabled()) {
                        initBle();
                    } else {
                        if (currentType == 2) {
                            doBleCloseDoor();
                            Log.e("ccc", "发送锁门操作");
                        }else if(currentType==1){
                            doBleOpenDoor();
                            Log.e("ccc", "发送开锁操作");
                        }
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Set when the scan timeout fires; mLeScanCallback ignores results while it is true.
     */
    private boolean isBlescanOvertime;

    /**
     * With Bluetooth off, the adapter is turned on and the scan starts two seconds later; with no
     * adapter, only a toast appears.
     */
    private void initBle() {
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doScanBle();
                }
            }, 2000);
        } else {
            doScanBle();
        }
    }
    private void doScanBle() {
        // Resets both timeout flags, opens the progress popup and starts the log entry for a
        // pending unlock or lock, then scans on a background thread. The six-second stop is
        // scheduled even when no scan starts.
        isBleOverTime = 0;
        isBlescanOvertime = false;
        if (MyApplication.CurrentControlClick == 2) {
            mPopWindowUtil.showPopupWindow(tv_cancel_view, 1, this);
            opBleLogsOpenDoor.setOperateDate(df.format(new Date()));
            opBleLogsOpenDoor.setOperateType("1");
        } else if (MyApplication.CurrentControlClick == 3) {
            mPopWindowUtil.showPopupWindow(tv_cancel_view, 2, this);
            opBleLogsCloseDoor.setOperateDate(df.format(new Date()));
            opBleLogsCloseDoor.setOperateType("2");
        }
        if (MyApplication.CurrentControlClick == 2 || MyApplication.CurrentControlClick == 3) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
            }).start();
        }
        delayStopLeScan();
    }

    /**
     * Scan-hit and scan-timeout message ids, and the scan timeout in milliseconds.
     */
    private final int MSG_GET_BLUETOOTH_ADDRESS = 555;
    private final int MSG_GET_BLUETOOTH_ADDRESS_ERR = 556;
    private final int DELAY_OF_STOP_LESCAN = 6000; //连接蓝牙的超时时间

    /**
     * description:延时DELAY_OF_STOP_LESCAN毫秒后停止蓝牙扫描
     */
    private void delayStopLeScan() {
        handler.sendEmptyMessageDelayed(MSG_GET_BLUETOOTH_ADDRESS_ERR, DELAY_OF_STOP_LESCAN);
    }

    /**
     * description:开门
     */
    private void doBleOpenDoor() {
        // With a known address, the popup opens, the stored open code is sent and the log is
        // stamped. Otherwise a scan runs first, and its hit message brings control back here.
        if (!TextUtils.isEmpty(bleDeviceAddress)) {
            mPopWindowUtil.showPopupWindow(tv_cancel_view, 1, this);
            mBleBluetooth.sendMsg(bleDeviceAddress, openDoorCode);
            Log.e("ccc", "发送开门操作"+bleDeviceAddress);
            opBleLogsOpenDoor.setOperateDate(df.format(new Date()));
            opBleLogsOpenDoor.setOperateType("1");
        } else {
            initBle();
        }
    }

    /**
     * Scan results may arrive off the main thread. The first device named bleDeviceName stops the
     * scan, cancels the timeout, stores its address and posts the hit message to handler. Results
     * after a timeout are ignored.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (!isBlescanOvertime) {
                        Log.e("ccc", "onLeScan" + "  name=" + device.getName() + ", address=" + device.getAddress() + ", rssi=" + rssi);
                        Log.e("ccc", "现成的名称为=" + Thread.currentThread().getName());
                        if (device != null && !TextUtils.isEmpty(device.getName()) && device.getName().equals(bleDeviceName)) {
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            handler.removeMessages(MSG_GET_BLUETOOTH_ADDRESS_ERR);
                            Log.e("ccc", "onLeScan. " + "找到设备" + bleDeviceName);
                            bleDeviceAddress = device.getAddress();
                            Message msg = Message.obtain();
                            msg.what = MSG_GET_BLUETOOTH_ADDRESS;
                            handler.sendMessage(msg);
                        }
                    }
                }
            };

    /**
     * Same flow as doBleOpenDoor with the close code; the pricing header is also shown.
     */
    private void doBleCloseDoor() {
        if (!TextUtils.isEmpty(bleDeviceAddress)) {
            mPopWindowUtil.showPopupWindow(tv_cancel_view, 2, this);
            setIsMoneyTitleCar(true);
            mBleBluetooth.sendMsg(bleDeviceAddress, closeDoorCode);
            opBleLogsCloseDoor.setOperateDate(df.format(new Date()));
            opBleLogsCloseDoor.setOperateType("2");
            Log.e("ccc", "发送锁门操作"+bleDeviceAddress);
        } else {
            initBle();
        }
    }

    /**
     * Releases what onCreate set up: the popup, pending scan messages, the scan itself, the drawer
     * manager, the BLE helper and the state receiver. The cached address is cleared as well.
     */
    @Override
    protected void onDestroy() {
        if (mPopWindowUtil != null) {
            mPopWindowUtil.onDestroy();
        }
        if (handler != null) {
            handler.removeMessages(MSG_GET_BLUETOOTH_ADDRESS);
            handler.removeMessages(MSG_GET_BLUETOOTH_ADDRESS_ERR);
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        mDrawMenuManager.clear();
        mBleBluetooth.close();
        unregisterReceiver(bluetoothStateBroadcastReceiver);
        bleDeviceAddress="";
        super.onDestroy();
    }

    /**
     * Receives the car's replies to BLE door commands. A reply counts as unlock or lock by
     * CurrentControlClick, and all UI and log updates are moved to the main thread with
     * runOnUiThread.
     */
    private class MyDoorListener implements BleBluetooth.OnSendListener {

        @Override
        public void onSendSuccess() {
            Log.d("ble", "onSendSuccess.");
        }

        @Override
        public void onSendError() {
            Log.e("ccc", "onSendError.");
        }

        @Override
        public void onReceiveResponse(String response) {
        Log.e("ccc", "蓝牙返回的数据." + response);
            if (MyApplication.CurrentControlClick==2) {
                // A matching reply marks the open log successful and switches to the picked-up
                // layout; any other reply is recorded raw as the failure message.
                if(response.startsWith("015|T|")&&response.endsWith("0")) {//成功的判断标准
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("ccc", "onReceiveResponse.开锁成功");
                            opBleLogsOpenDoor.setOperateResult("1");
                            ll_main.setVisibility(View.VISIBLE);
                            isWaitGetCar = false;
                            setEnableBtn(true, true, true, true);
                            mPopWindowUtil.delayDismiss(1);
                            layout_car_controll_one.setVisibility(View.VISIBLE);
                            layout_car_controll_two.setVisibility(View.VISIBLE);
                            layout_pay_option.setVisibility(View.GONE);
                            llPassword.setVisibility(View.GONE);
                            btn_submit.setTag(ALREADY_GET_CAR);
                            setIsMoneyTitleCar(true);
                            btn_submit.setText("还车");
                        }
                    });
                }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                opBleLogsOpenDoor.setOperateResult("0");
                                opBleLogsOpenDoor.setMessage(response);
                            }
                        });

                }
            }

            if (MyApplication.CurrentControlClick==3) {
                // A lock success keeps the picked-up layout and marks the close log successful;
                // failures keep the raw reply as the message.
                if(response.startsWith("015|T|")&&response.endsWith("0")) {//成功的判断标准
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("ccc", "onReceiveResponse.锁门成功");
                            opBleLogsCloseDoor.setOperateResult("1");
                            ll_main.setVisibility(View.VISIBLE);
                            setEnableBtn(true, true, true, true);
                            mPopWindowUtil.delayDismiss(2);
                            layout_car_controll_one.setVisibility(View.VISIBLE);
                            layout_car_controll_two.setVisibility(View.VISIBLE);
                            layout_pay_option.setVisibility(View.GONE);
                            btn_submit.setTag(ALREADY_GET_CAR);// 订单状态设置为已取车
                            btn_submit.setText("还车");
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            opBleLogsCloseDoor.setOperateResult("0");
                            opBleLogsCloseDoor.setMessage(response);
                        }
                    });
                }
            }
        }
    }

    /**
     * description:蓝牙开关状态监听
     */
    private class BluetoothStateBroadcastReceiver extends BroadcastReceiver {

        private BluetoothStateBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Turning on, and on, clear the cached address and select BLE; on also hides the
                // guide tip. Turning off, and off, select the network; off also stops scanning and
                // shows the tip when a car BLE name is stored.
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("aaa", "STATE_TURNING_ON 手机蓝牙正在开启");
                        bleDeviceAddress = "";
                        isUsingBleOrNet = 2;
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("aaa", "STATE_ON 手机蓝牙开启");
                        bleDeviceAddress = "";
                        isUsingBleOrNet = 2;
                        if(!TextUtils.isEmpty(UserData.getBleName())){
                            txt_use_bluetooth_guide_tip.setVisibility(View.GONE);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("aaa", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        isUsingBleOrNet = 1;
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        Log.d("aaa", "STATE_OFF 手机蓝牙关闭");
                        isUsingBleOrNet = 1;
                        if (mBluetoothAdapter != null) {
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        }
                        if(!TextUtils.isEmpty(UserData.getBleName())){
                            txt_use_bluetooth_guide_tip.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    }
}
