/*
 * Fills one row of a coupon history list from a CouponListBean entry. Each row holds two
 * alternative layouts: a money coupon (type 0) and a discount coupon (type 1). convert shows one
 * layout and fills it with the end date, remark and used/expired status, while it hides the other.
 * The maximum-deduction caption is filled before any check, and rows whose Expires is not "0" hide
 * both layouts.
 */
package com.dalribex.template.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.bean.CouponListBean;
import com.dalribex.template.utils.CommonUtil;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.helper.ViewHolderHelper;

import java.util.List;

public class CouponHistoryAdapter extends CommonAdapter<CouponListBean.DataEntity.ListEntity> {
    private Context mContext;

    public CouponHistoryAdapter(Context context, List<CouponListBean.DataEntity.ListEntity> entryTest, int layoutId) {
        super(context, entryTest, layoutId);
        this.mContext = context;
    }

    @Override
    public void convert(ViewHolderHelper holder, CouponListBean.DataEntity.ListEntity item) {
        RelativeLayout relativeLayoutCopBg = (RelativeLayout) holder.getView(R.id.rl_couponse);
        // 左边是优惠卷
        TextView tvFrom = (TextView) holder.getView(R.id.tv_coupon_item_type);
        TextView tvMoney = (TextView) holder.getView(R.id.tv_coupon_item_money);
        TextView tvDtate = (TextView) holder.getView(R.id.tv_coupon_item_enddate);
        TextView tvDes = (TextView) holder.getView(R.id.tv_coupon_item_description);
        ImageView ivCouponType = (ImageView) holder.getView(R.id.iv_coupon_item_type);

        // 右边是折扣
        TextView tvDiscount = (TextView) holder.getView(R.id.tv_discount);
        TextView tvitemdiscount = (TextView) holder.getView(R.id.tv_coupon_item_dismoney);
        RelativeLayout rldiscount = (RelativeLayout) holder.getView(R.id.rl_discount);
        TextView tvDisDes = (TextView) holder.getView(R.id.tv_coupon_item_disdescription);
        TextView tvDisDtate = (TextView) holder.getView(R.id.tv_coupon_item_disenddate);
        TextView tvDisFrom = (TextView) holder.getView(R.id.tv_coupon_item_distype);
        TextView tvcoupontop = (TextView) holder.getView(R.id.tv_coupon_top);

        String date = item.getEndDate();
        // Long.valueOf throws NumberFormatException when the end date is null or not a whole
        // decimal number, which stops binding of this row.
        Long endtime = Long.valueOf(date);
        String discount = item.getDiscount();//折扣
        int type = item.getType();
        String historyType = item.getHistoryType();
        String Expires = item.getExpires();
        String timeEnd = CommonUtil.timeToDateStamp2(date);
        String remark = item.getRemark();//有效期描述
        String CouponType = item.getCouponType();//优惠券类型
        String topDiscountMoney = TextUtils.isEmpty(item.getTopDiscountMoney()) ? "" : item.getTopDiscountMoney();
        //抵扣多少钱
        int p = topDiscountMoney.indexOf(".");
        // Cuts the maximum deduction at its decimal point, e.g. "20.00" gives "20"; a missing
        // value leaves the figure blank between the fixed words.
        String subMoneys = p < 0 ? topDiscountMoney : topDiscountMoney.substring(0, p);
        // Set before the Expires check below, so hidden rows still get this caption.
        tvcoupontop.setText("(最高抵扣" + subMoneys + "元)");

        // Rows are filled only when Expires is exactly "0"; otherwise both coupon layouts are
        // hidden.
        if (TextUtils.isEmpty(Expires) || !Expires.equals("0")) {//过期
            relativeLayoutCopBg.setVisibility(View.GONE);
            rldiscount.setVisibility(View.GONE);
            return;
        }
        if (type == 0) {// 优惠券
            relativeLayoutCopBg.setVisibility(View.VISIBLE);
            rldiscount.setVisibility(View.GONE);
            // Both layouts use the same date text from timeToDateStamp2, after the validity
            // prefix.
            tvDtate.setText("有效期至" + timeEnd);
            // historyType "0" means used and "1" expired; any other value leaves tvFrom untouched,
            // so a recycled row keeps its earlier label.
            if ("0".equals(historyType)) {//已使用
                tvFrom.setText("优惠券(已使用)");
            } else if ("1".equals(historyType)) {//已过期
                tvFrom.setText("优惠券(已过期)");
            }
            // An empty remark clears the text explicitly, because the view may be reused from
            // another row.
            if (!TextUtils.isEmpty(remark)) {
                tvDes.setText(remark);
            } else {
                tvDes.setText("");
            }
            String couponMoney = item.getMoney();
            if (!TextUtils.isEmpty(couponMoney)) {
                // 检查money 是否全为0 showmoney 仅显示整数
                int p2 = couponMoney.indexOf(".");

                // Keeps only the integer part, e.g. "15.50" shows "15"; money with no "." is shown as is.
                String subMoney = p2 >= 0 ? couponMoney.substring(0, p2) : couponMoney;
                tvMoney.setText("" + subMoney);
            } else {
                tvMoney.setText("");
            }
        } else if (1 == type) {// 折扣
            relativeLayoutCopBg.setVisibility(View.GONE);
            rldiscount.setVisibility(View.VISIBLE);
            tvDisDtate.setText("有效期至" + timeEnd);
            if (!TextUtils.isEmpty(remark)) {
                tvDisDes.setText(remark);
            } else {
                tvDisDes.setText("");
            }
            if ("0".equals(historyType)) {//已使用
                tvDisFrom.setText("折扣券(已使用)");
            } else if ("1".equals(historyType)) {//已过期
                tvDisFrom.setText("折扣券(已过期)");
            }
            if (!TextUtils.isEmpty(discount)) {//折扣
                Log.e("TAG", "discount================" + discount);
                // A two-digit discount is shown as a tenths figure: "80" ends with 0 and shows
                // "8", while "85" shows "8.5". Only the first two characters are read, so a single
                // character that does not end in 0, such as "5", throws
                // StringIndexOutOfBoundsException at charAt(1).
                if (discount.endsWith("0")) {
                    String first = discount.charAt(0) + "";
                    tvitemdiscount.setText(first + "" + "");
                } else {
                    String first = discount.charAt(0) + "";
                    String secend = discount.charAt(1) + "";
                    tvitemdiscount.setText(first + "." + secend + "" + "");
                }
            } else {
                tvitemdiscount.setText("");
            }
        }
    }

}
