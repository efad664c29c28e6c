/*
 * Binds a coupon row that holds two alternative panels, one for cash coupons and one for discount
 * coupons, and shows only the panel that matches the item's type. Shared values are computed once
 * and written into whichever panel is visible: the end-date text, the remark, the expiry suffix
 * and the top-deduction note. The two private helpers turn the server's money and discount strings
 * into display text.
 */
package com.dalribex.template.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.bean.CouponListBean;
import com.dalribex.template.utils.CommonUtil;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.helper.ViewHolderHelper;

import java.util.List;

/**
 * 我的优惠券列表；type 0 为现金券（左边显示金额），type 1 为折扣券（右边显示折扣）
 */
public class CouponListAdapter extends CommonAdapter<CouponListBean.DataEntity.ListEntity> {

    public CouponListAdapter(Context context, List<CouponListBean.DataEntity.ListEntity> entryTest, int layoutId) {
        super(context, entryTest, layoutId);
    }

    @Override
    public void convert(ViewHolderHelper holder, CouponListBean.DataEntity.ListEntity item) {
        RelativeLayout rlCoupon = (RelativeLayout) holder.getView(R.id.rl_couponse);
        TextView tvFrom = (TextView) holder.getView(R.id.tv_coupon_item_type);
        TextView tvMoney = (TextView) holder.getView(R.id.tv_coupon_item_money);
        TextView tvDate = (TextView) holder.getView(R.id.tv_coupon_item_enddate);
        TextView tvDes = (TextView) holder.getView(R.id.tv_coupon_item_description);

        RelativeLayout rlDiscount = (RelativeLayout) holder.getView(R.id.rl_discount);
        TextView tvDisMoney = (TextView) holder.getView(R.id.tv_coupon_item_dismoney);
        TextView tvDisFrom = (TextView) holder.getView(R.id.tv_coupon_item_distype);
        TextView tvDisDate = (TextView) holder.getView(R.id.tv_coupon_item_disenddate);
        TextView tvDisDes = (TextView) holder.getView(R.id.tv_coupon_item_disdescription);
        TextView tvTop = (TextView) holder.getView(R.id.tv_coupon_top);

        String endDate = "有效期至" + CommonUtil.timeToDateStamp2(item.getEndDate());
        String remark = TextUtils.isEmpty(item.getRemark()) ? "" : item.getRemark();
        // Expires 为 "0" 时仍在有效期内
        String expired = "0".equals(item.getExpires()) ? "" : "(已过期)";

        // The top-deduction note sits outside both panels and is set for every type: "50.00" gives
        // (最高抵扣50元), and a missing value leaves it empty.
        String topMoney = integerPart(item.getTopDiscountMoney());
        tvTop.setText(TextUtils.isEmpty(topMoney) ? "" : "(最高抵扣" + topMoney + "元)");

        // Only type 1 selects the discount panel; 0 and every other value fall to the cash panel.
        // Both panels get their visibility set on each call, so exactly one shows, whatever the
        // row displayed before.
        if (item.getType() == 1) {// 折扣券
            rlCoupon.setVisibility(View.GONE);
            rlDiscount.setVisibility(View.VISIBLE);
            tvDisFrom.setText("折扣券" + expired);
            tvDisDate.setText(endDate);
            tvDisDes.setText(remark);
            tvDisMoney.setText(discountText(item.getDiscount()));
        } else {// 现金券
            rlCoupon.setVisibility(View.VISIBLE);
            rlDiscount.setVisibility(View.GONE);
            tvFrom.setText("优惠券" + expired);
            tvDate.setText(endDate);
            tvDes.setText(remark);
            tvMoney.setText(integerPart(item.getMoney()));
        }
    }

    /**
     * 金额只显示整数部分："15.50" 显示 "15"
     */
    private static String integerPart(String money) {
        if (TextUtils.isEmpty(money)) {
            return "";
        }
        // Cuts at the first dot without rounding, so "9.99" shows "9"; a value with no dot, such
        // as "20", is returned unchanged.
        int p = money.indexOf(".");
        return p >= 0 ? money.substring(0, p) : money;
    }

    /**
     * 折扣按十分制显示："80" 显示 "8"，"85" 显示 "8.5"
     */
    private static String discountText(String discount) {
        if (TextUtils.isEmpty(discount)) {
            return "";
        }
        // Only the first two characters are read: "95" gives "9.5", a single digit "7" gives "7",
        // a trailing zero drops the decimal as in "90" giving "9", and "855" gives "8.5".
        if (discount.length() < 2 || discount.endsWith("0")) {
            return discount.substring(0, 1);
        }
        return discount.charAt(0) + "." + discount.charAt(1);
    }
}
