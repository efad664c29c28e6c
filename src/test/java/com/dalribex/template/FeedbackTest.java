package com.dalribex.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import java.lang.reflect.Field;
import java.util.Map;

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

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        forgetFileProviderRoots();
        logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * FileProvider keeps the roots it read in a static cache; each test here has its own cache folder, so the
     * roots of an earlier test are dropped (an app process has one folder for its whole life).
     */
    private static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }

    /** Logs in through the SMS login screen with the code the backend sent. */
    private void logIn(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FrameLayout root = (FrameLayout) login.findViewById(R.id.fl_root);
        TestServer.waitUntil(() -> !UserData.getVersionChannelClient().isEmpty());
        ((EditText) root.getChildAt(0).findViewById(R.id.et_phone)).setText(phone);
        root.getChildAt(0).findViewById(R.id.btn_next).performClick();
        TestServer.waitUntil(() -> root.getChildAt(1).getVisibility() == View.VISIBLE);
        String code;
        synchronized (server.getState()) {
            code = server.getState().smsCodes.get(phone).code;
        }
        ((EditText) root.getChildAt(1).findViewById(R.id.et_vc)).setText(code);
        TestServer.waitUntil(login::isFinishing);
        shadowOf(login).clearNextStartedActivities();
    }

    /** Opens the screen as the trip screens do, with the order id. */
    private FeedbackActivity open(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        intent.putExtra("orderid", orderId);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /** Taps the add cell of the photo grid, and the camera answers with a picture. */
    private void takePhoto(Activity screen) throws Exception {
        GridView grid = (GridView) screen.findViewById(R.id.imgView);
        int cells = grid.getAdapter().getCount();
        grid.performItemClick(null, cells - 1, cells - 1);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (FileOutputStream out = new FileOutputStream(ImageUtil.getTempPhotoPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestServer.waitUntil(() -> grid.getAdapter().getCount() == cells + 1);
    }

    private static void submit(FeedbackActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.etFeedback)).setText(text);
        screen.findViewById(R.id.tvSubmit).performClick();
    }

    @Test
    public void feedbackWithPhotosAndTextIsSent() throws Exception {
        FeedbackActivity screen = open("501");
        assertEquals("最多可输入300字", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());
        takePhoto(screen);
        takePhoto(screen);
        int uploads;
        synchronized (server.getState()) {
            uploads = server.getState().uploads.size();
        }
        assertEquals(2, uploads);

        submit(screen, "右后车门关不上，已经停在路边");
        assertEquals("14/300", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());
        TestServer.waitUntil(screen::isFinishing);
        assertEquals("反馈已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooShortTextOrAnUnknownOrderIsRefused() throws Exception {
        FeedbackActivity screen = open("501");
        submit(screen, "   ");
        assertNull(ShadowToast.getTextOfLatestToast());

        submit(screen, "  车门关不上请尽快处理  ");
        assertEquals("车门关不上请尽快处理", ((EditText) screen.findViewById(R.id.etFeedback)).getText().toString());
        assertEquals("请输入10个字以上的问题描述", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        FeedbackActivity other = open("9999");
        submit(other, "右后车门关不上，已经停在路边");
        TestServer.waitUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isFinishing());
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        FeedbackActivity screen = open("501");
        UserData.clearUserData();
        submit(screen, "右后车门关不上，已经停在路边");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }
}
