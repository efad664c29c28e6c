/*
 * A frame layout that draws a translucent white circle spreading from the touch-down point over
 * its children, and takes all touches itself as one clickable view. Each touch-down starts a new
 * animator that grows the radius from zero to the distance of the farthest corner. Each animation
 * step redraws the layout, and at the end the radius drops to zero so the circle disappears.
 * Touches still go through the normal click handling, so click listeners set on this layout fire
 * as usual.
 */
package com.dalribex.template.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 点击时从按下位置扩散出水波纹的按钮容器
 * <p>
 * 里面放按钮的文字等内容，触摸事件全部由本控件处理，点击监听设置在本控件上。
 */
public class MaterialRippleLayout extends FrameLayout {

    private static final int RIPPLE_DURATION = 350;
    /**
     * Alpha 70 of 255 keeps the ripple see-through over the content.
     */
    private static final int RIPPLE_COLOR = Color.argb(70, 255, 255, 255);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCenterX, mCenterY;
    private float mRadius;
    private ValueAnimator mAnimator;

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(RIPPLE_COLOR);
        setWillNotDraw(false);
        // Clickable, so super.onTouchEvent takes the down and later events and delivers click
        // callbacks.
        setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 子 View 只负责显示
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startRipple(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        mCenterX = x;
        mCenterY = y;
        // Reaching the farthest corner makes the circle cover the whole layout; for example, a tap
        // at (30, 20) in a 200×100 layout gives hypot(170, 80) ≈ 187.9.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        if (mAnimator != null) {
            // Cancelling the previous animator runs its end listener, which sets the radius to
            // zero before the new run starts.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, maxRadius);
        mAnimator.setDuration(RIPPLE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRadius = 0;
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the ripple lies on top of them; a radius of zero means no
        // ripple.
        if (mRadius > 0) {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the updates after detach; the end listener sets the radius back to zero.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
