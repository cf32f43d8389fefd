/*
 * Checks the medicines screens under Robolectric against the test backend: the department grid and
 * its full list, the category tabs and a medicine's detail, pull-to-refresh, the three drug
 * database lists with paging, and the retry paths when the server is down. A click is followed by
 * TestKit.started to read the intent the screen started, and that intent is then handed to
 * TestKit.start to open the next screen. openMedicines and openList give the common starting
 * points and return only once their first data is shown.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.aty.ArticleYaoAty;
import com.tormelin.qianyizaixian.aty.Tab1Aty;
import com.tormelin.qianyizaixian.aty.WenYaoAty;
import com.tormelin.qianyizaixian.aty.WenYaoGridAty;
import com.tormelin.qianyizaixian.aty.WenYaoYaoListAty;
import com.tormelin.qianyizaixian.aty.YiYaoDBAty;
import com.tormelin.qianyizaixian.aty.YiYaoDBListAty;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Medicines, the medicines of a department, and the drug databases. */
@RunWith(RobolectricTestRunner.class)
public class MedicineTest {

	@Test
	public void departmentGridCategoryTabsSwitchTheMedicinesAndRefreshReloads() throws Exception {
		TestKit.server();
		WenYaoAty wy = openMedicines();
		ViewGroup grid = (ViewGroup) wy.findViewById(R.id.grd_main);
		// Seven departments and a last "more" cell, each text ending in a newline as TestKit.texts
		// joins them.
		assertEquals("感冒发烧\n消化系统\n心脑血管\n皮肤用药\n儿童用药\n妇科用药\n五官用药\n更多\n", TestKit.texts(grid));

		// "更多" opens all 8 departments; a department there opens its medicines.
		grid.getChildAt(7).performClick();
		Intent more = TestKit.started(wy);
		// The intent carries all 8 departments under "mylist".
		assertEquals(8, ((ArrayList<?>) more.getSerializableExtra("mylist")).size());
		WenYaoGridAty all = TestKit.start(WenYaoGridAty.class, more);
		ViewGroup allGrid = (ViewGroup) all.findViewById(R.id.grd_main);
		TestKit.untilShown(allGrid, "滋补调养");
		// The full grid has no "more" cell, so its child 7 is a real department, and its id "78"
		// is what the started list receives.
		assertFalse(TestKit.texts(allGrid).contains("更多"));
		allGrid.getChildAt(7).performClick();
		Intent ks = TestKit.started(all);
		assertEquals(WenYaoYaoListAty.class.getName(), ks.getComponent().getClassName());
		assertEquals("78", ks.getStringExtra("myid"));

		// The first category is chosen; another tab shows its medicines; a medicine opens its detail.
		final ViewGroup tabs = (ViewGroup) wy.findViewById(R.id.recyclerview);
		final AdapterView<?> meds = (AdapterView<?>) wy.findViewById(R.id.grd_yao);
		assertEquals("西药\n中成药\n滋补保健\n", TestKit.texts(tabs));
		// On opening, tab 0 is highlighted and its 7 medicines are shown.
		assertTrue(TestKit.lit(tabs, 0));
		assertEquals(7, meds.getCount());
		tabs.getChildAt(1).performClick();
		// The second category loads asynchronously, so the wait needs both the highlight to move
		// and the new first medicine to appear; that category has 3.
		TestKit.until(new Callable<Boolean>() {
			public Boolean call() {
				return TestKit.lit(tabs, 1) && TestKit.texts(meds).startsWith("连花清瘟胶囊\n");
			}
		});
		assertEquals(3, meds.getCount());
		meds.getChildAt(0).performClick();
		Intent detail = TestKit.started(wy);
		assertEquals(ArticleYaoAty.class.getName(), detail.getComponent().getClassName());
		assertEquals("6002", detail.getStringExtra("id"));
		final ArticleYaoAty yao = TestKit.start(ArticleYaoAty.class, detail);
		// The loading view turning GONE marks that the detail has been fetched and shown.
		TestKit.until(new Callable<Boolean>() {
			public Boolean call() {
				return yao.findViewById(R.id.loading_view).getVisibility() == View.GONE;
			}
		});
		assertEquals("药品信息", ((TextView) yao.findViewById(R.id.title_name)).getText().toString());
		// The HTML most recently handed to the WebView through loadDataWithBaseURL; passing it as
		// the assert message prints it on failure.
		String body = shadowOf((WebView) yao.findViewById(R.id.article_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, body.contains("连花清瘟胶囊") && body.contains("清瘟解毒，宣肺泄热。"));
		// The content loaded into the WebView must carry a 98% width style.
		assertTrue(body, body.contains("style=\"width:98%\""));

		// Refresh reloads the screen with the first category chosen again.
		TestKit.pullDown(wy.findViewById(R.id.refrshlayout));
		assertTrue(TestKit.texts(wy).contains("正在刷新..."));
		TestKit.until(new Callable<Boolean>() {
			public Boolean call() {
				return TestKit.lit(tabs, 0) && meds.getCount() == 7;
			}
		});
		TestKit.untilShown(wy.findViewById(R.id.refrshlayout), "下拉可以刷新");
	}

	@Test
	public void departmentListsItsMedicinesThatOpenTheirDetailAndRefreshReplacesThem() throws Exception {
		TestKit.server();
		WenYaoAty wy = openMedicines();
		((ViewGroup) wy.findViewById(R.id.grd_main)).getChildAt(0).performClick();
		WenYaoYaoListAty ks = TestKit.start(WenYaoYaoListAty.class, TestKit.started(wy));
		ListView list = (ListView) ks.findViewById(R.id.list);
		TestKit.untilShown(list, "连花清瘟胶囊");
		assertTrue(TestKit.texts(ks).contains("药品列表"));
		// Each row shows the medicine name on one line and its description on the next.
		assertTrue(TestKit.texts(list).startsWith("复方氨酚烷胺片\n缓解普通感冒及流行性感冒引起的发热、头痛、鼻塞等症状。\n"));
		assertEquals(2, list.getCount());
		// The second row opens the detail of medicine 6002, the same one the category tab opened.
		list.getChildAt(1).performClick();
		assertEquals("6002", TestKit.started(ks).getStringExtra("id"));

		TestKit.pullDown(ks.findViewById(R.id.refrshlayout));
		assertTrue(TestKit.texts(ks).contains("正在刷新..."));
		TestKit.untilShown(ks.findViewById(R.id.refrshlayout), "下拉可以刷新");
		// Still 2 rows after the refresh, so the reload replaced the rows rather than appending
		// them.
		assertEquals(2, list.getCount());
	}

	@Test
	public void drugDatabasesOpenTheirListsAndTheBidListPagesToItsLastPage() throws Exception {
		TestKit.server();
		WenYaoAty wy = TestKit.start(WenYaoAty.class);
		// The entry is found and tapped by its shown text.
		TestKit.tap(wy.getWindow().getDecorView(), "医药数据库 >");
		YiYaoDBAty dbs = TestKit.start(YiYaoDBAty.class, TestKit.started(wy));

		// Each entry passes its own loadtype: 2 for insurance, 3 for the approval database, 1 for
		// bids.
		YiYaoDBListAty insurance = openList(dbs, "医保查询", "2", "阿莫西林胶囊");
		assertEquals(6, insurance.<ListView>findViewById(R.id.listview).getCount());
		assertTrue(TestKit.texts(insurance).contains("剂型:胶囊剂\n类别:甲类\n编号:XJ01CAA040\n来源:贵州省医保药品目录"));
		YiYaoDBListAty cfda = openList(dbs, "CFDA查询", "3", "复方氨酚烷胺片");
		assertEquals(6, cfda.<ListView>findViewById(R.id.listview).getCount());
		assertTrue(TestKit.texts(cfda).contains("批准文号:国药准字H52020101\n生产厂家:贵州黔康制药有限公司\n规格/剂型:片剂"));

		// Bid rows of the area: 10 on page 1, 2 on page 2, then the last-page toast.
		YiYaoDBListAty bid = openList(dbs, "中标查询", "1", "阿莫西林胶囊");
		ListView list = (ListView) bid.findViewById(R.id.listview);
		View refresh = bid.findViewById(R.id.refrshlayout);
		assertEquals(10, list.getCount());
		assertTrue(TestKit.texts(list).contains("来源:贵州省药品集中采购\n议价:8.50"));
		// Page 2 adds its 2 rows to page 1's 10, making 12.
		TestKit.pull(list, refresh, true);
		TestKit.untilCount(list, 12);
		TestKit.pull(list, refresh, true);
		// A further pull up changes nothing but the last-page toast.
		assertEquals("已经是最后一页了！", ShadowToast.getTextOfLatestToast());
		assertEquals(12, list.getCount());

		TestKit.pull(list, refresh, false);
		assertTrue(TestKit.texts(refresh).contains("正在刷新..."));
		TestKit.untilShown(refresh, "下拉可以刷新");
		// The refresh goes back to page 1's 10 rows, and paging restarts, so the next pull up
		// again reaches 12.
		assertEquals(10, list.getCount());
		TestKit.pull(list, refresh, true);
		TestKit.untilCount(list, 12);
	}

	@Test
	public void serverDownShowsRetryThatReloadsAndAFailedLoadMoreRetriesTheSamePage() throws Exception {
		// The server is stopped before the screen opens, so its first load fails and shows the
		// retry view; the server is started again before retry is tapped.
		TestKit.stopServer();
		WenYaoAty wy = TestKit.start(WenYaoAty.class);
		TestKit.untilShown(wy.findViewById(R.id.loading_view), "加载失败，点击重试");
		TestKit.server();
		wy.findViewById(R.id.loading_again).performClick();
		TestKit.untilShown(wy.findViewById(R.id.grd_main), "感冒发烧");
		assertEquals(View.GONE, wy.findViewById(R.id.loading_view).getVisibility());

		YiYaoDBListAty bid = openList(TestKit.start(YiYaoDBAty.class), "中标查询", "1", "阿莫西林胶囊");
		ListView list = (ListView) bid.findViewById(R.id.listview);
		View refresh = bid.findViewById(R.id.refrshlayout);
		// Stopped after page 1 loaded, so only the load-more request fails, with a toast, and the
		// 10 rows stay.
		TestKit.stopServer();
		try {
			TestKit.pull(list, refresh, true);
			TestKit.untilToast("数据加载失败！");
			assertEquals(10, list.getCount());
		} finally {
			TestKit.server();
		}
		// The retry after restarting still reaches 12 rows, so the failed attempt did not advance
		// the page.
		TestKit.pull(list, refresh, true);
		TestKit.untilCount(list, 12);
	}

	/** The medicines screen as the home tab's button opens it, once its data is shown. */
	private static WenYaoAty openMedicines() throws Exception {
		// Reached through the home tab's button, as a user would, rather than opened directly.
		Tab1Aty home = TestKit.start(Tab1Aty.class);
		home.findViewById(R.id.xywy).performClick();
		WenYaoAty wy = TestKit.start(WenYaoAty.class, TestKit.started(home));
		TestKit.untilShown(wy.findViewById(R.id.grd_main), "更多");
		return wy;
	}

	/** Taps an entry of the drug database screen and opens the list it starts, once it shows the row. */
	private static YiYaoDBListAty openList(YiYaoDBAty dbs, String entry, String loadtype, String row) throws Exception {
		TestKit.tap(dbs.getWindow().getDecorView(), entry);
		Intent intent = TestKit.started(dbs);
		// Checks the loadtype the entry passed, then that the list's title is the entry's text.
		assertEquals(loadtype, intent.getStringExtra("loadtype"));
		YiYaoDBListAty list = TestKit.start(YiYaoDBListAty.class, intent);
		TestKit.untilShown(list.findViewById(R.id.listview), row);
		assertEquals(entry, list.<TextView>findViewById(R.id.title_name).getText().toString());
		return list;
	}
}
