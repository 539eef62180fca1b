/*
 * A bound service that places a draggable overlay on top of other apps through WindowManager,
 * showing a number on a logo and a text bar that slides in and out. Every touch passes through a
 * GestureDetector: a drag moves the window, and a tap either untucks the logo or starts AccFlow's
 * timed animation chain while a background cleanup runs. After two seconds without touch, the hide
 * timer shifts the logo partly off the left edge. mAniEnd, mTimerHide and mCleanUpText are shared
 * between the touch path, the animation chain and the cleanup task. Clients bind, get the service
 * from FloatingBinder, and push values with setLatency, setScore, setSupportAcc and setVisibility.
 */
package com.cyvolio.xlgameass.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.MemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatingWindowService extends Service {
	private static final String TAG = "FloatingWindowService";

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private ViewGroup mFloatLayout;
	private ViewGroup mScroller;
	private ViewGroup mContainer;
	private ImageView mLogo;
	private TextView mTvBarText;
	private LinearLayout mLlTextBar;
	private View mLlTextBarContainer;
	private TextView mTvLatency;

	/**
	 * Milliseconds after the last touch-up (or after a tap sequence ends) before checkToHide runs.
	 */
	private static final int HIDE_INTERVAL = 2000;
	private GestureDetector mGestureDetector;
	private final IBinder mBinder = new FloatingBinder();
	/**
	 * True while no tap sequence is running; a tap sets it false and step6 sets it back, so taps
	 * during a sequence start nothing and touches leave the hide timer alone.
	 */
	private boolean mAniEnd = true;
	private Timer mTimerHide = null;
	private Handler mHandler;
	private int mLatency = 0;
	/**
	 * Holds the last cleanup result; step4 substitutes a default message while it is still empty.
	 */
	private String mCleanUpText = "";
	private int mCurScore = 0;
	private boolean mIsAccSupported = true;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");

		init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.i(TAG, "onStartCommand");

		// The service is not recreated after the system kills it unless it is started again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

		// mWindowManager is assigned in the same init call that creates mFloatLayout, so it is set
		// whenever this branch runs.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class FloatingBinder extends Binder {
		public FloatingWindowService getService() {
			return FloatingWindowService.this;
		}
	}

	private void init() {
		mHandler = new Handler();
		mGestureDetector = new GestureDetector(this, new GestureListener());

		// Inflated without a parent because the root view is attached to its own window by addView
		// below.
		mFloatLayout = (ViewGroup) LayoutInflater.from(getApplication())
				.inflate(R.layout.floating_window, null);
		mScroller = (ViewGroup) mFloatLayout.findViewById(R.id.scroller);
		mContainer = (ViewGroup) mFloatLayout.findViewById(R.id.container);
		mLogo = (ImageView) mFloatLayout.findViewById(R.id.logo);
		mTvBarText = (TextView) mFloatLayout.findViewById(R.id.tvBarText);
		mLlTextBar = (LinearLayout) mFloatLayout.findViewById(R.id.llTextBar);
		mLlTextBarContainer = mFloatLayout.findViewById(R.id.llTextBarContainer);
		mTvLatency = (TextView) mFloatLayout.findViewById(R.id.tvLatency);

		wmParams = new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ALERT draws above other apps, which needs the overlay permission on the
		// device.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL lets touches
		// outside the overlay reach the windows behind it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.LEFT;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowManager = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a tap sequence runs the timer is left stopped; step6 re-arms it when the
				// sequence finishes.
				if (mAniEnd) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						stopTimerHide();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						restartTimerHide();
					}
				}

				// onDown returns true, so the detector keeps receiving the rest of the gesture.
				return mGestureDetector.onTouchEvent(event);
			}
		});

		// Starts GONE until a client calls setVisibility(true), though the hide timer is already
		// armed.
		setVisibility(false);
		restartTimerHide();
	}

	/**
	 * Shows latency only when acceleration is supported and a positive value has arrived: mLatency
	 * 45 gives "45ms", while mLatency 0 with mCurScore 80 gives "80分". The result is never empty.
	 */
	private String getLatencyText() {
		boolean showLatency = false;
		if (mIsAccSupported && mLatency > 0) {
			showLatency = true;
		}

		String ret;
		if (showLatency) {
			ret = mLatency + "ms";
		} else {
			ret = mCurScore + "分";
		}

		return ret;
	}

	/**
	 * Because getLatencyText never returns empty text, the down image appears only when step1
	 * passes "" explicitly.
	 */
	private void setIconText(String text) {
		if (TextUtils.isEmpty(text)) {
			mTvLatency.setText("");
			mLogo.setImageResource(R.drawable.icon_floating_logo_down);
		} else {
			mTvLatency.setText(text);
			mLogo.setImageResource(R.drawable.icon_floating_logo_normal);
		}
	}

	private void showBarText(String text) {
		mTvBarText.setText(text);
	}

	/**
	 * Spins the logo once, a full turn about its centre, over 1700 ms.
	 */
	private void startLogoRotate() {
		Animation ani = new RotateAnimation(0, 360,
		        RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
		        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ani.setDuration(1700);
		ani.setRepeatCount(0);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
			
		});

		mLogo.startAnimation(ani);
	}

	public void setVisibility(boolean visible) {
		mFloatLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setSupportAcc(boolean support) {
		mIsAccSupported = support;
	}

	/**
	 * Tucks only a visible logo sitting flush at x 0. For a 60 px logo, -60*2/3 is -40, plus 0.5
	 * gives -39.5, and the int cast truncates to -39.
	 */
	private void checkToHide() {
		Log.i(TAG, "checkToHide >> " + wmParams.x);

		if (!isHidden()) {
			Context appContext = getApplicationContext();
			float borderLength = appContext.getResources().getDimension(
					R.dimen.floating_logo_l);

			// slide two thirds of the logo off the left edge
			int offset = (int) (-borderLength * 2 / 3 + 0.5f);
			Log.i(TAG, "x = " + wmParams.x);

			if (wmParams.x == 0) {
				mContainer.setTranslationX(offset);
			}

			Log.i(TAG, "checkToHide <<");
		}
	}

	private void restartTimerHide() {
		Log.i(TAG, "restartTimerHide");

		stopTimerHide();
		// A cancelled Timer cannot be rescheduled, so each restart creates a new one. The task
		// fires on the timer's own thread, so view work is posted to mHandler on the main thread.
		mTimerHide = new Timer();
		mTimerHide.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						checkToHide();
					}
				});
				mTimerHide = null;
			}
		}, HIDE_INTERVAL);
	}

	private void stopTimerHide() {
		Log.i(TAG, "stopTimerHide");

		if (mTimerHide != null) {
			mTimerHide.cancel();
			mTimerHide = null;
		}
	}

	/**
	 * Tucked state exists only as a negative translation of the container; the window's x stays 0.
	 */
	private boolean isHidden() {
		return mContainer.getTranslationX() < 0;
	}

	private void restorePosition() {
		mContainer.setTranslationX(0);
	}

	private void setLayoutPosition(int x, int y) {
		if (wmParams == null || mFloatLayout == null) {
			return;
		}

		// Clamping x at 0 makes dragging past the left edge land exactly on 0, the only position
		// checkToHide will tuck.
		wmParams.x = (x < 0) ? 0 : x;
		wmParams.y = y;
		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
	}

	/**
	 * Only the udp value is kept and shown.
	 */
	public void setLatency(int tcp, int udp) {
		mLatency = udp;

		String text = getLatencyText();
		setIconText(text);
	}

	/**
	 * Runs six steps in a chain, each started by the previous animation's end or a delayed post:
	 * slide in 500 ms, wait 1000, slide out 500, then the same again with the result text, about 4
	 * s in all.
	 */
	private class AccFlow {
		private int INTERVAL_MOVE = 500;
		private int INTERVAL_WAIT = 1000;

		public void start() {
			step1_showStartText();
		}

		/**
		 * When the bar has not been laid out yet (its container was GONE), measure(0,0) asks for
		 * its unconstrained size so the slide distance is its full natural width.
		 */
		private float barWidth() {
			int width = mLlTextBar.getMeasuredWidth();
			if (width == 0) {
				mLlTextBar.measure(0, 0);
				width = mLlTextBar.getMeasuredWidth();
			}

			return width;
		}

		private void step1_showStartText() {
			// Clears the number and shows the down logo while the start message plays.
			setIconText("");

			Context appCont = getApplicationContext();
			String showText = appCont.getResources().getString(R.string.app_name) + "为你加速！";
			showBarText(showText);
			mLlTextBarContainer.setVisibility(View.VISIBLE);

			PropertyValuesHolder translationX = PropertyValuesHolder
					.ofFloat("translationX", -barWidth(), 0);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
					mLlTextBar, translationX);
			animator.setDuration(INTERVAL_MOVE);
			Animator.AnimatorListener listener = new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					step2_wait();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			};
			animator.addListener(listener);
			animator.start();
		}

		private void step2_wait() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					step3_hideStartText();
				}
			}, INTERVAL_WAIT);
		}

		private void step3_hideStartText() {
			PropertyValuesHolder translationX = PropertyValuesHolder
					.ofFloat("translationX", 0, -barWidth());
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
					mLlTextBar, translationX);
			animator.setDuration(INTERVAL_MOVE);
			Animator.AnimatorListener listener = new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					step4_showResultText();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			};
			animator.addListener(listener);
			animator.start();
		}

		private void step4_showResultText() {
			String text = getLatencyText();
			setIconText(text);

			// The cleanup started with the tap runs alongside the animation; if it has not
			// returned by now, the default text is used. On later taps the previous result remains
			// until the new one arrives.
			if (TextUtils.isEmpty(mCleanUpText)) {
				mCleanUpText = "释放了内存！";
			}
			showBarText(mCleanUpText);

			PropertyValuesHolder translationX = PropertyValuesHolder
					.ofFloat("translationX", -barWidth(), 0);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
					mLlTextBar, translationX);
			animator.setDuration(INTERVAL_MOVE);
			Animator.AnimatorListener listener = new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					step5_wait();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			};
			animator.addListener(listener);
			animator.start();
		}

		private void step5_wait() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					step6_hideResultText();
				}
			}, INTERVAL_WAIT);
		}

		private void step6_hideResultText() {
			PropertyValuesHolder translationX = PropertyValuesHolder
					.ofFloat("translationX", 0, -barWidth());
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
					mLlTextBar, translationX);
			animator.setDuration(INTERVAL_MOVE);
			Animator.AnimatorListener listener = new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Ends the sequence: hides the bar, allows new taps and timer handling, and
					// re-arms the hide timer.
					mLlTextBarContainer.setVisibility(View.GONE);
					mAniEnd = true;
					restartTimerHide();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			};
			animator.addListener(listener);
			animator.start();
		}
	}

	protected class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		/**
		 * Window position captured at touch-down; onScroll adds the total raw finger displacement
		 * since then, not the per-event distance.
		 */
		private Point mScrollFrom;

		@Override
		public boolean onDown(MotionEvent e) {
			Log.i(TAG, "onDown");

			mScrollFrom = new Point(wmParams.x, wmParams.y);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.i(TAG, "onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i(TAG, "onSingleTapUp");

			// A tap on a tucked logo only brings it back. The touch listener's ACTION_UP has
			// already re-armed the hide timer.
			if (isHidden()) {
				restorePosition();
			} else if (mAniEnd) {
				mAniEnd = false;
				stopTimerHide();
				new AccFlow().start();
				// Started after the animation chain so both proceed in parallel; its result is
				// read in step4.
				cleanUp();
			}

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.i(TAG, "onScroll");

			float xInc = e2.getRawX() - e1.getRawX();
			float yInc = e2.getRawY() - e1.getRawY();
			// While tucked, horizontal movement is dropped so the window stays at x 0. From
			// (0,300), a drag of (+50,-20) gives (0,280) when tucked and (50,280) otherwise.
			if (isHidden()) {
				xInc = 0;
			}

			int dstx = (int) (mScrollFrom.x + xInc);
			int dsty = (int) (mScrollFrom.y + yInc);
			setLayoutPosition(dstx, dsty);

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.i(TAG, "onLongPress");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Log.i(TAG, "onFling");

			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.i(TAG, "onSingleTapConfirmed");

			return super.onSingleTapConfirmed(e);
		}
	}

	private void cleanUp() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				List<String> whiteList = new ArrayList<String>();
				Context appContext = getApplicationContext();
				// Passes an empty whitelist, and the returned string becomes the result text in
				// the bar.
				String ret = MemUtil.cleanUp(appContext, whiteList);
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// onPostExecute runs on the main thread, the same thread that reads mCleanUpText
				// in step4.
				mCleanUpText = result;
			}
		}.execute();
	}
	
	/**
	 * The score appears on the logo only while latency is not being shown.
	 */
	public void setScore(int score) {
		mCurScore = score;

		String text = getLatencyText();
		setIconText(text);
	}
}
