package com.cyvolio.xlgameass.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.core.download.CoreDownloadHelp;
import com.cyvolio.xlgameass.core.download.DlDisplayUtil;
import com.cyvolio.xlgameass.core.download.DownloadManager;
import com.cyvolio.xlgameass.core.download.LoadTask;
import com.cyvolio.xlgameass.core.download.common.UrlParam;
import com.cyvolio.xlgameass.logic.DownloadParamContainer;

/**
 * Base of the screens about one game: GameInfo, GiftList, GiftDetail, GetGift, StryList, StrayMore,
 * AppList, MsgList and MsgInfo. Their layouts hold a download button btndl, which the download
 * core drives for the game of getPkg(); that joining belongs here, after the subclass has set its
 * content.
 */
public class BaseActivityWithDl extends BaseActivity {

	/**
	 * The game's package name, the "pkg" extra of the intent that started the screen; null when
	 * there is none.
	 */
	public String getPkg() {
		return getIntent().getStringExtra("pkg");
	}

	/**
	 * After the subclass's onCreate has set the content: the game's download parameters are asked
	 * for, then btndl shows the game's download state and a tap starts, pauses, resumes or installs.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final View btn = findViewById(R.id.btndl);
		if (!(btn instanceof TextView) || TextUtils.isEmpty(getPkg())) {
			return;
		}
		DownloadParamContainer.instance().requestDlParam(getPkg(), new DownloadParamContainer.ReqDlParamListener() {
			@Override
			public void onGetParam(final UrlParam up) {
				if (up == null || TextUtils.isEmpty(up.getUrl())) {
					return;
				}
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoadTask lt = DownloadManager.getLoadTaskByUrl(up.getUrl());
						if (lt == null) {
							lt = CoreDownloadHelp.buildLoadTask(up);
						}
						DlDisplayUtil.triggerStateChange(BaseActivityWithDl.this, lt);
					}
				});
				DownloadManager.displayLoadItem(btn, up, new CoreDownloadHelp.TaskItemListener() {
					@Override
					public void onTaskItemListener(View view, LoadTask lt) {
						DlDisplayUtil.setDownloadButtonText((TextView) view, lt);
					}
				});
			}
		});
	}
}
