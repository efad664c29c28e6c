/*
 * Mutable holder that pairs a Baidu map Marker with its area's name, position text, coordinates
 * and the full data object for that area. Setters fill it in any order, and readers get back the
 * same Marker reference and bean that were stored.
 */
package com.dalribex.template.bean;

import com.baidu.mapapi.map.Marker;

/**
 * 地图上的还车区域标记及其区域信息
 */
public class ReturnMakerBean {
    /**
     * Holding the Marker object itself lets code that has this holder reach the overlay on the
     * map.
     */
    private Marker marker;
    private String id;
    private String name;
    private String position;
    private double latitude;
    private double longitude;
    /**
     * The area's full record; it stays null until setBean is called.
     */
    private GetReturnCarInfoParBean.DataBean bean;

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public GetReturnCarInfoParBean.DataBean getBean() {
        return bean;
    }

    public void setBean(GetReturnCarInfoParBean.DataBean bean) {
        this.bean = bean;
    }
}
