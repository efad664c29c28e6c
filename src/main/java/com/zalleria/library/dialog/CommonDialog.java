/*
 * Builds a prompt dialog from a fixed layout with a title, content text and up to two buttons.
 * Both buttons start hidden, and each appears only when given non-empty text; clicking a visible
 * button dismisses the dialog before calling its listener. The full constructor fills everything
 * at once, wiring the left button to confirm and the right one to cancel.
 */
package com.zalleria.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalleria.library.R;

/**
 * 通用提示框：可选标题、内容和左右两个按钮；没有文字的按钮不显示，点击按钮先关闭再回调。
 */
public class CommonDialog extends Dialog {

	public interface CallBackListener {
		void callBack();
	}

	public interface LeftBtnClick {
		void leftClick();
	}

	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvLeft;
	private TextView tvRight;

	public CommonDialog(Context context) {
		super(context, R.style.common_dialog);
		super.setContentView(R.layout.dialog_common);
		tvTitle = (TextView) findViewById(R.id.tv_common_dialog_title);
		tvContent = (TextView) findViewById(R.id.tv_common_dialog_content);
		tvLeft = (TextView) findViewById(R.id.tv_common_dialog_left);
		tvRight = (TextView) findViewById(R.id.tv_common_dialog_right);
		// Buttons stay hidden until a setter gives them text.
		tvLeft.setVisibility(View.GONE);
		tvRight.setVisibility(View.GONE);
	}

	/**
	 * 左按钮为确认（confirm），右按钮为取消（cancel）。
	 */
	public CommonDialog(Context context, String title, String content, String leftText, String rightText,
						CallBackListener confirm, CallBackListener cancel) {
		this(context);
		// The title changes only for non-empty text; otherwise it keeps its state from the layout.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}
		setContent(content);
		setLeftButton(leftText, confirm);
		setRightButton(rightText, cancel);
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	public void setContentGravity(int gravity) {
		tvContent.setGravity(gravity);
	}

	/**
	 * Installs a listener that only dismisses, replacing any earlier one, so call setLeftClick
	 * after this to add a click action.
	 */
	public void setLeftTitle(String text) {
		setButton(tvLeft, text, null);
	}

	public void setLeftClick(final LeftBtnClick leftBtnClick) {
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (leftBtnClick != null) {
					leftBtnClick.leftClick();
				}
			}
		});
	}

	public void setLeftButton(String text, CallBackListener listener) {
		setButton(tvLeft, text, listener);
	}

	public void setLeftButton(String text, int colorId, CallBackListener listener) {
		setButton(tvLeft, text, listener);
		tvLeft.setTextColor(getContext().getResources().getColor(colorId));
	}

	public void setRightButton(String text, CallBackListener listener) {
		setButton(tvRight, text, listener);
	}

	public void setRightButton(String text, int colorId, CallBackListener listener) {
		setButton(tvRight, text, listener);
		if (!TextUtils.isEmpty(text)) {
			tvRight.setTextColor(getContext().getResources().getColor(colorId));
		}
	}

	private void setButton(TextView button, String text, final CallBackListener listener) {
		// Empty or null text hides the button and leaves its previous click listener in place.
		if (TextUtils.isEmpty(text)) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already being dismissed when the listener runs.
				dismiss();
				if (listener != null) {
					listener.callBack();
				}
			}
		});
	}
}
