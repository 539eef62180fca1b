/*
 * Shows a hidden download button whose progress bar, status text and speed texts follow one
 * download task. Callers must hand it a UrlParam with setParams before display() or a click does
 * anything. display() makes it visible and registers a listener with DownloadManager, and each
 * update redraws the four child views through DlDisplayUtil. A click on the progress bar reports
 * the download to StateController, finds or builds the LoadTask for the URL, and passes it to
 * DlDisplayUtil to change its state.
 */
package com.cyvolio.xlgameass.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.core.download.CoreDownloadHelp;
import com.cyvolio.xlgameass.core.download.DlDisplayUtil;
import com.cyvolio.xlgameass.core.download.DownloadManager;
import com.cyvolio.xlgameass.core.download.LoadTask;
import com.cyvolio.xlgameass.core.download.common.UrlParam;
import com.cyvolio.xlgameass.utils.ConfigUtil;

/**
 * 游戏下载按钮显示 显示进度,下载速度等信息
 */
public class DownGameBtnView extends LinearLayout {

	private String TAG = "DownGameBtnView";

	private ProgressBar mProgress;
	private TextView mTvProgress;
	private TextView mTvSpeed;
	private TextView mTvExtSpeed;
	private View mainView;
	private View mButton;

	private UrlParam mUrlParam;

	public DownGameBtnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DownGameBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DownGameBtnView(Context context) {
		super(context);
		init();
	}

	/**
	 * Clicks are only wired once init has run, but mUrlParam can still be null, so this throws
	 * rather than starting a download with no parameters.
	 */
	private void onClickDl(View view) {
		if (!isInitialized()) {
			throw new RuntimeException("onClickDl while not initialized!");

		}
		ConfigUtil.getIsRecommended(mUrlParam.getApkName());
		StateController.getInstance().downloadGame(mUrlParam.getApkName(),
				mUrlParam.getTaskName(), "",1);

		String url = mUrlParam.getUrl();
		// An existing task for the same URL is reused, so repeated clicks act on one download; a
		// new one is built from mUrlParam only when none is known yet.
		LoadTask lt = CoreDownloadHelp.getInstance().getLoadTaskByUrl(url);
		if (lt == null) {
			lt = CoreDownloadHelp.buildLoadTask(mUrlParam);
		}
		DlDisplayUtil.triggerStateChange(this.getContext(), lt);
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.activity_downgamebtn, this);

		// Before the view is attached, getRootView returns the topmost parent so far, which during
		// init is this view itself.
		mainView = getRootView();
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mTvProgress = (TextView) findViewById(R.id.tvProgress);
		mTvSpeed = (TextView) findViewById(R.id.tvSpeed);
		mTvExtSpeed = (TextView) findViewById(R.id.tvExtSpeed);

		mButton = mainView.findViewById(R.id.btn_dl);
		// The click target is the progress bar, which covers the button area in the inflated
		// layout.
		mProgress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickDl(v);
			}

		});

		// Stays hidden until display() runs with parameters set.
		setVisibility(GONE);

	}

	private void show(LoadTask task) {
		DlDisplayUtil.setSpeedText(mTvSpeed, task);
		DlDisplayUtil.setExtSpeedText(mTvExtSpeed, task);
		DlDisplayUtil.setProgressInfo(mProgress, task);
		DlDisplayUtil.setDownloadButtonText(mTvProgress, task);
	}

	/**
	 * 设置更新参数
	 */
	public void setParams(UrlParam urlParam) {
		this.mUrlParam = urlParam;
	}

	/**
	 * 显示
	 */
	public void display() {
		// Without parameters display() does nothing and the view stays gone.
		if (isInitialized()) {
			this.setVisibility(VISIBLE);
			CoreDownloadHelp.TaskItemListener tl = new CoreDownloadHelp.TaskItemListener(){
				@Override
				public void onTaskItemListener(View view, LoadTask task) {
					show(task);
				}};		
			// The listener may be called many times as the task progresses; each call redraws all
			// four views from the given task.
			DownloadManager.displayLoadItem(this,mUrlParam,tl);
		}
	}

	/**
	 * Calling setParams(null) makes this false again.
	 */
	public boolean isInitialized() {
		return mUrlParam != null;
	}

}
