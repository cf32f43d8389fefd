/*
 * Drives the SMS-code login screen under Robolectric against the test backend. It checks the phone
 * and code rules, the resend countdown on the main looper, what a successful login stores, a login
 * answer that is not JSON, and the forced logout when the same chat account logs in elsewhere.
 * Answers arrive asynchronously, so the tests wait on toasts or conditions through TestKit instead
 * of asserting at once.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.hyphenate.chat.EMClient;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.aty.LoginAty;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login by SMS code (LoginAty), forced logout on a login elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginChecksPhoneAndCodeThenStoresTheProfileAndLogsInToChat() throws Exception {
		TestKit.server();
		Application app = RuntimeEnvironment.getApplication();
		// The returned preferences are the ones read after the login to check what was stored.
		SharedPreferences prefs = TestKit.clearLogin();
		String phone = "13900001201";
		LoginAty login = TestKit.start(LoginAty.class);
		EditText phoneView = (EditText) login.findViewById(R.id.login_phone);
		EditText codeView = (EditText) login.findViewById(R.id.login_pw);
		TextView getCode = (TextView) login.findViewById(R.id.get_pw);
		// Ten digits, one short of the 11-digit number used later, so the code request is refused.
		// Submitting before any code was requested gets a different toast.
		phoneView.setText("1390000120");
		getCode.performClick();
		assertEquals("请填写正确的手机号！", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.login_submit).performClick();
		assertEquals("请先获取验证码！", ShadowToast.getTextOfLatestToast());

		phoneView.setText(phone);
		getCode.performClick();
		// The send completes asynchronously, so the test waits for the toast rather than reading
		// the latest one.
		TestKit.untilToast("验证码发送成功！");
		// The countdown locks the phone and the button, ticking down from 60 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one idled second the button shows the seconds left, e.g. 59, which the pattern
		// accepts as a two-digit number starting with 5.
		assertTrue(getCode.getText().toString().matches("5\\d"));
		assertFalse(getCode.isEnabled());
		assertFalse(phoneView.isEnabled());

		// The code the backend generated for this phone, so the test can type both a wrong and the
		// right one.
		String code = BackendServer.lastCode(phone);
		// Chooses a code sure to differ from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		codeView.setText(code.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.login_submit).performClick();
		TestKit.untilToast("验证码错误");
		assertFalse(ConstantSMS.getInstance().islogin(app));

		// Another 60 seconds, 61 in all, runs the countdown past zero: the button gets its
		// original label back and both views are enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(login.getString(R.string.login_get_pw), getCode.getText().toString());
		assertTrue(getCode.isEnabled());
		assertTrue(phoneView.isEnabled());

		// The code fetched earlier is still accepted after the countdown ended; no new code is
		// requested.
		codeView.setText(code);
		login.findViewById(R.id.login_submit).performClick();
		TestKit.untilToast("登录成功！");
		assertTrue(login.isFinishing());
		// The chat name is "qy" plus the phone, and the user name ends in the phone's last four
		// digits, 1201 here.
		assertEquals("qy" + phone, prefs.getString("im_name", ""));
		assertEquals(phone, prefs.getString("phone", ""));
		assertEquals("用户1201", prefs.getString("username", ""));
		assertFalse(prefs.getString("im_password", "").equals(""));
		assertTrue(ConstantSMS.getInstance().islogin(app));
		// The id stored in preferences and the one ConstantSMS reports must agree, and the chat
		// client must be logged in under the stored chat name.
		assertEquals(prefs.getString("user_id", "-"), ConstantSMS.getInstance().getUser(app).getUser_id());
		assertEquals("qy" + phone, EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void aLoginAnswerThatIsNotJsonEndsTheLoginWithAMessage() throws Exception {
		TestKit.server();
		LoginAty login = TestKit.start(LoginAty.class);
		((EditText) login.findViewById(R.id.login_phone)).setText("13900001202");
		login.findViewById(R.id.get_pw).performClick();
		TestKit.untilToast("验证码发送成功！");
		((EditText) login.findViewById(R.id.login_pw)).setText(BackendServer.lastCode("13900001202"));
		try {
			// The latch starts at zero, so it is already open; the login endpoint answers with a
			// body that is not JSON.
			TestKit.answer(Api.APPUSER_REGISTERORLOGIN, new CountDownLatch(0), "<html>");
			login.findViewById(R.id.login_submit).performClick();
			TestKit.untilToast("验证登录失败！");
			// On the failed parse the progress dialog must have been dismissed as well as the
			// toast shown.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Runs even when an assert fails, so the canned answer is not left in place for the
			// next test's server.
			TestKit.stopServer();
		}
	}

	@Test
	public void loginOfTheSameChatAccountElsewhereLogsTheAppOut() throws Exception {
		TestKit.login("13900001202");
		Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences prefs = app.getSharedPreferences("login", 0);
		assertTrue(ConstantSMS.getInstance().islogin(app));
		// Logs the same chat account in directly on the chat server, whose address comes from the
		// chat.server system property; the test requires Status 1 there.
		assertEquals("1", new JSONObject(TestKit.post(System.getProperty("chat.server") + "/chat/login", "name",
				prefs.getString("im_name", ""), "password", prefs.getString("im_password", ""))).getString("Status"));
		// The app reacts to the other login asynchronously, so the test polls until user_id has
		// been cleared; then neither the app nor the chat client may still be logged in.
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return prefs.getString("user_id", "").equals("");
			}
		});
		assertFalse(ConstantSMS.getInstance().islogin(app));
		assertNull(EMClient.getInstance().getCurrentUser());
	}
}
