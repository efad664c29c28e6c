// Stand-in for the UnionPay SDK screen com.unionpay.uppay.PayActivity. No bank is reached from
// here: the screen finishes at once with "pay_result" = "cancel" (unpaid).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static final String EXTRA_PAY_RESULT = "pay_result";
    private static final String PAY_RESULT_CANCEL = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(EXTRA_PAY_RESULT, PAY_RESULT_CANCEL);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
