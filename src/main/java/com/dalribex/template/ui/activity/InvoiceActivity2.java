/*
 * Lists the user's invoiceable orders page by page, lets the user tick single rows or all rows,
 * shows the summed cost, and passes the chosen order ids and the total to ApplyInvoiceActivity.
 * onResume, pull-down and the "apply_invoice_back" event each load page 1 through loadData, and
 * pull-up loads the next page. InvoiceFirstListModel answers through loadNetData, which replaces
 * the rows on page 1 and appends them on later pages. listData is shared by reference with
 * MyAdapter, whose seleteds list holds row positions into it, so the total, the select-all toggle
 * and the next button all read from those two lists. The next button is grey while the total text
 * is "0.0" or "0.00".
 */
package com.dalribex.template.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.InvoiceNewListBean;
import com.dalribex.template.model.InvoiceFirstListModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.Activity.SPIBaseActivity;
import com.zalleria.library.view.NoDataView;
import com.zalleria.library.view.pulltorefresh.PullToRefreshBase;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票管理界面
 */
public class InvoiceActivity2 extends BaseActivity implements View.OnClickListener, InterfaceLoadData {
    private ImageView back;
    private TextView topTitle;
    private TextView topTitleRight;//申请记录
    private NoDataView ndvInvoiceNodata;
    private ImageView imgSelectAll;//全选按钮
    private TextView txtKekaiJine;//可出发票的金额
    private PullToRefreshListView refreshList;
    private TextView txtTotalMoney;//全选的总金额
    private Button btnNext;//下一步
    /**
     * Created by the first non-empty load and rebuilt on each non-empty page-1 load, which starts
     * a fresh, empty selection.
     */
    private MyAdapter madapter;
    /**
     * Set only by the select-all icon and reset to 0 when page 1 reloads; ticking single rows does
     * not change it.
     */
    private int flag = 0;//0代表未全选，1代表全选
    private String orderid;
    /**
     * Holds the rows of all loaded pages in display order; the adapter keeps this same list
     * object, so changes here show after notifyDataSetChanged.
     */
    private List<InvoiceNewListBean.DataBean.InvoiceListBean.ListBean> listData = new ArrayList<InvoiceNewListBean.DataBean.InvoiceListBean.ListBean>();
    /**
     * 1-based page number sent to the server; pull-up raises it before loading, and a failed or
     * empty later page lowers it back so the next pull-up asks for the same page again.
     */
    private int curPage = 1;
    /**
     * 1 after a pull-down refresh, which stops page-1 loads from showing the progress dialog;
     * onStop sets it back to 0.
     */
    private int isloadOnce = 0;//是否是点击刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice2);
        setToolBarVisible(View.GONE);
        // bindView gets a null root because it looks views up on the activity itself; it runs
        // here, before onResume starts a load, because loadNetData writes to the views it finds.
        bindView(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume from page 1, which replaces the list instead of appending to it.
        curPage = 1;
        loadData(curPage);
    }

    /**
     * 初始化数据第一页
     */
    private void loadData(int page) {
        RequestMap requestMap = new RequestMap();
        // The blocking dialog appears only for a page-1 load that was not started by pull-down.
        if (page == 1 && isloadOnce == 0) {
            requestMap.setShowNetDialog(this);
        }
        requestMap.put("customerId", UserData.getStrUserID());
        // The token is built before pageNumber and pageSize are put, so the map handed to getToken
        // holds only customerId at that point.
        requestMap.put("token", MD5.getToken("/customerInvoice/invoiceQuery", requestMap));
        // The page sent is curPage; the page argument only decides whether the dialog shows.
        requestMap.put("pageNumber", curPage + "");
        requestMap.put("pageSize", 10 + "");
        // The layout id passed here is the reqType that loadNetData matches on to recognise this
        // response.
        new InvoiceFirstListModel(this, requestMap, R.layout.activity_invoice2);
    }

    /**
     * Reacts only to the "apply_invoice_back" string: it reloads page 1 and sets the total to
     * "0.00", which turns the next button grey; any other string is ignored.
     */
    public void onEventMainThread(final String params) {
        //在发票申请后返回刷新
        if (params.equals("apply_invoice_back")) {
            Log.e("tttt", "发票申请");
            curPage = 1;
            loadData(curPage);
            txtTotalMoney.setText("0.00");
            if (txtTotalMoney.getText().toString().trim().equals("0.0") || txtTotalMoney.getText().toString().trim().equals("0.00")) {
                btnNext.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
            } else {
                btnNext.setBackgroundColor(getResources().getColor(R.color.main_color));
            }
        }
    }

    @Override
    public void loadNetData(Object object, int reqType) {
        if (reqType == R.layout.activity_invoice2) {
            // The dialog is dismissed before the result code is checked, so it closes on success
            // and on failure alike.
            dismissDialog();
            InvoiceNewListBean invoiceFirstListBean = (InvoiceNewListBean) object;
            // Only code "10000" is treated as success. Any other code on the first page hides the
            // list and shows the empty view.
            if ("10000".equals(invoiceFirstListBean.getCode())) {
                refreshList.setVisibility(View.VISIBLE);
                ndvInvoiceNodata.setVisibility(View.GONE);
                if (invoiceFirstListBean != null) {
                    // The response groups rows into several invoice lists; their rows are
                    // flattened into one list in the order received.
                    List<InvoiceNewListBean.DataBean.InvoiceListBean> temp = invoiceFirstListBean.getData().getInvoiceList();
                    List<InvoiceNewListBean.DataBean.InvoiceListBean.ListBean> listbeans = new ArrayList<InvoiceNewListBean.DataBean.InvoiceListBean.ListBean>();
                    for (int i = 0; i < temp.size(); i++) {
                        listbeans.addAll(temp.get(i).getList());
                    }
                    if (listbeans != null && listbeans.size() > 0) {
                        // On later pages this append is what extends the list; on page 1 it is
                        // undone by the clear below.
                        listData.addAll(listbeans);
                        // Page 1 replaces the rows and builds a new adapter, so earlier
                        // selections, the select-all state and the total all go back to empty.
                        if (curPage == 1) {
                            listData.clear();
                            listData.addAll(listbeans);
                            madapter = new MyAdapter(listData);
                            refreshList.setAdapter(madapter);
                            flag = 0;
                            imgSelectAll.setImageResource(R.drawable.icon_unselected);
                            txtTotalMoney.setText("0.00");
                            btnNext.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
                            refreshList.onRefreshComplete();
                            madapter.notifyDataSetChanged();
                        } else {
                            // Rows are appended at the end, so earlier positions stay the same and
                            // the positions kept in seleteds still point at the same rows.
                            if (madapter == null) {
                                madapter = new MyAdapter(listData);
                                refreshList.setAdapter(madapter);
                            } else {
                                madapter.notifyDataSetChanged();
                            }
                            refreshList.onRefreshComplete();
                        }
                    } else {
                        refreshList.onRefreshComplete();
                        // An empty first page shows the empty view. An empty later page only shows
                        // a toast, and curPage steps back.
                        if (curPage == 1) {
                            refreshList.setVisibility(View.GONE);
                            ndvInvoiceNodata.setVisibility(View.VISIBLE);
                        } else {
                            curPage = curPage - 1;
                            toast("无更多发票数据");
                        }
                    }
                } else {
                    refreshList.setVisibility(View.GONE);
                    ndvInvoiceNodata.setVisibility(View.VISIBLE);
                }
            } else {
                refreshList.onRefreshComplete();
                // A failed later page undoes the increment made by pull-up, so the same page is
                // requested again next time.
                if (curPage > 1) {
                    curPage = curPage - 1;
                } else {
                    refreshList.setVisibility(View.GONE);
                    ndvInvoiceNodata.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Brings the dialog back for the next page-1 load after the activity returns to the front.
        isloadOnce = 0;
    }

    @Override
    public void bindView(View rootview) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.text_user_invoice));
        topTitleRight = (TextView) findViewById(R.id.tv_title_right);
        topTitleRight.setText(R.string.make_out_invoice_history);
        topTitleRight.setOnClickListener(this);
        txtKekaiJine = (TextView) findViewById(R.id.txt_kekai_jine);
        // Puts the billAmount value from UserData into the header as the free-postage threshold,
        // e.g. "(满200包邮)" when the value is "200".
        String can = UserData.getVersionInfoMsg("billAmount");//包邮金额
        txtKekaiJine.setText("(" + "满" + can + "包邮" + ")");
        refreshList = (PullToRefreshListView) findViewById(R.id.refresh_invoice);
        ndvInvoiceNodata = (NoDataView) findViewById(R.id.ndv_invoice_nodata);
        // BOTH enables pull-down for a page-1 refresh and pull-up for the next page.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Marks the load as a pull-down so loadData skips the dialog for it.
                isloadOnce = 1;
                curPage = 1;
                loadData(curPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The page number is raised before the request; loadNetData lowers it again if
                // that page comes back empty or fails.
                curPage = curPage + 1;
                loadData(curPage);
            }
        });
        txtTotalMoney = (TextView) findViewById(R.id.txt_total_money);
        btnNext = (Button) findViewById(R.id.btn_next_to_kaipiao);
        // The total starts with the layout's text; the colour only signals whether anything is
        // selected, and the click handler below makes its own checks.
        if (txtTotalMoney.getText().toString().trim().equals("0.0") || txtTotalMoney.getText().toString().trim().equals("0.00")) {
            btnNext.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
        } else {
            btnNext.setBackgroundColor(getResources().getColor(R.color.main_color));
        }
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SPIBaseActivity.isNetworkAvailable(getApplicationContext())) {
                    toast(R.string.comm_net_unavailable);
                } else {
                    // Does nothing when no rows are loaded or none are ticked; otherwise joins the
                    // selected orders' ids with "&" in the order they were ticked, e.g. ticking
                    // row 2 and then row 0 gives the id of row 2, "&", then the id of row 0.
                    if (listData.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        if (madapter.seleteds.size() > 0) {
                            for (int i = 0; i < madapter.seleteds.size(); i++) {
                                int mposition = madapter.seleteds.get(i);
                                sb.append(listData.get(mposition).getOrderId());
                                if (i < madapter.seleteds.size() - 1) {
                                    sb.append("&");
                                }
                            }
                            orderid = sb.toString();
                            Log.e("tttt", orderid + "订单id");
                            Intent intent = new Intent(InvoiceActivity2.this, ApplyInvoiceActivity.class);
                            // The total is passed as the displayed, already formatted text and is
                            // not computed again.
                            intent.putExtra("fapiao_jine", txtTotalMoney.getText().toString().trim());
                            intent.putExtra("orderid", orderid);
                            // REORDER_TO_FRONT brings an ApplyInvoiceActivity that is already in
                            // the task to the front instead of starting a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        imgSelectAll = (ImageView) findViewById(R.id.img_select_all);
        imgSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between all rows ticked and none ticked; flag records which of the two
                // the icon shows.
                if (listData != null && listData.size() > 0) {
                    if (flag == 0) {
                        flag = 1;
                        if (madapter != null) {
                            // The selection is cleared first so rows ticked by hand are not added
                            // twice; then every index from 0 to size-1 is added and its cost
                            // summed, e.g. costs 12.5 and 7.5 give 20.0 for CommonUtil.toSecond to
                            // format.
                            madapter.removeselected();
                            double orderCost = 0.0;
                            for (int i = 0; i < listData.size(); i++) {
                                madapter.addSelected(i);
                                madapter.notifyDataSetChanged();
                                orderCost += listData.get(i).getOrderCost();
                            }
                            txtTotalMoney.setText(CommonUtil.toSecond(orderCost));

                            imgSelectAll.setImageResource(R.drawable.icon_selected);
                        }
                    } else {
                        flag = 0;
                        if (madapter != null) {
                            madapter.removeselected();
                            madapter.notifyDataSetChanged();
                            txtTotalMoney.setText("0.00");
                            imgSelectAll.setImageResource(R.drawable.icon_unselected);
                        }
                    }
                } else {
                    toast("没有可开具的发票");
                }
                // Recolours the button from the new total text: grey for "0.0" or "0.00", the main
                // colour otherwise.
                if (txtTotalMoney.getText().toString().trim().equals("0.0") || txtTotalMoney.getText().toString().trim().equals("0.00")) {
                    btnNext.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
                } else {
                    btnNext.setBackgroundColor(getResources().getColor(R.color.main_color));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles only the back icon and the right title text, both of which bindView registers
        // with this listener.
        if (v == back) {
            finish();
        } else if (v == topTitleRight) {
            gotoActivity(InvoiceHistoryActivity.class);
        }

    }

    /**
     * 算出选择订单的总值
     *
     * @param seleteds
     */
    private void calCostMoney(List<Integer> seleteds) {
        // Sums getOrderCost over the ticked positions in listData and shows the result through
        // CommonUtil.toSecond; an empty selection shows 0 formatted the same way. Called after
        // every single-row toggle.
        double costMoney = 0.00d;
        if (seleteds.size() > 0) {
            for (int i = 0; i < seleteds.size(); i++) {
                int mposition = seleteds.get(i);
                costMoney += listData.get(mposition).getOrderCost();
            }
            txtTotalMoney.setText(CommonUtil.toSecond(costMoney));
        } else {
            costMoney = 0.00d;
            txtTotalMoney.setText("" + costMoney);
            txtTotalMoney.setText(CommonUtil.toSecond(costMoney));
        }
    }

    /**
     * 适配器
     */
    private class MyAdapter extends BaseAdapter {
        private List<InvoiceNewListBean.DataBean.InvoiceListBean.ListBean> mlistBeens = new ArrayList<InvoiceNewListBean.DataBean.InvoiceListBean.ListBean>();
        /**
         * Row positions, not row objects, in the order they were ticked; they index both
         * mlistBeens and the activity's listData, which are the same list.
         */
        private List<Integer> seleteds;
        /**
         * Two row layouts: TYPE_1 rows start a month and show its heading, and TYPE_2 rows
         * continue the month of the row above.
         */
        final int VIEW_TYPE = 2;
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;

        public MyAdapter(List<InvoiceNewListBean.DataBean.InvoiceListBean.ListBean> listBeen) {
            mlistBeens = listBeen;
            seleteds = new ArrayList<Integer>();
        }

        @Override
        public int getCount() {
            return mlistBeens.size();
        }

        /**
         * There is no duplicate check here; callers add a position only when it is not selected or
         * right after the selection was cleared.
         */
        public void addSelected(int item) {

                seleteds.add(item);

        }

        /**
         * Taking an Integer makes List.remove match by value; an int argument would pick the
         * remove-by-index overload instead.
         */
        public void removeSelected(Integer item) {

                if (seleteds.contains(item)) {
                    seleteds.remove(item);
                }

        }

        public void removeselected() {
            seleteds.clear();
        }

        public boolean isItemSelected(int item) {
            if (seleteds.contains(item)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Reporting two types lets ListView recycle each layout only into rows of the same
            // type, so the Holder taken from convertView always matches the layout.
            return VIEW_TYPE;
        }

        @Override
        public int getItemViewType(int position) {
            // A row shows the month heading when it is first or when its month differs from the
            // row above, e.g. months A, A, B give types 0, 1, 0. This depends on rows with the
            // same month being next to each other.
            int type;
            if (position == 0) {
                type = TYPE_1;
            } else {
                String month = mlistBeens.get(position).getMonth();
                String preMonth = mlistBeens.get(position - 1).getMonth();
                if (month.equals(preMonth)) {
                    type = TYPE_2;
                } else {
                    type = TYPE_1;

                }
            }
            return type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_1:
                    if (convertView == null) {
                        holder = new Holder();
                        convertView = LayoutInflater.from(InvoiceActivity2.this).inflate(R.layout.item_invoice_one, parent, false);
                        //月份
                        holder.txtMonth = (TextView) convertView.findViewById(R.id.txt_fapiao_month);
                        //勾选
                        holder.check = (ImageView) convertView.findViewById(R.id.img_check_box);
                        //车牌号
                        holder.txtCarNo = (TextView) convertView.findViewById(R.id.txt_car_no_and_type);
                        //开始时间
                        holder.txtStart = (TextView) convertView.findViewById(R.id.txt_car_first_time);
                        //结束时间
                        holder.txtEnd = (TextView) convertView.findViewById(R.id.txt_car_end_time);
                        //总金额
                        holder.txtMoney = (TextView) convertView.findViewById(R.id.txt_car_pay_money);
                        convertView.setTag(holder);
                    } else {
                        holder = (Holder) convertView.getTag();
                    }
                    // Recycled views keep the previous row's check image, so it is reset before
                    // the selected state is applied.
                    holder.check.setImageResource(R.drawable.icon_unselected);
                    if (seleteds.contains(position)) {
                        holder.check.setImageResource(R.drawable.icon_selected);
                    }

                    // The listener is set on every bind so it captures this row's position, not
                    // the position of the row the view was first made for.
                    holder.check.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (isItemSelected(position)) {
                                removeSelected(Integer.valueOf(position));
                            } else {
                                addSelected(Integer.valueOf(position));
                            }
                            // Recomputes the total from the whole selection, recolours the button,
                            // and redraws so the tick image follows the new state.
                            calCostMoney(seleteds);
                            if (txtTotalMoney.getText().toString().trim().equals("0.0") || txtTotalMoney.getText().toString().trim().equals("0.00")) {
                                btnNext.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
                            } else {
                                btnNext.setBackgroundColor(getResources().getColor(R.color.main_color));
                            }
                            notifyDataSetChanged();

                        }
                    });
                    holder.txtMonth.setText(mlistBeens.get(position).getMonth());
                    holder.txtCarNo.setText(mlistBeens.get(position).getModelName() + "" + "/" + mlistBeens.get(position).getPlateNumber());
                    holder.txtStart.setText(mlistBeens.get(position).getChargingStartDate());
                    holder.txtEnd.setText(mlistBeens.get(position).getPaymentDate());
                    // The cost is shown with a yuan sign and Java's default double text, not
                    // through CommonUtil.toSecond.
                    holder.txtMoney.setText("¥" + mlistBeens.get(position).getOrderCost());
                    break;
                case TYPE_2:
                    if (convertView == null) {
                        holder = new Holder();
                        convertView = LayoutInflater.from(InvoiceActivity2.this).inflate(R.layout.item_invoice_two, parent, false);
                        //勾选
                        holder.check = (ImageView) convertView.findViewById(R.id.img_check_box);
                        //车牌号
                        holder.txtCarNo = (TextView) convertView.findViewById(R.id.txt_car_no_and_type);
                        //开始时间
                        holder.txtStart = (TextView) convertView.findViewById(R.id.txt_car_first_time);
                        //结束时间
                        holder.txtEnd = (TextView) convertView.findViewById(R.id.txt_car_end_time);
                        //总金额
                        holder.txtMoney = (TextView) convertView.findViewById(R.id.txt_car_pay_money);
                        convertView.setTag(holder);
                    } else {
                        holder = (Holder) convertView.getTag();
                    }
                    holder.check.setImageResource(R.drawable.icon_unselected);
                    if (seleteds.contains(position)) {
                        holder.check.setImageResource(R.drawable.icon_selected);
                    }

                    // Same toggle as for TYPE_1 rows; only the layout and the absent month text
                    // differ.
                    holder.check.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (isItemSelected(position)) {
                                removeSelected(Integer.valueOf(position));
                            } else {
                                addSelected(Integer.valueOf(position));
                            }
                            calCostMoney(seleteds);
                            if (txtTotalMoney.getText().toString().trim().equals("0.0") || txtTotalMoney.getText().toString().trim().equals("0.00")) {
                                btnNext.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
                            } else {
                                btnNext.setBackgroundColor(getResources().getColor(R.color.main_color));
                            }
                            notifyDataSetChanged();
                        }
                    });
                    holder.txtCarNo.setText(mlistBeens.get(position).getModelName() + "" + "/" + mlistBeens.get(position).getPlateNumber());
                    holder.txtStart.setText(mlistBeens.get(position).getChargingStartDate());
                    holder.txtEnd.setText(mlistBeens.get(position).getPaymentDate());
                    holder.txtMoney.setText("¥" + mlistBeens.get(position).getOrderCost());
                    break;
            }
            return convertView;
        }

        /**
         * Holds the looked-up views of one row; txtMonth stays null for TYPE_2 rows, which never
         * read it.
         */
        class Holder {
            TextView txtMonth, txtCarNo, txtStart, txtEnd, txtMoney;
            ImageView check;
        }

    }

}
