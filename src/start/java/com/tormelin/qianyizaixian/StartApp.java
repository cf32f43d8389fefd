/*
 * Boots the app under Robolectric as the platform would. Startup runs through a chain: the
 * launcher activity, whatever it starts after looper time passes, and, for a TabActivity, the
 * activity behind its current tab. Each one is built by start from the class named in its Intent.
 * The main looper is paused, so every wait pairs real sleeping, which lets network threads
 * progress, with advancing the looper, which runs what those threads posted. The host's decor view
 * is printed and drawn last, so the tab's root view is moved into it first.
 */
package com.tormelin.qianyizaixian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.tormelin.qianyizaixian.api.Api;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, with Robolectric as the host: the Application, the launcher activity
 * (splash), then the activity it opens and that activity's current tab, with the backend stand-in
 * (stubs/backend) on loopback. Prints what the screen shows and
 * saves a screenshot to target/start.png. Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// The backend stand-in on loopback, at the address that Api.API takes from qyzx.api.
		BackendServer server = BackendServer.start(URI.create(Api.API).getPort(), BackendServer.DEFAULT_DATA);
		System.out.println("Backend stand-in at " + server.getBaseUrl());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = start(launch);
		System.out.println("Started " + launch.getComponent().getClassName() + " after " + RuntimeEnvironment.getApplication().getClass().getName());
		// The splash's switch to the next activity runs from the paused main looper; idling 3 s of
		// looper time runs those delayed messages without waiting in real time. If nothing was
		// started in that span, getNextStartedActivity returns null and the next line fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity main = start(shadowOf(splash).getNextStartedActivity());
		Activity tab = null;
		if (main instanceof android.app.TabActivity) {
			TabHost host = ((android.app.TabActivity) main).getTabHost();
			// The current tab's content is given as an Intent, and that Intent is started here as
			// an activity of its own.
			tab = start(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
			// A TabHost shows its tab activity's content inside its tab content frame.
			ViewGroup content = (ViewGroup) tab.findViewById(android.R.id.content);
			// The tab's root is detached first because a view can have only one parent; once it
			// sits in the host's tabcontent frame, the decor view printed and drawn below includes
			// it.
			View screen = content.getChildAt(0);
			content.removeView(screen);
			((ViewGroup) main.findViewById(android.R.id.tabcontent)).addView(screen);
		}
		// Lets network answers and images arrive (bounded: about 10 s of real time).
		for (int i = 0; i < 100; i++) {
			// Each round sleeps in real time so worker threads can finish requests, then moves the
			// main looper on by the same 100 ms so their posted results and any delayed messages
			// run.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("Screen of " + main.getClass().getName() + (tab == null ? "" : " showing tab " + tab.getClass().getName()) + ":");
		print(main.getWindow().getDecorView(), "  ");
		// Only the most recent dialog is looked at, and it is printed only while it is still
		// showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog on top:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		View decor = main.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size; the configured 360x640 dp at xhdpi
		// corresponds to 720x1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, so it resolves against the working directory of the test run; the
		// target directory has to exist for the stream to open.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	private static Activity start(Intent intent) throws Exception {
		// The class comes from the Intent's component name, so an Intent without a component fails
		// here; asSubclass throws ClassCastException for a class that is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start, post-create and resume and makes it
		// visible, so the returned activity has a laid-out, attached window.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view, String indent) {
		// isShown is false when this view or any ancestor is not visible, so returning here prunes
		// the whole hidden subtree.
		if (!view.isShown()) {
			return;
		}
		// Empty TextViews are skipped; the indent is passed down unchanged, so the output is a
		// flat list in depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
