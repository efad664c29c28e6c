/*
 * Wraps every page layout in activity_base. setContentView installs the base layout and gives its
 * toolbar the activity title and a back button that finishes the page. It then inflates the page
 * layout into base_content, so subclasses call setContentView with their own layout as usual.
 */
package com.dalribex.template.base;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalribex.template.R;
import com.zalleria.library.Activity.SPIBaseActivity;

/**
 * 普通页面基类：页面布局放在带标题栏的基础布局中，标题栏显示页面名称，返回键结束页面。
 */
public abstract class BaseActivity extends SPIBaseActivity {

    private Toolbar toolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        // The title is read once, here, so the toolbar shows the title in effect when
        // setContentView runs.
        toolbar.setTitle(getTitle());
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewGroup content = (ViewGroup) findViewById(R.id.base_content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    /**
     * 显示或隐藏基础布局的标题栏。
     */
    public void setToolBarVisible(int visibility) {
        // toolbar stays null until setContentView has run, so an earlier call does nothing.
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
    }

    public boolean isNotEmpty(String str) {
        // null, "" and "null" in any letter case, such as "NULL", count as empty; " " does not.
        return !TextUtils.isEmpty(str) && !"null".equalsIgnoreCase(str);
    }

    @Override
    public void bindView(View v) {
    }

    @Override
    public void bindView() {
    }
}
