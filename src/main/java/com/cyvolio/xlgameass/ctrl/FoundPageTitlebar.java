/*
 * Title bar that inflates its own layout and sends taps on the search area to the search screen
 * and taps on the download indicator to the download manager. The hosting context must be a
 * BaseActivity, because the click handler casts getContext() to it. refreshMenuFlag hides the
 * indicator, then shows it again as soon as the download history holds a task that is not both
 * installed and in state 3, so it should be called whenever that history may have changed.
 */
package com.cyvolio.xlgameass.ctrl;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.DownloadManagerActivity;
import com.cyvolio.xlgameass.activity.SearchActivity;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.core.download.CoreDownloadHelp;
import com.cyvolio.xlgameass.core.download.LoadTask;
import com.cyvolio.xlgameass.utils.Log;

import java.util.List;

public class FoundPageTitlebar extends LinearLayout
{
	private static final String TAG = "FoundPageTitlebar";
	private View mSetting;

	public FoundPageTitlebar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	public FoundPageTitlebar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public FoundPageTitlebar(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Every constructor calls this, and field initializers run before the rest of a constructor
	 * body, so mOnMenuItemListener is already assigned when it is attached here.
	 */
	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.titlebar_found, this);
		mSetting = (View) findViewById(R.id.found_loading);
		mSetting.setOnClickListener(mOnMenuItemListener);
		findViewById(R.id.search_title_layout).setOnClickListener(mOnMenuItemListener);
	}

	private OnClickListener mOnMenuItemListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			BaseActivity ctx = (BaseActivity) getContext();
			int viewId = v.getId();
			switch (viewId)
			{
			case R.id.search_title_layout:
				Intent searchIntent = new Intent(ctx, SearchActivity.class);
				ctx.startActivity(searchIntent);
				break;
			case R.id.found_loading:
				Intent intent = new Intent(ctx, DownloadManagerActivity.class);
				ctx.startActivity(intent);
			default:
				break;
			}

		}
	};

	public void refreshMenuFlag()
	{
		try
		{
			// The indicator starts hidden, so an empty history, or one where every task is
			// installed and in state 3, leaves it hidden. The first other task makes it visible
			// and ends the scan.
			View dlFlagView = findViewById(R.id.found_loading);
			dlFlagView.setVisibility(View.INVISIBLE);
			Log.i(TAG, "now invisible");
			List<LoadTask> loadTaskList = CoreDownloadHelp.getInstance().getAllHistoryTask();
			for (LoadTask loadTask : loadTaskList)
			{
				// 3: download finished
				if (loadTask.getIsInstalled() && loadTask.getState() == 3)
				{					
					continue;
				}
				else
				{
					Log.i(TAG, "now visible");
					dlFlagView.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
