/*
 * The verification-code step of login. It shows the phone number in 3-4-4 groups, starts the
 * resend countdown, and reports back, close, resend, agreement and finished code entry through the
 * inherited listener as (from, event) codes. The host calls showAndResetUI to show it each time a
 * code is sent and setErrorMsg to show errors; any edit to the code clears the error.
 */
package com.dalribex.template.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;

/**
 * It listens both for clicks on its own controls and for the code view's complete and delete
 * events.
 */
public class LoginVcView extends LoginBaseView implements View.OnClickListener, ValidateCodeView.InputCompleteListener {
    private ImageView ivBack;
    private ImageView ivClose;
    private EditText etVC;
    private TextView tvError;
    private TextView tvPhone;
    private TextView tvUserAgreement;
    private CountdownButton tvSendAgain;
    private ValidateCodeView mValidateCodeView;
    private String strPhone;
    private int colorGray;
    private int colorBright;

    public LoginVcView(Context context) {
        this(context, null);
    }

    public LoginVcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_login_vc, this, true);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        colorGray = getResources().getColor(R.color.edittext_line_gray);
        colorBright = getResources().getColor(R.color.main_color);
        bindView(view);
    }

    public void bindView(View v) {
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivClose = (ImageView) v.findViewById(R.id.iv_close);
        etVC = (EditText) v.findViewById(R.id.et_vc);
        tvError = (TextView) v.findViewById(R.id.tv_error);
        tvPhone = (TextView) v.findViewById(R.id.tv_phone);
        tvUserAgreement = (TextView) v.findViewById(R.id.tv_user_agreement);
        tvSendAgain = (CountdownButton) v.findViewById(R.id.tv_send_again);
        mValidateCodeView = (ValidateCodeView) v.findViewById(R.id.vcv);
        // Registers this view so that inputComplete and deleteContent receive the code view's
        // events.
        mValidateCodeView.setInputCompleteListener(this);

        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvSendAgain.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        // Same color lookups as the constructor; neither color is used elsewhere in this class.
        colorGray = getResources().getColor(R.color.edittext_line_gray);
        colorBright = getResources().getColor(R.color.main_color);
    }

    @Override
    public void onClick(View v) {
        // 事件码: 20 验证码页, 30 关闭; 21 返回, 22 重新发送, 24 用户协议
        int id = v.getId();
        if (id == R.id.iv_back) {
            mOnLoginListener.onLoginEvent(20, 21, 0, null);
        } else if (id == R.id.iv_close) {
            mOnLoginListener.onLoginEvent(30, 0, 0, null);
        } else if (id == R.id.tv_send_again) {
            mOnLoginListener.onLoginEvent(20, 22, 0, null);
        } else if (id == R.id.tv_user_agreement) {
            mOnLoginListener.onLoginEvent(20, 24, 0, null);
        }
    }

    @Override
    public void inputComplete() {
        // The full code from the code view is sent as the obj payload, with len left at 0.
        String validateCode = mValidateCodeView.getEditContent();
        // 23: 验证码输入完成
        mOnLoginListener.onLoginEvent(20, 23, 0, validateCode);
    }

    @Override
    public void deleteContent(boolean isDelete) {
        // Any change to the entered code clears the old error message.
        tvError.setText("");
    }

    public void showAndResetUI(String phone) {
        strPhone = phone;
        StringBuilder sb = new StringBuilder();
        // For example, "13812345678" is shown as "138 1234 5678"; other lengths are shown as
        // given, and a null phone appends the text "null".
        if (phone != null && phone.length() == 11) {
            sb.append(phone.substring(0, 3))
              .append(" ")
              .append(phone.substring(3, 7))
              .append(" ")
              .append(phone.substring(7, 11));
        } else {
            sb.append(phone);
        }

        tvPhone.setText(sb);
        // Each display starts clean: the code is emptied, the error cleared and the resend
        // countdown restarted.
        mValidateCodeView.clearEditText();
        tvError.setText("");
        tvSendAgain.start();
        setVisibility(VISIBLE);
    }

    public void setErrorMsg(String msg) {
        Log.d("ccc", "setErrorMsg " + msg);
        // A null message clears the error text instead of showing "null".
        tvError.setText(msg == null ? "" : msg);
    }
}
