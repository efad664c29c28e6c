/*
 * A slide-down menu panel: it inflates pop_right_menu_panel into itself and hides by shifting its
 * own layout margins up by its measured height. It shows or hides itself by animating those
 * margins. onLayout records the height once per attachment, and openDrawer and closeDrawer animate
 * between that hidden offset and zero margins. mIsOpen and mDrawing keep open and close requests
 * from overlapping. Taps on the five menu texts close the panel and then report a MENU_ITEM_* code
 * to the registered OnMenuItemSelectedListener.
 */
package com.dalribex.template.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.template.R;

public class RightMenuPanelView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = RightMenuPanelView.class.getSimpleName();
    /**
     * Codes handed to OnMenuItemSelectedListener; onClick uses -1 for a click that matches none of
     * them.
     */
    public static final int MENU_ITEM_GUZHANG = 1;
    public static final int MENU_ITEM_XUNCHE = 2;
    public static final int MENU_ITEM_HUANCHE = 3;
    public static final int MENU_ITEM_YIJIAN = 4;
    public static final int MENU_ITEM_QUXIAO = 5;//取消预定

    private final Interpolator mInterpolator;
    /**
     * Panel height captured on the first layout. The hidden position is a top margin of
     * -mMaxOffset and a bottom margin of mMaxOffset; the shown position is zero margins.
     */
    private int mMaxOffset;
    /**
     * Target state, flipped as soon as an open or close starts rather than when its animation
     * ends.
     */
    private boolean mIsOpen = false;
    /**
     * True between an animation's start and its end or cancel; open and close requests that arrive
     * meanwhile are ignored.
     */
    private boolean mDrawing = false;
    /**
     * The most recent open animation, kept so an immediate close can stop it.
     */
    private ValueAnimator mAnimator;
    /**
     * Reset on every attach and detach so the height is read again once the view is back in a
     * window.
     */
    private boolean mFirstLayout = true;

    /**
     * A single params object, changed on every animation frame and reapplied with setLayoutParams
     * so the parent lays the panel out again; its RelativeLayout type means the margins are read
     * as RelativeLayout parameters.
     */
    private RelativeLayout.LayoutParams mLpPanel;

    private TextView tvGuzhang;
    private TextView tvXunche;
    private TextView tvHuanche;
    private TextView tvYijian;
    private TextView tvQuxiao;
    private LinearLayout llQuxiao;

    private OnMenuItemSelectedListener mOnMenuItemSelectedListener;

    public RightMenuPanelView(Context context) {
        this(context, null);
    }

    public RightMenuPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightMenuPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInterpolator = new DecelerateInterpolator();
        // Children cannot take focus, so focus stays on the panel rather than on the menu texts.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Log.d(TAG, "RightMenuPanelView. " + width + ", " + height);

        // With attachToRoot true, inflate returns this view itself, so the next lines make the
        // panel root clickable. A tap on its background reaches onClick with item -1, does
        // nothing, and is consumed rather than falling through to views beneath.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_right_menu_panel, this, true);
        view.setFocusableInTouchMode(true);
        view.setClickable(true);
        view.setOnClickListener(this);

        tvGuzhang = (TextView) findViewById(R.id.tvGuzhang);
        tvXunche = (TextView) findViewById(R.id.tvXunche);
        tvHuanche = (TextView) findViewById(R.id.tvHuanche);
        tvYijian = (TextView) findViewById(R.id.tvYijian);
        tvQuxiao = (TextView) findViewById(R.id.tvQuxiao);
        llQuxiao = (LinearLayout) findViewById(R.id.llQuxiao);

        tvGuzhang.setOnClickListener(this);
        tvXunche.setOnClickListener(this);
        tvHuanche.setOnClickListener(this);
        tvYijian.setOnClickListener(this);
        tvQuxiao.setOnClickListener(this);

        // Starts with zero margins and MATCH_PARENT size; onLayout moves it to the hidden offset
        // once the height is known.
        mLpPanel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //初始化隐藏
        this.setVisibility(INVISIBLE);
    }

    /**
     * Only one listener is kept; a later call replaces it and null turns reporting off.
     */
    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener onMenuItemSelectedListener) {
        mOnMenuItemSelectedListener = onMenuItemSelectedListener;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick. " + v.toString());
        int item = -1;
        if (v == tvGuzhang) {
            item = MENU_ITEM_GUZHANG;
        } else if (v == tvXunche) {
            item = MENU_ITEM_XUNCHE;
        } else if (v == tvHuanche) {
            item = MENU_ITEM_HUANCHE;
        } else if (v == tvYijian) {
            item = MENU_ITEM_YIJIAN;
        } else if (v == tvQuxiao) {
            item = MENU_ITEM_QUXIAO;
        }

        // Huanche closes at once without animation while the other items slide closed. When the
        // panel was open and idle, the listener therefore runs after the close has begun and sees
        // isDrawerOpened() as false.
        if (item != -1) {
            if(item == MENU_ITEM_HUANCHE) {
                this.closeDrawerNoAnimation();
            }else {
                this.closeDrawer();
            }
            if (mOnMenuItemSelectedListener != null) {
                mOnMenuItemSelectedListener.onMenuItemSelected(item);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so every touch goes to the menu texts first.
        return  false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs only once per attachment and only on a layout whose bounds changed. Example: a
        // height of 300 px gives a top margin of -300 and a bottom margin of 300, drawing the
        // panel a full height above its slot.
        if (changed && mFirstLayout) {
            mFirstLayout = false;
            mMaxOffset = getHeight();
            mLpPanel.bottomMargin = mMaxOffset;
            mLpPanel.topMargin = -mMaxOffset;
            mLpPanel.setMargins(0, -mMaxOffset, 0, mMaxOffset);
            setLayoutParams(mLpPanel);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mFirstLayout = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mFirstLayout = true;
    }

    /**
     * 没有动画的隐藏操作
     */
    public void closeDrawerNoAnimation() {
        // Jumps straight to the hidden margins. The early return covers a panel already at the
        // hidden offset, with mIsOpen still cleared.
        if (mIsOpen && mDrawing && mAnimator != null) {
            mAnimator.cancel();
        }
        if (mIsOpen && !mDrawing) {
            mIsOpen = false;
            Log.d(TAG, "closeDrawer. " + mLpPanel.bottomMargin);
            if (mLpPanel.bottomMargin == mMaxOffset) {
                return;
            }
            mLpPanel.bottomMargin = mMaxOffset;
            mLpPanel.topMargin = -mMaxOffset;
            mLpPanel.setMargins(0, -mMaxOffset, 0, mMaxOffset);
            setLayoutParams(mLpPanel);
        }
        mDrawing = false;
    }

    public void closeDrawer() {
        if (mIsOpen && !mDrawing) {
            mIsOpen = false;
            Log.d(TAG, "closeDrawer. " + mLpPanel.bottomMargin);
            // Already at the hidden offset, so there is nothing to animate, although mIsOpen has
            // already become false.
            if (mLpPanel.bottomMargin == mMaxOffset) {
                return;
            }
            // Starts from the shown position and animates value from 0 to mMaxOffset over 500 ms,
            // setting top margin -value and bottom margin value on each frame. With a 300 px
            // height the panel ends at -300/300, fully hidden.
            mLpPanel.bottomMargin = 0;
            mLpPanel.topMargin = 0;
            mLpPanel.setMargins(0, 0, 0, 0);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, mMaxOffset);
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(mInterpolator);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (int) animator.getAnimatedValue();
                    mLpPanel.bottomMargin = value;
                    mLpPanel.topMargin = -value;
                    mLpPanel.setMargins(0, -value, 0, value);
                    setLayoutParams(mLpPanel);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mDrawing = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDrawing = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mDrawing = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        }
    }

    public void openDrawer() {
        // The constructor leaves the panel INVISIBLE and the first open makes it visible; nothing
        // in this class sets it invisible again, so closing only moves it out of its slot.
        if (this.getVisibility() == View.INVISIBLE){
            this.setVisibility(VISIBLE);
        }

        if (!mIsOpen && !mDrawing) {
            mIsOpen = true;
            Log.d(TAG, "openDrawer. " + mLpPanel.bottomMargin);
            // Margins already at zero mean the panel is shown, so only the flag changes.
            if (mLpPanel.bottomMargin == 0) {
                return;
            }
            mLpPanel.bottomMargin = mMaxOffset;
            mLpPanel.topMargin = -mMaxOffset;
            mLpPanel.setMargins(0, -mMaxOffset, 0, mMaxOffset);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, mMaxOffset);
            mAnimator = valueAnimator;
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(mInterpolator);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (int) animator.getAnimatedValue();
                    // Reverses the animated value so the margin shrinks from mMaxOffset to 0.
                    // Example: with a height of 300, value 120 gives d 180 and a top margin of
                    // -180, leaving the panel 180 px short of fully shown.
                    int d = mMaxOffset - value;
                    mLpPanel.bottomMargin = d;
                    mLpPanel.topMargin = -d;
                    mLpPanel.setMargins(0, -d, 0, d);
                    setLayoutParams(mLpPanel);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mDrawing = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDrawing = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mDrawing = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        }
    }

    public boolean isDrawerOpened() {
        // Reports the target state set when an open or close starts, so it can be true while the
        // panel is still sliding in.
        return mIsOpen;
    }

    public void setItemQuxiaoVisibility(int visibility) {
        // Shows or hides the whole llQuxiao container using a View visibility constant such as
        // VISIBLE or GONE.
        llQuxiao.setVisibility(visibility);
    }


    public void setSpeakType(String speakType) {
        // Speak type "2" selects the find_car_and_double_flash label for the xunche item; any
        // other value, null included, selects find_car_and_whistl.
        if ("2".equals(speakType)) {
            tvXunche.setText(R.string.find_car_and_double_flash);
        } else {
            tvXunche.setText(R.string.find_car_and_whistl);
        }
    }

    public interface OnMenuItemSelectedListener {
        /**
         * Receives one of the MENU_ITEM_* codes, never -1, after the panel has been asked to
         * close.
         */
        void onMenuItemSelected(int item);
    }
}
