/*
 * Supplies ViewPager pages, one per picture path, each an inflated layout whose image is loaded
 * through Universal Image Loader and whose click view is shown only on the last page. Views
 * removed in destroyItem go into a pool that instantiateItem draws from first, so inflation
 * happens only when the pool is empty. setGroup swaps the path list and calls
 * notifyDataSetChanged, which arms a counter so getItemPosition answers POSITION_NONE for the next
 * getCount() calls, making the pager rebuild its existing pages.
 */
package com.cyvolio.xlgameass.logic;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvolio.xlgameass.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingPageAdapter extends PagerAdapter {

	public static final String TAG = "GuidePageAdapter";

	/**
	 * Stored as the page view's tag so a reused page finds its image and click view without
	 * another findViewById.
	 */
	static class ViewHolder {
		View clickView;
		ImageView imageView;
	}

	private List<String> mPictures;

	/**
	 * Pool of pages taken out of the container; instantiateItem reuses them from the front before
	 * inflating new ones.
	 */
	private List<View> mPhotoViewRemoved = new ArrayList<View>();
	private List<View> mPhotoViewCreated = new ArrayList<View>();

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private View.OnClickListener mOnClickListener;
	/**
	 * How many upcoming getItemPosition calls must still answer POSITION_NONE.
	 */
	private int mChildCountHelp = 0;

	private DisplayImageOptions options;
	
	public LoadingPageAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		// Images are cached in memory and on disc, so a page shown again need not download its
		// picture again.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}

	@Override
	public void notifyDataSetChanged() {
		// Set before the super call, which asks getItemPosition about each existing page; with 3
		// pictures the next three calls return POSITION_NONE and later ones fall back to the
		// default.
		mChildCountHelp = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		int index;
		if (mChildCountHelp > 0) {
			mChildCountHelp--;
			index = POSITION_NONE;
		} else {
			index = super.getItemPosition(object);
		}
		return index;
	}

	@Override
	public int getCount() {
		// A null list, before setGroup is first called, gives an empty pager.
		return mPictures == null ? 0 : mPictures.size();
	}

	public void setGroup(List<String> pictures) {
		mPictures = pictures;
		notifyDataSetChanged();
	}

	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	/**
	 * A null list or a position at or past the end gives null, which instantiateItem treats like
	 * an empty path.
	 */
	public String getItem(int position) {
		return mPictures != null && position < mPictures.size() ? mPictures
				.get(position) : null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is pooled only if removeView succeeds; an exception is printed and the view is
		// not reused.
		if (object != null && object instanceof View) {
			try {
				View view = (View) object;
				container.removeView(view);
				mPhotoViewRemoved.add(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup view;
		ViewHolder holder;
		// A pooled view already carries its holder tag, so it only needs to be added back.
		if (mPhotoViewRemoved.size() > 0) {
			view = (ViewGroup) mPhotoViewRemoved.remove(0);
			holder = (ViewHolder) view.getTag();
			container.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			view = (ViewGroup) mLayoutInflater.inflate(
					R.layout.activity_loading_page_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.page_img);
			holder.clickView = view.findViewById(R.id.page_btn);
			view.setTag(holder);
			container.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mPhotoViewCreated.add(view);
		}

		String imagePath = getItem(position);

		// For a null or empty path nothing is rebound, so a reused view keeps its previous image,
		// listener and click view state.
		if (!TextUtils.isEmpty(imagePath)) {
			holder.clickView.setOnClickListener(mOnClickListener);
			ImageLoader.getInstance().displayImage(imagePath , holder.imageView , options);
			// With 4 pictures only position 3 shows the click view; every other page hides it with
			// GONE.
			if (position == getCount() - 1) {
				holder.clickView.setVisibility(View.VISIBLE);
			} else {
				holder.clickView.setVisibility(View.GONE);
			}
		}

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the view itself, so identity comparison
		// suffices.
		return view == object;
	}

}
