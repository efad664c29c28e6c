/*
 * Lets the user take two car photos with the camera, uploads them one at a time, then submits the
 * two returned relative paths with the order id. Tapping an image records the side in mType and
 * opens the camera. onActivityResult turns the captured photo into a preview and a temp file for
 * that side. The commit button calls comitPhoto, which uploads the first side that has no stored
 * path. Each successful reply in loadNetData stores the path and calls comitPhoto again, so the
 * chain goes front, back, then the final submit. That submit's success returns RESULT_OK and
 * finishes, while any failure opens a retry dialog that resumes from the first missing path.
 */
package com.dalribex.template.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.bean.UploaderImageBean;
import com.dalribex.template.model.UploadImageModel;
import com.dalribex.template.model.UserCarPhotoModel;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.UtilTools;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.dialog.CustomProgressDialog;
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
 * 还车-上传图片
 */
public class FindCarPhotoActivity extends BaseActivity implements IRequestError, View.OnClickListener, Response.LoadingListener, InterfaceLoadData {

    private static final String TAG = FindCarPhotoActivity.class.getSimpleName();
    private ImageView back;
    private TextView topTitle;
    private TextView txtCommit, txtZhengMian, txtFanMian;
    private CommonDialog dialog;

    /**
     * Side that the pending camera capture belongs to. onActivityResult only checks request code
     * 2, so this field is the only thing that tells the two captures apart.
     */
    private int mType = 0;

    private ImageView imgZhengMian, imgFanMian;

    private File carZhengMianFile, carFanMianFile;
    private String orderId;
    /**
     * These values are used as mType, as image tags, as the viType handed to the upload model and
     * as cancelAll tags. They must differ from each other and from R.id.tv_comit, because
     * loadNetData and onErrorCallBack branch on them.
     */
    private int TYPE_ZHENGMIAN = 5000000, TYPE_FANMIAN = 6000000;
    /**
     * Relative paths returned by the upload; an empty value means that side still has to be
     * uploaded, which is how comitPhoto picks its next step.
     */
    private String userCarZhengMianUrl, userCarFanMianUrl;// 正面，反面
    /**
     * Holds the newly decoded photo only while onActivityResult runs; the other methods recycle it
     * if it is still set.
     */
    private Bitmap bitmap = null;
    private CustomProgressDialog pdLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findcar_photo);
        // Sent as "orderId" in the final submit request.
        orderId = getIntent().getStringExtra("orderId");
        setToolBarVisible(View.GONE);
        // Called after setContentView, because the findViewById lookups need the inflated layout.
        bindView(null);
    }

    //初始化界面
    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        txtCommit = (TextView) findViewById(R.id.tv_comit);
        topTitle.setText(getString(R.string.title_find_carphoto));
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
        if (v == back) {
            finish();
        } else if (v == imgZhengMian) {
            setZhengMina();
        } else if (v == imgFanMian) {
            setFanMian();
        } else if (v == txtCommit) {
            // The front side is checked before the back side. If the hint is hidden but no file is
            // kept, resetParams restores the placeholder and hint so the screen matches the
            // missing photo.
            if (carZhengMianFile == null) {
                if (txtZhengMian.getVisibility() == View.GONE) {
                    resetParams(TYPE_ZHENGMIAN);
                }
                toast("请您先完成拍照后再提交！");
            } else if (carFanMianFile == null) {
                if (txtFanMian.getVisibility() == View.GONE) {
                    resetParams(TYPE_FANMIAN);
                }
                toast("请您先完成拍照后再提交！");
            } else {
                comitPhoto();
            }

        }
    }

    /**
     * The side must be recorded before the camera starts, because the result callback reads mType.
     */
    private void setZhengMina() {
        mType = TYPE_ZHENGMIAN;
        UtilTools.getImageFromCamera(this);
    }

    private void setFanMian() {
        mType = TYPE_FANMIAN;
        UtilTools.getImageFromCamera(this);
    }

    //拍摄照片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 is accepted as well as RESULT_OK. resetParams runs first to drop this
        // side's old file and uploaded path, so a retaken photo is always uploaded again, and the
        // commit label goes back to the no-photo text.
        if ((resultCode == RESULT_OK || resultCode == 200) && requestCode == 2) {
            resetParams(mType);
            String imagePhoto = ImageUtil.getTempPhotoPath();
            // The photo is read from the shared temp path. On a decode failure the side stays
            // reset and the method stops.
            bitmap = ImageUtils.getSmallBitmap(imagePhoto);
            if (bitmap == null) {
                toast("获取照片失败，请重新尝试");
                return;
            }
            if (mType == TYPE_ZHENGMIAN) {
                // Each side uses its own file name, temp2.jpg for the front and temp3.jpg for the
                // back, so the two photos do not overwrite each other.
                carZhengMianFile = ImageUtils.bitmap2File("temp2.jpg", bitmap);
                if (carZhengMianFile == null) {
                    toast("获取照片失败，请重新尝试");
                } else {
                    imgZhengMian.setTag(TYPE_ZHENGMIAN);
                    txtZhengMian.setVisibility(View.GONE);
                    if (bitmap != null) {
                        imgZhengMian.setImageBitmap(bitmap);
                    }
                    // The label changes to the ready text only once both hints are hidden, that
                    // is, once both sides hold a file.
                    if (txtZhengMian.getVisibility() == View.GONE && txtFanMian.getVisibility() == View.GONE) {
                        txtCommit.setText(getResources().getString(R.string.commit_photo_opendoor));
                    }
                }
            } else if (mType == TYPE_FANMIAN) {
                carFanMianFile = ImageUtils.bitmap2File("temp3.jpg", bitmap);
                if (carFanMianFile == null) {
                    toast("获取照片失败，请重新尝试");
                } else {
                    imgFanMian.setTag(TYPE_FANMIAN);
                    txtFanMian.setVisibility(View.GONE);
                    if (bitmap != null) {
                        imgFanMian.setImageBitmap(bitmap);
                    }
                    if (txtZhengMian.getVisibility() == View.GONE && txtFanMian.getVisibility() == View.GONE) {
                        txtCommit.setText(getResources().getString(R.string.commit_photo_opendoor));
                    }
                }
            }
            // The reference is dropped without recycling because the ImageView still draws this
            // bitmap.
            if (bitmap != null) {
                bitmap = null;
            }
        }
    }

    //上传车辆照片
    private void uploadImage(int viType, File file) {

        // Builds a multipart upload with the file under "Filedata", with AES turned off and
        // progress reported to onLoading. The viType tags the reply for loadNetData.
        UpLoaderParam upLoaderParam = new UpLoaderParam();
        upLoaderParam.setLoadingListener(this);
        upLoaderParam.setIsAes(false);
        upLoaderParam.put("Filedata", file);
        new UploadImageModel(this, upLoaderParam, viType);
    }

    /**
     * The dialog is created once; later calls only show it again if it is hidden.
     */
    private void showLoading() {
        if (pdLoading != null) {
            if (!pdLoading.isShowing()) {
                pdLoading.show();
            }
        } else {
            pdLoading = new CustomProgressDialog(this, com.zalleria.library.R.style.iphone_progress_dialog);
            pdLoading.setCanceledOnTouchOutside(false);
            pdLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling the dialog calls cancelAll with each of the three request types.
            pdLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    RequestManager.getInstance().getRequestQueue().cancelAll(TYPE_ZHENGMIAN);
                    RequestManager.getInstance().getRequestQueue().cancelAll(TYPE_FANMIAN);
                    RequestManager.getInstance().getRequestQueue().cancelAll(R.id.tv_comit);
                }
            });
            pdLoading.show();
            setFullScreenDialog(pdLoading);
        }
    }

    //重置参数
    private void resetParams(int type) {

        // Only the given side's file, path, placeholder and hint are reset. The commit label and
        // bitmap cleanup below happen for any type value.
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
        txtCommit.setText(getResources().getString(R.string.commit_photo_opendoor_nophoto));
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void loadNetData(Object result, int viType) {
        // A front reply with code "10000" and a non-empty path stores that path and calls
        // comitPhoto, which then uploads the back because the front path is now set. Any other
        // code or an empty path falls through to the failure dialog.
        if (viType == TYPE_ZHENGMIAN) {
            UploaderImageBean requestBean = (UploaderImageBean) result;
            Log.d(TAG, "loadNetData. TYPE_ZHENGMIAN. " + requestBean.getCode());
            if (TextUtils.equals("10000", requestBean.getCode())) {
                UploaderImageBean.DataEntity item = requestBean.getData();
                userCarZhengMianUrl = item.getRelativePath();
                if (!TextUtils.isEmpty(userCarZhengMianUrl)) {
                    comitPhoto();
                    return;
                }
            }
            showFalseDialog();
        } else if (viType == TYPE_FANMIAN) {
            UploaderImageBean requestBean = (UploaderImageBean) result;
            Log.d(TAG, "loadNetData.TYPE_FANMIAN. " + requestBean.getCode());
            if (TextUtils.equals("10000", requestBean.getCode())) {
                UploaderImageBean.DataEntity item = requestBean.getData();
                userCarFanMianUrl = item.getRelativePath();
                if (!TextUtils.isEmpty(userCarFanMianUrl)) {
                    comitPhoto();
                    return;
                }
            }
            showFalseDialog();
        } else if (viType == R.id.tv_comit) {
            if (pdLoading != null) {
                pdLoading.dismiss();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            StatusBean statusBean = (StatusBean) result;
            Log.d(TAG, "loadNetData. " + statusBean.getCode());
            if (statusBean.getCode().equals("10000")) {
                Intent mIntent = new Intent();
                setResult(RESULT_OK, mIntent);
                finish();
            } else {
                showFalseDialog();
            }
        }
    }

    //加载进度
    @Override
    public void onLoading(long count, long current) {
    }

    /**
     * Releases the bitmap and dismisses both dialogs so they do not outlive the window.
     */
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
    }

    // 依次上传正反面照片，全部上传后提交
    public void comitPhoto() {

        // Nothing is reset when the network is unavailable. Each call performs one step only: for
        // example, if the front path is set and the back path is empty, it uploads only the back
        // file. It is called again both from loadNetData and from the retry button, so a retry
        // resumes at the first side with no stored path.
        if (!isNetworkAvailable(getApplicationContext())) {
            toast(R.string.comm_net_unavailable);
        } else {
            showLoading();
            if (TextUtils.isEmpty(userCarZhengMianUrl)) {
                // 开始上传
                uploadImage(TYPE_ZHENGMIAN, carZhengMianFile);
            } else if (TextUtils.isEmpty(userCarFanMianUrl)) {
                // 开始上传
                uploadImage(TYPE_FANMIAN, carFanMianFile);
            } else {
                // 提交照片地址
                uploadTokenImage("1");
            }
        }
    }


    /*
         * 	上传图片失败
         */
    public void showFalseDialog() {
        // A new CommonDialog replaces the dialog field each time this runs; the "重试" button
        // restarts comitPhoto.
        if (pdLoading != null && pdLoading.isShowing())
            pdLoading.dismiss();
        dialog = new CommonDialog(this);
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

    /**
     * 还车完成
     */
    private void uploadTokenImage(String type) {

        // The token comes from the endpoint path and the map as it stands before "token" is added.
        // The reply arrives with viType R.id.tv_comit.
        RequestMap requestMap = new RequestMap();
        requestMap.put("type", type);
        requestMap.put("orderId", orderId);
        requestMap.put("takeImg1", userCarZhengMianUrl);
        requestMap.put("takeImg2", userCarFanMianUrl);
        requestMap.put("token", MD5.getToken("/order/takeReturnVehicleImg", requestMap));
        new UserCarPhotoModel(this, requestMap, R.id.tv_comit);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onErrorCallBack(AbstractModel.HttpError type, String
            errString, String url, int viType) {

        // An upload error clears that side's path so that a retry uploads it again. A submit error
        // keeps both paths, so a retry goes straight to the submit, and showFalseDialog dismisses
        // the loading dialog in that case.
        if (viType == TYPE_ZHENGMIAN) {
            if (pdLoading != null) {
                pdLoading.dismiss();
            }
            userCarZhengMianUrl = null;
        } else if (viType == TYPE_FANMIAN) {
            if (pdLoading != null) {
                pdLoading.dismiss();
            }
            userCarFanMianUrl = null;
        } else if (viType == R.id.tv_comit) {
        }
        showFalseDialog();
    }
}
