/*
 * Stand-in for the app's REST backend: customer endpoints (SMS code and login, version info, profile,
 * identity, password, deposit and recharge orders, trip feedback), computed from the stand-in's state.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.BackendServer.FAIL;
import static backend.BackendServer.fail;
import static backend.BackendServer.money;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.success;
import static backend.BackendServer.unknownCustomer;

/**
 * 客户相关接口：验证码、登录、版本、用户信息、实名认证、密码、保证金与充值、行程问题反馈。
 */
public class CustomerApi {

    /** 参数错误（如手机号格式不对），登录页停在输入手机号一步并显示消息。 */
    static final String BAD_PHONE = "10003";

    private final BackendState state;

    private CustomerApi(BackendState state) {
        this.state = state;
    }

    public static void register(BackendServer server) {
        final CustomerApi api = new CustomerApi(server.getState());
        server.route("/customer/sendValidateCode", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.sendValidateCode(request);
            }
        });
        server.route("/customer/smsLogin", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.smsLogin(request);
            }
        });
        server.route("/version/channelClient", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.channelClient(request);
            }
        });
        server.route("/customer/findUser", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.findUser(request);
            }
        });
        server.route("/customer/isCompanyCustomer", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.isCompanyCustomer(request);
            }
        });
        server.route("/customer/getDeposit", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.getDeposit(request);
            }
        });
        server.route("/sysSetting/rechargeInfo", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.rechargeInfo(request);
            }
        });
        server.route("/consumption/payBalance", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.rechargeOrder(request);
            }
        });
        server.route("/consumption/activeAccount", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.depositOrder(request);
            }
        });
        server.route("/customer/requestCancelMember", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.requestCancelMember(request);
            }
        });
        server.route("/customer/cancelRequestMember", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.cancelRequestMember(request);
            }
        });
        server.route("/customer/saveHeadImg", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.saveHeadImg(request);
            }
        });
        server.route("/customer/identityMessage", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.identityMessage(request);
            }
        });
        server.route("/customer/updateIdentityMessage", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.updateIdentityMessage(request);
            }
        });
        server.route("/customer/modifyPassword", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.modifyPassword(request);
            }
        });
        server.route("/customerFaultFeed/appearCustomerFaultFeed", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.appearCustomerFaultFeed(request);
            }
        });
    }

    // ---------------------------------------------------------------- login

    /** 发验证码：代替短信网关，把验证码打印到标准输出；这个验证码即可登录。 */
    Object sendValidateCode(BackendServer.Request request) {
        String phone = request.param("phone");
        if (!isMobile(phone)) {
            return fail(BAD_PHONE, "请输入正确的手机号");
        }
        BackendState.SmsCode sms = new BackendState.SmsCode();
        sms.code = state.randomDigits(state.settings.smsCodeLength);
        sms.expires = System.currentTimeMillis() + state.settings.smsCodeSeconds * 1000L;
        state.smsCodes.put(phone, sms);
        System.out.println("[backend SMS] " + phone + " 验证码 " + sms.code);
        return success("验证码已发送");
    }

    /** 手机号 + 验证码登录；新手机号即注册一个新客户（未认证、未交保证金）。 */
    Object smsLogin(BackendServer.Request request) {
        String phone = request.param("username");
        String code = request.param("smsValiCode");
        BackendState.SmsCode sms = state.smsCodes.get(phone);
        if (sms == null || code.isEmpty()) {
            return fail(FAIL, "请先获取验证码");
        }
        if (System.currentTimeMillis() > sms.expires) {
            state.smsCodes.remove(phone);
            return fail(FAIL, "验证码已过期，请重新获取");
        }
        if (!sms.code.equals(code)) {
            return fail(FAIL, "验证码错误");
        }
        state.smsCodes.remove(phone);
        BackendState.Customer customer = state.customerByPhone(phone);
        if (customer == null) {
            customer = new BackendState.Customer();
            customer.id = state.newId();
            customer.mobile = phone;
            customer.password = "";
            customer.name = "";
            customer.invocationCode = "ZW" + customer.id;
            customer.createDate = System.currentTimeMillis();
            state.customers.add(customer);
        }
        if (request.has("deviceKey")) {
            customer.deviceKey = request.param("deviceKey");
        }
        return loginReply(customer);
    }

    private Object loginReply(BackendState.Customer customer) {
        return BackendServer.reply(BackendServer.SUCCESS, "登录成功", obj(
                "id", customer.id,
                "mobile", customer.mobile,
                "name", customer.name,
                "gender", customer.gender,
                "imgPath", customer.imgPath,
                "isCompany", String.valueOf(customer.isCompany),
                "identityApprove", customer.identityApprove,
                "memberType", customer.memberType));
    }

    // ---------------------------------------------------------------- settings

    /** 版本与系统设置（保证金、客服电话、协议页等），安装包由本服务提供。 */
    Object channelClient(BackendServer.Request request) {
        BackendState.Version version = state.version;
        if (request.has("clientType") && !request.param("clientType").equals(version.clientType)) {
            return fail(FAIL, "不支持的客户端类型");
        }
        BackendState.Settings settings = state.settings;
        return ok(obj(
                "versionCode", version.versionCode,
                "versionName", version.versionName,
                "isForced", version.isForced,
                "instruction", version.instruction,
                "downloadUrl", absolute(request, version.downloadPath),
                "customerHotline", settings.customerHotline,
                "cancelOrderCount", settings.cancelOrderCount,
                "deposit", settings.deposit,
                "cancelDepositDays", settings.cancelDepositDays,
                "billAmount", settings.billAmount,
                "aboutUs", absolute(request, "page/aboutUs"),
                "customerProtocol", absolute(request, "page/customerProtocol"),
                "rechargeProtocol", absolute(request, "page/rechargeProtocol")));
    }

    /** 本服务上的路径 → 完整地址（已是 http 地址的原样返回，空的仍为空）。 */
    static String absolute(BackendServer.Request request, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return request.baseUrl + (path.startsWith("/") ? path : "/" + path);
    }

    /** 保证金金额；带 customerId 时也给出该客户的保证金状态。 */
    Object getDeposit(BackendServer.Request request) {
        Map<String, Object> data = obj("deposit", state.settings.deposit);
        if (request.has("customerId")) {
            BackendState.Customer customer = state.customer(request.param("customerId"));
            if (customer == null) {
                return unknownCustomer();
            }
            data.put("memberType", customer.memberType);
            data.put("account", money(customer.account));
        }
        return ok(data);
    }

    // ---------------------------------------------------------------- profile

    Object findUser(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("id"));
        if (customer == null) {
            return unknownCustomer();
        }
        return ok(obj(
                "id", customer.id,
                "name", customer.name,
                "gender", customer.gender,
                "imgPath", customer.imgPath,
                "mobile", customer.mobile,
                "messsize", String.valueOf(state.unreadMessages(customer.id)),
                "memberType", customer.memberType,
                "isCompany", customer.isCompany,
                "identityApprove", customer.identityApprove,
                "account", money(customer.account),
                "remainMoney", money(customer.remainMoney)));
    }

    Object isCompanyCustomer(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("id"));
        if (customer == null) {
            return unknownCustomer();
        }
        return ok(obj(
                "isCompanyCustomer", String.valueOf(customer.isCompany),
                "companyName", customer.isCompany == 1 ? customer.companyName : ""));
    }

    /** 保存头像（Imgpath 为上传接口返回的相对路径）。 */
    Object saveHeadImg(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("id"));
        if (customer == null) {
            return unknownCustomer();
        }
        String path = request.param("Imgpath");
        if (path.isEmpty()) {
            return fail(FAIL, "请先上传头像");
        }
        customer.imgPath = path;
        return BackendServer.reply(BackendServer.SUCCESS, "头像已保存", obj("imgPath", path));
    }

    Object identityMessage(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("id"));
        if (customer == null) {
            return unknownCustomer();
        }
        Map<String, Object> data = obj(
                "id", customer.id,
                "name", customer.name,
                "gender", customer.gender,
                "idCardNo", nonNull(customer.idCardNo),
                "idCardImg", nonNull(customer.idCardImg),
                "driverLicenseImg", nonNull(customer.driverLicenseImg),
                "identityCardUrl", nonNull(customer.identityCardUrl),
                "identityApprove", customer.identityApprove);
        data.putAll(customer.certifiedMaterials);
        return ok(data);
    }

    /**
     * 提交实名认证资料：姓名、身份证号、身份证和驾驶证照片；提交后为"审核中"，
     * 审核结果由后台人工给出（本服务不自动通过）。
     */
    Object updateIdentityMessage(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("id"));
        if (customer == null) {
            return unknownCustomer();
        }
        if (BackendState.IDENTITY_APPROVED.equals(customer.identityApprove)) {
            return fail(FAIL, "您已通过实名认证");
        }
        if (BackendState.IDENTITY_PENDING.equals(customer.identityApprove)) {
            return fail(FAIL, "认证资料审核中，请耐心等待");
        }
        String name = request.param("name");
        String idCardNo = request.param("idCardNo").toUpperCase();
        if (name.isEmpty()) {
            return fail(FAIL, "请填写真实姓名");
        }
        if (!idCardNo.matches("\\d{15}|\\d{17}[0-9X]")) {
            return fail(FAIL, "请填写正确的身份证号");
        }
        String idCardImg = request.param("idCardImg");
        String licenseImg = request.param("driverLicenseImg");
        if (idCardImg.isEmpty() && request.param("identityCardUrl").isEmpty()) {
            return fail(FAIL, "请上传身份证照片");
        }
        if (licenseImg.isEmpty()) {
            return fail(FAIL, "请上传驾驶证照片");
        }
        customer.name = name;
        customer.idCardNo = idCardNo;
        customer.idCardImg = idCardImg;
        customer.driverLicenseImg = licenseImg;
        customer.identityCardUrl = request.param("identityCardUrl");
        if (request.has("gender")) {
            customer.gender = request.param("gender");
        }
        for (String key : new String[]{"certifiedMaterialOneUrl", "certifiedMaterialTwoUrl",
                "certifiedMaterialOneId", "certifiedMaterialTwoId"}) {
            if (request.has(key)) {
                customer.certifiedMaterials.put(key, request.param(key));
            }
        }
        customer.identityApprove = BackendState.IDENTITY_PENDING;
        return success("提交成功，请等待审核");
    }

    /** 修改密码：原密码要对（还没设过密码的客户原密码为空）。 */
    Object modifyPassword(BackendServer.Request request) {
        BackendState.Customer customer = state.customerByPhone(request.param("userName"));
        if (customer == null) {
            return unknownCustomer();
        }
        String old = request.param("password");
        String newPassword = request.param("newPassword");
        if (!nonNull(customer.password).equals(old)) {
            return fail(FAIL, "原密码错误");
        }
        if (newPassword.length() < 6 || newPassword.length() > 16) {
            return fail(FAIL, "新密码须为6-16位");
        }
        if (newPassword.equals(old)) {
            return fail(FAIL, "新密码不能与原密码相同");
        }
        customer.password = newPassword;
        return success("密码修改成功");
    }

    // ---------------------------------------------------------------- account

    /** 账户余额与充值档位（username 为登录手机号）。 */
    Object rechargeInfo(BackendServer.Request request) {
        BackendState.Customer customer = state.customerByPhone(request.param("username"));
        if (customer == null) {
            return unknownCustomer();
        }
        List<Object> tiles = new ArrayList<>();
        for (BackendState.RechargeTile tile : state.settings.rechargePresentList) {
            tiles.add(obj("rec", tile.rec, "pre", tile.pre));
        }
        return ok(obj("remainMoney", money(customer.remainMoney), "rechargePresentList", tiles));
    }

    /**
     * 充值下单：建一张未支付的充值单，返回调起支付所需的参数。赠送金额按服务端的充值档位算，
     * 自定义金额不赠送。
     */
    Object rechargeOrder(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        double amount = request.paramDouble("orderPrice", 0);
        if (amount <= 0 || amount > 10000) {
            return fail(FAIL, "请输入正确的充值金额");
        }
        int payMode = request.paramInt("paymentType", 0);
        if (payMode != 1 && payMode != 4) {
            return fail(FAIL, "不支持的支付方式");
        }
        double present = 0;
        for (BackendState.RechargeTile tile : state.settings.rechargePresentList) {
            if (Double.parseDouble(tile.rec) == amount) {
                present = Double.parseDouble(tile.pre);
            }
        }
        BackendState.Payment payment = createPayment(customer, BackendState.PAY_RECHARGE, payMode, amount, present, "R");
        return paymentReply(state, payment.id, payment, "账户充值");
    }

    /** 保证金下单：只有未交保证金的客户可以，金额取服务端设置。 */
    Object depositOrder(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        if (customer.memberType != BackendState.MEMBER_UNPAID) {
            return fail(FAIL, "您已交纳保证金");
        }
        int payMode = request.paramInt("paymentType", 0);
        if (payMode != 1 && payMode != 4) {
            return fail(FAIL, "不支持的支付方式");
        }
        double deposit = Double.parseDouble(state.settings.deposit);
        if (deposit <= 0) {
            return fail(FAIL, "无需交纳保证金");
        }
        BackendState.Payment payment = createPayment(customer, BackendState.PAY_DEPOSIT, payMode, deposit, 0, "D");
        return paymentReply(state, payment.id, payment, "用车保证金");
    }

    private BackendState.Payment createPayment(BackendState.Customer customer, int payType, int payMode,
                                               double amount, double present, String prefix) {
        BackendState.Payment payment = new BackendState.Payment();
        payment.id = state.newId();
        payment.orderSn = state.newSerial(prefix);
        payment.customerId = customer.id;
        payment.payType = payType;
        payment.payMode = payMode;
        payment.payMoney = amount;
        payment.presentMoney = present;
        payment.payDate = System.currentTimeMillis();
        payment.orderId = "";
        payment.isSuccess = 0;
        state.payments.add(payment);
        return payment;
    }

    /**
     * 第三方支付的下单参数：微信（1）按 APP 支付的字段并签名；支付宝（4）的 sign 为完整的订单串；其余（银联）为 tn 流水号。
     */
    static Object paymentReply(BackendState state, String orderId, BackendState.Payment payment, String subject) {
        BackendState.Settings settings = state.settings;
        String amount = money(payment.payMoney);
        String nonce = state.randomHex(32);
        String timestamp = String.valueOf(payment.payDate / 1000);
        Map<String, Object> data = obj(
                "orderId", orderId,
                "orderSn", payment.orderSn,
                "amount", amount);
        if (payment.payMode == 1) {
            // This stub builds the prepayid itself from the timestamp and random hex. In WeChat
            // Pay the prepay_id comes from the WeChat unified order API, and the WeChat SDK opens
            // payment only with an id that API issued.
            String prepayId = "wx" + timestamp + state.randomHex(16);
            TreeMap<String, String> signed = new TreeMap<>();
            signed.put("appid", settings.wxAppId);
            signed.put("noncestr", nonce);
            signed.put("package", "Sign=WXPay");
            signed.put("partnerid", settings.wxPartnerId);
            signed.put("prepayid", prepayId);
            signed.put("timestamp", timestamp);
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : signed.entrySet()) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            text.append("key=").append(settings.wxKey);
            data.put("appid", settings.wxAppId);
            data.put("partnerid", settings.wxPartnerId);
            data.put("prepayid", prepayId);
            data.put("noncestr", nonce);
            data.put("timestamp", timestamp);
            data.put("wx_package", "Sign=WXPay");
            data.put("sign", md5(text.toString()).toUpperCase());
        } else if (payment.payMode == 4) {
            String bizContent = "{\"out_trade_no\":\"" + payment.orderSn + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            String orderInfo = "app_id=" + settings.alipayAppId + "&biz_content=" + bizContent
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(payment.payDate))
                    + "&version=1.0";
            // The order string declares sign_type=RSA2, which in Alipay means an SHA256withRSA
            // signature over the string, made with the merchant's private key. This stub instead
            // appends the MD5 hex of the order string plus the nonce.
            data.put("sign", orderInfo + "&sign=" + md5(orderInfo + nonce));
            data.put("noncestr", nonce);
            data.put("timestamp", timestamp);
        } else {
            // This stub makes up a 21-digit tn at random. In UnionPay the tn is a transaction
            // number issued by the UnionPay backend, and the payment control looks it up there.
            data.put("tn", state.randomDigits(21));
        }
        return ok(data);
    }

    /** 申请退还保证金：已交保证金且没有未结束的订单时，状态改为"已申请退款"。 */
    Object requestCancelMember(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        switch (customer.memberType) {
            case BackendState.MEMBER_UNPAID:
                return fail(FAIL, "您还没有交纳保证金");
            case BackendState.MEMBER_REFUND_REQUESTED:
            case BackendState.MEMBER_REFUNDING:
                return fail(FAIL, "您已申请退还保证金，请耐心等待");
            default:
                break;
        }
        if (state.openOrderOf(customer.id) != null) {
            return fail(FAIL, "您有未完成的订单，暂不能申请退还保证金");
        }
        customer.memberType = BackendState.MEMBER_REFUND_REQUESTED;
        return success("申请已提交");
    }

    /** 取消退还保证金的申请：只在"已申请退款"（还没开始处理）时可以。 */
    Object cancelRequestMember(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        if (customer.memberType == BackendState.MEMBER_REFUNDING) {
            return fail(FAIL, "退款正在处理中，不能取消");
        }
        if (customer.memberType != BackendState.MEMBER_REFUND_REQUESTED) {
            return fail(FAIL, "您没有退还保证金的申请");
        }
        customer.memberType = BackendState.MEMBER_PAID;
        return success("已取消退款申请");
    }

    // ---------------------------------------------------------------- feedback

    /**
     * 行程问题反馈：订单须是该客户的，内容多于10个字、不超过300字；feedImgs 为 {"pic1":路径,...}，
     * 其中的照片须已上传到本服务。
     */
    Object appearCustomerFaultFeed(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        BackendState.Order order = state.order(request.param("orderId"));
        if (order == null || !customer.id.equals(order.customerId)) {
            return fail(FAIL, "订单不存在");
        }
        String content = request.param("customerFeed");
        if (content.length() <= 10) {
            return fail(FAIL, "请输入10个字以上的问题描述");
        }
        if (content.length() > 300) {
            return fail(FAIL, "问题描述不能超过300字");
        }
        if (request.has("feedImgs")) {
            JsonObject images;
            try {
                images = JsonParser.parseString(request.param("feedImgs")).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail(FAIL, "照片参数错误");
            }
            for (Map.Entry<String, JsonElement> entry : images.entrySet()) {
                String path = entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : "";
                if (!path.isEmpty() && !state.uploads.containsKey(path)) {
                    return fail(FAIL, "照片上传未完成，请重新拍摄");
                }
            }
        }
        return success("反馈已提交，我们会尽快处理");
    }

    // ---------------------------------------------------------------- helpers

    static boolean isMobile(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
