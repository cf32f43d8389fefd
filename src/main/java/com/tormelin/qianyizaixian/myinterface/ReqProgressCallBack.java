/*
 * Download listener contract: it receives the finished File, progress as total and current counts,
 * or a failure message.
 */
package com.tormelin.qianyizaixian.myinterface;

import java.io.File;

public interface ReqProgressCallBack {
	/**
	 * 下载成功之后的文件
	 */
	public void successCallBack(File result);

	/**
	 * 下载进度
	 */
	public void onProgress(long total, long current);

	/**
	 * 下载异常信息
	 */
	public void failedCallBack(String msg);

}
