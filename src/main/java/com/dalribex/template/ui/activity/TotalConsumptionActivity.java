/*
 * Shows the price breakdown of one order as a list. A caller starts it through
 * skipToTotalConsumptionActivity, which puts the order id in the intent. onCreate binds the views,
 * reads the id back and, if it is non-empty, sends a signed request through PriceDetailModel. The
 * reply comes back in loadNetData, keyed by the layout id used as the action code, and a success
 * code fills the list through initAdapter. A request failure reaches onErrorCallBack instead,
 * which only shows a toast.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.OrderBean;
import com.dalribex.template.bean.PriceDetailBean;
import com.dalribex.template.model.PriceDetailModel;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.ToastUtil;
import com.dalribex.template.utils.UtilTools;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.helper.ViewHolderHelper;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import commonlibrary.ApiRequest.InterfaceRequestError;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.List;

/**
 * Receives network replies as InterfaceLoadData and failures as InterfaceRequestError, and handles
 * its own back button as the click listener.
 */
public class TotalConsumptionActivity extends BaseActivity implements InterfaceLoadData, InterfaceRequestError, View.OnClickListener {
    /**
     * Pull-to-refresh wrapper; the rows are shown in the ListView it wraps, which onCreate takes
     * from it.
     */
    PullToRefreshListView refTotalMoney;
    private ListView listView;
    private ImageView back;
    private String orderId;

    /**
     * The extra key "orderId" must match the key read back in onCreate, or the screen makes no
     * request.
     */
    public static void skipToTotalConsumptionActivity(Activity activity, String orderId) {
        Intent intent = new Intent(activity, TotalConsumptionActivity.class);
        intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        refTotalMoney = (PullToRefreshListView) findViewById(R.id.ref_total_money);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_consumption_list);
        setToolBarVisible(View.GONE);
        // Must run before the next line, since refTotalMoney stays null until bindView has looked
        // it up.
        bindView(null);
        listView = refTotalMoney.getRefreshableView();
        orderId = getIntent().getStringExtra("orderId");
        // Without an order id no request is sent and the list stays empty.
        if (isNotEmpty(orderId)) {
            getPriceDetail();
        }
    }

    private void getPriceDetail() {
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("orderId", orderId);
        // The token is computed from the endpoint path and the map as filled so far, so orderId
        // has to be put in before this line.
        requestMap.put("token", MD5.getToken("/order/getPriceDetail", requestMap));
        // The layout id is passed as the action code, and loadNetData switches on the same id to
        // recognise this reply. The model object is not kept; its result arrives through this
        // activity's callbacks.
        new PriceDetailModel(this, requestMap, R.layout.activity_total_consumption_list);
    }

    protected void initAdapter(List<OrderBean.DataEntity.ListEntity.PriceLogEntity> priceLogs) {
        // A null or empty list leaves the ListView unchanged, so the call with null from
        // onErrorCallBack has no visible effect.
        if (priceLogs != null && priceLogs.size() > 0) {
            CommonAdapter<OrderBean.DataEntity.ListEntity.PriceLogEntity> commonAdapter = new CommonAdapter<OrderBean.DataEntity.ListEntity.PriceLogEntity>(this, priceLogs, R.layout.item_total_consumption) {
                @Override
                public void convert(ViewHolderHelper helper, OrderBean.DataEntity.ListEntity.PriceLogEntity priceLog) {
                    TextView mTv = (TextView) helper.getView(R.id.tv_text);
                    TextView mTvPrice = (TextView) helper.getView(R.id.tv_price);
                    String typeText = priceLog.getTypeText();
                    // Missing type text shows "--" and a missing price shows "¥0.00", so both
                    // columns of every row are filled.
                    if (TotalConsumptionActivity.this.isNotEmpty(typeText)) {
                        mTv.setText(typeText);
                    } else {
                        mTv.setText("--");
                    }
                    String strPrice = priceLog.getPrice();
                    if (TotalConsumptionActivity.this.isNotEmpty(strPrice)) {

                        mTvPrice.setText("¥" + UtilTools.formatMoney(strPrice));
                    } else {
                        mTvPrice.setText("¥0.00");
                    }

                }
            };
            listView.setAdapter(commonAdapter);

        }
    }

    @Override
    public void loadNetData(Object url, int action) {
        switch (action) {
            case R.layout.activity_total_consumption_list:
                // The cast relies on this action code being used only for the PriceDetailModel
                // reply.
                PriceDetailBean detailBean = (PriceDetailBean) url;
                if (detailBean != null) {
                    // Any other code is dropped silently, with no toast and no list.
                    if ("10000".equals(detailBean.getCode())) {
                        List<OrderBean.DataEntity.ListEntity.PriceLogEntity> logs = detailBean.getData();
                        // An empty or missing list shows a "no data" toast; initAdapter then
                        // leaves the list as it is.
                        if (logs == null || logs.size() == 0) {
                            ToastUtil.showToast(this, "暂无数据");
                        }
                        initAdapter(logs);
                    }
                }

                break;
        }
    }

    @Override
    public void onErrorCallBack(String errorMsg, String url, int action) {
        // Passing null makes initAdapter do nothing, so the toast is the only visible result.
        initAdapter(null);
        toast("数据错误");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
