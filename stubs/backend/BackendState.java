/*
 * Stand-in for the app's REST backend: the server's in-memory data (customers, cities, parks, cars,
 * orders, coupons, account entries, messages, invoices, ...), loaded from stubs/backend/seed.json.
 */
package backend;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 后台的全部数据。字段都是公开的：接口类读写它们，测试代码也可以直接设置
 * （如 customerByPhone("13800000001").memberType = 1）。
 */
public class BackendState {

    /** 订单状态：待取车、用车中、已还车、待支付、已取消、已完成。 */
    public static final int ORDER_WAIT_PICKUP = 0;
    public static final int ORDER_IN_USE = 10;
    public static final int ORDER_RETURNED = 20;
    public static final int ORDER_UNPAID = 30;
    public static final int ORDER_CANCELLED = 40;
    public static final int ORDER_FINISHED = 50;

    /** 车辆状态：空闲可租、已被预订或使用中、下线维护。 */
    public static final int CAR_FREE = 0;
    public static final int CAR_RENTED = 1;
    public static final int CAR_OFFLINE = 2;

    /** 会员（保证金）状态：未交、已交、已申请退款、退款处理中。 */
    public static final int MEMBER_UNPAID = 0;
    public static final int MEMBER_PAID = 1;
    public static final int MEMBER_REFUND_REQUESTED = 2;
    public static final int MEMBER_REFUNDING = 3;

    /** 实名认证：未认证、通过、驳回、审核中。 */
    public static final String IDENTITY_NONE = "0";
    public static final String IDENTITY_APPROVED = "1";
    public static final String IDENTITY_REJECTED = "2";
    public static final String IDENTITY_PENDING = "3";

    /** 账户流水类型：充值、保证金、订单支付、保证金退还。 */
    public static final int PAY_RECHARGE = 1;
    public static final int PAY_DEPOSIT = 2;
    public static final int PAY_ORDER = 3;
    public static final int PAY_DEPOSIT_REFUND = 4;

    public Settings settings = new Settings();
    public Version version = new Version();
    public List<City> cities = new ArrayList<>();
    public List<Park> parks = new ArrayList<>();
    public List<ReturnArea> returnAreas = new ArrayList<>();
    /** 强制保险（compulsory）与增值服务（service）。 */
    public List<Insurance> insurances = new ArrayList<>();
    public List<Car> cars = new ArrayList<>();
    public List<Customer> customers = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    /** 账户流水：充值单、保证金单、订单支付等（isSuccess 0 为未支付）。 */
    public List<Payment> payments = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Invoice> invoices = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<Guide> guides = new ArrayList<>();
    /** 由本服务提供的网页（关于我们、协议等），键为路径，如 "page/aboutUs"。 */
    public Map<String, Page> pages = new LinkedHashMap<>();
    /** 发出的短信验证码，键为手机号。 */
    public transient Map<String, SmsCode> smsCodes = new HashMap<>();
    /** 上传的文件，键为相对路径（即返回给 App 的 relativePath）。 */
    public transient Map<String, Upload> uploads = new HashMap<>();

    private transient int nextId = 1000;
    private final transient Random random = new Random();

    public static class Settings {
        /** 保证金金额（元）。 */
        public String deposit;
        public String customerHotline;
        public String cancelDepositDays;
        public String billAmount;
        public String cancelOrderCount;
        /** 下单时账户至少要有的余额（元）。 */
        public double orderMinBalance;
        public int smsCodeLength = 4;
        /** 验证码有效期（秒）。 */
        public int smsCodeSeconds = 600;
        public List<RechargeTile> rechargePresentList = new ArrayList<>();
        /** 微信支付的 appid / 商户号 / 签名密钥，支付宝 app_id（下单参数用）。 */
        public String wxAppId;
        public String wxPartnerId;
        public String wxKey;
        public String alipayAppId;
        public String ifreturnImg;
        public String iftakeImg;
    }

    public static class RechargeTile {
        public String rec;
        public String pre;
    }

    public static class Version {
        public String clientType;
        public String versionCode;
        public String versionName;
        public String isForced;
        public String instruction;
        /** 安装包在本服务上的路径。 */
        public String downloadPath;
    }

    public static class City {
        public String id;
        public String cityName;
        public double latitude;
        public double longitude;
        /** 服务范围半径（米）。 */
        public double radius;
    }

    public static class Park {
        public String id;
        public String cityId;
        public String name;
        public String address;
        public double latitude;
        public double longitude;
        public int parktype;
        public String pic1;
        public String pic2;
        public String pic3;
    }

    public static class Point {
        public double latitude;
        public double longitude;
    }

    /** 还车区域：parktype 1 为圆（中心 + radius 米），2、3 为多边形（points）。 */
    public static class ReturnArea {
        public String id;
        public String cityId;
        public String parkId;
        public String name;
        public String position;
        public String business;
        public String branchMessage;
        public int parktype;
        public double latitude;
        public double longitude;
        public double radius;
        public List<Point> points = new ArrayList<>();
        public String pic1;
        public String pic2;
        public String pic3;

        public boolean contains(double lat, double lng) {
            if (parktype == 1) {
                return Geo.distance(latitude, longitude, lat, lng) <= radius;
            }
            return Geo.inPolygon(points, lat, lng);
        }
    }

    public static class Insurance {
        public String id;
        /** "compulsory" 或 "service"。 */
        public String kind;
        public String insuranceName;
        public String insuranceMoney;
        public String chargingMode;
        public String isShowInApp;
        public String insuranceUrl;
    }

    public static class Car {
        public String id;
        public String cityId;
        public String parkId;
        public String plateNumber;
        public String categoryName;
        public String categoryImg;
        public String carColor;
        /** 续航（公里）。 */
        public int carLife;
        public double latitude;
        public double longitude;
        public int state;
        /** 计价：元/分钟、元/公里；活动车另有 discount* 活动价。 */
        public double minutePrice;
        public double kmsPrice;
        public String isOpenEvent;
        public String eventName;
        public double discountMinutePrice;
        public double discountKmsPrice;
        /** 日间、夜间时长费封顶：fullDayMoney / nightMoney 为原价，dayRentPrice / nightRentPrice 为活动价。 */
        public double dayRentPrice;
        public double nightRentPrice;
        public double fullDayMoney;
        public double nightMoney;
        public String nightStratTime;
        public String nightEndTime;
        public String dayMilesDiscount;
        public String nightMilesDiscount;
        public String minConsumptionType;
        public double minConsumption;
        public double nondeductiblePrice;
        public double driverInsurancePrice;
        public String pic1;
        public String pic2;
        public String pic3;
        public String vehiclePositionImgUrl;
        public String returnImg1;
        public String returnImg2;
        public String openDoor;
        public String closeDoor;
        /** 手机端上报的车辆位置（最后一公里），没有时为空；msource 2 表示以手机位置为准。 */
        public String mlat;
        public String mlng;
        public int msource;
    }

    public static class Customer {
        public String id;
        public String mobile;
        public String password;
        public String name;
        public String gender = "0";
        public String imgPath = "";
        public String identityApprove = IDENTITY_NONE;
        public String idCardNo;
        public String idCardImg;
        public String driverLicenseImg;
        public String identityCardUrl;
        public Map<String, String> certifiedMaterials = new LinkedHashMap<>();
        public int memberType = MEMBER_UNPAID;
        /** 已交保证金（元）。 */
        public double account;
        /** 账户余额（元）。 */
        public double remainMoney;
        public int isCompany;
        public String companyName = "";
        public String deviceKey;
        public String invocationCode;
        public long createDate;
    }

    public static class Order {
        public String id;
        public String customerId;
        public String vehicleId;
        public int orderStatus;
        /** "0" 分时租赁。 */
        public String reserveOrder = "0";
        public String isEnterprise = "0";
        public List<String> compulsoryInsuranceIds = new ArrayList<>();
        public List<String> serviceInsuranceIds = new ArrayList<>();
        public String rentParkId;
        public String returnParkId;
        public long createDate;
        public long chargingStartDate;
        public long returnDate;
        /** 下单时车辆的计价（元/分钟、元/公里、最低消费）。 */
        public double minutePrice;
        public double kmsPrice;
        public double minConsumption;
        public double mileage;
        public double orderCost;
        public double payMoney;
        public String couponId;
        public String takeImg1;
        public String takeImg2;
        public String returnImg1;
        public String returnImg2;
        public String score;
        public String evaluation;
    }

    public static class Coupon {
        public String id;
        public String customerId;
        /** 兑换码（未发给客户的券 customerId 为空）。 */
        public String code;
        public int type;
        public String couponType;
        public String money;
        public String discount;
        public String topDiscountMoney;
        public String remark;
        public String endDate;
        public String isUse = "0";
        public String orderId;
    }

    public static class Payment {
        public String id;
        public String orderSn;
        public String customerId;
        public int payType;
        /** 1 微信，4 支付宝，5 余额，6 银联，7 企业账户（TripApi.MODE_*）。 */
        public int payMode;
        public double payMoney;
        public double presentMoney;
        public long payDate;
        public String orderId;
        public int isSuccess;
    }

    public static class Message {
        public String id;
        public String customerId;
        public String title;
        public String content;
        public long createDate;
        public String isRead = "0";
    }

    public static class Invoice {
        public String id;
        public String customerId;
        public String money;
        public String inname;
        public String itin;
        public String invioceContent;
        public String inviocetype;
        public String contacts;
        public String mobile;
        public String address;
        public String postalCode;
        public String isopen = "0";
        public List<String> orderIds = new ArrayList<>();
        public long createDate;
    }

    public static class Ad {
        public String imagesType;
        public String imagesPath;
        public String imglink;
    }

    public static class Guide {
        public String title;
        public String url;
    }

    public static class Page {
        public String title;
        public String body;
    }

    public static class SmsCode {
        public String code;
        public long expires;
    }

    public static class Upload {
        public String filename;
        public byte[] data;
    }

    // ---------------------------------------------------------------- loading

    static BackendState load(File seed) throws IOException {
        Reader reader = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8);
        try {
            BackendState state = new Gson().fromJson(reader, BackendState.class);
            state.smsCodes = new HashMap<>();
            state.uploads = new HashMap<>();
            state.nextId = 1000;
            return state;
        } finally {
            reader.close();
        }
    }

    // ---------------------------------------------------------------- lookups

    public Customer customer(String id) {
        for (Customer customer : customers) {
            if (customer.id.equals(id)) {
                return customer;
            }
        }
        return null;
    }

    public Customer customerByPhone(String mobile) {
        for (Customer customer : customers) {
            if (customer.mobile.equals(mobile)) {
                return customer;
            }
        }
        return null;
    }

    public City city(String id) {
        for (City city : cities) {
            if (city.id.equals(id)) {
                return city;
            }
        }
        return null;
    }

    public Park park(String id) {
        for (Park park : parks) {
            if (park.id.equals(id)) {
                return park;
            }
        }
        return null;
    }

    public Car car(String id) {
        for (Car car : cars) {
            if (car.id.equals(id)) {
                return car;
            }
        }
        return null;
    }

    public Order order(String id) {
        for (Order order : orders) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        return null;
    }

    public Insurance insurance(String id) {
        for (Insurance insurance : insurances) {
            if (insurance.id.equals(id)) {
                return insurance;
            }
        }
        return null;
    }

    public Payment paymentBySn(String orderSn) {
        for (Payment payment : payments) {
            if (payment.orderSn.equals(orderSn)) {
                return payment;
            }
        }
        return null;
    }

    public static boolean isOpen(Order order) {
        return order.orderStatus != ORDER_CANCELLED && order.orderStatus != ORDER_FINISHED;
    }

    /** 客户未结束的订单（待取车、用车中、已还车、待支付），没有时为 null。 */
    public Order openOrderOf(String customerId) {
        for (Order order : orders) {
            if (order.customerId.equals(customerId) && isOpen(order)) {
                return order;
            }
        }
        return null;
    }

    /** 占用这辆车的未结束订单，没有时为 null。 */
    public Order openOrderForCar(String carId) {
        for (Order order : orders) {
            if (order.vehicleId.equals(carId) && isOpen(order)) {
                return order;
            }
        }
        return null;
    }

    /** 空闲且没有被未结束订单占用的车。 */
    public boolean isRentable(Car car) {
        return car.state == CAR_FREE && openOrderForCar(car.id) == null;
    }

    public int rentableCount(String parkId) {
        int count = 0;
        for (Car car : cars) {
            if (parkId.equals(car.parkId) && isRentable(car)) {
                count++;
            }
        }
        return count;
    }

    public int unreadMessages(String customerId) {
        int count = 0;
        for (Message message : messages) {
            if (customerId.equals(message.customerId) && !"1".equals(message.isRead)) {
                count++;
            }
        }
        return count;
    }

    /** 离这个位置最近的开通城市（在其服务半径内），没有时为 null。 */
    public City cityAt(double lat, double lng) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City city : cities) {
            double distance = Geo.distance(city.latitude, city.longitude, lat, lng);
            if (distance <= city.radius && distance < bestDistance) {
                best = city;
                bestDistance = distance;
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- ids

    /** 新的数字编号（字符串）。 */
    public String newId() {
        return String.valueOf(nextId++);
    }

    /** 新的流水号：前缀 + 时间 + 编号，如 R20240101120000-1001。 */
    public String newSerial(String prefix) {
        return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + "-" + newId();
    }

    /** 随机数字串（验证码、开关门指令等）。 */
    public String randomDigits(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    public String randomHex(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(Integer.toHexString(random.nextInt(16)));
        }
        return builder.toString();
    }

    /** 升级安装包的内容：一个 zip，内含当前版本说明。 */
    byte[] updatePackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("versionCode=" + version.versionCode + "\nversionName=" + version.versionName
                + "\n" + version.instruction + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }
}
