/*
 * Static helpers that turn a ResultBean's code and message into a boolean outcome plus user
 * feedback. The public handlerRequestErr overloads all funnel into the private four-argument
 * version, which returns true only for code "10000". handlerListViewErr instead drives a list
 * view's empty state. getErrMsg picks a display string for a network error.
 */
package com.zalleria.library.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalleria.library.bean.ResultBean;
import com.zalleria.library.enums.ErrorTips;
import com.zalleria.library.view.SolarBaoListView;

import commonlibrary.utils.ToastUtils;

/**
 * 处理返回错误callback的工具类包括ListView的callback
 */
public class HandlerRequestErr {

    /**
     * 处理错误说提示方法
     *
     * @param activity Activity ower
     * @param result   ResultBean
     * @return Boolean
     */
    public static boolean handlerRequestErr(Context activity, ResultBean result) {
        // Tips are enabled and the result's own message is used.
        return handlerRequestErr(activity, result, true);
    }

    public static boolean handlerRequestErr(Context activity, ResultBean result, String msg) {
        // The result's message wins, and msg is used only when that message is empty. result must
        // be non-null.
        return handlerRequestErr(activity, result, true, TextUtils.isEmpty(result.getMessage()) ? msg : result.getMessage());
    }

    /**
     * @param activity     Activity
     * @param spiBaseList  SolarBaoListView
     * @param resultBean   ResultBean
     */
    public static boolean handlerListViewErr(Context activity, SolarBaoListView spiBaseList, ResultBean resultBean) {
        // Returns true only for code "10000". Otherwise err falls back to the busy text. Codes
        // "-102" and "-104" on an empty list set empty type 4 with no toast. Other codes on an
        // empty list set empty type 2 and also toast. A null list view just toasts.
        boolean res = false;
        String code = resultBean.getCode();
        String err = resultBean.getMessage();
        if ("10000".equals(code)) {
            res = true;
        } else {
            err = TextUtils.isEmpty(err) ? "系统繁忙，请稍候再试" : err;
            if (spiBaseList == null) {
                Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
            } else {
                if ("-102".equals(code) || "-104".equals(code)) {
                    if (spiBaseList.getList() == null || spiBaseList.getList().size() == 0) {
                        spiBaseList.setEmptyType(4);
                    } else {
                        Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (spiBaseList.getList() == null || spiBaseList.getList().size() == 0) {
                        spiBaseList.setEmptyType(2);
                    }
                    Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return res;

    }

    public static boolean handlerRequestErr(Context activity, ResultBean result, boolean isTips) {
        // Passing isTips false returns the same boolean without showing any toast.
        return handlerRequestErr(activity, result, isTips, result.getMessage());
    }

    private static boolean handlerRequestErr(Context activity, ResultBean result, boolean isTips, String msg) {
        // Codes 10005, 10006, 10001, 10007, 10008 and 10009 return false silently. Any other code
        // except 10000 returns false and toasts. For example, code "500" with an empty message
        // returns false and shows nothing.
        boolean res = true;
        String code = result.getCode();
        if ("10000".equals(code)) {
            res = true;
        } else if (TextUtils.equals("10005", code)) {
            res = false;
        } else if (TextUtils.equals("10006", code) || TextUtils.equals("10001", code)) {
            res = false;
        } else if (TextUtils.equals("10007", code)) {
            res = false;
        } else if (TextUtils.equals("10008", code)) {
            res = false;
        } else if (TextUtils.equals("10009", code)) {
            res = false;
        } else {
            res = false;
            if (activity != null && isTips && !TextUtils.isEmpty(msg)) {
                if(!TextUtils.isEmpty(msg)){
                    ToastUtils.getInstance().showToast(activity, msg);
                }
            }
        }
        return res;
    }


    public static String getErrMsg(String error, String msg) {
        // A non-empty ErrorTips text replaces msg. If both are empty, the generic busy text is
        // returned.
        String netError = ErrorTips.getNetErrMsg(error);
        if (!TextUtils.isEmpty(netError)) {
            msg = netError;
        }
        return TextUtils.isEmpty(msg) ? "系统繁忙，请稍候再试" : msg;
    }

}
