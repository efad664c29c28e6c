/*
 * Binds coupon entries into a selectable list. It uses the same money-coupon and discount layouts
 * and the same Expires filter as the history adapter, but shows a selection tick in place of a
 * used/expired label. Selection is kept by list position in seleteds: callers add, remove or clear
 * positions, and the position-aware convert overload shows the tick on any row whose position is
 * stored when that row is bound.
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

import java.util.ArrayList;
import java.util.List;

public class CouponSelectListAdapter extends CommonAdapter<CouponListBean.DataEntity.ListEntity> {
    private Context mContext;
    /**
     * Stores positions, not entries, so marks stay on positions if the underlying list is
     * reordered or shortened; nothing here stops several positions, or the same one twice, from
     * being stored.
     */
    private List<Integer> seleteds = null;//选中item的集合

    public CouponSelectListAdapter(Context context, List<CouponListBean.DataEntity.ListEntity> entryTest, int layoutId) {
        super(context, entryTest, layoutId);
        this.mContext = context;
        seleteds = new ArrayList<>();//初始化selected
    }

    /**
     * Draws nothing; all binding is in the overload below, which also receives the row position.
     */
    @Override
    public void convert(ViewHolderHelper holder, CouponListBean.DataEntity.ListEntity listEntity) {
    }

    @Override
    public void convert(ViewHolderHelper holder, CouponListBean.DataEntity.ListEntity item, int pos) {
        RelativeLayout relativeLayoutCopBg = (RelativeLayout) holder.getView(R.id.rl_couponse);
        // 左边是优惠卷
        TextView tvFrom = (TextView) holder.getView(R.id.tv_coupon_item_type);
        TextView tvMoney = (TextView) holder.getView(R.id.tv_coupon_item_money);
        TextView tvDtate = (TextView) holder.getView(R.id.tv_coupon_item_enddate);
        TextView tvDes = (TextView) holder.getView(R.id.tv_coupon_item_description);
        ImageView ivCouponType = (ImageView) holder.getView(R.id.iv_coupon_item_type);
        ImageView ivCouSelect = (ImageView) holder.getView(R.id.iv_coupon_item_pic);
        // 右边是折扣
        TextView tvDiscount = (TextView) holder.getView(R.id.tv_discount);
        TextView tvitemdiscount = (TextView) holder.getView(R.id.tv_coupon_item_dismoney);
        RelativeLayout rldiscount = (RelativeLayout) holder.getView(R.id.rl_discount);
        TextView tvDisDes = (TextView) holder.getView(R.id.tv_coupon_item_disdescription);
        TextView tvDisDtate = (TextView) holder.getView(R.id.tv_coupon_item_disenddate);
        TextView tvDisFrom = (TextView) holder.getView(R.id.tv_coupon_item_distype);
        TextView tvcoupontop = (TextView) holder.getView(R.id.tv_coupon_top);
        ImageView ivDisSelect = (ImageView) holder.getView(R.id.iv_discount_item_pic);

        String date = item.getEndDate();
        // Throws NumberFormatException for a null or non-numeric end date, which stops this row's
        // binding.
        Long endtime = Long.valueOf(date);
        String discount = item.getDiscount();//折扣
        int type = item.getType();
        String Expires = item.getExpires();
        String timeEnd = CommonUtil.timeToDateStamp2(date);
        String remark = item.getRemark();//有效期描述
        String CouponType = item.getCouponType();//优惠券类型
        String topDiscountMoney = TextUtils.isEmpty(item.getTopDiscountMoney()) ? "" : item.getTopDiscountMoney();
        //抵扣多少钱
        int p = topDiscountMoney.indexOf(".");
        // For example, "30.5" gives "30"; a missing maximum leaves the figure blank.
        String subMoneys = p < 0 ? topDiscountMoney : topDiscountMoney.substring(0, p);
        tvcoupontop.setText("(最高抵扣" + subMoneys + "元)");
        // Only rows with Expires equal to "0" are drawn; others hide both coupon layouts.
        if (TextUtils.isEmpty(Expires) || !Expires.equals("0")) {
            relativeLayoutCopBg.setVisibility(View.GONE);
            rldiscount.setVisibility(View.GONE);
            return;
        }
        if (type == 0) {// 优惠券
            relativeLayoutCopBg.setVisibility(View.VISIBLE);
            rldiscount.setVisibility(View.GONE);
            tvDtate.setText("有效期至" + timeEnd);
            if (!TextUtils.isEmpty(remark)) {
                tvDes.setText(remark);
            } else {
                tvDes.setText("");
            }
            String money = item.getMoney();
            if (!TextUtils.isEmpty(money)) {
                // 检查money 是否全为0 showmoney 仅显示整数
                int p2 = money.indexOf(".");
                // Integer part only, e.g. "10.00" shows "10"; a value without a decimal
                // point is shown as is.
                String subMoney = p2 < 0 ? money : money.substring(0, p2);
                tvMoney.setText("" + subMoney);
            } else {
                tvMoney.setText("");
            }
            // Reset to INVISIBLE before the check because rows are recycled; INVISIBLE keeps the
            // tick's space, so the layout does not shift.
            ivCouSelect.setVisibility(View.INVISIBLE);
            //判断单选框是否被选中
            if (isItemSelected(pos)) {
                ivCouSelect.setVisibility(View.VISIBLE);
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
            // "90" shows "9" and "75" shows "7.5"; a one-character value that does not end in 0
            // fails at charAt(1).
            if (!TextUtils.isEmpty(discount)) {//折扣

                Log.e("TAG", "discount================" + discount);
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
            // Same reset-then-show order as the coupon tick above.
            ivDisSelect.setVisibility(View.INVISIBLE);
            //判断单选框是否被选中
            if (isItemSelected(pos)) {
                ivDisSelect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 添加选中条目
     */
    public void addSelected(int position) {
        // Appends without checking, so selecting a position twice stores it twice.
        seleteds.add(position);
    }

    /**
     * 单选取消
     */
    public void removeSelected(Integer position) {
        // The Integer parameter makes remove(Object) delete the first entry equal to the position,
        // not the element at that index: with [3, 0], removing 0 leaves [3]. A position stored
        // twice needs two calls.
        if (seleteds.contains(position)) {
            seleteds.remove(position);
        }
    }

    /**
     * 全部取消
     */
    public void removeselected() {
        // The adapter does not enforce a single choice itself; calling this before addSelected
        // keeps at most one mark.
        seleteds.clear();
    }

    /**
     * 判断某条目是否被选中
     */
    public boolean isItemSelected(int position) {
        // Autoboxes the position and compares by value.
        return seleteds.contains(position);
    }
}
