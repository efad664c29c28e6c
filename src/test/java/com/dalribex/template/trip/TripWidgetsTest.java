/*
 * Tests the trip screens' widgets on Robolectric, using a bare Activity as host, a fresh
 * TestServer backend started before each test and stopped after it, and a shared reports list that
 * widget callbacks append to as strings. Time never passes by itself: each test moves the main
 * looper clock with idle, so popup timers, slide animations and drawer animations fire at chosen
 * moments and the asserts check state exactly between them. The right-menu test alone uses the
 * backend, seeding an order in its state before opening the unlock screen.
 */
package com.dalribex.template.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.ui.activity.FeedbackActivity;
import com.dalribex.template.ui.activity.UnlockActivity;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.PopWindowUtil;
import com.dalribex.template.widget.CombSlideUnlockView;
import com.dalribex.template.widget.LoginVcView;
import com.dalribex.template.widget.RightMenuPanelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.BackendState;
import commonlibrary.volley.RequestMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip screens' own widgets, driven as their hosts drive them: the car-command popup
 * (PopWindowUtil), slide-to-unlock, the right menu panel and the SMS-code step of the login.
 */
@RunWith(RobolectricTestRunner.class)
public class TripWidgetsTest {

    private BackendServer server;
    private Activity host;
    /**
     * JUnit builds a new test instance per test method, so this list starts empty in every test
     * and asserts can compare it whole.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due, so a
     * 50 s popup timeout costs no real waiting.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, which makes a wrong id fail loudly.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- car-command popup

    private PopWindowUtil.PopCallBack recorder() {
        // Turns each popup callback into a line in reports, with the int type appended as its
        // value, for example "retry 1".
        return new PopWindowUtil.PopCallBack() {
            @Override
            public void retry(int type) {
                reports.add("retry " + type);
            }

            @Override
            public void bleOverTime(int type) {
                reports.add("bluetooth timeout " + type);
            }

            @Override
            public void cancel() {
                reports.add("cancel");
            }
        };
    }

    /**
     * The popup is reached through the shadow application's latest window, since the tests use
     * PopWindowUtil itself only for showing, isShowing and delayDismiss.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void commandPopupShowsProgressAndReportsTimeoutRetryAndCancel() {
        PopWindowUtil pop = new PopWindowUtil(host);
        pop.showPopupWindow(host.getWindow().getDecorView(), PopWindowUtil.UNLOCK, recorder());
        View content = latestPopup().getContentView();
        assertTrue(pop.isShowing());
        assertEquals("正在开锁...", text(content, R.id.tip));
        assertEquals(View.VISIBLE, content.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.ll_btn).getVisibility());

        // Bluetooth has the first 30 % of the 50 s; then the host is told to go over the network
        idle(14000);
        // 30 % of 50 s is 15 s: at 14 s nothing has been reported yet, and two more seconds cross
        // the 15 s mark.
        assertTrue(reports.isEmpty());
        idle(2000);
        assertEquals(Collections.singletonList("bluetooth timeout 1"), reports);

        // no answer at all: a warning with retry and cancel
        idle(35000);
        // 14 + 2 + 35 = 51 s in all, past the 50 s limit, so the progress view gives way to the
        // warning and its buttons.
        assertEquals(host.getString(R.string.error_pop_tip), text(content, R.id.tip));
        assertEquals(View.GONE, content.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.ll_btn).getVisibility());

        content.findViewById(R.id.retry).performClick();
        // Index 1, because index 0 already holds the Bluetooth timeout.
        assertEquals("retry 1", reports.get(1));
        assertTrue(pop.isShowing());

        content.findViewById(R.id.cancel).performClick();
        assertFalse(pop.isShowing());
        // At least one cancel must be reported; the loop accepts any number of them but nothing
        // else after the retry.
        assertTrue(reports.size() > 2);
        for (String report : reports.subList(2, reports.size())) {
            assertEquals("cancel", report);
        }
    }

    @Test
    public void doubleFlashRunsAsFindCarAndASuccessClosesThePopup() {
        PopWindowUtil pop = new PopWindowUtil(host);
        pop.showPopupWindow(host.getWindow().getDecorView(), PopWindowUtil.FIND_CAR_DOUBLE_FLASH, recorder());
        View content = latestPopup().getContentView();
        assertEquals("正在双闪...", text(content, R.id.tip));
        idle(16000);
        // The double-flash command reports its Bluetooth timeout with the FIND_CAR type, not with
        // FIND_CAR_DOUBLE_FLASH.
        assertEquals("bluetooth timeout " + PopWindowUtil.FIND_CAR, reports.get(0));

        // the car answered: the host reports success, shown for a second before the popup closes
        boolean[] finished = new boolean[1];
        // A one-element array lets the lambda write a result, since a captured local must be
        // effectively final.
        pop.delayDismiss(PopWindowUtil.FIND_CAR_DOUBLE_FLASH, () -> finished[0] = true);
        // By 2.1 s the success tip and icon are shown; after 1.1 s more (3.2 s in all) the popup
        // has closed and the runnable has run.
        idle(2100);
        assertEquals("双闪成功", text(content, R.id.tip));
        assertEquals(View.VISIBLE, content.findViewById(R.id.icon).getVisibility());
        assertTrue(pop.isShowing());
        idle(1100);
        assertTrue(finished[0]);
        assertFalse(pop.isShowing());
    }

    // ---------------------------------------------------------------- slide to unlock

    private static void touch(View view, int action, float x, float y) {
        // Down and event time are equal and the event goes straight to the given view, not through
        // the window; recycle returns it to the pool after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private CombSlideUnlockView slider() {
        CombSlideUnlockView slider = new CombSlideUnlockView(host, null);
        host.setContentView(slider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Lets the layout pass run so widths and heights are nonzero before the tests compute
        // touch coordinates from them.
        idle(10);
        slider.setOnUnlock(unlocked -> reports.add("unlock " + unlocked));
        return slider;
    }

    @Test
    public void slideToUnlockReportsAFullSlide() {
        CombSlideUnlockView slider = slider();
        View button = slider.findViewById(R.id.btn);
        float y = button.getHeight() / 2f;
        // The farthest translation the handle may reach; for example a 480 px bar with an 80 px
        // handle gives 480 - 80 - 2 = 398.
        float end = slider.getWidth() - button.getWidth() - 2;

        touch(slider, MotionEvent.ACTION_DOWN, 10, y);
        // Moves in 40 px steps until 40 px past the right edge, so the finger overshoots and the
        // assert checks the handle is held at end.
        for (float x = 10; x <= slider.getWidth() + 40; x += 40) {
            touch(slider, MotionEvent.ACTION_MOVE, x, y);
        }
        assertEquals(end, button.getTranslationX(), 0f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth(), y);
        assertEquals(Collections.singletonList("unlock true"), reports);

        // the handle snaps back after half a second and takes no touches meanwhile
        touch(slider, MotionEvent.ACTION_DOWN, end + 10, y);
        touch(slider, MotionEvent.ACTION_UP, end + 10, y);
        assertEquals(1, reports.size());
        // 600 ms covers the half-second snap-back.
        idle(600);
        assertEquals(0f, button.getTranslationX(), 0f);
    }

    @Test
    public void aShortOrMisplacedSlideDoesNotUnlock() {
        CombSlideUnlockView slider = slider();
        View button = slider.findViewById(R.id.btn);
        float y = button.getHeight() / 2f;

        // half way, then let go: the handle slides back
        touch(slider, MotionEvent.ACTION_DOWN, 10, y);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y);
        assertTrue(button.getTranslationX() > 0);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y);
        idle(500);
        assertEquals(0f, button.getTranslationX(), 0f);

        // a drag that starts beside the handle does not move it
        touch(slider, MotionEvent.ACTION_DOWN, button.getWidth() + 20, y);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth(), y);
        assertEquals(0f, button.getTranslationX(), 0f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth(), y);

        // a finger that slips off the bar drops the handle
        touch(slider, MotionEvent.ACTION_DOWN, 10, y);
        touch(slider, MotionEvent.ACTION_MOVE, 60, y);
        // Three handle heights down takes the finger off the bar, so the later move to the far
        // edge and the release unlock nothing.
        touch(slider, MotionEvent.ACTION_MOVE, 60, button.getHeight() * 3);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth(), y);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth(), y);
        assertTrue(reports.isEmpty());
    }

    // ---------------------------------------------------------------- right menu

    /** A finger tap on the middle of a view, dispatched from the window as the screen receives it. */
    private static void tap(Activity screen, View target) {
        // The window location plus half the size gives the target's centre in window coordinates;
        // dispatching from the decor view lets views lying over the target catch the touch as on a
        // device, and the 600 ms idle lets clicks and drawer animations finish.
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle(600);
    }

    /**
     * Takes keyValues as key, value pairs (an odd count throws ArrayIndexOutOfBoundsException) and
     * adds a token computed from the path and the pairs put before it.
     */
    private RequestMap signed(String path, String... keyValues) {
        RequestMap map = new RequestMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        map.put("token", MD5.getToken(path, map));
        return map;
    }

    @Test
    public void rightMenuReportsTheItemTappedToTheTripScreen() throws Exception {
        TestServer.logIn(server, "13800000001");
        String orderId;
        BackendState state = server.getState();
        // The id is created and the order added while the state's monitor is held, so other code
        // that locks the state sees both or neither.
        synchronized (state) {
            BackendState.Order order = new BackendState.Order();
            order.id = orderId = state.newId();
            order.customerId = "1";
            order.vehicleId = "101";
            order.rentParkId = "11";
            // An order waiting for pickup, the state in which the menu still offers cancelling.
            order.orderStatus = BackendState.ORDER_WAIT_PICKUP;
            order.createDate = System.currentTimeMillis();
            state.orders.add(order);
        }
        UnlockActivity screen = Robolectric.buildActivity(UnlockActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        // The car number appears only once the screen's order request has been answered, so later
        // taps hit a loaded screen.
        TestServer.waitUntil(() -> "浙A·D0101".equals(text(screen.getWindow().getDecorView(), R.id.tv_car_number)));
        tap(screen, screen.findViewById(R.id.rl_guide_main));
        RightMenuPanelView panel = (RightMenuPanelView) screen.findViewById(R.id.mRightMenuPanelView);
        View menuButton = screen.findViewById(R.id.iv_menu);

        tap(screen, menuButton);
        assertTrue(panel.isDrawerOpened());
        // before pickup the trip can still be cancelled from the menu
        assertEquals(View.VISIBLE, panel.findViewById(R.id.llQuxiao).getVisibility());
        tap(screen, panel.findViewById(R.id.tvYijian));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        // The feedback screen receives the order id under the lowercase key "orderid".
        assertEquals(orderId, next.getStringExtra("orderid"));
        assertFalse(panel.isDrawerOpened());

        // the closed menu leaves the screen free: the menu button opens it again, and closes it
        tap(screen, menuButton);
        assertTrue(panel.isDrawerOpened());
        tap(screen, menuButton);
        assertFalse(panel.isDrawerOpened());
        // Opening and closing the menu without choosing an item starts no screen.
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }

    private RightMenuPanelView menu() {
        // the area under a trip screen's toolbar, which the menu fills when open
        RelativeLayout area = new RelativeLayout(host);
        host.setContentView(area);
        RightMenuPanelView panel = new RightMenuPanelView(host);
        area.addView(panel, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Lets the panel be measured, so getHeight is nonzero for the margin checks.
        idle(10);
        panel.setOnMenuItemSelectedListener(item -> reports.add("item " + item));
        return panel;
    }

    /**
     * The panel's position is kept in its top margin: 0 when open, minus its height when pushed
     * above the area.
     */
    private static int topMargin(View panel) {
        return ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).topMargin;
    }

    @Test
    public void rightMenuLabelsAndItemsFollowTheTrip() {
        RightMenuPanelView panel = menu();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // the trip screen: no cancelling, and a car that double-flashes
        panel.setItemQuxiaoVisibility(View.GONE);
        panel.setSpeakType("2");
        assertEquals("双闪找车", text(panel, R.id.tvXunche));
        assertEquals(View.GONE, panel.findViewById(R.id.llQuxiao).getVisibility());
        panel.setSpeakType("3");
        assertEquals("鸣笛找车", text(panel, R.id.tvXunche));

        panel.openDrawer();
        // openDrawer animates; 600 ms lets the margin reach 0.
        idle(600);
        assertEquals(0, topMargin(panel));
        // a tap beside the items reports nothing and leaves the menu open
        panel.performClick();
        assertTrue(reports.isEmpty());
        assertTrue(panel.isDrawerOpened());

        // the return area item closes the menu at once, before its screen opens
        panel.findViewById(R.id.tvHuanche).performClick();
        assertEquals(Collections.singletonList("item " + RightMenuPanelView.MENU_ITEM_HUANCHE), reports);
        // Checked without idling: this item moves the panel out at once.
        assertEquals(-panel.getHeight(), topMargin(panel));

        // the others slide it closed
        panel.openDrawer();
        idle(600);
        panel.findViewById(R.id.tvGuzhang).performClick();
        // The first entry is the earlier return-area item, so the two reports together show
        // MENU_ITEM_HUANCHE is 3 and the fault item reports 1.
        assertEquals(Arrays.asList("item 3", "item 1"), reports);
        // The open flag drops at once, while the margin reaches minus the height only after the
        // slide animation.
        assertFalse(panel.isDrawerOpened());
        idle(600);
        assertEquals(-panel.getHeight(), topMargin(panel));
    }

    // ---------------------------------------------------------------- SMS code entry

    private LoginVcView codeStep() {
        // The listener joins source, event and code with slashes and ignores the length argument;
        // showAndResetUI shows the number grouped 3-4-4.
        LoginVcView step = new LoginVcView(host.getApplicationContext(), null);
        host.setContentView(step);
        step.setOnLoginListener((from, event, len, obj) -> reports.add(from + "/" + event + "/" + obj));
        step.showAndResetUI("13800000001");
        return step;
    }

    /**
     * Appends each box's text followed by '|', so three digits in four boxes read "4|7|1||" and
     * four empty boxes "||||".
     */
    private static String boxes(View step) {
        LinearLayout row = (LinearLayout) step.findViewById(R.id.ll_vc_boxes);
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            digits.append(((TextView) row.getChildAt(i)).getText()).append('|');
        }
        return digits.toString();
    }

    @Test
    public void codeEntryReportsACompleteCode() {
        LoginVcView step = codeStep();
        assertEquals("138 0000 0001", text(step, R.id.tv_phone));
        EditText field = (EditText) step.findViewById(R.id.et_vc);

        field.append("4");
        field.append("7");
        field.append("1");
        assertEquals("4|7|1||", boxes(step));
        assertTrue(reports.isEmpty());
        field.append("9");
        assertEquals("4|7|1|9|", boxes(step));
        // The complete code is reported once, on the fourth digit, as source 20 and event 23.
        assertEquals(Collections.singletonList("20/23/4719"), reports);
    }

    @Test
    public void codeEntryTakesFourDigitsAndReportsAgainAfterACorrection() {
        LoginVcView step = codeStep();
        EditText field = (EditText) step.findViewById(R.id.et_vc);
        // Six digits are cut to the first four, and only one report follows.
        field.setText("123456");
        assertEquals("1234", field.getText().toString());
        assertEquals(Collections.singletonList("20/23/1234"), reports);

        // the server said the code is wrong; the user deletes the last digit and types another
        step.setErrorMsg("验证码错误");
        // Removing the character at index 3 deletes the last digit; the error text clears and the
        // three-digit code is not reported.
        field.getText().delete(3, 4);
        assertEquals("", text(step, R.id.tv_error));
        assertEquals(1, reports.size());
        field.append("5");
        assertEquals(Arrays.asList("20/23/1234", "20/23/1235"), reports);

        // shown again for another number: the boxes start empty
        step.showAndResetUI("13900000000");
        // Showing the step again clears every box and the reports stay as they were.
        assertEquals("||||", boxes(step));
        assertEquals("139 0000 0000", text(step, R.id.tv_phone));
    }
}
