/*
 * Stand-in for the ViewPagerIndicator library's TabPageIndicator, in the form this app calls it:
 * a row of tabs for a ViewPager. Tab i is the adapter's onGetCustomView(i), or a plain text tab
 * with the page title when that is null. A tap selects the page; the selected tab is marked
 * selected, so state-list drawables in it follow the page.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	/** A tab view that the adapter can refresh. */
	public interface TabPageIndicatorViewImpl {
		void refreshFlagState(boolean visible);

		int getIndex();
	}

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private boolean mSmoothScroll = true;
	private int mSelectedTabIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void SetSmoothScroll(boolean smoothScroll) {
		mSmoothScroll = smoothScroll;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** Builds the tabs again from the adapter. */
	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View tab = iconAdapter == null ? null : iconAdapter.onGetCustomView(i);
			if (tab == null) {
				tab = new DefaultTab(getContext(), i, adapter.getPageTitle(i));
			}
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index, mSmoothScroll);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			if (iconAdapter != null && tab instanceof TabPageIndicatorViewImpl) {
				iconAdapter.onRefreshView((TabPageIndicatorViewImpl) tab, i);
			}
		}
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item, mSmoothScroll);
		markSelected(item);
	}

	private void markSelected(int item) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mSelectedTabIndex = position;
		markSelected(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	/** The tab used when the adapter gives none: the page title. */
	private static class DefaultTab extends TextView implements TabPageIndicatorViewImpl {
		private final int mIndex;

		DefaultTab(Context context, int index, CharSequence title) {
			super(context);
			mIndex = index;
			setGravity(Gravity.CENTER);
			setText(title);
		}

		@Override
		public void refreshFlagState(boolean visible) {
		}

		@Override
		public int getIndex() {
			return mIndex;
		}
	}
}
