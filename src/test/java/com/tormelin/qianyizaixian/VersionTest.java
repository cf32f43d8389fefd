/*
 * Tests the update flow that TabhostAty starts on creation by asking the version URL. A newer
 * version shows an update dialog, tapping its positive button opens a download dialog with a
 * progress bar, and a failure offers a browser dialog. All tests share TestKit's server. The
 * failed-download test stops it and restarts it in finally, and the no-update test stops it
 * afterwards so its own handler is dropped. ShadowDialog's latest dialog is global, so
 * dialogShowing also checks that the dialog belongs to these tabs.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.BackendServer;

import com.tormelin.qianyizaixian.aty.TabhostAty;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The version check, the APK download with its progress, and the browser offer. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
	/**
	 * This is a relative path, resolved against the test run's working folder. The length and
	 * bytes of this file are what the download must match.
	 */
	private static final File APK = new File("stubs/backend/files/app.apk");

	/** Waits until the latest dialog, opened by these tabs, shows the text, and returns it. */
	private static Dialog dialogShowing(final TabhostAty tabs, final String text) throws Exception {
		TestKit.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				Context c = d == null ? null : d.getContext();
				// A dialog's context can be a wrapper, such as a themed one, around the activity.
				// Base contexts are unwrapped until the tabs or a plain context is reached.
				while (c instanceof ContextWrapper && c != tabs) {
					c = ((ContextWrapper) c).getBaseContext();
				}
				return c == tabs && d.isShowing() && TestKit.texts(d.getWindow().getDecorView()).contains(text);
			}
		});
		// The latest dialog is fetched again, and it could be a newer one than the dialog checked
		// in the last round.
		return ShadowDialog.getLatestDialog();
	}

	/** Taps "更新" in the update dialog; returns the download dialog. */
	private static Dialog update(TabhostAty tabs) throws Exception {
		Dialog offer = dialogShowing(tabs, "版本更新");
		assertTrue(TestKit.texts(offer.getWindow().getDecorView()).contains("新增药品数据库查询"));
		offer.findViewById(R.id.dialog_positive).performClick();
		assertFalse(offer.isShowing());
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(TestKit.texts(download.getWindow().getDecorView()).contains("下载进度"));
		// Because the download dialog is not cancelable, Back cannot dismiss it while the download
		// runs.
		assertFalse(shadowOf(download).isCancelable());
		return download;
	}

	@Test
	public void newerVersionDownloadsApkAndOffersBrowserOnSignatureMismatch() throws Exception {
		String url = TestKit.server().getBaseUrl() + "/files/app.apk";
		TabhostAty tabs = TestKit.start(TabhostAty.class);
		Dialog download = update(tabs);

		Dialog browser = dialogShowing(tabs, "系统更新失败，请尝试浏览器更新！安装包校验失败");
		assertFalse(download.isShowing());
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.load_bar);
		// Both the maximum and the progress count bytes, so a complete download leaves them equal
		// to the file length. The text shows two decimals.
		assertEquals(APK.length(), bar.getMax());
		assertEquals(APK.length(), bar.getProgress());
		assertEquals("100.00%", ((TextView) download.findViewById(R.id.load_text)).getText().toString());
		// External storage is not mounted under Robolectric: the APK goes to the cache folder.
		File saved = new File(tabs.getCacheDir(), "黔医在线1.1.0.apk");
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(saved.toPath()));

		browser.findViewById(R.id.dialog_positive).performClick();
		Intent view = TestKit.started(tabs);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The browser is pointed at the same file URL that the server serves for the APK.
		assertEquals(url, view.getDataString());
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void failedDownloadOffersBrowserAndBackGoesHome() throws Exception {
		TestKit.server();
		TabhostAty tabs = TestKit.start(TabhostAty.class);
		// Waiting for the update dialog first means the version answer came from the running
		// server. Only the download then meets the stopped server.
		dialogShowing(tabs, "版本更新");
		TestKit.stopServer();
		try {
			update(tabs);
			Dialog browser = dialogShowing(tabs, "系统更新失败，请尝试浏览器更新！下载失败");
			browser.findViewById(R.id.dialog_negative).performClick();
			assertFalse(browser.isShowing());
			assertFalse(tabs.isFinishing());
		} finally {
			// Starts a fresh server, so the next steps and tests have one again.
			TestKit.server();
		}

		// Back opens the home screen and keeps the tabs alive.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "com.example.launcher.Home";
		shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		assertTrue(tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent started = TestKit.started(tabs);
		assertEquals("com.example.launcher.Home", started.getComponent().getClassName());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void serverVersionNotNewerOffersNoUpdate() throws Exception {
		final AtomicBoolean asked = new AtomicBoolean();
		TestKit.server().handle("/api/AppVersion/GetVersion", new BackendServer.Handler() {
			@Override
			public Object handle(BackendServer.Req req) throws Exception {
				asked.set(true);
				// This answer has an ID but VersionValue 1, which the test expects the app not to
				// treat as newer, so no dialog may appear.
				return new JSONObject("{\"Status\":\"1\",\"ID\":\"1\",\"VersionValue\":1,\"VersionName\":\"1.0\"}");
			}
		});
		try {
			TestKit.start(TabhostAty.class);
			TestKit.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return asked.get();
				}
			});
			TestKit.settle(); // a second for the answer to reach the screen
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			TestKit.stopServer(); // the next test gets the stand-in's own answer again
		}
	}
}
