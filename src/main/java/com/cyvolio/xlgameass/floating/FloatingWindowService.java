/*
 * Runs a bound Android service that keeps overlay windows on screen: a floating circle icon with
 * an item menu, a strategy panel and a confirmation dialog, each added to or removed from the
 * WindowManager. Callers bind through FloatingBinder, then feed in the top package and name,
 * latency, score and acceleration flags, and showIconText pushes these values to the circle.
 * setVisibility(true) resets per-show state and shows the overlay, while setVisibility(false)
 * schedules hiding through the shared Handler and, under some conditions, first runs the
 * memory-release flow. Clicking the circle toggles the menu. A menu click either opens the dialog,
 * whose OK button calls the FloatingListener, or runs the memory-release flow.
 */
package com.cyvolio.xlgameass.floating;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.model.HomeWatcherReceiver;
import com.cyvolio.xlgameass.model.StryMoreDetail;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.MemUtil;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.utils.SettingUtil;
import com.cyvolio.xlgameass.utils.UmengHelpUtils;
import com.cyvolio.xlgameass.vpn.VpnService;
import com.cyvolio.xlgameass.widget.FloatCircleWindow;
import com.cyvolio.xlgameass.widget.FloatListLayout;
import com.cyvolio.xlgameass.widget.FloatMainContent;

import java.util.ArrayList;
import java.util.List;

public class FloatingWindowService extends Service implements
		FloatListLayout.OnFloatClickListener, FloatMainContent.FloatClickListener {
	private static final String TAG = "FloatingWindowService";

	private static final int HIDE_INTERVAL = 2000;

	/**
	 * Returned from every onBind so that clients can reach this instance through getService.
	 */
	private final IBinder mBinder = new FloatingBinder();

	private boolean mInitFlag = false;
	private FloatMainContent mFloatLayout; // 悬浮窗View
	private WindowManager mWindowManager;
	private FloatCircleWindow mFloatCircleWindow;
	private FloatListLayout mFloatListLayout;
	private View mDialogLayout;
	private WindowManager.LayoutParams mDialogLP;
	private StrategyLayout mStrategyLayout;
	private WindowManager.LayoutParams mStrategyLP;
	private Handler mHandler;
	/**
	 * Set by the home-key receiver and cleared on show, on touch-up and after each delayDisappear;
	 * while set, the next hide skips the automatic memory release.
	 */
	private boolean mHomeKeyAction;
	/**
	 * Set each time the overlay becomes visible or the dialog's OK button is pressed;
	 * delayDisappear compares it against a five-minute threshold.
	 */
	private long mStartShowTime;

	private int mLatency = 0; // 延时
	/**
	 * Filled asynchronously by cleanUp; AccFlow reads it two seconds after starting and shows a
	 * fixed message if it is still empty.
	 */
	private String mCleanUpText = ""; // 清理结果
	private int mCurScore = 0; // 游戏评分
	private boolean mIsAccSupported = true; // 能否加速,false为加速近似底包
	private boolean mAccCompleted = false; // 是否以及加速
	private String mTopApk = ""; // 顶层apk
	private String mTopName = ""; // 顶层应用名

	private FloatingListener mListener = null;

	/**
	 * One-shot flag: set by setAccCompletedFlag and consumed on the next change to visible, which
	 * runs AccCompletedFlow.
	 */
	private boolean mAccCompletedFlag = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");

		init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.i(TAG, "onStartCommand flat=" + mInitFlag);

		if (!mInitFlag) {
			mInitFlag = true;
		}

		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// new intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

		// The circle is only hidden, not removed, because it is a child of mFloatLayout, which is
		// removed next.
		if (mFloatCircleWindow != null) {
			mFloatCircleWindow.setVisibility(View.GONE);
		}
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		if (mStrategyLayout != null) {
			mWindowManager.removeView(mStrategyLayout);
		}
		removeDialogWindow();

		// Pairs with the registration in init, so the receiver stays registered for the whole
		// service lifetime.
		unregisterReceiver(mHomeWatcherReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");

		return mBinder;
	}

	/**
	 * Local binder: clients in the same process cast the IBinder and call getService to get the
	 * service instance directly.
	 */
	public class FloatingBinder extends Binder {
		public FloatingWindowService getService() {
			return FloatingWindowService.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");

		return super.onUnbind(intent);
	}

	private void init() {
		mHandler = new Handler();

		mWindowManager = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);

		// 初始化策略分页容器
		StrategyPagesContainer.getInstance();

		initStrategyLayout();

		// 悬浮窗主体
		mFloatLayout = new FloatMainContent(this, R.layout.floating_window);
		mFloatLayout.setFloatClickListener(this);
		mFloatLayout.add2Window(mWindowManager);

		// These lookups need mFloatLayout to exist, so they must follow its construction.
		mFloatCircleWindow = (FloatCircleWindow) mFloatLayout
				.findViewById(R.id.float_circle_window);
		mFloatListLayout = (FloatListLayout) mFloatLayout
				.findViewById(R.id.float_list_layout);

		// The menu content reflects whether strategies exist at this moment; changeMenuState
		// checks this again each time the menu opens.
		mFloatListLayout.showItemList(haveStragy());
		mFloatListLayout.setOnItemClickListener(this);

		// Goes through the normal hide path, which posts mDisappearRunnable either at once or
		// after 5000 ms; the explicit INVISIBLE below hides the layout right away.
		setVisibility(false);
		mFloatLayout.setVisibility(View.INVISIBLE);

		registerReceiver(mHomeWatcherReceiver,
				mHomeWatcherReceiver.getIntentFilter());
	}

	/**
	 * Adds a full-screen system-alert overlay that starts GONE; setStrategyVisibility later
	 * toggles it without adding it again.
	 */
	private void initStrategyLayout() {
		// 创建策略Layout
		mStrategyLayout = new StrategyLayout(getApplicationContext());
		mStrategyLP = new WindowManager.LayoutParams();
		mStrategyLP.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
		mStrategyLP.format = 1;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
		// FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
		mStrategyLP.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mStrategyLP.gravity = Gravity.CENTER;
		// 参数设置
		mStrategyLP.width = WindowManager.LayoutParams.MATCH_PARENT;
		mStrategyLP.height = WindowManager.LayoutParams.MATCH_PARENT;
		// 添加mStrategyLayout
		mWindowManager = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		mWindowManager.addView(mStrategyLayout, mStrategyLP);
		mStrategyLayout.setVisibility(View.GONE);
	}

	private HomeWatcherReceiver mHomeWatcherReceiver = new HomeWatcherReceiver() {
		@Override
		public void onCallback() {
			Log.d(TAG, "HomeWatcherReceiver onCallback([])");

			mHomeKeyAction = true;
		}
	};

	private void showIconText() {
		// The circle text combines the VPN connection state from the VpnService singleton with the
		// cached support flag, latency and score, so every setter calls this after a change.
		mFloatCircleWindow.updateTextInfo(VpnService.getInstance()
				.IsVpnConnected(), mIsAccSupported, mLatency, mCurScore);

	}

	public void setLatency(int beforeLatency, int afterLatency) {
		// Only the latency after acceleration is kept; beforeLatency is not used.
		mLatency = afterLatency;
		showIconText();
	}

	// 是否有策略
	private boolean haveStragy() {
		// 判断是否有策略
		StrategyPagesContainer container = StrategyPagesContainer
				.getInstance();
		List<StryMoreDetail> list = container.getStrategyList();
		// Lite versions never show strategies; otherwise a null or empty list counts as none,
		// while a list of three entries gives true.
		return UmengHelpUtils.isLiteVersion() ? false : list != null ? (list
				.size() > 0) : false;
	}

	public void setVisibility(boolean visibility) {
		// Showing does its per-show resets only when the layout was not already VISIBLE. Hiding is
		// guarded by mDisappearRunnableAction, so repeated hide calls schedule one disappear until
		// the next show clears the flag.
		if (visibility) {
			int lastVisibility = mFloatLayout.getVisibility();
			if (lastVisibility != View.VISIBLE) {
				// 隐藏的情况下,做一部分初始化设置
				mHomeKeyAction = false;
				mDisappearRunnableAction = false;
				mStartShowTime = System.currentTimeMillis();

				if (mAccCompletedFlag) {
					mAccCompletedFlag = false;
					// 启动后,立即显示加速完成提示
					new AccCompletedFlow().start();
				}
				StateController.getInstance().floatingDisplay();
				mFloatLayout.setVisibility(View.VISIBLE);
				// 稍微显示透明些
				mFloatCircleWindow.setAlpha(0.5f);
			}
		} else {
			if (!mDisappearRunnableAction) {
				mDisappearRunnableAction = true;
				delayDisappear();
			}
		}
	}

	/**
	 * Cleared on each show and set on the first hide after it, so delayDisappear runs at most once
	 * per visible period.
	 */
	private boolean mDisappearRunnableAction = false;
	private Runnable mDisappearRunnable = new Runnable() {
		@Override
		public void run() {
			mFloatLayout.setVisibility(View.GONE);
		}
	};

	private void delayDisappear() {
		// Closes the menu, then hides the overlay. If the overlay was shown for over 300000 ms
		// with the clear-memory setting on and no home-key press, the hide is delayed by 5000 ms
		// while the release flow and cleanup run; otherwise it happens at once. For example, shown
		// at t and hidden at t+6 min takes the delayed path, while hidden at t+4 min hides
		// immediately.
		if (mFloatListLayout.isMenuOpened()) {
			changeMenuState(false);
		}

		// 显示超过5分钟,自动释放内存
		if (!mHomeKeyAction
				&& SettingUtil
						.GetSettingConfig(SettingUtil.ENUMSETTING.SETTING_CLEARMEM) == true
				&& System.currentTimeMillis() - mStartShowTime > (5 * 60 * 1000)) {
			mFloatCircleWindow.setAutoAlpha(false);
			// Removing any pending callback before posting leaves only one hide queued.
			mHandler.removeCallbacks(mDisappearRunnable);
			mHandler.postDelayed(mDisappearRunnable, 5000);
			new AccFlow().start();
			cleanUp();
		} else {
			mFloatCircleWindow.setAutoAlpha(false);
			mHandler.removeCallbacks(mDisappearRunnable);
			mHandler.post(mDisappearRunnable);
		}

		// Reset so that a home-key press only affects the hide that follows it.
		mHomeKeyAction = false;
	}

	public void setSupportAcc(boolean isAccSupported) {
		this.mIsAccSupported = isAccSupported;
	}

	public void setAccCompleted(boolean accCompleted) {
		this.mAccCompleted = accCompleted;
	}

	public void setTopApk(String apk) {
		// Switching to a different package closes an open menu. The strategy panel then shows the
		// package string until setTopName overwrites it with the display name.
		if (mTopApk != null && !mTopApk.equals(apk)) {
			if (mFloatListLayout.isMenuOpened()) {
				changeMenuState(false);
			}
		}
		this.mTopApk = apk;
		mStrategyLayout.setAppName(this.mTopApk);
	}

	public void setTopName(String name) {
		this.mTopName = name;
		mStrategyLayout.setAppName(this.mTopName);
	}

	// <<<<<清内存相关方法
	private void cleanUp() {
		// The cleanup runs off the main thread, and its result string is stored on the main thread
		// in onPostExecute, where AccFlow reads it after its two-second wait.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return MemUtil.cleanUp(getApplicationContext(),
						new ArrayList<String>());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCleanUpText = result;
			}
		}.execute();
	}

	// ====其他方法

	public void setScore(int score) {
		mCurScore = score;
		showIconText();
	}

	public void requestStrategyListOnly() {
		// 请求策略列表
		StrategyRequester r = new StrategyRequester(
				getApplicationContext(), mTopName, mTopApk, null, 1);
		r.request();
	}

	public void setStrategyVisibility(boolean visibility) {
		if (visibility) {
			// Refreshes the name and package from the cached top app before requesting the list,
			// so the panel reflects the latest setters.
			mStrategyLayout.setAppName(mTopName);
			mStrategyLayout.setPkg(mTopApk);
			mStrategyLayout.setVisibility(View.VISIBLE);
			mStrategyLayout.reqStrategyList();
			mStrategyLayout.showPage(false);
		} else {
			mStrategyLayout.setVisibility(View.GONE);
		}
	}

	public void setDialogVisibility(boolean visibility) {
		if (visibility) {
			addDialogWindow();
		} else {
			removeDialogWindow();
		}
	}

	/**
	 * The dialog appears only when acceleration is supported, not yet done, a top package is known
	 * and Wi-Fi or mobile data is connected. Any failed condition runs AccFlow and cleanup
	 * instead. For example, supported, not completed and package set but offline gives acc=false.
	 */
	private void onClickAcc() {
		mFloatCircleWindow.setAutoAlpha(false);

		boolean acc = mIsAccSupported && !mAccCompleted ? true : false;
		if (TextUtils.isEmpty(mTopApk)) {
			acc = false;
		}

		boolean isWifiConnect = NetworkUtil
				.isWifiConnected(getApplicationContext());
		boolean isMobileConnect = NetworkUtil
				.isMobileConnected(getApplicationContext());
		if (!isWifiConnect && !isMobileConnect) {
			acc = false;
		}

		Log.i(TAG, "onClickAcc mTopApk=" + mTopApk + " mIsAccSupported="
				+ mIsAccSupported + " mAccCompleted=" + mAccCompleted
				+ " acc=" + acc);
		if (acc) {
			addDialogWindow();
			mFloatCircleWindow.setAutoAlpha(true);
		} else {
			new AccFlow().start();
			cleanUp();
		}
	}

	public void setListener(FloatingListener floatingListener) {
		this.mListener = floatingListener;
	}

	public void setAccCompletedFlag() {
		this.mAccCompletedFlag = true;
	}

	// 添加弹出框Window
	private void addDialogWindow() {
		// The null guard adds the dialog only once; removeDialogWindow nulls the field, so the
		// next call inflates a fresh view.
		if (mDialogLayout == null) {
			mDialogLayout = ((LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_alert_start_after_acc, null);

			mDialogLayout.findViewById(R.id.buttonOk).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Resetting the show time restarts the five-minute auto-release window
							// after the user accepts.
							mStartShowTime = System.currentTimeMillis();
							removeDialogWindow();
							if (mListener != null) {
								mListener.onAcc(mTopApk);
							}
						}
					});
			mDialogLayout.findViewById(R.id.buttonCancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialogWindow();
						}
					});

			// 创建弹窗
			mDialogLP = new WindowManager.LayoutParams();
			mDialogLP.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
			mDialogLP.format = 1;
			// Unlike the strategy panel, this window omits FLAG_NOT_FOCUSABLE, so it can take
			// focus.
			mDialogLP.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mDialogLP.gravity = Gravity.CENTER;
			// 参数设置
			mDialogLP.width = WindowManager.LayoutParams.MATCH_PARENT;
			mDialogLP.height = WindowManager.LayoutParams.MATCH_PARENT;
			// 添加mDialogLayout
			mWindowManager = (WindowManager) getApplication()
					.getSystemService(WINDOW_SERVICE);

			mWindowManager.addView(mDialogLayout, mDialogLP);
		}
	}

	private void removeDialogWindow() {
		// Does nothing when no dialog is attached, which lets onDestroy and both buttons call it
		// unconditionally.
		if (mDialogLayout != null) {
			mWindowManager.removeView(mDialogLayout);
			mDialogLayout = null;
		}
	}

	public void changeMenuState(boolean show) {
		// Any pending auto-close is cancelled first. Opening checks strategy availability again
		// and schedules mHideMenuRunnable to close the menu after 5000 ms.
		mHandler.removeCallbacks(mHideMenuRunnable);
		if (show) {
			mFloatListLayout.showItemList(haveStragy());
			mHandler.postDelayed(mHideMenuRunnable, 5000);
			mFloatCircleWindow.setAutoAlpha(true);
		} else {
			mFloatListLayout.hideItemList();
		}
	}

	private Runnable mHideMenuRunnable = new Runnable() {
		@Override
		public void run() {
			mFloatListLayout.hideItemList();
		}
	};

	@Override
	public void onFloatItemClick(int position) {
		// Position 0 is acceleration and position 1 toggles the strategy panel between VISIBLE and
		// GONE; other positions do nothing.
		if (position == 0) { // 加速
			onClickAcc();
		} else if (position == 1) { // 策略
			boolean visibility = mStrategyLayout.getVisibility() == View.VISIBLE ? true
					: false;
			visibility = visibility ? false : true;
			setStrategyVisibility(visibility);
			mFloatCircleWindow.setAutoAlpha(true);
		}
	}

	/**
	 * FloatClickListener
	 */
	@Override
	public void onFloatTouchDown() {
		mFloatCircleWindow.setAutoAlpha(false);
	}

	@Override
	public void onFloatTouchUp() {
		// A touch on the circle clears a pending home-key mark, so the next hide may run the
		// automatic memory release again.
		mHomeKeyAction = false;
		if (!mFloatListLayout.isMenuOpened()) {
			mFloatCircleWindow.setAutoAlpha(true);
		}
	}

	@Override
	public void onFloatClick() {
		// Auto-alpha is turned on when the menu closes and off while it is open, which matches
		// onFloatTouchUp enabling it only with the menu closed.
		if (mFloatListLayout.isMenuOpened()) {
			changeMenuState(false);
			mFloatCircleWindow.setAutoAlpha(true);
		} else {
			changeMenuState(true);
			mFloatCircleWindow.setAutoAlpha(false);
		}
	}

	/**
	 * 加速完成后的提示流程
	 */
	private class AccCompletedFlow {
		private int INTERVAL_WAIT = 1000;

		public void start() {
			step1_showStartText();
		}

		/**
		 * 显示"已为你加速！"
		 */
		private void step1_showStartText() {
			// Cancels the menu auto-close and spins the circle, then shows the app name followed
			// by the completion text, with no detail text and colour 0.
			mHandler.removeCallbacks(mHideMenuRunnable);
			mFloatCircleWindow.showRotateProgress();

			String startingStr;
			Context ctx = getApplicationContext();
			startingStr = ctx.getResources().getString(R.string.app_name)
					+ "已为你加速！";
			mFloatListLayout.showAccMsgWithAnimation(startingStr, null, 0);
		}
	}

	/**
	 * 释放内存的提示流程
	 */
	private class AccFlow {
		/**
		 * Timeline from start: progress spins at 0 ms, the icon text and release message appear at
		 * 2000 ms, and auto-alpha comes back at 3500 ms.
		 */
		public void start() {
			step1_showStartText();
		}

		/**
		 * 显示旋转进度
		 */
		private void step1_showStartText() {
			mHandler.removeCallbacks(mHideMenuRunnable);
			mFloatCircleWindow.showRotateProgress();
			step2_wait();
		}

		private void step2_wait() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showIconText();

					// An empty result shows a fixed message and stores it, so a later run with no
					// new cleanup result takes the other branch with that stored text as detail.
					if (TextUtils.isEmpty(mCleanUpText)) {
						mCleanUpText = "释放了内存！";
						mFloatListLayout.showAccMsgWithAnimation(mCleanUpText,
								null, 0);
					} else {
						String str = "释放内存";
						mFloatListLayout.showAccMsgWithAnimation(str,
								mCleanUpText,
								mFloatCircleWindow.getCurrentColorId());
					}
				}
			}, 2000);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mFloatCircleWindow.setAutoAlpha(true);
				}
			}, 2000 + 1500);
		}
	}
}
