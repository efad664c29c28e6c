/*
 * Exercises the three coupon screens against the test server's backend state. CouponActivity lists
 * the customer's usable coupons and exchanges codes typed into its input panel, with errors shown
 * in a panel that hides itself. CouponSelectActivity is opened with an order id and the amount to
 * pay, and it hands the chosen coupon back through the SelectBackValueManager singleton; this
 * class listens there and records each value in order. CouponHistoryActivity lists used and
 * expired coupons. Tests change seeded coupons and orders in the server state before logging in,
 * then compare list rows, handed-back values and the state afterwards.
 */
package com.dalribex.template.side;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.iconstant.ISelectBackValue;
import com.dalribex.template.manager.SelectBackValueManager;
import com.dalribex.template.ui.activity.CouponActivity;
import com.dalribex.template.ui.activity.CouponHistoryActivity;
import com.dalribex.template.ui.activity.CouponSelectActivity;
import com.dalribex.template.userdata.UserData;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coupons: the wallet with code exchange (drawer's coupon screen), choosing a coupon for an order's payment, and
 * the used/expired coupon history.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends SideFlow {

    /** What the coupon screen hands back through SelectBackValueManager, in order. */
    private final List<String> handedBack = new ArrayList<>();

    @Before
    public void listenForHandedBackValues() {
        // Installed before each test. Each value is recorded with its kind, so the order of the
        // three calls can be asserted as one list.
        SelectBackValueManager.getInstance().setSelectBackValueListener(new ISelectBackValue() {
            @Override
            public void getCouponId(String couponId) {
                handedBack.add("couponId=" + couponId);
            }

            @Override
            public void getTitleValue(String title) {
                handedBack.add("title=" + title);
            }

            @Override
            public void getMessageValue(String msg) {
                handedBack.add("message=" + msg);
            }
        });
    }

    @After
    public void stopListening() {
        // The manager is a shared singleton; clearing its listener keeps this test's recorder from
        // receiving values from later tests' screens.
        SelectBackValueManager.getInstance().setSelectBackValueListener(null);
    }

    @Test
    public void walletListsTheUsableCoupons() throws Exception {
        TestServer.logIn(server, "13800000001");
        CouponActivity activity = start(CouponActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.re_coupon_tickets);
        // Customer 1 starts with two usable coupons: a cash coupon worth 10 and a discount coupon
        // labelled 8 with a 20 cap.
        TestServer.waitUntil(() -> rows(list) == 2);
        View cash = row(list, 0);
        assertEquals(View.VISIBLE, cash.findViewById(R.id.rl_couponse).getVisibility());
        assertEquals("优惠券", text(cash, R.id.tv_coupon_item_type));
        assertEquals("10", text(cash, R.id.tv_coupon_item_money));
        assertEquals("新用户用车券", text(cash, R.id.tv_coupon_item_description));
        View discount = row(list, 1);
        assertEquals(View.VISIBLE, discount.findViewById(R.id.rl_discount).getVisibility());
        assertEquals("折扣券", text(discount, R.id.tv_coupon_item_distype));
        assertEquals("8", text(discount, R.id.tv_coupon_item_dismoney));
        assertEquals("(最高抵扣20元)", text(discount, R.id.tv_coupon_top));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.duihuan_click).getVisibility());
    }

    @Test
    public void aCodeIsExchangedForACoupon() throws Exception {
        TestServer.logIn(server, "13800000001");
        CouponActivity activity = start(CouponActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.re_coupon_tickets);
        TestServer.waitUntil(() -> rows(list) == 2);

        // A valid code gives coupon 604 to this customer; the list reloads to three rows, and the
        // input is emptied for the next code.
        exchange(activity, "GREEN2030");
        TestServer.waitUntil(() -> rows(list) == 3);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("15", text(row(list, 2), R.id.tv_coupon_item_money));
        assertEquals("兑换码用车券", text(row(list, 2), R.id.tv_coupon_item_description));
        assertEquals("1", coupon("604").customerId);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("", text(activity.findViewById(R.id.ll_coupon_duihuan), R.id.et_coupon_inputcode));
    }

    @Test
    public void aBadCodeShowsTheErrorPanelAndACodeExchangesOnce() throws Exception {
        TestServer.logIn(server, "13800000001");
        CouponActivity activity = start(CouponActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.re_coupon_tickets);
        View errorPanel = activity.findViewById(R.id.ll_coupon_error);
        TestServer.waitUntil(() -> rows(list) == 2);

        exchange(activity, "NOSUCHCODE");
        // An invalid code hides the list and the input panel behind the error panel.
        TestServer.waitUntil(() -> errorPanel.getVisibility() == View.VISIBLE);
        assertEquals("优惠码无效，请核对后重新输入", text(errorPanel, R.id.txt_coupon_error));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_coupon_duihuan).getVisibility());
        // Three seconds of main-looper time let the panel hide itself and bring the list back.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, errorPanel.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        exchange(activity, "GREEN2030");
        TestServer.waitUntil(() -> rows(list) == 3);
        // A code works only once: the second exchange of the same code gets a different error, and
        // tapping the panel hides it at once without changing the list.
        exchange(activity, "GREEN2030");
        TestServer.waitUntil(() -> errorPanel.getVisibility() == View.VISIBLE);
        assertEquals("您已兑换过该优惠码", text(errorPanel, R.id.txt_coupon_error));
        errorPanel.performClick();
        assertEquals(View.GONE, errorPanel.getVisibility());
        assertEquals(3, rows(list));
    }

    @Test
    public void anotherCustomersInviteCodeIsBoundAfterConfirming() throws Exception {
        TestServer.logIn(server, "13800000001");
        CouponActivity activity = start(CouponActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.re_coupon_tickets);
        TestServer.waitUntil(() -> rows(list) == 2);
        // The coupon count before the exchange, so the reward coupon can be found at that index
        // afterwards.
        int coupons = server.getState().coupons.size();

        // An invite code belongs to another customer; the confirm dialog warns that it brings no
        // coupon for this user, and the list stays visible behind it.
        exchange(activity, "ZW8003");
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("此推广人员暂无优惠券福利\n您确定要继续兑换吗？", text(confirm.getWindow().getDecorView(), R.id.tv_common_dialog_content));
        assertEquals(View.VISIBLE, list.getVisibility());
        confirm.findViewById(R.id.tv_common_dialog_right).performClick();
        // Confirming binds the code. The backend appends a reward coupon for the inviting customer
        // 3, not for the user, so the list stays at two rows.
        TestServer.waitUntil(() -> server.getState().coupons.size() == coupons + 1);
        BackendState.Coupon reward = server.getState().coupons.get(coupons);
        assertEquals("3", reward.customerId);
        assertEquals("邀请好友奖励", reward.remark);
        // The shared StrCoupon field is emptied by the end of the exchange; the test waits for it
        // as the sign that the flow has finished.
        TestServer.waitUntil(() -> "".equals(com.dalribex.template.MyApplication.StrCoupon));
        assertEquals(2, rows(list));
    }

    @Test
    public void aChosenCouponHandsItsIdAndTheNewAmountBack() throws Exception {
        // Order 512 costs 30, so coupon 601, worth 10, leaves 20.00 to pay.
        addUnpaidOrder("512", 30);
        TestServer.logIn(server, "13800000001");
        CouponSelectActivity activity = start(CouponSelectActivity.class, selectIntent("512", "30.00"));
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.refresh_coupon_select);
        TestServer.waitUntil(() -> rows(list) == 2);

        clickRow(list, 0);
        TestServer.waitUntil(activity::isFinishing);
        // The values arrive as id, title, new amount. The backend also records the coupon on the
        // order, and the chosen row position is stored as 0.
        assertEquals(Arrays.asList("couponId=601", "title=¥10.00", "message=20.00"), handedBack);
        assertEquals("601", server.getState().order("512").couponId);
        assertEquals(0, UserData.getCouponPos());
    }

    @Test
    public void notUsingACouponHandsItsText() throws Exception {
        addUnpaidOrder("512", 30);
        TestServer.logIn(server, "13800000001");
        CouponSelectActivity activity = start(CouponSelectActivity.class, selectIntent("512", "30.00"));
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.refresh_coupon_select);
        TestServer.waitUntil(() -> rows(list) == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_not_use_coupon).getVisibility());

        activity.findViewById(R.id.btn_not_use_coupon).performClick();
        assertTrue(activity.isFinishing());
        // Not using a coupon hands back the values in reverse order, message first, with a null
        // id, and the stored position becomes -1.
        assertEquals(Arrays.asList("message=不使用优惠券", "title=不使用优惠券", "couponId=null"), handedBack);
        assertEquals(-1, UserData.getCouponPos());
    }

    @Test
    public void discountCouponIsLabelledInTenthsAndAPaidOrderRefusesCoupons() throws Exception {
        addUnpaidOrder("512", 30);
        TestServer.logIn(server, "13800000001");
        CouponSelectActivity activity = start(CouponSelectActivity.class, selectIntent("512", "30.00"));
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.refresh_coupon_select);
        TestServer.waitUntil(() -> rows(list) == 2);
        // Row 1 is the discount coupon 602: 30.00 × 0.8 = 24.00, within its 20 cap since only 6.00
        // comes off.
        clickRow(list, 1);
        TestServer.waitUntil(activity::isFinishing);
        assertEquals(Arrays.asList("couponId=602", "title=8折", "message=24.00"), handedBack);

        // Cleared so that only the second screen's values are compared.
        handedBack.clear();
        CouponSelectActivity paid = start(CouponSelectActivity.class, selectIntent("501", "24.50"));
        PullToRefreshListView paidList = (PullToRefreshListView) paid.findViewById(R.id.refresh_coupon_select);
        TestServer.waitUntil(() -> rows(paidList) == 2);
        // Order 501 refuses the coupon. The screen first hands back 601 and its title, then
        // returns to no coupon once the backend answers; it stays open and shows a toast, and the
        // order's couponId stays empty.
        clickRow(paidList, 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestServer.waitUntil(() -> !loading.isShowing());
        assertFalse(paid.isFinishing());
        assertEquals("该优惠券不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("couponId=601", "title=¥10.00", "title=不使用优惠券", "couponId=null"), handedBack);
        assertEquals("", server.getState().order("501").couponId);
    }

    @Test
    public void historyListsUsedAndExpiredCoupons() throws Exception {
        // Marking 602 as used on order 501 makes it one of the two history rows, listed with the
        // used label before the expired coupon worth 5.
        coupon("602").isUse = "1";
        coupon("602").orderId = "501";
        TestServer.logIn(server, "13800000001");
        CouponHistoryActivity activity = start(CouponHistoryActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.refresh_coupon_history);
        TestServer.waitUntil(() -> rows(list) == 2);
        assertEquals("折扣券(已使用)", text(row(list, 0), R.id.tv_coupon_item_distype));
        assertEquals("周末八折券", text(row(list, 0), R.id.tv_coupon_item_disdescription));
        assertEquals("优惠券(已过期)", text(row(list, 1), R.id.tv_coupon_item_type));
        assertEquals("5", text(row(list, 1), R.id.tv_coupon_item_money));
    }

    /** Opens the code input, types the code and taps "兑换". */
    private static void exchange(CouponActivity activity, String code) {
        View link = activity.findViewById(R.id.duihuan_click);
        // After a first exchange the input panel can already be open with the link hidden, so the
        // link is tapped only when it is shown.
        if (link.getVisibility() == View.VISIBLE) {
            link.performClick();
        }
        ((EditText) activity.findViewById(R.id.et_coupon_inputcode)).setText(code);
        View button = activity.findViewById(R.id.tv_coupon_exchange);
        // With text typed in, the button must be enabled; the test fails here instead of clicking
        // a disabled button.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** The intent OrderPayActivity opens the coupon choice with. */
    private static Intent selectIntent(String orderId, String amount) {
        Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        // The pay screen's formatted amount, from which the new amount handed back is derived.
        intent.putExtra("strActualPayPrice", amount);
        return intent;
    }

    /** A returned trip of customer 1 waiting for payment. */
    private void addUnpaidOrder(String id, double cost) {
        BackendState.Order order = new BackendState.Order();
        order.id = id;
        order.customerId = "1";
        order.vehicleId = "101";
        order.orderStatus = BackendState.ORDER_UNPAID;
        // Created an hour ago, charged from one minute after creation and returned a minute ago.
        // The cost is set directly, and the coupon amounts in the tests are taken from it.
        order.createDate = System.currentTimeMillis() - 3600000;
        order.chargingStartDate = order.createDate + 60000;
        order.returnDate = System.currentTimeMillis() - 60000;
        order.orderCost = cost;
        server.getState().orders.add(order);
    }

    /**
     * Linear search over the server's coupons; an unknown id fails the test with that id instead
     * of returning null.
     */
    private BackendState.Coupon coupon(String id) {
        for (BackendState.Coupon coupon : server.getState().coupons) {
            if (coupon.id.equals(id)) {
                return coupon;
            }
        }
        throw new AssertionError("no coupon " + id);
    }

    // ---------------------------------------------------------------- helpers
}
