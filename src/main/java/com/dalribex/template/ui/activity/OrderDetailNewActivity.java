/*
 * Shows the details of one rental order on a single screen. The screen is built from three
 * separate server replies for the orderId passed in the launch intent. onCreate inflates the
 * layout, binds every view once, then sends the order-detail, price-breakdown and review-status
 * requests. Each request carries an action id, and loadNetData uses that id to route the reply to
 * its handler. The order-detail reply drives initData, and the numeric orderstatus stored there
 * decides which blocks stay visible and whether costs show as zero. The review status is queried
 * again on every resume after the first, so the comment label stays current after returning from
 * the comment screen.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.OrderBean;
import com.dalribex.template.bean.OrderDetailNewBean;
import com.dalribex.template.bean.PriceDetailBean;
import com.dalribex.template.bean.SelectOrderReviewBean;
import com.dalribex.template.model.PriceDetailModel;
import com.dalribex.template.model.SetOrderDetailNewModel;
import com.dalribex.template.model.SetSelectOrderReviewModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.dialog.CommonDialog;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.List;

/**
 * Receives the three network replies through InterfaceLoadData and handles clicks on the
 * insurance, comment and phone rows through a single onClick.
 */
public class OrderDetailNewActivity extends BaseActivity implements InterfaceLoadData, View.OnClickListener {

    //等待取车
    private static final int WAIT_GET_CAR = 0;

    //已取车
    private static final int ALREADY_GET_CAR = 10;

    //已送车
    private static final int ALREADY_SEND_CAR = 20;

    //待支付
    private static final int WAIT_PAY = 30;

    //已经报废
    private static final int ALREADY_SCRAP = 40;

    //正常结束
    private static final int ALREADY_COMLETE = 50;

    /**
     * Most of these TextViews are filled by initData. All of them are looked up once in bindView
     * and keep their references for the life of the activity.
     */
    private TextView tv_orderdetail_mileage, tv_time_num, tv_orderdetail_model;
    private TextView tv_orderdetail_plate, tv_gongli_num, tv_quche_time, tv_huanche_time;
    private TextView tv_orderdetail_alltime, tv_cost_shifu, tv_orderdetail_status, tv_quxiao_time;
    private TextView tv_decost_presec, tv_decost_premil, tv_cost_presec, tv_cost_premil, tv_shichang_cost, tv_zuidi_cost;
    private TextView tv_decost_spctim, tv_cost_spctim, tv_xiadan_time;
    private TextView tv_decost_allday, tv_cost_allday, tv_serialName;
    private TextView tv_item_gongli, tv_licheng_cost, tv_quche_despace;
    /**
     * iv_back only closes the screen; iv_orderdetail_car gets the car image when the reply carries
     * a non-empty URL.
     */
    private ImageView iv_orderdetail_car, iv_back;
    private TextView tv_libao_cost, tv_wuyou_cost, tv_zongji, tv_youhui, tv_shifu;
    private TextView tv_night_startend;
    /**
     * ll_orderinsurance gets one inflated row per insurance entry. ll_night and ll_day are hidden
     * when their discounted price is missing or zero, and their final visibility decides whether
     * ll_tip_pay is shown.
     */
    private LinearLayout ll_orderinsurance, ll_night, ll_day;
    private LinearLayout ll_tip_pay;
    /**
     * Rewritten with the reviewed or pending label every time a review reply arrives.
     */
    private TextView is_comment;
    private TextView tv_quche_space, tv_huanche_space, tv_huanche_despace;
    private TextView tv_model_plate, tv_tehui;
    private RelativeLayout rl_my_comment;
    /**
     * rl_quxiao is hidden for orders in the returned, pending-payment and completed states, and is
     * left as laid out for every other status.
     */
    private RelativeLayout rl_quxiao, rl_woyao_baoxian;
    //各种布局
    private LinearLayout ll_huanche_location, ll_quche_location, ll_wancheng;
    private LinearLayout ll_orderdetail_phone, ll_tehui, ll_ordernew, ll_iscom;
    /**
     * Gets one row for each price log entry of type "0" in the price-detail reply.
     */
    private LinearLayout ll_price_detail;//总消费详情
    private TextView tv_call, tv_xiaofei_type, night_jianmian, day_jianmian;
    private ImageView iv_iszhe;
    private RelativeLayout rl_zuidi;

    /**
     * Read from the intent extras in onCreate. It is sent in all three requests and passed on to
     * the comment screen.
     */
    private String orderId;
    private TextView tv_title_top;
    /**
     * Holds the insurance list from the latest order-detail reply, which initData turns into rows.
     */
    private List<OrderDetailNewBean.DataBean.Orderinsurance0Bean> orderinsurance_0;
    /**
     * Set near the top of initData, before the insurance rows, duration and time cost are built,
     * because all three read it.
     */
    private int orderstatus;
    /**
     * True only between onCreate and the first onResume, so that first resume does not repeat the
     * review query onCreate already sent.
     */
    private boolean isOnCreate;
    /**
     * Review status text from the latest review reply. It stays null until that reply arrives, and
     * onClick hands it to the comment screen.
     */
    private String status;
    /**
     * Gets the tip text in the rate section whenever the discounted per-kilometre price is zero.
     */
    private TextView txtShowPriceTip;

    /**
     * Only defers to the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate only clears the flag. Any later resume, such as coming
        // back from the comment screen, queries the review status again so is_comment reflects a
        // review just written.
        if (isOnCreate) {
            isOnCreate = false;
        } else {
            setSelectOrderReviewModel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order here matters. setContentView must run before bindView because every lookup
        // goes through the activity content, and orderId must be read before the three requests
        // that send it.
        super.onCreate(savedInstanceState);
        isOnCreate = true;
        setContentView(R.layout.activity_order_detail_new);

        setToolBarVisible(View.GONE);
        bindView(null);
        // Assumes the intent carries extras with an orderId string; skipToActivity puts exactly
        // that extra.
        orderId = (String) getIntent().getExtras().get("orderId");

        //订单详情
        setOrderDetailNewModel();

        //总价详情
        getPriceDetail();

        //查询评价详情
        setSelectOrderReviewModel();
    }

    /**
     * 查询评价详情
     */
    private void setSelectOrderReviewModel() {
        // Asks for the order's review status. The token is computed from the endpoint path and the
        // map once orderid is in it, then added last. The action id R.id.rl_my_comment is what
        // loadNetData matches this reply against.
        RequestMap requestMap = new RequestMap();
        // Attaches a loading dialog to this activity while the request runs.
        requestMap.setShowNetDialog(this);
        requestMap.put("orderid", orderId);
        requestMap.put("token", MD5.getToken("/order/selectOrderReview", requestMap));
        new SetSelectOrderReviewModel(this, requestMap, R.id.rl_my_comment);
    }


    /**
     * 订单详情
     */
    private void setOrderDetailNewModel() {
        // Requests the full order record. The layout id of this screen serves as its action id in
        // loadNetData.
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("orderId", orderId);
        requestMap.put("token", MD5.getToken("/order/getOrderDetail", requestMap));
        new SetOrderDetailNewModel(this, requestMap, R.layout.activity_order_detail_new);
    }

    /**
     * 获取总价详情
     *
     */
    private void getPriceDetail() {
        // Requests the price breakdown. Unlike the other two requests, no loading dialog is
        // attached. The id of another layout, activity_total_consumption_list, is reused only as
        // the action id for routing the reply.
        RequestMap requestMap = new RequestMap();
        requestMap.put("orderId", orderId);
        requestMap.put("token", MD5.getToken("/order/getPriceDetail", requestMap));
        new PriceDetailModel(this, requestMap, R.layout.activity_total_consumption_list);
    }

    /**
     * Looks every view up on the activity content rather than on the view argument, which is why
     * onCreate passes null. It must run after setContentView, because findViewById returns null
     * before the layout is set.
     */
    @Override
    public void bindView(View view) {
        super.bindView(view);

        tv_title_top = (TextView) findViewById(R.id.tv_title_top);
        // Sets the title of the custom top bar, since onCreate hides the base toolbar.
        tv_title_top.setText(getString(R.string.text_order_detail));

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_orderdetail_car = (ImageView) findViewById(R.id.iv_orderdetail_car);
        tv_orderdetail_model = (TextView) findViewById(R.id.tv_orderdetail_model);
        tv_orderdetail_plate = (TextView) findViewById(R.id.tv_orderdetail_plate);
        tv_orderdetail_mileage = (TextView) findViewById(R.id.tv_orderdetail_mileage);
        tv_orderdetail_alltime = (TextView) findViewById(R.id.tv_orderdetail_alltime);
        tv_cost_shifu = (TextView) findViewById(R.id.tv_cost_shifu);
        tv_orderdetail_status = (TextView) findViewById(R.id.tv_orderdetail_status);

        //时间
        tv_decost_presec = (TextView) findViewById(R.id.tv_decost_presec);
        tv_decost_premil = (TextView) findViewById(R.id.tv_decost_premil);
        tv_cost_presec = (TextView) findViewById(R.id.tv_cost_presec);

        tv_decost_spctim = (TextView) findViewById(R.id.tv_decost_spctim);
        tv_cost_spctim = (TextView) findViewById(R.id.tv_cost_spctim);

        tv_decost_allday = (TextView) findViewById(R.id.tv_decost_allday);
        tv_cost_allday = (TextView) findViewById(R.id.tv_cost_allday);

        //总计详情
        tv_gongli_num = (TextView) findViewById(R.id.tv_gongli_num);
        tv_item_gongli = (TextView) findViewById(R.id.tv_item_gongli);
        tv_time_num = (TextView) findViewById(R.id.tv_time_num);
        tv_licheng_cost = (TextView) findViewById(R.id.tv_licheng_cost);
        tv_libao_cost = (TextView) findViewById(R.id.tv_libao_cost);
        tv_zongji = (TextView) findViewById(R.id.tv_zongji);
        tv_youhui = (TextView) findViewById(R.id.tv_youhui);
        tv_shifu = (TextView) findViewById(R.id.tv_shifu);

        tv_quche_space = (TextView) findViewById(R.id.tv_quche_space);
        tv_quche_despace = (TextView) findViewById(R.id.tv_quche_despace);
        tv_huanche_space = (TextView) findViewById(R.id.tv_huanche_space);
        tv_huanche_despace = (TextView) findViewById(R.id.tv_huanche_despace);
        tv_serialName = (TextView) findViewById(R.id.tv_serialName);
        tv_model_plate = (TextView) findViewById(R.id.tv_model_plate);
        tv_xiadan_time = (TextView) findViewById(R.id.tv_xiadan_time);
        tv_quche_time = (TextView) findViewById(R.id.tv_quche_time);
        tv_huanche_time = (TextView) findViewById(R.id.tv_huanche_time);

        rl_woyao_baoxian = (RelativeLayout) findViewById(R.id.rl_woyao_baoxian);
        rl_my_comment = (RelativeLayout) findViewById(R.id.rl_my_comment);
        ll_orderdetail_phone = (LinearLayout) findViewById(R.id.ll_orderdetail_phone);
        tv_night_startend = (TextView) findViewById(R.id.tv_night_startend);

        ll_iscom = (LinearLayout) findViewById(R.id.ll_iscom);

        ll_price_detail = (LinearLayout) findViewById(R.id.ll_price_detail);

        ll_orderinsurance = (LinearLayout) findViewById(R.id.ll_orderinsurance);
        ll_ordernew = (LinearLayout) findViewById(R.id.ll_ordernew);
        ll_night = (LinearLayout) findViewById(R.id.ll_night);
        ll_day = (LinearLayout) findViewById(R.id.ll_day);
        is_comment = (TextView) findViewById(R.id.is_comment);

        ll_huanche_location = (LinearLayout) findViewById(R.id.ll_huanche_location);
        ll_quche_location = (LinearLayout) findViewById(R.id.ll_quche_location);
        ll_wancheng = (LinearLayout) findViewById(R.id.ll_wancheng);
        //取消订单
        rl_quxiao = (RelativeLayout) findViewById(R.id.rl_quxiao);
        tv_quxiao_time = (TextView) findViewById(R.id.tv_quxiao_time);
        tv_shichang_cost = (TextView) findViewById(R.id.tv_shichang_cost);
        tv_zuidi_cost = (TextView) findViewById(R.id.tv_zuidi_cost);
        tv_call = (TextView) findViewById(R.id.tv_call);
        tv_xiaofei_type = (TextView) findViewById(R.id.tv_xiaofei_type);
        ll_tehui = (LinearLayout) findViewById(R.id.ll_tehui);

        iv_iszhe = (ImageView) findViewById(R.id.iv_iszhe);
        rl_zuidi = (RelativeLayout) findViewById(R.id.rl_zuidi);
        tv_tehui = (TextView) findViewById(R.id.tv_tehui);

        // These three rows share this activity's onClick, which tells them apart by comparing view
        // identity.
        rl_woyao_baoxian.setOnClickListener(this);
        rl_my_comment.setOnClickListener(this);
        ll_orderdetail_phone.setOnClickListener(this);

        night_jianmian = (TextView) findViewById(R.id.night_jianmian);
        day_jianmian = (TextView) findViewById(R.id.day_jianmian);

        txtShowPriceTip = (TextView) findViewById(R.id.txt_tip_pay);
        ll_tip_pay = (LinearLayout) findViewById(R.id.ll_tip_pay);

    }

    /**
     * Only defers to the base class.
     */
    @Override
    public void bindView() {
        super.bindView();
    }

    /**
     * Routes each reply by the action id its request was tagged with. An id that matches none of
     * the three branches is ignored.
     */
    @Override
    public void loadNetData(Object result, int actionId) {
        // Order detail: only a code of 10000, compared as text, fills the views and reveals
        // ll_ordernew. Any other code shows the reply's message as a toast and leaves the
        // container as laid out.
        if (actionId == R.layout.activity_order_detail_new) {
            OrderDetailNewBean orderDetailNewBean = (OrderDetailNewBean) result;
            if (String.valueOf(orderDetailNewBean.getCode()).equals("10000")) {
                OrderDetailNewBean.DataBean data = orderDetailNewBean.getData();
                initData(data);
                ll_ordernew.setVisibility(View.VISIBLE);
            } else {
                toast(orderDetailNewBean.getMessage());
            }
        } else if(actionId == R.layout.activity_total_consumption_list){
            PriceDetailBean detailBean= (PriceDetailBean) result;
            if (detailBean!=null&&"10000".equals(detailBean.getCode())){
                List<OrderBean.DataEntity.ListEntity.PriceLogEntity> logs=detailBean.getData();
                if (logs!=null&&logs.size()>0){
                    for (OrderBean.DataEntity.ListEntity.PriceLogEntity log : logs) {
                        // Only entries whose type is exactly "0" become rows. Null entries and all
                        // other types are skipped.
                        if (log!=null&&"0".equals(log.getType())){
                            View orderDetailView= LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_price_item,null);
                            TextView tvTypeText= (TextView) orderDetailView.findViewById(R.id.tv_typeText);
                            TextView tvMoney= (TextView) orderDetailView.findViewById(R.id.tv_money);
                            tvTypeText.setText(log.getTypeText());
                            // The amount starts at 0.0 and keeps that value when the money string
                            // is empty or unparsable. For example, "12.5" gives 12.5, while "abc"
                            // prints a stack trace and the row still shows the value formatted
                            // from 0.0.
                            double doubleMoney=0.0;
                            String money=log.getMoney();
                            if (!TextUtils.isEmpty(money)){
                                try {
                                    doubleMoney=Double.parseDouble(money);
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                }
                            }
                            tvMoney.setText("¥"+CommonUtil.toSecond(doubleMoney));
                            // Rows are appended after whatever ll_price_detail already holds.
                            // Nothing is cleared first, and getPriceDetail is only called from
                            // onCreate.
                            ll_price_detail.addView(orderDetailView);
                        }
                    }
                }
            }
        } else if (actionId == R.id.rl_my_comment){
            // Review status: the reply is cast without a null check, and a non-10000 code shows
            // the reply's message as a toast.
            SelectOrderReviewBean selectOrderReviewBean = (SelectOrderReviewBean)result;
            if(String.valueOf(selectOrderReviewBean.getCode()).equals("10000")){
                SelectOrderReviewBean.DataBean data = selectOrderReviewBean.getData();
                // Saved for onClick so the comment screen opens with the latest known status.
                status = data.getStatus();
                SelectOrderReviewBean.DataBean.OrderCommentBean orderCommentBean = data.getOrderComment();
                // The reviewed label needs all four conditions. For example, status reviewed with
                // a score of "0" still shows the pending label, as does a missing comment or an
                // empty score.
                if("已评价".equals(data.getStatus())
                        && orderCommentBean != null
                        && !TextUtils.isEmpty(orderCommentBean.getScore())
                        && !"0".equals(orderCommentBean.getScore())){
                    is_comment.setText("(已评价)");
                }else{
                    is_comment.setText("(待评价)");
                }

            }else{
                toast(selectOrderReviewBean.getMessage());
            }

        }

    }


    /**
     * Fills every order view from one detail record. Sections run top to bottom, and later ones
     * read state set earlier: orderstatus, modelname, platenumber, ordercostprice and the final
     * visibility of ll_night and ll_day.
     */
    private void initData(OrderDetailNewBean.DataBean data) {
        /**
         * 车图片
         */
        String strImageCar =data.getImgurl();
        // With an empty URL the image view keeps its layout default.
        if (isNotEmpty(strImageCar)) {
            CommonUtil.loadNetImageOption(strImageCar, iv_orderdetail_car,CommonUtil.OPTIONS_DEAFAULT);
        }

        //车型
        String modelname = data.getModelname();
        if (isNotEmpty(modelname)) {
            tv_orderdetail_model.setText(modelname);
        }

        //车牌
        String platenumber = data.getPlatenumber();
        if (isNotEmpty(platenumber)) {
            tv_orderdetail_plate.setText(platenumber);
        }

        //总里程
        int milesDiscountCost = data.getMilesDiscountCost();//减免的里程
        int mileage = data.getMileage();//实际行驶里程

        // The mileage label gains the reduced-by note only when the waiver is non-zero.
        if(isNotEmpty(String.valueOf(milesDiscountCost)) && milesDiscountCost != 0){
            tv_item_gongli.setText(getResources().getString(R.string.total_mileage_km)+" "+getResources().getString(R.string.reduced_by_x_km,String.valueOf(milesDiscountCost)));
        }else{
            tv_item_gongli.setText(getResources().getString(R.string.total_mileage_km));
        }

        if (isNotEmpty(String.valueOf(mileage))) {
            // The two ints are added before the string is appended because Java evaluates left to
            // right. For example, mileage 30 and waiver 5 show as "35公里" in the header, while
            // tv_gongli_num shows 30.
            tv_orderdetail_mileage.setText(mileage+ milesDiscountCost+"公里");
            tv_gongli_num.setText(mileage + "");
        }

        //实付总计
        double ordercostprice = data.getOrdercostprice();
        if (isNotEmpty(String.valueOf(ordercostprice))) {
            tv_cost_shifu.setText("¥" + CommonUtil.toSecond(ordercostprice));
            tv_shifu.setText("¥" + CommonUtil.toSecond(ordercostprice));
        }

        //订单状态:
        //等待取车=0
        //已取车（行程开始）=10
        //已还车（行程结束）=20
        //待支付=30
        //已取消=40
        //完成=50
        orderstatus = data.getOrderstatus();
        // Status 10 and status 0 change nothing, so those orders keep the layout's default
        // visibility and status text.
        if (!TextUtils.isEmpty(String.valueOf(orderstatus))) {
            switch (orderstatus) {
                case ALREADY_GET_CAR:
                    //已取车（行程开始）=10
                    break;
                // Status 20 has no break and falls through to the pending-payment case, giving
                // both the same display.
                case ALREADY_SEND_CAR:
                    //已还车（行程结束）=20，与待支付显示相同
                case WAIT_PAY:
                    //待支付=30
                    ll_iscom.setVisibility(View.GONE);
                    rl_quxiao.setVisibility(View.GONE);
                    tv_orderdetail_status.setText("待支付");
                    break;
                // Cancelled orders lose the completion, pick-up and return blocks and show the
                // cancel time taken from the return date. ll_iscom ends hidden, because its last
                // assignment in this case is GONE.
                case ALREADY_SCRAP:
                    //已取消=40
                    ll_wancheng.setVisibility(View.GONE);
                    ll_quche_location.setVisibility(View.GONE);
                    ll_huanche_location.setVisibility(View.GONE);
                    ll_iscom.setVisibility(View.VISIBLE);
                    tv_orderdetail_status.setText("已取消");
                    /**
                     * 取消时间
                     */
                    long modifyDate = data.getReturnvehicledate();
                    if (isNotEmpty(String.valueOf(modifyDate))) {
                        String date = CommonUtil.timeToDateStamp(String.valueOf(modifyDate), "yyyy-MM-dd HH:mm:ss");
                        tv_quxiao_time.setText(date);
                    }
                    ll_iscom.setVisibility(View.GONE);
                    break;

                // Completed orders show the comment row and hide the cancel row.
                case ALREADY_COMLETE:
                    //完成=50
                    ll_iscom.setVisibility(View.VISIBLE);
                    rl_quxiao.setVisibility(View.GONE);
                    tv_orderdetail_status.setText("已完成");
                    break;

                case WAIT_GET_CAR:
                    //等待取车=0
                    break;

            }
        }

        //时间价格
        //---原价--限时---折扣后的价格--原价--公里--折扣后的价格
        double discountminmoney =data.getDiscountminmoney();//分钟折扣价
        double discountmileagemoney = data.getDiscountmileagemoney();//公里折扣价
        double minutemoney = data.getMinutemoney();//分钟价格
        double mileagemoney = data.getMileagemoney();//公里价格

        if (isNotEmpty(String.valueOf(minutemoney)) && isNotEmpty(String.valueOf(mileagemoney))) {
            // The strike-through is set before branching, so any original rate written into
            // tv_cost_presec appears crossed out.
            tv_cost_presec.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线
            // The branches compare each original rate with its discounted rate by exact double
            // equality. The four combinations decide which lines carry original and discounted
            // prices.
            if (minutemoney == discountminmoney) {
                if(mileagemoney == discountmileagemoney){
                    // Neither rate is discounted, so the crossed-out original line is hidden and
                    // the plain rates go into the discounted-price views.
                    tv_cost_presec.setVisibility(View.GONE);
                    if (0.0 == discountmileagemoney) {
                        tv_decost_premil.setVisibility(View.GONE);
                        txtShowPriceTip.setText("以下仅限时长费优惠封顶");
                    }else{
                        tv_decost_premil.setText("¥" + CommonUtil.toSecond(mileagemoney) + "/公里");
                    }
                    if (0.0 == discountminmoney) {
                        tv_decost_presec.setVisibility(View.GONE);
                    }else{
                        tv_decost_presec.setText("¥" + CommonUtil.toSecond(minutemoney) + "/分钟");
                    }
                }else{
                    if (0.0 == discountmileagemoney) {
                        tv_decost_premil.setVisibility(View.GONE);
                        txtShowPriceTip.setText("以下仅限时长费优惠封顶");
                    }else{
                        tv_cost_presec.setText("¥" + CommonUtil.toSecond(mileagemoney) + "/公里");
                        tv_decost_premil.setText("¥" + CommonUtil.toSecond(discountmileagemoney) + "/公里");
                    }
                    if (0.0 == discountminmoney) {
                        tv_decost_presec.setVisibility(View.GONE);
                    }else{
                        tv_decost_presec.setText("¥" + CommonUtil.toSecond(minutemoney) + "/分钟");
                    }
                }

            } else {
                // Only the minute rate is discounted. For example, minute 1.0 against 0.5 and
                // mileage 2.0 against 2.0 put the crossed-out 1.0 per minute in tv_cost_presec,
                // 0.5 per minute in tv_decost_presec, and 2.0 per km in tv_decost_premil.
                if(mileagemoney == discountmileagemoney){
                    if (0.0 == discountminmoney) {
                        tv_decost_presec.setVisibility(View.GONE);
                    }else{
                        tv_cost_presec.setText("¥" + CommonUtil.toSecond(minutemoney) + "/分钟");
                        tv_decost_presec.setText("¥" + CommonUtil.toSecond(discountminmoney) + "/分钟");
                    }
                    if (0.0 == discountmileagemoney) {
                        tv_decost_premil.setVisibility(View.GONE);
                        txtShowPriceTip.setText("以下仅限时长费优惠封顶");
                    }else{
                        tv_decost_premil.setText("¥" + CommonUtil.toSecond(mileagemoney) + "/公里");
                    }
                }else{
                    // Both rates are discounted. The crossed-out line first carries both
                    // originals, then the checks below overwrite or hide lines when either
                    // discounted rate is zero.
                    tv_cost_presec.setText("¥" + CommonUtil.toSecond(minutemoney) + "/分钟"
                            + "¥" + CommonUtil.toSecond(mileagemoney) + "/公里");
                    tv_decost_presec.setText("¥" + CommonUtil.toSecond(discountminmoney) + "/分钟");
                    tv_decost_premil.setText("¥" + CommonUtil.toSecond(discountmileagemoney) + "/公里");
                    if (0.0 == discountminmoney) {
                        // Both discounted rates are zero: the tip text is set, both discounted
                        // lines are hidden, and the crossed-out line keeps both originals.
                        if(0.0 == discountmileagemoney){
                            txtShowPriceTip.setText("以下仅限时长费优惠封顶");
                            tv_decost_presec.setVisibility(View.GONE);
                            tv_decost_premil.setVisibility(View.GONE);
                        }else{
                            tv_decost_presec.setVisibility(View.GONE);
                            tv_cost_presec.setText("¥" + CommonUtil.toSecond(mileagemoney) + "/公里");
                            tv_decost_premil.setText("¥" + CommonUtil.toSecond(discountmileagemoney) + "/公里");
                        }
                    }else{
                        if(0.0 == discountmileagemoney){
                            txtShowPriceTip.setText("以下仅限时长费优惠封顶");
                            tv_decost_premil.setVisibility(View.GONE);
                            tv_cost_presec.setText("¥" + CommonUtil.toSecond(minutemoney) + "/分钟");
                            tv_decost_presec.setText("¥" + CommonUtil.toSecond(discountminmoney) + "/分钟");
                        }else{
                            tv_cost_presec.setText("¥" + CommonUtil.toSecond(minutemoney) + "/分钟"
                                    + "¥" + CommonUtil.toSecond(mileagemoney) + "/公里");
                            tv_decost_presec.setText("¥" + CommonUtil.toSecond(discountminmoney) + "/分钟");
                            tv_decost_premil.setText("¥" + CommonUtil.toSecond(discountmileagemoney) + "/公里");
                        }
                    }
                }
            }
        }

        // This checks the text, not the visibility. If no branch wrote tv_cost_presec and its
        // layout text is empty, iv_iszhe switches to the yuan drawable.
        if ("".equals(tv_cost_presec.getText().toString())) {
            iv_iszhe.setImageResource(R.drawable.yuan);
        }


        //限时---折扣后的价格--原价
        double discountNightPrice = data.getDiscountNightPrice();//折扣后的时间价格
        double nightPrice = data.getNightPrice();//时间原价
        // The night row is kept only when both night prices are non-zero. The hours are shown as
        // start to next-day end, so a start of 22 and an end of 6 read "22:00-次日6:00".
        if (isNotEmpty(String.valueOf(discountNightPrice)) && 0d != discountNightPrice && 0d != nightPrice) {
            tv_decost_spctim.setText("¥" + CommonUtil.toSecond(discountNightPrice));
            //起始时间（小时）
            String startdata = String.valueOf(data.getNightStartTime());
            // Logs the raw night start and end hours at error level under the tag ORD.
            Log.e("ORD","startdata=================="+data.getNightStartTime());
            //结束时间
            String enddata = String.valueOf(data.getNightEndTime());
            Log.e("ORD","enddata==============="+enddata);
            tv_night_startend.setText(startdata + ":00-次日" + enddata + ":00");
        }else{
            ll_night.setVisibility(View.GONE);
        }

        // The original night price is shown crossed out only when it differs from the discounted
        // one; when they are equal the original is hidden.
        if (isNotEmpty(String.valueOf(nightPrice))) {
            if (discountNightPrice != nightPrice) {
                tv_cost_spctim.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线
                tv_cost_spctim.setText("¥" + CommonUtil.toSecond(nightPrice));
            } else {
                tv_cost_spctim.setVisibility(View.GONE);
            }
        }


        // The night mileage waiver label is set only for a non-empty value other than "0";
        // otherwise it keeps the layout text.
        if (!TextUtils.isEmpty(data.getNightMilesDiscount()) && !"0".equals(data.getNightMilesDiscount())) {
            night_jianmian.setText("减免" + data.getNightMilesDiscount() + "公里");
        }


        //保险部分
        orderinsurance_0 = data.getOrderinsurance_0();
        // A null list means the reply has no insurance rows, so nothing is added.
        if (orderinsurance_0 != null) {
            // Each insurance entry inflates its own row with no parent and is then appended to
            // ll_orderinsurance.
            for (int i = 0; i < orderinsurance_0.size(); i++) {
                View orderDetailView = LayoutInflater.from(this).inflate(R.layout.item_orderinsurance, null);
                TextView tv_libao = (TextView) orderDetailView.findViewById(R.id.tv_libao);
                ImageView iv_libao_pro = (ImageView) orderDetailView.findViewById(R.id.iv_libao_pro);
                TextView tv_libao_cost = (TextView) orderDetailView.findViewById(R.id.tv_libao_cost);
                String insurancename = orderinsurance_0.get(i).getInsurancename();
                double insurancemoney = orderinsurance_0.get(i).getInsurancemoney();
                // Copied into a final local per iteration, so each row's info icon opens its own
                // URL in WebActivity.
                final String insuranceUrl = orderinsurance_0.get(i).getInsuranceUrl();
                tv_libao.setText(insurancename);
                // Cancelled orders show 0.00 for every insurance row whatever the entry's amount.
                // This relies on orderstatus having been set earlier in this method.
                if (orderstatus == ALREADY_SCRAP) {
                    tv_libao_cost.setText("¥" + "0.00");
                } else {
                    tv_libao_cost.setText("¥" + CommonUtil.toSecond(insurancemoney));
                }
                iv_libao_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebActivity.openWebView(OrderDetailNewActivity.this,insuranceUrl);
                    }
                });
                ll_orderinsurance.addView(orderDetailView);
            }
        }


        //整天价格
        //---原价--限时---折扣后的价格--原价--公里--折扣后的价格
        double dayPrice = data.getDayPrice();
        double discountDayPrice = data.getDiscountDayPrice();

        if (isNotEmpty(String.valueOf(discountDayPrice)) && 0d != discountDayPrice && 0d != dayPrice) {
            tv_decost_allday.setText("¥" + CommonUtil.toSecond(discountDayPrice));
        }else{
            ll_day.setVisibility(View.GONE);
        }

        if (isNotEmpty(String.valueOf(dayPrice))) {
            if (dayPrice != discountDayPrice) {
                tv_cost_allday.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线
                tv_cost_allday.setText("¥" + CommonUtil.toSecond(dayPrice));
            } else {
                tv_cost_allday.setVisibility(View.GONE);
            }
        }

        // The day mileage waiver label is set only for a non-empty value other than "0".
        if (!TextUtils.isEmpty(data.getDayMilesDiscount()) && !"0".equals(data.getDayMilesDiscount())) {
            day_jianmian.setText("减免" + data.getDayMilesDiscount() + "公里");
        }


        /**
         * 里程费
         * */

        double mileageCost = data.getMileageCost();
        // Mileage cost goes only to the summary line.
        if (isNotEmpty(String.valueOf(mileageCost))) {
            tv_licheng_cost.setText("¥" + CommonUtil.toSecond(mileageCost));
        }

        /**
         * 取还车网点
         */

        String rentBranch = data.getRentBranch();
        // Each of the four branch and position fields falls back to "--" when empty, so stale
        // layout text never shows.
        if (isNotEmpty(rentBranch)) {
            tv_quche_space.setText(rentBranch);
        } else {
            tv_quche_space.setText("--");
        }

        String rentPosition = data.getRentPosition();
        if (isNotEmpty(rentPosition)) {
            tv_quche_despace.setText(rentPosition);
        } else {
            tv_quche_despace.setText("--");
        }

        String returnBranch = data.getReturnBranch();
        if (isNotEmpty(returnBranch)) {
            tv_huanche_space.setText(returnBranch);
        } else {
            tv_huanche_space.setText("--");
        }

        String returnPosition = data.getReturnPosition();
        if (isNotEmpty(returnPosition)) {
            tv_huanche_despace.setText(returnPosition);
        } else {
            tv_huanche_despace.setText("--");
        }

        /**
         * 车型
         */
        String serialName = data.getSerialName();
        if (isNotEmpty(serialName)) {
            tv_serialName.setText(serialName);
        }

        /**
         * 下单时间
         */
        long createdate = data.getCreatedate();
        // Creation, start and return times are all formatted through the same pattern by
        // CommonUtil.timeToDateStamp.
        if (isNotEmpty(String.valueOf(createdate))) {
            String date = CommonUtil.timeToDateStamp(String.valueOf(createdate), "yyyy-MM-dd HH:mm:ss");
            tv_xiadan_time.setText(date);
        }


        /**
         * 确认取车（费用开始计算）【用车时间】
         */
        long planusingstartdate = data.getChargingstartdate();
        if (isNotEmpty(String.valueOf(planusingstartdate))) {
            String date = CommonUtil.timeToDateStamp(String.valueOf(planusingstartdate), "yyyy-MM-dd HH:mm:ss");
            tv_quche_time.setText(date);
        }


        /**
         * 完成（还车时间）
         */

        long returnvehicledate = data.getReturnvehicledate();
        if (isNotEmpty(String.valueOf(returnvehicledate))) {
            String date = CommonUtil.timeToDateStamp(String.valueOf(returnvehicledate), "yyyy-MM-dd HH:mm:ss");
            tv_huanche_time.setText(date);
        }


        /**
         * 总计：
         */
        double orderprice = data.getOrderprice();
        if (isNotEmpty(String.valueOf(orderprice))) {
            tv_zongji.setText("¥" + CommonUtil.toSecond(orderprice));
        }

        /**
         * 优惠
         */
        double youhui = orderprice - ordercostprice;
        tv_youhui.setText("¥" + CommonUtil.toSecond(youhui));


        // Joins model and plate with a slash, without the empty checks used where they were set
        // individually.
        tv_model_plate.setText(modelname + "/" + platenumber);

        /**
         * 时长
         */
        int ordertime = data.getOrdertime();

        // Cancelled orders show 0 for both duration views.
        if (orderstatus == ALREADY_SCRAP) {
            tv_orderdetail_alltime.setText("0");
            tv_time_num.setText("0");
        } else {
            if (isNotEmpty(String.valueOf(ordertime))) {
                // The header shows the value formatted by CommonUtil.secondtohour, while the
                // summary shows the raw ordertime number.
                String secondtohour = CommonUtil.secondtohour(ordertime);
                tv_orderdetail_alltime.setText(secondtohour + "");
                tv_time_num.setText(ordertime + "");
            }
        }


        /**
         * 最低消费
         */
        int minConsumptionType = data.getMinConsumptionType();
        // Type 0 hides the minimum-charge row, and types 1 and 2 choose its label. Any other value
        // keeps the layout label.
        if (minConsumptionType == 0) {
            rl_zuidi.setVisibility(View.GONE);
        } else if (1 == minConsumptionType) {
            tv_xiaofei_type.setText("起步价");
        } else if (2 == minConsumptionType) {
            tv_xiaofei_type.setText("最低消费");
        }

        double ordertimeprice = data.getOrdertimeprice();

        double minConsumption = data.getMinConsumption();
        // Cancelled orders show 0.00 for the time cost, while the minimum charge is shown in every
        // case.
        if (orderstatus == ALREADY_SCRAP) {
            tv_shichang_cost.setText("¥" + "0.00");
        } else {
            tv_shichang_cost.setText("¥" + CommonUtil.toSecond(ordertimeprice));

        }
        tv_zuidi_cost.setText("¥" + CommonUtil.toSecond(minConsumption));
        // The hotline shown here comes from UserData.getHotLine, not from the version-info key
        // that callPhone dials.
        tv_call.setText("客服热线：" + UserData.getHotLine());

        /**
         * 活动
         */
        int isevent = data.getIsevent();//非0表示有活动
        String discountTime = data.getDiscountTime();

        // The promotion row shows only when isevent is non-zero and discountTime is non-empty and
        // not "0". For example, isevent 1 with discountTime "0" keeps it hidden.
        if (isevent == 0) {
            ll_tehui.setVisibility(View.GONE);
        } else {
            if (isNotEmpty(discountTime) && !"0".equals(discountTime)) {
                ll_tehui.setVisibility(View.VISIBLE);
            }else{
                ll_tehui.setVisibility(View.GONE);
            }

        }

        // The promotion text is written whenever discountTime is non-empty, even if the row was
        // hidden just above.
        if (isNotEmpty(discountTime)) {
            tv_tehui.setText("用车减免" + discountTime + "分钟时长费用");
        }

        // Must run after both the night and day sections. The payment tip appears when at least
        // one of those two rows survived.
        if(ll_night.getVisibility() == View.VISIBLE || ll_day.getVisibility() == View.VISIBLE){
            ll_tip_pay.setVisibility(View.VISIBLE);
        }else{
            ll_tip_pay.setVisibility(View.GONE);
        }
    }


    /**
     * Starts this screen for one order. The orderId extra put here is the value onCreate reads.
     */
    public static final void skipToActivity(Activity activity, String orderId, boolean isShowHoverLayer) {
        Intent intent = new Intent(activity, OrderDetailNewActivity.class);
        intent.putExtra("orderId",orderId);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Opens the insurance screen.
        if(v == rl_woyao_baoxian){//我要投保
            gotoActivity(BaoXianActivity.class);
        }else if(v == rl_my_comment){//我的评价
            // Passes the status from the latest review reply, which is still null if that reply
            // has not arrived yet.
            CommentActivity.skipToCommentActivity(this,orderId,status,"");
        }else if(v == ll_orderdetail_phone){
            // Opens the confirmation dialog for the support line.
            callPhone();
        }
    }

    private void callPhone() {
        // Asks before dialling. The cancel button has no action, and the dial button opens the
        // phone's dialer.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContent("拨打客服热线 : "+UserData.getVersionInfoMsg("customerHotline"));
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("拨打", ()->{
            try {
                // ACTION_DIAL only pre-fills the dialer with the number, so the user still places
                // the call. If starting it throws, a toast asks the user to dial manually.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + UserData.getVersionInfoMsg("customerHotline")));
                startActivity(intent);
            } catch (Exception e) {
                toast("请手动拨打客服电话！");
        }});
        dialog.show();
    }

}
