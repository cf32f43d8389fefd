/*
 * Follows the consultation screen MyInquiry and the hospital finder FindHospital through their
 * lists, filters and paging down to the doctor lists they open. Each screen is started with the
 * Intent that the previous one produced, read through TestKit.started, so the extras that are
 * passed on are the real ones. The area popup is worked through its city cells and its confirm
 * (wd_qr) and cancel (wd_qx) buttons, and ticked reads back which cities it shows ticked. Expected
 * names come from the test server's data.
 */
package com.tormelin.qianyizaixian;

import static com.tormelin.qianyizaixian.TestKit.popup;
import static com.tormelin.qianyizaixian.TestKit.pull;
import static com.tormelin.qianyizaixian.TestKit.tap;
import static com.tormelin.qianyizaixian.TestKit.untilNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.aty.DoctorListAty;
import com.tormelin.qianyizaixian.aty.FindHospital;
import com.tormelin.qianyizaixian.aty.JBListAty;
import com.tormelin.qianyizaixian.aty.KSListAty;
import com.tormelin.qianyizaixian.aty.MyInquiry;
import com.tormelin.qianyizaixian.aty.Tab1Aty;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online consultation (MyInquiry) and hospitals (FindHospital). */
@RunWith(RobolectricTestRunner.class)
public class HospitalTest {

	@Test
	public void consultationShowsDepartmentsWhoseSubDepartmentsOpenTheirDoctors() throws Exception {
		TestKit.server();
		Tab1Aty home = TestKit.start(Tab1Aty.class);
		home.findViewById(R.id.myinquiry).performClick();
		// Started with the Intent that the home button produced.
		MyInquiry aty = TestKit.start(MyInquiry.class, TestKit.started(home));
		View root = aty.getWindow().getDecorView();
		TestKit.untilShown(root, "普通外科");
		// Each department is followed by its sub-departments, in the server's order.
		assertTrue(TestKit.texts(aty).contains("内科\n心血管内科\n呼吸内科\n消化内科\n外科\n普通外科\n骨科\n"));
		tap(root, "呼吸内科");
		DoctorListAty doctors = TestKit.start(DoctorListAty.class, TestKit.started(aty));
		untilNames((ListView) doctors.findViewById(R.id.doctor_list), R.id.doctor_name, "张伟 刘芳 孙燕 马俊");

		// An answer that breaks off after a department shows the retry, which lists each department once.
		MyInquiry broken;
		try {
			// Replaces the KS_LIST answer with a body whose second department carries child as a
			// string and no name.
			TestKit.answer(Api.KS_LIST, new CountDownLatch(0),
					"{\"Status\":\"1\",\"Data\":[{\"ksid\":\"1\",\"ksname\":\"内科\"},{\"ksid\":\"2\",\"child\":\"x\"}]}");
			broken = TestKit.start(MyInquiry.class);
			TestKit.untilShown(broken, "加载失败，点击重试");
		} finally {
			TestKit.stopServer();
		}
		// The restarted server gives the normal answer again to the retry.
		TestKit.server();
		broken.findViewById(R.id.loading_again).performClick();
		TestKit.untilShown(broken, "普通外科");
		// Six rows after the retry, so nothing is left over from the broken answer.
		assertEquals(6, ((ListView) broken.findViewById(R.id.inquiry_list)).getCount());

		aty.findViewById(R.id.find_hospital).performClick();
		assertEquals(FindHospital.class.getName(), TestKit.started(aty).getComponent().getClassName());
		aty.findViewById(R.id.find_jb).performClick();
		assertEquals(JBListAty.class.getName(), TestKit.started(aty).getComponent().getClassName());
	}

	@Test
	public void hospitalsPageAndFilterByCityAndAHospitalsDepartmentOpensItsDoctors() throws Exception {
		TestKit.server();
		// Started as MyInquiry's button starts it (no extras).
		FindHospital aty = TestKit.start(FindHospital.class);
		ListView list = (ListView) aty.findViewById(R.id.hospital_list);
		View refresh = aty.findViewById(R.id.refrshlayout);
		// 11 hospitals: ten on page 1, one on page 2.
		TestKit.untilShown(list, "贵州省人民医院");
		assertEquals(10, list.getCount());
		pull(list, refresh, true);
		// The eleventh hospital is appended after the ten of page one.
		untilNames(list, R.id.hospital_name, "贵州省人民医院 贵阳市第一人民医院 贵阳市妇幼保健院 遵义医科大学附属医院"
				+ " 遵义市第一人民医院 安顺市人民医院 安顺市中医院 安顺市妇幼保健院 安顺市第二人民医院 平坝区人民医院 普定县人民医院");

		// The area popup lists the cities of test.db; 遵义市 keeps its two hospitals.
		aty.findViewById(R.id.hos_cx_qy).performClick();
		View popup = popup();
		tap(popup, "遵义市");
		assertTrue(TestKit.texts(popup).startsWith("贵阳市\n六盘水市\n遵义市\n安顺市\n"));
		popup.findViewById(R.id.wd_qr).performClick();
		// A dialog shows while the filtered list loads and is closed once it has arrived.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		untilNames(list, R.id.hospital_name, "遵义医科大学附属医院 遵义市第一人民医院");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pull(list, refresh, true);
		// Both hospitals fit on one page, so a pull shows the last-page toast.
		assertEquals("已经是最后一页了！", ShadowToast.getTextOfLatestToast());

		// Hospital 14: its departments in two panes; 外科 → 骨科 → the hospital's doctors there.
		tap(list, "遵义医科大学附属医院");
		KSListAty ks = TestKit.start(KSListAty.class, TestKit.started(aty));
		ListView right = (ListView) ks.findViewById(R.id.list2);
		// The left pane lists the hospital's departments; the right pane starts with the first
		// department's sub-departments.
		untilNames((ListView) ks.findViewById(R.id.list1), R.id.name, "内科 外科 五官科 皮肤科");
		untilNames(right, R.id.child_name, "心血管内科 呼吸内科 消化内科");
		tap(ks.findViewById(R.id.list1), "外科");
		untilNames(right, R.id.child_name, "普通外科 骨科");
		tap(right, "骨科");
		DoctorListAty doctors = TestKit.start(DoctorListAty.class, TestKit.started(ks));
		// Only one doctor of this hospital works in that sub-department.
		untilNames((ListView) doctors.findViewById(R.id.doctor_list), R.id.doctor_name, "胡斌");
	}

	@Test
	public void areaPopupCancelDropsATickConfirmKeepsItAndATapUnticksIt() throws Exception {
		TestKit.server();
		FindHospital aty = TestKit.start(FindHospital.class);
		ListView list = (ListView) aty.findViewById(R.id.hospital_list);
		TestKit.untilShown(list, "贵州省人民医院");
		// A cancelled tick is dropped, also after a confirm; a confirmed one shows again; a tap on it unticks it (all areas).
		aty.findViewById(R.id.hos_cx_qy).performClick();
		tap(popup(), "遵义市");
		popup().findViewById(R.id.wd_qx).performClick();
		aty.findViewById(R.id.hos_cx_qy).performClick();
		// An empty string means no city is ticked, so the cancelled tick was dropped.
		assertEquals("", ticked(popup()));
		tap(popup(), "遵义市");
		popup().findViewById(R.id.wd_qr).performClick();
		untilNames(list, R.id.hospital_name, "遵义医科大学附属医院 遵义市第一人民医院");
		aty.findViewById(R.id.hos_cx_qy).performClick();
		assertEquals("遵义市", ticked(popup()));
		tap(popup(), "贵阳市");
		popup().findViewById(R.id.wd_qx).performClick();
		aty.findViewById(R.id.hos_cx_qy).performClick();
		// Cancel leaves the confirmed city ticked and drops the new tick.
		assertEquals("遵义市", ticked(popup()));
		// Confirmed unchanged after the cancel, the area stays.
		popup().findViewById(R.id.wd_qr).performClick();
		TestKit.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		untilNames(list, R.id.hospital_name, "遵义医科大学附属医院 遵义市第一人民医院");
		aty.findViewById(R.id.hos_cx_qy).performClick();
		tap(popup(), "遵义市");
		// Tapping the ticked city unticks it.
		assertEquals("", ticked(popup()));
		popup().findViewById(R.id.wd_qr).performClick();
		TestKit.untilShown(list, "贵州省人民医院");
		// With no area ticked, the first page of ten unfiltered hospitals comes back.
		assertEquals(10, list.getCount());
	}

	@Test
	public void aRefreshAnsweredWithAFailureEmptiesTheListAndSaysSo() throws Exception {
		TestKit.server();
		FindHospital aty = TestKit.start(FindHospital.class);
		ListView list = (ListView) aty.findViewById(R.id.hospital_list);
		TestKit.untilCount(list, 10);
		try {
			TestKit.failedPull(list, aty.findViewById(R.id.refrshlayout), false, Api.HOSPITAL_LIST);
			// The failed refresh empties the list instead of keeping its ten rows.
			assertEquals(0, list.getCount());
			assertEquals("数据刷新失败！", ShadowToast.getTextOfLatestToast());
		} finally {
			TestKit.stopServer();
		}
	}

	/** The cities the area popup shows ticked. */
	private static String ticked(View popup) {
		GridView grid = (GridView) popup.findViewById(R.id.wd_grid);
		String out = "";
		for (int i = 0; i < grid.getCount(); i++) {
			View cell = TestKit.row(grid, i);
			// A cell counts as ticked when its image is select_btn_y; names are joined without a
			// separator, so no tick gives an empty string.
			if (TestKit.image(cell.findViewById(R.id.wd_item_img)) == R.mipmap.select_btn_y) {
				out += ((TextView) cell.findViewById(R.id.wd_item_name)).getText();
			}
		}
		return out;
	}
}
