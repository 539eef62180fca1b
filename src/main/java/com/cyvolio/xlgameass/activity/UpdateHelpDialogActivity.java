/*
 * Shows an update prompt built from a serialized update-info extra. It either shows a "no new
 * version" layout or fills in the version title, the size in megabytes and a list of changelog
 * lines. onCreate and onNewIntent both go through initDateFromIntent, which sets mUmengUpdateInfo
 * and mMustUpdate; onClick and onDestroy then read those two fields. In forced mode the ignore
 * button is hidden and tapping the gray cover does nothing. Pressing update in forced mode
 * disables the button instead of closing, and destroying the activity reports a user cancel to
 * UpdateChecker.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.app.UpdateChecker;
import com.cyvolio.xlgameass.utils.NetworkUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateHelpDialogActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Extra keys read by initDateFromIntent: the serialized UmengUpdateInfo goes under the first
	 * and the forced-update flag under the second.
	 */
	public final static String INTENT_UMENG_DATE_NAME="INTENT_UMENG_DATE_NAME";
	public final static String INTENT_MUST_UPDATE="INTENT_MUST_UPDATE";
	private View mGrayCoverView,mHaveNewVersionLayout;
	private TextView mVersionTitleView,mVersionSizeView,mNoneWifiView;
	private ListView mContentListView;
	private Button mUpdateNowButton,mIgnoreButton;
	private UpdateChecker.UmengUpdateInfo mUmengUpdateInfo;
	private View mIsNewVersionLayout;
	private boolean mMustUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_help_dialog_activity);
		initView();
		initDateFromIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initDateFromIntent(intent);
	}
	
	private void initDateFromIntent(Intent intent){
		// The stored info is replaced only when the key is present, so a new intent without it
		// keeps the info from the previous one.
		if(intent.getExtras().containsKey(INTENT_UMENG_DATE_NAME)){
			mUmengUpdateInfo=(UpdateChecker.UmengUpdateInfo)intent.getSerializableExtra(INTENT_UMENG_DATE_NAME);
		}
		mMustUpdate=intent.getBooleanExtra(INTENT_MUST_UPDATE, false);
		// With no info, no update data or no newer version, forced mode is cleared. The gray cover
		// can then close the dialog, and onDestroy will not report a cancel.
		if(null==mUmengUpdateInfo||null==mUmengUpdateInfo.updateInfo||!mUmengUpdateInfo.haveNewVersion()){
			mMustUpdate=false;
			mIsNewVersionLayout.setVisibility(View.VISIBLE);
			mHaveNewVersionLayout.setVisibility(View.GONE);
			return;
		}
		
		
		mIsNewVersionLayout.setVisibility(View.GONE);
		mHaveNewVersionLayout.setVisibility(View.VISIBLE);
		mVersionTitleView.setText("哇，发现新版本"+mUmengUpdateInfo.updateInfo.version);
		try {
			StringBuilder sizeNum=new StringBuilder(16);
			  // target_size goes through Double.valueOf and is divided by 1024*1024, then
			  // formatted with at most two decimals; for example 5767168 gives 5.5 and the text
			  // "5.5M". Any exception here is only printed, and the size view keeps whatever text
			  // it had.
			  sizeNum.append(new DecimalFormat("0.##").format(Double.valueOf(mUmengUpdateInfo.updateInfo.target_size)/(1024*1024)))
			  .append("M");
			  mVersionSizeView.setText(sizeNum.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setListData(mUmengUpdateInfo.updateInfo.updateLog);
		// An already downloaded file turns the button into an install action and hides the
		// non-Wi-Fi notice. Without that file, the notice is hidden only when Wi-Fi is connected.
		boolean haveLoadedApk=false;
		boolean isWifi=NetworkUtil.isWifiConnected(this);
		File haveLoadedFile=UmengUpdateAgent.downloadedFile(AssApplication.getInstance(),mUmengUpdateInfo.updateInfo);
		if(null!=haveLoadedFile&&haveLoadedFile.exists()){
			haveLoadedApk=true;
		}
		// Both branches set the same notice and button text; forced mode differs only in hiding
		// the ignore button.
		if(mMustUpdate){//强制更新
			mIgnoreButton.setVisibility(View.GONE);
			if(haveLoadedApk){
				mNoneWifiView.setVisibility(View.GONE);
				mUpdateNowButton.setText("立即安装");
			}else if(isWifi){
				mNoneWifiView.setVisibility(View.GONE);
			}
		}else{
			if(haveLoadedApk){
				mNoneWifiView.setVisibility(View.GONE);
				mUpdateNowButton.setText("立即安装");
			}else if(isWifi){
				mNoneWifiView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// No enter animation for the activity underneath, and a fade-out for this one.
		overridePendingTransition( 0,android.R.anim.fade_out);
	}
	
	/**
	 * Splits the log on newlines and skips empty lines; each remaining line becomes one row map
	 * keyed "item", bound to the row's text view. Null or empty content leaves the adapter
	 * untouched, so a list from an earlier intent stays visible.
	 */
	private void setListData(String content){
		if(!TextUtils.isEmpty(content)){
			final String[] dataStringArray=content.split("\n");
			final List<Map<String, String>> listData=new ArrayList<Map<String,String>>();
			for(String tempItem:dataStringArray){
				if(!TextUtils.isEmpty(tempItem)){
					Map<String, String> itemMap=new HashMap<String, String>();
					itemMap.put("item",tempItem);
					listData.add(itemMap);
				}
			}
			SimpleAdapter adapter=new SimpleAdapter(this, listData, R.layout.update_help_list_item, new String[]{"item"}, new int[]{R.id.update_conte_list_item});
			mContentListView.setAdapter(adapter);
		}
	}
	
	private void initView(){
		mGrayCoverView=findViewById(R.id.update_help_grey_cover);
		mGrayCoverView.setOnClickListener(this);
		mHaveNewVersionLayout=findViewById(R.id.update_help_have_version);
		mVersionTitleView=(TextView)findViewById(R.id.update_help_title);
		mVersionSizeView=(TextView)findViewById(R.id.update_help_size_info);
		mNoneWifiView=(TextView)findViewById(R.id.update_help_size_info_wifi);
		mContentListView=(ListView)findViewById(R.id.update_help_list_content);
		mContentListView.setDividerHeight(0);
		mUpdateNowButton=(Button)findViewById(R.id.update_help_righ_now);
		mUpdateNowButton.setOnClickListener(this);
		mIgnoreButton=(Button)findViewById(R.id.update_help_ignore);
		mIgnoreButton.setOnClickListener(this);
		mIsNewVersionLayout=findViewById(R.id.update_help_is_new);
	}

	@Override
	public void onClick(View v) {
		// The cover closes the dialog only when the update is optional.
		if(v==mGrayCoverView){
			if(!mMustUpdate){
				finish();
			}
		}else if(v==mUpdateNowButton){
			// Checks for the downloaded file again at click time instead of reusing the result
			// from initDateFromIntent, then either installs it or starts the download.
			File file=UmengUpdateAgent.downloadedFile(AssApplication.getInstance(),mUmengUpdateInfo.updateInfo);
			if(null!=file&&file.exists()){
				UmengUpdateAgent.startInstall(AssApplication.getInstance(), file);
			}else{
				UmengUpdateAgent.startDownload(AssApplication.getInstance(),
						mUmengUpdateInfo.updateInfo);
			}
			// In forced mode the dialog stays open, with the button disabled and showing a waiting
			// message, so the user cannot leave through it. Otherwise the dialog closes right
			// after install or download starts.
			if(mMustUpdate){
				mUpdateNowButton.setText("正在下载,请稍候…");
				mUpdateNowButton.setEnabled(false);
			}else{
				finish();
			}
			
		}else if(v==mIgnoreButton){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity被销毁时，调用回调函数
		if(mMustUpdate){
			UpdateChecker.inst().callFromUserCancel();
		}
	}
	
	
	
}
