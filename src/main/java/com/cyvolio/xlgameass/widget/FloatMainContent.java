/*
 * Hosts a draggable floating circle in its own overlay window and moves that window with drags and
 * flings. Touches on the circle go to the listener as down and up events, then to a
 * GestureDetector whose callbacks on this class do the work. onDown refreshes the screen size, the
 * window's origin and the allowed range through getLocal; onScroll and onFling add an offset to
 * that origin, and updateFloatWindow clamps the result and applies it. Nothing moves until
 * add2Window has been called.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.Log;

public class FloatMainContent extends FrameLayout implements GestureDetector.OnGestureListener {
	private static final String TAG = "FloatContent";
	private int SX, SY;
	private Rect mRange = new Rect();
	private float mDensity;
	private GestureDetector mGestureDetector;
	private Context mContext;
	private FloatClickListener mFloatClickListener;
	/**
	 * Window origin captured at the start of a gesture; offsets are added to it rather than to the
	 * live position.
	 */
	private int mInSX, mInSY;
	private View mCircleView;
	private WindowManager.LayoutParams mWindowLayoutParams;
	private WindowManager mWindowManager;
	private int mCircleSize;

	public FloatMainContent(Context context, int layout) {
		super(context);
		init(context, layout);
	}

	private int dp2px(float s) {
		return (int) (mDensity * s + 0.4);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context, int layout) {
		mContext = context;
		mDensity = getResources().getDisplayMetrics().density;
		SX = getResources().getDisplayMetrics().widthPixels;
		SY = getResources().getDisplayMetrics().heightPixels;

		LayoutInflater.from(context).inflate(layout, this);

		mGestureDetector = new GestureDetector(mContext, this);

		mCircleView = findViewById(R.id.float_circle_window);
		mCircleView.setClickable(true);
		mCircleView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and up reach the listener before the detector sees the event, so it is told
				// even when no tap or drag follows.
				if (mFloatClickListener != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mFloatClickListener.onFloatTouchDown();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mFloatClickListener.onFloatTouchUp();
					}
				}
				return mGestureDetector.onTouchEvent(event);
			}
		});
		mCircleSize = (int) getResources().getDimension(R.dimen.float_size_circle);
		Log.d(TAG, "init() " + "SX=" + SX + " SY=" + SY + " mCircleSize=" + mCircleSize
				+ " mInSX=" + mInSX + " mInSY=" + mInSY);
	}

	public void setFloatClickListener(FloatClickListener floatClickListener) {
		mFloatClickListener = floatClickListener;
	}

	/**
	 * Re-reads the screen size, since rotation can change it, and the window's current origin in
	 * its layout area. The range lets the circle go half its size past each edge. For example, with
	 * width 1080 and circle 120, x runs from -60 to 1140. On an exception, the previous values are
	 * kept.
	 */
	private void getLocal() {
		try {
			SX = getResources().getDisplayMetrics().widthPixels;
			SY = getResources().getDisplayMetrics().heightPixels;
			int loc[] = new int[2];
			getLocationOnScreen(loc);
			// The window's x and y count from the area it is laid out in, below a shown status bar.
			Rect frame = new Rect();
			getWindowVisibleDisplayFrame(frame);
			mInSX = loc[0] - frame.left;
			mInSY = loc[1] - frame.top;
			mRange.left = -mCircleSize / 2;
			mRange.top = -mCircleSize / 2;
			mRange.right = SX + mCircleSize / 2;
			mRange.bottom = SY + mCircleSize / 2;
			Log.d(TAG, "getLocal() " + "SX=" + SX + " SY=" + SY + " mCircleSize=" + mCircleSize
					+ " mInSX=" + mInSX + " mInSY=" + mInSY);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.d(TAG, "onDown() " + "e.x=" + e.getRawX() + " e.y=" + e.getRawY());
		getLocal();
		Log.d(TAG, "onDown() " + "SX=" + SX + " SY=" + SY + " mCircleSize=" + mCircleSize
				+ " mInSX=" + mInSX + " mInSY=" + mInSY);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mFloatClickListener != null) {
			mFloatClickListener.onFloatClick();
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d(TAG, "onScroll() " + "e1.x=" + e1.getRawX() + " e1.y=" + e1.getRawY()
				+ " e2.x=" + e2.getRawX() + " e2.y=" + e2.getRawY() + " distanceX=" + distanceX
				+ " distanceY=" + distanceY);
		// Uses the total offset since the first down event, not distanceX/Y, so the window follows
		// the finger from the origin saved in onDown; origin (0, 360) and a drag of (150, -40)
		// give (150, 320).
		updateFloatWindow(e2.getRawX() - e1.getRawX(), e2.getRawY() - e1.getRawY());
		Log.d(TAG, "onScroll() " + "SX=" + SX + " SY=" + SY + " mCircleSize=" + mCircleSize
				+ " mInSX=" + mInSX + " mInSY=" + mInSY);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d(TAG, "onFling() " + "e1.x=" + e1.getRawX() + " e1.y=" + e1.getRawY()
				+ " e2.x=" + e2.getRawX() + " e2.y=" + e2.getRawY() + " velocityX=" + velocityX
				+ " velocityY=" + velocityY);
		// Flings under 500 px/s on both axes, or whose velocity points against the way the finger
		// moved, leave the window where the drag put it.
		if (Math.abs(velocityX) < 500 && Math.abs(velocityY) < 500) {
			return false;
		}
		if ((e2.getRawX() - e1.getRawX()) * velocityX < 0
				|| (e2.getRawY() - e1.getRawY()) * velocityY < 0) {
			return false;
		}

		// tx and ty are the seconds the last touch point would take to reach the range edge on
		// each axis; the smaller one stops the move at the first edge hit. With width 1080, height
		// 1920 and circle 120, right is 1140 and bottom 1980; from (540, 800) at velocities (2000,
		// 1000), tx = 0.3 and ty = 1.18, so the window moves by (600, 300).
		float tx = 0;
		float ty = 0;
		try {
			if (velocityX > 0) {
				tx = (mRange.right - e2.getRawX()) / velocityX;
			} else {
				tx = (e2.getRawX() - mRange.left) / (-velocityX);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (velocityY > 0) {
				ty = (mRange.bottom - e2.getRawY()) / velocityY;
			} else {
				ty = (e2.getRawY() - mRange.top) / (-velocityY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		float t = Math.min(tx, ty);

		// Re-reads the origin so the offset is added to where the window is now, not where the
		// drag began.
		getLocal();
		updateFloatWindow(velocityX * t, velocityY * t);
		Log.d(TAG, "onFling() " + "SX=" + SX + " SY=" + SY + " mCircleSize=" + mCircleSize
				+ " mInSX=" + mInSX + " mInSY=" + mInSY);
		return false;
	}

	/**
	 * Results outside the range are pinned to its edge, so with the range above x = 1300 becomes
	 * 1140.
	 */
	private void updateFloatWindow(float x, float y) {
		if (mWindowLayoutParams != null && mWindowManager != null) {
			int xx = mInSX + (int) x;
			int yy = mInSY + (int) y;
			if (xx < mRange.left) {
				xx = mRange.left;
			} else if (xx > mRange.right) {
				xx = mRange.right;
			}
			if (yy < mRange.top) {
				yy = mRange.top;
			} else if (yy > mRange.bottom) {
				yy = mRange.bottom;
			}
			mWindowLayoutParams.x = xx;
			mWindowLayoutParams.y = yy;
			mWindowManager.updateViewLayout(this, mWindowLayoutParams);
		}
	}

	public void add2Window(WindowManager windowManager) {
		mWindowManager = windowManager;
		mWindowLayoutParams = new WindowManager.LayoutParams();
		// A system alert window that never takes focus; not being touch modal lets touches outside
		// it reach the windows behind.
		mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mWindowLayoutParams.format = PixelFormat.RGBA_8888;
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Top-left gravity makes x and y offsets from the top-left of the window's layout area,
		// which getLocal works out from the window's place on screen as the drag origin.
		mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.x = 0;
		// Starts at the left edge, a third of the shorter screen side down: 360 px on a 1080 by
		// 1920 screen.
		mWindowLayoutParams.y = Math.min(SX, SY) / 3;
		mWindowManager.addView(this, mWindowLayoutParams);
	}

	public static interface FloatClickListener {
		public void onFloatTouchDown();

		public void onFloatTouchUp();

		public void onFloatClick();
	}
}
