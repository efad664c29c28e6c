/*
 * PagerAdapter that uses each page's View as its key object: subclasses give the count and build
 * each View, and the adapter attaches and detaches it. Returning POSITION_NONE for every item
 * makes notifyDataSetChanged drop and rebuild all pages.
 */
package com.dalribex.template.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面数量不多的 PagerAdapter：子类只需给出页数和每页的 View。
 * 数据变化后调用 notifyDataSetChanged，所有页面会重新创建。
 */
public abstract class StaticPagerAdapter extends PagerAdapter {

    /**
     * 创建第 position 页的 View
     */
    public abstract View getView(ViewGroup container, int position);

    @Override
    public abstract int getCount();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The returned View is added to the container here, so getView must not attach it itself.
        View view = getView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 刷新数据时让 ViewPager 重新创建页面
        return POSITION_NONE;
    }
}
