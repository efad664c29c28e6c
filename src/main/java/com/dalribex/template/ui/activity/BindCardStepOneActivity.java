/*
 * Shows a fixed bind-card screen: a title and a tip whose string resource is formatted with the
 * hotline from UserData. Back is the only action, and it closes the screen.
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
 * 绑定银行卡：服务端没有绑卡接口，页面说明暂未开通并给出客服热线。
 */
public class BindCardStepOneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView topTitle;
    private TextView tvBindCardTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card_step_one);
        setToolBarVisible(View.GONE);
        bindView(null);
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.bind_card_title));
        tvBindCardTip = (TextView) findViewById(R.id.tv_bind_card_tip);
        // The hotline is passed as a format argument, so the bind_card_tip string needs a matching
        // placeholder or the number will not appear.
        tvBindCardTip.setText(getString(R.string.bind_card_tip, UserData.getHotLine()));
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }
}
