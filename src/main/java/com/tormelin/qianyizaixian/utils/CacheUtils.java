/*
 * Keeps text snapshots of objects as files in a page cache directory: each write stores
 * mObject.toString() encoded with the platform default charset, and each read returns the file's
 * text as a String, or null when the key is null, the file is absent or reading fails. Every
 * write, every read and each single-key delete first calls initDiskCache, which recomputes the
 * shared static diskCachePath and creates the directory. A file is addressed in one of three ways:
 * the fixed name "default", a key that may contain slashes, or a className subfolder plus a key,
 * and it must be read with the same form used to write it. clearAllCache and getCacheSize walk the
 * directory only one level deep.
 */
package com.tormelin.qianyizaixian.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheUtils {

	/**
	 * Folder under the external storage root; the internal fallback uses the empty DATA_CACHE
	 * instead, so both paths end in /pageCache/.
	 */
	public static final String DISK_CACHE = "/tongjiju";
	public static final String DATA_CACHE = "";

	public static final String DISK_CACHE_PATH = DISK_CACHE + "/pageCache/";
	public static final String DATA_CACHE_PATH = DATA_CACHE + "/pageCache/";
	/**
	 * Null until the first cache call, and reassigned by initDiskCache on every call that uses it.
	 */
	public static String diskCachePath;

	/**
	 * Chooses external storage only when its state is MEDIA_MOUNTED, for example giving <external
	 * root>/tongjiju/pageCache/, and otherwise gives <app cache dir>/pageCache/; mkdirs does
	 * nothing harmful when the folder already exists.
	 */
	public static void initDiskCache(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			diskCachePath = Environment.getExternalStorageDirectory().getPath()
					+ DISK_CACHE_PATH;
		} else {
			diskCachePath = context.getCacheDir().getAbsolutePath() + DATA_CACHE_PATH;
		}

		File outFile = new File(diskCachePath);
		outFile.mkdirs();
	}

	/**
	 * 将Object对象缓存到sdcard指定path路径的cache里
	 * 
	 * @param context
	 * @param mObject
	 */
	@SuppressWarnings("resource")
	public static void cacheDataToDisk(Context context, Object mObject) {
		// A null object writes nothing; otherwise the whole file is replaced, because the stream
		// is opened without append.
		if (mObject == null) {
			return;
		}
		initDiskCache(context);

		FileOutputStream mFileOutputStream = null;
		try {
			// The name "default" is the same file the context-only readCacheDataFromDisk reads.
			mFileOutputStream = new FileOutputStream(new File(diskCachePath
					+ "default"));
			mFileOutputStream.write(mObject.toString().getBytes());
			mFileOutputStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mFileOutputStream != null) {
				try {
					mFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * many pages, single cache, unique provided
	 * 
	 * @param context
	 * @param mObject
	 * @param unique
	 *            :the key next will be used to read cache
	 */
	@SuppressWarnings("resource")
	public static void cacheDataToDisk(Context context, Object mObject,
			String unique) {
		if (mObject == null || unique == null) {
			return;
		}
		initDiskCache(context);

		FileOutputStream mFileOutputStream = null;
		try {
			File outFile;
			System.out.println("unique==========" + unique);
			// For a key such as "a/b/c" the fileName is "/c" and the parent folder "a/b" is
			// created first.
			if (unique.contains("/")) {
				String fileName = unique.substring(unique.lastIndexOf("/"));
				System.out.println("fileName==========" + fileName);
				// The file path keeps the whole key, so "a/b/c" is written to diskCachePath +
				// "a/b/c"; the printed fileName does not take part in the path.
				outFile = new File(diskCachePath + unique);
				File outFile1 = new File(diskCachePath + unique.substring(0, unique.lastIndexOf("/")));
				outFile1.mkdirs();
			} else {
				System.out.println("fileName=======\u00b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd===");
				// A key without a slash is written straight into the cache folder and is read back
				// with readCacheDataFromDisk(context, key).
				outFile = new File(diskCachePath + unique);
			}
			mFileOutputStream = new FileOutputStream(outFile);
			mFileOutputStream.write(mObject.toString().getBytes());
			mFileOutputStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mFileOutputStream != null) {
				try {
					mFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * many pages, single cache, className and key provided
	 * 
	 * @param context
	 * @param className
	 *            :the name of subfolder
	 * @param mObject
	 * @param unique
	 *            :the key next will be used to read cache
	 */
	public static void cacheDataToDisk(Context context, String className,
			Object mObject, String unique) {
		if (className == null || mObject == null || unique == null) {
			return;
		}
		initDiskCache(context);

		FileOutputStream mFileOutputStream = null;
		try {
			// The subfolder is diskCachePath + className, so data written here is read back only
			// by the three-argument read and removed by the three-argument clear.
			File file = new File(diskCachePath + className + File.separator);
			if (!file.exists()) {
				file.mkdirs();
			}
			File outFile = new File(file, unique);

			mFileOutputStream = new FileOutputStream(outFile);
			mFileOutputStream.write(mObject.toString().getBytes());
			mFileOutputStream.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mFileOutputStream != null) {
				try {
					mFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 读取缓存
	 */
	public static Object readCacheDataFromDisk(Context context, String uniqu) {
		Object mData = null;
		// A null key returns null without calling initDiskCache; a missing file also gives null.
		if (uniqu != null) {

			initDiskCache(context);

			try {
				File file = new File(diskCachePath + uniqu);
				if (file.exists()) {
					FileInputStream mFileInputStream = new FileInputStream(file);
					// readInStream closes the stream after a full read.
					mData = readInStream(mFileInputStream);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return mData;
	}

	/**
	 * Reads the file at diskCachePath + className + separator + uniqu, the same layout the
	 * className form of cacheDataToDisk writes.
	 */
	public static Object readCacheDataFromDisk(Context context,
			String className, String uniqu) {
		Object mData = null;
		if (className != null && uniqu != null) {

			initDiskCache(context);

			try {
				File file = new File(diskCachePath + className
						+ File.separator + uniqu);
				if (file.exists()) {
					FileInputStream mFileInputStream = new FileInputStream(file);
					mData = readInStream(mFileInputStream);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return mData;
	}

	/**
	 * Reads the file written by cacheDataToDisk(context, mObject).
	 */
	public static Object readCacheDataFromDisk(Context context) {
		Object mData = null;
		initDiskCache(context);
		try {
			File file = new File(diskCachePath + "default");
			if (file.exists()) {
				FileInputStream mFileInputStream = new FileInputStream(file);
				mData = readInStream(mFileInputStream);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return mData;
	}

	/**
	 * 删除cache
	 */
	public static void clearCacheDataFromDisk(Context context,
			String className, String unique) {
		if (className == null || unique == null) {

			return;
		}
		initDiskCache(context);
		try {
			File file = new File(diskCachePath + className + File.separator
					+ unique);

			// delete returns false when the file is absent, so clearing a key that was never
			// written changes nothing.
			file.delete();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes the file at diskCachePath + unique, matching the two-argument write and read.
	 */
	public static void clearCacheDataFromDisk(Context context, String unique) {
		if (unique == null) {

			return;
		}
		initDiskCache(context);
		try {
			File file = new File(diskCachePath + unique);

			file.delete();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the path locally instead of calling initDiskCache, so it neither updates
	 * diskCachePath nor creates the folder. It deletes files directly inside the folder and files
	 * inside each first-level subfolder; deeper folders and the folders themselves are kept.
	 */
	public static void clearAllCache(Context context) {
		String diskCachePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			diskCachePath = Environment.getExternalStorageDirectory().getPath()
					+ DISK_CACHE_PATH;
		} else {
			diskCachePath = context.getCacheDir().getAbsolutePath() + DATA_CACHE_PATH;
		}

		File cachedFileDir = new File(diskCachePath);
		if (cachedFileDir.exists() && cachedFileDir.isDirectory()) {
			File[] cachedFiles = cachedFileDir.listFiles();
			for (File f : cachedFiles) {
				if (f.exists() && f.isDirectory()) {
					File[] files = new File(f.getPath()).listFiles();
					for (File ff : files) {
						if (ff.exists() && ff.isFile()) {
							ff.delete();
						}
					}

				} else if (f.exists() && f.isFile()) {
					f.delete();
				}

			}
		}
	}

	/**
	 * The path is built here from the external storage root, whatever the mount state, and the
	 * same one- and two-level files as in clearAllCache are deleted.
	 */
	public static void clearPathCache(String diskCachePath) {
		String diskCachePath_ = Environment.getExternalStorageDirectory()
				.getPath() + DISK_CACHE_PATH;
		File cachedFileDir = new File(diskCachePath_);
		if (cachedFileDir.exists() && cachedFileDir.isDirectory()) {
			File[] cachedFiles = cachedFileDir.listFiles();
			for (File f : cachedFiles) {
				if (f.exists() && f.isDirectory()) {
					File[] files = new File(f.getPath()).listFiles();
					for (File ff : files) {
						if (ff.exists() && ff.isFile()) {
							ff.delete();
						}
					}

				} else if (f.exists() && f.isFile()) {
					f.delete();
				}

			}
		}
	}

	/**
	 * Copies the stream in 512-byte chunks and decodes the bytes with the platform default
	 * charset, which matches the getBytes() calls used by the writers; an IOException makes it
	 * return null.
	 */
	public static String readInStream(FileInputStream inStream) {
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int length = -1;
			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}

			outStream.close();
			inStream.close();
			return outStream.toString();
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Sums file lengths at the same two levels that clearAllCache deletes, then converts bytes to
	 * megabytes; for example, 3,145,728 bytes gives 3145728 / 1024 / 1024 = 3.0.
	 */
	public static float getCacheSize(Context context) {
		float totolSize = 0;
		String diskCachePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			diskCachePath = Environment.getExternalStorageDirectory().getPath()
					+ DISK_CACHE_PATH;
		} else {
			diskCachePath = context.getCacheDir().getAbsolutePath() + DATA_CACHE_PATH;
		}

		File cachedFileDir = new File(diskCachePath);
		if (cachedFileDir.exists() && cachedFileDir.isDirectory()) {
			File[] cachedFiles = cachedFileDir.listFiles();
			for (File f : cachedFiles) {
				if (f.exists() && f.isDirectory()) {
					File[] files = new File(f.getPath()).listFiles();
					for (File ff : files) {
						if (ff.exists() && ff.isFile()) {
							totolSize += ff.length();
						}
					}

				} else if (f.exists() && f.isFile()) {
					totolSize += f.length();
				}

			}
		}

		return totolSize / 1024 / 1024;

	}

}
