/*
 * Requests gold-coin awards of numbered types from a server and tracks each type's remaining
 * chances in the static mTypeArray. getGoldCoin first checks connectivity, then lets
 * RemoteStrategyRroxy refuse the request locally. Otherwise it builds a Bundle (uid, peer id,
 * type, optional package, device info) and sends a ReqGetGoldCoin, whose response callback
 * notifies the listener and adjusts the counters. isChanceLeft reads those counters. The array
 * starts as all zeros, so every type reports no chance until other code stores a positive count.
 */
package com.cyvolio.xlgameass.logic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.remote.RemoteStrategyRroxy;
import com.cyvolio.xlgameass.request.ReqGetGoldCoin;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.NetworkUtil;

public class GoldCoinCollector {
	private static String TAG = "GoldCoinCollector";
	/**
	 * Indexed by type id 1 to 8; slot 0 is never read. Counts go down on success and are set to 0
	 * on a server-reported failure.
	 */
	public static int[] mTypeArray = new int[9];

	public interface CollectCoinListener {
		void onCollectSuccess(); // 网络连接成功，领取成功，开始收集金币的动画

		void onCollectFailed(int errCode, String errMsg); // 联网失败或者网络连接失败，收集金币失败
		
		void onAniEnd();
	}

	public static void getGoldCoin(int typeId, final Context ctx, final CollectCoinListener l) {
		// Passing an empty package means no "G" key is added to the request.
		getGoldCoin(typeId, ctx, l, "");
	}
	
	public static void getGoldCoin(int typeId, final Context ctx, final CollectCoinListener l, String strPkg) {
		Log.i(TAG, "getGoldCoin");
		boolean network = NetworkUtil.isNetworkConnected(ctx);
		// When offline the listener gets code -2 at once, no request is sent and no counter
		// changes.
		if (!network) {
			int errcode = -2;
			String errmsg = "网络连接失败，请检查网络设置";
			l.onCollectFailed(errcode, errmsg);
		} else {
			final int type = typeId;
			Bundle bundle = new Bundle();
			bundle.putInt("U", ConfigUtil.getUid());
			bundle.putString("P", MemberUtil.getPeerId());
			bundle.putInt("T", typeId);
			if (strPkg != null && !strPkg.isEmpty()) {
				bundle.putString("G", strPkg);
			}
			// A non-empty string from returnGoldReq blocks the request; that string becomes the
			// failure message, with code -3.
			String  res = RemoteStrategyRroxy.getInstance().returnGoldReq(AssApplication.getInstance());
			if (!TextUtils.isEmpty(res)) {
				  int errcode = -3;
				  String errmsg = res;
				  l.onCollectFailed(errcode, errmsg);
			} else  {
				String devInfo = RemoteStrategyRroxy.getInstance().getDeviceInfoParams(AssApplication.getInstance());
				if (!TextUtils.isEmpty(devInfo)) {
					bundle.putString("DEV", devInfo);
				}
				RequestBase.OnRequestResponse requestResponse = new RequestBase.OnRequestResponse() {
					@Override
					public void onResponse(Object result, int errorCode, String description) {
						// The defaults describe a timeout: a null result bundle yields code -1
						// with the timeout message and leaves the counters untouched.
						int errCode = -1;
						String errMsg = "网络超时";
						boolean isSuccess = false;
						Boolean timeOutFlag = false;
						Bundle bundle = (Bundle) result;
						if (bundle == null) {
							timeOutFlag = true;
						} else {
							errCode = bundle.getInt("errCode");
							errMsg = bundle.getString("errmsg");
							timeOutFlag = false;
							// Only errCode 0 counts as success; any other server code is a
							// failure.
							if (errCode == 0) {
								isSuccess = true;
							} else {
								isSuccess = false;
							}
						}
						if (isSuccess) {
							if (l != null) {
								l.onCollectSuccess();
							}
							// count down today's remaining chances
							saveRecordToday(type);
						} else {
							// A failure the server reported (non-null result) sets that type's
							// chances to 0, so later isChanceLeft calls return false. A timeout
							// keeps the count so a retry stays possible. Only types 1 to 7 are
							// zeroed here.
							if (!timeOutFlag) {
								if(type>=1 && type<8) {
									GoldCoinCollector.mTypeArray[type] = 0;
								}
							}
							if (l != null) {
								l.onCollectFailed(errCode, errMsg);
							}
						}
					}
				};
				ReqGetGoldCoin req = new ReqGetGoldCoin(false, bundle, requestResponse);
				req.request();
			}
		}
	}

	/**
	 * Fixed award size per type; for example, type 2 returns 0.5. Types 3 to 8 and any unknown id
	 * return 1.0.
	 */
	public static double getCoinCount(int type) {
		switch (type) {
		case 1:
			return 5.0;
		case 2:
			return 0.5;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return 1.0;
		default:
			break;
		}
		return 1.0;
	}

	/**
	 * For example, a count of 3 becomes 2; ids outside 1 to 8 are ignored.
	 */
	private static void saveRecordToday(int type) {
		if(type>=1 && type<9) {
			mTypeArray[type] --;
			Log.i(TAG, "saveRecordToday, type="+type+", left="+mTypeArray[type]);
		}
	}

	/**
	 * Acts only while type 8 has chances left; otherwise it returns without calling l. Otherwise
	 * it forwards success and failure from a type-8 request that carries the package name.
	 */
	public static void CommitDLGameFinish(Context ctx, String pkg, final CollectCoinListener l) {
		if(isChanceLeft(8)) {
			Log.i(TAG, "now get dlgame coin ");
			getGoldCoin(8, 
					ctx, 
					new CollectCoinListener() {
						
						@Override
						public void onCollectSuccess() {
							l.onCollectSuccess();
							Log.i(TAG, "now onCollectSuccess");
						}
						
						@Override
						public void onCollectFailed(int errCode, String errMsg) {
							Log.i(TAG, "now onCollectFailed, msg is "+errMsg);
							l.onCollectFailed(errCode, errMsg);
						}
						
					
						@Override
						public void onAniEnd() {
							
						}
					}, pkg); 
			
		}
	}

	/**
	 * Ids outside 1 to 8 (for example 0 or 9) return false, as does any count of 0 or below.
	 */
	public static boolean isChanceLeft(int typeId) {
		boolean ret = false;
		if(typeId>=1 && typeId<9) {
				Log.i(TAG, TAG+"type="+typeId+", left="+mTypeArray[typeId]);
				if(mTypeArray[typeId] > 0) {
					ret = true;
				} else {
					ret = false;
				}
		} 
		Log.i(TAG, "isChanceLeft ret = "+ret);
		return ret;
	}
}
