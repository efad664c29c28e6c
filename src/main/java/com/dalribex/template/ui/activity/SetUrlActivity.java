/*
 * Test screen that switches the host held in the static Config.URL, either to one of several
 * preset addresses or to a typed value, and shows the current value after a label. Each preset
 * button writes Config.URL, toasts and refreshes the label; the log button opens LogActivity
 * without touching the host.
 */
package com.dalribex.template.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.zalleria.library.Config;

/**
 * 测试使用 修改接口请求的url
 */
public class SetUrlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the active Config.URL, rewritten after every change.
     */
    private TextView txtCurrentHost;

    private EditText edtOther;
    private Button btnOnline;
    private Button btnTest;
    private Button btnOther;

    private Button btnXinFangX;

    private Button btnTestOne;
    private Button btnTestTwo;
    private Button btnTestThree;
    private Button btnLookUpLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seturl);
        initView();
    }


    /**
     * Binds the label, input and buttons and registers this activity as the click listener for all
     * of them.
     */
    private void initView() {
        txtCurrentHost = (TextView) findViewById(R.id.txt_current_host);
        edtOther = (EditText) findViewById(R.id.edt_url_test_other);
        
        btnOther = (Button) findViewById(R.id.btn_url_set_other);
        btnOnline = (Button) findViewById(R.id.btn_url_set_other);
        btnOnline = (Button) findViewById(R.id.btn_url_set_online);
        btnTest = (Button) findViewById(R.id.btn_url_set_test);


        // Shows whatever value Config.URL holds when the screen opens, which may already differ
        // from its initial value if it was set earlier.
        txtCurrentHost.setText("当前环境:" + Config.URL);

        btnOnline.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        btnOther.setOnClickListener(this);

        btnXinFangX = (Button) findViewById(R.id.btn_url_set_test_xinfangxiang);
        btnXinFangX.setOnClickListener(this);

        btnTestOne = (Button) findViewById(R.id.btn_url_set_test_one);
        btnTestTwo = (Button) findViewById(R.id.btn_url_set_test_two);
        btnTestThree = (Button) findViewById(R.id.btn_url_set_test_three);
        btnTestOne.setOnClickListener(this);
        btnTestTwo.setOnClickListener(this);
        btnTestThree.setOnClickListener(this);

        btnLookUpLog = (Button) findViewById(R.id.btn_lookup_log);
        btnLookUpLog.setOnClickListener(this);
    }




    /**
     * Dispatches on view id; every branch except the log button and an empty custom entry ends by
     * updating the label.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_url_set_online){
            Config.URL = "http://test.yun.example";
            toast("设置成功!");
            txtCurrentHost.setText("当前环境:" + Config.URL);
        }else if(v.getId() ==R.id.btn_url_set_test){
            Config.URL = "http://app.example/service";
            toast("设置成功!");
            txtCurrentHost.setText("当前环境:" + Config.URL);
        } else if (v.getId() ==R.id.btn_url_set_other) {
            // The typed value is trimmed; empty or whitespace-only input leaves Config.URL and the
            // label unchanged and shows no toast.
            String txt = edtOther.getText().toString().trim();
            if (!TextUtils.isEmpty(txt)) {
                Config.URL = txt;
                toast("设置成功!");
                txtCurrentHost.setText("当前环境:" + Config.URL);
            }
        }else if(v.getId() ==R.id.btn_url_set_test_xinfangxiang){//开发人员的服务器地址
            Config.URL = "http://dev.example/servicev2_3";
            toast("设置成功!");
            txtCurrentHost.setText("当前环境:" + Config.URL);
        }else if(v.getId() ==R.id.btn_url_set_test_one){
            Config.URL = "http://fscs1.yun.example";
            toast("设置成功!");
            txtCurrentHost.setText("当前环境:" + Config.URL);
        }else if(v.getId() ==R.id.btn_url_set_test_two){
            Config.URL = "http://fscs2.yun.example";
            toast("设置成功!");
            txtCurrentHost.setText("当前环境:" + Config.URL);
        }else if(v.getId() ==R.id.btn_url_set_test_three){
            Config.URL = "http://fscs.yun.example";
            toast("设置成功!");
            txtCurrentHost.setText("当前环境:" + Config.URL);
        } else if (v.getId() == R.id.btn_lookup_log) {
            Intent intent = new Intent();
            intent.setClass(this, LogActivity.class);
            startActivity(intent);
        }
    }
}
