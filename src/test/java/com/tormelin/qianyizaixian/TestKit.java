package com.tormelin.qianyizaixian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.aty.LoginAty;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: the backend stand-in, waiting for answers, gestures and screen texts. */
public final class TestKit {
	private static BackendServer server;

	private TestKit() {
	}

	/** The backend stand-in at Api.API (system property qyzx.api), started once for the whole run. */
	public static synchronized BackendServer server() throws Exception {
		if (server == null) {
			server = BackendServer.start(URI.create(Api.API).getPort(), BackendServer.DEFAULT_DATA);
		}
		return server;
	}

	/** Stops the stand-in (a test of the server being down); the next server() starts it again. */
	public static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	/** Runs the main looper (network answers, images) until the condition holds, for at most 10 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Waits until the screen shows this text. */
	public static void untilShown(final View root, final String text) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(root).contains(text);
			}
		});
	}

	/** Every text the view and its shown children show, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** A finger drag over the view, from its middle, by dy pixels (down when positive). */
	public static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Pulls the pull-to-refresh layout down (refresh) or up (load more) far past its threshold. */
	public static void pullDown(View refreshLayout) {
		drag(refreshLayout, 600);
	}

	public static void pullUp(View refreshLayout) {
		drag(refreshLayout, -600);
	}

	/**
	 * Logs in as the app does (LoginAty: phone, SMS code from the stand-in's outbox, login, chat login)
	 * and returns the stored user_id.
	 */
	public static String login(String phone) throws Exception {
		server();
		LoginAty login = start(LoginAty.class);
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		login.findViewById(R.id.get_pw).performClick();
		untilToast("验证码发送成功！");
		((EditText) login.findViewById(R.id.login_pw)).setText(BackendServer.lastCode(phone));
		login.findViewById(R.id.login_submit).performClick();
		untilToast("登录成功！");
		return login.getSharedPreferences("login", 0).getString("user_id", "");
	}

	/** Waits until this is the latest toast. */
	public static void untilToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The Intent the activity started last, or null. */
	public static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
