/*
 * Displays one encyclopedia article. onCreate reads the "id" and "time_str" extras, enables zoom
 * and calls setData. setData posts the ID to BK_DETAIL and caches the raw reply. When Status is
 * "1", it takes the first Data element, unescapes its HTML with HtmlEncode, passes it through
 * HtmlUtils.setJs and loads it into the WebView. The loading overlay switches between a progress
 * state and a retry state. A network failure, a bad status or any parse error leads to the retry
 * state, and tapping retry runs setData again.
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
import com.tormelin.qianyizaixian.utils.CacheUtils;
import com.tormelin.qianyizaixian.utils.HtmlUtils;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ArticleAty extends BaseActivity implements OnClickListener {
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

	private void finID() {
		source = (TextView) findViewById(R.id.article_source);
		title = (TextView) findViewById(R.id.article_title);
		time = (TextView) findViewById(R.id.article_time);
		content = (WebView) findViewById(R.id.article_content);
		((TextView) findViewById(R.id.title_name)).setText("");

		loading_again = (TextView) findViewById(R.id.loading_again);
		loading = (TextView) findViewById(R.id.loading);

		loading_view = findViewById(R.id.loading_view);
		fail_view = findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
	}
	/**
	 * Progress state: overlay shown, failure view hidden, loading text shown.
	 */
	private void setLoadingshow(){
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}
	/**
	 * Retry state: overlay and failure view shown, loading text hidden, so the user can tap
	 * loading_again.
	 */
	private void setLoadingagainshow(){
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}


	/**
	 * Safe to call repeatedly: it resets the overlay to the progress state first, and each call
	 * uses a new MyOkhttpUtils.
	 */
	private void setData() {
		setLoadingshow();
		String url = Api.BK_DETAIL;
		MyOkhttpUtils http = new MyOkhttpUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("ID", article_id);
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
				// All parsing and view updates run on the UI thread, so a parse exception is
				// caught here and shows the retry view.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject object = new JSONObject(json);
							System.out.println("文章详情----"+json);

							// The raw reply is cached under ARTICLEATY_JSON before the status
							// check, so a reply with a failing status is written too.
							CacheUtils.cacheDataToDisk(ArticleAty.this, json,
									"ARTICLEATY_JSON");
							// optString turns a numeric 1 into "1", so the check passes whether
							// the server sends Status as a number or a string.
							if (object.optString("Status", "").equals("1")) {
								// Throws if Data is missing or empty; the catch below then shows
								// the retry view.
								JSONObject article = object.getJSONArray(
										"Data").getJSONObject(0);

								String content_str = article.optString(
										"content", "");

								content.getSettings().setDefaultTextEncodingName(
										"utf-8");
								content_str = HtmlEncode(content_str);

								content_str=setImgJs(content_str);

								System.out.println("文章详情----"+content_str);

								// Using API as the base URL lets relative image and link paths in
								// the article resolve against the server.
								content.loadDataWithBaseURL(Api.API,
										content_str, "text/html", "utf-8", null);
								content.getSettings().setLayoutAlgorithm(
										LayoutAlgorithm.SINGLE_COLUMN);
								content.getSettings().setJavaScriptEnabled(true);
								System.out.println("zuozhe===" + article.optString("name", ""));

								source.setText("作者："
										+ article.optString("author", ""));
								// The date comes from the launching intent, not from the response.
								time.setText(time_str);
								title.setText(article.optString("Name", ""));
								// The overlay is hidden only on this success path.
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
	 * Called before setData so zoom is already configured when the content loads.
	 */
	private void settype() {
		WebSettings settings = content.getSettings();
         settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);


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
		setContentView(R.layout.article);
		finID();
		setListener();

		// The extras are read after finID but before setData, which needs article_id.
		article_id = getIntent().getStringExtra("id");
		time_str = getIntent().getStringExtra("time_str");
		settype();

		setData();

	}
}
