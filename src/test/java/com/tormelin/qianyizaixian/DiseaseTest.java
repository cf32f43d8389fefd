/*
 * Checks the two-list disease browser against the local backend data. The left list holds
 * departments and the right list the diseases of the selected one. Tapping a disease starts the
 * doctor list with the disease's id as "jbid". Expected rows are given as space-separated names,
 * and TestKit.untilNames waits for the list to match them.
 */
package com.tormelin.qianyizaixian;

import static com.tormelin.qianyizaixian.TestKit.tap;
import static com.tormelin.qianyizaixian.TestKit.untilNames;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.tormelin.qianyizaixian.aty.DoctorJbListAty;
import com.tormelin.qianyizaixian.aty.JBListAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Diseases by department (JBListAty) and the doctors of a disease (DoctorJbListAty). */
@RunWith(RobolectricTestRunner.class)
public class DiseaseTest {

	@Test
	public void departmentsListTheirDiseasesAndADiseaseOpensItsDoctors() throws Exception {
		TestKit.server();
		// Started as MyInquiry's "按疾病找" starts it (no extras).
		JBListAty aty = TestKit.start(JBListAty.class);
		ListView left = (ListView) aty.findViewById(R.id.list1);
		ListView right = (ListView) aty.findViewById(R.id.list2);
		untilNames(left, R.id.name, "内科 外科 妇产科 儿科 五官科 皮肤科");
		// The sub-departments' diseases first, then the department's own (感冒).
		untilNames(right, R.id.child_name, "高血压 冠心病 慢性支气管炎 哮喘 胃炎 胃溃疡 感冒");
		tap(left, "外科");
		// The tap replaces the right list rather than appending to it, since only the four
		// diseases of this department remain.
		untilNames(right, R.id.child_name, "阑尾炎 腰椎间盘突出 骨折 颅脑损伤");
		tap(right, "骨折");
		Intent intent = TestKit.started(aty);
		assertEquals("3010", intent.getStringExtra("jbid"));
		// The Intent the disease row started is passed on unchanged, so the doctor list gets the
		// same jbid.
		DoctorJbListAty doctors = TestKit.start(DoctorJbListAty.class, intent);
		untilNames((ListView) doctors.findViewById(R.id.doctor_list), R.id.doctor_name, "胡斌 郭涛");
	}
}
