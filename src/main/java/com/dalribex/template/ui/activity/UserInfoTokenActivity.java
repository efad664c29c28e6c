/*
 * Shows identity verification for the logged-in user and, unless it is approved or under review,
 * lets them enter a name and ID number and attach an ID card and a driver licence photo. onCreate
 * draws the locally saved state, then loads saved details from /customer/identityMessage into the
 * fields, image paths and state. Each photo tap records its slot, and the picked image goes
 * through onActivityResult and uploadImage, whose reply stores the returned relative path for that
 * slot. submit sends both paths with the text fields, and the editable flag set by showState gates
 * taps, input and the submit button.
 */
package com.dalribex.template.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalribex.template.R;
import com.dalribex.template.adapter.PhotoBaseAdapter;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.bean.UploaderImageBean;
import com.dalribex.template.bean.UserTokenInfoBean;
import com.dalribex.template.model.UpdateIdentityModel;
import com.dalribex.template.model.UploadImageModel;
import com.dalribex.template.model.UserTokenInfoModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.UploadXMUtil;
import com.dalribex.template.utils.UtilTools;
import com.zalleria.library.utils.ImageUtils;
import com.zalleria.library.view.dialogplus.DialogPlus;
import com.zalleria.library.view.dialogplus.OnItemClickListener;

import commonlibrary.ApiRequest.AbstractApi;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.utils.ImageUtil;
import commonlibrary.volley.RequestMap;
import commonlibrary.volley.UpLoaderParam;

import java.io.File;

/**
 * 身份认证：读取认证信息（/customer/identityMessage），未认证或被驳回时可填写姓名、身份证号，
 * 上传身份证和驾驶证照片后提交（/customer/updateIdentityMessage），提交后等待审核。
 */
public class UserInfoTokenActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {
    private ImageView back;
    private TextView topTitle;
    private TextView tvTokenState;
    private EditText etName;
    private EditText etIdCardNo;
    private ImageView ivIdCard;
    private ImageView ivDriverLicense;
    private Button btnSubmit;

    /**
     * Action ids passed to each model and matched in loadNetData to route its reply.
     */
    private static final int GET_TOKEN_INFO = 65560;
    private static final int REQUEST_UPLOAD_IMG = 65561;
    private static final int SUBMIT_TOKEN_INFO = 65562;

    /**
     * 正在选择的照片：1 身份证，2 驾驶证
     */
    private int photoSlot = 0;
    /**
     * 上传中的照片对应的位置
     */
    private int uploadingSlot = 0;
    /**
     * Last decoded photo, shown in the slot's image view when its upload succeeds.
     */
    private Bitmap bitmap;
    /**
     * Relative photo paths, filled either from the server's saved details or from a successful
     * upload. submit needs both to be non-empty.
     */
    private String idCardImg;
    private String driverLicenseImg;
    /**
     * Starts as true and is set by showState. It enables the two text fields, shows the submit
     * button and lets photo taps open the picker.
     */
    private boolean editable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_token);
        setToolBarVisible(View.GONE);
        bindView(null);
        // bindView runs before this check, so the views and local state are set up even when the
        // screen redirects straight to login.
        if (UserData.getUserID().equals("-1")) {
            gotoActivity(LoginActivity.class);
            finish();
            return;
        }
        getTokenInfo();
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.user_token_title));
        tvTokenState = (TextView) findViewById(R.id.tv_token_state);
        etName = (EditText) findViewById(R.id.et_token_name);
        etIdCardNo = (EditText) findViewById(R.id.et_token_id_card_no);
        ivIdCard = (ImageView) findViewById(R.id.iv_token_id_card);
        ivIdCard.setOnClickListener(this);
        ivDriverLicense = (ImageView) findViewById(R.id.iv_token_driver_license);
        ivDriverLicense.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btn_token_submit);
        btnSubmit.setOnClickListener(this);
        // Draws the locally saved state first, so the form is locked or open before the server
        // reply arrives.
        showState(UserData.getPersonToken());
    }

    private void getTokenInfo() {
        if (!isNetworkAvailable(getApplicationContext())) {
            toast(R.string.comm_net_unavailable);
            return;
        }
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("id", UserData.getStrUserID());
        requestMap.put("token", MD5.getToken("/customer/identityMessage", requestMap));
        new UserTokenInfoModel(this, requestMap, GET_TOKEN_INFO);
    }

    /**
     * 0 未认证、2 认证驳回可以填写提交；1 已认证、3 认证中只显示
     */
    private void showState(String state) {
        // Unknown values, null included, fall into the last branch and leave the form editable.
        if ("1".equals(state)) {
            tvTokenState.setText("已认证");
            tvTokenState.setTextColor(Color.parseColor("#1ABE86"));
            editable = false;
        } else if ("3".equals(state)) {
            tvTokenState.setText("认证中，请耐心等待审核");
            tvTokenState.setTextColor(Color.parseColor("#1ABE86"));
            editable = false;
        } else if ("2".equals(state)) {
            tvTokenState.setText("认证驳回，请重新提交认证资料");
            tvTokenState.setTextColor(Color.parseColor("#F25C5C"));
            editable = true;
        } else {
            tvTokenState.setText("未认证，请提交认证资料");
            tvTokenState.setTextColor(Color.parseColor("#494a5b"));
            editable = true;
        }
        // Photo views stay enabled, and onClick checks editable itself before opening the picker.
        etName.setEnabled(editable);
        etIdCardNo.setEnabled(editable);
        btnSubmit.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == ivIdCard) {
            if (editable) {
                // The slot is recorded before the picker opens, because onActivityResult cannot
                // tell which image view was tapped.
                photoSlot = 1;
                showDialog();
            }
        } else if (v == ivDriverLicense) {
            if (editable) {
                photoSlot = 2;
                showDialog();
            }
        } else if (v == btnSubmit) {
            submit();
        }
    }

    private void submit() {
        // Both inputs are trimmed, so spaces around the name or number are not counted.
        String name = etName.getText().toString().trim();
        String idCardNo = etIdCardNo.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast("请输入真实姓名");
            return;
        }
        // matches needs the whole string to fit: 15 digits, or 17 digits plus a final digit or
        // X/x. "12345678901234567X" passes, while 16 digits or a letter anywhere else fails.
        if (!idCardNo.matches("\\d{15}|\\d{17}[0-9Xx]")) {
            toast("请输入正确的身份证号");
            return;
        }
        // The paths may come from the server's saved details, so a resubmission can pass this
        // check without new uploads.
        if (TextUtils.isEmpty(idCardImg)) {
            toast("请上传身份证照片");
            return;
        }
        if (TextUtils.isEmpty(driverLicenseImg)) {
            toast("请上传驾驶证照片");
            return;
        }
        if (!isNetworkAvailable(getApplicationContext())) {
            toast(R.string.comm_net_unavailable);
            return;
        }
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("id", UserData.getStrUserID());
        requestMap.put("name", name);
        // Uppercasing turns a trailing x into X, so both forms the pattern allows are sent the
        // same way.
        requestMap.put("idCardNo", idCardNo.toUpperCase());
        requestMap.put("idCardImg", idCardImg);
        requestMap.put("driverLicenseImg", driverLicenseImg);
        // Put after the other fields, so the map given to getToken already holds them.
        requestMap.put("token", MD5.getToken("/customer/updateIdentityMessage", requestMap));
        new UpdateIdentityModel(this, requestMap, SUBMIT_TOKEN_INFO);
    }

    /**
     * 选择照片来源：0 拍照，1 相册，2 取消
     */
    private void showDialog() {
        DialogPlus dialog = DialogPlus.newDialog(this).setAdapter(new PhotoBaseAdapter(this))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // Every branch dismisses the dialog, and the picker started by UtilTools
                        // answers in onActivityResult.
                        switch (position) {
                            case 0:
                                UtilTools.getImageFromCamera(UserInfoTokenActivity.this);
                                dialog.dismiss();
                                break;
                            case 1:
                                UtilTools.getImageFromAlbum(UserInfoTokenActivity.this);
                                dialog.dismiss();
                                break;
                            default:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).setExpanded(false).create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the slot's stored path unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        // 1 相册，2 拍照（与 UtilTools 的请求码一致）
        if (requestCode == 1) {
            // Album picks come back as a URI. The path is read from the MediaStore DATA column of
            // the first row, and the cursor is closed whether or not a row was found.
            Uri uri = UploadXMUtil.geturi(data, this);
            if (uri != null) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();
                }
            }
        } else if (requestCode == 2) {
            // The camera result is read from the temp photo path rather than from the intent.
            path = ImageUtil.getTempPhotoPath();
        } else {
            return;
        }
        if (!isNotEmpty(path)) {
            toast("获取照片失败，请重新尝试");
            return;
        }
        // A null bitmap ends the flow before any upload, so the slot keeps its previous path.
        bitmap = ImageUtils.getSmallBitmap(path);
        if (bitmap == null) {
            toast("获取照片失败，请重新尝试");
            return;
        }
        // The orientation read from the file is applied, so the rotated image is the one uploaded
        // and shown.
        int degree = ImageUtils.readPictureDegree(path);
        if (degree != 0) {
            bitmap = ImageUtils.rotateBitmap(bitmap, degree);
        }
        File photoFile = ImageUtils.bitmap2File(bitmap);
        if (photoFile != null && photoFile.exists()) {
            uploadImage(photoFile);
        } else {
            toast("获取照片失败，请重新尝试");
        }
    }

    private void uploadImage(File file) {
        if (!isNetworkAvailable(getApplicationContext())) {
            toast(R.string.comm_net_unavailable);
            return;
        }
        // Copies the slot when the upload starts, so the reply is filed under its own image even
        // if another tap changes photoSlot in the meantime.
        uploadingSlot = photoSlot;
        showDialog(this, true, "正在上传图片...");
        UpLoaderParam param = new UpLoaderParam();
        param.setIsAes(false);
        param.put("Filedata", file);
        new UploadImageModel(this, param, REQUEST_UPLOAD_IMG);
    }

    private void loadImage(String relativePath, ImageView imageView) {
        // Empty or null paths are skipped, leaving whatever the view already shows.
        if (isNotEmpty(relativePath)) {
            Glide.with(this).load(AbstractApi.IMAGE_URL + relativePath)
                    .placeholder(R.drawable.icon_token_photo_add)
                    .error(R.drawable.icon_token_photo_add)
                    .into(imageView);
        }
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        // Called first for every action id, closing both the upload dialog and the network
        // dialogs.
        dismissDialog();
        if (actionId == GET_TOKEN_INFO) {
            UserTokenInfoBean bean = (UserTokenInfoBean) data;
            if (bean != null && "10000".equals(bean.getCode()) && bean.getData() != null) {
                UserTokenInfoBean.DataBean info = bean.getData();
                if (isNotEmpty(info.getName())) {
                    etName.setText(info.getName());
                }
                if (isNotEmpty(info.getIdCardNo())) {
                    etIdCardNo.setText(info.getIdCardNo());
                }
                // Copied even when null or empty, in which case submit asks for that photo to be
                // uploaded.
                idCardImg = info.getIdCardImg();
                driverLicenseImg = info.getDriverLicenseImg();
                loadImage(idCardImg, ivIdCard);
                loadImage(driverLicenseImg, ivDriverLicense);
                // The state is only stored and redrawn when the server includes it. Otherwise the
                // local state drawn in bindView stays.
                if (info.getIdentityApprove() != null) {
                    UserData.setTokenPerson(info.getIdentityApprove());
                    showState(info.getIdentityApprove());
                }
            } else if (bean != null && isNotEmpty(bean.getMessage())) {
                toast(bean.getMessage());
            }
        } else if (actionId == REQUEST_UPLOAD_IMG) {
            UploaderImageBean bean = (UploaderImageBean) data;
            if (bean != null && TextUtils.equals(bean.getCode(), "10000") && bean.getData() != null
                    && isNotEmpty(bean.getData().getRelativePath())) {
                String relativePath = bean.getData().getRelativePath();
                // A slot other than 1 or 2 stores nothing, so the returned path is not kept.
                if (uploadingSlot == 1) {
                    idCardImg = relativePath;
                    // Shows the local bitmap rather than reloading the uploaded copy.
                    ivIdCard.setImageBitmap(bitmap);
                } else if (uploadingSlot == 2) {
                    driverLicenseImg = relativePath;
                    ivDriverLicense.setImageBitmap(bitmap);
                }
            } else {
                // Falls back to a generic error string when the reply is null or has no message.
                toast(bean != null && isNotEmpty(bean.getMessage()) ? bean.getMessage() : getString(R.string.prompt_http_error));
            }
        } else if (actionId == SUBMIT_TOKEN_INFO) {
            StatusBean bean = (StatusBean) data;
            if (bean != null && "10000".equals(bean.getCode())) {
                // 提交后进入审核，审核结果以服务器为准
                UserData.setTokenPerson("3");
                toast("提交成功，请耐心等待审核");
                // After closing, UserData holds state 3 until a later identityMessage reply stores
                // the server's value.
                finish();
            } else if (bean != null) {
                toast(String.valueOf(bean.getMessage()));
            }
        }
    }
}
