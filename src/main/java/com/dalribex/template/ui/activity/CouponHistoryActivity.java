/*
 * Shows the signed-in customer's coupon usage history as a paged pull-to-refresh list, ten rows
 * per request. onResume and pull-down request page 1 and replace the rows, while pull-up advances
 * curPage and appends. Requests go out through CouponHistoryListModel, and the reply comes back in
 * loadNetData tagged with the layout id. There curPage decides whether rows are replaced or
 * appended, and it is stepped back when a later page is empty or fails. isloadOnce is set by
 * pull-down and cleared in onStop, and it keeps the blocking dialog off during pull-down
 * refreshes.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.adapter.CouponHistoryAdapter;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.CouponListBean;
import com.dalribex.template.model.CouponHistoryListModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.view.NoDataView;
import com.zalleria.library.view.pulltorefresh.PullToRefreshBase;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

//优惠券使用记录
public class CouponHistoryActivity extends BaseActivity implements View
        .OnClickListener, InterfaceLoadData {
    private PullToRefreshListView refreshList;
    private ImageView back;
    private TextView topTitle;
    private NoDataView ndvInvoiceNodata;
    /**
     * 1-based page index shared by loadData, the refresh callbacks and loadNetData; it is advanced
     * before a pull-up request and rolled back if that page brings nothing.
     */
    private int curPage = 1;
    private CouponHistoryAdapter adapter;
    /**
     * Handed to each new adapter; later pages are appended to this list in place and then shown
     * through notifyDataSetChanged, which relies on the adapter seeing this same list object.
     */
    private List<CouponListBean.DataEntity.ListEntity> listData = new ArrayList();
    private int isloadOnce = 0;//下拉刷新时为1，不显示加载框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_history);
        setToolBarVisible(View.GONE);
        bindView(null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and reloads from page 1, so coming back after paging replaces the
        // rows instead of repeating a page.
        curPage = 1;
        loadData(curPage);
    }

    /**
     * 请求网络
     */
    private void loadData(int pageNumber) {
        RequestMap requestMap = new RequestMap();
        // The pageNumber argument only decides whether the progress dialog appears; the page sent
        // below is read from curPage, which each caller passes as the argument anyway.
        if (pageNumber == 1 && isloadOnce == 0) {
            requestMap.setShowNetDialog(this);
        }
        requestMap.put("customerId", UserData.getStrUserID());
        // The token is derived while the map holds only customerId; pageNumber and pageSize are
        // added afterwards, so reordering these lines changes what getToken is given.
        requestMap.put("token", MD5.getToken("/coupon/historyCoupon", requestMap));
        requestMap.put("pageNumber", curPage + "");
        requestMap.put("pageSize", "10");
        // The layout id doubles as the action id that loadNetData checks to recognise this reply.
        new CouponHistoryListModel(this, requestMap, R.layout.activity_coupon_history);
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        // Called before any branch, so it runs for every reply this activity receives, success or
        // failure.
        dismissDialog();
        if (actionId == R.layout.activity_coupon_history) {
            CouponListBean couponListBean = (CouponListBean) data;
            Log.e("History==","成功1");
            if ("10000".equals(couponListBean.getCode())) {
                Log.e("History==","成功2");
                refreshList.setVisibility(View.VISIBLE);
                ndvInvoiceNodata.setVisibility(View.GONE);
                if (couponListBean != null) {
                    List<CouponListBean.DataEntity.ListEntity> temp = couponListBean.getData().getList();
                    if (temp != null && temp.size() > 0) {
                        // Rows are appended before the page check; for page 1 they are cleared and
                        // re-added just below, so page 1 holds only the new rows, while on page 2
                        // ten new rows on top of ten existing ones give twenty.
                        listData.addAll(temp);
                        if (curPage == 1) {
                            listData.clear();
                            listData.addAll(temp);
                            // Page 1 builds a fresh adapter over listData and sets it on the list
                            // view again.
                            adapter = new CouponHistoryAdapter(this,
                                    listData, R.layout.item_coupon_history);
                            refreshList.setAdapter(adapter);
                            refreshList.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                        } else {
                            // A later page finds no adapter only if no earlier reply created one;
                            // otherwise the rows already appended above are shown by notifying.
                            if (adapter == null) {
                                adapter = new CouponHistoryAdapter(this,
                                        listData, R.layout.item_coupon_history);
                                refreshList.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            refreshList.onRefreshComplete();
                        }

                    } else {
                        refreshList.onRefreshComplete();
                        // An empty first page shows the no-data view; an empty later page only
                        // shows a toast, and curPage steps back.
                        if (curPage == 1) {
                            refreshList.setVisibility(View.GONE);
                            ndvInvoiceNodata.setVisibility(View.VISIBLE);
                        } else {
                            curPage--;
                            toast("无更多历史记录");
                        }

                    }
                } else {
                    refreshList.setVisibility(View.GONE);
                    ndvInvoiceNodata.setVisibility(View.VISIBLE);
                }
            } else {
                // On a non-success code, a failed later page steps curPage back so the next
                // pull-up asks for the same page again; on page 1, rows already shown are kept and
                // the no-data view appears only if the list is empty.
                refreshList.onRefreshComplete();
                if (curPage > 1) {
                    curPage--;
                } else if (listData.isEmpty()) {
                    refreshList.setVisibility(View.GONE);
                    ndvInvoiceNodata.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag here means the reload in the next onResume shows the dialog again,
        // even if the last refresh was a pull-down.
        isloadOnce = 0;
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.coupon_history));
        refreshList = (PullToRefreshListView) findViewById(R.id.refresh_coupon_history);
        ndvInvoiceNodata = (NoDataView) findViewById(R.id.ndv_coupon_history_nodata);

        // BOTH enables pull-down, which reloads from page 1, and pull-up, which requests the next
        // page.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Set before loading so this page-1 request does not show the dialog.
                isloadOnce = 1;
                curPage = 1;
                loadData(curPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; loadNetData decrements it again if the page
                // comes back empty or fails.
                curPage++;
                loadData(curPage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }
}
