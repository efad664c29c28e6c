/*
 * Exercises the two-step SMS login screen, whose root frame holds the phone step as child 0 and
 * the code step as child 1; the steps are switched by visibility. setUp opens the screen and waits
 * until the channel settings have been fetched, since several checks rely on them. Helpers type a
 * phone and wait for the code step, read the code the backend recorded for that phone, and type a
 * code into the box. Server replies come on other threads, so each outcome is awaited with
 * TestServer.waitUntil, and server state is read under its lock.
 */
package com.dalribex.template;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalribex.template.ui.activity.LoginActivity;
import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.ui.activity.UserInfoTokenActivity;
import com.dalribex.template.ui.activity.WebActivity;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.widget.CountdownButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SMS login screen: phone step, code step, and where a login leads.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer server;
    private LoginActivity login;
    /**
     * Child 0 of the root frame: phone entry, next button, close and error text.
     */
    private View phoneStep;
    /**
     * Child 1 of the root frame: code boxes, resend, agreement link and back button.
     */
    private View codeStep;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // A new login screen per test, after start has pointed the app at this test's server.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FrameLayout root = (FrameLayout) login.findViewById(R.id.fl_root);
        phoneStep = root.getChildAt(0);
        codeStep = root.getChildAt(1);
        // the screen fetches the channel settings (hot line, pages, deposit) when none are saved
        TestServer.waitUntil(() -> !UserData.getVersionChannelClient().isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void askForCode(String phone) throws Exception {
        ((EditText) phoneStep.findViewById(R.id.et_phone)).setText(phone);
        phoneStep.findViewById(R.id.btn_next).performClick();
        TestServer.waitUntil(() -> codeStep.getVisibility() == View.VISIBLE);
    }

    private String sentCode(String phone) {
        synchronized (server.getState()) {
            // A code must have been sent to this phone first; the backend keys its codes by phone
            // number.
            return server.getState().smsCodes.get(phone).code;
        }
    }

    /** Types the code into the boxes, clearing what was typed before as a user does. */
    private void enterCode(String code) {
        EditText boxes = (EditText) codeStep.findViewById(R.id.et_vc);
        // Clearing first makes each call a fresh entry, so the correct code can be typed after a
        // wrong one.
        boxes.setText("");
        boxes.setText(code);
    }

    private String codeError() {
        return ((TextView) codeStep.findViewById(R.id.tv_error)).getText().toString();
    }

    @Test
    public void knownCustomerLogsInWithTheSmsCodeAndGoesHome() throws Exception {
        // The hot line comes from the channel settings fetched during setUp.
        assertEquals("400-000-0000", UserData.getHotLine());

        askForCode("13800000001");
        // The phone step is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, phoneStep.getVisibility());
        // The number is shown grouped 3-4-4: 13800000001 becomes "138 0000 0001".
        assertEquals("138 0000 0001", ((TextView) codeStep.findViewById(R.id.tv_phone)).getText().toString());

        // A complete code starts the login with no button press.
        enterCode(sentCode("13800000001"));
        TestServer.waitUntil(() -> login.isFinishing());
        assertEquals("1", UserData.getUserID());
        assertEquals("13800000001", UserData.getUserName());
        assertEquals("1", UserData.getPersonToken());
        // The seeded customer 13800000001 has id 1, person token 1 and member type 1.
        assertEquals(1, UserData.getMemberType());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefusedAndNewCustomerGoesToIdentityCheck() throws Exception {
        askForCode("13912345678");
        String code = sentCode("13912345678");
        char last = code.charAt(code.length() - 1);
        // Changes only the last digit, wrapping 9 to 0: a code ending in 4 becomes one ending in
        // 5, one ending in 9 becomes one ending in 0.
        String wrong = code.substring(0, code.length() - 1) + (last == '9' ? '0' : (char) (last + 1));

        enterCode(wrong);
        TestServer.waitUntil(() -> "验证码错误".equals(codeError()));
        assertFalse(login.isFinishing());
        // "-1" is the user id while nobody is logged in.
        assertEquals("-1", UserData.getUserID());
        assertNull(shadowOf(login).getNextStartedActivity());

        enterCode(code);
        TestServer.waitUntil(() -> login.isFinishing());
        // A customer created by this login gets person token "0" and member type 0, which sends
        // them to the identity check.
        assertEquals("0", UserData.getPersonToken());
        assertEquals(0, UserData.getMemberType());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserInfoTokenActivity.class.getName(), next.getComponent().getClassName());
        synchronized (server.getState()) {
            // The new customer's id is created by the server, so it is read back from the state
            // instead of being fixed.
            BackendState.Customer customer = server.getState().customerByPhone("13912345678");
            assertEquals(customer.id, UserData.getUserID());
            assertEquals(BackendState.IDENTITY_NONE, customer.identityApprove);
        }
    }

    @Test
    public void phoneStepSendsNoCodeForAWrongNumber() throws Exception {
        EditText phone = (EditText) phoneStep.findViewById(R.id.et_phone);
        Button next = (Button) phoneStep.findViewById(R.id.btn_next);
        phone.setText("1380000");
        // Seven digits keep the next button disabled.
        assertFalse(next.isEnabled());

        phone.setText("12345678901");
        // Eleven digits enable the button, but the number's format is checked on click.
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals("请输入正确的手机号", ((TextView) phoneStep.findViewById(R.id.tv_error)).getText().toString());
        assertEquals(View.INVISIBLE, codeStep.getVisibility());
        synchronized (server.getState()) {
            // No code was requested for the refused number.
            assertTrue(server.getState().smsCodes.isEmpty());
        }

        phoneStep.findViewById(R.id.iv_close).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void codeCanBeResentAfterTheCountdownAndTheNewCodeLogsIn() throws Exception {
        askForCode("13800000002");
        TextView resend = (TextView) codeStep.findViewById(R.id.tv_send_again);
        assertFalse(resend.isEnabled());
        // idleFor moves the main looper's clock by the whole countdown, so the resend button
        // unlocks without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(CountdownButton.COUNT_DOWN_SECONDS));
        assertTrue(resend.isEnabled());
        assertEquals("重新发送", resend.getText().toString());

        synchronized (server.getState()) {
            // Emptying the codes makes sentCode below read only the code sent by the resend.
            server.getState().smsCodes.clear();
        }
        resend.performClick();
        // The resend restarts the countdown, which disables the button again.
        TestServer.waitUntil(() -> !resend.isEnabled());
        assertEquals(View.VISIBLE, codeStep.getVisibility());
        enterCode(sentCode("13800000002"));
        TestServer.waitUntil(() -> login.isFinishing());
        assertEquals("2", UserData.getUserID());
    }

    @Test
    public void codeStepOpensTheAgreementAndGoesBackToThePhone() throws Exception {
        askForCode("13800000001");

        codeStep.findViewById(R.id.tv_user_agreement).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The agreement address is built from the server's base URL.
        assertEquals(server.getUrl() + "/page/customerProtocol", page.getStringExtra("url"));

        codeStep.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, phoneStep.getVisibility());
        assertEquals(View.INVISIBLE, codeStep.getVisibility());
        // Going back leaves nobody logged in.
        assertEquals("-1", UserData.getUserID());
    }
}
