package com.cyvolio.xlgameass.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.customview.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the credit mall's web pages: a WebView under the header, with a LoadingView until a page
 * has loaded. The subclass picks the page (url) and loads the address it logs in with. Links to
 * credits://login and credits://bindqq go to creditsListener; other links open in place and become
 * the current page.
 */
public class IDuibaCreditActivity extends BaseActivity {
	private static final List<IDuibaCreditActivity> STACK = new ArrayList<IDuibaCreditActivity>();

	/** The current page. */
	protected String url;
	protected WebView mWebView;
	protected LoadingView mLoadingView;
	/** This host opens no pages of its own, so each screen is a first page. */
	protected boolean isSubPage = false;
	/** Reload when this screen comes back to the front. */
	protected boolean delayRefresh = false;
	protected CreditsListener creditsListener;

	public interface CreditsListener {
		void onLoginClick(WebView webview, String currentUrl);

		void onBindQQ(WebView webview, String currentUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duiba_credit_activity);
		STACK.add(this);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mLoadingView.show(true);
		mWebView = (WebView) findViewById(R.id.credit_web_view);
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				if (link.startsWith("credits://login")) {
					if (creditsListener != null) {
						creditsListener.onLoginClick(view, url);
					}
					return true;
				} else if (link.startsWith("credits://bindqq")) {
					if (creditsListener != null) {
						creditsListener.onBindQQ(view, url);
					}
					return true;
				}
				url = link;
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String link) {
				mLoadingView.show(false);
				mWebView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (delayRefresh) {
			delayRefresh = false;
			mWebView.reload();
		}
	}

	public boolean isOnStackTop() {
		return !STACK.isEmpty() && STACK.get(STACK.size() - 1) == this;
	}

	/** Asks every open credit mall screen to reload when it comes back to the front. */
	public void setAllActivityDelayRefresh() {
		for (IDuibaCreditActivity a : STACK) {
			a.delayRefresh = true;
		}
	}

	@Override
	protected void onDestroy() {
		STACK.remove(this);
		mWebView.destroy();
		super.onDestroy();
	}
}
