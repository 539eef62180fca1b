/*
 * Tracks one drag at a time. onInterceptTouchEvent watches moves, and once isRefreshViewScroll
 * accepts one it takes the gesture, so onTouchEvent moves the header's top margin through
 * changingHeaderViewTopMargin. The header state and the footer state each switch between pull and
 * release as the margin crosses their threshold. On release they either start refreshing or snap
 * back to the rest margin, minus the header height. While either end is refreshing no new pull
 * starts, so callers must end each refresh with onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;

/**
 * Vertical layout around a list (its first AdapterView child): pulling the list down at its top
 * shows a header and, once released past the header's height, refreshes; pulling it up at its
 * bottom shows a footer and loads more. The header sits above the top edge (negative top margin),
 * the footer below the bottom edge; a pull moves the header's margin and with it the whole
 * content. The header and footer are added when the layout is inflated.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Per-end states that pick the label text; REFRESHING also blocks new pulls at both ends.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/**
	 * Direction of the drag in progress, set when a pull is accepted and reset to NO_PULL on each
	 * press and each release.
	 */
	private static final int NO_PULL = -1;
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	/** The content follows the finger at this share of its way. */
	private static final float FRICTION = 0.5f;

	/** The list inside; subclasses read it. */
	protected AdapterView<?> mAdapterView;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	/**
	 * Measured once. The header's rest margin is minus the header height, and the footer threshold
	 * is the sum of both heights.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = NO_PULL;
	/**
	 * Raw screen y, so the content moving under the finger does not shift the reference point.
	 */
	private float mLastMotionY;
	private int mTouchSlop;
	private boolean mEnablePullTorefresh = true;
	private boolean mEnablePullLoadMoreDataStatus = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The inflate uses this view only for layout params; the header is then added by hand as
		// the first child, so it sits above every child inflated later.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.base_refresh_item, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.base_refresh_text);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.base_refresh_progress);
		mHeaderTextView.setText("下拉刷新");
		// Measured with no limit because nothing is laid out yet; a negative margin equal to this
		// height hides the header above the top edge.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the inflated children, so it is the last child and stays below the list.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.base_refresh_item, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.base_refresh_text);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.base_refresh_progress);
		mFooterTextView.setText("上拉加载更多");
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// Takes the first AdapterView child; without one, isRefreshViewScroll never lets a pull
		// start.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
				break;
			}
		}
	}

	/**
	 * Asks the view for its natural height, with neither spec imposing a limit.
	 */
	private static int measureHeight(View view) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		float y = e.getRawY();
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new press forgets any earlier pull; the direction is chosen again on a later
				// move.
				mLastMotionY = y;
				mPullState = NO_PULL;
				break;
			case MotionEvent.ACTION_MOVE:
				// The delta is measured from the press position, so the slop applies to the whole
				// drag; returning true sends the rest of the gesture to onTouchEvent.
				if (isRefreshViewScroll(y - mLastMotionY)) {
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an accepted pull, the touch gets the plain LinearLayout handling.
		if (mPullState == NO_PULL) {
			return super.onTouchEvent(event);
		}
		float y = event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// At the first move handled here, mLastMotionY still holds the press position, so
				// that move applies the whole drag so far; later moves apply only the step since
				// the previous move.
				float deltaY = y - mLastMotionY;
				if (mPullState == PULL_DOWN_STATE) {
					headerPrepareToRefresh(deltaY);
				} else {
					footerPrepareToRefresh(deltaY);
				}
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// ACTION_CANCEL ends the pull the same way a release does.
				int topMargin = getHeaderTopMargin();
				if (mPullState == PULL_DOWN_STATE) {
					// Releasing with the header fully shown (margin 0 or more) starts a refresh;
					// otherwise the header hides again.
					if (topMargin >= 0) {
						headerRefreshing();
					} else {
						setHeaderTopMargin(-mHeaderViewHeight);
					}
				} else {
					// The footer is fully shown once the content has moved up by its height past
					// rest: with a 60 px header and a 60 px footer, a margin of -120 or less loads
					// more.
					if (-topMargin >= mHeaderViewHeight + mFooterViewHeight) {
						footerRefreshing();
					} else {
						setHeaderTopMargin(-mHeaderViewHeight);
					}
				}
				mPullState = NO_PULL;
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * True when a drag of deltaY starts a pull: down with the list at its top, or up with the list
	 * at its bottom, and nothing refreshing.
	 */
	private boolean isRefreshViewScroll(float deltaY) {
		// Moves shorter than the touch slop stay with the list, and no pull starts while either
		// end is refreshing.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null
				|| Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (deltaY > 0 && mEnablePullTorefresh) {
			View child = mAdapterView.getChildAt(0);
			// An empty list (no first child) counts as being at the top; otherwise the adapter's
			// first item must be fully in view below the padding.
			if (child == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& child.getTop() >= mAdapterView.getPaddingTop())) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
		} else if (deltaY < 0 && mEnablePullLoadMoreDataStatus && mFooterView != null) {
			View child = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// Unlike the top check, an empty list never allows a pull up; the adapter's last item
			// must be visible with its bottom inside the padding.
			if (child != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& child.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(float deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Label and state change only when the threshold is crossed, not on every move.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("松开刷新");
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText("下拉刷新");
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(float deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (-newTopMargin >= mHeaderViewHeight + mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText("松开加载更多");
			mFooterState = RELEASE_TO_REFRESH;
		} else if (-newTopMargin < mHeaderViewHeight + mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText("上拉加载更多");
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Moves the content by deltaY (with friction); a pull dragged back stops at the rest position.
	 */
	private int changingHeaderViewTopMargin(float deltaY) {
		// Example: from rest at -60, a 40 px drag down adds 20, giving -40.
		int newTopMargin = (int) (getHeaderTopMargin() + deltaY * FRICTION);
		// A pull down dragged back up stops at rest instead of moving toward the footer, and a
		// pull up dragged back down stops at rest instead of revealing the header.
		if (mPullState == PULL_DOWN_STATE && newTopMargin < -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		if (mPullState == PULL_UP_STATE && newTopMargin > -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		setHeaderTopMargin(newTopMargin);
		return newTopMargin;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again makes the layout apply the new margin.
		mHeaderView.setLayoutParams(params);
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// A margin of 0 keeps the header fully shown during the refresh.
		setHeaderTopMargin(0);
		mHeaderTextView.setText("正在刷新…");
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/**
	 * Shows the footer as loading and tells the footer listener.
	 */
	public void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the content moved up by exactly the footer height so the footer stays in view;
		// because the method is public, a caller can also start a load without a drag.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterTextView.setText("正在加载…");
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * Returns to rest and allows pulls again; until this is called, the REFRESHING state blocks
	 * every new pull.
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderTextView.setText("下拉刷新");
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterTextView.setText("上拉加载更多");
		mFooterProgress.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	/**
	 * Checked only when a pull starts; a pull already under way is not stopped.
	 */
	public void setEnablePullTorefresh(boolean enable) {
		mEnablePullTorefresh = enable;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnablePullLoadMoreDataStatus = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}
}
