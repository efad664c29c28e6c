/*
 * Puts each guide item's title into its row's tv_guide_title; the adapter binds text only and
 * registers no click listener.
 */
package com.dalribex.template.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.bean.CustomerGuideBean;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.helper.ViewHolderHelper;

import java.util.List;

/**
 * 用户秘籍列表：每条显示标题，点击进入对应网页
 */
public class CustomerGuideAdapter extends CommonAdapter<CustomerGuideBean.DataBean> {

    public CustomerGuideAdapter(Context context, List<CustomerGuideBean.DataBean> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolderHelper holder, CustomerGuideBean.DataBean item) {
        TextView tvTitle = (TextView) holder.getView(R.id.tv_guide_title);
        // The title is passed as it is, so a null title leaves the TextView empty.
        tvTitle.setText(item.getTitle());
    }
}
