/*
 * Runs an SMS-code login screen built from two views stacked in one FrameLayout: a phone-entry
 * view and a code-entry view, switched only by visibility. Both views report user actions through
 * onLoginEvent as a what/arg1 pair, and the activity answers by starting network models. Their
 * replies come back through loadNetData or onErrorCallBack, told apart only by action id:
 * R.id.btn_next for sending the code, R.id.et_vc for the login itself, and GET_VERSION_TAG for
 * version and channel info. A successful login writes the profile into UserData and opens the next
 * activity. Version info is requested on create only when nothing is cached yet.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.bean.GetVersionBean;
import com.dalribex.template.bean.SmsLoginedBean;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.iconstant.IConstant;
import com.dalribex.template.model.GetVersionModel;
import com.dalribex.template.model.SendValidateCodeModel;
import com.dalribex.template.model.SmsLoginModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.widget.LoginBaseView;
import com.dalribex.template.widget.LoginPhoneView;
import com.dalribex.template.widget.LoginVcView;
import com.zalleria.library.Activity.SPIBaseActivity;
import com.zalleria.library.utils.GsonUtil;

import commonlibrary.ApiRequest.AbstractApi;
import commonlibrary.ApiRequest.IRequestError;
import commonlibrary.model.AbstractModel;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;

/**
 * 新登录页
 */

public class LoginActivity extends SPIBaseActivity implements LoginBaseView.OnLoginListener, InterfaceLoadData, IRequestError, IConstant {
    /**
     * Parent of both login views. Each view is added with WRAP_CONTENT and they overlap, so
     * visibility alone decides which one the user sees.
     */
    private FrameLayout rootView;
    /**
     * 输入手机号
     */
    private LoginPhoneView mLoginPhone;
    /**
     * 输入验证码
     */
    private LoginVcView mLoginVc;

    /**
     * Codes sent by the phone view: `what` names the view that raised the event, and `arg1` names
     * the action inside it.
     */
    public final static int WHAT_LOGIN_INPUT_PHONE = 10;
    public final static int ARG_PHONE_NEXT = 11;

    /**
     * Codes sent by the code-entry view. onLoginEvent switches on these `arg1` values under
     * WHAT_LOGIN_INPUT_VALIDATE_CODE.
     */
    public final static int WHAT_LOGIN_INPUT_VALIDATE_CODE = 20;
    public final static int ARG_VALIDATE_CODE_BACK = 21;
    public final static int ARG_VALIDATE_CODE_RESEND = 22;
    public final static int ARG_VALIDATE_CODE_LOGIN = 23;
    public final static int ARG_VALIDATE_CODE_USER_AGREEMENT = 24;


    /**
     * Closes the activity whatever `arg1` holds.
     */
    public final static int WHAT_FINISH = 30;
    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * loadNetData tells replies apart only by action id, so this value must differ from
     * R.id.btn_next and R.id.et_vc.
     */
    private final int GET_VERSION_TAG = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);
        bindView();
        setAutoHidAvailable(false);

        // The cache is filled by the GET_VERSION_TAG branch of loadNetData, so later launches skip
        // this request once a reply has been stored.
        if (TextUtils.isEmpty(UserData.getVersionChannelClient())) {
            saveVersionChannelClient();
        }
    }

    /**
     * 添加View
     */
    private void addView(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        rootView.addView(view);
    }

    @Override
    public void bindView(View view) {
    }

    @Override
    public void bindView() {
        rootView = (FrameLayout) findViewById(R.id.fl_root);
        // Both views are built in code with the application context rather than inflated from the
        // layout.
        mLoginPhone = new LoginPhoneView(getApplicationContext(), null);
        mLoginVc = new LoginVcView(getApplicationContext(), null);
//        父布局回调
        mLoginPhone.setOnLoginListener(this);
        mLoginVc.setOnLoginListener(this);
//        添加View
        addView(mLoginPhone);
        addView(mLoginVc);
        mLoginVc.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 回调监听
     *
     * @param what 回调事件
     * @param arg1 回调动作ID
     * @param arg2 回调动作ID
     */
    @Override
    public void onLoginEvent(int what, int arg1, int arg2, Object obj) {
        if (what == WHAT_LOGIN_INPUT_PHONE) {
            switch (arg1) {
                case ARG_PHONE_NEXT://获取验证码
                    // When offline, nothing is sent and no loading dialog is shown.
                    if (!isNetworkAvailable(getApplicationContext())) {
                        toast(R.string.comm_net_unavailable);
                    } else {
                        showLoadingDialog(this, true, getResources().getString(
                                R.string.text_loading_requesting));
                        // The dialog opened here is closed in the R.id.btn_next branch of
                        // loadNetData or in onErrorCallBack.
                        sendCodeNubber(mLoginPhone.getPhone());
                    }
                    break;
                default:
                    break;
            }

        } else if (what == WHAT_LOGIN_INPUT_VALIDATE_CODE) {
            switch (arg1) {
                case ARG_VALIDATE_CODE_BACK://返回
                    mLoginPhone.setVisibility(View.VISIBLE);
                    mLoginVc.setVisibility(View.INVISIBLE);
                    break;
                // Resend reuses the phone number held by the phone view. Its reply takes the
                // R.id.btn_next path, which calls showAndResetUI again.
                case ARG_VALIDATE_CODE_RESEND://重新获取验证码
                    showLoadingDialog(this, true, getResources().getString(
                            R.string.text_loading_requesting));
                    mLoginPhone.setVisibility(View.INVISIBLE);
                    sendCodeNubber(mLoginPhone.getPhone());
                    break;
                case ARG_VALIDATE_CODE_LOGIN://登录
                    if (!isNetworkAvailable(getApplicationContext())) {
                        toast(R.string.comm_net_unavailable);
                    } else {
                        showLoadingDialog(this, true, getResources().getString(
                                R.string.text_loading_login));

                        // `obj` carries the entered code. String.valueOf turns a null into the
                        // text "null".
                        String vc = String.valueOf(obj);
                        smsLogin(mLoginPhone.getPhone(), vc);
                    }
                    break;
                case ARG_VALIDATE_CODE_USER_AGREEMENT://用户协议
                    if (!isNetworkAvailable(getApplicationContext())) {
                        toast(R.string.comm_net_unavailable);
                    } else {
                        String url = UserData.getVersionInfoMsg("customerProtocol");
                        WebActivity.openWebView(this,url);
                    }
                    break;
                default:
                    break;
            }
        } else if (what == WHAT_FINISH) {
            finish();
        }

    }

    /**
     * 验证码获取
     */
    public void sendCodeNubber(String phone) {
        // The token is computed last, from the endpoint path and the parameters already in the
        // map.
        RequestMap params = new RequestMap();
        params.put("phone", phone);
        params.put("type", "5");
        params.put("isSend", "1");
        params.put("token", MD5.getToken("/customer/sendValidateCode", params));
        // The model is created only for its side effect. Its reply returns to this activity tagged
        // R.id.btn_next.
        new SendValidateCodeModel(this, params, R.id.btn_next);
    }

    /**
     * 手机号+验证码登录 *
     */
    public void smsLogin(String phone, String vc) {
        Log.d(TAG, "smsLogin.   phone=" + phone);
        RequestMap params = new RequestMap();
        params.put("username", phone);
        params.put("smsValiCode", vc);
        params.put("token", MD5.getToken("/customer/smsLogin", params));
        // The reply is tagged R.id.et_vc, which routes it to the login branch of loadNetData.
        new SmsLoginModel(this, params, R.id.et_vc);
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        // Code "10000" moves the user to the code view, and "10003" shows the server message on
        // the phone view. Any other code, or a null bean, only closes the dialog.
        if (actionId == R.id.btn_next) {
            Log.d(TAG, "loadNetData. R.id.btn_next");
            dismissDialog();
            StatusBean statusBean = (StatusBean) data;
            if (statusBean != null && statusBean.getCode() != null) {
                if ("10000".equals(statusBean.getCode())) {//跳转验证码界面
                    mLoginPhone.setVisibility(View.INVISIBLE);
                    mLoginVc.showAndResetUI(mLoginPhone.getPhone());
                } else if ("10003".equals(statusBean.getCode())) {
                    mLoginPhone.showErrorMsg(statusBean.getMessage());
                }
            }

        } else if (actionId == R.id.et_vc) {
            Log.d(TAG, "loadNetData. R.id.et_vc");
            SmsLoginedBean loginBean = (SmsLoginedBean) data;
            dismissDialog();
            // Only code "10000" closes the screen. Any other code leaves the user on the code view
            // with the server message.
            if (loginBean != null && loginBean.getCode().equals("10000")) {
                if (loginBean.getData() != null) {
                    UserData.saveUserInfo(loginBean);
                    UserData.saveUserSex(loginBean.getData().getGender());
                    UserData.saveIsCompany(loginBean.getData().getIsCompany());
                    UserData.setTokenPerson(loginBean.getData().getIdentityApprove());
                    // Company accounts (isCompany "1") get the show-first-message flag set to "0".
                    if (loginBean.getData().getIsCompany().equals("1")) {
                        UserData.setIsShowFirstMsg("0");
                    }
                    // The avatar URL is IMAGE_URL followed by the server path. For example, the
                    // path "a/b.png" becomes IMAGE_URL + "a/b.png".
                    MyApplication.imagePath = AbstractApi.IMAGE_URL + loginBean.getData().getImgPath();
                    UserData.saveUserPic(AbstractApi.IMAGE_URL + loginBean.getData().getImgPath());
                    // identityApprove "0" sends the user to UserInfoTokenActivity. Any other value
                    // opens MainActivity2 and sets the first-message flag to "0".
                    if (loginBean.getData().getIdentityApprove().equals("0")) {
                        gotoActivity(UserInfoTokenActivity.class);
                    } else {
                        gotoActivity(MainActivity2.class);
                        UserData.setIsShowFirstMsg("0");
                    }

                } else {
                    mLoginVc.setErrorMsg(loginBean.getMessage());
                    toast(loginBean.getMessage());
                    // A success code without data resets the cached sex and avatar to defaults, so
                    // no stale profile remains.
                    UserData.saveUserSex("0");
                    MyApplication.imagePath = AbstractApi.IMAGE_URL;
                    UserData.saveUserPic(AbstractApi.IMAGE_URL);
                }
                // Reached for every "10000" reply, with or without data.
                finish();
            } else if (loginBean != null) {
                mLoginVc.setErrorMsg(loginBean.getMessage());
                toast(loginBean.getMessage());
            }
        } else if (actionId == GET_VERSION_TAG) {
            GetVersionBean getVersionBean = (GetVersionBean) data;
            // A null bean or a response without data leaves the cache untouched.
            if (getVersionBean != null && "10000".equals(getVersionBean.getCode())
                    && getVersionBean.getData() != null) {
                UserData.saveHotLine(getVersionBean.getData().getCustomerHotline());
                UserData.setCancelOrderCount(getVersionBean.getData().getCancelOrderCount());
                // The whole bean is stored as JSON. That non-empty cache is what onCreate checks
                // before requesting version info again.
                String json = GsonUtil.toJson(getVersionBean);
                UserData.saveVersionChannelClient(json);
                Log.e("eeee", "保存数据成功");
            }
        }

    }

    @Override
    public void onErrorCallBack(AbstractModel.HttpError errorType, String msg, String url, int
            actionid) {
        // The dialog is closed for every action id, but only the two user-started requests show a
        // toast.
        dismissDialog();
        if (actionid == R.id.btn_next) {
            toast(R.string.comm_net_unavailable);
            Log.d(TAG, "loadNetData. R.id.btn_next");
        } else if (actionid == R.id.et_vc) {
            toast(R.string.comm_net_unavailable);
            Log.d(TAG, "loadNetData. R.id.et_vc");
        }
    }

    @Override
    public void onBackCancle() {
        Log.d(TAG, "onBackCancle.");
        // Cancels by tag, so each pending request of this screen is dropped, including the version
        // request.
        RequestManager.getInstance().getRequestQueue().cancelAll(R.id.btn_next);
        RequestManager.getInstance().getRequestQueue().cancelAll(R.id.et_vc);
        RequestManager.getInstance().getRequestQueue().cancelAll(GET_VERSION_TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both arguments turns off the transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Exceptions during teardown are printed rather than thrown.
        try {
            dismissDialog();

            RequestManager.getInstance().getRequestQueue().cancelAll(R.id.btn_next);
            RequestManager.getInstance().getRequestQueue().cancelAll(R.id.et_vc);

            if (rootView != null)
                rootView.removeAllViews();
            // The view fields are cleared after the root has dropped its children.
            mLoginPhone = null;
            mLoginVc = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void saveVersionChannelClient() {
        RequestMap params = new RequestMap();
        String type = "1";
        params.put("clientType", type);
        params.put("token", MD5.getToken("/version/channelClient", params));
        new GetVersionModel(this, params, GET_VERSION_TAG);
    }
}
