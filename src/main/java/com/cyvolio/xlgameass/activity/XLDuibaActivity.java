/*
 * Opens a credit-shop page inside the IDuibaCreditActivity web container. A page URL chosen by the
 * TYPE extra is sent to DuibaController, and the URL that comes back through onUrlCallback is
 * loaded into mWebView. The activity registers with DuibaController, BindController and
 * AssLogInManager in onCreate and removes itself from all three in onDestroy. A login tap from the
 * page sends a logged-out user to RegisterActivity and makes a logged-in one re-request the
 * current URL. A successful bind refreshes the page when this activity is on top.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.core.controller.BindController;
import com.cyvolio.xlgameass.core.controller.DuibaController;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

public class XLDuibaActivity extends IDuibaCreditActivity implements DuibaController.DuibaUrlCallbackListener,View.OnClickListener,AssLogInManager.LogInStateListener, BindController.BindCallbackListener {

	private static final String TAG="GoldShopActivity";
	private String mPageUrl;
	private boolean mHaveLoaded;
	public static final String TYPE="TYPE";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DuibaController.getInstance().registerCallBackListener(this);
		BindController.getInstance().registerCallBackListener(this);
		AssLogInManager.getInstance().attachListener(this);
		initContent();
		creditsListener=new CreditsListener() {
			
			@Override
			public void onLoginClick(WebView webview, String currentUrl) {
				// check2Login returns false when the user is already logged in, so this branch
				// only toasts and refreshes.
				if(!check2Login()){
					SmartToast.cancelLastToast();
					ToastFactory.makeText(AssApplication.getInstance(), "您已登录，正在刷新...", android.widget.Toast.LENGTH_SHORT, 1).show();
					onLogIn();
				}
			}
			
			@Override
			public void onBindQQ(WebView webview, String currentUrl) {
				BindController.showDialog(XLDuibaActivity.this);
			}
		};
	}
	
	private void initContent(){
		setHeader("返回");
		
		// Only the top page chooses a URL; a sub page skips this setup.
		if(!isSubPage){
			// TYPE 1 selects the exchange record page; any other value, including the default 0,
			// selects the shop home.
			int pageType=getIntent().getIntExtra(TYPE,0);
			if(pageType==1){
				setTitle("金币兑换记录");
				mPageUrl=	"http://www.duiba.com.cn/crecord/record";
			}else{
				setTitle("兑换商城");
				mPageUrl="http://www.duiba.com.cn/chome/index";
			}
			if(!NetworkUtil.isNetworkConnected(this)){
				// Passes this activity as the click listener, so tapping the no-network text
				// reaches onClick and retries.
				mLoadingView.showNoNetInfo(this);
			}else{
				DuibaController.getInstance().requestDuibaUrl(mPageUrl);
			}
		}
	}

	@Override
	protected void onDestroy() {
		DuibaController.getInstance().unRegisterCallBackListener(this);
		BindController.getInstance().unRegisterCallBackListener(this);
		AssLogInManager.getInstance().detachListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Shows loading again and re-requests the same mPageUrl.
		if(v.getId()==R.id.loading_text_view){
			mLoadingView.show(true);
			DuibaController.getInstance().requestDuibaUrl(mPageUrl);
		}
	}
	
	/**
	 * Returns true only when the user is not logged in, after starting RegisterActivity.
	 */
	private boolean check2Login(){
		boolean check=false;
		boolean isLogIn=AssLogInManager.getInstance().isLogIn();
		if(!isLogIn){
			Intent intent=new Intent(XLDuibaActivity.this,RegisterActivity.class);
			startActivity(intent);
			check=true;
		}
		return check;
	}
	

	@Override
	public void onLogIn() {
		// url is the page currently loaded by the base container; when it is empty, nothing is
		// reloaded.
		if(!TextUtils.isEmpty(url)){
			mLoadingView.show(true);
			mWebView.setVisibility(View.INVISIBLE);
			DuibaController.getInstance().requestDuibaUrl(url);
		}
	}

	@Override
	public void onLogOut() {
		
	}

	@Override
	public void onUrlCallback(String inUrl, String outUrl, String errorMsg) {
		if(TextUtils.isEmpty(outUrl)){
			// The error is shown only if no page has loaded yet, so a failed refresh leaves the
			// current page in place.
			if(!mHaveLoaded){
				mLoadingView.showEmptyInfo(errorMsg,this);
			}
		}else{
			// The first successful reply fills an empty url with mPageUrl, so later login and bind
			// refreshes know which page to request.
			if(!TextUtils.isEmpty(mPageUrl)&&TextUtils.isEmpty(url)){
				this.url=mPageUrl;
			}
			// Only a reply whose inUrl matches the current url is loaded; replies for other
			// requests are dropped.
			if(inUrl.equals(url)){
				mWebView.loadUrl(outUrl);
				mHaveLoaded=true;
			}
		}
	}

	@Override
	public void onBindCallback(String qq, String errorMsg) {
		if(TextUtils.isEmpty(errorMsg)&&!TextUtils.isEmpty(url)){
			// Runs only on a successful bind with a known url, and only while this activity is on
			// top. It calls setAllActivityDelayRefresh, then clears its own delayRefresh and
			// requests the page right away.
			if(isOnStackTop()){
				setAllActivityDelayRefresh();
				delayRefresh=false;
				DuibaController.getInstance().requestDuibaUrl(url);
			}
		}
	}

}
