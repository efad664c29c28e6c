/*
 * Collects two return-car photos from the camera, one per slot (ZhengMian and FanMian), uploads
 * them, and submits them for the order passed in through skipToActivity. Tapping a slot records it
 * in mType and opens the camera. onActivityResult turns the shot into a scaled bitmap and a temp
 * file for that slot. Submitting runs comitPhoto, which uploads the ZhengMian file, then the
 * FanMian file, then posts both returned paths; each server reply arrives in loadNetData, which
 * stores the path and calls comitPhoto again for the next step. A failure shows a retry dialog
 * that re-enters comitPhoto, so paths already stored are kept and only the missing steps run.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.HomeBaseActivity;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.bean.UploaderImageBean;
import com.dalribex.template.manager.DrawMenuManager;
import com.dalribex.template.model.UploadImageModel;
import com.dalribex.template.model.UserCarPhotoModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.ToastUtil;
import com.dalribex.template.utils.UtilTools;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.dialog.CustomProgressDialog;
import com.zalleria.library.utils.AppManager;
import com.zalleria.library.utils.ImageUtils;

import commonlibrary.ApiRequest.IRequestError;
import commonlibrary.model.AbstractModel;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.utils.ImageUtil;
import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;
import commonlibrary.volley.Response;
import commonlibrary.volley.UpLoaderParam;

import java.io.File;

/**
 * Acts as its own click, upload-progress, success (loadNetData) and error (onErrorCallBack)
 * listener; the actionId handed to the callbacks tells apart the two uploads (TYPE_ZHENGMIAN,
 * TYPE_FANMIAN) and the final submit (R.id.tv_comit).
 */
public class ReturnCarPhotoActivity extends HomeBaseActivity implements IRequestError, View.OnClickListener, Response.LoadingListener, InterfaceLoadData {
    /**
     * 重置退出标识的消息
     */
    private static final int WHAT_EXIT = 101;
    private static final String TAG = ReturnCarPhotoActivity.class.getSimpleName();
    private DrawMenuManager mDrawMenuManager;
    private Toolbar toolbar;
    /**
     * Read from the "orderId" extra in onCreate and sent with the final submit and to
     * OrderPayActivity; getStringExtra gives null when the extra is absent.
     */
    private String orderId;
    //连按两次返回键退出的标识
    private boolean canExit;

    private TextView txtCommit;

    private ImageView imgZhengMian;
    private TextView txtZhengMian;
    private ImageView imgFanMian;
    private TextView txtFanMian;
    /**
     * Slot that the next camera result belongs to; it is set just before the camera opens and read
     * in onActivityResult, and stays 0 until the first tap.
     */
    private int mType = 0;
    /**
     * Each of these values names a slot and also serves as the actionId of that slot's upload and
     * as a request-queue tag when loading is cancelled, so they must stay distinct from each other
     * and from R.id.tv_comit.
     */
    private int TYPE_ZHENGMIAN = 5000000;
    private int TYPE_FANMIAN = 6000000;
    /**
     * Holds the freshly decoded photo only while onActivityResult runs; it is nulled there without
     * recycling because the ImageView still draws it, so the later recycle calls in resetParams,
     * loadNetData and onDestroy do not reach a displayed image.
     */
    private Bitmap bitmap = null;

    //源 本地相地址对象 通过拍照获取图像 上传到服务器时使用转成字节流
    private File carZhengMianFile;
    //图片地址
    private String userCarZhengMianUrl;
    //源 本地相地址对象 通过拍照获取图像 上传到服务器时使用转成字节流
    private File carFanMianFile;
    //图片地址
    private String userCarFanMianUrl;

    /**
     * Created lazily by showLoading and reused; it stays up between upload steps and is dismissed
     * on final success, on any error and in onDestroy.
     */
    private CustomProgressDialog pdLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From M up the status bar is coloured and activity_returncar_photo is used; KITKAT and
        // below get activity_returncar_photo2 with no status bar change; levels in between get
        // activity_returncar_photo2 plus the status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SetStatusBarColor();
            setContentView(R.layout.activity_returncar_photo);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setContentView(R.layout.activity_returncar_photo2);
        } else {
            SetStatusBarColor();
            setContentView(R.layout.activity_returncar_photo2);
        }

        // Views have to be bound before the toolbar is installed as the action bar below, since
        // toolbar is null until bindView runs.
        bindView(null);
        UserData.setIsReturnCarPage("1");
        orderId = getIntent().getStringExtra("orderId");
        mDrawMenuManager = new DrawMenuManager(this);

        // The title is cleared on both the toolbar and the action bar; the home-as-up indicator
        // comes from CommonUtil, and its clicks are handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        toolbar.setTitle(null);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(CommonUtil.getHomeAsUpIndicatorResId());
    }

    /**
     * Starts this screen for an order; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
     * existing instance in the task instead of stacking a new one.
     */
    public static final void skipToActivity(Activity activity, String orderId) {
        Intent intent = new Intent(activity, ReturnCarPhotoActivity.class);
        intent.putExtra("orderId", orderId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }


    @Override
    public void bindView(View v) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtCommit = (TextView) findViewById(R.id.tv_comit);
        txtCommit.setOnClickListener(this);

        imgZhengMian = (ImageView) findViewById(R.id.iv_car_card_zhengmian);
        imgZhengMian.setOnClickListener(this);
        txtZhengMian = (TextView) findViewById(R.id.tv_bg_drive_paizhao_zhengmian);

        imgFanMian = (ImageView) findViewById(R.id.iv_car_card_fanmian);
        imgFanMian.setOnClickListener(this);
        txtFanMian = (TextView) findViewById(R.id.tv_bg_drive_paizhao_fanmian);
    }

    @Override
    public void onClick(View v) {
        if (v == imgZhengMian) {
            setZhengMina();

        } else if (v == imgFanMian) {
            setFanMian();

        } else if (v == txtCommit) {
            // Both slots need a photo file before submitting, ZhengMian checked first; if a slot's
            // hint is hidden while it holds no file, the slot is reset so its placeholder image
            // and hint return along with the toast.
            if (carZhengMianFile == null) {
                if (txtZhengMian.getVisibility() == View.GONE) {
                    // Integer.parseInt(String.valueOf(x)) gives back x, e.g. 5000000 becomes
                    // "5000000" and then 5000000, so this is resetParams(TYPE_ZHENGMIAN).
                    resetParams(Integer.parseInt(String.valueOf(TYPE_ZHENGMIAN)));//重置
                }
                toast("请您先完成拍照后再提交！");
                return;
            } else if (carFanMianFile == null) {
                if (txtFanMian.getVisibility() == View.GONE) {
                    resetParams(Integer.parseInt(String.valueOf(TYPE_FANMIAN)));//重置
                }
                toast("请您先完成拍照后再提交！");
                return;
            } else {
                // comitPhoto resumes wherever the chain stopped, because it checks the stored
                // server paths rather than the files.
                comitPhoto();
            }

        }
    }


    /**
     * mType must be set before the camera starts, since the result handler learns which slot to
     * fill only from it.
     */
    private void setZhengMina() {
        mType = TYPE_ZHENGMIAN;
        UtilTools.getImageFromCamera(this);
    }

    private void setFanMian() {
        mType = TYPE_FANMIAN;
        UtilTools.getImageFromCamera(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the camera result with request code 2 is handled, and either RESULT_OK or 200
        // counts as success.
        if ((resultCode == RESULT_OK || resultCode == 200) && requestCode == 2) {
            // The slot is cleared before decoding, so a failed decode or file write leaves it
            // empty with its hint showing instead of keeping the old photo or server path.
            resetParams(mType);// 先重置
            // The camera writes to the shared temp path, which getSmallBitmap reads back as a
            // scaled bitmap.
            String imagePhoto = ImageUtil.getTempPhotoPath();
            bitmap = ImageUtils.getSmallBitmap(imagePhoto);

            if (bitmap == null) {
                toast("获取照片失败，请重新尝试");
                return;
            }
            if (mType == TYPE_ZHENGMIAN) {
                // Each slot saves to its own file name, so the second photo does not replace the
                // first one on disk.
                carZhengMianFile = ImageUtils.bitmap2File("temp2.jpg", bitmap);
                if (carZhengMianFile == null) {
                    toast("获取照片失败，请重新尝试");
                } else {
                    imgZhengMian.setTag(Integer.parseInt(String.valueOf(TYPE_ZHENGMIAN)));
                    txtZhengMian.setVisibility(View.GONE);
                    if (null != bitmap) {
                        imgZhengMian.setImageBitmap(bitmap);
                    }
                    // The commit label switches to the ready text only once both hints are hidden,
                    // that is, once both slots hold a photo.
                    if (txtZhengMian.getVisibility() == View.GONE && txtFanMian.getVisibility() == View.GONE ) {
                        txtCommit.setText(getResources().getString(R.string.commit_photo_returncar));
                    }
                }

            } else if (mType == TYPE_FANMIAN) {
                carFanMianFile = ImageUtils.bitmap2File("temp3.jpg", bitmap);
                if (carFanMianFile == null) {
                    toast("获取照片失败，请重新尝试");
                } else {
                    imgFanMian.setTag(Integer.parseInt(String.valueOf(TYPE_FANMIAN)));
                    txtFanMian.setVisibility(View.GONE);
                    if (null != bitmap) {
                        imgFanMian.setImageBitmap(bitmap);
                    }
                    if (txtZhengMian.getVisibility() == View.GONE && txtFanMian.getVisibility() == View.GONE ) {
                        txtCommit.setText(getResources().getString(R.string.commit_photo_returncar));
                    }
                }
            }
            // Dropped without recycling because the ImageView keeps drawing this bitmap.
            if (null != bitmap) {
                bitmap = null;
            }
        }
    }


    /**
     * Sends one file under the "Filedata" field with AES off; constructing UploadImageModel is the
     * only call, and tytpe is the actionId its reply carries into loadNetData or onErrorCallBack,
     * while progress goes to onLoading.
     */
    private void uploadImage(int tytpe, File file) {
        UpLoaderParam requestMap = new UpLoaderParam();
        requestMap.setLoadingListener(this);
        requestMap.setIsAes(false);
        requestMap.put("Filedata", file);
        UploadImageModel mUploadImageModel = new UploadImageModel(this, requestMap, tytpe);
    }


    /*****
     * 显示正在读取的动画
     */
    private void showLoading() {
        // An existing dialog is only shown again, so repeated steps of the chain do not stack
        // dialogs.
        if (pdLoading != null) {
            if (!pdLoading.isShowing()) {
                pdLoading.show();
            }
        } else {
            pdLoading = new CustomProgressDialog(this,
                    com.zalleria.library.R.style.iphone_progress_dialog);
            pdLoading.setCanceledOnTouchOutside(false);
            pdLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling the dialog cancels queued requests tagged with any of the three action
            // ids, whichever step is in flight.
            pdLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    RequestManager.getInstance().getRequestQueue().cancelAll(Integer.parseInt(String.valueOf(TYPE_ZHENGMIAN)));
                    RequestManager.getInstance().getRequestQueue().cancelAll(Integer.parseInt(String.valueOf(TYPE_FANMIAN)));
                    RequestManager.getInstance().getRequestQueue().cancelAll(R.id.tv_comit);
                }
            });
            pdLoading.show();
            setFullScreenDialog(pdLoading);
        }
    }

    /**
     * 图片重置
     *
     * @param type
     */
    private void resetParams(int type) {
        // Clears the slot's file and server path and restores its placeholder and hint; the commit
        // label goes back to the no-photo text on every call, even when type matches neither slot,
        // such as 0 before any tap.
        if (type == TYPE_ZHENGMIAN) {
            carZhengMianFile = null;
            userCarZhengMianUrl = null;
            imgZhengMian.setImageDrawable(getResources().getDrawable(R.drawable.car1));
            txtZhengMian.setVisibility(View.VISIBLE);
        } else if (type == TYPE_FANMIAN) {
            carFanMianFile = null;
            userCarFanMianUrl = null;
            imgFanMian.setImageDrawable(getResources().getDrawable(R.drawable.car2));
            txtFanMian.setVisibility(View.VISIBLE);
        }

        txtCommit.setText(getResources().getString(R.string.commit_photo_returncar_nophoto));
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }


    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void loadNetData(Object o, int actionId) {


        // Upload replies: code "10000" with a non-empty relative path stores the path and calls
        // comitPhoto to start the next step; any other code or an empty path shows the retry
        // dialog.
        if (actionId == TYPE_ZHENGMIAN) {
            UploaderImageBean uploaderImageBean = (UploaderImageBean) o;
            Log.d(TAG, "loadNetData. TYPE_ZHENGMIAN. " + uploaderImageBean.getCode());
            if (TextUtils.equals("10000", uploaderImageBean.getCode())) {
                UploaderImageBean.DataEntity item = uploaderImageBean.getData();
                userCarZhengMianUrl = item.getRelativePath();
                if (!TextUtils.isEmpty(userCarZhengMianUrl)) {
                    comitPhoto();
                } else {
                    showFalseDialog();
                }

            } else {
                showFalseDialog();
            }
        } else if (actionId == TYPE_FANMIAN) {
            UploaderImageBean uploaderImageBean = (UploaderImageBean) o;
            Log.d(TAG, "loadNetData.TYPE_FANMIAN. " + uploaderImageBean.getCode());
            if (TextUtils.equals("10000", uploaderImageBean.getCode())) {
                UploaderImageBean.DataEntity item = uploaderImageBean.getData();
                userCarFanMianUrl = item.getRelativePath();
                if (!TextUtils.isEmpty(userCarFanMianUrl)) {
                    comitPhoto();
                } else {
                    showFalseDialog();
                }
            } else {
                showFalseDialog();
            }
        } else if (actionId == R.id.tv_comit) {
            if (pdLoading != null) {
                pdLoading.dismiss();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            StatusBean statusBean = (StatusBean) o;
            Log.d(TAG, "loadNetData. " + statusBean.getCode());
            if (statusBean.getCode().equals("10000")) {
                UserData.setIfreturnImg("0");
                OrderPayActivity.skipToActivity(this, orderId);
                finish();
            } else {
                showFalseDialog();
            }

        }

    }

    /**
     * Most recent retry dialog, kept so onDestroy can dismiss it if it is still showing.
     */
    private CommonDialog dialog;

    /**
     * Upload progress is not shown; the spinner alone marks activity.
     */
    @Override
    public void onLoading(long count, long current) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (pdLoading != null && pdLoading.isShowing()) {
            pdLoading.dismiss();
        }
        mDrawMenuManager.clear();
    }

    /**
     * Runs one step per call: upload ZhengMian until its path is known, then FanMian, then the
     * final submit; with no network it only toasts, sending nothing and showing no spinner.
     */
    public void comitPhoto() {
        if (!isNetworkAvailable(getApplicationContext())) {
            toast(R.string.comm_net_unavailable);
        } else {
            showLoading();
            if (TextUtils.isEmpty(userCarZhengMianUrl)) {
                uploadImage(TYPE_ZHENGMIAN, carZhengMianFile);
            } else if (TextUtils.isEmpty(userCarFanMianUrl)) {
                uploadImage(TYPE_FANMIAN, carFanMianFile);
            } else {
                uploadTokenImage();
            }

        }
    }

    /**
     * The token is added last, after the map holds type, orderId and both paths, because the map
     * itself is passed to MD5.getToken together with the endpoint path.
     */
    private void uploadTokenImage() {
        RequestMap requestMap = new RequestMap();
        requestMap.put("type", "2");
        requestMap.put("orderId", orderId);
        requestMap.put("returnImg1", userCarZhengMianUrl);
        requestMap.put("returnImg2", userCarFanMianUrl);
        requestMap.put("token", MD5.getToken("/order/takeReturnVehicleImg", requestMap));
        UserCarPhotoModel mUserCarPhotoModel = new UserCarPhotoModel(this, requestMap, R.id.tv_comit);
    }

    /*****
     * 显示错误信息
     */
    public void showFalseDialog() {
        // Loading is dismissed first; the right button re-runs comitPhoto, which resumes at the
        // first step lacking a server path, and the left button has no callback, so files and
        // paths stay for the next commit tap.
        if (pdLoading != null && pdLoading.isShowing()) {
            pdLoading.dismiss();
        }
        dialog = new CommonDialog(ReturnCarPhotoActivity.this);
        dialog.setContent("上传失败，请重试。");
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("重试", new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                comitPhoto();
            }
        });
        dialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes to the drawer manager; other items fall through to super.
        boolean act = true;
        if (item.getItemId() == android.R.id.home) {
            mDrawMenuManager.onHomeItemSelected();
        } else {
            act = super.onOptionsItemSelected(item);
        }
        return act;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean act = true;
        // Only the first key-down of back (repeat count 0) is handled, so holding the key does not
        // count as a second press; an open drawer is closed first, and super.onKeyDown is skipped
        // so back never finishes this screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mDrawMenuManager.isLeftMenuDrawerOpen()) {
                mDrawMenuManager.closeLeftMenuDrawer();
                act = false;
            } else {
                justExit();
                act = false;
            }
        } else {
            act = super.onKeyDown(keyCode, event);
        }
        return act;
    }

    /**
     * The first press toasts and sets canExit; a runnable posted for 2000 ms later sends WHAT_EXIT
     * to clear it, and a press before then exits the whole app through AppManager.
     */
    private void justExit() {
        if (canExit) {
            AppManager.getAppManager().appExit(this);
        } else {
            ToastUtil.showToast(getApplication(), "再按一次返回键退出");
            canExit = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(WHAT_EXIT);
                }
            }, 2000);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs there and canExit
     * is only touched on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_EXIT:
                    canExit = false;
                    break;
            }
        }
    };


    /**
     * Passes the change straight to super with no extra handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onErrorCallBack(AbstractModel.HttpError errorType, final String errorMsg, String url, int actionId) {


        // An upload failure dismisses loading and clears that slot's path so a retry redoes that
        // upload; a submit failure changes no state; every case ends in the retry dialog.
        if (actionId == TYPE_ZHENGMIAN) {
            if (pdLoading != null) {
                pdLoading.dismiss();
            }
            userCarZhengMianUrl = null;
        } else if (actionId == TYPE_FANMIAN) {
            if (pdLoading != null) {
                pdLoading.dismiss();
            }
            userCarFanMianUrl = null;
        } else if (actionId == R.id.tv_comit) {

        }
        showFalseDialog();
    }
}
