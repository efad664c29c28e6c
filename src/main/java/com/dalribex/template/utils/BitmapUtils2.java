/*
 * Copies a marker bitmap into a new ARGB_8888 bitmap of the same size and writes the count over it
 * in white, centred horizontally. The copy is returned and the input bitmap is only read.
 */
package com.dalribex.template.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.dalribex.template.R;

/*自定义数字地图*/

public class BitmapUtils2 {
    public static Bitmap drawBitmap(Bitmap bitmap, String count, Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, w, h);
        Rect dst = new Rect(0, 0, w, h);
        canvas.drawBitmap(bitmap, src, dst, mPaint);
        String tag = count;
        // The text is centred on x = w/2. Its size equals the y value, which is half the height
        // when count has text and a fifth of it otherwise. The baseline is drawn 10px below y. For
        // example, an 80×60 image with count "3" gets 40px text at x 40 with its baseline at 50.
        int bounds = w / 2;
        int y = h / 5;
        if (!TextUtils.isEmpty(count)) {
            y = h / 2;
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(context.getResources().getColor(R.color.white));
        mPaint.setTextSize(y);
        mPaint.getFontMetrics();
        canvas.drawText(tag, bounds, y + 10, mPaint);
        canvas.save();
        return bmp;
    }
}
