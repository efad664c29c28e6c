/*
 * Plain mutable pair of city id and name strings, filled by its setters; both start as null.
 */
package com.dalribex.template.bean;

/**
 * 当前选择的城市，由 UserData.saveCity 保存
 */
public class ShareCityBean {
    /**
     * The id is kept as a string, so compare it with equals rather than with ==.
     */
    private String cityId;
    private String cityName;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
