// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask. No payment service is reached from
// here: every payment comes back unpaid, as when the user leaves the Alipay flow without paying.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** 支付宝结果码：用户中途取消 */
    private static final String RESULT_STATUS_CANCELED = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * 支付订单。结果含 resultStatus、result、memo 三项；这里总是未支付（6001）。
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_STATUS_CANCELED);
        result.put("result", "");
        result.put("memo", "支付未完成，订单未支付");
        return result;
    }
}
