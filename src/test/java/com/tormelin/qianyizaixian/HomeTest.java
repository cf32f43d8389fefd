/*
 * Exercises the home tab Tab1Aty and the article screen it opens against the TestKit server: the
 * feed's content, pull to refresh, the retry view while the server is stopped, and which screen
 * each button starts. home() starts the tab with its tab host Intent, and opens() clicks a view
 * and reads the class of the Intent this produced. BANNER and FIRST are texts from the server's
 * answers; waiting for them tells when a load has reached the screen. Tests that stop the server
 * restart it in finally blocks so that later steps find it running.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.aty.ArticleAty;
import com.tormelin.qianyizaixian.aty.DoctorListAty;
import com.tormelin.qianyizaixian.aty.FindDoctor;
import com.tormelin.qianyizaixian.aty.MyInquiry;
import com.tormelin.qianyizaixian.aty.SearchDoctorAty;
import com.tormelin.qianyizaixian.aty.Tab1Aty;
import com.tormelin.qianyizaixian.aty.WenYaoAty;
import com.tormelin.qianyizaixian.utils.CacheUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The home tab (feed, refresh, retry, its buttons) and the article it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static final String BANNER = "名医在线问诊，足不出户看专家";
	private static final String FIRST = "春季养生：如何预防流感";

	/** The home tab, started with the Intent of the tab host's first tab. */
	private static Tab1Aty home() {
		// TestKit.tab(R.id.btn1) supplies the Intent the tab host gives its first tab.
		return TestKit.start(Tab1Aty.class, TestKit.tab(R.id.btn1));
	}

	/** Clicks the view and returns the class name of the screen it started. */
	private static String opens(Activity from, View view) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(view.performClick());
		return TestKit.started(from).getComponent().getClassName();
	}

	@Test
	public void homeShowsFeedRefreshesAndOpensScreens() throws Exception {
		TestKit.server();
		final Tab1Aty home = home();
		TestKit.untilShown(home, FIRST);
		String shown = TestKit.texts(home);
		assertTrue(shown.contains(BANNER));
		assertTrue(shown.contains("刘芳  主任医师"));
		assertFalse(shown.contains("加载失败，点击重试"));
		final ListView articles = (ListView) home.findViewById(R.id.main_list);
		assertEquals(5, articles.getAdapter().getCount());
		GridView grid = (GridView) home.findViewById(R.id.grd_main);
		// Seven grid cells, a department first and the more cell last.
		assertEquals(7, grid.getChildCount());
		assertTrue(TestKit.texts(grid.getChildAt(0)).startsWith("内科"));
		assertTrue(TestKit.texts(grid.getChildAt(6)).startsWith("更多"));

		// Pull to refresh reloads the list and ends the refresh.
		final Object before = articles.getAdapter().getItem(0);
		final View refresh = home.findViewById(R.id.refrshlayout);
		TestKit.pullDown(refresh);
		assertTrue(TestKit.texts(refresh).contains("正在刷新..."));
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait needs both new items and the header back at its pull text, so it also
				// proves the refresh ended.
				return articles.getAdapter().getItem(0) != before && TestKit.texts(refresh).contains("下拉可以刷新");
			}
		});
		assertEquals(5, articles.getAdapter().getCount());

		assertEquals(MyInquiry.class.getName(), opens(home, home.findViewById(R.id.myinquiry)));
		assertEquals(FindDoctor.class.getName(), opens(home, home.findViewById(R.id.finddoctor)));
		assertEquals(WenYaoAty.class.getName(), opens(home, home.findViewById(R.id.xywy)));
		ArrayList<View> search = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(search, "搜索医生", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(SearchDoctorAty.class.getName(), opens(home, search.get(0)));
		// The more cell opens the same consultation screen as the myinquiry button.
		assertEquals(MyInquiry.class.getName(), opens(home, grid.getChildAt(6)));
		grid.getChildAt(0).performClick();
		Intent doctors = TestKit.started(home);
		assertEquals(DoctorListAty.class.getName(), doctors.getComponent().getClassName());
		assertEquals("1", doctors.getStringExtra("ksid"));
		// The first cell passes department id "1" and hospital id "0".
		assertEquals("0", doctors.getStringExtra("hosid"));
	}

	@Test
	public void homeRetriesWhenServerIsDown() throws Exception {
		// Stopped before the tab starts, so its first load fails.
		TestKit.stopServer();
		Tab1Aty home;
		try {
			home = home();
			TestKit.untilShown(home, "加载失败，点击重试");
		} finally {
			// Restarted even if the wait throws, so the retry click below reaches a running
			// server.
			TestKit.server();
		}
		home.findViewById(R.id.loading_again).performClick();
		TestKit.untilShown(home, FIRST);
		assertEquals(View.GONE, home.findViewById(R.id.loading_view).getVisibility());
		assertTrue(TestKit.texts(home).contains(BANNER));

		// A failed refresh ends the refresh and keeps the list, without the retry view.
		final View refresh = home.findViewById(R.id.refrshlayout);
		TestKit.stopServer();
		try {
			TestKit.pullDown(refresh);
			TestKit.untilShown(refresh, "下拉可以刷新");
		} finally {
			TestKit.server();
		}
		// The failed refresh leaves loading_view hidden and the old list in place.
		assertEquals(View.GONE, home.findViewById(R.id.loading_view).getVisibility());
		assertTrue(TestKit.texts(home).contains(FIRST));
	}

	@Test
	public void articleShowsTitleAuthorTimeAndBodyAndRetries() throws Exception {
		TestKit.server();
		Tab1Aty home = home();
		TestKit.untilShown(home, FIRST);
		((ListView) home.findViewById(R.id.main_list)).getChildAt(0).performClick();
		// started only reads the Intent, so the same Intent starts the article screen here and
		// again further down.
		Intent intent = TestKit.started(home);
		assertEquals(ArticleAty.class.getName(), intent.getComponent().getClassName());

		ArticleAty article = TestKit.start(ArticleAty.class, intent);
		TestKit.untilShown(article, FIRST);
		assertEquals(View.GONE, article.findViewById(R.id.loading_view).getVisibility());
		String shown = TestKit.texts(article);
		assertTrue(shown.contains("作者：刘芳"));
		assertTrue(shown.contains("2024-03-12"));
		ShadowWebView.LoadDataWithBaseURL body = shadowOf((WebView) article.findViewById(R.id.article_content))
				.getLastLoadDataWithBaseURL();
		// With Api.API as the base URL, the relative picture path resolves against the server.
		assertEquals(Api.API, body.baseUrl);
		assertEquals("text/html", body.mimeType);
		// The escaped HTML comes back as tags, the picture fitted to the width.
		assertTrue(body.data, body.data.contains("<p>春季气温多变，是流感高发季节。</p>"));
		assertTrue(body.data, body.data.contains("<img src=\"/files/article.png\" style=\"width:98%\">"));
		// The answer is kept in the page cache.
		assertTrue(((String) CacheUtils.readCacheDataFromDisk(article, "ARTICLEATY_JSON")).contains(FIRST));

		TestKit.stopServer();
		ArticleAty again;
		try {
			again = TestKit.start(ArticleAty.class, intent);
			// The cached answer from the first visit does not prevent the retry view when the
			// server is down.
			TestKit.untilShown(again, "加载失败，点击重试");
		} finally {
			TestKit.server();
		}
		again.findViewById(R.id.loading_again).performClick();
		TestKit.untilShown(again, "作者：刘芳");
	}
}
