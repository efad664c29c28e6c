/*
 * Loading dialog with an optional line of text, shown from a fixed layout under the given theme.
 */
package com.zalleria.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalleria.library.R;

/**
 * 带提示文字的加载框。
 */
public class CustomLoadingDialog extends Dialog {

	private final String message;

	public CustomLoadingDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_loading);
		TextView tvMessage = (TextView) findViewById(R.id.tv_loading_message);
		// The message is applied when the dialog is first created, and empty or null text hides
		// the text view.
		tvMessage.setText(message);
		tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}
}
