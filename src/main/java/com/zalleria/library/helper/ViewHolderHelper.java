/*
 * Pairs each inflated list row with a cache of its child views, stored on the row as its tag so a
 * recycled row brings its cache back.
 */
package com.zalleria.library.helper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表条目的视图缓存。
 */
public class ViewHolderHelper {

	private final SparseArray<View> views = new SparseArray<>();
	private final View convertView;

	private ViewHolderHelper(Context context, ViewGroup parent, int layoutId) {
		// Inflated without attaching, since the list adds the row itself.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	public static ViewHolderHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolderHelper(context, parent, layoutId);
		}
		return (ViewHolderHelper) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	public View getView(int viewId) {
		// Looks up each view id once per row and then serves it from the cache.
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}
}
