/*
 * BaseAdapter for lists whose rows all use one layout: getView reuses or inflates a row through
 * ViewHolderHelper, then hands the row, its item and its position to convert to fill in.
 */
package com.zalleria.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalleria.library.helper.ViewHolderHelper;

import java.util.List;

/**
 * 列表通用适配器：按布局ID生成条目，子类在 convert 中填充。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the helper stored on a recycled row, or inflates a new row when convertView is
		// null.
		ViewHolderHelper helper = ViewHolderHelper.get(mContext, convertView, parent, mLayoutId);
		convert(helper, getItem(position), position);
		return helper.getConvertView();
	}

	public abstract void convert(ViewHolderHelper helper, T item);

	/**
	 * 需要位置的子类重写此方法；默认交给 convert(helper, item)。
	 */
	public void convert(ViewHolderHelper helper, T item, int position) {
		convert(helper, item);
	}
}
