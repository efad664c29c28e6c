/*
 * Drives the trip screen through OrderFlow's helpers and the backend state they share. Each test
 * puts an order in use and opens OrderDetailActivity the way the unlock screen does, then taps the
 * door buttons. A door command goes over the network when Bluetooth is off or declined. When the
 * adapter is enabled it goes over a shadowed Bluetooth LE scan and GATT connection:
 * scanFindsTheBox supplies the scan result, and the test then answers for the box or stays silent.
 * Fee checks move the order's start time back in the backend state and let the clock run until the
 * screen's refresh shows the new total.
 */
package com.dalribex.template.order;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.dalribex.template.R;
import com.dalribex.template.ui.activity.OrderDetailActivity;
import com.dalribex.template.userdata.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip screen: car doors by network or by the car box over Bluetooth, fees shown and refreshed. */
@RunWith(RobolectricTestRunner.class)
public class TripScreenTest extends OrderFlow {

    /**
     * The shadow adapter hands back the device for this address; that same device object is
     * renamed, reported in the scan and later read for its GATT connections.
     */
    private static final String BOX_ADDRESS = "00:11:22:33:44:55";

    /** Opens the trip screen as the unlock screen does once the car is open. */
    private ActivityController<OrderDetailActivity> open(String orderId) throws Exception {
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("show_coupon", false);
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        OrderDetailActivity screen = controller.get();
        // Setup returns before the order has loaded; the submit button's label is the sign that
        // the screen holds its order, so callers can read fees and tap doors at once.
        waitUntil(() -> "我要还车".equals(text(screen, R.id.btn_submit)));
        return controller;
    }

    @Test
    public void doorsOpenAndLockByNetworkAndTheFeesAreRefreshed() throws Exception {
        String orderId = orderInUse("13800000001");
        OrderDetailActivity screen = open(orderId).get();

        assertEquals("两座电动车/" + PLATE, text(screen, R.id.tv_car_model));
        assertTrue(text(screen, R.id.tv_password).startsWith("开锁码："));
        // one minute: 0.15 time, topped up to the 5.00 start price, and the 5.00 basic service
        assertEquals("¥ 10.00", text(screen, R.id.tv_total_cost));

        // Bluetooth is off: the screen asks, the user keeps to the network
        screen.findViewById(R.id.tv_close).performClick();
        assertEquals("打开蓝牙后开关车门更快更稳定，是否使用蓝牙？", dialogText(R.id.tv_common_dialog_content));
        tapDialog(R.id.tv_common_dialog_right);
        assertEquals("正在锁门...", popupText());
        passUntil(() -> "锁门成功".equals(popupText()));
        // 1.5 s is how long the success popup stays, as the empty popup text checked after the
        // unlock below shows; skipping it would leave the popup up when the next door is tapped.
        advance(1500);

        // The second door tap goes straight to the progress popup: the Bluetooth question answered
        // before the lock is not asked again on this screen.
        screen.findViewById(R.id.tv_open).performClick();
        assertEquals("正在开锁...", popupText());
        passUntil(() -> "开锁成功".equals(popupText()));
        advance(1500);
        assertEquals("", popupText());

        // Moving the start back 60 minutes gives 60 × 0.15 = 9.00, above the 5.00 start price,
        // plus the 5.00 service, so 14.00. The 40 s advance lets the screen's timed refresh run
        // before waitUntil polls.
        tripStartedMinutesAgo(orderId, 60);
        advance(40000);
        waitUntil(() -> "¥ 14.00".equals(text(screen, R.id.tv_total_cost)));
        assertEquals("/1小时0分钟 +", text(screen, R.id.tv_time));
    }

    @Test
    public void openingWithTooLowABalanceOpensTheDoorsAndWarns() throws Exception {
        String orderId = orderInUse("13800000001");
        // The balance is lowered under the backend state's lock before the screen opens, so the
        // open request sees 3.00 against the 10.00 fee.
        synchronized (state()) {
            state().customer(UserData.getUserID()).remainMoney = 3;
        }
        OrderDetailActivity screen = open(orderId).get();

        screen.findViewById(R.id.tv_open).performClick();
        // Declines Bluetooth as in the network test. The door still opens, and the low-balance
        // notice arrives as a second dialog; the wait is for its order-content view, which the
        // first dialog lacks.
        tapDialog(R.id.tv_common_dialog_right);
        waitUntil(() -> dialog().findViewById(R.id.tv_common_order_content) != null);
        assertEquals("车门已打开。当前费用10.00元，您的账户余额3.00元，请及时充值",
                dialogText(R.id.tv_common_order_content));
    }

    /** Bluetooth on, the car box in reach: the screen scans for the box named by the plate. */
    private BluetoothDevice scanFindsTheBox(OrderDetailActivity screen) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The screen starts its LE scan asynchronously; waiting for a registered callback makes
        // sure the scan result sent below has a receiver.
        waitUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice box = adapter.getRemoteDevice(BOX_ADDRESS);
        shadowOf(box).setName(PLATE);
        // getSingleLeScanCallback fails unless exactly one scan is registered, so this also checks
        // that the screen runs a single scan. The signal strength and the empty advert record are
        // arbitrary.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(box, -60, new byte[0]);
        // Returns only after the screen has answered the scan by opening a GATT connection to the
        // box.
        passUntil(() -> !shadowOf(box).getBluetoothGatts().isEmpty());
        return box;
    }

    @Test
    public void theCarBoxOpensTheDoorsOverBluetooth() throws Exception {
        String orderId = orderInUse("13800000001");
        // Enabling the adapter before the screen opens means no Bluetooth question is asked and
        // the guide tip stays hidden.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<OrderDetailActivity> controller = open(orderId);
        OrderDetailActivity screen = controller.get();
        assertFalse(shown(screen, R.id.txt_use_bluetooth_guide_tip_new));

        screen.findViewById(R.id.tv_open).performClick();
        assertEquals("正在开锁...", popupText());
        BluetoothDevice box = scanFindsTheBox(screen);

        // the box answers the open-door code
        List<BluetoothGatt> gatts = shadowOf(box).getBluetoothGatts();
        // Takes the most recent GATT connection, the one the screen opened for this command.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(
                UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), 0, 0);
        reply.setValue("015|T|1|0");
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reply);
        passUntil(() -> "开锁成功".equals(popupText()));

        controller.pause().stop();
        // The assertion passes the whole stored log as its message, so a failure shows what was
        // recorded.
        assertTrue(UserData.getDoOpBleLogs(), UserData.getDoOpBleLogs().contains("\"operateResult\":\"1\""));
    }

    @Test
    public void aSilentCarBoxFallsBackToTheNetwork() throws Exception {
        String orderId = orderInUse("13800000001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<OrderDetailActivity> controller = open(orderId);
        OrderDetailActivity screen = controller.get();

        screen.findViewById(R.id.tv_close).performClick();
        assertEquals("正在锁门...", popupText());
        scanFindsTheBox(screen);

        // no answer from the box: after 15 s the lock goes by network
        advance(15000);
        passUntil(() -> "锁门成功".equals(popupText()));

        controller.pause().stop();
        // This is the same log as in the Bluetooth success test, here holding the timeout entry in
        // place of an operate result.
        assertTrue(UserData.getDoOpBleLogs(), UserData.getDoOpBleLogs().contains("\"message\":\"timeout\""));
    }
}
