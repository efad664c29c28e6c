/*
 * Abstract base for a network request model. The constructor stores the parameters, may show a
 * loading dialog on the requesting activity, and registers the model through EventBus.postModel.
 * getApiResponse packages the URL, parameters, cache flag, method and actionId into an
 * AbstractApi. On a response, onSuccess builds a fresh parser from getParserInterface, fills its
 * ResultBean with code and message, posts it on the EventBus, and hands the parsed data to
 * loadData. onError notifies any registered error listener and posts the parser carrying the
 * error. Subclasses supply getApiUrl and getParserInterface.
 */
package commonlibrary.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalleria.library.Activity.SPIBaseActivity;
import com.zalleria.library.bean.ResultBean;

import commonlibrary.ApiRequest.AbstractApi;
import commonlibrary.ApiRequest.IRequestError;
import commonlibrary.ApiRequest.InterfaceApi;
import commonlibrary.ApiRequest.InterfaceRequestError;
import commonlibrary.application.BaseApplication;
import commonlibrary.event.EventBus;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;
import com.android.volley.Cache;
import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;
import com.android.volley.RequestQueue;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络处理
 */
public abstract class AbstractModel<Res extends AbstResponse> implements InterfaceModel {

    private String TAG = AbstractModel.class.getSimpleName();

    public enum HttpError {
        AuthFailureError, NetworkError, ParseError, ServerError, TimeoutError;
    }

    /**
     * Defaults to 1 and reaches AbstractApi through the overridable getMethod. Only the second
     * constructor changes it.
     */
    protected int mMethoid = 1;
    /**
     * 请求参数，可为RequestMap
     */
    protected Object mObj;

    /**
     * 回调接口
     */
    private InterfaceLoadData loadData;
    /**
     * 是否读取缓存
     */
    protected boolean isCache = false;
    /**
     * 回传Acation
     */
    protected int actionId;
    /**
     * Only one of these listeners is set, depending on the constructor. The first constructor
     * registers an IRequestError, the second an InterfaceRequestError. onError calls whichever is
     * non-null.
     */
    private InterfaceRequestError errorListener;
    private IRequestError newErrorListener;
    /**
     * 解析类指针
     */
    public Res res;

    private int ERROR_TIMEOUT;// 超时错误
    private Activity netActivity;

    public Activity getNetActivity() {
        return netActivity;
    }

    /**
     * Shows the dialog only when object is a RequestMap whose activity is an SPIBaseActivity.
     * onSuccess dismisses it on that same activity.
     */
    public AbstractModel(InterfaceLoadData loadData, Object object, int actionId) {
        mObj = object;
        this.actionId = actionId;
        this.loadData = loadData;

        if (object instanceof RequestMap) {
            RequestMap map = (RequestMap) object;
            this.netActivity = map.getNetActivity();
            if (netActivity != null && netActivity instanceof SPIBaseActivity) {
                SPIBaseActivity spiBaseActivity = (SPIBaseActivity) netActivity;
                spiBaseActivity.showDialog(spiBaseActivity, true);
            }
        }

        // 注册回调接口
        if (loadData instanceof IRequestError) {
            setOnReuestErrorListener((IRequestError) loadData);
        }
        // Runs after every field is assigned, so the model is registered fully built.
        postEventModel();
    }

    /**
     * This constructor never sets netActivity, so neither the dialog here nor its dismissal in
     * onSuccess happens.
     */
    public AbstractModel(InterfaceLoadData loadData, Object object, boolean isCache, int mobid, int actionId) {
        this.mObj = object;
        this.isCache = isCache;
        this.mMethoid = mobid;
        this.actionId = actionId;
        this.loadData = loadData;
        // 注册回调接口
        if (loadData instanceof InterfaceRequestError) {
            setOnReuestErrorListener((InterfaceRequestError) loadData);
        }
        postEventModel();
    }

    /**
     * @return the isCache
     */
    public boolean isCache() {
        return isCache;
    }

    /**
     * @param isCache the isCache to set
     */
    public void setIsCache(boolean isCache) {
        this.isCache = isCache;
    }

    @Override
    public commonlibrary.ApiRequest.InterfaceApi getApiResponse() {
        // getMethod is called on mMethoid, so a subclass can remap the stored method value.
        return new AbstractApi(getApiUrl(), mObj, isCache, getMethod(mMethoid), actionId) {
        };
    }

    public int getMethod(int mMethoid) {
        return mMethoid;
    }

    public abstract String getApiUrl();

    @Override
    public Res getParser() {
        return res;
    }

    @Override
    public void onRequest() {

    }

    /**
     * For these actionIds a successful response is not posted on the EventBus, but parsed data is
     * still passed to loadNetData.
     */
    Integer[] noResponse = {632678, 401, 402, 403, 404, 40000};

    @Override
    public void onSuccess(String response, Map headers, String url, int actionId) {

        Log.e("zzzzzzzzzzz", "onSuccess-url--" + url + "--response--" + response);
        // A new parser is created per response, so res reflects only the latest callback.
        res = getParserInterface();

        if (netActivity != null && netActivity instanceof SPIBaseActivity) {
            SPIBaseActivity spiBaseActivity = (SPIBaseActivity) netActivity;
            spiBaseActivity.dismissDialog();
        }
        // Stays "" when the JSON has no code field.
        String ecode = "";
        if (res != null) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    ResultBean mResultBean = new ResultBean();
                    if (obj.has("code")) {
                        mResultBean.setCode(obj.getString("code"));
                        ecode = obj.getString("code");
                    }
                    if (obj.has("message")) {
                        mResultBean.setMessage(obj.getString("message"));
                    }
                    res.setResultBean(mResultBean);
                    // actionId is autoboxed and compared against the Integer list.
                    if (!Arrays.asList(noResponse).contains(actionId)) {
                        EventBus.getDefault().post(res);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body records the error and posts res, then execution still falls
                    // through to the Gson parse below.
                    res.getError(e.toString(), url, actionId);
                    EventBus.getDefault().post(res);
                }

                // 解析数据
                Gson mGson = new Gson();
                Object data = res.parserData(response, mGson);
                // When parserData returns null, nothing is delivered to loadData.
                if (data != null) {


                    // Code "70000" resets user_id to "-1" and prompts a new login instead of
                    // delivering data.
                    if (ecode.equals("70000")) {

                        SharedPreferences preferences = BaseApplication.getMyApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                        // commit() writes synchronously before the toast appears.
                        preferences.edit().putString("user_id", "-1").commit();
                        Toast.makeText(BaseApplication.getMyApplication(), "请重新登录", Toast.LENGTH_SHORT).show();

                    } else {
                        loadData.loadNetData(data, actionId);
                    }

                }
            } else {
                // An empty body records the error on res but does not post it on the EventBus.
                res.getError("数据为空", url, actionId);
            }
        } else {
            new IllegalArgumentException("您还没有实例化解析类");
        }
    }

    /**
     * 绑定EventBus
     */
    public void postEventModel() {
        // Hands this model to the EventBus postModel method at construction time.
        EventBus.getDefault().postModel(this);
    }

    @Override
    public void onError(HttpError errorType, String errorMsg, String url, int actionId) {
        Log.i("zzzzzzzzzzz", "onError-url--" + url + "--errorMsg--" + errorMsg);
        // Listeners run before the error parser is built, so they see the error even when
        // getParserInterface returns null.
        if (errorListener != null) {
            errorListener.onErrorCallBack(errorMsg, url, actionId);
        }
        if (newErrorListener != null) {
            newErrorListener.onErrorCallBack(errorType, errorMsg, url, actionId);
        }
        res = getParserInterface();
        if (res != null) {
            res.getError(errorMsg, url, actionId);
            EventBus.getDefault().post(res);
        }
    }

    private void setOnReuestErrorListener(IRequestError newErrorListener) {
        this.newErrorListener = newErrorListener;
    }

    private void setOnReuestErrorListener(InterfaceRequestError errorListener) {
        this.errorListener = errorListener;
    }

    public abstract Res getParserInterface();

    /**
     * If url is non-empty and the Volley cache holds an entry for it, the cached bytes are parsed
     * with res and delivered through loadNetData, and the method returns true without posting an
     * error. Otherwise the error is recorded on res, res is posted, and the method returns false.
     * res must be non-null on the cache path.
     */
    public boolean justHasCacheData(Res res, String errorMsg, String url, int actionId) {
        boolean flag = false;
        if (!TextUtils.isEmpty(url)) {// 此时若存在缓存，则提示缓存数据
            RequestQueue mqueue = RequestManager.getInstance().getRequestQueue();
            if (mqueue != null) {
                Cache cache = mqueue.getCache();
                if (cache != null) {
                    Cache.Entry entry = cache.get(url);
                    byte[] Datas = entry == null ? null : entry.data;
                    if (Datas != null) {
                        Gson mGson = new Gson();
                        // Bytes are decoded with the platform default charset.
                        String data = new String(Datas);
                        loadData.loadNetData(res.parserData(data, mGson), actionId);
                        flag = true;
                        return flag;
                    }
                }
            }
        }
        if (res != null) {
            res.getError(errorMsg, url, actionId);
            EventBus.getDefault().post(res);
        }
        return flag;
    }
}
