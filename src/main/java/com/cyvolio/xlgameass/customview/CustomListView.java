/*
 * Extends ListView with a pull-down header row and a load-more footer row, both inflated from one
 * layout in init. onTouchEvent tracks a downward drag begun with position 0 on screen, reveals the
 * header by shrinking its negative top padding, and on release past the header height enters
 * REFRESHING and calls onRefresh; the header stays open until onRefreshComplete. startLoadMore
 * runs when scrolling stops at the last position or the footer is tapped, needs
 * setCanLoadMore(true) and a listener, and ends with onLoadMoreComplete. No load starts while
 * refreshing, and pulls are ignored while loading.
 */
package com.cyvolio.xlgameass.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;

/**
 * ListView with pull to refresh (a header row shown by pulling the list down at its top, refreshing
 * once released past its height) and load more (a footer row: stopping the scroll at the end of the
 * list or tapping the footer loads the next page). The header and footer rows are not list items:
 * they never reach the OnItemClickListener.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * mState moves from DONE to PULL_TO_REFRESH to RELEASE_TO_REFRESH during a drag, to REFRESHING
	 * on release past the threshold, and back to DONE on a short release or onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** The header follows the finger at this share of its way. */
	private static final int RATIO = 2;

	private View mHeadView;
	private TextView mHeadText;
	private ProgressBar mHeadProgress;
	/**
	 * Measured once in init; serves both as the hidden offset (top padding -mHeadHeight) and as
	 * the pull distance needed to refresh.
	 */
	private int mHeadHeight;
	private View mFootView;
	private TextView mFootText;
	private ProgressBar mFootProgress;

	private int mState = DONE;
	/**
	 * True while the current gesture is being measured from mStartY, which is reset whenever
	 * tracking starts.
	 */
	private boolean mRecording = false;
	/**
	 * Set once a drag has taken over the gesture, so the matching UP or CANCEL is consumed instead
	 * of reaching ListView.
	 */
	private boolean mPulling = false;
	private float mStartY;
	private boolean mCanRefresh = true;
	private boolean mCanLoadMore = false;
	private boolean mLoadingMore = false;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = inflater.inflate(R.layout.base_refresh_item, this, false);
		mHeadText = (TextView) mHeadView.findViewById(R.id.base_refresh_text);
		mHeadProgress = (ProgressBar) mHeadView.findViewById(R.id.base_refresh_progress);
		// Measuring with UNSPECIFIED gives the header's natural height before any layout pass has
		// run.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeadView.measure(spec, spec);
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		addHeaderView(mHeadView, null, false);

		mFootView = inflater.inflate(R.layout.base_refresh_item, this, false);
		mFootText = (TextView) mFootView.findViewById(R.id.base_refresh_text);
		mFootProgress = (ProgressBar) mFootView.findViewById(R.id.base_refresh_progress);
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFootView, null, false);
		updateFooter();

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/**
	 * The footer shows only while more can be loaded.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		updateFooter();
	}

	public void onRefreshComplete() {
		mState = DONE;
		updateHeader();
	}

	public void onLoadMoreComplete() {
		mLoadingMore = false;
		updateFooter();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this checks that the footer itself is
		// on screen: with 10 items, getCount is 12 and the footer is position 11.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		// Repeated triggers while a load is running, and any load during a refresh, return without
		// calling the listener.
		if (!mCanLoadMore || mLoadingMore || mState == REFRESHING || mLoadMoreListener == null) {
			return;
		}
		mLoadingMore = true;
		updateFooter();
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCanRefresh && mRefreshListener != null && mState != REFRESHING && !mLoadingMore) {
			float y = ev.getY();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mRecording = getFirstVisiblePosition() == 0;
					mPulling = false;
					mStartY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					// If the list reaches the top mid-drag, the pull is measured from this point
					// rather than from the original press.
					if (!mRecording && getFirstVisiblePosition() == 0) {
						mRecording = true;
						mStartY = y;
					}
					if (mRecording) {
						// For example, with a 120 px header, a 200 px drag gives pulled 100 and
						// PULL_TO_REFRESH with top padding -20; 240 px or more gives
						// RELEASE_TO_REFRESH.
						int pulled = (int) ((y - mStartY) / RATIO);
						if (pulled >= mHeadHeight) {
							mState = RELEASE_TO_REFRESH;
						} else if (pulled > 0) {
							mState = PULL_TO_REFRESH;
						} else {
							mState = DONE;
						}
						updateHeader();
						if (mState != DONE) {
							if (!mPulling) {
								// The pull takes the gesture: the list drops its press and scroll.
								mPulling = true;
								cancelListTouch(ev);
							}
							// setSelection(0) keeps the list pinned at its top while the header
							// grows, and returning true keeps ListView from scrolling as well.
							mHeadView.setPadding(0, pulled - mHeadHeight, 0, 0);
							setSelection(0);
							return true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mRecording = false;
					// Only a release past the threshold refreshes; a shorter pull collapses the
					// header again.
					if (mState == RELEASE_TO_REFRESH) {
						mState = REFRESHING;
						updateHeader();
						mRefreshListener.onRefresh();
					} else if (mState == PULL_TO_REFRESH) {
						mState = DONE;
						updateHeader();
					}
					if (mPulling) {
						mPulling = false;
						return true;
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void cancelListTouch(MotionEvent ev) {
		// A copy of the event with ACTION_CANCEL clears ListView's pressed row and scroll
		// tracking; recycle returns the copy obtained here.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void updateHeader() {
		switch (mState) {
			case PULL_TO_REFRESH:
				mHeadText.setText("下拉刷新");
				mHeadProgress.setVisibility(View.GONE);
				break;
			case RELEASE_TO_REFRESH:
				mHeadText.setText("松开刷新");
				mHeadProgress.setVisibility(View.GONE);
				break;
			case REFRESHING:
				mHeadView.setPadding(0, 0, 0, 0);
				mHeadText.setText("正在刷新…");
				mHeadProgress.setVisibility(View.VISIBLE);
				break;
			default:
				mHeadView.setPadding(0, -mHeadHeight, 0, 0);
				mHeadText.setText("下拉刷新");
				mHeadProgress.setVisibility(View.GONE);
				break;
		}
	}

	private void updateFooter() {
		// The footer row stays in the list; only its text and progress bar are hidden, and the bar
		// shows only during a load.
		mFootText.setVisibility(mCanLoadMore ? View.VISIBLE : View.GONE);
		mFootText.setText(mLoadingMore ? "正在加载…" : "加载更多");
		mFootProgress.setVisibility(mCanLoadMore && mLoadingMore ? View.VISIBLE : View.GONE);
	}
}
