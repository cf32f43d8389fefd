/*
 * Drives the doctor finder and the doctor search screens under Robolectric against the local
 * server that TestKit.server() starts, checking which doctor names, and in which order, each list
 * shows after filters, sorts, pulls and searches. Answers arrive asynchronously, so every step
 * waits through a TestKit.until* helper rather than reading the list at once. The helpers choose
 * and reconfirm work the filter popups through the confirm button wd_qr and the cancel button
 * wd_qx. Every expected name and count rests on the data the test server answers with.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.aty.FindDoctor;
import com.tormelin.qianyizaixian.aty.SearchDoctorAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Find doctor (FindDoctor) and search doctors (SearchDoctorAty). */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorTest {

	@Test
	public void findDoctorFiltersSortAndPagesTheDoctorsWithCommonDiseases() throws Exception {
		TestKit.server();
		FindDoctor aty = TestKit.start(FindDoctor.class);
		ListView list = (ListView) aty.findViewById(R.id.list);
		View refresh = aty.findViewById(R.id.refrshlayout);
		// Waiting for the exact names, not just a count of ten, also proves the server's order is
		// kept.
		TestKit.untilNames(list, R.id.doctor_name, "王建华 李秀英 张伟 刘芳 陈刚 杨丽 赵强 黄敏 周杰 吴静");
		TestKit.untilShown(aty.findViewById(R.id.jb_p2), "小儿腹泻");
		assertTrue(TestKit.texts(aty).contains("高血压\n哮喘\n胃炎\n感冒\n腰椎间盘突出\n小儿腹泻\n"));
		assertTrue(TestKit.texts(list, 0).contains("主任医师\n心血管内科  贵州省人民医院\n"));
		// A second pull before the page arrives asks for nothing more.
		TestKit.pull(list, refresh, true);
		TestKit.drag(refresh, 0, -600);
		// The count settles at 20, not 30, after the pull and the extra drag, so only one more
		// page was loaded.
		TestKit.untilCount(list, 20);
		TestKit.pull(list, refresh, true);
		// A third page adds only five rows, so the unfiltered list holds 25 doctors in all.
		TestKit.untilCount(list, 25);
		TestKit.pull(list, refresh, false);
		// A pull with false drops back to ten rows, so it replaces the list with page one instead
		// of appending.
		TestKit.untilCount(list, 10);

		// Area: the cities of test.db; Zunyi has 11 doctors, ten on page 1.
		aty.findViewById(R.id.dct_cx_dq).performClick();
		TestKit.untilShown(TestKit.popup(), "贵阳市");
		assertTrue(TestKit.texts(TestKit.popup()).startsWith("贵阳市\n六盘水市\n遵义市\n"));
		choose(R.id.wd_qr, "遵义市");
		TestKit.untilNames(list, R.id.doctor_name, "陈刚 杨丽 周杰 吴静 徐磊 马俊 胡斌 郭涛 宋涛 韩雪");
		TestKit.pull(list, refresh, true);
		// Eleven Zunyi doctors: page two adds just one row, the one at index 10.
		TestKit.untilCount(list, 11);
		assertTrue(TestKit.texts(list, 10).contains("唐宁"));

		aty.findViewById(R.id.dct_cx_ks).performClick();
		choose(R.id.wd_qr, "内科");
		// The department filter narrows within the chosen city, leaving six of the eleven, so the
		// filters combine.
		TestKit.untilNames(list, R.id.doctor_name, "陈刚 杨丽 周杰 吴静 徐磊 马俊");
		aty.findViewById(R.id.dct_cx_px).performClick();
		choose(R.id.wd_qr, "就诊量");
		// Sorting keeps the same six doctors and only changes their order.
		TestKit.untilNames(list, R.id.doctor_name, "周杰 陈刚 杨丽 吴静 马俊 徐磊");
		// Hospital type and title, both in one popup.
		aty.findViewById(R.id.dct_cx_cx).performClick();
		// Both ticks are made in the same popup before its single confirm.
		choose(R.id.wd_qr, "三甲医院", "副主任医师");
		TestKit.untilNames(list, R.id.doctor_name, "陈刚");
		// The dialog shown during the reload is closed again once the list has changed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void filterPopupCancelKeepsTheConfirmedChoiceAndATapUnticksIt() throws Exception {
		TestKit.server();
		FindDoctor aty = TestKit.start(FindDoctor.class);
		ListView list = (ListView) aty.findViewById(R.id.list);
		TestKit.untilCount(list, 10);
		aty.findViewById(R.id.dct_cx_dq).performClick();
		choose(R.id.wd_qr, "贵阳市");
		// The Guiyang filter gives a different first page of ten from the unfiltered one.
		TestKit.untilNames(list, R.id.doctor_name, "王建华 李秀英 张伟 刘芳 赵强 黄敏 孙燕 朱明 林海 何琳");
		// A cancelled choice changes nothing; the popup then shows the confirmed one again, and confirming
		// it unchanged, also after closing the popup by a tap outside, keeps the area.
		aty.findViewById(R.id.dct_cx_dq).performClick();
		choose(R.id.wd_qx, "遵义市");
		// Cancel closes the popup; the list is not reloaded with Zunyi.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		reconfirm(aty, R.id.dct_cx_dq);
		TestKit.untilNames(list, R.id.doctor_name, "王建华 李秀英 张伟 刘芳 赵强 黄敏 孙燕 朱明 林海 何琳");
		aty.findViewById(R.id.dct_cx_dq).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		reconfirm(aty, R.id.dct_cx_dq);
		TestKit.untilNames(list, R.id.doctor_name, "王建华 李秀英 张伟 刘芳 赵强 黄敏 孙燕 朱明 林海 何琳");
		// A tap on the chosen city unticks it: no area filter.
		aty.findViewById(R.id.dct_cx_dq).performClick();
		// Tapping the ticked city unticks it, and confirming with nothing ticked gives back the
		// unfiltered first page of the start.
		choose(R.id.wd_qr, "贵阳市");
		TestKit.untilNames(list, R.id.doctor_name, "王建华 李秀英 张伟 刘芳 陈刚 杨丽 赵强 黄敏 周杰 吴静");
		// The same for hospital type and title together.
		aty.findViewById(R.id.dct_cx_cx).performClick();
		choose(R.id.wd_qr, "三甲医院", "副主任医师");
		// With no area filter left, seven doctors across all cities match both ticks.
		TestKit.untilNames(list, R.id.doctor_name, "李秀英 陈刚 黄敏 孙燕 胡斌 梁晨 唐宁");
		aty.findViewById(R.id.dct_cx_cx).performClick();
		TestKit.popup().findViewById(R.id.wd_qx).performClick();
		reconfirm(aty, R.id.dct_cx_cx);
		TestKit.untilNames(list, R.id.doctor_name, "李秀英 陈刚 黄敏 孙燕 胡斌 梁晨 唐宁");
	}

	@Test
	public void searchListsTheMatchingDoctorsAndPagesUpToTheLastPage() throws Exception {
		TestKit.server();
		SearchDoctorAty aty = TestKit.start(SearchDoctorAty.class);
		ListView list = (ListView) aty.findViewById(R.id.doctor_list);
		View refresh = aty.findViewById(R.id.refrshlayout);
		EditText keyword = (EditText) aty.findViewById(R.id.keyword_edt);
		// 13 doctors of 内科 and one of 小儿内科.
		keyword.setText("内科");
		aty.findViewById(R.id.search).performClick();
		// The first ten of the 14 matches.
		TestKit.untilNames(list, R.id.doctor_name, "王建华 李秀英 张伟 刘芳 陈刚 杨丽 赵强 黄敏 周杰 吴静");
		TestKit.pull(list, refresh, true);
		// The second page adds the remaining four, 10 + 4 = 14, the last one at index 13.
		TestKit.untilCount(list, 14);
		assertTrue(TestKit.texts(list, 13).contains("罗晓"));
		TestKit.pull(list, refresh, true);
		// A pull past the last page loads no rows and shows the load_last toast instead.
		assertEquals(aty.getString(R.string.load_last), ShadowToast.getTextOfLatestToast());
		// The keyboard's search key starts a new search.
		keyword.setText("高血压");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Three matches fit on one page and replace the earlier results.
		TestKit.untilNames(list, R.id.doctor_name, "王建华 李秀英 周杰");
		// A new search pages from its first page again: all 25 doctors are of a "科".
		keyword.setText("科");
		aty.findViewById(R.id.search).performClick();
		TestKit.untilCount(list, 10);
		TestKit.pull(list, refresh, true);
		// The counts of 10 and then 20, not a continuation from 14, show that the page number was
		// reset by the new keyword.
		TestKit.untilCount(list, 20);
	}

	@Test
	public void searchRefreshAnsweredWithAFailureEmptiesTheList() throws Exception {
		TestKit.server();
		SearchDoctorAty aty = TestKit.start(SearchDoctorAty.class);
		ListView list = (ListView) aty.findViewById(R.id.doctor_list);
		((EditText) aty.findViewById(R.id.keyword_edt)).setText("内科");
		aty.findViewById(R.id.search).performClick();
		TestKit.untilCount(list, 10);
		try {
			// The failed refresh leaves the list empty instead of keeping the ten earlier rows.
			TestKit.failedPull(list, aty.findViewById(R.id.refrshlayout), false, Api.DOCTOR_FINDBYKEYWORD);
			assertEquals(0, list.getCount());
		} finally {
			// Stops the server even when an assertion throws.
			TestKit.stopServer();
		}
	}

	@Test
	public void searchRefusesAnEmptyKeyword() throws Exception {
		TestKit.server();
		SearchDoctorAty aty = TestKit.start(SearchDoctorAty.class);
		EditText keyword = (EditText) aty.findViewById(R.id.keyword_edt);
		// A keyword of only spaces is refused like an empty one.
		keyword.setText("  ");
		aty.findViewById(R.id.search).performClick();
		assertEquals("请先输入关键字", ShadowToast.getTextOfLatestToast());
		keyword.setText("");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Two toasts: one from the search button and one from the keyboard's search key, so both
		// paths check the keyword.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请先输入关键字", ShadowToast.getTextOfLatestToast());
		// No dialog was ever shown, so neither path started a request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Opens the filter popup of this button again and confirms it unchanged; waits for the reload. */
	private static void reconfirm(FindDoctor aty, int button) throws Exception {
		aty.findViewById(button).performClick();
		TestKit.popup().findViewById(R.id.wd_qr).performClick();
		// The names stay the same after an unchanged confirm, so only the dialog closing shows
		// that the reload has ended.
		TestKit.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** In the open filter popup, taps the choices with these names, then the button. */
	private static void choose(int button, String... names) throws Exception {
		for (String name : names) {
			TestKit.tap(TestKit.popup(), name);
		}
		// The button is looked up in the popup only after all the taps.
		TestKit.popup().findViewById(button).performClick();
	}
}
