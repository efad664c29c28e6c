// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Marker: an icon at a point, its bottom
// centre on the point. A tap on the icon reaches BaiduMap.OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    /** 没有图标时画的默认标记的直径（dp） */
    private static final int DEFAULT_SIZE_DP = 24;

    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /** 图标在地图视图上占的区域 */
    Rect getBounds(Projection projection, Context context) {
        Point p = projection.toScreenLocation(position);
        Bitmap bitmap = icon != null ? icon.getBitmap(context) : null;
        int w;
        int h;
        if (bitmap != null) {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        } else {
            w = h = (int) (DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density);
        }
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    @Override
    void draw(Canvas canvas, Projection projection, Context context) {
        Rect r = getBounds(projection, context);
        Bitmap bitmap = icon != null ? icon.getBitmap(context) : null;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, r.left, r.top, paint);
        } else {
            paint.setColor(0xFFE53935);
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, paint);
        }
    }
}
