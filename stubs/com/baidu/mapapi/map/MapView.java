// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapView: a plain FrameLayout that owns
// one BaiduMap and draws it (a plain background, the overlays, the my-location layer, the info
// window and a scale bar; there are no map tiles). A tap reaches the map's marker or map click
// listener; a drag pans the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private static final int BACKGROUND_COLOR = 0xFFF2EFE9;
    private static final int MY_LOCATION_COLOR = 0xFF1E88E5;
    /** 比例尺的高度和最长长度（dp） */
    private static final int SCALE_HEIGHT_DP = 24;
    private static final int SCALE_MAX_WIDTH_DP = 80;
    private static final int[] SCALE_STEPS = {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000,
            50000, 100000, 200000, 500000, 1000000};

    private static boolean sMapCustomEnable;

    private final BaiduMap baiduMap;
    private final int touchSlop;
    /**
     * The flag is stored but this stub draws no zoom controls, whereas the Baidu SDK's MapView
     * shows zoom buttons until showZoomControls(false) hides them.
     */
    private boolean zoomControlsShown = true;
    /**
     * The position is stored but this stub never draws a logo, whereas the Baidu SDK's MapView
     * draws its logo at the chosen position.
     */
    private LogoPosition logoPosition = LogoPosition.logoPostionRightBottom;
    private Point scaleControlPosition;
    private View infoWindowView;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private MapStatus dragStartStatus;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        baiduMap = new BaiduMap(this);
    }

    /** 是否使用个性化地图样式（这里没有底图，样式不影响绘制） */
    public static void setMapCustomEnable(boolean enable) {
        sMapCustomEnable = enable;
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void setLogoPosition(LogoPosition position) {
        if (position != null) {
            logoPosition = position;
        }
    }

    public int getScaleControlViewHeight() {
        return (int) (SCALE_HEIGHT_DP * getDensity() + 0.5f);
    }

    /** 比例尺左上角在地图视图中的位置 */
    public void setScaleControlPosition(Point position) {
        scaleControlPosition = position;
        invalidate();
    }

    public void onResume() {
        // 没有渲染线程需要恢复
    }

    public void onPause() {
        // 没有渲染线程需要暂停
    }

    public void onDestroy() {
        baiduMap.destroy();
    }

    // ---- 尺寸：还没布局时按屏幕大小算 ----

    int getMapWidth() {
        int w = getWidth();
        return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
    }

    int getMapHeight() {
        int h = getHeight();
        return h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
    }

    float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    void onMapStatusChanged() {
        if (infoWindowView != null) {
            requestLayout();
        }
        invalidate();
    }

    // ---- 信息窗 ----

    void showInfoWindowView(View view) {
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        infoWindowView = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeInfoWindowView(View view) {
        if (infoWindowView == view) {
            infoWindowView = null;
        }
        removeView(view);
    }

    Rect getInfoWindowBitmapBounds(InfoWindow window, Projection projection) {
        Bitmap bitmap = window.bitmapDescriptor != null ? window.bitmapDescriptor.getBitmap(getContext()) : null;
        if (bitmap == null || window.position == null) {
            return null;
        }
        Point p = projection.toScreenLocation(window.position);
        int left = p.x - bitmap.getWidth() / 2;
        int bottom = p.y + window.yOffset;
        return new Rect(left, bottom - bitmap.getHeight(), left + bitmap.getWidth(), bottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = baiduMap.getInfoWindow();
        if (infoWindowView != null && window != null && window.position != null) {
            Point p = baiduMap.getProjection().toScreenLocation(window.position);
            int w = infoWindowView.getMeasuredWidth();
            int h = infoWindowView.getMeasuredHeight();
            int l = p.x - w / 2;
            int b = p.y + window.yOffset;
            infoWindowView.layout(l, b - h, l + w, b);
        }
    }

    // ---- 绘制 ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND_COLOR);
        Projection projection = baiduMap.getProjection();
        Context context = getContext();
        // 面和线在下，标记在上
        for (Overlay overlay : baiduMap.getOverlays()) {
            if (!(overlay instanceof Marker)) {
                overlay.draw(canvas, projection, context);
            }
        }
        drawMyLocation(canvas, projection);
        for (Overlay overlay : baiduMap.getOverlays()) {
            if (overlay instanceof Marker) {
                overlay.draw(canvas, projection, context);
            }
        }
        InfoWindow window = baiduMap.getInfoWindow();
        if (window != null && window.bitmapDescriptor != null) {
            Rect r = getInfoWindowBitmapBounds(window, projection);
            if (r != null) {
                canvas.drawBitmap(window.bitmapDescriptor.getBitmap(context), r.left, r.top, null);
            }
        }
        drawScale(canvas, projection);
    }

    private void drawMyLocation(Canvas canvas, Projection projection) {
        MyLocationData data = baiduMap.getMyLocationData();
        if (!baiduMap.isMyLocationEnabled() || data == null) {
            return;
        }
        MyLocationConfiguration config = baiduMap.getMyLocationConfiguration();
        Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (data.accuracy > 0) {
            float r = (float) (data.accuracy / projection.metersPerPixel(data.latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(config != null ? config.accuracyCircleFillColor : 0x301E88E5);
            canvas.drawCircle(p.x, p.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(config != null ? config.accuracyCircleStrokeColor : 0x801E88E5);
            canvas.drawCircle(p.x, p.y, r, paint);
        }
        Bitmap icon = config != null && config.customMarker != null ? config.customMarker.getBitmap(getContext()) : null;
        boolean rotate = config != null && config.enableDirection;
        canvas.save();
        if (rotate) {
            canvas.rotate(data.direction, p.x, p.y);
        }
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
        } else {
            float r = 8 * getDensity();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, r + 2 * getDensity(), paint);
            paint.setColor(MY_LOCATION_COLOR);
            canvas.drawCircle(p.x, p.y, r, paint);
        }
        canvas.restore();
    }

    /** 比例尺：不超过 80dp 的最长整数距离 */
    private void drawScale(Canvas canvas, Projection projection) {
        float density = getDensity();
        double metersPerPixel = projection.metersPerPixel(baiduMap.getMapStatus().target.latitude);
        int meters = SCALE_STEPS[0];
        for (int step : SCALE_STEPS) {
            if (step / metersPerPixel <= SCALE_MAX_WIDTH_DP * density) {
                meters = step;
            }
        }
        float length = (float) (meters / metersPerPixel);
        int height = getScaleControlViewHeight();
        float x = scaleControlPosition != null ? scaleControlPosition.x : 10 * density;
        float y = scaleControlPosition != null ? scaleControlPosition.y : getMapHeight() - height - 10 * density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF333333);
        paint.setTextSize(11 * density);
        String label = meters >= 1000 ? (meters / 1000) + "公里" : meters + "米";
        canvas.drawText(label, x, y + height / 2f, paint);
        paint.setStrokeWidth(2 * density);
        float lineY = y + height - 3 * density;
        canvas.drawLine(x, lineY, x + length, lineY, paint);
    }

    // ---- 触摸：点击与拖动 ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger tap and drag are handled here, and any other action, such as a second
        // finger going down, falls through to FrameLayout. So this stub has no pinch zoom, whereas
        // the Baidu SDK's MapView zooms on a pinch gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                dragStartStatus = baiduMap.getMapStatus();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    baiduMap.panBy((int) (event.getX() - lastX), (int) (event.getY() - lastY));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    baiduMap.finishPan(dragStartStatus);
                } else {
                    baiduMap.onTap((int) event.getX(), (int) event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    baiduMap.finishPan(dragStartStatus);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
