/*
 * Pairs a picked picture's Bitmap with the relative path the upload returns; imgUrl stays null
 * until setImgUrl is called.
 */
package com.dalribex.template.bean;

import android.graphics.Bitmap;

/**
 * 反馈图片：本地图片及上传后的相对路径
 */
public class CarBitmapBean {
    private Bitmap imgBit;
    private String imgUrl;

    public Bitmap getImgBit() {
        return imgBit;
    }

    public void setImgBit(Bitmap imgBit) {
        this.imgBit = imgBit;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
