/*
 * Shows the review screen for one order, where a guest either reads an existing review or writes a
 * new one. onCreate takes the order id and an optional photo path from the intent and asks the
 * server for the order's review. If the reply has status "已评价" and a score other than empty or
 * "0", the screen turns read-only with the saved text and rating. Otherwise the user picks good or
 * bad, types text and submits. The review is sent with score "5" or "1", and on success the
 * activity returns RESULTCODE_REVIEW and closes. Both replies come through loadNetData, told apart
 * by action id: the layout id for the query and the submit view's id for the review.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.SelectOrderReviewBean;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.model.ReviewModel;
import com.dalribex.template.model.SetSelectOrderReviewModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

/**
 * 先确定是否评论，
 * 再查看评论远顾
 */

public class CommentActivity extends BaseActivity implements InterfaceLoadData, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView tv_title_top;
    private EditText et_comment_content;
    private TextView comment_count;
    /**
     * Used as the denominator of the counter label, so 35 typed characters show "35/120".
     */
    private static final int MAX = 120;// 最多输入字数
    private TextView tv_comment_content;
    private RadioGroup rg_comment;
    private RadioButton rb_comment_haoping;
    private RadioButton rb_comment_chaping;
    /**
     * Starts true, so submitting without touching the radio group sends score "5".
     */
    private boolean isGood = true;
    private TextView tv_comment_commit;
    private String orderId;
    private LinearLayout ll_comment;
    private ImageView iv_back;
    /**
     * Result code returned to a caller that used skipToActivityForResult, set only after a
     * successful submit.
     */
    public static final int RESULTCODE_REVIEW = 1011;
    /**
     * Optional image path passed from the caller. It is sent as vehiclePositionImgUrl only when
     * non-empty.
     */
    private String photoPath;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String editable = et_comment_content.getText().toString();
            comment_count.setText(editable.length() + "/"
                    + MAX);


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setToolBarVisible(View.GONE);

        // Both extras are read without checks, so the activity expects to be started through one
        // of the skip helpers, which always set "orderid" and "photoPath".
        orderId = (String) getIntent().getExtras().get("orderid");
        photoPath= (String) getIntent().getExtras().get("photoPath");
        bindView(null);
        setSelectOrderReviewModel();

    }

    private void setSelectOrderReviewModel() {
        RequestMap map = new RequestMap();
        map.setShowNetDialog(this);
        map.put("orderid", orderId);
        map.put("token", MD5.getToken("/order/selectOrderReview", map));
        new SetSelectOrderReviewModel(CommentActivity.this,
                map, R.layout.activity_comment);

    }

    /**
     * reviewStatus is accepted but not put into the intent. The screen learns the status from the
     * server reply instead.
     */
    public static void skipToCommentActivity(Context context, String orderNo, String reviewStatus,String photoPath) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("orderid", orderNo);
        intent.putExtra("photoPath", photoPath);

        context.startActivity(intent);
    }

    public static void skipToActivityForResult(Activity context, String orderNo, String reviewStatus,String photoPath, int code) {

        // The component is built from the application context, but the activity is started from
        // the caller, so the result still goes back to that caller with the given request code.
        Intent intent = new Intent(context.getApplicationContext(), CommentActivity.class);
        intent.putExtra("orderid", orderNo);
        intent.putExtra("photoPath", photoPath);

        context.startActivityForResult(intent, code);


    }

    @Override
    public void bindView(View parent) {
        super.bindView(parent);
        tv_title_top = (TextView) findViewById(R.id.tv_title_top);
        et_comment_content = (EditText) findViewById(R.id.et_comment_content);
        comment_count = (TextView) findViewById(R.id.comment_count);
        // 设置字数
        comment_count.setText("0/"
                + MAX);
        et_comment_content.addTextChangedListener(textWatcher);
        rg_comment = (RadioGroup) findViewById(R.id.rg_comment);
        rb_comment_haoping = (RadioButton) findViewById(R.id.rb_comment_haoping);
        rb_comment_chaping = (RadioButton) findViewById(R.id.rb_comment_chaping);
        tv_comment_commit = (TextView) findViewById(R.id.tv_comment_commit);
        rg_comment.setOnCheckedChangeListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_comment_content = (TextView) findViewById(R.id.tv_comment_content);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        iv_back.setOnClickListener(this);

        tv_title_top.setText(getString(R.string.text_my_comment));
        ll_comment.setVisibility(View.VISIBLE);
        tv_comment_commit.setOnClickListener(this);
        tv_comment_content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void bindView() {
        super.bindView();
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        if (actionId == R.layout.activity_comment) {
            SelectOrderReviewBean selectOrderReviewBean = (SelectOrderReviewBean) data;
            if (String.valueOf(selectOrderReviewBean.getCode()).equals("10000")) {
                SelectOrderReviewBean.DataBean data1 = selectOrderReviewBean.getData();
                if (data1 != null) {
                    // Only a reviewed order switches the screen to read-only. Any other status
                    // keeps the input form that bindView already made visible.
                    if ("已评价".equals(data1.getStatus())) {
                        Log.e("COMMENT", "data======================" + data1);
                        SelectOrderReviewBean.DataBean.OrderCommentBean orderComment = data1.getOrderComment();
                        String evaluation = orderComment.getEvaluation();
                        Log.e("COMMENT", "evaluation================" + evaluation);
                        String score = orderComment.getScore();
                        Log.e("COMMENT", "score===============" + score);
                        // A score of "0" or an empty score leaves the screen editable, as for an
                        // order without a review.
                        if (!TextUtils.isEmpty(score) && !"0".equals(score)) {
                            tv_comment_content.setText(evaluation);
                            // Clearing first means a score other than "1" or "5" shows neither
                            // button checked. clearCheck reports -1 to onCheckedChanged, which
                            // leaves isGood unchanged.
                            rg_comment.clearCheck();
                            if ("1".equals(score)) {
                                rb_comment_chaping.setChecked(true);
                            }
                            if ("5".equals(score)) {
                                rb_comment_haoping.setChecked(true);
                            }
                            // Disables every child of the group so the saved rating cannot be
                            // changed.
                            for (int i = 0; i < rg_comment.getChildCount(); i++) {

                                rg_comment.getChildAt(i).setEnabled(false);
                            }

                            tv_comment_content.setVisibility(View.VISIBLE);
                            tv_comment_commit.setVisibility(View.GONE);
                            tv_title_top.setText(getString(R.string.text_comment));
                            comment_count.setVisibility(View.GONE);
                            et_comment_content.setVisibility(View.GONE);
                        }


                    }
                }


            } else {
                toast(selectOrderReviewBean.getMessage());
            }
        } else if (actionId == R.id.tv_comment_commit) {
            // Reply to submit(). On code "10000" the caller gets RESULTCODE_REVIEW before the
            // screen closes.
            StatusBean statusBean = (StatusBean) data;
            if ("10000".equals(statusBean.getCode())) {
                toast("评论成功");
                setResult(RESULTCODE_REVIEW);
                finish();

            } else {
                toast(statusBean.getMessage());
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            finish();

        } else if (v == tv_comment_commit) {
            submit();
        }

    }

    private void submit() {
        // Stops before building the request when there is no network, so no loading dialog is
        // shown.
        if (!isNetworkAvailable(getApplication())) {
            toast(R.string.toast_net_error);
            return;
        }
        RequestMap map = new RequestMap();
        map.setShowNetDialog(this);
        map.put("customerid", UserData.getStrUserID());
        map.put("orderid", orderId);
        if (isGood) {
            map.put("score", "5");
        } else {
            map.put("score", "1");
        }
        String content = et_comment_content.getText().toString().trim();
        // Empty or whitespace-only text is left out of the request, so a rating without text can
        // still be sent.
        if (isNotEmpty(content)) {
            map.put("evaluation", content);
        }
        if (isNotEmpty(photoPath)) {
            map.put("vehiclePositionImgUrl", photoPath);
        }
        // Added last, after every optional field, because the token is built from the path and the
        // map as filled so far.
        map.put("token", MD5.getToken("/order/orderReview", map));

        new ReviewModel(this, map, R.id.tv_comment_commit);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (checkedId == R.id.rb_comment_haoping) {
            isGood = true;
        } else if (checkedId == R.id.rb_comment_chaping) {
            isGood = false;

        }

    }
}
