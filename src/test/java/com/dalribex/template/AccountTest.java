/*
 * Drives the account screen under Robolectric against a local backend that is started and stopped
 * for each test. Each test logs in a seeded customer through TestServer, opens the screen and
 * waits for the balance to arrive before reading any view. Outcomes are read from views and
 * toasts, from the intents the screen starts, and from payment records taken out of the backend
 * state under its lock. The first seeded customer has id 1, a 200.00 balance and a paid deposit.
 * The second has id 2 and neither.
 */
package com.dalribex.template;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.ui.activity.AccountActivity;
import com.dalribex.template.ui.activity.ChargeDetail2Activity;
import com.dalribex.template.ui.activity.ChargeDetailActivity;
import com.dalribex.template.ui.activity.UserInfoActivity;
import com.dalribex.template.ui.activity.WebActivity;
import com.dalribex.template.userdata.UserData;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account screen: balance, recharge tiles and agreement, recharge orders and the payment answer, the bill list.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private BackendServer server;
    private AccountActivity account;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Needs a prior login. The wait ends once the balance answer is stored in UserData, so the
     * views read afterwards are already filled and the test does not race the network call.
     */
    private void openAccount() throws Exception {
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TestServer.waitUntil(() -> !UserData.getRemainMoney().isEmpty());
    }

    private String text(int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        account.findViewById(id).performClick();
    }

    /** The recharge orders of the customer in the backend. */
    private List<BackendState.Payment> recharges(String customerId) {
        List<BackendState.Payment> found = new ArrayList<>();
        // Server threads change the state while they handle requests, so it is read under its
        // lock. The matching payments are copied into a new list, and that list is a snapshot that
        // later orders do not change.
        synchronized (server.getState()) {
            for (BackendState.Payment payment : server.getState().payments) {
                if (payment.customerId.equals(customerId) && payment.payType == BackendState.PAY_RECHARGE) {
                    found.add(payment);
                }
            }
        }
        return found;
    }

    /**
     * Walks the shown dialogs from newest to oldest and returns the latest one of the type that is
     * still showing, or null. An earlier dialog that has been dismissed is therefore never
     * returned.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The custom amount input dialog. */
    private Dialog amountDialog() {
        // The input dialog is recognised by the input_comment view it carries, not by its class.
        // The newest showing match wins.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.input_comment) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    @Test
    public void balanceAndRechargeTilesComeFromTheServer() throws Exception {
        TestServer.logIn(server, "13800000001");
        openAccount();
        // Customer 1's balance of 200 is shown with a currency sign and two decimals, and UserData
        // keeps it without the sign.
        assertEquals("¥200.00", text(R.id.txt_account_money));
        assertEquals("200.00", UserData.getRemainMoney());
        assertEquals("50元", text(R.id.txt_account_money_rec_1));
        assertEquals("1000元", text(R.id.txt_account_money_rec_6));
        // The first tile has no bonus, so its bonus label is hidden. Tiles 2 and 6 show bonuses of
        // 10 and 250.
        assertEquals(View.GONE, account.findViewById(R.id.txt_account_money_pre_1).getVisibility());
        assertEquals("充值赠送10元", text(R.id.txt_account_money_pre_2));
        assertEquals("充值赠送250元", text(R.id.txt_account_money_pre_6));
        assertEquals("您已交纳保证金", text(R.id.txt_look_bond_status));

        click(R.id.txt_account_recharge_protocol);
        Intent protocol = shadowOf(account).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), protocol.getComponent().getClassName());
        // The agreement page address is the backend's base URL plus a fixed path, so it follows
        // whichever server the test started.
        assertEquals(server.getUrl() + "/page/rechargeProtocol", protocol.getStringExtra("url"));
    }

    @Test
    public void tileRechargeByAlipaySendsTheOrderAndShowsTheAnswer() throws Exception {
        TestServer.logIn(server, "13800000001");
        openAccount();
        // Tile 3 stands for a payment of 200 with a bonus of 30, as the order checks below
        // confirm.
        click(R.id.ll_account_money_rec_3);
        click(R.id.img_pay_use_zhifubao);
        click(R.id.tv_pay_boud);

        // Here the payment step ends in the failure toast. The test waits for that toast before
        // reading the backend, so the order has been recorded by then.
        TestServer.waitUntil(() -> "付款失败".equals(ShadowToast.getTextOfLatestToast()));
        List<BackendState.Payment> orders = recharges("1");
        // The seeded state already holds one recharge for customer 1, so the newest entry is the
        // one this click created.
        BackendState.Payment order = orders.get(orders.size() - 1);
        assertEquals(200, order.payMoney, 0.001);
        assertEquals(30, order.presentMoney, 0.001);
        assertEquals(4, order.payMode);
        // No payment was confirmed, so the order stays at isSuccess 0 and the balance stays at
        // 200.
        assertEquals(0, order.isSuccess);
        synchronized (server.getState()) {
            assertEquals(200, server.getState().customer("1").remainMoney, 0.001);
        }
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void customAmountByWechatSendsTheOrderWithoutBonus() throws Exception {
        TestServer.logIn(server, "13800000001");
        openAccount();
        click(R.id.et_input_money);
        Dialog input = amountDialog();
        ((EditText) input.findViewById(R.id.input_comment)).setText("88");
        input.findViewById(R.id.btn_publish_comment).performClick();
        // Confirming closes the dialog and copies the typed amount into the field on the screen.
        assertFalse(input.isShowing());
        assertEquals("88", text(R.id.et_input_money));

        // The flag is reset first so that the check at the end reflects only this payment attempt.
        MyApplication.isMember = false;
        click(R.id.tv_pay_boud);
        // One recharge is seeded for customer 1, so a count of 2 means the new order has arrived.
        // It sits at index 1.
        TestServer.waitUntil(() -> recharges("1").size() == 2);
        BackendState.Payment order = recharges("1").get(1);
        assertEquals(88, order.payMoney, 0.001);
        // A typed amount earns no bonus, unlike a tile.
        assertEquals(0, order.presentMoney, 0.001);
        assertEquals(1, order.payMode);
        assertEquals(0, order.isSuccess);
        // WeChat is not installed here: the screen says so instead of paying
        TestServer.waitUntil(() -> "请您下载支持充值的微信版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyApplication.isMember);
    }

    @Test
    public void customAmountLeftEmptyOrTooLargeIsNotSent() throws Exception {
        TestServer.logIn(server, "13800000001");
        openAccount();
        click(R.id.et_input_money);
        Dialog input = amountDialog();
        EditText amount = (EditText) input.findViewById(R.id.input_comment);
        // An amount above 10000 is rejected while it is typed: a toast explains the limit and the
        // field is emptied.
        amount.setText("20000");
        assertEquals("输入的最大金额不能大于10000", ShadowToast.getTextOfLatestToast());
        assertEquals("", amount.getText().toString());
        // With the field empty, confirming keeps the dialog open. Tapping the dialog's outer
        // container closes it.
        input.findViewById(R.id.btn_publish_comment).performClick();
        assertTrue(input.isShowing());
        input.findViewById(R.id.input_comment_dialog_container).performClick();
        assertFalse(input.isShowing());

        click(R.id.tv_pay_boud);
        assertEquals("输入不能为空!", ShadowToast.getTextOfLatestToast());
        // The count is still the single seeded order, so nothing was sent to the backend.
        assertEquals(1, recharges("1").size());
    }

    @Test
    public void unverifiedCustomerIsSentToTheProfileInsteadOfPaying() throws Exception {
        TestServer.logIn(server, "13800000002");
        openAccount();
        // Customer 2 has a zero balance and no deposit.
        assertEquals("¥0.00", text(R.id.txt_account_money));
        assertEquals("您还没有交纳保证金", text(R.id.txt_look_bond_status));
        click(R.id.tv_pay_boud);

        // For this customer, paying opens a gate dialog instead of sending an order. Its right
        // button leads to the profile screen, and no recharge reaches the backend.
        CommonDialog gate = shown(CommonDialog.class);
        assertEquals("请您进行身份认证并交纳保证金\n后再进行账户充值",
                ((TextView) gate.findViewById(R.id.tv_common_dialog_content)).getText().toString());
        gate.findViewById(R.id.tv_common_dialog_right).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(recharges("2").isEmpty());
    }

    @Test
    public void billListShowsTheAccountEntries() throws Exception {
        TestServer.logIn(server, "13800000001");
        openAccount();
        // The right-hand text in the title bar is also the entry to the bill list.
        assertEquals("账单明细", text(R.id.tv_title_right));
        click(R.id.tv_title_right);
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(ChargeDetailActivity.class.getName(), next.getComponent().getClassName());

        // The bill screen is built from the intent the account screen started, so it gets whatever
        // extras that screen put in.
        ChargeDetailActivity bills = Robolectric.buildActivity(ChargeDetailActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) bills.findViewById(R.id.refresh_charge_detail)).getRefreshableView();
        // The list carries header and footer views. With h headers, the first data row is at
        // adapter position h, and the data row count is the adapter count minus headers and
        // footers.
        int headers = list.getHeaderViewsCount();
        TestServer.waitUntil(() -> list.getAdapter().getCount() - headers - list.getFooterViewsCount() == 3);
        // Each row shows a type label and a signed amount: consumption is negative, while a
        // recharge and its bonus are positive.
        String[][] expected = {{"消费", "-24.50"}, {"充值", "+200.00"}, {"充值赠送", "+30.00"}};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(headers + i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.txt_charge_item_type)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.txt_charge_item_money)).getText().toString());
        }
        assertEquals(View.GONE, bills.findViewById(R.id.ndv_charge_nodata).getVisibility());

        // Position headers + 1 is the second data row, the +200.00 recharge. Its detail screen
        // receives id 702 and payType 1 as extras.
        list.performItemClick(null, headers + 1, 0);
        Intent detail = shadowOf(bills).getNextStartedActivity();
        assertEquals(ChargeDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("702", detail.getStringExtra("id"));
        assertEquals("1", detail.getStringExtra("payType"));
    }
}
