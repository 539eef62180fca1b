/*
 * Shows a coin-gain popup inflated from R.layout.popupwindow_get_coin, centred over the given
 * parent view, and plays a 700 ms translate animation on its content. When that animation ends,
 * the caller's runnable runs (if not null) and the popup is then dismissed. The popup is also
 * returned, so the caller can dismiss it early.
 */
package com.cyvolio.xlgameass.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cyvolio.xlgameass.R;

public class PopupUtil {
	public static PopupWindow showGainCoinPopup(final Activity activity, View parent, double coinCount, final Runnable runnable) {

		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popupView = layoutInflater.inflate(R.layout.popupwindow_get_coin, null);

		ImageView imgGetCoin = (ImageView) popupView.findViewById(R.id.imgGetCoin);

		// Full height and content width. A background drawable is set because PopupWindow relies
		// on one for its touch handling. The window is not focusable, so key input stays with the
		// activity underneath.
		final PopupWindow popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(false);
		popup.setFocusable(false);

		int width=activity.getWindowManager().getDefaultDisplay().getWidth();
		int height=activity.getWindowManager().getDefaultDisplay().getHeight();
		int vWidth = popup.getContentView().getWidth();
		int vHeight = popup.getContentView().getHeight();
		Log.i("Screenx", "Scrennx, width = "+width + ", height = "+ height  + ", vWidth = " + vWidth + ", vHeight = " + vHeight);

		TranslateAnimation ta = new TranslateAnimation(0,0,200,200);
		ta.setDuration(700);
		ta.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting to a Handler on the current thread moves the runnable and the dismiss
				// out of the animation callback. The view is then not torn down while its own
				// animation is still finishing.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						if(runnable != null){
							runnable.run();
						}
						popup.dismiss();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// The popup is shown first so the content view is attached before its animation starts.
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popup.getContentView().startAnimation(ta);
		return popup;
	}

	public static void showNoNeedToUpdate() {
	}
}
