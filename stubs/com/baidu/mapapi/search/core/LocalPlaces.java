// Part of the Baidu SDK stand-in (not an SDK class): the small place list that the stand-in's
// reverse geocoding, POI search and location address answer from, in bd09ll coordinates.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LocalPlaces {

    /** 最近地点超过这个距离（米）时，认为该位置不在地点表覆盖的范围内 */
    public static final double MAX_NEAREST_DISTANCE = 50000;

    public static final class Place {
        public final String name;
        public final String province;
        public final String city;
        public final String district;
        /** 街道门牌，如“延安路258号” */
        public final String street;
        public final LatLng location;

        Place(String name, String province, String city, String district, String street, double lat, double lng) {
            this.name = name;
            this.province = province;
            this.city = city;
            this.district = district;
            this.street = street;
            this.location = new LatLng(lat, lng);
        }

        /** 城市内的地址，如“杭州市上城区延安路258号” */
        public String getAddress() {
            return city + district + street;
        }

        /** 完整地址，如“浙江省杭州市上城区延安路258号”（直辖市不重复省名） */
        public String getFullAddress() {
            return (province.equals(city) ? "" : province) + getAddress();
        }
    }

    private static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Place("武林广场", "浙江省", "杭州市", "拱墅区", "武林广场1号", 30.2770, 120.1700),
            new Place("杭州大厦", "浙江省", "杭州市", "拱墅区", "武林广场21号", 30.2790, 120.1660),
            new Place("西湖文化广场", "浙江省", "杭州市", "拱墅区", "中山北路西湖文化广场", 30.2822, 120.1720),
            new Place("浙江省人民医院", "浙江省", "杭州市", "拱墅区", "上塘路158号", 30.2900, 120.1640),
            new Place("湖滨银泰in77", "浙江省", "杭州市", "上城区", "延安路258号", 30.2618, 120.1700),
            new Place("浙大一院庆春院区", "浙江省", "杭州市", "上城区", "庆春路79号", 30.2600, 120.1820),
            new Place("南宋御街", "浙江省", "杭州市", "上城区", "中山中路", 30.2500, 120.1760),
            new Place("吴山广场", "浙江省", "杭州市", "上城区", "延安南路吴山广场", 30.2470, 120.1720),
            new Place("杭州火车站", "浙江省", "杭州市", "上城区", "环城东路1号", 30.2490, 120.1890),
            new Place("断桥残雪", "浙江省", "杭州市", "西湖区", "北山街断桥", 30.2640, 120.1580),
            new Place("杭州少年宫", "浙江省", "杭州市", "西湖区", "北山街42号", 30.2668, 120.1540),
            new Place("黄龙体育中心", "浙江省", "杭州市", "西湖区", "黄龙路1号", 30.2730, 120.1380),
            new Place("浙江大学玉泉校区", "浙江省", "杭州市", "西湖区", "浙大路38号", 30.2705, 120.1300),
            new Place("杭州植物园", "浙江省", "杭州市", "西湖区", "桃源岭1号", 30.2600, 120.1260),
            new Place("人民广场", "上海市", "上海市", "黄浦区", "人民大道200号", 31.2370, 121.4820),
            new Place("外滩", "上海市", "上海市", "黄浦区", "中山东一路", 31.2450, 121.4970),
            new Place("上海火车站", "上海市", "上海市", "静安区", "秣陵路303号", 31.2560, 121.4620)
    ));

    private LocalPlaces() {
    }

    public static List<Place> all() {
        return PLACES;
    }

    /**
     * 离 point 最近的地点；point 为空或最近的地点也超过 {@link #MAX_NEAREST_DISTANCE} 时返回 null。
     */
    public static Place nearest(LatLng point) {
        if (point == null) {
            return null;
        }
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : PLACES) {
            double d = DistanceUtil.getDistance(point, place.location);
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return bestDistance <= MAX_NEAREST_DISTANCE ? best : null;
    }

    /**
     * 城市内名称或地址含关键字的地点，按地点表顺序。城市名可以不带“市”。
     */
    public static List<Place> search(String city, String keyword) {
        List<Place> result = new ArrayList<>();
        if (city == null || keyword == null) {
            return result;
        }
        String c = city.trim();
        String k = keyword.trim().toLowerCase();
        if (c.length() == 0 || k.length() == 0) {
            return result;
        }
        for (Place place : PLACES) {
            boolean sameCity = place.city.equals(c) || place.city.equals(c + "市");
            if (sameCity && (place.name.toLowerCase().contains(k) || place.getAddress().toLowerCase().contains(k))) {
                result.add(place);
            }
        }
        return result;
    }
}
