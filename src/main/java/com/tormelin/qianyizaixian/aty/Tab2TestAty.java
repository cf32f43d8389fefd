/*
 * A test screen for chat login. Each of its two buttons logs the current chat user out, then logs
 * in as one of two fixed test accounts and opens a chat with the other account. Each button calls
 * signOut, whose success callback calls signIn, so login starts only after logout has completed.
 * signIn shows a progress dialog and calls the chat SDK login. On the UI thread it then either
 * opens ChatActivity or turns the SDK error code into a toast. The type argument, "1" or "2",
 * passes through both calls and picks which account pairing the chat screen gets.
 */
package com.tormelin.qianyizaixian.aty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.tormelin.qianyizaixian.R;

//我的医生
public class Tab2TestAty extends BaseActivity {
    private View back;
    private TextView title_name;
    /**
     * The two login buttons: logain1 passes type 1 and logain2 passes type 2.
     */
    private View logain1,logain2;
    /**
     * Shared progress dialog, shown when login starts and dismissed in both login callbacks.
     */
    private ProgressDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab2_main_test);
        back = findViewById(R.id.back);
        logain1 = findViewById(R.id.logain1);
        logain2 = findViewById(R.id.logain2);
        // The back control is hidden on this screen.
        back.setVisibility(View.GONE);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("我的医生");
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在登陆，请稍后...");
        logain1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out first; the login as this account runs from the logout success callback.
                signOut("tbd", "YOUR_PASSWORD","1");
            }
        });
        logain2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut("tbd1", "YOUR_PASSWORD","2");
            }
        });
    }
    /**
     * Showing the dialog is posted with runOnUiThread so that this method can be called from the
     * SDK's logout callback thread. The password is passed straight to the SDK and is not kept in
     * a field.
     */
    private void signIn(final String username, String password,final String type) {
        // 提交事件给UI线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 弹出对话框
                mDialog.show();
            }
        });

        // 调用sdk登陆的方法登陆聊天服务器
        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Success work is posted to the UI thread because it dismisses the dialog, shows a
                // toast and starts an activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 取消进度框
                        mDialog.dismiss();
                        // Loads the stored conversations after login, before the chat screen
                        // opens.
                        EMClient.getInstance().chatManager().loadAllConversations();
                        Toast.makeText(Tab2TestAty.this, "登录成功",     Toast.LENGTH_LONG).show();


                        EMClient.getInstance().getCurrentUser();

                        // The profile provider may be unset. When it is set, the lookups for both
                        // test accounts are only printed, and the avatar is read only for a
                        // non-null user.
                        EaseUI.EaseUserProfileProvider profileProvider = EaseUI.getInstance().getUserProfileProvider();
                        if(profileProvider!=null){
                            System.out.println("EaseUserProfileProvider==="+profileProvider.getUser("tbd"));
                            EaseUser easeUser =  profileProvider.getUser("tbd1");
                            System.out.println("easeUser=="+easeUser);
                            if(easeUser!=null){
                                System.out.println("easeUser.getAvatar();=="+easeUser.getAvatar());
                            }
                            System.out.println("EaseUserProfileProvider==="+profileProvider.getUser("tbd1"));
                        }
                        System.out.println("登录成功");
                        // For type 1 the peer is tbd1 and the own name is tbd, and type 2 swaps
                        // them. Any other type logs in without opening a chat.
                        if(type.equals("1")){
                            Intent intent = new Intent(Tab2TestAty.this, ChatActivity.class);
                            intent .putExtra("title","与账号2聊天");
                            intent .putExtra("userId","tbd1");
                            intent .putExtra("myname","tbd");
                            intent .putExtra("myimg","tbd_img");
                            startActivity(intent);
                        }
                        if(type.equals("2")){
                            Intent intent = new Intent(Tab2TestAty.this, ChatActivity.class);
                            intent .putExtra("title","与账号1聊天");
                            intent .putExtra("userId","tbd");
                            intent .putExtra("myname","tbd1");
                            intent .putExtra("myimg","tbd1_img");
                            startActivity(intent);
                        }

                    }
                });
            }

            // Dismisses the dialog and maps the known EMError codes to a toast naming the cause,
            // with the raw code and message appended.
            @Override
            public void onError(int i, String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭进度框
                        mDialog.dismiss();
                        // Every failure is logged with its code and message before the switch,
                        // whichever toast follows.
                        Log.d("chat_login", "登录失败 Error code:" + i + ", message:" + s);
                        switch (i) {
                            case EMError.NETWORK_ERROR:
                                Toast.makeText(
                                        Tab2TestAty.this, "网络错误 code: " + i + ", message:" + s,
                                        Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.INVALID_USER_NAME:
                                Toast.makeText(
                                        Tab2TestAty.this, "无效的用户名 code: " + i + ", message:" + s,
                                        Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.INVALID_PASSWORD:
                                Toast.makeText(
                                        Tab2TestAty.this, "无效的密码 code: " + i + ", message:" + s,
                                        Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.USER_AUTHENTICATION_FAILED:
                                Toast.makeText(
                                        Tab2TestAty.this, "用户认证失败，用户名或密码错误 code: " + i + ", message:" + s,
                                        Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.USER_NOT_FOUND:
                                Toast.makeText(
                                        Tab2TestAty.this, "用户不存在 code: " + i + ", message:" + s,
                                        Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.SERVER_NOT_REACHABLE:
                                Toast.makeText(
                                        Tab2TestAty.this, "无法访问到服务器 code: " + i + ", message:" + s,
                                        Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.SERVER_TIMEOUT:
                                Toast.makeText(
                                        Tab2TestAty.this, "等待服务器响应超时 code: " + i + ", message:" + s,
                                        Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.SERVER_BUSY:
                                Toast.makeText(
                                        Tab2TestAty.this, "服务器繁忙 code: " + i + ", message:" + s,
                                        Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case EMError.SERVER_UNKNOWN_ERROR:
                                Toast.makeText(
                                        Tab2TestAty.this, "未知的服务器异常 code: " + i + ", message:" + s,
                                        Toast.LENGTH_LONG)
                                        .show();
                                break;
                            // Codes not listed above share one generic text that still carries the
                            // code and message.
                            default:
                                Toast.makeText(
                                        Tab2TestAty.this, "ml_sign_in_failed code: " + i + ", message:" + s,
                                        Toast.LENGTH_LONG)
                                        .show();
                                break;
                        }
                    }
                });
            }

            // Progress updates are ignored.
            @Override
            public void onProgress(int i, String s) {
            }
        });
    }




    /**
     * The first argument false asks the SDK logout not to unbind the push token. If logout fails,
     * login is not attempted and the user only sees a toast. The parameters are final so the
     * callback can forward them to signIn.
     */
    private void signOut(final String username, final String password, final String type) {
        EMClient.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                // signIn runs on the SDK callback thread here and posts its own UI work.
                Log.i("chat_login", "logout success");
                signIn(username, password,type);


            }

            @Override
            public void onError(int i, String s) {
                // Like the login callbacks, the toast is posted to the UI thread, whatever thread the
                // SDK calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast gives no error detail; the code and message go only to the log
                        // line below.
                        Toast.makeText(Tab2TestAty.this, "退出登录失败", Toast.LENGTH_SHORT).show();
                    }
                });
                Log.i("chat_login", "logout error " + i + " - " + s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }






}
