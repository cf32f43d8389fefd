/*
 * The "mine" tab screen: it shows who is logged in and sends each row's click to its screen,
 * asking ConstantSMS whether a user is logged in. Favourites, the health record and the header
 * icon open their screens only for a logged-in user; otherwise they open LoginAty. The browse and
 * about rows open without any check. Logout shows a dialog that cannot be cancelled, calls
 * ConstantSMS.logout and, on success, recomputes the header label with the same rule as onResume.
 */
package com.tormelin.qianyizaixian.aty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.bean.MyUser;
import com.tormelin.qianyizaixian.myinterface.MyCallback;

public class Tab4Aty extends BaseActivity implements View.OnClickListener {
    private ImageView login;
    private TextView textview1;
    private View liulang;
    private View tab4_sc;

    private View tab4_jkda;
    private View long4;// 关于我们
      private View long5;// 意见反馈

    private View long6;// 退出登录
    /**
     * Blocking dialog for logout; both logout callbacks dismiss it.
     */
    private ProgressDialog mydialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab4_main);

        // 初始化菊花
        mydialog = new ProgressDialog(this);
        // Not cancellable, so the user cannot leave the dialog while logout is still running.
        mydialog.setCancelable(false);
        mydialog.setMessage("正在退出登录...");

        // 登录
        login = (ImageView) findViewById(R.id.login);
        textview1 = (TextView) findViewById(R.id.textview1);

        // 浏览
        liulang = findViewById(R.id.liulang);
        // 我的收藏
        tab4_sc = findViewById(R.id.tab4_sc);
        // 健康档案
        tab4_jkda = findViewById(R.id.tab4_jkda);

        // 关于我们
        long4 = findViewById(R.id.long4);
        // 意见反馈
         long5 = findViewById(R.id.long5);

        // 退出登录
        long6 = findViewById(R.id.long6);

        // 设置监听
        login.setOnClickListener(this);
        liulang.setOnClickListener(this);
        tab4_sc.setOnClickListener(this);
        tab4_jkda.setOnClickListener(this);
        long4.setOnClickListener(this);
        long5.setOnClickListener(this);
        long6.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        // 登录成功之后我的界面
        if (ConstantSMS.getInstance().islogin(Tab4Aty.this))
        {
            // The label is recomputed on every resume, so returning from LoginAty shows the new
            // user. It shows the username, or the phone when the username is an empty string, and
            // "未登录" when there is no user or no login.
            MyUser user = ConstantSMS.getInstance().getUser(Tab4Aty.this);
            if(user==null){
                textview1.setText("未登录");
            }else{
                String str= user.getUsername();
            if(str.equals("")){
                str= user.getPhone();
            }
            textview1.setText(str);
            }
        } else
        {
            textview1.setText("未登录");
        }

        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        // Independent if blocks rather than else-if; each view id matches only one of them, so one
        // click starts at most one action.
        int id = v.getId();
        if (id == R.id.login)
        {
            // Tapping the header icon when logged in opens the same health record screen as the
            // tab4_jkda row.
            if (ConstantSMS.getInstance().islogin(Tab4Aty.this))
            {
                // 已经登录，可以打开健康档案界面
                Intent intent = new Intent(Tab4Aty.this, JianKangDangAnAty.class);
                startActivity(intent);

            } else
            {
                // 没有登录，则开启登录界面
                Intent intent = new Intent(Tab4Aty.this, LoginAty.class);
                startActivity(intent);
            }
        }

        // Browse history opens without checking login.
        if (id == R.id.liulang)
        {
            Intent intent = new Intent(Tab4Aty.this, LiuLangAty.class);
            startActivity(intent);
        }
        // 我的收藏
        if (id == R.id.tab4_sc)
        {
            // Favourites require login; without it, the login screen opens instead.
            if (ConstantSMS.getInstance().islogin(Tab4Aty.this))
            {
                Intent intent = new Intent(Tab4Aty.this, MySCAty.class);
                startActivity(intent);
            } else
            {
                // 没有登录，则开启登录界面
                Intent intent = new Intent(Tab4Aty.this, LoginAty.class);
                startActivity(intent);
            }

        }

        // 关于我们
        if (id == R.id.long4)
        {
            Intent intent = new Intent(Tab4Aty.this, AboutAty.class);
            startActivity(intent);

        }
        // 退出登录
        if (id == R.id.long6)
        {

            // Logout does something only when logged in; otherwise the click is ignored and no
            // dialog appears.
            if (ConstantSMS.getInstance().islogin(Tab4Aty.this))
            {
                mydialog.show();
                // 退出登录
                ConstantSMS.getInstance().logout(Tab4Aty.this, new MyCallback()
                {
                    @Override
                    public void onFailure(final String request)
                    {
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // On failure the reason is appended to the toast and the label is
                                // left as it was.
                                Toast.makeText(Tab4Aty.this, "退出登录失败：" + request, Toast.LENGTH_SHORT)
                                        .show();
                                mydialog.dismiss();

                            }
                        });

                    }

                    @Override
                    public void onSucceed(String json)
                    {
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // After a successful logout the label is rebuilt from ConstantSMS
                                // rather than set directly, so it shows "未登录" only if ConstantSMS
                                // now reports no login.
                                Toast.makeText(Tab4Aty.this, "退出登录成功！", Toast.LENGTH_SHORT)
                                        .show();

                                // 登录成功之后我的界面
                                if (ConstantSMS.getInstance().islogin(
                                        Tab4Aty.this))
                                {
                                    MyUser user = ConstantSMS.getInstance()
                                            .getUser(Tab4Aty.this);
                                    if (user == null)
                                    {
                                        textview1.setText("未登录");
                                    } else
                                    {
                                        String str= user.getUsername();
                                    if(str.equals("")){
                                        str= user.getPhone();
                                    }
                                    textview1.setText(str);
                                    }
                                } else
                                {
                                    textview1.setText("未登录");
                                }

                                // Dismissed after the label update, so the dialog covers the
                                // screen until the label is current.
                                mydialog.dismiss();

                            }
                        });
                    }

                });
            }

        }

        // 健康档案
        if (id == R.id.tab4_jkda)
        {
            if (ConstantSMS.getInstance().islogin(Tab4Aty.this))
            {
                // 已经登录，可以打开健康档案界面
                Intent intent = new Intent(Tab4Aty.this, JianKangDangAnAty.class);
                startActivity(intent);

            } else
            {
                // 没有登录，则开启登录界面
                Intent intent = new Intent(Tab4Aty.this, LoginAty.class);
                startActivity(intent);
            }
        }

        // 意见反馈
        if (id == R.id.long5)
        {
            // Feedback only shows a toast through the inherited toastString; no screen opens.
            toastString("该功能调试中...");
        }

    }

}
