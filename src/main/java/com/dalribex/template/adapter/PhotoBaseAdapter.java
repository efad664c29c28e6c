/*
 * Lists the strings of the photo_choose_items array resource, one row each, using the
 * convertView-and-holder pattern of BaseAdapter. Row order equals array order, so the position a
 * click reports maps straight to an array entry.
 */
package com.dalribex.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalribex.template.R;

/**
 * 选择照片来源的列表：0 拍照，1 从相册选择，2 取消（调用方按这个顺序处理点击位置）。
 */
public class PhotoBaseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] items;

    public PhotoBaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The array is read once, at construction; the count and every row come from this array.
        items = context.getResources().getStringArray(R.array.photo_choose_items);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. A recycled view carries its
        // holder in the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_choose, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_photo_choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(items[position]);
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
    }
}
