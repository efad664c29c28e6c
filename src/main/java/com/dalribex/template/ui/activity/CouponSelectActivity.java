/*
 * Lists the customer's coupons in a paged pull-to-refresh list so one can be picked for an order
 * whose id and payable amount arrive as intent extras. Loading and paging follow the same curPage
 * scheme as the history list, and the previously chosen row is restored from the coupon position
 * saved in UserData. Tapping a row stores the choice and pushes a display title and coupon id to
 * SelectBackValueManager. It then asks the server to check the coupon against the order amount.
 * That reply returns to loadNetData under a second action id and either hands back the result and
 * closes, or undoes the choice.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.adapter.CouponSelectListAdapter;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.CouponListBean;
import com.dalribex.template.bean.UseCouponAccountBean;
import com.dalribex.template.manager.SelectBackValueManager;
import com.dalribex.template.model.CouponCountListModel;
import com.dalribex.template.model.SetUseCouponAccountModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.view.NoDataView;
import com.zalleria.library.view.pulltorefresh.PullToRefreshBase;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

//选择优惠券
public class CouponSelectActivity extends BaseActivity implements View
        .OnClickListener, InterfaceLoadData {
    private PullToRefreshListView refreshList;
    private ImageView back;
    private TextView topTitle;
    private NoDataView ndvInvoiceNodata;
    private int curPage = 1;
    private CouponSelectListAdapter adapter;
    /**
     * Indexed by click position minus one in the item listener, so its order must match the rows
     * the adapter shows.
     */
    private List<CouponListBean.DataEntity.ListEntity> listData = new ArrayList();
    /**
     * Read from the extras in onCreate and sent unchanged as amount in the coupon check; null when
     * the activity starts without extras.
     */
    private String strActualPayPrice;//实付金额
    /**
     * Sent as orderId in the coupon check; also null when there are no extras.
     */
    private String orderId;//订单id
    private Button btnNotUseCoupon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_select);
        setToolBarVisible(View.GONE);
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            strActualPayPrice=bundle.getString("strActualPayPrice");
            orderId=bundle.getString("orderId");
        }
        bindView(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts at page 1 on every resume, so rows paged in earlier are replaced.
        curPage = 1;
        loadData(curPage);
    }

    /**
     * 请求网络
     */
    private void loadData(int pageNumber) {
        RequestMap requestMap = new RequestMap();
        // Unlike the history screen, every page-1 load here shows the progress dialog, including
        // one started by pull-down.
        if (pageNumber == 1) {
            requestMap.setShowNetDialog(this);
        }
        requestMap.put("customerId", UserData.getStrUserID());
        // As in the history list, the token is derived before pageNumber and pageSize are added to
        // the map.
        requestMap.put("token", MD5.getToken("/coupon/listV230", requestMap));
        requestMap.put("pageNumber", curPage + "");
        requestMap.put("pageSize", "10");
        new CouponCountListModel(this, requestMap, R.layout.activity_coupon_select);
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        dismissDialog();
        if (actionId == R.layout.activity_coupon_select) {
            CouponListBean couponListBean = (CouponListBean) data;
            if ("10000".equals(couponListBean.getCode())) {
                refreshList.setVisibility(View.VISIBLE);
                ndvInvoiceNodata.setVisibility(View.GONE);
                // The "no coupon" button is shown only while the list has data, and every empty or
                // failed case below hides it.
                btnNotUseCoupon.setVisibility(View.VISIBLE);
                if (couponListBean != null) {
                    List<CouponListBean.DataEntity.ListEntity> temp = couponListBean.getData().getList();
                    if (temp != null && temp.size() > 0) {
                        listData.addAll(temp);
                        // Saved selection index into listData, -1 when nothing is chosen; it is
                        // read once per reply and reapplied to whichever adapter is current.
                        int pos=UserData.getCouponPos();
                        if (curPage == 1) {
                            listData.clear();
                            listData.addAll(temp);
                            adapter = new CouponSelectListAdapter(this,
                                    listData, R.layout.item_coupon_select);

                            // Clearing first means the saved index is the only row marked when
                            // this adapter is set on the list.
                            if (pos!=-1){
                                adapter.removeselected();
                                adapter.addSelected(pos);
                            }
                            refreshList.setAdapter(adapter);
                            refreshList.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                        } else {
                            if (adapter == null) {
                                adapter = new CouponSelectListAdapter(this,
                                        listData, R.layout.item_coupon_select);

                                if (pos!=-1){
                                    adapter.removeselected();
                                    adapter.addSelected(pos);
                                }

                                refreshList.setAdapter(adapter);
                            } else {
                                // The saved index is reapplied even when only notifying, so the
                                // mark is kept after a page is appended.
                                if (pos!=-1){
                                    adapter.removeselected();
                                    adapter.addSelected(pos);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            refreshList.onRefreshComplete();
                        }

                    } else {
                        refreshList.onRefreshComplete();
                        // An empty first page hides the list and the "no coupon" button; an empty
                        // later page toasts and steps curPage back.
                        if (curPage == 1) {
                            refreshList.setVisibility(View.GONE);
                            ndvInvoiceNodata.setVisibility(View.VISIBLE);
                            btnNotUseCoupon.setVisibility(View.GONE);
                        } else {
                            curPage--;
                            toast("无更多历史记录");
                        }

                    }
                } else {
                    refreshList.setVisibility(View.GONE);
                    ndvInvoiceNodata.setVisibility(View.VISIBLE);
                    btnNotUseCoupon.setVisibility(View.GONE);
                }
            } else {
                // Unlike the history list, a failed page 1 hides the list and the button even if
                // rows from an earlier load are present.
                refreshList.onRefreshComplete();
                if (curPage > 1) {
                    curPage--;
                } else {
                    refreshList.setVisibility(View.GONE);
                    ndvInvoiceNodata.setVisibility(View.VISIBLE);
                    btnNotUseCoupon.setVisibility(View.GONE);
                }
            }
        }else if (actionId==R.id.tv_couponlist_comit){
            //选中优惠券后的金额校验结果
            UseCouponAccountBean useCouponAccountBean = (UseCouponAccountBean) data;
            // Reply to the coupon check sent from setUseCouponAmountModel.
            if (useCouponAccountBean.getCode().equals("10000")) {
               String dataValue=useCouponAccountBean.getData();
                Log.e("DIA","data=================="+dataValue);
                // On success the server's data string goes to SelectBackValueManager before
                // closing; the title and coupon id were already set when the row was tapped.
                SelectBackValueManager.getInstance().getMessageValue(dataValue);
                finish();
            } else {
                toast("该优惠券不可用");
                // On rejection each value set on tap is reverted: the title goes back to the
                // no-coupon text, the coupon id to null, the saved position to -1, and the row is
                // unmarked.
                SelectBackValueManager.getInstance().getTitleValue("不使用优惠券");
                SelectBackValueManager.getInstance().getCouponId(null);
                UserData.setCouponPos(-1);
                if (adapter != null) {
                    adapter.removeselected();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.text_coupon));
        refreshList = (PullToRefreshListView) findViewById(R.id.refresh_coupon_select);
        ndvInvoiceNodata = (NoDataView) findViewById(R.id.ndv_coupon_select_nodata);
        btnNotUseCoupon= (Button) findViewById(R.id.btn_not_use_coupon);
        btnNotUseCoupon.setOnClickListener(this);
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                loadData(curPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage++;
                loadData(curPage);
            }
        });
        // Row taps mark the row, save its index, publish the coupon id and title, then validate
        // with the server; a rejection in loadNetData undoes these same steps.
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.removeselected();
                // Click positions are one higher than listData indices, so position 1 maps to
                // listData index 0; the same shifted index is saved and used for every lookup
                // below.
                adapter.addSelected(position - 1);
                adapter.notifyDataSetChanged();
                UserData.setCouponPos(position-1);//保存选中的位置
                int type = listData.get(position - 1).getType();
                SelectBackValueManager.getInstance().getCouponId(listData.get(position-1).getId());
                // Type 0 coupons show an amount title, e.g. money "20" gives "¥20", and an empty
                // amount falls back to the no-coupon text; types other than 0 and 1 set no title
                // but are still validated.
                if(type==0){
                    String money = listData.get(position - 1).getMoney();
                    if (!TextUtils.isEmpty(money)){
                        SelectBackValueManager.getInstance().getTitleValue("¥"+money);
                    }
                    else {
                        SelectBackValueManager.getInstance().getTitleValue("不使用优惠券");
                    }
                }else if (1==type){
                    String discount = listData.get(position - 1).getDiscount() ;
                    if (!TextUtils.isEmpty(discount)){
                        // Type 1 builds the discount title from the first one or two characters:
                        // "80" ends in 0 and becomes "8折", while "85" becomes "8.5折".
                        if (discount.endsWith("0")){
                            char one = discount.charAt(0);
                            String oneString = one+"";
                            SelectBackValueManager.getInstance().getTitleValue(oneString+"折");
                        }else {
                            char one = discount.charAt(0);
                            char two = discount.charAt(1);
                            String oneString = one+"."+two;
                            SelectBackValueManager.getInstance().getTitleValue(oneString+"折");
                        }
                    }
                    else {
                        SelectBackValueManager.getInstance().getTitleValue("不使用优惠券");
                    }
                }
                //判断优惠券是否合适
                setUseCouponAmountModel(listData.get(position - 1).getId());

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }else if (v==btnNotUseCoupon){
            // Opting out sets the no-coupon text as both message and title and clears the coupon
            // id and the saved position, so the next visit marks no row; it then closes without a
            // server call.
            SelectBackValueManager.getInstance().getMessageValue("不使用优惠券");
            SelectBackValueManager.getInstance().getTitleValue("不使用优惠券");
            SelectBackValueManager.getInstance().getCouponId(null);
            UserData.setCouponPos(-1);
            finish();
        }
    }
    private void setUseCouponAmountModel(String couponid) {
        RequestMap requestMap = new RequestMap();
        // Shows a blocking dialog while the server checks the coupon.
        requestMap.setShowNetDialog(this);//加入提示框
        requestMap.put("orderId", orderId);
        requestMap.put("couponId", couponid);
        requestMap.put("amount", strActualPayPrice);
        Log.e("DIA","strActual============"+strActualPayPrice);
        // getToken is called after orderId, couponId and amount are already in the map.
        requestMap.put("token", MD5.getToken("/order/anountRemoveCoupon", requestMap));
        // The view id tv_couponlist_comit serves only as the action id that routes the reply to
        // the second branch of loadNetData.
        new SetUseCouponAccountModel(this, requestMap, R.id.tv_couponlist_comit);
    }
}
