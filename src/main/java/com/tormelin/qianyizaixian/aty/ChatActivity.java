/*
 * Hosts the EaseUI chat fragment for one conversation, named by the "userId" extra, and keeps that
 * conversation's local chat-list row (a ChatListBean in MyDB) in step with it. On create it stores
 * the conversation id in ConstantSMS, resets the row's unread count, and attaches the fragment
 * with the intent extras and a send callback. That callback writes each sent message's summary and
 * time into the row. The static activityInstance points at the live chat screen, and onNewIntent
 * restarts the screen when a different user id arrives.
 */
package com.tormelin.qianyizaixian.aty;

import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.myinterface.SendMsgBack;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.bean.ChatListBean;
import com.tormelin.qianyizaixian.bean.MyUser;
import com.tormelin.qianyizaixian.db.MyDB;

public class ChatActivity extends EaseBaseActivity {
	/**
	 * Set in onCreate; onDestroy clears it and the stored conversation id only while it still
	 * refers to this instance.
	 */
	public static ChatActivity activityInstance;
	private EaseChatFragment chatFragment;
	/**
	 * toChatUsername is the conversation id; it is the key for the chat-list row and is compared
	 * in onNewIntent.
	 */
	String toChatUsername,title,type,img_str,name_str;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		
		toChatUsername = getIntent().getExtras().getString("userId");// 会话ID
		title=getIntent().getExtras().getString("title");
		type=getIntent().getExtras().getString("type");
		img_str=getIntent().getExtras().getString("img_str");
		name_str=getIntent().getExtras().getString("name_str");
		System.out.println("title==="+title);
		// Stored globally for as long as this screen is live; onDestroy removes it.
		ConstantSMS.getInstance().setIm_Id(toChatUsername);
		// Only an existing row has its unread count reset here; a row is first created in setDB,
		// after a message is sent.
		setBeanDB(toChatUsername);
		
		System.out.println("toChatUsername==========" + toChatUsername);
		// 将chatfragment加入

		chatFragment = new EaseChatFragment();
		chatFragment.setArguments(getIntent().getExtras());
		// Runs for each message the fragment sends, so the chat-list row always shows the latest
		// outgoing message.
		chatFragment.setSendMsgBack(new SendMsgBack(){

			@Override
			public void callback(EMMessage message) {
				setDB(message);
			}});
		getSupportFragmentManager().beginTransaction()
		.add(R.id.container, chatFragment).commit();
		// type "1" sends the user's health record as the first message; the test screen and the
		// notification pass no type.
		if ("1".equals(type)) {
			// Builds and sends the text on a background thread after a 600 ms pause that follows
			// the fragment commit; any exception while reading user fields or sending is swallowed
			// and nothing is sent.
			new Thread(){
				public void run() {
					super.run();
				try {
					Thread.sleep(600);
					MyUser user=ConstantSMS.getInstance().getUser(ChatActivity.this);
					String msg_content="健康档案：";
					msg_content+="\n姓名："+user.getRealname();
					msg_content+="\n年龄："+user.getAge();
					msg_content+="\n性别："+user.getGender();
					msg_content+="\n身高（cm）："+user.getHeight();
					msg_content+="\n体重（kg）："+user.getWeight();
					// Disease and allergy fields are each matched against "", "false" and "true";
					// any other value adds no line for that field.
					if (user.getHasDisease().equals("")) {
						msg_content+="\n疾病史：未知";
					}
					if (user.getHasDisease().equals("false")) {
						msg_content+="\n疾病史：无";
					}
					if (user.getHasDisease().equals("true")) {
						msg_content+="\n疾病史："+user.getHasDiseaseContent();
					}
					if (user.getIrritability().equals("")) {
						msg_content+="\n过敏史：未知";
					}
					if (user.getIrritability().equals("false")) {
						msg_content+="\n过敏史：无";
					}
					if (user.getIrritability().equals("true")) {
						msg_content+="\n过敏史："+user.getIrritabilityContent();
					}
					chatFragment.sendTextMessage(msg_content);
				}catch (Exception e){
					
				}
				}}.start();
		}
	}
	
	/**
	 * Looks up the row by this user's IM name and toChatUsername, then either updates its content,
	 * time and count or saves a new row filled from the intent extras.
	 */
	private void setDB(EMMessage m) {
		try {
			EMMessage.Type msgType = m.getType();
			String content = null; // 构建listview条目展示数据
			switch (msgType) {
			case TXT:
				EMTextMessageBody textBody = (EMTextMessageBody) m.getBody();
				content = textBody.getMessage();
				// Bracketed tokens holding two or three characters become a fixed placeholder,
				// e.g. "ok[abc]" keeps "ok" and replaces "[abc]".
				content = content.replaceAll("\\[.{2,3}\\]", "[表情]");
				break;
			case IMAGE:
				content = "[图片]";
				break;
			// Other message types leave content null, and null is written to the row.
			default:
				break;
			}
			long time = m.getMsgTime();
			ChatListBean bean=(ChatListBean) MyDB.getInstance().selector(ChatListBean.class, ConstantSMS.getInstance().getUser(this).getIm_name(),toChatUsername);
			if (bean!=null) {
				bean.setContent(content);
				bean.setTime(time);
				// The message was sent by this user, so the row's unread count stays at 0.
				bean.setNum(0); 
				boolean b=MyDB.getInstance().update(bean);
				System.out.println("b=="+b+":"+0);
			}else {
				bean=new ChatListBean();
				bean.setContent(content);
				bean.setName(name_str);
				bean.setImg(img_str);
				// The row's type comes from the "myzw" extra and its zw from the "mytype" extra.
				bean.setType(getIntent().getExtras().getString("myzw"));
				bean.setTime(time);
				bean.setZw(getIntent().getExtras().getString("mytype"));
				bean.setIM_Id_from(toChatUsername);
				bean.setIM_Id_my(ConstantSMS.getInstance().getUser(this).getIm_name());
				bean.setNum(0);
				boolean b=MyDB.getInstance().save(bean);
				System.out.println("b1=="+b+":"+0);
			}
		} catch (Exception e) {
			
		}
	}
	
	private void setBeanDB(String ID) {
		try {
			ChatListBean bean=(ChatListBean) MyDB.getInstance().selector(ChatListBean.class, ConstantSMS.getInstance().getUser(this).getIm_name(),ID);
			if (bean!=null) {
				bean.setIM_Id_from(ID);
				bean.setIM_Id_my(ConstantSMS.getInstance().getUser(this).getIm_name());
				bean.setNum(0);
				MyDB.getInstance().update(bean);
			}
		} catch (Exception e) {
			
		}
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A chat screen that another one replaced (onNewIntent) leaves the newer one's state.
		if (activityInstance == this) {
			ConstantSMS.getInstance().removeIm_Id();
			activityInstance = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		// A missing userId never equals toChatUsername, so such an intent also finishes and
		// restarts the screen.
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// The fragment decides how to leave the chat.
		chatFragment.onBackPressed();
	}

	public String getToChatUsername(){
		return toChatUsername;
	}
}
