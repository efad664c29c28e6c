/*
 * Shared app-wide constants: ids, service addresses, direction and rental type codes, and a
 * signing key. Interface fields are implicitly public static final and are set when IConfig is
 * first initialized. CLIENT_ID becomes "1217". cid joins "400" with the app version code read
 * through BaseApplication.getMyApplication() at that moment, so version code 5 gives "4005".
 */
package com.zalleria.library;

import com.zalleria.library.utils.DeviceUtils;

import commonlibrary.application.BaseApplication;

public interface IConfig {
    /**
     * 应用id
     */
    public String APP_ID = "217";

    /**
     * 应用编号
     */
    public String CLIENT_ID = "1" + APP_ID;

    public String PARENT_ID = "YOUR_PARENT_ID";

    /**
     * 分享地地址
     *
     * @method registerRC
     * @controller phone
     */
    public String URL_SHARE = "http://portal.example/wap/phone/login/do.jsp?method=registerRC&recommendCode=";
    /**
     * 打点地址
     */
    public String STATISTICS_URL = "http://portal.example/";

    /**
     * 获取应用在被管平台的注册id
     *
     */
    public String clientId = "YOUR_CLIENT_ID";
    //平台版本号
    public String cid = "400" + DeviceUtils.getCurrentAppVersionCode(BaseApplication.getMyApplication());

    //飞出
    public String FLY_OUT = "0";

    //飞入
    public String FLY_ARRIVE = "1";

    //飞车租车类型
    public String REATAL_FLY_CAR_TYPE = "1";

    //周租车类型
    public String REATAL_WEEK_CAR_TYPE = "2";

    //商务车类型
    public String REATAL_BUINESS_WEEK_TYPE = "1";

    //商务车类型
    public String REATAL_SUPTER_WEEK_TYPE = "0";

    /**
     * 微信信息
     */
    static class WXData {
        /**
         * As a field of a nested class rather than the interface, this is not final and can be
         * assigned at runtime.
         */
        public static String WX_APP_ID = "";
    }

    ;

    /**
     * 日志上传地址
     */
    public String UP_LOAD_LOG_URL = "http://203.0.113.10:8805/ErrorReport.ashx";
    //秘钥
    public String SING_KEY = "YOUR_SIGN_KEY";
}
