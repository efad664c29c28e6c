/*
 * Shows the user's deposit status and offers one action chosen by the "memberType" extra. "0"
 * opens BondPayActivity. "1" confirms, then requests a deposit refund. "2" confirms, then cancels
 * a pending refund request. "3" only changes the button label. The deposit amount and cancel-days
 * text come from UserData version info, and the balance comes from getBondAccount. memberType is
 * written back to UserData as an int. Both network requests report to loadNetData, which tells
 * them apart by the constants CANCEL_MEMBER and returnPayType.
 */
package com.dalribex.template.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.ReturnPaymentBean;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.model.CancleMemberModel;
import com.dalribex.template.model.ReturnPaymentModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.widget.CommonOrderDialog;
import com.zalleria.library.dialog.CommonDialog;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

public class BondActivity extends BaseActivity implements View.OnClickListener ,InterfaceLoadData{

    private ImageView back;
    private TextView topTitle;
    private Button btnpay;
    private TextView txtBondStatus;
    /**
     * Status code from the intent extra; bindView parses it with Integer.parseInt, so it must be
     * numeric there.
     */
    private String memberType;
    private TextView txtBaozhengJine;
    private TextView txtBaozhengJinTime;
    private TextView TxtBondBg;
/**
 * loadType for the cancel-refund-request call.
 */
private static final int CANCEL_MEMBER = 15167;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bond);
        setToolBarVisible(View.GONE);
        // Read before bindView, which branches on it.
        memberType = getIntent().getStringExtra("memberType");
        bindView(null);
    }


    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.text_user_boud));

        txtBaozhengJine = (TextView) findViewById(R.id.txt_baozhengjine);
        txtBaozhengJine.setText(UserData.getVersionInfoMsg("deposit") + "元");
        txtBaozhengJinTime = (TextView) findViewById(R.id.txt_baozhengjin_shijian);
        txtBaozhengJinTime.setText(UserData.getVersionInfoMsg("cancelDepositDays"));
        btnpay = (Button) findViewById(R.id.tv_pay_boud_first);
        btnpay.setOnClickListener(this);

        txtBondStatus = (TextView) findViewById(R.id.txt_bound_status);
        TxtBondBg = (TextView) findViewById(R.id.txt_bond_bg);

        // Each of "0" to "3" sets a status text, colour and button label; any other value keeps
        // the layout's defaults.
        if (memberType.equals("0")){
            //未支付
            txtBondStatus.setText(R.string.text_unpay);
            txtBondStatus.setTextColor(Color.parseColor("#494a5b"));
            btnpay.setText("支付保证金");
        }else if (memberType.equals("1")){
            //已支付
            txtBondStatus.setText(R.string.text_unpay_aready);
            txtBondStatus.setTextColor(Color.parseColor("#1ABE86"));
            btnpay.setText("我要退还保证金");
        }else if (memberType.equals("2")){
            //已支付，已申请退款
            txtBondStatus.setText(R.string.text_unpay_aready);
            txtBondStatus.setTextColor(Color.parseColor("#1ABE86"));
            btnpay.setText("取消申请退款");
        }else if (memberType.equals("3")){
            //已支付，退款处理中
            txtBondStatus.setText(R.string.text_unpay_aready);
            txtBondStatus.setTextColor(Color.parseColor("#1ABE86"));
            btnpay.setText("申请退款中");
        }

        //余额显示
        TxtBondBg.setText("¥" + UserData.getBondAccount());
        // Example: an extra of "2" stores 2 as the member type.
        UserData.setMemberType(Integer.parseInt(memberType));
    }

    @Override
    public void onClick(View v) {
        if (v == back){
            finish();
        }else if (v == btnpay){
            if(!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.comm_net_unavailable);
            }else {
                // No branch handles "3" or other values, so a tap in that state does nothing after
                // the network check.
                if (memberType.equals("0")){

                    Intent intent = new Intent(BondActivity.this,BondPayActivity.class);
                    // The activity finishes right after starting BondPayActivity, so it is not
                    // kept on the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }else if (memberType.equals("1")){
                    //返回押金
                    returnaPay();

                }else if (memberType.equals("2")){
                    cancleReturn();
                }
            }
        }
    }


    /**
     * Only the right button runs returnPayment; the left one has no listener.
     */
    private void returnaPay() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContent("确定申请退款后禁止下单？");
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("确定", new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                returnPayment();
            }
        });
        dialog.show();
    }

    /**
     * loadType for the refund request, matched in loadNetData.
     */
    private static final  int returnPayType = 632678;

    /**
     * 申请退款
     */
    private void returnPayment() {
        RequestMap map = new RequestMap();
        map.setShowNetDialog(this);
        String userId = UserData.getStrUserID();
        map.put("customerId",userId);
        // The token is computed from the path and a map that already holds customerId.
        map.put("token", MD5.getToken("/customer/requestCancelMember", map));
        //申请退款
        new ReturnPaymentModel(this, map, returnPayType);
    }

    /**
     * 取消申请退款
     */
    private void cancleReturn() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContent("是否取消申请退款？");
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("确定", new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                cancelRequestMember();
            }
        });
        dialog.show();
    }

    /**
     * Same request shape as returnPayment but against the cancel endpoint, tagged with
     * CANCEL_MEMBER.
     */
    private void cancelRequestMember() {
        RequestMap map = new RequestMap();
        map.setShowNetDialog(this);
        String userId = UserData.getStrUserID();
        map.put("customerId",userId);
        map.put("token",MD5.getToken("/customer/cancelRequestMember",map));
        new CancleMemberModel(this,map,CANCEL_MEMBER);
    }

    @Override
    public void loadNetData(Object bean, int loadType) {
        // Runs before the type check, so every result dismisses the dialog.
        dismissDialog();
        if (loadType == CANCEL_MEMBER){
            StatusBean Bean = (StatusBean) bean;
            // Success toasts the server message and closes the screen; failure toasts it and
            // stays.
            if (Bean.getCode().equals("10000")){
                toast(Bean.getMessage());
                finish();
            }else {
                toast(Bean.getMessage());
            }
        }else if (loadType == returnPayType){
            //退还保证金
            ReturnPaymentBean returnPaymentBean = (ReturnPaymentBean) bean;
            if (returnPaymentBean.getCode().equals("10000")){

                // Only the label changes here; memberType keeps the value "1".
                btnpay.setText("取消申请退款");
                showReturnSuccessDialog("您的申请已经收到,\n请耐心等待我们的确认");

            }else {
                showReturnFaileDialog(returnPaymentBean.getMessage());
            }
        }
    }

    /**
     * The right button is hidden, so the single left button closes the dialog and finishes the
     * activity; number carries the message text.
     */
    private void showReturnSuccessDialog(String number) {
        final CommonOrderDialog commonDialog = new CommonOrderDialog(this);
        commonDialog.setCommonOrderIconVisible(false, true, R.drawable.icon_user_token_tips);
        commonDialog.setRightTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitle("我知道了");
        commonDialog.setRihtTitleVisible(View.GONE);
        commonDialog.setLeftClick(new CommonOrderDialog.LeftBtnClick() {
            @Override
            public void leftClick() {
                commonDialog.dismiss();
                BondActivity.this.finish();
            }
        });
        commonDialog.setContent(number);
        commonDialog.show();
    }
    /**
     * Same layout as the success dialog, but closing it leaves the user on this screen.
     */
    private void showReturnFaileDialog(String number) {
        final CommonOrderDialog commonDialog = new CommonOrderDialog(this);
        commonDialog.setCommonOrderIconVisible(false, true, R.drawable.icon_user_token_tips);
        commonDialog.setRightTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitle("我知道了");
        commonDialog.setRihtTitleVisible(View.GONE);
        commonDialog.setLeftClick(new CommonOrderDialog.LeftBtnClick() {
            @Override
            public void leftClick() {
                commonDialog.dismiss();
            }
        });
        commonDialog.setContent(number);
        commonDialog.show();
    }
}
