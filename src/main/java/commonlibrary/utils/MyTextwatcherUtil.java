/*
 * A TextWatcher that caps an EditText's length and mirrors the character count into an optional
 * TextView. The constructor does not attach it, so the caller must add it with
 * addTextChangedListener.
 */
package commonlibrary.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 输入框字数限制
 * <p>
 * 超过 maxLength 的内容被截掉并提示；给了计数控件时显示“已输入/上限”。
 */
public class MyTextwatcherUtil implements TextWatcher {

    private final Context mContext;
    private final EditText mEditText;
    private final TextView mCountView;
    private final int mMaxLength;
    private final String mOverTip;

    /**
     * @param context   上下文，用于提示
     * @param editText  被限制的输入框
     * @param countView 显示字数的控件，可为 null
     * @param maxLength 最多字数
     * @param overTip   超出时的提示，为 null 时用“最多只能输入N个字”
     */
    public MyTextwatcherUtil(Context context, EditText editText, TextView countView, int maxLength, String overTip) {
        this.mContext = context;
        this.mEditText = editText;
        this.mCountView = countView;
        this.mMaxLength = maxLength;
        this.mOverTip = overTip;
        // Shows the starting count immediately; for example, three prefilled characters with a
        // limit of 10 show "3/10".
        showCount(editText.getText() == null ? 0 : editText.getText().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Length counts UTF-16 chars. Pasting up to 13 chars against a limit of 10 deletes indices
        // 10 to 13, puts the cursor at the end and shows the tip once; the nested callback then
        // finds the length valid and only updates the count.
        if (s.length() > mMaxLength) {
            // 截掉超出的部分；delete 会再次回调本方法，那时长度已合法
            s.delete(mMaxLength, s.length());
            mEditText.setSelection(s.length());
            Toast.makeText(mContext, mOverTip != null ? mOverTip : "最多只能输入" + mMaxLength + "个字",
                    Toast.LENGTH_SHORT).show();
        }
        showCount(s.length());
    }

    private void showCount(int length) {
        if (mCountView != null) {
            // The count is always shown against the fixed maximum, so a full field reads "10/10".
            mCountView.setText(length + "/" + mMaxLength);
        }
    }
}
