/*
 * Builds an invite screen that fetches the user's invite data from the server and shares an H5
 * invite link to a WeChat chat or to Moments through the WeChat SDK. bindView starts the request,
 * and loadNetData fills the invite texts and code and stores the result in mData. onClick checks
 * the network, the installed app and mData, then shares at once or first downloads the logo on a
 * worker thread. The worker compresses the logo into mThumbData and posts to mHandler, which runs
 * shareWeixin on the main thread. The downloaded thumbnail is cached for later clicks until
 * onDestroy clears it.
 */
package com.dalribex.template.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.InviteFriendsBean;
import com.dalribex.template.model.InviteFriendsModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.Config;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Acts as the click listener for both share buttons and as the callback that receives the invite
 * request's result.
 */
public class InviteFriendsActivity extends BaseActivity implements InterfaceLoadData, View.OnClickListener {
    public static final String TAG = InviteFriendsActivity.class.getSimpleName();

    /**
     * Message what used by the logo worker thread so handleMessage can tell its message apart.
     */
    private static final int WHAT_GET_IMG = 1;
    private ImageView back;

    private IWXAPI api;

    private TextView tvWeixin, tvPengyouquan, topTitle;
    private TextView inviteMsg0, inviteMsg1, inviteMsg2, tvCode;

    /**
     * Stays null until a response with code "10000" arrives, so onClick must check it before
     * sharing.
     */
    private InviteFriendsBean.DataBean mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        // Passing null is fine because bindView looks views up on the activity; it also starts the
        // network request.
        bindView(null);
        setToolBarVisible(View.GONE);
        api = WXAPIFactory.createWXAPI(this, Config.APP_ID);
    }

    @Override
    public void bindView(View v) {
        tvWeixin = (TextView) findViewById(R.id.tvWeixin);
        tvPengyouquan = (TextView) findViewById(R.id.tvPengyouquan);
        topTitle  = (TextView) findViewById(R.id.tv_title_top);

        inviteMsg0 = (TextView) findViewById(R.id.invite_code_msg0);
        inviteMsg1 = (TextView) findViewById(R.id.invite_code_msg1);
        inviteMsg2 = (TextView) findViewById(R.id.invite_code_msg2);
        tvCode = (TextView) findViewById(R.id.tvCode);

        tvWeixin.setOnClickListener(this);
        tvPengyouquan.setOnClickListener(this);
        topTitle.setText(R.string.invite_friends);

        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getShareMsg();
    }

    /**
     * The token is computed after customerId is put, so getToken receives the params with the
     * customer id already in them.
     */
    public void getShareMsg() {
        RequestMap params = new RequestMap();
        params.setShowNetDialog(this);

        params.put("customerId", UserData.getUserID());
        params.put("token", MD5.getToken("/customer/inviteFriends", params));
        // R.id.tvCode is only used as the request id, which loadNetData matches when the result
        // comes back.
        new InviteFriendsModel(this, params, R.id.tvCode);
    }

    @Override
    public void loadNetData(Object netData, int requestId) {
        if (requestId == R.id.tvCode) {
            // Closes the dialog that setShowNetDialog asked for, whatever the response holds.
            dismissDialog();

            InviteFriendsBean bean = (InviteFriendsBean) netData;
            // Any other code, or a null bean, leaves mData as it was and the views untouched.
            if (bean != null && bean.getCode().equals("10000")) {
                mData = bean.getData();
                String bonuesNum = "";
                if (mData != null) {
                    bonuesNum = mData.getContent();
                    // Content that is empty or the literal text "null" in any case hides both
                    // bonus lines instead of showing an empty or "null" amount.
                    if (!TextUtils.isEmpty(bonuesNum) && !"null".equals(bonuesNum.toLowerCase())) {
                        inviteMsg1.setVisibility(View.VISIBLE);
                        inviteMsg2.setVisibility(View.VISIBLE);
                    } else {
                        inviteMsg1.setVisibility(View.GONE);
                        inviteMsg2.setVisibility(View.GONE);
                    }

                    // Texts are still formatted when the lines are hidden, so the views never keep
                    // stale content.
                    inviteMsg1.setText(getResources().getString(R.string.invite_code_msg1, bonuesNum));
                    inviteMsg2.setText(getResources().getString(R.string.invite_code_msg2, bonuesNum));
                    tvCode.setText(mData.getInvocationCode());
                    Log.d(TAG, "loadNetData. logoImgUrl=" + mData.getInviteLogoImgUrl() + ", h5Url=" + mData.getH5Url());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run from cheapest to most specific; each failure shows a toast and stops before
        // any download starts.
        if (!isNetworkAvailable(getApplication())) {
            toast(R.string.toast_net_error);
            return;
        }

        if (!api.isWXAppInstalled()) {
            toast("未安装微信客户端");
            return;
        }

        if (mData == null || TextUtils.isEmpty(mData.getInvocationCode()) || TextUtils.isEmpty(mData.getH5Url())) {
            toast(R.string.prompt_param_error);
            return;
        }

        // With no logo path the share goes out at once with no thumbnail.
        if (TextUtils.isEmpty(mData.getInviteLogoImgUrl())) {
            shareWeixin(v.getId(), null);
            return;
        }

        // The server base URL and the relative logo path are joined with a single slash.
        final String inviteLogoImgUrl = Config.URL +"/"+ mData.getInviteLogoImgUrl();
        // A thumbnail from an earlier click is reused, so the logo is downloaded at most once
        // while the cache holds data.
        if (mThumbData != null && mThumbData.length > 0) {
            shareWeixin(v.getId(), mThumbData);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is obtained before the download so it is sent whether decoding
                // succeeds or fails; on failure mThumbData stays as it was and the share has no
                // thumbnail.
                Message msg = mHandler.obtainMessage(WHAT_GET_IMG);
                Bitmap thumb = null;
                InputStream in = null;
                try {
                    in = new URL(inviteLogoImgUrl).openStream();
                    thumb = BitmapFactory.decodeStream(in);
                    // Aims for a JPEG of at most 32768 bytes, stored in the shared field so the
                    // handler and later clicks can read it.
                    mThumbData=  bmpToByteArray(thumb, 32768, false);
                    msg.arg1 = 1;
                } catch (Exception e) {
                    Log.d(TAG, "load icon fail. " + inviteLogoImgUrl);
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // 释放Bitmap
                    if (null != thumb) {
                        try {
                            thumb.recycle();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                // The clicked view's id travels in arg2 so shareWeixin can pick the chat or
                // Moments scene back on the main thread.
                msg.arg2 = v.getId();
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Any view id other than the two share buttons logs and returns without sending.
     */
    private void shareWeixin(int viewId, byte[] thumbData) {
        int mTargetScene;
        if (viewId == R.id.tvWeixin) {
            Log.d(TAG, "onClick. R.id.ivWeixin");
            mTargetScene = SendMessageToWX.Req.WXSceneSession;  // 好友
        } else if (viewId == R.id.tvPengyouquan) {
            Log.d(TAG, "onClick. R.id.ivPengyouquan");
            mTargetScene = SendMessageToWX.Req.WXSceneTimeline;   // 朋友圈
        } else {
            Log.d(TAG, "onClick. else");
            return;
        }

        String title = mData.getInviteTitle();
        String friendContent = mData.getInviteContent();
        String content = friendContent;
        String h5Url = mData.getH5Url();

        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        localWXWebpageObject.webpageUrl = h5Url;

        WXMediaMessage wxMediaMessage = new WXMediaMessage(localWXWebpageObject);

        wxMediaMessage.title = title;
        wxMediaMessage.description = content;
        wxMediaMessage.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Adding the current time in milliseconds makes each transaction id differ from the last.
        req.transaction = buildTransaction("webpage");
        req.message = wxMediaMessage;
        req.scene = mTargetScene;
        api.sendReq(req);
    }


    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static final int THUMB_SIZE = 150;

    /**
     * Returns null when bmp is null or when scaling or compressing throws; the scaled copy is
     * always recycled, and bmp only when needRecycle is true.
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final int maxLength, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }

        byte[] retData = null;
        Bitmap scaleBitmap = null;
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();

            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int newWidth = THUMB_SIZE;
            // Height keeps the aspect ratio at a fixed width of 150; a 600x400 logo becomes
            // 150x100.
            int newHeight = h * THUMB_SIZE / w;
            Log.d(TAG, "bmpToByteArray newWidth=" + newWidth + ", newHeight=" + newHeight);
            scaleBitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);

            int quality = 90;
            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;

            // Starting at 90 and stepping down by 10, the loop can try 80, 70 and so on down to
            // 20, stopping earlier once the output fits maxLength; the last attempt is returned
            // even if it is still too large.
            while (output.toByteArray().length > maxLength && quality != 10) {
                output.reset();
                scaleBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                quality -= 10;
            }

            retData = output.toByteArray();
            Log.d(TAG, "bmpToByteArray bmp size: " + retData.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (needRecycle && bmp != null) {
                try {
                    bmp.recycle();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if (scaleBitmap != null) {
                try {
                    scaleBitmap.recycle();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return retData;
    }

    /**
     * Written by the download thread and read on the main thread through mHandler and later
     * clicks.
     */
    public byte[] mThumbData;

    /**
     * Created with no looper argument, it binds to the thread that builds the activity, so
     * shareWeixin runs on the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_GET_IMG:
                    shareWeixin(msg.arg2, mThumbData);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cached thumbnail so its bytes are not kept past the activity.
        mThumbData = null;
    }
}
