/*
 * Holds process-wide login state in one lazily created instance: verification fields (phone, code,
 * type, time), the current chat ID and the cached user. Login status and the user record are
 * rebuilt from the private "login" SharedPreferences file on every call rather than kept in
 * memory. islogin needs both EMClient's prior login and three stored keys. getUser depends on
 * islogin, and logout depends on getUser, so an incomplete preference file makes all three treat
 * the user as absent. Logout clears the file only after EMClient reports success.
 */
package com.tormelin.qianyizaixian.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.tormelin.qianyizaixian.bean.MyUser;
import com.tormelin.qianyizaixian.myinterface.MyCallback;

public class ConstantSMS {

	/**
	 * Created on the first getInstance call and reused for the life of the process.
	 */
	private static ConstantSMS sms;
	private String phone;
	private String code;
	/**
	 * Defaults to "1" until setType is called.
	 */
	private String type="1";
	/**
	 * Stays 0 until setTime is called.
	 */
	private long time=0;

	/**
	 * Replaced by every successful getUser call and set to null after a successful logout.
	 */
	private MyUser myuser = null;
	/**
	 * An empty string means no chat is current; removeIm_Id restores this state.
	 */
	private String im_Id = "";// 当前聊天的名称

	public static ConstantSMS getInstance() {
		if (sms == null) sms = new ConstantSMS();
		return sms;
	}

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Only EMClient's isLoggedInBefore plus non-empty im_name, im_password and user_id decide the
	 * result. For example, a stored user_id with an empty im_password gives false even if EMClient
	 * was logged in.
	 */
	public boolean islogin(Context context) {
		// 调用SharedPreferences对象的getSharedPreferences方法来操作键值对
		SharedPreferences mypreference = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		String im_name = mypreference.getString("im_name", "");
		String im_password = mypreference.getString("im_password", "");
		String user_id = mypreference.getString("user_id", "");
		String user_name = mypreference.getString("username", "");
		String avatar = mypreference.getString("avatar", "");
		String phone = mypreference.getString("phone", "");
		boolean islog = EMClient.getInstance().isLoggedInBefore();
		boolean isim = false;
		if (islog && !im_name.equals("") && !im_password.equals("")
				&& !user_id.equals("")) {
			isim = true;
		}
		return isim;
	}

	public void setUser(MyUser user) {
		this.myuser = user;
	}

	/**
	 * Returns null whenever islogin is false. Otherwise it builds a new MyUser on each call and
	 * overwrites any value passed to setUser. Profile keys that were never stored come back as "".
	 */
	public MyUser getUser(Context context) {
		boolean islogin = islogin(context);// 判断是否登录过
		if (islogin) {
			this.myuser = new MyUser();
			SharedPreferences mypreference = context.getSharedPreferences(
					"login", Context.MODE_PRIVATE);
			String im_name = mypreference.getString("im_name", "");
			String im_password = mypreference.getString("im_password", "");
			String user_id = mypreference.getString("user_id", "");
			String user_name = mypreference.getString("username", "");
			String avatar = mypreference.getString("avatar", "");
			String phone = mypreference.getString("phone", "");

			String gender=mypreference.getString("gender", "");
			String weight=mypreference.getString("weight", "");
			String height=mypreference.getString("height", "");
			String age=mypreference.getString("age", "");
			String realname=mypreference.getString("realname", "");
			String hasDiseaseContent=mypreference.getString("hasDiseaseContent","");
			String hasDisease=mypreference.getString("hasDisease", "");
			String irritabilityContent=mypreference.getString("irritabilityContent","");
			String irritability=mypreference.getString("irritability","");

			this.myuser.setIm_name(im_name);
			this.myuser.setIm_password(im_password);
			this.myuser.setUser_id(user_id);
			this.myuser.setUsername(user_name);
			this.myuser.setAvatar(avatar);
			this.myuser.setPhone(phone);

			this.myuser.setGender(gender);
			this.myuser.setWeight(weight);
			this.myuser.setHeight(height);
			this.myuser.setAge(age);
			this.myuser.setRealname(realname);
			this.myuser.setHasDiseaseContent(hasDiseaseContent);
			this.myuser.setHasDisease(hasDisease);
			this.myuser.setIrritability(irritability);
			this.myuser.setIrritabilityContent(irritabilityContent);

			return myuser;
		}
		return null;

	}

	/**
	 * Fails at once with a "user does not exist" message, without contacting EMClient, when
	 * getUser returns null.
	 */
	public void logout(final Context context, final MyCallback callback) {
		MyUser user = getUser(context);
		if (user != null) {
			EMClient.getInstance().logout(false, new EMCallBack() {
				@Override
				public void onSuccess() {
					Log.i("im_demo", "logout success");
					SharedPreferences mypreference = context
							.getSharedPreferences("login", Context.MODE_PRIVATE);
					// 调用SharedPreferences对象的edit()方法来实现对shared preferences 的修改
					mypreference.edit().clear().commit();
					myuser = null;
                    callback.onSucceed("");
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {
					// On error the preference file is left untouched, so the app still treats the
					// user as logged in.
					callback.onFailure(message);
				}
			});
		} else {
			callback.onFailure("用户不存在！");
		}

	}

	public String getIm_Id() {
		return im_Id;
	}

	public void setIm_Id(String Im_Id) {
		this.im_Id = Im_Id;
	}

	public void removeIm_Id() {
		this.im_Id = "";
	}
}
