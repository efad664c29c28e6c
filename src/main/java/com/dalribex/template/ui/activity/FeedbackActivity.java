/*
 * Collects written feedback for one order, with optional photos that are uploaded before the
 * feedback is submitted. A photo picked in onActivityResult is scaled, rotated and written to a
 * file, and uploadImage sends it. Each successful upload response in loadNetData adds the image to
 * the grid adapter and stores its relative path in carBean. On submit, feedbackModel serializes
 * carBean to JSON and sends it with the text, the order ID and a signed token. Upload progress
 * goes from onLoading through a worker thread and transData to the main-thread handler, which
 * drives the progress dialog.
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.adapter.MaintainCarAdapter;
import com.dalribex.template.adapter.PhotoBaseAdapter;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.CarBean;
import com.dalribex.template.bean.CarBitmapBean;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.bean.UploaderImageBean;
import com.dalribex.template.model.CustomerFeedModel;
import com.dalribex.template.model.UploadImageModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.UploadXMUtil;
import com.dalribex.template.utils.UtilTools;
import com.dalribex.template.widget.MyGridView;
import com.zalleria.library.utils.GsonUtil;
import com.zalleria.library.utils.ImageUtils;
import com.zalleria.library.view.dialogplus.DialogPlus;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.utils.ImageUtil;
import commonlibrary.volley.RequestMap;
import commonlibrary.volley.Response;
import commonlibrary.volley.UpLoaderParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData, Response.LoadingListener, AdapterView.OnItemClickListener {
    private static final String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Character limit shown in the counter hint and in the "n/300" counter text.
     */
    private static final int MAX = 300;
    private TextView topTitle;
    private ImageView back;
    private EditText etFeedback;
    private MyGridView imgView;
    private TextView tvCount;
    private TextView tvSubmit;
    private Bitmap bitmap;
    private MaintainCarAdapter adapter;
    private static final int WHAT_UPDATE = 1;
    private static final int WHAT_UPDATE_CANCEL = 2;
    private String photoPath = "";
    private boolean uploadFinish = false;
    /**
     * Computed once when the class loads. The two request IDs are offsets from it, so loadNetData
     * can tell the feedback response from an upload response by actionId.
     */
    private static final int BASE_ACTION_ID = CommonUtil.getTimeForActionId();
    private static final int REQUEST_FEEDBACK = BASE_ACTION_ID + 1;
    private static final int REQUEST_UPLOAD_IMG = BASE_ACTION_ID + 2;
    /**
     * 上传的图片实体
     */
    private List<CarBitmapBean> carBitmapBeanList = new ArrayList<>();
    /**
     * 图片组成的json
     */
    private CarBean carBean = new CarBean();
    /**
     * Number of successful uploads. It is incremented before carBean.setPic, so the first image
     * goes to slot 1, the second to slot 2, and so on.
     */
    private int clickTime = 0;
    private String userId;
    private String orderId;
    private ProgressDialog pd;
    /**
     * Created on the activity's thread without a Looper argument, so handleMessage runs on the
     * main thread. That is why the worker threads started in onLoading post here instead of
     * touching pd. pd must already be set by uploadImage before any message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_UPDATE:
                    // Unboxes the Integer that transData stored in obj.
                    int progress = (int) msg.obj;
                    pd.setProgress(progress);
                    break;
                case WHAT_UPDATE_CANCEL:
                    pd.dismiss();
                    break;
            }
        }

        ;
    };

    /**
     * 反馈受理
     *
     * @param orderId
     */
    public static void skipToActivity(Activity context, String orderId) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("orderid", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setToolBarVisible(View.GONE);
        // Requires the launching intent to carry extras, as skipToActivity does. Otherwise
        // getExtras() returns null here.
        orderId = (String) getIntent().getExtras().get("orderid");
        bindView();
    }

    @Override
    public void bindView() {
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(R.string.menu_feedback);
        back = (ImageView) findViewById(R.id.iv_back);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        imgView = (MyGridView) findViewById(R.id.imgView);
        etFeedback = (EditText) findViewById(R.id.etFeedback);
        back.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        adapter = new MaintainCarAdapter(this);
        imgView.setAdapter(adapter);
        imgView.setOnItemClickListener(this);
        etFeedback.addTextChangedListener(textWatcher);
        // The hint uses the same minimum of 10 that onClick enforces, and the counter uses MAX.
        etFeedback.setHint(getResources().getString(R.string.please_enter_more_than, 10));
        tvCount.setText(getResources().getString(R.string.can_enter_at_most, MAX));
        // On ACTION_MOVE the parent is told not to intercept touches, so a drag scrolls the text
        // inside the field instead of the surrounding layout. The listener then returns whatever
        // the activity's onTouchEvent returns.
        etFeedback.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    etFeedback.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return onTouchEvent(event);
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field instead of s. Empty text shows the limit hint and a gray button.
            // Otherwise it shows the length, e.g. 25 characters gives "25/300", and a main-color
            // button. The color is only visual: onClick checks the text again.
            String content = etFeedback.getText().toString();
            if (TextUtils.isEmpty(content)) {
                tvCount.setText(getResources().getString(R.string.can_enter_at_most, MAX));
                tvSubmit.setBackgroundColor(getResources().getColor(R.color.btn_gray));
            } else {
                tvCount.setText(content.length() + "/" + 300);
                tvSubmit.setBackgroundColor(getResources().getColor(R.color.main_color));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Checks the network first, then the login state: a user ID of "-1" sends the user to
     * LoginActivity instead of sending the request.
     */
    private void feedbackModel(boolean isShowDialog) {
        if (!isNetworkAvailable(FeedbackActivity.this.getApplication())) {
            toast(R.string.toast_net_error);
        } else if (!UserData.getUserID().equals("-1")) {
            RequestMap requestMap = new RequestMap();
            if (isShowDialog) { //弹出对话框的时候才判断网络是否可用
                if (!isNetworkAvailable(getApplicationContext())) {
                    toast(R.string.comm_net_unavailable);
                    return;
                }
                // The network dialog is attached to the request only when the caller asks for it.
                // onClick always passes true.
                requestMap.setShowNetDialog(this);
            }
            // Without an order ID nothing is sent and no message is shown.
            if (isNotEmpty(orderId)) {
                requestMap.put("orderId", orderId);
            } else {
                return;
            }
            requestMap.put("type", "1");
            requestMap.put("customerId", UserData.getUserID());
            requestMap.put("customerFeed", etFeedback.getText().toString());
            String feedImgs;
            // The images are sent as JSON only when getPic1 is non-empty. Otherwise feedImgs is an
            // empty string.
            if (!TextUtils.isEmpty(carBean.getPic1())) {
                feedImgs = GsonUtil.toJson(carBean);
            } else {
                feedImgs = "";
            }
            requestMap.put("feedImgs", feedImgs);
            // The token is computed from the endpoint path and the map as filled so far. It is
            // therefore put last, after every other parameter.
            String token = MD5.getToken("/customerFaultFeed/appearCustomerFaultFeed", requestMap);
            requestMap.put("token", token);
            // The model sends the request, and its result comes back through loadNetData with
            // REQUEST_FEEDBACK.
            new CustomerFeedModel(FeedbackActivity.this, requestMap, REQUEST_FEEDBACK);
        } else {
            gotoActivity(LoginActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tvSubmit) {
            // Writing the trimmed text back also fires the TextWatcher, so the counter matches
            // what will be sent. Text that is empty after trimming does nothing and shows no
            // toast. Exactly 10 characters is rejected; 11 is accepted.
            etFeedback.setText(etFeedback.getText().toString().trim());
            if (!TextUtils.isEmpty(etFeedback.getText().toString())) {
                if (etFeedback.getText().toString().length() <= 10) {
                    toast(getResources().getString(R.string.please_enter_more_than, 10));
                } else {
                    feedbackModel(true);
                }
            }
        }
    }

    @Override
    public void loadNetData(Object o, int actionId) {
        // Code "10000" counts as success: the server message is shown and the activity closes. Any
        // other code shows the message and keeps the form open.
        if (actionId == REQUEST_FEEDBACK) {
            StatusBean statusBean = (StatusBean) o;
            if ("10000".equals(statusBean.getCode())) {
                toast(statusBean.getMessage());
                finish();
            } else {
                toast(statusBean.getMessage());
            }
        } else if (actionId == REQUEST_UPLOAD_IMG) {
            // Success needs code "10000", a data entry and a non-empty relative path. Any other
            // outcome falls through to the toast below, which shows the server message or a
            // generic HTTP error.
            UploaderImageBean uploaderImageBean = (UploaderImageBean) o;
            if (TextUtils.equals(uploaderImageBean.getCode(), "10000")) {
                UploaderImageBean.DataEntity item = uploaderImageBean.getData();
                if (item != null && isNotEmpty(item.getRelativePath())) {
                    clickTime++;
                    CarBitmapBean bitmapBean = new CarBitmapBean();
                    bitmapBean.setImgUrl(item.getRelativePath());
                    // Pairs the path with whatever bitmap onActivityResult last stored in the
                    // field.
                    bitmapBean.setImgBit(bitmap);
                    carBitmapBeanList.add(bitmapBean);
                    // The adapter receives the whole accumulated list each time, not just the new
                    // item.
                    adapter.setImgs(carBitmapBeanList);
                    carBean.setPic(item.getRelativePath(), clickTime);
                    // Returning here skips the error toast below.
                    return;
                }
            }
            if (!TextUtils.isEmpty(uploaderImageBean.getMessage())) {
                toast(uploaderImageBean.getMessage());
            } else {
                toast(R.string.prompt_http_error);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only an item whose image URL is empty starts a new capture. Tapping an item that already
        // has a URL does nothing.
        CarBitmapBean carBitmapBean = (CarBitmapBean) adapter.getItem(position);
        if (carBitmapBean != null) {
            String url = carBitmapBean.getImgUrl();
            if (TextUtils.isEmpty(url)) {
                loadPhoto();
            }
        }
    }

    /**
     * Checks the network before opening the camera, because the picture is uploaded as soon as it
     * returns.
     */
    public void loadPhoto() {
        if (!isNetworkAvailable(getApplicationContext())) {
            toast(R.string.comm_net_unavailable);
        } else {
            UtilTools.getImageFromCamera(this);
        }
    }

    /**
     * In the chooser, position 0 starts camera capture, 1 opens the album, and 2 only closes the
     * dialog. Positions 0 and 1 also close it after starting their picker.
     */
    private void showDialog() {
        DialogPlus dialog = DialogPlus.newDialog(this).setAdapter(new PhotoBaseAdapter(this))
                .setOnItemClickListener(new com.zalleria.library.view.dialogplus.OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        switch (position) {
                            case 0:
                                UtilTools.getImageFromCamera(FeedbackActivity.this);
                                dialog.dismiss();
                                break;
                            case 1:
                                UtilTools.getImageFromAlbum(FeedbackActivity.this);
                                dialog.dismiss();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).setExpanded(false)
                .create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1 returns a content URI. UploadXMUtil.geturi resolves it, and
            // MediaStore's DATA column gives the file path.
            if (requestCode == 1) {
                data.getData();
                Uri uri = UploadXMUtil.geturi(data, FeedbackActivity.this);
                if (uri != null) {
                    int sdkVersion = Integer.valueOf(Build.VERSION.SDK);  //得到系统的sdk版本号
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // The cursor's first row holds the path. If the query finds no row, the path
                    // is null and the failure toast is shown.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
                    if (isNotEmpty(path)) {
                        // The image is scaled down, rotated by the angle readPictureDegree returns
                        // when that angle is non-zero, then written to a file and uploaded.
                        bitmap = ImageUtils.getSmallBitmap(path);
                        int degree = ImageUtils.readPictureDegree(path);
                        if (degree != 0) {
                            bitmap = ImageUtils.rotateBitmap(bitmap, degree);
                        }
                        if (bitmap == null) {
                            toast("获取照片失败，请重新尝试");
                        } else {
                            File photoFile = ImageUtils.bitmap2File(bitmap);
                            if (photoFile.exists()) {
                                uploadImage(photoFile);
                            }
                        }
                    } else {
                        toast("获取照片失败，请重新尝试");
                    }
                }
            } else if (requestCode == 2) {
                // Request code 2 reads the image from the fixed temporary path given by
                // ImageUtil.getTempPhotoPath, not from the intent.
                String imagePhoto = ImageUtil.getTempPhotoPath();
                bitmap = ImageUtils.getSmallBitmap(imagePhoto); //压缩图片
                int degree = ImageUtils.readPictureDegree(imagePhoto);
                if (bitmap != null) {
                    if (degree != 0) {
                        bitmap = ImageUtils.rotateBitmap(bitmap, degree);
                    }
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
        }
    }


    /**
     * Creates a new cancelable horizontal dialog with a range of 0–100 on every upload and
     * replaces pd. The file goes in the "Filedata" field without AES. The response arrives in
     * loadNetData as REQUEST_UPLOAD_IMG, and progress arrives in onLoading.
     */
    private void uploadImage(File file) {
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在上传图片...");
        pd.setProgress(0);
        pd.setMax(100);
        pd.setCancelable(true);
        pd.show();
        UpLoaderParam requestMap = new UpLoaderParam();
        requestMap.setLoadingListener(FeedbackActivity.this);
        requestMap.setIsAes(false);
        requestMap.put("Filedata", file);
        new UploadImageModel(this, requestMap, REQUEST_UPLOAD_IMG);
    }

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
                int progres = (int) (current * 100 / count);
                transData(progres, handler);
            }
        }.start();
    }


    /**
     * A value of 100 dismisses the dialog, 1–99 updates the bar, and 0 or a negative value sends
     * nothing. For example, 25 becomes a WHAT_UPDATE message with obj 25. Messages are sent to the
     * handler passed in, so the caller chooses the thread that handles them.
     */
    public void transData(int progres, Handler handler) {
        if (progres == 100) {
            Message message = Message.obtain();
            message.obj = progres;
            message.what = WHAT_UPDATE_CANCEL;
            handler.sendMessage(message);
        } else if (progres > 0) {
            Message message = Message.obtain();
            message.obj = progres;
            message.what = WHAT_UPDATE;
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
