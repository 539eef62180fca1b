/*
 * Samples device state once a second on a background WorkThread and hands each snapshot, as an
 * AccInfo, to the attached InfoListener through a Handler. start() launches the thread and
 * registers SignalListener with the telephony service, and stop() ends the thread and unregisters
 * it. On each tick, collectInformation() reads memory and picks the Wi-Fi strength or the mobile
 * strength cached by SignalListener. It then gets the foreground package from checkTopApk() and
 * asks VpnService whether that package supports acceleration.
 */
package com.cyvolio.xlgameass.logic.accvalue;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.MemUtil;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.utils.SignalStrengthUtil;
import com.cyvolio.xlgameass.vpn.VpnService;

import java.util.List;

public class InfoCollector {
	private static final String TAG = "AccValueMonitor";
	/**
	 * The worker sleeps before each sample, so the first snapshot arrives about one second after
	 * start().
	 */
	private static final int COLLECT_INTERVAL = 1000; //数据收集时间间隔(ms)
	
	public static class AccInfo {
		public int memPercentage; //可用内存百分比
		public long memAva; //可用内存绝对值
		public int signal; //信号强度
		public String topApk; //当前处于最顶的应用
		/**
		 * Set by checkTopApk; false whenever the running-task list comes back empty.
		 */
		boolean topChanged;//应用是否切换
		boolean supportAcc;//是否支持加速
	}
	public static interface InfoListener {
		void onInfoChanged(AccInfo info);
	}
	private Context mContext;
	private InfoListener mListener;
	private WorkThread mThread;
	private String mLastTop = "";//上次最top应用的名字
	private TelephonyManager mTelephonyManager;
	/**
	 * Written by SignalListener on each signal-strength callback and read by the worker thread; it
	 * stays 0 until the first callback arrives.
	 */
	private int mMobileStrength;//移动数据强度
	private Handler mHandler;
	private SignalListener mSignalListener = new SignalListener();
	public InfoCollector(Context ctx) {
		mContext = ctx;
		// A Handler built with no Looper argument binds to the constructing thread's Looper, so
		// construct on a thread that has one; listener callbacks then run there.
		mHandler = new Handler();
	}
	
	public void start() {
		Log.i(TAG, "information collecting thread started from thread " + Thread.currentThread().getId());
		// Repeat calls reuse the running worker. stop() clears mThread, so a later start()
		// launches a new thread.
		if (null == mThread) {
			mThread = new WorkThread();
			mThread.start();
		}
		if(mTelephonyManager==null){
			mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Registered once per start/stop cycle, because stop() nulls the manager so the next
			// start() registers again.
			mTelephonyManager.listen(mSignalListener,
							PhoneStateListener.LISTEN_SIGNAL_STRENGTH |
							PhoneStateListener.LISTEN_CALL_STATE |
							PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
							);
		}
	}
	
	public void stop() {
		Log.i(TAG, "stop information collecting thread ...");
		// stopIt() blocks the caller while the worker finishes its current sleep and sample.
		if (null != mThread) {
			mThread.stopIt();
			mThread = null;
		}
		if(mTelephonyManager!=null){
			mTelephonyManager.listen(mSignalListener,
					PhoneStateListener.LISTEN_NONE
					);
			mTelephonyManager = null;
		}
	}
	
	private void collectInformation() {
		final AccInfo info = new AccInfo();
		//1)内存
		info.memPercentage = MemUtil.getAvaMemPercentage(mContext);
		info.memAva = MemUtil.getAvailMemory(mContext);
		//2)信号强度
		boolean isWifi = NetworkUtil.isWifiConnected(mContext);
		boolean isMobileData = NetworkUtil.isMobileConnected(mContext);
		if (isWifi) {
			info.signal = NetworkUtil.getWifiStrength(mContext);
		} else if(isMobileData){
			info.signal = mMobileStrength;
		}else {
			info.signal = 0;
		}
		//3)top activity
		checkTopApk(info);
		//4)是否支持加速
		if (!TextUtils.isEmpty(info.topApk)) {
			info.supportAcc = VpnService.getInstance().isSupportAcc(info.topApk);
		}
		
		// Built on the worker thread but delivered on the Handler's thread, and mListener is read
		// at delivery time rather than at posting.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != mListener) {
					mListener.onInfoChanged(info);					
				}
			}
		});
	}
	
	public void attachListener(InfoListener l) {
		mListener = l;
	}
		
	private class WorkThread extends Thread {
		private boolean mStop = false;
		
		@Override
		public void run() {
			super.run();
			
			Log.i(TAG, "information collecting thread enter ...");
			
			while (!mStop) {
				//时间间隔
				try {
					Thread.sleep(COLLECT_INTERVAL);
				} catch (Exception e) {
					// An interrupt only shortens the wait; the loop still samples, then rechecks
					// mStop.
					e.printStackTrace();
				}
				collectInformation();
			}
			
			Log.i(TAG, "information collecting thread quit .");
		}
		
		public void stopIt() {
			mStop = true;
			try {
				// If the thread outlives the 2000 ms wait, stopIt returns anyway and the thread
				// exits after its current iteration.
				super.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查top应用
	 * @param info
	 */
	private void checkTopApk(AccInfo info) {
		if(info==null)throw new IllegalArgumentException("checkTopApk info is null!");
		// get top activity
		String activityName = "";
		boolean bTopChanged = false;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		// Asks for at most one task, the most recent, and compares its package with mLastTop:
		// ticks seeing "a", "b", "b" after "" give topChanged true, true, false.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1); 
		if(!taskInfo.isEmpty()){
			ActivityManager.RunningTaskInfo rti = taskInfo.get(0);
			ComponentName topActivity = rti.topActivity;
			activityName = topActivity.getPackageName();
			if(activityName==null)activityName = "";
			bTopChanged = !mLastTop.equals(activityName);            
		}
		// Updated even when no task comes back, so an empty result resets it to "" and the next
		// package found counts as a change.
		mLastTop = activityName;
		info.topChanged = bTopChanged;
		info.topApk = activityName;
	}
	
	
	private class SignalListener extends PhoneStateListener {

		
		@Override
		public void onCallForwardingIndicatorChanged(boolean cfi) {
			super.onCallForwardingIndicatorChanged(cfi);
		}

		
		@SuppressLint("NewApi")
		@Override
		public void onCellInfoChanged(List<CellInfo> cellInfo) {
			super.onCellInfoChanged(cellInfo);
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
		}

		@Override
		public void onDataActivity(int direction) {
			super.onDataActivity(direction);
		}

		@Override
		public void onDataConnectionStateChanged(int state) {
			super.onDataConnectionStateChanged(state);
		}

		@Override
		public void onMessageWaitingIndicatorChanged(boolean mwi) {
			super.onMessageWaitingIndicatorChanged(mwi);
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			super.onServiceStateChanged(serviceState);
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			mMobileStrength = SignalStrengthUtil.getPowerLevel(signalStrength);
			Log.i(TAG, "StrengthsChanged " + mMobileStrength);
		}

		
	}
}
