package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.aty.FindDoctor;
import com.tormelin.qianyizaixian.aty.SearchDoctorAty;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10 of ../shared/PROJECT.md: find doctor (FindDoctor) and search doctors (SearchDoctorAty). */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorTest {

	@Test
	public void findDoctorFiltersSortAndPagesTheDoctorsWithCommonDiseases() throws Exception {
		TestKit.server();
		FindDoctor aty = TestKit.start(FindDoctor.class);
		ListView list = (ListView) aty.findViewById(R.id.list);
		View refresh = aty.findViewById(R.id.refrshlayout);
		untilNames(list, "王建华 李秀英 张伟 刘芳 陈刚 杨丽 赵强 黄敏 周杰 吴静");
		TestKit.untilShown(aty.findViewById(R.id.jb_p2), "小儿腹泻");
		assertTrue(TestKit.texts(aty).contains("高血压\n哮喘\n胃炎\n感冒\n腰椎间盘突出\n小儿腹泻\n"));
		assertTrue(row(list, 0).contains("主任医师\n心血管内科  贵州省人民医院\n"));
		pull(list, refresh, true);
		untilCount(list, 20);
		pull(list, refresh, true);
		untilCount(list, 25);
		pull(list, refresh, false);
		untilCount(list, 10);

		// Area: the cities of test.db; Zunyi has 11 doctors, ten on page 1.
		aty.findViewById(R.id.dct_cx_dq).performClick();
		assertTrue(TestKit.texts(popup()).startsWith("贵阳市\n六盘水市\n遵义市\n"));
		choose(R.id.wd_qr, "遵义市");
		untilNames(list, "陈刚 杨丽 周杰 吴静 徐磊 马俊 胡斌 郭涛 宋涛 韩雪");
		pull(list, refresh, true);
		untilCount(list, 11);
		assertTrue(row(list, 10).contains("唐宁"));

		aty.findViewById(R.id.dct_cx_ks).performClick();
		choose(R.id.wd_qr, "内科");
		untilNames(list, "陈刚 杨丽 周杰 吴静 徐磊 马俊");
		aty.findViewById(R.id.dct_cx_px).performClick();
		choose(R.id.wd_qr, "就诊量");
		untilNames(list, "周杰 陈刚 杨丽 吴静 马俊 徐磊");
		// Hospital type and title, both in one popup.
		aty.findViewById(R.id.dct_cx_cx).performClick();
		choose(R.id.wd_qr, "三甲医院", "副主任医师");
		untilNames(list, "陈刚");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void filterPopupCancelKeepsTheConfirmedChoiceAndATapUnticksIt() throws Exception {
		TestKit.server();
		FindDoctor aty = TestKit.start(FindDoctor.class);
		ListView list = (ListView) aty.findViewById(R.id.list);
		untilCount(list, 10);
		aty.findViewById(R.id.dct_cx_dq).performClick();
		choose(R.id.wd_qr, "贵阳市");
		untilNames(list, "王建华 李秀英 张伟 刘芳 赵强 黄敏 孙燕 朱明 林海 何琳");
		// A cancelled choice changes nothing; the popup then shows the confirmed one again.
		aty.findViewById(R.id.dct_cx_dq).performClick();
		choose(R.id.wd_qx, "遵义市");
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// A tap on the chosen city unticks it: no area filter.
		aty.findViewById(R.id.dct_cx_dq).performClick();
		choose(R.id.wd_qr, "贵阳市");
		untilNames(list, "王建华 李秀英 张伟 刘芳 陈刚 杨丽 赵强 黄敏 周杰 吴静");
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
		untilNames(list, "王建华 李秀英 张伟 刘芳 陈刚 杨丽 赵强 黄敏 周杰 吴静");
		pull(list, refresh, true);
		untilCount(list, 14);
		assertTrue(row(list, 13).contains("罗晓"));
		pull(list, refresh, true);
		assertEquals(aty.getString(R.string.load_last), ShadowToast.getTextOfLatestToast());
		// The keyboard's search key starts a new search.
		keyword.setText("高血压");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		untilNames(list, "王建华 李秀英 周杰");
	}

	@Test
	public void searchRefusesAnEmptyKeyword() throws Exception {
		TestKit.server();
		SearchDoctorAty aty = TestKit.start(SearchDoctorAty.class);
		EditText keyword = (EditText) aty.findViewById(R.id.keyword_edt);
		keyword.setText("  ");
		aty.findViewById(R.id.search).performClick();
		assertEquals("请先输入关键字", ShadowToast.getTextOfLatestToast());
		keyword.setText("");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请先输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** The content of the filter popup shown last, once its grid shows the choices. */
	private static View popup() throws Exception {
		final View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((GridView) content.findViewById(R.id.wd_grid2)).getChildCount() > 0
						|| ((GridView) content.findViewById(R.id.wd_grid)).getChildCount() > 0;
			}
		});
		return content;
	}

	/** In the open filter popup, taps the choices with these names, then the button. */
	private static void choose(int button, String... names) throws Exception {
		View content = popup();
		for (String name : names) {
			View item = find(content, name);
			assertTrue(name, item != null);
			((View) item.getParent()).performClick();
		}
		content.findViewById(button).performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Scrolls the list to its end (up: load more) or its start (refresh), then pulls there. */
	static void pull(final ListView list, View refresh, final boolean up) throws Exception {
		list.setSelection(up ? list.getCount() - 1 : 0);
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !list.canScrollVertically(up ? 1 : -1);
			}
		});
		if (up) {
			TestKit.pullUp(refresh);
		} else {
			TestKit.pullDown(refresh);
		}
	}

	/** The texts of one list row as the adapter draws it. */
	static String row(ListView list, int i) {
		return TestKit.texts(list.getAdapter().getView(i, null, list));
	}

	/** Waits until the list shows these doctor names (space-separated), then checks them. */
	static void untilNames(final ListView list, final String want) throws Exception {
		try {
			TestKit.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return names(list).equals(want);
				}
			});
		} catch (AssertionError e) {
			assertEquals(want, names(list));
		}
	}

	private static String names(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.doctor_name)).getText());
		}
		return out.toString();
	}

	static void untilCount(final ListView list, final int count) throws Exception {
		try {
			TestKit.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return list.getCount() == count;
				}
			});
		} catch (AssertionError e) {
			assertEquals(count, list.getCount());
		}
	}
}
