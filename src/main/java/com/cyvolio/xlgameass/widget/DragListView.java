/*
 * Pull-to-refresh container whose only content is a ListView created in code. Every constructor
 * runs the same init, and callers reach the list through getListView to fill it.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

public class DragListView extends PullToRefreshView {

	private ListView mListView;

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Context ctx = getContext();
		mListView = new ListView(ctx);
		this.setOrientation(LinearLayout.VERTICAL);
		// Pull-to-load-more is switched off before the list is added.
		this.setEnablePullLoadMoreDataStatus(false);
			
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(lp);
		this.addView(mListView);
	}

	public ListView getListView() {
		return mListView;
	}

}
