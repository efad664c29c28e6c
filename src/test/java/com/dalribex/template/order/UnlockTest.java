/*
 * Covers the reservation screen shown between submitting an order and opening the car.
 * UnlockActivity loads the order, counts down the free pickup time and then the charged time,
 * shows the walk from the user's position, and reacts to the slider and the menu. Each test logs
 * in and submits an order for CAR through OrderFlow. Some tests first move the order's creation
 * time back in the shared backend state, and then the screen is opened. The slider leads either to
 * the photo screen, the unlock request and the trip screen, or, for an expired order, back to the
 * map. Assertions read both the views and the backend order status.
 */
package com.dalribex.template.order;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalribex.template.R;
import com.dalribex.template.ui.activity.FindCarPhotoActivity;
import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.ui.activity.OrderDetailActivity;
import com.dalribex.template.ui.activity.OrderPayActivity;
import com.dalribex.template.ui.activity.UnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unlock screen: the reserved car, the free-time countdown, the walk, slide to unlock, whistle, cancel. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest extends OrderFlow {

    /**
     * The position given to standAt; it is also the start of the expected walking distance to
     * CAR_LAT/CAR_LNG.
     */
    private static final double USER_LAT = 30.2750;
    private static final double USER_LNG = 120.1600;

    /** Opens the unlock screen as the car panel does after the order is submitted. */
    private UnlockActivity open(String orderId) throws Exception {
        Intent intent = new Intent().putExtra("orderId", orderId);
        UnlockActivity screen = Robolectric.buildActivity(UnlockActivity.class, intent).setup().get();
        // The plate appearing is the sign that the order has loaded; tests may read the other
        // fields only after this.
        waitUntil(() -> PLATE.equals(text(screen, R.id.tv_car_number)));
        return screen;
    }

    /** Drags the slider's knob from the left end to the right end. */
    private static void slide(UnlockActivity screen) {
        View slider = screen.findViewById(R.id.slideUnlock);
        // All three events share one down time, as a real gesture does. The move and the up land
        // one full slider width right of the start, so they pass the right end whatever the knob's
        // threshold.
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 2 + slider.getWidth(), 2, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 2 + slider.getWidth(), 2, 0));
    }

    /**
     * The item is found through the activity, so it has to be part of the screen's view tree once
     * the menu is open.
     */
    private static void menu(UnlockActivity screen, int item) {
        screen.findViewById(R.id.iv_menu).performClick();
        screen.findViewById(item).performClick();
    }

    @Test
    public void showsTheCarTheFreeTimeCountdownAndTheWalk() throws Exception {
        standAt(USER_LAT, USER_LNG);
        login("13800000001");
        UnlockActivity screen = open(submitOrder(CAR));

        assertEquals("两座电动车", text(screen, R.id.tv_car_model));
        assertTrue(text(screen, R.id.tv_nav_address).startsWith("西湖文化广场网点"));
        assertEquals("鸣笛找车", text(screen, R.id.ivWhistle));

        // Two seconds into the 15-minute free time, the countdown reads 00:14 and some seconds,
        // and no cost is shown yet.
        advance(2000);
        assertTrue(text(screen, R.id.tv_timing), text(screen, R.id.tv_timing).matches("00:14:\\d\\d"));
        assertFalse(shown(screen, R.id.tv_cost));

        // Expected walk: the Baidu distance in metres, with minutes at 60 m per minute, both
        // truncated by the int casts. For example, 610 m gives 10 minutes and 610 m.
        double meters = DistanceUtil.getDistance(new LatLng(USER_LAT, USER_LNG), new LatLng(CAR_LAT, CAR_LNG));
        assertEquals("步行约" + (int) (meters / 60) + "分钟 距离" + (int) meters + "米", text(screen, R.id.tv_nav_distance));
    }

    @Test
    public void afterTheFreeTimeTheScreenCountsTheChargedTimeAndItsCost() throws Exception {
        login("13800000001");
        String orderId = submitOrder(CAR);
        synchronized (state()) {
            // reserved 19.5 minutes ago: 4.5 minutes past the free 15, billed as 5 started minutes
            state().order(orderId).createDate = System.currentTimeMillis() - 19 * 60000L - 30000L;
        }
        UnlockActivity screen = open(orderId);

        // At 0.15 per started minute, 5 minutes give 0.75.
        assertTrue(shown(screen, R.id.tv_cost));
        assertEquals("已产生费用：0.75元", text(screen, R.id.tv_cost));
        advance(1000);
        // The charged time is about 4.5 minutes plus the time since opening; the pattern accepts
        // either minute digit, so a run near the boundary still passes.
        assertTrue(text(screen, R.id.tv_timing), text(screen, R.id.tv_timing).matches("已计费 00:0[45]:\\d\\d"));
    }

    @Test
    public void slideTakesThePickupPhotosFirstThenOpensTheCarAndTheTripScreen() throws Exception {
        login("13800000001");
        String orderId = submitOrder(CAR);
        UnlockActivity screen = open(orderId);

        slide(screen);
        // With the default settings the slide first asks for pickup photos, and the order stays
        // waiting for pickup until they are sent.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult photos = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FindCarPhotoActivity.class.getName(), photos.intent.getComponent().getClassName());
        assertEquals(orderId, photos.intent.getStringExtra("orderId"));
        assertEquals(BackendState.ORDER_WAIT_PICKUP, order(orderId).orderStatus);

        // Runs the photo screen with the intent the unlock screen built, so it gets the same
        // orderId.
        FindCarPhotoActivity camera = Robolectric.buildActivity(FindCarPhotoActivity.class, photos.intent).setup().get();
        camera.findViewById(R.id.tv_comit).performClick();
        // Submitting with no photos only raises a toast; both sides are then taken as two
        // different images, RED and BLUE.
        assertEquals("请您先完成拍照后再提交！", ShadowToast.getTextOfLatestToast());
        camera.findViewById(R.id.iv_car_card_zhengmian).performClick();
        takePicture(camera, RED);
        camera.findViewById(R.id.iv_car_card_fanmian).performClick();
        takePicture(camera, BLUE);
        camera.findViewById(R.id.tv_comit).performClick();
        waitUntil(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Once the photo screen finishes, both picture names on the order must point at stored
        // uploads.
        synchronized (state()) {
            BackendState.Order order = state().order(orderId);
            assertTrue(state().uploads.containsKey(order.takeImg1));
            assertTrue(state().uploads.containsKey(order.takeImg2));
        }

        // Robolectric does not deliver results between activities built separately, so the photo
        // result is handed back by hand; this is what starts the unlock request.
        shadowOf(screen).receiveResult(photos.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals("正在开锁...", popupText());
        passUntil(() -> "开锁成功".equals(popupText()));
        assertEquals(BackendState.ORDER_IN_USE, order(orderId).orderStatus);
        // After the 1.5 s success popup, the screen starts the trip screen for the same order and
        // finishes itself.
        advance(1500);
        Intent trip = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(orderId, trip.getStringExtra("orderId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void slideOnAnOrderThatRanOutGoesBackToTheMap() throws Exception {
        synchronized (state()) {
            // With this setting at "0", the slide is expected to skip the photo screen: the next
            // activity here is the map, not the camera.
            state().settings.iftakeImg = "0";
        }
        login("13800000001");
        String orderId = submitOrder(CAR);
        UnlockActivity screen = open(orderId);
        synchronized (state()) {
            // meanwhile the charged reservation ran out too
            state().order(orderId).createDate = System.currentTimeMillis() - 46 * 60000L;
        }

        slide(screen);
        // passUntil lets the unlock attempt reach the backend, which leaves the order cancelled;
        // the screen then goes to MainActivity2.
        passUntil(screen::isFinishing);
        assertEquals(BackendState.ORDER_CANCELLED, order(orderId).orderStatus);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void whistleSoundsTheHorn() throws Exception {
        login("13800000001");
        UnlockActivity screen = open(submitOrder(CAR));

        // The whistle follows the same popup pattern as the doors: progress, success, and an empty
        // popup after 1.5 s.
        screen.findViewById(R.id.ivWhistle).performClick();
        assertEquals("正在鸣笛...", popupText());
        passUntil(() -> "鸣笛成功".equals(popupText()));
        advance(1500);
        assertEquals("", popupText());
    }

    @Test
    public void cancelTellsTheDailyCountFreesTheCarAndUsesTheCountUp() throws Exception {
        synchronized (state()) {
            // A limit of one cancel per day puts 1 into the dialog text and lets this single
            // cancel use up the day's allowance.
            state().settings.cancelOrderCount = "1";
        }
        login("13800000001");
        String orderId = submitOrder(CAR);
        UnlockActivity screen = open(orderId);

        menu(screen, R.id.tvQuxiao);
        assertEquals("每天最多可取消1次订单，取消次数用完后当日将无法用车，确定取消行程吗？",
                dialogText(R.id.tv_common_dialog_content));
        tapDialog(R.id.tv_common_dialog_right);
        waitUntil(screen::isFinishing);

        synchronized (state()) {
            assertEquals(BackendState.ORDER_CANCELLED, state().order(orderId).orderStatus);
            assertTrue(state().isRentable(state().car(CAR)));
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        // A new submit for the same car is refused with code "10007", which the test takes as the
        // sign that the one daily cancel is used up.
        assertEquals("10007", submitOrderAnswer(CAR).getCode());
    }

    @Test
    public void cancelAfterTheFreeTimeWarnsOfTheFeeAndGoesToPayment() throws Exception {
        login("13800000001");
        String orderId = submitOrder(CAR);
        synchronized (state()) {
            // The same age as in the charged-time test, 19.5 minutes, so the cancel fee is the
            // 0.75 worked out there.
            state().order(orderId).createDate = System.currentTimeMillis() - 19 * 60000L - 30000L;
        }
        UnlockActivity screen = open(orderId);

        menu(screen, R.id.tvQuxiao);
        // There are two confirmations: the first right tap accepts the general cancel prompt,
        // which is replaced by the fee warning checked next, and the second accepts the fee.
        tapDialog(R.id.tv_common_dialog_right);
        assertEquals("已超出免费取车时间，取消订单需支付超时费用，确定取消吗？", dialogText(R.id.tv_common_dialog_content));
        tapDialog(R.id.tv_common_dialog_right);
        waitUntil(screen::isFinishing);

        BackendState.Order order = order(orderId);
        assertEquals(BackendState.ORDER_CANCELLED, order.orderStatus);
        assertEquals(0.75, order.orderCost, 0.001);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A cancel that carries a fee leads to payment of that order, not to the map.
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("orderId"));
    }
}
