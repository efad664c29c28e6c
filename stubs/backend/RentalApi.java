/*
 * Stand-in for the app's REST backend: rental endpoints (cities, parks, return areas, cars to rent,
 * adverts, order submission and order lists), computed from the stand-in's state.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.FAIL;
import static backend.BackendServer.fail;
import static backend.BackendServer.money;
import static backend.BackendServer.number;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.unknownCustomer;

/**
 * 租车相关接口：城市、网点、还车区域、可租车辆、广告、下单与订单列表。
 */
public class RentalApi {

    /** 城市未开通服务（首页据此清空当前城市）。 */
    static final String CITY_NOT_SERVED = "10006";
    /** 下单：余额不足、不能下单（未认证、已有订单、车辆已被租）、未交保证金。 */
    static final String LOW_BALANCE = "10005";
    static final String ORDER_FORBIDDEN = "10007";
    static final String NO_DEPOSIT = "10008";

    private final BackendState state;

    private RentalApi(BackendState state) {
        this.state = state;
    }

    public static void register(BackendServer server) {
        final RentalApi api = new RentalApi(server.getState());
        server.route("/city/getAllCity", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.getAllCity();
            }
        });
        server.route("/city/gpsCity", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.gpsCity(request);
            }
        });
        server.route("/carRental/findParksByLnglat", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.findParksByLnglat(request);
            }
        });
        server.route("/carRental/openPark", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.openPark(request);
            }
        });
        server.route("/carRental/findParkinglot2", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.findParkinglot(request);
            }
        });
        server.route("/carRental/navPosition", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.navPosition(request);
            }
        });
        server.route("/carRental/navReturnPosition", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.navReturnPosition(request);
            }
        });
        server.route("/vehicle/canRentCarList2", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.canRentCarList(request);
            }
        });
        server.route("/vehicle/canRentCars2", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.canRentCars(request);
            }
        });
        server.route("/advertisement/advertisementList", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.advertisementList(request);
            }
        });
        server.route("/order/getOrderList", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.getOrderList(request);
            }
        });
        server.route("/order/submitNewOrder", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.submitNewOrder(request);
            }
        });
    }

    // ---------------------------------------------------------------- cities

    Object getAllCity() {
        List<Object> list = new ArrayList<>();
        for (BackendState.City city : state.cities) {
            list.add(obj("id", city.id, "cityName", city.cityName));
        }
        return ok(obj("list", list));
    }

    /** 按位置找所在的开通城市；不在任何开通城市范围内时为 10006。 */
    Object gpsCity(BackendServer.Request request) {
        double lat = Geo.parse(request.param("lat"));
        double lng = Geo.parse(request.param("lng"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return fail(FAIL, "缺少定位信息");
        }
        BackendState.City city = state.cityAt(lat, lng);
        if (city == null) {
            return fail(CITY_NOT_SERVED, "当前城市暂未开通服务");
        }
        return ok(obj("id", city.id, "cityName", city.cityName));
    }

    /** cityId 对应的城市；不给时取 lat/lng 所在的城市。 */
    private BackendState.City cityOf(BackendServer.Request request, String latKey, String lngKey) {
        if (request.has("cityId")) {
            return state.city(request.param("cityId"));
        }
        double lat = Geo.parse(request.param(latKey));
        double lng = Geo.parse(request.param(lngKey));
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : state.cityAt(lat, lng);
    }

    // ---------------------------------------------------------------- parks

    /** 离某点最近的网点（按距离，num 个），带各网点可租车辆数。 */
    Object findParksByLnglat(BackendServer.Request request) {
        BackendState.City city = cityOf(request, "lat", "lng");
        if (city == null) {
            return fail(CITY_NOT_SERVED, "该城市暂未开通服务");
        }
        final double lat = Geo.parse(request.param("lat"));
        final double lng = Geo.parse(request.param("lng"));
        List<BackendState.Park> parks = parksOf(city.id);
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            sortByDistance(parks, lat, lng);
        }
        int num = request.paramInt("num", 0);
        if (num > 0 && parks.size() > num) {
            parks = parks.subList(0, num);
        }
        List<Object> list = new ArrayList<>();
        for (BackendState.Park park : parks) {
            Map<String, Object> item = parkItem(park);
            if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                item.put("distance", number(Math.round(Geo.distance(lat, lng, park.latitude, park.longitude))));
            }
            list.add(item);
        }
        return ok(list);
    }

    /** 城市里开放的某类网点（orderType 与网点类型 parktype 相同；0 为分时租赁）。 */
    Object openPark(BackendServer.Request request) {
        BackendState.City city = state.city(request.param("cityId"));
        if (city == null) {
            return fail(CITY_NOT_SERVED, "该城市暂未开通服务");
        }
        int orderType = request.paramInt("orderType", 0);
        List<Object> list = new ArrayList<>();
        for (BackendState.Park park : parksOf(city.id)) {
            if (park.parktype == orderType) {
                list.add(parkItem(park));
            }
        }
        return ok(list);
    }

    private Map<String, Object> parkItem(BackendState.Park park) {
        return obj(
                "id", park.id,
                "name", park.name,
                "parkLatitude", String.valueOf(park.latitude),
                "parkLongitude", String.valueOf(park.longitude),
                "detailLocation", park.address,
                "vehicleNum", String.valueOf(state.rentableCount(park.id)));
    }

    private List<BackendState.Park> parksOf(String cityId) {
        List<BackendState.Park> parks = new ArrayList<>();
        for (BackendState.Park park : state.parks) {
            if (park.cityId.equals(cityId)) {
                parks.add(park);
            }
        }
        return parks;
    }

    private static void sortByDistance(List<BackendState.Park> parks, final double lat, final double lng) {
        Collections.sort(parks, new Comparator<BackendState.Park>() {
            public int compare(BackendState.Park a, BackendState.Park b) {
                return Double.compare(Geo.distance(lat, lng, a.latitude, a.longitude),
                        Geo.distance(lat, lng, b.latitude, b.longitude));
            }
        });
    }

    // ---------------------------------------------------------------- return areas

    /** 城市的还车区域（App 在地图上画出）：圆形给中心和半径，多边形给顶点。 */
    Object findParkinglot(BackendServer.Request request) {
        BackendState.City city = state.city(request.param("cityId"));
        if (city == null) {
            return fail(CITY_NOT_SERVED, "该城市暂未开通服务");
        }
        List<Object> locations = new ArrayList<>();
        for (BackendState.ReturnArea area : state.returnAreas) {
            if (area.cityId.equals(city.id)) {
                locations.add(obj(
                        "id", area.id,
                        "name", area.name,
                        "parktype", area.parktype,
                        "latitude", String.valueOf(area.latitude),
                        "longitude", String.valueOf(area.longitude),
                        "radius", number(area.radius),
                        "carRangelist", areaPoints(area)));
            }
        }
        Map<String, Object> reply = BackendServer.success("成功");
        reply.put("parkLocations", locations);
        return reply;
    }

    /** 区域的点：多边形为顶点；圆形为圆心一个点（App 以第一个点为圆心、radius 为半径画圆）。 */
    private static List<Object> areaPoints(BackendState.ReturnArea area) {
        if (area.parktype != 1) {
            return points(area.points);
        }
        BackendState.Point centre = new BackendState.Point();
        centre.latitude = area.latitude;
        centre.longitude = area.longitude;
        return points(Collections.singletonList(centre));
    }

    private static List<Object> points(List<BackendState.Point> points) {
        List<Object> list = new ArrayList<>();
        for (BackendState.Point point : points) {
            list.add(obj("latitude", String.valueOf(point.latitude), "longitude", String.valueOf(point.longitude)));
        }
        return list;
    }

    /** 车辆的位置（车载定位 vlat/vlng，手机上报 mlat/mlng）和它所在网点的还车区域。 */
    Object navPosition(BackendServer.Request request) {
        BackendState.Car car = state.car(request.param("vehicleId"));
        if (car == null) {
            return fail(FAIL, "车辆不存在");
        }
        BackendState.Park park = car.parkId == null ? null : state.park(car.parkId);
        Map<String, Object> data = obj(
                "name", park != null ? park.name : car.plateNumber,
                "address", park != null ? park.address : "",
                "vlat", String.valueOf(car.latitude),
                "vlng", String.valueOf(car.longitude),
                "mlat", car.mlat == null ? "" : car.mlat,
                "mlng", car.mlng == null ? "" : car.mlng,
                "msource", car.msource);
        BackendState.ReturnArea area = areaOf(car);
        if (area != null) {
            data.put("parktype", String.valueOf(area.parktype));
            data.put("latitude", String.valueOf(area.latitude));
            data.put("longitude", String.valueOf(area.longitude));
            data.put("radius", number(area.radius));
            data.put("list", areaPoints(area));
        }
        return ok(data);
    }

    /** 车辆所在的还车区域：属于它所在网点的，或包含它位置的。 */
    private BackendState.ReturnArea areaOf(BackendState.Car car) {
        for (BackendState.ReturnArea area : state.returnAreas) {
            if (area.parkId != null && area.parkId.equals(car.parkId)) {
                return area;
            }
        }
        for (BackendState.ReturnArea area : state.returnAreas) {
            if (area.contains(car.latitude, car.longitude)) {
                return area;
            }
        }
        return null;
    }

    /**
     * 还车网点：车辆所在城市的还车区域，按离还车位置（mlat/mlng，没有时为车辆位置）由近到远，
     * isInside 表示该位置在区域内（圆按半径，多边形按顶点）。
     */
    Object navReturnPosition(BackendServer.Request request) {
        BackendState.Car car = state.car(request.param("vehicleId"));
        if (car == null) {
            return fail(FAIL, "车辆不存在");
        }
        double lat = Geo.parse(request.param("mlat"));
        double lng = Geo.parse(request.param("mlng"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            lat = car.latitude;
            lng = car.longitude;
        }
        final double fromLat = lat;
        final double fromLng = lng;
        List<BackendState.ReturnArea> areas = new ArrayList<>();
        for (BackendState.ReturnArea area : state.returnAreas) {
            if (area.cityId.equals(car.cityId)) {
                areas.add(area);
            }
        }
        Collections.sort(areas, new Comparator<BackendState.ReturnArea>() {
            public int compare(BackendState.ReturnArea a, BackendState.ReturnArea b) {
                return Double.compare(Geo.distance(fromLat, fromLng, a.latitude, a.longitude),
                        Geo.distance(fromLat, fromLng, b.latitude, b.longitude));
            }
        });
        List<Object> list = new ArrayList<>();
        for (BackendState.ReturnArea area : areas) {
            list.add(obj(
                    "id", area.id,
                    "parkinglotId", area.parkId,
                    "name", area.name,
                    "position", area.position,
                    "business", area.business,
                    "branchMessage", area.branchMessage,
                    "latitude", String.valueOf(area.latitude),
                    "longitude", String.valueOf(area.longitude),
                    "vlat", area.latitude,
                    "vlng", area.longitude,
                    "distance", (double) Math.round(Geo.distance(fromLat, fromLng, area.latitude, area.longitude)),
                    "isInside", area.contains(fromLat, fromLng),
                    "pic1", area.pic1,
                    "pic2", area.pic2,
                    "pic3", area.pic3));
        }
        return ok(list);
    }

    // ---------------------------------------------------------------- cars

    /**
     * 可租车辆：按车辆 id、网点（branchId / parkId）或整个城市；给了 latitude/longitude 时由近到远。
     * 带 customerId 时 isCanOrder 说明该客户现在能否下单。
     */
    Object canRentCarList(BackendServer.Request request) {
        List<BackendState.Car> cars = new ArrayList<>();
        String carId = request.param("id");
        String parkId = request.has("branchId") ? request.param("branchId") : request.param("parkId");
        if (!carId.isEmpty()) {
            BackendState.Car car = state.car(carId);
            if (car != null && state.isRentable(car)) {
                cars.add(car);
            }
        } else {
            BackendState.City city = state.city(request.param("cityId"));
            if (city == null) {
                return fail(CITY_NOT_SERVED, "该城市暂未开通服务");
            }
            for (BackendState.Car car : state.cars) {
                if (car.cityId.equals(city.id) && state.isRentable(car)
                        && (parkId.isEmpty() || parkId.equals(car.parkId))) {
                    cars.add(car);
                }
            }
        }
        final double lat = Geo.parse(request.param("latitude"));
        final double lng = Geo.parse(request.param("longitude"));
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            Collections.sort(cars, new Comparator<BackendState.Car>() {
                public int compare(BackendState.Car a, BackendState.Car b) {
                    return Double.compare(Geo.distance(lat, lng, a.latitude, a.longitude),
                            Geo.distance(lat, lng, b.latitude, b.longitude));
                }
            });
        }
        List<Object> list = new ArrayList<>();
        for (BackendState.Car car : cars) {
            list.add(carItem(car, request));
        }
        String canOrder = cars.isEmpty() ? "0" : "1";
        if (request.has("customerId")) {
            BackendState.Customer customer = state.customer(request.param("customerId"));
            if (customer == null) {
                return unknownCustomer();
            }
            if (orderRefusal(customer, false) != null) {
                canOrder = "0";
            }
        }
        return ok(obj("isCanOrder", canOrder, "list", list));
    }

    private Map<String, Object> carItem(BackendState.Car car, BackendServer.Request request) {
        BackendState.Park park = car.parkId == null ? null : state.park(car.parkId);
        List<Object> insuranceList = new ArrayList<>();
        List<Object> serviceList = new ArrayList<>();
        for (BackendState.Insurance insurance : state.insurances) {
            Map<String, Object> item = obj(
                    "id", insurance.id,
                    "insuranceName", insurance.insuranceName,
                    "insuranceMoney", insurance.insuranceMoney,
                    "chargingMode", insurance.chargingMode,
                    "isShowInApp", insurance.isShowInApp,
                    "insuranceUrl", CustomerApi.absolute(request, insurance.insuranceUrl));
            if ("compulsory".equals(insurance.kind)) {
                insuranceList.add(item);
            } else {
                serviceList.add(item);
            }
        }
        return obj(
                "id", car.id,
                "carNum", car.plateNumber,
                "categoryName", car.categoryName,
                "categoryImg", car.categoryImg,
                "carLife", String.valueOf(car.carLife),
                "carColor", car.carColor,
                "latitude", String.valueOf(car.latitude),
                "longitude", String.valueOf(car.longitude),
                "carAddress", park != null ? park.address : "",
                "branchPosition", park != null ? park.name : "",
                "branchAddress", park != null ? park.address : "",
                "returnImg1", car.returnImg1,
                "returnImg2", car.returnImg2,
                "vehiclePositionImgUrl", car.vehiclePositionImgUrl,
                "pic1", car.pic1,
                "pic2", car.pic2,
                "pic3", car.pic3,
                "price", number(Math.round(car.minutePrice * 30 * 100) / 100.0),
                "minutePrice", number(car.minutePrice),
                "kmsPrice", number(car.kmsPrice),
                "isOpenEvent", car.isOpenEvent,
                "eventName", car.eventName,
                "discountMinutePrice", number(car.discountMinutePrice),
                "discountKmsPrice", number(car.discountKmsPrice),
                "dayRentPrice", number(car.dayRentPrice),
                "nightRentPrice", number(car.nightRentPrice),
                "fullDayMoney", number(car.fullDayMoney),
                "nightMoney", number(car.nightMoney),
                "nightStratTime", car.nightStratTime,
                "nightEndTime", car.nightEndTime,
                "dayMilesDiscount", car.dayMilesDiscount,
                "nightMilesDiscount", car.nightMilesDiscount,
                "minConsumptionType", car.minConsumptionType,
                "minConsumption", number(car.minConsumption),
                "nondeductiblePrice", number(car.nondeductiblePrice),
                "driverInsurancePrice", number(car.driverInsurancePrice),
                "insuranceList", insuranceList,
                "serviceList", serviceList);
    }

    /**
     * 地图上的车辆和网点：网点（带可租车辆数）总是全城的；车辆在 isOnlyShowPark 为 "1" 时不给，
     * 给了 parks / brands（屏幕上的网点 id）时只给这些网点的车。
     */
    Object canRentCars(BackendServer.Request request) {
        BackendState.City city = state.city(request.param("cityId"));
        if (city == null) {
            return fail(CITY_NOT_SERVED, "该城市暂未开通服务");
        }
        Set<String> parkIds = new HashSet<>();
        for (String key : new String[]{"parks", "brands"}) {
            for (String id : request.param(key).split(",")) {
                if (!id.trim().isEmpty()) {
                    parkIds.add(id.trim());
                }
            }
        }
        List<Object> parkingList = new ArrayList<>();
        for (BackendState.Park park : parksOf(city.id)) {
            parkingList.add(obj(
                    "id", park.id,
                    "name", park.name,
                    "latitude", String.valueOf(park.latitude),
                    "longitude", String.valueOf(park.longitude),
                    "rentCount", state.rentableCount(park.id),
                    "parktype", park.parktype));
        }
        List<Object> list = new ArrayList<>();
        if (!"1".equals(request.param("isOnlyShowPark"))) {
            for (BackendState.Car car : state.cars) {
                if (car.cityId.equals(city.id) && state.isRentable(car)
                        && (parkIds.isEmpty() || parkIds.contains(car.parkId))) {
                    list.add(obj(
                            "id", car.id,
                            "latitude", String.valueOf(car.latitude),
                            "longitude", String.valueOf(car.longitude),
                            "isOpenEvent", "1".equals(car.isOpenEvent) ? 1 : 0));
                }
            }
        }
        return ok(obj("list", list, "parkingList", parkingList));
    }

    // ---------------------------------------------------------------- adverts

    /** 广告（imagesType：1 启动页，2 首页弹窗；不给时全部）。 */
    Object advertisementList(BackendServer.Request request) {
        String type = request.param("imagesType");
        List<Object> list = new ArrayList<>();
        for (BackendState.Ad ad : state.ads) {
            if (type.isEmpty() || type.equals(ad.imagesType)) {
                list.add(obj("imagesType", ad.imagesType, "imagesPath", ad.imagesPath, "imglink", ad.imglink));
            }
        }
        return ok(obj("list", list));
    }

    // ---------------------------------------------------------------- orders

    /**
     * 客户的订单，新的在前。orderStatus：1 未结束（待取车、用车中、已还车、待支付），
     * 2 已结束（已取消、已完成），不给时全部；pageNumber / pageSize 分页（不给时不分页）。
     */
    Object getOrderList(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        String filter = request.param("orderStatus");
        List<BackendState.Order> orders = new ArrayList<>();
        for (BackendState.Order order : state.orders) {
            if (!order.customerId.equals(customer.id)) {
                continue;
            }
            boolean open = BackendState.isOpen(order);
            if (("1".equals(filter) && !open) || ("2".equals(filter) && open)) {
                continue;
            }
            orders.add(order);
        }
        Collections.sort(orders, new Comparator<BackendState.Order>() {
            public int compare(BackendState.Order a, BackendState.Order b) {
                return Long.compare(b.createDate, a.createDate);
            }
        });
        int pageSize = request.paramInt("pageSize", 0);
        int pageNumber = Math.max(1, request.paramInt("pageNumber", 1));
        if (pageSize > 0) {
            int from = Math.min(orders.size(), (pageNumber - 1) * pageSize);
            orders = orders.subList(from, Math.min(orders.size(), from + pageSize));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<Object> list = new ArrayList<>();
        for (BackendState.Order order : orders) {
            BackendState.Car car = state.car(order.vehicleId);
            list.add(obj(
                    "id", order.id,
                    "orderstatus", String.valueOf(order.orderStatus),
                    "reserveOrder", order.reserveOrder,
                    "vehicleId", order.vehicleId,
                    "modelname", car != null ? car.categoryName : "",
                    "plateNumber", car != null ? car.plateNumber : "",
                    "imgurl", car != null ? (car.pic1 != null && !car.pic1.isEmpty() ? car.pic1 : car.categoryImg) : "",
                    "ordercost", money(order.orderCost),
                    "createDate", format.format(new Date(order.createDate))));
        }
        return ok(obj("pageNumber", String.valueOf(pageNumber), "list", list));
    }

    /**
     * 下单：车辆要空闲，客户不能已有未结束的订单；然后依次检查余额（10005）、实名认证（10007）、
     * 保证金（10008），与下单页处理这些代码的顺序相同。成功后车辆被占用，订单为待取车。
     */
    Object submitNewOrder(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        BackendState.Car car = state.car(request.param("vehicleId"));
        if (car == null) {
            return fail(FAIL, "车辆不存在");
        }
        boolean enterprise = "1".equals(request.param("isEnterprise"));
        if (enterprise && customer.isCompany != 1) {
            return fail(FAIL, "您不是企业用户，不能使用企业账户支付");
        }
        if (state.openOrderOf(customer.id) != null) {
            return fail(ORDER_FORBIDDEN, "您有未完成的订单，请先完成该订单");
        }
        if (!state.isRentable(car)) {
            return fail(ORDER_FORBIDDEN, "该车辆已被预订，请选择其他车辆");
        }
        Map<String, Object> refusal = orderRefusal(customer, enterprise);
        if (refusal != null) {
            return refusal;
        }
        List<String> compulsory = ids(request.param("compulsoryInsuranceIds"));
        List<String> services = ids(request.param("serviceInsuranceIds"));
        // "-102" is the app's own minimum-charge row, sent among the insurances: not an insurance
        compulsory.remove("-102");
        for (String id : compulsory) {
            BackendState.Insurance insurance = state.insurance(id);
            if (insurance == null || !"compulsory".equals(insurance.kind)) {
                return fail(FAIL, "保险服务不存在");
            }
        }
        for (String id : services) {
            BackendState.Insurance insurance = state.insurance(id);
            if (insurance == null || !"service".equals(insurance.kind)) {
                return fail(FAIL, "增值服务不存在");
            }
        }
        for (BackendState.Insurance insurance : state.insurances) {
            if ("compulsory".equals(insurance.kind) && !compulsory.contains(insurance.id)) {
                compulsory.add(insurance.id);
            }
        }

        BackendState.Order order = new BackendState.Order();
        order.id = state.newId();
        order.customerId = customer.id;
        order.vehicleId = car.id;
        order.orderStatus = BackendState.ORDER_WAIT_PICKUP;
        order.isEnterprise = enterprise ? "1" : "0";
        order.compulsoryInsuranceIds = compulsory;
        order.serviceInsuranceIds = services;
        order.rentParkId = car.parkId;
        order.createDate = System.currentTimeMillis();
        boolean event = "1".equals(car.isOpenEvent);
        order.minutePrice = event ? car.discountMinutePrice : car.minutePrice;
        order.kmsPrice = event ? car.discountKmsPrice : car.kmsPrice;
        order.minConsumption = car.minConsumption;
        state.orders.add(order);
        car.state = BackendState.CAR_RENTED;
        return BackendServer.reply(BackendServer.SUCCESS, "下单成功", obj(
                "orderId", order.id,
                "bluetoothCmd", obj(
                        "plateNumber", car.plateNumber,
                        "openDoor", car.openDoor,
                        "closeDoor", car.closeDoor)));
    }

    /**
     * 客户现在不能下单的原因（应答），能下单时为 null，依次查：未通过实名认证、保证金未交或已申请退还、
     * 余额不足（企业账户支付时不查余额）、当日取消次数用完。
     */
    private Map<String, Object> orderRefusal(BackendState.Customer customer, boolean enterprise) {
        if (!BackendState.IDENTITY_APPROVED.equals(customer.identityApprove)) {
            String message;
            if (BackendState.IDENTITY_PENDING.equals(customer.identityApprove)) {
                message = "您的认证资料正在审核中，审核通过后即可用车";
            } else if (BackendState.IDENTITY_REJECTED.equals(customer.identityApprove)) {
                message = "您的实名认证未通过，请重新提交认证资料";
            } else {
                message = "您还没有实名认证，认证后即可用车";
            }
            return fail(ORDER_FORBIDDEN, message);
        }
        if (customer.memberType == BackendState.MEMBER_UNPAID) {
            return fail(NO_DEPOSIT, "您还没有交纳保证金");
        }
        if (customer.memberType != BackendState.MEMBER_PAID) {
            return fail(ORDER_FORBIDDEN, "您已申请退还保证金，暂不能下单");
        }
        if (!enterprise && customer.remainMoney < state.settings.orderMinBalance) {
            return fail(LOW_BALANCE, "账户余额不足" + number(state.settings.orderMinBalance) + "元，请先充值");
        }
        // 每天可取消的次数（版本信息的 cancelOrderCount）用完后，当日不能再下单
        int cancelLimit = (int) Geo.parse(state.settings.cancelOrderCount);
        if (cancelLimit > 0 && TripApi.cancelsToday(state, customer.id) >= cancelLimit) {
            return fail(ORDER_FORBIDDEN, "您今日取消订单的次数已用完，请明天再来用车");
        }
        return null;
    }

    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        for (String id : Arrays.asList(text.split(","))) {
            if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
