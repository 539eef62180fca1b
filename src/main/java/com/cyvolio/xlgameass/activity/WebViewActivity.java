/*
 * Loads the page given by the "url" extra into a WebView with JavaScript enabled. While it loads,
 * a loading view with an animated GIF is shown; when it ends, either the web view or a failure
 * view appears. ShowMainView installs a WebViewClient and starts the load. onReceivedError sets
 * m_bLoadFail, and onPageFinished reads that flag to choose between the failure view and the page.
 * The retry text in the failure view clears the flag and runs ShowMainView and initView again. An
 * optional "title" extra replaces the default title.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.Timer;

public class WebViewActivity extends BaseActivity {
	private WebView m_WebView = null;
	private static String TAG = "WebViewActivity";

	private boolean m_bLoadFail = false;
	public Context context;
	private Timer timer;

	View mainView = null;
	/**
	 * Returns the first child of the content frame, which is the root of the layout set by
	 * setContentView, so it works only after that call.
	 */
	private static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_webview);
			setHeader("返回");
			setTitle("详情");
			// mainView must be set before ShowMainView and initView, because both find their views
			// through it.
			mainView = getRootView(this);
			ShowMainView();
			initView();
			

			String title = getIntent().getStringExtra("title");
			if (title != null && !title.isEmpty()) {
				setTitle(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		try {
			TextView txtRetryView = (TextView) mainView
					.findViewById(R.id.btn_goto_hotgame);
			// Written as HTML so the two halves of the retry prompt get different colors.
			String info = "<font color=\"#8a8a8a\">未获取到数据，</font><font color=\"#308BE8\">请重试</font>";
			txtRetryView.setText(Html.fromHtml(info));
			txtRetryView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View loadView = mainView.findViewById(R.id.loadview);
					View failView = mainView.findViewById(R.id.failview);
					loadView.setVisibility(View.VISIBLE);
					failView.setVisibility(View.GONE);
					// The flag is cleared before reloading; otherwise onPageFinished for the new
					// load would still show the failure view.
					m_bLoadFail = false;
					ShowMainView();
					initView();

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ShowMainView() {

		try {
			WebView webView = (WebView) mainView.findViewById(R.id.webView);

			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);
			m_WebView = webView;
			String url = getIntent().getStringExtra("url");
			final View loadView = mainView.findViewById(R.id.loadview);
			final View failview = mainView.findViewById(R.id.failview);

			if (!Utils.isConn(getBaseContext())) {

			}
			// Only the loading view is visible at first; onPageFinished decides whether the web
			// view or the failure view replaces it.
			loadView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			failview.setVisibility(View.GONE);

			final String surl = url;
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Returning false lets this WebView load followed links itself.
					return false;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					try {
						Log.i(TAG, "onReceivedError: failingUrl is  "
								+ failingUrl);

						// The flag is set here so that a later onPageFinished for the same load
						// keeps the failure view instead of showing the page.
						m_bLoadFail = true;
						ShowGiftView(false);
						failview.setVisibility(View.VISIBLE);
						loadView.setVisibility(View.GONE);
						webView.setVisibility(View.GONE);
						super.onReceivedError(view, errorCode, description,
								failingUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPageFinished(WebView view, String fnurl) {
					try {
						ShowGiftView(false);
						Log.i(TAG, "onPageFinished: fnurl is " + fnurl
								+ ",m_bLoadFail is " + m_bLoadFail);
						// A missing or empty url extra also counts as a failure, even though a
						// fallback page is loaded in that case.
						if (surl == null || surl.isEmpty() || m_bLoadFail) {
							failview.setVisibility(View.VISIBLE);
							loadView.setVisibility(View.GONE);
							webView.setVisibility(View.GONE);
						} else {
							loadView.setVisibility(View.GONE);
							failview.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);

							// Passes surl, the originally requested URL, rather than fnurl, the
							// URL that finished.
							super.onPageFinished(view, surl);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			m_bLoadFail = false;
			ShowGiftView(true);
			if (url != null && !url.isEmpty()) {
				webView.loadUrl(url);
			} else {
				webView.loadUrl("www.baidu.com");
			}
			Log.i(TAG, "url is " + url);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the GIF by setting the loading resource and unpausing it; hiding only pauses it and
	 * leaves the view's visibility unchanged.
	 */
	private void ShowGiftView(boolean bShow) {

		GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
		if (bShow) {
			gif1.setMovieResource(R.drawable.main_loading);
			gif1.setPaused(false);
		} else {
			gif1.setPaused(true);
		}
	
	}

}
