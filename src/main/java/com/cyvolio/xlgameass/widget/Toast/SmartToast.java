/*
 * Shows a view as its own TYPE_TOAST window through WindowManager instead of through Toast.show,
 * and moves it by animating the window layout params. show adds the view, clears pending handler
 * work and calls onStart. Subclasses override onStart to run their animations and post the delayed
 * cancel; cancel removes the view. The animators reach the window only through setOffsetY and
 * setAlpha, which act only while mIsShow is true. A static reference to the last shown toast lets
 * any caller dismiss it.
 */
package com.cyvolio.xlgameass.widget.Toast;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import com.cyvolio.xlgameass.utils.DimensionUtil;

public class SmartToast {
	private static final String TAG = "SmartToast";
	
	protected Context mCtx;
	
	protected Handler mHandler;
	
	protected WindowManager mWindowManager;
	protected WindowManager.LayoutParams mParams;
	
	protected View mToastView;
	
	/**
	 * Guards addView and removeView so repeated show or cancel calls do nothing, and makes
	 * animator updates after removal no-ops.
	 */
	protected boolean mIsShow;
	
	protected int mDuration;
	
	protected int mInterpolatorIndex = 0;
	
	public static Class<?>[] INTERPOLATOR_LIST = {
		LinearInterpolator.class,
		AccelerateDecelerateInterpolator.class,
		AccelerateInterpolator.class,
		AnticipateInterpolator.class,
		AnticipateOvershootInterpolator.class,
		BounceInterpolator.class,
		CycleInterpolator.class,
		DecelerateInterpolator.class,
		OvershootInterpolator.class
	};
	
	/**
	 * Shared by every subclass; set on each show and cleared only by cancelLastToast.
	 */
	protected static SmartToast mLastToast = null;
	
	protected SmartToast(Context context, View v, int duration) {
		// The application context is kept so the static mLastToast holds no activity context.
		mCtx = context.getApplicationContext();
		mToastView = v;
		mDuration = duration;
		init();
	}

	protected SmartToast(Context context, String text, int duration) {
		mCtx = context.getApplicationContext();
		mDuration = duration;
		mToastView = Toast.makeText(mCtx, text, Toast.LENGTH_SHORT).getView();
		init();
	}
	
	private void init() {
		// Handler() binds to the calling thread's Looper, so toasts must be built on a looper
		// thread, where the delayed cancel also runs.
		mHandler = new Handler();
		mIsShow = false;
		
		mWindowManager = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
		setParams();
	}

	private void setParams() {
		mParams = new WindowManager.LayoutParams();
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				;
		// TOP gravity makes mParams.y a distance from the top edge, which the start and end
		// offsets in onStart assume.
		mParams.gravity = Gravity.TOP;
		mParams.y = 0;
	}
	
	protected void onStart() {
		long millis;

		if(mDuration == Toast.LENGTH_LONG) {
			millis = 3500;
		} else {
			millis = 2000;
		}

		if(millis < 500) {
			// Enforce a minimum display time of 500 ms.
			millis = 500;
		}
		
		Point sc = DimensionUtil.getScreenSize(mCtx);
		mToastView.measure(0, 0);
		int toastHeight = mToastView.getMeasuredHeight();

		int start = sc.y - DimensionUtil.getStatusBarHeight(mCtx) - toastHeight - getYStart();
		int end = start - getYTranslation();
		
		PropertyValuesHolder h = PropertyValuesHolder.ofInt("offsetY", start, end);
		ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(this, h);
		TimeInterpolator interpolator = getInterpolator(mInterpolatorIndex);
		oa.setInterpolator(interpolator);
		oa.setDuration(500);
		oa.start();

		Runnable runnableCancel = new Runnable() {
			public void run(){
				cancel();
			}
		};
		
		mHandler.postDelayed(runnableCancel, millis);
	}
	
	public void show(){
		if(!mIsShow){
			mIsShow = true;
			mWindowManager.addView(mToastView, mParams);
			// Drops callbacks left from an earlier showing of this instance, so an old cancel
			// cannot cut the new display short.
			mHandler.removeCallbacksAndMessages(null);
			
			onStart();
			
			mLastToast = this;
		}
	}
	
	public void cancel() {
		if(mIsShow) {
			mWindowManager.removeView(mToastView);
			mIsShow = false;
		}
	}
	
	public View getView(){
		return mToastView;
	}
	
	// Set by ObjectAnimator through the "offsetY" property
	@SuppressWarnings("unused")
	protected void setOffsetY(int y) {
		if(mIsShow) {
			mParams.y = y;
			mWindowManager.updateViewLayout(mToastView, mParams);
		}
	}
	
	// Set by ObjectAnimator through the "alpha" property
	@SuppressWarnings("unused")
	protected void setAlpha(float alpha) {
		if(mIsShow) {
			mParams.alpha = alpha;
			mWindowManager.updateViewLayout(mToastView, mParams);
		}
	}
	
	public void setInterpolatorIndex(int index) {
		// Any out-of-range index falls back to 0, LinearInterpolator: both 9 and -1 become 0.
		if(index >= INTERPOLATOR_LIST.length) {
			index = 0;
		}
		if(index < 0) {
			index = 0;
		}
		mInterpolatorIndex = index;
	}

	protected static TimeInterpolator getInterpolator(int index) {
		TimeInterpolator interpolator = null;

		try {
			// Each call builds a new instance through the no-argument constructor; on either
			// caught exception it returns null, and a null interpolator makes ObjectAnimator
			// interpolate linearly.
			interpolator = (TimeInterpolator)INTERPOLATOR_LIST[index].newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return interpolator;
	}
	
	public static void cancelLastToast() {
		if(mLastToast != null) {
			mLastToast.cancel();
			mLastToast = null;
		}
	}

	/**
	 * Slide distance of 40 dp in pixels; subclasses may override it along with getYStart.
	 */
	protected int getYTranslation(){
		return DimensionUtil.dip2px(mCtx, 40);
	}

	protected int getYStart(){
		return DimensionUtil.dip2px(mCtx, 64);
	}
	
}
