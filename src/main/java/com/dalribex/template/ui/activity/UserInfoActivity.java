/*
 * Shows the logged-in user's profile and lets them replace the avatar. Each onResume first fills
 * the screen from values saved in UserData, then asks /customer/findUser for fresh data, which
 * loadNetData writes back into UserData and the views. Changing the avatar is a chain: a photo
 * from camera or album arrives in onActivityResult, uploadImage sends it, and saveHeadImage then
 * saves the returned relative path on the account. Only after that save succeeds is the new
 * picture shown and stored locally, and the fields bitmap and uploadedPath carry it between these
 * steps.
 */
package com.dalribex.template.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.adapter.PhotoBaseAdapter;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.MemberUserInfoBean;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.bean.UploaderImageBean;
import com.dalribex.template.model.MemberManagermentModel;
import com.dalribex.template.model.SaveHeadImageModel;
import com.dalribex.template.model.UploadImageModel;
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
 * 个人信息：头像（拍照/相册上传后保存）、手机号、身份认证状态、保证金状态。
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, InterfaceLoadData {
    private ImageView back;
    private TextView topTitle;
    private RelativeLayout rlHead;
    private ImageView ivHead;
    private TextView tvMobile;
    private RelativeLayout rlIdentity;
    private TextView tvIdentityState;
    private RelativeLayout rlBond;
    private TextView tvBondState;
    /**
     * Last photo decoded in onActivityResult. It is put into ivHead only once the save step
     * succeeds.
     */
    private Bitmap bitmap;
    /**
     * 上传后返回的头像相对路径，保存成功后写入本地
     */
    private String uploadedPath;

    /**
     * Action ids passed to each model and matched in loadNetData to route its reply.
     */
    private static final int GET_USER_INFO = 65557;
    private static final int REQUEST_UPLOAD_IMG = 65558;
    private static final int SAVE_HEAD_IMG = 65559;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setToolBarVisible(View.GONE);
        bindView(null);
    }

    @Override
    public void bindView(View v) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.user_info_title));
        rlHead = (RelativeLayout) findViewById(R.id.rl_user_head);
        rlHead.setOnClickListener(this);
        ivHead = (ImageView) findViewById(R.id.iv_user_head);
        tvMobile = (TextView) findViewById(R.id.tv_user_mobile);
        rlIdentity = (RelativeLayout) findViewById(R.id.rl_user_identity);
        rlIdentity.setOnClickListener(this);
        tvIdentityState = (TextView) findViewById(R.id.tv_user_identity_state);
        rlBond = (RelativeLayout) findViewById(R.id.rl_user_bond);
        rlBond.setOnClickListener(this);
        tvBondState = (TextView) findViewById(R.id.tv_user_bond_state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once. The screen is also finished, so pressing back
        // does not return to it.
        if (UserData.getUserID().equals("-1")) {
            gotoActivity(LoginActivity.class);
            finish();
            return;
        }
        // Local values come first, then a server refresh. Running both on each resume also redraws
        // the states after returning from the identity or bond screens.
        showLocalInfo();
        getUserInfo();
    }

    /**
     * 先显示本地保存的信息，服务器返回后再刷新
     */
    private void showLocalInfo() {
        tvMobile.setText(maskMobile(UserData.getMobile()));
        showIdentityState(UserData.getPersonToken());
        showBondState(UserData.getMemberType());
        String pic = UserData.getUserPic();
        // The saved picture is the image base URL plus a relative path, so a value equal to the
        // bare base URL has no picture and is skipped.
        if (isNotEmpty(pic) && !pic.equals(AbstractApi.IMAGE_URL)) {
            loadHead(pic);
        }
    }

    private void getUserInfo() {
        if (!isNetworkAvailable(getApplicationContext())) {
            toast(R.string.comm_net_unavailable);
            return;
        }
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("id", UserData.getStrUserID());
        requestMap.put("token", MD5.getToken("/customer/findUser", requestMap));
        new MemberManagermentModel(this, requestMap, GET_USER_INFO);
    }

    /**
     * Masks only 11-character numbers: "13812345678" becomes "138****5678", keeping the first
     * three and last four. Other lengths are shown as they are, and null becomes an empty string.
     */
    private String maskMobile(String mobile) {
        if (mobile != null && mobile.length() == 11) {
            return mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
        }
        return mobile == null ? "" : mobile;
    }

    /**
     * 1 is approved, 2 rejected and 3 under review. Anything else, null included, shows as not
     * verified.
     */
    private void showIdentityState(String personToken) {
        if ("1".equals(personToken)) {
            tvIdentityState.setText("已认证");
        } else if ("2".equals(personToken)) {
            tvIdentityState.setText("认证驳回");
        } else if ("3".equals(personToken)) {
            tvIdentityState.setText("认证中");
        } else {
            tvIdentityState.setText("未认证");
        }
    }

    /**
     * 0 and 1 each map to a string resource, and every other value shows the refund-pending text.
     */
    private void showBondState(int memberType) {
        if (memberType == 0) {
            tvBondState.setText(R.string.text_unpay);
        } else if (memberType == 1) {
            tvBondState.setText(R.string.text_unpay_aready);
        } else {
            tvBondState.setText("退款申请中");
        }
    }

    private void loadHead(String url) {
        // The default head icon is used both while loading and on error, so a failed URL still
        // leaves an image in the view.
        Glide.with(this).load(url)
                .placeholder(R.drawable.icon_user_head_default)
                .error(R.drawable.icon_user_head_default)
                .into(ivHead);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == rlHead) {
            showDialog();
        } else if (v == rlIdentity) {
            gotoActivity(UserInfoTokenActivity.class);
        } else if (v == rlBond) {
            Intent intent = new Intent(this, BondActivity.class);
            // Member type is passed as a string extra, built by concatenating it with an empty
            // string.
            intent.putExtra("memberType", "" + UserData.getMemberType());
            // If a BondActivity is already in the task, CLEAR_TOP closes the activities above it
            // and brings it forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * 选择头像来源：0 拍照，1 相册，2 取消
     */
    private void showDialog() {
        DialogPlus dialog = DialogPlus.newDialog(this).setAdapter(new PhotoBaseAdapter(this))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // The dialog is dismissed in every branch. The picker started by UtilTools
                        // answers in onActivityResult.
                        switch (position) {
                            case 0:
                                UtilTools.getImageFromCamera(UserInfoActivity.this);
                                dialog.dismiss();
                                break;
                            case 1:
                                UtilTools.getImageFromAlbum(UserInfoActivity.this);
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
        // Cancelled or failed picks end here with no message.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        // 1 相册，2 拍照（与 UtilTools 的请求码一致）
        if (requestCode == 1) {
            // Album picks come back as a URI. The file path is read from the MediaStore DATA
            // column of the first row, and the cursor is closed whether or not a row was found.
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
        // A null bitmap means the file could not be decoded, and the upload is abandoned.
        bitmap = ImageUtils.getSmallBitmap(path);
        if (bitmap == null) {
            toast("获取照片失败，请重新尝试");
            return;
        }
        // The orientation read from the file is applied to the bitmap, so the rotated image is
        // both uploaded and later shown.
        int degree = ImageUtils.readPictureDegree(path);
        if (degree != 0) {
            bitmap = ImageUtils.rotateBitmap(bitmap, degree);
        }
        // The uploaded file is written from the decoded, rotated bitmap, not taken from the
        // original path.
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
        // This dialog stays open until loadNetData calls dismissDialog on the upload reply.
        showDialog(this, true, "正在上传头像...");
        UpLoaderParam param = new UpLoaderParam();
        param.setIsAes(false);
        param.put("Filedata", file);
        new UploadImageModel(this, param, REQUEST_UPLOAD_IMG);
    }

    /**
     * Second step of the avatar change: it sends the relative path returned by the upload, with
     * the user id, to /customer/saveHeadImg.
     */
    private void saveHeadImage(String relativePath) {
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);
        requestMap.put("id", UserData.getStrUserID());
        requestMap.put("Imgpath", relativePath);
        requestMap.put("token", MD5.getToken("/customer/saveHeadImg", requestMap));
        new SaveHeadImageModel(this, requestMap, SAVE_HEAD_IMG);
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        // Runs for every action id, so the upload dialog and the network dialogs all close on any
        // reply.
        dismissDialog();
        if (actionId == GET_USER_INFO) {
            MemberUserInfoBean bean = (MemberUserInfoBean) data;
            if (bean != null && "10000".equals(bean.getCode()) && bean.getData() != null) {
                MemberUserInfoBean.DataEntity entry = bean.getData();
                if (isNotEmpty(entry.getMobile())) {
                    tvMobile.setText(maskMobile(entry.getMobile()));
                }
                // Server values overwrite the locally saved ones, which showLocalInfo reads on the
                // next resume.
                UserData.saveIsCompany(entry.getIsCompany() + "");
                UserData.setMemberType(entry.getMemberType());
                UserData.setTokenPerson(entry.getIdentityApprove());
                UserData.saveBondAccount(entry.getAccount());
                // The identity text is redrawn from UserData just after setTokenPerson has stored
                // the server value.
                showIdentityState(UserData.getPersonToken());
                showBondState(entry.getMemberType());
                if (isNotEmpty(entry.getImgPath())) {
                    // The server returns a relative image path, so the base URL is prefixed here
                    // in the same way the saved picture is built.
                    loadHead(AbstractApi.IMAGE_URL + entry.getImgPath());
                }
            }
        } else if (actionId == REQUEST_UPLOAD_IMG) {
            UploaderImageBean bean = (UploaderImageBean) data;
            if (bean != null && TextUtils.equals(bean.getCode(), "10000") && bean.getData() != null
                    && isNotEmpty(bean.getData().getRelativePath())) {
                // Kept in a field so the SAVE_HEAD_IMG branch can build the stored URL from it
                // after the save succeeds.
                uploadedPath = bean.getData().getRelativePath();
                saveHeadImage(uploadedPath);
            } else {
                // Falls back to a generic error string when the reply is null or has no message.
                toast(bean != null && isNotEmpty(bean.getMessage()) ? bean.getMessage() : getString(R.string.prompt_http_error));
            }
        } else if (actionId == SAVE_HEAD_IMG) {
            StatusBean bean = (StatusBean) data;
            if (bean != null && "10000".equals(bean.getCode())) {
                // The full URL goes both to MyApplication and to UserData, so the next
                // showLocalInfo loads the new avatar.
                MyApplication.imagePath = AbstractApi.IMAGE_URL + uploadedPath;
                UserData.saveUserPic(AbstractApi.IMAGE_URL + uploadedPath);
                // Shows the local bitmap instead of reloading the image from the server.
                ivHead.setImageBitmap(bitmap);
                toast("头像修改成功");
            } else if (bean != null) {
                toast(String.valueOf(bean.getMessage()));
            }
        }
    }
}
