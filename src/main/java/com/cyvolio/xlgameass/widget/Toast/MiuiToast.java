/*
 * Toast style that slides its window up while fading it in, then fades it out just before removal.
 * onStart derives a start offset from the screen, status bar and measured toast heights. It runs
 * the offsetY slide together with an alpha rise from 0 to 0.9 over 500 ms. It posts the cancel at
 * the display time and the fade-out 501 ms before it, so the fade ends about 1 ms before the
 * window is removed.
 */
package com.cyvolio.xlgameass.widget.Toast;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

import com.cyvolio.xlgameass.utils.DimensionUtil;

public class MiuiToast extends SmartToast {

	protected MiuiToast(Context context, String text, int duration) {
		super(context, text, duration);
		init();
	}

	protected MiuiToast(Context context, View v, int duration) {
		super(context, v, duration);
		init();
	}

	private void init() {
		// Index 8 is OvershootInterpolator in INTERPOLATOR_LIST, so the slide passes its end point
		// and springs back.
		super.setInterpolatorIndex(8);
	}

	@Override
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

		// Animation duration
		long delay = 500;

		Point sc = DimensionUtil.getScreenSize(mCtx);
		// Zero specs are UNSPECIFIED, so the view, not yet laid out, reports its natural height
		// for the offset math below.
		mToastView.measure(0, 0);
		int toastHeight = mToastView.getMeasuredHeight();

		// Example: screen 1920, status bar 75, toast 150 and getYStart 192 give start 1503; a
		// getYTranslation of 120 gives end 1383, 120 px higher.
		int start = sc.y - DimensionUtil.getStatusBarHeight(mCtx) - toastHeight - getYStart();
		int end = start - getYTranslation();
		
		PropertyValuesHolder hTranslate = PropertyValuesHolder.ofInt("offsetY", start, end);
		ObjectAnimator oaTranslate = ObjectAnimator.ofPropertyValuesHolder(this, hTranslate);

		TimeInterpolator tiTranslate = getInterpolator(mInterpolatorIndex);

		oaTranslate.setInterpolator(tiTranslate);
		oaTranslate.setDuration(delay);

		PropertyValuesHolder hAlpha = PropertyValuesHolder.ofFloat("alpha", 0.f, 0.9f);
		ObjectAnimator oaAlpha = ObjectAnimator.ofPropertyValuesHolder(this, hAlpha);
		oaAlpha.setDuration(delay);

		AnimatorSet animSet = new AnimatorSet();
		// play plus with starts the slide and the fade-in at the same moment.
		AnimatorSet.Builder builder = animSet.play(oaTranslate);
		builder.with(oaAlpha);
		
		animSet.start();

		Runnable runnableCancel = new Runnable() {
			public void run(){
				cancel();
			}
		};
		mHandler.postDelayed(runnableCancel, millis);

		Runnable runnableAnimLeave = new Runnable() {
			public void run() {
				PropertyValuesHolder holderLeave = PropertyValuesHolder.ofFloat("alpha", 0.9f, 0f);
				ObjectAnimator oaLeave = ObjectAnimator.ofPropertyValuesHolder(MiuiToast.this, holderLeave);
				oaLeave.setDuration(delay);
				oaLeave.start();

				Animator.AnimatorListener listener = new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				};

				oaLeave.addListener(listener);
			}
		};

		// Long toast: fade starts at 2999 ms and ends at 3499, cancel at 3500; short toast: 1499,
		// 1999 and 2000.
		mHandler.postDelayed(runnableAnimLeave, millis - delay - 1);
	}

}
