/*
 * Spins its image by redrawing itself on a short timer: each onDraw advances mAngle by mSpeed
 * degrees, and a tick 10 ms later invalidates again. The mSelfInvalidate flag lets only redraws
 * raised by its own runnable schedule the next tick, so redraws from layout or other callers do
 * not start extra loops. init starts the first tick 20 ms after construction. With the default
 * speed of 2 degrees every 10 ms, the image turns at most about 200 degrees per second, as frame
 * timing can add delay.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotatingImageView extends ImageView{

	public static final int POS_CENTER = 0;
    public static final int POS_LT = 1;
    public static final int POS_LB = 2;
    public static final int POS_RT = 3;
    public static final int POS_RB = 4;
    
    private static final String TAG = "RotatingImageView";
    private static final int REFRESH_INTERVAL = 10;
    
    private Handler mHandler;
    private int mPos = POS_CENTER;
    private int mSpeed = 2; // Degree
    private int mAngle;
    private boolean mSelfInvalidate = false;
    private Runnable mDisplayRunnable = new Runnable() {
        @Override
        public void run() {
        	mSelfInvalidate = true;
            invalidate();
        }
    };

    public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotatingImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSelfInvalidate = true;
				invalidate();
			}
        },20);
    }
    @Override
    protected void onDraw(Canvas canvas) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		switch (mPos) {
		case POS_CENTER:
			canvas.save();
			canvas.rotate(mAngle, w/2, h/2);
			super.onDraw(canvas);
			canvas.restore();
			break;
		case POS_LT:
			float scaleRatio = 0.5f; //缩放比例
			canvas.save();
			// The origin moves to the view centre, so the half-size image is drawn with its
			// top-left corner at the centre and spins around that corner.
			canvas.translate(w/2f, h/2f); //注意，旋转正方向是顺时针
			canvas.rotate(mAngle);
			canvas.scale(scaleRatio, scaleRatio);
			super.onDraw(canvas);
			canvas.restore();
			break;
		// Unhandled positions draw without rotation, though mAngle still advances below.
		default:
			super.onDraw(canvas);
			break;
		}
		mAngle += mSpeed;
		if (mSelfInvalidate) {
            mSelfInvalidate = false;
            mHandler.postDelayed(mDisplayRunnable, REFRESH_INTERVAL);
        }
    }
    
    public void setPosition(int pos) {
        mPos = pos;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

}
