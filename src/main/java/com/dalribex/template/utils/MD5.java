package com.dalribex.template.utils;

import com.zalleria.library.IConfig;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import commonlibrary.volley.RequestMap;

/**
 * 请求签名：接口路径加上已放入的参数（按键排序）和签名密钥，取 MD5。
 */
public class MD5 {

    public static String getToken(String apiPath, RequestMap map) {
        StringBuilder source = new StringBuilder(apiPath);
        for (Map.Entry<String, String> entry : new TreeMap<>(map.getUrlParams()).entrySet()) {
            source.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        source.append(IConfig.SING_KEY);
        return md5(source.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
