/*
 * Logs a user in by phone number and SMS code, then into EMClient chat. getPW checks the number,
 * asks Api.APPUSER_PUSHREGCODE to send a code and, on success, records the number, marks a code as
 * sent and starts a 60-second countdown that locks the number field and send button. checkpw
 * blocks login until a code was sent; checklogin posts the recorded number and typed code to
 * Api.APPUSER_REGISTERORLOGIN, copies the profile into my_uesr and calls signIn. Only after
 * EMClient login succeeds are the details saved to the "login" preferences and the activity
 * finished.
 */
package com.tormelin.qianyizaixian.aty;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.bean.MyUser;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAty extends BaseActivity implements View.OnClickListener{
    private SharedPreferences mypreference;
    private TextView login_submit,get_pw;
    private ProgressDialog mDialog,mDialoglogin;
    /**
     * Set to "1" only after the server confirms a code was sent, and back to "0" when a code is
     * requested for a different number; checkpw blocks login while it is "0".
     */
    private String getcode="0";
    /**
     * Seconds left on the resend countdown; decremented once per tick and restored to 60 when it
     * reaches zero.
     */
    private int time=60;
    private EditText login_phone,login_pw;
    /**
     * The number the last code was sent to; checklogin sends this rather than the current field
     * text, so the code is checked against the number it went to.
     */
    private String myphone_str="";
    /**
     * Filled from the login reply in checklogin and read back by signIn when saving preferences,
     * so it must be populated before signIn runs.
     */
    private MyUser my_uesr=new MyUser();
    private Handler handler;
    /**
     * Kept as fields so onDestroy can cancel a countdown tick still pending.
     */
    private Runnable runnable;
    @Override
    protected void onResume() {
        // Any requested orientation other than landscape, the unspecified default included, is
        // forced to portrait before the activity resumes.
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mypreference=getSharedPreferences("login",MODE_PRIVATE);
        login_submit= (TextView) findViewById(R.id.login_submit);
        get_pw= (TextView) findViewById(R.id.get_pw);
        login_phone= (EditText) findViewById(R.id.login_phone);
        login_pw= (EditText) findViewById(R.id.login_pw);
        mDialog=new ProgressDialog(this);
        // Both dialogs are non-cancelable, so each stays on screen until its request's callback
        // dismisses it.
        mDialog.setCancelable(false);
        mDialog.setMessage("正在发送短信...");
        mDialoglogin=new ProgressDialog(this);
        mDialoglogin.setCancelable(false);
        mDialoglogin.setMessage("验证码登录中...");
        login_submit.setOnClickListener(this);
        get_pw.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.get_pw){
            getPW();
        }
        if(id==R.id.login_submit){
            checkpw();
        }
    }

    private void checkpw() {
        // Only checks that a code was sent for the recorded number, not what the user typed; the
        // server judges the code itself.
        if(getcode.equals("0")){
            Toast.makeText(this,"请先获取验证码！",Toast.LENGTH_SHORT).show();
        }else{
            checklogin();
        }

    }

    private void getPW() {
        String phone=login_phone.getEditableText().toString().trim();
        boolean isMobile=isMobileNO(phone);
        if(!isMobile){
            Toast.makeText(this,"请填写正确的手机号！",Toast.LENGTH_SHORT).show();
        }else{
            final ConstantSMS sms = ConstantSMS.getInstance();
            Date dt=new Date();
            Long nowTime=dt.getTime();
            final Long oneTime=sms.getTime();
            // Asking for a code for a new number first drops the earlier code state, so if this
            // send fails login stays blocked until a send succeeds.
            if(!myphone_str.equals(phone)){
                getcode="0";
            }
            mDialog.show();
            String url=Api.APPUSER_PUSHREGCODE;
            MyOkhttpUtils myhttp=new MyOkhttpUtils();
            System.out.println("url==="+url);
            System.out.println("url==="+phone);
            Map<String,String> map=new HashMap<>();
            map.put("phone",phone);
            myhttp.post(url, map, new MyCallback() {
                @Override
                public void onFailure(final String request) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                            System.out.println(" arg1===" + request);
                            Toast.makeText(LoginAty.this,"短信发送失败！",Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onSucceed(final String json) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                            try {
                                JSONObject jsonObject=new JSONObject(json);
                                String status=jsonObject.optString("Status","");
                                String msg=jsonObject.optString("Msg","");
                                // On success the flag is set and stored with the send time in the
                                // ConstantSMS singleton, the countdown starts and the number is
                                // remembered for checklogin.
                                if (status.equals("1")) {
                                    Toast.makeText(LoginAty.this,"验证码发送成功！",Toast.LENGTH_SHORT).show();
                                    getcode="1";
                                    sms.setCode(getcode);
                                    countDown();
                                    myphone_str=phone;
                                    mDialog.dismiss();
                                    Date dt=new Date();
                                    Long time=dt.getTime();
                                    sms.setTime(time);
                                } else {
                                    // Any other status shows the server's Msg, which is empty when
                                    // the reply has none.
                                    Toast.makeText(LoginAty.this,msg,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                }
            });
        }

    }

    private void checklogin() {
        String login_pw_str=login_pw.getEditableText().toString().trim();
        String url=Api.APPUSER_REGISTERORLOGIN;
        mDialoglogin.show();
        MyOkhttpUtils myhttp=new MyOkhttpUtils();
        Map<String,String> map=new HashMap<>();
        map.put("phone",myphone_str);
        map.put("reg_code",login_pw_str);
        myhttp.post(url, map, new MyCallback() {
            @Override
            public void onFailure(String request) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialoglogin.dismiss();
                        Toast.makeText(LoginAty.this,"验证登录失败！",Toast.LENGTH_SHORT).show();
                    }
                });


            }

            @Override
            public void onSucceed(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.out.println("json==="+json);
                            JSONObject jsonObject=new JSONObject(json);
                            String Status=jsonObject.optString("Status","");
                            String Msg=jsonObject.optString("Msg","");
                            // Status "1" means the code was accepted; each profile field defaults
                            // to "", so a missing field is stored as an empty string.
                            if(Status.equals("1")){
                                String im_name=jsonObject.optString("im_name","");
                                String im_password=jsonObject.optString("im_password","");
                                String user_id=jsonObject.optString("user_id","");
                                String username=jsonObject.optString("username","");
                                String avatar=jsonObject.optString("avatar","");

                                String gender=jsonObject.optString("gender","");
                                String weight=jsonObject.optString("weight","");
                                String height=jsonObject.optString("height","");
                                String age=jsonObject.optString("age","");
                                String realname=jsonObject.optString("realname","");
                                String hasDiseaseContent=jsonObject.optString("hasDiseaseContent","");
                                String hasDisease=jsonObject.optString("hasDisease","");
                                String irritabilityContent=jsonObject.optString("irritabilityContent","");
                                String irritability=jsonObject.optString("irritability","");

                                my_uesr.setUser_id(user_id);
                                my_uesr.setIm_name(im_name);
                                my_uesr.setAge(age);
                                my_uesr.setAttribute1("用户");
                                my_uesr.setAttribute2("2");
                                my_uesr.setAvatar(avatar);
                                my_uesr.setGender(gender);
                                my_uesr.setHasDisease(hasDisease);
                                my_uesr.setHasDiseaseContent(hasDiseaseContent);
                                my_uesr.setHeight(height);
                                my_uesr.setIm_password(im_password);
                                my_uesr.setIrritability(irritability);
                                my_uesr.setIrritabilityContent(irritabilityContent);
                                my_uesr.setPhone(myphone_str);
                                my_uesr.setRealname(realname);
                                my_uesr.setUsername(username);
                                my_uesr.setWeight(weight);

                                // my_uesr must be fully set before this call because signIn's
                                // success path reads the profile back from it.
                                signIn(im_name,im_password,user_id,username,avatar);
                            }else if(Status.equals("")){
                                mDialoglogin.dismiss();
                                Toast.makeText(LoginAty.this,"验证登录失败！",Toast.LENGTH_SHORT).show();
                            }else if(Status.equals("0")){
                                mDialoglogin.dismiss();
                                Toast.makeText(LoginAty.this,Msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            mDialoglogin.dismiss();
                            Toast.makeText(LoginAty.this,"验证登录失败！",Toast.LENGTH_SHORT).show();
                        }


                    }
                });

            }
        });
    }

    /**
     * 登录方法
     */
    private void signIn(final String im_name, final String im_password, final String user_id, final String username, final String avatar) {

        System.out.println("username==="+im_name);
        // Both chat credentials must be non-empty; checklogin defaults missing ones to "", which
        // ends here with a failure toast and no chat login.
        if (!im_name.equals("") && !im_password.equals("")) {
            // The callback methods pass their work to runOnUiThread before touching the dialog,
            // preferences or toasts.
            EMClient.getInstance().login(im_name,im_password, new EMCallBack() {// 回调
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialoglogin.dismiss();
                            // Conversations are loaded only after a successful chat login.
                            EMClient.getInstance().chatManager().loadAllConversations();
                            // The number, chat credentials and profile go into one edit; commit
                            // writes synchronously, so they are stored before finish() closes the
                            // screen.
                            mypreference.edit().putString("im_name",im_name)
                                    .putString("im_password",im_password)
                                    .putString("user_id",user_id)
                                    .putString("username",username)
                                    .putString("avatar",avatar)
                                    .putString("phone", myphone_str)
                                    .putString("gender",my_uesr.getGender())
                                    .putString("weight", my_uesr.getWeight())
                                    .putString("height", my_uesr.getHeight())
                                    .putString("age", my_uesr.getAge())
                                    .putString("realname",my_uesr.getRealname())
                                    .putString("hasDiseaseContent", my_uesr.getHasDiseaseContent())
                                    .putString("hasDisease",my_uesr.getHasDisease())
                                    .putString("irritabilityContent", my_uesr.getIrritabilityContent())
                                    .putString("irritability", my_uesr.getIrritability())
                                    .commit();
                            Toast.makeText(LoginAty.this,"登录成功！",Toast.LENGTH_LONG).show();
                            // The activity closes only on this path; every failure path leaves it
                            // open for another try.
                            finish();
                        }
                    });


                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(final int errorCode, final String message) {

                    // 登陆失败
                    // 在主线程中提示用户
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mDialoglogin.dismiss();
                            Log.d("chat_login", "登录失败 Error code:" + errorCode + ", message:" + message);
                            // Four EMError codes get their own message and every other code falls
                            // to the default text; each message includes the code and the message
                            // passed to onError.
                            switch (errorCode) {
                                case EMError.NETWORK_ERROR:
                                    Toast.makeText(LoginAty.this, "网络错误 code: " + errorCode + ", message:" + message, Toast.LENGTH_LONG).show();
                                    break;
                                // 网络不中常
                                case EMError.SERVER_TIMEOUT:
                                    Toast.makeText(LoginAty.this, "等待服务器响应超时 code: " + errorCode + ", message:" + message, Toast.LENGTH_LONG).show();
                                    break;
                                case EMError.SERVER_BUSY:
                                    Toast.makeText(LoginAty.this, "服务器繁忙 code: " + errorCode + ", message:" + message, Toast.LENGTH_LONG).show();
                                    break;
                                case EMError.SERVER_UNKNOWN_ERROR:
                                    Toast.makeText(LoginAty.this, "未知的服务器异常 code: " + errorCode + ", message:" + message, Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(LoginAty.this, "登录失败: " + errorCode + ", message:" + message, Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    });
                }
            });
        } else {
            mDialoglogin.dismiss();
            toastString("登录失败！");
        }
    }

    public boolean isMobileNO(String mobiles) {
       boolean isres=false;
        // Only the length and the leading "1" are tested, so any 11-character string starting with
        // "1" passes, for example "10000000000".
        if (mobiles.trim().length()==11 && mobiles.startsWith("1")){
            isres=true;
        }
       return isres;
    }

    private void countDown() {
        // Locking the number field keeps myphone_str matching the shown number while the countdown
        // runs.
        login_phone.setEnabled(false);
        get_pw.setEnabled(false);
        handler=new Handler();
        runnable=new Runnable() {
            @Override
            public void run() {
                // Each tick schedules the next before checking for zero. Starting from 60, the
                // first tick after one second shows "59"; the sixtieth tick reaches 0, restores
                // the label, unlocks both views, resets time to 60 and removes the tick it had
                // just posted, ending the loop.
                time--;
                handler.postDelayed(this,1000);
                if(time==0){
                    get_pw.setText(R.string.login_get_pw);
                    get_pw.setEnabled(true);
                    login_phone.setEnabled(true);
                    time=60;
                    handler.removeCallbacks(this);
                } else{
                    get_pw.setText(time+"");
                    get_pw.setEnabled(false);
                }
            }
        };

        // The first tick runs one second after the send succeeds.
        handler.postDelayed(runnable,1000);

    }



    @Override
    protected void onDestroy() {
        // Removes a pending tick so the countdown does not keep running against the views of a
        // destroyed activity.
        if(handler!=null){
            if(runnable!=null)
             handler.removeCallbacks(runnable);
        }

        super.onDestroy();
    }
}
