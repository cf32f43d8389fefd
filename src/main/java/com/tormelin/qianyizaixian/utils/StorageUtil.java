/*
 * Builds directory paths under external storage when it is mounted, else under app-private
 * storage, normalizing each through separator so it ends with one slash.
 */
package com.tormelin.qianyizaixian.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static boolean externalAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Backslashes become slashes and a slash is appended if missing, so "a\b" gives "a/b/".
     */
    public static String separator(String path) {
        String ret = path.replace('\\', '/');
        if (!ret.endsWith("/")) ret += "/";
        return ret;
    }
    public static String getRootPath(Context context) {
        String defaultRoot = "/";
        File root = null;
        if(externalAvailable()) {
            root = Environment.getExternalStorageDirectory();
        } else {
            root = context.getFilesDir();
        }
        // The outer separator call changes nothing, since both branches already end with "/".
        return separator( root != null ? separator(root.getAbsolutePath()) : defaultRoot);
    }


    public static String getCachePath(Context context, String subFolder) {
        String path1;
        if(externalAvailable()) {
            path1 = Environment.getExternalStorageDirectory().getAbsolutePath();
            path1 = separator(path1) + "tongjiju";
            path1 = separator(path1) + "pageCache";
        }
        else {
            path1 = context.getCacheDir().getAbsolutePath();
            path1 = separator(path1) + "pageCache";
        }
        // Only with a subfolder are directories created and a trailing slash added; otherwise the
        // path may not exist.
        if(subFolder != null) {
            File cacheDir = new File(path1, subFolder);
            cacheDir.mkdirs();
            path1 = separator(cacheDir.getAbsolutePath());
        }
        return path1;
    }
}
