/*
 * Tests the mine tab, the health record and the about screen under Robolectric against the test
 * backend. The mine tab is driven through an ActivityController so pause and resume can be
 * replayed after a login or an edited user name, which is when the tab shows the stored user
 * again. opens clicks each item in ITEMS and compares the screen each one starts. The health
 * record test edits, checks and submits the form, then clears local storage and logs in again to
 * show that the values come back from the server.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.tormelin.qianyizaixian.aty.AboutAty;
import com.tormelin.qianyizaixian.aty.JianKangDangAnAty;
import com.tormelin.qianyizaixian.aty.LiuLangAty;
import com.tormelin.qianyizaixian.aty.LoginAty;
import com.tormelin.qianyizaixian.aty.MySCAty;
import com.tormelin.qianyizaixian.aty.Tab4Aty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The mine tab (Tab4Aty), health record, about. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	/**
	 * The five items opens clicks, in the order of the screen classes it is given.
	 */
	private static final int[] ITEMS = {R.id.login, R.id.tab4_sc, R.id.tab4_jkda, R.id.liulang, R.id.long4};

	@Test
	public void mineTabShowsTheUserOpensItsScreensAndLogsOut() throws Exception {
		TestKit.server();
		SharedPreferences login = TestKit.clearLogin();
		// The tab's intent comes from TestKit.tab; setup runs the activity up to resumed, and the
		// controller is kept for the pause and resume later.
		ActivityController<Tab4Aty> controller = Robolectric.buildActivity(Tab4Aty.class, TestKit.tab(R.id.btn4)).setup();
		Tab4Aty mine = controller.get();
		TextView user = (TextView) mine.findViewById(R.id.textview1);
		assertEquals("未登录", user.getText().toString());
		// Logged out, the first three items all open the login screen; the last two open their own
		// screens either way.
		opens(mine, LoginAty.class, LoginAty.class, LoginAty.class, LiuLangAty.class, AboutAty.class);
		// Logged out, both items give the same toast; once logged in, long6 logs out instead.
		mine.findViewById(R.id.long5).performClick();
		assertEquals("该功能调试中...", ShadowToast.getTextOfLatestToast());
		mine.findViewById(R.id.long6).performClick();
		assertEquals("该功能调试中...", ShadowToast.getTextOfLatestToast());

		// Back from logging in: the user's name; with no name, the phone.
		TestKit.login("13900001801");
		// Only after a pause and resume does the tab show the logged-in user.
		controller.pause().resume();
		assertEquals("用户1801", user.getText().toString());
		opens(mine, JianKangDangAnAty.class, MySCAty.class, JianKangDangAnAty.class, LiuLangAty.class, AboutAty.class);
		// With the stored user name emptied, the tab falls back to the phone.
		login.edit().putString("username", "").commit();
		controller.pause().resume();
		assertEquals("13900001801", user.getText().toString());

		mine.findViewById(R.id.long6).performClick();
		TestKit.untilToast("退出登录成功！");
		assertEquals("未登录", user.getText().toString());
		// Logging out empties the whole "login" preferences file and the chat client's login too.
		assertTrue(login.getAll().isEmpty());
		assertFalse(EMClient.getInstance().isLoggedInBefore());
	}

	@Test
	public void healthRecordIsEditedCheckedSubmittedAndKeptByTheServer() throws Exception {
		String phone = "13900001803";
		TestKit.login(phone);
		Tab4Aty mine = TestKit.start(Tab4Aty.class, TestKit.tab(R.id.btn4));
		mine.findViewById(R.id.tab4_jkda).performClick();
		JianKangDangAnAty aty = TestKit.start(JianKangDangAnAty.class, TestKit.started(mine));
		TextView bj = (TextView) aty.findViewById(R.id.bj);
		assertEquals("编辑", bj.getText().toString());
		assertEquals(View.GONE, aty.findViewById(R.id.name_edt).getVisibility());
		assertEquals(View.GONE, aty.findViewById(R.id.submit).getVisibility());
		// The yes/no choices only act in edit mode.
		aty.findViewById(R.id.hasDisease_y).performClick();
		bj.performClick();
		assertEquals("取消", bj.getText().toString());
		// A choice that is cancelled is not shown.
		aty.findViewById(R.id.hasDisease_y).performClick();
		bj.performClick();
		// After a yes chosen in edit mode and then cancelled, the yes picture still shows not
		// selected.
		assertEquals(R.mipmap.select_btn_n, TestKit.image(aty.findViewById(R.id.hasDisease_img_y)));
		// Enters edit mode again for the real edit; the read-only name view hides while the edit
		// fields show.
		bj.performClick();
		assertEquals(View.GONE, aty.findViewById(R.id.name).getVisibility());
		int[] fields = {R.id.name_edt, R.id.age_edt, R.id.gender_edt, R.id.height_edt, R.id.weight_edt};
		String[] values = {"张三", "35", "男", "172", "65"};
		for (int i = 0; i < fields.length; i++) {
			((EditText) aty.findViewById(fields[i])).setText(values[i]);
		}

		// "Yes" to either question needs its details.
		aty.findViewById(R.id.hasDisease_y).performClick();
		refused(aty);
		((EditText) aty.findViewById(R.id.hasDisease_bz_edt)).setText("高血压");
		aty.findViewById(R.id.irritability_y).performClick();
		refused(aty);
		((EditText) aty.findViewById(R.id.irritability_bz_edt)).setText("青霉素");
		aty.findViewById(R.id.submit).performClick();
		// The submit is answered asynchronously; the button back on its edit label marks the end
		// of edit mode.
		TestKit.untilShown(bj, "编辑");
		assertEquals("张三\n35\n男\n172\n65\n", texts(aty));
		SharedPreferences login = aty.getSharedPreferences("login", 0);
		assertEquals("张三", login.getString("realname", ""));
		// The allergy answer is stored as the string "true", not as a boolean.
		assertEquals("true", login.getString("irritability", ""));

		// The server kept it: a new login brings it back.
		login.edit().clear().commit();
		TestKit.login(phone);
		assertEquals("高血压", login.getString("hasDiseaseContent", ""));
		mine.findViewById(R.id.tab4_jkda).performClick();
		JianKangDangAnAty again = TestKit.start(JianKangDangAnAty.class, TestKit.started(mine));
		assertEquals("张三\n35\n男\n172\n65\n", texts(again));
		assertEquals("高血压\n", TestKit.texts(again.findViewById(R.id.hasDisease_bz)));
		assertEquals("青霉素\n", TestKit.texts(again.findViewById(R.id.irritability_bz)));
		// The record shown from the server has yes chosen for both questions and no not chosen.
		assertEquals(R.mipmap.select_btn_y, TestKit.image(again.findViewById(R.id.hasDisease_img_y)));
		assertEquals(R.mipmap.select_btn_n, TestKit.image(again.findViewById(R.id.hasDisease_img_n)));
		assertEquals(R.mipmap.select_btn_y, TestKit.image(again.findViewById(R.id.irritability_img_y)));
	}

	@Test
	public void aboutShowsTheManifestVersionAndLogsOut() throws Exception {
		TestKit.login("13900001802");
		Tab4Aty mine = TestKit.start(Tab4Aty.class, TestKit.tab(R.id.btn4));
		mine.findViewById(R.id.long4).performClick();
		AboutAty about = TestKit.start(AboutAty.class, TestKit.started(mine));
		// The label is the fixed prefix followed by "v" and the version name, 1.0 here.
		assertEquals("当前版本:  v1.0", ((TextView) about.findViewById(R.id.versionName)).getText().toString());
		View logout = about.findViewById(R.id.logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		TestKit.untilToast("退出登录成功！");
		// Logging out hides the logout button, and a newly opened about screen no longer shows it.
		assertEquals(View.GONE, logout.getVisibility());
		assertTrue(about.getSharedPreferences("login", 0).getAll().isEmpty());
		assertFalse(EMClient.getInstance().isLoggedInBefore());
		mine.findViewById(R.id.long4).performClick();
		about = TestKit.start(AboutAty.class, TestKit.started(mine));
		assertEquals(View.GONE, about.findViewById(R.id.logout).getVisibility());
	}

	/** The screens the five items of the mine tab open, in the order of ITEMS. */
	private static void opens(Tab4Aty mine, Class<?>... screens) {
		for (int i = 0; i < ITEMS.length; i++) {
			mine.findViewById(ITEMS[i]).performClick();
			assertEquals(screens[i].getName(), TestKit.started(mine).getComponent().getClassName());
		}
		// A null here means no click started a second screen.
		assertNull(TestKit.started(mine));
	}

	/** Submitting is refused with a toast; the screen stays in edit mode. */
	private static void refused(JianKangDangAnAty aty) {
		// Reset so that the toast read belongs to this submit alone.
		ShadowToast.reset();
		aty.findViewById(R.id.submit).performClick();
		assertEquals("请输入过往疾病史记录", ShadowToast.getTextOfLatestToast());
		// A refused submit leaves the button on its cancel label, so the screen is still in edit
		// mode.
		assertEquals("取消", ((TextView) aty.findViewById(R.id.bj)).getText().toString());
	}

	/** The shown name, age, gender, height and weight. */
	private static String texts(JianKangDangAnAty aty) {
		StringBuilder out = new StringBuilder();
		// Each field's text ends in a newline, so five fields give e.g. "张三\n35\n男\n172\n65\n".
		for (int id : new int[] {R.id.name, R.id.age, R.id.gender, R.id.height, R.id.weight}) {
			out.append(TestKit.texts(aty.findViewById(id)));
		}
		return out.toString();
	}
}
