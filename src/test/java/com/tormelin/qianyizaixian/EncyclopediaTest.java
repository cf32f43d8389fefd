/*
 * Tests the encyclopedia tab against the local backend. Channel names from the server become
 * ViewPagerIndicator titles over a FragmentPagerAdapter. Each page has a banner carousel in
 * main_bannerView and an article list inside a pull-to-refresh layout. Some tests have TestKit
 * give fixed answers for an API, released by a CountDownLatch; a latch of zero lets them through
 * at once. That covers failures, late answers and multi-page loads. Reading history is stored as
 * MainBean rows in MyDB, which LiuLangAty lists.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.BackendServer;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.aty.ArticleAty;
import com.tormelin.qianyizaixian.aty.LiuLangAty;
import com.tormelin.qianyizaixian.aty.Tab3Aty;
import com.tormelin.qianyizaixian.aty.Tab4Aty;
import com.tormelin.qianyizaixian.bean.MainBean;
import com.tormelin.qianyizaixian.db.MyDB;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The encyclopedia tab (channels, pages, banner, refresh, load more, reading history) and the history screen. */
@RunWith(RobolectricTestRunner.class)
public class EncyclopediaTest {

	@Test
	public void channelsBecomeTabsOverPagesWithBannerAndArticlesAndReadingIsRecorded() throws Exception {
		TestKit.server();
		// History is emptied first, so the single row counted after reading is exact.
		TestKit.db().delete(MainBean.class);
		Tab3Aty tab = TestKit.start(Tab3Aty.class);
		// Waiting for the third title means all channel titles have been added.
		TestKit.untilShown(tab.findViewById(R.id.id_indicator), "母婴育儿");
		ViewGroup titles = (ViewGroup) tab.findViewById(R.id.id_indicator);
		final ViewPager pager = (ViewPager) tab.findViewById(R.id.id_vp);
		assertEquals("健康资讯\n疾病防治\n母婴育儿\n", TestKit.texts(titles));
		assertEquals(3, pager.getAdapter().getCount());
		// Page 0 is selected at start, so its title is the highlighted one.
		assertTrue(TestKit.lit(titles, 0));

		// First page: banner carousel (2 banners) over the channel's articles, newest first.
		View first = page(pager, 0);
		TestKit.untilShown(first, "春季养生：如何预防流感");
		// Articles are newest first, so the earlier article's title comes later in the text.
		assertTrue(TestKit.texts(first).indexOf("高血压患者日常饮食指南") < TestKit.texts(first).indexOf("睡眠不好怎么办？专家教你几招"));
		final ViewGroup banner = (ViewGroup) ((ViewGroup) first.findViewById(R.id.main_bannerView)).getChildAt(0);
		TestKit.until(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getChildCount() == 2;
			}
		});
		// It turns by itself every 4 s.
		int shown = ((ViewPager) banner).getCurrentItem();
		// Only looper time is advanced, and the 4 s interval moves the carousel on by one: with 2
		// banners, item 0 becomes 1 and 1 becomes 0, which is (shown + 1) % 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals((shown + 1) % 2, ((ViewPager) banner).getCurrentItem());
		banner.getChildAt(0).performClick();
		// A banner opens its article with an empty time extra; list rows pass their time.
		assertArticle(TestKit.started(tab), "5001", "");

		// Reading an article opens it and records it once in the history.
		ListView list = (ListView) first.findViewById(R.id.main_list);
		// Child 1 is the second visible row.
		list.getChildAt(1).performClick();
		assertArticle(TestKit.started(tab), "5002", "2024-03-08");
		list.getChildAt(1).performClick();
		// Reading the same article twice still leaves one history row.
		assertEquals(1, MyDB.getInstance().findMainBeanAll(MainBean.class).size());
		assertTrue(MyDB.getInstance().hasarticle("5002"));

		// Refresh reloads page 1 in place; pulling up after a short page says it is the last.
		TestKit.pullDown(first.findViewById(R.id.refrshlayout));
		// Checked at once, without waiting, so the refreshing label is set synchronously by the
		// pull.
		assertTrue(TestKit.texts(first).contains("正在刷新..."));
		TestKit.untilShown(first, "下拉可以刷新");
		// Still 3 rows: the refresh replaced page 1 instead of appending it.
		assertEquals(3, list.getAdapter().getCount());
		TestKit.pull(list, first.findViewById(R.id.refrshlayout), true);
		// With only 3 rows, the first page is short, so pulling up reports the last page at once.
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

		// A swipe moves the highlight; a tapped title switches the page.
		TestKit.drag(pager, -pager.getWidth() / 2, 0);
		// A leftward drag of half the pager width settles on page 1, and the page-selected
		// listener moves the highlight.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(TestKit.lit(titles, 1));
		// A title tap sets the pager's item directly, and the highlight follows through the same
		// listener.
		titles.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(TestKit.lit(titles, 2));
		View third = page(pager, 2);
		TestKit.untilShown(third, "新生儿黄疸需要治疗吗");
		// The third channel has no banner: its header is hidden and only that channel's own
		// articles are listed.
		assertEquals(View.GONE, third.findViewById(R.id.main_head).getVisibility());
		assertFalse(TestKit.texts(third).contains("春季养生"));
	}

	@Test
	public void serverDownShowsRetryThatReloadsAndAFailedRefreshKeepsTheList() throws Exception {
		TestKit.stopServer();
		Tab3Aty tab = TestKit.start(Tab3Aty.class);
		// The server is down before the tab starts, so the channel request fails and the retry
		// view shows.
		TestKit.untilShown(tab.findViewById(R.id.loading_view), "加载失败，点击重试");
		TestKit.server();
		tab.findViewById(R.id.loading_again).performClick();
		TestKit.untilShown(tab.findViewById(R.id.id_indicator), "健康资讯");
		assertEquals(View.GONE, tab.findViewById(R.id.loading_view).getVisibility());
		View first = page((ViewPager) tab.findViewById(R.id.id_vp), 0);
		TestKit.untilShown(first, "春季养生：如何预防流感");

		TestKit.stopServer();
		try {
			TestKit.pullDown(first.findViewById(R.id.refrshlayout));
			TestKit.untilShown(first, "下拉可以刷新");
			// A failed refresh keeps the articles already shown and only reports the failure in a
			// toast.
			assertEquals("数据刷新失败！", ShadowToast.getTextOfLatestToast());
			assertTrue(TestKit.texts(first).contains("春季养生：如何预防流感"));
		} finally {
			TestKit.server();
		}
	}

	@Test
	public void failedAnswersEmptyTheListAndHideTheBannerUntilAGoodRefresh() throws Exception {
		TestKit.server();
		Tab3Aty tab = TestKit.start(Tab3Aty.class);
		TestKit.untilShown(tab.findViewById(R.id.id_indicator), "健康资讯");
		View first = page((ViewPager) tab.findViewById(R.id.id_vp), 0);
		ListView list = (ListView) first.findViewById(R.id.main_list);
		TestKit.untilCount(list, 3);
		// The first banner answer is in before the answers change, so it can land neither late nor failed.
		final ViewGroup banner = (ViewGroup) ((ViewGroup) first.findViewById(R.id.main_bannerView)).getChildAt(0);
		TestKit.until(() -> banner.getChildCount() == 2);
		// notified turns true once the list has been told its data changed, which marks when the
		// failed answer has been applied.
		AtomicBoolean notified = TestKit.notified(list);
		try {
			// The banner gets a body that is not JSON, and the list gets Status "0"; both latches
			// are already open, so they answer at once.
			TestKit.answer(Api.BANNER_BK, new CountDownLatch(0), "<html>");
			TestKit.answer(Api.BK_LIST, new CountDownLatch(0), "{\"Status\":\"0\"}");
			TestKit.pullDown(first.findViewById(R.id.refrshlayout));
			TestKit.untilToast("数据刷新失败！");
			TestKit.until(notified::get);
			// The failed list answer empties the list, and the banner header is hidden.
			assertEquals(0, list.getCount());
			TestKit.until(() -> first.findViewById(R.id.main_head).getVisibility() == View.GONE);
		} finally {
			TestKit.stopServer();
		}
		// A good refresh shows the articles and the banner again.
		TestKit.server();
		// A freshly started server serves its normal answers again, so this refresh restores the
		// articles and the header.
		TestKit.pullDown(first.findViewById(R.id.refrshlayout));
		TestKit.untilCount(list, 3);
		TestKit.until(() -> first.findViewById(R.id.main_head).getVisibility() == View.VISIBLE);
	}

	@Test
	public void leavingTheTabBeforeItsAnswersArriveDropsThem() throws Exception {
		// One latch holds back both answers until it is opened.
		CountDownLatch gate = new CountDownLatch(1);
		try {
			TestKit.answer(Api.BANNER_BK, gate, "{\"Status\":\"1\",\"Data\":[]}");
			TestKit.answer(Api.BK_LIST, gate, "{\"Status\":\"1\",\"Data\":[]}");
			ActivityController<Tab3Aty> controller = Robolectric.buildActivity(Tab3Aty.class).setup();
			TestKit.untilShown(controller.get().findViewById(R.id.id_indicator), "健康资讯");
			TestKit.leaveBeforeAnswers(controller, gate);
		} finally {
			// Opened in finally as well, so held answers are released even if the test fails
			// before leaveBeforeAnswers.
			gate.countDown();
			TestKit.stopServer();
		}
	}

	@Test
	public void aPageShownAgainLoadsMoreFromItsSecondPage() throws Exception {
		// Every page answers 15 rows named after the page number, so row 15 of the list shows
		// which page the second load requested.
		TestKit.server().handle("/api/BK/List", new BackendServer.Handler() {
			@Override
			public Object handle(BackendServer.Req req) throws Exception {
				JSONArray rows = new JSONArray();
				for (int i = 0; i < 15; i++) {
					rows.put(new JSONObject().put("id", req.get("page") + "-" + i).put("name", "第" + req.get("page") + "页"));
				}
				return new JSONObject().put("Status", "1").put("Data", rows);
			}
		});
		try {
			Tab3Aty tab = TestKit.start(Tab3Aty.class);
			TestKit.untilShown(tab.findViewById(R.id.id_indicator), "健康资讯");
			ViewPager pager = (ViewPager) tab.findViewById(R.id.id_vp);
			View first = page(pager, 0);
			ListView list = (ListView) first.findViewById(R.id.main_list);
			TestKit.untilCount(list, 15);
			TestKit.pull(list, first.findViewById(R.id.refrshlayout), true);
			// 30 rows: pages 1 and 2, 15 each.
			TestKit.untilCount(list, 30);
			// Two pages away its view is dropped; shown again, it reloads page 1, then loads page 2.
			pager.setCurrentItem(2, false);
			// Page 0 was two positions away, beyond the pager's default offscreen limit of one, so
			// its view was dropped and is rebuilt here.
			pager.setCurrentItem(0, false);
			first = page(pager, 0);
			list = (ListView) first.findViewById(R.id.main_list);
			TestKit.untilCount(list, 15);
			TestKit.pull(list, first.findViewById(R.id.refrshlayout), true);
			TestKit.untilCount(list, 30);
			// Row 15 is the first row of the second load; 第2页 shows that paging restarted at page
			// 1 after the rebuild.
			assertTrue(TestKit.texts(list, 15).startsWith("第2页\n"));
		} finally {
			TestKit.stopServer();
		}
	}

	@Test
	public void historyListsTheReadArticlesAndARowOpensItsArticle() throws Exception {
		TestKit.db().delete(MainBean.class);
		Tab4Aty mine = TestKit.start(Tab4Aty.class);
		mine.findViewById(R.id.liulang).performClick();
		Intent open = TestKit.started(mine);
		// An empty history lists no rows; the same Intent is reused to open the screen again
		// below.
		assertEquals(0, TestKit.start(LiuLangAty.class, open).<ListView>findViewById(R.id.list2).getCount());

		// Rows as NewMainAdp saves them when an article is read.
		MyDB.getInstance().save(article("5004", "胃炎的常见症状与治疗", "2024-03-10", "301"));
		MyDB.getInstance().save(article("5007", "新生儿黄疸需要治疗吗", "2024-03-05", "420"));
		// The screen is started again so that it reads the two rows just saved.
		LiuLangAty history = TestKit.start(LiuLangAty.class, open);
		TestKit.untilShown(history.findViewById(R.id.list2), "新生儿黄疸需要治疗吗");
		String shown = TestKit.texts(history);
		assertTrue(shown, shown.contains("浏览历史"));
		// The row saved first is listed first, showing its title, time and 阅读 followed by the
		// praise value.
		assertTrue(shown, shown.indexOf("胃炎的常见症状与治疗\n2024-03-10\n阅读301") < shown.indexOf("新生儿黄疸需要治疗吗"));
		history.<ListView>findViewById(R.id.list2).getChildAt(1).performClick();
		// A history row opens its article with the saved id and time.
		assertArticle(TestKit.started(history), "5007", "2024-03-05");
	}

	private static MainBean article(String id, String title, String time, String hits) {
		MainBean bean = new MainBean();
		bean.setAtcid(id);
		bean.setTitle(title);
		bean.setTime(time);
		// The praise field holds the count shown after 阅读: "301" is displayed as 阅读301.
		bean.setPraise(hits);
		bean.setImg("");
		return bean;
	}

	private static View page(ViewPager pager, int i) {
		// Reads the view of the fragment the adapter returns for index i; after the pager drops a
		// page's view, the test fetches the page again.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	private static void assertArticle(Intent intent, String id, String time) {
		assertEquals(ArticleAty.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
		// time_str is empty for banner articles and carries the row's time for list and history
		// rows.
		assertEquals(time, intent.getStringExtra("time_str"));
	}
}
