/*
 * Adapts a ListView to the pull-to-refresh base. The base constructor calls createRefreshableView,
 * which builds the list and puts a hidden loading layout in its header and another in its footer.
 * The base asks isReadyForPullStart and isReadyForPullEnd whether a pull may begin. When
 * refreshing starts, onRefreshing shows the in-list layout for the pull direction and retracts the
 * outer one, and onReset hides both again. With an empty or missing adapter, each of these paths
 * falls back to the base class's own loading layout.
 */
package com.zalleria.library.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView
 * <p>
 * ListView 自带一个头部和一个底部（里面各放一个加载布局，平时隐藏）：列表有内容时刷新提示显示在
 * 列表内部。因为有这个头部，条目点击回调里的 position 比数据下标大 1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    // 由父类构造时的 createRefreshableView 赋值，所以不能写初始值
    private LoadingLayout mListHeaderLoadingView;
    private LoadingLayout mListFooterLoadingView;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);

        FrameLayout headerFrame = new FrameLayout(context);
        mListHeaderLoadingView = createLoadingLayout(context);
        mListHeaderLoadingView.setVisibility(View.GONE);
        headerFrame.addView(mListHeaderLoadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getLoadingLayoutHeight()));
        // Each loading layout sits in a FrameLayout whose height is fixed at
        // getLoadingLayoutHeight(). Passing false makes the header row unselectable, and the
        // footer below is added the same way.
        listView.addHeaderView(headerFrame, null, false);

        FrameLayout footerFrame = new FrameLayout(context);
        mListFooterLoadingView = createLoadingLayout(context);
        mListFooterLoadingView.setVisibility(View.GONE);
        footerFrame.addView(mListFooterLoadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getLoadingLayoutHeight()));
        listView.addFooterView(footerFrame, null, false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // Position 0 is the header frame. The list counts as at the top only when that row's top
        // edge is at or below the top padding, meaning nothing is scrolled off above it.
        if (listView.getFirstVisiblePosition() <= 0) {
            View firstChild = listView.getChildAt(0);
            return firstChild == null || firstChild.getTop() >= listView.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // getCount includes the header and footer rows. With 10 data rows the count is 12 and
        // lastPosition is 11, so the check starts once position 10 (the last data row) or the
        // footer is on screen.
        int lastPosition = listView.getCount() - 1;
        int lastVisible = listView.getLastVisiblePosition();
        if (lastVisible >= lastPosition - 1) {
            // Child views are indexed from the first visible row, hence the subtraction. The list
            // is ready when that row's bottom lies within the bottom padding.
            View lastChild = listView.getChildAt(lastVisible - listView.getFirstVisiblePosition());
            return lastChild == null || lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
        }
        return false;
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            // 列表为空时用外面的加载布局
            super.onRefreshing(doScroll);
            return;
        }
        LoadingLayout inner = isPullingFromStart() ? mListHeaderLoadingView : mListFooterLoadingView;
        inner.setVisibility(View.VISIBLE);
        inner.refreshing();
        // doScroll is forced to false so the base does not scroll its own loading layout into
        // view; the inner layout shown above takes over that role.
        super.onRefreshing(false);
        // Jumping to the first or last row brings the inner layout that was just made visible onto
        // the screen.
        if (isPullingFromStart()) {
            listView.setSelection(0);
        } else {
            listView.setSelection(listView.getCount() - 1);
        }
        // 外面的加载布局收回，列表内部的继续显示“正在加载”
        smoothScrollTo(0);
    }

    @Override
    protected void onReset() {
        // Both inner layouts are reset and hidden before the base resets, because either one may
        // have been shown, depending on the last pull direction.
        mListHeaderLoadingView.reset();
        mListHeaderLoadingView.setVisibility(View.GONE);
        mListFooterLoadingView.reset();
        mListFooterLoadingView.setVisibility(View.GONE);
        super.onReset();
    }
}
