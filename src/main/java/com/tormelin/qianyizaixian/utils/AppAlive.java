/*
 * Classifies a package by the tasks that ActivityManager reports. It returns 1 when the package
 * owns the top activity of the most recent task, 2 when it tops any of up to 20 recent tasks, and
 * 3 otherwise.
 */
package com.tormelin.qianyizaixian.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppAlive {

	    /**

	     * 判断app是否处于存活状态

	     * @param context

	     * @param packageName

	     * @return 1 运行, 2 挂起, 3 中断

	     */

	    public static int isAppAlive(Context context, String packageName) {

	        ActivityManager activityManager = (ActivityManager) context.getSystemService(

	                Context.ACTIVITY_SERVICE);

	        // The list is capped at 20 tasks, so a package whose task is older than those 20 is
	        // reported as 3.
	        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(20); // 获得运行堆栈中最近的20个task  

	        // 判断程序是否在栈顶  

	        if (runningTasks.get(0).topActivity.getPackageName().equals(packageName)) {

	            return 1;

	        } else {

	            // 遍历判断所有task中是否含有该程序  

	            for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {

	                if (taskInfo.topActivity.getPackageName().equals(packageName)) {

	                    return 2;

	                }

	            }

	            return 3;

	        }

	    }
}
