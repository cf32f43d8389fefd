/*
 * Exercises the consultation chat against the local backend, with the tests playing the doctor's
 * side. They post form fields directly to the chat server named by the chat.server system
 * property, logging in, polling and sending as a doctor account. The app's side is observed
 * through its screens and through the per-conversation ChatListBean row in MyDB. That row is keyed
 * by the user's chat name and the peer's, and carries the last content, the peer's display name
 * and an unread count. Because rows are written after asynchronous sends and receipts, every check
 * of a row or a screen waits through TestKit.until instead of reading once.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.aty.ChatActivity;
import com.tormelin.qianyizaixian.aty.DoctorDetailAty;
import com.tormelin.qianyizaixian.aty.Tab2TestAty;
import com.tormelin.qianyizaixian.bean.ChatListBean;
import com.tormelin.qianyizaixian.db.MyDB;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Consultation chat, incoming messages, the chat test screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Test
	public void consultFromDetailSendsTheHealthRecordFirstAndEverySendUpdatesTheChatRow() throws Exception {
		// The user's chat name is the login number with a "qy" prefix; the row lookups and the
		// sender filter in the doctor's poll below both rely on it.
		final String me = "qy13900001211";
		TestKit.login("13900001211");
		// Storage granted; the refusal test shows that without it the consult button asks for
		// permissions instead of opening the chat.
		TestKit.storage(true);
		DoctorDetailAty detail = TestKit.start(DoctorDetailAty.class, detail("1001", "王建华"));
		// The counts line appears only once the doctor's detail has loaded, so the consult button
		// is not tapped before that.
		TestKit.untilShown(detail, "服务患者:1520好评率:98%");
		detail.findViewById(R.id.doc_wz_tw).performClick();
		Intent intent = TestKit.started(detail);
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("doc1001", intent.getStringExtra("userId"));
		ChatActivity chat = TestKit.start(ChatActivity.class, intent);
		View screen = chat.getWindow().getDecorView();
		// The text the chat sends by itself on opening. The profile lines are blank for this user,
		// and the two history lines read 未知.
		String record = "健康档案：\n姓名：\n年龄：\n性别：\n身高（cm）：\n体重（kg）：\n疾病史：未知\n过敏史：未知";
		TestKit.untilShown(screen, "我：" + record);
		// The row is written after the send completes, so it is polled for instead of read at
		// once.
		untilRow(me, "doc1001", record);
		ChatListBean row = row(me, "doc1001");
		assertEquals("王建华", row.getName());
		// Messages the user sends never count as unread, so the count stays at 0.
		assertEquals(0, row.getNum());

		find(screen, EditText.class).setText("头痛三天了");
		find(screen, Button.class).performClick();
		TestKit.untilShown(screen, "我：头痛三天了");
		assertEquals("头痛三天了", row(me, "doc1001").getContent());

		// The doctor receives both, the health record first.
		final String token = chat("/chat/login", "name", "doc1001", "password", "pw1001").getString("token");
		// got accumulates across polls in the order they deliver, so index 0 is the first message
		// the doctor received. Messages from other senders are ignored, because other tests share
		// the server.
		final List<JSONObject> got = new ArrayList<JSONObject>();
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONArray messages = chat("/chat/poll", "token", token).getJSONArray("messages");
				for (int i = 0; i < messages.length(); i++) {
					if (messages.getJSONObject(i).getString("from").equals(me)) {
						got.add(messages.getJSONObject(i));
					}
				}
				// Two messages are expected: the health record and the typed line.
				return got.size() >= 2;
			}
		});
		assertEquals(record, got.get(0).getString("text"));
		assertEquals("头痛三天了", got.get(1).getString("text"));
		// Outgoing messages carry the user's login number in the myname attribute.
		assertEquals("13900001211", got.get(1).getJSONObject("attributes").getString("myname"));
		ConstantSMS.getInstance().removeIm_Id();
	}

	@Test
	public void detailRefusesConsultingLoggedOutWithoutPermissionAnUnsignedDoctorAndOneself() throws Exception {
		TestKit.server();
		// The login preferences are kept so the last case can set im_name in them directly.
		SharedPreferences login = TestKit.clearLogin();
		// refused returns the Intent the tap started. Null means nothing was started, and here
		// only a toast appeared.
		assertNull(refused("1001", "王建华", "您还未登录，请先登录！"));
		TestKit.login("13900001212");
		TestKit.storage(false);
		// Without storage permission, the tap starts the platform's permission request instead of
		// the chat.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", refused("1001", "王建华", "请先设置应用权限！").getAction());
		TestKit.storage(true);
		assertNull(refused("1011", "徐磊", "该医生还未签约！"));
		// A user whose chat account is the doctor's own.
		login.edit().putString("im_name", "doc1001").commit();
		// With im_name equal to the doctor's chat name, the self-consultation check refuses.
		// commit writes synchronously, so the next activity reads the new value.
		assertNull(refused("1001", "王建华", "您不能咨询自己！"));
	}

	@Test
	public void doctorMessagesCountAsUnreadAndNotifyUntilTheirChatIsOpen() throws Exception {
		String me = "qy13900001213";
		TestKit.login("13900001213");
		ConstantSMS.getInstance().removeIm_Id();
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Earlier notifications are cleared, so the count of exactly one below comes from this
		// message alone.
		nm.cancelAll();
		doctorSays(me, "您好[微笑]");
		// The row stores the text with the bracketed emoticon code replaced, so 您好[微笑] is saved as
		// 您好[表情].
		untilRow(me, "doc1002", "您好[表情]");
		// The doctor's display name on the row comes from the myname field that doctorSays sends.
		assertEquals(1, row(me, "doc1002").getNum());
		assertEquals("李秀英", row(me, "doc1002").getName());
		// The notification is posted asynchronously after the message arrives, so its appearance
		// is awaited.
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(nm).size() == 1;
			}
		});
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您好[表情]", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's tap Intent opens ChatActivity for the doctor, with the name as the
		// title, so opening it leads straight to this conversation.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("doc1002", open.getStringExtra("userId"));
		assertEquals("李秀英", open.getStringExtra("title"));
		doctorSays(me, "请问哪里不舒服？");
		untilRow(me, "doc1002", "请问哪里不舒服？");
		// Each message received while the chat is closed adds one to the unread count: 1 becomes
		// 2.
		assertEquals(2, row(me, "doc1002").getNum());

		// Opened from the notification, the chat clears the count, and its messages neither count nor notify.
		ChatActivity chat = TestKit.start(ChatActivity.class, open);
		// Read right after the start, without waiting, so the count is cleared during the
		// activity's setup.
		assertEquals(0, row(me, "doc1002").getNum());
		nm.cancelAll();
		doctorSays(me, "在吗");
		TestKit.untilShown(chat, "李秀英：在吗");
		untilRow(me, "doc1002", "在吗");
		assertEquals(0, row(me, "doc1002").getNum());
		// Messages arriving while this conversation is open produce no notification.
		assertEquals(0, shadowOf(nm).size());
		ConstantSMS.getInstance().removeIm_Id();
	}

	@Test
	public void testScreenLogsInAsOneTestAccountAndChatsWithTheOther() throws Exception {
		TestKit.server();
		// The test screen logs in as account tbd and opens a chat with tbd1, as the assertions on
		// its started Intent below show.
		Tab2TestAty test = TestKit.start(Tab2TestAty.class);
		test.findViewById(R.id.logain1).performClick();
		TestKit.untilToast("登录成功");
		assertEquals("tbd", EMClient.getInstance().getCurrentUser());
		Intent open = TestKit.started(test);
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("tbd1", open.getStringExtra("userId"));
		assertEquals("与账号2聊天", open.getStringExtra("title"));
		assertEquals("tbd", open.getStringExtra("myname"));
		ChatActivity chat = TestKit.start(ChatActivity.class, open);
		// A message from tbd1 to tbd; the open chat shows it prefixed with the chat's title.
		chat("/chat/send", "name", "tbd1", "password", "YOUR_PASSWORD", "to", "tbd", "text", "账号2的消息");
		TestKit.untilShown(chat, "与账号2聊天：账号2的消息");
		ConstantSMS.getInstance().removeIm_Id();
	}

	/** Posts the form fields (name, value, ...) to the chat server part of the stand-in, as a doctor would. */
	private static JSONObject chat(String path, String... fields) throws Exception {
		// TestKit.post returns the response body, which must be a JSON object. If chat.server is
		// not set, the URL starts with "null".
		return new JSONObject(TestKit.post(System.getProperty("chat.server") + path, fields));
	}

	private static void doctorSays(String to, String text) throws Exception {
		// The send must answer Status "1". The sender attributes, such as myname, become the row's
		// name and the notification's title in the app.
		assertEquals("1", chat("/chat/send", "name", "doc1002", "password", "pw1002", "to", to, "text", text,
				"myname", "李秀英", "myimg", "", "myzw", "主任医师", "mytype", "1").getString("Status"));
	}

	/** The Intent a doctor row starts (DoctorAdp), with the doctor's id and name only. */
	private static Intent detail(String doctorId, String name) {
		// Only the id and name are given, so the detail screen must fetch everything else from the
		// server.
		return new Intent(RuntimeEnvironment.getApplication(), DoctorDetailAty.class).putExtra("doctor_id", doctorId)
				.putExtra("name", name);
	}

	/** Opens the doctor's detail, taps the consult button, checks the toast; returns the Intent it started. */
	private static Intent refused(String doctorId, String name, String toast) throws Exception {
		// The loading view turns GONE only once the detail has loaded, and the consult checks need
		// the loaded data, so the tap waits for it.
		final DoctorDetailAty detail = TestKit.start(DoctorDetailAty.class, detail(doctorId, name));
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.findViewById(R.id.loading_view).getVisibility() == View.GONE;
			}
		});
		detail.findViewById(R.id.doc_wz_tw).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		return TestKit.started(detail);
	}

	private static ChatListBean row(String me, String from) {
		// Returns null until a first message of the conversation has been stored.
		return (ChatListBean) MyDB.getInstance().selector(ChatListBean.class, me, from);
	}

	private static void untilRow(final String me, final String from, final String content) throws Exception {
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ChatListBean row = row(me, from);
				// The null check covers the time before the row exists.
				return row != null && content.equals(row.getContent());
			}
		});
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// A depth-first search that returns the first match in child order. The chat test relies
		// on the first EditText and the first Button being the message input and its send button.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The instanceof test sits in the loop condition, so a view that is not a group ends the
		// search with no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
