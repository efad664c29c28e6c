/*
 * Hosts CouponListFragment in fl_coupon_content under a title bar whose back button closes the
 * screen. The fragment is added only on a fresh start.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.fragment.CouponListFragment;

/**
 * 我的优惠券：放置优惠券列表（含兑换优惠码）
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView topTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setToolBarVisible(View.GONE);
        bindView(null);
        // 重建时 FragmentManager 会自己恢复列表
        if (savedInstanceState == null) {
            // replace rather than add keeps at most one list fragment in the container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_coupon_content, new CouponListFragment())
                    .commit();
        }
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        // The title comes from a string resource.
        topTitle.setText(getString(R.string.text_coupon));
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }
}
