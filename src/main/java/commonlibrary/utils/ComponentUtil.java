/*
 * Static shortcut that routes a toast through the shared ToastUtils instance.
 */
package commonlibrary.utils;

import android.content.Context;

/**
 * 组件工具。
 */
public class ComponentUtil {

    public static void showToast(Context context, String msg) {
        ToastUtils.getInstance().showToast(context, msg);
    }
}
