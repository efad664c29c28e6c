/*
 * Shows the phone number bound to the logged-in user, masked when it has 11 characters, plus a tip
 * formatted with the hotline. Back is the only action, and nothing on this screen can be edited.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.userdata.UserData;

/**
 * 绑定手机：显示当前登录（绑定）的手机号；更换号码需联系客服。
 */
public class BindMobilePhoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView topTitle;
    private TextView tvBindPhone;
    private TextView tvBindPhoneTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile_phone);
        setToolBarVisible(View.GONE);
        bindView(null);
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.bind_phone_title));
        tvBindPhone = (TextView) findViewById(R.id.tv_bind_phone);
        tvBindPhoneTip = (TextView) findViewById(R.id.tv_bind_phone_tip);

        String mobile = UserData.getMobile();
        // A user ID of "-1" counts as not logged in and shows 未绑定 whatever number is stored. An
        // empty number shows the same text.
        if (UserData.getUserID().equals("-1") || !isNotEmpty(mobile)) {
            tvBindPhone.setText("未绑定");
        } else if (mobile.length() == 11) {
            // An 11-character number keeps its first three and last four characters, so
            // 13800001111 becomes 138****1111. Numbers of any other length are shown unmasked.
            tvBindPhone.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, 11));
        } else {
            tvBindPhone.setText(mobile);
        }
        // The tip string is formatted with the hotline, so its resource needs a matching
        // placeholder.
        tvBindPhoneTip.setText(getString(R.string.bind_phone_tip, UserData.getHotLine()));
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }
}
