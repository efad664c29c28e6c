/*
 * Shows the deposit-payment success screen with the deposit amount from the stored version info.
 * On creation it asks the server for the user's record so the local member type and bond account
 * match the payment. getUserInfo builds a signed request, and MemberManagermentModel passes the
 * parsed MemberUserInfoBean to loadNetData, tagged with GET_USER_INFO. Only a reply with a success
 * code updates UserData. Back and Finish both just close the screen.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.MemberUserInfoBean;
import com.dalribex.template.model.MemberManagermentModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

/**
 * 保证金交纳成功页；打开时从服务器重新读取用户信息，保存最新的保证金状态（memberType）。
 */
public class BondPaySucessActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {
    private ImageView back;
    private TextView topTitle;
    private TextView txtBondMoney;
    private Button btnFinish;
    /**
     * Request code that tags the user-info reply in loadNetData.
     */
    private static final int GET_USER_INFO = 65556;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bond_pay_sucess);
        setToolBarVisible(View.GONE);
        bindView(null);
        getUserInfo();
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.text_user_boud));
        txtBondMoney = (TextView) findViewById(R.id.txt_bond_pay_money);
        // The amount comes from the cached version info, not from this payment's reply.
        txtBondMoney.setText("¥" + UserData.getVersionInfoMsg("deposit"));
        btnFinish = (Button) findViewById(R.id.btn_pay_success_finish);
        btnFinish.setOnClickListener(this);
    }

    private void getUserInfo() {
        // The request is skipped for a user ID of "-1" or when there is no network. The stored
        // member type then stays as it was.
        if (UserData.getUserID().equals("-1") || !isNetworkAvailable(getApplicationContext())) {
            return;
        }
        RequestMap requestMap = new RequestMap();
        requestMap.put("id", UserData.getStrUserID());
        // The token is computed after id is put and before token is added, so the map holds only
        // id when getToken reads it.
        requestMap.put("token", MD5.getToken("/customer/findUser", requestMap));
        // The model is not kept. Its reply is handled in loadNetData under GET_USER_INFO.
        new MemberManagermentModel(this, requestMap, GET_USER_INFO);
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        dismissDialog();
        if (actionId == GET_USER_INFO) {
            MemberUserInfoBean bean = (MemberUserInfoBean) data;
            // A null bean, a code other than "10000", or missing data leaves the stored values
            // untouched and shows no message.
            if (bean != null && "10000".equals(bean.getCode()) && bean.getData() != null) {
                UserData.setMemberType(bean.getData().getMemberType());
                UserData.saveBondAccount(bean.getData().getAccount());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == back || v == btnFinish) {
            finish();
        }
    }
}
