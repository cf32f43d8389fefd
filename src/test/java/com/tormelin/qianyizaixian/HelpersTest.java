/*
 * Checks the helpers directly, without screens: the HTML rewriting of HtmlUtils.setJs, the city
 * lookup of AddrUtils, row saving and lookup in MyDB, the failure reports of MyOkhttpUtils and the
 * logged-out state of ConstantSMS. The network cases use TestKit's local server and pass callback
 * results through a BlockingQueue, because the callbacks may run on another thread. The database
 * case deletes its own rows at the end.
 */
package com.tormelin.qianyizaixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.bean.ChatListBean;
import com.tormelin.qianyizaixian.bean.KSJBBean;
import com.tormelin.qianyizaixian.bean.MainBean;
import com.tormelin.qianyizaixian.db.MyDB;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.myinterface.ReqProgressCallBack;
import com.tormelin.qianyizaixian.utils.AddrUtils;
import com.tormelin.qianyizaixian.utils.HtmlUtils;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

/** The rules of the helpers the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void htmlIsFittedToTheScreenWidth() {
		// The output is parsed again with Jsoup so each element's style can be compared on its
		// own.
		Document out = Jsoup.parse(HtmlUtils.setJs("<img src=\"a.png\" style=\"height:10px;max-width:50px\">"
				+ "<img src=\"b.png\"><table style=\"border:0\"><tr><td style=\"color:red;word-wrap:normal\">x</td>"
				+ "<td>y</td></tr></table><iframe src=\"v\"></iframe>"));
		// The height is kept, max-width is dropped and width:98% is appended with a trailing
		// semicolon.
		assertEquals("height:10px;width:98%;", out.select("img").get(0).attr("style"));
		// An img with no style gets a bare width:98%, without a semicolon.
		assertEquals("width:98%", out.select("img").get(1).attr("style"));
		assertEquals("border:0;width:98%;", out.select("table").attr("style"));
		// word-wrap:normal becomes break-word, and word-break is added after the width.
		assertEquals("color:red;word-wrap : break-word;width:98%;word-break: break-all;",
				out.select("td").get(0).attr("style"));
		// A td with no style gets the width first, then word-wrap and word-break.
		assertEquals("width:98%;word-wrap : break-word;word-break: break-all;", out.select("td").get(1).attr("style"));
		assertEquals("width:98%", out.select("iframe").attr("style"));
	}

	@Test
	public void citiesOfProvinceOneComeFromTheBundledDatabase() {
		Context app = RuntimeEnvironment.getApplication();
		// Province id "1" has four cities; the first carries id 520100 and its province as pid.
		ArrayList<KSJBBean> cities = AddrUtils.getInstanse(app).getCitSet("1", 2);
		assertEquals(4, cities.size());
		assertEquals("贵阳市", cities.get(0).getName());
		assertEquals("520100", cities.get(0).getId());
		assertEquals("1", cities.get(0).getPid());
		// A second lookup returns the cities in the same order.
		assertEquals("安顺市", AddrUtils.getInstanse(app).getCitSet("1", 2).get(3).getName());
	}

	@Test
	public void databaseSavesFindsAndUpdatesRows() throws Exception {
		MyDB db = MyDB.getInstance();
		// The nanoTime suffix keeps the id unique, so hasarticle starts out false.
		String id = "helpers" + System.nanoTime();
		assertFalse(db.hasarticle(id));
		MainBean read = new MainBean();
		read.setAtcid(id);
		assertTrue(db.save(read));
		assertTrue(db.hasarticle(id));

		ChatListBean row = new ChatListBean();
		row.setIM_Id_my(id);
		row.setIM_Id_from("doc1004");
		row.setName("刘芳");
		assertTrue(db.save(row));
		// The lookup needs both ids to match, so a different from-id gives null.
		assertNull(db.selector(ChatListBean.class, id, "doc1005"));
		ChatListBean found = (ChatListBean) db.selector(ChatListBean.class, id, "doc1004");
		assertEquals("刘芳", found.getName());
		found.setNum(3);
		assertTrue(db.update(found));
		// The update changed the saved row in place: still one row, now with num 3.
		assertEquals(1, db.selector(ChatListBean.class, id).size());
		assertEquals(3, db.selector(ChatListBean.class, id).get(0).getNum());
		// Leaves no rows behind for the history and chat list screens.
		DbManager rows = TestKit.db();
		rows.delete(MainBean.class, WhereBuilder.b("atcid", "=", id));
		rows.delete(ChatListBean.class, WhereBuilder.b("IM_Id_my", "=", id));
	}

	@Test
	public void failedRequestsReportTheirStatus() throws Exception {
		String base = TestKit.server().getBaseUrl();
		// poll with a ten-second limit returns null on timeout, so a missing callback fails the
		// assert instead of hanging the test.
		final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		new MyOkhttpUtils().get(base + "/api/none", new MyCallback() {
			@Override
			public void onSucceed(String msg) {
				answers.add("ok " + msg);
			}

			@Override
			public void onFailure(String msg) {
				answers.add("failed " + msg);
			}
		});
		// The HTTP status 404 is passed as the failure message.
		assertEquals("failed 404", answers.poll(10, TimeUnit.SECONDS));

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.apk");
		MyOkhttpUtils.downLoadFile(base + "/files/none.apk", file.getPath(), new ReqProgressCallBack() {
			@Override
			public void successCallBack(File result) {
				answers.add("ok");
			}

			@Override
			public void onProgress(long total, long current) {
			}

			@Override
			public void failedCallBack(String msg) {
				answers.add("failed " + msg);
			}
		});
		assertEquals("failed 下载失败", answers.poll(10, TimeUnit.SECONDS));
		// A failed download reports a fixed message and leaves no file behind.
		assertFalse(file.exists());
	}

	@Test
	public void noStoredLoginMeansLoggedOut() {
		Context app = RuntimeEnvironment.getApplication();
		TestKit.clearLogin();
		assertFalse(ConstantSMS.getInstance().islogin(app));
		assertNull(ConstantSMS.getInstance().getUser(app));
		final String[] failed = new String[1];
		ConstantSMS.getInstance().logout(app, new MyCallback() {
			@Override
			public void onSucceed(String msg) {
			}

			@Override
			public void onFailure(String msg) {
				failed[0] = msg;
			}
		});
		// failed[0] is read right after the call, so this failure is reported before logout
		// returns.
		assertEquals("用户不存在！", failed[0]);
	}
}
