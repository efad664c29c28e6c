/*
 * Shows a typed code one character per box while a single EditText receives the real input. Every
 * text change redraws the boxes from the EditText's contents and compares the new length with
 * mLastLength to decide which listener callbacks to fire. mLastLength is then updated, so the
 * callbacks react to changes in length rather than to absolute lengths.
 */
package com.dalribex.template.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.template.R;

/**
 * 验证码输入框：一排 {@link #CODE_LENGTH} 个格子显示输入的数字，实际输入由盖在格子上的透明 EditText 接收
 * （点格子即点到输入框）。
 * 输满时回调 inputComplete，删除时回调 deleteContent。
 */
public class ValidateCodeView extends RelativeLayout {
    public static final int CODE_LENGTH = 4;

    private EditText mEditText;
    private TextView[] mBoxes = new TextView[CODE_LENGTH];
    private InputCompleteListener mInputCompleteListener;
    /**
     * Text length seen at the previous change; compared with the new length to detect deletions
     * and the step up to a full code.
     */
    private int mLastLength;

    public ValidateCodeView(Context context) {
        this(context, null);
    }

    public ValidateCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValidateCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_validate_code, this, true);
        mEditText = (EditText) findViewById(R.id.et_vc);
        LinearLayout llBoxes = (LinearLayout) findViewById(R.id.ll_vc_boxes);

        // Each box is a 48 dp square with 8 dp on both sides, so one box takes 64 dp of row width
        // and four take 256 dp.
        int boxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            box.setTextColor(getResources().getColor(R.color.black));
            box.setBackgroundResource(R.drawable.bg_vc_box);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(boxSize, boxSize);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            llBoxes.addView(box, lp);
            mBoxes[i] = box;
        }

        // Caps the input at CODE_LENGTH characters, so the text never has more characters than
        // there are boxes.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                showText(text);
                if (mInputCompleteListener != null) {
                    // Any shrink counts as a deletion, including removing several characters at
                    // once.
                    if (text.length() < mLastLength) {
                        mInputCompleteListener.deleteContent(true);
                    }
                    // Fires only on the step into a full code, e.g. going from 3 to 4 characters;
                    // a change that leaves the length at 4 does not fire again.
                    if (text.length() == CODE_LENGTH && mLastLength != CODE_LENGTH) {
                        mInputCompleteListener.inputComplete();
                    }
                }
                // Updated even when no listener is set, so a listener set later compares against
                // the true previous length.
                mLastLength = text.length();
            }
        });

        // Draws the empty state, which selects the first box as the place for the next character.
        showText("");
    }

    private void showText(String text) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            mBoxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
            // Selects the box the next character will fill; with all four filled the length is 4,
            // so no index matches and no box is selected.
            mBoxes[i].setSelected(i == text.length());
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        mInputCompleteListener = inputCompleteListener;
    }

    /**
     * 已输入的验证码
     */
    public String getEditContent() {
        return mEditText.getText().toString();
    }

    /**
     * 清空已输入的内容
     */
    public void clearEditText() {
        // Reset before clearing, so the change to empty text is not reported through
        // deleteContent.
        mLastLength = 0;
        mEditText.setText("");
    }

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent(boolean isDelete);
    }
}
