/*
 * Shows the insurance-service screen with the customer hotline taken from the stored version info,
 * and lets the user dial that hotline after confirming in a dialog. bindView fills the title and
 * the hotline label, and onClick routes the back button and the call button. callPhone reads the
 * hotline again at click time, so it uses a value that was stored after the screen opened.
 */
package com.dalribex.template.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.userdata.UserData;
import com.zalleria.library.dialog.CommonDialog;

/**
 * 保险服务：说明用车期间的保险保障和出险报案流程，可直接拨打客服热线报案。
 */
public class BaoXianActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title_top;
    private TextView tv_baoxian_hotline;
    private TextView tv_baoxian_call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_xian);
        setToolBarVisible(View.GONE);
        bindView(null);
    }

    @Override
    public void bindView(View v) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title_top = (TextView) findViewById(R.id.tv_title_top);
        tv_baoxian_hotline = (TextView) findViewById(R.id.tv_baoxian_hotline);
        tv_baoxian_call = (TextView) findViewById(R.id.tv_baoxian_call);

        tv_title_top.setText(getString(R.string.text_baoxian));
        String hotline = UserData.getVersionInfoMsg("customerHotline");
        // A missing or empty hotline is shown as "--" instead of leaving the label blank.
        tv_baoxian_hotline.setText("客服热线：" + (TextUtils.isEmpty(hotline) ? "--" : hotline));

        iv_back.setOnClickListener(this);
        tv_baoxian_call.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            finish();
        } else if (v == tv_baoxian_call) {
            callPhone();
        }
    }

    /**
     * 出险报案：确认后打开拨号界面并填好客服热线。
     */
    private void callPhone() {
        final String hotline = UserData.getVersionInfoMsg("customerHotline");
        // With no number, the dialog is skipped and a toast asks the user to try later.
        if (TextUtils.isEmpty(hotline)) {
            toast("暂未获取到客服热线，请稍后再试");
            return;
        }
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContent("拨打客服热线报案 : " + hotline);
        // The cancel button is given no listener, so choosing it starts nothing.
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("拨打", new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and needs no
                    // call permission. The catch covers a device with no app for the intent, and
                    // shows a toast asking the user to dial by hand.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotline));
                    startActivity(intent);
                } catch (Exception e) {
                    toast("请手动拨打客服电话！");
                }
            }
        });
        dialog.show();
    }
}
