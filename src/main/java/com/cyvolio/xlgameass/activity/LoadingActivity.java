/*
 * Shows a splash image, then either opens AssMainActivity or reveals a swipeable guide first.
 * onCreate first runs a blacklist check and, on a match, only toasts and finishes. Otherwise it
 * wires a ViewPager and circle indicator to a LoadingPageAdapter fed by getImages, draws the
 * splash overlay, and posts one delayed task. That task goes straight to startMainAct when no
 * guide is needed. If a guide is needed, it fades the overlay, and onAnimationEnd removes the
 * overlay. Clicks the adapter reports back to this activity also end in startMainAct.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.viewpagerindicator.CirclePageIndicator;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.app.UpdateChecker;
import com.cyvolio.xlgameass.logic.LoadingPageAdapter;
import com.cyvolio.xlgameass.logic.blacklist.BlackListUtil;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.DimensionUtil;
import com.cyvolio.xlgameass.utils.UmengHelpUtils;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.Arrays;

public class LoadingActivity extends BaseActivity implements Animation.AnimationListener, View.OnClickListener{
	private Handler handler;
	private ViewPager viewPager;
	private CirclePageIndicator circlePageIndicator;
	private LoadingPageAdapter loadingPageAdapter;
	private ViewGroup firstShowPage;
	private ImageView firstShowImageView;
	/**
	 * Read once in onCreate from ConfigUtil; the delayed task checks it to choose between leaving
	 * at once and fading in the guide.
	 */
	private boolean showGuide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		BlackListUtil blackListUtil = new BlackListUtil();
		// On a match nothing below runs: no views are wired and the delayed task is never posted,
		// so the activity just closes after the toast.
		if (blackListUtil.lookUp()) {
			
			SmartToast.cancelLastToast();
			ToastFactory
				.makeText(getApplicationContext(),"无法在当前设备运行。", Toast.LENGTH_SHORT, 1).show();
			finish();
		}else{
			showGuide = ConfigUtil.needShowGuideView();
			UpdateChecker.inst().updateOnlineOnStart(this);
			handler = new Handler();
			viewPager = (ViewPager) findViewById(R.id.start_viewpager);
			loadingPageAdapter = new LoadingPageAdapter(this);
			viewPager.setAdapter(loadingPageAdapter);
			circlePageIndicator = (CirclePageIndicator) findViewById(R.id.start_indicator);
			firstShowPage = (ViewGroup) findViewById(R.id.start_page_showview);
			firstShowImageView = (ImageView) findViewById(R.id.start_page_img);
			circlePageIndicator.setViewPager(viewPager);
			// getImages gives four asset URIs in the full build and two in the lite build, so the
			// pager shows four or two pages and the indicator follows the same pager.
			loadingPageAdapter.setGroup(Arrays.asList(getImages()));
			loadingPageAdapter.setOnClickListener(this);
			// The Handler is created on the UI thread, so the task runs there after 1100 ms of
			// splash time.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!showGuide){
						startMainAct();
					}else{
						Animation alphaAnimator = AnimationUtils
								.loadAnimation(LoadingActivity.this,
										R.anim.guide_fade_out);
						// Fill-after holds the faded state until onAnimationEnd hides the overlay,
						// and the 350 ms duration set here overrides the XML value, so the guide
						// is revealed about 1100 + 350 = 1450 ms after onCreate.
						alphaAnimator.setFillAfter(true);
						alphaAnimator.setDuration(350);
						alphaAnimator.setAnimationListener(LoadingActivity.this);
						firstShowPage.startAnimation(alphaAnimator);
					}
				}
			}, 1100);
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.ASSETS.wrap("start_page.png"), firstShowImageView);
			UmengHelpUtils.onEvent("qi_dong");
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Dropping the bitmap and removing the image view releases the splash picture, and GONE
		// stops the overlay from drawing or catching touches.
		firstShowImageView.setImageBitmap(null);
		firstShowPage.removeView(firstShowImageView);
		firstShowPage.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Masks FULLSCREEN out of the window attributes, then clears the no-limits layout flag so
		// content stops drawing under system bars.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private void startMainAct() {
		// Both the delayed task and onClick reach here. The guard stops a second AssMainActivity
		// launch once the first call has already finished this activity.
		if (!this.isFinishing()) {
			Intent intent = new Intent(this, AssMainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		startMainAct();
	}
	
	private void appQuit(){
		SmartToast.cancelLastToast();
		ToastFactory
			.makeText(this,"无法在模拟器运行！", Toast.LENGTH_SHORT, 1).show();
		finish();
	}
	
	private String[] getImages() {
        String[] imgs = null;
        // Lite builds keep only pages 01 and 04 of the four.
        if (!UmengHelpUtils.isLiteVersion()) {
            imgs = new String[]{
                ImageDownloader.Scheme.ASSETS.wrap("start_page_01.jpg"),
                ImageDownloader.Scheme.ASSETS.wrap("start_page_02.jpg"),
                ImageDownloader.Scheme.ASSETS.wrap("start_page_03.jpg"),
                ImageDownloader.Scheme.ASSETS.wrap("start_page_04.jpg")};
        } else {
            imgs = new String[]{
                ImageDownloader.Scheme.ASSETS.wrap("start_page_01.jpg"),
                ImageDownloader.Scheme.ASSETS.wrap("start_page_04.jpg")};
        }
		return imgs;
	} 
	
	//将欢迎页容器的高度设为屏幕高度
	private void lockHeight(){
		FrameLayout rl = (FrameLayout)findViewById(R.id.container);
		// Passing 0 for both specs measures the container as UNSPECIFIED.
		rl.measure(0, 0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
		Point pt = DimensionUtil.getScreenSize(this);
		
		
		int statusH = 0;
		DimensionUtil.getStatusBarHeight(this);
		// The result is the screen height plus statusH, so with statusH at 0 a 1920-pixel-tall
		// screen gives 1920.
		lp.height = pt.y + statusH;
		rl.setLayoutParams(lp);
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
