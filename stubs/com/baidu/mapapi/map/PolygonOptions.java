// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PolygonOptions. A polygon of fewer than
// three points is kept but draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {

    private List<LatLng> points = new ArrayList<>();
    private int fillColor = 0xFF000000;
    private Stroke stroke = new Stroke(5, 0xFF000000);

    public PolygonOptions() {
    }

    /**
     * The SDK throws on a null list or on fewer than three points; here both pass, with null
     * entries skipped.
     */
    public PolygonOptions points(List<LatLng> points) {
        this.points = new ArrayList<>();
        if (points != null) {
            for (LatLng p : points) {
                if (p != null) {
                    this.points.add(p);
                }
            }
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polygon(points, fillColor, stroke);
    }
}
