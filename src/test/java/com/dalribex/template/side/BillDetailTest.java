/*
 * Runs the account bill list and its detail screen against the test server's backend state.
 * ChargeDetailActivity loads the logged-in customer's entries into a pull-to-refresh list. Tapping
 * an entry asks for ChargeDetail2Activity with the entry id and a payType; openEntry checks that
 * intent and then starts the screen itself, since Robolectric only records it. The second test
 * first pays an order from a company account through PayCompanyModel with a request built by
 * signed, so a new entry joins the seeded ones.
 */
package com.dalribex.template.side;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.model.PayCompanyModel;
import com.dalribex.template.ui.activity.ChargeDetail2Activity;
import com.dalribex.template.ui.activity.ChargeDetailActivity;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import backend.BackendState;
import commonlibrary.volley.RequestMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account bills: the bill list (AccountActivity's "明细") and one entry's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class BillDetailTest extends SideFlow {

    @Test
    public void billEntryDetailShowsAmountTypeMethodAndStatus() throws Exception {
        TestServer.logIn(server, "13800000001");
        ChargeDetailActivity bills = start(ChargeDetailActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) bills.findViewById(R.id.refresh_charge_detail);
        // The seeded data gives this customer three entries, the first a 24.50 consumption.
        TestServer.waitUntil(() -> rows(list) == 3);
        assertEquals("消费", text(row(list, 0), R.id.txt_charge_item_type));
        assertEquals("-24.50", text(row(list, 0), R.id.txt_charge_item_money));

        // For this consumption the list passes entry id "703" and payType "2"; the detail then
        // names the balance as the payment method and shows a green success status.
        View detail = openEntry(bills, list, 0, "703", "2");
        assertEquals("消费金额", text(detail, R.id.txt_cost_type));
        assertEquals("消费", text(detail, R.id.txt_chongzhi_jine_type));
        assertEquals("余额", text(detail, R.id.txt_chongzhi_jine_user));
        assertEquals("O20200101130000-703", text(detail, R.id.txt_chongzhi_jine_number));
        assertEquals("支付成功", text(detail, R.id.txt_chongzhi_jine_status));
        assertEquals(Color.parseColor("#00b678"), ((TextView) detail.findViewById(R.id.txt_chongzhi_jine_status)).getCurrentTextColor());
    }

    @Test
    public void rechargeBonusAndCompanyPaymentShowTheirOwnTypeAndMethod() throws Exception {
        BackendState state = server.getState();
        // Customer 1 is flagged as a company, so the detail of the payment below names the company
        // account as its method.
        state.customer("1").isCompany = 1;
        BackendState.Order order = new BackendState.Order();
        order.id = "520";
        order.customerId = "1";
        order.vehicleId = "101";
        order.orderStatus = BackendState.ORDER_UNPAID;
        // The trip was created an hour ago, charged from creation and returned a minute ago, and
        // it costs 36.80.
        order.createDate = System.currentTimeMillis() - 3600000;
        order.chargingStartDate = order.createDate;
        order.returnDate = System.currentTimeMillis() - 60000;
        order.orderCost = 36.8;
        state.orders.add(order);
        TestServer.logIn(server, "13800000001");
        Map<Integer, Object> answers = new HashMap<>();
        // The model sends the signed request as it is built. The callback stores each answer under
        // its id, here 9, so the wait ends once the payment answer is in.
        new PayCompanyModel((data, id) -> answers.put(id, data), signed("/consumption/doPayment4Ent", "orderId", "520"), 9);
        TestServer.waitUntil(() -> answers.containsKey(9));

        ChargeDetailActivity bills = start(ChargeDetailActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) bills.findViewById(R.id.refresh_charge_detail);
        // The new payment sits at row 0 and pushes the seeded entries down by one, so the recharge
        // and its bonus are now rows 2 and 3.
        TestServer.waitUntil(() -> rows(list) == 4);
        assertEquals("-36.80", text(row(list, 0), R.id.txt_charge_item_money));
        assertEquals("充值", text(row(list, 2), R.id.txt_charge_item_type));
        assertEquals("+200.00", text(row(list, 2), R.id.txt_charge_item_money));
        assertEquals("充值赠送", text(row(list, 3), R.id.txt_charge_item_type));
        assertEquals("+30.00", text(row(list, 3), R.id.txt_charge_item_money));

        // The backend makes the new entry's id, so no id is checked for it.
        View company = openEntry(bills, list, 0, null, "2");
        assertEquals("36.80", text(company, R.id.txt_chongzhi_jine));
        assertEquals("企业账户", text(company, R.id.txt_chongzhi_jine_user));

        // A bonus entry uses payType "3" and shows the payment method of the recharge it came
        // with.
        View bonus = openEntry(bills, list, 3, "702", "3");
        assertEquals("30.00", text(bonus, R.id.txt_chongzhi_jine));
        assertEquals("充值赠送", text(bonus, R.id.txt_chongzhi_jine_type));
        assertEquals("充值赠送金额", text(bonus, R.id.txt_cost_type));
        assertEquals("支付宝", text(bonus, R.id.txt_chongzhi_jine_user));
    }

    /**
     * Taps the bill list's entry and opens the detail screen it asks for; id null accepts any id. Returns the
     * detail screen once its amount is shown.
     */
    private View openEntry(ChargeDetailActivity bills, PullToRefreshListView list, int index, String id,
                           String payType) throws Exception {
        clickRow(list, index);
        // clickRow only records the start; the intent is read back from the bill screen's shadow.
        Intent next = shadowOf(bills).getNextStartedActivity();
        assertEquals(ChargeDetail2Activity.class.getName(), next.getComponent().getClassName());
        if (id != null) {
            assertEquals(id, next.getStringExtra("id"));
        }
        assertEquals(payType, next.getStringExtra("payType"));
        // The content view serves as the root, so detail views are looked up the same way as list
        // rows. The amount stays empty until the detail request answers.
        View detail = start(ChargeDetail2Activity.class, next).findViewById(android.R.id.content);
        TestServer.waitUntil(() -> text(detail, R.id.txt_chongzhi_jine).length() > 0);
        return detail;
    }

    // ---------------------------------------------------------------- helpers

    private static RequestMap signed(String path, String... keyValues) {
        RequestMap map = new RequestMap();
        // keyValues alternate key and value; an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        // The token is computed over the pairs before it is put in, so it never covers itself.
        map.put("token", MD5.getToken(path, map));
        return map;
    }
}
