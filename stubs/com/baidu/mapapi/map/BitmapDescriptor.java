// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptor: the image of a marker,
// an info window or the my-location icon, from a bitmap or from a drawable resource (loaded when
// first drawn, with the map view's context).
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    /** 资源没有固有尺寸时使用的边长（dp） */
    private static final int FALLBACK_SIZE_DP = 24;

    private Bitmap bitmap;
    private int resId;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** 另一份引用同一图像的描述，供覆盖物保留 */
    BitmapDescriptor copy() {
        BitmapDescriptor copy = new BitmapDescriptor(bitmap);
        copy.resId = resId;
        return copy;
    }

    /**
     * 释放这份描述对图像的引用。已经用它添加到地图上的覆盖物各自保留引用，不受影响；
     * 图像在没有引用后由虚拟机回收。
     */
    public void recycle() {
        // Only the references are dropped and the bitmap itself is not recycled, unlike the SDK,
        // whose recycle frees the bitmap.
        bitmap = null;
        resId = 0;
    }

    Bitmap getBitmap(Context context) {
        if ((bitmap == null || bitmap.isRecycled()) && resId != 0 && context != null) {
            bitmap = load(context, resId);
        }
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    private static Bitmap load(Context context, int resId) {
        Drawable drawable;
        try {
            drawable = context.getResources().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int fallback = (int) (FALLBACK_SIZE_DP * context.getResources().getDisplayMetrics().density);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
