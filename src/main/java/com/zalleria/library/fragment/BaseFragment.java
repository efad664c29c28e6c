/*
 * Abstract base fragment that gives subclasses shared helpers: switching fragments in a container,
 * two progress dialogs, toasts, intent navigation, a network check and analytics page tracking.
 * The isSave flag set by setSaveFragmentTag decides whether showFragment1 hides and shows
 * fragments or detaches and attaches them. progressDialog is built lazily and reused after
 * hideDialog. netDialog is built on the first Context-taking showDialog call and cleared by
 * dismissDialog, so the next call builds it again with fresh settings. Cancelling netDialog runs
 * the overridable onBackCancle hook.
 */
package com.zalleria.library.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalleria.library.Activity.IBindView;
import com.zalleria.library.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import commonlibrary.application.BaseApplication;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment implements IBindView {

    /**
     * Built from getActivity() on first use, so the fragment must be attached the first time a
     * dialog is shown. hideDialog only dismisses it, so the same instance keeps its last message.
     */
    private ProgressDialog progressDialog;
    /**
     * Separate from progressDialog. It is set by the Context overloads of showDialog and set back
     * to null only by dismissDialog.
     */
    private ProgressDialog netDialog;
    /**
     * Defaults to false, so showFragment1 detaches and attaches unless setSaveFragmentTag(true)
     * has been called.
     */
    private boolean isSave;

    /**
     * 显示Fragment：v4
     */
    public void showFragment1(FragmentActivity activity, Fragment toShowFragment, int id) {
        // Swaps whatever sits in container id for toShowFragment without adding anything to the
        // container. Both fragments are changed in one transaction.
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment alreadySaveFragment = fm.findFragmentById(id);
        if (alreadySaveFragment != null) {  //隐藏已经存储Fragment
            if (isSave) {
                // Hiding keeps the fragment's view alive. Detaching tears down its view but leaves
                // the instance in the manager for a later attach.
                ft.hide(alreadySaveFragment);
            } else {
                ft.detach(alreadySaveFragment);
            }
        }
        if (toShowFragment != null) {
            if (isSave) {
                ft.show(toShowFragment);
            } else {
                ft.attach(toShowFragment);
            }
        }
        // Allowing state loss lets the switch run even after the activity has saved its state. The
        // change can then be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示Fragment:v4
     */
    public void showFragment(FragmentActivity activity, Fragment toShowFragment, int id) {
        // Unlike showFragment1, this ignores isSave and replaces the container's content with
        // toShowFragment.
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment alreadySaveFragment = fm.findFragmentById(id);
        if (alreadySaveFragment != null) {  //隐藏已经存储Fragment
            ft.detach(alreadySaveFragment);
        }
        // No transition animation is played for the swap.
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.replace(id, toShowFragment).commitAllowingStateLoss();
    }

    /**
     * 是否保存Fragment
     */
    public void setSaveFragmentTag(boolean isSave) {
        this.isSave = isSave;
    }

    /**
     * 显示提示框，显示未提示信息
     */
    public void showDialog() {
        // The default message is set only when the dialog is created. After showDialog("Saving")
        // and hideDialog(), a later showDialog() shows "Saving" again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在加载...");
        }
        progressDialog.show();
    }

    /**
     * 显示提示框，显示传入的信息
     */
    public void showDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * 隐藏提示框
     */
    public void hideDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 弹出错误提示框
     *
     */
    public void toastErr(String msg) {
        // Falls back to the generic busy text when StringUtils.isEmpty reports msg as empty.
        toast(StringUtils.isEmpty(msg) ? "系统繁忙，请稍候再试" : msg);
    }

    /**
     * Toast
     */
    public void toast(String msg) {
        // Uses the application context rather than getActivity(), so the toast does not depend on
        // the fragment being attached.
        Toast.makeText(BaseApplication.getMyApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each resume is matched by
        // a pause.
        MobclickAgent.onPageStart("Evrental"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Evrental");
    }

    /**
     * Empty refresh hooks that subclasses may override.
     */
    protected void loadingRefreshStart() {
    }
    protected void lodaingRefreshBothStart() {
    }

    protected void loadingRefreshing() {
    }

    protected void loadingRefreshEnd() {
    }

    /**
     * 判断字符串是否有效
     */
    public boolean isNotEmpty(String content){
        // TextUtils.isEmpty is true for both null and "", so this returns false for either. It
        // returns true for " ".
        return !TextUtils.isEmpty(content);
    }

    public void gotoActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        // If an instance of cls already exists in the task, it is brought forward instead of a new
        // one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // 已存在则移到前台
        startActivity(intent);
    }

    public void gotoExtraActivity(Class<?> cls, Bundle bundle, String name) {
        Intent intent = new Intent(getActivity(), cls);
        // The bundle is nested as one extra under name and is skipped if either argument is null.
        // The target reads it back with getBundleByActivity(name).
        if (bundle != null && name != null) {
            intent.putExtra(name, bundle);
        }
        startActivity(intent);
    }

    public Bundle getBundleByActivity(String key) {
        Intent intent = getActivity().getIntent();
        // Returns null when the intent has no extras at all. Otherwise getBundleExtra can still
        // return null if key is absent. Requires an attached fragment.
        return getActivity().getIntent().getExtras() != null ? intent.getBundleExtra(key) : null;
    }

    /**
     * isCanBack and the message take effect only when netDialog is first built. After
     * showDialog(ctx, false), a call to showDialog(ctx, true) still shows a non-cancellable dialog
     * until dismissDialog clears it.
     */
    public void showDialog(Context activity, boolean isCanBack) {
        try {
            if (netDialog == null) {
                netDialog = new ProgressDialog(activity);
                if (isCanBack) {
                    netDialog.setCancelable(true);
                } else {
                    netDialog.setCancelable(false);
                }
                netDialog.setCanceledOnTouchOutside(false);
                netDialog.setMessage("正在获得数据...");
                netDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Fires on a back press when the dialog is cancellable. It also fires through
                // dismissDialog, because Dialog.cancel() invokes the cancel listener.
                netDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onBackCancle();
                    }
                });
                // A context that is not an Activity, or an Activity that is finishing, still gets
                // netDialog built but not shown.
                if (activity instanceof Activity && !((Activity) activity).isFinishing()) {
                    netDialog.show();
                }
            } else {
                if (activity instanceof Activity && !((Activity) activity).isFinishing()) {
                    netDialog.show();
                }
            }
        } catch (Exception e) {
            // Any failure while building or showing is printed and swallowed, so callers carry on.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the two-argument overload. msg is applied only when netDialog is first built,
     * and an empty msg falls back to the default text.
     */
    public void showDialog(Context activity, boolean isCanBack, String msg) {
        try {
            if (netDialog == null) {
                netDialog = new ProgressDialog(activity);
                if (isCanBack) {
                    netDialog.setCancelable(true);
                } else {
                    netDialog.setCancelable(false);
                }
                netDialog.setCanceledOnTouchOutside(false);
                netDialog.setMessage(TextUtils.isEmpty(msg) ? "正在获得数据..." : msg);
                netDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                netDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onBackCancle();
                    }
                });
                if (activity instanceof Activity && !((Activity) activity).isFinishing()) {
                    netDialog.show();
                }
            } else {
                if (activity instanceof Activity && !((Activity) activity).isFinishing()) {
                    netDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook run when netDialog is cancelled. Subclasses override it to abort the pending
     * work.
     */
    public void onBackCancle() {
    }

    /**
     * Static check that goes through the application context. It returns true as soon as any
     * network reports the CONNECTED state.
     */
    public static boolean isNetworkAvailable(Context activity) {
        boolean isNetworkAvailable = false;
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // 获取网络连接管理的对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        // Reached only when no network is connected or the manager is unavailable. The local is
        // never changed, so this returns false.
        return isNetworkAvailable;
    }

    /**
     * 关闭dialog窗口
     */
    public void dismissDialog() {
        try {
            // Cancels and forgets the dialog only while it is showing. A built but hidden
            // netDialog is kept and reused as is.
            if (netDialog != null && netDialog.isShowing()) {
                netDialog.cancel();
                netDialog = null;
            }
        } catch (Exception e) {
        }
    }

}
