/*
 * Loads photos scaled down to at most 1280 pixels per side, reads their EXIF rotation, rotates
 * bitmaps, and writes bitmaps as JPEG files into the application's cache directory.
 */
package com.zalleria.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import commonlibrary.application.BaseApplication;

/**
 * 图片处理：压缩读取、旋转角度、保存为文件。
 */
public class ImageUtils {

	private static final int MAX_SIDE = 1280;

	/**
	 * 按不超过 1280 像素的边长读取图片，读取失败返回 null。
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the dimensions here; no pixels are allocated on this pass.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until both sides fit, e.g. 4000 x 3000 goes 1 to 2 to 4, giving 1000
		// x 750; an unreadable file reports negative sizes, so the sample stays 1 and the decode
		// below returns null.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 照片 EXIF 中记录的旋转角度。
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// A null bitmap or a zero angle returns the input itself rather than a copy.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static File bitmap2File(Bitmap bitmap) {
		// The timestamp name gives each call its own file unless two calls fall in the same
		// millisecond.
		return bitmap2File("temp_" + System.currentTimeMillis() + ".jpg", bitmap);
	}

	/**
	 * 以 JPEG 保存到缓存目录下的 name，失败返回 null。
	 */
	public static File bitmap2File(String name, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(BaseApplication.getMyApplication().getCacheDir(), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 80 on a 0 to 100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
			} finally {
				// Closed in finally so the stream is released even if writing fails.
				out.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
