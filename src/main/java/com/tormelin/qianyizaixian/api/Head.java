/*
 * Builds a request token: the MD5 of a fixed prefix joined to the current epoch minute count, so
 * the token changes every minute.
 */
package com.tormelin.qianyizaixian.api;

import com.tormelin.qianyizaixian.utils.Md5Util;

public class Head {

    public static String isOk() {
		long time = System.currentTimeMillis() / (1000*60);
		String usertoken = Md5Util.md5("gzqy"+time, false);
		return usertoken;
	}

}
