/*
 * A vertical container that turns over-scrolling of a child view into pull-to-refresh. Touches are
 * intercepted once the child reports it is at its top or bottom and the finger moves past the
 * touch slop. From then on, pullEvent turns finger travel into a scroll of this layout and steps a
 * small state machine through RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. Releasing
 * in RELEASE_TO_REFRESH with a listener set enters REFRESHING, which animates the loading layout
 * into view and calls the listener. onRefreshComplete returns to RESET and animates the scroll
 * back to 0.
 */
package com.zalleria.library.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新 / 上拉加载的基类
 * <p>
 * 竖直的 LinearLayout：头部加载布局、可刷新的 View、底部加载布局。头尾两个加载布局靠负的 padding
 * 藏在可见区域外，拖动时用 scrollTo 把它们拉出来；拉过头部高度再松手进入刷新状态并回调监听，
 * 直到调用 {@link #onRefreshComplete()} 才收回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 可以拖动的方向
     */
    public enum Mode {
        /**
         * 不能拖动刷新
         */
        DISABLED,
        /**
         * 只能下拉刷新
         */
        PULL_FROM_START,
        /**
         * 下拉刷新和上拉加载
         */
        BOTH;

        /**
         * True for PULL_FROM_START and BOTH; DISABLED makes both touch handlers return false at
         * once.
         */
        boolean permitsPullToRefresh() {
            return this != DISABLED;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == BOTH;
        }
    }

    /**
     * 单一刷新回调
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 分别回调下拉和上拉
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * REFRESHING holds until onRefreshComplete; the other states are set during a drag and when it
     * ends.
     */
    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /**
     * Finger travel is divided by this, so a 100px pull scrolls the layout 50px.
     */
    private static final float FRICTION = 2.0f;
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;
    /**
     * The height of each loading layout and the scroll distance that separates pull from release,
     * for example 120px at density 2.
     */
    private static final int LOADING_LAYOUT_HEIGHT_DP = 60;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();

    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    /**
     * true：当前这次拖动/刷新来自顶部（下拉）；false：来自底部（上拉）
     */
    private boolean mPullingFromStart = true;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private int mTouchSlop;
    private int mLoadingLayoutHeight;
    /**
     * Updated on each handled move; the slop and direction checks compare against these values.
     */
    private float mLastMotionX, mLastMotionY;
    /**
     * Set on touch down and kept for the whole drag, so the scroll includes the slop distance
     * travelled before the drag was recognised.
     */
    private float mInitialMotionY;
    private boolean mIsBeingDragged = false;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                LOADING_LAYOUT_HEIGHT_DP, getResources().getDisplayMetrics());

        mRefreshableView = createRefreshableView(context, attrs);
        // super.addView bypasses this class's addView override, which would try to add the
        // refreshable view into itself. Zero height with weight 1 lets the child take all space
        // the loading layouts leave.
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        mHeaderLayout = createLoadingLayout(context);
        mFooterLayout = createLoadingLayout(context);
        // The refreshable view must already exist, because updateUIForMode inserts the header
        // before it at index 0 and the footer after it.
        updateUIForMode();
    }

    /**
     * 子类创建真正可滚动的 View（ListView、ScrollView）
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新的 View 已经滚到最顶上，可以开始下拉
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 可刷新的 View 已经滚到最底下，可以开始上拉
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * 创建一个加载布局，并交给 {@link #getLoadingLayoutProxy()} 统一改文字
     */
    protected LoadingLayout createLoadingLayout(Context context) {
        LoadingLayout layout = new LoadingLayout(context);
        // Registering here is what lets the proxy relabel both header and footer; an override that
        // skips super loses this.
        mLoadingLayoutProxy.addLayout(layout);
        return layout;
    }

    /**
     * 布局文件里写在本控件下面的子 View 都放进可刷新的 View 里（例如 ScrollView 的内容）
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        final T refreshableView = getRefreshableView();
        // Layout inflation routes XML children through this method, so they land inside the
        // refreshable view. When the refreshable view is not a ViewGroup, this throws.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * 统一设置各个加载布局的提示文字
     */
    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        // The layout is rebuilt only on a real change, so the loading layouts are not removed and
        // re-added for the same mode.
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        // The two listener kinds exclude each other; setting one clears the other.
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * 本次刷新是否由下拉触发（OnRefreshListener2 据此分发）
     */
    protected final boolean isPullingFromStart() {
        return mPullingFromStart;
    }

    /**
     * 代码触发一次下拉刷新：显示头部加载布局并回调刷新监听
     *
     * @param doScroll true 时把头部平滑滚出来
     */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            // A refresh started from code always counts as a pull from the top, so the header is
            // used and OnRefreshListener2 gets onPullDownToRefresh.
            mPullingFromStart = true;
            setState(State.REFRESHING, doScroll);
        }
    }

    /**
     * 数据加载结束，收回加载布局
     */
    public final void onRefreshComplete() {
        // Ignored unless refreshing, so a stray call during a drag does not snap the layout back.
        if (isRefreshing()) {
            setState(State.RESET, true);
        }
    }

    private void setState(State state, boolean doScroll) {
        // mState is stored before the side effects. isRefreshing is therefore already true when
        // the listener runs, and a listener that calls onRefreshComplete synchronously resets at
        // once.
        mState = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                currentLoadingLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                currentLoadingLayout().releaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing(doScroll);
                break;
        }
    }

    private LoadingLayout currentLoadingLayout() {
        return mPullingFromStart ? mHeaderLayout : mFooterLayout;
    }

    /**
     * 进入刷新状态：加载布局显示“正在刷新”并回调监听
     *
     * @param doScroll true 时把加载布局平滑滚出来（当前模式显示该加载布局时）
     */
    protected void onRefreshing(boolean doScroll) {
        currentLoadingLayout().refreshing();
        // With DISABLED, or with a footer refresh outside BOTH, the layout is not in the
        // hierarchy, so no scroll happens but the listener is still called.
        boolean shown = mPullingFromStart ? mMode.showHeaderLoadingLayout() : mMode.showFooterLoadingLayout();
        if (doScroll && shown) {
            // A negative scroll reveals the header hidden by the top padding; a positive one
            // reveals the footer.
            smoothScrollTo(mPullingFromStart ? -mLoadingLayoutHeight : mLoadingLayoutHeight);
        }
        callRefreshListener();
    }

    /**
     * 回到初始状态：收回加载布局
     */
    protected void onReset() {
        // Also clears the drag flag, so a reset in the middle of a gesture ends the drag.
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        smoothScrollTo(0);
    }

    private void callRefreshListener() {
        // The single listener takes precedence; OnRefreshListener2 is split by direction.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mPullingFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * 按模式摆放头尾加载布局，并用负 padding 把它们藏起来
     */
    private void updateUIForMode() {
        // Removing first means repeated calls never add a loading layout twice.
        if (mHeaderLayout.getParent() == this) {
            removeView(mHeaderLayout);
        }
        if (mMode.showHeaderLoadingLayout()) {
            super.addView(mHeaderLayout, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingLayoutHeight));
        }
        if (mFooterLayout.getParent() == this) {
            removeView(mFooterLayout);
        }
        if (mMode.showFooterLoadingLayout()) {
            super.addView(mFooterLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingLayoutHeight));
        }
        // Negative padding equal to the layout height places each loading layout just outside the
        // visible area; for example, a top padding of -120px hides a 120px header.
        setPadding(0, mMode.showHeaderLoadingLayout() ? -mLoadingLayoutHeight : 0,
                0, mMode.showFooterLoadingLayout() ? -mLoadingLayoutHeight : 0);
        // The scroll goes back to 0 so a mode change mid-pull does not leave a loading layout
        // showing.
        scrollTo(0, 0);
    }

    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case BOTH:
                // In BOTH either edge qualifies; the move handler then picks the direction by the
                // sign of the movement.
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // At the end of a gesture the drag is released and the child still receives the up or
            // cancel.
            mIsBeingDragged = false;
            return false;
        }
        // Once dragging, moves keep being intercepted without rechecking.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // 刷新中不让内容跟着滑，避免加载布局错位
                if (isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    final float y = event.getY(), x = event.getX();
                    final float diff = y - mLastMotionY;
                    final float absDiff = Math.abs(diff);
                    final float oppositeDiff = Math.abs(x - mLastMotionX);
                    // A drag starts only past the touch slop and only when the movement is more
                    // vertical than horizontal; for example, with a 16px slop, dy 20px and dx 5px
                    // start one.
                    if (absDiff > mTouchSlop && absDiff > oppositeDiff) {
                        // A downward move at the top is a header pull, and an upward move at the
                        // bottom is a footer pull. The last position is reset to here, but
                        // mInitialMotionY keeps the down position.
                        if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            mPullingFromStart = true;
                        } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            mPullingFromStart = false;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    // The initial Y anchors the whole pull distance computed in pullEvent.
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        // While refreshing, every touch is consumed so the content stays put.
        if (isRefreshing()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    // Claiming the down here lets later moves arrive when no child took the
                    // gesture.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Without any listener, a release past the threshold just resets, because no
                    // listener would be told to refresh.
                    if (mState == State.RELEASE_TO_REFRESH
                            && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        setState(State.REFRESHING, true);
                    } else {
                        setState(State.RESET, true);
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * 跟随手指移动加载布局，并在“下拉可刷新”和“松开后刷新”之间切换
     */
    private void pullEvent() {
        final int newScrollValue;
        if (mPullingFromStart) {
            // A header pull counts only downward travel, which becomes a negative scroll. For
            // example, down at y=100 and now at y=340 gives min(100-340, 0) = -240, and dividing
            // by 2 gives -120.
            newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
        } else {
            // A footer pull keeps only positive offsets, so moving back past the start point pins
            // the scroll at 0.
            newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
        }
        setHeaderScroll(newScrollValue);
        if (newScrollValue != 0) {
            // With a height of 120px, a scroll of -50 sets PULL_TO_REFRESH. Past 120 the state
            // moves to RELEASE_TO_REFRESH, which is reachable only from PULL_TO_REFRESH, and
            // dropping back to 120 or less returns to pull. States are set only on a change, so
            // the labels are not rewritten on every move.
            if (mState != State.PULL_TO_REFRESH && mLoadingLayoutHeight >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH, true);
            } else if (mState == State.PULL_TO_REFRESH && mLoadingLayoutHeight < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH, true);
            }
        }
    }

    /**
     * 滚动容器；最多拉出两倍加载布局高度
     */
    protected final void setHeaderScroll(int value) {
        final int max = mLoadingLayoutHeight * 2;
        // For example, a height of 120 gives a range of -240 to 240; animations also go through
        // here, so they share the clamp.
        value = Math.min(max, Math.max(-max, value));
        scrollTo(0, value);
    }

    protected final int getLoadingLayoutHeight() {
        return mLoadingLayoutHeight;
    }

    protected final void smoothScrollTo(int scrollValue) {
        if (mScrollAnimator != null) {
            // A running animation is cancelled first so two animators never fight over the scroll.
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
        final int from = getScrollY();
        // There is nothing to animate when the scroll is already there; mScrollAnimator stays
        // null.
        if (from == scrollValue) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(from, scrollValue);
        mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it does not keep scrolling a detached view.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 加载布局：转圈 + 提示文字
     */
    public static class LoadingLayout extends LinearLayout {
        /**
         * The spinner is visible only after refreshing(); the label setters use this to tell
         * whether their text is the one on screen.
         */
        private final ProgressBar mProgressBar;
        private final TextView mLabel;
        private CharSequence mPullLabel = "下拉刷新";
        private CharSequence mReleaseLabel = "松开后刷新";
        private CharSequence mRefreshingLabel = "正在加载...";

        public LoadingLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgressBar.setVisibility(View.GONE);
            addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mLabel = new TextView(context);
            mLabel.setTextColor(Color.parseColor("#666666"));
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            addView(mLabel, lp);
            // Starts in the reset look: spinner hidden, pull label shown.
            reset();
        }

        public final void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            // Shown at once unless the layout is refreshing; in that case the new label appears at
            // the next reset or pull.
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mLabel.setText(pullLabel);
            }
        }

        public final void setReleaseLabel(CharSequence releaseLabel) {
            // Takes effect the next time releaseToRefresh runs.
            mReleaseLabel = releaseLabel;
        }

        public final void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            // Replaces the text at once only while the spinner is showing.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mLabel.setText(refreshingLabel);
            }
        }

        public final void pullToRefresh() {
            mProgressBar.setVisibility(View.GONE);
            mLabel.setText(mPullLabel);
        }

        public final void releaseToRefresh() {
            mProgressBar.setVisibility(View.GONE);
            mLabel.setText(mReleaseLabel);
        }

        public final void refreshing() {
            mProgressBar.setVisibility(View.VISIBLE);
            mLabel.setText(mRefreshingLabel);
        }

        public final void reset() {
            mProgressBar.setVisibility(View.GONE);
            mLabel.setText(mPullLabel);
        }
    }

    /**
     * 把提示文字同时设置到所有加载布局上
     */
    public static class LoadingLayoutProxy {
        /**
         * Filled by createLoadingLayout, so it holds both header and footer even when the mode
         * hides one of them.
         */
        private final List<LoadingLayout> mLoadingLayouts = new ArrayList<>();

        void addLayout(LoadingLayout layout) {
            mLoadingLayouts.add(layout);
        }

        public void setPullLabel(CharSequence label) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setPullLabel(label);
            }
        }

        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setRefreshingLabel(refreshingLabel);
            }
        }

        public void setReleaseLabel(CharSequence label) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setReleaseLabel(label);
            }
        }
    }
}
