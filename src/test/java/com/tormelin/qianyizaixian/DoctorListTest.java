/*
 * Tests DoctorListAty's paging against the local backend: pages of ten doctors. Pulling up appends
 * the next page, and pulling down reloads page 1 and resets the paging. The list can be opened
 * from the home grid, or from a hand-made Intent whose ksid selects the department. The failure
 * tests stop the server, or have TestKit make one API answer with a failure, and check the retry
 * view or the emptied list.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.aty.DoctorListAty;
import com.tormelin.qianyizaixian.aty.Tab1Aty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The doctors of a department (DoctorListAty), from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class DoctorListTest {
	/**
	 * The ten names of page 1, in the order the list shows them.
	 */
	private static final String PAGE1 = "王建华 李秀英 张伟 刘芳 陈刚 杨丽 赵强 黄敏 周杰 吴静";

	@Test
	public void homeGridDepartmentPagesItsDoctorsByTenWithLastPageToastAndRefresh() throws Exception {
		TestKit.server();
		Tab1Aty home = TestKit.start(Tab1Aty.class);
		// Tapping a grid cell starts DoctorListAty, whose Intent is taken from the home screen
		// below.
		TestKit.tap(home.findViewById(R.id.grd_main), "内科");
		DoctorListAty aty = TestKit.start(DoctorListAty.class, TestKit.started(home));
		ListView list = (ListView) aty.findViewById(R.id.doctor_list);
		View refresh = aty.findViewById(R.id.refrshlayout);
		// Department 1 has 13 doctors (1001-1013): ten on page 1, three on page 2.
		TestKit.untilNames(list, R.id.doctor_name, PAGE1);
		assertEquals(View.GONE, aty.findViewById(R.id.loading_view).getVisibility());
		TestKit.pull(list, refresh, true);
		TestKit.untilNames(list, R.id.doctor_name, PAGE1 + " 徐磊 孙燕 马俊");
		TestKit.pull(list, refresh, true);
		// A pull past page 2 only shows the last-page toast; the list keeps its 13 rows.
		assertEquals(aty.getString(R.string.load_last), ShadowToast.getTextOfLatestToast());
		assertEquals(13, list.getCount());

		// Refresh reloads page 1, and paging starts over.
		TestKit.pull(list, refresh, false);
		// After the refresh, the page counter starts over, so the next pull fetches page 2 again
		// and gives the same 13 names.
		TestKit.untilNames(list, R.id.doctor_name, PAGE1);
		TestKit.pull(list, refresh, true);
		TestKit.untilNames(list, R.id.doctor_name, PAGE1 + " 徐磊 孙燕 马俊");
	}

	@Test
	public void aRefreshAnsweredWithAFailureEmptiesTheList() throws Exception {
		TestKit.server();
		// An Intent carrying only ksid is enough for the first page to load.
		DoctorListAty aty = TestKit.start(DoctorListAty.class, new Intent().putExtra("ksid", "1"));
		ListView list = (ListView) aty.findViewById(R.id.doctor_list);
		TestKit.untilNames(list, R.id.doctor_name, PAGE1);
		try {
			TestKit.failedPull(list, aty.findViewById(R.id.refrshlayout), false, Api.DOCTOR_UNIFYKS);
			// A refresh answered with a failure leaves the list empty instead of keeping the old
			// rows.
			assertEquals(0, list.getCount());
		} finally {
			TestKit.stopServer();
		}
	}

	@Test
	public void serverDownShowsRetryAndRetryLoadsTheFirstPage() throws Exception {
		// All four extras are set, the two names empty, as a caller might pass them.
		Intent intent = new Intent().putExtra("hosid", "0").putExtra("ksid", "1").putExtra("ksname", "")
				.putExtra("hosname", "");
		// Stopped before the activity starts, so its very first request fails and shows the retry
		// view.
		TestKit.stopServer();
		DoctorListAty aty = TestKit.start(DoctorListAty.class, intent);
		TestKit.untilShown(aty, "加载失败，点击重试");
		TestKit.server();
		aty.findViewById(R.id.loading_again).performClick();
		TestKit.untilNames((ListView) aty.findViewById(R.id.doctor_list), R.id.doctor_name, PAGE1);
		assertEquals(View.GONE, aty.findViewById(R.id.loading_view).getVisibility());
	}
}
