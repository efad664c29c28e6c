/*
 * Shows every order of the current user in one list, reloaded from the server each time the screen
 * resumes, and sends a tapped order to the screen for its status. loadOrders sends a signed
 * request, and OrderModel hands the OrderBean to loadNetData, tagged with the layout ID.
 * loadNetData rebuilds listData, which the adapter reads. getStatusText and openOrder map the same
 * status constants to a label and to a destination. After each reply either the list or the empty
 * text is visible.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.OrderBean;
import com.dalribex.template.model.OrderModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.UtilTools;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.helper.ViewHolderHelper;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程：列出用户的全部订单，点击一条订单按它的状态打开对应的页面
 * （待取车→开锁页，用车中→行程页，待支付→还车拍照或支付页，已取消/已完成→订单详情）。
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {
    /**
     * Order status codes compared with each item's orderstatus. Both 20 and 30 count as awaiting
     * payment in the label and in the routing.
     */
    private static final String WAIT_GET_CAR = "0";
    private static final String ALREADY_GET_CAR = "10";
    private static final String ALREADY_SEND_CAR = "20";
    private static final String WAIT_PAY = "30";
    private static final String ALREADY_SCRAP = "40";
    private static final String ALREADY_COMLETE = "50";

    private ImageView back;
    private TextView topTitle;
    private ListView lvOrder;
    private TextView tvEmpty;
    private CommonAdapter<OrderBean.DataEntity.ListEntity> adapter;
    private List<OrderBean.DataEntity.ListEntity> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setToolBarVisible(View.GONE);
        bindView(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从订单页面回来时订单状态可能已变，每次显示都重新查询
        loadOrders();
    }

    /**
     * 查询用户的全部订单（不带 orderStatus）
     */
    private void loadOrders() {
        RequestMap requestMap = new RequestMap();
        // The progress dialog is shown on every reload, since each resume triggers one.
        requestMap.setShowNetDialog(this);
        requestMap.put("customerId", UserData.getUserID());
        // No paging fields are sent, so the whole list comes in one reply. The token covers only
        // customerId.
        requestMap.put("token", MD5.getToken("/order/getOrderList", requestMap));
        new OrderModel(this, requestMap, R.layout.activity_order_list);
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        dismissDialog();
        if (actionId == R.layout.activity_order_list) {
            OrderBean orderBean = (OrderBean) data;
            // The list is cleared before the reply is checked, so a failed request leaves it empty
            // and shows the empty text.
            listData.clear();
            if (orderBean != null && "10000".equals(orderBean.getCode())) {
                OrderBean.DataEntity entity = orderBean.getData();
                if (entity != null && entity.getList() != null) {
                    listData.addAll(entity.getList());
                }
            } else if (orderBean != null && isNotEmpty(orderBean.getMessage())) {
                toast(orderBean.getMessage());
            }
            adapter.notifyDataSetChanged();
            // Exactly one of the empty text and the list is visible, chosen by whether listData
            // has rows.
            tvEmpty.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
            lvOrder.setVisibility(listData.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.order_list_title));
        tvEmpty = (TextView) findViewById(R.id.tv_order_empty);
        lvOrder = (ListView) findViewById(R.id.lv_order);
        adapter = new CommonAdapter<OrderBean.DataEntity.ListEntity>(this, listData, R.layout.item_order_list) {
            @Override
            public void convert(ViewHolderHelper helper, OrderBean.DataEntity.ListEntity item) {
                ImageView ivCar = (ImageView) helper.getView(R.id.iv_order_car);
                TextView tvCarInfo = (TextView) helper.getView(R.id.tv_order_car_info);
                TextView tvStatus = (TextView) helper.getView(R.id.tv_order_status);
                TextView tvCost = (TextView) helper.getView(R.id.tv_order_cost);
                // Missing names and plate numbers are replaced by placeholder text, so the label
                // always has the form name/plate.
                String modelName = isNotEmpty(item.getModelname()) ? item.getModelname() : "暂无车名";
                String plateNumber = isNotEmpty(item.getPlateNumber()) ? item.getPlateNumber() : "暂无车牌号";
                tvCarInfo.setText(modelName + "/" + plateNumber);
                tvStatus.setText(getStatusText(item.getOrderstatus()));
                if (isNotEmpty(item.getOrdercost())) {
                    // A present cost is formatted by UtilTools.formatMoney and prefixed with a
                    // currency sign.
                    tvCost.setText("¥" + UtilTools.formatMoney(item.getOrdercost()));
                } else {
                    // The cost is cleared explicitly so a reused row never shows another order's
                    // cost.
                    tvCost.setText("");
                }
                // The default image is set first, so a reused row never keeps another car's
                // picture when there is no URL or while the new image loads.
                ivCar.setImageResource(R.drawable.car_def);
                if (isNotEmpty(item.getImgurl())) {
                    CommonUtil.loadNetImageOption(item.getImgurl(), ivCar, CommonUtil.OPTIONS_DEAFAULT);
                }
            }
        };
        lvOrder.setAdapter(adapter);
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listData directly, because no header views are added to this
                // ListView.
                openOrder(listData.get(position));
            }
        });
    }

    private String getStatusText(String status) {
        if (WAIT_GET_CAR.equals(status)) {
            return "待取车";
        } else if (ALREADY_GET_CAR.equals(status)) {
            return "用车中";
        } else if (ALREADY_SEND_CAR.equals(status) || WAIT_PAY.equals(status)) {
            return "待支付";
        } else if (ALREADY_SCRAP.equals(status)) {
            return "已取消";
        } else if (ALREADY_COMLETE.equals(status)) {
            return "已完成";
        }
        // Unknown statuses get an empty label.
        return "";
    }

    /**
     * 按订单状态打开处理它的页面，与首页恢复进行中订单时的去向一致
     */
    private void openOrder(OrderBean.DataEntity.ListEntity item) {
        String orderId = item.getId();
        String status = item.getOrderstatus();
        // An order without an ID opens nothing.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        if (WAIT_GET_CAR.equals(status)) {
            UnlockActivity.skipToActivity(this, orderId);
        } else if (ALREADY_GET_CAR.equals(status)) {
            OrderDetailActivity.skipToActivity(this, orderId, false);
        } else if (ALREADY_SEND_CAR.equals(status) || WAIT_PAY.equals(status)) {
            // When getIfreturnImg is "1", a pending-payment order goes to the return-car photo
            // screen first. Otherwise it goes straight to payment.
            if ("1".equals(UserData.getIfreturnImg())) {
                ReturnCarPhotoActivity.skipToActivity(this, orderId);
            } else {
                OrderPayActivity.skipToActivity(this, orderId);
            }
        } else if (ALREADY_SCRAP.equals(status) || ALREADY_COMLETE.equals(status)) {
            // Unknown statuses match no branch and open nothing.
            OrderDetailNewActivity.skipToActivity(this, orderId, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }
}
