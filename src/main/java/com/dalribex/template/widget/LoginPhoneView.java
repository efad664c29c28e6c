/*
 * One step of the login flow, where the user enters a phone number; it reports to the hosting
 * screen through the inherited mOnLoginListener. The next button stays disabled until the input,
 * with spaces removed, is exactly 11 characters. A click checks the number with CommonUtil, then
 * sends event 10 with sub-code 11, the length and the number. The close image sends event 30, and
 * any edit clears an earlier error message.
 */
package com.dalribex.template.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.utils.CommonUtil;

/**
 * 输入手机号的登录步骤；事件经 mOnLoginListener 交给登录页：10/11 获取验证码，30 关闭。
 */
public class LoginPhoneView extends LoginBaseView implements View.OnClickListener {
    private ImageView ivClose;
    private EditText etPhone;
    private TextView tvError;
    private Button btnNext;

    public LoginPhoneView(Context context) {
        this(context, null);
    }

    public LoginPhoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout is inflated into this view and this view is returned,
        // so the next line sets this view's own layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.view_login_phone, this, true);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bindView(view);
    }

    public void bindView(View v) {
        ivClose = (ImageView) v.findViewById(R.id.iv_close);
        etPhone = (EditText) v.findViewById(R.id.et_phone);
        tvError = (TextView) v.findViewById(R.id.tv_error);
        btnNext = (Button) v.findViewById(R.id.btn_next);

        ivClose.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Disabled until the text watcher first sees exactly 11 characters.
        btnNext.setEnabled(false);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvError.setText("");
                // 输满 11 位才能获取验证码
                btnNext.setEnabled(getPhone().length() == 11);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 登录页按内容大小添加各步骤视图，这一步占满可用宽度
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // Keeps the offered width but forces EXACTLY, so children that match the parent fill
            // it instead of wrapping their content.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        // 事件码: 10 手机号页, 30 关闭; 11 获取验证码
        int id = v.getId();
        if (id == R.id.iv_close) {
            // The host must set mOnLoginListener before the user can click, because it is used
            // here without a null check.
            mOnLoginListener.onLoginEvent(30, 0, 0, null);
        } else if (id == R.id.btn_next) {
            String phone = getPhone();
            // The length check only enables the button; this check decides whether the number is
            // accepted.
            if (!CommonUtil.isValidMobiNumber(phone)) {
                showErrorMsg(getResources().getString(R.string.login_phone_error));
                return;
            }
            tvError.setText("");
            // The third argument is the number's length, which is 11 whenever the button was
            // enabled.
            mOnLoginListener.onLoginEvent(10, 11, phone.length(), phone);
        }
    }

    /**
     * 输入的手机号，去掉空格。
     */
    public String getPhone() {
        // Removes only spaces; for example, "123 4567 8901" becomes "12345678901", which is 11
        // characters.
        return etPhone.getText().toString().replace(" ", "").trim();
    }

    public void showErrorMsg(String msg) {
        // A null message clears the error text.
        tvError.setText(msg == null ? "" : msg);
    }
}
