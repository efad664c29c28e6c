/*
 * Receives the WeChat SDK's payment result and moves the user on from it. onCreate and onNewIntent
 * both pass their intent to IWXAPI.handleIntent, which calls back onResp. onResp reads static
 * flags in MyApplication to tell a recharge, a membership payment, a bond payment and a rental
 * payment apart. It then shows the matching result or opens the matching screen, and clears those
 * flags.
 */
package com.dalribex.zonghengcx.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.MyApplication;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.ui.activity.BondPaySucessActivity;
import com.dalribex.template.ui.activity.EvrentalPaySucceedActivity;
import com.dalribex.template.ui.activity.MemberPaySucessActivity;
import com.dalribex.zonghengcx.R;
import com.zalleria.library.IConfig;
import com.zalleria.library.utils.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler,View.OnClickListener {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	private ImageView back;
	private String orderid;//订单id
	private String payError;//支付失败
	private String paySuccess;//支付成功
	private String rechargeError;//充值失败
	private String rechargeSuccess;//充值成功

	@Override
	public void bindView(View v) {
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		ivIconSucceed = (ImageView) findViewById(R.id.iv_icon_succeed);
		tvOrderRechargeSucceed = (TextView) findViewById(R.id.tv_order_recharge_succeed);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpayentry);
		setToolBarVisible(View.GONE);
		// bindView ignores its argument and looks up views in the activity, so it must follow
		// setContentView. onResp writes to tvOrderRechargeSucceed, so this call must also come
		// before handleIntent.
		bindView(null);
		payError = getResources().getString(R.string.pay_error);
		paySuccess = getResources().getString(R.string.pay_success);
		rechargeError = getResources().getString(R.string.recharge_error);
		rechargeSuccess = getResources().getString(R.string.recharge_success);

        api = WXAPIFactory.createWXAPI(this, IConfig.WXData.WX_APP_ID);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent){
		// Keeps the orderid extra of the new intent when extras exist; handleIntent then
		// dispatches the new response the same way as in onCreate.
		Bundle bundle = intent.getExtras();
		if (bundle!=null)
		{
			orderid = bundle.getString("orderid");
		}
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.e(TAG, "onPayFinish, errCode = " + resp.errCode+":"+resp.openId+":"+resp.transaction+":"+resp.errStr);
		// Only payment responses are handled; errCode 0 is success and any other code is treated
		// as failure.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			if(resp.errCode == 0){
				// A recharge stays on this screen and shows the success text. Other payments close
				// this screen and open the member, bond or rental success page, checked in that
				// order.
				if (MyApplication.isCharge){//充值成功
					tvOrderRechargeSucceed.setText(rechargeSuccess);
				}else {
					finish();
					if (MyApplication.isMember){
						gotoActivity(MemberPaySucessActivity.class);
					}else if (MyApplication.isBondPay){
						gotoActivity(BondPaySucessActivity.class);
					}else {
						EvrentalPaySucceedActivity.skipToSuccessPayActivity(this, true,MyApplication.orderID);//取还车用车支付成功界面
					}
				}
			}else {
				//微信支付失败
				tvOrderRechargeSucceed.setText("失败");
				// Member and bond failures are only logged and leave this screen open; a rental
				// failure opens the rental result page with false and closes this screen.
				if( !MyApplication.isCharge){
					if (MyApplication.isMember){
						Log.e("WXPayEntryActivity", "账户充值失败");
					}else if (MyApplication.isBondPay){
						Log.e("WXPayEntryActivity", "保证金充值失败");
					}else {
						EvrentalPaySucceedActivity.skipToSuccessPayActivity(this, false,MyApplication.orderID);//取还车用车失败界面
						finish();
					}
				}
			}
			// Reset after every payment response so the next payment starts with no flags set.
			MyApplication.isCharge=false;
			MyApplication.isMember = false;
			MyApplication.isBondPay = false;
		}
	}

//	返回按钮
	@Override
	public void onClick(View v) {
		// Every click routed here closes the screen; only the back image registers this listener.
		finish();
	}

	ImageView ivIconSucceed;
	/**
	 * Set in bindView; onResp writes the recharge or failure text into this view.
	 */
	TextView tvOrderRechargeSucceed;
}
