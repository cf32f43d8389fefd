/*
 * Application entry point. On startup it sets up xUtils and initialises the chat SDK with push and
 * messaging options, but only in the main process and only once. It then has DemoHelper register
 * its profile provider and message listener, and attaches a connection listener. That listener
 * logs the user out through ConstantSMS when the account signs in on another device.
 */
package com.tormelin.qianyizaixian;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.push.EMPushConfig;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.myinterface.MyCallback;

import java.util.Iterator;
import java.util.List;

import org.xutils.x;

public class MyApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
    private Context mContext;
    //    初始化环信
    private boolean isInit = false;


    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        x.Ext.setDebug(false);
        instance = this;
        mContext = this;

        // Runs before DemoHelper.init, so the options-based EaseUI init happens first in the main
        // process.
        initEasemob();
        DemoHelper.getInstance().init(mContext);
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void initEasemob() {
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);

        // 如果APP启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就立即返回
        if (processAppName == null || !processAppName.equalsIgnoreCase(mContext.getPackageName()) || isInit) {
            return;
        }
        //初始化环信
        EMOptions options = new EMOptions();
        //添加vivo和小米推送
        EMPushConfig.Builder builder = new EMPushConfig.Builder(mContext);
        // Enables the vendor push channels; enableMiPush takes the app id and key registered for
        // that push service.
        builder.enableVivoPush().enableMiPush("YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        options.setPushConfig(builder.build());

        // Auto-login restores the previous session at startup, which is what DemoHelper.isLoggedIn
        // reports. The next lines request read and delivery acks, disable automatic acceptance of
        // contact and group invitations, keep messages after leaving a group and let a chatroom
        // owner leave.
        options.setAutoLogin(true);
        options.setRequireAck(true);
        options.setRequireDeliveryAck(true);
        options.setAcceptInvitationAlways(false);
        options.setAutoAcceptGroupInvitation(false);
        options.setDeleteMessagesAsExitGroup(false);
        options.allowChatroomOwnerLeave(true);
        EaseUI.getInstance().init(mContext, options);
        EMClient.getInstance().setDebugMode(true);
        isInit = true;
    }

    /**
     * check the application process name if process name is not qualified, then we think it is a service process and we will not init SDK
     *
     * @param pID process id
     * @return the process name, or null if not found
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * A user-removed error only logs. A login on another device calls ConstantSMS.logout with
     * callbacks that ignore both success and failure. onConnected does nothing.
     */
    public EMConnectionListener connectionListener = new EMConnectionListener() {

        @Override
        public void onDisconnected(int error) {
            System.out.println("connectionListener=======" + error);
            if (error == EMError.USER_REMOVED) {
                // 显示帐号已经被移除
            } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                // 显示帐号在其他设备登陆
                System.out.println("connectionListener=======显示帐号在其他设备登陆" + error);
                ConstantSMS.getInstance().logout(mContext, new MyCallback() {
                    @Override
                    public void onSucceed(String json) {

                    }

                    @Override
                    public void onFailure(String request) {

                    }
                });
            }
        }

        @Override
        public void onConnected() {
        }
    };


}
