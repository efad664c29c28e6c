/*
 * Keeps one app-wide Toast so that each new message cancels the previous one instead of queueing
 * behind it.
 */
package commonlibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 单个 Toast 复用显示，新提示替换旧提示。
 */
public class ToastUtils {

    private static ToastUtils instance;
    private Toast toast;

    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(Context context, String msg) {
        // A null context or empty message shows nothing and leaves the current toast as it is.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the toast from holding a reference to the calling
        // Activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
