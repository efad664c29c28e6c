/*
 * Subclass of the PhotoView library view that adds no behavior; each constructor only forwards its
 * arguments to the library superclass.
 */
package com.zalleria.library.view.gesture;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可双击、双指缩放和拖动查看的图片控件，缩放手势由 PhotoView 库（uk.co.senab.photoview）完成。
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
