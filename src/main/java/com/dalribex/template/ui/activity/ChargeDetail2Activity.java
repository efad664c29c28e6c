/*
 * Shows the details of one account transaction. The id and payType extras from the launching
 * intent are sent through AccountDetailsModel, together with a token built from the endpoint path
 * and those parameters. The response arrives in loadNetData under the layout id used as the
 * request id. On code 10000 it fills in the amount, type, date, order number, payment method and
 * success state; the back icon is the only click handled.
 */
package com.dalribex.template.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.AccountDtails2Bean;
import com.dalribex.template.model.AccountDetailsModel;
import com.dalribex.template.utils.MD5;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

/**
 * 账户明细详情
 */
public class ChargeDetail2Activity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {

    // UI声明
    private ImageView back;//左侧返回
    private TextView topTitle;//title
    private TextView txtChongzhiJine;
    private TextView txtChongzhiJineType;
    private TextView txtChongzhiJineDate;
    private TextView txtChongzhiJineNumber;
    private TextView txtChongzhiJineUser;
    private TextView txtChongzhiJineStatus;
    private TextView txtCostType;//消耗金额还是充值金额,

    /**
     * Both extras are read once in onCreate and are null if the intent lacks them. They are
     * forwarded unchanged as request parameters.
     */
    private String id_2;
    private String payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_details2);
        id_2 = getIntent().getStringExtra("id");
        payType = getIntent().getStringExtra("payType");
        setToolBarVisible(View.GONE);
        bindView(null);

        // bindView must run before the request so that the text views exist when the response is
        // applied.
        getDetailsData();
    }

    private void getDetailsData() {
        RequestMap map = new RequestMap();
        map.setShowNetDialog(this);
        map.put("id", id_2);
        map.put("payType", payType);
        // The token is computed from the path and the map as filled at this point, so id and
        // payType must be put before it.
        map.put("token", MD5.getToken("/customer/billDetailContent", map));
        // The layout resource id doubles as the request id, and loadNetData compares against the
        // same constant.
        new AccountDetailsModel(this, map, R.layout.activity_charge_details2);
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText("账户明细");

        txtChongzhiJine = (TextView) findViewById(R.id.txt_chongzhi_jine);
        txtChongzhiJineType = (TextView) findViewById(R.id.txt_chongzhi_jine_type);
        txtChongzhiJineDate = (TextView) findViewById(R.id.txt_chongzhi_jine_date);
        txtChongzhiJineNumber = (TextView) findViewById(R.id.txt_chongzhi_jine_number);
        txtChongzhiJineUser = (TextView) findViewById(R.id.txt_chongzhi_jine_user);
        txtChongzhiJineStatus = (TextView) findViewById(R.id.txt_chongzhi_jine_status);
        txtCostType = (TextView) findViewById(R.id.txt_cost_type);
    }

    @Override
    public void loadNetData(Object dataObj, int id) {
        // The progress dialog is dismissed for every response, before the id or the code is
        // checked.
        dismissDialog();
        if (id == R.layout.activity_charge_details2) {
            AccountDtails2Bean bean = (AccountDtails2Bean) dataObj;
            // Any code other than 10000 leaves every field as laid out and shows no message.
            if (bean.getCode().equals("10000")) {//如果code==10000
                txtChongzhiJine.setText(bean.getData().getPayMoney());//金额
                int paytype = bean.getData().getPayType();//充值、消费类型
                // Types 1 and 2 are recharge and spend. Every other value, e.g. 0 or 3, is shown
                // as a recharge bonus, and the label above the amount changes to match.
                if (paytype == 1) {
                    txtChongzhiJineType.setText("充值");//类型
                    txtCostType.setText("充值金额");
                } else if (paytype == 2) {
                    txtChongzhiJineType.setText("消费");
                    txtCostType.setText("消费金额");
                } else {
                    txtChongzhiJineType.setText("充值赠送");
                    txtCostType.setText("充值赠送金额");
                }
                txtChongzhiJineDate.setText(bean.getData().getPayDate());
                txtChongzhiJineNumber.setText(bean.getData().getOrderId());
                int payMode = bean.getData().getPayMode();//充值方式
                // Modes 0 to 5 each get a fixed label. Any other mode leaves this field untouched.
                if (payMode == 0) {
                    txtChongzhiJineUser.setText("余额");
                } else if (payMode == 1) {
                    txtChongzhiJineUser.setText("微信");
                } else if (payMode == 2) {
                    txtChongzhiJineUser.setText("银联");
                } else if (payMode == 3) {
                    txtChongzhiJineUser.setText("手工");
                } else if (payMode == 4) {
                    txtChongzhiJineUser.setText("支付宝");
                }else if (payMode == 5) {
                    txtChongzhiJineUser.setText("企业账户");
                }

                int isSuccess = bean.getData().getIsSuccess();//是否支付成功
                // Only 1 counts as paid and is shown in green. Any other value, e.g. 0, shows
                // failure in red.
                if (isSuccess == 1) {
                    txtChongzhiJineStatus.setText("支付成功");
                    txtChongzhiJineStatus.setTextColor(Color.parseColor("#00b678"));
                } else {
                    txtChongzhiJineStatus.setText("支付失败");
                    txtChongzhiJineStatus.setTextColor(Color.parseColor("#d0021b"));
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }


    }
}
