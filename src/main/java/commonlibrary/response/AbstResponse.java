/*
 * Base for response parsers, holding the ResultBean of the last call. getBean wraps Gson parsing
 * and routes failures into getError, which fills in a default code.
 */
package commonlibrary.response;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalleria.library.bean.ResultBean;

/**
 * 解析类基类：保存返回码与提示，子类把返回的字符串解析为对应的Bean。
 */
public abstract class AbstResponse implements InterfaceResponse {

    private ResultBean resultBean;

    public abstract Object parserData(String result, Gson gson);

    /**
     * 按 cls 解析 json；解析失败时记录错误并返回 null。
     */
    public Object getBean(String json, Gson gson, Class<?> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            // No URL or action id is known at this point, so the failure is logged with null and
            // 0.
            getError(e.toString(), null, 0);
            return null;
        }
    }

    public ResultBean getResultBean() {
        return resultBean;
    }

    public void setResultBean(ResultBean resultBean) {
        this.resultBean = resultBean;
    }

    /**
     * 记录一次失败：没有返回码的失败按系统繁忙提示。
     */
    public ResultBean getError(String errorMsg, String url, int actionId) {
        Log.e("AbstResponse", "error " + actionId + " " + url + " " + errorMsg);
        if (resultBean == null) {
            resultBean = new ResultBean();
        }
        // An existing code is kept, so a code already set is not overwritten; only a result
        // without a code gets "-1" and this message.
        if (resultBean.getCode() == null) {
            resultBean.setCode("-1");
            resultBean.setMessage(errorMsg);
        }
        return resultBean;
    }
}
