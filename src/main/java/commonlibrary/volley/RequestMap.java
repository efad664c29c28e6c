/*
 * Callers fill one instance and pass it along. getUrlParams returns the live map itself, so an
 * entry added later, such as a token, is seen by anyone who already holds the map.
 */
package commonlibrary.volley;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：按放入顺序保存的字符串参数、是否以AES加密提交，以及显示加载框的页面。
 */
public class RequestMap {

    protected final Map<String, String> urlParams = new LinkedHashMap<>();
    private boolean isAes = true;
    private Activity netActivity;

    public void put(String key, String value) {
        if (key != null) {
            // Null keys are dropped and null values become empty strings, so the map never holds
            // null. A repeated key replaces the value but keeps its first position.
            urlParams.put(key, value == null ? "" : value);
        }
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public boolean isAes() {
        return isAes;
    }

    public void setIsAes(boolean isAes) {
        this.isAes = isAes;
    }

    /**
     * 请求期间在此页面上显示加载框。
     */
    public void setShowNetDialog(Activity activity) {
        this.netActivity = activity;
    }

    public Activity getNetActivity() {
        return netActivity;
    }
}
