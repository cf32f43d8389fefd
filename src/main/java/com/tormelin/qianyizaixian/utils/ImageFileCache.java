/*
 * Stores and loads bitmaps as files in the "image" cache directory returned by
 * StorageUtil.getCachePath. Two naming schemes are used: URL-keyed methods take the lower-cased
 * last path segment of the URL, while name-keyed methods append the given name unchanged. Writes
 * compress at quality 100 and overwrite any existing file, and reads return null when decoding
 * fails. clearCache empties both the "image" and "wximage" directories.
 */
package com.tormelin.qianyizaixian.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 将图片缓存在文件夹里面
 * */
public class ImageFileCache {

	private Context context;

	public ImageFileCache(Context context) {
		this.context = context;
	}

	// 从缓存中获取图片
	public Bitmap getBitmapFromCache(String imageUrl) {
		String fileCachePath = getFileCachePath(imageUrl);
		Bitmap bitmap = null;
		try {
			// Catching OutOfMemoryError turns an image too large to decode into a null result
			// instead of a crash.
			bitmap = BitmapFactory.decodeFile(fileCachePath, null);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		BufferedOutputStream bos = null;
		try {
			// output stream
			File file = new File(getFileCachePath(url));
			if (!file.exists())
				file.createNewFile();
			bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// The format is chosen by the URL suffix, ignoring case. For example, "a.PNG" is
			// written as PNG, while any other suffix, such as .gif, is written as JPEG.
			if (url.toLowerCase().endsWith(".png"))
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			else
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (Exception e) {
			}
		}
	}

	public void clearCache() {
		try {
			String imageCachePath = StorageUtil.getCachePath(context, "image");
			// Both folders are cleared inside one try, so an exception while clearing the first
			// ends the call before the second is touched.
			File[] files = new File(imageCachePath).listFiles();
			for (File f : files) {
				f.delete();
			}

			imageCachePath = StorageUtil
					.getCachePath(context, "wximage");
			files = new File(imageCachePath).listFiles();
			for (File f : files) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将图片存入文件缓存
	 */
	public void putToFile(Bitmap bitmap, String name) {
		BufferedOutputStream bos = null;
		try {
			String imageCachePath = getWeiXinFileCachePath(name);
			File file = new File(imageCachePath);
			if (!file.exists())
				file.createNewFile();
			bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// Always JPEG, whatever extension the name carries.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (Exception e) {
			}
		}
	}

	public Bitmap getTheImage(String name) {
		String imageCachePath = getWeiXinFileCachePath(name);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imageCachePath, null);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public String getWeiXinFileCachePath(String name) {
		String path = StorageUtil.getCachePath(context, "image");
		// The name is used verbatim, so it must be a valid file name.
		return path + name;
	}

	// convert url to local path
	public String getFileCachePath(String url) {
		String path = StorageUtil.getCachePath(context, "image");
		return path
				+ url.substring(url.lastIndexOf("/") + 1, url.length())
						.toLowerCase();
	}
}
