package com.dalribex.template.utils;

import android.content.Context;

import commonlibrary.utils.ToastUtils;

/**
 * 提示工具。
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        ToastUtils.getInstance().showToast(context, msg);
    }
}
