/*
 * Runs the account balance and recharge screen. Each time it resumes, it asks the server for the
 * balance and six preset recharge tiers, fills six tiles with them and selects the first tile. The
 * user picks a tile or types a custom amount in a popup dialog, then picks WeChat or Alipay. The
 * pay button goes through onPay and pay to send an order request whose request id equals the
 * payment type, so loadNetData can pass the reply to payByWechat or payByAli. The fields flag,
 * payWay and dataBean carry the current choice and the loaded tiers between clicks, server replies
 * and order building.
 */
package com.dalribex.template.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.OrderPayMentBean;
import com.dalribex.template.bean.PayResult;
import com.dalribex.template.bean.RechargeBean;
import com.dalribex.template.model.AccountInfoModel;
import com.dalribex.template.model.MemberPayModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.dialog.CommonDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class is itself the click listener for every view bound in bindView, and the callback target
 * for both server models. loadNetData receives each reply and tells them apart by request id.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {

    private ImageView back, weixin, zhifubao;
    private TextView txtRechargePro, topTitle, topTitleRight;
    private Button btnPay;

    private TextView totalMoney;
    private LinearLayout llOne, llTwo, llThree, llFour, llFive, llSix;
    private TextView recOne, recTwo, recThree, recFour, recFive, recSix;
    private TextView preOne, preTwo, preThree, preFour, preFive, preSix;
    /**
     * Holds the last successful account-info reply. It stays null until the first load succeeds,
     * and pay sends no order while it is null or its tier list is empty, even for a custom amount.
     */
    private RechargeBean.DataBean dataBean;

    /**
     * 交纳保证金
     */
    private TextView txtBondStatus, txtLookBond;
    /**
     * This container and the text view below form the custom-amount box. The text view only shows
     * the value; the real typing happens in the EditText of the dialog built by showInputComment.
     */
    private RelativeLayout rel_input_money;
    private TextView et_input_money;
    private ImageView iv_clear;
    /**
     * Keeps the most recent input dialog so the anonymous listeners in showInputComment can
     * dismiss it. Each call to showInputComment replaces it with a new Dialog.
     */
    private Dialog dialog;
    /**
     * Callback contract for the amount dialog. onShow gets the on-screen position of the input
     * container, onDismiss fires when the outer area is tapped, and onClickPublish gets the
     * dialog, its field and its button so the caller decides whether to close it.
     */
    public interface CommentDialogListener {
        void onShow(int coord[]);

        void onDismiss();

        void onClickPublish(Dialog dialog, EditText input, TextView btn);
    }

    /**
     * Created and registered lazily on the first WeChat payment, using that order's appid. Later
     * payments reuse the same instance without registering again.
     */
    private IWXAPI api;
    /**
     * The what value that marks Alipay result messages posted to mHandler from the payment thread.
     */
    private final int SDK_PAY_FLAG = 1;
    /**
     * The same number also becomes the paymentType sent to the server and the request id of the
     * order call. That is why loadNetData checks ids 1 and 4.
     */
    private int payWay = 1;//1为微信支付，4为支付宝支付
    /**
     * Values 1 to 6 mean the preset tile at list index flag - 1; 7 means a custom amount entered
     * through the dialog.
     */
    private int flag = 1;//充值标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setToolBarVisible(View.GONE);
        // bindView ignores its argument and looks up every view in the activity layout. It must
        // run before onResume, which touches those views.
        bindView(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance and tiers are loaded again on every resume, so the screen also refreshes
        // after returning from a payment or another screen.
        getAccountInfo();
        // On resume, the tiles and input box are reset and tile one is reselected with flag 1. Any
        // custom amount or tile choice from before the pause is dropped; payWay is kept.
        cleanBg();
        cleanInput();
        flag = 1;
        llOne.setBackgroundResource(R.drawable.btn_zhuche);
        recOne.setTextColor(getResources().getColor(R.color.white));
        preOne.setTextColor(getResources().getColor(R.color.white));

    }

    private void getAccountInfo() {
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        String username = UserData.getUserName();
        requestMap.put("username", username);
        // The token is built from the request path and the map before the token itself is added,
        // so it covers only the username entry.
        String token = MD5.getToken("/sysSetting/rechargeInfo", requestMap);
        requestMap.put("token", token);

        // Passing the layout id as the request id is what loadNetData matches to recognise this
        // reply.
        new AccountInfoModel(AccountActivity.this, requestMap, R.layout.activity_account);
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it handles
     * messages on that thread. This lets the Alipay worker thread hand its result back for UI
     * work.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2 in payByAli; PayResult reads
                    // the status from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        /**充值成功*/
                        gotoActivity(MemberPaySucessActivity.class);
                    } else {
                        {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            toast("付款失败");
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void loadNetData(Object object, int requestId) {
        // The progress dialog is dismissed first for every reply, whichever request it belongs to.
        dismissDialog();
        if (requestId == R.layout.activity_account) {
            RechargeBean Bean = (RechargeBean) object;
            Log.e("tttt", Bean.getCode());

            // "10000" is the success code checked for all three request types. Any other code
            // leaves the screen unchanged and shows nothing.
            if (Bean.getCode().equals("10000")) {
                dataBean = Bean.getData();
                Log.e("tttt", String.valueOf(dataBean != null ? dataBean.getRemainMoney() : null));
                if (dataBean != null) {
                    Log.e("tttt", "不为空");
                    totalMoney.setText("¥" + dataBean.getRemainMoney());

                    // The balance is also saved in UserData, so other screens can read it without
                    // a new request.
                    UserData.setMoney(dataBean.getRemainMoney());

                    // When the list is non-empty, entries 0 to 5 are read directly, so the server
                    // is expected to send at least six tiers.
                    if (dataBean.getRechargePresentList().size() > 0) {
                        recOne.setText(dataBean.getRechargePresentList().get(0).getRec() + "元");
                        recTwo.setText(dataBean.getRechargePresentList().get(1).getRec() + "元");
                        recThree.setText(dataBean.getRechargePresentList().get(2).getRec() + "元");
                        recFour.setText(dataBean.getRechargePresentList().get(3).getRec() + "元");
                        recFive.setText(dataBean.getRechargePresentList().get(4).getRec() + "元");
                        recSix.setText(dataBean.getRechargePresentList().get(5).getRec() + "元");

                        // An empty bonus or any of the three zero spellings hides the bonus line;
                        // any other value is shown as a bonus text, for example "50" gives
                        // "充值赠送50元". Nothing here makes a hidden line visible again, so it stays
                        // hidden for the life of the activity.
                        if (dataBean.getRechargePresentList().get(0).getPre().equals("")
                                || dataBean.getRechargePresentList().get(0).getPre().equals("0")
                                || dataBean.getRechargePresentList().get(0).getPre().equals("0.0")
                                || dataBean.getRechargePresentList().get(0).getPre().equals("0.00")) {
                            preOne.setVisibility(View.GONE);
                        } else {
                            preOne.setText("充值赠送" + dataBean.getRechargePresentList().get(0).getPre() + "元");
                        }
                        if (dataBean.getRechargePresentList().get(1).getPre().equals("")
                                || dataBean.getRechargePresentList().get(1).getPre().equals("0")
                                || dataBean.getRechargePresentList().get(1).getPre().equals("0.0")
                                || dataBean.getRechargePresentList().get(1).getPre().equals("0.00")) {
                            preTwo.setVisibility(View.GONE);
                        } else {
                            preTwo.setText("充值赠送" + dataBean.getRechargePresentList().get(1).getPre() + "元");
                        }
                        if (dataBean.getRechargePresentList().get(2).getPre().equals("")
                                || dataBean.getRechargePresentList().get(2).getPre().equals("0")
                                || dataBean.getRechargePresentList().get(2).getPre().equals("0.0")
                                || dataBean.getRechargePresentList().get(2).getPre().equals("0.00")) {
                            preThree.setVisibility(View.GONE);
                        } else {
                            preThree.setText("充值赠送" + dataBean.getRechargePresentList().get(2).getPre() + "元");
                        }
                        if (dataBean.getRechargePresentList().get(3).getPre().equals("")
                                || dataBean.getRechargePresentList().get(3).getPre().equals("0")
                                || dataBean.getRechargePresentList().get(3).getPre().equals("0.0")
                                || dataBean.getRechargePresentList().get(3).getPre().equals("0.00")) {
                            preFour.setVisibility(View.GONE);
                        } else {
                            preFour.setText("充值赠送" + dataBean.getRechargePresentList().get(3).getPre() + "元");
                        }
                        if (dataBean.getRechargePresentList().get(4).getPre().equals("")
                                || dataBean.getRechargePresentList().get(4).getPre().equals("0")
                                || dataBean.getRechargePresentList().get(4).getPre().equals("0.0")
                                || dataBean.getRechargePresentList().get(4).getPre().equals("0.00")) {
                            preFive.setVisibility(View.GONE);
                        } else {
                            preFive.setText("充值赠送" + dataBean.getRechargePresentList().get(4).getPre() + "元");
                        }
                        if (dataBean.getRechargePresentList().get(5).getPre().equals("")
                                || dataBean.getRechargePresentList().get(5).getPre().equals("0")
                                || dataBean.getRechargePresentList().get(5).getPre().equals("0.0")
                                || dataBean.getRechargePresentList().get(5).getPre().equals("0.00")) {
                            preSix.setVisibility(View.GONE);
                        } else {
                            preSix.setText("充值赠送" + dataBean.getRechargePresentList().get(5).getPre() + "元");
                        }
                    }
                }
            }
        } else if (requestId == 1) {//微信支付下单返回
            OrderPayMentBean weiPay = (OrderPayMentBean) object;
            if (TextUtils.equals(weiPay.getCode(), "10000")) {
                Log.i("sssaaaasss2", "loadNetData-success");
                OrderPayMentBean.DataEntity data = weiPay.getData();
                // A success code with no data still counts as an error and starts no payment.
                if (data == null) {
                    toast("数据错误");
                } else {
                    Log.i("sssaaaasss2", "loadNetData-payByWechat(data);");
                    payByWechat(data);
                }
            }
        } else if (requestId == 4) {//支付宝支付下单返回
            OrderPayMentBean aliPay = (OrderPayMentBean) object;
            if (TextUtils.equals(aliPay.getCode(), "10000")) {
                OrderPayMentBean.DataEntity data = aliPay.getData();
                if (data == null) {
                    toast("数据错误");
                } else {
                    payByAli(data);
                }
            }
        }
    }

    /**
     * Builds a PayReq from the server's prepay data and hands it to the installed WeChat client.
     * The payment result does not come back to this method.
     */
    private void payByWechat(final OrderPayMentBean.DataEntity data) {
        final String appid = data.getAppid();
        if (api == null) {
            api = WXAPIFactory.createWXAPI(AccountActivity.this, null);
            // 将该app注册到微信
            api.registerApp(appid);
            Log.i("sssaaaasss2", "payByWechat-api.registerApp(appid);--" + appid);
        }
        // 微信客户端支持支付的最低API版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345 ? true : false;
        if (isPaySupported) {
            data.getAmount();
            final String nocestr = data.getNoncestr();
            data.getOrderId();
            data.getOrderSn();
            final String partnerid = data.getPartnerid();
            final String prepayid = data.getPrepayid();
            final String sign = data.getSign();
            final String timestamp = data.getTimestamp();
            // "Sign=WXPay" is the default package value; a non-empty wx_package from the server
            // replaces it.
            String packageStr = "Sign=WXPay";
            if (!TextUtils.isEmpty(data.getWx_package())) {
                packageStr = data.getWx_package();
            }

            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.nonceStr = nocestr;
            req.timeStamp = timestamp;
            // extData tags the request as a recharge, so whatever handles the WeChat reply can
            // tell it apart from other payments.
            req.extData = "recharge";
            req.packageValue = packageStr;
            req.sign = sign;

            // The shared application flag is set before sendReq, so it is already in place when
            // the WeChat reply arrives.
            MyApplication.isMember = true;
            api.sendReq(req);
            Log.i("sssaaaasss2", "payByWechat-req.appId-" + appid
                    + "-req.partnerId-" + req.partnerId
                    + "-req.prepayId-" + req.prepayId
                    + "-req.nonceStr-" + req.nonceStr
                    + "-req.timeStamp-" + req.timeStamp
                    + "-packageStr-" + packageStr
                    + "-sign-" + sign);
        } else {
            toast("请您下载支持充值的微信版本");
        }
    }

    /**
     * The server's sign field holds the complete order string that the Alipay SDK needs. payV2
     * blocks until the payment ends, so it runs on a new thread and its result goes back through
     * mHandler.
     */
    private void payByAli(final OrderPayMentBean.DataEntity data) {
        final String orderInfo = data.getSign();   // 订单信息
        if (TextUtils.isEmpty(orderInfo)) {
            toast("付款失败");
        } else {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(AccountActivity.this);
                    // The true argument asks the SDK to show its own loading indicator while it
                    // works.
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

    @Override
    public void bindView(View view) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText("账户余额");

        topTitleRight = (TextView) findViewById(R.id.tv_title_right);
        topTitleRight.setText("账单明细");
        topTitleRight.setOnClickListener(this);
        //充值协议
        txtRechargePro = (TextView) findViewById(R.id.txt_account_recharge_protocol);
        txtRechargePro.setOnClickListener(this);

        totalMoney = (TextView) findViewById(R.id.txt_account_money);

        llOne = (LinearLayout) findViewById(R.id.ll_account_money_rec_1);
        recOne = (TextView) findViewById(R.id.txt_account_money_rec_1);
        preOne = (TextView) findViewById(R.id.txt_account_money_pre_1);
        llOne.setOnClickListener(this);

        llTwo = (LinearLayout) findViewById(R.id.ll_account_money_rec_2);
        recTwo = (TextView) findViewById(R.id.txt_account_money_rec_2);
        preTwo = (TextView) findViewById(R.id.txt_account_money_pre_2);
        llTwo.setOnClickListener(this);

        llThree = (LinearLayout) findViewById(R.id.ll_account_money_rec_3);
        recThree = (TextView) findViewById(R.id.txt_account_money_rec_3);
        preThree = (TextView) findViewById(R.id.txt_account_money_pre_3);
        llThree.setOnClickListener(this);

        llFour = (LinearLayout) findViewById(R.id.ll_account_money_rec_4);
        recFour = (TextView) findViewById(R.id.txt_account_money_rec_4);
        preFour = (TextView) findViewById(R.id.txt_account_money_pre_4);
        llFour.setOnClickListener(this);

        llFive = (LinearLayout) findViewById(R.id.ll_account_money_rec_5);
        recFive = (TextView) findViewById(R.id.txt_account_money_rec_5);
        preFive = (TextView) findViewById(R.id.txt_account_money_pre_5);
        llFive.setOnClickListener(this);

        llSix = (LinearLayout) findViewById(R.id.ll_account_money_rec_6);
        recSix = (TextView) findViewById(R.id.txt_account_money_rec_6);
        preSix = (TextView) findViewById(R.id.txt_account_money_pre_6);
        llSix.setOnClickListener(this);

        weixin = (ImageView) findViewById(R.id.img_pay_use_wexin);
        weixin.setOnClickListener(this);
        zhifubao = (ImageView) findViewById(R.id.img_pay_use_zhifubao);
        zhifubao.setOnClickListener(this);
        btnPay = (Button) findViewById(R.id.tv_pay_boud);
        btnPay.setOnClickListener(this);

        txtBondStatus = (TextView) findViewById(R.id.txt_look_bond_status);
        txtLookBond = (TextView) findViewById(R.id.txt_look_bond);
        txtLookBond.setOnClickListener(this);
        // Member type 0 or 1 picks the bond status text; any other value leaves the layout's
        // default text.
        int memberType = UserData.getMemberType();
        if (memberType == 0) {
            txtBondStatus.setText("您还没有交纳保证金");
        } else if (memberType == 1) {
            txtBondStatus.setText("您已交纳保证金");
        }

        rel_input_money = (RelativeLayout) findViewById(R.id.rel_input_money);
        et_input_money = (TextView) findViewById(R.id.et_input_money);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        // The clear icon starts hidden; refreshUIByPhoneEditText shows it once the dialog field
        // has text.
        iv_clear.setVisibility(View.INVISIBLE);
        et_input_money.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == topTitleRight) {//账单明细
            gotoActivity(ChargeDetailActivity.class);
        } else if (v == txtRechargePro) {//充值协议
            String chongzhuHttp = UserData.getVersionInfoMsg("rechargeProtocol");
            WebActivity.openWebView(this, chongzhuHttp);
        } else if (v == weixin) {
            cleanCheck();
            payWay = 1;
            weixin.setImageResource(R.drawable.icon_selected);
        } else if (v == zhifubao) {
            cleanCheck();
            payWay = 4;
            zhifubao.setImageResource(R.drawable.icon_selected);
        } else if (v == btnPay) {
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.comm_net_unavailable);
            } else {
                // Payment goes ahead if identity approval is "1" and the member type is non-zero,
                // or if the user is a company. Otherwise a dialog sends the user to the profile
                // screen.
                String isCompany = UserData.getIsCompany();
                String IdentityApprove = UserData.getPersonToken();
                int memberT = UserData.getMemberType();
                if (IdentityApprove.equals("1") && memberT != 0) {
                    onPay();
                } else if (isCompany.equals("1")) {
                    onPay();
                } else {
                    isLookUp();
                }
            }
        } else if (v == llOne) {
            cleanBg();
            cleanInput();
            flag = 1;
            llOne.setBackgroundResource(R.drawable.btn_zhuche);
            recOne.setTextColor(getResources().getColor(R.color.white));
            preOne.setTextColor(getResources().getColor(R.color.white));
        } else if (v == llTwo) {
            cleanBg();
            cleanInput();
            flag = 2;
            llTwo.setBackgroundResource(R.drawable.btn_zhuche);
            recTwo.setTextColor(getResources().getColor(R.color.white));
            preTwo.setTextColor(getResources().getColor(R.color.white));
        } else if (v == llThree) {
            cleanBg();
            cleanInput();
            flag = 3;
            llThree.setBackgroundResource(R.drawable.btn_zhuche);
            recThree.setTextColor(getResources().getColor(R.color.white));
            preThree.setTextColor(getResources().getColor(R.color.white));
        } else if (v == llFour) {
            cleanBg();
            cleanInput();
            flag = 4;
            llFour.setBackgroundResource(R.drawable.btn_zhuche);
            recFour.setTextColor(getResources().getColor(R.color.white));
            preFour.setTextColor(getResources().getColor(R.color.white));
        } else if (v == llFive) {
            cleanBg();
            cleanInput();
            flag = 5;
            llFive.setBackgroundResource(R.drawable.btn_zhuche);
            recFive.setTextColor(getResources().getColor(R.color.white));
            preFive.setTextColor(getResources().getColor(R.color.white));
        } else if (v == llSix) {
            cleanBg();
            cleanInput();
            flag = 6;
            llSix.setBackgroundResource(R.drawable.btn_zhuche);
            recSix.setTextColor(getResources().getColor(R.color.white));
            preSix.setTextColor(getResources().getColor(R.color.white));
        } else if (v == txtLookBond) {
            // 已交纳/未交纳保证金
            Intent intent = new Intent(AccountActivity.this, BondActivity.class);
            intent.putExtra("memberType", "" + UserData.getMemberType());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v == et_input_money) {
            // Tapping the amount box switches to custom mode before the dialog opens. Tiles are
            // reset but the box keeps its current text until the dialog sets new text.
            flag = 7;
            cleanBg();
            rel_input_money.setBackgroundResource(R.drawable.btn_white_bg_selector);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is toggled so it appears together with the dialog's input field.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            showInputComment(new CommentDialogListener() {
                @Override
                public void onShow(int[] inputViewCoordinatesOnScreen) {
                }

                @Override
                public void onDismiss() {
                }

                @Override
                public void onClickPublish(Dialog dialog, EditText input, TextView btn) {
                    String content = input.getText().toString();
                    // Blank input restores the gray hint and keeps the dialog open. Only a
                    // non-blank value is copied to the box in dark text and closes the dialog.
                    if (content.trim().equals("")) {
                        et_input_money.setText(getResources().getString(R.string.account_input_money));
                        et_input_money.setTextColor(Color.parseColor("#CCCCCC"));
                    } else {
                        et_input_money.setText(content);
                        et_input_money.setTextColor(Color.parseColor("#4a4b5d"));
                        dialog.dismiss();
                    }

                }

            });
        } else if (v == iv_clear) {
            // This restores only the hint text, and flag stays as it was. A later pay with flag 7
            // then finds no amount.
            et_input_money.setText(getResources().getString(R.string.account_input_money));
            et_input_money.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }

    /**
     * Shown when the identity or bond check in onClick fails. "立即查看" opens the user info screen;
     * the left button only closes the dialog.
     */
    private void isLookUp() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setContent("请您进行身份认证并交纳保证金\n后再进行账户充值");
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("立即查看", new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                gotoActivity(UserInfoActivity.class);
            }
        });
        dialog.show();
    }

    private void cleanCheck() {
        weixin.setImageResource(R.drawable.icon_unselected);
        zhifubao.setImageResource(R.drawable.icon_unselected);
    }

    /**
     * Returns all six tiles to the unselected background and main-color text. The custom input box
     * is reset separately by cleanInput.
     */
    private void cleanBg() {
        llOne.setBackgroundResource(R.drawable.btn_white_bg_selector);
        llTwo.setBackgroundResource(R.drawable.btn_white_bg_selector);
        llThree.setBackgroundResource(R.drawable.btn_white_bg_selector);
        llFour.setBackgroundResource(R.drawable.btn_white_bg_selector);
        llFive.setBackgroundResource(R.drawable.btn_white_bg_selector);
        llSix.setBackgroundResource(R.drawable.btn_white_bg_selector);
        recOne.setTextColor(getResources().getColor(R.color.main_color));
        preOne.setTextColor(getResources().getColor(R.color.main_color));
        recTwo.setTextColor(getResources().getColor(R.color.main_color));
        preTwo.setTextColor(getResources().getColor(R.color.main_color));
        recThree.setTextColor(getResources().getColor(R.color.main_color));
        preThree.setTextColor(getResources().getColor(R.color.main_color));
        recFour.setTextColor(getResources().getColor(R.color.main_color));
        preFour.setTextColor(getResources().getColor(R.color.main_color));
        recFive.setTextColor(getResources().getColor(R.color.main_color));
        preFive.setTextColor(getResources().getColor(R.color.main_color));
        recSix.setTextColor(getResources().getColor(R.color.main_color));
        preSix.setTextColor(getResources().getColor(R.color.main_color));
    }

    /**
     * Puts the hint back as the box text in gray. pay recognises the unedited box by comparing the
     * text with this same hint string.
     */
    private void cleanInput() {
        et_input_money.setText(getResources().getString(R.string.account_input_money));
        et_input_money.setTextColor(Color.parseColor("#CCCCCC"));
        rel_input_money.setBackgroundResource(R.drawable.btn_white_gray_selector);
    }

    /**
     * 支付
     */
    public void onPay() {
        String userId = UserData.getUserID();
        // A user id of "-1" is treated as not logged in and goes to the login screen instead of
        // paying.
        if (TextUtils.equals(userId, "-1")) {
            gotoActivity(LoginActivity.class);
        } else {
            // Only payWay values 1 and 4 start an order; any other value does nothing.
            if (payWay == 1) {
                pay(1, userId);
            } else if (payWay == 4) {
                pay(4, userId);
            }
        }
    }

    private void pay(int type, String customerId) {
        Log.i("sssaaaasss2", "type-" + type + "-customerId-" + customerId);
        String inputMoney = et_input_money.getText().toString().trim();
        // 还显示着提示文字就是没有输入金额
        if (inputMoney.equals(getResources().getString(R.string.account_input_money))) {
            inputMoney = "";
        }
        if (flag == 7 && TextUtils.isEmpty(inputMoney)) {
            toast("输入不能为空!");
        } else {
            // A custom amount must parse to more than zero. For example "0.00" gets the toast and
            // no order is sent.
            if (flag == 7 && !TextUtils.isEmpty(inputMoney) && Double.parseDouble(inputMoney) <= 0) {
                toast("请输入正确的金额!");
                return;
            }
            if (dataBean != null && dataBean.getRechargePresentList().size() > 0) {
                String orderPrice = "";
                String prePrice = "";
                if(flag != 7) {
                    // A tile's position maps straight to a list index; for example flag 3 reads
                    // entry 2 for both the price and the bonus.
                    orderPrice = dataBean.getRechargePresentList().get(flag - 1).getRec();
                    prePrice = dataBean.getRechargePresentList().get(flag - 1).getPre();
                }
                // A preset price of "0" skips the order silently. For flag 7 orderPrice stays "",
                // so custom amounts always get through this check.
                if (!orderPrice.equals("0")) {
                    RequestMap requestMap = new RequestMap();
                    requestMap.setShowNetDialog(this);
                    requestMap.put("customerId", customerId);
                    if(flag == 7) {//输入账户充值金额
                        requestMap.put("orderPrice", inputMoney);
                        // Custom amounts never carry a bonus, so presentMoney is fixed at "0".
                        requestMap.put("presentMoney", "0");
                    } else {//固定充值金额
                        requestMap.put("orderPrice", orderPrice);
                        requestMap.put("presentMoney", prePrice);
                    }
                    requestMap.put("paymentType", String.valueOf(type));
                    if (prePrice.equals("")) {

                    } else if (prePrice.equals("0")) {

                    }
                    // The payment type doubles as the request id, which sends the reply to the id
                    // 1 or id 4 branch of loadNetData.
                    new MemberPayModel(AccountActivity.this, requestMap, type);
                }
            }
        }
    }


    /**
     * Limits the dialog field to an amount: digits and one decimal point, at most two decimals, no
     * leading zero or point, and no more than MAX_VALUE. Returning "" rejects the typed text. For
     * a plain insertion (dstart == dend), dest.subSequence(dstart, dend) is empty, so the final
     * return is just the typed text.
     */
    private class EditInputFilter implements InputFilter {
        public static final int MAX_VALUE = 10000;
        private static final String POINTER = ".";
        private static final String ZERO = "0";
        private static final int POINTER_LENGTH = 2;
        Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceText = source.toString();
            String destText = dest.toString();
            //验证删除等按键
            if (TextUtils.isEmpty(sourceText)) {
                return "";
            }
            //验证非数字或者小数点的情况
            Matcher matcher = mPattern.matcher(source);
            if (destText.contains(POINTER)) {
                if (!matcher.matches()) {
                    return "";
                } else {
                    if (POINTER.equals(sourceText)) { //只能输入一个小数点
                        return "";
                    }
                }
                //验证小数点精度，保证小数点后只能输入两位
                int index = destText.indexOf(POINTER);
                // The number of characters between the point and the edit position decides whether
                // another decimal fits. With "12.3" and the cursor at the end, length is 4 - 2 =
                // 2, so "12.34" is allowed; at "12.34" length is 3, so the next digit is rejected.
                int length = dend - index;
                if (length > POINTER_LENGTH) {
                    return dest.subSequence(dstart, dend);
                }
            } else {
                if (!matcher.matches()) {
                    return "";
                } else {
                    // On an empty field, a leading "." or "0" is refused, so an amount cannot
                    // start with either.
                    if ((POINTER.equals(sourceText) || ZERO.equals(sourceText)) && TextUtils.isEmpty(destText)) {//首位不能输入小数点和0
                        return "";
                    }
                }
            }
            //验证输入金额的大小
            String sumText = destText + sourceText;
            //判断是否大于最大输入值
            Double aDouble;
            try {
                aDouble = Double.parseDouble(sumText);
            } catch (NumberFormatException e) {
                return "";
            }
            // The check is strictly greater: "1000" plus "0" gives 10000 and is accepted, while
            // "9999" plus "9" gives 99999, shows the toast and is rejected.
            if (aDouble > MAX_VALUE) {
                toast("输入的最大金额不能大于10000");
                return dest.subSequence(dstart, dend);
            }
            return dest.subSequence(dstart, dend) + sourceText;
        }
    }

    /**
     * The check runs when the dialog is built and after each change to the dialog field. Showing the
     * clear icon also switches to custom mode.
     */
    private void refreshUIByPhoneEditText(EditText edt) {
        if (!TextUtils.isEmpty(edt.getText().toString().trim())) {
            // Checking the current visibility means flag and the box background change only when
            // the icon goes from hidden to shown, not on every keystroke.
            if (iv_clear.getVisibility() != View.VISIBLE) {
                iv_clear.setVisibility(View.VISIBLE);
                flag = 7;
                rel_input_money.setBackgroundResource(R.drawable.btn_white_bg_selector);
            }
        } else {
            if (iv_clear.getVisibility() != View.INVISIBLE) {
                iv_clear.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Builds a full-screen translucent dialog around the amount field. The filter and text watcher
     * keep the outer screen in step with the field, and publishing is left to the listener.
     */
    private void showInputComment(final CommentDialogListener listener) {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.view_input_comment);
        // Tapping the outer container closes the dialog without copying anything, then tells the
        // listener through onDismiss.
        dialog.findViewById(R.id.input_comment_dialog_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        final EditText input = (EditText) dialog.findViewById(R.id.input_comment);
        //设置输入框的滤镜
        InputFilter[] filters = {new EditInputFilter()};
        input.setFilters(filters);

        // Running the check once before the watcher is added matches the icon to the new, empty
        // field; the watcher then repeats the check after each edit.
        refreshUIByPhoneEditText(input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshUIByPhoneEditText(input);
            }
        });
        final TextView btn = (TextView) dialog.findViewById(R.id.btn_publish_comment);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickPublish(dialog, input, btn);
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        // onShow fires 300 ms after show(), which gives the dialog time to lay out before its
        // container's screen position is read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    final int[] coord = new int[2];
                    dialog.findViewById(R.id.input_comment_container).getLocationOnScreen(coord);
                    listener.onShow(coord);
                }
            }
        }, 300);
    }
}
