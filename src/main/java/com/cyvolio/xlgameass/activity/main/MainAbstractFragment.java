package com.cyvolio.xlgameass.activity.main;

import com.cyvolio.xlgameass.app.BaseFragment;

/**
 * A page of a pager (the main tabs, the gift pages). The pager's adapter gives each page its index;
 * the host calls onLeavePage on the page it leaves and onIntoPage on the page it shows.
 */
public abstract class MainAbstractFragment extends BaseFragment {

	private int mPageIndex = -1;

	public void setPageIndex(int index) {
		mPageIndex = index;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public abstract void onLeavePage();

	public abstract void onIntoPage();
}
