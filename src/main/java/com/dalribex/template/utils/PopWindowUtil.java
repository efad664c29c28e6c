/*
 * Drives a full-screen popup that tracks one vehicle command with a particle progress bar, then
 * switches to a success, warning or failure state. showPopupWindow builds the popup the first time
 * and, while it is showing, restarts progress on the same views. During progress, the bar reports
 * a timeout through PopCallBack.bleOverTime, and if it finishes unresolved a warning appears with
 * retry and cancel buttons. delayDismiss plays the bar's finish, shows a success message and
 * dismisses one second later. The view fields are set only when the popup is built, so the state
 * methods act only while it is showing.
 */
package com.dalribex.template.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.widget.ParticleProgressBar;

/**
 * 车辆操作（开锁、锁门、还车、鸣笛、双闪）的进度弹窗
 */
public class PopWindowUtil {
    private static final String TAG = PopWindowUtil.class.getSimpleName();
    private PopupWindow mPopupWindow = null;
    private Context mContext;
    private ParticleProgressBar pb;
    private ImageView cancelTv;
    private ImageView retryTv;
    private ViewGroup root;
    private TextView tv;
    private ImageView icon;
    private LinearLayout ll_btn;
    private PopCallBack mPopCallBack;
    /**
     * Type that the retry button passes to PopCallBack.retry; a double-flash command is stored as
     * FIND_CAR.
     */
    private int mRetryType;

    /**
     * Command types. They choose the message text; for progress and retry, FIND_CAR_DOUBLE_FLASH
     * is treated as FIND_CAR.
     */
    public static final int UNLOCK = 1;
    public static final int LOCK = 2;
    public static final int RETURN_CAR = 3;
    public static final int FIND_CAR = 4;
    public static final int FIND_CAR_DOUBLE_FLASH = 42;

    public PopWindowUtil(Context context) {
        mContext = context;

    }

    /**
     * Stops the bar and swaps it for the warning icon, the message and the retry/cancel buttons.
     * startProgress also calls this when the bar finishes without success.
     */
    public void showWarning(String warning) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            pb.cancel();
            tv.setText(warning);
            tv.setTextColor(mContext.getResources().getColor(R.color.white));
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.zhuyi1);
            pb.setVisibility(View.GONE);
            ll_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as showWarning, but with the failure icon.
     */
    public void showLL(String msg) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            pb.cancel();
            tv.setText(msg);
            tv.setTextColor(mContext.getResources().getColor(R.color.white));
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.icon_failure);
            pb.setVisibility(View.GONE);
            ll_btn.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        if (mPopupWindow != null) {
            return mPopupWindow.isShowing();

        }
        return false;
    }

    public void HideLL() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            ll_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Dismissing runs the dismiss listener, which also cancels the bar and calls
     * PopCallBack.cancel. The separate pb.cancel still stops the bar when the popup is not
     * showing.
     */
    public void cancelPop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (pb != null) {
            pb.cancel();
        }
    }



    /**
     * For the host's teardown: it dismisses the popup first, then clears the bar.
     */
    public void onDestroy() {
        cancelPop();
        if (pb != null) {
            pb.clearOnDestroy();
        }
    }

    public void delayDismiss(final int type) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            delayDismiss(type, null);
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Asks the bar to finish with 2000. When the bar reports onFinish, the popup shows the success
     * icon and message, then waits one second before dismissing.
     */
    public void delayDismiss(final int type, final OnFinishListener onFinishListener) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            pb.finish(2000, new ParticleProgressBar.OnProgressListener() {


                @Override
                public void onStep1() {

                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "delayDismiss.onAnimationEnd. ");

                    pb.cancel();
                    pb.setVisibility(View.GONE);
                    ll_btn.setVisibility(View.GONE);
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.drawable.icon_successful);
                    tv.setTextColor(mContext.getResources().getColor(R.color.white));

                    // An unknown type leaves the previous text in place.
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
                    // 1000 ms total with ticks every 500 ms. onTick does nothing, so this is
                    // simply a one-second delay before onFinish.
                    CountDownTimer timer = new CountDownTimer(1000, 500) {

                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            Log.d(TAG, "delayDismiss.onAnimationEnd.timer.onFinish. ");
                            // Checked again because the popup may have been dismissed during that
                            // second. The listener runs before the dismiss, that is, before the
                            // dismiss listener calls PopCallBack.cancel.
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                try {
                                    if (onFinishListener != null) {
                                        onFinishListener.onFinish();
                                    }

                                    // Checked once more because onFinishListener may have
                                    // dismissed the popup itself.
                                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                        mPopupWindow.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }
                    };
                    timer.start();
                }
            });
        }

    }

    public void showPopupWindow(View view, int type, PopCallBack popCallBack) {
        showPopupWindow(view, type, null, popCallBack);
    }

    public void showPopupWindow(View view, int type, String Tip, PopCallBack popCallBack) {
        if (mContext != null) {
            // 双闪的进度与重试按鸣笛处理，提示文字仍按原类型显示
            int type1 = type;
            // Example: FIND_CAR_DOUBLE_FLASH (42) gives type1 = FIND_CAR (4) for progress and
            // retry, while the text below still reads "正在双闪...".
            if (type == FIND_CAR_DOUBLE_FLASH) {
                type1 = FIND_CAR;
            }
            // Already showing: progress restarts on the existing views and the retry type is
            // replaced. The callback is not replaced, so the one given on the first show stays in
            // use.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                startProgress(type1);
                mRetryType = type1;
                pb.setVisibility(View.VISIBLE);
                ll_btn.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                // A non-empty Tip overrides the per-type text.
                if (!TextUtils.isEmpty(Tip)) {
                    tv.setText(Tip);
                } else {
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
                }
                tv.setTextColor(mContext.getResources().getColor(R.color.unlock_progressbar_progress));


            } else {
                // The callback is stored only here. The progress and retry code calls it without a
                // null check, so the first show needs a non-null callback.
                mPopCallBack = popCallBack;
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_unlock, null);
                root = (ViewGroup) contentView.findViewById(R.id.root);
                pb = (ParticleProgressBar) contentView.findViewById(R.id.progress);
                pb.setVisibility(View.VISIBLE);
                cancelTv = (ImageView) contentView.findViewById(R.id.cancel);
                retryTv = (ImageView) contentView.findViewById(R.id.retry);
                tv = (TextView) contentView.findViewById(R.id.tip);
                tv.setTextColor(mContext.getResources().getColor(R.color.unlock_progressbar_progress));

                ll_btn = (LinearLayout) contentView.findViewById(R.id.ll_btn);
                icon = (ImageView) contentView.findViewById(R.id.icon);
                icon.setVisibility(View.GONE);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelPop();
                    }
                });
                // The retry listener reads mRetryType when clicked, so a later in-place restart
                // changes which type is retried.
                mRetryType = type1;
                retryTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mPopCallBack.retry(mRetryType);
                    }
                });
                if (!TextUtils.isEmpty(Tip)) {
                    tv.setText(Tip);
                } else {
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
                }


                startProgress(type);

                // Full-screen and focusable. The popup takes touches and key input while it is
                // shown.
                mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                mPopupWindow.setTouchable(true);
                // The cancel button, cancelPop and delayDismiss all end up here, so
                // PopCallBack.cancel also fires after a successful finish.
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.d(TAG, "showPopupWindow.onDismiss. ");
                        if (pb != null) {
                            pb.cancel();
                        }
                        if (mPopCallBack != null) {
                            mPopCallBack.cancel();
                        }
                    }
                });
                // A background drawable is set because on older platform versions PopupWindow
                // needs one for outside-touch and back-key dismissal.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable());
                // Lets the window extend past the screen bounds, e.g. over the status bar.
                mPopupWindow.setClippingEnabled(false);
                mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                startProgress(type1);
            }

        }

    }

    /**
     * Hands the root view to the bar for its animation. onStep1 reports a timeout with type1, and
     * onFinish switches to the error_pop_tip warning. Both act only while the popup is showing.
     */
    private void startProgress(final int type1) {
        pb.start(root, new ParticleProgressBar.OnProgressListener() {


            @Override
            public void onStep1() {
                Log.d(TAG, "startProgress. onStep1");
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopCallBack.bleOverTime(type1);
                }
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "startProgress. onFinish");
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    showWarning(mContext.getString(R.string.error_pop_tip));
                }
            }
        });

    }



    /**
     * The owner's hooks. retry receives mRetryType, bleOverTime comes from the bar's first step,
     * and cancel runs on every dismissal of the popup.
     */
    public interface PopCallBack {
        void retry(int type);

        void bleOverTime(int type);

        void cancel();
    }

}
