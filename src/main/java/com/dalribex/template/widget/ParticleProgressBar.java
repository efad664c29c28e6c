/*
 * Draws a progress ring whose moving end sheds particles onto the overlay of a root layout given
 * by the caller, and drives progress by time with callbacks at a midpoint and at the end. One
 * main-thread runnable ticks every 40 ms. Each tick sets progress by linear interpolation between
 * the segment's start and end values from the elapsed uptime, then updates the particles and
 * redraws both the ring and the overlay drawable. start, finish and cancel each remove the pending
 * tick first, and a run counter lets a tick see that a callback restarted or replaced the run.
 * Only clearOnDestroy removes the overlay drawable from the root; cancel leaves it attached.
 */
package com.dalribex.template.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalribex.template.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 车辆操作的圆环进度条：进度头部不断向外飘散粒子（画在传入的根布局的浮层上）。
 * <p>
 * start 后进度在 {@link #RUN_DURATION} 毫秒内从 0 走到 100：走过 {@link #STEP1_PROGRESS} 时回调
 * onStep1（蓝牙超时，改走网络），走满仍未 finish 时回调 onFinish（操作超时）。
 * finish 让进度在给定时间内走满后回调 onFinish；cancel 停止且不再回调。
 * 计时按 SystemClock 计算，不受系统动画时长缩放影响。
 */
public class ParticleProgressBar extends View {
    /**
     * 一次操作最长等待时间
     */
    public static final long RUN_DURATION = 50 * 1000;
    /**
     * 进度到这里时回调 onStep1
     */
    public static final float STEP1_PROGRESS = 30f;
    /**
     * Tick interval in milliseconds, about 25 updates per second.
     */
    private static final long FRAME = 40;
    /**
     * Checked before each pair is added, so the list can reach 41. Two particles are added per
     * tick and each lives about 32 ticks, so this cap, not fading, limits the count.
     */
    private static final int MAX_PARTICLES = 40;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mParticlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private final List<Particle> mParticles = new ArrayList<>();
    private final ParticleDrawable mParticleDrawable = new ParticleDrawable();

    private float mProgress;
    /**
     * Ring stroke of 4 dp in pixels; it also sets the ring inset and the particle sizes.
     */
    private float mStrokeWidth;

    private ViewGroup mRoot;
    private OnProgressListener mListener;
    private boolean mRunning;
    private boolean mStep1Done;
    // 本段进度的起止值与时间
    private float mFromProgress;
    private float mToProgress;
    private long mStartTime;
    private long mDuration;
    /**
     * Only the segment begun by start reports step 1; a finish segment never does.
     */
    private boolean mReportStep1;
    /**
     * Incremented by each runTo, so a tick can tell that a callback replaced its run.
     */
    private int mRunId;

    public ParticleProgressBar(Context context) {
        this(context, null);
    }

    public ParticleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParticleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokeWidth = 4 * getResources().getDisplayMetrics().density;
        int colorProgress = getResources().getColor(R.color.unlock_progressbar_progress);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mStrokeWidth);
        mTrackPaint.setColor(getResources().getColor(R.color.unlock_progressbar_track));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(colorProgress);
        mParticlePaint.setStyle(Paint.Style.FILL);
        mParticlePaint.setColor(colorProgress);
    }

    public interface OnProgressListener {
        /**
         * 进度走过 STEP1_PROGRESS
         */
        void onStep1();

        /**
         * 进度走满
         */
        void onFinish();
    }

    /**
     * 从 0 开始走进度，粒子画在 root 的浮层上。
     */
    public void start(ViewGroup root, OnProgressListener listener) {
        // Removing the pending tick first means two tick loops never run at once.
        stopTicking();
        attachRoot(root);
        mListener = listener;
        mStep1Done = false;
        mProgress = 0;
        runTo(0, 100, RUN_DURATION, true);
    }

    /**
     * 在 millis 毫秒内把进度走满，然后回调 listener.onFinish。
     */
    public void finish(int millis, OnProgressListener listener) {
        // Continues from the current progress, and the listener given here receives onFinish.
        // onStep1 is not reported even if progress passes 30 during this segment.
        stopTicking();
        mListener = listener;
        // A negative time becomes 0, which the tick treats as fraction 1, so the run finishes on
        // the first tick.
        runTo(mProgress, 100, Math.max(millis, 0), false);
    }

    /**
     * 停止进度，不再回调。
     */
    public void cancel() {
        stopTicking();
        mListener = null;
        // Particles are cleared, but the overlay drawable stays on the root until clearOnDestroy.
        mParticles.clear();
        mParticleDrawable.invalidateSelf();
    }

    /**
     * 界面销毁时调用：停止并从根布局上移除粒子浮层。
     */
    public void clearOnDestroy() {
        cancel();
        detachRoot();
    }

    private void runTo(float from, float to, long duration, boolean reportStep1) {
        mFromProgress = from;
        mToProgress = to;
        mDuration = duration;
        mReportStep1 = reportStep1;
        mStartTime = SystemClock.uptimeMillis();
        mRunId++;
        mRunning = true;
        // The first tick runs on a later pass of the main loop, not inside this call.
        mHandler.post(mTick);
    }

    private void stopTicking() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - mStartTime;
            // A zero duration jumps straight to the end. For example, in a start segment 15 s into
            // 50 s the fraction is 0.3 and progress is 30, which fires step 1.
            float fraction = mDuration <= 0 ? 1f : Math.min(1f, (float) elapsed / mDuration);
            mProgress = mFromProgress + (mToProgress - mFromProgress) * fraction;
            updateParticles();
            invalidate();

            // Fires at most once per start, because only start resets mStep1Done.
            if (mReportStep1 && !mStep1Done && mProgress >= STEP1_PROGRESS) {
                mStep1Done = true;
                // The run id and listener are saved before the call because onStep1 may call
                // start, finish or cancel.
                int runId = mRunId;
                OnProgressListener listener = mListener;
                if (listener != null) {
                    listener.onStep1();
                }
                // 回调里可能已取消或重新开始，这一轮就不再继续
                if (!mRunning || runId != mRunId) {
                    return;
                }
            }
            if (fraction >= 1f) {
                // The listener is cleared before it is called, so onFinish fires at most once per
                // segment, and a start called from inside onFinish keeps its new listener.
                mRunning = false;
                mParticles.clear();
                mParticleDrawable.invalidateSelf();
                OnProgressListener listener = mListener;
                mListener = null;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            // A new tick is posted only while the segment is not finished.
            mHandler.postDelayed(this, FRAME);
        }
    };

    private void attachRoot(ViewGroup root) {
        // Keeping the same root avoids adding the drawable to its overlay twice.
        if (mRoot == root) {
            return;
        }
        detachRoot();
        mRoot = root;
        if (mRoot != null) {
            // Bounds are at least 1×1 because the root may not be laid out yet; on ticks that add
            // particles, updateParticles sets them to the real size.
            mParticleDrawable.setBounds(0, 0, Math.max(mRoot.getWidth(), 1), Math.max(mRoot.getHeight(), 1));
            mRoot.getOverlay().add(mParticleDrawable);
        }
    }

    private void detachRoot() {
        if (mRoot != null) {
            mRoot.getOverlay().remove(mParticleDrawable);
            mRoot = null;
        }
    }

    /**
     * 在进度头部产生新粒子，已有粒子向外飘散并渐隐。
     */
    private void updateParticles() {
        Iterator<Particle> it = mParticles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            p.x += p.vx;
            p.y += p.vy;
            // Alpha falls by 8 per tick, so a particle lasts 32 ticks, about 1.3 s at 40 ms a
            // tick.
            p.alpha -= 8;
            if (p.alpha <= 0) {
                it.remove();
            }
        }
        // No new particles are made without a root, before layout, or at the cap, but existing
        // particles still move and fade.
        if (mRoot == null || getWidth() == 0 || mParticles.size() >= MAX_PARTICLES) {
            mParticleDrawable.invalidateSelf();
            return;
        }
        mParticleDrawable.setBounds(0, 0, mRoot.getWidth(), mRoot.getHeight());
        // 进度头部在根布局中的位置
        int[] rootPos = new int[2];
        int[] selfPos = new int[2];
        mRoot.getLocationInWindow(rootPos);
        getLocationInWindow(selfPos);
        // This view's center in root coordinates, from the window positions of both views.
        float cx = selfPos[0] - rootPos[0] + getWidth() / 2f;
        float cy = selfPos[1] - rootPos[1] + getHeight() / 2f;
        // Matches the ring drawn in onDraw, whose oval is inset by a full stroke width on each
        // side.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mStrokeWidth;
        // Progress 0 starts at -90°, the top, and turns clockwise as in onDraw; for example,
        // progress 25 gives 0°, the right side.
        double angle = Math.toRadians(-90 + 360 * mProgress / 100f);
        float headX = cx + (float) (radius * Math.cos(angle));
        float headY = cy + (float) (radius * Math.sin(angle));
        for (int i = 0; i < 2; i++) {
            Particle p = new Particle();
            p.x = headX;
            p.y = headY;
            float speed = 1 + mRandom.nextFloat() * 2;
            // Points outward from the ring's center, turned randomly by up to 45° either way, at 1
            // to 3 px per tick.
            double dir = angle + (mRandom.nextFloat() - 0.5f) * Math.PI / 2;
            p.vx = (float) (Math.cos(dir) * speed);
            p.vy = (float) (Math.sin(dir) * speed);
            // Particle radius is between a quarter and three quarters of the stroke width.
            p.size = mStrokeWidth / 2 * (0.5f + mRandom.nextFloat());
            p.alpha = 255;
            mParticles.add(p);
        }
        mParticleDrawable.invalidateSelf();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Despite its name, half is a full stroke width, so the stroke and its round cap stay
        // inside the view.
        float half = mStrokeWidth;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // Sweeps clockwise from the top by 360 × progress / 100; for example, progress 30 gives
        // 108°.
        canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mProgressPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the particles are dropped here; stopping the ticks and removing the overlay are
        // left to cancel and clearOnDestroy.
        mParticles.clear();
    }

    private static class Particle {
        float x;
        float y;
        float vx;
        float vy;
        float size;
        int alpha;
    }

    /**
     * 根布局浮层上的粒子
     */
    private class ParticleDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            for (Particle p : mParticles) {
                mParticlePaint.setAlpha(Math.max(0, p.alpha));
                canvas.drawCircle(p.x, p.y, p.size, mParticlePaint);
            }
        }

        /**
         * setAlpha and setColorFilter do nothing; each particle's alpha goes through the shared
         * paint instead.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(android.graphics.ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Translucent because particles cover only parts of the bounds, with partial alpha.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
