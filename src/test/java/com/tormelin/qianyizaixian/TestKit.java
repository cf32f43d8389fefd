/*
 * Helpers shared by the Robolectric tests, built around one BackendServer kept in a static field
 * for the whole JVM run. It is started lazily on the port taken from Api.API, and answer()
 * registers extra handlers on it that last until stopServer() throws the instance away. Waiting is
 * done by polling: each round idles the main looper 20 ms, then sleeps 20 ms of real time so
 * network threads outside the looper can finish. This goes on for at most 500 rounds. The view
 * helpers walk the view tree depth-first and skip any subtree that is not VISIBLE. login() and
 * tab() drive the real activities rather than faking their state.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.aty.LoginAty;
import com.tormelin.qianyizaixian.aty.TabhostAty;
import com.tormelin.qianyizaixian.db.MyDB;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

/** Shared steps of the tests: the backend stand-in, waiting for answers, gestures and screen texts. */
public final class TestKit {
	/**
	 * Set to null by stopServer(), so the next server() starts a fresh instance without the
	 * handlers that answer() added.
	 */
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

	/**
	 * From now on the stand-in answers the URL of Api with this body, once the gate is open; stopServer()
	 * ends it (the restarted stand-in answers as before).
	 */
	public static void answer(String url, final CountDownLatch gate, final Object body) throws Exception {
		// Only the URL's path is used as the key, so its host and query do not matter. The handler
		// blocks the server's request thread on the gate for up to 10 s. If the gate never opens,
		// await simply times out and the body is still returned.
		server().handle(URI.create(url).getPath(), new BackendServer.Handler() {
			@Override
			public Object handle(BackendServer.Req req) throws Exception {
				gate.await(10, TimeUnit.SECONDS);
				return body;
			}
		});
	}

	/** Closes the screen while its answers wait at the gate, then opens it: no answer may throw on its thread. */
	public static void leaveBeforeAnswers(ActivityController<?> screen, CountDownLatch gate) throws Exception {
		// compareAndSet keeps only the first uncaught exception from any thread. Later ones are
		// dropped.
		final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				thrown.compareAndSet(null, e);
			}
		});
		try {
			// The screen is destroyed before the gate opens, so every held answer arrives after
			// the screen is gone. settle() then gives their callbacks a second to run, and the old
			// handler is restored even if that throws.
			screen.pause().stop().destroy();
			gate.countDown();
			settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(thrown.get());
	}

	/** Becomes true when the list's adapter next tells the list that its rows changed. */
	public static AtomicBoolean notified(ListView list) {
		// The observer is registered on the adapter present now, so an adapter set later is not
		// watched. It is also never unregistered.
		final AtomicBoolean changed = new AtomicBoolean();
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed.set(true);
			}
		});
		return changed;
	}

	/**
	 * Pulls the list down (up: load more) while the stand-in answers the URL with a failure, and waits until
	 * the list is told that its rows changed; stopServer() then restores the stand-in's answers.
	 */
	public static void failedPull(ListView list, View refreshLayout, boolean up, String url) throws Exception {
		AtomicBoolean notified = notified(list);
		// A latch of count 0 makes the handler's await return at once, so the failing body is sent
		// without delay.
		answer(url, new CountDownLatch(0), "{\"Status\":\"0\"}");
		pull(list, refreshLayout, up);
		// If the failure path never notifies the adapter, this times out after about 10 s.
		until(notified::get);
	}

	/** Runs the main looper for a second, for answers that change nothing on the screen. */
	public static void settle() throws Exception {
		// Fifty rounds advance the looper about 1 s and also let about 1 s of real time pass for
		// the HTTP threads.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Posts the form fields (name, value, ...) to the URL; the answer's body. */
	public static String post(String url, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// The fields come in name and value pairs, and an odd count throws at fields[i + 1]. Only
		// the values are URL-encoded, so post(url, "q", "a b") sends "q=a+b".
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output makes HttpURLConnection send a POST. getInputStream throws an
		// IOException when the status is an error.
		http.setDoOutput(true);
		http.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return new String(http.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Creates, starts and resumes the activity with this Intent. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Creates, starts and resumes the activity with an empty Intent. */
	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	/** The Intent the activity started last, or null. */
	public static Intent started(Activity activity) {
		// getNextStartedActivity removes the Intent it returns, so a second call gives the one
		// started before it, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The Intent TabhostAty gives the tab of this radio button. */
	public static Intent tab(int button) {
		// A fresh TabhostAty is built on each call.
		TabhostAty tabs = start(TabhostAty.class);
		tabs.findViewById(button).performClick();
		shadowOf(tabs).clearNextStartedActivities(); // its storage permission request
		return shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** Runs the main looper (network answers, images) until the condition holds, for at most 10 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		untilEquals(true, condition);
	}

	/** Runs the main looper until the value equals the expected one, for at most 10 s; fails showing both. */
	private static void untilEquals(Object expected, Callable<?> value) throws Exception {
		Object last = null;
		// The value is checked after each idle, and the thread sleeps only when it does not match
		// yet. The worst case is 500 × 20 ms = 10 s of looper time plus about 10 s of sleep.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			last = value.call();
			if (expected.equals(last)) {
				return;
			}
			Thread.sleep(20);
		}
		// This fails with the last value seen, and it is reached only when no round matched.
		assertEquals("timed out waiting", expected, last);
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

	/** Waits until the activity's window shows this text. */
	public static void untilShown(Activity activity, String text) throws Exception {
		untilShown(activity.getWindow().getDecorView(), text);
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

	/** Waits until the list holds this many rows. */
	public static void untilCount(final ListView list, int count) throws Exception {
		untilEquals(count, new Callable<Integer>() {
			@Override
			public Integer call() {
				return list.getCount();
			}
		});
	}

	/** Waits until the list's rows, as its adapter draws them, show these names (text view id, space-separated). */
	public static void untilNames(final ListView list, final int id, String names) throws Exception {
		untilEquals(names, new Callable<String>() {
			@Override
			public String call() {
				StringBuilder out = new StringBuilder();
				for (int i = 0; i < list.getCount(); i++) {
					// row() renders each row without a convertView, so rows that are off screen
					// render too. An id that is missing or not a TextView makes the cast or the
					// call throw.
					out.append(i == 0 ? "" : " ").append(((TextView) row(list, i).findViewById(id)).getText());
				}
				return out.toString();
			}
		});
	}

	/** Row i of the list as its adapter draws it. */
	public static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The texts of row i of the list as its adapter draws it. */
	public static String texts(ListView list, int i) {
		return texts(row(list, i));
	}

	/** Every text the view and its shown children show, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// INVISIBLE and GONE both cut off the whole subtree. Because EditText and Button extend
		// TextView, their texts are collected as well.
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

	/** Every text the activity's window shows, one per line. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Lets the screen lay out, waits for a shown view with exactly this text and taps it (or its row). */
	public static void tap(final View root, final String text) throws Exception {
		// The 100 ms idle lets the screen lay out before the text is searched for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(root, text) != null;
			}
		});
		View view = find(root, text);
		// The matching text view may have no listener itself. The climb goes up to the nearest
		// ancestor that has an OnClickListener, such as a row holding the label.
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
		// The search is depth-first in child order, so the first visible match wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Whether exactly the tab title at index shows the highlight colour. */
	public static boolean lit(ViewGroup titles, int index) {
		int main = titles.getResources().getColor(R.color.color_main);
		for (int i = 0; i < titles.getChildCount(); i++) {
			// For index 1 of three titles, only the colours [other, main, other] pass. An index
			// outside the range passes only when no title is lit.
			if ((((TextView) titles.getChildAt(i)).getCurrentTextColor() == main) != (i == index)) {
				return false;
			}
		}
		return true;
	}

	/** The resource id of the picture the image view shows. */
	public static int image(View imageView) {
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	/** A finger drag over the view, from its middle, by dx and dy pixels (right and down when positive). */
	public static void drag(View view, int dx, int dy) {
		// All events share the down time t. Ten moves follow at 10 ms steps, each 1/10 of the
		// offset further, so dy = 600 gives y + 60 up to y + 600, and the up comes at t + 120.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f,
					y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Pulls the pull-to-refresh layout down (refresh) far past its threshold. */
	public static void pullDown(View refreshLayout) {
		drag(refreshLayout, 0, 600);
	}

	/** Scrolls the list to its end (up: load more) or start (refresh), as the layout needs, and pulls there. */
	public static void pull(final ListView list, View refreshLayout, final boolean up) throws Exception {
		// Selecting the last row (up) or the first row, and waiting until the list cannot scroll
		// further that way, puts the list at the edge where the layout accepts the pull. A
		// negative dy drags upward.
		list.setSelection(up ? list.getCount() - 1 : 0);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !list.canScrollVertically(up ? 1 : -1);
			}
		});
		drag(refreshLayout, 0, up ? -600 : 600);
	}

	/** The "login" preferences, cleared (logged out). */
	public static SharedPreferences clearLogin() {
		// Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the screens started next read
		// the cleared values.
		SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
		login.edit().clear().commit();
		return login;
	}

	/** Logs in as the app does (LoginAty, the SMS code from the stand-in's outbox); the stored user_id. */
	public static String login(String phone) throws Exception {
		server();
		LoginAty login = start(LoginAty.class);
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		login.findViewById(R.id.get_pw).performClick();
		// The code is read only after the send toast appears, so the server has already recorded
		// it for this phone. The result is "" if no user_id was stored.
		untilToast("验证码发送成功！");
		((EditText) login.findViewById(R.id.login_pw)).setText(BackendServer.lastCode(phone));
		login.findViewById(R.id.login_submit).performClick();
		untilToast("登录成功！");
		return login.getSharedPreferences("login", 0).getString("user_id", "");
	}

	/** Grants or denies the app the storage permissions a chat needs. */
	public static void storage(boolean granted) {
		String[] storage = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
		} else {
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
		}
	}

	/** The app's xUtils database (MyDB's), to clear rows. */
	public static DbManager db() {
		// The result of MyDB.getInstance() is unused. The manager is then opened by Api.DB_NAME
		// with version 1.
		MyDB.getInstance();
		return x.getDb(new DbManager.DaoConfig().setDbName(Api.DB_NAME).setDbVersion(1));
	}
}
