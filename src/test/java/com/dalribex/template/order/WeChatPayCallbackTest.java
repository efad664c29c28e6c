package com.dalribex.template.order;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.dalribex.template.MyApplication;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.R;
import com.dalribex.template.ui.activity.EvrentalPaySucceedActivity;
import com.dalribex.template.ui.activity.MemberPaySucessActivity;
import com.dalribex.template.ui.activity.OrderPayActivity;
import com.dalribex.zonghengcx.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WeChat pay callback: the WeChat app's answer opens the screen that fits what was paid. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayCallbackTest extends OrderFlow {

    /**
     * Plays the WeChat app: sends the pay answer to the app's WXPayEntryActivity through the SDK's
     * message channel, from WeChat's package, and opens the screen with the intent that arrives.
     */
    private static WXPayEntryActivity weChatAnswers(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx0000000000";
        resp.extData = "recharge";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /** The user pays the order with WeChat on the pay screen (the app hands the request to WeChat). */
    private String orderPaidWithWeChat() throws Exception {
        String orderId = orderToPay("13800000001");
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        waitUntil(() -> !UserData.getOriginPay().isEmpty() && !text(pay, R.id.tv_shifu).isEmpty()
                && text(pay, R.id.txt_pay_use_youhui).matches("可用\\d+张|暂无可用"));
        pay.findViewById(R.id.img_pay_use_wexin).performClick();
        pay.findViewById(R.id.btn_cofirm_pay).performClick();
        waitUntil(() -> orderId.equals(MyApplication.orderID));
        return orderId;
    }

    @Test
    public void anOrderPaymentOpensTheTripResultPaidOrNot() throws Exception {
        String orderId = orderPaidWithWeChat();

        WXPayEntryActivity paid = weChatAnswers(0);
        assertTrue(paid.isFinishing());
        Intent result = shadowOf(paid).getNextStartedActivity();
        assertEquals(EvrentalPaySucceedActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("success", false));
        assertEquals(orderId, result.getStringExtra("orderid"));

        WXPayEntryActivity cancelled = weChatAnswers(PayResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(cancelled.isFinishing());
        result = shadowOf(cancelled).getNextStartedActivity();
        assertEquals(EvrentalPaySucceedActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getBooleanExtra("success", true));
        assertEquals(orderId, result.getStringExtra("orderid"));
        // WeChat's server never told the backend: the order is still to pay
        assertEquals(BackendState.ORDER_UNPAID, order(orderId).orderStatus);
    }

    @Test
    public void anAccountRechargeOpensTheRechargeResult() throws Exception {
        // set by the account screen when it hands a recharge to WeChat
        MyApplication.isMember = true;

        WXPayEntryActivity paid = weChatAnswers(0);
        Intent result = shadowOf(paid).getNextStartedActivity();
        assertEquals(MemberPaySucessActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(MyApplication.isMember);

        // a failed recharge stays on the WeChat result screen
        MyApplication.isMember = true;
        WXPayEntryActivity failed = weChatAnswers(PayResp.ErrCode.ERR_COMM);
        assertFalse(failed.isFinishing());
        assertEquals("失败", text(failed, R.id.tv_order_recharge_succeed));
    }
}
