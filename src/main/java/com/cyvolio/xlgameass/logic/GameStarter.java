/*
 * Launches an installed game by package name through one of two paths chosen in dispatchStart.
 * Without acceleration it launches directly via startCommonly. With acceleration, startInner
 * checks login and the type-2 gold-coin chance; if one is left it starts a coin animation on
 * AssMainActivity and sends the coin request in parallel, launching the game only when the
 * animation ends. startCommonly fires the launch intent and then records an analytics event, the
 * state controller's game start with the current VPN status, and a task report.
 */
package com.cyvolio.xlgameass.logic;

import android.app.Activity;
import android.content.Intent;

import com.cyvolio.xlgameass.activity.AssMainActivity;
import com.cyvolio.xlgameass.activity.BaseStationActivity;
import com.cyvolio.xlgameass.activity.CleanUpActivity;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.request.ReqGetGoldCoin;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.utils.UmengHelpUtils;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.vpn.VpnService;

public class GameStarter {
	/**
	 * Opens a different screen depending on connectivity and passes the package under the extra
	 * key "pkg".
	 */
	private static void startGame(Activity ctx,final String apkName){
		boolean wifiConnected = NetworkUtil.isWifiConnected(ctx);
		boolean mobileConnected = NetworkUtil.isMobileConnected(ctx);
		//仅g网时走基站页面，其余情况保持原有逻辑
		if (!wifiConnected && mobileConnected){
			Intent baseStation = new Intent(ctx,BaseStationActivity.class);
			baseStation.putExtra("pkg",apkName);
			ctx.startActivity(baseStation);
		}else{
			Intent clean = new Intent(ctx,CleanUpActivity.class);
			clean.putExtra("pkg",apkName);
			ctx.startActivity(clean);
		}
		
	}
	private static void startCommonly(Activity ctx, final String apkName){
		// A null launch intent means the package has no launchable activity, so nothing is started
		// and no event, state change or report is recorded.
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(apkName);
		if (intent != null) {
			ctx.startActivity(intent);
			UmengHelpUtils.onEvent("qi_dong_fenlei", apkName, null);
			// The VPN flag is read at launch time, after startActivity has been called.
			StateController.getInstance().gameStart(apkName,
					VpnService.getInstance().IsVpnConnected());
			ExtendedTaskInfo.reportGameTaskInfo(apkName, 1);
		} 
	}
	private static void startInner(Activity ctx,final String apkName){
		if (AssLogInManager.getInstance().isLogIn()) {
			// Chance counters live in GoldCoinCollector.mTypeArray; type 2 is the one checked
			// before launch here.
			if (!GoldCoinCollector.isChanceLeft(2)) {
				// if not gold num left , start the game normally
				startCommonly(ctx,apkName);
			} else {
				((AssMainActivity)ctx).startCoinAnim(
						new AssMainActivity.CoinAnimListener() {
							@Override
							public void onAniEnd() {
								startCommonly(ctx,apkName);
							}
						},
						ReqGetGoldCoin.COINNUM[2]);
				GoldCoinCollector.getGoldCoin(2,ctx,
						new GoldCoinCollector.CollectCoinListener() {

							@Override
							public void onCollectSuccess() {
								// nothing to do, the coin animation is already running
							}

							@Override
							public void onCollectFailed(int errCode,
										String errMsg) {
								// A failed collection only shows its message for 2000 ms; the
								// launch still happens when the animation ends.
								Utils.showToast(ctx, errMsg,2000);
							}
							@Override
							public void onAniEnd() {
							}
						});
				
			}
		}else{
			startCommonly(ctx,apkName);
		}
	}
	public static void dispatchStart(Activity ctx,final String apkName,boolean startAcc) {
		if (startAcc) {
			startInner(ctx,apkName);
			// Logged when startInner returns, which in the animated case is before the game has
			// actually launched.
			Log.i("LoadingActivity", "onevent jia_su stat!!");
		} else {
			startCommonly(ctx,apkName);
		}
	}

}
