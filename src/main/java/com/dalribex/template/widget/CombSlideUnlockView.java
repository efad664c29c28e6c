/*
 * A slide-to-unlock bar. The user drags the btn image to the right; releasing it at the far end
 * reports unlock through the listener and snaps it back 500 ms later, and releasing it anywhere
 * else animates it back to the start. At the same time, onDraw runs a shimmer by giving each llBg
 * child an alpha from a sliding window of the alphas table, then schedules its own next redraw.
 * onMeasure must run before touches are handled, because it sets the widths and the end position
 * that the drag logic uses.
 */
package com.dalribex.template.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalribex.template.R;

public class CombSlideUnlockView extends RelativeLayout {

    private ImageView btn;
    private LinearLayout llBg;
    private float lastTouchX;
    private int mBgWidth;
    private int mBtnWidth;
    private int mBtnHeight;
    private boolean onBlock;
    private boolean isUnlocked;
    private int maxBtnX;
    /**
     * Child i gets alphas[firstIndex + i] with firstIndex from 0 to 8, so at index 8 the last
     * allowed child is index 9: llBg may hold at most 10 children.
     */
    private final float[] alphas = {0.2f, 0.2f, 0.3f, 0.4f, 0.4f, 0.5f, 0.6f, 0.8f, 1.0f, 1.0f, 0.8f, 0.6f, 0.5f, 0.4f, 0.4f, 0.3f, 0.2f, 0.2f};
    /**
     * Counts down 8, 7, …, 0 and then wraps to 8, moving the bright peak along the children.
     */
    private int firstIndex = 8;
    private OnUnlockListener onUnlockListener;
    /**
     * Bound to the main looper so the delayed reset changes the button on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public CombSlideUnlockView(Context context) {
        this(context, null);
    }

    public CombSlideUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comb_slide_unlock_view, this, true);
        btn = (ImageView) view.findViewById(R.id.btn);
        llBg = (LinearLayout) view.findViewById(R.id.llBg);
        // A ViewGroup skips onDraw by default; without this the shimmer loop would never start.
        setWillNotDraw(false);
    }

    public CombSlideUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mBgWidth = getMeasuredWidth();
        mBtnWidth = btn.getMeasuredWidth();
        mBtnHeight = btn.getMeasuredHeight();
        // Leaves a 2 px gap at the right end; for example, width 600 and button 120 give a maximum
        // of 478.
        maxBtnX = mBgWidth - mBtnWidth - 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setAlpha();
        // The delay depends on the index just drawn: 800 ms at 8, 250 ms at 7 to 1 and 900 ms at
        // 0, so one sweep takes 800 + 7×250 + 900 = 3450 ms.
        if (firstIndex == 0) {
            postInvalidateDelayed(900);
        } else if (firstIndex == 8) {
            postInvalidateDelayed(800);
        } else {
            postInvalidateDelayed(250);
        }
        if (firstIndex == 0) {
            firstIndex = 8;
        } else {
            firstIndex--;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After an unlock, touches are consumed but ignored until resetUnlock clears the flag.
        if (!isUnlocked) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    // A drag only starts when the press lands inside the button's current
                    // horizontal range.
                    onBlock = isOnBlock(lastTouchX);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (onBlock) {
                        float newTouchX = event.getX();
                        // Moving below the button's height ends the drag; the button stays where
                        // it is until the release sends it back.
                        if (event.getY() > mBtnHeight) {
                            onBlock = false;
                            return true;
                        }
                        float moveLong = newTouchX - lastTouchX;
                        if (moveLong != 0) {
                            // Clamped to the track; for example, 470 + 20 = 490 becomes 478.
                            float TranslationX = btn.getTranslationX() + moveLong;
                            if (TranslationX < 0) {
                                TranslationX = 0;
                            } else if (TranslationX > maxBtnX) {
                                TranslationX = maxBtnX;
                            }
                            btn.setTranslationX(TranslationX);
                        }
                        lastTouchX = newTouchX;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onBlock = false;
                    // Only an exact match counts, and the clamp sets exactly maxBtnX, so the
                    // button must have been pushed against the right end.
                    if (btn.getTranslationX() == maxBtnX) {
                        Log.d("ccc", "CombSlideUnlockView.onTouchEvent. ACTION_UP. " + "解锁了");
                        isUnlocked = true;
                        if (onUnlockListener != null) {
                            onUnlockListener.setUnlock(true);
                        }
                        // The snap back is immediate (no animation) and happens after 500 ms,
                        // unlike the 400 ms animation used for a release short of the end.
                        resetUnlock();
                    } else {
                        setBtnToFirt();
                    }
                    break;
            }
        }
        // Returns true even when the press misses the button, so this view keeps getting the
        // gesture's move and release events.
        return true;
    }

    private void setAlpha() {
        int count = llBg.getChildCount();
        for (int i = 0; i < count; i++) {
            llBg.getChildAt(i).setAlpha(alphas[firstIndex + i]);
        }
    }

    private boolean isOnBlock(float downX) {
        // Compares in this view's coordinates; this matches the button only while its untranslated
        // left edge is at x = 0.
        float leftX = btn.getTranslationX();
        float rightX = mBtnWidth + btn.getTranslationX();
        return (downX >= leftX && downX <= rightX);
    }

    private void setBtnToFirt() {
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(btn, "translationX", 0);
        valueAnimator.setDuration(400);
        valueAnimator.start();
        isUnlocked = false;
    }

    public void resetUnlock() {
        // isUnlocked stays true during the 500 ms delay, which blocks new drags until the button
        // is back.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lastTouchX = 0;
                btn.setTranslationX(0);
                isUnlocked = false;
            }
        }, 500);
    }


    public void setOnUnlock(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    public interface OnUnlockListener {
        void setUnlock(boolean unlocked);
    }

}
