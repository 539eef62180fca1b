package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvolio.xlgameass.utils.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Counts the text from a current value to a target, one step every 50 ms.
 */
public class MagicTextView extends TextView {
	private static final String TAG = "MagicTextView";
	private int mHeight;
	private double mValue;
	private double mCurValue;
	private double mGalValue;
	private double mRate;
	private int locHeight;
	private int rate = 1;
	// TODO: set the mStep, too big will result the quick adjusting, if the gap is
	// too big but give too small value, the adjusting will becoming a headache
	private double mStep = 0.5;

	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocHeight(int screenHeight) {
		locHeight = screenHeight;
	}

	DecimalFormat fnum = new DecimalFormat("0.0");

	/**
	 * The step is a tenth of the gap, rounded to one decimal, then passed through amend. For
	 * example, 3.0 to 8.0 gives 0.5, about ten ticks. A gap of 0.3 rounds to 0 and falls back to
	 * mStep.
	 */
	public void setValue(double curry, double gaoly) {
		if (curry == gaoly) {
			 setText(fnum.format(gaoly));
			return;
		}
		mCurValue = curry;
		mGalValue = gaoly;
		mValue = mGalValue - mCurValue;
		if (mValue < 0) {
			rate = -1;
			mValue = -mValue;
		}
		else
			rate = 1;
		mRate = mValue / 10;
		// TODO: mRate may very small, like 0.0000000001 for 0.1f base, cancel it to zero
		mRate = new BigDecimal(mRate).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		Log.i(TAG, "MagicTextView, before amend, Rate=" + mRate);
		mRate = amend(mRate);
		Log.i(TAG, "MagicTextView, after amend, Rate=" + mRate);
		if (mRate == 0) {
			// TODO: the gap must bigger than the step
			mRate = mStep;
		}
		mHandler.sendEmptyMessage(0);
	 }

	/**
	 * 修正 mRate, 使其值是 mStep 的整数倍
	 */
	private double amend(double mRate2) {
		// The quotient keeps b1's one decimal, rounded up, and intValue then truncates. For
		// example, 0.7 / 0.5 gives 1.4, then 1, so the result is 0.5.
		BigDecimal b1 = new BigDecimal(Double.toString(mRate2));
		BigDecimal b2 = new BigDecimal(mStep);
		int tmp = b1.divide(b2, BigDecimal.ROUND_UP).intValue();
		return tmp * mStep;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mHeight = getMeasuredHeight();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The final tick always shows the exact target, even when the last step overshot it.
			if (rate == 1 && mCurValue < mGalValue || rate == -1 && mCurValue > mGalValue) {
				/* for show wish use */
				 setText(fnum.format(mCurValue));
				mCurValue += mRate * rate;

				mHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				/* show the real target value */
				 setText(fnum.format(mGalValue));
			}
		}
	};

	public void setStep(double step) {
		mStep = step;
	}

	public void setFormat(DecimalFormat fnum) {
		this.fnum = fnum;
	}
}
