/*
 * Holds two public, non-final startup values that other code may reassign.
 */
package com.zalleria.library;

/**
 * 配置
 */

public class Config {
    //启动参数
    public static String URL = "http://api.carshare.example";
    public static String APP_ID = "YOUR_WX_APP_ID";
}
