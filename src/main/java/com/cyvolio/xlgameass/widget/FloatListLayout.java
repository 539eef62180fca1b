/*
 * Shows a floating panel that slides either two menu items or a short message in and out by
 * animating the horizontal scroll of its inflated content. A scroll of 0 is the shown position and
 * the content's measured width is the hidden one; when a hide ends the whole layout is set GONE,
 * and both show methods set it VISIBLE again. The inner AnimationHelp posts delayed runnables on
 * the shared Handler and first cancels every pending runnable and animator, so the most recent
 * show or hide call wins. An item click hides the panel and reports the item's index to the
 * listener after a delay.
 */
package com.cyvolio.xlgameass.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;

public class FloatListLayout extends LinearLayout implements View.OnClickListener {
	private Handler mHandler;
	private View mContentView;
	private View mAccView;
	private View mStragyView;
	private Context mContext;
	private OnFloatClickListener mOnFloatClickListener;
	private float mDensity;
	private View mListItemsView;
	private View mShowInfoLayout;
	private TextView mShowInfoPreTextView, mShowInfoCountTextView;
	private View mLineView;
	/**
	 * Set from a handled item click until its delayed callback has run; clicks in between are
	 * ignored.
	 */
	private boolean isOnClick;
	private AnimationHelp mAnimationHelp;

	public FloatListLayout(Context context) {
		super(context);
		init(context);
	}

	public FloatListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private int dp2px(float s) {
		return (int) (mDensity * s + 0.4);
	}

	private void init(Context context) {
		mHandler = new Handler();
		mContext = context;
		mDensity = getResources().getDisplayMetrics().density;
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mContentView = LayoutInflater.from(context)
				.inflate(R.layout.floating_list_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(mContentView, params);
		mListItemsView = findViewById(R.id.float_list_layout);
		mAccView = findViewById(R.id.float_acc_view);
		mAccView.setOnClickListener(this);
		mLineView = findViewById(R.id.float_line_view);
		mStragyView = findViewById(R.id.float_strategy_view);
		mStragyView.setOnClickListener(this);

		mShowInfoLayout = findViewById(R.id.float_showinfo_layout);
		mShowInfoPreTextView = (TextView) findViewById(R.id.float_showinfo_pre_textview);
		mShowInfoCountTextView = (TextView) findViewById(R.id.float_showinfo_count_textview);
		mAnimationHelp = new AnimationHelp();
		// The hide is posted again inside disappear, so the panel starts hiding about 400 ms after
		// construction, using the content's measured width read at that moment.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideItemList();
			}
		}, 200);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(final View v) {
		int index = -1;
		if (mAccView == v) {
			index = 0;
		} else if (mStragyView == v) {
			index = 1;
		}
		// The delayed runnable reads the index back from this tag; views other than the two items
		// get -1 and trigger no callback.
		v.setTag(index);
		if (!isOnClick) {
			isOnClick = true;
			hideItemList();
			if (mOnFloatClickListener != null) {
				// The callback comes 400 ms after the click, midway through the slide-out that
				// starts at 200 ms and lasts 400 ms; isOnClick is cleared even if the callback
				// throws.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							int index = (Integer) v.getTag();
							if (index > -1) {
								mOnFloatClickListener.onFloatItemClick(index);
							}
						} catch (Exception e) {
						}

						isOnClick = false;
					}
				}, 400);
			} else {
				isOnClick = false;
			}
		}

	}

	/**
	 * The strategy item and its divider show only when isShowStragy is true; show(false) schedules
	 * no automatic hide.
	 */
	public void showItemList(boolean isShowStragy) {
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
		}
		mAccView.setVisibility(VISIBLE);
		if (isShowStragy) {
			mLineView.setVisibility(VISIBLE);
			mStragyView.setVisibility(VISIBLE);
		} else {
			mLineView.setVisibility(GONE);
			mStragyView.setVisibility(GONE);
		}
		mShowInfoLayout.setVisibility(GONE);
		mAnimationHelp.show(false);
	}

	/**
	 * Open while the content is scrolled out by less than half its width: with width 300, scrollX
	 * 100 counts as open and 200 does not.
	 */
	public boolean isMenuOpened() {
		int with = mContentView.getMeasuredWidth();
		int scrollX = mContentView.getScrollX();
		return scrollX < with / 2;
	}

	public void hideItemList() {
		mAnimationHelp.disappear();
	}

	/**
	 * countColor is a color resource id; a null or empty msgCount hides the count view.
	 */
	public void showAccMsgWithAnimation(String msgPre, String msgCount,
			int countColor) {
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
		}
		mAccView.setVisibility(GONE);
		mLineView.setVisibility(GONE);
		mStragyView.setVisibility(GONE);
		mShowInfoLayout.setVisibility(VISIBLE);
		mShowInfoPreTextView.setText(msgPre);
		if (TextUtils.isEmpty(msgCount)) {
			mShowInfoCountTextView.setVisibility(GONE);
		} else {
			mShowInfoCountTextView.setVisibility(VISIBLE);
			mShowInfoCountTextView.setTextColor(getResources().getColor(
					countColor));
			mShowInfoCountTextView.setText(msgCount);
		}

		// Slides in from 200 ms to 600 ms and starts sliding out at 1200 ms, so the message stays
		// fully shown for about 600 ms.
		mAnimationHelp.show(true);
	}

	public void setOnItemClickListener(
			OnFloatClickListener onFloatClickListener) {
		mOnFloatClickListener = onFloatClickListener;
	}

	public static interface OnFloatClickListener {
		public void onFloatItemClick(int index);
	}

	private class AnimationHelp {
		private ObjectAnimator showObjectAnimator;
		private ObjectAnimator disappearAnimator;

		private Runnable showRunnable = new Runnable() {
			@Override
			public void run() {
				int to = 0;

				ObjectAnimator objectAnimator = ObjectAnimator
						.ofInt(mContentView, "scrollX", to)
						.setDuration(400);
				objectAnimator.start();
				showObjectAnimator = objectAnimator;

			}
		};

		private Runnable disappearRunnable = new Runnable() {
			@Override
			public void run() {
				int with = mContentView.getMeasuredWidth();
				int to = with;
				ObjectAnimator objectAnimator = ObjectAnimator
						.ofInt(mContentView, "scrollX", to).setDuration(400);
				objectAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						setVisibility(View.GONE);
					}
				});
				objectAnimator.start();
				disappearAnimator = objectAnimator;
			}
		};

		public void cancelAll() {
			mHandler.removeCallbacks(showRunnable);
			mHandler.removeCallbacks(disappearRunnable);
			if (showObjectAnimator != null) {
				showObjectAnimator.cancel();
				showObjectAnimator = null;
			}
			if (disappearAnimator != null) {
				// Listeners are removed first because cancelling still fires onAnimationEnd, which
				// would set the layout GONE while a new show starts.
				disappearAnimator.removeAllListeners();
				disappearAnimator.cancel();
				disappearAnimator = null;
			}
			mContentView.clearAnimation();
		}

		protected void show(boolean hideWithAnimation) {
			cancelAll();
			mHandler.postDelayed(showRunnable, 200);
			if (hideWithAnimation) {
				mHandler.postDelayed(disappearRunnable, 1200);
			}
		}

		protected void disappear() {
			cancelAll();
			mHandler.postDelayed(disappearRunnable, 200);
		}
	}
}
