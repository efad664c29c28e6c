/*
 * Runs a password login screen. It checks the phone number and password, sends a login request,
 * and on success stores the profile in UserData and opens MainActivity2. Registration can be
 * reached from the title-bar text and from an options-menu item, and each opens RegistActivity and
 * closes this screen. Network replies arrive through loadNetData, told apart by action id. Version
 * info is fetched on create only when nothing is cached.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.GetVersionBean;
import com.dalribex.template.bean.LoginedBean;
import com.dalribex.template.model.GetVersionModel;
import com.dalribex.template.model.LoginModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.ToastUtil;
import com.dalribex.template.utils.UtilTools;
import com.dalribex.template.widget.PwdVisibleLayout;
import com.zalleria.library.utils.DeviceUtils;
import com.zalleria.library.utils.GsonUtil;
import com.zalleria.library.utils.StringUtils;
import com.zalleria.library.view.ClearableEditText;

import commonlibrary.ApiRequest.AbstractApi;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.utils.BaseCommonUtil;
import commonlibrary.volley.RequestMap;

/**
 * 登录
 */
public class LoginOldActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {
    private ClearableEditText et_login_phone;// 手机号码
    private PwdVisibleLayout pvl_login_password;
    private TextView tv_login_findpwd, topTitle, topTitleRight;
    private Button btn_login_confrim;// 登录
    private ImageView back;
    /**
     * Filled by checkPhone and checkData and read by registerLoginModel, so validation must run
     * before the request is built.
     */
    private String phone;
    private String password;
    /**
     * loadNetData compares action ids only, so this value must differ from R.id.btn_login_confrim.
     */
    private final int GET_VERSION_TAG = 1111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        setAutoHidAvailable(false);
        // The built-in toolbar is hidden. The layout's own title bar, set up in initView, is used
        // instead.
        setToolBarVisible(View.GONE);

        initView();

        // The cache is filled by the GET_VERSION_TAG branch of loadNetData, so once a reply has
        // been stored this request is skipped.
        if (TextUtils.isEmpty(UserData.getVersionChannelClient())) {
            saveVersionChannelClient();
        }
    }

    private void initView() {
        et_login_phone = (ClearableEditText) findViewById(R.id.et_login_phone);
        pvl_login_password = (PwdVisibleLayout) findViewById(R.id.pvl_login_password);
        tv_login_findpwd = (TextView) findViewById(R.id.tv_login_findpwd);
        tv_login_findpwd.setOnClickListener(this);
        btn_login_confrim = (Button) findViewById(R.id.btn_login_confrim);
        btn_login_confrim.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.text_login));

        topTitleRight = (TextView) findViewById(R.id.tv_title_right);
        // Opens registration and closes this screen, the same as the options-menu entry.
        topTitleRight.setText("注册");
        topTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(RegistActivity.class);
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // 防止快速重复点击
        if (UtilTools.isFastDoubleClick(v.getId())) {
            return;
        }
        // The keyboard is hidden for every click that passes the double-click guard.
        DeviceUtils.hideSoftInput(this);
        if (v.getId() == R.id.btn_login_confrim) {
            // The request is sent only when both the phone and the password checks pass.
            if (checkData()) {
                registerLoginModel();

            }
        } else if (v.getId() == R.id.tv_login_findpwd) {// 忘记密码
            gotoActivity(FindPasswordActivity.class);

        }
    }

    private void registerLoginModel() {
        RequestMap params = new RequestMap();
        // The loading dialog is handed to the request layer, so this class never closes it itself.
        params.setShowNetDialog(this);
        params.put("password", password);
        params.put("username", phone);
        // The token is computed last, from the endpoint path and the parameters already in the
        // map.
        params.put("token", MD5.getToken("/customer/login", params));
        // The reply returns to loadNetData tagged R.id.btn_login_confrim.
        new LoginModel(this, params, R.id.btn_login_confrim);
    }

    /*接口获取客服热线*/
    private void saveVersionChannelClient() {
        RequestMap params = new RequestMap();
        String type = "1";
        params.put("clientType", type);
        params.put("token", MD5.getToken("/version/channelClient", params));
        new GetVersionModel(this, params, GET_VERSION_TAG);
    }


    /**
     * 验证数据
     */
    private boolean checkData() {
        // The password is read only after the phone check passes, and flag stays false unless both
        // checks succeed.
        boolean flag = false;
        if (checkPhone()) {
            password = pvl_login_password.getPwd().trim();
            // The length rule lives in BaseCommonUtil.isValidPwdLenght. The toast text is a fixed
            // message.
            if (!BaseCommonUtil.isValidPwdLenght(password)) {
                toast("密码长度为6-8位");
            } else {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * 验证用户手机号。
     *
     * @return 返回true验证通过，返回false不通
     */
    private boolean checkPhone() {
        boolean flag = false;
        // The trimmed number is stored in the field even when it fails the check. An empty number
        // and a badly formed one show the same toast.
        phone = et_login_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            toast("请输入正确的手机号");
        } else if (!UtilTools.isCellphone(phone)) {
            toast("请输入正确的手机号");
        } else {
            flag = true;
        }

        return flag;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // 注册
        if (menu != null)
            menu.add("注册").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && "注册".equals(item.getTitle())) {
            gotoActivity(RegistActivity.class);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void loadNetData(Object data, int actionId) {
        if (actionId == R.id.btn_login_confrim) {
            // A null bean or a null code throws here.
            LoginedBean loginBean = (LoginedBean) data;

            // Code "10000" with data stores the profile and opens MainActivity2. Without data it
            // shows the message and resets the cached sex and avatar. There is no finish() here,
            // so this screen stays in the back stack.
            if (loginBean.getCode().equals("10000")) {
                if (loginBean.getData() != null) {
                    UserData.saveUserInfo(loginBean);
                    UserData.saveUserSex(loginBean.getData().getGender());
                    UserData.saveIsCompany(loginBean.getData().getIsCompany());
                    UserData.setTokenPerson(loginBean.getData().getIdentityApprove());
                    MyApplication.imagePath = AbstractApi.IMAGE_URL + loginBean.getData().getImgPath();
                    UserData.saveUserPic(AbstractApi.IMAGE_URL + loginBean.getData().getImgPath());
                    Log.e("bbbb", "头像链接==" + AbstractApi.IMAGE_URL + loginBean.getData().getImgPath());
                    gotoActivity(MainActivity2.class);
                } else {
                    ToastUtil.showToast(this, loginBean.getMessage());
                    UserData.saveUserSex("0");
                    MyApplication.imagePath = AbstractApi.IMAGE_URL;
                    UserData.saveUserPic(AbstractApi.IMAGE_URL);
                }
            } else {
                ToastUtil.showToast(this, loginBean.getMessage());
            }
        } else if (actionId == GET_VERSION_TAG) {
            // A null bean or a response without data leaves the cache untouched.
            GetVersionBean getVersionBean = (GetVersionBean) data;
            if (getVersionBean != null && "10000".equals(getVersionBean.getCode())
                    && getVersionBean.getData() != null) {
                UserData.saveHotLine(getVersionBean.getData().getCustomerHotline());
                UserData.setCancelOrderCount(getVersionBean.getData().getCancelOrderCount());
                // The stored JSON is the non-empty value that onCreate checks before fetching
                // again.
                String json = GsonUtil.toJson(getVersionBean);
                UserData.saveVersionChannelClient(json);
                Log.e("eeee", "保存数据成功");
            }
        }
    }
}
