/*
 * Drives the trip feedback screen under Robolectric against a local backend that is started anew
 * for each test and logged in through the SMS login before every test. Each test opens the screen
 * with an order id extra, can add photos by answering the camera intent with a small JPEG, and
 * submits text by typing and clicking. Server state is read under its own lock because the server
 * answers on other threads. Results that arrive asynchronously are awaited with
 * TestServer.waitUntil, which idles the main looper until the condition holds.
 */
package com.dalribex.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalribex.template.ui.activity.FeedbackActivity;
import com.dalribex.template.ui.activity.LoginActivity;
import com.dalribex.template.userdata.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import backend.BackendServer;
import commonlibrary.utils.ImageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trip problem feedback: photos and text sent for an order, too short text refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Backend for the current test, started in setUp and stopped in tearDown, so each test sees
     * new server state.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Drops FileProvider's static roots so the camera file of this test resolves against this
        // test's cache folder.
        TestServer.forgetFileProviderRoots();
        // Must come after start, since the login sends its requests to this server.
        TestServer.logIn(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen as the trip screens do, with the order id. */
    private FeedbackActivity open(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        intent.putExtra("orderid", orderId);
        // setup() runs create, start and resume, so the views exist before any test touches them.
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /** Taps the add cell of the photo grid, and the camera answers with a picture. */
    private void takePhoto(Activity screen) throws Exception {
        GridView grid = (GridView) screen.findViewById(R.id.imgView);
        int cells = grid.getAdapter().getCount();
        // The add cell is taken to be the last grid cell: if the grid shows 2 cells, position 1 is
        // clicked and the wait below needs 3.
        grid.performItemClick(null, cells - 1, cells - 1);
        // Robolectric records the started-for-result intent instead of launching a camera, and
        // taking it here removes it from the queue.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is written to the temp photo path, where a camera would have saved it,
        // before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(ImageUtil.getTempPhotoPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Waiting for the extra cell makes a second call read the updated count.
        TestServer.waitUntil(() -> grid.getAdapter().getCount() == cells + 1);
    }

    private static void submit(FeedbackActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.etFeedback)).setText(text);
        screen.findViewById(R.id.tvSubmit).performClick();
    }

    @Test
    public void feedbackWithPhotosAndTextIsSent() throws Exception {
        FeedbackActivity screen = open("501");
        // Counter text shown before anything is typed.
        assertEquals("最多可输入300字", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());
        takePhoto(screen);
        takePhoto(screen);
        int uploads;
        // Server threads write this state, so it is read under its lock.
        synchronized (server.getState()) {
            uploads = server.getState().uploads.size();
        }
        // Both uploads are already on the server before submit, one per photo taken.
        assertEquals(2, uploads);

        submit(screen, "右后车门关不上，已经停在路边");
        // The counter shows characters typed over 300; the 14-character text gives "14/300".
        assertEquals("14/300", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());
        TestServer.waitUntil(screen::isFinishing);
        assertEquals("反馈已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooShortTextOrAnUnknownOrderIsRefused() throws Exception {
        FeedbackActivity screen = open("501");
        // Whitespace-only text produces no toast at all, so the submit stops before any request.
        submit(screen, "   ");
        assertNull(ShadowToast.getTextOfLatestToast());

        submit(screen, "  车门关不上请尽快处理  ");
        // The field is trimmed on submit; the trimmed text has exactly 10 characters and is still
        // refused, so more than 10 are needed.
        assertEquals("车门关不上请尽快处理", ((EditText) screen.findViewById(R.id.etFeedback)).getText().toString());
        assertEquals("请输入10个字以上的问题描述", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Order 9999 is not on the server, so the refusal comes back from the server's reply.
        FeedbackActivity other = open("9999");
        submit(other, "右后车门关不上，已经停在路边");
        TestServer.waitUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isFinishing());
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        FeedbackActivity screen = open("501");
        // User data is cleared after the screen opened, so only the submit sees the logged-out
        // state.
        UserData.clearUserData();
        submit(screen, "右后车门关不上，已经停在路边");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }
}
