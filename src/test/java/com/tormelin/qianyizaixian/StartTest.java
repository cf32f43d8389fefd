/*
 * Drives the app's start through Robolectric, which builds activities from the real manifest and
 * lets the test move the main looper's clock by hand. The splash test takes the launch Intent once
 * and reuses it for three WelcomeAty instances that share one clock. So each case idles on from
 * wherever the previous one left the clock, and checks the started-activity queue of its own
 * instance. The tab test builds TabhostAty on its own and reads the TabHost's current tag and tab
 * content after each radio click.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TabHost;

import com.tormelin.qianyizaixian.aty.Tab1Aty;
import com.tormelin.qianyizaixian.aty.Tab2Aty;
import com.tormelin.qianyizaixian.aty.Tab3Aty;
import com.tormelin.qianyizaixian.aty.Tab4Aty;
import com.tormelin.qianyizaixian.aty.TabhostAty;
import com.tormelin.qianyizaixian.aty.WelcomeAty;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The launcher's splash opens the tabs after 3 s or on "skip"; the radio buttons switch tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTabsAfterThreeSecondsOrAtOnceOnSkip() {
		// The launch Intent is resolved from the manifest's launcher entry, so checking its
		// component proves that WelcomeAty is the entry point. Checking the application instance
		// proves the manifest names MyApplication.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.tormelin.qianyizaixian");
		assertEquals(WelcomeAty.class.getName(), launcher.getComponent().getClassName());
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

		long created = SystemClock.uptimeMillis();
		WelcomeAty splash = Robolectric.buildActivity(WelcomeAty.class, launcher).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		// The fade-in animation already moved the clock on; the splash counts from its creation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2900 - SystemClock.uptimeMillis()));
		assertNull(shadow.getNextStartedActivity());
		// Together with the idle above, this reaches 3100 ms after creation, 100 ms past the 3 s
		// mark, while at 2900 ms nothing had started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(TabhostAty.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		WelcomeAty skipped = Robolectric.buildActivity(WelcomeAty.class, launcher).setup().get();
		skipped.findViewById(R.id.tiaoguo).performClick();
		assertEquals(TabhostAty.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
		// Idling 3100 ms after the skip must start nothing more, so the skip leaves no second
		// delayed start of the tabs pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertNull(shadowOf(skipped).getNextStartedActivity());

		// A splash left by Back before its time opens nothing.
		ActivityController<WelcomeAty> left = Robolectric.buildActivity(WelcomeAty.class, launcher).setup();
		left.get().onBackPressed();
		// The full pause, stop and destroy sequence follows Back, so the 3100 ms idle below tests
		// the delayed start against a destroyed screen.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void radioButtonsSwitchTheFourTabs() {
		TabhostAty tabs = Robolectric.buildActivity(TabhostAty.class).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals("TAB1", host.getCurrentTabTag());
		// The order starts at btn2 because TAB1 is current after setup, so a first click on btn1
		// would change nothing. The last click returns to TAB1.
		int[] buttons = {R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn1};
		Class<?>[] screens = {Tab2Aty.class, Tab3Aty.class, Tab4Aty.class, Tab1Aty.class};
		for (int i = 0; i < buttons.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			// For i = 0, 1 and 2 this expects TAB2 to TAB4, and for i = 3 it wraps back to TAB1.
			assertEquals("TAB" + (i == 3 ? 1 : i + 2), host.getCurrentTabTag());
			// The current TabSpec's content Intent names the activity class hosted in that tab.
			Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
	}
}
