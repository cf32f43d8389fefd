/*
 * Wraps the OkHttp 2 client for asynchronous GET, form-encoded POST and file download requests.
 * Every call builds its own client and enqueues the request, so the callbacks run on OkHttp's
 * worker threads, not on the caller's thread. For GET and POST only status 200 counts as success:
 * the body text goes to onSucceed, and any other status is passed to onFailure as the code string.
 * Downloads stream the body to a file and report progress per chunk.
 */
package com.tormelin.qianyizaixian.utils;

import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.myinterface.ReqProgressCallBack;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

public class MyOkhttpUtils {

	public void get(String url, final MyCallback callback) {
		OkHttpClient mOkHttpClient = new OkHttpClient();
		// The request is tagged with its own URL.
		final Request request = new Request.Builder().url(url).tag(url).get()
				.build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// Network errors pass the exception's text to the callback.
				callback.onFailure(e.toString());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				int mycode = response.code();
				// The body is read in full before the status check, so it is consumed even when
				// only the code is reported. For example, a 404 response gives onFailure("404").
				String mybody = response.body().string();
				if (mycode == 200) {
					callback.onSucceed(mybody);
				} else {
					callback.onFailure("" + mycode);
				}
			}

		});
	}

	public void post(String url, final Map<String, String> map,
			final MyCallback callback) {
		OkHttpClient mOkHttpClient = new OkHttpClient();
		FormEncodingBuilder formencodingBuilder = new FormEncodingBuilder();
		// The map must be non-null. Each field and value is printed to standard output.
		System.out.println("map.size()==="+map.size());
		if (map.size()!=0) {
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				System.out.println(entry.getKey()+"============"+map.get(entry.getKey()));
				formencodingBuilder.add((String) entry.getKey(),
						map.get(entry.getKey()));
			}
		}else {
			// An empty map still produces a body with one field, name set to an empty value.
			formencodingBuilder.add("name", "");
		}
		System.out.println("formencodingBuilder==="+formencodingBuilder.toString());
		RequestBody formBody = formencodingBuilder.build();
		final Request request = new Request.Builder().url(url).tag(url)
				.post(formBody).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				System.out.println("e=="+e.toString());
				callback.onFailure(e.toString());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				int mycode = response.code();
				String mybody = response.body().string();
				System.out.println("mybody=="+mybody);
				System.out.println("mycode=="+mycode);
				if (mycode == 200) {
					callback.onSucceed(mybody);
				} else {
					callback.onFailure("" + mycode);
				}
			}
		});
	}

	// 文件下载
	public static void downLoadFile(String fileUrl, String destFileDir,
			final ReqProgressCallBack callBack) {
		// destFileDir is used as the target file path itself, and FileOutputStream overwrites any
		// existing file there.
		final File file = new File(destFileDir);
		OkHttpClient mOkHttpClient = new OkHttpClient();
		final Request request = new Request.Builder().url(fileUrl).build();
		final Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				callBack.failedCallBack("下载失败");
				System.out.println("e======1===="+e.toString());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				int mycode = response.code();
				if (mycode == 200) {
					InputStream is = null;
					byte[] buf = new byte[2048];
					int len = 0;
					FileOutputStream fos = null;
					try {
						// OkHttp returns -1 when the length is unknown, and that -1 is then passed
						// as the total to every progress call.
						long total = response.body().contentLength();
						long current = 0;
						is = response.body().byteStream();
						fos = new FileOutputStream(file);
						// Progress is reported after each read of at most 2048 bytes. For example,
						// a 5000-byte body in full reads reports 2048, 4096 and then 5000.
						while ((len = is.read(buf)) != -1) {
							current += len;
							fos.write(buf, 0, len);
							callBack.onProgress(total, current);
						}
						fos.flush();
						// 下载完成
						callBack.successCallBack(file);
					} catch (IOException e) {
						System.out.println("e======2===="+e.toString());
						// A read or write error reports failure and leaves any partly written file
						// in place.
						callBack.failedCallBack("下载失败");
					} finally {
						try {
							if (is != null)
								is.close();
							if (fos != null)
								fos.close();
						} catch (IOException e) {
						}
					}
				} else {
					System.out.println("e======mycode===="+mycode);
					// The unread body is closed to release the response, and only the fixed
					// failure text reaches the callback, with the code printed to standard output.
					response.body().close();
					callBack.failedCallBack("下载失败");
				}
			}
		});
	}

}
