/*
 * Lists the user's account transactions page by page, with pull-down refresh and pull-up
 * load-more, and opens ChargeDetail2Activity for a tapped row. loadData sends a signed request for
 * a page, and AccountDetailsListModel hands the AccountDtailsBean to loadNetData, tagged with the
 * layout ID. loadNetData either replaces listData (page 1) or appends to it, and the adapter reads
 * listData directly. curPage is advanced before each pull-up and moved back when that page fails
 * or comes back empty. The empty view replaces the list whenever listData is left empty.
 */
package com.dalribex.template.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.AccountDtailsBean;
import com.dalribex.template.model.AccountDetailsListModel;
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
 * 账户明细列表；点一条进入明细详情
 */
public class ChargeDetailActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {

    /**
     * Rows requested per page.
     */
    private static final int PAGE_SIZE = 10;

    private ImageView back;
    private TextView topTitle;
    private PullToRefreshListView refreshList;
    private NoDataView ndvChargeNodata;
    private CommonAdapter<AccountDtailsBean.DataBean.ListBean> adapter;
    private List<AccountDtailsBean.DataBean.ListBean> listData = new ArrayList<>();
    /**
     * One-based number of the page last requested. The refresh callbacks and loadNetData both read
     * and change it.
     */
    private int curPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_details);
        setToolBarVisible(View.GONE);
        bindView(null);
        loadData(curPage);
    }

    private void loadData(int page) {
        RequestMap map = new RequestMap();
        // Only the first page shows the blocking progress dialog. Later pages are requested
        // without it.
        if (page == 1) {
            map.setShowNetDialog(this);
        }
        map.put("customerId", UserData.getStrUserID());
        // The map holds only customerId when getToken reads it. pageIndex and pageSize are added
        // after the token.
        map.put("token", MD5.getToken("/customer/billDetail", map));
        map.put("pageIndex", page + "");
        map.put("pageSize", PAGE_SIZE + "");
        // The layout resource ID doubles as the request code that loadNetData checks.
        new AccountDetailsListModel(this, map, R.layout.activity_charge_details);
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText("账户明细");
        ndvChargeNodata = (NoDataView) findViewById(R.id.ndv_charge_nodata);
        refreshList = (PullToRefreshListView) findViewById(R.id.refresh_charge_detail);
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
                // The page number moves forward before the request, and loadNetData undoes the
                // move if the page fails or is empty.
                curPage++;
                loadData(curPage);
            }
        });
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带刷新头部，下标减去头部数
                int index = position - ((ListView) parent).getHeaderViewsCount();
                // Taps on the header, or on rows beyond the data, are ignored. With one header,
                // position 1 maps to listData index 0.
                if (index < 0 || index >= listData.size()) {
                    return;
                }
                AccountDtailsBean.DataBean.ListBean item = listData.get(index);
                Intent intent = new Intent(ChargeDetailActivity.this, ChargeDetail2Activity.class);
                intent.putExtra("id", item.getId());
                // payType is sent as a string extra, so 2 becomes "2".
                intent.putExtra("payType", String.valueOf(item.getPayType()));
                startActivity(intent);
            }
        });
        adapter = new CommonAdapter<AccountDtailsBean.DataBean.ListBean>(this, listData, R.layout.item_charge_detail) {
            @Override
            public void convert(ViewHolderHelper helper, AccountDtailsBean.DataBean.ListBean item) {
                TextView tvType = (TextView) helper.getView(R.id.txt_charge_item_type);
                TextView tvDate = (TextView) helper.getView(R.id.txt_charge_item_date);
                TextView tvMoney = (TextView) helper.getView(R.id.txt_charge_item_money);
                int payType = item.getPayType();
                // Only type 2 is shown as a debit, with a minus sign. Type 1 and any value other
                // than 1 or 2 are shown as green credits.
                if (payType == 1) {
                    tvType.setText("充值");
                    tvMoney.setText("+" + item.getPayMoney());
                    tvMoney.setTextColor(Color.parseColor("#00b678"));
                } else if (payType == 2) {
                    tvType.setText("消费");
                    tvMoney.setText("-" + item.getPayMoney());
                    tvMoney.setTextColor(Color.parseColor("#333333"));
                } else {
                    tvType.setText("充值赠送");
                    tvMoney.setText("+" + item.getPayMoney());
                    tvMoney.setTextColor(Color.parseColor("#00b678"));
                }
                tvDate.setText(item.getPayDate());
            }
        };
        refreshList.setAdapter(adapter);
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        // Replies with any other request code are ignored before the dialog or the refresh header
        // is touched.
        if (actionId != R.layout.activity_charge_details) {
            return;
        }
        dismissDialog();
        // The refresh animation is ended for both success and failure.
        refreshList.onRefreshComplete();
        AccountDtailsBean bean = (AccountDtailsBean) data;
        if (bean == null || !"10000".equals(bean.getCode()) || bean.getData() == null) {
            // On failure a pull-up is rolled back, so curPage 3 returns to 2 and the next pull-up
            // asks for page 3 again. The rows already shown stay.
            if (curPage > 1) {
                curPage--;
            }
            if (listData.isEmpty()) {
                refreshList.setVisibility(View.GONE);
                ndvChargeNodata.setVisibility(View.VISIBLE);
            }
            return;
        }
        List<AccountDtailsBean.DataBean.ListBean> page = bean.getData().getList();
        // Page 1 replaces everything. The list is cleared only after a valid reply, so a failed
        // refresh keeps the old rows.
        if (curPage == 1) {
            listData.clear();
        }
        // An empty first page just leaves the list empty, with no toast.
        if (page != null && page.size() > 0) {
            listData.addAll(page);
        } else if (curPage > 1) {
            // 没有下一页，页码退回
            curPage--;
            toast("没有更多明细");
        }
        // The adapter holds listData itself, so this notification is all it needs to redraw.
        adapter.notifyDataSetChanged();
        if (listData.isEmpty()) {
            refreshList.setVisibility(View.GONE);
            ndvChargeNodata.setVisibility(View.VISIBLE);
        } else {
            refreshList.setVisibility(View.VISIBLE);
            ndvChargeNodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }
}
