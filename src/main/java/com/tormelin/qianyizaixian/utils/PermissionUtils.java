/*
 * Checks and requests one fixed set of runtime permissions through two static methods. The check
 * stops at the first permission that is not granted and returns false. The request asks for the
 * whole list at once, and Android answers asynchronously through the activity's result callback.
 */
package com.tormelin.qianyizaixian.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions the app needs (storage, as declared in the manifest): check and request.
 */
public class PermissionUtils {

	/**
	 * Both methods read this same array, so a permission added here is checked and requested
	 * together.
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * True when every permission in PERMISSIONS is granted.
	 */
	public static boolean checkMyPermissionsqy(Context context) {
		for (String permission : PERMISSIONS) {
			// Below API 23 this reports the install-time state, so the loop returns true there
			// when the manifest declares the permissions.
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks for the permissions; the answer comes back to the activity's
	 * onRequestPermissionsResult with this requestCode.
	 */
	public static void setPermissionUtilsqy(Activity activity, int requestCode) {
		// The app's request code (3000021) is wider than the 16 bits ActivityCompat allows on a
		// FragmentActivity (Tab2Aty), so from API 23 the platform call is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(PERMISSIONS, requestCode);
		} else {
			// Below API 23 no dialog is shown; ActivityCompat reports the current grant state back
			// through the activity's callback if the activity implements it.
			ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode);
		}
	}
}
