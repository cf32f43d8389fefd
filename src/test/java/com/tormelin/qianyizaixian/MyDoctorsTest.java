/*
 * Tests the my-doctors tab, with a chat page and a followed-doctors page, and the favourites
 * screen under Robolectric against the test backend and the local MyDB store. Chat rows are saved
 * straight into MyDB through row, and followed doctors are created on the server by followTwelve,
 * which logs in and follows twelve doctors so that checkPaging can check paging by ten. page picks
 * one of the two pages out of the tab's content view. The lists load asynchronously, so tests wait
 * with untilCount or untilToast, and the failure paths use canned answers, a stopped server and a
 * latch that holds an answer back.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.aty.ChatActivity;
import com.tormelin.qianyizaixian.aty.DoctorDetailAty;
import com.tormelin.qianyizaixian.aty.LoginAty;
import com.tormelin.qianyizaixian.aty.MySCAty;
import com.tormelin.qianyizaixian.aty.Tab2Aty;
import com.tormelin.qianyizaixian.aty.Tab4Aty;
import com.tormelin.qianyizaixian.bean.ChatListBean;
import com.tormelin.qianyizaixian.db.MyDB;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The my-doctors tab (Tab2Aty) and favourites (MySCAty). */
@RunWith(RobolectricTestRunner.class)
public class MyDoctorsTest {

	@Test
	public void loggedOutBothPagesShowTheLoginPromptThatOpensLoginAndAfterItAPullLoadsTheFollowedDoctors() throws Exception {
		TestKit.server();
		TestKit.clearLogin();
		ActivityController<Tab2Aty> controller = Robolectric.buildActivity(Tab2Aty.class, TestKit.tab(R.id.btn2)).setup();
		Tab2Aty aty = controller.get();
		// Page 0 is the chat list, page 1 the followed doctors; the chat page is the one shown at
		// first.
		View chats = page(aty, 0), follows = page(aty, 1);
		assertEquals(View.VISIBLE, chats.getVisibility());
		assertEquals(View.GONE, follows.getVisibility());
		assertTrue(TestKit.texts(chats).endsWith("\n您还未登录，点击登录\n"));
		chats.findViewById(R.id.logon).performClick();
		assertEquals(LoginAty.class.getName(), TestKit.started(aty).getComponent().getClassName());

		aty.findViewById(R.id.tab2_gz).performClick();
		// Idles the main looper so the posted page switch runs before the visibility checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, chats.getVisibility());
		assertTrue(TestKit.texts(follows).endsWith("\n您还未登录，点击登录\n"));
		follows.findViewById(R.id.logon).performClick();
		assertEquals(LoginAty.class.getName(), TestKit.started(aty).getComponent().getClassName());

		// Back from the login, the prompt is gone and the followed doctors load.
		followTwelve("13900001505");
		controller.pause().resume();
		assertEquals(View.GONE, follows.findViewById(R.id.logon_p).getVisibility());
		// Only the first page of ten out of the twelve followed doctors.
		TestKit.untilCount((ListView) follows.findViewById(R.id.doctor_list), 10);
		aty.findViewById(R.id.tab2_zx).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, chats.getVisibility());
		assertEquals(View.GONE, follows.getVisibility());
	}

	@Test
	public void chatListShowsTheUsersRowsWithUnreadBadgesAndARowOpensTheChat() throws Exception {
		String phone = "13900001501";
		TestKit.login(phone);
		ConstantSMS.getInstance().removeIm_Id();
		// A row saved as DemoHelper saves them, and one of another user that is not shown.
		MyDB.getInstance().save(row("qy" + phone, "doc1002", "李秀英", 3));
		// Saved for another chat account, so the user's list must count 1 row, not 2.
		MyDB.getInstance().save(row("qy13900009999", "doc1003", "张伟", 1));
		Tab2Aty aty = TestKit.start(Tab2Aty.class, TestKit.tab(R.id.btn2));
		final ListView list = (ListView) aty.findViewById(R.id.chat_list);
		assertEquals(View.GONE, aty.findViewById(R.id.logon_p).getVisibility());
		assertEquals(1, list.getCount());
		// Badge, name, an empty line, then the content, once row has stripped the time.
		assertEquals("3\n李秀英\n\n你好\n", row(list, 0, "3"));
		// A pull up has nothing more to load and ends; a pull down then reads a row saved since.
		View refresh = page(aty, 0).findViewById(R.id.refrshlayout);
		// The pull up finds nothing more; the row saved afterwards shows up only through the pull
		// down, bringing the count to 2.
		TestKit.pull(list, refresh, true);
		MyDB.getInstance().save(row("qy" + phone, "doc1004", "刘芳", 0));
		TestKit.pull(list, refresh, false);
		TestKit.untilCount(list, 2);

		// A doctor's message arrives: the list refreshes with a new row, unread 1.
		TestKit.post(Api.API + "/chat/send", "name", "doc1001", "password", "pw1001", "to", "qy" + phone, "text", "哪里不舒服？",
				"myname", "王建华", "myzw", "主任医师", "mytype", "1", "myimg", Api.API + "/files/doctor_m.png");
		TestKit.untilCount(list, 3);
		assertTrue(row(list, 2, "1").startsWith("1\n王建华\n"));
		assertTrue(row(list, 2, "1").endsWith("\n哪里不舒服？\n"));

		// Without the storage permissions a tap only asks for them.
		TestKit.storage(false);
		TestKit.row(list, 2).performClick();
		assertEquals("请先设置应用权限！", ShadowToast.getTextOfLatestToast());
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestKit.started(aty).getAction());
		TestKit.storage(true);
		TestKit.row(list, 2).performClick();
		Intent chat = TestKit.started(aty);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat receives the doctor's chat id, the doctor's name as title, a type of "0" and
		// the user's own name.
		assertEquals("doc1001", chat.getStringExtra("userId"));
		assertEquals("王建华", chat.getStringExtra("title"));
		assertEquals("0", chat.getStringExtra("type"));
		assertEquals("用户1501", chat.getStringExtra("myname"));
	}

	@Test
	public void aRecycledChatRowKeepsNoRoleOrPictureOfTheRowBefore() throws Exception {
		String phone = "13900001507";
		TestKit.login(phone);
		ChatListBean doctor = row("qy" + phone, "doc1001", "王建华", 1);
		doctor.setZw("主任医师");
		doctor.setImg(Api.API + "/files/doctor_m.png");
		MyDB.getInstance().save(doctor);
		MyDB.getInstance().save(row("qy" + phone, "doc1002", "李秀英", 0));
		ListView list = (ListView) TestKit.start(Tab2Aty.class, TestKit.tab(R.id.btn2)).findViewById(R.id.chat_list);
		// Builds the doctor row's view from scratch; its role is shown after a separator, and the
		// wait lets the picture load replace the default drawable.
		final View view = list.getAdapter().getView(0, null, list);
		assertEquals("丨主任医师", TestKit.texts(view.findViewById(R.id.zw)).trim());
		TestKit.until(new Callable<Boolean>() {
			public Boolean call() {
				return TestKit.image(view.findViewById(R.id.img)) != R.drawable.log;
			}
		});
		// Reuses the same view for the row with no role or picture, which must clear the role text
		// and restore the default drawable.
		assertTrue(TestKit.texts(list.getAdapter().getView(1, view, list)).contains("李秀英"));
		assertEquals("", TestKit.texts(view.findViewById(R.id.zw)).trim());
		assertEquals(R.drawable.log, TestKit.image(view.findViewById(R.id.img)));
	}

	@Test
	public void followedDoctorsSurviveAFailedAnswerAndLeavingBeforeTheAnswer() throws Exception {
		followTwelve("13900001506");
		ActivityController<Tab2Aty> controller = Robolectric.buildActivity(Tab2Aty.class, TestKit.tab(R.id.btn2)).setup();
		controller.get().findViewById(R.id.tab2_gz).performClick();
		ListView list = (ListView) page(controller.get(), 1).findViewById(R.id.doctor_list);
		View refresh = page(controller.get(), 1).findViewById(R.id.refrshlayout);
		TestKit.untilCount(list, 10);
		// A latch at 1 holds the canned answer back until it is counted down.
		CountDownLatch gate = new CountDownLatch(1);
		try {
			// A refresh answered with a failure empties the list and tells it so.
			TestKit.failedPull(list, refresh, false, Api.USERATTENTION_LIST);
			assertEquals(0, list.getCount());
			// Leaving the screen before an answer arrives drops the answer.
			TestKit.answer(Api.USERATTENTION_LIST, gate, "{\"Status\":\"1\",\"Data\":[]}");
			TestKit.pull(list, refresh, false);
			// The screen is left while the answer is still held, so the answer arrives after the
			// screen is gone.
			TestKit.leaveBeforeAnswers(controller, gate);
		} finally {
			// Opening the gate in finally releases the held answer whatever happened, before the
			// server stops.
			gate.countDown();
			TestKit.stopServer();
		}
	}

	@Test
	public void followedDoctorsArePagedByTenRefreshedAndOpenTheDoctor() throws Exception {
		String userId = followTwelve("13900001502");
		Tab2Aty aty = TestKit.start(Tab2Aty.class, TestKit.tab(R.id.btn2));
		aty.findViewById(R.id.tab2_gz).performClick();
		View page = page(aty, 1);
		ListView list = (ListView) page.findViewById(R.id.doctor_list);
		View refresh = page.findViewById(R.id.refrshlayout);
		checkPaging(list, refresh, userId);
		assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());
		TestKit.row(list, 0).performClick();
		Intent doctor = TestKit.started(aty);
		assertEquals(DoctorDetailAty.class.getName(), doctor.getComponent().getClassName());
		// After checkPaging unfollowed 1012, the first row is doctor 1011.
		assertEquals("1011", doctor.getStringExtra("doctor_id"));
	}

	@Test
	public void followedDoctorsServerDownShowsRetryAndFailureToastsKeepingTheRows() throws Exception {
		String phone = "13900001504";
		followTwelve(phone);
		Tab2Aty aty = TestKit.start(Tab2Aty.class, TestKit.tab(R.id.btn2));
		aty.findViewById(R.id.tab2_gz).performClick();
		ListView list = (ListView) page(aty, 1).findViewById(R.id.doctor_list);
		View refresh = page(aty, 1).findViewById(R.id.refrshlayout);
		TestKit.untilCount(list, 10);
		Tab2Aty again;
		// With the server down, a load more and a refresh each show their own toast and keep the
		// 10 rows; a newly opened tab shows the retry view instead.
		TestKit.stopServer();
		try {
			TestKit.pull(list, refresh, true);
			TestKit.untilToast("数据加载失败！");
			TestKit.pull(list, refresh, false);
			TestKit.untilToast("数据刷新失败！");
			assertEquals(10, list.getCount());
			again = TestKit.start(Tab2Aty.class, TestKit.tab(R.id.btn2));
			again.findViewById(R.id.tab2_gz).performClick();
			TestKit.untilShown(page(again, 1), "加载失败，点击重试");
		} finally {
			TestKit.server();
		}
		// The restarted server has forgotten its users: log in and follow again, then retry.
		followTwelve(phone);
		page(again, 1).findViewById(R.id.loading_again).performClick();
		TestKit.untilCount((ListView) page(again, 1).findViewById(R.id.doctor_list), 10);
		assertEquals(View.GONE, page(again, 1).findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void favouritesFromTheMineTabArePagedByTenRefreshedAndOpenTheDoctor() throws Exception {
		// The favourites screen lists the same followed doctors, so the same paging checks apply.
		String userId = followTwelve("13900001503");
		Tab4Aty mine = TestKit.start(Tab4Aty.class, TestKit.tab(R.id.btn4));
		mine.findViewById(R.id.tab4_sc).performClick();
		MySCAty sc = TestKit.start(MySCAty.class, TestKit.started(mine));
		ListView list = (ListView) sc.findViewById(R.id.doctor_list);
		assertEquals("我的收藏", ((TextView) sc.findViewById(R.id.title_name)).getText().toString());
		assertEquals(View.GONE, sc.findViewById(R.id.logon_p).getVisibility());
		checkPaging(list, sc.findViewById(R.id.refrshlayout), userId);
		TestKit.row(list, 1).performClick();
		Intent doctor = TestKit.started(sc);
		assertEquals(DoctorDetailAty.class.getName(), doctor.getComponent().getClassName());
		// Row 1 after the unfollow of 1012 is doctor 1010, passed with its name.
		assertEquals("1010", doctor.getStringExtra("doctor_id"));
		assertEquals("吴静", doctor.getStringExtra("name"));
		// A refresh answered with a failure empties the list and tells it so.
		try {
			TestKit.failedPull(list, sc.findViewById(R.id.refrshlayout), false, Api.USERATTENTION_LIST);
			assertEquals(0, list.getCount());
		} finally {
			TestKit.stopServer();
		}
	}

	/**
	 * Twelve followed doctors, newest (1012) first: 10, a pull up gives 12, another the last-page toast;
	 * after 1012 is unfollowed a pull down shows page 1 again from 1011.
	 */
	private static void checkPaging(ListView list, View refresh, String userId) throws Exception {
		TestKit.untilCount(list, 10);
		assertTrue(TestKit.texts(list, 0).startsWith("孙燕\n"));
		TestKit.pull(list, refresh, true);
		TestKit.untilCount(list, 12);
		assertTrue(TestKit.texts(list, 11).startsWith("王建华\n"));
		TestKit.pull(list, refresh, true);
		// This toast has no trailing exclamation mark, unlike the drug list's.
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, list.getCount());
		// Unfollows 1012 on the server directly, so only a fresh load from page 1 can show the
		// change.
		assertTrue(TestKit.post(Api.USERATTENTION_ATTENTION, "user_id", userId, "doctor_id", "1012", "type", "cancel")
				.contains("已取消关注"));
		TestKit.pull(list, refresh, false);
		TestKit.untilCount(list, 10);
		// With 1012 gone, page 1 starts at 1011 and still holds ten rows, since eleven remain.
		assertTrue(TestKit.texts(list, 0).startsWith("徐磊\n"));
	}

	/** Logs in and follows doctors 1001 to 1012 on the server, as DoctorDetailAty does; the user_id. */
	private static String followTwelve(String phone) throws Exception {
		String userId = TestKit.login(phone);
		// Ids 1001 to 1012 inclusive, twelve in all, so page 2 holds the last 2.
		for (int id = 1001; id <= 1012; id++) {
			assertTrue(TestKit.post(Api.USERATTENTION_ATTENTION, "user_id", userId, "doctor_id", "" + id, "type", "attention")
					.contains("关注成功"));
		}
		return userId;
	}

	/** The view of Tab2Aty's chat list (0) or followed doctors (1). */
	private static View page(Tab2Aty aty, int index) {
		// The two pages are the first two children of the tab's content view.
		return ((ViewGroup) aty.findViewById(R.id.tab2_content)).getChildAt(index);
	}

	/**
	 * A chat row owned by the chat account me with peer, no picture, the content "你好", the current
	 * time and the given unread count.
	 */
	private static ChatListBean row(String me, String peer, String name, int unread) {
		ChatListBean bean = new ChatListBean();
		bean.setIM_Id_my(me);
		bean.setIM_Id_from(peer);
		bean.setName(name);
		bean.setImg("");
		bean.setContent("你好");
		bean.setTime(System.currentTimeMillis());
		bean.setNum(unread);
		return bean;
	}

	/** A chat row's texts without its time, after checking its unread badge. */
	private static String row(ListView list, int i, String badge) {
		View view = TestKit.row(list, i);
		assertEquals(badge, TestKit.texts(view.findViewById(R.id.chat_num)).trim());
		// Drops the time line, written as year-month-day hours:minutes:seconds, since it changes
		// from run to run.
		return TestKit.texts(view).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n", "");
	}
}
