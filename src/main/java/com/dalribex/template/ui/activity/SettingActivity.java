/*
 * Settings screen that routes row taps to other screens, web pages, logout or an app version
 * check, and shows the installed version name. onCreate inflates the layout, then binds views,
 * registers listeners and fills the version text, in that order. A version check runs from
 * getVersion through GetVersionModel, whose result returns in loadNetData or onErrorCallBack. On
 * success, isUpdate compares the server's version code with the installed one and opens either an
 * update dialog, a "latest version" dialog or an error dialog. The download dialog reports its
 * right button back through onRightClick.
 */
package com.dalribex.template.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.GetVersionBean;
import com.dalribex.template.model.GetVersionModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.UtilTools;
import com.dalribex.template.widget.DownLoadDialog;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.utils.DeviceUtils;
import com.zalleria.library.utils.GsonUtil;

import commonlibrary.ApiRequest.IRequestError;
import commonlibrary.model.AbstractModel;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData, IRequestError, DownLoadDialog.DownloadRightClick {
    RelativeLayout rlBindPhone;
    RelativeLayout rlEdiPass;
    RelativeLayout rlSetTwo;
    RelativeLayout rlBindCard;
    RelativeLayout rlExit;
    RelativeLayout rlUserXieyi;
    TextView tvCancel;
    TextView version;
    RelativeLayout rlAboutUs;
    private ImageView back;
    private TextView topTitle;
    /**
     * Passed to GetVersionModel and checked in loadNetData to tell the version response apart from
     * other results.
     */
    private final int GET_VERSION_TAG = 1111;
    RelativeLayout checkNewVersion;
    /**
     * Set in loadNetData as soon as a version response arrives, before its code is checked.
     */
    boolean hasVersion = false;

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.draw_user_setting));
        rlBindPhone = (RelativeLayout) findViewById(R.id.rl_bind_phone);
        rlEdiPass = (RelativeLayout) findViewById(R.id.rl_edi_pass);
        rlSetTwo = (RelativeLayout) findViewById(R.id.rl_set_two);
        rlBindCard = (RelativeLayout) findViewById(R.id.rl_bind_card);
        rlExit = (RelativeLayout) findViewById(R.id.rl_exit);
        rlUserXieyi = (RelativeLayout) findViewById(R.id.rl_user_xieyi);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        version = (TextView) findViewById(R.id.version);
        rlAboutUs = (RelativeLayout) findViewById(R.id.rl_about_us);
        checkNewVersion = (RelativeLayout) findViewById(R.id.rl_check_new_version);
        checkNewVersion.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);
        setToolBarVisible(View.GONE);
        // setClickListener dereferences the fields filled here, so bindView has to run first.
        bindView(null);
        setClickListener();
        setVersionNum();
    }

    private void setVersionNum() {
        // String.valueOf turns a null name into "null" rather than failing. For example,
        // "1.2.3-debug" is shown as "1.2.3".
        String code = String.valueOf(DeviceUtils.getCurrentAppVersionName(this));
        if (code.contains("-debug")) {
            code = code.replace("-debug", "");
        }
        version.setText(code);
    }

    private void setClickListener() {
        rlBindPhone.setOnClickListener(this);
        rlBindCard.setOnClickListener(this);
        rlEdiPass.setOnClickListener(this);
        rlExit.setOnClickListener(this);
        rlUserXieyi.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_about_us) {
            // The page URL is read from stored version info under the key "aboutUs", which
            // loadNetData saves with the rest of the version response.
            String url = UserData.getVersionInfoMsg("aboutUs");
            WebActivity.openWebView(this, url);
            Log.e("eeee", "链接" + url);
        } else if (v.getId() == R.id.rl_bind_phone) {
            gotoActivity(BindMobilePhoneActivity.class);
        } else if (v.getId() == R.id.rl_edi_pass) {
            gotoActivity(UpdatePassWordActivity.class);

        } else if (v.getId() == R.id.rl_bind_card) {
            gotoActivity(BindCardStepOneActivity.class);
        } else if (v.getId() == R.id.rl_exit) {
            // Clears user data and closes at once, unlike tv_cancel, which asks first and keeps
            // the hot line.
            UserData.clearUserData();
            finish();
        } else if (v.getId() == R.id.rl_user_xieyi) {
            String url = UserData.getVersionInfoMsg("customerProtocol");
            WebActivity.openWebView(this, url);
        } else if (v.getId() == R.id.tv_cancel) {
            isExit();
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.rl_check_new_version) {
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.comm_net_unavailable);
                return;
            }
            // true makes the request show a network dialog tied to this activity, which
            // loadNetData dismisses.
            getVersion(true);
        }
    }

    private void getVersion(boolean showDialog) {
        if (!isNetworkAvailable(SettingActivity.this.getApplication())) {
            toast(R.string.toast_net_error);
            return;
        }
        RequestMap requestMap = new RequestMap();
        if (showDialog) {
            requestMap.setShowNetDialog(SettingActivity.this);
        }
        requestMap.put("clientType", "1");
        // The token is computed after clientType is added and before the token itself is put, so
        // it covers the parameters present at that moment.
        String token = MD5.getToken("/version/channelClient", requestMap);
        requestMap.put("token", token);
        // Constructing the model sends the request; the reply comes back to loadNetData or
        // onErrorCallBack with GET_VERSION_TAG.
        new GetVersionModel(this, requestMap, GET_VERSION_TAG);
    }


    @Override
    public void loadNetData(Object data, int actionId) {
        dismissDialog();
        if (actionId == GET_VERSION_TAG) {
            hasVersion = true;
            GetVersionBean getVersionBean = (GetVersionBean) data;
            // Only code "10000" counts as success; any other code just closes the network dialog.
            // Putting the constant first means a null code compares false instead of throwing.
            if ("10000".equals(getVersionBean.getCode())) {
                UserData.setCancelOrderCount(getVersionBean.getData().getCancelOrderCount());
                // The whole response is stored as JSON, which is where getVersionInfoMsg later
                // reads links such as "aboutUs".
                UserData.saveVersionChannelClient(GsonUtil.toJson(getVersionBean));
                isUpdate(getVersionBean);
                Log.i("sssaaaasss", "getVersionBean-1");
            }

        }
    }

    /**
     * 检查更新
     */
    private void isUpdate(final GetVersionBean vb) {
        // A null bean shows the error dialog, whose only button finishes this screen.
        if (vb == null) {
            showUpdateErrDialog("系统繁忙，请稍候再试");
            return;
        }
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            int code = packageInfo.versionCode;
            // For example, with 12 installed, a server value of "13" opens the update dialog,
            // while "12" or "11" shows the latest-version dialog. A value that is not a number
            // throws, and the catch shows the error dialog.
            int coudeNet = Integer.parseInt(vb.getData().getVersionCode());
            if (coudeNet > code) {
                showUpdateDialog(vb);
            } else {
                isLastVersion();
            }

        } catch (Throwable e) {
            showUpdateErrDialog("系统繁忙，请稍候再试");
        }
    }

    /**
     * 弹出更新对话框
     */
    private void showUpdateDialog(final GetVersionBean vb) {
        final String msg;
        // A forced update relabels the right button "退出", and its listener then finishes the
        // activity instead of only closing the dialog.
        final boolean isForce = vb.getData().getIsForced().equals("1");

        String version = "版本号：" + vb.getData().getVersionName();
        String content = null;
        if (!TextUtils.isEmpty(vb.getData().getInstruction())) {
            content = "更新内容：\n" + vb.getData().getInstruction();
        }
        boolean wifi = UtilTools.isWifi(this);
        // The closing question warns about mobile data when WiFi is not connected.
        String iswifi = !wifi ? "您尚未连接WiFi将消耗流量进行更新，是否更新？": "发现新版本可进行更新，是否更新？";
        try {
             //定义对话框上显示的文本 提醒
            msg = version + "\n" + (content == null ? "" : content + "\n") + iswifi;
            String rightText = isForce ? "退出" : "取消";
            CommonDialog.CallBackListener confirmListener = new CommonDialog.CallBackListener() {
                @Override
                public void callBack() {
                    // Confirming opens the download dialog for the server data and registers this
                    // activity, so the dialog's right button arrives in onRightClick.
                    DownLoadDialog mDialog = new DownLoadDialog(SettingActivity.this, vb.getData());
                    mDialog.setmDownloadRightClick(SettingActivity.this);
                    mDialog.show();
                }
            };
            CommonDialog.CallBackListener cancelListener = new CommonDialog.CallBackListener() {
                @Override
                public void callBack() {
                    if (isForce) {
                        finish();
                    }
                }
            };
            CommonDialog updateDialog = new CommonDialog(SettingActivity.this, "升级提示", msg, "升级", rightText, confirmListener, cancelListener);
            //true表示可以用“返回键”取消  false 不可用“返回键”取消
            updateDialog.setCancelable(false);
            //设置内容文字显示对齐方式
            updateDialog.setContentGravity(Gravity.LEFT);
            updateDialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onRightClick(boolean isForce) {
        if (isForce) {
            finish();
        }
    }

    private void showUpdateErrDialog(String msg) {
        // An empty message falls back to a generic "check the network" text.
        showErrDialog(TextUtils.isEmpty(msg) ? "获取更新信息失败，请检查网络后重试" : msg);
    }

    private void showErrDialog(String content) {
        // One button with an empty right label; pressing it finishes this activity, so any
        // update-check failure also leaves settings.
        CommonDialog dialog = new CommonDialog(SettingActivity.this, "", content, "确定", "", new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                finish();
            }
        }, null);
        //true表示可以用“返回键”取消  false 不可用“返回键”取消
        dialog.setCancelable(false);
        dialog.show();
    }

    //退出当前账户
    private void isExit() {
        CommonDialog dialog = new CommonDialog(SettingActivity.this);
        dialog.setContent("确定退出吗？");
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("确定", new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                // The hot line is read before clearing and saved again afterwards, so it survives
                // logout, while sex and picture are reset to "0" and "". This activity is not
                // finished here.
                String hotLine = UserData.getHotLine();
                UserData.clearUserData();
                UserData.saveUserSex("0");
                UserData.saveUserPic("");
                UserData.saveHotLine(hotLine);
                gotoActivity(MainActivity2.class);
            }
        });
        dialog.show();
    }


    //是否是最新版本
    private void isLastVersion() {
        CommonDialog dialog = new CommonDialog(SettingActivity.this);
        dialog.setContent("当前已是最新版本");
        // A single acknowledge button in the tip color with no listener, so pressing it only
        // closes the dialog.
        dialog.setLeftButton("好的",R.color.main_color_tip_green, null);
        dialog.show();
    }

    @Override
    public void onErrorCallBack(AbstractModel.HttpError errorType, String errorMsg, String url, int actionId) {
        Log.d("ccc", "SettingActivity.onErrorCallBack. " + errorType);
        // Only a timeout shows a toast; every other error type is only logged.
        if (errorType == AbstractModel.HttpError.TimeoutError) {
            toast("请求超时，请稍后重试。");
        }
    }
}
