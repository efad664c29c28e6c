/*
 * Page indicator that lays out one small round dot per page in a row, colouring the current page's
 * dot with the focus colour and every other dot with the normal colour. initView rebuilds all dots
 * for a page count and then marks the default page; setCurrent recolours them.
 */
package com.dalribex.template.widget.viewpager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 圆点页码指示：每页一个圆点，当前页用选中颜色，其余用普通颜色。
 */
public class ColorPointHintView extends LinearLayout implements HintView {
    private final int focusColor;
    private final int normalColor;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void initView(int length, int defaultSelect) {
        removeAllViews();
        // Dots are 6 dp wide with 3 dp on each side, so their centres are 12 dp apart.
        int size = dp2px(6);
        int margin = dp2px(3);
        for (int i = 0; i < length; i++) {
            View point = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(point, params);
        }
        setCurrent(defaultSelect);
    }

    @Override
    public void setCurrent(int current) {
        // Out-of-range positions leave the dots unchanged; with zero dots every position is
        // ignored.
        if (current < 0 || current >= getChildCount()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Builds a fresh oval drawable for each dot on every call.
            getChildAt(i).setBackground(makePoint(i == current ? focusColor : normalColor));
        }
    }

    private GradientDrawable makePoint(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
