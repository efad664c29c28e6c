package com.dalribex.template.home;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.ui.activity.AccountActivity;
import com.dalribex.template.ui.activity.BondPayActivity;
import com.dalribex.template.ui.activity.LoginActivity;
import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.ui.activity.UnlockActivity;
import com.dalribex.template.ui.activity.UserInfoTokenActivity;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.widget.CommonOrderDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.zalleria.library.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking from the car panel (TimeHomeRentalDialogFragment): the order button submits the order and opens the
 * unlock screen; each refusal of the server leads where its code says.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends HomeFlow {

    /** One-key rental on the home map: the panel shows the nearest car, 102 (the one booked). */
    private MainActivity2 panelOpen() throws Exception {
        MainActivity2 home = homeWithParks();
        home.findViewById(R.id.tv_rental_car).performClick();
        TestServer.waitUntil(() -> carPager(home) != null);
        frames(home, 500);
        assertEquals("浙A·D0102", plateOnPage(home, 0));
        return home;
    }

    private long lastTap;

    /** Taps the order button; the user's next tap comes after the 0.8 s in which the app takes it for a double tap. */
    private void order(MainActivity2 home) throws Exception {
        TestServer.waitUntil(() -> System.currentTimeMillis() - lastTap >= 800);
        panel(home).findViewById(R.id.layout_RippleAnimation).performClick();
        lastTap = System.currentTimeMillis();
    }

    /** A finger drags the panel up from low on the screen to near its top; the events go to the window, as on a phone. */
    private static void dragUp(MainActivity2 home) {
        View window = home.getWindow().getDecorView();
        float x = window.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = window.getHeight() * (0.8f - 0.07f * Math.min(step, 10));
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            frames(home, 16);
        }
    }

    /** Whether the view lies wholly within the screen's window. */
    private static boolean onScreen(MainActivity2 home, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] >= 0 && at[1] + view.getHeight() <= home.getWindow().getDecorView().getHeight();
    }

    private List<BackendState.Order> ordersOf(String customerId) {
        List<BackendState.Order> orders = new ArrayList<>();
        synchronized (state()) {
            for (BackendState.Order order : state().orders) {
                if (order.customerId.equals(customerId) && BackendState.isOpen(order)) {
                    orders.add(order);
                }
            }
        }
        return orders;
    }

    @Test
    public void submittedOrderOpensTheUnlockScreen() throws Exception {
        logIn("13800000001");
        MainActivity2 home = panelOpen();
        // the cover every order has, and the optional services, below the screen till the panel, opened to its anchor,
        // is dragged up: it opens fully and its content scrolls; both services switched on, each on its own
        ListView cover = (ListView) panel(home).findViewById(R.id.lv_insurance);
        assertEquals("起步价 8元", text(cover.getChildAt(0), R.id.tv_car_insurance));
        assertEquals("基础保障服务 5元/单", text(cover.getChildAt(1), R.id.tv_car_insurance));
        ListView services = (ListView) panel(home).findViewById(R.id.lv_service);
        home.slidingLayout.setPanelState(PanelState.ANCHORED);
        frames(home, 500);
        assertFalse(onScreen(home, services));
        dragUp(home);
        frames(home, 500);
        dragUp(home);
        frames(home, 500);
        assertTrue(onScreen(home, services));
        assertEquals(2, services.getChildCount());
        assertEquals("不计免赔服务10元/单（24小时）", text(services.getChildAt(0), R.id.tv_driverInsurance));
        services.getChildAt(0).findViewById(R.id.switch_driverInsurance).performClick();
        services.getChildAt(1).findViewById(R.id.switch_driverInsurance).performClick();

        order(home);
        TestServer.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent unlock = shadowOf(home).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        List<BackendState.Order> orders = ordersOf("1");
        assertEquals(1, orders.size());
        BackendState.Order order = orders.get(0);
        assertEquals(order.id, unlock.getStringExtra("orderId"));
        assertEquals("102", order.vehicleId);
        assertEquals(BackendState.ORDER_WAIT_PICKUP, order.orderStatus);
        assertEquals("[41]", order.compulsoryInsuranceIds.toString());
        assertEquals("[42, 43]", order.serviceInsuranceIds.toString());
        synchronized (state()) {
            assertEquals(BackendState.CAR_RENTED, state().car("102").state);
        }
        // the car's Bluetooth name and door codes kept for the unlock screen
        assertEquals("浙A·D0102", UserData.getBleName());
        assertEquals("A1B2C311", UserData.getBleOpenDoorCode());
        assertEquals("A1B2C312", UserData.getBleCloseDoorCode());
        frames(home, 500);
        assertEquals(PanelState.HIDDEN, home.slidingLayout.getPanelState());
    }

    @Test
    public void deliverySwitchSaysThePlaceIsOutOfRange() throws Exception {
        MainActivity2 home = panelOpen();
        CompoundButton delivery = (CompoundButton) panel(home).findViewById(R.id.switch_service);

        delivery.performClick();
        CommonDialog dialog = shown(CommonDialog.class);
        assertEquals("您所在的位置已经超出送车服务范围", text(dialog, R.id.tv_common_dialog_content));
        assertEquals("好", text(dialog, R.id.tv_common_dialog_left));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_common_dialog_right).getVisibility());
        assertFalse(delivery.isChecked());
        dialog.findViewById(R.id.tv_common_dialog_left).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedOrderLeadsWhereItsCodeSays() throws Exception {
        logIn("13800000001");
        MainActivity2 home = panelOpen();

        // 10005, balance too low: to the account screen to top up
        synchronized (state()) {
            state().customer("1").remainMoney = 0;
        }
        order(home);
        TestServer.waitUntil(() -> shown(CommonOrderDialog.class) != null);
        CommonOrderDialog balance = shown(CommonOrderDialog.class);
        assertEquals("账户余额不足10元，请先充值", text(balance, R.id.tv_common_order_content));
        assertEquals("去充值", text(balance, R.id.tv_common_order_left));
        balance.findViewById(R.id.tv_common_order_left).performClick();
        assertEquals(AccountActivity.class.getName(), opened(home));

        // 10007, identity not verified (asked before the balance): to the identity screen
        synchronized (state()) {
            state().customer("1").identityApprove = BackendState.IDENTITY_NONE;
        }
        order(home);
        TestServer.waitUntil(() -> shown(CommonDialog.class) != null);
        CommonDialog identity = shown(CommonDialog.class);
        assertEquals("您还没有实名认证，认证后即可用车", text(identity, R.id.tv_common_dialog_content));
        identity.findViewById(R.id.tv_common_dialog_right).performClick();
        assertEquals(UserInfoTokenActivity.class.getName(), opened(home));

        // 10008, no deposit (asked before the balance): the deposit prompt with the deposit's amount, then the deposit payment
        synchronized (state()) {
            state().customer("1").identityApprove = BackendState.IDENTITY_APPROVED;
            state().customer("1").memberType = BackendState.MEMBER_UNPAID;
        }
        order(home);
        TestServer.waitUntil(() -> shown(CommonOrderDialog.class) != null);
        CommonOrderDialog deposit = shown(CommonOrderDialog.class);
        assertEquals(" 您的信征认证通过啦！只需要交纳\n¥ 500保证金就可以使用我们的服务啦！",
                text(deposit, R.id.tv_common_order_content));
        assertEquals("交保证金", text(deposit, R.id.tv_common_order_left));
        deposit.findViewById(R.id.tv_common_order_left).performClick();
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(BondPayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue((pay.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // taken meanwhile by another customer: told so
        synchronized (state()) {
            state().customer("1").remainMoney = 200;
            state().customer("1").memberType = BackendState.MEMBER_PAID;
            state().car("102").state = BackendState.CAR_RENTED;
        }
        order(home);
        TestServer.waitUntil(() -> shown(CommonDialog.class) != null);
        assertEquals("该车辆已被预订，请选择其他车辆",
                text(shown(CommonDialog.class), R.id.tv_common_dialog_content));

        assertTrue(ordersOf("1").isEmpty());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void orderingLoggedOutAsksForLoginFirst() throws Exception {
        MainActivity2 home = panelOpen();

        order(home);
        assertEquals(LoginActivity.class.getName(), opened(home));
        assertTrue(ordersOf("1").isEmpty());
        assertNotNull(carPager(home));
        assertEquals(View.VISIBLE, panel(home).getVisibility());
    }
}
