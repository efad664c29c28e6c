package com.dalribex.template.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import commonlibrary.application.BaseApplication;
import commonlibrary.utils.ImageUtil;

/**
 * 通用工具：金额格式、文件目录、拍照与相册、网络与输入校验。
 */
public class UtilTools {

    /**
     * 拍照、相册的请求码。
     */
    public static final int REQUEST_CODE_CAMERA = 2;
    public static final int REQUEST_CODE_ALBUM = 1;

    private static long lastClickTime;
    private static int lastClickViewId;

    /**
     * 金额保留两位小数。
     */
    public static String formatMoney(double money) {
        return new DecimalFormat("0.00").format(money);
    }

    /**
     * 金额保留两位小数；不是数字时原样返回。
     */
    public static String formatMoney(String money) {
        try {
            return formatMoney(Double.parseDouble(money));
        } catch (Exception e) {
            return money;
        }
    }

    /**
     * 应用文件目录下的子目录，不存在时创建。
     */
    public static File getFileDir(String name) {
        Context context = BaseApplication.getMyApplication();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 打开相机，照片写入 ImageUtil.getTempPhotoPath()，结果以 REQUEST_CODE_CAMERA 返回。
     */
    public static void getImageFromCamera(Activity activity) {
        File file = new File(ImageUtil.getTempPhotoPath());
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 打开相册选图，结果以 REQUEST_CODE_ALBUM 返回。
     */
    public static void getImageFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    public static boolean isCellphone(String phone) {
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * 同一个控件 800 毫秒内的再次点击算作重复点击。
     */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long time = System.currentTimeMillis();
        boolean fast = viewId == lastClickViewId && time - lastClickTime < 800;
        lastClickTime = time;
        lastClickViewId = viewId;
        return fast;
    }

    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 分钟数转为"X小时Y分钟"，不足一小时为"Y分钟"。
     */
    public static String minute2StrTime(int minutes) {
        if (minutes < 60) {
            return minutes + "分钟";
        }
        return minutes / 60 + "小时" + minutes % 60 + "分钟";
    }
}
