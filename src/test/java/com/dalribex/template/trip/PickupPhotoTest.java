/*
 * Robolectric tests of FindCarPhotoActivity against a TestServer backend. Each test fakes the
 * camera by writing a JPEG to ImageUtil's temp photo path and answering RESULT_OK, then taps
 * commit and checks the server's uploads and the order's takeImg1 and takeImg2. setUp adds a new
 * order for the seed customer and car 101 in ORDER_WAIT_PICKUP status, so every test starts with
 * no photos recorded. The second test separates the two server steps: a refused record leaves both
 * files uploaded, and a retry records them without sending them again.
 */
package com.dalribex.template.trip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.ui.activity.FindCarPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;
import backend.BackendState;
import commonlibrary.utils.ImageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pickup photos (FindCarPhotoActivity, opened for a result by the unlock screen with the order id):
 * the two photos are uploaded, then recorded on the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PickupPhotoTest {

    private BackendServer server;
    /**
     * The order the screen is opened for. Tests read its photo ids and change its status to steer
     * the server's answer.
     */
    private BackendState.Order order;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.forgetFileProviderRoots();
        // the seed customer with deposit paid has just booked car 101 at 西湖文化广场网点
        BackendState state = server.getState();
        // The order is built and added under the state's lock, with createDate set to now and no
        // photo ids.
        synchronized (state) {
            order = new BackendState.Order();
            order.id = state.newId();
            order.customerId = state.customerByPhone("13800000001").id;
            order.vehicleId = "101";
            order.rentParkId = "11";
            order.orderStatus = BackendState.ORDER_WAIT_PICKUP;
            order.createDate = System.currentTimeMillis();
            state.orders.add(order);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The order id goes in the Intent under "orderId", and setup() returns the resumed screen.
     */
    private FindCarPhotoActivity open() {
        Intent intent = new Intent().putExtra("orderId", order.id);
        return Robolectric.buildActivity(FindCarPhotoActivity.class, intent).setup().get();
    }

    /** Taps a photo slot; the camera takes a picture into the file the app asked for and answers OK. */
    private static void takePhoto(Activity screen, int slot, int color) throws Exception {
        screen.findViewById(slot).performClick();
        // The slot's click must start ACTION_IMAGE_CAPTURE for a result, with EXTRA_OUTPUT ending
        // in temp_photo.jpg. Both are asserted before the answer is faked.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().endsWith("/temp_photo.jpg"));
        // A 640 by 480 bitmap in one colour. Tests pass a different colour per slot, so the two
        // pictures differ.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // The JPEG at quality 90 is written where ImageUtil.getTempPhotoPath() points.
        OutputStream file = new FileOutputStream(ImageUtil.getTempPhotoPath());
        picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
        // Closed before the result is delivered, so the whole file is written when the screen gets
        // the answer.
        file.close();
        // Replays the camera's answer to the screen: RESULT_OK with no data Intent.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /**
     * Counts stored files under the state's lock. Tests use it to show that a refused commit sent
     * nothing, or that a retry sent nothing new.
     */
    private int uploads() {
        synchronized (server.getState()) {
            return server.getState().uploads.size();
        }
    }

    @Test
    public void pickupPhotosAreUploadedThenRecordedAndTheScreenReturnsOk() throws Exception {
        FindCarPhotoActivity screen = open();
        TextView commit = (TextView) screen.findViewById(R.id.tv_comit);
        takePhoto(screen, R.id.iv_car_card_zhengmian, 0xFF3366CC);
        // With one photo the button shows the no-photo string. After the second photo it switches
        // to the commit string.
        assertEquals(screen.getString(R.string.commit_photo_opendoor_nophoto), commit.getText().toString());
        takePhoto(screen, R.id.iv_car_card_fanmian, 0xFFCC6633);
        assertEquals(screen.getString(R.string.commit_photo_opendoor), commit.getText().toString());

        commit.performClick();
        TestServer.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        synchronized (server.getState()) {
            // takeImg1 and takeImg2 are keys into uploads. Non-empty data and different keys show
            // that each photo was stored on its own.
            BackendState.Upload front = server.getState().uploads.get(order.takeImg1);
            BackendState.Upload back = server.getState().uploads.get(order.takeImg2);
            assertTrue(front.data.length > 0);
            assertTrue(back.data.length > 0);
            assertNotEquals(order.takeImg1, order.takeImg2);
        }
    }

    @Test
    public void aMissingPhotoIsRefusedAndARefusedRecordCanBeRetried() throws Exception {
        FindCarPhotoActivity screen = open();
        takePhoto(screen, R.id.iv_car_card_zhengmian, 0xFF3366CC);
        screen.findViewById(R.id.tv_comit).performClick();
        // With only the front photo, commit is refused with a toast and nothing is uploaded.
        assertEquals("请您先完成拍照后再提交！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, uploads());

        // the order was cancelled meanwhile: both photos go up, the record is refused
        synchronized (server.getState()) {
            // Cancelling the order makes the record step fail once both uploads are done.
            order.orderStatus = BackendState.ORDER_CANCELLED;
        }
        takePhoto(screen, R.id.iv_car_card_fanmian, 0xFFCC6633);
        screen.findViewById(R.id.tv_comit).performClick();
        // Waits for the library's common dialog to show with its right button present.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.zalleria.library.R.id.tv_common_dialog_right) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("上传失败，请重试。", ((TextView) retry.findViewById(
                com.zalleria.library.R.id.tv_common_dialog_content)).getText().toString());
        assertEquals(2, uploads());
        assertFalse(screen.isFinishing());
        // takeImg1 stays null because the record was refused.
        assertNull(order.takeImg1);

        // retrying records the photos already uploaded, without sending them again
        synchronized (server.getState()) {
            // The order is put back to ORDER_WAIT_PICKUP, so the retry's record is accepted.
            order.orderStatus = BackendState.ORDER_WAIT_PICKUP;
        }
        // The right button retries. Uploads stay at 2 and both ids end up on the order.
        retry.findViewById(com.zalleria.library.R.id.tv_common_dialog_right).performClick();
        TestServer.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, uploads());
        synchronized (server.getState()) {
            assertTrue(server.getState().uploads.containsKey(order.takeImg1));
            assertTrue(server.getState().uploads.containsKey(order.takeImg2));
        }
    }
}
