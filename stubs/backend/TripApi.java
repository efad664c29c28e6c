/*
 * Stand-in for the app's REST backend: trip endpoints (the reserved order, car commands, pickup and
 * return photos, cancel, fees, payment, reviews, uploads and the account bill), computed from the
 * stand-in's state.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.FAIL;
import static backend.BackendServer.fail;
import static backend.BackendServer.money;
import static backend.BackendServer.number;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.success;
import static backend.BackendServer.unknownCustomer;

/**
 * 行程相关接口：待取车订单、控车（开锁、锁门、鸣笛、还车）、取还车照片、取消订单、费用、支付、评价、
 * 图片上传与账户账单。
 * <p>
 * 订单在状态之外的行程数据（预约超时费、取消与支付标记、开锁码、车门状态、行驶轨迹、蓝牙日志）
 * 保存在本类的 {@link Trip} 里，按订单 id 存放。
 */
public class TripApi {

    /** 余额不足（支付页收到后进入支付失败页）。 */
    static final String LOW_BALANCE = "10005";
    /** 车门已打开，但账户余额不足以支付当前费用（行程页弹窗提示）。 */
    static final String OPEN_DOOR_LOW_BALANCE = "10009";

    /** 下单后免费保留车辆的时长（分钟），之后按车辆的分钟价计费。 */
    public static final int FREE_RESERVE_MINUTES = 15;
    /** 免费时长之后的计费保留时长（分钟），到时订单自动取消。 */
    public static final int CHARGED_RESERVE_MINUTES = 30;
    /** 寻车方式：2 双闪，3 鸣笛（车辆数据里没有这一项，所有车都鸣笛）。 */
    static final String SPEAK_TYPE = "3";

    /** 控车指令。 */
    static final int CMD_UNLOCK = 1;
    static final int CMD_GIVE_BACK = 3;
    static final int CMD_WHISTLE = 4;
    static final int CMD_LOCK = 5;

    /** 支付方式（BackendState.Payment.payMode）：1 微信，4 支付宝，5 余额，6 银联，7 企业账户。 */
    static final int MODE_WECHAT = 1;
    static final int MODE_ALIPAY = 4;
    static final int MODE_BALANCE = 5;
    static final int MODE_UNIONPAY = 6;
    static final int MODE_COMPANY = 7;

    private final BackendState state;
    private final Map<String, Trip> trips = new HashMap<>();

    /** 订单的行程数据。 */
    static class Trip {
        /** 预约超时费（取车或取消时结算）。 */
        double reserveFee;
        /** 订单是取消的（有超时费时先待支付，支付后仍为已取消）。 */
        boolean cancelled;
        /** 订单已支付（余额、企业账户）。 */
        boolean paid;
        /** 开锁码，取车时生成。 */
        String controlPassword;
        boolean doorsLocked = true;
        /** 行驶轨迹：取车时车辆的位置，以及之后每次控车时上报的位置。 */
        final List<BackendState.Point> track = new ArrayList<>();
        final List<Map<String, String>> bleLogs = new ArrayList<>();
    }

    /** 一个订单的费用。 */
    static class Fees {
        int minutes;
        int km;
        double timeFee;
        double mileageFee;
        /** 时长费 + 里程费，不足起步价/最低消费时补足的差额。 */
        double minTopUp;
        double insuranceFee;
        final List<Map<String, Object>> insurances = new ArrayList<>();
        double reserveFee;
        double total;
    }

    private TripApi(BackendState state) {
        this.state = state;
    }

    public static void register(BackendServer server) {
        final TripApi api = new TripApi(server.getState());
        server.route("/order/autoUseCarAndCharging", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.autoUseCarAndCharging(request);
            }
        });
        server.route("/operation/lock", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.operation(request);
            }
        });
        server.route("/order/orderCancel", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.orderCancel(request);
            }
        });
        server.route("/sysSetting/gettakeReturnSetting", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.takeReturnSetting();
            }
        });
        server.route("/order/getOrderDetail", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.orderDetail(request);
            }
        });
        server.route("/order/getPriceDetail", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.priceDetail(request);
            }
        });
        server.route("/consumption/doPayment", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.doPayment(request);
            }
        });
        server.route("/consumption/doPayment4Ent", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.doPayment4Ent(request);
            }
        });
        server.route("/order/saveBluetoothVehicleLog", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.saveBluetoothLog(request);
            }
        });
        server.route("/upload", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.upload(request);
            }
        });
        server.route("/order/takeReturnVehicleImg", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.takeReturnVehicleImg(request);
            }
        });
        server.route("/order/selectOrderReview", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.selectOrderReview(request);
            }
        });
        server.route("/order/orderReview", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.orderReview(request);
            }
        });
        server.route("/order/anountRemoveCoupon", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.amountWithCoupon(request);
            }
        });
        server.route("/customer/billDetail", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.billDetail(request);
            }
        });
        server.route("/customer/billDetailContent", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.billDetailContent(request);
            }
        });
    }

    // ---------------------------------------------------------------- reserved order

    /**
     * 待取车订单：车辆、取车网点、免费保留倒计时和计费保留倒计时、已产生的超时费。订单已不是待取车时
     * 应答失败并带上订单状态，取车页据此跳到行程页或支付页。
     */
    Object autoUseCarAndCharging(BackendServer.Request request) {
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null) {
            return fail(FAIL, "订单不存在");
        }
        long now = System.currentTimeMillis();
        expireReservation(order, now);
        BackendState.Car car = state.car(order.vehicleId);
        BackendState.Park park = order.rentParkId == null ? null : state.park(order.rentParkId);
        long freeEnd = freeEnd(order);
        long chargeEnd = chargeEnd(order);
        Map<String, Object> data = obj(
                "orderState", String.valueOf(order.orderStatus),
                "vehicleId", order.vehicleId,
                "speakType", SPEAK_TYPE,
                "vehicleMode", car != null ? car.categoryName : "",
                "vehileModePic", car != null ? CustomerApi.absolute(request, car.categoryImg) : "",
                "plateNo", car != null ? car.plateNumber : "",
                "lat", car != null ? String.valueOf(car.latitude) : "",
                "lng", car != null ? String.valueOf(car.longitude) : "",
                "rentPosition", park != null ? park.name + " " + park.address : "",
                "parkingPic1", park != null ? nonNull(park.pic1) : "",
                "parkingPic2", park != null ? nonNull(park.pic2) : "",
                "parkingPic3", park != null ? nonNull(park.pic3) : "",
                "returnPic", car != null ? nonNull(car.vehiclePositionImgUrl) : "",
                "returnImg1", car != null ? nonNull(car.returnImg1) : "",
                "returnImg2", car != null ? nonNull(car.returnImg2) : "",
                "orderTime", String.valueOf(order.createDate),
                "unpayTimespan", String.valueOf(FREE_RESERVE_MINUTES),
                "remainingUnpayEndTime", String.valueOf(now < freeEnd ? freeEnd - now : -1),
                "chargingTime", String.valueOf(freeEnd),
                "chargingTimespan", String.valueOf(CHARGED_RESERVE_MINUTES),
                "remainingChargeEndTime", String.valueOf(Math.max(0, chargeEnd - Math.max(now, freeEnd))),
                "cost", money(total(order, fees(order, now))));
        if (order.orderStatus != BackendState.ORDER_WAIT_PICKUP) {
            return BackendServer.reply(FAIL, statusText(order), data);
        }
        return ok(data);
    }

    private static long freeEnd(BackendState.Order order) {
        return order.createDate + FREE_RESERVE_MINUTES * 60000L;
    }

    private static long chargeEnd(BackendState.Order order) {
        return freeEnd(order) + CHARGED_RESERVE_MINUTES * 60000L;
    }

    /** 到 until 为止的预约超时费：免费时长之后按分钟价，最多计费保留时长那么多分钟。 */
    private static double reserveFee(BackendState.Order order, long until) {
        long from = freeEnd(order);
        long to = Math.min(until, chargeEnd(order));
        if (to <= from) {
            return 0;
        }
        long minutes = (to - from + 59999) / 60000;
        return round2(minutes * order.minutePrice);
    }

    /** 计费保留时长用完仍未取车的订单自动取消（收取整段超时费）。 */
    private void expireReservation(BackendState.Order order, long now) {
        if (order.orderStatus == BackendState.ORDER_WAIT_PICKUP && now >= chargeEnd(order)) {
            cancel(order, chargeEnd(order));
        }
    }

    private void cancel(BackendState.Order order, long at) {
        Trip trip = trip(order);
        trip.cancelled = true;
        trip.reserveFee = reserveFee(order, at);
        order.orderStatus = BackendState.ORDER_CANCELLED;
        order.returnDate = at;
        order.orderCost = trip.reserveFee;
        BackendState.Car car = state.car(order.vehicleId);
        if (car != null && car.state == BackendState.CAR_RENTED) {
            car.state = BackendState.CAR_FREE;
        }
    }

    private static String statusText(BackendState.Order order) {
        switch (order.orderStatus) {
            case BackendState.ORDER_IN_USE:
                return "您已取车，行程进行中";
            case BackendState.ORDER_RETURNED:
            case BackendState.ORDER_UNPAID:
                return "您已还车，请支付订单";
            case BackendState.ORDER_CANCELLED:
                return "订单已取消";
            case BackendState.ORDER_FINISHED:
                return "订单已完成";
            default:
                return "订单待取车";
        }
    }

    // ---------------------------------------------------------------- cancel

    /**
     * 取消待取车的订单。免费保留时长内取消不收费；之后取消收取已产生的超时费（isCharge 为 "1"，
     * 订单已取消但待支付这笔费用）。应答消息里带上今天还可取消的次数。
     */
    Object orderCancel(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null || !order.customerId.equals(customer.id)) {
            return fail(FAIL, "订单不存在");
        }
        long now = System.currentTimeMillis();
        expireReservation(order, now);
        if (order.orderStatus != BackendState.ORDER_WAIT_PICKUP) {
            Trip trip = trip(order);
            return BackendServer.reply(FAIL, order.orderStatus == BackendState.ORDER_CANCELLED
                    ? "订单已取消" : "订单已开始用车，不能取消", obj(
                    "orderState", String.valueOf(order.orderStatus),
                    "isCharge", trip.cancelled && !trip.paid && order.orderCost > 0 ? "1" : "0"));
        }
        cancel(order, now);
        int left = Math.max(0, cancelLimit() - cancelsToday(state, customer.id));
        String message = order.orderCost > 0
                ? "订单已取消，请支付预约超时费" + money(order.orderCost) + "元" : "订单已取消";
        return BackendServer.reply(BackendServer.SUCCESS, message + "，今日还可取消" + left + "次", obj(
                "orderState", String.valueOf(order.orderStatus),
                "isCharge", order.orderCost > 0 ? "1" : "0"));
    }

    private int cancelLimit() {
        try {
            return Integer.parseInt(state.settings.cancelOrderCount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 客户今天取消的订单数（取消的订单 returnDate 为取消时间）。下单时可据此限制：次数用完后当日不能再用车。
     */
    public static int cancelsToday(BackendState state, String customerId) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        int count = 0;
        for (BackendState.Order order : state.orders) {
            if (order.customerId.equals(customerId) && order.orderStatus == BackendState.ORDER_CANCELLED
                    && order.returnDate >= today.getTimeInMillis()) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- car commands

    /**
     * 控车：type 1 开锁（待取车时即取车，订单开始计费），5 锁门，4 鸣笛，3 还车（须在还车区域内，
     * branchId 为还车网点）。lat/lng 为手机位置，行程中记入轨迹并作为车辆位置。
     */
    Object operation(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null || !order.customerId.equals(customer.id)) {
            return fail(FAIL, "订单不存在");
        }
        BackendState.Car car = state.car(order.vehicleId);
        if (car == null) {
            return fail(FAIL, "车辆不存在");
        }
        long now = System.currentTimeMillis();
        expireReservation(order, now);
        Trip trip = trip(order);
        if (order.orderStatus == BackendState.ORDER_CANCELLED || order.orderStatus == BackendState.ORDER_FINISHED) {
            // 订单已结束：取车页据 orderFinish 回到首页
            return BackendServer.reply(BackendServer.SUCCESS, statusText(order), obj("orderFinish", "1"));
        }
        double lat = Geo.parse(request.param("lat"));
        double lng = Geo.parse(request.param("lng"));
        boolean located = !Double.isNaN(lat) && !Double.isNaN(lng);
        switch (request.paramInt("type", 0)) {
            case CMD_UNLOCK:
                return unlock(request, customer, order, car, trip, now, located, lat, lng);
            case CMD_LOCK:
                if (order.orderStatus != BackendState.ORDER_IN_USE) {
                    return fail(FAIL, order.orderStatus == BackendState.ORDER_WAIT_PICKUP
                            ? "您还没有取车，请先开锁取车" : "您已还车，请支付订单");
                }
                if (located) {
                    moveCar(order, car, trip, lat, lng);
                }
                String message = trip.doorsLocked ? "车门已锁好" : "锁门成功";
                trip.doorsLocked = true;
                return controlReply(message);
            case CMD_WHISTLE:
                if (order.orderStatus == BackendState.ORDER_IN_USE && located) {
                    moveCar(order, car, trip, lat, lng);
                }
                return controlReply("2".equals(SPEAK_TYPE) ? "双闪成功，请留意车辆" : "鸣笛成功，请留意车辆");
            case CMD_GIVE_BACK:
                return giveBack(request, order, car, trip, now, located, lat, lng);
            default:
                return fail(FAIL, "不支持的操作");
        }
    }

    private Object unlock(BackendServer.Request request, BackendState.Customer customer, BackendState.Order order,
                          BackendState.Car car, Trip trip, long now, boolean located, double lat, double lng) {
        if (order.orderStatus == BackendState.ORDER_WAIT_PICKUP) {
            if ("1".equals(state.settings.iftakeImg) && isEmpty(order.takeImg1) && isEmpty(order.takeImg2)) {
                return fail(FAIL, "请先拍摄车辆照片再开锁！");
            }
            // 取车：结算预约超时费，开始计费
            trip.reserveFee = reserveFee(order, now);
            trip.controlPassword = state.randomDigits(6);
            trip.track.clear();
            trip.track.add(point(car.latitude, car.longitude));
            order.chargingStartDate = now;
            order.mileage = 0;
            order.orderStatus = BackendState.ORDER_IN_USE;
            car.state = BackendState.CAR_RENTED;
            trip.doorsLocked = false;
            return controlReply("开锁成功，开始计费");
        }
        if (order.orderStatus != BackendState.ORDER_IN_USE) {
            return fail(FAIL, "您已还车，请支付订单");
        }
        if (located) {
            moveCar(order, car, trip, lat, lng);
        }
        String message = trip.doorsLocked ? "开锁成功" : "车门已打开";
        trip.doorsLocked = false;
        if (!"1".equals(order.isEnterprise)) {
            double due = fees(order, now).total;
            if (customer.remainMoney < due) {
                return BackendServer.reply(OPEN_DOOR_LOW_BALANCE, "车门已打开。当前费用" + money(due)
                        + "元，您的账户余额" + money(customer.remainMoney) + "元，请及时充值", obj("orderFinish", "0"));
            }
        }
        return controlReply(message);
    }

    /** 还车：位置要在还车网点的还车区域内；成功后停止计费，车辆停在该网点。 */
    private Object giveBack(BackendServer.Request request, BackendState.Order order, BackendState.Car car, Trip trip,
                            long now, boolean located, double lat, double lng) {
        if (order.orderStatus == BackendState.ORDER_WAIT_PICKUP) {
            return fail(FAIL, "您还没有取车，请先开锁取车");
        }
        if (order.orderStatus != BackendState.ORDER_IN_USE) {
            return fail(FAIL, "您已还车，请支付订单");
        }
        double atLat = located ? lat : car.latitude;
        double atLng = located ? lng : car.longitude;
        String branchId = request.param("branchId");
        BackendState.ReturnArea area = null;
        for (BackendState.ReturnArea candidate : state.returnAreas) {
            boolean named = branchId.isEmpty() ? candidate.cityId.equals(car.cityId)
                    : branchId.equals(candidate.parkId) || branchId.equals(candidate.id);
            if (named && candidate.contains(atLat, atLng)) {
                area = candidate;
                break;
            }
        }
        if (area == null) {
            return fail(FAIL, "车辆不在还车区域内，请停入还车区域后再还车！");
        }
        moveCar(order, car, trip, atLat, atLng);
        trip.doorsLocked = true;
        order.returnDate = now;
        order.returnParkId = area.parkId;
        order.orderCost = fees(order, now).total;
        order.orderStatus = "1".equals(state.settings.ifreturnImg) && isEmpty(order.returnImg1)
                && isEmpty(order.returnImg2) ? BackendState.ORDER_RETURNED : BackendState.ORDER_UNPAID;
        car.parkId = area.parkId;
        car.state = BackendState.CAR_FREE;
        car.mlat = "";
        car.mlng = "";
        return controlReply("还车成功，已停止计费");
    }

    private static Map<String, Object> controlReply(String message) {
        return BackendServer.reply(BackendServer.SUCCESS, message, obj("orderFinish", "0"));
    }

    /** 车辆移到新位置：记入行程轨迹，里程为轨迹长度（公里）。 */
    private void moveCar(BackendState.Order order, BackendState.Car car, Trip trip, double lat, double lng) {
        if (trip.track.isEmpty()) {
            trip.track.add(point(car.latitude, car.longitude));
        }
        BackendState.Point last = trip.track.get(trip.track.size() - 1);
        if (last.latitude != lat || last.longitude != lng) {
            trip.track.add(point(lat, lng));
        }
        double meters = 0;
        for (int i = 1; i < trip.track.size(); i++) {
            BackendState.Point a = trip.track.get(i - 1);
            BackendState.Point b = trip.track.get(i);
            meters += Geo.distance(a.latitude, a.longitude, b.latitude, b.longitude);
        }
        order.mileage = Math.round(meters / 100) / 10.0;
        car.latitude = lat;
        car.longitude = lng;
    }

    private static BackendState.Point point(double lat, double lng) {
        BackendState.Point point = new BackendState.Point();
        point.latitude = lat;
        point.longitude = lng;
        return point;
    }

    // ---------------------------------------------------------------- photos

    Object takeReturnSetting() {
        return ok(obj("iftakeImg", nonNull(state.settings.iftakeImg), "ifreturnImg", nonNull(state.settings.ifreturnImg)));
    }

    /** 上传图片（multipart 的 Filedata）：保存后返回相对路径，App 以图片地址加这个路径访问。 */
    Object upload(BackendServer.Request request) {
        BackendState.Upload file = request.files.get("Filedata");
        if (file == null || file.data == null || file.data.length == 0) {
            return fail(FAIL, "请选择要上传的图片");
        }
        String name = nonNull(file.filename).toLowerCase();
        String extension = name.endsWith(".png") ? ".png" : ".jpg";
        String path = "upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
                + state.newId() + state.randomHex(8) + extension;
        state.uploads.put(path, file);
        return BackendServer.reply(BackendServer.SUCCESS, "上传成功", obj("relativePath", path));
    }

    /** 取车照片（type 1：takeImg1/2，取车前）与还车照片（type 2：returnImg1/2，还车后）。 */
    Object takeReturnVehicleImg(BackendServer.Request request) {
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null) {
            return fail(FAIL, "订单不存在");
        }
        String type = request.param("type");
        String first = "1".equals(type) ? request.param("takeImg1") : request.param("returnImg1");
        String second = "1".equals(type) ? request.param("takeImg2") : request.param("returnImg2");
        if (!"1".equals(type) && !"2".equals(type)) {
            return fail(FAIL, "不支持的照片类型");
        }
        if (first.isEmpty() && second.isEmpty()) {
            return fail(FAIL, "请先拍摄车辆照片");
        }
        for (String path : new String[]{first, second}) {
            if (!path.isEmpty() && !state.uploads.containsKey(path)) {
                return fail(FAIL, "照片上传未完成，请重新拍摄");
            }
        }
        if ("1".equals(type)) {
            if (order.orderStatus != BackendState.ORDER_WAIT_PICKUP && order.orderStatus != BackendState.ORDER_IN_USE) {
                return fail(FAIL, statusText(order));
            }
            order.takeImg1 = first;
            order.takeImg2 = second;
            return success("取车照片已提交");
        }
        if (order.orderStatus != BackendState.ORDER_RETURNED && order.orderStatus != BackendState.ORDER_UNPAID) {
            return fail(FAIL, order.orderStatus == BackendState.ORDER_IN_USE ? "请先还车再拍照" : statusText(order));
        }
        order.returnImg1 = first;
        order.returnImg2 = second;
        if (order.orderStatus == BackendState.ORDER_RETURNED) {
            order.orderStatus = BackendState.ORDER_UNPAID;
        }
        BackendState.Car car = state.car(order.vehicleId);
        if (car != null) {
            // 下一位用户取车时看到的还车照片
            car.returnImg1 = first;
            car.returnImg2 = second;
        }
        return success("还车照片已提交");
    }

    // ---------------------------------------------------------------- fees

    /**
     * 订单费用：时长费（车辆分钟价；日间按整天价、夜间按夜间价封顶）、里程费（公里价 × 行驶里程）、
     * 不足起步价或最低消费时补足、所选保险（按单或按每 24 小时），加上预约超时费。取消的订单只有超时费。
     */
    Fees fees(BackendState.Order order, long now) {
        Trip trip = trip(order);
        Fees fees = new Fees();
        fees.reserveFee = order.orderStatus == BackendState.ORDER_WAIT_PICKUP ? reserveFee(order, now) : trip.reserveFee;
        if (order.chargingStartDate > 0 && !trip.cancelled) {
            long end = order.returnDate > 0 ? order.returnDate : now;
            fees.minutes = (int) Math.max(1, (end - order.chargingStartDate + 59999) / 60000);
            fees.km = (int) Math.round(order.mileage);
            BackendState.Car car = state.car(order.vehicleId);
            fees.timeFee = timeFee(order, car, fees.minutes);
            fees.mileageFee = round2(fees.km * order.kmsPrice);
            double driving = fees.timeFee + fees.mileageFee;
            String minType = car != null ? car.minConsumptionType : "0";
            if (("1".equals(minType) || "2".equals(minType)) && driving < order.minConsumption) {
                fees.minTopUp = round2(order.minConsumption - driving);
            }
            int days = Math.max(1, (fees.minutes + 1439) / 1440);
            List<String> ids = new ArrayList<>(order.compulsoryInsuranceIds);
            ids.addAll(order.serviceInsuranceIds);
            for (String id : ids) {
                BackendState.Insurance insurance = state.insurance(id);
                if (insurance == null) {
                    continue;
                }
                double price = parse(insurance.insuranceMoney);
                double amount = round2("0".equals(insurance.chargingMode) ? price * days : price);
                fees.insuranceFee += amount;
                fees.insurances.add(obj("name", insurance.insuranceName, "money", amount, "url", insurance.insuranceUrl));
            }
        }
        fees.total = round2(fees.timeFee + fees.mileageFee + fees.minTopUp + fees.insuranceFee + fees.reserveFee);
        return fees;
    }

    /** 逐分钟累计时长费：每个日间（自然日）按整天价封顶，每个夜间（跨到次日）按夜间价封顶。 */
    private static double timeFee(BackendState.Order order, BackendState.Car car, int minutes) {
        if (car == null) {
            return round2(minutes * order.minutePrice);
        }
        boolean event = "1".equals(car.isOpenEvent);
        double dayCap = event ? car.dayRentPrice : car.fullDayMoney;
        double nightCap = event ? car.nightRentPrice : car.nightMoney;
        int nightStart = (int) parse(car.nightStratTime);
        int nightEnd = (int) parse(car.nightEndTime);
        Map<String, Double> sessions = new LinkedHashMap<>();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(order.chargingStartDate);
        for (int i = 0; i < minutes; i++) {
            int hour = time.get(Calendar.HOUR_OF_DAY);
            boolean night = nightStart != nightEnd && (nightStart > nightEnd
                    ? hour >= nightStart || hour < nightEnd : hour >= nightStart && hour < nightEnd);
            // 跨零点的夜间算在它开始的那一天
            Calendar date = time;
            if (night && nightStart > nightEnd && hour < nightEnd) {
                date = (Calendar) time.clone();
                date.add(Calendar.DAY_OF_MONTH, -1);
            }
            String key = (night ? "N" : "D") + date.get(Calendar.YEAR) + "-" + date.get(Calendar.DAY_OF_YEAR);
            Double sum = sessions.get(key);
            sessions.put(key, (sum == null ? 0 : sum) + order.minutePrice);
            time.add(Calendar.MINUTE, 1);
        }
        double total = 0;
        for (Map.Entry<String, Double> session : sessions.entrySet()) {
            double cap = session.getKey().startsWith("N") ? nightCap : dayCap;
            total += cap > 0 ? Math.min(cap, session.getValue()) : session.getValue();
        }
        return round2(total);
    }

    /**
     * 订单详情：车辆、取还车网点、时间、里程、计价与封顶价、保险、总价（orderprice）与实付
     * （ordercostprice，支付前为 0：支付页以总价减去它为应付）；企业客户另有企业账户支付的金额。
     */
    Object orderDetail(BackendServer.Request request) {
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null) {
            return fail(FAIL, "订单不存在");
        }
        long now = System.currentTimeMillis();
        expireReservation(order, now);
        Trip trip = trip(order);
        Fees fees = fees(order, now);
        BackendState.Car car = state.car(order.vehicleId);
        BackendState.Park rentPark = order.rentParkId == null ? null : state.park(order.rentParkId);
        BackendState.Park returnPark = order.returnParkId == null ? null : state.park(order.returnParkId);
        BackendState.Customer customer = state.customer(order.customerId);
        boolean event = car != null && "1".equals(car.isOpenEvent);
        List<Object> insurances = new ArrayList<>();
        for (Map<String, Object> item : fees.insurances) {
            insurances.add(obj(
                    "insurancename", item.get("name"),
                    "insurancemoney", item.get("money"),
                    "insuranceUrl", CustomerApi.absolute(request, (String) item.get("url"))));
        }
        Map<String, Object> data = obj(
                "id", order.id,
                "orderstatus", order.orderStatus,
                "speakType", SPEAK_TYPE,
                "vehicleid", order.vehicleId,
                "modelname", car != null ? car.categoryName : "",
                "serialName", car != null ? car.categoryName : "",
                "platenumber", car != null ? car.plateNumber : "",
                "imgurl", car != null ? CustomerApi.absolute(request, isEmpty(car.pic1) ? car.categoryImg : car.pic1) : "",
                "carlat", car != null ? String.valueOf(car.latitude) : "",
                "carlon", car != null ? String.valueOf(car.longitude) : "",
                "controlpassword", order.orderStatus == BackendState.ORDER_IN_USE ? trip.controlPassword : null,
                "rentParkPosition", rentPark != null ? rentPark.name + " " + rentPark.address : "",
                "rentBranch", rentPark != null ? rentPark.name : "",
                "rentPosition", rentPark != null ? rentPark.address : "",
                "returnBranch", returnPark != null ? returnPark.name : "",
                "returnPosition", returnPark != null ? returnPark.address : "",
                "createdate", order.createDate,
                "chargingstartdate", order.chargingStartDate > 0 ? order.chargingStartDate : null,
                "returnvehicledate", order.returnDate > 0 ? order.returnDate : null,
                "ordertime", fees.minutes,
                "mileage", fees.km,
                "milesDiscountCost", 0,
                "ordertimeprice", money(fees.timeFee),
                "mileageCost", money(fees.mileageFee),
                "minutemoney", car != null ? number(car.minutePrice) : number(order.minutePrice),
                "mileagemoney", car != null ? number(car.kmsPrice) : number(order.kmsPrice),
                "discountminmoney", number(order.minutePrice),
                "discountmileagemoney", number(order.kmsPrice),
                "isevent", event ? 1 : 0,
                "discountTime", "0",
                "minConsumptionType", car != null ? (int) parse(car.minConsumptionType) : 0,
                "minConsumption", number(order.minConsumption),
                "orderinsurance_0", insurances,
                "orderprice", money(total(order, fees)),
                "ordercostprice", money(isPaid(order) ? order.payMoney : 0));
        if (car != null) {
            data.put("dayPrice", number(car.fullDayMoney));
            data.put("discountDayPrice", number(event ? car.dayRentPrice : car.fullDayMoney));
            data.put("dayMilesDiscount", car.dayMilesDiscount);
            data.put("nightPrice", number(car.nightMoney));
            data.put("discountNightPrice", number(event ? car.nightRentPrice : car.nightMoney));
            data.put("nightStartTime", (int) parse(car.nightStratTime));
            data.put("nightEndTime", (int) parse(car.nightEndTime));
            data.put("nightMilesDiscount", car.nightMilesDiscount);
        }
        if (customer != null && customer.isCompany == 1) {
            data.put("enterpriseOrderprice", money(total(order, fees)));
        }
        return ok(data);
    }

    /** 费用明细：type "0" 为各项费用，"1" 为优惠（已用优惠券抵扣的金额）。 */
    Object priceDetail(BackendServer.Request request) {
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null) {
            return fail(FAIL, "订单不存在");
        }
        long now = System.currentTimeMillis();
        expireReservation(order, now);
        Fees fees = fees(order, now);
        List<Object> list = new ArrayList<>();
        if (order.chargingStartDate > 0 && !trip(order).cancelled) {
            list.add(priceItem("0", "时长费（" + fees.minutes + "分钟）", fees.timeFee));
            list.add(priceItem("0", "里程费（" + fees.km + "公里）", fees.mileageFee));
        }
        if (fees.minTopUp > 0) {
            BackendState.Car car = state.car(order.vehicleId);
            boolean start = car != null && "1".equals(car.minConsumptionType);
            list.add(priceItem("0", start ? "起步价补足" : "最低消费补足", fees.minTopUp));
        }
        for (Map<String, Object> item : fees.insurances) {
            list.add(priceItem("0", (String) item.get("name"), (Double) item.get("money")));
        }
        if (fees.reserveFee > 0) {
            list.add(priceItem("0", "预约超时费", fees.reserveFee));
        }
        if (isPaid(order) && order.payMoney < order.orderCost) {
            list.add(priceItem("1", "优惠券抵扣", -round2(order.orderCost - order.payMoney)));
        }
        return ok(list);
    }

    private static Map<String, Object> priceItem(String type, String text, double amount) {
        return obj("type", type, "typeText", text, "price", money(amount), "money", money(amount));
    }

    // ---------------------------------------------------------------- coupons on an order

    /**
     * 订单使用一张优惠券后的应付金额（data 为金额文本）。这张券记到订单上（支付时未另选则不用），
     * 优惠券列表里它的 isUse 为 "1"。
     */
    Object amountWithCoupon(BackendServer.Request request) {
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null) {
            return fail(FAIL, "订单不存在");
        }
        if (isPaid(order)) {
            return fail(FAIL, "订单已支付");
        }
        long now = System.currentTimeMillis();
        BackendState.Coupon coupon = MiscApi.coupon(state, request.param("couponId"));
        if (coupon == null || !order.customerId.equals(coupon.customerId) || !MiscApi.usable(coupon, now)) {
            return fail(FAIL, "该优惠券不可用");
        }
        double amount = total(order, fees(order, now));
        for (BackendState.Coupon other : state.coupons) {
            if (order.id.equals(other.orderId) && !"1".equals(other.isUse)) {
                other.orderId = "";
            }
        }
        coupon.orderId = order.id;
        order.couponId = coupon.id;
        return BackendServer.reply(BackendServer.SUCCESS, "成功",
                money(round2(amount - MiscApi.deduction(coupon, amount))));
    }

    /** 订单总价：已还车、取消或完成的订单为结算时的费用，待取车和用车中的为当前费用。 */
    private static double total(BackendState.Order order, Fees fees) {
        switch (order.orderStatus) {
            case BackendState.ORDER_RETURNED:
            case BackendState.ORDER_UNPAID:
            case BackendState.ORDER_CANCELLED:
            case BackendState.ORDER_FINISHED:
                return order.orderCost;
            default:
                return fees.total;
        }
    }

    // ---------------------------------------------------------------- payment

    /**
     * 订单支付：paymentType 0 余额（扣款并完成订单，余额不足为 10005），1 微信、4 支付宝、2 银联
     * （建一笔未支付的支付单，应答调起支付所需的字段）。couponId 为所用的优惠券。
     */
    Object doPayment(BackendServer.Request request) {
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null) {
            return fail(FAIL, "订单不存在");
        }
        BackendState.Customer customer = state.customer(order.customerId);
        if (customer == null) {
            return unknownCustomer();
        }
        Object refusal = paymentRefusal(order);
        if (refusal != null) {
            return refusal;
        }
        long now = System.currentTimeMillis();
        double due = order.orderCost;
        BackendState.Coupon coupon = null;
        if (request.has("couponId")) {
            coupon = MiscApi.coupon(state, request.param("couponId"));
            if (coupon == null || !customer.id.equals(coupon.customerId) || !MiscApi.usable(coupon, now)) {
                return fail(FAIL, "该优惠券不可用");
            }
        }
        double amount = round2(due - (coupon != null ? MiscApi.deduction(coupon, due) : 0));
        int paymentType = request.paramInt("paymentType", -1);
        switch (paymentType) {
            case 0:
                if (customer.remainMoney < amount) {
                    return fail(LOW_BALANCE, "账户余额不足，请选择其他方式支付");
                }
                customer.remainMoney = round2(customer.remainMoney - amount);
                BackendState.Payment payment = createPayment(order, MODE_BALANCE, amount);
                payment.isSuccess = 1;
                finishPayment(order, coupon, amount);
                return BackendServer.reply(BackendServer.SUCCESS, "支付成功", obj(
                        "orderId", order.id, "orderSn", payment.orderSn, "amount", money(amount)));
            case 1:
            case 2:
            case 4:
                if (amount <= 0) {
                    return fail(FAIL, "当支付金额为零时，只能使用账户余额支付");
                }
                order.couponId = coupon != null ? coupon.id : "";
                int mode = paymentType == 1 ? MODE_WECHAT : paymentType == 4 ? MODE_ALIPAY : MODE_UNIONPAY;
                return CustomerApi.paymentReply(state, order.id, createPayment(order, mode, amount), "用车费用");
            default:
                return fail(FAIL, "不支持的支付方式");
        }
    }

    /** 企业账户支付：只有企业客户可以，按订单总价（不用优惠券）由企业账户支付并完成订单。 */
    Object doPayment4Ent(BackendServer.Request request) {
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null) {
            return fail(FAIL, "订单不存在");
        }
        BackendState.Customer customer = state.customer(order.customerId);
        if (customer == null) {
            return unknownCustomer();
        }
        if (customer.isCompany != 1) {
            return fail(FAIL, "您不是企业用户，不能使用企业账户支付");
        }
        Object refusal = paymentRefusal(order);
        if (refusal != null) {
            return refusal;
        }
        BackendState.Payment payment = createPayment(order, MODE_COMPANY, order.orderCost);
        payment.isSuccess = 1;
        order.isEnterprise = "1";
        finishPayment(order, null, order.orderCost);
        return BackendServer.reply(BackendServer.SUCCESS, "支付成功", obj(
                "orderId", order.id, "orderSn", payment.orderSn, "amount", money(order.orderCost)));
    }

    /** 订单现在不能支付的原因，能支付时为 null。 */
    private Object paymentRefusal(BackendState.Order order) {
        expireReservation(order, System.currentTimeMillis());
        if (isPaid(order)) {
            return fail(FAIL, "订单已支付");
        }
        switch (order.orderStatus) {
            case BackendState.ORDER_RETURNED:
                // 还车时要求拍照而还没有上传还车照片
                return fail(FAIL, "请先上传还车照片");
            case BackendState.ORDER_UNPAID:
                return null;
            case BackendState.ORDER_CANCELLED:
                return order.orderCost > 0 ? null : fail(FAIL, "订单已取消，无需支付");
            case BackendState.ORDER_FINISHED:
                return fail(FAIL, "订单已支付");
            default:
                return fail(FAIL, "请先还车再支付");
        }
    }

    /** 订单已支付（完成的订单，或已支付超时费的取消订单）。 */
    private boolean isPaid(BackendState.Order order) {
        return trip(order).paid || order.orderStatus == BackendState.ORDER_FINISHED;
    }

    private BackendState.Payment createPayment(BackendState.Order order, int mode, double amount) {
        // 同一订单此前未支付的支付单作废，只留这一笔
        for (int i = state.payments.size() - 1; i >= 0; i--) {
            BackendState.Payment old = state.payments.get(i);
            if (order.id.equals(old.orderId) && old.payType == BackendState.PAY_ORDER && old.isSuccess == 0) {
                state.payments.remove(i);
            }
        }
        BackendState.Payment payment = new BackendState.Payment();
        payment.id = state.newId();
        payment.orderSn = state.newSerial("O");
        payment.customerId = order.customerId;
        payment.payType = BackendState.PAY_ORDER;
        payment.payMode = mode;
        payment.payMoney = amount;
        payment.payDate = System.currentTimeMillis();
        payment.orderId = order.id;
        payment.isSuccess = 0;
        state.payments.add(payment);
        return payment;
    }

    /** 支付完成：记下实付与所用优惠券；取消的订单仍为已取消，其它为已完成。 */
    private void finishPayment(BackendState.Order order, BackendState.Coupon coupon, double amount) {
        Trip trip = trip(order);
        trip.paid = true;
        order.payMoney = amount;
        order.couponId = coupon != null ? coupon.id : "";
        for (BackendState.Coupon other : state.coupons) {
            if (order.id.equals(other.orderId) && !"1".equals(other.isUse) && other != coupon) {
                other.orderId = "";
            }
        }
        if (coupon != null) {
            coupon.isUse = "1";
            coupon.orderId = order.id;
        }
        if (!trip.cancelled) {
            order.orderStatus = BackendState.ORDER_FINISHED;
        }
    }

    // ---------------------------------------------------------------- bluetooth log, reviews

    /** 蓝牙控车日志（opLogs 为 JSON 数组）：保存到订单，最后一次成功的开/关门即车门状态。 */
    Object saveBluetoothLog(BackendServer.Request request) {
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null) {
            return fail(FAIL, "订单不存在");
        }
        JsonArray logs;
        try {
            JsonElement parsed = JsonParser.parseString(request.param("opLogs"));
            logs = parsed.isJsonArray() ? parsed.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            logs = null;
        }
        if (logs == null) {
            return fail(FAIL, "日志格式错误");
        }
        Trip trip = trip(order);
        int saved = 0;
        for (JsonElement element : logs) {
            if (!element.isJsonObject() || element.getAsJsonObject().size() == 0) {
                continue;
            }
            JsonObject log = element.getAsJsonObject();
            Map<String, String> entry = new LinkedHashMap<>();
            for (String key : new String[]{"operateType", "operateResult", "operateDate", "message"}) {
                entry.put(key, log.has(key) && !log.get(key).isJsonNull() ? log.get(key).getAsString() : "");
            }
            trip.bleLogs.add(entry);
            saved++;
            if ("1".equals(entry.get("operateResult"))) {
                if ("1".equals(entry.get("operateType"))) {
                    trip.doorsLocked = false;
                } else if ("2".equals(entry.get("operateType"))) {
                    trip.doorsLocked = true;
                }
            }
        }
        return success("已保存" + saved + "条蓝牙日志");
    }

    Object selectOrderReview(BackendServer.Request request) {
        BackendState.Order order = state.order(request.param("orderid"));
        if (order == null) {
            return fail(FAIL, "订单不存在");
        }
        boolean reviewed = !isEmpty(order.score) && !"0".equals(order.score);
        Map<String, Object> data = obj("status", reviewed ? "已评价" : "未评价");
        if (reviewed) {
            data.put("orderComment", obj("score", order.score, "evaluation", nonNull(order.evaluation)));
        }
        return ok(data);
    }

    /**
     * 评价订单（完成后）：score 与 evaluation 只能提交一次；vehiclePositionImgUrl 为还车位置照片，
     * 记到订单和车辆上，可单独提交。
     */
    Object orderReview(BackendServer.Request request) {
        BackendState.Order order = state.order(request.param("orderid"));
        if (order == null || (request.has("customerid") && !request.param("customerid").equals(order.customerId))) {
            return fail(FAIL, "订单不存在");
        }
        if (!isPaid(order) || trip(order).cancelled) {
            return fail(FAIL, "订单完成后才能评价");
        }
        String photo = request.param("vehiclePositionImgUrl");
        boolean scored = request.has("score");
        if (!scored && photo.isEmpty()) {
            return fail(FAIL, "请选择评价");
        }
        if (!photo.isEmpty() && !state.uploads.containsKey(photo)) {
            return fail(FAIL, "照片上传未完成，请重新上传");
        }
        if (scored) {
            int score = request.paramInt("score", 0);
            if (score < 1 || score > 5) {
                return fail(FAIL, "评分不正确");
            }
            if (!isEmpty(order.score) && !"0".equals(order.score)) {
                return fail(FAIL, "您已评价过该订单");
            }
            order.score = String.valueOf(score);
            order.evaluation = request.param("evaluation");
        }
        if (!photo.isEmpty()) {
            // 还车位置照片，下一位用户找车时看到
            BackendState.Car car = state.car(order.vehicleId);
            if (car != null) {
                car.vehiclePositionImgUrl = photo;
            }
        }
        return success(scored ? "评价成功" : "照片已提交");
    }

    // ---------------------------------------------------------------- bill

    /**
     * 账单：支付成功的充值（payType 1，赠送金额另列一条 payType 3）与订单消费（payType 2），新的在前，
     * 按 pageIndex / pageSize 分页。
     */
    Object billDetail(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        List<BackendState.Payment> payments = new ArrayList<>();
        for (BackendState.Payment payment : state.payments) {
            if (customer.id.equals(payment.customerId) && payment.isSuccess == 1
                    && (payment.payType == BackendState.PAY_RECHARGE || payment.payType == BackendState.PAY_ORDER)) {
                payments.add(payment);
            }
        }
        Collections.sort(payments, new Comparator<BackendState.Payment>() {
            public int compare(BackendState.Payment a, BackendState.Payment b) {
                return Long.compare(b.payDate, a.payDate);
            }
        });
        List<Object> entries = new ArrayList<>();
        for (BackendState.Payment payment : payments) {
            int type = billType(payment);
            entries.add(obj("id", payment.id, "payMoney", money(payment.payMoney), "payType", type,
                    "payDate", dateTime(payment.payDate)));
            if (type == 1 && payment.presentMoney > 0) {
                entries.add(obj("id", payment.id, "payMoney", money(payment.presentMoney), "payType", 3,
                        "payDate", dateTime(payment.payDate)));
            }
        }
        int pageSize = request.paramInt("pageSize", 0);
        int pageIndex = Math.max(1, request.paramInt("pageIndex", 1));
        if (pageSize > 0) {
            int from = Math.min(entries.size(), (pageIndex - 1) * pageSize);
            entries = entries.subList(from, Math.min(entries.size(), from + pageSize));
        }
        return ok(obj("pageIndex", String.valueOf(pageIndex), "list", entries));
    }

    /** 一条账单：id 为流水 id，payType 3 为该充值的赠送金额。 */
    Object billDetailContent(BackendServer.Request request) {
        String id = request.param("id");
        BackendState.Payment payment = null;
        for (BackendState.Payment candidate : state.payments) {
            if (candidate.id.equals(id)) {
                payment = candidate;
            }
        }
        if (payment == null || (payment.payType != BackendState.PAY_RECHARGE && payment.payType != BackendState.PAY_ORDER)) {
            return fail(FAIL, "账单不存在");
        }
        int type = billType(payment);
        boolean present = type == 1 && "3".equals(request.param("payType"));
        return ok(obj(
                "id", payment.id,
                "payMoney", money(present ? payment.presentMoney : payment.payMoney),
                "payType", present ? 3 : type,
                "payDate", dateTime(payment.payDate),
                "orderId", payment.orderSn,
                "payMode", appPayMode(payment.payMode),
                "isSuccess", payment.isSuccess));
    }

    private static int billType(BackendState.Payment payment) {
        return payment.payType == BackendState.PAY_RECHARGE ? 1 : 2;
    }

    /** App 的支付方式编号：0 余额，1 微信，2 银联，4 支付宝，5 企业账户。 */
    private static int appPayMode(int payMode) {
        switch (payMode) {
            case MODE_BALANCE:
                return 0;
            case MODE_UNIONPAY:
                return 2;
            case MODE_COMPANY:
                return 5;
            default:
                return payMode;
        }
    }

    // ---------------------------------------------------------------- helpers

    private Trip trip(BackendState.Order order) {
        Trip trip = trips.get(order.id);
        if (trip == null) {
            trip = new Trip();
            // 种子数据里已支付完成的订单
            trip.paid = order.orderStatus == BackendState.ORDER_FINISHED;
            trips.put(order.id, trip);
        }
        return trip;
    }

    static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static double parse(String value) {
        try {
            return value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
