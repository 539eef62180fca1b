/*
 * Shows a gift's details from the launching intent's extras and lets the user claim the gift or
 * copy its key. onCreate reads whether downloads are suppressed and whether the game package is
 * installed. ShowView then fills in the texts, picks the status image and buttons, and wires the
 * claim and copy buttons. Claiming needs a uid: without one RegisterActivity opens, otherwise
 * GetGiftActivity starts for a result. A successful result is written into this activity's own
 * intent and passed up to the caller, and ShowView redraws the screen as claimed.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivityWithDl;
import com.cyvolio.xlgameass.logic.GameStarter;
import com.cyvolio.xlgameass.model.GameDetail;
import com.cyvolio.xlgameass.model.LocalGameList;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.List;
import java.util.Map;
import java.util.Timer;

public class GiftDetailActivity extends BaseActivityWithDl {
	
	private static String TAG = "GiftDetailActivity";
	public Context context;
	private Timer timer;
	private List<Map<String, Object>> mData;
	private View mainView = null;
	private String m_isget = null;
	/**
	 * Cleared only when the "notdl" extra is exactly "true". ShowView then treats the game as
	 * installed, so the download button stays hidden.
	 */
	private boolean m_bShouldDl = true;
	/**
	 * True when "pkg" is a key of the local game list; ShowView widens it with the notdl flag. It
	 * picks the copy view or the download button and is required before a game launch after
	 * copying.
	 */
	private boolean bGameExist = false;
	/**
	 * Only logs; message 100 changes no views here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG,"msg is " + msg.what);
			switch (msg.what) {
			case 100:
				if(mainView == null) {
					Log.i(TAG,"mainView is nil why");
				}
				break;
			}
		}
	};
	/**
	 * Shows the copy view when bGameExist is true, otherwise the download button. Exactly one of
	 * the two is visible.
	 */
	private void ShowDlBtn() {
		View dlView = mainView.findViewById(R.id.btndl);
		View copyView = mainView.findViewById(R.id.btncopyview);
		if (bGameExist) {
			dlView.setVisibility(View.GONE);
			copyView.setVisibility(View.VISIBLE);
		} else {
			dlView.setVisibility(View.VISIBLE);
			copyView.setVisibility(View.GONE);
		}
	}
	private static View getRootView(Activity context) {
        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }

	/**
	 * Setup errors are printed, which can leave the screen partly filled.
	 */
	protected void onCreate(Bundle savedInstanceState)   {  
		Log.i(TAG,"onCreate2111 :");
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_giftdetail);
			mainView = getRootView(this);

			Intent intent = getIntent();
			intent.getStringExtra("gamename");
			String ndl = intent.getStringExtra("notdl");
			String apkname = intent.getStringExtra("pkg");
			if(ndl!=null && ndl.equals("true")) {
				m_bShouldDl = false;
			}
			Map<String, GameDetail> mapGameInfo = LocalGameList.GetLoadGameList();
			if(mapGameInfo.get(apkname) == null) {
				bGameExist = false;
			} else {
				bGameExist = true;
			}
			Log.i(TAG,"pkgname is "+apkname + ", bGameexist is " + bGameExist+", m_bShouldDl is " + m_bShouldDl);
			setHeader("返回");
			setTitle("详情");
			// null lets the "isget" extra decide the claimed state.
			ShowView(mainView,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A non-null isget2 replaces the "isget" extra, and onActivityResult passes "1" after a claim.
	 * The isget value, and isover for an unclaimed gift, must be non-null because equals is called
	 * on them.
	 */
	private void ShowView(View mainView,String isget2) {
		Intent i = getIntent();
		String iUrl = i.getStringExtra("gUrl");
		i.getStringExtra("giftid");
		String amount = i.getStringExtra("amount");
		String content = i.getStringExtra("content");
		String cdkey = i.getStringExtra("cdkey");
		String title = i.getStringExtra("title");
		i.getStringExtra("begintime");
		String endtime = i.getStringExtra("endtime");
		String rule = i.getStringExtra("rule");
		String isget = i.getStringExtra("isget");
		String isover = i.getStringExtra("isover");
		i.getStringExtra("gamename");
		if(isget2!=null) {
			isget = isget2;
		}
		ImageView img = (ImageView)mainView.findViewById(R.id.img);
		AssApplication.getInstance().display(iUrl, img,R.drawable.ic_new_spots);
		TextView txtTitle = (TextView)mainView.findViewById(R.id.title1);
		txtTitle.setText(title);
		String info = "<font color=\"#fc6313\">"+amount+"</font><font color=\"#999999\">人领取 | 结束时间"+endtime+"</font>";
		TextView txtTitle1 = (TextView)mainView.findViewById(R.id.title2);
		txtTitle1.setText(Html.fromHtml(info));
		
		TextView txtTitle2 = (TextView)mainView.findViewById(R.id.giftcontent);
		txtTitle2.setText(content);
		
		TextView txtTitle3 = (TextView)mainView.findViewById(R.id.userule);
		txtTitle3.setText(rule);
		
		TextView txtTitle4 = (TextView)mainView.findViewById(R.id.cdkey);
		txtTitle4.setText(Html.fromHtml("<font color=\"#828282\">礼包激活码：</font><font color=\"#fc6313\">"+cdkey+"</font>"));
		
		ImageView img1 = (ImageView)mainView.findViewById(R.id.gift_end);
		
		Button button = (Button)mainView.findViewById(R.id.getgift_btn);
		
		Button btn = (Button)mainView.findViewById(R.id.btngetgift);
		View dlview = mainView.findViewById(R.id.dlview);
		// Claimed shows the claimed stamp and the dlview block and hides the claim button.
		// Unclaimed hides dlview and shows either the ended stamp (isover "1") or the claim
		// button.
		if(isget.equals("1")) {				//已领取
			img1.setImageResource(R.drawable.gift_imgend);
			btn.setVisibility(View.GONE);
			dlview.setVisibility(View.VISIBLE);
			img1.setVisibility(View.VISIBLE);
		} else  {
			dlview.setVisibility(View.GONE);
			View dlView = mainView.findViewById(R.id.btndl);
			// ShowDlBtn runs after this branch and may hide btndl again, so its choice wins.
			dlView.setVisibility(View.VISIBLE);
			if(isover.equals("1")) {
				img1.setImageResource(R.drawable.gift_end);
				btn.setVisibility(View.GONE);
				img1.setVisibility(View.VISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
				img1.setVisibility(View.GONE);
			}
			
		}
		// setOnClickListener replaces any earlier listener, so a redraw from onActivityResult does
		// not stack handlers.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickGetGift(v);
			}
		});
		// Once true, this stays true across redraws. With notdl set, the copy view shows even when
		// the game is not in the local list.
		bGameExist = bGameExist || (!m_bShouldDl);
		ShowDlBtn();
		btn = (Button)mainView.findViewById(R.id.btncopykey);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickCopy(v);
			}
		});
	} 
	private void OnClickDl(View v) {
	}
	/**
	 * Copies the "cdkey" extra, which onActivityResult updates after a claim. It starts the game
	 * when the checkbox is ticked and bGameExist holds.
	 */
	private void OnClickCopy(View v) {
		try {
			Intent i = getIntent();
			
			String cdkey = i.getStringExtra("cdkey");
			String apkname = i.getStringExtra("pkg");
			Context context = getBaseContext();
			ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(cdkey);
			SmartToast.cancelLastToast();
			ToastFactory.makeText(context,"已复制", 1, 1).show();
			CheckBox loadView = (CheckBox) mainView.findViewById(R.id.checkBox1);
			Log.i(TAG, "bchekc is "+loadView.isChecked()+", gameexist is "+bGameExist);
			if(loadView.isChecked() && (bGameExist)) {
				GameStarter.dispatchStart(this,apkname,false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * A uid of -1 opens RegisterActivity and makes no claim; otherwise every gift extra is
	 * forwarded to GetGiftActivity. Both use request code 1.
	 */
	private void OnClickGetGift(View v) {
		try {
			int m_uid = ConfigUtil.getUid();
			Log.i(TAG,"OnClickGetGift  uid is "+m_uid);
			if(m_uid == -1) {
				Intent intent = new Intent(this, RegisterActivity.class);
				startActivityForResult(intent,1);
			} else {
				Intent i = getIntent();
				String iUrl = i.getStringExtra("gUrl");
				String giftid = i.getStringExtra("giftid");
				String amount = i.getStringExtra("amount");
				String content = i.getStringExtra("content");
				String cdkey = i.getStringExtra("cdkey");
				String title = i.getStringExtra("title");
				String begintime = i.getStringExtra("begintime");
				String endtime = i.getStringExtra("endtime");
				String rule = i.getStringExtra("rule");
				String isget = i.getStringExtra("isget"); 
				String isover = i.getStringExtra("isover");
				String gamename = i.getStringExtra("gamename");
				String pkg = i.getStringExtra("pkg");
				Intent intent = new Intent(this, GetGiftActivity.class);
				intent.putExtra("giftid", giftid);
				intent.putExtra("gUrl", iUrl);
				intent.putExtra("amount", amount);
				intent.putExtra("content", content);
				intent.putExtra("title", title);
				intent.putExtra("begintime", begintime);
				intent.putExtra("endtime", endtime);
				intent.putExtra("rule", rule);
				intent.putExtra("cdkey", cdkey);
				intent.putExtra("isget", isget);
				intent.putExtra("isover", isover);
				intent.putExtra("gamename", gamename);
				intent.putExtra("pkg", pkg);
				startActivityForResult(intent,1);
				Log.i(TAG, "OnClickGetGift pkgname is "+pkg);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only resultCode is checked, not requestCode, so results from both RegisterActivity and
	 * GetGiftActivity land here. A result without data or without a true "success" extra leaves
	 * the screen unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "ok resultCode is " + resultCode);
		switch (resultCode) {
		     case RESULT_OK:
		    	 if (data != null) {
		    		 try {
		    			boolean bSuccess = data.getBooleanExtra("success", false);
		    			String giftid = data.getStringExtra("giftid");
		    			Log.i(TAG, "ok bSuccess is "+bSuccess  + ",giftid is "+giftid);
		    			if(bSuccess) {
		    				 // Claimed state and key are stored, and the caller receives success with
		    				 // the package, giftid and key.
		    				 m_isget = "1";
		    				 Intent intent = new Intent();
		    				 Intent i = getIntent();
		    				 // Writing the new key into this activity's own intent lets ShowView
		    				 // and OnClickCopy read it as the "cdkey" extra from now on.
		    				 i.putExtra("cdkey", data.getStringExtra("cdkey"));
		    				 intent.putExtra("success",true);
		    				 String apkname = i.getStringExtra("pkg");
		    				 intent.putExtra("apk",apkname);
		    				 intent.putExtra("giftid", giftid);
		    				 intent.putExtra("cdkey", i.getStringExtra("cdkey"));
		    				 setResult(RESULT_OK,intent);
		    			
		    				 // Redraws with isget forced to "1", which shows the new key and the
		    				 // claimed stamp.
		    				 ShowView(mainView,"1");
		    			}
					} catch (Exception e) {
						e.printStackTrace();
					}
		} break;
		}
	}
}
