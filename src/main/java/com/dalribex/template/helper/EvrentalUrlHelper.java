/*
 * Collects the relative endpoint paths and request-parameter key names used to call a server,
 * grouped into one nested class per endpoint. Each group pairs a path constant with the key
 * strings for that endpoint's parameters. Callers read them by qualified name, such as
 * Outer.Group.FIELD. Nothing here builds a request or keeps state, and no call order is required.
 * Almost every value is a compile-time String constant, which the Java compiler copies into each
 * class that reads it, so an edited value takes effect in callers only after they are recompiled.
 */
package com.dalribex.template.helper;

import com.zalleria.library.Config;

/**
 * 所有接口
 */
public class EvrentalUrlHelper {
    public static final String PROJECT_NAME = "";
    /**
     * Default page size held as the text "10" rather than an int, matching the String type of
     * every other value here.
     */
    public static final String DEFAUTL_SIZE = "10";

    /**
     * Non-final, so any code can reassign it at runtime and later readers see the new value.
     * Unlike the final constants, it is not inlined into callers at compile time; it is read from
     * this class each time.
     */
    public static String DEFAULT_PAY = "0";


    /**
     * Holds only a path with no scheme or host, like nearly every path in this class.
     */
    public static final String VERSION_URL = "/switchServer/list";
    /**
     * Non-final like DEFAULT_PAY, so it can be replaced at runtime. It points at a JSP page rather
     * than an API path.
     */
    public static String ABOUT_US_URL = "/jsp/common/aboutUs.jsp";

    /**
     * Declared as an inner (non-static) class. Before Java 16 such a class may hold only static
     * fields that are compile-time constants. That holds for every inner group here, because each
     * field is a String literal.
     */
    public final class DoBleLogs {
        public static final String DO_BLE_LOGS_URL = "/order/saveBluetoothVehicleLog";
        public static final String ORDER_ID = "orderId";
        /**
         * Second key sent to the log-saving path alongside ORDER_ID.
         */
        public static final String OP_LOGS = "opLogs";


    }

    /**
     * Static nested group. Its constants are read the same way as those of the inner groups, by
     * class name, with no outer instance needed.
     */
    public static final class Advertisement {
        //广告页
        public static final String ADVERTISEMENT_API = "/advertisement/advertisementList";
        /**
         * The key text is the plural imagesType, while the constant name is singular.
         */
        public static final String IMAGE_TYPE = "imagesType";
    }

    public static final class IsCompanyApi {
        //判断是否是企业用户
        public static final String IS_COMPANY_API = "/customer/isCompanyCustomer";
        /**
         * The key here is plain id, although the constant is named USER_ID. ReletWeekOrderApi and
         * OrderCar map their USER_ID to customerId, so each group's constant belongs only with its
         * own path.
         */
        public static final String USER_ID = "id";
    }

    public static final class ActiveAccountApi {
        //判断是否是新人首次充值
        public static final String ACTIVE_ACCOUNT_API = "/consumption/activeAccount";
        public static final String CUSTOMER_ID = "customerId";
        public static final String PAYMENT_TYPE = "paymentType";
        public static final String ORDER_PRICE = "orderPrice";
    }

    public static final class ReletWeekOrderApi {
        //续租
        public static final String RELET_WEEK_ORDER_API = "/interface/weekorder/reletWeekOrder";
        /**
         * USER_ID here holds customerId, unlike IsCompanyApi.USER_ID, which holds id.
         */
        public static final String USER_ID = "customerId";
        public static final String ORDER_ID = "orderId";

    }

    public static final class OrderCar {
        public static final String ORDER_CAR_API = "/interface/orderCar";
        public static final String USER_ID = "customerId";
        public static final String ORDER_ID = "orderId";

    }

    public static final class DelWebsite {
        //删除所有消息
        public static final String DEL_ALL_MSG = "/message/deleteAll";
        public static final String USER_ID = "customerId";
    }

    public static final class ReadWebsite {
        //已读所有消息
        public static final String READ_ALL_MSG = "/message/readAll";
        public static final String USER_ID = "customerId";
    }

    public static final class OrderReviewApi {
        //提交订单评论与评分
        public static final String ORDER_REVIEW_API = "/order/orderReview";
        /**
         * Keys in this group are lowercase (orderid, customerid), while most groups use camelCase
         * orderId and customerId. They are distinct strings, so reusing another group's ORDER_ID
         * here would change the key text.
         */
        public static final String ORDER_ID = "orderid";
        public static final String USER_ID = "customerid";
        public static final String EVALUATION = "evaluation";
        /**
         * The constant is named SOURCE, but the key it holds is score.
         */
        public static final String SOURCE = "score";
        /**
         * The only key in this group that is camelCase. It names the vehicle-position image URL
         * parameter.
         */
        public static final String VEHICLE_POSITION_IMAGE_URL = "vehiclePositionImgUrl";
    }

    public static final class EsTimePriceApi {
        //估算起租还租费用
        public static final String ES_PRICE_API = "/interface/order/estimatePrice";
        /**
         * Six keys accompany this estimate path. All are plain names, and the values (ids, kms,
         * dates) are supplied by the caller.
         */
        public static final String GOODS_ID = "goodsId";
        public static final String ORDER_TYPE = "orderType";
        public static final String ORDER_TYPE_SUBCLASS = "orderTypeSubclass";
        public static final String KMS = "kms";
        public static final String START_DATE = "startDate";
        public static final String END_DATE = "endDate";
    }

    public static final class CouponSpendListApi {
        //积分兑换列表
        public static final String COUPON_SPEND_LIST_API = "/integral/couponSpendList";
        public static final String USER_ID = "customerId";
    }

    public static final class CouponSpendSendApi {
        //兑换
        public static final String COUPON_SPEND_SEND_API = "/integral/couponSpend";
        public static final String USER_ID = "customerId";
        /**
         * The key ends in a capital ID (ruleDetailID), unlike the Id suffix used elsewhere. The
         * key text must be kept exactly.
         */
        public static final String RULE_DETAIL_ID = "ruleDetailID";
        public static final String COUNT = "count";
    }

    public static final class GustomerGuide {
        //用户指南列表
        public static final String GustomerGuide_API = "/sysGuide/customerGuideList";
    }

    public static final class SelectOrderReview {
        //查找评价信息
        public static final String SELECTORDERREVIEW_API = "/order/selectOrderReview";
        /**
         * Lowercase orderid, as in OrderReviewApi, rather than the camelCase orderId used by most
         * groups.
         */
        public static final String ORDER_ID = "orderid";

    }

    public static final class UseCouponAccount {
        //使用优惠券计算总价格
        public static final String USECOUPONACCOUNT_API = "/order/anountRemoveCoupon";
        /**
         * Three keys for this path; ORDER_ID here is the camelCase orderId.
         */
        public static final String COUPON_ID = "couponId";
        public static final String AMOUNT = "amount";
        public static final String ORDER_ID = "orderId";

    }

    public final class CustomerFaultFeed {
        //反馈故障
        public static final String CUSTOMER_FEED_API = "/customerFaultFeed/appearCustomerFaultFeed";
        /**
         * CAR_ORDER_ID and CAR_TYPE hold orderId and type, the same texts as the same-named
         * constants in UploaderCarPhotoPar.
         */
        public static final String CUSTOMER_ID = "customerId";
        public static final String CAR_ORDER_ID = "orderId";
        public static final String CAR_TYPE = "type";
        public static final String FAULT_TYPE = "faultType";
        public static final String FEED_IMGS = "feedImgs";
        public static final String CUSTOMER_FEED = "customerFeed";

    }

    public static final class NavPosition {
        //定位车辆位置
        public static final String NAVI_POSITION = "/carRental/navPosition";
        public static final String VEHICLE_ID = "vehicleId";

    }

    public static final class NavReturnPosition {
        //停车场位置信息
        public static final String NAVI_RETURN_POSITION = "/carRental/navReturnPosition";
        public static final String VEHICLE_ID = "vehicleId";
        public static final String M_LAT = "mlat";
        /**
         * M_ING holds mlng, the longitude key paired with mlat above.
         */
        public static final String M_ING = "mlng";

    }

    //取车还车
    public final class UploaderCarPhotoPar {
        //上传订单取车还车图片
        public static final String UPLOADER_PHOTO_API = "/order/takeReturnVehicleImg";
        /**
         * Two take-image keys and two return-image keys follow, numbered 1 and 2, next to the
         * order id and type keys.
         */
        public static final String CAR_ORDER_ID = "orderId";
        public static final String CAR_TYPE = "type";
        public static final String CAR_RETURN_IMG_ONE = "returnImg1";
        public static final String CAR_RETURN_IMG_TWO = "returnImg2";
        public static final String CAR_TAKE_IMG_ONE = "takeImg1";
        public static final String CAR_TAKE_IMG_TWO = "takeImg2";
    }

    public final class InviteFriends {

        //邀请好友
        public static final String INVITE_FRIENDS = "/customer/inviteFriends";
        public static final String CUSTOMER_ID = "customerId";
    }





    public final class SubmitFlyOrderPar {
        /**
         * Twelve keys follow. Nine of them (customerId, reserveDate, goodsId, sendCarService,
         * driverInsurance, isEnterprise, rentCarLocation, parkId, cityId) have the same text as
         * keys in SubmitWeekOrderPar. flightNo, leaveOrArrive and planDate appear only here.
         */
        public static final String SUBMIT_FLY_ORDER_API = "/interface/flyOrder/submitFlyOrder";
        public static final String USER_ID = "customerId";
        public static final String FLIGHT_NO = "flightNo";
        public static final String RESERVE_DATE = "reserveDate";
        public static final String GOODID = "goodsId";
        public static final String SENDCAR_SERVICE = "sendCarService";
        public static final String DRIVERINSURANCE = "driverInsurance";
        public static final String IS_ENTERPRICE = "isEnterprise";
        public static final String LEAVE_OR_ARRIVE = "leaveOrArrive";
        public static final String RENTCAR_LOCATION = "rentCarLocation";
        public static final String PARK_ID = "parkId";
        public static final String CITY_ID = "cityId";
        public static final String PLAN_DATE = "planDate";

    }

    public final class SubmitWeekOrderPar {
        //提交包周租订单
        public static final String SUBMIT_WEEK_ORDER_API = "interface/weekorder/submitWeekOrder";
        public static final String USER_ID = "customerId";
        /**
         * weekType is the only key this group has that SubmitFlyOrderPar lacks.
         */
        public static final String WEEK_TYPE = "weekType";
        public static final String RESERVEDATE = "reserveDate";
        public static final String GOODID = "goodsId";
        public static final String SENDCAR_SERVICE = "sendCarService";
        public static final String DRIVERINSURANCE = "driverInsurance";
        public static final String IS_ENTERPRICE = "isEnterprise";
        public static final String RENTCAR_LOCATION = "rentCarLocation";
        public static final String PARK_ID = "parkId";
        public static final String CITY_ID = "cityId";

    }

    public final class ParkCategoryPar {
        //获取车辆类型
        public static final String PARK_CATEGORY_API = "interface/parkCategory";
        public static final String USER_ID = "customerId";
        public static final String PARK_ID = "parkId";
        public static final String ORDER_TYPE = "orderType";
        public static final String CITY_ID = "cityId";
        public static final String LAT = "lat";
        /**
         * LON holds lon here. ControlOrderCarPar.LON holds lng instead, so the longitude key text
         * differs by endpoint.
         */
        public static final String LON = "lon";

    }

    public final class FindParkByLngLatPar {
        //获取gps网点
        public static final String FINDPAR_BT_LNGLAT_OPENPAR_API = "/carRental/findParksByLnglat";
        public static final String LNG = "lng";
        public static final String LAT = "lat";
        public static final String CITY_ID = "cityId";
        /**
         * NUMBER holds the short key num.
         */
        public static final String NUMBER = "num";

    }

    public final class OpenParkPar {
        //打开网点
        public static final String OPENPAR_API = "/carRental/openPark";
        public static final String ORDER_TYPE = "orderType";
        /**
         * Two keys; ORDER_TYPE and CITY_ID share their text with ParkCategoryPar.
         */
        public static final String CITY_ID = "cityId";

    }

    public final class CityPar {
        //获取所有开通城市
        public static final String GET_CITY_API = "/city/getAllCity";

    }

    public final class GetVersionPar {
        //获取版本
        public static final String GET_VERSION_API = "/version/channelClient";
        /**
         * The only key for the version path; the client-type value comes from the caller.
         */
        public static final String CLIENTTYPE = "clientType";

    }

    public final class EventalsetMoneyPar {
        //余额支付
        public static final String EVENTAL_SET_MONEY_API = "/consumption/payBalance";
        /**
         * CUSTOMID holds customerId here. In ZhangHuYuEContentPar and YiWeiMoneyPar, CUSTOMID
         * holds id.
         */
        public static final String CUSTOMID = "customerId";
        public static final String PAYMENT_TYPE = "paymentType";
        public static final String ORDERPRICE = "orderPrice";
        public static final String PAYMENT_PRESENT_MONEY = "presentMoney";

    }

    public final class OrderPayMenSuccessCallBacktPar {
        //支付成功回调
        public static final String ORDER_SUCCESS_CALLBACK_API = "interface/clientPaymentSuccess";
        /**
         * CUSTOMID holds orderSn, the same text as ORDERSN below, so either constant puts the same
         * key into a request.
         */
        public static final String CUSTOMID = "orderSn";
        public static final String TRADENO = "tradeNo";
        public static final String ORDERSN = "orderSn";
        public static final String PAYMENTTIME = "paymentTime";

    }

    public final class OrderPayMentPar {
        //支付前的加密字符串获取
        public static final String ORDER_PAY_MENT_API = "/consumption/doPayment";
        /**
         * ORDERID, COUPONID and PAYMENT_TYPE use the same camelCase texts as the matching keys in
         * other groups.
         */
        public static final String ORDERID = "orderId";
        public static final String COUPONID = "couponId";
        public static final String PAYMENT_TYPE = "paymentType";

    }

    public final class ZhangHuYuEContentPar {
        //账户余额明细
        public static final String ZHANGHU_YUE_CONTENT_API = "/customer/billDetailContent";
        /**
         * CUSTOMID is id here but customerId in ZhangHuYuEPar, so the two bill-detail paths take
         * their customer key under different names.
         */
        public static final String CUSTOMID = "id";
        public static final String PAY_TYPE = "payType";
    }

    public final class ZhangHuYuEPar {
        //账户余额明细
        public static final String ZHANGHU_YUE_API = "/customer/billDetail";
        public static final String CUSTOMID = "customerId";
        /**
         * The page key is pageIndex here, while the other paged groups in this class use
         * pageNumber.
         */
        public static final String PAGE_NUM = "pageIndex";
        public static final String PAGE_SIZE = "pageSize";
    }

    public final class YiWeiMoneyPar {
        //押金记录
        public static final String YIWEI_MONEY_API = "/customer/morePayRecords";
        public static final String TYPE = "type";
        public static final String CUSTOMID = "id";
        /**
         * pageNumber here, as in the coupon, invoice and message groups.
         */
        public static final String PAGE_NUM = "pageNumber";
        public static final String PAGE_SIZE = "pageSize";
    }

    public final class SaveHeadImagePar {
        //保存头像
        public static final String PHOTO_IMAGE_API = "/customer/saveHeadImg";
        public static final String CUSTOM_ID = "id";
        /**
         * The key text Imgpath begins with a capital I.
         */
        public static final String HEAD_IMAGE_PATH = "Imgpath";
    }

    public final class ControlOrderCarPar {
        //取还车密码
        public static final String CONTROL_ORDER_CAR_API = "/operation/lock";
        public static final String CUSTOM_ID = "customerId";
        public static final String BRANCH_ID = "branchId";
        public static final String VEHICLEID = "vehicleId";
        public static final String ORDER_ID = "orderId";
        public static final String TYPE = "type";
        public static final String LAT = "lat";
        /**
         * Named LON but holds lng. ParkCategoryPar and CreateOrderStepOneCarInfoPar use lon for
         * their LON constants.
         */
        public static final String LON = "lng";
    }

    public final class CancelOrder {
        //取消订单
        public static final String CANCEL_ORDER_API = "/order/orderCancel";
        public static final String CUSTOM_ID = "customerId";
        public static final String ORDER_ID = "orderId";
    }

    public final class PriceDetail {
        //获取订单价格明细
        public static final String PRICE_DETAIL_API = "/order/getPriceDetail";
        /**
         * OrderDetail and PriceDetail both carry only an orderId key besides their path.
         */
        public static final String ORDER_ID = "orderId";

    }

    public final class GettakeReturnSetting {

        //获取最新还车流程
        public static final String URL = "/sysSetting/gettakeReturnSetting";


    }

    public final class AutoUseCarAndCharging {

        //一键用车
        public static final String URL = "/order/autoUseCarAndCharging";
        /**
         * Qualify by class: AutoUseCarAndCharging.URL and GettakeReturnSetting.URL are different
         * paths under the same field name.
         */
        public static final String ORDER_ID = "orderId";


    }

    public final class OrderDetail {
        //获取订单详情
        public static final String ORDER_DETAIL_API = "/order/getOrderDetail";
        public static final String ORDER_ID = "orderId";

    }

    public final class OrderPar {
        //获取用车订单
        public static final String ORDER_API = "/order/getOrderList";
        public static final String CUSTOM_ID = "customerId";
        /**
         * Five keys: customer, status, creation date and the pageNumber/pageSize pair.
         */
        public static final String ORDER_STATUS = "orderStatus";
        public static final String CREATE_DATE = "createDate";
        public static final String PAGE_NUMBER = "pageNumber";
        public static final String PAGE_SIZE = "pageSize";

    }

    public final class CreateOrderStepTwoCarInfoPar {
        //综合服务
        public static final String CREATE_ORDER_STEP_TWO_API = "/order/submitNewOrder";
        public static final String CUSTOMER_ID = "customerId";
        /**
         * GOODSID holds vehicleId here, while CreateOrderStepOneCarInfoPar.GOODSID holds goodsId.
         */
        public static final String GOODSID = "vehicleId";
        public static final String INSURE = "compulsoryInsuranceIds";
        public static final String SERVICE = "serviceInsuranceIds";
        public static final String SEND_CAR_ADRESS = "rentCarLocation";
        public static final String IS_ENTERPRISE = "isEnterprise";
        public static final String IS_OPEN_EVENT = "isOpenEvent";
        public static final String DRIVER_INSURANCE = "driverInsurance";
        public static final String SEND_CAR_SERVICE = "sendCarService";
    }

    public final class CreateOrderStepOneCarInfoPar {
        //创建订单
        public static final String CREATE_ORDER_STEP_ONE_API = "interface/orderNew/createNewOrder";
        public static final String CUSTOMER_ID = "customerId";
        public static final String GOODSID = "goodsId";
        public static final String LAT = "lat";
        public static final String LON = "lon";

    }


    public final class GetNetCarInfoPar {
        //查找网点
        public static final String GET_NET_CAR_API = "/carRental/findBranch";
        /**
         * CITY_ID holds province here, not cityId as in the neighbouring groups.
         */
        public static final String CITY_ID = "province";
        public static final String PARK_ID = "parkId";
        public static final String XY = "xy";

    }

    public final class GetCityListInfoPar {
        //获取所有网点信息
        public static final String GET_CITY_LIST_INFO_API = "/carRental/findParkinglot2";
        public static final String CITY_ID = "cityId";
        public static final String XY = "xy";

    }

    public final class GetMapCarList {
        //获取所有网点和车辆信息
        public static final String GET_CAR_LIST_API = "/vehicle/canRentCars2";
        public static final String CITY_ID = "cityId";
        public static final String PARKS = "parks";
        public static final String BRANDS = "brands";
        public static final String ONLY_SHOW_PARK = "isOnlyShowPark";

    }

    public final class GetCarListCityInfoPar {
        //获取可租车辆
        public static final String GET_CAR_LIST_API = "/vehicle/canRentCarList2";
        public static final String CITY_ID = "cityId";
        public static final String CAR_ID = "id";
        public static final String PARK_ID = "parkId";
        public static final String PRICE = "price";
        public static final String BRANCH_ID = "branchId";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        /**
         * BRANH_ID holds the same branchId text as BRANCH_ID, so both constants yield the same
         * key.
         */
        public static final String BRANH_ID = "branchId";

    }

    public final class GetGpsCityInfoPar {
        //获取gps城市信息
        public static final String GET_GPS_API = "/city/gpsCity";
        public static final String LAT = "lat";
        public static final String LNG = "lng";

    }

    public final class ApplayMoneyCountPar {
        //获取可开发票的余额，和开票状态信息
        public static final String APPLAY_MONEY_COUNT_API = "/customerInvoice/invoiceSurplus";
        public static final String CUSTOMER_ID = "customerId";

    }

    public final class ApplyInvoicePar {
        //提交申请发票信息
        public static final String APPLLY_INVOICE_API = "/customerInvoice/invoiceAdd";
        /**
         * Lowercase customerid, while ApplayMoneyCountPar and the invoice list groups use
         * customerId.
         */
        public static final String CUSTOMER_ID = "customerid";
        public static final String ADRESS = "address";
        public static final String CONTACTS = "contacts";
        public static final String MONEY = "money";
        public static final String MOBILE = "mobile";
        public static final String INNAME = "inname";
        public static final String ITIN = "itin";
        /**
         * The key text is invioceContent, and INVIOCETYPE below holds inviocetype. These are the
         * literal key strings and are kept as written.
         */
        public static final String ITIN_CONTENT = "invioceContent";
        public static final String ORDER_ID = "orderId";
        public static final String INVIOCETYPE = "inviocetype";
        public static final String PAY_TYPE = "payType";
        public static final String POSTAL_CODE = "postalCode";


    }

    public final class InvoiceFirstListPar {
        //获取发票申请列表
        public static final String INVOICE_FIRST_LIST_API = "/customerInvoice/invoiceQuery";
        public static final String CUSTOMER_ID = "customerId";
        /**
         * InvoiceFirstListPar and InvoiceListPar hold the same four key texts and differ only in
         * their path.
         */
        public static final String ID = "id";
        public static final String PAGE_NUB = "pageNumber";
        public static final String PAGE_SIZE = "pageSize";

    }

    public final class InvoiceListPar {
        //获取发票信息列表
        public static final String INVOICE_LIST_API = "/customerInvoice/invoiceHisDetail";
        public static final String CUSTOMER_ID = "customerId";
        public static final String ID = "id";
        public static final String PAGE_NUB = "pageNumber";
        public static final String PAGE_SIZE = "pageSize";

    }

    public final class ExchangeCouponPar {
        //兑换优惠券
        public static final String EXCHANGE_COUPON_API = "/coupon/exchange";
        /**
         * The same two key texts as ExchageWithoutCoupon; only the path differs.
         */
        public static final String CODE = "code";
        public static final String CUSTOMER_ID = "customerId";

    }

    public final class ExchageWithoutCoupon {
        //取消使用优惠券信息
        public static final String EXCHANGE_COUPON_TWO_API = "/coupon/exchageWithoutCoupon";
        public static final String CODE = "code";
        public static final String CUSTOMER_ID = "customerId";

    }


    public final class CouponCountPar {
        //查询优惠券数量
        public static final String COOUPON_COUNT_API = "/coupon/count";
        /**
         * The constant is named ID but holds customerId.
         */
        public static final String ID = "customerId";
    }

    public final class CouponHistoryListPar {
        //查询历史优惠券列表
        public static final String COUPON_LIST_API = "/coupon/historyCoupon";
        public static final String CUSTOMER_ID = "customerId";
        public static final String IS_OVER_DUE = "isOverdue";
        public static final String ORDER_ID = "orderId";
        public static final String PAGE_NUB = "pageNumber";
        public static final String PAGE_SIZEE = "pageSize";


    }

    public final class CouponListPar {
        //查询优惠券列表
        public static final String COUPON_LIST_API = "/coupon/listV230";
        public static final String CUSTOMER_ID = "customerId";
        public static final String IS_OVER_DUE = "isOverdue";
        public static final String ORDER_ID = "orderId";
        public static final String PAGE_NUB = "pageNumber";
        public static final String PAGE_SIZEE = "pageSize";
    }

    public static final class GetPayValuePar {


        //获取押金值
        public static final String GET_PAY_VALUE_API = Config.URL + "/customer/getDeposit";


        /**
         * pay_value is the only key in this class written with an underscore.
         */
        public static final String VALUE_KEY = "pay_value";
    }

    public final class ReturnPaymentInfoPar {
        //申请退款
        public static final String RETURN_PAYMENT_API = "/customer/requestCancelMember";
        /**
         * ID holds customerId here, as in CancleReturnPaymentInfoPar.
         */
        public static final String ID = "customerId";

    }

    public final class CancleReturnPaymentInfoPar {
        //取消申请入会
        public static final String CANCLE_MEMBER_MANAGERMENT_API = "/customer/cancelRequestMember";
        public static final String ID = "customerId";

    }

    public final class RechargeInfoInfoPar {
        //充值入会
        public static final String RECHARGE_INFO_API = "/sysSetting/rechargeInfo";
        /**
         * username is all lowercase here and in Register and both login groups.
         * UpdatePassWorldPar, FindPassWorld and FindPassWorldNubPar use userName.
         */
        public static final String USER_NAME = "username";

    }

    public final class Payment4EntInfoPar {
        //企业用户充值
        public static final String MEMBER_MANAGERMENT_API = "/consumption/doPayment4Ent";
        public static final String ORDER_ID = "orderId";

    }


    public final class MemberManagementInfoPar {
        //查找用户信息
        public static final String MEMBER_MANAGERMENT_API = "/customer/findUser";
        /**
         * ID holds plain id, as in UserTokenInfoPhotoPar.
         */
        public static final String ID = "id";

    }

    public final class UserTokenInfoPhotoPar {
        //查找用户身份认证信息
        public static final String USER_TOKEN_INFO_API = "/customer/identityMessage";
        public static final String ID = "id";

    }

    public final class UploaderPhotoPar {
        //上传身份证照片
        public static final String UPLOADER_PHOTO_API = "/customer/updateIdentityMessage";
        public static final String ID_CARD_IMG = "idCardImg";
        public static final String DRIVER_LICENSE_IMG = "driverLicenseImg";
        /**
         * INFO_CARD_IMG holds identityCardUrl, a key text unrelated to the constant name.
         * Likewise, INFO_SEX below holds gender.
         */
        public static final String INFO_CARD_IMG = "identityCardUrl";
        public static final String INFO_SEX = "gender";
        public static final String ID_CARD_NO = "idCardNo";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String INFO_AUTH_TWO_URL = "certifiedMaterialTwoUrl";
        /**
         * The two certified-material entries each come as a URL key and an id key, numbered One
         * and Two.
         */
        public static final String INFO_AUTH_ONE_URL = "certifiedMaterialOneUrl";
        public static final String INFO_AUTH_TWO_ID = "certifiedMaterialTwoId";
        public static final String INFO_AUTH_ONE_ID = "certifiedMaterialOneId";

    }


    public final class UploadImagePar {
        //上传图片
        public static final String UPLOAD_IMAGE_API = "/upload";
        /**
         * The key text Filedata has a capital F and lowercase d.
         */
        public static final String FILE_DATA = "Filedata";

    }

    public final class UpdatePassWorldPar {
        //修改密码
        public static final String UPDATE_PASSWORLD_API = "/customer/modifyPassword";
        public static final String USER_NAME = "userName";
        /**
         * PASSWORLD holds password; NEW_PAS holds newPassword, the same text as
         * FindPassWorldNubPar.NEW_PWD.
         */
        public static final String PASSWORLD = "password";
        public static final String NEW_PAS = "newPassword";

    }


    public final class SendValidateCodePar {
        //发送手机验证码
        public static final String SEND_VALIDATE_API = "/customer/sendValidateCode";
        public static final String PHONE = "phone";
        public static final String IS_SEND = "isSend";
        /**
         * Three keys for the code-sending path; their values come from the caller.
         */
        public static final String TYPE = "type";


    }


    public final class FindPassWorld {
        //找回密码
        public static final String FIND_PASSWORD_API = "interface/ucenter/findPassword";

        /**
         * FindPassWorld and FindPassWorldNubPar both define FIND_PASSWORD_API, but with different
         * paths.
         */
        public static final String USERNAME = "userName";

    }

    public final class Register {
        //注册
        public static final String REGISTER_API = "/customer/doRegister";

        public static final String USERNAME = "username";
        public static final String NICKNAME = "name";
        public static final String PASSWORD = "password";
        /**
         * INViTE_CODE holds recommendcode.
         */
        public static final String INViTE_CODE = "recommendcode";
        /**
         * zipCode is also a key in FindPassWorldNubPar.
         */
        public static final String ZIPCODE = "zipCode";
    }
    /**
     * 找回密码
     */
    public final class FindPassWorldNubPar {
        //找回密码
        public static final String FIND_PASSWORD_API = "/customer/findVerifyPassword";

        /**
         * userName here is camelCase, unlike Register.USERNAME, which holds username.
         */
        public static final String USERNAME = "userName";
        public static final String NEW_PWD = "newPassword";
        public static final String ZIPCODE = "zipCode";

    }

    public final class WebsiteDelReadPar {
        //站内消息已读点读
        public static final String WEBSITE_DEL_API = "/message/detail";

        /**
         * Two keys for the message-detail path: a message id and a type.
         */
        public static final String MESSAGE_ID = "messageId";
        public static final String TYPE = "type";

    }

    public final class WebsitePar {
        //站内信
        public static final String WEBSITE_API = "/message/list";

        public static final String CUSTOMERID = "customerId";
        public static final String PAGE_NUB = "pageNumber";
        /**
         * The same pageNumber/pageSize pair as the coupon and invoice list groups.
         */
        public static final String PAGE_SIZEE = "pageSize";


    }

    public final class SmsLoginPar {
        //短信登陆
        public static final String SMS_LOGIN_API = "/customer/smsLogin";

        public static final String USER_NAME = "username";
        public static final String SMS_VALICODE = "smsValiCode";
        /**
         * DEVICE_ID holds deviceKey, here and in LogoinPar.
         */
        public static final String DEVICE_ID = "deviceKey";

    }


    public final class LogoinPar {
        //登陆
        public static final String LOGIN_API = "/customer/login";

        public static final String USER_NAME = "username";
        public static final String PASSWORD = "password";
        /**
         * The device key is the same text as SmsLoginPar.DEVICE_ID. The two login paths differ in
         * sending a password or an SMS code.
         */
        public static final String DEVICE_ID = "deviceKey";

    }


}
