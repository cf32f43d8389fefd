/*
 * Keeps one process-wide SharedPreferences reference in a static field. init must run before
 * anything reads the field, and synchronized keeps concurrent init calls from interleaving.
 */
package com.tormelin.qianyizaixian.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's default SharedPreferences, set up once by DemoHelper.
 */
public class PreferenceManager {

	private static SharedPreferences mSharedPreferences;

	public static synchronized void init(Context context) {
		// The platform class has the same simple name as this one, so it is written out in full
		// here.
		mSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}
}
