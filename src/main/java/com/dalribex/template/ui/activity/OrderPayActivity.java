/*
 * Shows the payment screen for one rental order and carries out the payment. onCreate starts
 * several requests at once: two order-detail loads, price log lines, coupons, and the account
 * balance when no balance is cached. Every response comes back through loadNetData and is sorted
 * by its action id. Tapping a method icon sets currentIndex and recomputes the amount shown. The
 * pay button then builds a doPayment request for that method, and its response either opens the
 * WeChat, Alipay or UnionPay SDK or opens the result screen. Prices are shared between callbacks
 * through the fields total, strActualPayPrice and strActualAccountPayPrice, and through values
 * cached in UserData.
 */
package com.dalribex.template.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.base.HomeBaseActivity;
import com.dalribex.template.bean.CouponListBean;
import com.dalribex.template.bean.MemberUserInfoBean;
import com.dalribex.template.bean.OrderBean;
import com.dalribex.template.bean.OrderDetailBean;
import com.dalribex.template.bean.OrderDetailNewBean;
import com.dalribex.template.bean.OrderPayMentBean;
import com.dalribex.template.bean.PayResult;
import com.dalribex.template.bean.PriceDetailBean;
import com.dalribex.template.bean.RechargeBean;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.fragment.CouponListDialogFragment;
import com.dalribex.template.iconstant.ISelectBackValue;
import com.dalribex.template.manager.DrawMenuManager;
import com.dalribex.template.manager.SelectBackValueManager;
import com.dalribex.template.model.AccountInfoModel;
import com.dalribex.template.model.CouponCountListModel;
import com.dalribex.template.model.DoOpBleModel;
import com.dalribex.template.model.MemberManagermentModel;
import com.dalribex.template.model.OrderDetailModel;
import com.dalribex.template.model.OrderPayMentModel;
import com.dalribex.template.model.PayCompanyModel;
import com.dalribex.template.model.PriceDetailModel;
import com.dalribex.template.model.SetOrderDetailNewModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.UtilTools;
import com.zalleria.library.dialog.CommonDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.List;
import java.util.Map;

/**
 * Each request model gets this activity as its InterfaceLoadData callback, so every server reply
 * arrives in loadNetData. ISelectBackValue lets the coupon screens push the chosen coupon back
 * through getMessageValue, getTitleValue and getCouponId.
 */
public class OrderPayActivity extends HomeBaseActivity implements View.OnClickListener, InterfaceLoadData, ISelectBackValue {


    private ImageView imgCompany;
    private LinearLayout llCompany;
    private ImageView imgCustom;
    private ImageView imgWechat;
    private ImageView imgZhiFubao;

    private LinearLayout llYouHui;
    private TextView txtYouHui;

    private TextView txtTotalCost;
    private Button btnPay;

    /**
     * Action ids given to the request models and compared in loadNetData's if/else chain. They
     * must differ from each other and from the R.id and R.layout values that are also used as
     * action ids, or a reply would reach the wrong branch.
     */
    private final static int WEIXIN_PAY = 407;//微信支付
    private final static int ALI_PAY = 409;//支付宝支付
    private final static int UNIT_CARD = 408;//银联支付
    private final static int ENRENTAL_PAY = 406;//账户余额支付
    private final static int DO_OP_BLE_LOGS = 16847960;//短租蓝牙操作日志
    private final static int LOOK_ORDER_MODEL = 101;
    private String orderId;
    private final static int RELET_PAY_COMPANY_ORDER = 1052945;//企业账户支付

    /**
     * Status of the order from the newer detail reply. initData compares it with ALREADY_SCRAP to
     * show zero costs.
     */
    private int orderstatus;
    private final static int ALREADY_SCRAP = 40;
    private final static int ALREADY_COMLETE = 50;

    /**
     * Formatted order price from the LOOK_ORDER_MODEL reply, or "0.00" when that price is empty or
     * cannot be formatted. It stays null until the reply arrives, so calcOriginPrice and the
     * company branch fall back to UserData.getOriginPay().
     */
    private String total;
    /**
     * Selected payment method: 1 WeChat, 2 Alipay, 3 UnionPay, 4 account balance, 5 company
     * account. payResult switches on it, and it starts at 4 so the balance is the default.
     */
    private int currentIndex = 4;
    /**
     * Raw order price and enterprise price from the LOOK_ORDER_MODEL reply. The first is passed to
     * the coupon screens; the second is what the company branch shows as payable.
     */
    private String strActualPayPrice;
    private String strActualAccountPayPrice;
    private String vehicleId = "";
    /**
     * Insurance entries of the order, kept from initData, where one row is inflated for each
     * entry.
     */
    private List<OrderDetailNewBean.DataBean.Orderinsurance0Bean> orderinsurance_0;

    private TextView tv_gongli_num;
    private TextView tv_time_num;
    private TextView tv_item_gongli;
    private TextView tv_licheng_cost;
    private TextView tv_shichang_cost;
    private TextView tv_zuidi_cost;
    private TextView tv_xiaofei_type;
    private TextView tv_zongji;
    private TextView tv_youhui;
    private TextView tv_shifu;
    private TextView tv_serialName;
    private TextView tv_model_plate;
    private TextView tv_xiadan_time;
    private TextView tv_quche_time;
    private TextView tv_huanche_time;
    private Toolbar toolbar;
    private RelativeLayout rl_zuidi;
    private LinearLayout ll_orderinsurance;
    private LinearLayout ll_price_detail;

    private TextView txtAccountShengYu;
    private RechargeBean.DataBean dataBean;
    /**
     * Action id for the user-info reply that refreshes the cached balance after a balance or
     * company payment succeeds.
     */
    private final int GET_USER_MONEY = 10001;
    /**
     * WeChat API handle, created and registered once in payByWxchart and then reused.
     */
    private IWXAPI api;
    private boolean isRefund = false;


    /**
     * Handles the toolbar home arrow and is cleared in onDestroy.
     */
    private DrawMenuManager mDrawMenuManager;

    /**
     * Message code that the Alipay worker thread uses to post its result to handler.
     */
    private final int SDK_PAY_FLAG = 227;

    /**
     * Gates the in-use coupon marking in the coupon reply.
     */
    private boolean isShow = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout depends on API level. M and above uses activity_order_pay with a coloured
        // status bar. KitKat and below uses activity_order_pay2 with no status bar colour. Levels
        // in between use activity_order_pay2 with the colour. bindView looks views up by id, so
        // both layouts must define the same ids.
        super.onCreate(savedInstanceState);
        //按系统版本选择布局，并设置状态栏颜色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            SetStatusBarColor();
            //设置布局内容
            setContentView(R.layout.activity_order_pay);
        } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            //设置布局内容
            setContentView(R.layout.activity_order_pay2);
        } else {
            SetStatusBarColor();
            //设置布局内容
            setContentView(R.layout.activity_order_pay2);
        }
        // Runs before setSupportActionBar because it assigns toolbar. The null argument works
        // because every lookup goes through the activity's findViewById.
        bindView(null);
        // Registers this activity so the coupon selection screens can report the chosen coupon
        // back through the ISelectBackValue methods.
        SelectBackValueManager.getInstance().setSelectBackValueListener(this);
        // Set by skipToActivity. getCoupons and setRegisterOrderModel skip their request when it
        // is empty.
        orderId = getIntent().getStringExtra("orderId");
        mDrawMenuManager = new DrawMenuManager(this);
        setSupportActionBar(toolbar);
        toolbar.setTitle(null);
        getSupportActionBar().setTitle(null);
        //给左上角图标的左边加上一个返回的图标
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //使左上角图标是否显示
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(CommonUtil.getHomeAsUpIndicatorResId());
        String json = UserData.getDoOpBleLogs();
        String isBleStatus = UserData.getBlueToothLogStatus(orderId);

        // Bluetooth operation logs are uploaded only when some are stored, they are not the
        // literal "[{},{}]", and no upload status is recorded for this order. A successful reply
        // records that status, so the same order is not uploaded again.
        if (!TextUtils.isEmpty(json)&& !"[{},{}]".equals(json) && TextUtils.isEmpty(isBleStatus)){
            doOpBleLogs(orderId);
        }

        // These four requests run in parallel and their replies can arrive in any order. The two
        // detail loads hit the same endpoint but use different models and action ids: one fills
        // the views through initData, the other sets total and the cached prices.
        setOrderDetailNewModel();
        getPriceDetail();
        getCoupons();
        setRegisterOrderModel(true);
        // An empty cached balance triggers a fetch. A cached value that does not parse shows "¥0"
        // instead of throwing.
        if (UserData.getRemainMoney().equals("")) {
            getAccountInfo();
        } else {
            try {
                txtAccountShengYu.setText("¥" + UtilTools.formatMoney(Double.valueOf(UserData.getRemainMoney())));

            } catch (Exception e) {
                txtAccountShengYu.setText("¥0");
            }
        }
    }

    /**
     * Sends the stored log JSON together with the order id. The token is computed after both
     * values are in the map. The reply comes back as DO_OP_BLE_LOGS.
     */
    private void doOpBleLogs(String morderId){
        RequestMap requestMap = new RequestMap();
        requestMap.put("orderId", morderId);
        requestMap.put("opLogs",UserData.getDoOpBleLogs() );
        Log.e("wwwwwwcccccc", "json串====" + UserData.getDoOpBleLogs());
        requestMap.put("token", MD5.getToken("/order/saveBluetoothVehicleLog", requestMap));
        new DoOpBleModel(OrderPayActivity.this, requestMap, DO_OP_BLE_LOGS);

    }

    /*
   * 启动
   *
   * @param context
   */
    public static void skipToActivity(Context context, String orderId) {
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance in the task and removes the
        // activities above it, so only one payment screen stays in the back stack.
        Intent intent = new Intent(context, OrderPayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void bindView(View view) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_gongli_num = (TextView) findViewById(R.id.tv_gongli_num);
        tv_time_num = (TextView) findViewById(R.id.tv_time_num);
        tv_licheng_cost = (TextView) findViewById(R.id.tv_licheng_cost);
        tv_shichang_cost = (TextView) findViewById(R.id.tv_shichang_cost);
        tv_zuidi_cost = (TextView) findViewById(R.id.tv_zuidi_cost);
        rl_zuidi = (RelativeLayout) findViewById(R.id.rl_zuidi);
        ll_price_detail = (LinearLayout) findViewById(R.id.ll_price_detail);
        tv_item_gongli = (TextView) findViewById(R.id.tv_item_gongli);
        tv_xiaofei_type = (TextView) findViewById(R.id.tv_xiaofei_type);
        ll_orderinsurance = (LinearLayout) findViewById(R.id.ll_orderinsurance);
        tv_zongji = (TextView) findViewById(R.id.tv_zongji);
        tv_youhui = (TextView) findViewById(R.id.tv_youhui);
        tv_shifu = (TextView) findViewById(R.id.tv_shifu);
        tv_serialName = (TextView) findViewById(R.id.tv_serialName);
        tv_model_plate = (TextView) findViewById(R.id.tv_model_plate);
        tv_xiadan_time = (TextView) findViewById(R.id.tv_xiadan_time);
        tv_quche_time = (TextView) findViewById(R.id.tv_quche_time);
        tv_huanche_time = (TextView) findViewById(R.id.tv_huanche_time);


        llYouHui = (LinearLayout) findViewById(R.id.ll_pay_use_youhui);
        txtYouHui = (TextView) findViewById(R.id.txt_pay_use_youhui);
        llYouHui.setOnClickListener(this);

        llCompany = (LinearLayout) findViewById(R.id.ll_pay_use_qiye_huiyuan);
        // The company-account row is shown only when the user's company flag is "1". Any other
        // value hides it with GONE.
        if (UserData.getIsCompany().equals("1"))
            llCompany.setVisibility(View.VISIBLE);
        else
            llCompany.setVisibility(View.GONE);
        imgCompany = (ImageView) findViewById(R.id.img_pay_use_qiye_huiyuan);
        imgCustom = (ImageView) findViewById(R.id.img_pay_use_zhanghu);
        imgWechat = (ImageView) findViewById(R.id.img_pay_use_wexin);
        imgZhiFubao = (ImageView) findViewById(R.id.img_pay_use_zhifubao);

        imgCompany.setOnClickListener(this);
        imgCustom.setOnClickListener(this);
        imgWechat.setOnClickListener(this);
        imgZhiFubao.setOnClickListener(this);

        txtTotalCost = (TextView) findViewById(R.id.txt_cost_money);

        btnPay = (Button) findViewById(R.id.btn_cofirm_pay);
        btnPay.setOnClickListener(this);

        txtAccountShengYu = (TextView) findViewById(R.id.txt_account_shengyue_moner);

    }

    /**
     * The reply arrives under the action id R.layout.activity_account. It updates the cached
     * balance and the balance label.
     */
    private void getAccountInfo() {
        RequestMap requestMapData = new RequestMap();
        requestMapData.setShowNetDialog(this);
        String  username = UserData.getUserName();
        requestMapData.put("username", username);
        requestMapData.put("token", MD5.getToken("/sysSetting/rechargeInfo", requestMapData));
        new AccountInfoModel(OrderPayActivity.this, requestMapData, R.layout.activity_account);
    }
    /**
     * The reply arrives under R.layout.activity_total_consumption_list and adds one price row to
     * ll_price_detail for each type-"0" log entry.
     */
    private void getPriceDetail() {
        RequestMap requestMapData = new RequestMap();
        requestMapData.put("orderId", orderId);
        requestMapData.put("token", MD5.getToken("/order/getPriceDetail", requestMapData));
        new PriceDetailModel(OrderPayActivity.this, requestMapData, R.layout.activity_total_consumption_list);
    }
    @Override
    public void onClick(View v) {
        if (v == llYouHui) {//选择优惠券
            // The coupon screen opens only after the coupon reply has arrived, because
            // couponListBean is null until then.
            if (null != couponListBean){
                Intent intent = new Intent();
                intent.putExtra("orderId",orderId);
                intent.putExtra("strActualPayPrice", strActualPayPrice);
                intent.setClass(this,CouponSelectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        } else if (v == imgCompany) {
            cleanMark();
            currentIndex = 5;
            imgCompany.setImageResource(R.drawable.icon_selected);

            llYouHui.setClickable(false);
            txtYouHui.setTextColor(Color.parseColor("#CCCCCC"));

            // Original price: total, else the cached origin price, else 0. For example, total
            // "120.00" gives 120.
            double yuan = 0;
            if (TextUtils.isEmpty(total)){
                String origin = UserData.getOriginPay();
                if (TextUtils.isEmpty(origin)){
                    origin = "0";
                }
                yuan = Double.parseDouble(origin);
            }else {
                yuan = Double.parseDouble(total);
            }

            // Payable amount: the enterprise price from the detail reply, else the cached company
            // price, else 0. With 120 original and enterprise "100.00", the label shows ¥100.00
            // and the discount is 120 - 100 = 20, formatted by CommonUtil.toSecond.
            double xian;
            if (TextUtils.isEmpty(strActualAccountPayPrice)){
                txtTotalCost.setText("¥" + UserData.getCompanyPay());
                String company = UserData.getCompanyPay();
                if (TextUtils.isEmpty(company)){
                    company = "0";
                }
                xian = Double.parseDouble(company);
            }else {
                txtTotalCost.setText("¥" + strActualAccountPayPrice);
                xian = Double.parseDouble(strActualAccountPayPrice);
            }

            // Copies the payable text into tv_shifu so the summary and the bottom total match.
            // payResult later reads the amount from txtTotalCost.
            tv_shifu.setText(txtTotalCost.getText().toString());
            tv_youhui.setText("¥"+CommonUtil.toSecond(yuan - xian));
        } else if (v == imgCustom) {
            cleanMark();
            currentIndex = 4;
            imgCustom.setImageResource(R.drawable.icon_selected);

            // Balance, WeChat and Alipay all allow coupons again and recompute the amount from the
            // original price and any coupon-adjusted price.
            llYouHui.setClickable(true);
            txtYouHui.setTextColor(getResources().getColor(R.color.black));

            calcOriginPrice();
        } else if (v == imgWechat) {
            cleanMark();
            currentIndex = 1;
            imgWechat.setImageResource(R.drawable.icon_selected);

            llYouHui.setClickable(true);
            txtYouHui.setTextColor(getResources().getColor(R.color.black));

            calcOriginPrice();
        } else if (v == imgZhiFubao) {
            cleanMark();
            currentIndex = 2;
            imgZhiFubao.setImageResource(R.drawable.icon_selected);

            llYouHui.setClickable(true);
            txtYouHui.setTextColor(getResources().getColor(R.color.black));

            calcOriginPrice();

        } else if (v == btnPay) {
            // The network is checked here and again in payResult. The first check uses the
            // application context.
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.comm_net_unavailable);
            } else {
                payResult();
            }
        }
    }

    /**
     * Recomputes the amount for non-company methods. The original price is total, else the cached
     * origin price, else 0. If a coupon-adjusted price is cached, that price is shown as payable
     * and the difference as the discount. Otherwise the original is payable and the discount is 0.
     * For example, total "80.00" and cached "65" give "¥65.0" payable and a discount of 15.
     * Double.parseDouble throws on a non-numeric value, and nothing here catches it.
     */
    private void calcOriginPrice(){
        double yuan = 0;
        if (TextUtils.isEmpty(total)) {

            if (!TextUtils.isEmpty(UserData.getOriginPay())) {
                yuan = Double.parseDouble(UserData.getOriginPay());
            }
        } else {
            yuan = Double.parseDouble(total);
        }

        String strYouH = UserData.getOriginyouhuiPay();
        if (!TextUtils.isEmpty(strYouH)) {


            double youH = Double.parseDouble(strYouH);
            // Concatenating a double prints Java's default form, so 65 shows as "¥65.0" rather
            // than a two-decimal amount.
            tv_shifu.setText("¥" + youH);
            txtTotalCost.setText(tv_shifu.getText().toString());
            tv_youhui.setText("¥"+CommonUtil.toSecond(yuan - youH));
        }else {
            tv_youhui.setText("¥"+0);
            tv_shifu.setText("¥" + yuan);
            txtTotalCost.setText(tv_shifu.getText().toString());
        }
    }

    /**
     * Clears all four method icons so the branch that runs next can mark exactly one as selected.
     */
    private void cleanMark() {
        imgCompany.setImageResource(R.drawable.icon_unselected);
        imgCustom.setImageResource(R.drawable.icon_unselected);
        imgWechat.setImageResource(R.drawable.icon_unselected);
        imgZhiFubao.setImageResource(R.drawable.icon_unselected);
    }


    /**
     * Created on first use and reused on later calls. Its arguments and listener are replaced each
     * time the dialog is shown.
     */
    CouponListDialogFragment newFragment = null;

    /**
     * Shows the coupon list as a dialog fragment. It passes the coupon list, order id and order
     * price as arguments and gives the fragment the coupon label to update directly.
     */
    public void showDialogCouponlistScreen(CouponListBean couponListBean) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (newFragment == null) {
            newFragment = new CouponListDialogFragment();
        }
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putSerializable("couponlistbean", couponListBean);
        fragmentBundle.putString("orderId", orderId);
        fragmentBundle.putString("strActualPayPrice", strActualPayPrice);
        newFragment.setArguments(fragmentBundle);
        newFragment.setTextView(txtYouHui);
        newFragment.setListener(new CouponListDialogFragment.CouponOnChoiseListener() {
            @Override
            public void onChoise(CouponListBean.DataEntity.ListEntity coupon) {
                Log.e("wwwwwww","onChoise为："+coupon.toString());
                if (coupon != null){
                    String s = total;
                    String id = coupon.getId();
                    // Each choice reloads the order detail without a progress dialog, so total is
                    // refreshed from the server.
                    setRegisterOrderModel(false);
                    // The text "不使用优惠券" means no coupon. The original cached price becomes both
                    // total and the coupon-adjusted price, so calcOriginPrice later shows a zero
                    // discount.
                    if (coupon.getMoney().equals("不使用优惠券")){
                        txtYouHui.setText("不使用优惠券");
                        String strValue = UserData.getOriginPay();
                        total = strValue;
                        UserData.setOriginyouhuiPay(strValue);
                        if (!TextUtils.isEmpty(total) && total.equals(strValue)){
                            UserData.setOriginPay(strValue);
                        }
                        tv_shifu.setText("¥" + strValue);
                        txtTotalCost.setText(tv_shifu.getText().toString());
                        tv_youhui.setText("¥"+0);
                    }

                }
            }
        });
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_in_from_bottom, R.anim.slide_in_from_bottom, R.anim.slide_in_from_bottom);
        transaction.addToBackStack(null);
        // show() commits its own transaction under the tag "dialog".
        newFragment.show(fragmentManager, "dialog");

    }

    /**
     * 优惠券点标题的 下拉框
     */
    @Override
    public void getMessageValue(String Value) {
        // Called back by the coupon selection screen with either the no-coupon text or the
        // coupon-adjusted price as a string.
        Log.e("getMessageValue====",Value);
        // Reloads the order detail quietly, so total follows the server after the coupon change.
        setRegisterOrderModel(false);
        // Same no-coupon handling as the dialog listener. total and the coupon-adjusted price are
        // reset to the cached original, and the discount shows ¥0.
        if (Value.equals("不使用优惠券")) {
            //不使用优惠券
            //处理标题
            txtYouHui.setText("不使用优惠券");
            String strValue = UserData.getOriginPay();
            total = strValue;
            UserData.setOriginyouhuiPay(strValue);
            if (!TextUtils.isEmpty(total) && total.equals(strValue)){
                UserData.setOriginPay(strValue);
            }
            tv_shifu.setText("¥" + strValue);
            txtTotalCost.setText(tv_shifu.getText().toString());
            tv_youhui.setText("¥"+0);
        } else {
            Log.e("wwwwwww","SendMessageValue为："+Value);
            // Stores the adjusted price and recomputes. For example, total "100.00" and Value "90"
            // give "¥90.0" payable and a discount of 10 in calcOriginPrice.
            UserData.setOriginyouhuiPay(Value);
            if (!TextUtils.isEmpty(total) && total.equals(Value)){
                UserData.setOriginPay(Value);
            }
            calcOriginPrice();
        }

    }

    @Override
    public void getTitleValue(String strValue) {
        // Sets the coupon row label to the title the selection screen sends.
        txtYouHui.setText(strValue);
    }

    @Override
    public void getCouponId(String couponid) {
        Log.e("Ceshi", couponid + "====getCouponId");
        // This id is sent as couponId with the next payment request. It stays null until a coupon
        // screen reports one.
        evcouponId = couponid;
    }


    /**
     * Coupon reply. Being non-null is what lets the coupon row open the selection screen.
     */
    private CouponListBean couponListBean;
    /**
     * Null or empty means no couponId parameter is added to payment requests.
     */
    private String evcouponId = null;

    /**
     * Fetches the coupons usable for this order. The reply arrives under R.id.layout_coupon.
     * Nothing is sent when orderId is empty.
     */
    private void getCoupons() {
        if (!TextUtils.isEmpty(orderId)) {
            RequestMap requestMapData = new RequestMap();
            requestMapData.setShowNetDialog(this);
            requestMapData.put("customerId", UserData.getStrUserID());
            requestMapData.put("token", MD5.getToken("/coupon/listV230", requestMapData));
            requestMapData.put("orderId", orderId);
            new CouponCountListModel(OrderPayActivity.this, requestMapData, R.id.layout_coupon);
        }

    }

    /**
     * A user id of "-1" is treated as logged out and opens LoginActivity instead. The progress
     * dialog is shown only on the first load from onCreate; coupon changes reload silently.
     */
    private void setRegisterOrderModel(boolean isShowDialog){
        if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap=new RequestMap();
            if (isShowDialog){
                requestMap.setShowNetDialog(this);
            }
            if (isNotEmpty(orderId)) {
                requestMap.put("orderId", orderId);
                requestMap.put("token", MD5.getToken("/order/getOrderDetail", requestMap));
                new OrderDetailModel(OrderPayActivity.this, requestMap,LOOK_ORDER_MODEL);
            }
        } else {
            gotoActivity(LoginActivity.class);
        }
    }

    /**
     * Single callback for every request on this screen, dispatched by the action id the request
     * was built with. A code of "10000" is treated as success in each branch.
     */
    @Override
    public void loadNetData(Object object, int actionId) {
        if (actionId == LOOK_ORDER_MODEL) {

            OrderDetailBean orderBean = (OrderDetailBean) object;
            if ("10000".equals(orderBean.getCode())) {
                OrderDetailBean.DataEntity listData = orderBean.getData();
                if (listData != null) {
                    String strOrderStatus = listData.getOrderstatus();
                    if (isNotEmpty(strOrderStatus)) {

                        // Keeps the raw prices. The enterprise price is also cached in UserData so
                        // the company branch has a fallback when the field is empty.
                        strActualPayPrice = listData.getOrderprice();

                        strActualAccountPayPrice = listData.getEnterpriseOrderprice();
                        if (!TextUtils.isEmpty(strActualAccountPayPrice)) {
                            UserData.setCompanyPay(strActualAccountPayPrice);
                        }
                        //临时存储
                        orderId = listData.getId();
                        if (!TextUtils.isEmpty(orderId)) {
                            UserData.setOrderDerId(orderId);
                        }

                        vehicleId = listData.getVehicleid();
                        if (!TextUtils.isEmpty(vehicleId)) {
                            UserData.setVehicleId(vehicleId);
                        }
                        // total is the formatted order price and is cached as the origin price. An
                        // empty price gives "0.00" and is not cached. A formatting exception also
                        // falls back to "0.00".
                        try {
                            if (isNotEmpty(strActualPayPrice)){
                                if (strActualPayPrice.contains("-")) {
                                    isRefund = true;
                                }else {
                                    isRefund = false;
                                }
                                total = UtilTools.formatMoney(strActualPayPrice);
                                UserData.setOriginPay(total);
                            }else {
                                total = "0.00";
                            }
                        } catch (Exception e) {
                            total = "0.00";
                            e.printStackTrace();
                        }


                    }
                }
            }
        } else if (actionId == WEIXIN_PAY) {
            // On success the WeChat client is launched. On failure only the server message is
            // toasted, and no result screen is opened.
            OrderPayMentBean weiPay = (OrderPayMentBean) object;
            if (weiPay.getCode().equals("10000")) {
                payByWxchart(weiPay);
            } else {
                String message = weiPay.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    toast(message);
                }
            }

        } else if (actionId == ALI_PAY) {
            OrderPayMentBean aliPayBean = (OrderPayMentBean) object;
            // This flag becomes true only when a non-empty sign starts the Alipay SDK. Every other
            // path opens the result screen with failure. On success, the final result arrives
            // later through handler.
            boolean isAliPaySuccess = false;
            if ("10000".equals(aliPayBean.getCode())) {
                OrderPayMentBean.DataEntity data = aliPayBean.getData();
                if (data == null) {
                    toast("支付失败");
                } else {
                    String sign = data.getSign();
                    if (isNotEmpty(sign)) {
                        isAliPaySuccess = true;
                        payByAli(sign);
                    } else {
                        toast("支付失败");
                    }
                }
            } else {
                toast(aliPayBean.getMessage());
            }
            if (!isAliPaySuccess) {
                //跳转到支付成功的失败页面
                EvrentalPaySucceedActivity.skipToSuccessPayActivity(OrderPayActivity.this, false, orderId);
            }
        } else if (actionId == UNIT_CARD) {
            // A non-success code does nothing here. On success the tn from the reply starts the
            // UnionPay plugin; an empty tn only toasts.
            OrderPayMentBean unty_card = (OrderPayMentBean) object;
            if (unty_card.getCode().equals("10000")) {
                OrderPayMentBean.DataEntity udata = unty_card.getData();
                String tn = udata.getTn();
                if (!TextUtils.isEmpty(tn)) {
                    payByUnionPay(tn);
                } else {
                    toast("银联支付失败");
                }
            }
        } else if (actionId == ENRENTAL_PAY) {//余额支付
            // Balance payment. On success the result screen opens, a user-info request refreshes
            // the cached balance, and this screen finishes. On failure the result screen opens
            // with failure and this screen stays.
            OrderPayMentBean orderPayMentBean = (OrderPayMentBean) object;
            String code = orderPayMentBean.getCode();
            if (code.equals("10000")) {
                EvrentalPaySucceedActivity.skipToSuccessPayActivity(OrderPayActivity.this, true, orderId);
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    getUserInfo(GET_USER_MONEY, userId);
                }
                finish();
            } else {
                //跳转到支付成功的失败页面
                EvrentalPaySucceedActivity.skipToSuccessPayActivity(OrderPayActivity.this, false, orderId);
            }

        } else if (actionId == RELET_PAY_COMPANY_ORDER) {//企业账户支付
            // Company-account payment. The reply is handled the same way as a balance payment.
            OrderPayMentBean orderPayMentBean = (OrderPayMentBean) object;
            String code = orderPayMentBean.getCode();
            if (code.equals("10000")) {

                EvrentalPaySucceedActivity.skipToSuccessPayActivity(OrderPayActivity.this, true, orderId);
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    getUserInfo(GET_USER_MONEY, userId);
                }
                finish();
            } else {
                //跳转到支付成功的失败页面
                EvrentalPaySucceedActivity.skipToSuccessPayActivity(OrderPayActivity.this, false, orderId);

            }
        } else if (actionId == GET_USER_MONEY) {
            // Caches the user's remaining money after a payment so later balance checks use the
            // new amount.
            MemberUserInfoBean userBean = (MemberUserInfoBean) object;
            if ("10000".equals(userBean.getCode())) {

                MemberUserInfoBean.DataEntity dataEntity = userBean.getData();
                if (dataEntity != null) {
                    UserData.setMoney(dataEntity.getRemainMoney());
                }
            }
        } else if (actionId == R.id.layout_coupon) {
            // Kept even when the list is empty. The coupon row is then made unclickable below.
            couponListBean = (CouponListBean) object;
            if ("10000".equals(couponListBean.getCode())) {
                List<CouponListBean.DataEntity.ListEntity> list = couponListBean.getData().getList();
                if (list != null) {
                    // A coupon whose isUse is "1" has its id put in the label's tag. When the list
                    // is non-empty, the count label below replaces the text and colour set here;
                    // the tag stays.
                    for (CouponListBean.DataEntity.ListEntity item : list) {
                        String isUse = item.getIsUse();
                        String money = item.getMoney();
                        String couponId = item.getId();
                        if (isNotEmpty(isUse)) {
                            if (isUse.equals("1")){
                                if (isShow){
                                    txtYouHui.setTag(couponId);
                                    txtYouHui.setText("¥" + money);
                                    txtYouHui.setTextColor(getResources().getColor(R.color.black));
                                }
                            }
                        }
                    }
                }
                // For example, three coupons show "可用3张" with a clickable row in the main colour.
                // A null or empty list shows "暂无可用", greyed and unclickable.
                if (list!=null && list.size() > 0) {
                    txtYouHui.setText("可用"+list.size()+"张");

                    llYouHui.setClickable(true);
                    txtYouHui.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    txtYouHui.setText("暂无可用");
                    llYouHui.setClickable(false);
                    txtYouHui.setTextColor(Color.parseColor("#CCCCCC"));
                }

            }
        } else if (actionId == R.layout.activity_order_detail_new){
            // The code is read through String.valueOf before the compare. A success reply fills
            // the order views through initData; a failure toasts the server message.
            OrderDetailNewBean orderDetailNewBean = (OrderDetailNewBean) object;
            if (String.valueOf(orderDetailNewBean.getCode()).equals("10000")){
                OrderDetailNewBean.DataBean data = orderDetailNewBean.getData();
                initData(data);
            }else {
                toast(orderDetailNewBean.getMessage());
            }
        } else if (actionId == R.layout.activity_account){

            // Caches the fetched balance and shows it formatted. A value that does not parse falls
            // back to "¥0", as in onCreate.
            RechargeBean  Bean = (RechargeBean) object;
            if (Bean.getCode().equals("10000")){
                dataBean = Bean.getData();
                if (dataBean != null) {
                    UserData.setMoney(dataBean.getRemainMoney());
                    try {
                        txtAccountShengYu.setText("¥" + UtilTools.formatMoney(Double.valueOf(dataBean.getRemainMoney())));
                    } catch (Exception e) {
                        txtAccountShengYu.setText("¥0");
                    }
                }
            }
        } else if (actionId == DO_OP_BLE_LOGS){

            // Records the success code against this order, which the check in onCreate reads to
            // skip a repeat upload.
            StatusBean bean = (StatusBean) object;
            if ("10000".equals(bean.getCode())){
                UserData.setBlueToothLogStatus(orderId,bean.getCode());
            }
        } else if (actionId == R.layout.activity_total_consumption_list){

            // Only log entries of type "0" become rows. A money value that is empty or does not
            // parse shows as 0 through CommonUtil.toSecond. Each row is appended to
            // ll_price_detail.
            PriceDetailBean detailBean = (PriceDetailBean) object;
            if ("10000".equals(detailBean.getCode())){
                if (null != detailBean){
                    List<OrderBean.DataEntity.ListEntity.PriceLogEntity> logs = detailBean.getData();
                    if (logs != null && logs.size() > 0){
                        for (OrderBean.DataEntity.ListEntity.PriceLogEntity log:logs) {
                            if (null != log){
                                if ("0".equals(log.getType())){
                                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_price_item, null);
                                    TextView tvTypeText = (TextView) view.findViewById(R.id.tv_typeText);
                                    TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
                                    tvTypeText.setText(log.getTypeText());
                                    String money = log.getMoney();
                                    double doubleMoney = 0;
                                    if (!TextUtils.isEmpty(money)){
                                        try {
                                            doubleMoney = Double.parseDouble(money);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    tvMoney.setText("¥"+CommonUtil.toSecond(doubleMoney));
                                    ll_price_detail.addView(view);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 支付
     */
    private void payResult() {
        // Login is checked after the network. An empty orderId sends nothing.
        if (!isNetworkAvailable(getApplication())) {
            toast(R.string.toast_net_error);
        } else if (UserData.getUserID().equals("-1")) {
            gotoActivity(LoginActivity.class);
        } else {
            if (!TextUtils.isEmpty(orderId)) {
                // WeChat and Alipay read the amount from the displayed total after stripping the
                // "¥". A zero amount, such as "¥0.0", shows a tip and sends no request.
                if (currentIndex == 1 || currentIndex == 2) {
                    String payMoney = txtTotalCost.getText().toString().replace("¥", "");
                    if (TextUtils.isEmpty(payMoney)) {
                        return;
                    }
                    double dPay = Double.parseDouble(payMoney);
                    if (dPay == 0) {
                        toast(R.string.pay_no_money_tip);
                        return;
                    }
                }
                // Cases 1 to 3 use the coupon id captured at tap time. The balance confirmation
                // reads evcouponId when the user confirms.
                String couponid = evcouponId;
                // final so the confirmation callbacks below can fill this map later. The balance
                // case adds paymentType and the token only after the user confirms.
                final RequestMap requestMapData = new RequestMap();
                requestMapData.setShowNetDialog(OrderPayActivity.this);
                Log.e("orderpay", orderId + "前开始支付后" + UserData.getOrderDerId());
                requestMapData.put("orderId", orderId);
                switch (currentIndex) {
                    case 1://微信支付
                        // paymentType values sent to doPayment: "1" WeChat, "4" Alipay, "2"
                        // UnionPay, "0" balance. The company account uses its own endpoint
                        // instead.
                        requestMapData.put("paymentType", "1");
                        requestMapData.put("token", MD5.getToken("/consumption/doPayment", requestMapData));
                        if (!TextUtils.isEmpty(couponid)) {
                            requestMapData.put("couponId", couponid);
                        }
                        new OrderPayMentModel(OrderPayActivity.this, requestMapData, WEIXIN_PAY);

                        break;
                    case 2://支付宝支付
                        requestMapData.put("paymentType", "4");
                        requestMapData.put("token", MD5.getToken("/consumption/doPayment", requestMapData));

                        if (!TextUtils.isEmpty(couponid)) {

                            requestMapData.put("couponId", couponid);
                        }
                        new OrderPayMentModel(OrderPayActivity.this, requestMapData, ALI_PAY);
                        break;
                    case 3:// 银联
                        requestMapData.put("paymentType", "2");
                        requestMapData.put("token", MD5.getToken("/consumption/doPayment", requestMapData));

                        if (!TextUtils.isEmpty(couponid)) {
                            requestMapData.put("couponId", couponid);
                        }
                        new OrderPayMentModel(OrderPayActivity.this, requestMapData, UNIT_CARD);
                        break;
                    case 4://余额
                        // A cached balance that is missing or does not parse counts as 0, so any
                        // positive amount is then treated as too much.
                        double zh;
                        try {
                            zh = Double.valueOf(UserData.getRemainMoney());
                        } catch (Exception e) {
                            zh = 0;
                        }
                        String payMoney = txtTotalCost.getText().toString().replace("¥", "");
                        if (TextUtils.isEmpty(payMoney)) {
                            break;
                        }
                        double dPay = Double.parseDouble(payMoney);
                        // For example, a cached balance of "50" against "¥65.0" gives 50 < 65,
                        // which shows the insufficient-balance dialog and sends nothing.
                        if (zh < dPay) {
                            isMoneyEnough();
                        } else {

                            CommonDialog dialog = new CommonDialog(OrderPayActivity.this);
                            dialog.setContent("确定用" + getResources().getString(R.string.app_name_alias)
                                    + "账户支付吗？");
                            dialog.setLeftButton("取消", null);
                            dialog.setRightButton("确定", new CommonDialog.CallBackListener() {
                                @Override
                                public void callBack() {
                                    requestMapData.put("paymentType", "0");
                                    requestMapData.put("token", MD5.getToken("/consumption/doPayment", requestMapData));

                                    if (!TextUtils.isEmpty(evcouponId)) {
                                        requestMapData.put("couponId", evcouponId);
                                    }
                                    new OrderPayMentModel(OrderPayActivity.this, requestMapData, ENRENTAL_PAY);
                                }

                            });
                            dialog.show();
                        }
                        break;
                    case 5://企业账户支付
                        // The company payment is sent only after confirmation, through
                        // payUseCompanyAccount with the current orderId.
                        CommonDialog dialog = new CommonDialog(OrderPayActivity.this);
                        dialog.setContent("确定用企业账户支付吗？");
                        dialog.setLeftButton("取消", null);
                        dialog.setRightButton("确定", new CommonDialog.CallBackListener() {
                            @Override
                            public void callBack() {
                                payUseCompanyAccount(orderId);
                            }


                        });
                        dialog.show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows an information dialog with a single button and sends no request.
     */
    private void isMoneyEnough() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContent("您当前的账户余额不足，请选择其他方式进行支付");
        dialog.setLeftButton("知道了", R.color.main_color_tip_green, null);
        dialog.show();
    }

    // ============================根据UserId获取用户余额==========================//
    private void getUserInfo(int actionId, String userId) {
        RequestMap requestMapData = new RequestMap();
        requestMapData.put("id", userId);
        requestMapData.put("token", MD5.getToken("/customer/findUser", requestMapData));

        new MemberManagermentModel(OrderPayActivity.this, requestMapData, actionId);

    }

    //=====================微信支付===========//
    private void payByWxchart(OrderPayMentBean weiPay) {
        // Stores the order id and a non-recharge flag in static MyApplication fields before the
        // WeChat client is opened.
        MyApplication.isCharge = false;
        MyApplication.orderID = orderId;
        OrderPayMentBean.DataEntity data = weiPay.getData();
        if (data != null) {
            String appid = data.getAppid();
            // The API is registered with the app id from the first reply only. Later payments
            // reuse this handle.
            if (api == null) {
                api = WXAPIFactory.createWXAPI(this, null);
                api.registerApp(appid);
            }
            // 微信支付所需的最低 API 版本
            boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
            if (isPaySupported) {
                String amount = data.getAmount();
                String nocestr = data.getNoncestr();
                String orderId = data.getOrderId();
                String orderSn = data.getOrderSn();// 单号
                String partnerid = data.getPartnerid();
                String prepayid = data.getPrepayid();
                String sign = data.getSign();
                String timestamp = data.getTimestamp();

                // The package value defaults to "Sign=WXPay" unless the server supplies one. The
                // other request fields are copied unchanged from the server reply.
                String package_ = "Sign=WXPay";
                if (!TextUtils.isEmpty(data.getWx_package())) {
                    package_ = data.getWx_package();
                }
                PayReq req = new PayReq();

                req.appId = appid;
                req.partnerId = partnerid;
                req.prepayId = prepayid;
                req.nonceStr = nocestr;
                req.timeStamp = timestamp;
                req.extData = "recharge";
                req.packageValue = package_;
                req.sign = sign;

                api.sendReq(req);
            } else {
                toast("请您下载支持支付的微信版本");
            }
        }
    }

    //=============支付宝=============//
    private void payByAli(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                //此处是支付宝SDK中提供的
                PayTask alipay = new PayTask(OrderPayActivity.this);// 获取支付宝支付管理器
                //此处orderInofo是请求支付列表接口获得的数据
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

    //支付宝支付结果处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // A status of "9000" counts as success: it toasts, opens the result screen
                    // with success and finishes. Any other status opens the result screen with
                    // failure and leaves this screen open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功");
                        EvrentalPaySucceedActivity.skipToSuccessPayActivity(OrderPayActivity.this, true, orderId);
                        finish();
                    } else {
                        EvrentalPaySucceedActivity.skipToSuccessPayActivity(OrderPayActivity.this, false, orderId);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //===================银联支付===============//
    private void payByUnionPay(String tn) {
        // Starts the UnionPay plugin activity with the tn from the payment reply.
        UPPayAssistEx.startPayByJAR(OrderPayActivity.this, PayActivity.class, null, null, tn, "00");
    }

    //=============企业支付=================//
    private void payUseCompanyAccount(String orderId) {
        // Calls the enterprise payment endpoint with only the order id. No coupon id is sent on
        // this path.
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("orderId", orderId);
        requestMap.put("token", MD5.getToken("/consumption/doPayment4Ent", requestMap));
        new PayCompanyModel(OrderPayActivity.this, requestMap, RELET_PAY_COMPANY_ORDER);
    }

    /**
     * Uses the same endpoint as setRegisterOrderModel, but this reply is parsed into
     * OrderDetailNewBean and arrives under R.layout.activity_order_detail_new.
     */
    private void setOrderDetailNewModel() {
        RequestMap requestMap=new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("orderId", orderId);
        requestMap.put("token", MD5.getToken("/order/getOrderDetail", requestMap));
        new SetOrderDetailNewModel(OrderPayActivity.this, requestMap,R.layout.activity_order_detail_new);
    }

    /**
     * Fills the order summary from the newer detail reply.
     */
    private void initData(OrderDetailNewBean.DataBean data) {

        String modelname = data.getModelname();
        String platenumber = data.getPlatenumber();
        // 公里的内容
        int milesDiscountCost = data.getMilesDiscountCost();
        int mileage = data.getMileage();
        // 里程减免
        if (isNotEmpty(String.valueOf(milesDiscountCost))) {
            // A non-zero mileage reduction appends a "reduced by N km" text to the mileage title.
            // Zero shows the title alone.
            if (milesDiscountCost != 0) {
                tv_item_gongli.setText(getResources().getString(R.string.total_mileage_km) + " " + getResources().getString(R.string.reduced_by_x_km,String.valueOf(milesDiscountCost)));
            } else {
                tv_item_gongli.setText(getResources().getString(R.string.total_mileage_km));
            }
        }
        if (isNotEmpty(String.valueOf(mileage))) {
            tv_gongli_num.setText(mileage+"");
        }

        // 夜间时段的内容
        orderstatus = data.getOrderstatus();
        double discountNightPrice = data.getDiscountNightPrice();
        double nightPrice = data.getNightPrice();
        if (isNotEmpty(String.valueOf(discountNightPrice)) && discountNightPrice != 0) {
            if (nightPrice != 0) {
                String startdata = String.valueOf(data.getNightStartTime());
                Log.e("ORD","startdata=================="+data.getNightStartTime());

                String enddata = String.valueOf(data.getNightEndTime());
                Log.e("ORD","enddata==============="+enddata);

            }
        }

        // 服务保障的内容
        orderinsurance_0 = data.getOrderinsurance_0();
        // A null list adds no insurance rows.
        if (orderinsurance_0 != null) {
            // Inflates one row for each insurance entry and appends it to ll_orderinsurance. When
            // the status is ALREADY_SCRAP, the cost shows ¥0.00.
            for (int i = 0; i < orderinsurance_0.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_orderinsurance, null);
                TextView tv_libao = (TextView) view.findViewById(R.id.tv_libao);
                ImageView iv_libao_pro = (ImageView)view.findViewById(R.id.iv_libao_pro);
                TextView tv_libao_cost = (TextView) view.findViewById(R.id.tv_libao_cost);

                String insurancename = orderinsurance_0.get(i).getInsurancename();
                double insurancemoney = orderinsurance_0.get(i).getInsurancemoney();
                // final so each row's click listener opens that row's own URL in WebActivity.
                final String insuranceUrl = orderinsurance_0.get(i).getInsuranceUrl();

                tv_libao.setText(insurancename);

                if (orderstatus == ALREADY_SCRAP) {
                    tv_libao_cost.setText("¥0.00");
                } else {
                    tv_libao_cost.setText("¥" + CommonUtil.toSecond(insurancemoney));
                }

                iv_libao_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebActivity.openWebView(OrderPayActivity.this,insuranceUrl);
                    }
                });

                ll_orderinsurance.addView(view);
            }
        }


        // 里程费用
        double mileageCost = data.getMileageCost();
        if (isNotEmpty(String.valueOf(mileageCost))) {
            tv_licheng_cost.setText("¥" + CommonUtil.toSecond(mileageCost));
        }
        //租车车型
        String serialName = data.getSerialName();
        if (isNotEmpty(serialName)) {
            tv_serialName.setText(serialName);
        }
        //下单日期
        long createdate = data.getCreatedate();
        if (isNotEmpty(String.valueOf(createdate))){
            // Each date arrives as a long and is formatted as "yyyy-MM-dd HH:mm:ss" through
            // CommonUtil.
            String date = CommonUtil.timeToDateStamp(String.valueOf(createdate), "yyyy-MM-dd HH:mm:ss");
            tv_xiadan_time.setText(date);
        }
        // 取车日期
        long planusingstartdate = data.getChargingstartdate();
        if (isNotEmpty(String.valueOf(planusingstartdate))){
            String date = CommonUtil.timeToDateStamp(String.valueOf(planusingstartdate), "yyyy-MM-dd HH:mm:ss");
            tv_quche_time.setText(date);
        }
        // 还车日期
        long returnvehicledate = data.getReturnvehicledate();
        if (isNotEmpty(String.valueOf(returnvehicledate))){
            String date = CommonUtil.timeToDateStamp(String.valueOf(returnvehicledate), "yyyy-MM-dd HH:mm:ss");
            tv_huanche_time.setText(date);
        }
        // 总计
        double orderprice = data.getOrderprice();
        if (isNotEmpty(String.valueOf(orderprice))){
            tv_zongji.setText("¥" + CommonUtil.toSecond(orderprice));
        }
        // 优惠
        double ordercostprice = data.getOrdercostprice();
        //实付
        double shifu = orderprice - ordercostprice;
        if (isNotEmpty(String.valueOf(ordercostprice))) {
            tv_shifu.setText("¥" + CommonUtil.toSecond(shifu));
            txtTotalCost.setText("¥" + CommonUtil.toSecond(shifu));
        }

        tv_youhui.setText("¥"+CommonUtil.toSecond(ordercostprice));
        tv_model_plate.setText(modelname + "/" + platenumber);
        // 已用时长
        int ordertime = data.getOrdertime();
        // A scrapped order shows a duration of 0 whatever ordertime holds.
        if (orderstatus == ALREADY_SCRAP){
            tv_time_num.setText("0");
        }else if (isNotEmpty(String.valueOf(ordertime))){
            tv_time_num.setText(ordertime+"");
        }

        //最低消费
        int minConsumptionType = data.getMinConsumptionType();
        // Type 0 hides the minimum-consumption row. 1 labels it as a start price and 2 as a
        // minimum consumption. Other values keep the layout's label.
        if (minConsumptionType == 0) {
            rl_zuidi.setVisibility(View.GONE);
        } else if (1 == minConsumptionType) {
            tv_xiaofei_type.setText("起步价");
        } else if (2 == minConsumptionType) {
            tv_xiaofei_type.setText("最低消费");
        }

        //时长费用
        double ordertimeprice = data.getOrdertimeprice();
        //最底消费
        double minConsumption = data.getMinConsumption();

        // The duration cost is zeroed for a scrapped order. The minimum-consumption amount is
        // always written, even when its row is hidden.
        if (orderstatus == ALREADY_SCRAP) {
            tv_shichang_cost.setText("¥0.00");
        } else {
            tv_shichang_cost.setText("¥" + CommonUtil.toSecond(ordertimeprice));
        }
        tv_zuidi_cost.setText("¥" + CommonUtil.toSecond(minConsumption));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        // The toolbar home arrow is handled by the menu manager instead of the default up
        // navigation.
        if (item.getItemId() == android.R.id.home) {
            isConsumed = true;
            mDrawMenuManager.onHomeItemSelected();
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    @Override
    protected void onDestroy() {
        // Releases the menu manager before the activity is torn down.
        mDrawMenuManager.clear();
        super.onDestroy();
    }
}
