package com.dalribex.template.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.bean.MemberUserInfoBean;
import com.dalribex.template.iconstant.IConstant;
import com.dalribex.template.model.MemberManagermentModel;
import com.dalribex.template.ui.activity.AccountActivity;
import com.dalribex.template.ui.activity.CouponActivity;
import com.dalribex.template.ui.activity.CustomerGuideActivity;
import com.dalribex.template.ui.activity.InviteFriendsActivity;
import com.dalribex.template.ui.activity.LoginActivity;
import com.dalribex.template.ui.activity.OrderListActivity;
import com.dalribex.template.ui.activity.SetUrlActivity;
import com.dalribex.template.ui.activity.SettingActivity;
import com.dalribex.template.ui.activity.UserInfoActivity;
import com.dalribex.template.ui.activity.WebsiteLetterActivity;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalleria.library.dialog.CommonDialog;

import commonlibrary.ApiRequest.AbstractApi;
import commonlibrary.event.EventBus;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;

import de.hdodenhof.circleimageview.CircleImageView;

public class DrawMenuManager implements InterfaceLoadData, IConstant {
    private static final String TAG = DrawMenuManager.class.getSimpleName();

    static final int COUNTS = 5;//点击次数
    static final long DURATION = 3 * 1000;//规定有效时间
    long[] mHits = new long[COUNTS];
    CircleImageView circleImageView;

    private LinearLayout llDrawLayoutParent;

    private TextView txtTestPage, mNickName, txtUserType;
    private ImageView vipView;

    private CircleImageView mPortrait;

    private AppCompatActivity mActivity;
    private DrawerLayout mDrawerLayout;

    private LinearLayout llCoupon;
    private LinearLayout llMineOrder;
    private LinearLayout llFriends;
    private LinearLayout llAccount;

    private LinearLayout llMessage;
    private LinearLayout llSetting;
    private TextView txtCall;
    private LinearLayout llUserGuide;
    private LinearLayout llvip;
    private ImageView mImgNoReadCount;
    private TextView mTvNoReadCount;
    private Button btnLogin;

    final static private int Get_USER_INFO_AREA = 0x100121;

    public DrawMenuManager(AppCompatActivity activity) {
        EventBus.getDefault().register(this);
        this.mActivity = activity;
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.id_drawer_layout);

        setDrawLayoutListener();

        setDrawLayoutComp();
    }

    /**
     * 菜单点击事件
     */
    public void onHomeItemSelected() {
        int drawMode = mDrawerLayout.getDrawerLockMode(Gravity.START);
        if (mDrawerLayout.isDrawerVisible(Gravity.START) && drawMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            mDrawerLayout.closeDrawer(Gravity.START);

        } else {
            if (drawMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                mDrawerLayout.openDrawer(Gravity.START);
                llDrawLayoutParent.startLayoutAnimation();

            }
        }
    }

    /***
     * 设置侧滑菜单监听
     */
    private void setDrawLayoutListener() {
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (drawerView.getTag().equals("left")) {
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                bindData();

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /***
     * 数据绑定
     */
    private void bindData() {
        if (!UserData.getUserID().equals("-1")) {
            llvip.setVisibility(View.VISIBLE);
            if (UserData.getIsCompany().equals("1")) {
                vipView.setVisibility(View.GONE);
                txtUserType.setText("企业会员");
            }
            mNickName.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            getUserInfo(Get_USER_INFO_AREA);
        } else {
            llvip.setVisibility(View.GONE);
            mNickName.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * @param actionId 获取会员信息
     */
    private void getUserInfo(int actionId) {
        Log.d(TAG, "getUserInfo. actionId=" + actionId);
        RequestMap requestMap = new RequestMap();
        String token, key = "/customer/findUser";
        String userId = UserData.getStrUserID();

        requestMap.put("id", userId);
        token = MD5.getToken(key, requestMap);
        requestMap.put("token", token);
        new MemberManagermentModel(this, requestMap, actionId);
    }

    /***
     * 左侧菜单点击事件
     */
    private void setDrawLayoutComp() {
        llDrawLayoutParent = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_draw_layout_parent);
        llAccount = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_member_management_account_new);
        llCoupon = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_member_management_coupon);
        llMineOrder = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_order);
        llFriends = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_invisting_friends);
        circleImageView = (CircleImageView) mDrawerLayout.findViewById(R.id.iv_member_management_portrait);
        llMessage = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_member_management_websiteletter);
        llSetting = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_user_setting);
        txtCall = (TextView) mDrawerLayout.findViewById(R.id.txt_one_user_call);

        mImgNoReadCount = (ImageView) mDrawerLayout.findViewById(R.id.img_msg_no_read);
        mTvNoReadCount = (TextView) mDrawerLayout.findViewById(R.id.tv_no_read);
        txtCall.setText(UserData.getHotLine());
        llUserGuide = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_userinfo_zhinan);
        txtTestPage = (TextView) mDrawerLayout.findViewById(R.id.txt_test);
        txtTestPage.setOnClickListener(mDrawerOnClickListener);
        mPortrait = (CircleImageView) mDrawerLayout.findViewById(R.id.iv_member_management_portrait);
        mNickName = (TextView) mDrawerLayout.findViewById(R.id.tv_member_management_nickname);

        vipView = (ImageView) mDrawerLayout.findViewById(R.id.iv_vip);
        txtUserType = (TextView) mDrawerLayout.findViewById(R.id.txt_user_type);
        llvip = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_user_type);
        btnLogin = (Button) mDrawerLayout.findViewById(R.id.btn_login_confrim);
        btnLogin.setOnClickListener(mDrawerOnClickListener);
        llAccount.setOnClickListener(mDrawerOnClickListener);
        llCoupon.setOnClickListener(mDrawerOnClickListener);
        llMineOrder.setOnClickListener(mDrawerOnClickListener);
        llFriends.setOnClickListener(mDrawerOnClickListener);
        circleImageView.setOnClickListener(mDrawerOnClickListener);
        llMessage.setOnClickListener(mDrawerOnClickListener);
        llSetting.setOnClickListener(mDrawerOnClickListener);
        txtCall.setOnClickListener(mDrawerOnClickListener);
        llUserGuide.setOnClickListener(mDrawerOnClickListener);

    }

    /**
     * 跳转
     */
    public void gotoActivity(Class<?> cls) {
        Intent intent = new Intent(mActivity.getApplicationContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    /***
     * 侧滑菜单点击事件
     */
    final View.OnClickListener mDrawerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_member_management_coupon) {
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    gotoActivity(CouponActivity.class);
                } else {
                    mActivity.startActivity(new Intent(mActivity.getApplicationContext(), LoginActivity.class));
                }
            } else if (v.getId() == R.id.ll_order) {
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    gotoActivity(OrderListActivity.class);
                } else {
                    mActivity.startActivity(new Intent(mActivity.getApplicationContext(), LoginActivity.class));
                }
            } else if (v.getId() == R.id.ll_invisting_friends) {
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    gotoActivity(InviteFriendsActivity.class);
                } else {
                    mActivity.startActivity(new Intent(mActivity.getApplicationContext(), LoginActivity.class));
                }
            } else if (v.getId() == R.id.iv_member_management_portrait) {
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    gotoActivity(UserInfoActivity.class);
                } else {
                    mActivity.startActivity(new Intent(mActivity.getApplicationContext(), LoginActivity.class));
                }
            } else if (v.getId() == R.id.ll_member_management_websiteletter) {// 消息
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    gotoActivity(WebsiteLetterActivity.class);
                } else {
                    mActivity.startActivity(new Intent(mActivity.getApplicationContext(), LoginActivity.class));
                }
            } else if (v.getId() == R.id.ll_user_setting) {
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    gotoActivity(SettingActivity.class);
                } else {
                    mActivity.startActivity(new Intent(mActivity.getApplicationContext(), LoginActivity.class));
                }
            } else if (v.getId() == R.id.txt_one_user_call) {
                callPhone();
            } else if (v.getId() == R.id.ll_member_management_account_new) {
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    gotoActivity(AccountActivity.class);
                } else {
                    mActivity.startActivity(new Intent(mActivity.getApplicationContext(), LoginActivity.class));
                }
            } else if (v.getId() == R.id.iv_icon_about || v.getId() == R.id.ll_userinfo_zhinan) {
                String userId = UserData.getUserID();
                if (!"-1".equals(userId)) {
                    gotoActivity(CustomerGuideActivity.class);
                } else {
                    mActivity.startActivity(new Intent(mActivity.getApplicationContext(), LoginActivity.class));
                }
            } else if (v.getId() == R.id.btn_login_confrim) {
                gotoActivity(LoginActivity.class);
            } else if (v.getId() == R.id.txt_test) {

                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //实现左移，然后最后一个位置更新距离开机的时长，
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    gotoActivity(SetUrlActivity.class);
                }
            }
        }
    };

    /**
     * 拨打客服热线..
     */
    public void callPhone() {
        CommonDialog dialog = new CommonDialog(mActivity);
        dialog.setContent("拨打客服热线 : " + UserData.getVersionInfoMsg("customerHotline"));
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("拨打", new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                try {
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + UserData.getVersionInfoMsg("customerHotline")));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    toast("请手动拨打客服电话！");
                }
            }
        });
        dialog.show();
    }

    public void toast(String message) {
        Log.i("TAG", message);
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        Log.d(TAG, "loadNetData. actionId=" + actionId);
        switch (actionId) {
            case Get_USER_INFO_AREA:
                final MemberUserInfoBean memberUserInfoBean = (MemberUserInfoBean) data;
                if (memberUserInfoBean.getCode().equals("10000")) {
                    MemberUserInfoBean.DataEntity entryData = memberUserInfoBean.getData();
                    final String imagePath = entryData.getImgPath();
                    String mobile = entryData.getMobile();
                    String messize = entryData.getMesssize();
                    if (mActivity != null) {
                        if (mActivity.getApplicationContext() != null) {
                            Glide.with(mActivity.getApplicationContext()).load(AbstractApi.IMAGE_URL + imagePath).asBitmap().override(200, 200).placeholder(R.drawable.icon_gray_car_ufo).error(R.drawable.icon_gray_car_ufo).dontAnimate().listener(new RequestListener<String, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                    MyApplication.imagePath = AbstractApi.IMAGE_URL;
                                    UserData.saveUserPic(AbstractApi.IMAGE_URL);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    MyApplication.imagePath = AbstractApi.IMAGE_URL + imagePath;
                                    UserData.saveUserPic(AbstractApi.IMAGE_URL + imagePath);
                                    return false;
                                }
                            }).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    mPortrait.setImageBitmap(resource);
                                }
                            });
                        }
                        if (isNotEmpty(mobile)) {
                            mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
                            mNickName.setText(mobile);
                        } else {
                            mobile = UserData.getMobile();
                            if (isNotEmpty(mobile)) {
                                mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
                                mNickName.setText(mobile);
                            }
                        }
                        if (isNotEmpty(messize)) {
                            if (messize.equals("0")) {
                                mImgNoReadCount.setVisibility(View.INVISIBLE);
                                if (mActivity != null) {
                                    mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
                                }
                                mTvNoReadCount.setText("");
                            } else {
                                mImgNoReadCount.setVisibility(View.VISIBLE);
                                if (mActivity != null) {
                                    mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu1);
                                }
                                mTvNoReadCount.setText(messize);
                                mTvNoReadCount.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            mImgNoReadCount.setVisibility(View.INVISIBLE);
                            if (mActivity != null) {
                                mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
                            }
                        }
                        int memberType = entryData.getMemberType();
                        int isCompany = entryData.getIsCompany();
                        UserData.saveIsCompany(isCompany + "");
                        UserData.setMemberType(memberType);
                        UserData.setTokenPerson(entryData.getIdentityApprove());

                        if (UserData.getPersonToken().equals("0")) {//个人认证信息
                            llvip.setVisibility(View.VISIBLE);
                            vipView.setVisibility(View.GONE);
                            txtUserType.setText("未认证");
                            txtUserType.setTextColor(mActivity.getResources().getColor(R.color.main_color));

                        } else {
                            if (UserData.getIsCompany().equals("1")) {
                                vipView.setVisibility(View.GONE);
                                txtUserType.setText("企业会员");
                                txtUserType.setTextColor(Color.parseColor("#1ABE86"));
                            } else {
                                llvip.setVisibility(View.VISIBLE);
                                vipView.setVisibility(View.VISIBLE);
                                txtUserType.setText("会员");
                                txtUserType.setTextColor(Color.parseColor("#1ABE86"));
                                UserData.setMemberType(memberType);
                            }
                        }

                    }
                }
                break;
        }
    }

    public void onEventMainThread(String readmsg) {
        Log.d(TAG, "onEventMainThread. " + readmsg);
        if (mActivity != null) {
            if (readmsg.equals("1")) {
                mTvNoReadCount.setText("");
                mImgNoReadCount.setVisibility(View.INVISIBLE);
                mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
            } else if (readmsg.equals("0")) {
                String messize2 = mTvNoReadCount.getText().toString();
                int newMsgCount = Integer.parseInt(messize2);

                if (newMsgCount <= 1) {
                    mTvNoReadCount.setText("");
                } else {
                    newMsgCount = newMsgCount - 1;
                    mTvNoReadCount.setText("" + newMsgCount);
                    mTvNoReadCount.setVisibility(View.INVISIBLE);
                }

                if (newMsgCount == 0) {
                    mImgNoReadCount.setVisibility(View.INVISIBLE);
                    mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
                } else {
                    mImgNoReadCount.setVisibility(View.VISIBLE);
                    mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu1);
                }
            }
        }
    }

    /***
     * 判断字符串不为空
     */

    public boolean isNotEmpty(String content) {
        return !TextUtils.isEmpty(content);
    }

    /***
     * 关闭左侧菜单
     */
    public void closeLeftMenuDrawer() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /***
     * 是否打开左侧菜单
     */
    public boolean isLeftMenuDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /***
     * 获取左侧菜单对象
     */
    public DrawerLayout getLeftMenuDrawerOpen() {
        return mDrawerLayout;
    }

    public void clear() {
        EventBus.getDefault().unregister(this);
        RequestManager.getInstance().getRequestQueue().cancelAll(this);
        mActivity = null;
    }
}
