package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import backend.BackendServer;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.aty.CommentAty;
import com.tormelin.qianyizaixian.aty.DoctorDetailAty;
import com.tormelin.qianyizaixian.aty.FindDoctor;
import com.tormelin.qianyizaixian.aty.LoginAty;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 11 of ../shared/PROJECT.md: doctor detail (DoctorDetailAty) and its reviews (CommentAty). */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailTest {

	@Test
	public void doctorRowOpensDetailWithCountsNewestReviewAndPagedReviews() throws Exception {
		TestKit.server();
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().clear().commit();
		Intent intent = firstDoctorRow();
		assertEquals(DoctorDetailAty.class.getName(), intent.getComponent().getClassName());
		DoctorDetailAty aty = TestKit.start(DoctorDetailAty.class, intent);
		TestKit.untilShown(aty.getWindow().getDecorView(), "张**");
		assertTrue(TestKit.texts(aty).contains("王建华\n心血管内科  贵州省人民医院\n服务患者:1520好评率:98%\n关注\n"
				+ "从事心血管内科临床工作三十年，擅长高血压、冠心病的诊治。\n"));
		assertTrue(TestKit.texts(aty.findViewById(R.id.pl_p)).startsWith("张**\n2024-03-15\n"));
		assertEquals(View.GONE, aty.findViewById(R.id.loading_view).getVisibility());

		// Logged out, the follow button only asks to log in.
		aty.findViewById(R.id.gz).performClick();
		assertEquals("您还未登录，请先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(TestKit.started(aty));

		// Reviews: 12, ten a page, newest first.
		aty.findViewById(R.id.comment).performClick();
		CommentAty comments = TestKit.start(CommentAty.class, TestKit.started(aty));
		ListView list = (ListView) comments.findViewById(R.id.list);
		View refresh = comments.findViewById(R.id.refrshlayout);
		FindDoctorTest.untilCount(list, 10);
		View third = list.getAdapter().getView(2, null, list);
		assertTrue(TestKit.texts(third).startsWith("赵**\n2024-03-09\n"));
		assertEquals(4f, ((RatingBar) third.findViewById(R.id.comment_rating)).getRating(), 0f);
		FindDoctorTest.pull(list, refresh, true);
		FindDoctorTest.untilCount(list, 12);
		assertTrue(TestKit.texts(list.getAdapter().getView(11, null, list)).startsWith("卫**"));
		FindDoctorTest.pull(list, refresh, true);
		assertEquals("已经是最后一页了！", ShadowToast.getTextOfLatestToast());
		FindDoctorTest.pull(list, refresh, false);
		FindDoctorTest.untilCount(list, 10);
	}

	@Test
	public void serverDownShowsRetryOnDetailAndReviewsAndATapReloads() throws Exception {
		TestKit.server();
		Intent intent = firstDoctorRow();
		TestKit.stopServer();
		DoctorDetailAty aty;
		CommentAty comments;
		try {
			aty = TestKit.start(DoctorDetailAty.class, intent);
			TestKit.untilShown(aty.getWindow().getDecorView(), "加载失败，点击重试");
			aty.findViewById(R.id.comment).performClick();
			comments = TestKit.start(CommentAty.class, TestKit.started(aty));
			TestKit.untilShown(comments.getWindow().getDecorView(), "加载失败，点击重试");
		} finally {
			TestKit.server();
		}
		comments.findViewById(R.id.loading_again).performClick();
		FindDoctorTest.untilCount((ListView) comments.findViewById(R.id.list), 10);
		assertEquals(View.GONE, comments.findViewById(R.id.loading_view).getVisibility());
		aty.findViewById(R.id.loading_again).performClick();
		TestKit.untilShown(aty.getWindow().getDecorView(), "服务患者:1520好评率:98%");
		assertEquals(View.GONE, aty.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void loggedInFollowAndUnfollowChangeTheButtonAndTheServersList() throws Exception {
		TestKit.server();
		String phone = "13900001101";
		LoginAty login = TestKit.start(LoginAty.class);
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		login.findViewById(R.id.get_pw).performClick();
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		((EditText) login.findViewById(R.id.login_pw)).setText(BackendServer.lastCode(phone));
		login.findViewById(R.id.login_submit).performClick();
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "登录成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		String userId = login.getSharedPreferences("login", 0).getString("user_id", "");

		DoctorDetailAty aty = TestKit.start(DoctorDetailAty.class, firstDoctorRow());
		View gz = aty.findViewById(R.id.gz);
		TestKit.untilShown(aty.getWindow().getDecorView(), "服务患者:1520好评率:98%");
		assertEquals("关注\n", TestKit.texts(gz));
		gz.performClick();
		TestKit.untilShown(gz, "取关");
		assertEquals(R.mipmap.xing, star(aty));
		assertTrue(followed(userId).contains("王建华"));
		gz.performClick();
		TestKit.untilShown(gz, "关注");
		assertEquals(R.mipmap.xing_n, star(aty));
		assertFalse(followed(userId).contains("王建华"));
	}

	private static int star(DoctorDetailAty aty) {
		return shadowOf(((ImageView) aty.findViewById(R.id.gz_img)).getDrawable()).getCreatedFromResId();
	}

	/** The server's answer to UserAttention/list for the user's first page. */
	private static String followed(String userId) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(Api.USERATTENTION_LIST).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("user_id=" + userId + "&page=1&pagesize=10").getBytes("UTF-8"));
		return new String(http.getInputStream().readAllBytes(), "UTF-8");
	}

	/** The Intent the find-doctor list's first row (王建华, 1001) starts. */
	private static Intent firstDoctorRow() throws Exception {
		FindDoctor find = TestKit.start(FindDoctor.class);
		final ListView list = (ListView) find.findViewById(R.id.list);
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		list.getChildAt(0).performClick();
		Intent intent = TestKit.started(find);
		assertEquals("1001", intent.getStringExtra("doctor_id"));
		return intent;
	}
}
