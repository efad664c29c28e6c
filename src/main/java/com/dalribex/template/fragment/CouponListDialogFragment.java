/*
 * Shows the order's coupons as a bottom sheet and runs one choose-then-verify round trip.
 * onCreateView copies the arguments into fields and listData. The row adapter marks as chosen the
 * row whose id equals the tag of the TextView given through setTextView, so that TextView is both
 * the display and the only record of the current choice. A row click updates the TextView at once,
 * then sends the verify request with this fragment as receiver. loadNetData knows the reply by the
 * layout id used as its action code, and closes the dialog only on code "10000"; the "not use"
 * button sends nothing and closes at once.
 */
package com.dalribex.template.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.bean.CouponListBean;
import com.dalribex.template.bean.UseCouponAccountBean;
import com.dalribex.template.iconstant.ISelectBackValue;
import com.dalribex.template.manager.SelectBackValueManager;
import com.dalribex.template.model.SetUseCouponAccountModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.helper.ViewHolderHelper;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.utils.ComponentUtil;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单优惠券选择弹窗。
 * <p>
 * Lists the coupons of the order passed as "couponlistbean". Choosing one writes its label into
 * the TextView given by setTextView (the coupon id goes into its tag), reports it to the
 * CouponOnChoiseListener, then asks /order/anountRemoveCoupon for the amount left to pay. That
 * amount goes back to a host that implements CallBackValue, and to one that implements
 * ISelectBackValue through SelectBackValueManager, which also gets the coupon id and label.
 * "不使用优惠券" clears the choice; the listener gets an entry whose money is that text.
 */
public class CouponListDialogFragment extends DialogFragment implements InterfaceLoadData {
    private static final String TAG = CouponListDialogFragment.class.getSimpleName();
    /**
     * The callers compare the coupon text with this literal.
     */
    private static final String NOT_USE_COUPON = "不使用优惠券";

    /**
     * Filled from the arguments in onCreateView; orderId and strActualPayPrice are passed
     * unchanged into the amount request, and a missing argument is sent as null.
     */
    private CouponListBean couponListBean;
    private String orderId;
    private String strActualPayPrice;
    /**
     * Holds the chosen label and, in its tag, the chosen coupon id; while it is null no label is
     * written and no row is marked as chosen.
     */
    private TextView mTextView;
    private CouponOnChoiseListener mListener;
    /**
     * Backing list of the adapter, refilled on every onCreateView; item click positions index it
     * directly.
     */
    private List<CouponListBean.DataEntity.ListEntity> listData = new ArrayList<CouponListBean.DataEntity.ListEntity>();
    private CommonAdapter<CouponListBean.DataEntity.ListEntity> adapter;

    /**
     * 选中优惠券回调
     */
    public interface CouponOnChoiseListener {
        /**
         * Receives the clicked coupon before the amount request is sent, or the entry built in
         * notUseCoupon, which carries only money.
         */
        void onChoise(CouponListBean.DataEntity.ListEntity coupon);
    }

    /**
     * 选中优惠券后的应付金额回调，由宿主界面实现
     */
    public interface CallBackValue {
        /**
         * Called only after the server answers with code "10000"; strValue is the response's data
         * field as sent.
         */
        void SendMessageValue(String strValue);
    }

    /**
     * 显示所选优惠券的控件，优惠券id存入其tag
     */
    public void setTextView(TextView textView) {
        // The adapter reads this view's tag each time a row is drawn, so setting it before the
        // dialog shows lets the earlier choice appear marked.
        mTextView = textView;
    }

    public void setListener(CouponOnChoiseListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title area is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When there are no arguments, the fields keep their previous values, which are null on
        // the first creation.
        Bundle bundle = getArguments();
        if (bundle != null) {
            couponListBean = (CouponListBean) bundle.getSerializable("couponlistbean");
            orderId = bundle.getString("orderId");
            strActualPayPrice = bundle.getString("strActualPayPrice");
        }
        // Cleared first so that a recreated view does not list the same coupons twice.
        listData.clear();
        if (couponListBean != null && couponListBean.getData() != null && couponListBean.getData().getList() != null) {
            listData.addAll(couponListBean.getData().getList());
        }

        View view = inflater.inflate(R.layout.dialog_coupon_list, container, false);
        ListView lvCoupon = (ListView) view.findViewById(R.id.lv_coupon_dialog);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tv_coupon_dialog_empty);
        TextView tvClose = (TextView) view.findViewById(R.id.tv_coupon_dialog_close);
        Button btnNotUse = (Button) view.findViewById(R.id.btn_coupon_dialog_not_use);

        if (listData.size() > 0) {
            lvCoupon.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            lvCoupon.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        // getCouponTitle is shared with choiseCoupon, so a row and the TextView show the same
        // label.
        adapter = new CommonAdapter<CouponListBean.DataEntity.ListEntity>(getActivity(), listData, R.layout.item_coupon_dialog) {
            @Override
            public void convert(ViewHolderHelper helper, CouponListBean.DataEntity.ListEntity item) {
                TextView tvValue = (TextView) helper.getView(R.id.tv_coupon_dialog_value);
                TextView tvRemark = (TextView) helper.getView(R.id.tv_coupon_dialog_remark);
                TextView tvTop = (TextView) helper.getView(R.id.tv_coupon_dialog_top);
                TextView tvDate = (TextView) helper.getView(R.id.tv_coupon_dialog_date);
                ImageView ivSelected = (ImageView) helper.getView(R.id.iv_coupon_dialog_selected);

                tvValue.setText(getCouponTitle(item));
                tvRemark.setText(TextUtils.isEmpty(item.getRemark()) ? "" : item.getRemark());
                // The top amount only limits a discount coupon.
                if (item.getType() == 1 && !TextUtils.isEmpty(item.getTopDiscountMoney())) {
                    tvTop.setVisibility(View.VISIBLE);
                    tvTop.setText(getString(R.string.order_coupon_top, item.getTopDiscountMoney()));
                } else {
                    tvTop.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.getEndDate())) {
                    tvDate.setText(getString(R.string.order_coupon_end_date, CommonUtil.timeToDateStamp2(item.getEndDate())));
                } else {
                    tvDate.setText("");
                }
                // The coupon already chosen for the order is the one whose id the TextView holds.
                Object chosenId = mTextView != null ? mTextView.getTag() : null;
                // A null tag, set by notUseCoupon, marks no row; a match needs the tag object to
                // equal the coupon's id.
                if (chosenId != null && chosenId.equals(item.getId())) {
                    ivSelected.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the mark's layout space in every row.
                    ivSelected.setVisibility(View.INVISIBLE);
                }
            }
        };
        lvCoupon.setAdapter(adapter);
        lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choiseCoupon(listData.get(position));
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves the TextView, the listener and the hosts untouched.
                dismiss();
            }
        });
        btnNotUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notUseCoupon();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 底部弹出，宽度铺满
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.order_dialog_anim);
        }
    }

    /**
     * 选中优惠券：显示、回调，再校验使用后的应付金额
     */
    private void choiseCoupon(CouponListBean.DataEntity.ListEntity coupon) {
        // The label and tag change before the request, and notifyDataSetChanged moves the mark to
        // the new id; the dialog stays open until loadNetData succeeds.
        String title = getCouponTitle(coupon);
        if (mTextView != null) {
            mTextView.setText(title);
            mTextView.setTag(coupon.getId());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (getActivity() instanceof ISelectBackValue) {
            SelectBackValueManager.getInstance().getCouponId(coupon.getId());
            SelectBackValueManager.getInstance().getTitleValue(title);
        }
        if (mListener != null) {
            mListener.onChoise(coupon);
        }
        setUseCouponAmountModel(coupon.getId());
    }

    /**
     * 不使用优惠券
     */
    private void notUseCoupon() {
        if (mTextView != null) {
            mTextView.setText(NOT_USE_COUPON);
            mTextView.setTag(null);
        }
        // -1 is stored as the coupon position whenever no coupon is used.
        UserData.setCouponPos(-1);
        if (getActivity() instanceof ISelectBackValue) {
            SelectBackValueManager.getInstance().getCouponId(null);
            SelectBackValueManager.getInstance().getTitleValue(NOT_USE_COUPON);
        }
        if (mListener != null) {
            // The bean has no setters; the entry is read from the same JSON form the server sends.
            JsonObject json = new JsonObject();
            json.addProperty("money", NOT_USE_COUPON);
            // The built entry has only money set; every other field keeps Gson's default for its
            // type.
            mListener.onChoise(new Gson().fromJson(json, CouponListBean.DataEntity.ListEntity.class));
        }
        // No amount request is made on this path, so CallBackValue and getMessageValue are not
        // called.
        dismiss();
    }

    /**
     * 校验优惠券，获取使用后的应付金额
     */
    private void setUseCouponAmountModel(String couponId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Detached fragment: nothing is sent and the label set by choiseCoupon stays.
            return;
        }
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(activity);
        requestMap.put("orderId", orderId);
        requestMap.put("couponId", couponId);
        requestMap.put("amount", strActualPayPrice);
        // The token covers orderId, couponId and amount, which are all put before it.
        requestMap.put("token", MD5.getToken("/order/anountRemoveCoupon", requestMap));
        // The layout id serves as the action code that loadNetData checks.
        new SetUseCouponAccountModel(this, requestMap, R.layout.dialog_coupon_list);
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        if (actionId == R.layout.dialog_coupon_list) {
            UseCouponAccountBean bean = (UseCouponAccountBean) data;
            FragmentActivity activity = getActivity();
            // A reply that arrives after the fragment is detached is dropped.
            if (activity == null) {
                return;
            }
            if ("10000".equals(bean.getCode())) {
                String value = bean.getData();
                Log.d(TAG, "loadNetData. amount after coupon=" + value);
                if (activity instanceof CallBackValue) {
                    ((CallBackValue) activity).SendMessageValue(value);
                }
                if (activity instanceof ISelectBackValue) {
                    SelectBackValueManager.getInstance().getMessageValue(value);
                }
                // dismissAllowingStateLoss still closes the dialog if the host has already saved
                // its state. On any other code only a non-empty message is shown, and the dialog
                // stays open with the new label already set.
                dismissAllowingStateLoss();
            } else if (!TextUtils.isEmpty(bean.getMessage())) {
                ComponentUtil.showToast(activity, bean.getMessage());
            }
        }
    }

    /**
     * 优惠券显示文字：代金券为"¥金额"，折扣券为"8折"、"8.5折"
     */
    private String getCouponTitle(CouponListBean.DataEntity.ListEntity coupon) {
        if (coupon.getType() == 1) {
            String discount = coupon.getDiscount();
            if (TextUtils.isEmpty(discount)) {
                // An empty discount shows the not-use text, which callers compare literally.
                return NOT_USE_COUPON;
            }
            // "80" is 8折 and "85" is 8.5折; other forms are shown as they come.
            if (discount.length() == 2 && discount.endsWith("0")) {
                return discount.charAt(0) + "折";
            } else if (discount.length() == 2) {
                return discount.charAt(0) + "." + discount.charAt(1) + "折";
            }
            // Other lengths are kept as they are, for example "9" gives "9折" and "100" gives
            // "100折".
            return discount + "折";
        }
        if (TextUtils.isEmpty(coupon.getMoney())) {
            return NOT_USE_COUPON;
        }
        // A yen sign prefixes the money, so "20" gives "¥20".
        return "\u00A5" + coupon.getMoney();
    }
}
