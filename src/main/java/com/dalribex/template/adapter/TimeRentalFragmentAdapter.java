/*
 * Drives a horizontal price strip in which each row shows an amount with ¥ and a duration. Each
 * row's colours and selected state come from the selectedMap the caller passes in. The click
 * listener edits that same map and then rebinds every row, so the caller reads the current choice
 * from its own map and needs no callback.
 */
package com.dalribex.template.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.bean.TitlePriceBean;

import java.util.HashMap;
import java.util.List;

/**
 * 首页横向价格条：每项显示一档价格和时长。点击一项选中（记入 selectedMap，键为位置），
 * 再点一次取消；同一时间只选中一项。
 */
public class TimeRentalFragmentAdapter extends RecyclerView.Adapter<TimeRentalFragmentAdapter.PriceHolder> {
    private final Context context;
    private final List<TitlePriceBean> list;
    /**
     * Keys are adapter positions, and each value is the item found at that position at click time;
     * a click adds an entry only after clearing the map.
     */
    private final HashMap<Integer, TitlePriceBean> selectedMap;

    public TimeRentalFragmentAdapter(Context context, List<TitlePriceBean> list, HashMap<Integer, TitlePriceBean> selectedMap) {
        this.context = context;
        this.list = list;
        this.selectedMap = selectedMap;
    }

    @Override
    public PriceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_time_rental_price, parent, false);
        return new PriceHolder(view);
    }

    @Override
    public void onBindViewHolder(final PriceHolder holder, int position) {
        TitlePriceBean item = list.get(position);
        holder.tvMoney.setText("¥" + item.getMoney());
        holder.tvTime.setText(item.getTime());
        boolean selected = selectedMap.containsKey(position);
        holder.itemView.setSelected(selected);
        int color = context.getResources().getColor(selected ? R.color.white : R.color.home_text_dark);
        holder.tvMoney.setTextColor(color);
        holder.tvTime.setTextColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at binding, because the
                // row may have moved since. NO_POSITION means the holder is no longer tied to an
                // item, so the click is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // This toggles a single choice: with items 0–2, clicking 1 gives {1}, clicking 2
                // then gives {2}, and clicking 2 again gives {}, leaving nothing selected.
                if (selectedMap.containsKey(pos)) {
                    selectedMap.remove(pos);
                } else {
                    selectedMap.clear();
                    selectedMap.put(pos, list.get(pos));
                }
                // Every row is rebound because the previously selected row, wherever it sits, must
                // lose its highlight too.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class PriceHolder extends RecyclerView.ViewHolder {
        final TextView tvMoney;
        final TextView tvTime;

        PriceHolder(View itemView) {
            super(itemView);
            tvMoney = (TextView) itemView.findViewById(R.id.tv_price_money);
            tvTime = (TextView) itemView.findViewById(R.id.tv_price_time);
        }
    }
}
