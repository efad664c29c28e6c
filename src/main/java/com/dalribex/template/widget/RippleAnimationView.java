/*
 * Draws pill-shaped ripples behind the container's child button and loops them outward into the
 * padding while they fade. startRippleAnimation adds one ripple view per ring at the bottom of the
 * child order and drives them all from one AnimatorSet; a second call while it runs does nothing.
 * Detaching from the window cancels the set, removes those ripple views and clears the running
 * flag, so the caller must start the animation again after the view is reattached.
 */
package com.dalribex.template.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.dalribex.template.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带水波纹动画的按钮容器：子控件（按钮）显示在上层，背后有几圈与按钮同样大小的圆角波纹
 * 依次向外扩散到容器的内边距中并淡出，提示用户点击。
 */
public class RippleAnimationView extends RelativeLayout {
    /**
     * Number of rings; with the 2400 ms cycle their start delays come out as 0, 800 and 1600 ms,
     * spread evenly over one cycle.
     */
    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 2400;
    /**
     * Relative target scales: the ripple grows far more in height than in width, so it spreads
     * further into the top and bottom padding than into the sides.
     */
    private static final float RIPPLE_SCALE_X_TO = 1.08f;
    private static final float RIPPLE_SCALE_Y_TO = 1.35f;

    /**
     * Ripple views added by the current run, kept so onDetachedFromWindow removes only these and
     * not the caller's own children.
     */
    private final List<View> rippleViews = new ArrayList<>();
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimatorSet animatorSet;
    private boolean animationRunning = false;

    public RippleAnimationView(Context context) {
        super(context);
        init(context);
    }

    public RippleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 波纹要画到内边距里
        setClipToPadding(false);
        // Keeps ripples scaled above 1 from being cut off at their own layout bounds.
        setClipChildren(false);
        ripplePaint.setStyle(Paint.Style.FILL);
        ripplePaint.setColor(context.getResources().getColor(R.color.main_color));
    }

    /**
     * 开始波纹动画；已在播放时不重复开始。
     */
    public void startRippleAnimation() {
        if (animationRunning) {
            return;
        }
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleView rippleView = new RippleView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // 波纹放在最底层，不挡住按钮文字
            addView(rippleView, 0, params);
            rippleViews.add(rippleView);
            // Staggers each ring by an equal share of the cycle, e.g. i = 2 gives 2 * 2400 / 3 =
            // 1600 ms; a start delay applies only to the first run, so the rings stay offset on
            // every repeat.
            long delay = i * RIPPLE_DURATION / RIPPLE_COUNT;
            animators.add(createAnimator(rippleView, "scaleX", delay, 1.0f, RIPPLE_SCALE_X_TO));
            animators.add(createAnimator(rippleView, "scaleY", delay, 1.0f, RIPPLE_SCALE_Y_TO));
            animators.add(createAnimator(rippleView, "alpha", delay, 0.6f, 0f));
            // Keeps the delayed rings invisible until their alpha animator begins at 0.6.
            rippleView.setAlpha(0f);
        }
        animatorSet = new AnimatorSet();
        // Set on the AnimatorSet, this interpolator is passed to every child animator, so each
        // ring eases in and out of its growth.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animators);
        animatorSet.start();
        animationRunning = true;
    }

    private ObjectAnimator createAnimator(View target, String property, long delay, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, from, to);
        // Repeats forever from the start values, so each ring restarts small and opaque after it
        // fades out.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(RIPPLE_DURATION);
        return animator;
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开界面时停止动画并移除波纹，再次显示时由调用方重新开始
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        for (View view : rippleViews) {
            removeView(view);
        }
        rippleViews.clear();
        animationRunning = false;
        super.onDetachedFromWindow();
    }

    /**
     * 一圈波纹：铺满自身的圆角矩形（自身占容器内边距以内的区域）。
     */
    private class RippleView extends View {
        private final RectF rect = new RectF();

        RippleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            rect.set(0, 0, getWidth(), getHeight());
            // Half the height as corner radius turns the rectangle into a pill, e.g. a 200 x 60
            // view gets ends with a 30 px radius.
            float radius = rect.height() / 2;
            canvas.drawRoundRect(rect, radius, radius, ripplePaint);
        }
    }
}
