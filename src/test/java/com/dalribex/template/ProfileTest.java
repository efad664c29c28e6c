/*
 * Covers the profile screen, the identity form and the password change, each test against a new
 * backend after logging in a chosen phone: 13800000001 is the verified customer and 13912345678 an
 * unverified one. Picture slots open a source sheet that shownList finds as the first visible
 * ListView in the screen's window; takePhotoFromSheet picks the camera item and answers the camera
 * intent with a small JPEG, and photograph waits until the slot shows a new drawable. The server's
 * customer records are reached through customer, under the state lock, and compared after each
 * screen action. Asynchronous replies are awaited with TestServer.waitUntil.
 */
package com.dalribex.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.ui.activity.BondActivity;
import com.dalribex.template.ui.activity.SettingActivity;
import com.dalribex.template.ui.activity.UpdatePassWordActivity;
import com.dalribex.template.ui.activity.UserInfoActivity;
import com.dalribex.template.ui.activity.UserInfoTokenActivity;
import com.dalribex.template.userdata.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import backend.BackendServer;
import backend.BackendState;
import commonlibrary.utils.ImageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile, identity submission and password change.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Backend for the current test, replaced in each setUp and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Each test has its own cache folder, so FileProvider roots from an earlier test are
        // dropped before any camera file is made.
        TestServer.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BackendState.Customer customer(String phone) {
        // Lookup happens under the state lock; the returned record is the server's own object, so
        // later reads of its fields are also taken under the lock.
        synchronized (server.getState()) {
            return server.getState().customerByPhone(phone);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search of the view tree that returns the first ListView on screen, or null when
     * none is shown.
     */
    private static ListView shownList(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden list is passed
        // over.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks "拍照" in the photo source sheet, and the camera answers with a picture. */
    private static void takePhotoFromSheet(Activity screen) throws Exception {
        // The sheet is looked for in the screen's own window; a missing sheet gives null here.
        ListView sheet = shownList(screen.getWindow().getDecorView());
        // The first item after the header views must be the camera option.
        assertEquals("拍照", sheet.getItemAtPosition(sheet.getHeaderViewsCount()));
        // The position given to performItemClick counts header views, so headers are skipped by
        // adding their number.
        sheet.performItemClick(null, sheet.getHeaderViewsCount(), 0);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is written to the temp photo path before the result arrives, as a camera
        // would have saved it.
        try (FileOutputStream out = new FileOutputStream(ImageUtil.getTempPhotoPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // receiveResult delivers RESULT_OK for the recorded intent, with no data.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Takes the photo of one picture slot and waits until the slot shows the uploaded picture. */
    private static void photograph(Activity screen, int slot) throws Exception {
        ImageView view = (ImageView) screen.findViewById(slot);
        // The old drawable is kept to compare by identity, since the upload swaps in a new object.
        Drawable before = view.getDrawable();
        view.performClick();
        takePhotoFromSheet(screen);
        TestServer.waitUntil(() -> view.getDrawable() != before);
    }

    @Test
    public void profileShowsTheCustomerAsTheServerHasIt() throws Exception {
        TestServer.logIn(server, "13800000001");
        // the refund was requested on another phone after this login
        synchronized (server.getState()) {
            // The server record changes after the login, so the values below can only come from
            // the screen asking the server again.
            server.getState().customer("1").memberType = BackendState.MEMBER_REFUND_REQUESTED;
        }
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The middle four digits are masked: 13800000001 is shown as 138****0001.
        assertEquals("138****0001", text(info, R.id.tv_user_mobile));
        assertEquals("已认证", text(info, R.id.tv_user_identity_state));
        // The deposit state is loaded by a request, so it is awaited instead of read at once.
        TestServer.waitUntil(() -> "退款申请中".equals(text(info, R.id.tv_user_bond_state)));
        // The reply also updates the saved member type and deposit amount in UserData.
        assertEquals(BackendState.MEMBER_REFUND_REQUESTED, UserData.getMemberType());
        assertEquals("500.00", UserData.getBondAccount());

        info.findViewById(R.id.rl_user_bond).performClick();
        Intent bond = shadowOf(info).getNextStartedActivity();
        assertEquals(BondActivity.class.getName(), bond.getComponent().getClassName());
        // The deposit screen gets the member type as a string extra.
        assertEquals("2", bond.getStringExtra("memberType"));
        info.findViewById(R.id.rl_user_identity).performClick();
        assertEquals(UserInfoTokenActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headPictureIsUploadedAndSaved() throws Exception {
        TestServer.logIn(server, "13800000001");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Waiting for the deposit state makes sure the screen's load has finished before the head
        // picture is tapped.
        TestServer.waitUntil(() -> "已交纳".equals(text(info, R.id.tv_user_bond_state)));
        info.findViewById(R.id.rl_user_head).performClick();
        takePhotoFromSheet(info);

        TestServer.waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String path = customer("13800000001").imgPath;
        // The server stores the head picture under "upload/" and keeps the uploaded file under the
        // same key.
        assertTrue(path.startsWith("upload/"));
        synchronized (server.getState()) {
            assertTrue(server.getState().uploads.containsKey(path));
        }
        // The saved picture address ends with "/" and the stored path, so it is that path joined
        // to a base address.
        assertTrue(UserData.getUserPic().endsWith("/" + path));
    }

    @Test
    public void newCustomerSubmitsTheIdentityForReview() throws Exception {
        TestServer.logIn(server, "13912345678");
        UserInfoTokenActivity identity = Robolectric.buildActivity(UserInfoTokenActivity.class).setup().get();
        // Waiting for this state means the form has loaded the unverified customer.
        TestServer.waitUntil(() -> "未认证，请提交认证资料".equals(text(identity, R.id.tv_token_state)));
        type(identity, R.id.et_token_name, "王芳");
        // The id number is typed with a lower-case final x; the server receives it upper-cased.
        type(identity, R.id.et_token_id_card_no, "33010619900101234x");
        photograph(identity, R.id.iv_token_id_card);
        // Two slots are photographed one after the other; each call waits for its own upload
        // before the next begins.
        photograph(identity, R.id.iv_token_driver_license);

        identity.findViewById(R.id.btn_token_submit).performClick();
        TestServer.waitUntil(identity::isFinishing);
        assertEquals("提交成功，请耐心等待审核", ShadowToast.getTextOfLatestToast());
        // After the submission the saved person token becomes "3".
        assertEquals("3", UserData.getPersonToken());
        BackendState.Customer customer = customer("13912345678");
        synchronized (server.getState()) {
            assertEquals(BackendState.IDENTITY_PENDING, customer.identityApprove);
            assertEquals("王芳", customer.name);
            assertEquals("33010619900101234X", customer.idCardNo);
            // Both pictures were uploaded and stored under different keys.
            assertTrue(server.getState().uploads.containsKey(customer.idCardImg));
            assertTrue(server.getState().uploads.containsKey(customer.driverLicenseImg));
            assertFalse(customer.idCardImg.equals(customer.driverLicenseImg));
        }
    }

    @Test
    public void incompleteIdentityIsNotSent() throws Exception {
        TestServer.logIn(server, "13912345678");
        UserInfoTokenActivity identity = Robolectric.buildActivity(UserInfoTokenActivity.class).setup().get();
        TestServer.waitUntil(() -> "未认证，请提交认证资料".equals(text(identity, R.id.tv_token_state)));
        View submit = identity.findViewById(R.id.btn_token_submit);
        // Each click stops at the first failing check, in this order: name, id number, id card
        // picture, driving licence picture.
        submit.performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(identity, R.id.et_token_name, "王芳");
        // A 13-digit id number is refused.
        type(identity, R.id.et_token_id_card_no, "3301061990010");
        submit.performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // An 18-digit number passes the format check, so the next missing item is reported.
        type(identity, R.id.et_token_id_card_no, "330106199001012345");
        submit.performClick();
        assertEquals("请上传身份证照片", ShadowToast.getTextOfLatestToast());
        photograph(identity, R.id.iv_token_id_card);
        submit.performClick();
        assertEquals("请上传驾驶证照片", ShadowToast.getTextOfLatestToast());
        assertFalse(identity.isFinishing());
        // No check passed, so nothing reached the server and the identity state is unchanged.
        assertEquals(BackendState.IDENTITY_NONE, customer("13912345678").identityApprove);
    }

    @Test
    public void verifiedIdentityIsShownReadOnly() throws Exception {
        TestServer.logIn(server, "13800000001");
        UserInfoTokenActivity identity = Robolectric.buildActivity(UserInfoTokenActivity.class).setup().get();
        // The name field is filled from the server, so the wait marks the end of the load.
        TestServer.waitUntil(() -> "张伟".equals(text(identity, R.id.et_token_name)));
        assertEquals("已认证", text(identity, R.id.tv_token_state));
        assertEquals("330102199001011234", text(identity, R.id.et_token_id_card_no));
        // A verified identity locks the name field and hides the submit button.
        assertFalse(identity.findViewById(R.id.et_token_name).isEnabled());
        assertEquals(View.GONE, identity.findViewById(R.id.btn_token_submit).getVisibility());
        identity.findViewById(R.id.iv_token_id_card).performClick();
        // Tapping a picture of a verified identity opens no source sheet.
        assertNull(shownList(identity.getWindow().getDecorView()));
    }

    @Test
    public void passwordIsChangedFromTheSettings() throws Exception {
        TestServer.logIn(server, "13800000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_edi_pass).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpdatePassWordActivity.class.getName(), next.getComponent().getClassName());

        // The password screen is built from the intent the settings screen started.
        UpdatePassWordActivity screen = Robolectric.buildActivity(UpdatePassWordActivity.class, next).setup().get();
        type(screen, R.id.et_old_pwd, "123456");
        type(screen, R.id.et_new_pwd, "654321");
        type(screen, R.id.et_new_pwd_again, "654321");
        screen.findViewById(R.id.btn_update_pwd).performClick();
        TestServer.waitUntil(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password is stored on the server's customer record.
        assertEquals("654321", customer("13800000001").password);
    }

    @Test
    public void passwordChangeRefusesBadInputAndAWrongOldPassword() throws Exception {
        TestServer.logIn(server, "13800000001");
        UpdatePassWordActivity screen = Robolectric.buildActivity(UpdatePassWordActivity.class).setup().get();
        View submit = screen.findViewById(R.id.btn_update_pwd);
        type(screen, R.id.et_old_pwd, "123456");
        type(screen, R.id.et_new_pwd, "65432");
        type(screen, R.id.et_new_pwd_again, "65432");
        submit.performClick();
        // Five characters are refused; new passwords must be 6 to 16 characters long.
        assertEquals("新密码长度为6-16位", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_new_pwd, "654321");
        submit.performClick();
        // The repeat field still holds "65432", so the two new passwords differ.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_old_pwd, "111111");
        type(screen, R.id.et_new_pwd_again, "654321");
        submit.performClick();
        // Local checks pass, so the wrong old password is refused by the server's reply.
        TestServer.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The refused change leaves the stored password as it was.
        assertEquals("123456", customer("13800000001").password);
    }
}
