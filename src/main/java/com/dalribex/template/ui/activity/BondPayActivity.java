/*
 * Lets the user pay the deposit amount held in cached version info, by WeChat or Alipay. Tapping
 * an icon sets payWay, and tapping pay checks the network and the login before pay() sends
 * customerId, the deposit amount and payWay to BondPayModel. loadNetData then handles the order
 * under an id that matches that payment type. A WeChat order becomes a PayReq sent through the
 * WeChat API. An Alipay order string is paid on a worker thread, and its result returns through
 * mHandler, which opens the success screen on status 9000.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.OrderPayMentBean;
import com.dalribex.template.bean.PayResult;
import com.dalribex.template.model.BondPayModel;
import com.dalribex.template.userdata.UserData;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.Map;

/**
 * 保证金缴纳页面
 */
public class BondPayActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {
    // UI声明
    private ImageView back;//左侧返回
    private TextView topTitle;//title
    private TextView TxtBondBg;//提交订单上的保证金金额
    private Button btnPay;//立即缴纳
    private ImageView imgWeiChat;//第一个按钮
    private ImageView imgZhifubao;// 第二个按钮
    private TextView txtBaozhengJine;// 保证金额
    private TextView txtBaozhengJinTime;// 退款时间

    /**
     * Only 1 and 4 are ever assigned. The same value is sent as paymentType and passed to the
     * model, so loadNetData's cases must keep matching it.
     */
    private int payWay = 1;//默认支付方式：1微信，4支付宝

    /**
     * WeChat API handle. It stays null until the first WeChat order arrives and is reused after
     * that.
     */
    private IWXAPI api;

    /**
     * Tags messages from the Alipay worker thread. handleMessage ignores any other what value.
     */
    private final int SDK_PAY_FLAG = 1;

    /**
     * 处理支付结果回调
     */
    private Handler mHandler = new Handler() {
        // The Handler is built with the looper of the thread that creates the activity. This
        // therefore runs on the UI thread and may start activities and show toasts, even though
        // the result comes from the payment thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        gotoActivity(BondPaySucessActivity.class);
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表支付失败
                        toast("付款失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bond_pay);
        setToolBarVisible(View.GONE);
        bindView(null);
        Log.e("BondPayActivity", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("BondPayActivity", "onResume");
        // Redraws both icons from payWay whenever the screen comes back, so exactly one option
        // appears selected. Because payWay starts at 1, WeChat is selected on first show.
        if (payWay == 1) {
            cleanCheck();
            imgWeiChat.setImageResource(R.drawable.icon_selected);
        } else if (payWay == 4) {
            cleanCheck();
            imgZhifubao.setImageResource(R.drawable.icon_selected);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("BondPayActivity", "onRestart");

    }


    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.text_user_boud));

        txtBaozhengJine = (TextView) findViewById(R.id.txt_baozhengjine);
        // The amount and the refund days come from the cached keys deposit and cancelDepositDays.
        // The same deposit value is what pay() later charges.
        txtBaozhengJine.setText(UserData.getVersionInfoMsg("deposit") + "元");

        txtBaozhengJinTime = (TextView) findViewById(R.id.txt_baozhengjin_shijian);
        txtBaozhengJinTime.setText(UserData.getVersionInfoMsg("cancelDepositDays"));

        TxtBondBg = (TextView) findViewById(R.id.txt_bond_bg);
        TxtBondBg.setText("¥" + UserData.getVersionInfoMsg("deposit"));

        btnPay = (Button) findViewById(R.id.tv_pay_boud);
        btnPay.setOnClickListener(this);

        imgWeiChat = (ImageView) findViewById(R.id.img_pay_type_weixin);
        imgWeiChat.setOnClickListener(this);

        imgZhifubao = (ImageView) findViewById(R.id.img_pay_type_zhifubao);
        imgZhifubao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == btnPay) {
            // Without a network only a toast is shown and no order is requested.
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.comm_net_unavailable);
            } else {
                onPay();
            }

        } else if (v == imgWeiChat) {
            // Clearing both icons first keeps the two options mutually exclusive.
            cleanCheck();
            payWay = 1;
            imgWeiChat.setImageResource(R.drawable.icon_selected);
        } else if (v == imgZhifubao) {
            cleanCheck();
            payWay = 4;
            imgZhifubao.setImageResource(R.drawable.icon_selected);
        }

    }

    private void cleanCheck() {
        imgWeiChat.setImageResource(R.drawable.icon_unselected);
        imgZhifubao.setImageResource(R.drawable.icon_unselected);
    }

    public void onPay() {
        String customerId = UserData.getUserID();
        // A stored user id of -1 is treated as logged out and sends the user to LoginActivity
        // instead of paying.
        if (TextUtils.equals(customerId, "-1")) {
            gotoActivity(LoginActivity.class);
        } else {
            if (payWay == 1) {
                pay(1, customerId);//微信
            } else if (payWay == 4) {
                pay(4, customerId);//支付宝

            }
        }

    }

    private void pay(int type, String customerId) {
        Log.i("sssaaaasss2", "type-" + type + "-customerId-" + customerId);
        String fee = UserData.getVersionInfoMsg("deposit");
        // A deposit of "0" ends here silently, with no request and no toast.
        if (fee.equals("0")) {//金额为0不能充值
            return;
        }

        RequestMap map = new RequestMap();
        map.setShowNetDialog(this);
        map.put("customerId", customerId);
        map.put("orderPrice", fee);
        map.put("paymentType", String.valueOf(type));//支付方式 1微信 ，4支付宝
        // The model is created only to send the request. The type goes in as its third argument,
        // and loadNetData's switch expects to receive the same value back as id.
        new BondPayModel(this, map, type);
    }

    @Override
    public void loadNetData(Object dataObj, int id) {
        switch (id) {
            case 1:
                OrderPayMentBean weiPay = (OrderPayMentBean) dataObj;
                // Code 10000 means an order was issued and 10001 shows the server's message. Any
                // other code, or an id other than 1 or 4, is ignored without feedback.
                if (TextUtils.equals(weiPay.getCode(), "10000")) {
                    Log.i("sssaaaasss2", "loadNetData-success");
                    OrderPayMentBean.DataEntity data = weiPay.getData();
                    // A success code with no data block is reported as a data error, and no
                    // payment is attempted.
                    if (data == null) {
                        toast("数据错误");
                        return;
                    }
                    Log.i("sssaaaasss2", "loadNetData-payByWechat(data);");
                    payByWechat(data);
                } else if (TextUtils.equals(weiPay.getCode(), "10001")) {
                    toast(weiPay.getMessage());
                }
                break;
            case 4:
                OrderPayMentBean aliPay = (OrderPayMentBean) dataObj;
                if (TextUtils.equals(aliPay.getCode(), "10000")) {
                    OrderPayMentBean.DataEntity data = aliPay.getData();
                    if (data == null) {
                        toast("数据错误");
                        return;
                    }
                    payByAli(data);
                } else if (TextUtils.equals(aliPay.getCode(), "10001")) {
                    toast(aliPay.getMessage());
                }
                break;
        }
    }

    private void payByWechat(final OrderPayMentBean.DataEntity data) {
        String appId = data.getAppid();
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, null);
            // Registration happens only when api is first created. A later order carrying a
            // different appid still uses this registration.
            api.registerApp(appId);
            Log.i("sssaaaasss2", "payByWechat-api.registerApp(appid);--" + appId);

        }
        // 微信客户端支持支付的最低 SDK 版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // Below the required client version nothing is sent, and the user is asked to install a
        // newer WeChat.
        if (isPaySupported) {
            data.getAmount();
            String nonceStr = data.getNoncestr();
            data.getOrderId();
            data.getOrderSn();
            String partnerId = data.getPartnerid();
            String prepayId = data.getPrepayid();

            String sign = data.getSign();
            String timeStamp = data.getTimestamp();
            // Falls back to the fixed package value Sign=WXPay unless the server supplies
            // wx_package.
            String packageStr = "Sign=WXPay";
            if (!TextUtils.isEmpty(data.getWx_package())) {
                packageStr = data.getWx_package();
            }

            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.extData = "recharge";
            req.packageValue = packageStr;
            req.sign = sign;

            api.sendReq(req);
            Log.i("sssaaaasss2", "payByWechat-req.appId-" + appId
                    + "-req.partnerId-" + req.partnerId
                    + "-req.prepayId-" + req.prepayId
                    + "-req.nonceStr-" + req.nonceStr
                    + "-req.timeStamp-" + req.timeStamp
                    + "-packageStr-" + packageStr);

            // The static flag is set only after a request has been sent, never on the
            // unsupported-version path.
            MyApplication.isBondPay = true;
        } else {
            toast("请您下载支持充值的微信版本");
        }
    }

    private void payByAli(final OrderPayMentBean.DataEntity data) {
        // For Alipay, the sign field holds the complete signed order string that payV2 consumes.
        // An empty one fails at once with a toast.
        final String orderInfo = data.getSign();
        if (TextUtils.isEmpty(orderInfo)) {
            toast("付款失败");
        } else {
            // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
            // is posted to mHandler instead of touching any views here.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(BondPayActivity.this);
                    // The true argument asks the SDK to show its loading indicator while paying.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = mHandler.obtainMessage();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }
}
