/*
 * Base for pages that set up their own support action bar. It holds the activity as mContext from
 * onCreate on and offers a helper that shows a custom home-as-up icon, plus a string emptiness
 * check.
 */
package com.dalribex.template.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;

import com.zalleria.library.Activity.SPIBaseActivity;

/**
 * 带工具栏和侧滑菜单的页面（首页与行程中的页面）的基类。
 */
public abstract class HomeBaseActivity extends SPIBaseActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is null until this line, so subclasses must not read it before super.onCreate
        // returns.
        mContext = this;
    }

    /**
     * 工具栏左侧（首页按钮）的图标；子类先 setSupportActionBar。
     */
    public void setLeftToolBarImage(int drawableId) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar set, the call silently does nothing.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(drawableId);
        }
    }

    public boolean isNotEmpty(String str) {
        // Treats null, "" and "null" in any letter case as empty.
        return !TextUtils.isEmpty(str) && !"null".equalsIgnoreCase(str);
    }

    @Override
    public void bindView(View v) {
    }

    @Override
    public void bindView() {
    }
}
