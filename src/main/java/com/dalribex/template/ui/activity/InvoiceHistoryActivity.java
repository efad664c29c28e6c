/*
 * Lists the user's invoice requests page by page, with pull-down refresh and pull-up load-more,
 * and opens InvoiceDetailActivity with the tapped entry. loadData sends a signed request for a
 * page, and InvoiceListModel hands the InvoiceListBean to loadNetData, tagged with the layout ID.
 * loadNetData replaces listData on page 1 and appends to it otherwise, and the adapter reads
 * listData directly. curPage is advanced before a pull-up and rolled back when that page fails or
 * is empty. The empty view takes the list's place whenever listData is left empty.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.InvoiceListBean;
import com.dalribex.template.model.InvoiceListModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.helper.ViewHolderHelper;
import com.zalleria.library.view.NoDataView;
import com.zalleria.library.view.pulltorefresh.PullToRefreshBase;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 开票记录；点一条进入发票详情
 */
public class InvoiceHistoryActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {

    /**
     * Rows requested per page.
     */
    private static final int PAGE_SIZE = 10;

    private ImageView back;
    private TextView topTitle;
    private PullToRefreshListView refreshList;
    private NoDataView ndvInvoiceNodata;
    private CommonAdapter<InvoiceListBean.DataEntity.ListEntity> adapter;
    private List<InvoiceListBean.DataEntity.ListEntity> listData = new ArrayList<>();
    /**
     * One-based number of the page last requested. The refresh callbacks and loadNetData share it.
     */
    private int curPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_history);
        setToolBarVisible(View.GONE);
        bindView(null);
        loadData(curPage);
    }

    private void loadData(int page) {
        RequestMap requestMap = new RequestMap();
        if (page == 1) {
            // Only the first page shows the blocking progress dialog.
            requestMap.setShowNetDialog(this);
        }
        requestMap.put("customerId", UserData.getStrUserID());
        // The map holds only customerId when getToken reads it. pageNumber and pageSize are added
        // afterwards.
        requestMap.put("token", MD5.getToken("/customerInvoice/invoiceHisDetail", requestMap));
        requestMap.put("pageNumber", page + "");
        requestMap.put("pageSize", PAGE_SIZE + "");
        // The layout resource ID serves as the request code that loadNetData checks.
        new InvoiceListModel(this, requestMap, R.layout.activity_invoice_history);
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.make_out_invoice_history));
        ndvInvoiceNodata = (NoDataView) findViewById(R.id.ndv_invoice_history_nodata);
        refreshList = (PullToRefreshListView) findViewById(R.id.refresh_invoice_history);
        // BOTH turns on the pull-down and pull-up callbacks below.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                loadData(curPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number moves forward before the request, and loadNetData moves it back
                // if the page fails or is empty.
                curPage++;
                loadData(curPage);
            }
        });
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带刷新头部，下标减去头部数
                int index = position - ((ListView) parent).getHeaderViewsCount();
                // Header and footer positions fall outside this range and are ignored. With one
                // header, position 1 maps to index 0.
                if (index >= 0 && index < listData.size()) {
                    // The whole entry is handed on, so the detail screen shows it without another
                    // request here.
                    InvoiceDetailActivity.skipToActivity(InvoiceHistoryActivity.this, listData.get(index));
                }
            }
        });
        adapter = new CommonAdapter<InvoiceListBean.DataEntity.ListEntity>(this, listData, R.layout.item_invoice_history) {
            @Override
            public void convert(ViewHolderHelper helper, InvoiceListBean.DataEntity.ListEntity item) {
                TextView tvName = (TextView) helper.getView(R.id.txt_invoice_history_name);
                TextView tvMoney = (TextView) helper.getView(R.id.txt_invoice_history_money);
                TextView tvStatus = (TextView) helper.getView(R.id.txt_invoice_history_status);
                tvName.setText(item.getInname());
                // The amount is shown as the bean gives it, with only a currency sign added.
                tvMoney.setText("¥" + item.getMoney());
                // isopen 为 "0" 表示申请中，其余为已开票
                tvStatus.setText("0".equals(item.getIsopen()) ? "申请中" : "已开发票");
            }
        };
        refreshList.setAdapter(adapter);
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        // Replies with any other request code are ignored before the dialog or the refresh header
        // is touched.
        if (actionId != R.layout.activity_invoice_history) {
            return;
        }
        dismissDialog();
        // The refresh animation is ended for both success and failure.
        refreshList.onRefreshComplete();
        InvoiceListBean bean = (InvoiceListBean) data;
        if (bean == null || !"10000".equals(bean.getCode()) || bean.getData() == null) {
            // On failure a pull-up is rolled back, so curPage 3 returns to 2 and the next pull-up
            // asks for page 3 again. The rows already shown stay.
            if (curPage > 1) {
                curPage--;
            }
            if (listData.isEmpty()) {
                refreshList.setVisibility(View.GONE);
                ndvInvoiceNodata.setVisibility(View.VISIBLE);
            }
            return;
        }
        List<InvoiceListBean.DataEntity.ListEntity> page = bean.getData().getList();
        // Clearing happens only after a valid reply, so a failed pull-down keeps the previous
        // rows.
        if (curPage == 1) {
            listData.clear();
        }
        // An empty first page leaves the list empty, with no toast.
        if (page != null && page.size() > 0) {
            listData.addAll(page);
        } else if (curPage > 1) {
            // 没有下一页，页码退回
            curPage--;
            toast("无更多开票记录");
        }
        // The adapter holds listData itself, so this notification is all it needs to redraw.
        adapter.notifyDataSetChanged();
        if (listData.isEmpty()) {
            refreshList.setVisibility(View.GONE);
            ndvInvoiceNodata.setVisibility(View.VISIBLE);
        } else {
            refreshList.setVisibility(View.VISIBLE);
            ndvInvoiceNodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }
}
