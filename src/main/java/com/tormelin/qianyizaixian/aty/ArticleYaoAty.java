/*
 * Shows a medicine's detail page. It follows the article screen's flow with these differences: it
 * posts medicineID to MEDICINE_INFO and reads the top-level "detail" string rather than a Data
 * array. It also skips caching, hides the article header and fills none of the header text fields.
 * On success, the unescaped HTML is passed through HtmlUtils.setJs and loaded into the WebView.
 * The overlay has a progress state and a retry state. A network failure, a non-"1" Status or any
 * parse error shows retry, and tapping retry calls setData again.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.HtmlUtils;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ArticleYaoAty extends BaseActivity implements OnClickListener {
	private String article_id;
	private String time_str;
	private TextView source;
	private TextView title;
	private TextView time;
	private WebView content;
	private TextView loading_again;
	private TextView loading;
	private View loading_view;
	private View fail_view;

	/**
	 * 还原HTML
	 */

	public static String HtmlEncode(String html) {
		html = html.replace("&gt;", ">");
		html = html.replace("&lt;", "<");
		html = html.replace("&nbsp;", "  ");


		html = html.replace("&amp;", "&");
		html = html.replace("&quot;", "\"");
		html = html.replace("&92;", "\\");
		html = html.replace("&#39;", "'");

		html = html.replace("<br/> ", "\r\n");
		return html;
	}

	private View ksh_article_head;

	private void finID() {
		source = (TextView) findViewById(R.id.article_source);
		title = (TextView) findViewById(R.id.article_title);
		time = (TextView) findViewById(R.id.article_time);
		content = (WebView) findViewById(R.id.article_content);
		ksh_article_head=findViewById(R.id.ksh_article_head);
		// The title, author and date block is hidden because this screen has no such data to show.
		ksh_article_head.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_name)).setText("药品信息");

		loading_again = (TextView) findViewById(R.id.loading_again);
		loading = (TextView) findViewById(R.id.loading);

		loading_view = findViewById(R.id.loading_view);
		fail_view = findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
	}
	/**
	 * Progress state: overlay and loading text shown, failure view hidden.
	 */
	private void setLoadingshow(){
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}
	/**
	 * Retry state: failure view shown in place of the loading text.
	 */
	private void setLoadingagainshow(){
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}


	/**
	 * Resets the overlay first, so a retry starts from the progress state.
	 */
	private void setData() {
		setLoadingshow();
		String url = Api.MEDICINE_INFO;
		MyOkhttpUtils http = new MyOkhttpUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("medicineID", article_id);
		http.post(url, map, new MyCallback() {
			@Override
			public void onFailure(String request) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLoadingagainshow();
					}
				});

			}

			@Override
			public void onSucceed(final String json) {
				// Parsing is wrapped so that any exception, including malformed JSON, ends in the
				// retry view rather than a crash.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject object = new JSONObject(json);
							// Status is compared as a string; any other value, or a missing field,
							// shows the retry view.
							if (object.optString("Status", "").equals("1")) {
								// A missing "detail" gives "", which still loads an empty page and
								// hides the overlay.
								String content_str = object.optString("detail", "");

								content.getSettings().setDefaultTextEncodingName(
										"utf-8");
								content_str = HtmlEncode(content_str);

								content_str=setImgJs(content_str);


								System.out.println("content_str==="+content_str);

								// The server base URL lets relative resources inside the detail
								// HTML resolve.
								content.loadDataWithBaseURL(Api.API,
										content_str, "text/html", "utf-8", null);

								System.out.println("content_str===加载完成");
								content.getSettings().setLayoutAlgorithm(
										LayoutAlgorithm.SINGLE_COLUMN);
								content.getSettings().setJavaScriptEnabled(true);


								// The overlay is removed only after a successful status.
								loading_view.setVisibility(View.GONE);
							} else {
								setLoadingagainshow();
							}
						}  catch (Exception e) {
							setLoadingagainshow();
						}
					}
				});
			}
		});
	}
	private String setImgJs(String html){
		return HtmlUtils.setJs(html);
	}

	private void setListener() {

	}

	/**
	 * Enables pinch zoom and zoom controls before any content is loaded.
	 */
	private void settype() {
		WebSettings settings = content.getSettings();
		settings.setBuiltInZoomControls(true);// 设置出现缩放工具
		settings.setSupportZoom(true);//支持缩放


	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.loading_again:
			setData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_yao);
		finID();
		setListener();

		// The "id" extra is sent to the server as medicineID.
		article_id = getIntent().getStringExtra("id");
		time_str = "";
		settype();

		setData();

	}
}
