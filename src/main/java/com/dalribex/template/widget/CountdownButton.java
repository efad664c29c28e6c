/*
 * A text view used as a resend button: start disables it and shows the seconds left, and when the
 * count ends it becomes the enabled resend button again. Each start cancels any running timer
 * first. Detaching from the window stops the timer, so it no longer updates a view that is gone.
 */
package com.dalribex.template.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalribex.template.R;

/**
 * 重新发送验证码按钮：start 后倒计时 {@link #COUNT_DOWN_SECONDS} 秒，期间不可点击并显示剩余秒数，
 * 结束后恢复为可点击的“重新发送”。
 */
public class CountdownButton extends TextView {
    public static final int COUNT_DOWN_SECONDS = 60;

    /**
     * Non-null only while a countdown runs; onFinish and cancel both set it back to null.
     */
    private CountDownTimer mTimer;
    private int mColorEnabled;
    private int mColorDisabled;

    public CountdownButton(Context context) {
        this(context, null);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColorEnabled = getResources().getColor(R.color.main_color);
        mColorDisabled = getResources().getColor(R.color.text_gray);
        // A new button starts in the enabled resend state.
        showResend();
    }

    /**
     * 开始（或重新开始）倒计时。
     */
    public void start() {
        // cancel also shows the resend state, which the next lines replace at once with the
        // disabled look, so a restart begins from a clean 60.
        cancel();
        setEnabled(false);
        setTextColor(mColorDisabled);
        setText(getResources().getString(R.string.vc_resend_countdown, COUNT_DOWN_SECONDS));
        mTimer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so a fraction of a second still counts as a whole one; for example, 58
                // 990 ms left shows 59 rather than 58.
                int seconds = (int) Math.ceil(millisUntilFinished / 1000d);
                setText(getResources().getString(R.string.vc_resend_countdown, seconds));
            }

            @Override
            public void onFinish() {
                mTimer = null;
                showResend();
            }
        };
        mTimer.start();
    }

    private void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        showResend();
    }

    private void showResend() {
        setEnabled(true);
        setTextColor(mColorEnabled);
        setText(R.string.vc_resend);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The resend state is restored only if a countdown was actually running.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            showResend();
        }
    }
}
