/*
 * Floating circular indicator that colours a ring and its texts by network latency or score. Every
 * 3 s it steps through which centre view is visible: the fixed start label, the latency or score
 * text, or a battery gauge. updateTextInfo sets the state and colours, and a battery broadcast
 * receiver feeds the gauge while the view is visible. mCallbackRunnable, scheduled only through
 * scrollWithAnimation, picks and animates the next view and reschedules itself. showRotateProgress
 * adds a one-off ring spin, and setAutoAlpha a delayed fade to half opacity.
 */
package com.cyvolio.xlgameass.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.SettingUtil;

public class FloatCircleWindow  extends RelativeLayout
{
	private ImageView mProgressImageViewRotate,mProgressImageView;
	private ProgressBar mBatteryProgressBar;
	private ImageView mBatteryBg,mBattertyBgRight;
	/**
	 * Colour resource id shared by the rings, texts and battery pieces; it starts green and is
	 * replaced on each state change in updateTextInfo.
	 */
	private int mCurrnetColorId;
	private TextView mFirstTextView;
	private TextView mSecondTextView;
	private View mBatteryLayout;
	private TextView mBatteryPercent;
	/**
	 * mCurrentView is the centre view now shown; mNextView is the one being animated in, reset to
	 * null once its entry animation ends.
	 */
	private View mCurrentView;
	private View mNextView;
	/**
	 * Last values passed to updateTextInfo, kept so identical repeat calls return early and so the
	 * rotation step can read whether the VPN is open.
	 */
	private boolean mIsVpnOpened;
	private boolean mIsSupportAcc;
	private int mLatency;
	private int mScore;
	private boolean mIsCharging;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Milliseconds between rotation steps, counted from each call to scrollWithAnimation.
	 */
	private long DELAY_TIME = 3000;
	/**
	 * Battery percent from 0 to 100; starting at 100 keeps the gauge hidden until a broadcast
	 * reports 10 or less.
	 */
	private int mBatteryCount = 100;
	private float mDensity;
	
	public FloatCircleWindow(Context context)
	{
		super(context);
		init(context);
	}

	public FloatCircleWindow(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Converts dp to pixels by adding 0.4 and truncating, e.g. density 2.75 and 2 dp give 5.5 +
	 * 0.4 = 5.9, so 5 px.
	 */
	private int dp2px(float dp)
	{
		return (int)(mDensity * dp + 0.4);
	}
	
	private void init(Context context) {
		mContext = context;
		mHandler = new Handler();
		mDensity = this.getResources().getDisplayMetrics().density;
		this.setGravity(Gravity.CENTER);
		mProgressImageView = new ImageView(context);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		int dp = dp2px(2.0f);
		imageLayoutParams.setMargins(dp, dp, dp, dp);
		// Children are added bottom to top: static ring, rotating ring, start label, value text,
		// battery gauge, so the later ones draw over the rings.
		this.addView(mProgressImageView, imageLayoutParams);
		mProgressImageViewRotate = new ImageView(context);
		mProgressImageViewRotate.setVisibility(View.GONE);
		this.addView(mProgressImageViewRotate, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// The start label begins hidden and is shown only when a rotation step moves to it.
		mFirstTextView = new TextView(context);
		mFirstTextView.setGravity(Gravity.CENTER);
		mFirstTextView.setVisibility(View.GONE);
		mFirstTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mCurrnetColorId = R.color.floating_bar_green;
		mFirstTextView.setTextColor(getResources().getColor(mCurrnetColorId));
		mFirstTextView.setText("开启");
		RelativeLayout.LayoutParams layoutParamsF = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(mFirstTextView, layoutParamsF);
		
		mSecondTextView = new TextView(context);
		mSecondTextView.setGravity(Gravity.CENTER);
		mSecondTextView.setTextColor(getResources().getColor(mCurrnetColorId));
		RelativeLayout.LayoutParams layoutParamsSe = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsSe.addRule(CENTER_IN_PARENT);
		// The value text is the only centre view visible at start, so the rotation begins from it.
		mCurrentView = mSecondTextView;
		this.addView(mSecondTextView, layoutParamsSe);

		mBatteryLayout = LayoutInflater.from(context).inflate(R.layout.battery_layout, null);
		mBatteryLayout.setVisibility(GONE);
		mBatteryProgressBar = (ProgressBar)mBatteryLayout.findViewById(R.id.battery);
		mBatteryBg = (ImageView)mBatteryLayout.findViewById(R.id.battery_layout_bg);
		mBattertyBgRight = (ImageView)mBatteryLayout.findViewById(R.id.battery_right);
		mBatteryPercent = (TextView)mBatteryLayout.findViewById(R.id.battery_percent);
		
		RelativeLayout.LayoutParams batteryLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int batteryDp = dp2px(4.0f);
		batteryLayoutParams.setMargins(batteryDp, batteryDp, batteryDp, batteryDp);
		this.addView(mBatteryLayout, batteryLayoutParams);
	
		// Registers the battery receiver and schedules the first rotation step 3 s later; that
		// step can run before updateTextInfo is ever called, and then it reads the default
		// closed-VPN state.
		refreshBatteryReceiver(true);
		scrollWithAnimation();
	}
	
	/**
	 * Non-null exactly while the receiver is registered, so registering and unregistering each
	 * happen at most once per cycle.
	 */
	private BroadcastReceiver mBatteryReceiver;

	/**
	 * true registers the receiver if it is not registered yet, and false unregisters it if it is;
	 * setVisibility drives this, so hiding the view stops battery updates and showing it again
	 * resumes them.
	 */
	private void refreshBatteryReceiver(boolean useful) {
		if (useful) {
			if (mBatteryReceiver == null) {
				mBatteryReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (Intent.ACTION_BATTERY_CHANGED.equals(intent
								.getAction())) {
							// Eligibility is sampled before the update so that a change from
							// ineligible to eligible can be detected below.
							boolean oldShowBatteryInfo = showBatteryView();
							int current = intent.getIntExtra("level", 0);
							int total = intent.getIntExtra("scale", 100);
							// A zero scale would divide by zero, so it is mapped to 0 percent
							// instead.
							if (total == 0) {
								current = 0;
								total = 1;
							}
							// Integer percent, e.g. level 45 of scale 50 gives 4500 / 50 = 90.
							mBatteryCount = current * 100 / total;
							mBatteryProgressBar.setProgress(mBatteryCount);
							mBatteryPercent.setText(mBatteryCount + "%");
							// Only the charging status counts as charging; full, discharging or a
							// missing extra (0) all count as not charging.
							if (intent
									.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_CHARGING) {
								mIsCharging = true;
							} else {
								mIsCharging = false;
							}

							// battery layout just became eligible for display
							if (!oldShowBatteryInfo && showBatteryView())
								scrollWithAnimation();
						}
					}
				};
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				mContext.registerReceiver(mBatteryReceiver, intentFilter);
			}
		} else {
			if (mBatteryReceiver != null) {
				mContext.unregisterReceiver(mBatteryReceiver);
				mBatteryReceiver = null;
			}
		}
	}

	/**
	 * Overridden so visibility also governs the battery receiver: VISIBLE registers it, while
	 * INVISIBLE or GONE unregisters it.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		refreshBatteryReceiver(visibility == View.VISIBLE);
	}

	/**
	 * Returns early when all four values match the last call, so callers can invoke it repeatedly
	 * without reloading resources.
	 */
	public void updateTextInfo(boolean isVpnOpened, boolean isSupportAcc, int latency, int score)
	{
		if (isVpnOpened == mIsVpnOpened && mIsSupportAcc == isSupportAcc
				&& mLatency == latency && mScore == score)
			return;

		mIsVpnOpened = isVpnOpened;
		mIsSupportAcc = isSupportAcc;
		mLatency = latency;
		mScore = score;

		final int colorGreen = R.color.floating_bar_green;
		final int colorOrange = R.color.floating_bar_orange;
		final int colorYellow = R.color.floating_bar_yellow;
		final int colorRed = R.color.floating_bar_red;
		int colorDrawableId, progressImageId, progressImageIdNo, progressImageIdRotate;
		colorDrawableId = R.drawable.seekbar_battery_green;
		progressImageId = R.drawable.float_progress_green_bg;
		progressImageIdNo = R.drawable.float_progress_green_no;
		progressImageIdRotate = R.drawable.float_progress_green;

		String updatedStr = "";
		// Latency is shown only when acceleration is supported and the latency is positive;
		// otherwise the score is shown in orange.
		boolean showLatency = (isSupportAcc && mLatency > 0);
		if (showLatency) {
			// The thresholds are checked in descending order, e.g. 120 ms fails 290 and 150 and
			// meets 100, giving yellow and the text 120 over ms. The final >= 0 branch always
			// holds here, since the latency is positive.
			if (mLatency >= 290) {
				mCurrnetColorId = colorRed;
				colorDrawableId = R.drawable.seekbar_battery_red;
				progressImageId = R.drawable.float_progress_red_bg;
				progressImageIdNo = R.drawable.float_progress_red_no;
				progressImageIdRotate = R.drawable.float_progress_red;
			} else if (mLatency >= 150) {
				mCurrnetColorId = colorOrange;
				colorDrawableId = R.drawable.seekbar_battery_orange;
				progressImageId = R.drawable.float_progress_orange_bg;
				progressImageIdNo = R.drawable.float_progress_orange_no;
				progressImageIdRotate = R.drawable.float_progress_orange;
			} else if (mLatency >= 100) {
				mCurrnetColorId = colorYellow;
				colorDrawableId = R.drawable.seekbar_battery_yellow;
				progressImageId = R.drawable.float_progress_yellow_bg;
				progressImageIdNo = R.drawable.float_progress_yellow_no;
				progressImageIdRotate = R.drawable.float_progress_yellow;
			} else if (mLatency >= 0) {
				mCurrnetColorId = colorGreen;
				colorDrawableId = R.drawable.seekbar_battery_green;
				progressImageId = R.drawable.float_progress_green_bg;
				progressImageIdNo = R.drawable.float_progress_green_no;
				progressImageIdRotate = R.drawable.float_progress_green;
			}

			updatedStr = mLatency + "\n" + "ms";
			// The two-line latency text uses tighter line spacing and 13 dip, while the one-line
			// score uses normal spacing and 14 dip.
			mSecondTextView.setLineSpacing(0, 0.8f);
			mSecondTextView
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		} else {
			mCurrnetColorId = colorOrange;
			colorDrawableId = R.drawable.seekbar_battery_orange;
			progressImageId = R.drawable.float_progress_orange_bg;
			progressImageIdNo = R.drawable.float_progress_orange_no;
			progressImageIdRotate = R.drawable.float_progress_orange;

			mSecondTextView.setLineSpacing(0, 1.0F);
			updatedStr = mScore + "分";
			mSecondTextView
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}

		// With the VPN closed, the static ring uses the colour's _no drawable, while the rotating
		// ring below keeps the normal one.
		if (!isVpnOpened) {
			progressImageId = progressImageIdNo;
		}

		mProgressImageView.setBackgroundResource(progressImageId);

		mFirstTextView.setTextColor(getResources().getColor(mCurrnetColorId));
		mSecondTextView.setTextColor(getResources().getColor(mCurrnetColorId));
		mSecondTextView.setText(updatedStr);
		mProgressImageViewRotate.setBackgroundResource(progressImageIdRotate);

		mBatteryProgressBar.setProgressDrawable(getResources().getDrawable(
				colorDrawableId));
		mBatteryBg.setBackgroundColor(getResources()
				.getColor(mCurrnetColorId));
		mBattertyBgRight.setImageDrawable(getResources().getDrawable(
				mCurrnetColorId));
		mBatteryPercent.setTextColor(getResources()
				.getColor(mCurrnetColorId));
	}

	public int getCurrentColorId()
	{
		return mCurrnetColorId;
	}

	/**
	 * One rotation step. The start label goes to the value text. The value text goes to the
	 * battery gauge if eligible, else to the start label if the VPN is closed, else it stays. The
	 * battery gauge goes to the start label if the VPN is closed, else to the value text.
	 */
	private Runnable mCallbackRunnable = new Runnable() {

		@Override
		public void run() {
			if (mCurrentView == mFirstTextView)
			{
				mNextView = mSecondTextView;
			}
			else if (mCurrentView == mSecondTextView)
			{
				if (showBatteryView())
				{
					mNextView = mBatteryLayout;
				}
				else if (!mIsVpnOpened)
				{
					mNextView = mFirstTextView;
				}
				else
				{
					// Nothing changes, so the step only reschedules itself below.
					mNextView = null;
				}
			}
			else if (mCurrentView == mBatteryLayout)
			{
				if (!mIsVpnOpened)
				{
					mNextView = mFirstTextView;
				}
				else
				{
					mNextView = mSecondTextView;
				}
			}

			if (mNextView != null)
			{
				// Captured as finals for the animation listeners, which run after this step
				// returns.
				final View disappearView = mCurrentView;
				final View showView = mNextView;
				
				Animation animOut = AnimationUtils.loadAnimation(mContext, R.anim.float_up_fade_out);

				animOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hidden only after its exit animation, so it stays visible while it fades
						// out.
						disappearView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.float_bottom_enter);
				animIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						 showView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The rotation continues from here: the next step is scheduled once the
						// entry animation ends, so each view stays about 3 s after it appears.
						mCurrentView = showView;
						mNextView = null;
						scrollWithAnimation();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				disappearView.startAnimation(animOut);
				showView.startAnimation(animIn);
			}
			else
			{
				scrollWithAnimation();
			}
		}
	};

	private void scrollWithAnimation() {
		// Removing first keeps at most one step pending, and each call restarts the 3 s countdown.
		mHandler.removeCallbacks(mCallbackRunnable);
		mHandler.postDelayed(mCallbackRunnable, DELAY_TIME);
	}
	
	/**
	 * The battery gauge is eligible when not charging, at 10 percent or less, with the
	 * SETTING_FLOWOPEN setting on; e.g. 10 percent unplugged qualifies, 11 does not.
	 */
	public boolean showBatteryView() {
		return !mIsCharging && mBatteryCount <= 10
				&& SettingUtil.GetSettingConfig(SettingUtil.ENUMSETTING.SETTING_FLOWOPEN);
	}

	/**
	 * Only when the VPN is open, cancels any earlier spin and swaps the static ring for the
	 * rotating one for one run of the rotate animation, swapping back when it ends.
	 */
	public void showRotateProgress() {
		if (mIsVpnOpened) {
			Animation animation = mProgressImageViewRotate.getAnimation();
			if (animation != null) {
				animation.cancel();
			}

			mProgressImageViewRotate.clearAnimation();
			mProgressImageViewRotate.setVisibility(View.VISIBLE);
			mProgressImageView.setVisibility(View.GONE);
			animation = AnimationUtils.loadAnimation(mContext,
					R.anim.float_rotate_progress);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mProgressImageViewRotate.setVisibility(View.GONE);
					mProgressImageView.setVisibility(View.VISIBLE);
				}
			});

			mProgressImageViewRotate.startAnimation(animation);
		}
	}
	
	/**
	 * true schedules a fade to half opacity 5 s later; false cancels a pending fade and restores
	 * full opacity at once. Because the pending fade is removed first, each call with true
	 * restarts the 5 s wait.
	 */
	public void setAutoAlpha(boolean start)
	{
		mHandler.removeCallbacks(mAlphaRunnable);
		if (start)
			mHandler.postDelayed(mAlphaRunnable, 5000);
		else
			this.setAlpha(1);
	}
	
	private Runnable mAlphaRunnable = new Runnable() {
		@Override
		public void run() {
			setAlpha(0.5f);
		}
	};
}
