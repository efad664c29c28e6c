/*
 * Keeps one primary fragment at a time in the container named by getPrimaryFragmentStubId. After
 * creation, onPostCreate calls the subclass's initPrimaryFragment, which can call
 * switchPrimaryFragment. That method finds or builds the fragment for a checkId from the
 * subclass's class and argument hooks, then reports it through onFragment.
 */
package com.dalribex.template.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 承载片段的页面：布局建好后把主片段放进 getPrimaryFragmentStubId() 指定的容器。
 */
public abstract class BaseFragmentGroupActivity extends BaseActivity {

    protected abstract void initPrimaryFragment();

    protected abstract Class<? extends Fragment> getPrimaryFragmentClass(int checkId);

    protected abstract Bundle getPrimaryFragmentArguments(int checkId);

    protected abstract int getPrimaryFragmentStubId();

    /**
     * 片段创建或找回后回调。
     */
    public abstract void onFragment(Fragment fragment, int checkId);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Running here, after the subclass's onCreate has set its layout, ensures the fragment
        // container already exists.
        initPrimaryFragment();
    }

    /**
     * 切换到 checkId 对应的片段：已有的直接找回，否则新建并放入容器。
     */
    public void switchPrimaryFragment(int checkId) {
        FragmentManager manager = getSupportFragmentManager();
        // The tag ties a fragment to its checkId; for example, checkId 2 uses "primary_2".
        String tag = "primary_" + checkId;
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, getPrimaryFragmentClass(checkId).getName(), getPrimaryFragmentArguments(checkId));
            // replace removes whatever the container held, and the commit runs later, so
            // onFragment receives a fragment that isn't attached yet. commitAllowingStateLoss
            // avoids an exception after state was saved, at the cost of possibly losing this
            // change.
            manager.beginTransaction().replace(getPrimaryFragmentStubId(), fragment, tag).commitAllowingStateLoss();
        }
        onFragment(fragment, checkId);
    }
}
