/*
 * Loading overlay whose animated image runs only while the view is VISIBLE: each call to
 * setVisibility reloads and unpauses the movie when the value is VISIBLE and pauses it for
 * INVISIBLE or GONE, then passes the value to FrameLayout. The caption can be replaced through
 * setLoadingText.
 */
package com.cyvolio.xlgameass.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.customview.GiftView;

public class LoadViewShota extends FrameLayout
{
	private TextView mLoading;
	private GiftView mGif;

	public LoadViewShota(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public LoadViewShota(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public LoadViewShota(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loading_shota, this);
		mGif = (GiftView) findViewById(R.id.gif);
		mLoading = (TextView) findViewById(R.id.tvLoading);
	}

	@Override
	public void setVisibility(int visibility)
	{
		ShowGiftView(visibility == VISIBLE);
		super.setVisibility(visibility);
	}

	/**
	 * Runs before super.setVisibility, so the animation is already started or paused when the
	 * visibility change takes effect.
	 */
	private void ShowGiftView(boolean visibility)
	{
		if (visibility)
		{
			mGif.setMovieResource(R.drawable.main_loading);
			mGif.setPaused(false);
		}
		else
		{
			mGif.setPaused(true);
		}

	}

	public void setLoadingText(String txt)
	{
		mLoading.setText(txt);
	}
}
