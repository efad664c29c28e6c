/*
 * Shows one full-screen progress popup for a remote car action (unlock, lock, return, horn, double
 * flash), with all views, timers and the callback held in static fields shared by every call.
 * showPopupWindow builds the popup, or reuses one that is still showing, and then calls
 * startProgress, whose 50 s timer fills the bar. delayDismiss switches to a success message and
 * closes the popup 3 s later. The timer running out, or a direct showLL call, shows the failure
 * text with cancel and retry buttons. Only showPopupWindow sets the view fields, so every other
 * method needs it to have run first.
 */
package com.dalribex.template.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalribex.template.R;

public class PopWindowUtil2 {
    public final static int UNLOCK = 1;
    public final static int LOCK = 2;
    public final static int RETURN_CAR = 3;
    public final static int FIND_CAR = 4;
    /**
     * Shown with its own text, but mapped to FIND_CAR for progress, retry and bleOverTime.
     */
    public final static int FIND_CAR_DOUBLE_FLASH = 42;
    static PopWindowUtil2 mPopWindowUtil = null;
    public static PopupWindow mPopupWindow = null;
    /**
     * While true, each progress tick adds 10 instead of 1; code in this class only ever resets it
     * to false.
     */
    public static boolean mSucess = false;
    static Activity activity;
    static TextView tv;
    static ProgressBar pb;
    static CountDownTimer timer;
    static ImageView cancelTv;
    static ImageView retryTv;
    static ImageView icon;
    static LinearLayout ll_btn;
    static PopCallBack mPopCallBack;
    static CountDownTimer dismissTimer;
    /**
     * Holds the action type from the latest showPopupWindow call, with 42 already mapped to 4, for
     * the retry button.
     */
    static int mRetryType;

    /**
     * Switches the popup to the failure state; stopping the progress timer keeps its onFinish from
     * running delayFaileDismiss a second time.
     */
    public static void showLL(String msg) {
        tv.setText(msg);
        icon.setImageResource(R.drawable.icon_failure);
        pb.setVisibility(View.GONE);
        timer.cancel();
        ll_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the button row; the bar and progress timer are left as they are.
     */
    public static void HideLL() {
        ll_btn.setVisibility(View.GONE);
    }

    /**
     * Same effect as HideLL; no progress is restarted here.
     */
    public static void PopRetry() {
        ll_btn.setVisibility(View.GONE);
    }

    /**
     * Every other member is static, so the instance returned here carries no state of its own.
     */
    public static PopWindowUtil2 getInstance() {
        if (mPopWindowUtil == null) {
            mPopWindowUtil = new PopWindowUtil2();
        }
        return mPopWindowUtil;
    }


    /**
     * 取消pop
     */
    public static void cancelPop() {
        // Dismissing fires the dismiss listener, which also cancels the progress timer.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }


    /**
     * 显示失败提示和重试按钮
     */
    public static void delayFaileDismiss() {
        // Runs from the progress timer's onFinish; the popup stays open with the buttons shown.
        showLL(activity.getString(R.string.error_pop_tip));
    }

    /**
     * cancel and retry come from the two buttons; bleOverTime comes from a progress run that
     * reaches 30 without success.
     */
    public interface PopCallBack {
        void cancel();

        void retry(int type);

        void bleOverTime(int type);
    }


    /**
     * 延迟pop消失
     */
    public static void delayDismiss(int type) {
        // Stops the progress run so its onFinish cannot later replace the success message with the
        // failure one.
        PopWindowUtil2.timer.cancel();
        pb.setVisibility(View.GONE);
        icon.setImageResource(R.drawable.icon_successful);
        // A type not listed here keeps whatever text was shown before.
        switch (type) {
            case UNLOCK:
                tv.setText("开锁成功");
                break;
            case LOCK:
                tv.setText("锁门成功");
                break;
            case RETURN_CAR:
                tv.setText("还车成功");
                break;
            case FIND_CAR:
                tv.setText("鸣笛成功");
                break;
            case FIND_CAR_DOUBLE_FLASH:
                tv.setText("双闪成功");
                break;
        }


        // This local timer only dismisses the popup after 3000 ms; it is kept in dismissTimer, not
        // the progress timer field, so a new operation can cancel it.
        CountDownTimer timer = new CountDownTimer(3000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        // mSucess is cleared only when a showing popup was actually closed.
                        mSucess = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer.start();
        dismissTimer = timer;
    }

    /**
     * 展示或更新pop
     */
    public static void showPopupWindow(final View view, final Activity mContext, final int type, PopCallBack popCallBack) {


        // Stored even when the checks below return, because delayFaileDismiss reads its string
        // through this field.
        activity = mContext;
        if (mContext == null || mContext.isFinishing()) {//判断界面是否在运行
            return;
        } else if (Build.VERSION.SDK_INT >= 17) {//判断界面是否在运行
            if (mContext.isDestroyed()) {
                return;
            }
        }
        //主页根据传入的类型，更新pop   如果pop存在，更新pop
        int realType;
        // For example, type 42 gives realType 4, so retry and bleOverTime report FIND_CAR while
        // the text still says double flash.
        if (type == FIND_CAR_DOUBLE_FLASH) {
            realType = FIND_CAR;
        } else {
            realType = type;
        }

        mRetryType = realType;
        // A pending success close from an earlier action would otherwise close this new popup
        // state; clearing mSucess puts the new run back to 1 per tick.
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
            mSucess = false;
        }
        // A popup already showing is reused: it restarts progress and keeps the callback captured
        // when it was created.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            // The old timer must be cancelled before startProgress replaces the field, or two
            // timers would advance the same bar.
            timer.cancel();
            startProgress(realType);
            pb.setVisibility(View.VISIBLE);
            ll_btn.setVisibility(View.GONE);
            switch (type) {
                case UNLOCK:
                    tv.setText("正在开锁...");
                    break;
                case LOCK:
                    tv.setText("正在锁门...");
                    break;
                case RETURN_CAR:
                    tv.setText("正在还车...");
                    break;
                case FIND_CAR:
                    tv.setText("正在鸣笛...");
                    break;
                case FIND_CAR_DOUBLE_FLASH:
                    tv.setText("正在双闪...");
                    break;
            }
        } else {
            //创建并显示pop
            mPopCallBack = popCallBack;

            // Inflated with no parent; the popup size is given below as MATCH_PARENT in both
            // directions.
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_unlock2, null);
            pb = (ProgressBar) contentView.findViewById(R.id.progress);
            pb.setVisibility(View.VISIBLE);

            cancelTv = (ImageView) contentView.findViewById(R.id.cancel);
            retryTv = (ImageView) contentView.findViewById(R.id.retry);
            tv = (TextView) contentView.findViewById(R.id.tip);
            ll_btn = (LinearLayout) contentView.findViewById(R.id.ll_btn);
            icon = (ImageView) contentView.findViewById(R.id.icon);


            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup does not close itself here; closing is left to the callback, e.g.
                    // through cancelPop.
                    mPopCallBack.cancel();
                }
            });
            // The type passed to retry is read on tap, so a reused popup retries its latest action.
            retryTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mPopCallBack.retry(mRetryType);
                }
            });


            switch (type) {
                case UNLOCK:
                    tv.setText("正在开锁...");
                    break;
                case LOCK:
                    tv.setText("正在锁门...");
                    break;
                case RETURN_CAR:
                    tv.setText("正在还车...");
                    break;
                case FIND_CAR:
                    tv.setText("正在鸣笛...");
                    break;
                case FIND_CAR_DOUBLE_FLASH:
                    tv.setText("正在双闪...");
                    break;
            }

            // The last argument makes the popup focusable, so it takes input focus while it covers
            // the screen.
            mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setTouchable(true);

            //添加pop窗口关闭时间的监听
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Stops the progress run so that neither bleOverTime nor the failure state
                    // fires after the popup is gone.
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            });
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            // Progress starts only after the popup is on screen, so the first tick updates visible
            // views.
            startProgress(realType);
        }
    }

    /**
     * The 50 s timer ticks every 500 ms, about 100 ticks. Without success the bar gains 1 per tick
     * and reaches about 100 near the end; with mSucess set it gains 10 per tick, so 30 goes to 100
     * in 7 ticks, and mSucess is then cleared. A later call replaces the timer field, so the
     * caller must cancel the previous timer first.
     */
    public static void startProgress(final int type) {
        pb.setProgress(0);
        timer = new CountDownTimer(50 * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mSucess) {
                    if (pb.getProgress() < 100) {
                        pb.setProgress(pb.getProgress() + 10);
                    } else {
                        mSucess = false;
                    }
                } else {
                    if (pb.getProgress() < 100) {
                        // The bar only grows by 1 in this branch, so it equals 30 on a single
                        // tick: bleOverTime fires at most once per run, about 15 s in.
                        if (pb.getProgress() == 30) {
                            mPopCallBack.bleOverTime(type);
                        }
                        pb.setProgress(pb.getProgress() + 1);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Reached only if no cancel happened within 50 s, for example no delayDismiss.
                delayFaileDismiss();
            }
        };
        timer.start();
    }

}
