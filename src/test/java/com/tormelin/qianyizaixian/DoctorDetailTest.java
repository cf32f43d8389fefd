/*
 * Reaches the doctor detail screen the way a user does, by tapping the first row of FindDoctor,
 * then checks it against the local backend. It covers the detail text, the newest review,
 * following and unfollowing, and the paged review list. TestKit.started gives the Intent an
 * activity started, or null when it started none, and TestKit.start opens the next screen from it.
 * The failure test stops the server only after the row's Intent is obtained and restarts it in a
 * finally block, so the retry taps and later tests find it running.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.aty.CommentAty;
import com.tormelin.qianyizaixian.aty.DoctorDetailAty;
import com.tormelin.qianyizaixian.aty.FindDoctor;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Doctor detail (DoctorDetailAty) and its reviews (CommentAty). */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailTest {

	@Test
	public void doctorRowOpensDetailWithCountsNewestReviewAndPagedReviews() throws Exception {
		TestKit.server();
		// Logged out, so the follow tap below can only ask for a login.
		TestKit.clearLogin();
		Intent intent = firstDoctorRow();
		assertEquals(DoctorDetailAty.class.getName(), intent.getComponent().getClassName());
		DoctorDetailAty aty = TestKit.start(DoctorDetailAty.class, intent);
		// The masked reviewer's name appears only after both the detail and its newest review have
		// loaded.
		TestKit.untilShown(aty, "张**");
		assertTrue(TestKit.texts(aty).contains("王建华\n心血管内科  贵州省人民医院\n服务患者:1520好评率:98%\n关注\n"
				+ "从事心血管内科临床工作三十年，擅长高血压、冠心病的诊治。\n"));
		// The newest-review area shows the reviewer's masked name, then the review date.
		assertTrue(TestKit.texts(aty.findViewById(R.id.pl_p)).startsWith("张**\n2024-03-15\n"));
		assertEquals(View.GONE, aty.findViewById(R.id.loading_view).getVisibility());

		// Logged out, the follow button only asks to log in.
		aty.findViewById(R.id.gz).performClick();
		assertEquals("您还未登录，请先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(TestKit.started(aty));

		// Reviews: 12, ten a page, newest first.
		aty.findViewById(R.id.comment).performClick();
		// The reviews screen is opened from the Intent the review button started.
		CommentAty comments = TestKit.start(CommentAty.class, TestKit.started(aty));
		ListView list = (ListView) comments.findViewById(R.id.list);
		View refresh = comments.findViewById(R.id.refrshlayout);
		TestKit.untilCount(list, 10);
		// Row 2 is the third newest review; its rating bar must show 4 stars.
		View third = TestKit.row(list, 2);
		assertTrue(TestKit.texts(third).startsWith("赵**\n2024-03-09\n"));
		assertEquals(4f, ((RatingBar) third.findViewById(R.id.comment_rating)).getRating(), 0f);
		// pull with true pulls up to load the next page, and with false pulls down to reload page
		// 1.
		TestKit.pull(list, refresh, true);
		// 12 rows: 10 from page 1 plus the 2 on page 2.
		TestKit.untilCount(list, 12);
		assertTrue(TestKit.texts(list, 11).startsWith("卫**"));
		TestKit.pull(list, refresh, true);
		// A third load finds no more rows; the list keeps its 12 and only a toast appears.
		assertEquals("已经是最后一页了！", ShadowToast.getTextOfLatestToast());
		TestKit.pull(list, refresh, false);
		// The reload goes back to page 1 alone, so the count drops from 12 to 10.
		TestKit.untilCount(list, 10);
	}

	@Test
	public void serverDownShowsRetryOnDetailAndReviewsAndATapReloads() throws Exception {
		TestKit.server();
		Intent intent = firstDoctorRow();
		// Stopped only after firstDoctorRow, which needs the server to list the doctors.
		TestKit.stopServer();
		DoctorDetailAty aty;
		CommentAty comments;
		try {
			aty = TestKit.start(DoctorDetailAty.class, intent);
			TestKit.untilShown(aty, "加载失败，点击重试");
			aty.findViewById(R.id.comment).performClick();
			comments = TestKit.start(CommentAty.class, TestKit.started(aty));
			TestKit.untilShown(comments, "加载失败，点击重试");
		} finally {
			// Restarted in finally, so the server is back even if an assertion above fails; the
			// retry taps below then load normally.
			TestKit.server();
		}
		comments.findViewById(R.id.loading_again).performClick();
		TestKit.untilCount((ListView) comments.findViewById(R.id.list), 10);
		assertEquals(View.GONE, comments.findViewById(R.id.loading_view).getVisibility());
		aty.findViewById(R.id.loading_again).performClick();
		TestKit.untilShown(aty, "服务患者:1520好评率:98%");
		assertEquals(View.GONE, aty.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void loggedInFollowAndUnfollowChangeTheButtonAndTheServersList() throws Exception {
		// login returns the user id that the server's follow list is queried with below.
		String userId = TestKit.login("13900001101");

		DoctorDetailAty aty = TestKit.start(DoctorDetailAty.class, firstDoctorRow());
		View gz = aty.findViewById(R.id.gz);
		TestKit.untilShown(aty, "服务患者:1520好评率:98%");
		assertEquals("关注\n", TestKit.texts(gz));
		gz.performClick();
		// The label changes only after the server answers, so the wait is needed; the star image
		// switches at the same time.
		TestKit.untilShown(gz, "取关");
		assertEquals(R.mipmap.xing, TestKit.image(aty.findViewById(R.id.gz_img)));
		// The raw response text is searched for the doctor's name, which checks the server side
		// and not just the button.
		assertTrue(followed(userId).contains("王建华"));
		gz.performClick();
		TestKit.untilShown(gz, "关注");
		assertEquals(R.mipmap.xing_n, TestKit.image(aty.findViewById(R.id.gz_img)));
		assertFalse(followed(userId).contains("王建华"));
	}

	/** The server's answer to UserAttention/list for the user's first page. */
	private static String followed(String userId) throws Exception {
		// Only the first page of ten is asked for, so a follow ranked beyond the tenth would not
		// be found.
		return TestKit.post(Api.USERATTENTION_LIST, "user_id", userId, "page", "1", "pagesize", "10");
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
		// Child 0 is the first visible row, which is position 0 because the freshly loaded list
		// has not been scrolled.
		list.getChildAt(0).performClick();
		Intent intent = TestKit.started(find);
		assertEquals("1001", intent.getStringExtra("doctor_id"));
		return intent;
	}
}
