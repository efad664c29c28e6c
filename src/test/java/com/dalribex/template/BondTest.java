/*
 * Drives the deposit screens under Robolectric against a local backend. The tests check which
 * action each deposit state offers and what reaches the backend. The deposit screen is reached
 * through the account screen's intent, and the customer's memberType in the backend state decides
 * the button label and its effect: pay, request a refund, cancel the request, or nothing. Tests
 * set memberType or add orders directly in the backend state under its lock, then read it back the
 * same way after the screen has acted. Dialogs are found through the shown-dialog list, and each
 * wait ends on a dialog, a toast or the screen finishing.
 */
package com.dalribex.template;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalribex.template.ui.activity.AccountActivity;
import com.dalribex.template.ui.activity.BondActivity;
import com.dalribex.template.ui.activity.BondPayActivity;
import com.dalribex.template.ui.activity.LoginActivity;
import com.dalribex.template.widget.CommonOrderDialog;
import com.zalleria.library.dialog.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deposit screens: the deposit state by memberType (pay, refund request, cancel refund) and the deposit payment.
 */
@RunWith(RobolectricTestRunner.class)
public class BondTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own backend, and tearDown stops it.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the deposit screen the way the account screen does. */
    private BondActivity openBondFromAccount() throws Exception {
        // Goes through the account screen so the deposit screen starts with the same intent and
        // extras it gets in the app. A customer must already be logged in.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.txt_look_bond).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(BondActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BondActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the newest dialog of the type that is still showing, or null when there is none.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    private int memberType(String customerId) {
        // memberType is read and written under the backend state's lock because server threads
        // change it while they handle requests.
        synchronized (server.getState()) {
            return server.getState().customer(customerId).memberType;
        }
    }

    private void setMemberType(String customerId, int memberType) {
        synchronized (server.getState()) {
            server.getState().customer(customerId).memberType = memberType;
        }
    }

    private List<BackendState.Payment> depositOrders(String customerId) {
        // Copies out one customer's deposit payments in the order the backend stored them, so
        // index 0 is the first attempt.
        List<BackendState.Payment> found = new ArrayList<>();
        synchronized (server.getState()) {
            for (BackendState.Payment payment : server.getState().payments) {
                if (payment.customerId.equals(customerId) && payment.payType == BackendState.PAY_DEPOSIT) {
                    found.add(payment);
                }
            }
        }
        return found;
    }

    @Test
    public void unpaidDepositLeadsToThePayment() throws Exception {
        TestServer.logIn(server, "13800000002");
        BondActivity bond = openBondFromAccount();
        // Customer 2 has no deposit, so the screen offers to pay the 500 deposit.
        assertEquals("未交纳", text(bond, R.id.txt_bound_status));
        assertEquals("500元", text(bond, R.id.txt_baozhengjine));
        assertEquals("支付保证金", text(bond, R.id.tv_pay_boud_first));

        bond.findViewById(R.id.tv_pay_boud_first).performClick();
        Intent next = shadowOf(bond).getNextStartedActivity();
        assertEquals(BondPayActivity.class.getName(), next.getComponent().getClassName());
        // The deposit screen finishes itself when it hands over to the payment screen.
        assertTrue(bond.isFinishing());
    }

    @Test
    public void paidDepositRefundIsRequestedAfterConfirming() throws Exception {
        TestServer.logIn(server, "13800000001");
        BondActivity bond = openBondFromAccount();
        assertEquals("已交纳", text(bond, R.id.txt_bound_status));
        assertEquals("我要退还保证金", text(bond, R.id.tv_pay_boud_first));

        bond.findViewById(R.id.tv_pay_boud_first).performClick();
        CommonDialog confirm = shown(CommonDialog.class);
        assertEquals("确定申请退款后禁止下单？",
                ((TextView) confirm.findViewById(R.id.tv_common_dialog_content)).getText().toString());
        // The left button dismisses the dialog without effect, so memberType stays at PAID.
        confirm.findViewById(R.id.tv_common_dialog_left).performClick();
        assertEquals(BackendState.MEMBER_PAID, memberType("1"));

        bond.findViewById(R.id.tv_pay_boud_first).performClick();
        // The right button sends the refund request. The result dialog appears once the backend
        // has answered, and by then memberType has moved to REFUND_REQUESTED.
        shown(CommonDialog.class).findViewById(R.id.tv_common_dialog_right).performClick();
        TestServer.waitUntil(() -> shown(CommonOrderDialog.class) != null);
        CommonOrderDialog done = shown(CommonOrderDialog.class);
        assertEquals("您的申请已经收到,\n请耐心等待我们的确认",
                ((TextView) done.findViewById(R.id.tv_common_order_content)).getText().toString());
        assertEquals(BackendState.MEMBER_REFUND_REQUESTED, memberType("1"));
        // Closing the result dialog also closes the deposit screen.
        done.findViewById(R.id.tv_common_order_left).performClick();
        assertTrue(bond.isFinishing());
    }

    @Test
    public void refundIsRefusedWhileAnOrderIsOpen() throws Exception {
        TestServer.logIn(server, "13800000001");
        // An in-use order for customer 1 is added before the screen opens, so the refund request
        // runs into an open order.
        synchronized (server.getState()) {
            BackendState.Order order = new BackendState.Order();
            order.id = "9001";
            order.customerId = "1";
            order.vehicleId = "101";
            order.orderStatus = BackendState.ORDER_IN_USE;
            server.getState().orders.add(order);
        }
        BondActivity bond = openBondFromAccount();
        bond.findViewById(R.id.tv_pay_boud_first).performClick();
        shown(CommonDialog.class).findViewById(R.id.tv_common_dialog_right).performClick();

        TestServer.waitUntil(() -> shown(CommonOrderDialog.class) != null);
        CommonOrderDialog refused = shown(CommonOrderDialog.class);
        assertEquals("您有未完成的订单，暂不能申请退还保证金",
                ((TextView) refused.findViewById(R.id.tv_common_order_content)).getText().toString());
        // Closing the refusal keeps the screen open, and memberType stays at PAID.
        refused.findViewById(R.id.tv_common_order_left).performClick();
        assertFalse(bond.isFinishing());
        assertEquals(BackendState.MEMBER_PAID, memberType("1"));
    }

    @Test
    public void requestedRefundCanBeCancelled() throws Exception {
        // Set before logging in and opening the screen, so the screen already loads the
        // REFUND_REQUESTED state.
        setMemberType("1", BackendState.MEMBER_REFUND_REQUESTED);
        TestServer.logIn(server, "13800000001");
        BondActivity bond = openBondFromAccount();
        assertEquals("取消申请退款", text(bond, R.id.tv_pay_boud_first));

        bond.findViewById(R.id.tv_pay_boud_first).performClick();
        CommonDialog confirm = shown(CommonDialog.class);
        assertEquals("是否取消申请退款？",
                ((TextView) confirm.findViewById(R.id.tv_common_dialog_content)).getText().toString());
        confirm.findViewById(R.id.tv_common_dialog_right).performClick();
        // The screen finishes after the cancellation is accepted, and memberType goes back to
        // PAID.
        TestServer.waitUntil(bond::isFinishing);
        assertEquals("已取消退款申请", ShadowToast.getTextOfLatestToast());
        assertEquals(BackendState.MEMBER_PAID, memberType("1"));
    }

    @Test
    public void refundInProgressOffersNoAction() throws Exception {
        // While a refund is being processed, the button only shows the state: clicking it opens no
        // dialog, starts no screen and does not finish.
        setMemberType("1", BackendState.MEMBER_REFUNDING);
        TestServer.logIn(server, "13800000001");
        BondActivity bond = openBondFromAccount();
        assertEquals("申请退款中", text(bond, R.id.tv_pay_boud_first));
        bond.findViewById(R.id.tv_pay_boud_first).performClick();
        assertNull(shown(CommonDialog.class));
        assertNull(shadowOf(bond).getNextStartedActivity());
        assertFalse(bond.isFinishing());
    }

    @Test
    public void depositPaymentSendsTheOrderAndShowsTheAnswer() throws Exception {
        TestServer.logIn(server, "13800000002");
        // Opened directly rather than through the deposit screen. Customer 2's deposit is 500,
        // shown once with a unit after it and once with a currency sign before it.
        BondPayActivity pay = Robolectric.buildActivity(BondPayActivity.class).setup().get();
        assertEquals("500元", text(pay, R.id.txt_baozhengjine));
        assertEquals("¥500", text(pay, R.id.txt_bond_bg));

        pay.findViewById(R.id.img_pay_type_zhifubao).performClick();
        pay.findViewById(R.id.tv_pay_boud).performClick();
        // The failure toast ends the first attempt. The order is recorded as 500 with payMode 4
        // and isSuccess 0, memberType stays at UNPAID, and the screen stays open for another try.
        TestServer.waitUntil(() -> "付款失败".equals(ShadowToast.getTextOfLatestToast()));
        BackendState.Payment order = depositOrders("2").get(0);
        assertEquals(500, order.payMoney, 0.001);
        assertEquals(4, order.payMode);
        assertEquals(0, order.isSuccess);
        assertEquals(BackendState.MEMBER_UNPAID, memberType("2"));
        assertFalse(pay.isFinishing());

        // Choosing the other payment type and paying again records a second order, at index 1,
        // with payMode 1.
        pay.findViewById(R.id.img_pay_type_weixin).performClick();
        // Reset before the click so the final check reflects only this attempt.
        MyApplication.isBondPay = false;
        pay.findViewById(R.id.tv_pay_boud).performClick();
        TestServer.waitUntil(() -> "请您下载支持充值的微信版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, depositOrders("2").get(1).payMode);
        assertFalse(MyApplication.isBondPay);
    }

    @Test
    public void depositPaymentNeedsALoginAndAnUnpaidDeposit() throws Exception {
        // Without a login, the pay button opens the login screen and sends nothing.
        BondPayActivity loggedOut = Robolectric.buildActivity(BondPayActivity.class).setup().get();
        loggedOut.findViewById(R.id.tv_pay_boud).performClick();
        Intent next = shadowOf(loggedOut).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        TestServer.logIn(server, "13800000002");
        BondPayActivity pay = Robolectric.buildActivity(BondPayActivity.class).setup().get();
        // paid meanwhile on another phone
        setMemberType("2", BackendState.MEMBER_PAID);
        // With memberType already at PAID, the click ends in a toast saying the deposit is paid,
        // and no deposit order is created.
        pay.findViewById(R.id.tv_pay_boud).performClick();
        TestServer.waitUntil(() -> "您已交纳保证金".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(depositOrders("2").isEmpty());
    }
}
