/*
 * Application object that sets up shared services at startup and holds global session state in
 * public static fields. onCreate stores itself in sApp and configures the image loader. It then
 * creates cacheMap, initializes the shared-data, user-data and runtime-data stores, and builds the
 * avatar URL. Last, it starts the map SDK with BD09 lat/lng coordinates, installs the
 * uncaught-exception handler and sets up analytics, in that order. The static fields and the
 * instance cacheMap are plain unsynchronized state, readable and writable by any code that holds
 * the class or sApp.
 */
package com.dalribex.template;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.dalribex.template.bean.CityBean;
import com.dalribex.template.userdata.AppRunTimeData;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.UtilTools;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalleria.library.IConfig;
import com.zalleria.library.tools.sharedata.ShareData;
import com.umeng.analytics.MobclickAgent;

import commonlibrary.ApiRequest.AbstractApi;
import commonlibrary.application.BaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends BaseApplication implements IConfig {
    /**
     * Assigned at the start of onCreate; holds null until then.
     */
    public static MyApplication sApp;
    public static List<CityBean.DataEntity.ListEntity> cityList;// 城市列表
    public static LatLng latLng = null;
    public static LatLng TemplatLng = null;//防止为空的
    public static boolean isCharge = false;//防止 为空的是否充值标示
    public static String currentCity;// 当前城市
    public static String orderID = "";//预约订单ID
    public static boolean isMember = false;//是否会员
    public static boolean isBondPay = false;//是否充值
    public static String imagePath = "";//头像
    public static boolean isCertifiled = false;//是否认证
    public static List<String> murls;//领取优惠券
    public static int CurrentControlClick;//专车模式当前控车按钮BU值
    public static String CurrentBranchAddress;//专车模式当前选中的取车网点
    /**
     * Fixed defaults of 1080 x 1920 pixels until some code reassigns them.
     */
    public static int screenWidth = 1080;//手机屏幕宽度
    public static int screenHeight = 1920;//手机屏幕高度
    public static LatLng NavCarlatLng = null;//车的经纬度
    public static LatLng NavPerCarlatLng = null;//自己的经纬度
    public static String isBleUsing = "0";  //用于防止蓝牙未断开的时候，跳转到其他界面，再次开启蓝牙
    public static String StrCoupon = "";//领取优惠券
    public static String IsGuideClick = "";//是否属于指导用户

    /**
     * Backs addCache, getCache, removeCache and clearCache; it is null until onCreate runs, so
     * those methods throw NullPointerException if called earlier.
     */
    public HashMap<String, Object> cacheMap;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        // Configured first so later code can use ImageLoader.getInstance(); the loader's tasks are
        // then stopped and its memory cache emptied, while the disk cache is left as is.
        initImageLoader(getApplicationContext());
        if (ImageLoader.getInstance() != null) {
            ImageLoader.getInstance().stop();
            ImageLoader.getInstance().clearMemoryCache();
        }
        cacheMap = new HashMap<>();
        ShareData.init(getApplicationContext());
        UserData.init(getApplicationContext());
        // The avatar URL is IMAGE_URL followed by the saved relative path, read after
        // UserData.init above; with no saved path imagePath stays empty.
        if (!TextUtils.isEmpty(UserData.getImagePath())) {
            imagePath = AbstractApi.IMAGE_URL + UserData.getImagePath();
        }
        SDKInitializer.initialize(this);
        // Sets the map SDK's coordinate system to BD09 lat/lng; it runs after initialize on the
        // line above.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        AppRunTimeData.init(getApplicationContext());
        UncatchExceptionHandler.getInstance().init(this);
        setUM(getApplicationContext());
    }

    public void setUM(Context context) {
        // Analytics runs in debug mode, with automatic activity-duration tracking turned off and
        // the normal scenario type.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    // 初始化ImageLoader
    public static void initImageLoader(Context context) {
        // Static so it needs only a Context; images go to an unlimited-size disk folder named
        // imagecache from UtilTools, with MD5-hashed file names.
        File cacheDir = UtilTools.getFileDir("/imagecache");
        // Three loader threads and a weak-reference memory cache that keeps one size per image;
        // LIFO order loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(3)
                // 线程池内加载的数量
                .threadPriority(3)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(cacheDir))
                // 自定义缓存路径
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);

    }

    // 内存不足的时候回调
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only TRIM_MEMORY_UI_HIDDEN, sent when the app's UI is no longer visible, requests a
        // garbage collection; every other level just passes on to the superclass.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN://界面已隐藏
                System.gc();// 强制垃圾回收
                break;
            default:
                break;
        }
        super.onTrimMemory(level);
    }

    @Override
    // 配置更改
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 添加缓存
     *
     * @param key
     * @param value
     */
    public void addCache(String key, Object value) {
        // A repeated key replaces the earlier value.
        cacheMap.put(key, value);
    }

    /**
     * 缓存中取
     *
     * @param key
     */
    public Object getCache(String key) {
        // Returns null both for an absent key and for a key stored with a null value, so callers
        // cannot tell these two cases apart.
        return cacheMap.containsKey(key) ? cacheMap.get(key) : null;
    }

    /**
     * 移除缓存
     *
     * @param key
     */
    public void removeCache(String key) {
        cacheMap.remove(key);
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        cacheMap.clear();
    }

}
