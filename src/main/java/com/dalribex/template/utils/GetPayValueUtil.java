/*
 * Checks the deposit status with the server and, when the reply code is "10000", offers the user a
 * dialog to pay the deposit. Each of the three getPayValue* methods queues the same POST request.
 * Its getParams adds the device fields through getRequestMap and sends them as one "Param" value
 * built by getStringParams. On success the listener copies the deposit amount from UserData into
 * EvrentalUrlHelper.DEFAULT_PAY and sets hasGetPay, then opens a two-button dialog whose left
 * button leads to BondPayActivity. The methods differ only in the message text and in which dialog
 * method they use. All of them share the singleton's mContext, so every pending reply uses the
 * context of the most recent call.
 */
package com.dalribex.template.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.bean.GetPayValueBean;
import com.dalribex.template.helper.EvrentalUrlHelper;
import com.dalribex.template.ui.activity.BondPayActivity;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.widget.CommonOrderDialog;
import com.google.gson.Gson;
import com.zalleria.library.utils.DeviceUtils;
import com.zalleria.library.utils.EncryptUtils;
import com.zalleria.library.utils.GsonUtil;

import commonlibrary.application.BaseApplication;
import commonlibrary.utils.ToastUtils;
import com.android.volley.AuthFailureError;
import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.HashMap;
import java.util.Map;

public class GetPayValueUtil {
    /**
     * Created on the first getInstance call and then reused.
     */
    public static GetPayValueUtil payValueUtil = null;
    /**
     * Set to true after any successful reply; nothing in this class sets it back to false.
     */
    public static boolean hasGetPay = false;
    /**
     * Context of the latest getPayValue* call. The dialogs and their button handlers read it when
     * they run, not when the request was sent.
     */
    Context mContext;

    public static GetPayValueUtil getInstance() {
        if (payValueUtil == null) {
            payValueUtil = new GetPayValueUtil();

        }
        return payValueUtil;
    }

    /**
     * Returns once the request is queued; the dialog or the failure toast appears later, from the
     * Volley callbacks.
     */
    public void getPayValue(final Context context) {
        mContext = context;
        RequestQueue mQueue = RequestManager.getInstance().getRequestQueue();
        // method 1 = POST
        StringRequest stringRequest = new StringRequest(1,
                EvrentalUrlHelper.GetPayValuePar.GET_PAY_VALUE_API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("ODBReader", response);
                        Gson gson = new Gson();
                        try {
                            // A body that cannot be parsed, or a reply whose code is null, ends in
                            // the catch and shows the same failure toast as a network error.
                            GetPayValueBean bean = gson.fromJson(response, GetPayValueBean.class);
                            // Any other code does nothing: no dialog and no toast.
                            if (bean.getCode().equals("10000")) {

                                // The amount shown is read from the stored version info under
                                // "deposit", not from this response.
                                EvrentalUrlHelper.DEFAULT_PAY = UserData.getVersionInfoMsg("deposit");
                                hasGetPay = true;
                                showMemberDialog("您还没交纳" + mContext.getResources().getString(R.string.app_name) + "保证金，只需要交纳¥" + EvrentalUrlHelper.DEFAULT_PAY + "元保证金就可以使用我们的服务啦！");
                            }
                        } catch (Exception e) {
                            ToastUtils.getInstance().showToast(MyApplication.getMyApplication(), "获取保证金金额失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.getInstance().showToast(MyApplication.getMyApplication(), "获取保证金金额失败");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Param", GetPayValueUtil.this.getStringParams(getRequestMap(new RequestMap())));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }


    private void showMemberDialog(String msg) {

        CommonOrderDialog commonDialog = new CommonOrderDialog(mContext);
        commonDialog.setCommonOrderIconVisible(false, true, R.drawable.icon_user_token_tips);
        commonDialog.setRightTitleColor(mContext.getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitleColor(mContext.getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitle("交保证金");
        commonDialog.setRihtTitle("我再想想");
        commonDialog.setLeftClick(new CommonOrderDialog.LeftBtnClick() {
            @Override
            public void leftClick() {
                Intent intent = new Intent(mContext, BondPayActivity.class);
                // CLEAR_TOP means that if BondPayActivity is already in the task, the activities
                // above it are closed and it comes back to the top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                mContext.startActivity(intent);
            }
        });

        commonDialog.setContent(msg);
        commonDialog.show();
    }

    /**
     * The cla argument is ignored; it always opens BondPayActivity, the deposit payment screen.
     */
    public void gotoActivity(Context mContext, Class cla) {
        Intent intent = new Intent(mContext, BondPayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mContext.startActivity(intent);
    }

    /**
     * Returns the AES-encrypted JSON of the map's URL parameters when the map's AES flag is set,
     * and an empty string otherwise.
     */
    protected String getStringParams(RequestMap mPostBody) throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        String encrypt_param = "";
        RequestMap temp = mPostBody;
        VolleyLog.setTag("url");
        // The map passed from getParams already holds the device fields; this call puts the same
        // keys into it again.
        temp = getRequestMap(temp);
        if (temp.isAes()) {
            encrypt_param = EncryptUtils.encryptByAES(GsonUtil.toJson(temp.getUrlParams()));
        }
        return encrypt_param;
    }

    /**
     * Adds the device and app identification fields to the given map in place and returns that
     * same map, so the result can be passed straight on.
     */
    public RequestMap getRequestMap(RequestMap requestDTO) {
        requestDTO.put("imei", DeviceUtils.getPhoneIMEI(BaseApplication.getMyApplication()));
        requestDTO.put("version", DeviceUtils.getCurrentAppVersionCode(BaseApplication.getMyApplication()) + "");
        // The platform is always sent as "1".
        requestDTO.put("platform", 1 + "");
        requestDTO.put("ch", DeviceUtils.getChannel(BaseApplication.getMyApplication()));
        requestDTO.put("app_id", "YOUR_APP_ID");
        requestDTO.put("client_id", "YOUR_CLIENT_ID");
        return requestDTO;
    }

    /**
     * Same request as getPayValue, but a success opens showMemberMainDialog, which sends the user
     * to BondPayActivity through gotoActivity.
     */
    public void getPayValueMain(Context context) {
        mContext = context;
        RequestQueue mQueue = RequestManager.getInstance().getRequestQueue();
        // method 1 = POST
        StringRequest stringRequest = new StringRequest(1,
                EvrentalUrlHelper.GetPayValuePar.GET_PAY_VALUE_API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("ODBReader", response);
                        Gson gson = new Gson();
                        try {
                            GetPayValueBean bean = gson.fromJson(response, GetPayValueBean.class);
                            if (bean.getCode().equals("10000")) {

                                EvrentalUrlHelper.DEFAULT_PAY = UserData.getVersionInfoMsg("deposit");
                                hasGetPay = true;
                                showMemberMainDialog("您还没交纳" + mContext.getResources().getString(R.string.app_name) + "保证金，只需要交纳¥" + EvrentalUrlHelper.DEFAULT_PAY + "元保证金就可以使用我们的服务啦！");
                            }
                        } catch (Exception e) {
                            ToastUtils.getInstance().showToast(MyApplication.getMyApplication(), "获取保证金金额失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.getInstance().showToast(MyApplication.getMyApplication(), "获取保证金金额失败");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Param", GetPayValueUtil.this.getStringParams(getRequestMap(new RequestMap())));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Same flow as getPayValue, but the message says the credit check has passed; it uses
     * showMemberDialog, so the left button opens BondPayActivity directly.
     */
    public void getPayValueFrag(Context context) {
        mContext = context;
        RequestQueue mQueue = RequestManager.getInstance().getRequestQueue();
        // method 1 = POST
        StringRequest stringRequest = new StringRequest(1,
                EvrentalUrlHelper.GetPayValuePar.GET_PAY_VALUE_API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("ODBReader", response);
                        Gson gson = new Gson();
                        try {
                            GetPayValueBean bean = gson.fromJson(response, GetPayValueBean.class);
                            if (bean.getCode().equals("10000")) {

                                EvrentalUrlHelper.DEFAULT_PAY = UserData.getVersionInfoMsg("deposit");
                                hasGetPay = true;

                                showMemberDialog(" 您的信征认证通过啦！只需要交纳\n" + "¥ " + EvrentalUrlHelper.DEFAULT_PAY + "保证金就可以使用我们的服务啦！");
                            }
                        } catch (Exception e) {
                            ToastUtils.getInstance().showToast(MyApplication.getMyApplication(), "获取保证金金额失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.getInstance().showToast(MyApplication.getMyApplication(), "获取保证金金额失败");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Param", GetPayValueUtil.this.getStringParams(getRequestMap(new RequestMap())));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Same dialog as showMemberDialog, except that the left button goes through gotoActivity and
     * the right button gets an empty handler.
     */
    private void showMemberMainDialog(String msg) {
        CommonOrderDialog commonDialog = new CommonOrderDialog(mContext);
        commonDialog.setCommonOrderIconVisible(false, true, R.drawable.icon_user_token_tips);
        commonDialog.setRightTitleColor(mContext.getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitleColor(mContext.getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitle("交保证金");
        commonDialog.setRihtTitle("我再想想");
        commonDialog.setLeftClick(new CommonOrderDialog.LeftBtnClick() {
            @Override
            public void leftClick() {
                gotoActivity(mContext, BondPayActivity.class);
            }
        });
        commonDialog.setRightClick(new CommonOrderDialog.RightBtnClick() {
            @Override
            public void rightClick() {
            }
        });
        commonDialog.setContent(msg);
        commonDialog.show();
    }
}
