/*
 * Base LinearLayout for login steps; it keeps the creating Context and one OnLoginListener that
 * subclasses call to report user actions to the host.
 */
package com.dalribex.template.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LoginBaseView extends LinearLayout {
    public Context mContext;

    /**
     * Holds a single listener; a later setOnLoginListener replaces it, and subclasses call it
     * without a null check.
     */
    public OnLoginListener mOnLoginListener;

    public LoginBaseView(Context context) {
        this(context, null);
        mContext = context;
    }

    public LoginBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LoginBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }


    public void setOnLoginListener(OnLoginListener onLoginListener) {
        mOnLoginListener = onLoginListener;
    }

    public interface OnLoginListener {
        /**
         * from names the step, event the action, and obj an optional payload; in LoginVcView,
         * 20/23 carries the entered code.
         */
        void onLoginEvent(int from, int event, int len, Object obj);
    }
}
