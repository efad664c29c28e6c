/*
 * Drives the invoice screens under Robolectric against the backend server that SideFlow starts.
 * Each test logs in, opens a screen with start, and waits for the list or toast that the server's
 * answer produces. It then checks the views and server.getState(). The trip list hands the ticked
 * total and the joined order ids to the form as intent extras. The form posts the invoice, and the
 * history and detail screens read invoices back. Test data is written straight into the backend
 * state before a screen loads.
 */
package com.dalribex.template.side;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.ui.activity.ApplyInvoiceActivity;
import com.dalribex.template.ui.activity.InvoiceActivity2;
import com.dalribex.template.ui.activity.InvoiceDetailActivity;
import com.dalribex.template.ui.activity.InvoiceHistoryActivity;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invoices: the trips that can be invoiced, the application form, the invoice history and one invoice's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest extends SideFlow {

    /**
     * The tests expect the backend to already hold one invoiceable trip 501 of 24.50, which the
     * fourth test sees alone. Adding trip 511 of 35.50 gives two rows and traceable totals: 24.50
     * after ticking 501, then 24.50 + 35.50 = 60.00.
     */
    @Test
    public void invoiceableTripsAreListedAndTotalled() throws Exception {
        addPaidTrip("511", 35.5, 1581768000000L);
        TestServer.logIn(server, "13800000001");
        InvoiceActivity2 trips = start(InvoiceActivity2.class, null);
        PullToRefreshListView list = (PullToRefreshListView) trips.findViewById(R.id.refresh_invoice);
        // The list fills from an asynchronous request, so the test polls until both rows exist.
        TestServer.waitUntil(() -> rows(list) == 2);
        assertEquals("2020年02月", text(row(list, 0), R.id.txt_fapiao_month));
        assertEquals("电动SUV/浙A·D0104", text(row(list, 0), R.id.txt_car_no_and_type));
        assertEquals("¥35.5", text(row(list, 0), R.id.txt_car_pay_money));
        assertEquals("¥24.5", text(row(list, 1), R.id.txt_car_pay_money));

        // Ticking a box updates the footer total with no server call, shown with two decimals
        // although the row shows 24.5.
        row(list, 1).findViewById(R.id.img_check_box).performClick();
        assertEquals("24.50", text(trips.findViewById(android.R.id.content), R.id.txt_total_money));
        row(list, 0).findViewById(R.id.img_check_box).performClick();
        assertEquals("60.00", text(trips.findViewById(android.R.id.content), R.id.txt_total_money));

        // The expected ids are joined by '&', with 501 before 511, which is the order the boxes
        // were ticked in.
        trips.findViewById(R.id.btn_next_to_kaipiao).performClick();
        Intent next = shadowOf(trips).getNextStartedActivity();
        assertEquals(ApplyInvoiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("60.00", next.getStringExtra("fapiao_jine"));
        assertEquals("501&511", next.getStringExtra("orderid"));
    }

    @Test
    public void applicationIsSentAndAnEmptyTitleIsRefused() throws Exception {
        // The empty title is refused on the device: the toast is there at once, without waiting,
        // and nothing reaches the server.
        TestServer.logIn(server, "13800000001");
        ApplyInvoiceActivity form = start(ApplyInvoiceActivity.class, applyIntent("24.50", "501"));
        View screen = form.findViewById(android.R.id.content);
        assertEquals("24.50", text(screen, R.id.txt_fapiao_jine));
        fill(screen, "", "杭州市西湖区文三路1号", "310012", "王芳", "13900001111", "91330100MA2XXXXX1A");
        form.findViewById(R.id.ripple_findpwd_confrim).performClick();
        assertEquals("请输入开票公司", ShadowToast.getTextOfLatestToast());

        fill(screen, "杭州某某科技有限公司", "杭州市西湖区文三路1号", "310012", "王芳", "13900001111", "91330100MA2XXXXX1A");
        // Tapping this image changes the stored type to "1"; the fourth test skips it and stores
        // "0".
        form.findViewById(R.id.img_gongsi_taitou).performClick();
        form.findViewById(R.id.ripple_findpwd_confrim).performClick();
        // Success is only known once the server answers, so the test waits for the toast; the form
        // then hides its content and its confirm button.
        TestServer.waitUntil(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.sc_apply_invoice_content).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ripple_findpwd_confrim).getVisibility());
        assertEquals(1, server.getState().invoices.size());
        BackendState.Invoice invoice = server.getState().invoices.get(0);
        assertEquals("杭州某某科技有限公司", invoice.inname);
        assertEquals("1", invoice.inviocetype);
        assertEquals("24.50", invoice.money);
        assertEquals(Arrays.asList("501"), invoice.orderIds);
    }

    @Test
    public void historyListsInvoicesAndOneOpensItsDetail() throws Exception {
        // The invoice belongs to customer 1, the same customer the first test's trips show up for
        // after this login, so the history's first load returns it.
        BackendState.Invoice invoice = new BackendState.Invoice();
        invoice.id = "901";
        invoice.customerId = "1";
        invoice.money = "124.50";
        invoice.inname = "张伟";
        invoice.itin = "330102199001011234";
        invoice.invioceContent = "租车费";
        invoice.inviocetype = "0";
        invoice.contacts = "张伟";
        invoice.mobile = "13800000001";
        invoice.address = "杭州市下城区中山北路1号";
        invoice.postalCode = "310003";
        invoice.orderIds = Arrays.asList("501");
        invoice.createDate = System.currentTimeMillis();
        server.getState().invoices.add(invoice);
        TestServer.logIn(server, "13800000001");
        InvoiceActivity2 trips = start(InvoiceActivity2.class, null);
        // The right-hand title text opens the history; the test then starts the history from that
        // same intent.
        trips.findViewById(R.id.tv_title_right).performClick();
        Intent next = shadowOf(trips).getNextStartedActivity();
        assertEquals(InvoiceHistoryActivity.class.getName(), next.getComponent().getClassName());

        InvoiceHistoryActivity history = start(InvoiceHistoryActivity.class, next);
        PullToRefreshListView list = (PullToRefreshListView) history.findViewById(R.id.refresh_invoice_history);
        TestServer.waitUntil(() -> rows(list) == 1);
        assertEquals("张伟", text(row(list, 0), R.id.txt_invoice_history_name));
        assertEquals("¥124.50", text(row(list, 0), R.id.txt_invoice_history_money));
        assertEquals("申请中", text(row(list, 0), R.id.txt_invoice_history_status));

        // clickRow goes through the item-click listener, so the detail screen gets whatever extras
        // the history puts on its intent.
        clickRow(list, 0);
        next = shadowOf(history).getNextStartedActivity();
        assertEquals(InvoiceDetailActivity.class.getName(), next.getComponent().getClassName());
        View detail = start(InvoiceDetailActivity.class, next).findViewById(android.R.id.content);
        assertEquals("¥124.50", text(detail, R.id.et_invoice_detail_money));
        assertEquals("张伟", text(detail, R.id.et_invoice_detail_name));
        assertEquals("租车费", text(detail, R.id.txt_invoice_content));
        assertEquals("杭州市下城区中山北路1号", text(detail, R.id.et_invoice_detail_email_adress));
        assertEquals("310003", text(detail, R.id.et_invoice_detail_zipcode));
        assertEquals("13800000001", text(detail, R.id.et_invoice_detail_mobile));
        assertEquals("申请中", text(detail, R.id.et_invoice_detail_status));
        // This payment-type text differs from the one on the fourth test's 24.50 form; the two
        // amounts lie on either side of the 100 in the trip list's label.
        assertEquals("包邮", text(detail, R.id.txt_pay_type));
    }

    @Test
    public void formChecksAndInvoicedTripsLeaveTheList() throws Exception {
        TestServer.logIn(server, "13800000001");
        InvoiceActivity2 trips = start(InvoiceActivity2.class, null);
        View tripScreen = trips.findViewById(android.R.id.content);
        PullToRefreshListView list = (PullToRefreshListView) trips.findViewById(R.id.refresh_invoice);
        TestServer.waitUntil(() -> rows(list) == 1);
        assertEquals("(满100包邮)", text(tripScreen, R.id.txt_kekai_jine));
        // Select-all toggles: the first tap gives 24.50, the second 0.00, and the third ticks
        // again so the form gets a non-zero total.
        trips.findViewById(R.id.img_select_all).performClick();
        assertEquals("24.50", text(tripScreen, R.id.txt_total_money));
        trips.findViewById(R.id.img_select_all).performClick();
        assertEquals("0.00", text(tripScreen, R.id.txt_total_money));
        trips.findViewById(R.id.img_select_all).performClick();
        trips.findViewById(R.id.btn_next_to_kaipiao).performClick();

        ApplyInvoiceActivity form = start(ApplyInvoiceActivity.class, shadowOf(trips).getNextStartedActivity());
        View screen = form.findViewById(android.R.id.content);
        assertEquals("货到付款", text(screen, R.id.txt_fapiao_fukuanfangshi));
        // A five-digit post code is refused, then a ten-digit mobile number; neither reaches the
        // server.
        fill(screen, "张伟", "杭州市下城区中山北路1号", "31000", "张伟", "13800000001", "330102199001011234");
        form.findViewById(R.id.ripple_findpwd_confrim).performClick();
        assertEquals("请输入正确的邮编", ShadowToast.getTextOfLatestToast());
        fill(screen, "张伟", "杭州市下城区中山北路1号", "310003", "张伟", "1380000000", "330102199001011234");
        form.findViewById(R.id.ripple_findpwd_confrim).performClick();
        assertEquals("请输入正确的电话", ShadowToast.getTextOfLatestToast());
        assertTrue(server.getState().invoices.isEmpty());

        fill(screen, "张伟", "杭州市下城区中山北路1号", "310003", "张伟", "13800000001", "330102199001011234");
        form.findViewById(R.id.ripple_findpwd_confrim).performClick();
        TestServer.waitUntil(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", server.getState().invoices.get(0).inviocetype);
        // Back on the trip list the invoiced trip is gone, so the no-data view shows, the list is
        // hidden and the total is 0.00.
        form.findViewById(R.id.iv_back).performClick();
        TestServer.waitUntil(() -> tripScreen.findViewById(R.id.ndv_invoice_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("0.00", text(tripScreen, R.id.txt_total_money));
    }

    /** A finished trip of customer 1, paid by the customer (not the company account) at the given time. */
    private void addPaidTrip(String id, double cost, long paidAt) {
        // Times are derived from paidAt: the trip is created one hour (3600000 ms) before and
        // charging starts 50 minutes (3000000 ms) before, with the return at paidAt.
        BackendState.Order order = new BackendState.Order();
        order.id = id;
        order.customerId = "1";
        order.vehicleId = "104";
        order.orderStatus = BackendState.ORDER_FINISHED;
        order.createDate = paidAt - 3600000;
        order.chargingStartDate = paidAt - 3000000;
        order.returnDate = paidAt;
        order.orderCost = cost;
        order.payMoney = cost;
        server.getState().orders.add(order);
    }

    /** The intent InvoiceActivity2 starts the form with. */
    private static Intent applyIntent(String amount, String orderIds) {
        Intent intent = new Intent();
        intent.putExtra("fapiao_jine", amount);
        intent.putExtra("orderid", orderIds);
        return intent;
    }

    /**
     * Sets all six fields on every call, so a test resubmits the whole form with one value
     * changed.
     */
    private static void fill(View screen, String title, String address, String postCode, String contact, String mobile,
                             String taxNumber) {
        ((EditText) screen.findViewById(R.id.et_invoice_name)).setText(title);
        ((EditText) screen.findViewById(R.id.et_email_adress)).setText(address);
        ((EditText) screen.findViewById(R.id.et_zipcode)).setText(postCode);
        ((EditText) screen.findViewById(R.id.et_contact_man)).setText(contact);
        ((EditText) screen.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) screen.findViewById(R.id.et_invoice_nashuibianhao)).setText(taxNumber);
    }

    // ---------------------------------------------------------------- helpers
}
