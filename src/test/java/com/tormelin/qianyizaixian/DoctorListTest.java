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

import com.tormelin.qianyizaixian.aty.DoctorListAty;
import com.tormelin.qianyizaixian.aty.Tab1Aty;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5 of ../shared/PROJECT.md: the doctors of a department (DoctorListAty), from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class DoctorListTest {
	static final String PAGE1 = "王建华 李秀英 张伟 刘芳 陈刚 杨丽 赵强 黄敏 周杰 吴静";

	@Test
	public void homeGridDepartmentPagesItsDoctorsByTenWithLastPageToastAndRefresh() throws Exception {
		TestKit.server();
		Tab1Aty home = TestKit.start(Tab1Aty.class);
		tap(home.findViewById(R.id.grd_main), "内科");
		DoctorListAty aty = TestKit.start(DoctorListAty.class, TestKit.started(home));
		ListView list = (ListView) aty.findViewById(R.id.doctor_list);
		View refresh = aty.findViewById(R.id.refrshlayout);
		// Department 1 has 13 doctors (1001-1013): ten on page 1, three on page 2.
		untilNames(list, R.id.doctor_name, PAGE1);
		assertEquals(View.GONE, aty.findViewById(R.id.loading_view).getVisibility());
		pullUpAtEnd(list, refresh);
		untilNames(list, R.id.doctor_name, PAGE1 + " 徐磊 孙燕 马俊");
		pullUpAtEnd(list, refresh);
		assertEquals(aty.getString(R.string.load_last), ShadowToast.getTextOfLatestToast());
		assertEquals(13, list.getCount());

		// Refresh reloads page 1, and paging starts over.
		for (int i = 0; i < 20 && list.canScrollVertically(-1); i++) {
			TestKit.drag(list, 300);
		}
		TestKit.pullDown(refresh);
		untilNames(list, R.id.doctor_name, PAGE1);
		pullUpAtEnd(list, refresh);
		untilNames(list, R.id.doctor_name, PAGE1 + " 徐磊 孙燕 马俊");
	}

	@Test
	public void serverDownShowsRetryAndRetryLoadsTheFirstPage() throws Exception {
		Intent intent = new Intent().putExtra("hosid", "0").putExtra("ksid", "1").putExtra("ksname", "")
				.putExtra("hosname", "");
		TestKit.stopServer();
		DoctorListAty aty = TestKit.start(DoctorListAty.class, intent);
		TestKit.untilShown(aty.getWindow().getDecorView(), "加载失败，点击重试");
		TestKit.server();
		aty.findViewById(R.id.loading_again).performClick();
		untilNames((ListView) aty.findViewById(R.id.doctor_list), R.id.doctor_name, PAGE1);
		assertEquals(View.GONE, aty.findViewById(R.id.loading_view).getVisibility());
	}

	/** Waits until the list's rows, as its adapter draws them, show these names (text view id). */
	static void untilNames(final ListView list, final int id, final String expected) throws Exception {
		try {
			TestKit.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return names(list, id).equals(expected);
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, names(list, id));
		}
	}

	static String names(ListView list, int id) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return out.toString();
	}

	/** Swipes the list up to its end, then pulls the refresh layout up there (load more). */
	static void pullUpAtEnd(ListView list, View refresh) {
		for (int i = 0; i < 20 && list.canScrollVertically(1); i++) {
			TestKit.drag(list, -300);
		}
		TestKit.pullUp(refresh);
	}

	/** Lets the screen lay out, waits for a view showing exactly this text and taps it (or its row). */
	static void tap(final View root, final String text) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(root, text) != null;
			}
		});
		View view = find(root, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
