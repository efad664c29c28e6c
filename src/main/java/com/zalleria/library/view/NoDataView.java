/*
 * An empty-state view built in code in the constructor: a vertical, centered column with a fixed
 * image above one line of tip text. The tip comes from the layout's android:text when it is
 * present and non-empty, and otherwise falls back to a default string.
 */
package com.zalleria.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleria.library.R;

/**
 * 无数据时显示的空页面：一张图加一行提示
 * <p>
 * 提示文字取布局里的 android:text，没写时显示“暂无数据”。
 */
public class NoDataView extends LinearLayout {

    private static final int[] ATTRS = new int[]{android.R.attr.text};

    public NoDataView(Context context) {
        this(context, null);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        CharSequence tip = null;
        if (attrs != null) {
            // ATTRS holds one attribute, so index 0 of the typed array is android:text. The array
            // must be recycled after it is read.
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            tip = a.getText(0);
            a.recycle();
        }
        // Covers both a missing attribute and an empty value such as android:text="".
        if (TextUtils.isEmpty(tip)) {
            tip = "暂无数据";
        }

        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.icon_no_data);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(context);
        text.setText(tip);
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 12dp converted to pixels, for example 24px at density 2.
        lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        addView(text, lp);
    }
}
