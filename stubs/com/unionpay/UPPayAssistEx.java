// Stand-in for the UnionPay SDK class com.unionpay.UPPayAssistEx: starts the payment screen for
// result; the screen answers in the "pay_result" extra (success, fail or cancel).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /** 支付界面的请求码，调用方在 onActivityResult 里按它取结果 */
    private static final int REQUEST_CODE_PAY = 1;

    private static final String EXTRA_TN = "tn";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_SP_ID = "spId";
    private static final String EXTRA_SYS_PROVIDER = "sysProvider";

    public static void startPayByJAR(Activity activity, Class<?> payActivityClass, String spId,
                                     String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivityClass);
        intent.putExtra(EXTRA_TN, orderInfo);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_SP_ID, spId);
        intent.putExtra(EXTRA_SYS_PROVIDER, sysProvider);
        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
    }
}
