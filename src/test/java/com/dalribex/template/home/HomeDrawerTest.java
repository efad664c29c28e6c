/*
 * Robolectric tests of the left drawer, reached from the home map and from the unlock screen,
 * built on HomeFlow's helpers. Each test starts a screen, opens its drawer with the toolbar's
 * navigation button, taps items and reads the intent of the next started activity. Logged out,
 * each item of ITEMS and the login button lead to the login screen. After logging in through the
 * SMS login, ITEMS[i] must open SCREENS[i]. Orders written straight into the backend state with
 * openOrder act as bookings made elsewhere, and the trips list and the unlock screen are checked
 * against them.
 */
package com.dalribex.template.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.ui.activity.AccountActivity;
import com.dalribex.template.ui.activity.CouponActivity;
import com.dalribex.template.ui.activity.CustomerGuideActivity;
import com.dalribex.template.ui.activity.InviteFriendsActivity;
import com.dalribex.template.ui.activity.LoginActivity;
import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.ui.activity.OrderDetailNewActivity;
import com.dalribex.template.ui.activity.OrderListActivity;
import com.dalribex.template.ui.activity.SettingActivity;
import com.dalribex.template.ui.activity.UnlockActivity;
import com.dalribex.template.ui.activity.UserInfoActivity;
import com.dalribex.template.ui.activity.WebsiteLetterActivity;
import com.zalleria.library.dialog.CommonDialog;

import commonlibrary.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The left drawer: of the home map (MainActivity2) and of the trip screens (DrawMenuManager), the hot line,
 * and the trips list it opens (OrderListActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest extends HomeFlow {

    /** The drawer's items that need a login, and the screens they open. */
    private static final int[] ITEMS = {R.id.ll_member_management_coupon, R.id.ll_order, R.id.iv_member_management_portrait,
            R.id.ll_member_management_websiteletter, R.id.ll_user_setting, R.id.ll_member_management_account_new,
            R.id.ll_invisting_friends, R.id.ll_userinfo_zhinan};
    /**
     * Paired with ITEMS by index, with the same length and order: the loops use one counter for
     * both arrays. A missing entry throws ArrayIndexOutOfBoundsException, and a swapped one fails
     * the class-name check.
     */
    private static final Class<?>[] SCREENS = {CouponActivity.class, OrderListActivity.class, UserInfoActivity.class,
            WebsiteLetterActivity.class, SettingActivity.class, AccountActivity.class,
            InviteFriendsActivity.class, CustomerGuideActivity.class};

    /** Opens the screen's drawer with the toolbar's menu button. */
    private static DrawerLayout openDrawer(Activity screen) {
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.id_drawer_layout);
        // The button only starts the drawer's slide. frames then draws one frame every 16 ms, and
        // the drawer moves only when drawn.
        tapMenu(screen);
        // 600 ms is 38 frames (t = 0, 16, … 592), enough for the slide to finish before
        // isDrawerOpen is asked.
        frames(screen, 600);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        return drawer;
    }

    @Test
    public void loggedOutEveryItemAsksForLoginFirst() throws Exception {
        MainActivity2 home = openHome().get();
        DrawerLayout drawer = openDrawer(home);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.btn_login_confrim).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.tv_member_management_nickname).getVisibility());

        // opened takes each click's intent off the queue before the next tap, so an item that
        // opened nothing fails its own assertion instead of reading a leftover intent.
        for (int item : ITEMS) {
            drawer.findViewById(item).performClick();
            assertEquals(LoginActivity.class.getName(), opened(home));
        }
        drawer.findViewById(R.id.btn_login_confrim).performClick();
        assertEquals(LoginActivity.class.getName(), opened(home));
    }

    @Test
    public void loggedInTheDrawerShowsTheCustomerAndItsItemsOpenTheirScreens() throws Exception {
        logIn("13800000001");
        MainActivity2 home = openHome().get();
        DrawerLayout drawer = openDrawer(home);
        // The nickname comes in with the customer's data after the screen starts, so the test
        // waits for the masked number rather than reading it at once.
        TestServer.waitUntil(() -> "138****0001".equals(text(drawer, R.id.tv_member_management_nickname)));
        assertEquals("会员", text(drawer, R.id.txt_user_type));
        assertEquals(View.GONE, drawer.findViewById(R.id.btn_login_confrim).getVisibility());
        // one unread message, and reading it clears the mark
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.img_msg_no_read).getVisibility());
        // Waits for the requests sent at start-up to land first, so a late answer can't set the
        // unread mark again after the post below has cleared it.
        settle();
        // Posting "0" on the app's event bus takes the place of the message being read. The mark
        // then turns INVISIBLE, not GONE, and that is what the wait checks.
        EventBus.getDefault().post("0");
        TestServer.waitUntil(() -> drawer.findViewById(R.id.img_msg_no_read).getVisibility() == View.INVISIBLE);

        for (int i = 0; i < ITEMS.length; i++) {
            drawer.findViewById(ITEMS[i]).performClick();
            assertEquals(SCREENS[i].getName(), opened(home));
        }
    }

    @Test
    public void hotLineIsDialledAfterConfirming() throws Exception {
        logIn("13800000001");
        MainActivity2 home = openHome().get();
        DrawerLayout drawer = openDrawer(home);
        assertEquals("400-000-0000", text(drawer, R.id.txt_one_user_call));

        drawer.findViewById(R.id.txt_one_user_call).performClick();
        CommonDialog dialog = shown(CommonDialog.class);
        assertEquals("拨打客服热线 : 400-000-0000", text(dialog, R.id.tv_common_dialog_content));
        dialog.findViewById(R.id.tv_common_dialog_left).performClick();
        // The left button dismisses the dialog without dialling, so no intent is queued.
        assertNull(shadowOf(home).getNextStartedActivity());

        drawer.findViewById(R.id.txt_one_user_call).performClick();
        shown(CommonDialog.class).findViewById(R.id.tv_common_dialog_right).performClick();
        // A dial intent has no component, so it is checked by its action and its tel: data rather
        // than by a class name.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void tripsListShowsTheOrdersAndOpensEachByItsStatus() throws Exception {
        logIn("13800000001");
        MainActivity2 home = openHome().get();
        openDrawer(home).findViewById(R.id.ll_order).performClick();
        Intent trips = shadowOf(home).getNextStartedActivity();
        // meanwhile a car was booked on the user's other phone
        String booked = openOrder("1", "104", BackendState.ORDER_WAIT_PICKUP).id;

        OrderListActivity list = start(OrderListActivity.class, trips).get();
        ListView orders = (ListView) list.findViewById(R.id.lv_order);
        // getView with a null convertView builds each row fresh, whatever the ListView has laid
        // out.
        TestServer.waitUntil(() -> orders.getAdapter().getCount() == 2);
        // newest first
        View open = orders.getAdapter().getView(0, null, orders);
        assertEquals("电动SUV/浙A·D0104", text(open, R.id.tv_order_car_info));
        assertEquals("待取车", text(open, R.id.tv_order_status));
        View done = orders.getAdapter().getView(1, null, orders);
        assertEquals("两座电动车/浙A·D0103", text(done, R.id.tv_order_car_info));
        assertEquals("已完成", text(done, R.id.tv_order_status));
        assertEquals("¥24.50", text(done, R.id.tv_order_cost));

        // The order's status chooses the target: the order waiting for pickup opens UnlockActivity
        // with its id, and the finished one opens OrderDetailNewActivity.
        orders.performItemClick(open, 0, 0);
        Intent unlock = shadowOf(list).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(booked, unlock.getStringExtra("orderId"));
        orders.performItemClick(done, 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("501", detail.getStringExtra("orderId"));
    }

    @Test
    public void tripScreensDrawerOpensTheSameScreensAndCalls() throws Exception {
        logIn("13800000001");
        // The unlock screen needs an open order on a car to start. Location and permission are
        // then set as openHome would set them for the map.
        String orderId = openOrder("1", "101", BackendState.ORDER_WAIT_PICKUP).id;
        phoneAt(PHONE);
        locationAllowed();
        UnlockActivity unlock = start(UnlockActivity.class,
                new Intent().putExtra("orderId", orderId)).get();
        // the first-run guide over the screen, tapped away
        unlock.findViewById(R.id.rl_guide_main).performClick();
        DrawerLayout drawer = openDrawer(unlock);
        TestServer.waitUntil(() -> "138****0001".equals(text(drawer, R.id.tv_member_management_nickname)));
        assertEquals("会员", text(drawer, R.id.txt_user_type));

        for (int i = 0; i < ITEMS.length; i++) {
            drawer.findViewById(ITEMS[i]).performClick();
            Intent next = shadowOf(unlock).getNextStartedActivity();
            assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
            // Unlike the home map's drawer, each intent from a trip screen must carry
            // FLAG_ACTIVITY_CLEAR_TOP, so the flag is checked along with the class.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
        drawer.findViewById(R.id.txt_one_user_call).performClick();
        shown(CommonDialog.class).findViewById(R.id.tv_common_dialog_right).performClick();
        // The trip screen's hot line goes through the same confirm dialog and dials the same tel:
        // URI as the home drawer.
        assertEquals("tel:400-000-0000", shadowOf(unlock).getNextStartedActivity().getDataString());
    }
}
