/*
 * Two entry points for binding views, one given a root view.
 */
package com.zalleria.library.Activity;

import android.view.View;

/**
 * 页面与片段绑定视图的两个入口。
 */
public interface IBindView {
	void bindView(View v);

	void bindView();
}
