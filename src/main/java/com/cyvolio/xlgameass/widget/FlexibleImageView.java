/*
 * Image view that stays hidden for half a second after creation, then runs a self-sustaining scale
 * loop. Each step moves mScale by mStep between 0 and -0.5 and invalidates, and the following
 * onDraw posts the next step 50 ms later. The mSelfInvalidate flag ties steps to the draws they
 * caused, so unrelated redraws start no extra steps.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Timer;

public class FlexibleImageView extends ImageView {
	private static final String TAG = "FlexibleImageView";
	private boolean direction = false;
	private float mScale = 0;
	private final static int REFRESH_INTERVAL = 50;
	private Handler mHandler;
	private Timer mTimerShow;
	private Timer mTimerInvalidate;
	private float mStep;
	private boolean mSelfInvalidate = false;

	public FlexibleImageView(Context context) {
		super(context);
		init();
	}

	public FlexibleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlexibleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setVisibility(INVISIBLE);
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setVisibility(VISIBLE);

				mDisplayRunnable.run();

			}
		}, 500);

		mStep = (int) (Math.random() * 0.1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = this.getMeasuredWidth();
		float h = this.getMeasuredHeight();
		// Scales both axes by mScale around the view centre before the image draws.
		canvas.scale(mScale, mScale, w / 2, h / 2);
		super.onDraw(canvas);
		if (mSelfInvalidate) {
			mSelfInvalidate = false;
			mHandler.postDelayed(mDisplayRunnable, REFRESH_INTERVAL);
		}
	}

	private float getMaxAppend() {
		return 0.5f;
	}

	private Runnable mDisplayRunnable = new Runnable() {

		@Override
		public void run() {
			// true moves back toward 0, false moves toward -0.5, and each bound is clamped and
			// flips the direction; e.g. step 0.2 from 0 gives -0.2, -0.4, -0.5, -0.3, -0.1, 0.
			if (direction) {
				mScale += mStep;
				if (mScale >= 0) {
					mScale = 0;
					direction = false;
				}
			} else {
				mScale -= mStep;
				if (mScale <= -getMaxAppend()) {
					mScale = -getMaxAppend();
					direction = true;
				}
			}
			mSelfInvalidate = true;
			invalidate();
		}

	};

	public void setStep(float step) {
		mStep = step;
	}
}
