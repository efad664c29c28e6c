package com.dalribex.template.utils;

import android.widget.ImageView;

import com.dalribex.template.R;
import com.dalribex.template.bean.ControlOrderCarBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：网络图片、金额与时间格式、输入校验。
 */
public class CommonUtil {

    /**
     * 默认图片的显示选项（加载中与失败显示默认图）。
     */
    public static final DisplayImageOptions OPTIONS_DEAFAULT = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_image)
            .showImageForEmptyUri(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * 头像类图片的显示选项。
     */
    public static final DisplayImageOptions OPTIONS_HEADPHOTO = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_head)
            .showImageForEmptyUri(R.drawable.default_head)
            .showImageOnFail(R.drawable.default_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void loadNetImageOption(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void loadNetImageOptionListener(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    /**
     * 保留两位小数。
     */
    public static String toSecond(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * 分钟数转为"X小时Y"（后接"分钟"由调用处加）。
     */
    public static String secondtohour(int minutes) {
        return minutes / 60 + "小时" + minutes % 60;
    }

    /**
     * 毫秒时间戳按 pattern 格式化；不是数字时原样返回。
     */
    public static String timeToDateStamp(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(time)));
        } catch (Exception e) {
            return time;
        }
    }

    public static String timeToDateStamp2(String time) {
        return timeToDateStamp(time, "yyyy-MM-dd");
    }

    public static String timeToMonthDayDateStamp(String time) {
        return timeToDateStamp(time, "MM-dd HH:mm");
    }

    public static String timeToDateHHmmss(String time) {
        return timeToDateStamp(time, "HH:mm:ss");
    }

    public static boolean isValidMobiNumber(String phone) {
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    public static boolean isValidPostCode(String code) {
        return code != null && Pattern.matches("^\\d{6}$", code);
    }

    /**
     * 控车失败提示以感叹号结尾时按警告显示。
     */
    public static boolean isGantanhao(ControlOrderCarBean bean) {
        String message = bean.getMessage() == null ? "" : String.valueOf(bean.getMessage()).trim();
        return message.endsWith("!") || message.endsWith("！");
    }

    /**
     * 带抽屉页面的工具栏左侧图标。
     */
    public static int getHomeAsUpIndicatorResId() {
        return R.drawable.icon_home_menu;
    }

    /**
     * 以当前时间为基数的动作ID，每个基数之后留出 100 个。
     */
    public static int getTimeForActionId() {
        return (int) (System.currentTimeMillis() / 1000 % 1000000) * 100;
    }
}
