package com.dalribex.template.userdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalribex.template.bean.ShareCityBean;
import com.dalribex.template.helper.EvrentalUrlHelper;
import com.dalribex.template.bean.SmsLoginedBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 用户数据：保存在 SharedPreferences "user_data" 中；user_id 为 "-1" 表示未登录。
 */
public class UserData {

    private static final String FILE = "user_data";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return preferences.getString(key, "");
    }

    private static void put(String key, String value) {
        preferences.edit().putString(key, value == null ? "" : value).commit();
    }

    // ---------------- 登录用户 ----------------

    public static void saveUserInfo(SmsLoginedBean bean) {
        SmsLoginedBean.DataEntity data = bean.getData();
        put("user_id", data.getId());
        put("mobile", data.getMobile());
        put("user_name", data.getMobile());
        put("image_path", data.getImgPath());
        setMemberType(data.getMemberType());
    }

    public static String getUserID() {
        return preferences.getString("user_id", "-1");
    }

    public static String getStrUserID() {
        return getUserID();
    }

    public static String getMobile() {
        return get("mobile");
    }

    public static String getUserName() {
        return get("user_name");
    }

    public static String getImagePath() {
        return get("image_path");
    }

    public static void saveUserPic(String url) {
        put("user_pic", url);
    }

    public static String getUserPic() {
        return get("user_pic");
    }

    public static void saveUserSex(String sex) {
        put("user_sex", sex);
    }

    public static String getUserSex() {
        return get("user_sex");
    }

    public static void saveIsCompany(String isCompany) {
        put("is_company", isCompany);
    }

    public static String getIsCompany() {
        return get("is_company");
    }

    /**
     * 企业客户标志（/customer/isCompanyCustomer），下单时作为 isEnterprise 读取。
     */
    public static void setIsCompany(String isCompany) {
        put("is_enterprise", isCompany);
    }

    public static String getIsEnterPrise() {
        return get("is_enterprise");
    }

    public static void setCompanyName(String companyName) {
        put("enterprise_name", companyName);
    }

    public static String getEnterprisename() {
        return get("enterprise_name");
    }

    /**
     * 身份认证状态：0 未认证，1 已认证，2 驳回，3 认证中。
     */
    public static void setTokenPerson(String identityApprove) {
        put("identity_approve", identityApprove);
    }

    public static String getPersonToken() {
        return get("identity_approve");
    }

    /**
     * 保证金状态：0 未交，1 已交，2 申请退款，3 退款中。
     */
    public static void setMemberType(int memberType) {
        preferences.edit().putInt("member_type", memberType).commit();
    }

    public static int getMemberType() {
        return preferences.getInt("member_type", 0);
    }

    public static void setMoney(String money) {
        put("remain_money", money);
    }

    public static String getRemainMoney() {
        return get("remain_money");
    }

    public static void saveBondAccount(String account) {
        put("bond_account", account);
    }

    public static String getBondAccount() {
        return get("bond_account");
    }

    public static void saveUserCanrentCar(String isCanOrder) {
        put("can_rent_car", isCanOrder);
    }

    public static void setIsShowFirstMsg(String isShow) {
        put("show_first_msg", isShow);
    }

    public static String getIsShowFirstMsg() {
        return get("show_first_msg");
    }

    /**
     * 退出登录：清除全部用户数据。
     */
    public static void clearUserData() {
        preferences.edit().clear().commit();
    }

    // ---------------- 城市 ----------------

    public static void saveCity(ShareCityBean city) {
        put("city_id", city.getCityId());
        put("city_name", city.getCityName());
    }

    public static String getCityId() {
        return get("city_id");
    }

    public static String getCityName() {
        return get("city_name");
    }

    // ---------------- 版本与渠道信息 ----------------

    public static void saveHotLine(String hotLine) {
        put("hot_line", hotLine);
    }

    public static String getHotLine() {
        return get("hot_line");
    }

    public static void setCancelOrderCount(String count) {
        put("cancel_order_count", count);
    }

    public static String getCancelOrderCount() {
        return get("cancel_order_count");
    }

    /**
     * 保存 /version/channelClient 的返回（GetVersionBean 的 JSON）。
     */
    public static void saveVersionChannelClient(String json) {
        put("version_channel_client", json);
    }

    public static String getVersionChannelClient() {
        return get("version_channel_client");
    }

    /**
     * 读取已保存版本信息 data 中的一项，如 deposit、customerHotline；没有时为 ""。
     */
    public static String getVersionInfoMsg(String key) {
        String json = getVersionChannelClient();
        if (json.length() == 0) {
            return "";
        }
        JsonObject root = new Gson().fromJson(json, JsonObject.class);
        JsonElement data = root == null ? null : root.get("data");
        if (data == null || !data.isJsonObject()) {
            return "";
        }
        JsonElement value = data.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // ---------------- 订单与支付 ----------------

    public static void setOrderDerId(String orderId) {
        put("order_id", orderId);
    }

    public static String getOrderDerId() {
        return get("order_id");
    }

    public static void setVehicleId(String vehicleId) {
        put("vehicle_id", vehicleId);
    }

    public static String getVehicleId() {
        return get("vehicle_id");
    }

    public static void setCompanyPay(String companyPay) {
        put("company_pay", companyPay);
    }

    public static String getCompanyPay() {
        return get("company_pay");
    }

    public static void setOriginPay(String originPay) {
        put("origin_pay", originPay);
    }

    public static String getOriginPay() {
        return get("origin_pay");
    }

    public static void setOriginyouhuiPay(String pay) {
        put("origin_youhui_pay", pay);
    }

    public static String getOriginyouhuiPay() {
        return get("origin_youhui_pay");
    }

    public static void setCouponPos(int pos) {
        preferences.edit().putInt("coupon_pos", pos).commit();
    }

    public static int getCouponPos() {
        return preferences.getInt("coupon_pos", -1);
    }

    /**
     * 优惠券列表每页条数。
     */
    public static String getCouponsize() {
        return preferences.getString("coupon_size", EvrentalUrlHelper.DEFAUTL_SIZE);
    }

    public static void setIfreturnImg(String ifreturnImg) {
        put("if_return_img", ifreturnImg);
    }

    public static String getIfreturnImg() {
        return get("if_return_img");
    }

    public static void setIsReturnCarPage(String isReturnCarPage) {
        put("is_return_car_page", isReturnCarPage);
    }

    public static void setFirstGuideShowForUnlock(boolean show) {
        preferences.edit().putBoolean("first_guide_unlock", show).commit();
    }

    public static boolean isFirstGuideShowForUnlock() {
        return preferences.getBoolean("first_guide_unlock", true);
    }

    // ---------------- 蓝牙车盒 ----------------

    public static void setBleName(String name) {
        put("ble_name", name);
    }

    public static String getBleName() {
        return get("ble_name");
    }

    public static void setBleOpenDoorCode(String code) {
        put("ble_open_door", code);
    }

    public static String getBleOpenDoorCode() {
        return get("ble_open_door");
    }

    public static void setBleCloseDoorCode(String code) {
        put("ble_close_door", code);
    }

    public static String getBleCloseDoorCode() {
        return get("ble_close_door");
    }

    public static void setDoOpBleLogs(String json) {
        put("ble_op_logs", json);
    }

    public static String getDoOpBleLogs() {
        return get("ble_op_logs");
    }

    public static void setBlueToothLogStatus(String orderId, String code) {
        put("ble_log_status_" + orderId, code);
    }

    public static String getBlueToothLogStatus(String orderId) {
        return get("ble_log_status_" + orderId);
    }
}
