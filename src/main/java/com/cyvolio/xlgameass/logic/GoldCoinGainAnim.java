/*
 * Plays a two-stage coin-award animation in a full-window popup over an Activity. show inflates
 * the layout into a PopupWindow anchored at the decor view's top-left. Over 1000 ms it moves the
 * coin image by the offset from the screen centre to a target view's centre, while scaling it to
 * the target's size. When that ends, showFloatText hides the coin, places a "+N" text beside the
 * target's right edge and floats it up 50 dp for another 1000 ms. It then dismisses the popup and
 * calls the listener's onAniEnd. dstRectF carries the target's bounds from the first stage to the
 * second.
 */
package com.cyvolio.xlgameass.logic;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.AssMainActivity;
import com.cyvolio.xlgameass.utils.DimensionUtil;

public class GoldCoinGainAnim{
	
	private Activity ctx;
	private PopupWindow pw;
	private ImageView ivGoldCoin;
	private TextView tvGainText;
	private String coinNum;
	private RectF dstRectF = new RectF();
	/**
	 * ctx must be an Activity, because the cast throws otherwise; coinNum is shown verbatim in the
	 * "+N" text.
	 */
	public GoldCoinGainAnim(Context ctx,String coinNum){
		 this.ctx = (Activity)ctx;
		 this.coinNum =  coinNum;		
	}
	public void show(View dst,final AssMainActivity.CoinAnimListener caListener){
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.popupwindow_gain_coin_anim, null);
		ivGoldCoin = (ImageView)v.findViewById(R.id.ivGoldCoin);
		tvGainText = (TextView)v.findViewById(R.id.tvGainText);
	
		
		View parent = ctx.getWindow().getDecorView();
		
		pw = new PopupWindow(v,
				  -1,-1);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(false);
		pw.setFocusable(false);
		// Anchoring at (0,0) of the decor view puts the popup in the same coordinate space that
		// getLocationInWindow reports below.
		pw.showAtLocation(parent, Gravity.TOP|Gravity.LEFT, 0, 0);
		
		Point screenSize =  DimensionUtil.getScreenSize(ctx);
		
		
		int[] location  = new int[2];
		dst.getLocationInWindow(location);
		dstRectF = new RectF(location[0], location[1],location[0]+dst.getWidth(),location[1]+dst.getHeight());
		float dstx = location[0]+dst.getWidth()/2.0f;
		float dsty = location[1]+dst.getHeight()/2.0f;
		
		// For example, on a 1080x1920 screen with the target centred at (900,100), the translation
		// is (360,-860).
		float xtrans = dstx - screenSize.x/2.0f;
		float ytrans = dsty - screenSize.y/2.0f;
		//resize the image to fit the dst view' border
		ivGoldCoin.measure(0, 0);
		float dstBorderLength = Math.min(dst.getWidth(), dst.getHeight());
		float srcBorderLength = Math.max(ivGoldCoin.getMeasuredWidth(), ivGoldCoin.getMeasuredHeight());
		
		// Both axes use one factor, so the coin's longest side matches the target's shortest side;
		// for example, a 120x80 target and a 200x160 coin give 80/200 = 0.4.
		float xscale = dstBorderLength/srcBorderLength;
		float yscale = dstBorderLength/srcBorderLength;
		
		PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("translationX", xtrans);
		PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("translationY", ytrans);
		PropertyValuesHolder pvhw = PropertyValuesHolder.ofFloat("scaleX", xscale);
		PropertyValuesHolder pvhh = PropertyValuesHolder.ofFloat("scaleY", yscale);
		
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(ivGoldCoin, pvhx,pvhy,pvhw,pvhh);
		animator.setDuration(1000);
		// Only the end event matters: if the animation is cancelled, the text stage and onAniEnd
		// never run.
		Animator.AnimatorListener listener = new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				showFloatText(caListener);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		};
		animator.addListener(listener);	 
		animator.start();
	}
	private void showFloatText(final AssMainActivity.CoinAnimListener caListener){
		ivGoldCoin.setVisibility(View.INVISIBLE);
		tvGainText.setText("+"+coinNum+"个金币");
		
		// Requires the text's parent to be a RelativeLayout, because the cast throws otherwise.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tvGainText.getLayoutParams();
		// The text ends 70 px left of the target's right edge and is centred vertically on it; for
		// example, right 1000 and width 200 give a left margin of 730.
		float dstx = dstRectF.right-tvGainText.getWidth()-70;
		float dstY = dstRectF.centerY()-tvGainText.getHeight()/2.0f;
		lp.setMargins((int)dstx, (int)dstY, 0, 0);
		tvGainText.setLayoutParams(lp);
		tvGainText.setVisibility(View.VISIBLE);
		
		// The negative dp value is converted to pixels so the text moves upward.
		float ytrans = DimensionUtil.dip2px(ctx, -50.0f);
		PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("translationY", ytrans);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tvGainText,pvhy);
		animator.setDuration(1000);
		Animator.AnimatorListener listener = new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Posting defers the dismissal and the callback until the animator has finished
				// delivering its end notification on the current looper.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						pw.dismiss();
						caListener.onAniEnd();
					}
				});
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		};
		animator.addListener(listener);	 
		animator.start();
	}
	
}
