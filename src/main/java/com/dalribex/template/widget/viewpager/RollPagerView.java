/*
 * Wraps a ViewPager and lays an optional page indicator over its bottom edge. The indicator is
 * rebuilt whenever the adapter or the indicator is replaced and whenever the adapter reports a
 * data change through the registered observer. A page listener moves its highlight as the user
 * swipes. Any HintView is kept and updated, but only one that is also a View is added to the
 * layout.
 */
package com.dalribex.template.widget.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可左右翻页的容器：内部是一个 ViewPager，底部居中显示页码指示（HintView）。
 * 指示随翻页和适配器数据变化更新；setHintView(null) 不显示指示。
 */
public class RollPagerView extends FrameLayout {
    private ViewPager viewPager;
    private StaticPagerAdapter adapter;
    private HintView hintView;

    /**
     * Registered on the current adapter so notifyDataSetChanged rebuilds the indicator for the new
     * page count.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            initHint();
        }
    };

    public RollPagerView(Context context) {
        super(context);
        init(context);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RollPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        // A generated id lets the pager take part in saving and restoring view state.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 用 addOnPageChangeListener，调用方再 setOnPageChangeListener 也不会替换掉指示的更新
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
    }

    public void setAdapter(StaticPagerAdapter adapter) {
        // Unregisters from the old adapter so its later data changes stop rebuilding this
        // indicator.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        initHint();
    }

    /**
     * 设置页码指示；传 null 去掉指示。
     */
    public void setHintView(HintView hintView) {
        // Removing the old indicator first keeps at most one indicator in the layout.
        if (this.hintView instanceof View) {
            removeView((View) this.hintView);
        }
        this.hintView = hintView;
        if (hintView instanceof View) {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = margin;
            addView((View) hintView, params);
        }
        initHint();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void initHint() {
        if (hintView == null) {
            return;
        }
        // Without an adapter the count is 0, and the count is passed on only when it exceeds 1,
        // e.g. 3 pages give 3 dots and 1 page gives none; the pager's current item becomes the
        // highlighted dot.
        int count = adapter == null ? 0 : adapter.getCount();
        // 只有一页时不显示指示
        hintView.initView(count > 1 ? count : 0, viewPager.getCurrentItem());
    }
}
