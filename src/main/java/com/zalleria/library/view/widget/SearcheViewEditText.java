/*
 * Extends EditText with a clear icon in the right compound-drawable slot. The constructor loads
 * the icon and installs a TextWatcher that shows the icon whenever the text is non-empty and
 * reports the trimmed text to the listener. onTouchEvent clears the text when a touch ends on the
 * icon; that setText runs the watcher again, which then reports clearContent.
 */
package com.zalleria.library.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zalleria.library.R;

/**
 * 搜索输入框：有内容时右侧显示清除图标，点击清空。内容变化通过 OnContentListener 报告：
 * 清空时 clearContent，有内容时 showContent(当前内容)。
 */
public class SearcheViewEditText extends EditText {
    private Drawable mClearDrawable;
    private OnContentListener mOnContentListener;

    public SearcheViewEditText(Context context) {
        this(context, null);
    }

    public SearcheViewEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearcheViewEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = getResources().getDrawable(R.drawable.search_clear);
        // Bounds must be set by hand because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws the drawable at its current bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                // The icon follows the raw length while the listener gets the trimmed text, so
                // input that is only whitespace shows the icon yet reports clearContent.
                setClearIconVisible(s.length() > 0);
                if (mOnContentListener == null) {
                    return;
                }
                if (content.length() == 0) {
                    mOnContentListener.clearContent();
                } else {
                    mOnContentListener.showContent(content);
                }
            }
        });
    }

    public void setOnContentLisnter(OnContentListener onContentListener) {
        mOnContentListener = onContentListener;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps whatever left, top and bottom drawables are already set and swaps only the right
        // slot.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起的位置落在清除图标上时清空内容
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit zone is the icon's width just inside the right padding, checked horizontally
            // only. With width 600, padding 20 and a 48 px icon, x from 532 to 580 is accepted.
            int iconLeft = getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth();
            if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
                setText("");
                // Returning true consumes the up event so the superclass does not handle it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnContentListener {
        void clearContent();

        void showContent(String content);
    }
}
