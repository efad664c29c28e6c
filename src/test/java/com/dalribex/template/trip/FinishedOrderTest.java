/*
 * Robolectric tests of a finished trip against a TestServer backend: the order detail with its
 * price lines, the rating screen, and the price log. Some tests read seed order 501. Others first
 * add a copy of it in another status through tripLike501, open screens on the copy's id, then read
 * the order's fields back from server state to see what was stored. orderDetail builds the detail
 * screen and waits until its status block, price lines and rating label are all filled, so no
 * assertion runs on a half-filled screen. setUp and tearDown give every test its own server.
 */
package com.dalribex.template.trip;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.ui.activity.CommentActivity;
import com.dalribex.template.ui.activity.OrderDetailNewActivity;
import com.dalribex.template.ui.activity.TotalConsumptionActivity;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;
import commonlibrary.volley.RequestMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A finished trip: its detail with the price lines (OrderDetailNewActivity, opened from the payment
 * result), its rating (CommentActivity) and the price log (TotalConsumptionActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class FinishedOrderTest {

    /**
     * A new server per test, so orders added by tripLike501 never reach another test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RequestMap signed(String path, String... keyValues) {
        RequestMap map = new RequestMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        map.put("token", MD5.getToken(path, map));
        return map;
    }

    /** A copy of the seed customer's paid trip 501, not rated yet, in the given state. */
    private BackendState.Order tripLike501(int status) {
        BackendState state = server.getState();
        // The copy is built and added under the state's lock, and it is added last, so the server
        // only ever sees a complete order.
        synchronized (state) {
            BackendState.Order seed = state.order("501");
            BackendState.Order order = new BackendState.Order();
            // A new id from the state, so the copy never shares 501's id, and screens open it by
            // this id.
            order.id = state.newId();
            order.customerId = seed.customerId;
            order.vehicleId = seed.vehicleId;
            order.orderStatus = status;
            order.compulsoryInsuranceIds.addAll(seed.compulsoryInsuranceIds);
            order.rentParkId = seed.rentParkId;
            order.returnParkId = seed.returnParkId;
            order.createDate = seed.createDate;
            order.chargingStartDate = seed.chargingStartDate;
            order.returnDate = seed.returnDate;
            order.minutePrice = seed.minutePrice;
            order.kmsPrice = seed.kmsPrice;
            order.minConsumption = seed.minConsumption;
            order.mileage = seed.mileage;
            order.orderCost = seed.orderCost;
            order.payMoney = seed.payMoney;
            // score and evaluation are not copied, which is what leaves the copy unrated.
            state.orders.add(order);
            return order;
        }
    }

    /**
     * Reads a TextView's text below any parent view, either a screen root or a single price-line
     * row.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the detail
     * around the rating screen.
     */
    private static ActivityController<OrderDetailNewActivity> orderDetail(String orderId) throws Exception {
        ActivityController<OrderDetailNewActivity> controller = Robolectric.buildActivity(
                OrderDetailNewActivity.class, new Intent().putExtra("orderId", orderId)).setup();
        View root = controller.get().getWindow().getDecorView();
        // All three must hold: ll_ordernew visible, at least one price line, and a non-empty
        // is_comment label. Waiting on only one could let assertions run before the others are
        // filled.
        TestServer.waitUntil(() -> root.findViewById(R.id.ll_ordernew).getVisibility() == View.VISIBLE
                && ((LinearLayout) root.findViewById(R.id.ll_price_detail)).getChildCount() > 0
                && text(root, R.id.is_comment).length() > 0);
        return controller;
    }

    @Test
    public void finishedOrderShowsItsDetailAndPriceLines() throws Exception {
        OrderDetailNewActivity screen = orderDetail("501").get();
        View root = screen.getWindow().getDecorView();

        assertEquals("已完成", text(root, R.id.tv_orderdetail_status));
        assertEquals("两座电动车/浙A·D0103", text(root, R.id.tv_model_plate));
        assertEquals("武林广场网点", text(root, R.id.tv_quche_space));
        assertEquals("西湖文化广场网点", text(root, R.id.tv_huanche_space));
        assertEquals("50", text(root, R.id.tv_time_num));
        assertEquals("12公里", text(root, R.id.tv_orderdetail_mileage));
        assertEquals("¥24.50", text(root, R.id.tv_zongji));
        assertEquals("¥24.50", text(root, R.id.tv_cost_shifu));
        assertEquals("¥0.00", text(root, R.id.tv_youhui));
        assertEquals("(已评价)", text(root, R.id.is_comment));

        // the fee lines of the bill, which add up to what was charged
        LinearLayout lines = (LinearLayout) root.findViewById(R.id.ll_price_detail);
        // Three fee rows: row 0 is the time fee and row 2 the 5.00 service line.
        assertEquals(3, lines.getChildCount());
        assertEquals("时长费（50分钟）", text(lines.getChildAt(0), R.id.tv_typeText));
        assertEquals("基础保障服务", text(lines.getChildAt(2), R.id.tv_typeText));
        assertEquals("¥5.00", text(lines.getChildAt(2), R.id.tv_money));
        // Each tv_money reads like "¥7.50", and substring(1) drops the sign before parsing. For
        // 501 the price log gives 7.50 + 12.00 + 5.00 = 24.50, the same as the tv_zongji total.
        double sum = 0;
        for (int i = 0; i < lines.getChildCount(); i++) {
            sum += Double.parseDouble(text(lines.getChildAt(i), R.id.tv_money).substring(1));
        }
        // The 0.001 tolerance absorbs rounding in the double sum.
        assertEquals(24.50, sum, 0.001);

        // rl_my_comment starts CommentActivity with the order id under the lowercase key
        // "orderid".
        root.findViewById(R.id.rl_my_comment).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra("orderid"));
    }

    @Test
    public void aTripIsRatedOnceAndThenShowsItsLockedReview() throws Exception {
        // The rating below is submitted while logged in as 13800000001, so the login happens
        // before any screen opens.
        TestServer.logIn(server, "13800000001");
        BackendState.Order order = tripLike501(BackendState.ORDER_FINISHED);
        ActivityController<OrderDetailNewActivity> detail = orderDetail(order.id);
        View detailRoot = detail.get().getWindow().getDecorView();
        // The copy has no score, so its label reads (待评价).
        assertEquals("(待评价)", text(detailRoot, R.id.is_comment));

        detailRoot.findViewById(R.id.rl_my_comment).performClick();
        Intent toComment = shadowOf(detail.get()).getNextStartedActivity();
        // The detail is paused while the rating screen runs, as when one screen covers another.
        // Its later resume is what makes it read the rating again.
        detail.pause();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, toComment).setup().get();
        ((RadioButton) comment.findViewById(R.id.rb_comment_chaping)).setChecked(true);
        ((TextView) comment.findViewById(R.id.et_comment_content)).setText("空调不制冷");
        // The counter is the content's length against 120. 空调不制冷 is five characters, hence 5/120.
        assertEquals("5/120", text(comment.getWindow().getDecorView(), R.id.comment_count));
        comment.findViewById(R.id.tv_comment_commit).performClick();
        TestServer.waitUntil(comment::isFinishing);
        assertEquals(CommentActivity.RESULTCODE_REVIEW, shadowOf(comment).getResultCode());
        synchronized (server.getState()) {
            // Checking rb_comment_chaping is stored on the server as score "1", next to the typed
            // text.
            assertEquals("1", order.score);
            assertEquals("空调不制冷", order.evaluation);
        }

        // back on the detail, the rating is read again
        detail.resume();
        TestServer.waitUntil(() -> "(已评价)".equals(text(detailRoot, R.id.is_comment)));

        // The same intent opened after rating finds a stored review. The commit button is gone,
        // the text shows in tv_comment_content instead of the edit field, and both radio buttons
        // are disabled with the stored choice checked.
        CommentActivity again = Robolectric.buildActivity(CommentActivity.class, toComment).setup().get();
        View root = again.getWindow().getDecorView();
        TestServer.waitUntil(() -> root.findViewById(R.id.tv_comment_commit).getVisibility() == View.GONE);
        assertEquals("空调不制冷", text(root, R.id.tv_comment_content));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_comment_content).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.et_comment_content).getVisibility());
        RadioButton bad = (RadioButton) root.findViewById(R.id.rb_comment_chaping);
        assertTrue(bad.isChecked());
        assertFalse(bad.isEnabled());
        assertFalse(root.findViewById(R.id.rb_comment_haoping).isEnabled());
    }

    @Test
    public void anUnpaidTripCannotBeRated() throws Exception {
        TestServer.logIn(server, "13800000001");
        BackendState.Order order = tripLike501(BackendState.ORDER_UNPAID);
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("orderid", order.id).putExtra("photoPath", "")).setup().get();
        // Waits until the commit button is shown, so the click reaches a ready screen.
        TestServer.waitUntil(() -> comment.findViewById(R.id.tv_comment_commit).isShown());

        comment.findViewById(R.id.tv_comment_commit).performClick();
        // The refusal arrives as this toast. The screen stays open and the order keeps no score.
        TestServer.waitUntil(() -> "订单完成后才能评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(comment.isFinishing());
        synchronized (server.getState()) {
            assertTrue(order.score == null);
        }
    }

    @Test
    public void priceLogListsTheFeesOfTheTrip() throws Exception {
        TotalConsumptionActivity screen = Robolectric.buildActivity(TotalConsumptionActivity.class,
                new Intent().putExtra("orderId", "501")).setup().get();
        // The log is the ListView inside the pull-to-refresh view, reached through
        // getRefreshableView.
        ListView log = ((PullToRefreshListView) screen.findViewById(R.id.ref_total_money)).getRefreshableView();
        TestServer.waitUntil(() -> log.getAdapter() != null && log.getAdapter().getCount() > 0);

        String[][] expected = {{"时长费（50分钟）", "¥7.50"}, {"里程费（12公里）", "¥12.00"}, {"基础保障服务", "¥5.00"}};
        int rows = 0;
        // Walks every adapter position, skips null items, and matches the rest in order against
        // expected. rows counts real fee rows only, so it also indexes expected.
        for (int i = 0; i < log.getAdapter().getCount(); i++) {
            Object item = log.getAdapter().getItem(i);
            if (item == null) {
                continue; // a header of the pull-to-refresh list
            }
            View row = log.getAdapter().getView(i, null, log);
            assertEquals(expected[rows][0], text(row, R.id.tv_text));
            assertEquals(expected[rows][1], text(row, R.id.tv_price));
            rows++;
        }
        // Three proves that no fee row was skipped or added.
        assertEquals(3, rows);
    }

    @Test
    public void priceLogOfATripWithoutFeesSaysThereIsNone() throws Exception {
        // A cancelled copy with both chargingStartDate and returnDate at 0, for which no fees are
        // expected.
        BackendState.Order order = tripLike501(BackendState.ORDER_CANCELLED);
        synchronized (server.getState()) {
            order.chargingStartDate = 0;
            order.returnDate = 0;
        }
        TotalConsumptionActivity screen = Robolectric.buildActivity(TotalConsumptionActivity.class,
                new Intent().putExtra("orderId", order.id)).setup().get();
        // An empty log shows as this toast.
        TestServer.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        ListView log = ((PullToRefreshListView) screen.findViewById(R.id.ref_total_money)).getRefreshableView();
        // Passes if the adapter is unset or holds only header and footer views.
        assertTrue(log.getAdapter() == null || log.getAdapter().getCount() == log.getHeaderViewsCount()
                + log.getFooterViewsCount());
    }
}
