/*
 * Builds an order prompt dialog from a fixed layout with a close image, a top icon, a content text
 * and two text buttons, and lets the caller set their text, color, visibility and icon before
 * showing it. The constructor looks up all five views once and sends clicks from the close image
 * and both buttons to the single onClick. onClick dismisses first, then calls the left or right
 * callback that matches the clicked view. Callbacks are optional: with none set, a button click
 * only closes the dialog.
 */
package com.dalribex.template.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;

/**
 * 订单提示框：顶部图标、内容和左右两个按钮，点击按钮先关闭再回调。
 */
public class CommonOrderDialog extends Dialog implements View.OnClickListener {

    public interface LeftBtnClick {
        void leftClick();
    }

    public interface RightBtnClick {
        void rightClick();
    }

    private final ImageView ivClose;
    private final ImageView ivIcon;
    private final TextView tvContent;
    private final TextView tvLeft;
    private final TextView tvRight;
    private LeftBtnClick leftBtnClick;
    private RightBtnClick rightBtnClick;

    public CommonOrderDialog(Context context) {
        // Takes the common_dialog style from the library module's resources, not from this
        // module's R.
        super(context, com.zalleria.library.R.style.common_dialog);
        setContentView(R.layout.dialog_common_order);
        ivClose = (ImageView) findViewById(R.id.iv_common_order_close);
        ivIcon = (ImageView) findViewById(R.id.iv_common_order_icon);
        tvContent = (TextView) findViewById(R.id.tv_common_order_content);
        tvLeft = (TextView) findViewById(R.id.tv_common_order_left);
        tvRight = (TextView) findViewById(R.id.tv_common_order_right);
        ivClose.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setLeftTitle(String title) {
        tvLeft.setText(title);
    }

    public void setRihtTitle(String title) {
        tvRight.setText(title);
    }

    public void setLeftTitleColor(int color) {
        tvLeft.setTextColor(color);
    }

    public void setRightTitleColor(int color) {
        tvRight.setTextColor(color);
    }

    public void setLeftTitleVisible(int visibility) {
        tvLeft.setVisibility(visibility);
    }

    public void setRihtTitleVisible(int visibility) {
        tvRight.setVisibility(visibility);
    }

    /**
     * 关闭按钮与顶部图标是否显示，以及图标。
     */
    public void setCommonOrderIconVisible(boolean closeVisible, boolean iconVisible, int iconId) {
        ivClose.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        ivIcon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
        // The icon resource is applied even when iconVisible is false, so the icon is already set
        // if it is shown later.
        ivIcon.setImageResource(iconId);
    }

    public void setLeftClick(LeftBtnClick leftBtnClick) {
        this.leftBtnClick = leftBtnClick;
    }

    public void setRightClick(RightBtnClick rightBtnClick) {
        this.rightBtnClick = rightBtnClick;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so a callback that reopens or changes this dialog runs
        // after it is closed; the close image matches neither branch and only dismisses.
        dismiss();
        if (v == tvLeft && leftBtnClick != null) {
            leftBtnClick.leftClick();
        } else if (v == tvRight && rightBtnClick != null) {
            rightBtnClick.rightClick();
        }
    }
}
