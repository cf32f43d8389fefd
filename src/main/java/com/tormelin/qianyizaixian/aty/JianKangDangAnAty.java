/*
 * Shows and edits the user's health record in two modes that swap the same rows between read-only
 * TextViews and EditTexts. hideedt sets view mode and fills the labels through setdata, while
 * showedt sets edit mode and fills the inputs through setedtdata, both from the user given by
 * ConstantSMS. Two yes/no answers, past disease and irritability, are held as "true", "false" or
 * "" in hasDisease_str and irritability_str, and onClick toggles them only in edit mode.
 * submitdata reads the inputs, checks them and posts them; on Status "1" it stores them in the
 * "login" preferences and returns to view mode.
 */
package com.tormelin.qianyizaixian.aty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.bean.MyUser;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JianKangDangAnAty extends BaseActivity implements View.OnClickListener {

    private TextView name;
    private TextView age;
    private TextView gender;
    private TextView height;
    private TextView weight;
    private TextView hasDisease_bz;
    private TextView irritability_bz;
    private TextView bj;
    /**
     * Tap targets for the yes/no answers; the matching ImageViews show select_btn_y on the chosen
     * side and select_btn_n otherwise.
     */
    private View hasDisease_y;
    private ImageView hasDisease_img_y;
    private View hasDisease_n;
    private ImageView hasDisease_img_n;
    private View hasDisease_bz_p;
    private View irritability_y;
    private ImageView irritability_img_y;
    private View irritability_n;
    private ImageView irritability_img_n;
    private View irritability_bz_p;
    /**
     * true means edit mode. onCreate ends in view mode, because hideedt sets this to false.
     */
    private boolean iscan_bj = true;
    private EditText name_edt;
    private EditText age_edt;
    private EditText gender_edt;
    private EditText height_edt;
    private EditText weight_edt;
    private EditText hasDisease_bz_edt;
    private EditText irritability_bz_edt;
    private TextView submit;
    private String realname = "", gender_str = "", age_str = "", weight_str = "",
            hasDisease_str = "", hasDiseaseContent_str = "",
            height_str = "", irritability_str = "", irritabilityContent_str = "";
    /**
     * Not cancelable, so it stays up until a callback dismisses it and blocks further taps while a
     * submit is in flight.
     */
    private ProgressDialog dialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiankangdangan);

        View title_top = findViewById(R.id.title_top);
        ViewGroup.LayoutParams params0 = title_top.getLayoutParams();
        // The title bar is given the status bar's height, as resolved by getStatusBarHeight.
        params0.height = getStatusBarHeight();
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("正在提交数据...");

        findID();
        // findID must run first, since hideedt and setdata use the views it looks up; ending with
        // hideedt opens the screen in view mode showing stored values.
        hideedt();
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public int getStatusBarHeight() {
        // Looks up the platform's own status_bar_height dimension by name; getIdentifier returns 0
        // when there is no such resource, and then the result stays 0.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void findID() {
        name = (TextView) findViewById(R.id.name);
        age = (TextView) findViewById(R.id.age);
        gender = (TextView) findViewById(R.id.gender);
        height = (TextView) findViewById(R.id.height);
        weight = (TextView) findViewById(R.id.weight);
        hasDisease_bz = (TextView) findViewById(R.id.hasDisease_bz);
        irritability_bz = (TextView) findViewById(R.id.irritability_bz);
        bj = (TextView) findViewById(R.id.bj);
        hasDisease_y = findViewById(R.id.hasDisease_y);
        hasDisease_img_y = (ImageView) findViewById(R.id.hasDisease_img_y);
        hasDisease_n = findViewById(R.id.hasDisease_n);
        hasDisease_img_n = (ImageView) findViewById(R.id.hasDisease_img_n);
        hasDisease_bz_p = findViewById(R.id.hasDisease_bz_p);
        irritability_y = findViewById(R.id.irritability_y);
        irritability_img_y = (ImageView) findViewById(R.id.irritability_img_y);
        irritability_n = findViewById(R.id.irritability_n);
        irritability_img_n = (ImageView) findViewById(R.id.irritability_img_n);
        irritability_bz_p = findViewById(R.id.irritability_bz_p);

        name_edt = (EditText) findViewById(R.id.name_edt);
        age_edt = (EditText) findViewById(R.id.age_edt);
        gender_edt = (EditText) findViewById(R.id.gender_edt);
        height_edt = (EditText) findViewById(R.id.height_edt);
        weight_edt = (EditText) findViewById(R.id.weight_edt);
        hasDisease_bz_edt = (EditText) findViewById(R.id.hasDisease_bz_edt);
        irritability_bz_edt = (EditText) findViewById(R.id.irritability_bz_edt);
        submit = (TextView) findViewById(R.id.submit);
        // The mode button, submit and the four answer rows all go to onClick.
        bj.setOnClickListener(this);
        submit.setOnClickListener(this);
        hasDisease_y.setOnClickListener(this);
        hasDisease_n.setOnClickListener(this);
        irritability_y.setOnClickListener(this);
        irritability_n.setOnClickListener(this);
    }

    // 隐藏输入框
    private void hideedt() {
        // Called at start-up, as cancel from edit mode, and after a successful save. Clearing the
        // flag makes the answer rows ignore taps from here on.
        iscan_bj = false;
        name_edt.setVisibility(View.GONE);
        age_edt.setVisibility(View.GONE);
        gender_edt.setVisibility(View.GONE);
        height_edt.setVisibility(View.GONE);
        weight_edt.setVisibility(View.GONE);
        hasDisease_bz_edt.setVisibility(View.GONE);
        irritability_bz_edt.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        bj.setText("编辑");

        name.setVisibility(View.VISIBLE);
        age.setVisibility(View.VISIBLE);
        gender.setVisibility(View.VISIBLE);
        height.setVisibility(View.VISIBLE);
        weight.setVisibility(View.VISIBLE);
        hasDisease_bz.setVisibility(View.VISIBLE);
        irritability_bz.setVisibility(View.VISIBLE);

        // The pending values are blanked, then setdata reloads the two answers from the stored
        // user, so answers tapped but not saved are dropped. Example: the stored answer is "false"
        // and the user taps yes, then cancels, so hasDisease_str goes "true", then "", then
        // "false", and the no image is selected again.
        realname = "";
        gender_str = "";
        age_str = "";
        weight_str = "";
        hasDisease_str = "";
        hasDiseaseContent_str = "";
        irritability_str = "";
        irritabilityContent_str = "";

        setdata();
    }

    // 显示输入框
    private void showedt() {
        // Edit mode lets the answer rows take taps. The answer strings are not reset here, so
        // editing starts from what setdata loaded.
        iscan_bj = true;
        name_edt.setVisibility(View.VISIBLE);
        age_edt.setVisibility(View.VISIBLE);
        gender_edt.setVisibility(View.VISIBLE);
        height_edt.setVisibility(View.VISIBLE);
        weight_edt.setVisibility(View.VISIBLE);
        hasDisease_bz_edt.setVisibility(View.VISIBLE);
        irritability_bz_edt.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        bj.setText("取消");

        name.setVisibility(View.GONE);
        age.setVisibility(View.GONE);
        gender.setVisibility(View.GONE);
        height.setVisibility(View.GONE);
        weight.setVisibility(View.GONE);
        hasDisease_bz.setVisibility(View.GONE);
        irritability_bz.setVisibility(View.GONE);

        // The inputs are refilled from the stored user on every switch, so text typed before a
        // cancel is not kept.
        setedtdata();
    }

    // 设置文本内容
    private void setdata() {
        // Labels take the stored values as they are. The answer strings are only overwritten when
        // the stored value is non-empty, so an empty stored answer keeps the "" that hideedt set.
        MyUser muser = ConstantSMS.getInstance().getUser(this);
        name.setText(muser.getRealname());
        age.setText(muser.getAge());
        gender.setText(muser.getGender());
        height.setText(muser.getHeight());
        weight.setText(muser.getWeight());
        hasDisease_bz.setText(muser.getHasDiseaseContent());
        irritability_bz.setText(muser.getIrritabilityContent());
        // An unset answer shows neither choice, whatever was tapped before a cancel.
        hasDisease_img_y.setImageResource(R.mipmap.select_btn_n);
        hasDisease_img_n.setImageResource(R.mipmap.select_btn_n);
        irritability_img_y.setImageResource(R.mipmap.select_btn_n);
        irritability_img_n.setImageResource(R.mipmap.select_btn_n);
        // Only "true" and "false" select an image. Any other non-empty value is still copied into
        // hasDisease_str but shows neither choice, and submitdata sends it as "".
        if (!muser.getHasDisease().equals("")) {
            hasDisease_str = muser.getHasDisease();
            if (hasDisease_str.equals("false")) {
                hasDisease_img_n.setImageResource(R.mipmap.select_btn_y);
                hasDisease_img_y.setImageResource(R.mipmap.select_btn_n);
            }
            if (hasDisease_str.equals("true")) {
                hasDisease_img_y.setImageResource(R.mipmap.select_btn_y);
                hasDisease_img_n.setImageResource(R.mipmap.select_btn_n);
            }
        }
        if (!muser.getIrritability().equals("")) {
            irritability_str = muser.getIrritability();
            if (irritability_str.equals("false")) {
                irritability_img_n.setImageResource(R.mipmap.select_btn_y);
                irritability_img_y.setImageResource(R.mipmap.select_btn_n);
            }
            if (irritability_str.equals("true")) {
                irritability_img_y.setImageResource(R.mipmap.select_btn_y);
                irritability_img_n.setImageResource(R.mipmap.select_btn_n);
            }
        }
    }

    // 设置输入框内容
    private void setedtdata() {
        // Only the inputs are filled; the yes/no images stay as setdata drew them.
        MyUser muser = ConstantSMS.getInstance().getUser(this);
        name_edt.setText(muser.getRealname());
        age_edt.setText(muser.getAge());
        gender_edt.setText(muser.getGender());
        height_edt.setText(muser.getHeight());
        weight_edt.setText(muser.getWeight());
        hasDisease_bz_edt.setText(muser.getHasDiseaseContent());
        irritability_bz_edt.setText(muser.getIrritabilityContent());
    }

    private void submitdata() {
        // The inputs are read into the fields at submit time, and the success callback later
        // writes these same fields to preferences.
        realname = name_edt.getText().toString();
        gender_str = gender_edt.getText().toString();
        age_str = age_edt.getText().toString();
        weight_str = weight_edt.getText().toString();
        height_str = height_edt.getText().toString();
        hasDiseaseContent_str = hasDisease_bz_edt.getText().toString();
        irritabilityContent_str = irritability_bz_edt.getText().toString();

        // A "yes" answer needs non-blank details, and trim makes "  " count as blank. Either check
        // stops before any request, leaving edit mode and the inputs as they are.
        if (hasDisease_str.equals("true")
                && hasDiseaseContent_str.trim().equals("")) {
            toastString("请输入过往疾病史记录");
        } else if (irritability_str.equals("true")
                && irritabilityContent_str.trim().equals("")) {
            toastString("请输入过往疾病史记录");
        } else {
            // Shown before the request and dismissed in both callbacks.
            dialog.show();
            String url = Api.APPUSER_MODIFYHEALTHINFO;
            MyOkhttpUtils http = new MyOkhttpUtils();
            Map<String, String> map = new HashMap<String, String>();

            // user_id comes from the stored user, not from an input.
            map.put("user_id", ConstantSMS.getInstance().getUser(this)
                    .getUser_id());
            map.put("gender", gender_str);
            map.put("age", age_str);
            map.put("height", height_str);
            map.put("weight", weight_str);
            map.put("realname", realname);
            // The server gets "1", "0" or "" for each answer, while the local copy keeps "true" or
            // "false". Example: hasDisease_str "true" sends hasDisease=1.
            if (hasDisease_str.equals("false")) {
                map.put("hasDisease", "0");
            } else if (hasDisease_str.equals("true")) {
                map.put("hasDisease", "1");
            } else {
                map.put("hasDisease", "");
            }
            map.put("hasDiseaseContent", hasDiseaseContent_str);
            if (irritability_str.equals("false")) {
                map.put("irritability", "0");
            } else if (irritability_str.equals("true")) {
                map.put("irritability", "1");
            } else {
                map.put("irritability", "");
            }
            map.put("irritabilityContent", irritabilityContent_str);
            http.post(url, map, new MyCallback() {

                @Override
                public void onFailure(String request) {
                    // After a failed request the screen stays in edit mode with the typed values,
                    // so submit can be pressed again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastString("数据更新失败！");
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onSucceed(String json) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed before parsing, so the dialog closes whatever the response
                            // holds.
                            dialog.dismiss();
                            try {
                                JSONObject objc = new JSONObject(json);
                                String Status = objc.optString("Status", "");

                                // Any Status other than "1" shows no message, saves nothing and
                                // stays in edit mode.
                                if (Status.equals("1")) {
                                    // 修改本地User信息
                                    SharedPreferences mypreference = getSharedPreferences(
                                            "login", Context.MODE_PRIVATE);
                                    // commit writes synchronously before hideedt runs. The answers
                                    // are stored as "true" or "false", the strings that setdata
                                    // and submitdata compare against.
                                    mypreference
                                            .edit()
                                            .putString("gender", gender_str)
                                            .putString("weight", weight_str)
                                            .putString("height", height_str)
                                            .putString("age", age_str)
                                            .putString("realname", realname)
                                            .putString("hasDiseaseContent",
                                                    hasDiseaseContent_str)
                                            .putString("hasDisease",
                                                    hasDisease_str)
                                            .putString("irritabilityContent",
                                                    irritabilityContent_str)
                                            .putString("irritability",
                                                    irritability_str).commit();
                                    // Returns to view mode, which blanks the pending values and
                                    // redraws the labels from getUser.
                                    hideedt();
                                }
                            } catch (Exception e) {
                                // Reached when the body cannot be parsed as JSON; nothing is saved
                                // and edit mode stays.
                                toastString("数据更新失败！");
                            }

                        }
                    });

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but each compares against a different id, so at most one
        // branch acts per tap.
        int id = v.getId();

        if (id == R.id.bj) {
            // iscan_bj being true means edit mode, so the button cancels; when false it opens
            // editing.
            if (iscan_bj) {
                hideedt();
            } else {
                showedt();
            }

        }

        if (id == R.id.submit) {
            submitdata();
        }

        if (id == R.id.hasDisease_y) {// 有既往疾病
            // In edit mode, tapping the selected side again clears the answer to "", and tapping
            // the other side switches to it. Example: from "", yes gives "true", yes again gives
            // "", then no gives "false". Outside edit mode the taps are ignored.
            if (iscan_bj) {
                if (hasDisease_str.equals("true")) {
                    hasDisease_img_n.setImageResource(R.mipmap.select_btn_n);
                    hasDisease_img_y.setImageResource(R.mipmap.select_btn_n);
                    hasDisease_str = "";
                } else {
                    hasDisease_str = "true";
                    hasDisease_img_y.setImageResource(R.mipmap.select_btn_y);
                    hasDisease_img_n.setImageResource(R.mipmap.select_btn_n);
                }
            }
        }

        if (id == R.id.hasDisease_n) {// 无既往疾病
            // The same three-state toggle from the "no" side. Each branch sets both images
            // together, so at most one shows select_btn_y.
            if (iscan_bj) {
                if (hasDisease_str.equals("false")) {
                    hasDisease_img_n.setImageResource(R.mipmap.select_btn_n);
                    hasDisease_img_y.setImageResource(R.mipmap.select_btn_n);
                    hasDisease_str = "";
                } else {
                    hasDisease_str = "false";
                    hasDisease_img_y.setImageResource(R.mipmap.select_btn_n);
                    hasDisease_img_n.setImageResource(R.mipmap.select_btn_y);
                }
            }
        }

        if (id == R.id.irritability_y) {
            // The same toggle for the irritability answer, which submitdata also checks against
            // its details text.
            if (iscan_bj) {
                if (irritability_str.equals("true")) {
                    irritability_img_n.setImageResource(R.mipmap.select_btn_n);
                    irritability_img_y.setImageResource(R.mipmap.select_btn_n);
                    irritability_str = "";
                } else {
                    irritability_img_n.setImageResource(R.mipmap.select_btn_n);
                    irritability_img_y.setImageResource(R.mipmap.select_btn_y);
                    irritability_str = "true";
                }
            }
        }

        if (id == R.id.irritability_n) {// 无易激惹
            if (iscan_bj) {
                if (irritability_str.equals("false")) {
                    irritability_img_n.setImageResource(R.mipmap.select_btn_n);
                    irritability_img_y.setImageResource(R.mipmap.select_btn_n);
                    irritability_str = "";
                } else {
                    irritability_img_n.setImageResource(R.mipmap.select_btn_y);
                    irritability_img_y.setImageResource(R.mipmap.select_btn_n);
                    irritability_str = "false";
                }
            }
        }
    }
}
