package com.dalribex.template.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册选图结果的 Uri 处理：部分机型（如小米）的相册返回 file:// 形式的 Uri，
 * 调用方要用 MediaStore 的 "_data" 列查路径，所以这里把它换成媒体库的 content:// Uri。
 */
public class UploadXMUtil {

    /**
     * 返回可以按 MediaStore.Images.Media.DATA 查询的 Uri；没有数据时返回 null。
     */
    public static Uri geturi(Intent intent, Activity activity) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = uri.getPath();
            if (path != null) {
                ContentResolver cr = activity.getContentResolver();
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=?",
                        new String[]{path}, null);
                if (cur != null) {
                    try {
                        if (cur.moveToFirst()) {
                            long id = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        }
                    } finally {
                        cur.close();
                    }
                }
            }
        }
        return uri;
    }
}
