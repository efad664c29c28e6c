/*
 * An image carousel: a ViewPager fills the layout and a row of dot views sits at the bottom, one
 * page and one dot per URL. setViewUrls builds every ImageView up front, and the adapter hands out
 * those same views. A page-selected listener enables only the dot at the current index. Auto-play
 * is a Runnable on the main-thread handler that reposts itself. It is started and stopped by
 * attach and detach, by touch down and up, and by each new URL list, and mAttached keeps it from
 * starting while the view is off-window.
 */
package com.zalleria.library.view.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalleria.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：每个地址一页，底部圆点指示当前页，多于一张时每 {@link #AUTO_PLAY_DELAY} 毫秒自动翻页
 * （手指按住时暂停）。图片由 OnImageListener 加载，没有设置时显示默认图。
 */
public class BannerLayout extends RelativeLayout {
    public static final long AUTO_PLAY_DELAY = 3000;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    /**
     * Uses the main looper, so the auto-play runnable runs on the UI thread, where the pager may
     * be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds one view per page in URL order; the adapter's count and positions come from this list.
     */
    private final List<ImageView> mImageViews = new ArrayList<>();
    private final int mDefaultImage = R.mipmap.ic_launcher;

    private OnImageListener mOnImageListener;
    private OnPageChangeListener mOnPageChangeListener;
    private OnBannerItemClickListener mOnBannerItemClickListener;
    private boolean mAttached;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mIndicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = dp(10);
        addView(mIndicator, lp);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mIndicator.getChildCount(); i++) {
                    // Dot order matches page order, so enabling only index position marks the
                    // current page.
                    mIndicator.getChildAt(i).setEnabled(i == position);
                }
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageChangeListener(position);
                }
            }
        });
    }

    /**
     * 设置要轮播的图片地址，每个地址一页，从第一页开始。
     */
    public void setViewUrls(List<String> urls) {
        // Pending flips are cancelled first so the runnable never runs against a half-rebuilt
        // list.
        stopAutoPlay();
        mImageViews.clear();
        mIndicator.removeAllViews();
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                // Copied to a final local for the click listener. The item-click listener itself
                // is read at click time, so it can be set before or after this call.
                final int position = i;
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnBannerItemClickListener != null) {
                            mOnBannerItemClickListener.onItemClick(position);
                        }
                    }
                });
                // The image listener is read here while the pages are built, so setOnImageLisnter
                // must be called before setViewUrls to take effect.
                if (mOnImageListener != null) {
                    mOnImageListener.onSetImage(urls.get(i), iv, mDefaultImage);
                } else {
                    iv.setImageResource(mDefaultImage);
                }
                mImageViews.add(iv);

                View point = new View(getContext());
                point.setBackgroundResource(R.drawable.point_selector);
                point.setEnabled(i == 0);
                LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(dp(8), dp(8));
                plp.leftMargin = dp(4);
                plp.rightMargin = dp(4);
                mIndicator.addView(point, plp);
            }
        }
        // 只有一张时不显示圆点
        mIndicator.setVisibility(mImageViews.size() > 1 ? VISIBLE : GONE);
        // A new adapter is set so the pager picks up the new page count.
        mViewPager.setAdapter(new BannerAdapter());
        startAutoPlay();
    }

    public void setOnImageLisnter(OnImageListener onImageListener) {
        mOnImageListener = onImageListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        mOnBannerItemClickListener = onBannerItemClickListener;
    }

    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            // For example, with 3 pages on page 2, (2 + 1) % 3 gives 0 and the pager wraps to the
            // first page.
            int count = mImageViews.size();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
                // Reposts itself only while more than one page exists; otherwise the loop ends.
                mHandler.postDelayed(this, AUTO_PLAY_DELAY);
            }
        }
    };

    private void startAutoPlay() {
        // Removing first keeps at most one flip pending, so repeated starts do not speed up the
        // rotation.
        stopAutoPlay();
        if (mAttached && mImageViews.size() > 1) {
            mHandler.postDelayed(mAutoPlay, AUTO_PLAY_DELAY);
        }
    }

    private void stopAutoPlay() {
        mHandler.removeCallbacks(mAutoPlay);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Pausing on down and resuming on up or cancel stops the auto flip from moving a page the
        // user is dragging. A fresh full delay starts after release.
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first, so startAutoPlay refuses to post while the view is detached.
        mAttached = false;
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // For example, dp(8) is 16px at density 2, truncated toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, so an identity comparison suffices.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = mImageViews.get(position);
            // Reuses the prebuilt view; destroyItem detaches it so it can be added again when the
            // page comes back.
            container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnImageListener {
        /**
         * Receives each URL together with its page view and the default image resource id.
         */
        void onSetImage(String url, ImageView iv, int defaultImage);
    }

    public interface OnPageChangeListener {
        void onPageChangeListener(int position);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
