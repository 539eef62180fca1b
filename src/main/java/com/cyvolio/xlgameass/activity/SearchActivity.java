/*
 * Lets the user type a keyword and shows the search results in an embedded WebView, loaded from a
 * Baidu search URL. The on-screen back view and the hardware back key both step back through the
 * WebView's history first. The activity is left only when there is nothing to go back to. A
 * LoadingView is shown when a search starts and hidden when a page finishes loading.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.customview.LoadingView;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.utils.Utils;

public class SearchActivity extends BaseActivity implements OnClickListener{
	
private static final String TAG = "SearchActivity";
	
	private View mBackView;
	private View mSearchView;
	private EditText mInputTextView;
	private WebView mWebView;
	private LoadingView mLoadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		initView();
	}
	
	private void initView(){
		mBackView = findViewById(R.id.return_back);
		mSearchView = findViewById(R.id.search_action_view);
		mInputTextView = (EditText)findViewById(R.id.search_input_textview);
		mWebView = (WebView)findViewById(R.id.search_web_view);
		// Setting a WebViewClient keeps link navigation inside this WebView and lets page-finished
		// events hide the loader.
		mWebView.setWebViewClient(new MyWebChromeClient());
		
		mBackView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);
		
		mLoadingView = (LoadingView)findViewById(R.id.loading_view);
		// The loader stays hidden until the first search.
		mLoadingView.show(false);
	}

	@Override
	public void onClick(View view) {
		if(view == mBackView){
			onBackAction();
		}else if(view == mSearchView){
			startSearch();
		}
	}
	
	private void onBackAction(){
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			finish();
		}
	}
	
	private void startSearch(){
		try{
			// The keyboard is hidden first. Any exception here is printed and swallowed, so the
			// search still proceeds.
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mInputTextView.getWindowToken(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}

		
		// Connectivity is checked before the input is read, and empty input only shows a toast.
		if(!NetworkUtil.isNetworkConnected(this)){
			Utils.showToast(this, "请检查网络", 0);
		}else{
			String key = mInputTextView.getText().toString();
			if(TextUtils.isEmpty(key)){
				Utils.showToast(this, "请输入内容", 0);
			}else{
				mLoadingView.show(true);
				// The keyword is URI-encoded and appended after a fixed query prefix whose words
				// are joined by %20. For example, "a b" becomes "a%20b".
				String url = "http://www.baidu.com/s?wd=游戏%20攻略%20"+Uri.encode(key);
				mWebView.loadUrl(url);
			}
		}
		
		
	}
	
	private class MyWebChromeClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including back navigation and links, so the loader is
            // hidden after each load.
            mLoadingView.show(false);
        }

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

         // The back key is consumed only when WebView history exists. Otherwise the default
         // handling runs and closes the activity.
         if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView.canGoBack())) {

        	 mWebView.goBack();

             return true;
         }

         return super.onKeyDown(keyCode, event);

    }
}
