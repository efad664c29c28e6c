/*
 * Robolectric tests cover giving the car back. giveBackFromTheTripScreen starts on the trip
 * screen, confirms arrival and opens the return-confirmation screen; each test then places the
 * device with standAt and confirms the return. The order in the backend state goes from in use to
 * returned and then to unpaid once the return photos are sent. When return photos are switched off
 * it ends unpaid with no photo screen. Either way the pay screen opens for the same order.
 */
package com.dalribex.template.order;

import android.content.Intent;

import com.dalribex.template.R;
import com.dalribex.template.ui.activity.ConfrmReturnCarActivity;
import com.dalribex.template.ui.activity.OrderDetailActivity;
import com.dalribex.template.ui.activity.OrderPayActivity;
import com.dalribex.template.ui.activity.ReturnCarPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Giving the car back: only inside a return area, then the return photos when they are asked for. */
@RunWith(RobolectricTestRunner.class)
public class ReturnCarTest extends OrderFlow {

    /** On the trip screen the user taps "我要还车" and confirms being at a return area. */
    private static ConfrmReturnCarActivity giveBackFromTheTripScreen(String orderId) throws Exception {
        // show_coupon is passed as false so the trip screen is opened as a running trip.
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("show_coupon", false);
        OrderDetailActivity trip = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The button shows the return label only once the trip has loaded, so the click waits for
        // it.
        waitUntil(() -> "我要还车".equals(text(trip, R.id.btn_submit)));
        trip.findViewById(R.id.btn_submit).performClick();
        assertEquals("请确认您已到达还车区域？", dialogText(R.id.tv_common_dialog_content));
        tapDialog(R.id.tv_common_dialog_right);
        // Confirming arrival starts the confirmation screen with the order id and finishes the
        // trip screen.
        Intent next = shadowOf(trip).getNextStartedActivity();
        assertEquals(ConfrmReturnCarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("orderId"));
        assertTrue(trip.isFinishing());

        ConfrmReturnCarActivity screen = Robolectric.buildActivity(ConfrmReturnCarActivity.class, next).setup().get();
        // The park label is filled once the position check returns, either with the area name or
        // with the refusal text.
        passUntil(() -> !text(screen, R.id.txt_car_park_wangdian).isEmpty());
        return screen;
    }

    @Test
    public void returnIsRefusedOutsideAnAreaAndTakesTheReturnPhotosInside() throws Exception {
        String orderId = orderInUse("13800000001");
        loadPhotoSettings();
        standAt(OUTSIDE_LAT, OUTSIDE_LNG);

        ConfrmReturnCarActivity screen = giveBackFromTheTripScreen(orderId);
        assertEquals("车辆不在还车区域内", text(screen, R.id.txt_car_park_wangdian));
        screen.findViewById(R.id.btn_confirm_returncar).performClick();
        // Outside an area the confirm button only explains the refusal in a dialog, and the order
        // stays in use.
        assertEquals("车辆位置不在还车区域", dialogText(R.id.tv_common_dialog_content));

        // the user drives into the area and refreshes the position
        standAt(CAR_LAT, CAR_LNG);
        // The position moves first, then 5000 ms pass, and only then is the dialog's right button
        // tapped, so the refresh reads the new position.
        advance(5000);
        tapDialog(R.id.tv_common_dialog_right);
        passUntil(() -> "西湖文化广场还车区".equals(text(screen, R.id.txt_car_park_wangdian)));
        // Finding the area alone does not return the car; only the confirmation below does.
        assertEquals(BackendState.ORDER_IN_USE, order(orderId).orderStatus);

        screen.findViewById(R.id.btn_confirm_returncar).performClick();
        assertEquals("确认还车成功后将停止计费", dialogText(R.id.tv_common_dialog_content));
        tapDialog(R.id.tv_common_dialog_right);
        passUntil(screen::isFinishing);
        // After confirming, the order is returned but not yet unpaid, because return photos are
        // still asked for.
        assertEquals(BackendState.ORDER_RETURNED, order(orderId).orderStatus);
        Intent photos = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReturnCarPhotoActivity.class.getName(), photos.getComponent().getClassName());

        ReturnCarPhotoActivity camera = Robolectric.buildActivity(ReturnCarPhotoActivity.class, photos).setup().get();
        // The two sides get different colours so the two uploaded images differ.
        camera.findViewById(R.id.iv_car_card_zhengmian).performClick();
        takePicture(camera, RED);
        camera.findViewById(R.id.iv_car_card_fanmian).performClick();
        takePicture(camera, BLUE);
        camera.findViewById(R.id.tv_comit).performClick();
        waitUntil(camera::isFinishing);

        synchronized (state()) {
            BackendState.Order order = state().order(orderId);
            // Sending the photos moves the order to unpaid, stores both uploaded images on it and
            // copies the first onto the car.
            assertEquals(BackendState.ORDER_UNPAID, order.orderStatus);
            assertTrue(state().uploads.containsKey(order.returnImg1));
            assertTrue(state().uploads.containsKey(order.returnImg2));
            assertEquals(order.returnImg1, state().car(CAR).returnImg1);
        }
        Intent pay = shadowOf(camera).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderId, pay.getStringExtra("orderId"));
    }

    @Test
    public void withoutReturnPhotosTheCarGoesStraightToPayment() throws Exception {
        String orderId = orderInUse("13800000001");
        synchronized (state()) {
            // The setting is changed before loadPhotoSettings runs.
            state().settings.ifreturnImg = "0";
        }
        loadPhotoSettings();
        standAt(CAR_LAT, CAR_LNG);

        ConfrmReturnCarActivity screen = giveBackFromTheTripScreen(orderId);
        assertEquals("西湖文化广场还车区", text(screen, R.id.txt_car_park_wangdian));
        screen.findViewById(R.id.btn_confirm_returncar).performClick();
        tapDialog(R.id.tv_common_dialog_right);
        passUntil(screen::isFinishing);

        // With photos switched off, the confirmation leaves the order unpaid and opens the pay
        // screen directly.
        assertEquals(BackendState.ORDER_UNPAID, order(orderId).orderStatus);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderId, pay.getStringExtra("orderId"));
    }
}
