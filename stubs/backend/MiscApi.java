/*
 * Stand-in for the app's REST backend: side-menu endpoints (coupons and exchange codes, invoices,
 * messages, the user guide and inviting friends), computed from the stand-in's state.
 */
package backend;

import java.text.ParseException;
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
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.success;
import static backend.BackendServer.unknownCustomer;

/**
 * 侧边栏接口：优惠券（列表、历史、兑换码）、发票（可开票行程、申请、记录）、站内信、用户指南、邀请好友。
 * <p>
 * 优惠券在数据里：discount 不为空的是折扣券（"8" 即八折，topDiscountMoney 为最高抵扣），其它为代金券
 * （money 元）；endDate 为 yyyy-MM-dd（当天有效）；isUse "1" 为已使用，orderId 为使用或选用它的订单。
 * 应答按 App 的格式：type 0 代金券、1 折扣券，金额带两位小数，折扣为两位数（"80"），endDate 为毫秒数。
 */
public class MiscApi {

    /** 邀请好友的奖励：被邀请人绑定邀请码后，邀请人得到一张这么多元的用车券，有效期 30 天。 */
    static final int INVITE_REWARD_MONEY = 10;
    static final int INVITE_REWARD_DAYS = 30;
    /** 兑换码是别的用户的邀请码（推广人员没有优惠券福利，App 询问是否仍要绑定）。 */
    static final String EXCHANGE_INVITE_CODE = "2";

    private final BackendState state;
    /** 绑定的邀请人：被邀请人 id → 邀请人 id。 */
    private final Map<String, String> inviters = new HashMap<>();

    private MiscApi(BackendState state) {
        this.state = state;
    }

    public static void register(BackendServer server) {
        final MiscApi api = new MiscApi(server.getState());
        server.route("/coupon/listV230", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.couponList(request);
            }
        });
        server.route("/coupon/historyCoupon", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.couponHistory(request);
            }
        });
        server.route("/coupon/exchange", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.exchange(request);
            }
        });
        server.route("/coupon/exchageWithoutCoupon", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.bindInviteCode(request);
            }
        });
        server.route("/customerInvoice/invoiceQuery", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.invoiceQuery(request);
            }
        });
        server.route("/customerInvoice/invoiceAdd", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.invoiceAdd(request);
            }
        });
        server.route("/customerInvoice/invoiceHisDetail", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.invoiceHistory(request);
            }
        });
        server.route("/message/list", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.messageList(request);
            }
        });
        server.route("/message/detail", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.messageDetail(request);
            }
        });
        server.route("/message/readAll", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.readAllMessages(request);
            }
        });
        server.route("/sysGuide/customerGuideList", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.guideList(request);
            }
        });
        server.route("/customer/inviteFriends", new BackendServer.Handler() {
            public Object handle(BackendServer.Request request) {
                return api.inviteFriends(request);
            }
        });
    }

    // ---------------------------------------------------------------- coupons

    /**
     * 可用的优惠券（未使用、未过期），先到期的在前，pageNumber / pageSize 分页。带 orderId 时为该订单
     * 可选的券，isUse "1" 标出订单已选用的那张。
     */
    Object couponList(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        long now = System.currentTimeMillis();
        String orderId = request.param("orderId");
        List<BackendState.Coupon> coupons = new ArrayList<>();
        for (BackendState.Coupon coupon : state.coupons) {
            if (customer.id.equals(coupon.customerId) && usable(coupon, now)) {
                coupons.add(coupon);
            }
        }
        Collections.sort(coupons, new Comparator<BackendState.Coupon>() {
            public int compare(BackendState.Coupon a, BackendState.Coupon b) {
                return Long.compare(endMillis(a), endMillis(b));
            }
        });
        int pageNumber = Math.max(1, request.paramInt("pageNumber", 1));
        List<Object> list = new ArrayList<>();
        for (BackendState.Coupon coupon : page(coupons, pageNumber, request.paramInt("pageSize", 0))) {
            Map<String, Object> item = couponItem(coupon);
            item.put("isUse", !orderId.isEmpty() && orderId.equals(coupon.orderId) ? "1" : "0");
            list.add(item);
        }
        return ok(obj("pageNumber", String.valueOf(pageNumber), "list", list));
    }

    /** 优惠券历史：已使用（historyType "0"）和已过期（"1"）的券，新的在前。 */
    Object couponHistory(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        long now = System.currentTimeMillis();
        List<BackendState.Coupon> coupons = new ArrayList<>();
        for (BackendState.Coupon coupon : state.coupons) {
            if (customer.id.equals(coupon.customerId) && ("1".equals(coupon.isUse) || endMillis(coupon) < now)) {
                coupons.add(coupon);
            }
        }
        Collections.sort(coupons, new Comparator<BackendState.Coupon>() {
            public int compare(BackendState.Coupon a, BackendState.Coupon b) {
                return Long.compare(endMillis(b), endMillis(a));
            }
        });
        int pageNumber = Math.max(1, request.paramInt("pageNumber", 1));
        List<Object> list = new ArrayList<>();
        for (BackendState.Coupon coupon : page(coupons, pageNumber, request.paramInt("pageSize", 0))) {
            Map<String, Object> item = couponItem(coupon);
            boolean used = "1".equals(coupon.isUse);
            item.put("isUse", used ? "1" : "0");
            item.put("historyType", used ? "0" : "1");
            BackendState.Order order = used && coupon.orderId != null ? state.order(coupon.orderId) : null;
            if (order != null) {
                BackendState.Park park = order.rentParkId == null ? null : state.park(order.rentParkId);
                if (order.returnDate > 0) {
                    item.put("returnvehicledate", String.valueOf(order.returnDate));
                }
                item.put("rentParkPosition", park != null ? park.name : "");
            }
            list.add(item);
        }
        return ok(obj("pageNumber", String.valueOf(pageNumber), "list", list));
    }

    /**
     * 兑换码：数据里的兑换码（没有发给别人）成为客户的券，data "1"；别的用户的邀请码 data "2"（没有
     * 优惠券，App 询问后以 /coupon/exchageWithoutCoupon 绑定）；其它为错误。
     */
    Object exchange(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        String code = request.param("code");
        if (code.isEmpty()) {
            return fail(FAIL, "请输入优惠码");
        }
        for (BackendState.Coupon coupon : state.coupons) {
            if (coupon.code == null || !coupon.code.equalsIgnoreCase(code)) {
                continue;
            }
            if (customer.id.equals(coupon.customerId)) {
                return fail(FAIL, "您已兑换过该优惠码");
            }
            if (coupon.customerId != null && !coupon.customerId.isEmpty()) {
                return fail(FAIL, "该优惠码已被兑换");
            }
            if (endMillis(coupon) < System.currentTimeMillis()) {
                return fail(FAIL, "该优惠码已过期");
            }
            coupon.customerId = customer.id;
            return BackendServer.reply(BackendServer.SUCCESS, "兑换成功", "1");
        }
        Object refusal = inviteCodeRefusal(customer, code);
        if (refusal != null) {
            return refusal;
        }
        return BackendServer.reply(BackendServer.SUCCESS, "此推广人员暂无优惠券福利", EXCHANGE_INVITE_CODE);
    }

    /** 绑定别的用户的邀请码（不得优惠券）；邀请人得到一张邀请奖励用车券。 */
    Object bindInviteCode(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        String code = request.param("code");
        Object refusal = inviteCodeRefusal(customer, code);
        if (refusal != null) {
            return refusal;
        }
        BackendState.Customer inviter = byInviteCode(code);
        inviters.put(customer.id, inviter.id);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, INVITE_REWARD_DAYS);
        BackendState.Coupon reward = new BackendState.Coupon();
        reward.id = state.newId();
        reward.customerId = inviter.id;
        reward.code = "";
        reward.type = 1;
        reward.couponType = "1";
        reward.money = String.valueOf(INVITE_REWARD_MONEY);
        reward.discount = "";
        reward.topDiscountMoney = "";
        reward.remark = "邀请好友奖励";
        reward.endDate = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
        reward.orderId = "";
        state.coupons.add(reward);
        return BackendServer.reply(BackendServer.SUCCESS, "绑定成功", "1");
    }

    /** 邀请码不能绑定的原因，能绑定时为 null。 */
    private Object inviteCodeRefusal(BackendState.Customer customer, String code) {
        BackendState.Customer inviter = byInviteCode(code);
        if (inviter == null) {
            return fail(FAIL, "优惠码无效，请核对后重新输入");
        }
        if (inviter.id.equals(customer.id)) {
            return fail(FAIL, "不能使用自己的邀请码");
        }
        if (inviters.containsKey(customer.id)) {
            return fail(FAIL, "您已绑定过邀请码");
        }
        return null;
    }

    private BackendState.Customer byInviteCode(String code) {
        for (BackendState.Customer customer : state.customers) {
            if (customer.invocationCode != null && !code.isEmpty() && customer.invocationCode.equalsIgnoreCase(code)) {
                return customer;
            }
        }
        return null;
    }

    /** 一张券在 App 里的样子（不含 isUse / historyType）。 */
    private static Map<String, Object> couponItem(BackendState.Coupon coupon) {
        boolean discount = isDiscount(coupon);
        double top = parse(coupon.topDiscountMoney);
        return obj(
                "id", coupon.id,
                "type", discount ? 1 : 0,
                "couponType", coupon.couponType,
                "money", money(discount ? 0 : parse(coupon.money)),
                "discount", discount ? String.valueOf(Math.round(discountRate(coupon) * 10)) : "",
                "topDiscountMoney", money(discount ? top : parse(coupon.money)),
                "endDate", String.valueOf(endMillis(coupon)),
                // 作废标记：isUse 为 "0"（未使用）或 "1"（已使用）的券都是正常的
                "expires", "0".equals(coupon.isUse) || "1".equals(coupon.isUse) ? "0" : "1",
                "remark", coupon.remark == null ? "" : coupon.remark);
    }

    static BackendState.Coupon coupon(BackendState state, String id) {
        for (BackendState.Coupon coupon : state.coupons) {
            if (coupon.id.equals(id)) {
                return coupon;
            }
        }
        return null;
    }

    /** 未使用、未过期的券。 */
    static boolean usable(BackendState.Coupon coupon, long now) {
        return "0".equals(coupon.isUse) && endMillis(coupon) >= now;
    }

    static boolean isDiscount(BackendState.Coupon coupon) {
        return coupon.discount != null && !coupon.discount.trim().isEmpty();
    }

    /** 折扣（几折）：数据里的 "8" 或 "80" 都是八折。 */
    private static double discountRate(BackendState.Coupon coupon) {
        double rate = parse(coupon.discount);
        return rate > 10 ? rate / 10 : rate;
    }

    /** 用这张券时 amount 元能抵扣的金额：代金券为面值，折扣券按折扣且不超过最高抵扣。 */
    static double deduction(BackendState.Coupon coupon, double amount) {
        double off;
        if (isDiscount(coupon)) {
            off = amount * (1 - discountRate(coupon) / 10);
            double top = parse(coupon.topDiscountMoney);
            if (top > 0) {
                off = Math.min(off, top);
            }
        } else {
            off = parse(coupon.money);
        }
        return TripApi.round2(Math.max(0, Math.min(amount, off)));
    }

    /** 券的到期时间：endDate 那天的最后一毫秒（endDate 为毫秒数时即为该时刻）。 */
    static long endMillis(BackendState.Coupon coupon) {
        String end = coupon.endDate == null ? "" : coupon.endDate.trim();
        if (end.matches("\\d{10,}")) {
            return Long.parseLong(end);
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(end).getTime() + 24L * 3600 * 1000 - 1;
        } catch (ParseException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- invoices

    /**
     * 可开发票的行程：客户已完成并自己支付（不是企业账户）的订单，还没有开过发票；新的在前，分页后
     * 按支付月份分组。orderCost 为实付金额。
     */
    Object invoiceQuery(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        List<BackendState.Order> orders = invoiceableOrders(customer.id);
        int pageNumber = Math.max(1, request.paramInt("pageNumber", 1));
        Map<String, List<Object>> months = new LinkedHashMap<>();
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (BackendState.Order order : page(orders, pageNumber, request.paramInt("pageSize", 0))) {
            BackendState.Car car = state.car(order.vehicleId);
            long paid = paymentDate(order);
            String month = monthFormat.format(new Date(paid));
            List<Object> items = months.get(month);
            if (items == null) {
                items = new ArrayList<>();
                months.put(month, items);
            }
            items.add(obj(
                    "orderId", order.id,
                    "month", month,
                    "modelName", car != null ? car.categoryName : "",
                    "plateNumber", car != null ? car.plateNumber : "",
                    "chargingStartDate", order.chargingStartDate > 0
                            ? timeFormat.format(new Date(order.chargingStartDate)) : "",
                    "paymentDate", timeFormat.format(new Date(paid)),
                    "orderCost", order.payMoney));
        }
        List<Object> invoiceList = new ArrayList<>();
        for (List<Object> items : months.values()) {
            invoiceList.add(obj("list", items));
        }
        return ok(obj("pageNumber", String.valueOf(pageNumber), "invoiceList", invoiceList));
    }

    private List<BackendState.Order> invoiceableOrders(String customerId) {
        List<String> invoiced = new ArrayList<>();
        for (BackendState.Invoice invoice : state.invoices) {
            invoiced.addAll(invoice.orderIds);
        }
        List<BackendState.Order> orders = new ArrayList<>();
        for (BackendState.Order order : state.orders) {
            if (order.customerId.equals(customerId) && order.orderStatus == BackendState.ORDER_FINISHED
                    && order.payMoney > 0 && !"1".equals(order.isEnterprise) && !invoiced.contains(order.id)) {
                orders.add(order);
            }
        }
        Collections.sort(orders, new Comparator<BackendState.Order>() {
            public int compare(BackendState.Order a, BackendState.Order b) {
                return Long.compare(paymentDate(b), paymentDate(a));
            }
        });
        return orders;
    }

    /** 订单的支付时间（支付成功的流水），没有流水时为还车时间。 */
    private long paymentDate(BackendState.Order order) {
        for (BackendState.Payment payment : state.payments) {
            if (order.id.equals(payment.orderId) && payment.payType == BackendState.PAY_ORDER && payment.isSuccess == 1) {
                return payment.payDate;
            }
        }
        return order.returnDate > 0 ? order.returnDate : order.createDate;
    }

    /**
     * 申请发票：orderId 为以 "&" 连接的行程，金额须等于这些行程的实付合计；发票抬头等必填项与申请页
     * 的检查相同。申请后这些行程不再出现在可开票列表里。
     */
    Object invoiceAdd(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerid"));
        if (customer == null) {
            return unknownCustomer();
        }
        String[][] required = {
                {"money", "请输入发票金额"}, {"inname", "请输入开票公司"}, {"contacts", "请输入联系人"},
                {"address", "请输入快递地址"}, {"postalCode", "请输入邮编"}, {"itin", "请输入纳税人编号"},
                {"mobile", "请输入联系人电话"}};
        for (String[] field : required) {
            if (!request.has(field[0])) {
                return fail(FAIL, field[1]);
            }
        }
        if (!request.param("postalCode").matches("\\d{6}")) {
            return fail(FAIL, "请输入正确的邮编");
        }
        if (!CustomerApi.isMobile(request.param("mobile"))) {
            return fail(FAIL, "请输入正确的电话");
        }
        List<BackendState.Order> invoiceable = invoiceableOrders(customer.id);
        List<String> orderIds = new ArrayList<>();
        double total = 0;
        for (String id : request.param("orderId").split("&")) {
            id = id.trim();
            if (id.isEmpty() || orderIds.contains(id)) {
                continue;
            }
            BackendState.Order order = state.order(id);
            if (order == null || !invoiceable.contains(order)) {
                return fail(FAIL, "所选行程不能开具发票");
            }
            orderIds.add(id);
            total += order.payMoney;
        }
        if (orderIds.isEmpty()) {
            return fail(FAIL, "请选择要开票的行程");
        }
        double amount = request.paramDouble("money", -1);
        if (Math.abs(amount - total) > 0.005) {
            return fail(FAIL, "发票金额与所选行程的金额不符");
        }
        BackendState.Invoice invoice = new BackendState.Invoice();
        invoice.id = state.newId();
        invoice.customerId = customer.id;
        invoice.money = money(total);
        invoice.inname = request.param("inname");
        invoice.itin = request.param("itin");
        invoice.invioceContent = request.has("invioceContent") ? request.param("invioceContent") : "租车费";
        invoice.inviocetype = request.param("inviocetype");
        invoice.contacts = request.param("contacts");
        invoice.mobile = request.param("mobile");
        invoice.address = request.param("address");
        invoice.postalCode = request.param("postalCode");
        invoice.isopen = "0";
        invoice.orderIds = orderIds;
        invoice.createDate = System.currentTimeMillis();
        state.invoices.add(invoice);
        return success("申请成功");
    }

    /** 开票记录，新的在前（isopen "0" 为申请中）。 */
    Object invoiceHistory(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        List<BackendState.Invoice> invoices = new ArrayList<>();
        for (BackendState.Invoice invoice : state.invoices) {
            if (customer.id.equals(invoice.customerId)) {
                invoices.add(invoice);
            }
        }
        Collections.sort(invoices, new Comparator<BackendState.Invoice>() {
            public int compare(BackendState.Invoice a, BackendState.Invoice b) {
                return Long.compare(b.createDate, a.createDate);
            }
        });
        int pageNumber = Math.max(1, request.paramInt("pageNumber", 1));
        List<Object> list = new ArrayList<>();
        for (BackendState.Invoice invoice : page(invoices, pageNumber, request.paramInt("pageSize", 0))) {
            list.add(obj(
                    "id", invoice.id,
                    "money", invoice.money,
                    "invioceContent", invoice.invioceContent,
                    "isopen", invoice.isopen,
                    "inname", invoice.inname,
                    "itin", invoice.itin,
                    "inviocetype", invoice.inviocetype,
                    "contacts", invoice.contacts,
                    "mobile", invoice.mobile,
                    "address", invoice.address,
                    "postalCode", invoice.postalCode,
                    "createDate", String.valueOf(invoice.createDate)));
        }
        return ok(obj("pageNumber", String.valueOf(pageNumber), "list", list));
    }

    // ---------------------------------------------------------------- messages

    /** 客户的站内信，新的在前，分页。 */
    Object messageList(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        List<BackendState.Message> messages = new ArrayList<>();
        for (BackendState.Message message : state.messages) {
            if (customer.id.equals(message.customerId)) {
                messages.add(message);
            }
        }
        Collections.sort(messages, new Comparator<BackendState.Message>() {
            public int compare(BackendState.Message a, BackendState.Message b) {
                return Long.compare(b.createDate, a.createDate);
            }
        });
        int pageNumber = Math.max(1, request.paramInt("pageNumber", 1));
        List<Object> list = new ArrayList<>();
        for (BackendState.Message message : page(messages, pageNumber, request.paramInt("pageSize", 0))) {
            list.add(obj(
                    "id", message.id,
                    "title", message.title,
                    "content", message.content,
                    "createDate", String.valueOf(message.createDate),
                    "isRead", "1".equals(message.isRead) ? "1" : "0"));
        }
        return ok(obj("pageNumber", String.valueOf(pageNumber), "list", list));
    }

    /** 读一条站内信（type "1" 标为已读）。 */
    Object messageDetail(BackendServer.Request request) {
        BackendState.Message message = null;
        for (BackendState.Message candidate : state.messages) {
            if (candidate.id.equals(request.param("messageId"))) {
                message = candidate;
            }
        }
        if (message == null) {
            return fail(FAIL, "消息不存在");
        }
        if (!"1".equals(request.param("type"))) {
            return fail(FAIL, "不支持的操作");
        }
        message.isRead = "1";
        return success("已读");
    }

    Object readAllMessages(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        int count = 0;
        for (BackendState.Message message : state.messages) {
            if (customer.id.equals(message.customerId) && !"1".equals(message.isRead)) {
                message.isRead = "1";
                count++;
            }
        }
        return success(count > 0 ? count + "条消息已标为已读" : "没有未读消息");
    }

    // ---------------------------------------------------------------- guide, invite

    /** 用户指南：标题和网页地址（网页由本服务提供）。 */
    Object guideList(BackendServer.Request request) {
        List<Object> list = new ArrayList<>();
        for (BackendState.Guide guide : state.guides) {
            list.add(obj("title", guide.title, "url", CustomerApi.absolute(request, guide.url)));
        }
        return ok(list);
    }

    /**
     * 邀请好友：客户的邀请码、奖励说明和分享内容；分享的网页（page/invite/邀请码）由本服务提供。
     */
    Object inviteFriends(BackendServer.Request request) {
        BackendState.Customer customer = state.customer(request.param("customerId"));
        if (customer == null) {
            return unknownCustomer();
        }
        String code = customer.invocationCode == null ? "" : customer.invocationCode;
        String reward = INVITE_REWARD_MONEY + "元用车券";
        String pagePath = "page/invite/" + code;
        BackendState.Page page = new BackendState.Page();
        page.title = "邀请好友";
        page.body = "<p>邀请码：<b>" + code + "</b></p><p>注册后在“优惠券”页输入邀请码完成绑定，邀请人即可获得"
                + reward + "。</p>";
        state.pages.put(pagePath, page);
        return ok(obj(
                "content", reward,
                "invocationCode", code,
                "inviteLogoImgUrl", "images/invite/logo.png",
                "h5Url", CustomerApi.absolute(request, pagePath),
                "inviteTitle", "邀请好友，一起绿色出行",
                "inviteContent", "新能源汽车随取随还，按分钟计费。注册时填写我的邀请码" + code + "。"));
    }

    // ---------------------------------------------------------------- helpers

    static <T> List<T> page(List<T> items, int pageNumber, int pageSize) {
        if (pageSize <= 0) {
            return items;
        }
        int from = Math.min(items.size(), (Math.max(1, pageNumber) - 1) * pageSize);
        return items.subList(from, Math.min(items.size(), from + pageSize));
    }

    private static double parse(String value) {
        try {
            return value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
