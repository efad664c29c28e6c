// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation: one location fix. A
// failed fix has latitude and longitude Double.MIN_VALUE, as the real SDK reports it.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final Address address;

    BDLocation(double latitude, double longitude, float radius, float direction, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.address = address != null ? address : new Address(null, null);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 定位精度半径（米） */
    public float getRadius() {
        return radius;
    }

    /** 方向，顺时针 0-360 度 */
    public float getDirection() {
        return direction;
    }

    public String getCity() {
        return address.city;
    }

    /** 地址信息，从不为 null；没有地址时各字段为 null */
    public Address getAddress() {
        return address;
    }
}
