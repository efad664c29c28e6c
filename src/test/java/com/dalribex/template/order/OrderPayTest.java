/*
 * Robolectric tests drive the order pay screen against the shared backend state that OrderFlow
 * supplies. Each test creates an order ready to pay and opens the screen through open, which waits
 * until fees, coupons and balance have loaded. It then picks a payment method, taps pay through
 * pay, and checks the next screen and the stored order, customer, coupon or payment records. Reads
 * of the backend state hold its lock, as lastPayment does, so they see the records as one
 * consistent set.
 */
package com.dalribex.template.order;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dalribex.template.R;
import com.dalribex.template.ui.activity.CouponSelectActivity;
import com.dalribex.template.ui.activity.EvrentalPaySucceedActivity;
import com.dalribex.template.ui.activity.OrderPayActivity;
import com.dalribex.template.userdata.UserData;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying a given-back order: coupon, account balance, company account, WeChat and Alipay. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest extends OrderFlow {

    /** Opens the pay screen as the return screens do, once the order, fees, coupons and balance have loaded. */
    private static OrderPayActivity open(String orderId) throws Exception {
        Intent intent = new Intent().putExtra("orderId", orderId);
        OrderPayActivity screen = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        // setup() only runs the lifecycle, and the order, fee, coupon and balance requests finish
        // later. So the test waits until the origin price and balance are stored, the amount due
        // is filled in, and the coupon line shows either a count or the none-available label.
        waitUntil(() -> !UserData.getOriginPay().isEmpty() && !text(screen, R.id.tv_shifu).isEmpty()
                && text(screen, R.id.txt_pay_use_youhui).matches("可用\\d+张|暂无可用")
                && !UserData.getRemainMoney().isEmpty());
        return screen;
    }

    private static void pay(OrderPayActivity screen) {
        screen.findViewById(R.id.btn_cofirm_pay).performClick();
    }

    /**
     * Scans every recorded payment and overwrites last on each match, so the result is the most
     * recently recorded payment for orderId, or null when it has none.
     */
    private BackendState.Payment lastPayment(String orderId) {
        synchronized (state()) {
            BackendState.Payment last = null;
            for (BackendState.Payment payment : state().payments) {
                if (orderId.equals(payment.orderId)) {
                    last = payment;
                }
            }
            return last;
        }
    }

    @Test
    public void theBalancePaysWithTheChosenCoupon() throws Exception {
        String orderId = orderToPay("13800000001");
        OrderPayActivity screen = open(orderId);
        // an hour at 0.15 a minute and the 5.00 basic service
        assertEquals("¥14.00", text(screen, R.id.tv_zongji));
        assertEquals("¥14.00", text(screen, R.id.tv_shifu));
        assertEquals("¥14.00", text(screen, R.id.txt_cost_money));
        // Two coupons are usable, which is why the coupon list below is awaited at a wrapped count
        // of two.
        assertEquals("可用2张", text(screen, R.id.txt_pay_use_youhui));
        // The company-account row stays hidden for this customer.
        assertFalse(shown(screen, R.id.ll_pay_use_qiye_huiyuan));

        screen.findViewById(R.id.ll_pay_use_youhui).performClick();
        // Robolectric records the started intent without opening the screen, so the coupon screen
        // is built from it by hand.
        Intent select = shadowOf(screen).getNextStartedActivity();
        assertEquals(CouponSelectActivity.class.getName(), select.getComponent().getClassName());
        CouponSelectActivity coupons = Robolectric.buildActivity(CouponSelectActivity.class, select).setup().get();
        ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.refresh_coupon_select)).getRefreshableView();
        // The list sits inside a HeaderViewListAdapter for the pull header, so the coupon count is
        // read from the wrapped adapter once the coupons arrive.
        waitUntil(() -> list.getAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        // the ¥10 coupon, below the list's pull header
        list.performItemClick(null, 1, 0);
        waitUntil(coupons::isFinishing);
        assertEquals("¥10.00", text(screen, R.id.txt_pay_use_youhui));
        // 14.00 less the 10.00 coupon leaves 4.0 to pay, shown with one decimal, unlike the
        // untouched 14.00.
        assertEquals("¥4.0", text(screen, R.id.txt_cost_money));

        pay(screen);
        // Paying from the balance asks for confirmation first, and the right button accepts it.
        tapDialog(R.id.tv_common_dialog_right);
        waitUntil(screen::isFinishing);
        // The result screen is told success true and gets the order id under the lowercase
        // "orderid" key.
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(EvrentalPaySucceedActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("success", false));
        assertEquals(orderId, result.getStringExtra("orderid"));
        synchronized (state()) {
            BackendState.Order order = state().order(orderId);
            assertEquals(BackendState.ORDER_FINISHED, order.orderStatus);
            assertEquals(4.0, order.payMoney, 0.001);
            // Only the 4.00 left after the coupon comes off the balance, leaving 196, and the
            // first stored coupon is marked used.
            assertEquals(196.0, state().customer(order.customerId).remainMoney, 0.001);
            assertEquals("1", state().coupons.get(0).isUse);
        }
    }

    @Test
    public void theCompanyAccountPaysWhenTheCustomerIsACompany() throws Exception {
        // 13800000003 is a company customer, so the company row is shown; with it chosen the full
        // 14.00 is due and a company-specific confirmation appears.
        String orderId = orderToPay("13800000003");
        OrderPayActivity screen = open(orderId);
        assertTrue(shown(screen, R.id.ll_pay_use_qiye_huiyuan));

        screen.findViewById(R.id.img_pay_use_qiye_huiyuan).performClick();
        assertEquals("¥14.00", text(screen, R.id.txt_cost_money));
        pay(screen);
        assertEquals("确定用企业账户支付吗？", dialogText(R.id.tv_common_dialog_content));
        tapDialog(R.id.tv_common_dialog_right);
        waitUntil(screen::isFinishing);

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(EvrentalPaySucceedActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("success", false));
        synchronized (state()) {
            BackendState.Order order = state().order(orderId);
            assertEquals(BackendState.ORDER_FINISHED, order.orderStatus);
            // isEnterprise "1" records that the company account paid, and the customer's own
            // balance is expected to read 50.
            assertEquals("1", order.isEnterprise);
            assertEquals(50.0, state().customer(order.customerId).remainMoney, 0.001);
        }
    }

    @Test
    public void weChatAndAlipayLeaveTheOrderUnpaidAndTheScreenSaysSo() throws Exception {
        String orderId = orderToPay("13800000001");
        OrderPayActivity screen = open(orderId);

        // The WeChat attempt ends in a toast rather than a result screen, yet a payment with mode
        // WECHAT is still recorded for the order.
        screen.findViewById(R.id.img_pay_use_wexin).performClick();
        pay(screen);
        waitUntil(() -> "请您下载支持支付的微信版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(TripPaymentModes.WECHAT, lastPayment(orderId).payMode);

        // Alipay opens the result screen with success false, the recorded payment has isSuccess 0
        // and the order stays unpaid, so neither method moves it on.
        screen.findViewById(R.id.img_pay_use_zhifubao).performClick();
        pay(screen);
        // The Alipay outcome arrives asynchronously, so the test waits for a started activity
        // before taking it.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(EvrentalPaySucceedActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getBooleanExtra("success", true));
        assertEquals(TripPaymentModes.ALIPAY, lastPayment(orderId).payMode);
        assertEquals(0, lastPayment(orderId).isSuccess);
        assertEquals(BackendState.ORDER_UNPAID, order(orderId).orderStatus);

        EvrentalPaySucceedActivity failed = Robolectric.buildActivity(EvrentalPaySucceedActivity.class, result).setup().get();
        assertEquals("支付失败", text(failed, R.id.tvResult));
    }

    @Test
    public void aBalanceShortOfTheAmountAsksForAnotherWayToPay() throws Exception {
        // A balance of 10 is below the 14.00 such an order comes to, so paying from the balance is
        // refused before any confirmation.
        synchronized (state()) {
            state().customerByPhone("13800000001").remainMoney = 10;
        }
        String orderId = orderToPay("13800000001");
        OrderPayActivity screen = open(orderId);

        pay(screen);
        assertEquals("您当前的账户余额不足，请选择其他方式进行支付", dialogText(R.id.tv_common_dialog_content));
        // The left button declines, so the pay screen stays open and the order stays unpaid.
        tapDialog(R.id.tv_common_dialog_left);
        assertFalse(screen.isFinishing());
        assertEquals(BackendState.ORDER_UNPAID, order(orderId).orderStatus);
    }

    /** Payment modes the stand-in records (BackendState.Payment.payMode). */
    private static final class TripPaymentModes {
        static final int WECHAT = 1;
        static final int ALIPAY = 4;
    }
}
