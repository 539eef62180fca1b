/*
 * Provides a centred vertical placeholder built in code from three children: an animated loading
 * image, an empty-state image and a text line. show(true) runs the animation with the loading
 * text, and show(false) hides the whole view and pauses the animation. showEmptyInfo replaces the
 * animation with the empty image and a message that is clickable only when a listener is passed.
 * showNoNetInfo reuses that path with a two-colour retry message and then hides the image, so only
 * the text remains.
 */
package com.cyvolio.xlgameass.customview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;

public class LoadingView extends LinearLayout {

	private GiftView giftView;
	private ImageView emptyImageView;
	private TextView textView;
	private float density;

	public LoadingView(Context context) {
		super(context);
		initView(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		// Sizes below are given in dp and multiplied by this factor; at density 2.0 the 86 by 118
		// animation box becomes 172 by 236 pixels.
		density = this.getResources().getDisplayMetrics().density;

		// 添加加载动画
		LinearLayout.LayoutParams gifLayoutParams = new LinearLayout.LayoutParams(
				(int) (86 * density), (int) (118 * density));
		giftView = new GiftView(context);
		giftView.setId(R.id.gift_view);
		giftView.setMovieResource(R.drawable.main_loading);
		// Starts paused so the animation only plays once show(true) is called.
		giftView.setPaused(true);
		this.addView(giftView, gifLayoutParams);

		// 空的图片，提示
		emptyImageView = new ImageView(context);
		emptyImageView.setAdjustViewBounds(true);
		emptyImageView.setImageResource(R.drawable.gamelist_empty);
		emptyImageView.setVisibility(View.GONE);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				(int) (110 * density), (int) (118 * density));
		imageLayoutParams.setMargins(0, 0, 0, (int) (6 * density));
		this.addView(emptyImageView, imageLayoutParams);

		// 添加通过点击刷新的文本提示
		textView = new TextView(context);
		textView.setId(R.id.loading_text_view);
		textView.setText("亲，正在努力加载中~");
		textView.setTextColor(getResources().getColor(R.color.loading_text_view));
		textView.setPadding((int) (8 * density), (int) (6 * density), 0,
				(int) (10 * density));
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(textView, textLayoutParams);
	}

	// 开始加载
	public void show(boolean isShow) {
		if (isShow) {
			// 开动画
			this.setVisibility(View.VISIBLE);
			giftView.setVisibility(View.VISIBLE);
			// 播放动画
			giftView.setPaused(false);
			// 刷新文本
			textView.setText("亲，正在努力加载中~");
			// A retry listener set earlier by showEmptyInfo stays attached, so clearing clickable
			// keeps taps on the loading text from firing it.
			textView.setClickable(false);
			emptyImageView.setVisibility(View.GONE);
		} else {
			// 关动画
			this.setVisibility(View.GONE);
			// 停止播放
			giftView.setPaused(true);
		}
	}

	/**
	 * 显示空信息
	 */
	public void showEmptyInfo(CharSequence info, OnClickListener listener) {
		this.setVisibility(View.VISIBLE);
		// 停止播放
		giftView.setPaused(true);
		giftView.setVisibility(View.GONE);
		// 刷新文本
		textView.setText(info);
		if (listener == null) {
			// With no listener the text is disabled and any previous retry handler is removed, so
			// an old callback cannot fire.
			textView.setEnabled(false);
			textView.setOnClickListener(null);
		} else {
			textView.setEnabled(true);
			textView.setOnClickListener(listener);
		}
		// 显示空图片
		emptyImageView.setVisibility(View.VISIBLE);
		// The image is set again on each call because getImageView lets callers swap it.
		emptyImageView.setImageResource(R.drawable.gamelist_empty);
	}

	/**
	 * 显示网络错误信息
	 */
	public void showNoNetInfo(OnClickListener listener) {
		// Builds a grey prompt followed by a blue retry word, rendered as styled text by
		// Html.fromHtml.
		String info = "<font color=\"#8a8a8a\">未获取到数据，</font><font color=\"#2f8ae7\">请重试</font>";
		showEmptyInfo(Html.fromHtml(info), listener);
		// Runs after showEmptyInfo has made the image visible, so the network error shows only the
		// text.
		emptyImageView.setVisibility(View.GONE);
	}

	/**
	 * 获取空图片
	 */
	public ImageView getImageView() {
		// Gives callers direct access so they can change the empty-state picture; showEmptyInfo
		// resets it.
		return emptyImageView;
	}

}
