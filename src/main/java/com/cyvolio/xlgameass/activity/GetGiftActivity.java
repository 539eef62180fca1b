/*
 * Runs a popup that asks the server for a gift activation key and shows it. onCreate inflates the
 * layout, checks whether the gift's game package is in the local game list and starts a signed
 * request through GetGiftInfo. The response callback parses the JSON into getGIP and posts message
 * 100 or 102 to the handler, which then runs ShowGiftResult or ShowFailView. Both of those set the
 * activity result that the caller reads. After a key arrives, the copy and view-more taps read the
 * stored response and the bGetGift flag.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivityWithDl;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.logic.GameStarter;
import com.cyvolio.xlgameass.model.GameDetail;
import com.cyvolio.xlgameass.model.GetGiftResp;
import com.cyvolio.xlgameass.model.LocalGameList;
import com.cyvolio.xlgameass.request.ReqCommon;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.MD5Utils;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Popup that requests a gift key for the "giftid" extra and shows it. It reports back through
 * setResult with "success" and "giftid", plus "apk" and "cdkey" on success.
 */
public class GetGiftActivity extends BaseActivityWithDl {
	
	private static String TAG = "GetGiftActivity";
	public Context context;
	private Timer timer;
	/**
	 * The response callback sets this on a null result, a nonzero error code or missing JSON, and
	 * resets it to 0 when the JSON parses. ShowGiftResult checks it.
	 */
	private int nState = 0;		//-1网络异常
    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;
    private List<Map<String, Object>> mData;
    private int m_uid;
    private String m_giftid;
    private String m_cdkey = "";
    /**
     * Only ShowGiftResult sets this to true. Until then OnClickViewDetail forwards the caller's
     * own isget and cdkey extras instead of m_cdkey.
     */
    private boolean bGetGift = false;
    private View Popupview;
    /**
     * Starts as an empty response so ShowFailView and OnClickCopy can call its getters even when
     * no reply was parsed.
     */
    private GetGiftResp getGIP = new GetGiftResp();
    /**
     * True when the "pkg" extra is a key of the local game list. It chooses the copy view over the
     * download button and is required before a game launch after copying.
     */
    private boolean bGameExist = false;
    private View mainView = null;
    /**
     * Messages 100 and 102 move result handling onto the thread whose looper this handler was
     * created on, whichever thread delivers the network response.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG,"msg is " + msg.what);
			switch (msg.what) {
			case 100:	// 收到后台请求
				ShowGiftResult();
				break;
			case 102:
				ShowFailView();
				break;
			}
		}
	};
	/**
	 * Returns the first child of the window's content frame, which is the root of the inflated
	 * layout. All view lookups here go through it.
	 */
	private static View getRootView(Activity context) {
        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG,"onCreate2111 :");
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_getgift);
			context = getBaseContext();
			// mainView must be set before the request starts, because ShowGiftResult and ShowDlBtn
			// look up views through it.
			mainView = getRootView(this);
			Intent i = getIntent();
			String giftid = i.getStringExtra("giftid");
			GetGiftInfo(giftid);
			String pkg = i.getStringExtra("pkg");
			Log.i(TAG,"dlbtn pkgname is "+pkg);
			Map<String, GameDetail> mapGameInfo = LocalGameList.GetLoadGameList();
			if(mapGameInfo.get(pkg) == null) {
				bGameExist = false;
			} else {
				bGameExist = true;
			}
			ShowDlBtn();
			View btn = mainView.findViewById(R.id.blankview);
			// A tap on blankview closes the activity through OnClickBlank.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClickBlank(v);
				}
			});
		} catch (Exception e) {
			// Setup failures are only printed, and the transition attributes below are still read.
			e.printStackTrace();
		}
		//获取系统默认的Activity切换过渡动画
		TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();

        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
	}
	/**
	 * Reports success false with the giftid and closes the popup. It then toasts the server's
	 * errmsg, or a generic failure text when errmsg is null or empty. finish() only schedules the
	 * close, so the toast code after it still runs.
	 */
	private void ShowFailView() {
		try {
			Intent i0 = getIntent();
			String giftid = i0.getStringExtra("giftid");
			Intent intent = new Intent();
			intent.putExtra("success",false);
			intent.putExtra("giftid", giftid);
			setResult(RESULT_OK,intent);
			finish();
			String strErr = getGIP.getErrmsg();
			if(strErr!=null && !strErr.isEmpty()) {
				SmartToast.cancelLastToast();
				ToastFactory.makeText(context,strErr, 1, 1).show();
			} else {
				SmartToast.cancelLastToast();
				ToastFactory.makeText(context,"获取信息失败", 1, 1).show();
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * An installed game shows the copy view and hides the download button; otherwise the reverse.
	 * Exactly one of the two is visible.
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
	/**
	 * Builds the signed query and starts the request. Only an errcode of "0" in the parsed JSON
	 * posts message 100. A null result, a nonzero errorCode, missing JSON or any other errcode
	 * falls through to 102.
	 */
	public void GetGiftInfo(String giftid) {
		
		ReqCommon req = new ReqCommon(false, new Bundle(),new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object result, int errorCode, String description) {
				if (result == null) {
					nState = -1;
				} else {
					if (errorCode == 0) {
						String jsonString = ((Bundle)result).getString("json");
						Gson gson = new Gson();
						if (jsonString != null) {
							getGIP = gson.fromJson(jsonString, GetGiftResp.class);
							nState = 0;
							Log.i(TAG,getGIP.toString());
							if(getGIP.getErrcode().equals("0")) {
								handler.sendEmptyMessage(100);
								return;
							}
						} else {
							nState = -1;
						}
					} else {
						nState = -1;
					}
				}
				handler.sendEmptyMessage(102);
			}
		});
		getIntent().getStringExtra("title");
		m_uid = ConfigUtil.getUid();
		// Example: uid 42 and giftid 7 give "uid=42&giftid=7". MD5Utils.getSign of that string
		// becomes S, so the URL ends with ?U=42&giftid=7&S= followed by that sign.
		String strD = "uid="+m_uid+"&giftid="+giftid;
		Log.i(TAG,"reqSign data is "+strD);
		String strMd5 = MD5Utils.getSign(strD);
		Log.i(TAG,"reqSign strMd5 is "+strMd5);
		String pathUrl = HttpSetting.URL_GET_GIFT()+"?U="+m_uid+"&giftid="+giftid+"&S="+strMd5;
		req.setUrl(pathUrl);
		req.request();
	}
	/**
	 * Swaps the loading view for the result view, shows the key as two-colour HTML text and wires
	 * the copy and view-more buttons. It then sets a success result carrying apk, giftid and
	 * cdkey. The popup stays open, and the result reaches the caller when the activity finishes.
	 */
	private void ShowGiftResult() {
		try {
			if(mainView == null) {
				Log.i(TAG,"mainView is nil why");
			} else {
				// This branch sets a failure result and returns without closing the popup or
				// swapping the loading view.
				if(nState==-1) {
					Log.i(TAG,"nState -1 network error");
					SmartToast.cancelLastToast();
					ToastFactory.makeText(context,"网络不佳，请重试", 1, 1).show();
					Intent i0 = getIntent();
					String giftid = i0.getStringExtra("giftid");
					Intent intent = new Intent();
					intent.putExtra("success",false);
					intent.putExtra("giftid", giftid);
					setResult(RESULT_OK,intent);
					return;
				}
				View resultview = mainView.findViewById(R.id.resultview);
				resultview.setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.loadview).setVisibility(View.GONE);
				String cdkey = getGIP.getCdkey();
				m_cdkey = cdkey;
				TextView txtCdkey = (TextView)mainView.findViewById(R.id.txtCdkey);
				String info = "<font color=\"#828282\">礼包激活码：</font><font color=\"#fc6313\">"+cdkey+"</font>";
				txtCdkey.setText(Html.fromHtml(info));
				Button btnCopy = (Button)mainView.findViewById(R.id.btncopykey);
				btnCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OnClickCopy(v);
					}
				});
				TextView txtViewMore = (TextView)mainView.findViewById(R.id.txtViewmore);
				txtViewMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OnClickViewDetail(v);
					}
				});
				// From here on, OnClickViewDetail passes isget "1" and this key instead of the
				// caller's extras.
				bGetGift = true;
				Intent i = getIntent();
				String giftid = i.getStringExtra("giftid");
				Intent intent = new Intent();
				intent.putExtra("success",true);
				String apkname = i.getStringExtra("pkg");
				intent.putExtra("apk",apkname);
				intent.putExtra("giftid", giftid);
				intent.putExtra("cdkey", cdkey);
				setResult(RESULT_OK,intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Closing keeps whichever result was last set, so a claimed key still reaches the caller.
	 */
	private void OnClickBlank(View v) {
		Log.i(TAG, "onClickblank");
		finish();
		Log.i(TAG, "onClickblank end");
	}
	/**
	 * Copies the key from the parsed response. If a package name was passed, the checkbox is
	 * ticked and the game is installed, it also starts that game through GameStarter.
	 */
	private void OnClickCopy(View v) {
		String cdKey = getGIP.getCdkey();
		ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(cdKey);
		SmartToast.cancelLastToast();
		ToastFactory.makeText(context,"已复制", 1, 1).show();
		String apkname = getIntent().getStringExtra("pkg");
		if(apkname==null || apkname.isEmpty()) {
			Log.i(TAG,"OnClickCopy pkgname is null or empty");
			return ;
		}
		Log.i(TAG,"OnClickCopy pkgname is "+apkname);
		CheckBox loadView = (CheckBox) mainView.findViewById(R.id.checkBox1);
		if(loadView.isChecked() && (bGameExist)) {
			GameStarter.dispatchStart(this,apkname,false);
		}
	
	}

	/**
	 * Forwards every gift extra to GiftDetailActivity with needrefresh true, under request code 1.
	 */
	private void OnClickViewDetail(View v) {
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
		String apkname = i.getStringExtra("pkg");
		if(bGetGift) {
			isget = "1";
			cdkey = m_cdkey;
		}
		
		Intent intent = new Intent(this, GiftDetailActivity.class);
		intent.putExtra("needrefresh", true);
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
		intent.putExtra("pkg", apkname);
		Log.i(TAG, "OnClickViewDetail pkgname is "+apkname);
		startActivityForResult(intent,1);
	}
}
