/*
 * Starts screens that show only their layout and checks the texts or the children they show. A
 * BeforeClass proxy selector keeps every request off loopback from reaching the network for the
 * whole run.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.tormelin.qianyizaixian.aty.HospitalDetailAty;
import com.tormelin.qianyizaixian.aty.WenYaoKsAty;
import com.tormelin.qianyizaixian.aty.YaoListAty;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens that only show their layout when started. */
@RunWith(RobolectricTestRunner.class)
public class LayoutScreensTest {

	/**
	 * HospitalDetailAty loads a fixed picture from an outside host: every request off loopback goes
	 * to a closed loopback port instead (kept for the whole run, as Picasso retries later).
	 */
	@BeforeClass
	public static void noOutsideNetwork() {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
					// Loopback stays direct, so the TestKit server can still be reached.
					return Collections.singletonList(Proxy.NO_PROXY);
				}
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@Test
	public void screensShowTheirLayouts() {
		HospitalDetailAty hospital = TestKit.start(HospitalDetailAty.class);
		assertTrue(TestKit.texts(hospital).contains("医院信息"));
		hospital.findViewById(R.id.back).performClick();
		// The back button finishes the screen.
		assertTrue(hospital.isFinishing());

		String doctor = TestKit.texts(TestKit.start(MainAty.class));
		assertTrue(doctor, doctor.contains("关注") && doctor.contains("图文问诊") && doctor.contains("患者评价 >")
				&& !doctor.contains("正在加载..."));
		assertTrue(TestKit.texts(TestKit.start(WenYaoKsAty.class)).contains("按科室找药"));
		YaoListAty empty = TestKit.start(YaoListAty.class);
		// The content root has no children, so this screen shows nothing when started this way.
		assertEquals(0, ((ViewGroup) empty.findViewById(android.R.id.content)).getChildCount());
	}
}
