/*
 * Base activity that sends request models to a shared Volley request manager and handles their
 * responses through EventBus. onCreate subscribes to EventBus and registers a connectivity
 * receiver. onDestroy cancels every request tagged with this activity, undoes both registrations
 * and hands the activity to AppManager. A posted AbstractModel goes through onEvent to
 * RequestManager only while a network is active. The InterfaceResponse that follows arrives on the
 * main thread, closes any open dialog and hands a non-null ResultBean to HandlerRequestErr. It
 * also offers toasts, navigation helpers, two lazily built loading dialogs and keyboard auto-hide
 * on outside taps.
 */
package com.zalleria.library.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zalleria.library.R;
import com.zalleria.library.bean.ResultBean;
import com.zalleria.library.dialog.CustomLoadingDialog;
import com.zalleria.library.dialog.CustomProgressDialog;
import com.zalleria.library.tools.HandlerRequestErr;
import com.zalleria.library.utils.AppManager;
import com.zalleria.library.utils.StatusBarUtil;
import com.zalleria.library.utils.StringUtils;

import commonlibrary.event.EventBus;
import commonlibrary.model.AbstractModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceResponse;
import commonlibrary.volley.RequestManager;
import com.android.volley.VolleyLog;

public abstract class SPIBaseActivity extends AppCompatActivity implements IBindView {
	protected Resources pRes;
	private String TAG = "SPIBaseActivity";

	static public final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private MyNetReceiver myNetReceiver;
	private View noNetWorkView;

	/**
	 * A single Toast reused by showToast, so a new message replaces the visible one instead of
	 * queueing behind it.
	 */
	private Toast pToast;
	/**
	 * Progress dialog built on the first showDialog call and kept until dismissDialog closes it
	 * while it is showing; the settings given when it is built stay in force for later calls that
	 * reuse it.
	 */
	private CustomProgressDialog netDialog;

	/**
	 * Loading dialog with the same lifecycle as netDialog, managed by showLoadingDialog and
	 * dismissDialog.
	 */
	private CustomLoadingDialog loadingDialog;

	private static final int SHOW_DIALOG = 1;
	private static final int DISMISS_DIALOG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册接收者，并确定其优先级
		EventBus.getDefault().register(this);
		// Paired with unRegisterNetWorkReceiver in onDestroy; while registered, the receiver lets
		// a loss of connectivity close open dialogs.
		registerNetWorkReceiver();
	}

	private void registerNetWorkReceiver() {
		Log.i(TAG, "register receiver " + CONNECTIVITY_CHANGE_ACTION);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(300000);
		myNetReceiver = new MyNetReceiver();
		registerReceiver(myNetReceiver, filter);
	}

	private void unRegisterNetWorkReceiver() {
		if (this.myNetReceiver != null) {
			unregisterReceiver(myNetReceiver);
			// Clearing the field makes a second call do nothing instead of unregistering the same
			// receiver twice.
			myNetReceiver = null;
		}
	}

	public void setRegisterNoNetWorkView(View v) {
		this.noNetWorkView = v;
	}

	/**
	 * Reacts only when connectivity is lost, closing any open dialog so it is not left spinning;
	 * regaining a network does nothing here.
	 */
	public class MyNetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CONNECTIVITY_CHANGE_ACTION)) {
				if (!isNetworkAvailable(context)) {
					// 无网络连接，取消对话框
					dismissDialog();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels pending Volley requests whose tag is this activity, so they do not run on after
		// it is destroyed; requests with other tags keep running.
		RequestManager.getInstance().getRequestQueue().cancelAll(this);
		EventBus.getDefault().unregister(this);
		unRegisterNetWorkReceiver();
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 事件，请求请求
	 * 
	 * @param model
	 */
	public void setRegisterModel(AbstractModel model) {
		// A null model is only logged; with no active network the user sees a short toast and the
		// model is not handed to RequestManager.
		if (model != null) {
			if (isNetworkAvailable(this))
				RequestManager.getInstance().setModel(model);
			else
				Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
		} else {
			VolleyLog.d(TAG, "model is null");
		}
	}

	/**
	 * EventBus subscriber for posted models; an AbstractModel posted while this activity is
	 * registered is sent through setRegisterModel.
	 */
	public void onEvent(AbstractModel model) {
		setRegisterModel(model);
	}

	/**
	 * Runs on the main thread, which lets onToastMessage touch dialogs and toasts directly.
	 */
	public void onEventMainThread(InterfaceResponse response) {
		onToastMessage(response);
	}

	/**
	 * subscribe onEventMainThread(InterfaceResponse response) 函数中
	 * onToastMessage(response); 自定义错误码错误提示语
	 * 
	 * @param response
	 */
	public void onToastMessage(InterfaceResponse response) {
		// The dialog closes for every response, successful or not, before any error check.
		dismissDialog();
		// Only an AbstResponse carries a ResultBean here; other InterfaceResponse types just close
		// the dialog.
		if (response instanceof AbstResponse) {
			AbstResponse abstResponse = (AbstResponse) response;
			ResultBean resultBean = abstResponse.getResultBean();
			if (resultBean != null) {
				handlerRequestErr(resultBean);
			}
		}
	}

	/**
	 * 判断网络是否可用
	 *
	 * @param activity
	 * @return
	 */
	public static boolean isNetworkAvailable(Context activity) {
		// Returns true only when an active network exists and reports itself available; no active
		// network gives false. Being static, it is callable from the receiver with any Context.
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager.getActiveNetworkInfo() != null) {
			return (connectivityManager.getActiveNetworkInfo().isAvailable());// 网络可用
		}
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		if (isFinishing()) {
		}
		super.onPause();
	}

	public void showToast(String text, int showType) {
		// Cancelling before updating text and duration makes the reused toast restart with the new
		// message; the first call creates it instead.
		if (pToast != null) {
			pToast.cancel();
			pToast.setText(text);
			pToast.setDuration(showType);

		} else {
			pToast = Toast.makeText(this, text, showType);
		}
		pToast.show();
	}

	/**
	 * 
	 * 方法描述：Toast使用 <br>
	 * 
	 * @param msg
	 */
	public void toast(String msg) {
		Log.i("TAG", "" + msg);
		// Null or empty messages are logged but not shown.
		if (!TextUtils.isEmpty(msg))
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Unlike toast(String), the resource text is shown without an emptiness check.
	 */
	public void toast(int msgId) {
		String msg = getResources().getString(msgId);
		Log.i("TAG", msg);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void toastErr(String msg) {
		// Falls back to a generic busy message when msg is empty, so an error toast is not
		// silently dropped.
		toast(StringUtils.isEmpty(msg) ? "系统繁忙，请稍候再试" : msg);
	}

	public boolean isNull(String str) {
		// Treats the literal text null in any letter case as absent, so "NULL" and "" both return
		// true while " " returns false.
		return str == null || "".equals(str) || "null".equalsIgnoreCase(str);
	}

	public boolean isString(String str) {
		return !isNull(str);
	}

	public String pGetString(int id) {
		return pRes.getString(id);
	}

	public String getEditTextString(EditText text) {
		return text.getText().toString();
	}

	/**
	 * Hiding uses GONE, so the view also gives up its layout space.
	 */
	public void setViewState(View v, boolean isShow) {
		if (isShow) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 方法描述：页面跳转<br>
	 * 
	 * 
	 * @param activity
	 */
	public void gotoActivity(Class<?> activity) {
		Intent intent = new Intent(this, activity);
		// With CLEAR_TOP, if the target activity is already in the task, every activity above it
		// is finished before it is shown.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 
	 * 方法描述：页面跳转<br>
	 * 
	 * 
	 * @param activity
	 * @param bundle
	 * @param str
	 */
	public void gotoExtraActivity(Class<?> activity, Bundle bundle, String str) {
		Intent intent = new Intent(this, activity);
		// The bundle is stored as a single extra under key str, and only when both are non-null;
		// getBundleByActivity reads it back with the same key.
		if (bundle != null && str != null) {
			intent.putExtra(str, bundle);
		}
		startActivity(intent);
	}

	/**
	 * 
	 * 方法描述：页面参数获取<br>
	 * 
	 * @param str
	 * @return Bundle<br>
	 */
	public Bundle getBundleByActivity(String str) {
		Intent intent = getIntent();
		// An intent with no extras at all yields null; otherwise the bundle under str is returned,
		// or null if that key holds none.
		if (getIntent().getExtras() != null)
			return intent.getBundleExtra(str);
		else
			return null;
	}

	/**
	 * 
	 * 方法描述：错误显示<br>
	 * 
	 * 
	 * @param bean
	 * @return boolean<br>
	 */
	public boolean handlerRequestErr(ResultBean bean) {
		// All three overloads pass this activity as the context and return HandlerRequestErr's
		// result unchanged.
		return HandlerRequestErr.handlerRequestErr(this, bean);
	}

	/**
	 * 
	 * @param bean
	 * @param defaultStr
	 * @return boolean<br>
	 */
	public boolean handlerRequestErr(ResultBean bean, String defaultStr) {
		return HandlerRequestErr.handlerRequestErr(this, bean, defaultStr);
	}

	/**
	 * 
	 * @param bean
	 * @param isTips
	 * @return boolean<br>
	 */
	public boolean handlerRequestErr(ResultBean bean, boolean isTips) {
		return HandlerRequestErr.handlerRequestErr(this, bean, isTips);
	}

	//软键盘
	private boolean isAutoHideAvailable = true;

	/**
	 * Turns the keyboard auto-hide in dispatchTouchEvent on or off; it is on by default.
	 */
	public void setAutoHidAvailable(boolean isAutoHideAvailable) {
		this.isAutoHideAvailable = isAutoHideAvailable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only when the finger lifts, and the event is passed on to super afterwards, so
		// hiding the keyboard does not consume the touch.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();

			//根据键盘的焦点判断是否隐藏软键盘
			if (isAutoHideAvailable && isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 *
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can trigger hiding; focus on any other view, or on none, gives
		// false. Bounds are exclusive: with the field at left 100 and width 200, x 150 keeps the
		// keyboard, while x 300 or 350 hides it, and the same holds for top and bottom.
		boolean result = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 隐藏键盘
	 *
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, as from a view not attached to a window, skips hiding.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 显示进度条
	public void showDialog(Context context, boolean isCanBack) {
		// Cancelable, the message and the cancel listener are set only when the dialog is first
		// built; while netDialog still exists, later calls just show it again, so a different
		// isCanBack has no effect.
		try {
			if (netDialog == null) {
				netDialog = new CustomProgressDialog(context, R.style.iphone_progress_dialog);
				//是否可以按返回键消失
				if (isCanBack) {
					netDialog.setCancelable(true);
				} else {
					netDialog.setCancelable(false);
				}
				//点击加载框以外的区域是否消失
				netDialog.setCanceledOnTouchOutside(false);
				// 设置ProgressDialog 提示信息
				netDialog.setMessage("正在获得数据...");
				// 设置ProgressDialog 的进度条样式
				netDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				//cancel监听
				netDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onBackCancle();
					}
				});
				// 让ProgressDialog显示
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					netDialog.show();
					setFullScreenDialog(netDialog);
				}
			} else {
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					// 让ProgressDialog显示
					netDialog.show();
					setFullScreenDialog(netDialog);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stretches the dialog window to the display's width and height, centres it and sets its enter
	 * and exit animation; the show methods call it right after every show of netDialog.
	 */
	public void setFullScreenDialog(CustomProgressDialog netDialog2) {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
		WindowManager.LayoutParams p = netDialog2.getWindow().getAttributes(); //获取对话框当前的参数值
		p.height = (int) d.getHeight(); //高度设置为屏幕
		p.width = (int) d.getWidth(); //宽度设置为屏幕   
		Window window = netDialog2.getWindow();
		//设置显示位置
		window.setGravity(Gravity.CENTER);
		//进入退出的动画
		window.setWindowAnimations(R.style.dialog_style);
		window.setAttributes(p);
	}

	/**
	 * Same flow as the two-argument showDialog, except an empty str falls back to the default
	 * message; like the other settings, the message is applied only when the dialog is first
	 * built.
	 */
	public void showDialog(Context context, boolean isCanBack, String str) {
		try {
			if (netDialog == null) {
				netDialog = new CustomProgressDialog(context, R.style.iphone_progress_dialog);
				//是否可以按返回键消失
				if (isCanBack) {
					netDialog.setCancelable(true);
				} else {
					netDialog.setCancelable(false);
				}
				//点击加载框以外的区域是否消失
				netDialog.setCanceledOnTouchOutside(false);
				// 设置ProgressDialog 提示信息
				netDialog.setMessage(TextUtils.isEmpty(str) ? "正在获得数据..." : str);
				// 设置ProgressDialog 的进度条样式
				netDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				netDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onBackCancle();
					}
				});
				// 让ProgressDialog显示
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					netDialog.show();
					setFullScreenDialog(netDialog);
				}
			} else {
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					// 让ProgressDialog显示
					netDialog.show();
					setFullScreenDialog(netDialog);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//加载框
	public void showLoadingDialog(Context context, boolean isCanBack, String str) {
		// Unlike netDialog, the text goes to the CustomLoadingDialog constructor and the window is
		// not resized; a later call with different text reuses the existing dialog without passing
		// the new text.
		try {
			if (loadingDialog == null) {
				loadingDialog = new CustomLoadingDialog(context, R.style.iphone_progress_dialog, str);
				//是否可以按返回键消失
				if (isCanBack) {
					loadingDialog.setCancelable(true);
				} else {
					loadingDialog.setCancelable(false);
				}
				//点击加载框以外的区域是否消失
				loadingDialog.setCanceledOnTouchOutside(false);
				//cancel监听
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onBackCancle();
					}
				});
				// 让加载框显示
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					loadingDialog.show();
				}
			} else {
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					// 让加载框显示
					loadingDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hook called from the cancel listeners of both dialogs whenever either one is cancelled.
	 */
	public void onBackCancle() {
		//空方法，如果需要则自己重写

	}

	// 隐藏进度条
	public void dismissDialog() {
		try {
			// A dialog that exists but is not showing stays in its field, so its first-build
			// settings carry over to the next show call; a dialog that was showing is released, so
			// the next show builds a fresh one.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			if (netDialog != null && netDialog.isShowing()) {
				// dismiss, not cancel, is used here, so the cancel listener and onBackCancle run
				// only when the user cancels the dialog.
				netDialog.dismiss();
				netDialog = null;
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Asks StatusBarUtil.StatusBarLightMode for a mode code. On API levels above 18 it sets a
	 * white status bar and reapplies that same code when the code is 1, 2 or 3, and sets a black
	 * bar for any other value; for example s = 2 gives white plus StatusBarLightMode(this, 2). On
	 * level 18 or lower only the first query runs.
	 */
	protected void SetStatusBarColor() {
		int s = StatusBarUtil.StatusBarLightMode(this);
		if (Build.VERSION.SDK_INT > 18) {
			if (s == 1) {
				StatusBarUtil.setStatusBarColor(this,R.color.white);
				StatusBarUtil.StatusBarLightMode(this, 1);
			}else if(s == 2){
				StatusBarUtil.setStatusBarColor(this,R.color.white);
				StatusBarUtil.StatusBarLightMode(this, 2);
			}else if(s == 3){

				StatusBarUtil.setStatusBarColor(this,R.color.white);
				StatusBarUtil.StatusBarLightMode(this, 3);
			}else{
				StatusBarUtil.setStatusBarColor(this,R.color.black);
			}
		}
	}
}
