/*
 * Hosts two gift-list pages in a swipeable pager with a tab strip above it, and keeps the tab
 * highlight and the pager position in step in both directions. It tracks which child page is
 * current, so the page being left gets onLeavePage and the page being entered gets onIntoPage. The
 * inner adapter caches each child by position, and instantiateItem refreshes that cache, so
 * lookups by index return the instance the fragment manager actually shows. A gift result is
 * passed on to both children, and the shared DownloadParamContainer is set up on attach and create
 * and torn down on detach.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.main.MainAbstractFragment;
import com.cyvolio.xlgameass.ctrl.FoundPageTitlebar;
import com.cyvolio.xlgameass.logic.DownloadParamContainer;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.widget.TabGroupView;
import com.cyvolio.xlgameass.widget.TouchViewPager;

import java.util.HashMap;
import java.util.Map;

public class FoundFragment extends MainAbstractFragment implements TabGroupView.OnTabItemSelectListener  {
	private static String TAG = FoundFragment.class.getSimpleName();
		
	TouchViewPager pager = null;
	GiftTabAdapter adapter = null;
	/**
	 * Titles for the two tabs; the length of this array sets the adapter's page count and
	 * therefore the number of tabs.
	 */
	private static final String[] CONTENT = new String[] { "手游礼包", "页游礼包"};
	/**
	 * Changes only when updateCurrentPageInfo reaches a page that is already added; it starts at
	 * 0.
	 */
	private int mCurrentPageIndex = 0;
	private MainAbstractFragment mCurrentFragment;
	private View mainView = null;
	private LayoutInflater mInflater;
	private TabGroupView mTabGroupView;
	public static FoundFragment newInstance(String content) {
		Log.i(TAG, "newInstance");

		FoundFragment fragment = new FoundFragment();

		return fragment;
	}
	/**
	 * Sends the result to both pages so each can update its own list. The casts rely on getItem
	 * placing GiftFragment at index 0 and NxGiftFragment at index 1.
	 */
	public void OnGetGiftResult(boolean bSuccess, String giftid, String apkname) {
		Log.i(TAG,"ok bSuccess is "+bSuccess+",giftid is "+giftid);
		GiftFragment gf = (GiftFragment)getFragmentPageByIndex(0);
		gf.OnGetGiftResult(bSuccess, giftid, apkname);
		NxGiftFragment nxgf = (NxGiftFragment)getFragmentPageByIndex(1);
		nxgf.OnGetGiftResult(bSuccess, giftid, apkname);
	}

	private FoundPageTitlebar mTitleBar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		AssApplication.getInstance().addActivity(getActivity());
		DownloadParamContainer.instance();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mTitleBar is assigned in onCreateView, which runs before onResume.
		mTitleBar.refreshMenuFlag();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView end111");
		super.onCreate(savedInstanceState);
		View mView = inflater.inflate(R.layout.fragment_found_main, null);
		mTitleBar = (FoundPageTitlebar) mView.findViewById(R.id.titleBar);
		Log.i(TAG, "onCreateView e2221");

		// Uses the child manager so the gift pages are nested inside this fragment rather than in
		// the activity.
		adapter = new GiftTabAdapter(getChildFragmentManager());

		pager = (TouchViewPager)mView.findViewById(R.id.pager);
                pager.setAdapter(adapter);
                // With only two pages, a limit of 2 keeps both pages alive, so switching tabs does
                // not rebuild either one.
                pager.setOffscreenPageLimit(2);
		mTabGroupView = (TabGroupView) mView.findViewById(R.id.tabGroupView);
		mTabGroupView.setOnTabItemSelectListener(this);
		// Takes the tab count from the adapter so the number of tabs always matches the number of
		// pages.
		mTabGroupView.initTab(adapter.getCount());
		mTabGroupView.setTabName("手游礼包", 0);
		mTabGroupView.setTabName("页游礼包", 1);
		
		// A swipe reaches this listener, which drives the page enter and leave calls and then
		// moves the tab highlight. A tab tap comes here through setCurrentItem as well.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

                        @Override
                        public void onPageScrollStateChanged(int state) {
                                
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                
                        }

                        @Override
                        public void onPageSelected(int position) {
                                Log.i(TAG,"onPageSelected "+position);
				updateCurrentPageInfo(position);
				Log.i(TAG,"onPageSelected "+position);
				mTabGroupView.setSelected(position);

                        }
		    
		});
		mainView = mView;
		mInflater = inflater;
		Log.i(TAG, "onCreateView end");
		return mView;
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DownloadParamContainer.instance();
	}

	@Override
	public void onDetach() {
		// Releases the container obtained in onAttach and onCreate before the fragment detaches.
		DownloadParamContainer.destroy();
		super.onDetach();
	}
	/**
	 * Calls leave on the old page and enter on the new one. Selecting the same index does nothing.
	 * If the target page is not added yet, neither mCurrentFragment nor the index changes.
	 */
	private void updateCurrentPageInfo(int index) {
		if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
			if (mCurrentFragment.getPageIndex() == index) {
				return;
			}
			
			mCurrentFragment.onLeavePage();
		}
		
		final MainAbstractFragment nextPage = getFragmentPageByIndex(index);
		if (nextPage != null && nextPage.isAdded()) {
			mCurrentFragment = nextPage;
			mCurrentPageIndex = index;
			
			mCurrentFragment.onIntoPage();
		}
	}	
	
	/**
	 * Returns null before onCreateView has built the adapter. For an index past the last page, it
	 * returns the current page instead of a new one; for example, index 5 with 2 pages returns
	 * mCurrentFragment.
	 */
	public MainAbstractFragment getFragmentPageByIndex(int index) {
		if (adapter == null) {
			return null;
		}
		
		if (index >= adapter.getCount()) {
			return mCurrentFragment;
		}
		
		return adapter.getItem(index);
	}

	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}
	
	/**
	 * 让viewpager显示某个item
	 * 
	 * @param pageIndex
	 */
	public void showPageItem(int pageIndex) {
		// Moves the pager only when pageIndex is below the pager's count of child views.
		if (pageIndex < pager.getChildCount()) {
			pager.setCurrentItem(pageIndex);
		}
	}
	class GiftTabAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		
		/**
		 * Position-to-page cache, filled by both getItem and instantiateItem.
		 */
		private Map<Integer, MainAbstractFragment> fragmentMap= new HashMap<Integer, MainAbstractFragment>();
		public GiftTabAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public MainAbstractFragment getItem(int position) {
		        MainAbstractFragment mainAbstractFragment = fragmentMap.get(position);
			Log.i(TAG,"getItem position is "+position);
			// Builds a new page when nothing is cached for this position or the cached page is not
			// attached.
			if(mainAbstractFragment == null || !mainAbstractFragment.isAdded())
			{
			        if (position == 0) {
                                        mainAbstractFragment = GiftFragment.newInstance("");
                                } else if (position == 1) {
                                        mainAbstractFragment = NxGiftFragment.newInstance("");
                                }
				Log.i(TAG,"getItem position22 is "+position);
                                mainAbstractFragment.setPageIndex(position);
                                fragmentMap.put(position, mainAbstractFragment);
				Log.i(TAG,"getItem position333 is "+position);
                        }
			return mainAbstractFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation, super may return a fragment the manager restored by tag, so its
			// index and cache entry are set here to keep getItem returning that same instance.
			MainAbstractFragment fragment = (MainAbstractFragment) super.instantiateItem(container, position);
			fragment.setPageIndex(position);
			fragmentMap.put(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the lookup in range; for example, position 3 maps to CONTENT[1].
			return CONTENT[position % CONTENT.length];
		}

                @Override
                public int getIconResId(int index) {
                        return 0;
                }

		@Override
		public int getCount() {
			return CONTENT.length;
		}
		@Override
                public void onRefreshView(
                                TabPageIndicator.TabPageIndicatorViewImpl impl, int position) {
                        // Gives indicator views the selected-tab line background.
                        if(impl instanceof View)
                        {
				((View) impl).setBackgroundResource(R.drawable.tab_line_select);
                        }
                }

                @Override
                public View onGetCustomView(int index) {
                        return null;
                }

	}

	public void ShowGiftlist() {

	}



        @Override
        public void onLeavePage() {
                
        }

        @Override
        public void onIntoPage() {
		// Refreshes the title bar's menu flag each time this page is entered.
		mTitleBar.refreshMenuFlag();
        }


	@Override
	public void onTabItemSelectListener(View item, int tabIndex) {
		// The pager's onPageSelected then updates the current page and the tab highlight.
		pager.setCurrentItem(tabIndex);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	        super.setUserVisibleHint(isVisibleToUser);
	}


	
}
