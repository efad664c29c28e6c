/*
 * A ListView that copies its adapter's items into a list on request. It also records an
 * empty-state code and shows any attached empty view when that code is set.
 */
package com.zalleria.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带空状态的列表：getList 返回当前数据，setEmptyType 记录空状态（2 加载失败，4 暂无数据）。
 */
public class SolarBaoListView extends ListView {

	private int emptyType;

	public SolarBaoListView(Context context) {
		super(context);
	}

	public SolarBaoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List getList() {
		// A new list is built on each call; with no adapter the result is empty.
		List<Object> list = new ArrayList<>();
		ListAdapter adapter = getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				list.add(adapter.getItem(i));
			}
		}
		return list;
	}

	public void setEmptyType(int emptyType) {
		this.emptyType = emptyType;
		// The empty view is shown whatever the adapter's item count.
		if (getEmptyView() != null) {
			getEmptyView().setVisibility(VISIBLE);
		}
	}

	public int getEmptyType() {
		return emptyType;
	}
}
