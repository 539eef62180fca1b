/*
 * Shows the user's gold coin and Q coin counts, with buttons to log in, open the personal center
 * and exchange gold coins for Q coins. The counts and exchange terms are static fields, so every
 * instance shares them. queryCoin fills them from ReqQueryCoin, and updateUI repaints.
 * mLogInStateListener is attached while the view exists. On login it collects coins through
 * GoldCoinCollector and then queries again. Exchanging validates a QQ number in a dialog and sends
 * a signed GET on a worker thread. The result reaches mHandler, which shows a toast and queries
 * again on success.
 */
package com.cyvolio.xlgameass.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.main.MainAbstractFragment;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.logic.GoldCoinCollector;
import com.cyvolio.xlgameass.model.ExchangeQcoinResponse;
import com.cyvolio.xlgameass.model.QueryCoinInfoResponse;
import com.cyvolio.xlgameass.request.ReqQueryCoin;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.AlertDialogUtil;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.MD5Utils;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GoldCoinFragment extends MainAbstractFragment {

	private static String TAG = "GoldCoinFragment";

	private static Map<String, Object> mData;
	 
	/**
	 * Static and shared by all instances. mPer is the number of gold coins per Q coin and mMax the
	 * most gold coins one exchange uses, as the dialog's texts show. Both are filled by queryCoin.
	 */
	private static int mGoldCoinNum = 0;
	private static int mQCoinNum = 0;
	private static String m_qqNo = null;
	private static int mPer = 0;
	private static int mMax = 0;
	
	/**
	 * Passed to Utils.showToast for exchange results.
	 */
	private final static int toastDuration = 2000;
	
	private View mRoof;
	private View mLoginBtn;
	private View mExchangeBtn;
	private View mPersonalCenterBtn;
	private View mLoginTips;
	
	private TextView mGoldCoinNumView;
	private TextView mQqCoinNumView;

	View mView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mData = getData();
	}

	@SuppressLint("ValidFragment")
	public static GoldCoinFragment newInstance(String title) {
		Log.i(TAG,"newInstance");
		
		GoldCoinFragment fragment = new GoldCoinFragment();
		
		return fragment;
	}

	public void showExchangeDialog() {
		AlertDialog.Builder exchangeDia = new AlertDialog.Builder(getActivity());
		int goldCoinToBeExchange;

		final View viewDia = LayoutInflater.from(getActivity()).inflate(R.layout.exchange, null);

		final TextView txtCheckResult = (TextView) viewDia.findViewById(R.id.txtCheckResult);

		final EditText qqNo = (EditText) viewDia.findViewById(R.id.qqNoEdit);

		// With mPer = 100 and 250 gold coins the amount becomes 250 - 250 % 100 = 200, worth 2 Q
		// coins. Above mMax the cap is used as is, without rounding. The divisions by mPer need it
		// to be nonzero, and it is 0 until a coin query succeeds.
		if (mGoldCoinNum > mMax) {
			goldCoinToBeExchange = mMax;
		} else if (mGoldCoinNum <= 0) {
			goldCoinToBeExchange = 0;
		} else {
			goldCoinToBeExchange = mGoldCoinNum - mGoldCoinNum % mPer;
		}
		String s = "使用"+ goldCoinToBeExchange + "个金币兑换" + goldCoinToBeExchange/mPer + "个Q币";
		String s1 = "每次最多可兑换" + mMax/mPer + "个Q币";
		
		exchangeDia.setView(viewDia);
		// Allows the dialog to quit again before dismissing it.
		exchangeDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				AlertDialogUtil.enableQuit(dialog, true);
				dialog.dismiss();	
			}
		});
		// Accepts text that parses as a long and has 5 to 11 characters. "12345" passes, while
		// "1234" or "12a45" fails. A leading sign parses and counts toward the length. On failure
		// the error text appears and false is passed to AlertDialogUtil.enableQuit.
		exchangeDia.setPositiveButton("立即兑换", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String qqTxt = qqNo.getText().toString();
				boolean isNum = false;
				try {
					Long.parseLong(qqTxt); 
					isNum = true;
				} catch (NumberFormatException e) {
				}
				
				int txtCount = qqTxt.length();
				if ((txtCount < 5) || (txtCount > 11) || !isNum) {
					txtCheckResult.setVisibility(View.VISIBLE);
					AlertDialogUtil.enableQuit(dialog, false);
				} else {
					txtCheckResult.setVisibility(View.GONE);
					// Stores the number in m_qqNo, which the worker thread in exchangeQQCoin
					// reads.
					showClickMessage(viewDia, qqNo.getText().toString());
					AlertDialogUtil.enableQuit(dialog, true);
				}
			}
		});
		
		exchangeDia.create().show();
	}

	private void setQQNo(String qqNo) {
		m_qqNo = qqNo;

	}

	private void showClickMessage(View view, String qqNo) {
		setQQNo(qqNo);
		exchangeQQCoin();
	}

	public void login() {
		// getActivity is null when the fragment is not attached, so the Intent is only built when
		// it is added.
		if (isAdded()) {
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			this.startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * Carries the result to mHandler, which belongs to the thread that built the fragment, so the
	 * toast and view changes happen there rather than on the worker.
	 */
	private void sendExchangeRspMessage(String errcode, String errmsg)
	{
		Message msg = new Message();
		Bundle bd = new Bundle();
		 
		bd.putString("errcode", errcode);
		bd.putString("errmsg", errmsg);

		msg.setData(bd);
		 
		mHandler.sendMessage(msg);
	}

	/**
	 * Network I/O runs on its own thread. The query string holds U (uid), Q (QQ number) and P
	 * (peer id), and MD5Utils.getSign signs exactly that string, appended as S. Changing the order
	 * or contents of the body changes the signature. A non-200 status and any exception each
	 * report "-1" with a message. A 200 with a null body sends nothing.
	 */
	private void exchangeQQCoin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					
					String body = "U=" + ConfigUtil.getUid() + "&Q="
							+ m_qqNo + "&P=" + MemberUtil.getPeerId();
					
					String md5 = MD5Utils.getSign(body);
					String req = HttpSetting.URL_EXCHANGE_COIN() + "?" + body + "&S=" + md5;
					HttpGet request = new HttpGet(req);
					HttpResponse response = httpClient.execute(request);
					
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String jsonResponse = EntityUtils.toString(response
								.getEntity());
						if (jsonResponse != null) {
							Log.i(TAG, "exchange qqCoin " + req + " return: " + jsonResponse);
							
							Gson gson = new Gson();
							
							ExchangeQcoinResponse exchangeResponse = gson.fromJson(jsonResponse, ExchangeQcoinResponse.class);
							
							Log.i(TAG,
									"errcode = " + exchangeResponse.getErrcode()	+ ", errmsg = " + exchangeResponse.getErrmsg());
							
							sendExchangeRspMessage(exchangeResponse.getErrcode(), exchangeResponse.getErrmsg());
						}
					} else {
						Log.i(TAG, "exchange qqCoin " + req + " responseCode: " + response.getStatusLine().getStatusCode());
						sendExchangeRspMessage("-1", "兑换失败，请重试");
					}
					
					// Only reached when no exception is thrown.
					httpClient.getConnectionManager().shutdown();
				} catch (Exception ex) {
					Log.i(TAG, "Exception: " + Log.getStackTraceString(ex));
					sendExchangeRspMessage("-1", "兑换失败，请检查网络设置");
					ex.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		
		mView = inflater.inflate(R.layout.fragment_goldcoin, null);

		mGoldCoinNumView = (TextView) mView.findViewById(R.id.textView2);
		mQqCoinNumView = (TextView) mView.findViewById(R.id.textView4);

		mLoginBtn = mView.findViewById(R.id.buttonLogin);
		mExchangeBtn = mView.findViewById(R.id.buttonExchange);
		mLoginTips = mView.findViewById(R.id.loginTips);
		mRoof = mView.findViewById(R.id.roof);
		
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		mExchangeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showExchangeDialog();
			}
		});

		mPersonalCenterBtn = mView.findViewById(R.id.button_personal_center);
		mPersonalCenterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		
		// Queries only when logged in. updateUI first paints the current static counts, which may
		// be from an earlier instance.
		if (AssLogInManager.getInstance().isLogIn()) {
			queryCoin();
		}
		
		updateUI();
		// Keeps exchange disabled after updateUI until a query result enables it again through
		// updateExchangeBtn.
		mExchangeBtn.setEnabled(false);
		
		// Paired with the detach in onDestroyView, because the callbacks touch this view's fields.
		AssLogInManager.getInstance().attachListener(mLogInStateListener);
		
		return mView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		AssLogInManager.getInstance().detachListener(mLogInStateListener);
	}

	private Map<String, Object> getData() {
		// data
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goldCoinNum", "0个");
		map.put("qqCoinNum", "0" + "个");
		return map;
	}
	
	/**
	 * On login the button is disabled, coins are collected with type 1, and coins are queried
	 * again whether collection succeeds or fails, so the counts refresh either way.
	 */
	private AssLogInManager.LogInStateListener mLogInStateListener = new AssLogInManager.LogInStateListener() {
	@Override
			public void onLogOut() {
				updateUI();
			}

			@Override
			public void onLogIn() {
				updateUI();
				
				mExchangeBtn.setEnabled(false);
				GoldCoinCollector.getGoldCoin(1, getActivity(), new GoldCoinCollector.CollectCoinListener() {

					@Override
					public void onCollectSuccess() {
						queryCoin();
					}

					@Override
					public void onCollectFailed(int errCode, String errMsg) {
						queryCoin();
					}
					
					@Override
					public void onAniEnd() {
					}
				});

			}
		};

	//查询用户的金币、Q币数量
	private void queryCoin() {

		// Reads the "goldCoin", "qCoin", "per" and "max" keys from the result bundle. A null
		// result or nonzero errorCode leaves every value unchanged.
		if (AssLogInManager.getInstance().isLogIn()) {
	    	ReqQueryCoin req = new ReqQueryCoin(false, new Bundle(), new RequestBase.OnRequestResponse() {
				
				@Override
				public void onResponse(Object result, int errorCode, String description) {
					if (result == null)
						return;
	            	
					if (errorCode == 0) {
						Bundle bd = (Bundle) result;
						mGoldCoinNum = bd.getInt("goldCoin");
						mQCoinNum = bd.getInt("qCoin");
						
						mPer = bd.getInt("per");
						mMax = bd.getInt("max");
						updateUI();
					}
				}
			});
			
			req.request();
	    }
	}
	
	/**
	 * Errcode "0" means success. The tips are hidden and the button disabled, and queryCoin's
	 * updateUI enables it again if Q coins remain.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			String errcode = bd.getString("errcode");
			String errmsg = bd.getString("errmsg");
			
			Utils.showToast(getActivity(), errmsg, toastDuration);
			if (errcode.equals("0")) {
				mLoginTips.setVisibility(View.GONE);
				mExchangeBtn.setEnabled(false);
				queryCoin();
			}
		}
	};
	
	// 查询金币、Q币信息
	private void queryCoinInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					
					String req = HttpSetting.URL_QUERY_COIN_INFO();
					HttpGet request = new HttpGet(req);
					HttpResponse response = httpClient.execute(request);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String jsonResponse = EntityUtils.toString(response .getEntity());
						if (jsonResponse != null) {
							Log.i(TAG,"query_coin_info " + req + " return: " + jsonResponse);
							Gson gson = new Gson();
							QueryCoinInfoResponse coinInfoResponse = gson.fromJson(jsonResponse, QueryCoinInfoResponse.class);
							Log.i(TAG, "query_coin_info errcode = " + coinInfoResponse.getErrcode());
							// Only errcode "0" posts the counts; other codes are only logged.
							if (coinInfoResponse.getErrcode().equals("0"))
							{
								Message msg = new Message();
								Bundle bd = new Bundle();
								bd.putInt("goldCoin", coinInfoResponse.getGoldCoin());
								bd.putInt("qCoin", coinInfoResponse.getQcoin());
								msg.setData(bd);
								mQueryCoinHandler.sendMessage(msg);
							}
						}
					} else {
						Log.i(TAG, "query_coin_info " + req + " responseCode: " + response.getStatusLine().getStatusCode());
					}
					
					httpClient.getConnectionManager().shutdown();
				} catch (Exception ex) {
					Log.i(TAG, "Exception: " + Log.getStackTraceString(ex));
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Sets the counts and enables exchange when qCoin ≥ 1, the same rule as updateExchangeBtn's >
	 * 0. It does not touch mPer or mMax.
	 */
	private Handler mQueryCoinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "mQueryCoinHandler, query_coin_info");
			Bundle bd = msg.getData();
			mGoldCoinNum = bd.getInt("goldCoin");
			mQCoinNum = bd.getInt("qCoin");
			mGoldCoinNumView.setText("" + mGoldCoinNum);
			mQqCoinNumView.setText("" + mQCoinNum);
			if (bd.getInt("qCoin") >= 1)
			{
				mExchangeBtn.setEnabled(true);
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs login_result. After login the UI refresh comes from mLogInStateListener
		// calling updateUI.
		if (data != null) {
			String result = data.getStringExtra("login_result");
			Log.i(TAG, "login_result = " + result);
			if ("success".equals(result)) {
				Log.i(TAG, "hello");
			}
		}
	}

	@Override
	public void onLeavePage() {

	}
	
	@Override
	public void onIntoPage() {
		// Refreshes the counts each time this page is entered.
		queryCoin();
	}
	
	public void updateUI() {
		// Skipped when not attached, since the views and getActivity may not be usable then.
		if (isAdded()) {
			updateLogInState();
			updateExchangeBtn();
		}
		
	}
	
	private void updateExchangeBtn() {
		
		if (mQCoinNum > 0) {
			mExchangeBtn.setEnabled(true);
		} else {
			mExchangeBtn.setEnabled(false);
		}
	}
	
	/**
	 * On logout the static counts are reset to 0, so both texts below show zero instead of the
	 * last user's values.
	 */
	private void updateLogInState() {
		boolean isLogIn = AssLogInManager.getInstance().isLogIn();
		if (!isLogIn)
		{
			mLoginBtn.setVisibility(View.VISIBLE);
			mExchangeBtn.setVisibility(View.GONE);
			mLoginTips.setVisibility(View.VISIBLE);
			mGoldCoinNum = 0;
			mQCoinNum = 0;
		}
		else
		{
			mLoginBtn.setVisibility(View.GONE);
			mExchangeBtn.setVisibility(View.VISIBLE);
			mLoginTips.setVisibility(View.INVISIBLE);
		}
		
		mGoldCoinNumView.setText("" + mGoldCoinNum);
		mQqCoinNumView.setText("" + mQCoinNum);
	}
}
