/*
 * Shows place-search results as rows with a name and an address. The list is replaced through
 * setAdapterData. Each name passes through highlight, which colours every occurrence of the
 * constructor's keyword in the main theme colour. The keyword has no setter, so highlighting a
 * different keyword needs a new adapter.
 */
package com.dalribex.template.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dalribex.template.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索结果列表：显示地点名称（搜索关键字高亮）和详细地址。
 */
public class SearchAdressAdapter extends BaseAdapter {
    private Context mContext;
    private int mLayoutId;
    private List<PoiInfo> mList;
    private String mKeyword;
    private int mKeywordColor;

    public SearchAdressAdapter(Context context, int layoutId, List<PoiInfo> list, String keyword) {
        mContext = context;
        mLayoutId = layoutId;
        // A null list is swapped for an empty one, here and in setAdapterData, so getCount never
        // dereferences null.
        mList = list != null ? list : new ArrayList<PoiInfo>();
        mKeyword = keyword;
        // The colour is resolved once, and every span created later reuses it.
        mKeywordColor = context.getResources().getColor(R.color.main_color);
    }

    /**
     * 换成新的搜索结果并刷新列表。
     */
    public void setAdapterData(List<PoiInfo> list) {
        mList = list != null ? list : new ArrayList<PoiInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_search_name);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_search_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiInfo info = getItem(position);
        holder.tvName.setText(highlight(info.name));
        holder.tvAddress.setText(TextUtils.isEmpty(info.address) ? "" : info.address);
        return convertView;
    }

    /**
     * 名称中出现的关键字用主题色标出。
     */
    private CharSequence highlight(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        SpannableString span = new SpannableString(name);
        if (!TextUtils.isEmpty(mKeyword)) {
            int start = name.indexOf(mKeyword);
            // Each search restarts just past the previous match, so matches never overlap: in
            // "AA路AA" with keyword "AA" the spans cover 0–2 and 3–5, while "AAA" gets only 0–2.
            // Each match gets a new span object, because setting one span object again only moves
            // its range.
            while (start >= 0) {
                span.setSpan(new ForegroundColorSpan(mKeywordColor), start, start + mKeyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = name.indexOf(mKeyword, start + mKeyword.length());
            }
        }
        return span;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvAddress;
    }
}
