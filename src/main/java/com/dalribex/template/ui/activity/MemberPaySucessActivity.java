/*
 * Shows a fixed top-up success screen whose back arrow and Finish button both just close it.
 * Nothing is loaded or saved here.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;

/**
 * 账户充值成功页（支付宝返回 9000 或微信支付成功后打开）
 */
public class MemberPaySucessActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView topTitle;
    private Button btnFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_pay_sucess);
        setToolBarVisible(View.GONE);
        bindView(null);
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.member_pay_success_title));
        btnFinish = (Button) findViewById(R.id.btn_pay_success_finish);
        // Finish is handled the same way as back in onClick.
        btnFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 返回账户页，余额在账户页 onResume 时重新获取
        if (v == back || v == btnFinish) {
            finish();
        }
    }
}
