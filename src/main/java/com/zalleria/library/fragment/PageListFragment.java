/*
 * Base fragment for paged lists that keeps currentpage in step with pull-to-refresh gestures and
 * network responses. After the activity is created it loads page 1; pulling down resets to page 1
 * and pulling up moves ahead one page up to getTotalPage, each time calling refrestListModel to
 * send the request. Every response first ends the refresh animation and then goes to loadData, and
 * a failure during a refresh undoes a page advance.
 */
package com.zalleria.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalleria.library.view.pulltorefresh.PullToRefreshBase;

import commonlibrary.ApiRequest.IRequestError;
import commonlibrary.model.AbstractModel;
import commonlibrary.response.InterfaceLoadData;

/**
 * 分页列表 Fragment 基类
 * <p>
 * 子类给出布局（onCreateFragmentView）、刷新控件（initRefreshIdView）和按 {@link #currentpage}
 * 发请求的 model（refrestListModel）。界面建好后自动加载第一页；下拉回到第一页，上拉在
 * getTotalPage() 之内加载下一页。所有回包先收起刷新控件，再交给 loadData。
 */
public abstract class PageListFragment extends BaseFragment implements InterfaceLoadData, IRequestError {

    /**
     * 当前页，从 1 开始
     */
    protected int currentpage = 1;

    private PullToRefreshBase mRefreshView;

    /**
     * 返回页面里的刷新控件（此时 onCreateFragmentView 已执行），可为 null
     */
    protected abstract PullToRefreshBase initRefreshIdView();

    protected abstract View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState);

    /**
     * 按 currentpage 请求列表数据
     */
    public abstract AbstractModel refrestListModel();

    /**
     * 总页数，上拉加载不超过它
     */
    public abstract int getTotalPage();

    /**
     * 收到的每个回包（列表和其他请求）
     */
    public abstract void loadData(Object data, int tag);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateFragmentView(inflater, container, savedInstanceState);
        // Called after the subclass builds its layout, so the refresh widget can be found inside
        // it; a null result turns off the paging gestures.
        mRefreshView = initRefreshIdView();
        if (mRefreshView != null) {
            mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    currentpage = 1;
                    refrestListModel();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // Requests the next page only below the total, e.g. with 3 pages and
                    // currentpage 3 it ends the refresh and shows a toast instead.
                    if (currentpage < getTotalPage()) {
                        currentpage++;
                        refrestListModel();
                    } else {
                        refreshView.onRefreshComplete();
                        toast("没有更多数据");
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets to page 1 before the first load.
        currentpage = 1;
        refrestListModel();
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        if (mRefreshView != null) {
            mRefreshView.onRefreshComplete();
        }
        loadData(data, actionId);
    }

    /**
     * 请求失败：收起刷新控件，上拉失败时页码退回
     */
    @Override
    public void onErrorCallBack(AbstractModel.HttpError errorType, String errorMsg, String url, int actionId) {
        if (mRefreshView != null && mRefreshView.isRefreshing()) {
            // Steps back the page a pull-up had moved ahead; page 1 is never lowered, so a failed
            // pull-down leaves it at 1.
            if (currentpage > 1) {
                currentpage--;
            }
            mRefreshView.onRefreshComplete();
        }
    }
}
