/*
 * Records the running instance in onCreate so static library code can reach an application
 * Context. getMyApplication returns null before onCreate has run.
 */
package commonlibrary.application;

import android.app.Application;

/**
 * 应用基类：保存应用实例，供库中没有Context的地方使用。
 */
public class BaseApplication extends Application {

    /**
     * 测试环境标志，AbstractApi.getUrl 读取。
     */
    public static boolean isTest = false;

    private static BaseApplication myApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
    }

    public static BaseApplication getMyApplication() {
        return myApplication;
    }
}
