/*
 * Wraps a MainActivity2 as a CommonDialog.CallBackListener. When the dialog calls callBack(), it
 * runs that activity's _lambda$callPhone$0; lambdaFactory$ builds each instance.
 */
package com.dalribex.template.ui.activity;

import com.zalleria.library.dialog.CommonDialog;

final /* synthetic */ class MainActivity2$$Lambda$1 implements CommonDialog.CallBackListener {
    private final MainActivity2 arg$1;

    private MainActivity2$$Lambda$1(MainActivity2 mainActivity2) {
        this.arg$1 = mainActivity2;
    }

    public static CommonDialog.CallBackListener lambdaFactory$(MainActivity2 mainActivity2) {
        return new MainActivity2$$Lambda$1(mainActivity2);
    }

    @Override
    public void callBack() {
        this.arg$1._lambda$callPhone$0();
    }
}
