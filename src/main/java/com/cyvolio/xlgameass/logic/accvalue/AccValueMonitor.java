/*
 * Singleton that gathers device readings and the foreground app and pushes them into an AccBlink
 * and a FloatingWindowService. InfoCollector calls onInfoChanged with memory, signal and top
 * package; that updates mBlink, looks the package up in LocalGameList and VpnService, refreshes
 * the floating window, and on a package change asks VpnService to listen for that game's delay.
 * Latency arrives separately through a GameDelayListener and VPN status through a
 * ReadyVpnStateListener, both created once, attached in start and detached in stop. Window updates
 * are skipped until setFloatingService has supplied a service.
 */
package com.cyvolio.xlgameass.logic.accvalue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.activity.AssMainActivity;
import com.cyvolio.xlgameass.floating.FloatingListener;
import com.cyvolio.xlgameass.floating.FloatingWindowService;
import com.cyvolio.xlgameass.model.GameDetail;
import com.cyvolio.xlgameass.model.LocalGameList;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.vpn.GameDelayListener;
import com.cyvolio.xlgameass.vpn.ReadyVpnStateListener;
import com.cyvolio.xlgameass.vpn.VpnService;

import java.util.List;
import java.util.Map;

public class AccValueMonitor implements InfoCollector.InfoListener{
	private static final String TAG="AccValueMonitor";
	
	
	/**
	 * Receives mBlink after each collector update; only one listener is held, and attachListener
	 * replaces it.
	 */
	public interface AccValueMonitorListener{
		public void onAccValueChanged(AccBlink blink);
	}
	
	private static AccValueMonitor mInstance;
	
	private InfoCollector mCollector;
	private AccValueMonitorListener mListener;
	
	/**
	 * Written by both the collector callback and the delay listener; the same object is handed to
	 * mListener every time.
	 */
	private AccBlink mBlink = new AccBlink();
	private int mMobileStrength = 0;

	private Context mContext;
	/**
	 * Last foreground package seen by checkTopApp, compared on the next poll to detect a switch.
	 */
	private String curTopPackage = "";
	private FloatingWindowService mService;
	private ReadyVpnStateListener mVpnStateListener; 
    private VpnService.VpnConnectionStatus mCurVpnStatus =VpnService.VpnConnectionStatus.VPN_STATUS_UNKNOWN;
    private GameDelayListener mLatencyListener;
	
	private AccValueMonitor(){
		mContext = AssApplication.getInstance();
	}
	
	public static AccValueMonitor getInstance(){
		if(mInstance == null){
			mInstance = new AccValueMonitor();
		}
		return mInstance;
	}
	
	public void start(){
		Log.i(TAG,"AccValueMonitorstart~~");

		// The collector is created only once, but it is started, and the VPN listeners are
		// registered, on every start.
		if(mCollector == null){
			// The application context is kept by the collector, so no Activity is held through it.
			mCollector = new InfoCollector(mContext.getApplicationContext());
			mCollector.attachListener(this);
		}
		mCollector.start();
		// getLatencyListener and getVpnStateListener return cached objects, so stop detaches
		// exactly what start attached.
		VpnService.getInstance().attachDelayListener(getLatencyListener());
		
		VpnService.getInstance().addProgressListener(getVpnStateListener());
	}
	
	public void stop(){
		Log.i(TAG,"AccValueMonitorstop~~");
		if(mCollector != null){
			mCollector.stop();		
		} 
		VpnService.getInstance().dettachDelayListener(getLatencyListener());
		
		VpnService.getInstance().removeProgressListener(getVpnStateListener());
	}

	public void attachListener(AccValueMonitorListener l){
		mListener = l;
	}
	
	// 延迟回调 int latency 的 参数  int  参考AccBlink
	private GameDelayListener getLatencyListener(){
		// Built once and cached so that attach and detach refer to the same object.
		if(mLatencyListener==null){
			mLatencyListener=new GameDelayListener(){

				@Override
				public void onAccEffect(int beforeDeLay, int afterDelay) {
					
				}

				@Override
				public void onGameDelayChanged(int beforeDeLay, int afterDelay) {
					Log.i(TAG, "onGameDelayChanged "+ beforeDeLay +" / "+ afterDelay);
				}

				@Override
				public void onTotalDelayChanged(int DeLay) {
					Log.i(TAG, "onTotalDelayChanged "+ DeLay);
					// A delay of 250 stays 250, a negative one becomes 0, and anything above 300
					// is replaced by a value from 290 to 309.
					int standard = AccBlink.latencyTransform(DeLay);
					mBlink.setLatency(standard);
					if(mService != null){
						mService.setLatency(0, standard);
					}						
				}
				
			};
		}
		return mLatencyListener;		
	}

	/**
	 * Does the same window and delay-listen updates as onInfoChanged, but reads the top package
	 * itself from the first running task and detects a switch against curTopPackage; returns the
	 * matching GameDetail or null.
	 */
	private GameDetail checkTopApp(){
		long startTick = System.currentTimeMillis();
		Map<String,GameDetail> gameList = LocalGameList.GetLoadGameList();
		GameDetail gd = null;
		boolean supportAcc = false;
		boolean isGame = false;
		String packageName = "";
		String gameName = "";
		Context ctx = mContext;
		boolean change = false;
		String report = "";
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		// An empty task list leaves packageName empty, so supportAcc and change both stay false.
		if (!taskInfo.isEmpty()) {
			ActivityManager.RunningTaskInfo rti = taskInfo.get(0);
			ComponentName topActivity = rti.topActivity;
			packageName = topActivity.getPackageName();
			if(packageName == null) packageName="";
			gd = gameList.get(packageName);
			if(gd!=null){
				isGame = true;
				gameName = gd.getName();
			}
			
			if(curTopPackage.equals(packageName)==false){
				change = true;				
			}
		}
		if(TextUtils.isEmpty(packageName) == true){
			supportAcc = false;
		} else {
			supportAcc = VpnService.getInstance().isSupportAcc(packageName);
		}
		if(mService != null) {
			boolean v = false;
			if(isGame){
				v = true;
			} else {
				// A non-game hides the strategy panel and the window; a listed game makes the
				// window visible.
				mService.setStrategyVisibility(false);
			}
			mService.setVisibility(v);
			mService.setSupportAcc(supportAcc);
			mService.setTopApk(packageName);
			mService.setTopName(gameName);
			// getScore recomputes score and evaluation from the current readings on each call.
			mService.setScore(mBlink.getScore());
			// On a switch the dialog is closed, and for a listed game the strategy list is
			// requested again.
			if(change){
				mService.setDialogVisibility(false);
				if(isGame == true){
					mService.requestStrategyListOnly();
				}								
			}
		}
		// Delay listening is requested once per switch and only for packages VpnService supports.
		if(change == true && supportAcc == true){
			//尝试SetGameDelayListen
			VpnService.getInstance().SetGameDelayListen(packageName);
		}
		// Stored even when empty, so the next poll compares against it.
		curTopPackage = packageName;
		
		long execTime = System.currentTimeMillis()  - startTick;
		Log.i(TAG, "checkTopApp top=" + packageName 
			+ " isGame=" + isGame
			+ " status=" + this.mCurVpnStatus
			+ " change=" + change
			+ " support=" + supportAcc
			+ " execTime=" + execTime);
		Log.i(TAG,report);
		return gd;
	}

	/**
	 * A null service throws here because setListener is called on it. Its onAcc opens
	 * AssMainActivity with the package in the startApk extra, and FLAG_ACTIVITY_NEW_TASK is
	 * required when starting an activity from a non-Activity context.
	 */
	public void setFloatingService(FloatingWindowService service){
		mService = service;
		
		mService.setListener(new FloatingListener(){
			@Override
			public void onAcc(String apk){
				Log.i(TAG, " startApk=" + apk);
				Intent intent = new Intent(mContext, AssMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("startApk", apk);
				mContext.startActivity(intent);
			}
		});
	}
    /**每次进度返回VPN 状态变化
     */
    private ReadyVpnStateListener getVpnStateListener() {
        if(mVpnStateListener==null){
            mVpnStateListener = new ReadyVpnStateListener() {
                @Override
                public void onProgress(int progress, VpnService.VpnConnectionStatus vpnStatus,
                                       int timeInterval) {
                    Log.i(TAG, "vpnStatue "+  String.valueOf(mCurVpnStatus)+" => "+vpnStatus);
                    mCurVpnStatus = vpnStatus;
                    if (mService!=null){
                        // The window is marked completed only in the CONNECTED state; any other
                        // status, including unknown, clears it.
                        boolean completed = mCurVpnStatus == VpnService.VpnConnectionStatus.VPN_STATUS_CONNECTED;
                        mService.setAccCompleted(completed);
                    }
                }
            };
        }
        return mVpnStateListener;
    }
	
	/**
	 * Does nothing until setFloatingService has been called.
	 */
	public void setAccCompletedFlag(){
		if(mService != null){
			mService.setAccCompletedFlag();
		}		
	}
	
	@Override
	public void onInfoChanged(InfoCollector.AccInfo info) {
		long startTick = System.currentTimeMillis();
		boolean isGame = false;
		boolean supportAcc = false;
		String packageName = "";
		String gameName = "";
		// The switch flag comes from the collector; this path neither reads nor updates
		// curTopPackage.
		boolean change = info.topChanged;
		mBlink.setMemAva(info.memAva);
		mBlink.setMemory(info.memPercentage);
		mBlink.setSignal(info.signal);
		Map<String,GameDetail> gameList = LocalGameList.GetLoadGameList();
		packageName = info.topApk;
		// A null or empty package is treated as unsupported without asking VpnService.
		if(TextUtils.isEmpty(packageName) == true){
			supportAcc = false;
		} else {
			supportAcc = VpnService.getInstance().isSupportAcc(packageName);
		}
		GameDetail gd = gameList.get(packageName);
		if(gd!=null){
			isGame = true;
			gameName = gd.getName();
		}
		if(mService != null) {
			boolean v = false;
			if(isGame){
				v = true;
			} else {
				mService.setStrategyVisibility(false);
			}
			mService.setVisibility(v);
			mService.setSupportAcc(supportAcc);
			mService.setTopApk(packageName);
			mService.setTopName(gameName);
			mService.setScore(mBlink.getScore());
			if(change){
				mService.setDialogVisibility(false);
				if(isGame == true){
					mService.requestStrategyListOnly();
				}								
			}
		}
		if(change == true && supportAcc == true){
			//尝试SetGameDelayListen
			VpnService.getInstance().SetGameDelayListen(packageName);
		}		
		
		// The listener gets mBlink after the window is refreshed, so the score has already been
		// recomputed when a service is set.
		if(mListener != null){
			mListener.onAccValueChanged(mBlink);
		}
		long execTime = System.currentTimeMillis()  - startTick;
	}

}
