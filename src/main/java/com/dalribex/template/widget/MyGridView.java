/*
 * A grid view for use inside a scrolling parent: it measures its full content height, so every row
 * shows and the parent does the scrolling.
 */
package com.dalribex.template.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在滚动布局里的 GridView：按全部内容测量高度，所有格子一次显示，不自己滚动。
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度给到最大值，GridView 就会把所有行都测量进去
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift keeps the size inside the 30 bits that a measure spec has for size.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
