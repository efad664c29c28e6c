/*
 * Launch screen that shows ads passed in the intent and then moves to MainActivity2. onCreate
 * stores the current version code in ShareData, reads the ad list and calls showAD. When there are
 * ads with image paths, the banner loads them, and the first load result, success or failure,
 * starts a one-second countdown. The countdown starts at once when there are no ads or no usable
 * paths. The countdown runs on a Timer thread that posts to the Handler h, and it ends in
 * goToMain. The skip button and a banner tap also leave, and haveStartedMainActivity keeps
 * MainActivity2 from being started twice.
 */
package com.dalribex.template.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.AdveriseBean;
import com.dalribex.template.utils.CommonUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalleria.library.Config;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.tools.sharedata.ShareData;
import com.zalleria.library.utils.AppManager;
import com.zalleria.library.utils.DeviceUtils;
import com.zalleria.library.view.gallery.BannerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity implements View.OnClickListener, BannerLayout.OnBannerItemClickListener {

    private LinearLayout mLlContainer;
    private ViewPager mViewPager;
    private TextView mSkipTv;

    private List<ImageView> listImage;
    private List<String> listStr;
    public static final String TAG = StartActivity.class.getSimpleName();
    /**
     * Shared by goToMain and onItemClick, so whichever runs first starts MainActivity2 and the
     * other skips it.
     */
    private boolean haveStartedMainActivity = false;
    /**
     * Set only after the system settings screen is opened from createDialogToSettingNetWork.
     */
    public boolean canRetry;
    RelativeLayout oneSplash; //闪屏图片
    LinearLayout llImageShaps;
    BannerLayout banner;
    public List<AdveriseBean.DataBean.ListBean> list;


    /**
     * Shared by both image listeners so that only the first load result, from any image, starts
     * the countdown.
     */
    boolean isFirstLoading = true;

    @Override
    public void bindView(View v) {
        oneSplash = (RelativeLayout) findViewById(R.id.one_splash);
        llImageShaps = (LinearLayout) findViewById(R.id.ll_image_shaps);
        banner = (BannerLayout) findViewById(R.id.banner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_start);
        bindView(null);
        initview();
        ShareData.init(StartActivity.this);//初始化sharedata
        // ShareData.init must come before this write. The key "spi_first_open" receives the
        // current version code.
        ShareData.setShareIntData("spi_first_open", DeviceUtils.getCurrentAppVersionCode(StartActivity.this));
        setToolBarVisible(View.GONE);

        // Unchecked cast of the intent extra; it is null when the extra is missing, which showAD
        // treats as having no ads.
        list = (List<AdveriseBean.DataBean.ListBean>) getIntent().getSerializableExtra("AdveriseBean");
        showAD();
        banner.setOnBannerItemClickListener(this);
    }


    private void showAD() {
        listStr = new ArrayList<>();
        listImage = new ArrayList<>();

        if (list != null && list.size() > 0) { // 有广告
            oneSplash.setVisibility(View.GONE);
            banner.setVisibility(View.VISIBLE);
            // Ads with an empty image path are left out of listStr, so listStr can be shorter than
            // list; banner positions are mapped back in adIndexForBanner.
            for (int i = 0, len = list.size(); i < len; i++) {
                AdveriseBean.DataBean.ListBean obj = list.get(i);
                String imagePath = obj.getImagesPath();
                Log.d(TAG, imagePath + ",   " + obj.getImglink());
                if (isNotEmpty(imagePath)) {
                    listStr.add(imagePath);
                }
                ImageView iv = new ImageView(this);
                listImage.add(iv);
            }

            banner.setOnImageLisnter(new BannerLayout.OnImageListener() {
                @Override
                public void onSetImage(String path1, final ImageView iv, int defaultImage) {
                    // The single-ad and multi-ad branches register listeners with the same
                    // behavior.
                    if (list.size() == 1) {
                        CommonUtil.loadNetImageOptionListener(path1, iv, CommonUtil.OPTIONS_DEAFAULT, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // A failed image also starts the countdown, so a broken ad cannot
                                // keep the user on this screen.
                                if (isFirstLoading) {
                                    handlerGoMain();
                                    isFirstLoading = false;
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (isFirstLoading) {
                                    handlerGoMain();
                                    isFirstLoading = false;
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });

                    } else {
                        CommonUtil.loadNetImageOptionListener(path1, iv, CommonUtil.OPTIONS_DEAFAULT, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (isFirstLoading) {
                                    handlerGoMain();
                                    isFirstLoading = false;
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (isFirstLoading) {
                                    handlerGoMain();
                                    isFirstLoading = false;
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    }
                }
            });

            banner.setViewUrls(listStr);
            // When every ad lacks a path, the countdown starts here instead of waiting for an
            // image result.
            if (listStr.isEmpty()) {
                handlerGoMain();
            }
        } else { // 无广告
            // No ads: both the splash and the banner are hidden, and the countdown starts
            // immediately.
            oneSplash.setVisibility(View.GONE);
            banner.setVisibility(View.GONE);
            handlerGoMain();
        }
    }


    public void initview() {
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpage);
        mSkipTv = (TextView) findViewById(R.id.btn_close);
        mLlContainer = (LinearLayout) findViewById(R.id.ll_image_shaps);
        mSkipTv.setOnClickListener(this);
    }


    Timer timer;
    int time = 5;
    /**
     * The Handler is created with the activity on the main thread, so handleMessage can update
     * mSkipTv even though the ticks come from the Timer thread. With time 5, the first tick
     * arrives at once and shows "跳转4s"; the fifth tick brings time to 0, cancels the timer and
     * calls goToMain, about four seconds later.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 2, sent after skip, is ignored here.
            if (msg.what == 1) {
                time--;
                if (time <= 0) {
                    timer.cancel();
                    goToMain();
                } else {
                    mSkipTv.setText("跳转" + time + "s");
                }
            }
        }
    };

    public void handlerGoMain() {
        // Each call makes a new Timer that ticks with no delay and then every 1000 ms, replacing
        // the reference kept in timer.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // After skip, cancleTimer is true, so any tick still queued sends message 2 rather
                // than counting down.
                if (cancleTimer) {
                    h.sendEmptyMessage(2);
                } else {
                    h.sendEmptyMessage(1);

                }
            }
        }, 0, 1000);
    }

    public void onClick() {
    }

    private List<Fragment> fragmentList = null;

    //按钮监听事件
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            // The flag is set before the timer is cancelled, so a tick already running sends
            // message 2 instead of 1.
            cancleTimer = true;
            if (timer != null) {
                timer.cancel();
            }
            goToMain();
        }
    }

    boolean cancleTimer = false;

    public void goToMain() {

        Intent intent = new Intent(StartActivity.this, MainActivity2.class);
        // MainActivity2 is started and this activity finished only on the first call; later calls
        // do nothing.
        if (!haveStartedMainActivity) {
            haveStartedMainActivity = true;
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from reaching the handler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The confirm button opens system settings and sets canRetry. On SDK 10 or lower it targets
     * the wireless settings component directly, and Build.VERSION.SDK is a string, so it is parsed
     * first. The "重试" button has an empty callback.
     */
    public void createDialogToSettingNetWork(final Context context) {

        try {
            CommonDialog exitDialog = new CommonDialog(context, null, "您的网络出现异常，是否进行网络设置", "确定", "重试", new CommonDialog.CallBackListener() {
                @Override
                public void callBack() {
                    try {
                        Intent intent;
                        String sdkVersion = android.os.Build.VERSION.SDK;
                        if (Integer.valueOf(sdkVersion) > 10) {
                            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        } else {
                            intent = new Intent();
                            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                            intent.setComponent(comp);
                        }
                        context.startActivity(intent);
                        canRetry = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new CommonDialog.CallBackListener() {
                @Override
                public void callBack() {
                }
            });
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();

            // The cancel listener is attached after show and finishes this activity when the
            // dialog is cancelled rather than answered.
            exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    StartActivity.this.finish();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(int position) {

        // The position is mapped to its ad, because the banner may hold fewer images
        // than there are ads when some paths were empty.
        position = adIndexForBanner(position);
        // A negative position means no ad matches, and then the tap is ignored.
        if (position >= 0) {
            String url = list.get(position).getImglink();
            if (!TextUtils.isEmpty(url)) {
                // Before any image load result, timer is still null.
                if (timer != null) {
                    timer.cancel();
                }
                if (!haveStartedMainActivity) {
                    haveStartedMainActivity = true;
                    startActivity(new Intent(StartActivity.this, MainActivity2.class));
                }
                // The ad's link is relative and is joined to Config.URL. The web page opens after
                // MainActivity2, so closing it returns to the main screen.
                WebActivity.openWebView(this, Config.URL + url);
                finish();
            }
        }

    }

    /**
     * Counts only ads with a non-empty image path and returns the list index of the position-th
     * one. For example, with paths "a", "" and "b", position 1 skips index 1 without counting it
     * (the && stops before n++) and returns 2. It returns -1 for a null list or a position past
     * the last usable ad.
     */
    private int adIndexForBanner(int position) {
        if (list == null) {
            return -1;
        }
        for (int i = 0, n = 0; i < list.size(); i++) {
            if (isNotEmpty(list.get(i).getImagesPath()) && n++ == position) {
                return i;
            }
        }
        return -1;
    }

}
