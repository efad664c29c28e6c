/*
 * Shows the result screen after an order is paid: a success or failure banner, the trip's mileage,
 * duration and cost, links to order detail, repair, review and the hotline, and an optional photo
 * of where the car was left. onCreate clears the stored data for the finished order and fires
 * three requests: the return-photo setting, the order detail and the review status. Every response
 * comes back through loadNetData and is routed by its action id. A chosen photo goes from
 * onActivityResult through uploadImage, whose progress reaches the dialog via onLoading, transData
 * and the handler. A successful upload then triggers submitComment, whose result also lands in
 * loadNetData.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.dalribex.template.R;
import com.dalribex.template.adapter.PhotoBaseAdapter;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.GettakeReturnSettingBean;
import com.dalribex.template.bean.OrderDetailBean;
import com.dalribex.template.bean.SelectOrderReviewBean;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.bean.UploaderImageBean;
import com.dalribex.template.model.GettakeReturnSettingModel;
import com.dalribex.template.model.OrderDetailModel;
import com.dalribex.template.model.ReviewModel;
import com.dalribex.template.model.SetSelectOrderReviewModel;
import com.dalribex.template.model.UploadImageModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.UploadXMUtil;
import com.dalribex.template.utils.UtilTools;
import com.zalleria.library.Activity.SPIBaseActivity;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.utils.ImageUtils;
import com.zalleria.library.view.dialogplus.DialogPlus;
import com.zalleria.library.view.dialogplus.OnItemClickListener;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.utils.ImageUtil;
import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;
import commonlibrary.volley.Response;
import commonlibrary.volley.UpLoaderParam;

import java.io.File;

public class EvrentalPaySucceedActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData, Response.LoadingListener {
    private static final String TAG = EvrentalPaySucceedActivity.class.getSimpleName();
    /**
     * Offsets from this base identify each request type. loadNetData uses them to tell responses
     * apart, and cancelAllRequest uses them to cancel pending requests.
     */
    private static final int BASE_ACTION_ID = CommonUtil.getTimeForActionId();
    private static final int LOOK_ORDER_MODEL = BASE_ACTION_ID + 1;
    private static final int SELECT_ORDER_REVIEW = BASE_ACTION_ID + 2;
    private static final int UPLOAD_IMG = BASE_ACTION_ID + 3;
    private static final int GETTAKE_RETURN_SETTING_MODEL = BASE_ACTION_ID + 4;
    private static final int SAVE_ORDER_REVIEW = BASE_ACTION_ID + 5;
    private static final String EXTRA_DISTANCE = "distance";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_COST = "cost";
    private TextView tvResult;
    private TextView tvDistance;
    private TextView tvTime;
    private TextView tvCost;
    private ImageView ivResult;
    private RelativeLayout rlOrderDetail;
    private RelativeLayout rlReport;

    private RelativeLayout rlEvaluate;
    private TextView tvPendingEvaluation;

    private TextView tvNiceDrive;
    private ImageView ivIconSucceed;
    private LinearLayout llNeedPhoto;
    private LinearLayout llUpload;
    private TextView tvUpload;

    private ImageView back;
    private TextView topTitle;
    private TextView tvCall;

    /**
     * Read from the "success" extra. It chooses the banner texts and icon, and whether leaving the
     * screen opens MainActivity2.
     */
    private boolean success;
    private String orderId;

    private String distance;
    private String time;
    private String cost;

    private static final int REQUESTCODE_REVIEW = 101;
    private boolean isOnCreate;
    /**
     * Last status from the review query. It is passed unchanged to CommentActivity when the review
     * row is tapped.
     */
    private String commentStatus;

    /**
     * Relative server path returned by a successful image upload. submitComment sends it only when
     * it is non-empty.
     */
    private String photoPath = "";
    private static final int UPDATE = 1233;
    private static final int UPDATE_CANCEL = 1515;
    private ProgressDialog pd;
    /**
     * Holds the chosen photo, already rotated, so it can be shown in ivIconSucceed once the upload
     * reports success.
     */
    private Bitmap bitmap;
    /**
     * Runs on the main thread and turns progress messages from the onLoading worker threads into
     * dialog updates. pd must already exist, which uploadImage ensures before any upload starts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE:
                    int progress = (int) msg.obj;
                    pd.setProgress(progress);
                    break;
                case UPDATE_CANCEL:
                    pd.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Entry point for other screens. An empty or null orderId only logs and shows a toast, and no
     * activity is started. Otherwise the flag and id go under the "success" and "orderid" keys
     * that onCreate reads back.
     */
    public static void skipToSuccessPayActivity(Activity activity, boolean success, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            Log.e(TAG, "skipToSuccessPayActivity. orderId=" + orderId);
            Toast.makeText(activity, activity.getResources().getString(R.string.prompt_param_empty, "orderId"), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, EvrentalPaySucceedActivity.class);
            intent.putExtra("success", success);
            intent.putExtra("orderid", orderId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the first onResume after creation so it does not repeat the review query that
        // onCreate already sends below.
        isOnCreate = true;
        setContentView(R.layout.activity_pay_succeed);
        setToolBarVisible(View.GONE);
        orderId = (String) getIntent().getExtras().get("orderid");
        success = getIntent().getExtras().getBoolean("success");
        bindView();

        // Clears the values tied to the order that has just been paid. The coupon position -1
        // means no coupon is selected.
        UserData.setCompanyPay("");
        UserData.setVehicleId("");
        UserData.setOrderDerId("");
        UserData.setOriginyouhuiPay("");
        UserData.setOriginPay("");
        UserData.setBlueToothLogStatus(orderId, "");
        UserData.setCouponPos(-1);

        // Runs without a dialog, so with no network this check gives up silently. The order-detail
        // request shows a dialog and warns when offline.
        checkGettakeReturnSetting(false);
        orderDetailModel(true);
        setSelectOrderReviewModel();
    }

    @Override
    public void bindView() {
        tvResult = (TextView) findViewById(R.id.tvResult);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        back = (ImageView) findViewById(R.id.iv_back);
        ivResult = (ImageView) findViewById(R.id.ivResult);
        rlOrderDetail = (RelativeLayout) findViewById(R.id.rlOrderDetail);
        rlReport = (RelativeLayout) findViewById(R.id.rlReport);
        rlEvaluate = (RelativeLayout) findViewById(R.id.rlEvaluate);
        tvPendingEvaluation = (TextView) findViewById(R.id.tvPendingEvaluation);
        tvNiceDrive = (TextView) findViewById(R.id.tvNiceDrive);
        ivIconSucceed = (ImageView) findViewById(R.id.iv_icon_succeed);
        llNeedPhoto = (LinearLayout) findViewById(R.id.llNeedPhoto);
        llUpload = (LinearLayout) findViewById(R.id.llUpload);
        tvUpload = (TextView) findViewById(R.id.tvUpload);

        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvCost = (TextView) findViewById(R.id.tvCost);
        tvCall = (TextView) findViewById(R.id.tvCall);
        // Default layout before the photo-setting response arrives: the nice-drive text is shown
        // and the photo panel hidden. Values other than "0" or "1" in that response leave it this
        // way.
        tvNiceDrive.setVisibility(View.VISIBLE);
        llNeedPhoto.setVisibility(View.GONE);
        tvCall.setText(getResources().getString(R.string.text_hot_phone, UserData.getHotLine()));

        back.setImageDrawable(getResources().getDrawable(R.drawable.guanbi));
        back.setOnClickListener(this);
        rlOrderDetail.setOnClickListener(this);
        rlReport.setOnClickListener(this);
        rlEvaluate.setOnClickListener(this);
        tvCall.setOnClickListener(this);

        // Tapping the success icon starts the same photo flow as the upload row, but the network
        // is checked first.
        ivIconSucceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SPIBaseActivity.isNetworkAvailable(getApplicationContext())) {
                    toast(R.string.comm_net_unavailable);
                } else {
                    loadPhoto();
                }
            }
        });

        if (success) {
            tvResult.setText(R.string.pay_success);
            topTitle.setText(R.string.pay_success);
            ivResult.setImageResource(R.drawable.zhifuchenggong);
        } else {
            tvResult.setText(R.string.pay_error);
            topTitle.setText(R.string.pay_error);
            ivResult.setImageResource(R.drawable.zhifushibai);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only later resumes, for example when returning from CommentActivity, refresh the review
        // status, so the pending marker follows reviews made elsewhere.
        if (!isOnCreate) {
            setSelectOrderReviewModel();
        }
        isOnCreate = false;
    }

    /**
     * Queries the order's review status silently. With no network or an empty orderId, no request
     * is made and the pending marker keeps its current state.
     */
    private void setSelectOrderReviewModel() {
        if (isNetworkAvailable(getApplicationContext())) {
            if (isNotEmpty(orderId)) {
                RequestMap requestMap = new RequestMap();
                requestMap.put("orderid", orderId);
                // The token is computed from the endpoint path and the map after orderid is put,
                // so it is added last.
                requestMap.put("token", MD5.getToken("/order/selectOrderReview", requestMap));
                new SetSelectOrderReviewModel(this, requestMap, SELECT_ORDER_REVIEW);
            }
        }
    }

    /**
     * A user id of "-1" is treated as not logged in and redirects to LoginActivity. Only when a
     * dialog is requested is the network checked first; then an offline state shows a toast and
     * aborts. Without a dialog the request goes out regardless.
     */
    private void orderDetailModel(boolean isShowDialog) {
        if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap = new RequestMap();
            if (isShowDialog) {
                if (!isNetworkAvailable(getApplicationContext())) {
                    toast(R.string.comm_net_unavailable);
                    return;
                }
                requestMap.setShowNetDialog(this);
            }
            if (isNotEmpty(orderId)) {
                requestMap.put("orderId", orderId);
                requestMap.put("token", MD5.getToken("/order/getOrderDetail", requestMap));
                new OrderDetailModel(this, requestMap, LOOK_ORDER_MODEL);
            }
        } else {
            gotoActivity(LoginActivity.class);
        }
    }

    /**
     * 获取车是否需要拍照标识
     */
    private void checkGettakeReturnSetting(boolean isShowDialog) {
        // No orderId or other parameter is put in this map. orderId is only checked for emptiness
        // before the request is made.
        RequestMap requestMap = new RequestMap();
        if (!isNetworkAvailable(getApplicationContext())) {
            if (isShowDialog) {
                toast(R.string.comm_net_unavailable);
            }
            return;
        }
        if (isShowDialog)
            requestMap.setShowNetDialog(this);
        if (isNotEmpty(orderId)) {
            new GettakeReturnSettingModel(this, requestMap, GETTAKE_RETURN_SETTING_MODEL);
        }
    }

    @Override
    public void onClick(View v) {
        // Close button. Pending requests are cancelled first so their responses don't reach a
        // finishing screen. After a successful payment, MainActivity2 is brought to the front with
        // FLAG_ACTIVITY_CLEAR_TOP and told to skip its advert. After a failed one the screen just
        // finishes.
        if (v.getId() == R.id.iv_back) {
            cancelAllRequest();
            if (success) {
                Intent intent = new Intent(this, MainActivity2.class);
                intent.putExtra("notShowAdverise", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        } else if (v.getId() == R.id.rlOrderDetail) {
            OrderDetailNewActivity.skipToActivity(this, orderId, false);
        } else if (v.getId() == R.id.rlReport) {
            // 报修
            gotoActivity(BaoXianActivity.class);
        } else if (v.getId() == R.id.rlEvaluate) {
            // 评价
            CommentActivity.skipToActivityForResult(this, orderId, commentStatus, null, REQUESTCODE_REVIEW);
        } else if (v.getId() == R.id.tvCall) {
            callPhone();
        } else if (v.getId() == R.id.llUpload) {
            if (!SPIBaseActivity.isNetworkAvailable(getApplicationContext())) {
                toast(R.string.comm_net_unavailable);
            } else {
                loadPhoto();
            }
        }
    }

    /**
     * Single callback for every request. what holds the action id given to the model, which fixes
     * the bean type to cast to. "10000" is the success code for every response type.
     */
    @Override
    public void loadNetData(Object httpResponse, int what) {
        if (what == LOOK_ORDER_MODEL) {
            OrderDetailBean orderDetailBean = (OrderDetailBean) httpResponse;
            if ("10000".equals(orderDetailBean.getCode())) {
                OrderDetailBean.DataEntity data = orderDetailBean.getData();
                distance = data.getMileage();
                time = data.getOrdertime();
                cost = data.getOrdercostprice();
                // Duration is expected in whole minutes and formatted by minute2StrTime. A
                // non-numeric value is shown raw with a minute suffix instead of being dropped.
                if (isNotEmpty(time)) {
                    try {
                        int orderTime = Integer.valueOf(time);
                        tvTime.setText(UtilTools.minute2StrTime(orderTime));
                    } catch (Exception e) {
                        tvTime.setText(time + "分钟");
                        e.printStackTrace();
                    }
                }

                // Shown distance is the mileage plus the discounted miles. For example, mileage
                // "12" with a discount of 3 shows 15 km. Unparsable mileage counts as 0, so "abc"
                // with 3 shows 3 km. An empty mileage leaves the field untouched.
                int milesDiscountCost = data.getMilesDiscountCost();
                if (isNotEmpty(distance)) {
                    int intMileage = 0;
                    try {
                        intMileage = Integer.parseInt(distance);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    tvDistance.setText((intMileage + milesDiscountCost) + "公里");
                }


                // An empty cost shows 0.00, and a formatting exception also falls back to 0.00, so
                // the field always gets a value.
                try {
                    String total;
                    if (isNotEmpty(cost)) {
                        total = UtilTools.formatMoney(cost);
                    } else {
                        total = "0.00";
                    }
                    tvCost.setText("¥ " + total);
                } catch (Exception e) {
                    String total = "0.00";
                    tvCost.setText("¥ " + total);
                    e.printStackTrace();
                }

            } else {
                toast(orderDetailBean.getMessage());
            }
        } else if (what == SELECT_ORDER_REVIEW) {
            SelectOrderReviewBean selectOrderReviewBean = (SelectOrderReviewBean) httpResponse;
            if (String.valueOf(selectOrderReviewBean.getCode()).equals("10000")) {
                SelectOrderReviewBean.DataBean data = selectOrderReviewBean.getData();
                commentStatus = data.getStatus();
                // The order counts as really reviewed only when the status is the reviewed string
                // and a comment exists whose score is neither empty nor "0". Otherwise the pending
                // marker stays visible, even when the status claims a review.
                boolean realComment = false;
                if ("已评价".equals(commentStatus)) {
                    SelectOrderReviewBean.DataBean.OrderCommentBean orderComment = data.getOrderComment();
                    String score = orderComment != null ? orderComment.getScore() : null;
                    if (orderComment != null && !TextUtils.isEmpty(score) && !"0".equals(score)) {
                        realComment = true;
                    }
                }

                if (!realComment) {
                    tvPendingEvaluation.setVisibility(View.VISIBLE);
                } else {
                    tvPendingEvaluation.setVisibility(View.GONE);
                }
            }
        } else if (what == UPLOAD_IMG) {
            UploaderImageBean uploaderImageBean = (UploaderImageBean) httpResponse;
            // A non-success upload code does nothing here. The progress dialog is closed only
            // through the progress messages.
            if (TextUtils.equals(uploaderImageBean.getCode(), "10000")) {
                UploaderImageBean.DataEntity item = uploaderImageBean.getData();
                if (item != null) {
                    photoPath = item.getRelativePath();
                    // Submitting the review is what attaches the uploaded photo to the order. An
                    // empty relative path neither submits nor updates the icon.
                    if (isNotEmpty(photoPath)) {
                        // 提交评价
                        submitComment();

                        if (bitmap != null) {
                            ivIconSucceed.setImageBitmap(bitmap);
                            tvUpload.setText("上传完成！");
                        }
                    }
                } else {
                    toast("数据异常");
                }
            }
        } else if (what == GETTAKE_RETURN_SETTING_MODEL) {
            GettakeReturnSettingBean bean = (GettakeReturnSettingBean) httpResponse;
            if (bean.getCode().equals("10000")) {
                String ifreturnImg = bean.getData().getIfreturnImg();
                Log.i(TAG, "loadNetData. GETTAKE_RETURN_SETTING_MODEL. ifreturnImg=" + ifreturnImg);
                // "1" keeps the plain nice-drive text. "0" shows the photo panel and only then
                // makes the upload row clickable.
                if ("1".equals(ifreturnImg)) { // 车是否需要拍照
                    tvNiceDrive.setVisibility(View.VISIBLE);
                    llNeedPhoto.setVisibility(View.GONE);
                } else if ("0".equals(ifreturnImg)) {
                    tvNiceDrive.setVisibility(View.GONE);
                    llNeedPhoto.setVisibility(View.VISIBLE);
                    llUpload.setOnClickListener(this);
                }
            } else {
                if (isNotEmpty(bean.getMessage())) {
                    toast(bean.getMessage());
                }
            }
            // Dismisses the dialog whether or not the code was a success.
            dismissDialog();
        } else if (what == SAVE_ORDER_REVIEW) {
            StatusBean statusBean = (StatusBean) httpResponse;
            Log.i(TAG, "loadNetData. SAVE_ORDER_REVIEW. getCode=" + statusBean.getCode());
            if ("10000".equals(statusBean.getCode())) {
                toast("提交成功");
            } else {
                toast(statusBean.getMessage());
            }
        }
    }

    /**
     * 打电话
     */
    public void callPhone() {
        // The dialog and the dialer both take the number from the version info under
        // "customerHotline". The tvCall label instead uses getHotLine.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setContent("拨打客服热线 : " + UserData.getVersionInfoMsg("customerHotline"));
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("拨打", new CommonDialog.CallBackListener() {

            @Override
            public void callBack() {
                // ACTION_DIAL only opens the dialer with the number filled in. If no app can
                // handle it, the exception becomes a toast asking the user to dial by hand.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + UserData.getVersionInfoMsg("customerHotline")));
                    startActivity(intent);
                } catch (Exception e) {
                    toast("请手动拨打客服电话！");
                }
            }
        });
        dialog.show();
    }

    /**
     * 提交评价
     */
    private void submitComment() {
        // Sent after a photo upload succeeds. customerid, orderid and the optional image path are
        // put before the token so the token covers them all.
        Log.i(TAG, "submitComment. ");
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("customerid", UserData.getStrUserID());
        requestMap.put("orderid", orderId);
        if (isNotEmpty(photoPath)) {
            requestMap.put("vehiclePositionImgUrl", photoPath);
        }
        requestMap.put("token", MD5.getToken("/order/orderReview", requestMap));
        new ReviewModel(this, requestMap, SAVE_ORDER_REVIEW);
    }

    /**
     * 加载图片
     */
    public void loadPhoto() {
        // The picker dialog opens only from onGranted. A denial shows a toast and no photo can be
        // chosen.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA",}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                showDialog();
            }

            @Override
            public void onDenied(String permission) {
                toast("拒绝权限可能导致部分功能无法使用");
            }
        });
    }

    /**
     * 弹出对话框
     */
    private void showDialog() {
        // Position 2 only closes the dialog. Positions 0 and 1 start the capture or the gallery,
        // whose result comes back in onActivityResult.
        DialogPlus dialog = DialogPlus.newDialog(this).setAdapter(new PhotoBaseAdapter(this))
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        switch (position) {
                            case 0:
                                // 拍照
                                UtilTools.getImageFromCamera(EvrentalPaySucceedActivity.this);
                                dialog.dismiss();
                                break;
                            case 1:
                                // 选择相册
                                UtilTools.getImageFromAlbum(EvrentalPaySucceedActivity.this);
                                dialog.dismiss();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }).setExpanded(false).create();

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photos are handled only on RESULT_OK. Request code 1 is handled as a content Uri taken
        // from the returned intent, and request code 2 as a file at the temporary photo path.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri uri = data.getData();
                // The Uri read on the line above is replaced by the one UploadXMUtil resolves. A
                // null result ends the handling with no message.
                uri = UploadXMUtil.geturi(data, this);
                if (uri != null) {
                    int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
                    String[] proj = {"_data"};
                    // The file path is read from the "_data" column of the first row. An empty
                    // path shows the failure toast.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow("_data");
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    if (isNotEmpty(path)) {
                        // The image is downscaled, then turned by the angle readPictureDegree
                        // reports, so the uploaded and displayed photo is upright. A null bitmap
                        // after this stops the flow with a retry message.
                        bitmap = ImageUtils.getSmallBitmap(path);

                        int degree = ImageUtils.readPictureDegree(path);
                        if (degree != 0)
                            bitmap = ImageUtils.rotateBitmap(bitmap, degree);
                        if (bitmap == null) {
                            toast("获取照片失败，请重新尝试");
                            return;
                        }
                        File photoFile = ImageUtils.bitmap2File(bitmap);
                        if (photoFile.exists()) {
                            uploadImage(photoFile);
                        }
                    } else {
                        toast("获取照片失败，请重新尝试");
                    }
                }
            } else if (requestCode == 2) {
                String imagePhoto = ImageUtil.getTempPhotoPath();
                // Same downscale and rotate steps for this path, but the rotation is only tried
                // once the bitmap is non-null. A missing file shows the same retry toast.
                bitmap = ImageUtils.getSmallBitmap(imagePhoto);
                int degree = ImageUtils.readPictureDegree(imagePhoto);
                if (bitmap != null) {
                    if (degree != 0)
                        bitmap = ImageUtils.rotateBitmap(bitmap, degree);
                    File photoFile = ImageUtils.bitmap2File(bitmap);
                    if (photoFile != null && photoFile.exists()) {
                        uploadImage(photoFile);
                    } else {
                        toast("获取照片失败，请重新尝试");
                    }
                } else {
                    toast("获取照片失败，请重新尝试");
                }
            }
        } else if (resultCode == 1011) {
            tvPendingEvaluation.setVisibility(View.GONE);
        }
    }

    /**
     * 提交图片
     */
    private void uploadImage(File photoFile) {
        // A new horizontal dialog with a 0 to 100 range is created for each upload. Because it is
        // cancelable, the user can close it while the upload goes on.
        pd = new ProgressDialog(EvrentalPaySucceedActivity.this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在上传图片...");
        pd.setProgress(0);
        pd.setMax(100);
        pd.setCancelable(true);
        pd.show();

        // Registering this activity as the loading listener routes upload progress into onLoading.
        // The file goes under the "Filedata" field with AES turned off.
        UpLoaderParam requestMap = new UpLoaderParam();
        requestMap.setLoadingListener(this);
        requestMap.setIsAes(false);
        requestMap.put("Filedata", photoFile);
        new UploadImageModel(this, requestMap, UPLOAD_IMG);
        tvUpload.setText("上传照片...");
    }

    /**
     * Each progress callback starts its own thread that waits a second, then works out the
     * percentage and posts it through the handler, so the dialog is updated on the main thread.
     * The product is computed in long before the cast. For example, current 512 of count 2048
     * gives 25.
     */
    @Override
    public void onLoading(final long count, final long current) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int progres = (int) ((current * 100) / count);
                transData(progres, handler);
            }
        }.start();
    }

    /**
     * 100 closes the dialog, values from 1 to 99 update it, and 0 or a negative value posts
     * nothing.
     */
    public void transData(int progres, Handler handler) {
        // 算进度
        if (progres == 100) {
            Message msg = Message.obtain();
            msg.obj = progres;
            msg.what = UPDATE_CANCEL;
            handler.sendMessage(msg);
        } else if (progres > 0) {
            Message msg = Message.obtain();
            msg.obj = progres;
            msg.what = UPDATE;
            handler.sendMessage(msg);
        }
    }

    // 返回键返回主页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (success) {
                Intent intent = new Intent(this, MainActivity2.class);
                intent.putExtra("notShowAdverise", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Cancels by each action id used in this screen, so late responses do not reach loadNetData
     * after the screen is gone.
     */
    private void cancelAllRequest() {
        RequestManager.getInstance().getRequestQueue().cancelAll(LOOK_ORDER_MODEL);
        RequestManager.getInstance().getRequestQueue().cancelAll(SELECT_ORDER_REVIEW);
        RequestManager.getInstance().getRequestQueue().cancelAll(UPLOAD_IMG);
        RequestManager.getInstance().getRequestQueue().cancelAll(GETTAKE_RETURN_SETTING_MODEL);
        RequestManager.getInstance().getRequestQueue().cancelAll(SAVE_ORDER_REVIEW);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy means no response is delivered to views of a destroyed
        // activity.
        cancelAllRequest();
        super.onDestroy();
    }

}
