/*
 * Lets a logged-in user change the password. updatePassword reads the three fields and runs its
 * local checks in a fixed order. Only then does it send userName, the old password and the new
 * password, with a token, through UpdatePassWordModel. The reply comes back to loadNetData under
 * the UPDATE_PASSWORD action id, and the screen closes on success.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.model.UpdatePassWordModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

/**
 * 修改密码：原密码（未设置过密码时留空）、新密码（6-16位）、确认新密码，提交到 /customer/modifyPassword。
 */
public class UpdatePassWordActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {
    private ImageView back;
    private TextView topTitle;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwdAgain;
    private Button btnSubmit;
    /**
     * Action id handed to the model and matched in loadNetData to pick out this reply.
     */
    private static final int UPDATE_PASSWORD = 65563;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        setToolBarVisible(View.GONE);
        bindView(null);
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.update_password_title));
        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etNewPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
        btnSubmit = (Button) findViewById(R.id.btn_update_pwd);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == btnSubmit) {
            updatePassword();
        }
    }

    private void updatePassword() {
        String oldPwd = etOldPwd.getText().toString();
        String newPwd = etNewPwd.getText().toString();
        String newPwdAgain = etNewPwdAgain.getText().toString();
        // 只用短信登录、从未设置过密码的账户原密码为空，可以不填
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            toast("新密码长度为6-16位");
            return;
        }
        if (!newPwd.equals(newPwdAgain)) {
            toast("两次输入的新密码不一致");
            return;
        }
        // An empty old password still passes this check, because the new one is at least 6
        // characters long by this point.
        if (newPwd.equals(oldPwd)) {
            toast("新密码不能与原密码相同");
            return;
        }
        // A user id of "-1" sends the user to login. This comes after the input checks, so typing
        // mistakes are reported first.
        if (UserData.getUserID().equals("-1")) {
            gotoActivity(LoginActivity.class);
            return;
        }
        if (!isNetworkAvailable(getApplicationContext())) {
            toast(R.string.comm_net_unavailable);
            return;
        }
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("userName", UserData.getUserName());
        requestMap.put("password", oldPwd);
        requestMap.put("newPassword", newPwd);
        // The token is given the endpoint path and the map, so it is put last, after the other
        // fields are already in the map.
        requestMap.put("token", MD5.getToken("/customer/modifyPassword", requestMap));
        // Creating the model starts the request, and the result arrives in loadNetData with
        // UPDATE_PASSWORD.
        new UpdatePassWordModel(this, requestMap, UPDATE_PASSWORD);
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        // Runs before any check, so the dialog closes on every reply, a null one included.
        dismissDialog();
        if (actionId == UPDATE_PASSWORD) {
            StatusBean bean = (StatusBean) data;
            // Only code "10000" counts as success. Any other non-null reply shows its message, and
            // a null reply shows nothing.
            if (bean != null && "10000".equals(bean.getCode())) {
                toast("密码修改成功");
                finish();
            } else if (bean != null) {
                toast(String.valueOf(bean.getMessage()));
            }
        }
    }
}
