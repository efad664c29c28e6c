/*
 * Adapts a ScrollView to the pull-to-refresh base, deciding when a pull may start from the scroll
 * offset and the height of its single child.
 */
package com.zalleria.library.view.pulltorefresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView；布局里写在它下面的子 View 就是 ScrollView 的内容
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        // 不能和外层控件同一个 id
        scrollView.setId(ViewCompat.generateViewId());
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Pulling from the start is allowed only when the view is scrolled fully to the top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View content = scrollView.getChildAt(0);
        if (content == null) {
            return true;
        }
        // Ready at the bottom once the scroll offset reaches content height minus view height; for
        // example, 2000 and 800 give 1200. Content shorter than the view makes the limit negative,
        // so it is always ready, and a ScrollView with no child also counts as ready.
        return scrollView.getScrollY() >= content.getHeight() - scrollView.getHeight();
    }
}
