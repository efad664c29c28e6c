/*
 * Returns the path of a fixed temp_photo.jpg in the external cache, or the internal cache when
 * that is null. Every call yields the same file, so each capture replaces the last.
 */
package commonlibrary.utils;

import java.io.File;

import commonlibrary.application.BaseApplication;

/**
 * 拍照的临时文件。
 */
public class ImageUtil {

    /**
     * 相机拍照输出的临时文件路径。
     */
    public static String getTempPhotoPath() {
        File dir = BaseApplication.getMyApplication().getExternalCacheDir();
        if (dir == null) {
            dir = BaseApplication.getMyApplication().getCacheDir();
        }
        return new File(dir, "temp_photo.jpg").getPath();
    }
}
