/*
 * Holds one request's relative path, parameter object, cache flag, method code and action ID, and
 * returns them through the InterfaceApi getters; getUrl also rewrites shared static state on every
 * call.
 */
package commonlibrary.ApiRequest;

import commonlibrary.application.BaseApplication;

/**
 * 请求描述的基类：保存接口路径、参数、缓存标志、请求方式和动作ID。
 */
public abstract class AbstractApi implements InterfaceApi<Object>
{
    public static boolean isTest = false;

    // 真实服务
    public static String IMAGE_URL = getSerurl("http://app.example") + "/";
    // 测试
    private static String TEST_IMAGE_URL = "http://app.example/";



    /**
     * These defaults never survive, because the only constructor overwrites them.
     */
    protected int mMethoid = 1;
    protected boolean isCache = true;
    protected String mUrl;
    protected Object mObj;
    protected int actionId;
    public AbstractApi(String url, Object object, boolean isCache,int method,int actionId) {
        this.mUrl = url;
        this.mObj = object;

        this.isCache = isCache;
        this.mMethoid = method;
        this.actionId =actionId;
    }

    @Override
    public String getUrl() {
        // Copies the application flag on each call, and because IMAGE_URL is static, its reset
        // affects every instance and every later reader.
        isTest = BaseApplication.isTest;
        if (isTest) {
            IMAGE_URL = TEST_IMAGE_URL;
            return getSerurl("https://app.example") + mUrl;
        } else {
            IMAGE_URL = getSerurl("http://app.example") + "/";
            return getSerurl("https://app.example") + mUrl;
        }
    }

    /**
     * The server base: the "app.server" setting (a system property) when it is given, else url.
     */
    public static String getSerurl(String url) {
        return System.getProperty("app.server", url);
    }

    @Override
    public boolean isCache() {
        return isCache;
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    @Override
    public int getMethod() {
        return mMethoid;
    }

    @Override
    public Object getParam()
    {
        return mObj;
    }


}
