/*
 * Shows the details of cars available for time rental in a swipeable sheet, and submits an order
 * for the car in view. The host passes the car list through onTransData and walking data through
 * onWalkInfoListener. A pager of ImageNormalAdapter pages lets the user swipe between cars, and
 * each change rebinds prices, insurance rows, service rows and image URLs through bindDialogData.
 * Shown insurance ids and chosen service ids collect in userInsureBuffer and userServiceList;
 * setRegisterRentalCarModel joins them into the order request, and loadNetData routes the server
 * code to the unlock screen or a dialog. setScrollViewInstance must be called before the view is
 * created, because only then is the host captured and the submit button wired.
 */
package com.dalribex.template.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.adapter.TimeGalleryAdapter;
import com.dalribex.template.bean.CreateNewOrderOneBean;
import com.dalribex.template.bean.CreateNewOrderTwoBean;
import com.dalribex.template.bean.GetCanCarListBean;
import com.dalribex.template.helper.HomeRentalVisbileTitleHelper;
import com.dalribex.template.helper.MainTabManager2;
import com.dalribex.template.iconstant.ICWalkInfoListener;
import com.dalribex.template.iconstant.ICallBackScrollView;
import com.dalribex.template.iconstant.IRefreshTimeData;
import com.dalribex.template.model.CreateNewOrderTwoModel;
import com.dalribex.template.ui.activity.AccountActivity;
import com.dalribex.template.ui.activity.LoginActivity;
import com.dalribex.template.ui.activity.UnlockActivity;
import com.dalribex.template.ui.activity.UserInfoTokenActivity;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.GetPayValueUtil;
import com.dalribex.template.utils.ListViewUtil;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.UtilTools;
import com.dalribex.template.utils.WebViewMagnifyUtils;
import com.dalribex.template.widget.CommonOrderDialog;
import com.dalribex.template.widget.EVListView;
import com.dalribex.template.widget.RippleAnimationView;
import com.dalribex.template.widget.viewpager.ColorPointHintView;
import com.dalribex.template.widget.viewpager.RollPagerView;
import com.dalribex.template.widget.viewpager.StaticPagerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.fragment.BaseFragment;
import com.zalleria.library.helper.ViewHolderHelper;
import com.zalleria.library.view.gallery.BannerLayout;
import com.zalleria.library.view.wheel.JudgeDate;

import commonlibrary.ApiRequest.AbstractApi;
import commonlibrary.event.EventBus;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance receives order responses (InterfaceLoadData), car lists (IRefreshTimeData), walk
 * data (ICWalkInfoListener), spinner selections, banner and ViewPager page changes, and Baidu
 * geocoder results. The three selection callbacks share one pattern: take the car at the position,
 * store its id, request a drive plan, and rebind the views.
 */
public class TimeHomeRentalDialogFragment extends BaseFragment implements InterfaceLoadData, IRefreshTimeData, ICWalkInfoListener, AdapterView.OnItemSelectedListener, OnGetGeoCoderResultListener, BannerLayout.OnPageChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Action id passed to CreateNewOrderTwoModel with the order request; loadNetData switches on
     * it to recognize that response.
     */
    private final static int SHOW_RENTAL_CAT = 3;

    private View view;
    private ICallBackScrollView iCallBackScrollView;
    private CommonAdapter<GetCanCarListBean.ServiceEnty> insuranceAdapter;
    private CommonAdapter<GetCanCarListBean.ServiceEnty> serviceAdapter;
    private List<GetCanCarListBean.DataBean.ListBean> listGoodsCar;//服务器返回的车辆
    private TimeGalleryAdapter adapter;
    /**
     * Stays -1 until onTransData first runs; onTransData compares it with the incoming position so
     * that a repeated position does no selection work.
     */
    private int selectedPosition = -1;
    private int duration;
    /**
     * Distance to the car, in meters as setDitanceBetween reads it: values under 1000 are shown in
     * meters, larger ones in kilometers.
     */
    private int distance;
    private GeoCoder mSearch;//百度地理搜索
    /**
     * Id of the car currently in view; every selection path sets it, and setRegisterRentalCarModel
     * sends it as vehicleId.
     */
    private String cariId;
    private String strDistance;
    private String strDriverInsurance;
    private String isEnterprice;
    private RollPagerView mViewPager;
    private HomeRentalVisbileTitleHelper homeRetalVisibleTitleHelper;
    /**
     * The car selected most recently; onPageSelected reads its image fields right after rebinding.
     */
    private GetCanCarListBean.DataBean.ListBean selectedItem;
    private ImageNormalAdapter imageNormalAdapter;
    /**
     * Read by the send-car switch listener; while it is false, any toggle is undone and an
     * out-of-range dialog is shown.
     */
    private boolean isSendCar;
    /**
     * Holds the car's isOpenEvent value; only "1" shows the event row with the event name.
     */
    private String activity;
    /**
     * The host, cast from iCallBackScrollView in onCreateView; it stays null when the host is not
     * a MainTabManager2, and then drive-plan requests and map moves are skipped.
     */
    private MainTabManager2 mainTabManager;
    private WalkingRouteResult walk1;

    private RippleAnimationView xuRippleImageView;

    private TextView discountMinutePrice, discountKmsPrice, YminutePrice, YkmsPrice, night_jianmian, day_jianmian, txtShowPriceTip;

    private TextView nightRentPrice, nightMoney, nightStratTime_nightEndTime,
            fullDayMoney, dayRentPrice, txtOpenEvent;
    private LinearLayout llOpenEvent;
    private LinearLayout llShiChang, llShiChangDay;

    EVListView insuranceView;
    View insureLine;
    EVListView serviceView;
    ImageView ivSlideClose;
    ImageView ivSlideImage;
    ScrollView listScrollView;
    RelativeLayout rlActView;
    RelativeLayout rlQy;
    RelativeLayout rlSendCar;
    SwitchCompat switchEnterpriseAccount;
    SwitchCompat switchService;
    TextView tvAct;
    TextView tvCarLocation;
    TextView tvDistanceHow;
    TextView tvDistanceWalk;
    TextView tvEnterpriseAccount;
    TextView tvGongliPrice;
    TextView tvPrice;
    TextView tvSendCarService;
    ImageView tvZhekou;
    View viewAct;
    private TextView minPriceTv;

    /**
     * Every insurance row id shown for the current car, each followed by a comma, e.g. "7,9,";
     * bindDialogData rebuilds it and setRegisterRentalCarModel trims the trailing comma.
     */
    private StringBuffer userInsureBuffer = new StringBuffer();
    /**
     * Ids of the service rows the user switched on; cleared whenever another car is bound, so
     * choices never carry over from one car to the next.
     */
    private List<String> userServiceList = new ArrayList<>();
    private boolean isChecked = true;
    /**
     * Id of the pseudo insurance row that carries the minimum-charge text; the insurance adapter
     * shows only its name, with no price suffix.
     */
    private static final String SHOW_MIN_CONSUMPTION = "-102";//最低消费保险

    private TextView dayNightPrice;

    /**
     * Builds the fragment with the car id under "cardid" and the serialized order bean under
     * "itemcar" in its arguments. Callers must still call setScrollViewInstance before the view is
     * created.
     */
    public static TimeHomeRentalDialogFragment getTimeRentalDialogInstance(CreateNewOrderOneBean createNewOrderOneBean, String carid) {
        TimeHomeRentalDialogFragment timeHomeRentalDialogFragment = new TimeHomeRentalDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cardid", carid);
        bundle.putSerializable("itemcar", createNewOrderOneBean);
        timeHomeRentalDialogFragment.setArguments(bundle);
        return timeHomeRentalDialogFragment;
    }

    /**
     * Wires the submit button. onCreateView calls this only when the host is a MainTabManager2,
     * which is why the click can use mainTabManager directly. A click is dropped with a toast when
     * offline, and ignored when UtilTools.isFastDoubleClick reports a repeat for this view id. A
     * user id of "-1" opens LoginActivity instead of ordering.
     */
    public void submitBtn() {
        xuRippleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!UtilTools.isFastDoubleClick(xuRippleImageView.getId())) {
                    if (TextUtils.equals("-1", UserData.getUserID())) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        setRegisterRentalCarModel();
                        // The map sheet is moved down as soon as the request is sent, before any
                        // response arrives.
                        mainTabManager.setTranslateMapBottom();
                    }
                }
            }
        });
    }

    public void preFee() {
    }

    /**
     * Installs the pager adapter for listGoodsCar and binds the first car. It returns early when
     * the fragment is detached or no list has arrived yet; no car is then bound until a spinner or
     * page selection happens.
     */
    private void setBannner() {
        if (!isAdded()) {
            return;
        }
        if (listGoodsCar == null) {
            return;
        }
        if (listGoodsCar.size() > 0) {
            if (listGoodsCar.size() == 1) {
                // With a single car the page-dot hint is removed, since there is no other page to
                // swipe to.
                mViewPager.setHintView(null);
            }
            imageNormalAdapter = new ImageNormalAdapter(listGoodsCar);
            mViewPager.setAdapter(imageNormalAdapter);
            //默认加载第一个车的信息
            GetCanCarListBean.DataBean.ListBean itemSelect = listGoodsCar.get(0);
            cariId = itemSelect.getId();
            if (itemSelect != null) {
                selectedItem = itemSelect;
                if (mainTabManager != null) {
                    mainTabManager.getDrivePlan(itemSelect);
                }
                bindDialogData(itemSelect);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // API 23 and above inflate layout_car_info, older versions layout_car_info2. Both layouts
        // must contain every id read in bindView, because the lookups are used without null
        // checks.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            view = inflater.inflate(R.layout.layout_car_info, null);
        } else {
            view = inflater.inflate(R.layout.layout_car_info2, null);
        }
        // Must run first: the listeners below, setBannner and bindDialogData all use the views it
        // finds.
        bindView(view);
        // If setScrollViewInstance was not called before this point, mainTabManager stays null and
        // the submit button gets no click listener.
        if (this.iCallBackScrollView != null) {
            if (this.iCallBackScrollView instanceof MainTabManager2) {
                mainTabManager = (MainTabManager2) iCallBackScrollView;
                submitBtn();
                preFee();
            }
            this.iCallBackScrollView.onCallBackScrollView(listScrollView);
        }
        switchService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While isSendCar is false, any change to the switch is undone by unchecking it,
                // and the out-of-range message is shown.
                if (!isSendCar) {
                    switchService.setChecked(false);
                    CommonDialog dialog = new CommonDialog(getActivity());
                    dialog.setContent("您所在的位置已经超出送车服务范围");
                    dialog.setLeftTitle("好");
                    dialog.setRightButton(null, 0, new CommonDialog.CallBackListener() {
                        @Override
                        public void callBack() {

                        }
                    });
                    dialog.show();
                }
            }
        });
        // Created here and destroyed in onDestroyView, so the geocoder lives exactly as long as
        // the view; this fragment receives its results.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // Binds the first car only when onTransData has already supplied listGoodsCar.
        setBannner();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new helper holding true is posted on every resume, so subscribers hear it each time
        // the fragment comes back to the foreground.
        homeRetalVisibleTitleHelper = new HomeRentalVisbileTitleHelper(true);
        EventBus.getDefault().post(homeRetalVisibleTitleHelper);
    }

    /************************************** 初始化保险产品的Adapter *********************************************/
    private void initInsuranceAdapter(final List<GetCanCarListBean.ServiceEnty> list) {
        // Builds rows from the given list. The pseudo row whose id is SHOW_MIN_CONSUMPTION shows
        // only its name. Real rows add the price: chargingMode "0" gives name, space, money and
        // "元/单（24小时）"; "1" gives the same without the 24-hour suffix; any other mode sets no text.
        // For example, name X, money 10 and mode "1" show "X 10元/单".
        this.insuranceAdapter = new CommonAdapter<GetCanCarListBean.ServiceEnty>(getActivity(), list, R.layout.item_insurance) {
            @Override
            public void convert(ViewHolderHelper helper, final GetCanCarListBean.ServiceEnty item) {
                TextView tvCarInsurance = (TextView) helper.getView(R.id.tv_car_insurance);
                ImageView imgCarInsuranceisshow = (ImageView) helper.getView(R.id.img_car_insurance_isshow);
                if (item != null) {
                    if (item.getId().equals(SHOW_MIN_CONSUMPTION)) {
                        tvCarInsurance.setText(item.getInsuranceName());
                    } else {
                        String chargingmode = item.getChargingMode();
                        if (chargingmode != null && chargingmode.equals("0")) {
                            tvCarInsurance.setText(item.getInsuranceName() + " " + item.getInsuranceMoney() + "元/单（24小时）");

                        } else if (chargingmode != null && chargingmode.equals("1")) {
                            tvCarInsurance.setText(item.getInsuranceName() + " " + item.getInsuranceMoney() + "元/单");
                        }
                    }
                    // An empty isShowInApp or "0" hides the info icon. Any other value shows the
                    // icon and makes both the icon and the name open getInsuranceUrl in a
                    // WebViewMagnifyUtils dialog.
                    if (!TextUtils.isEmpty(item.getIsShowInApp())) {
                        if (item.getIsShowInApp().equals("0")) {
                            imgCarInsuranceisshow.setVisibility(View.INVISIBLE);
                        } else {
                            imgCarInsuranceisshow.setVisibility(View.VISIBLE);
                            imgCarInsuranceisshow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = item.getInsuranceUrl();
                                    WebViewMagnifyUtils webViewMagnifyUtils = new WebViewMagnifyUtils(getActivity(), R.style.activityAnimation, url);
                                    webViewMagnifyUtils.show();
                                }
                            });
                            tvCarInsurance.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = item.getInsuranceUrl();
                                    WebViewMagnifyUtils webViewMagnifyUtils = new WebViewMagnifyUtils(getActivity(), R.style.activityAnimation, url);
                                    webViewMagnifyUtils.show();
                                }
                            });
                        }
                    } else {
                        imgCarInsuranceisshow.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
        // bindDialogData calls this even when the car has no insurance list, passing that list as
        // it is, so the previous car's adapter is always replaced.
        insuranceView.setAdapter(insuranceAdapter);
        new ListViewUtil().setListViewHeightBasedOnChildren(insuranceView);

    }

    /**
     * Service rows use the same price text rules as insurance rows, but with no space after the
     * name, e.g. "X10元/单". Each click flips the switch image according to whether the row's id is
     * already in userServiceList. That list is what setRegisterRentalCarModel sends as
     * serviceInsuranceIds.
     */
    private void initServiceAdapter(final List<GetCanCarListBean.ServiceEnty> list) {
        this.serviceAdapter = new CommonAdapter<GetCanCarListBean.ServiceEnty>(getActivity(), list, R.layout.item_service) {
            @Override
            public void convert(ViewHolderHelper helper, final GetCanCarListBean.ServiceEnty item) {
                TextView tvDriverInsurance = (TextView) helper.getView(R.id.tv_driverInsurance);
                final ImageView switchDriverInsurance = (ImageView) helper.getView(R.id.switch_driverInsurance);
                ImageView imgCarInsuranceIsshow = (ImageView) helper.getView(R.id.img_car_insurance_isshow);
                if (item != null) {
                    String chargingmode = item.getChargingMode();
                    if (chargingmode != null && chargingmode.equals("0")) {
                        tvDriverInsurance.setText(item.getInsuranceName() + item.getInsuranceMoney() + "元/单（24小时）");

                    } else if (chargingmode != null && chargingmode.equals("1")) {
                        tvDriverInsurance.setText(item.getInsuranceName() + item.getInsuranceMoney() + "元/单");
                    }
                    switchDriverInsurance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String serviceID = item.getId();

                            // The row's state is read from userServiceList, so each row toggles
                            // on its own.
                            if (!userServiceList.contains(serviceID)) {
                                switchDriverInsurance.setImageResource(R.drawable.switch_button_on);
                                isChecked = false;
                                if (!userServiceList.contains(serviceID)) {
                                    userServiceList.add(serviceID);
                                }
                            } else {
                                switchDriverInsurance.setImageResource(R.drawable.switch_button_off);
                                isChecked = true;
                                if (userServiceList.contains(serviceID)) {
                                    userServiceList.remove(serviceID);
                                }
                            }
                        }
                    });
                    // The info-icon rule matches the insurance rows: an empty value or "0" hides
                    // the icon; any other value lets both the icon and the text open
                    // getInsuranceUrl.
                    if (!TextUtils.isEmpty(item.getIsShowInApp())) {
                        if (item.getIsShowInApp().equals("0")) {
                            imgCarInsuranceIsshow.setVisibility(View.INVISIBLE);
                        } else {
                            imgCarInsuranceIsshow.setVisibility(View.VISIBLE);
                            imgCarInsuranceIsshow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = item.getInsuranceUrl();
                                    WebViewMagnifyUtils webViewMagnifyUtils = new WebViewMagnifyUtils(getActivity(), R.style.activityAnimation, url);
                                    webViewMagnifyUtils.show();
                                }
                            });
                            tvDriverInsurance.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = item.getInsuranceUrl();
                                    WebViewMagnifyUtils webViewMagnifyUtils = new WebViewMagnifyUtils(getActivity(), R.style.activityAnimation, url);
                                    webViewMagnifyUtils.show();
                                }
                            });
                        }
                    } else {
                        imgCarInsuranceIsshow.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
        serviceView.setAdapter(serviceAdapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills every price, event, location, minimum-charge, insurance, service and image view for
     * one car. It runs for the first car from setBannner and again on each selection. Both
     * selection stores are reset first, so a new car starts with no services chosen and only its
     * own insurance ids. Numeric fields go through Double.parseDouble after only an emptiness
     * check, so a non-numeric string throws out of this method.
     */
    private void bindDialogData(GetCanCarListBean.DataBean.ListBean data) {
        if (data != null) {
            userServiceList.clear();
            userInsureBuffer.delete(0, userInsureBuffer.length());
            String strMinMinutePrice = data.getMinutePrice();//分钟价格
            String strMinKmsPrice = data.getKmsPrice();//公里价格
            String eventName = data.getEventName();
            //分钟价格
            if (isNotEmpty(strMinMinutePrice) && tvPrice != null) {
                tvPrice.setText("¥" + strMinMinutePrice);
            }
            //公里价格
            if (isNotEmpty(strMinKmsPrice)) {
                tvGongliPrice.setText(strMinKmsPrice);
            }

            activity = data.getIsOpenEvent();
            // The activity row is hidden on every bind; event text goes to llOpenEvent further
            // down instead.
            rlActView.setVisibility(View.GONE);

            //活动时候的价格******************************************************************

            double getDiscountMinutePrice = 0.0;
            // A missing price counts as 0.0, and the checks below treat 0 as "not offered" and
            // hide it.
            if (!TextUtils.isEmpty(data.getDiscountMinutePrice())) {
                getDiscountMinutePrice = Double.parseDouble(data.getDiscountMinutePrice());
            }
            double getDiscountKmsPrice = 0.0;
            if (!TextUtils.isEmpty(data.getDiscountKmsPrice())) {
                getDiscountKmsPrice = Double.parseDouble(data.getDiscountKmsPrice());
            }
            double getNightRentPrice = 0.0;
            if (!TextUtils.isEmpty(data.getNightRentPrice())) {
                getNightRentPrice = Double.parseDouble(data.getNightRentPrice());
            }
            double getDayRentPrice = 0.0;
            if (!TextUtils.isEmpty(data.getDayRentPrice())) {
                getDayRentPrice = Double.parseDouble(data.getDayRentPrice());
            }
            double getMinutePrice = 0.0;
            if (!TextUtils.isEmpty(data.getMinutePrice())) {
                getMinutePrice = Double.parseDouble(data.getMinutePrice());
            }
            double getKmsPrice = 0.0;
            if (!TextUtils.isEmpty(data.getKmsPrice())) {
                getKmsPrice = Double.parseDouble(data.getKmsPrice());
            }
            double getNightMoney = 0.0;
            if (!TextUtils.isEmpty(data.getNightMoney())) {
                getNightMoney = Double.parseDouble(data.getNightMoney());
            }
            double getFullDayMoney = 0.0;
            if (!TextUtils.isEmpty(data.getFullDayMoney())) {
                getFullDayMoney = Double.parseDouble(data.getFullDayMoney());
            }
            /**
             * 判断活动车和普通车
             */
            if (getDayRentPrice == getFullDayMoney && getNightRentPrice == getNightMoney
                    && getDiscountKmsPrice == getKmsPrice && getDiscountMinutePrice == getMinutePrice) {
                /**
                 * 全是普通车.
                 */
                tvZhekou.setImageResource(R.drawable.yuan);

                // This branch runs only when all four pairs of discounted and list price are
                // equal, e.g. minute 0.5/0.5, km 1/1, night 50/50 and day 100/100. The list prices
                // then go into the discount views, and the original-price views are hidden. A
                // single difference, such as minute 0.3 against 0.5, sends the car to the else
                // branch.
                discountMinutePrice.setVisibility(View.VISIBLE);
                discountKmsPrice.setVisibility(View.VISIBLE);
                nightRentPrice.setVisibility(View.VISIBLE);
                fullDayMoney.setVisibility(View.VISIBLE);
                YminutePrice.setVisibility(View.GONE);
                YkmsPrice.setVisibility(View.GONE);
                nightMoney.setVisibility(View.GONE);
                dayRentPrice.setVisibility(View.GONE);
                // Two decimals with at least one integer digit: 0.5 shows as "0.50" and 12 as
                // "12.00".
                DecimalFormat df = new DecimalFormat("######0.00");
                discountMinutePrice.setText("¥" + df.format(getMinutePrice) + "/分钟");
                discountKmsPrice.setText("¥" + df.format(getKmsPrice) + "/公里");
                nightRentPrice.setText("¥" + df.format(getNightMoney));
                fullDayMoney.setText("¥" + df.format(getFullDayMoney));

                // A zero km price hides the km line and drops the mileage clause from the tip. The
                // tip is then cleared entirely when both the day and the night package are 0.
                if (getKmsPrice == 0) {
                    discountKmsPrice.setVisibility(View.GONE);
                    txtShowPriceTip.setText("以下仅限时长费优惠封顶");
                } else {
                    discountKmsPrice.setVisibility(View.VISIBLE);
                    txtShowPriceTip.setText("以下仅限时长费优惠封顶，里程费用另计");
                }

                if (getFullDayMoney == 0 && getNightMoney == 0) {
                    txtShowPriceTip.setText("");
                }

                if (getMinutePrice == 0) {
                    discountMinutePrice.setVisibility(View.GONE);
                } else {
                    discountMinutePrice.setVisibility(View.VISIBLE);
                }

                // A zero night or day price hides both the price and its whole row. In this branch
                // getDayRentPrice equals getFullDayMoney, so testing either value gives the same
                // result.
                if (getNightMoney == 0) {
                    nightRentPrice.setVisibility(View.GONE);
                    llShiChang.setVisibility(View.GONE);
                } else {
                    nightRentPrice.setVisibility(View.VISIBLE);
                    llShiChang.setVisibility(View.VISIBLE);
                }

                if (getDayRentPrice == 0) {
                    fullDayMoney.setVisibility(View.GONE);
                    llShiChangDay.setVisibility(View.GONE);
                } else {
                    fullDayMoney.setVisibility(View.VISIBLE);
                    llShiChangDay.setVisibility(View.VISIBLE);
                }

            } else {
                // At least one pair differs here. All discounted prices go into the discount
                // views, and all list prices go into the original-price views, struck through and
                // grey. The per-field rules below then remove the strikethrough, and hide the
                // discount view, for each pair that is equal.
                tvZhekou.setImageResource(R.drawable.zhe);

                DecimalFormat df = new DecimalFormat("######0.00");

                discountMinutePrice.setText("¥" + df.format(getDiscountMinutePrice) + "/分钟");
                discountKmsPrice.setText("¥" + df.format(getDiscountKmsPrice) + "/公里");
                nightRentPrice.setText("¥" + df.format(getNightRentPrice));
                fullDayMoney.setText("¥" + df.format(getDayRentPrice));

                YminutePrice.setText("¥" + df.format(getMinutePrice) + "/分钟");
                YkmsPrice.setText("¥" + df.format(getKmsPrice) + "/公里");
                nightMoney.setText("¥" + df.format(getNightMoney));
                dayRentPrice.setText("¥" + df.format(getFullDayMoney));

                // setFlags replaces the Paint's whole flag set. The later setFlags(0) calls rely
                // on this to remove strikethrough left by a previous car, because these TextViews
                // are reused for every car that is bound.
                YminutePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                YkmsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                nightMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                dayRentPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                YminutePrice.setTextColor(Color.parseColor("#999999"));
                YkmsPrice.setTextColor(Color.parseColor("#999999"));
                nightMoney.setTextColor(Color.parseColor("#999999"));
                dayRentPrice.setTextColor(Color.parseColor("#999999"));

                // Example: a discount of 0.8 against a list price of 1.0 keeps both lines visible,
                // with 1.0 struck through. A discount of 0 hides the discount line but keeps the
                // struck list price.
                if (getDiscountKmsPrice != getKmsPrice) {
                    /**
                     * 里程不相等
                     */
                    discountKmsPrice.setVisibility(View.VISIBLE);
                    YkmsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    YkmsPrice.setTextColor(Color.parseColor("#999999"));

                    if (getDiscountKmsPrice == 0) {
                        discountKmsPrice.setVisibility(View.GONE);
                    } else {
                        discountKmsPrice.setVisibility(View.VISIBLE);
                    }

                    if (getKmsPrice == 0) {
                        YkmsPrice.setVisibility(View.GONE);
                        txtShowPriceTip.setText("以下仅限时长费优惠封顶");
                    } else {
                        YkmsPrice.setVisibility(View.VISIBLE);
                        txtShowPriceTip.setText("以下仅限时长费优惠封顶，里程费用另计");
                    }
                } else {
                    // When the km prices are equal, only the list price stays, shown plain in the
                    // normal text colour.
                    discountKmsPrice.setVisibility(View.GONE);
                    YkmsPrice.getPaint().setFlags(0);
                    YkmsPrice.setTextColor(Color.parseColor("#4A4B5B"));
                    if (getKmsPrice == 0) {
                        YkmsPrice.setVisibility(View.GONE);
                        txtShowPriceTip.setText("以下仅限时长费优惠封顶");
                    } else {
                        YkmsPrice.setVisibility(View.VISIBLE);
                        txtShowPriceTip.setText("以下仅限时长费优惠封顶，里程费用另计");
                    }
                }


                if (getDiscountMinutePrice != getMinutePrice) {
                    discountMinutePrice.setVisibility(View.VISIBLE);
                    YminutePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    YminutePrice.setTextColor(Color.parseColor("#999999"));

                    if (getDiscountMinutePrice == 0) {
                        discountMinutePrice.setVisibility(View.GONE);
                    } else {
                        discountMinutePrice.setVisibility(View.VISIBLE);
                    }

                    if (getMinutePrice == 0) {
                        YminutePrice.setVisibility(View.GONE);
                    } else {
                        YminutePrice.setVisibility(View.VISIBLE);
                    }
                } else {
                    discountMinutePrice.setVisibility(View.GONE);
                    YminutePrice.getPaint().setFlags(0);
                    YminutePrice.setTextColor(Color.parseColor("#4A4B5B"));
                    if (getMinutePrice == 0) {
                        YminutePrice.setVisibility(View.GONE);
                    } else {
                        YminutePrice.setVisibility(View.VISIBLE);
                    }
                }

                // Runs after the per-field rules and overrides them. When only the minute price
                // differs and the km price is not zero, the km price is shown once through the
                // discount view, and the list km view is hidden.
                if (getDiscountKmsPrice == getKmsPrice && getDiscountMinutePrice != getMinutePrice && getDiscountKmsPrice != 0) {
                    /**
                     * 里程相等  分钟不相等  显示分钟  隐藏里程
                     */
                    discountMinutePrice.setVisibility(View.VISIBLE);
                    YminutePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    YminutePrice.setTextColor(Color.parseColor("#999999"));

                    YkmsPrice.setVisibility(View.GONE);
                    discountKmsPrice.setVisibility(View.VISIBLE);

                }

                // When only the km price differs and the minute price is not zero, the minute
                // discount view is forced visible and the minute list view hidden, so the equal
                // value appears once.
                if (getDiscountMinutePrice == getMinutePrice && getDiscountKmsPrice != getKmsPrice && getDiscountMinutePrice != 0) {
                    /**
                     * 分钟相等  里程不相等 显示里程  隐藏分钟
                     */
                    discountMinutePrice.setVisibility(View.VISIBLE);
                    YminutePrice.setVisibility(View.GONE);
                }

                // A night difference shows the discount and strikes through the list price; equal
                // values show only the plain list price. A zero list price hides the whole row in
                // either case.
                if (getNightRentPrice != getNightMoney) {
                    nightRentPrice.setVisibility(View.VISIBLE);
                    nightMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    nightMoney.setTextColor(Color.parseColor("#999999"));

                    if (getNightMoney == 0) {
                        nightMoney.setVisibility(View.GONE);
                        llShiChang.setVisibility(View.GONE);
                    } else {
                        nightMoney.setVisibility(View.VISIBLE);
                        llShiChang.setVisibility(View.VISIBLE);
                    }

                } else {
                    nightRentPrice.setVisibility(View.GONE);
                    nightMoney.getPaint().setFlags(0);
                    nightMoney.setTextColor(Color.parseColor("#4A4B5B"));
                    if (getNightMoney == 0) {
                        nightMoney.setVisibility(View.GONE);
                        llShiChang.setVisibility(View.GONE);
                    } else {
                        nightMoney.setVisibility(View.VISIBLE);
                        llShiChang.setVisibility(View.VISIBLE);
                    }
                }

                // The day pair follows the night rule, except that the equal case tests
                // getDayRentPrice for zero; the two values are equal there.
                if (getDayRentPrice != getFullDayMoney) {
                    fullDayMoney.setVisibility(View.VISIBLE);
                    dayRentPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    dayRentPrice.setTextColor(Color.parseColor("#999999"));

                    if (getFullDayMoney == 0) {
                        fullDayMoney.setVisibility(View.GONE);
                        llShiChangDay.setVisibility(View.GONE);
                    } else {
                        fullDayMoney.setVisibility(View.VISIBLE);
                        llShiChangDay.setVisibility(View.VISIBLE);
                    }
                } else {
                    fullDayMoney.setVisibility(View.GONE);
                    dayRentPrice.getPaint().setFlags(0);
                    dayRentPrice.setTextColor(Color.parseColor("#4A4B5B"));
                    if (getDayRentPrice == 0) {
                        dayRentPrice.setVisibility(View.GONE);
                        llShiChangDay.setVisibility(View.GONE);
                    } else {
                        dayRentPrice.setVisibility(View.VISIBLE);
                        llShiChangDay.setVisibility(View.VISIBLE);
                    }
                }

                // Runs last, so when neither package exists it overrides the tip set by the km
                // rules above.
                if (getFullDayMoney == 0 && getNightMoney == 0) {
                    txtShowPriceTip.setText("");
                }
            }


            // A null or empty isOpenEvent hides the event row.
            if (isNotEmpty(activity)) {
                // Only the exact value "1" shows the event row with getEventName; any other value
                // hides it.
                if (activity.equals("1")) {
                    llOpenEvent.setVisibility(View.VISIBLE);
                    txtOpenEvent.setText(eventName);
                } else {
                    llOpenEvent.setVisibility(View.GONE);
                }
            } else {
                llOpenEvent.setVisibility(View.GONE);
            }

            // Hours are joined as given: start "22" and end "6" give "22:00-次日6:00". A null field
            // appears as the text "null".
            nightStratTime_nightEndTime.setText(data.getNightStratTime() + ":00-次日" + data.getNightEndTime() + ":00");

            // The parsed double is printed back, so "5" shows as "减免5.0公里"; 0 or an empty value
            // clears the text. The day discount below follows the same rule.
            if (!TextUtils.isEmpty(data.getNightMilesDiscount())) {
                double getNightMilesDiscount = Double.parseDouble(data.getNightMilesDiscount());
                if (getNightMilesDiscount == 0) {
                    night_jianmian.setText("");
                } else {
                    night_jianmian.setText("减免" + getNightMilesDiscount + "公里");
                }
            } else {
                night_jianmian.setText("");
            }

            if (!TextUtils.isEmpty(data.getDayMilesDiscount())) {
                double getDayMilesDiscount = Double.parseDouble(data.getDayMilesDiscount());
                if (getDayMilesDiscount == 0) {
                    day_jianmian.setText("");
                } else {
                    day_jianmian.setText("减免" + getDayMilesDiscount + "公里");
                }
            } else {
                day_jianmian.setText("");
            }

            /**
             * 企业用户和不是企业用户
             */
            isEnterprice = UserData.getIsEnterPrise();
            // The enterprise flag and name come from stored user data, not from the car.
            String enterprisename = UserData.getEnterprisename();

            String chaoxiangfei = data.getNondeductiblePrice();
            strDriverInsurance = data.getDriverInsurancePrice();
            data.getDriverInsurancePrice();
            String latitude = data.getLatitude();
            String Longitude = data.getLongitude();
            String branchAddress = data.getBranchAddress();
            // The branch address is also copied to MyApplication.CurrentBranchAddress, but only
            // when the location view exists.
            if (tvCarLocation != null) {
                tvCarLocation.setText(branchAddress);
                MyApplication.CurrentBranchAddress = branchAddress;
            }

            // A null type or "0" clears the text. For "1" and "2", getMinConsumption must be
            // numeric; unless it is 0, the text becomes a starting-price or minimum-charge label.
            // The view is hidden in each branch. Its text is what matters, because the insurance
            // block below turns non-empty text into the pseudo row.
            String minType = data.getMinConsumptionType();
            if (minType != null) {
                if (minType.equals("0")) {
                    minPriceTv.setVisibility(View.GONE);
                    minPriceTv.setText("");
                } else if (minType.equals("1")) {
                    double min = Double.parseDouble(data.getMinConsumption());
                    if (min == 0) {
                        minPriceTv.setText("");
                        minPriceTv.setVisibility(View.GONE);
                    } else {
                        minPriceTv.setVisibility(View.GONE);
                        minPriceTv.setText("起步价 " + data.getMinConsumption() + "元");
                    }
                } else if (minType.equals("2")) {
                    double min = Double.parseDouble(data.getMinConsumption());
                    if (min == 0) {
                        minPriceTv.setText("");
                        minPriceTv.setVisibility(View.GONE);
                    } else {
                        minPriceTv.setVisibility(View.GONE);
                        minPriceTv.setText("最低消费 " + data.getMinConsumption() + "元");
                    }
                }
            } else {
                minPriceTv.setText("");
                minPriceTv.setVisibility(View.GONE);
            }

            String dayprice = data.getFullDayMoney();
            String nightprice = data.getNightMoney();
            // dayNightPrice is shown only when both prices are present.
            if (!TextUtils.isEmpty(dayprice) && !TextUtils.isEmpty(nightprice)) {
                dayNightPrice.setVisibility(View.VISIBLE);
                dayNightPrice.setText("整日租:" + dayprice + "元  夜间价格:" + nightprice + "元");
            } else {
                dayNightPrice.setVisibility(View.GONE);
            }
            // setVisibleqy receives true only for the enterprise flag "1", and only after the
            // enterprise name has been written.
            if (isNotEmpty(isEnterprice)) {
                if (isEnterprice.equals("1")) {
                    tvEnterpriseAccount.setText(isNotEmpty(enterprisename) ? enterprisename : "");
                    setVisibleqy(true);
                } else {
                    setVisibleqy(false);
                }
            } else {
                setVisibleqy(false);
            }

            List<GetCanCarListBean.ServiceEnty> insuranceList = data.getInsuranceList();
            // When insurance exists, non-empty minimum-charge text becomes a pseudo row at index 0
            // of the bean's own list. The index-0 id check stops a second insertion when the same
            // car is bound again. All row ids, the pseudo id included, are then appended to
            // userInsureBuffer, e.g. "-102,7,9,".
            if (insuranceList != null && insuranceList.size() > 0) {
                insureLine.setVisibility(View.VISIBLE);
                if (minPriceTv.getText().length() > 0) {
                    GetCanCarListBean.ServiceEnty min = new GetCanCarListBean.ServiceEnty();
                    min.setId(SHOW_MIN_CONSUMPTION);
                    min.setInsuranceName(minPriceTv.getText().toString());
                    if (insuranceList.get(0) == null || !insuranceList.get(0).getId().equals(SHOW_MIN_CONSUMPTION)) {
                        insuranceList.add(0, min);
                    }
                }
                initInsuranceAdapter(insuranceList);
                for (GetCanCarListBean.ServiceEnty item : insuranceList) {
                    userInsureBuffer.append(item.getId()).append(",");
                }
            } else if (minPriceTv.getText().length() > 0) {
                insuranceList = new ArrayList<GetCanCarListBean.ServiceEnty>(1);
                GetCanCarListBean.ServiceEnty min = new GetCanCarListBean.ServiceEnty();
                min.setId(SHOW_MIN_CONSUMPTION);
                min.setInsuranceName(minPriceTv.getText().toString());
                insuranceList.add(min);
                initInsuranceAdapter(insuranceList);
            } else {
                // With neither insurance nor a minimum charge, the adapter still receives the
                // car's list, replacing the previous car's rows, and the divider is hidden.
                initInsuranceAdapter(insuranceList);
                insureLine.setVisibility(View.GONE);
            }

            List<GetCanCarListBean.ServiceEnty> beanCarServiceList = data.getServiceList();
            if (beanCarServiceList != null && beanCarServiceList.size() > 0) {
            }
            // Called for every car, even when getServiceList is null or empty, so the previous
            // car's service rows are always replaced.
            initServiceAdapter(beanCarServiceList);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            BitmapFactory.decodeResource(this.getActivity().getResources(), R.mipmap.ic_launcher, options);


            //用于传递图片的数据
            String returnImg1 = data.getReturnImg1();
            String returnImg2 = data.getReturnImg2();
            String vehiclePositionImgUrl = data.getVehiclePositionImgUrl();

            // Subscribers get one of three String[] shapes: one or two return images, one position
            // image, or an empty array. The empty array means no image.
            if (isNotEmpty(returnImg1)) {
                String[] carurls = isNotEmpty(returnImg2)
                        ? new String[]{AbstractApi.IMAGE_URL + returnImg1, AbstractApi.IMAGE_URL + returnImg2}
                        : new String[]{AbstractApi.IMAGE_URL + returnImg1};
                EventBus.getDefault().post(carurls);
            } else if (isNotEmpty(vehiclePositionImgUrl)) {
                String[] carurls = new String[]{AbstractApi.IMAGE_URL + vehiclePositionImgUrl};
                EventBus.getDefault().post(carurls);
            } else {
                String[] carurls = new String[0];
                EventBus.getDefault().post(carurls);
            }

            // Up to three photo URLs, in pic1 to pic3 order with empty ones skipped, are posted as
            // a List<String> and stored in MyApplication.murls. An empty list is still posted.
            List<String> urls = new ArrayList<>();
            urls.clear();
            if (!TextUtils.isEmpty(data.getPic1())) {
                urls.add(AbstractApi.IMAGE_URL + data.getPic1());
            }
            if (!TextUtils.isEmpty(data.getPic2())) {
                urls.add(AbstractApi.IMAGE_URL + data.getPic2());
            }
            if (!TextUtils.isEmpty(data.getPic3())) {
                urls.add(AbstractApi.IMAGE_URL + data.getPic3());
            }
            EventBus.getDefault().post(urls);
            MyApplication.murls = urls;
        }
    }

    /************************************** 设置取车时候的时间和距离 *********************************************/
    private void setDitanceBetween() {
        // Returns early until bindView has found both views, so walk data that arrives earlier is
        // only stored. Walking time is derived from distance, not duration: distance / 60 uses
        // integer division, so 150 becomes 2 and 59 becomes 0. That result goes to
        // JudgeDate.getDuration.
        if (tvDistanceWalk == null || tvDistanceHow == null) {
            return;
        }
        String walkingStr = "";
        Log.i("TAG", "距离1" + distance);
        int maxDurationTime = distance / 60;
        walkingStr = JudgeDate.getDuration(maxDurationTime);
        tvDistanceWalk.setText("步行" + walkingStr);
        String motorVehicleStr = "距离无";
        try {
            Log.i("TAG", "距离2" + distance);
            // Below 1000 the value is shown in meters, e.g. "距离999米". Otherwise it is divided by
            // 1000 and rounded half-up to one decimal: 1250 gives 1.25 and then "距离1.3公里", and
            // 1000 gives "距离1.0公里".
            if (distance < 1000) {
                motorVehicleStr = "距离" + distance + "米";
            } else {
                double intDistance2 = Double.valueOf(distance) / 1000;//km
                BigDecimal bd = new BigDecimal(intDistance2);
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                motorVehicleStr = "距离" + bd + "公里";
            }
        } catch (Exception e) {
            motorVehicleStr = "距离无";
        }
        tvDistanceHow.setText(motorVehicleStr);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the geocoder created in onCreateView, and clears the reference so a later call
        // does not destroy it again.
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
    }

    protected void setVisibleqy(boolean isvisible) {
        if (isvisible) {
            rlQy.setVisibility(View.GONE);
        } else {
            rlQy.setVisibility(View.GONE);
        }
    }

    /**
     * 创建新的订单
     */
    private void setRegisterRentalCarModel() {
        // Builds the order request from the current car and the two id stores. userInsureBuffer
        // already ends with a comma, and serviceBuffer gets one after each id, so both lose their
        // last character: "7,9," becomes "7,9". An empty store sends an empty string.
        StringBuffer serviceBuffer = new StringBuffer();
        for (String id : userServiceList) {
            serviceBuffer.append(id).append(",");
        }

        String insure = "";
        String service = "";
        try {
            if (userInsureBuffer.length() > 0)
                insure = userInsureBuffer.substring(0, userInsureBuffer.length() - 1);
            if (serviceBuffer.length() > 0)
                service = serviceBuffer.substring(0, serviceBuffer.length() - 1);
        } catch (Exception e) {
            insure = "";
        }
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(getActivity());
        requestMap.put("customerId", UserData.getUserID());
        requestMap.put("vehicleId", cariId);
        // MD5.getToken receives the map at this point, when it holds only customerId and
        // vehicleId. isEnterprise and both id lists are added afterwards, so moving any put above
        // this line changes what the token call receives.
        requestMap.put("token", MD5.getToken("/order/submitNewOrder", requestMap));
        // isEnterprise is "1" exactly when the enterprise switch is checked, and "0" otherwise.
        if (switchEnterpriseAccount.isChecked()) {
            requestMap.put("isEnterprise", "1");
        } else {
            requestMap.put("isEnterprise", "0");
        }
        requestMap.put("compulsoryInsuranceIds", insure);
        requestMap.put("serviceInsuranceIds", service);
        // The model receives this fragment as its InterfaceLoadData and SHOW_RENTAL_CAT as the
        // action, and loadNetData switches on that action.
        new CreateNewOrderTwoModel(this, requestMap, SHOW_RENTAL_CAT);
    }

    @Override
    public void loadNetData(Object result, int action) {
        switch (action) {
            case SHOW_RENTAL_CAT:
                Log.d("ccc", "loadNetData. actionId=" + action);
                //创建订单
                CreateNewOrderTwoBean statusBean = (CreateNewOrderTwoBean) result;
                // Code "10000" with a non-empty order id opens UnlockActivity for that order,
                // moves the map sheet down and leaves full screen. It also stores the Bluetooth
                // plate and door commands in UserData when present. Comparing from the literal
                // keeps a null code from throwing. Codes not listed here produce no reaction.
                if ("10000".equals(statusBean.getCode())) {
                    CreateNewOrderTwoBean.DataEntity data = statusBean.getData();
                    if (data != null) {
                        String orderId = data.getOrderId();
                        if (isNotEmpty(orderId)) {
                            UnlockActivity.skipToActivity(getActivity(), orderId);
                            mainTabManager.setTranslateMapBottom();
                            mainTabManager.setVisibleFullScreen(false);
                            if (data.getBluetoothCmd() != null) {
                                Log.e("ble", data.getBluetoothCmd().getPlateNumber() + "蓝牙指令");
                                UserData.setBleName(data.getBluetoothCmd().getPlateNumber());
                                UserData.setBleOpenDoorCode(data.getBluetoothCmd().getOpenDoor());
                                UserData.setBleCloseDoorCode(data.getBluetoothCmd().getCloseDoor());
                            }
                        }
                    }
                } else if (TextUtils.equals("10005", statusBean.getCode())) { //代表余额不足
                    showBalanceDialog(statusBean.getMessage());
                } else if (TextUtils.equals("10007", statusBean.getCode())) {
                    // Code "10007" shows the server message, with a button that leads to
                    // UserInfoTokenActivity.
                    showForbidonOrder(statusBean.getMessage());
                } else if (TextUtils.equals("10008", statusBean.getCode())) {
                    // Code "10008" passes control to GetPayValueUtil with the current activity; no
                    // message is shown here.
                    GetPayValueUtil.getInstance().getPayValueFrag(getActivity());
                }
                break;
        }
    }

    /**
     * Shows the server message. The left button opens AccountActivity; both titles use the main
     * colour, and the icon flags are passed as false and true.
     */
    private void showBalanceDialog(String msg) {
        CommonOrderDialog commonDialog = new CommonOrderDialog(getActivity());
        commonDialog.setCommonOrderIconVisible(false, true, R.drawable.ic_return_area_tip);
        commonDialog.setRightTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitle("去充值");
        commonDialog.setRihtTitle("知道了");
        commonDialog.setLeftClick(new CommonOrderDialog.LeftBtnClick() {
            @Override
            public void leftClick() {
                gotoActivity(AccountActivity.class);
            }
        });
        commonDialog.setContent(msg);
        commonDialog.show();
    }

    /**
     * Same layout as showBalanceDialog, but the left button opens UserInfoTokenActivity.
     */
    private void showApproveDialog(String msg) {
        CommonOrderDialog commonDialog = new CommonOrderDialog(getActivity());
        commonDialog.setCommonOrderIconVisible(false, true, R.drawable.ic_return_area_tip);
        commonDialog.setRightTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitleColor(getResources().getColor(R.color.main_color));
        commonDialog.setLeftTitle("去认证");
        commonDialog.setRihtTitle("知道了");
        commonDialog.setLeftClick(new CommonOrderDialog.LeftBtnClick() {
            @Override
            public void leftClick() {
                gotoActivity(UserInfoTokenActivity.class);
            }
        });
        commonDialog.setContent(msg);
        commonDialog.show();
    }

    /**
     * Uses CommonDialog rather than CommonOrderDialog: the cancel button has no listener, and the
     * right button opens UserInfoTokenActivity.
     */
    private void showForbidonOrder(String msg) {
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setContent(msg);
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("去认证", new CommonDialog.CallBackListener() {
            @Override
            public void callBack() {
                gotoActivity(UserInfoTokenActivity.class);
            }
        });
        dialog.show();
    }


    /**
     * Receives the car list from the host. The list field is always replaced, but selection and
     * pager work happen only on the first call or when the position changes, so calls with 2 and
     * then 2 do that work once. The pager adapter is created once and afterwards only notified, so
     * it keeps the list object it was first given. Prices are not bound here; setBannner and the
     * selection callbacks do that.
     */
    @Override
    public void onTransData(List<GetCanCarListBean.DataBean.ListBean> listGoodsCar, String carid, int selectedPosition) {
        this.listGoodsCar = listGoodsCar;
        if (this.selectedPosition == -1 || this.selectedPosition != selectedPosition) {
            if (listGoodsCar != null)
                selectedItem = listGoodsCar.get(selectedPosition);
            this.selectedPosition = selectedPosition;
            if (mViewPager != null) {
                if (imageNormalAdapter == null) {
                    imageNormalAdapter = new ImageNormalAdapter(this.listGoodsCar);
                    mViewPager.setAdapter(imageNormalAdapter);
                } else {
                    imageNormalAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Stores the walk data from the host and refreshes the distance views at once.
     */
    @Override
    public void onWalkInfoListener(int duration, int distance) {
        Log.i("TAG", "距离" + distance);
        this.duration = duration;
        this.distance = distance;
        setDitanceBetween();
    }

    /************************************** 回调接口的Action *********************************************/
    public final void setScrollViewInstance(ICallBackScrollView iCallBackScrollView) {
        // Must be called before onCreateView, which reads this host to decide whether it is a
        // MainTabManager2 and whether to wire the submit button.
        this.iCallBackScrollView = iCallBackScrollView;
    }

    /**
     * Spinner selection takes the same steps as a page change. The car at the position becomes
     * selectedItem, its id is stored for the order, a drive plan is requested when mainTabManager
     * exists, and the views are rebound.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (listGoodsCar != null && listGoodsCar.size() > 0) {
            GetCanCarListBean.DataBean.ListBean itemSelected = listGoodsCar.get(position);
            cariId = itemSelected.getId();
            if (itemSelected != null) {
                this.selectedItem = itemSelected;
                if (mainTabManager != null) {
                    mainTabManager.getDrivePlan(itemSelected);
                }
                bindDialogData(itemSelected);
            }
        }
    }

    /**
     * Banner page changes take the same steps as onItemSelected.
     */
    @Override
    public void onPageChangeListener(int position) {
        if (listGoodsCar != null && listGoodsCar.size() > 0) {
            GetCanCarListBean.DataBean.ListBean itemSelected = listGoodsCar.get(position);
            cariId = itemSelected.getId();
            if (itemSelected != null) {
                this.selectedItem = itemSelected;
                if (mainTabManager != null) {
                    mainTabManager.getDrivePlan(itemSelected);
                }
                bindDialogData(itemSelected);
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error != SearchResult
                .ERRORNO.NO_ERROR) {
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * true  显示滑动图标
     */
    public void setSlideVisible(boolean isVisible) {
        // true shows the slide image and hides the close icon. false keeps the slide image's
        // space, using INVISIBLE, and shows the close icon.
        if (ivSlideImage != null || ivSlideClose != null) {
            if (isVisible) {
                ivSlideImage.setVisibility(View.VISIBLE);
                ivSlideClose.setVisibility(View.GONE);
            } else {
                ivSlideImage.setVisibility(View.INVISIBLE);
                ivSlideClose.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏弹出框
     */
    public void _onClick() {
        // Triggered by the close icon; it does nothing when the host is not a MainTabManager2.
        if (mainTabManager != null) {
            mainTabManager.setVisibleFullScreen(false);
            mainTabManager.setTranslateMapBottom();
            mainTabManager.showFirstPageMsg();
        }
    }

    public void onClickFee() {
    }


    @Override
    public void bindView(View v) {
        discountMinutePrice = (TextView) v.findViewById(R.id.discountMinutePrice);
        discountKmsPrice = (TextView) v.findViewById(R.id.discountKmsPrice);
        YminutePrice = (TextView) v.findViewById(R.id.minutePrice);
        YkmsPrice = (TextView) v.findViewById(R.id.kmsPrice);

        nightRentPrice = (TextView) v.findViewById(R.id.nightRentPrice);
        nightMoney = (TextView) v.findViewById(R.id.nightMoney);
        nightStratTime_nightEndTime = (TextView) v.findViewById(R.id.nightStratTime_nightEndTime);
        txtShowPriceTip = (TextView) v.findViewById(R.id.txt_tip_pay);
        fullDayMoney = (TextView) v.findViewById(R.id.fullDayMoney);
        dayRentPrice = (TextView) v.findViewById(R.id.dayRentPrice);
        night_jianmian = (TextView) v.findViewById(R.id.night_jianmian);
        day_jianmian = (TextView) v.findViewById(R.id.day_jianmian);

        tvZhekou = (ImageView) v.findViewById(R.id.tv_zhekoujia);

        xuRippleImageView = (RippleAnimationView) v.findViewById(R.id.layout_RippleAnimation);
        xuRippleImageView.startRippleAnimation();

        mViewPager = (RollPagerView) v.findViewById(R.id.view_pager_time);
        // Dot colours for the pager hint; setBannner removes the hint when only one car exists.
        mViewPager.setHintView(new ColorPointHintView(getActivity(), Color.parseColor("#4a4b5b"), Color.parseColor("#a6a6a6")));

        ViewPager vr = mViewPager.getViewPager();
        // This listener is what routes swipes to onPageSelected; it is set on the ViewPager inside
        // the RollPagerView.
        vr.setOnPageChangeListener(this);
        tvCarLocation = (TextView) v.findViewById(R.id.tv_car_location);//车辆位置信息
        tvDistanceHow = (TextView) v.findViewById(R.id.tv_distance_how);//汽车
        tvDistanceWalk = (TextView) v.findViewById(R.id.tv_distance_walk);//步行

        viewAct = v.findViewById(R.id.view_act);
        tvAct = (TextView) v.findViewById(R.id.tv_act);

        tvPrice = (TextView) v.findViewById(R.id.tv_price);
        tvGongliPrice = (TextView) v.findViewById(R.id.tv_gongli_price);
        rlActView = (RelativeLayout) v.findViewById(R.id.rl_act_view);

        tvSendCarService = (TextView) v.findViewById(R.id.tv_send_car_service);
        switchService = (SwitchCompat) v.findViewById(R.id.switch_service);
        rlSendCar = (RelativeLayout) v.findViewById(R.id.rl_send_car);

        tvEnterpriseAccount = (TextView) v.findViewById(R.id.tv_enterprise_account);
        switchEnterpriseAccount = (SwitchCompat) v.findViewById(R.id.switch_enterprise_account);
        rlQy = (RelativeLayout) v.findViewById(R.id.rl_qy);

        listScrollView = (ScrollView) v.findViewById(R.id.list_scrollView);
        ivSlideImage = (ImageView) v.findViewById(R.id.iv_slide_image);
        ivSlideClose = (ImageView) v.findViewById(R.id.iv_slide_close);

        insuranceView = (EVListView) v.findViewById(R.id.lv_insurance);
        insureLine = v.findViewById(R.id.line_insurance);
        serviceView = (EVListView) v.findViewById(R.id.lv_service);
        minPriceTv = (TextView) v.findViewById(R.id.minPrice);
        dayNightPrice = (TextView) v.findViewById(R.id.day_night_price);
        ivSlideClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _onClick();
            }
        });
        rlActView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFee();
            }
        });

        llOpenEvent = (LinearLayout) v.findViewById(R.id.ll_txt_open_event);
        txtOpenEvent = (TextView) v.findViewById(R.id.txt_open_event);

        llShiChang = (LinearLayout) v.findViewById(R.id.ll_shichangfei);
        llShiChangDay = (LinearLayout) v.findViewById(R.id.ll_shichangfei_day);
    }

    @Override
    public void bindView() {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //scroll
        Log.e("aaaa", "onPageScrolled");
    }

    @Override
    public void onPageSelected(int position) {
        //select
        Log.e("aaaa", "onPageSelected");
        // A swipe rebinds the car as onItemSelected does. It then posts the return or position
        // image URLs again, read from selectedItem, which was just set to this car, using the same
        // three-way rule as bindDialogData.
        if (listGoodsCar != null && listGoodsCar.size() > 0) {
            GetCanCarListBean.DataBean.ListBean itemSelected = listGoodsCar.get(position);
            cariId = itemSelected.getId();
            if (itemSelected != null) {
                this.selectedItem = itemSelected;
                if (mainTabManager != null) {
                    mainTabManager.getDrivePlan(itemSelected);
                }
                bindDialogData(itemSelected);
                //用于传递图片数据   当用户点击滑动的时候
                String returnImg1 = selectedItem.getReturnImg1();
                String returnImg2 = selectedItem.getReturnImg2();
                String vehiclePositionImgUrl = selectedItem.getVehiclePositionImgUrl();
                if (isNotEmpty(returnImg1)) {
                    // A second URL is added only when returnImg2 is present.
                    String[] carurls = isNotEmpty(returnImg2)
                            ? new String[]{AbstractApi.IMAGE_URL + returnImg1, AbstractApi.IMAGE_URL + returnImg2}
                            : new String[]{AbstractApi.IMAGE_URL + returnImg1};
                    EventBus.getDefault().post(carurls);
                } else if (isNotEmpty(vehiclePositionImgUrl)) {
                    String[] carurls = new String[]{AbstractApi.IMAGE_URL + vehiclePositionImgUrl};
                    EventBus.getDefault().post(carurls);
                } else {
                    String[] carurls = new String[0];
                    EventBus.getDefault().post(carurls);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //change
        Log.e("aaaa", "onPageScrollStateChanged");
    }


    /**
     * Pager adapter that inflates a fresh item_pager_select_car page for each position, from the
     * list passed to its constructor.
     */
    private class ImageNormalAdapter extends StaticPagerAdapter {
        private List<GetCanCarListBean.DataBean.ListBean> mlistGoodsCar;

        public ImageNormalAdapter(List<GetCanCarListBean.DataBean.ListBean> listGoodsCar) {
            mlistGoodsCar = listGoodsCar;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_pager_select_car, container, false);
            ImageView imgCarPic = (ImageView) view.findViewById(R.id.img_car_pic);
            TextView tvCarModel = (TextView) view.findViewById(R.id.tv_car_model);
            TextView tvCarMode2 = (TextView) view.findViewById(R.id.tv_car_model2);
            TextView tvBatteryLife = (TextView) view.findViewById(R.id.tv_battery_life);
            TextView tvCarColorRental = (TextView) view.findViewById(R.id.tv_car_color_rental);
            // The image path is appended to AbstractApi.IMAGE_URL. car_def shows while loading and
            // on error, and DiskCacheStrategy.RESULT caches the final transformed image on disk.
            String image = AbstractApi.IMAGE_URL + mlistGoodsCar.get(position).getCategoryImg();
            Glide.with(getActivity()).load(image).error(R.drawable.car_def).placeholder(R.drawable.car_def).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imgCarPic);
            String carNum = mlistGoodsCar.get(position).getCarNum();
            String categoryName = mlistGoodsCar.get(position).getCategoryName();
            String xuhang = mlistGoodsCar.get(position).getCarLife();
            String carColor = mlistGoodsCar.get(position).getCarColor();
            // An empty number, model or colour falls back to "无"; an empty range leaves the
            // layout's default text in place.
            if (isNotEmpty(carNum)) {
                tvCarModel.setText(carNum);
            } else {
                tvCarModel.setText("无");
            }
            if (isNotEmpty(categoryName)) {
                tvCarMode2.setText(categoryName);
            } else {
                tvCarMode2.setText("无");
            }
            if (isNotEmpty(xuhang)) {
                tvBatteryLife.setText(xuhang + "公里");
            }
            if (isNotEmpty(carColor)) {
                try {
                    tvCarColorRental.setText(carColor);
                } catch (Exception e) {
                }
            } else {
                tvCarColorRental.setText("无");
            }
            return view;
        }

        @Override
        public int getCount() {
            // The list passed to the constructor must be non-null, since its size is read here.
            return mlistGoodsCar.size();
        }
    }
}
