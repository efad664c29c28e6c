/*
 * Robolectric tests cover the result screen shown after a trip is paid. paidTrip pays an order
 * from the balance, opens the screen with the extras the pay screen sends, and waits until the
 * paid amount and the pending-rating mark appear. Each test then follows one path from there: the
 * summary and its links, uploading a photo of where the car stands, or rating the trip through
 * CommentActivity and handing its result back. listOf finds the photo source chooser by searching
 * the window's view tree.
 */
package com.dalribex.template.order;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalribex.template.R;
import com.dalribex.template.adapter.PhotoBaseAdapter;
import com.dalribex.template.ui.activity.CommentActivity;
import com.dalribex.template.ui.activity.EvrentalPaySucceedActivity;
import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.ui.activity.OrderDetailNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay result screen: the trip's summary, the car's position photo, rating the trip, the order detail. */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest extends OrderFlow {

    /** Park 13's return area (a polygon around the park), about 2.3 km from car 101. */
    private static final double AREA_32_LAT = 30.2588;
    /**
     * The same point feeds both the position update and the return command, so the trip is charged
     * the distance from car 101 to here.
     */
    private static final double AREA_32_LNG = 120.1652;

    /** A trip paid from the balance, then the result screen as the pay screen opens it. */
    private EvrentalPaySucceedActivity paidTrip(String orderId) throws Exception {
        payByBalance(orderId);
        // These are the extras the pay screen puts on its result intent: a success flag and the
        // lowercase "orderid" key.
        Intent intent = new Intent().putExtra("success", true).putExtra("orderid", orderId);
        EvrentalPaySucceedActivity screen = Robolectric.buildActivity(EvrentalPaySucceedActivity.class, intent)
                .setup().get();
        // Locale.US keeps the decimal point a dot whatever the device locale, so a payMoney of
        // 16.0 gives "¥ 16.00", the form tvCost shows.
        String paid = String.format(Locale.US, "¥ %.2f", order(orderId).payMoney);
        // The paid amount and the pending-rating mark load separately, so the test waits for both
        // before any test reads the screen.
        waitUntil(() -> paid.equals(text(screen, R.id.tvCost)) && shown(screen, R.id.tvPendingEvaluation));
        return screen;
    }

    @Test
    public void showsTheTripSummaryAndOpensTheOrderDetail() throws Exception {
        String orderId = orderInUse("13800000001");
        synchronized (state()) {
            // Return photos are switched off; ReturnCarTest shows that this lets a returned order
            // go straight to unpaid, so it can be paid right after the return command.
            state().settings.ifreturnImg = "0";
        }
        // driven to park 13 and given back there after an hour
        command(orderId, 5, AREA_32_LAT, AREA_32_LNG);
        // Backdating the start by 60 minutes gives the hour that the time line and the fee below
        // rely on.
        tripStartedMinutesAgo(orderId, 60);
        assertEquals("10000", command(orderId, 3, AREA_32_LAT, AREA_32_LNG).getCode());
        EvrentalPaySucceedActivity screen = paidTrip(orderId);

        assertEquals("支付成功", text(screen, R.id.tvResult));
        // The roughly 2.3 km drive is shown, and charged below, as 2 km.
        assertEquals("2公里", text(screen, R.id.tvDistance));
        assertEquals("1小时0分钟", text(screen, R.id.tvTime));
        // an hour at 0.15 a minute, 2 km at 1.00 and the 5.00 basic service
        assertEquals("¥ 16.00", text(screen, R.id.tvCost));

        screen.findViewById(R.id.rlOrderDetail).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getStringExtra("orderId"));

        // Back goes home with notShowAdverise set and finishes the result screen instead of
        // returning to the pay screen.
        screen.findViewById(R.id.iv_back).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("notShowAdverise", false));
        assertTrue(screen.isFinishing());
    }

    /**
     * A ListView matches when its adapter, unwrapped from any HeaderViewListAdapter, is an
     * instance of adapter. Otherwise each child of a ViewGroup is searched depth-first in order,
     * and the first match is returned, or null when the tree holds none.
     */
    private static ListView listOf(View view, Class<? extends ListAdapter> adapter) {
        if (view instanceof ListView) {
            ListAdapter shown = ((ListView) view).getAdapter();
            if (shown instanceof HeaderViewListAdapter) {
                shown = ((HeaderViewListAdapter) shown).getWrappedAdapter();
            }
            if (adapter.isInstance(shown)) {
                return (ListView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void thePhotoOfWhereTheCarStandsIsUploadedForTheNextUser() throws Exception {
        String orderId = orderToPay("13800000001");
        EvrentalPaySucceedActivity screen = paidTrip(orderId);
        waitUntil(() -> shown(screen, R.id.llNeedPhoto));
        // While the photo prompt is shown, the nice-drive line stays hidden.
        assertFalse(shown(screen, R.id.tvNiceDrive));

        screen.findViewById(R.id.iv_icon_succeed).performClick();
        // The sources are found by adapter type within the decor view, not by id.
        ListView choices = listOf(screen.getWindow().getDecorView(), PhotoBaseAdapter.class);
        assertNotNull("no photo source offered", choices);
        // the first choice is the camera
        choices.performItemClick(null, choices.getHeaderViewsCount(), 0);
        takePicture(screen, RED);

        // The upload label and the toast arrive separately, so both are awaited.
        waitUntil(() -> "上传完成！".equals(text(screen, R.id.tvUpload))
                && "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (state()) {
            // The car's stored position photo must be one of the files the backend received as an
            // upload.
            String photo = state().car(CAR).vehiclePositionImgUrl;
            assertTrue(photo, state().uploads.containsKey(photo));
        }
        // the panel around the picture offers the sources as well
        assertNull(listOf(screen.getWindow().getDecorView(), PhotoBaseAdapter.class));
        screen.findViewById(R.id.llUpload).performClick();
        assertNotNull("no photo source offered", listOf(screen.getWindow().getDecorView(), PhotoBaseAdapter.class));
    }

    @Test
    public void ratingTheTripSavesItAndClearsThePendingMark() throws Exception {
        String orderId = orderToPay("13800000001");
        EvrentalPaySucceedActivity screen = paidTrip(orderId);

        screen.findViewById(R.id.rlEvaluate).performClick();
        // The rating screen is started for a result, so it is captured with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult rate = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), rate.intent.getComponent().getClassName());
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, rate.intent).setup().get();
        comment.findViewById(R.id.rb_comment_chaping).performClick();
        ((EditText) comment.findViewById(R.id.et_comment_content)).setText("座椅上有水渍");
        comment.findViewById(R.id.tv_comment_commit).performClick();
        waitUntil(comment::isFinishing);
        assertEquals(CommentActivity.RESULTCODE_REVIEW, shadowOf(comment).getResultCode());
        synchronized (state()) {
            // The chosen rating button is stored as score "1" alongside the typed text.
            assertEquals("1", state().order(orderId).score);
            assertEquals("座椅上有水渍", state().order(orderId).evaluation);
        }

        // Robolectric does not deliver results between hand-built activities, so the comment
        // screen's result code is fed to the result screen by hand, and it then hides the pending
        // mark.
        shadowOf(screen).receiveResult(rate.intent, shadowOf(comment).getResultCode(), null);
        assertFalse(shown(screen, R.id.tvPendingEvaluation));

        // opened again, the rating is shown and cannot be sent twice
        CommentActivity again = Robolectric.buildActivity(CommentActivity.class, rate.intent).setup().get();
        // Reopened with the same intent, the screen loads the saved rating, hides the commit
        // button and shows the text in a plain text view rather than the edit field.
        waitUntil(() -> !shown(again, R.id.tv_comment_commit));
        assertEquals("座椅上有水渍", text(again, R.id.tv_comment_content));
    }
}
