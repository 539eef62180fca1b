/*
 * Provides an image carousel with a row of page dots. SetImgUrls stores the URLs in indexed
 * holders and starts an AsyncTask that builds the pages on the UI thread: one ImageView and one
 * dot per URL, plus the pager adapter. The adapter loads each image through AssApplication when
 * its page is created. While the view is attached to a window, a scheduled executor advances
 * currentItem in the background and posts to a Handler, which moves the pager on the main thread.
 * The page-change listener keeps currentItem and the dots in step with manual swipes and wraps
 * past the ends, and image clicks report the holder index to OnClickPicListener.
 */
package com.cyvolio.xlgameass.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 自定义轮播图控件
 */
public class SlideShowView extends FrameLayout {
	private static String TAG = "SlideShowView";

	private List<ImageView> imageViewsList;// 滑动的图片集合
	private List<View> dotViewsList;// 小点的视图集合

	/**
	 * Written by the scheduler thread and by onPageSelected on the UI thread; the handler reads it
	 * to choose the page.
	 */
	private int currentItem = 0; // 当前图片的索引号

	private ViewPager viewPager;

	private ScheduledExecutorService scheduledExecutorService;

	 private static final boolean isAutoPlay = true;
	private static final int TIME_INTERVAL = 5; // 时间间隔

	private String[] imageUrls;
	/**
	 * Set to the number of URLs in initUI and used as the loop bound in destoryBitmaps.
	 */
	private int m_count = 0;
	private OnClickPicListener mClickPicListener = null;

	/**
	 * Same order as imageUrls; each holder is stored as the tag of its page view so clicks and
	 * image loading can recover its index and URL.
	 */
	private ViewHolder[] vHolders;

	private Context context;

	/**
	 * 创建SlideShowView的实例
	 */
	public static SlideShowView newInstance(Context context) {
		Log.i(TAG, "newInstance");
		SlideShowView slideShow = new SlideShowView(context);
		return slideShow;
	}

	
	/**
	 * An empty array creates no holders, and initUI then returns without inflating anything.
	 */
	public void SetImgUrls(String[] imgurls)
	{
		imageUrls = imgurls;
		int n = imageUrls.length;
		vHolders = new ViewHolder[n];
		for (int i = 0; i < n; i ++) {
			ViewHolder vh = new ViewHolder();
			vh.nID = i;
			vh.url = imageUrls[i];
			vHolders[i] = vh;
		}
		
		// The string argument is ignored by GetListTask.
		new GetListTask().execute("");
	}
	
	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs)
	{
        this(context, attrs, 0);
	}
	
	/**
	 * 开启轮播图切换
	 */
	public void startPlay() {
		// Each call creates a new executor; onAttachedToWindow only calls this when there is none
		// or the old one is shut down.
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();

		// First advance after 1 s, then every 4 s. It can run before any page exists, so
		// SlideShowTask must tolerate a null pager and an empty list.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,
				4, TimeUnit.SECONDS);

	}


	public void stopPlay() {
		if (scheduledExecutorService != null) {
			// shutdownNow also interrupts a running tick, and a later attach starts a fresh
			// executor.
			scheduledExecutorService.shutdownNow();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping before super.onDetachedFromWindow means no more ticks are posted to a detached
		// pager.
		stopPlay();
		super.onDetachedFromWindow();
	}

	/**
	 * 初始化相关Data
	 */
	private void initData() {
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
		// Kept so that initUI, called later from onPostExecute, can inflate the layout and create
		// views.
		this.context = context;
		initData();
		// Auto-play runs while the view is attached to a window, and may start before any image.
	}

	/**
	 * doInBackground does no work and always returns true, so the task's only effect is to call
	 * initUI on the UI thread once the background step has finished.
	 */
	class GetListTask extends AsyncTask<String, Integer, Boolean> {

		// in bg
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            try {
            	result = true;
            } catch(Exception e) {
            	e.printStackTrace();
            	result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	super.onPostExecute(result);
            if (result) {
            	initUI(context);
            }
        }
	}

	/**
	 * 填充ViewPager的页面适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViewsList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each position always maps to the same ImageView created in initUI, and its URL is
			// read from the holder in the view's tag.
			ImageView imageView = imageViewsList.get(position);
			AssApplication app = AssApplication.getInstance();
			ViewHolder vh = (ViewHolder) imageView.getTag();
			String url = vh.url;
			
 			app.display(url, imageView,0);
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, so identity comparison is enough.
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so pager state is not restored after a configuration change.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * 换行切换任务
	 * 
	 */
	private class SlideShowTask implements Runnable {

		@Override
		public void run() {
			// 图片尚未加载时跳过，避免异常导致定时任务终止
			ViewPager pager = viewPager;
			if (pager == null || imageViewsList.isEmpty()) {
				return;
			}
			// The index wraps with modulo; with three images, 2 becomes 0.
			synchronized (pager) {
				currentItem = (currentItem + 1) % imageViewsList.size();
				// The message carries no data; the handler reads currentItem when it runs on the
				// main thread.
				handler.obtainMessage().sendToTarget();
			}
		}

	}

/**
 * 初始化Views等UI
 */
private void initUI(Context context){
	Log.i(TAG,"ShowView initUI 11");
	if(imageUrls == null || imageUrls.length == 0)
        return;

Log.i(TAG,"ShowView initUI 31");
	// Inflates the pager and the dot row directly into this FrameLayout.
	LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,true);

Log.i(TAG,"ShowView initUI 4");
	LinearLayout dotLayout = (LinearLayout)findViewById(R.id.dotLayout);
	// Clears any dots left in the layout before one is added per URL.
	dotLayout.removeAllViews();
	m_count = imageUrls.length;
	Log.i(TAG,"ShowView initUI 5 length = " + imageUrls.length);
	
	for (int i = 0; i < imageUrls.length; i++) {
		ImageView view =  new ImageView(context);
		view.setTag(vHolders[i]);
		// Only the first page gets a placeholder background until its image loads.
		if(i == 0)//初始第一张
		{
			view.setBackgroundResource(R.drawable.appmain_subject_1); 
		}
			view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				OnClickPicView(v);
				}
			});
			imageViewsList.add(view);

			
			ImageView dotView =  new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not scaled by density.
		params.leftMargin = 4;
		params.rightMargin = 4;
		dotLayout.addView(dotView, params);
		dotViewsList.add(dotView);
	}

	Log.i(TAG,"current imageViewsList size=" + imageViewsList.size());
	viewPager = (ViewPager) findViewById(R.id.viewPager);
	viewPager.setFocusable(true);
	Log.i(TAG,"ShowView initUI 61");
	viewPager.setAdapter(new MyPagerAdapter());
	// Sets the listener that keeps currentItem and the dots in step with the page shown.
	viewPager.setOnPageChangeListener(new MyPageChangeListener());
	Log.i(TAG,"ShowView initUI 7");
}

private void OnClickPicView(View v) {
	Log.i(TAG,"OnClickPic " );
	ViewHolder vh = (ViewHolder) v.getTag();
	if (vh == null) {
		Log.i(TAG,"OnClickPic vh is null " );		
	}
	// nID is the index of the image in the URL array, which is what the listener receives.
	int index = vh.nID;
	Log.i(TAG,"OnClickPic index is " + index );
	if ( mClickPicListener != null) { 
		Log.i(TAG,"OnClickPic begin" );
		mClickPicListener.OnClickPic(index);
		Log.i(TAG,"OnClickPic end" );
	} else {
		Log.i(TAG,"OnClickPic mClickPicListener is null" );		
	}
}

	/**
	 * 销毁释放内存
	 */
	private void destoryBitmaps() {
		// Detaching the callbacks lets drawables stop referring to their views; m_count limits the
		// loop to the pages built in initUI.
		for (int i = 0; i < m_count; i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				// 解除drawable对view的引用
				drawable.setCallback(null);
			}
		}
	}

	/**
	 * 为SlideShowView设置图片点击事件的回调接口
	 */
	public interface OnClickPicListener {
		public void OnClickPic(int position);
	}

	/**
	 * 设置图片点击回调
	 */
	public void setClickListener(OnClickPicListener clickcListener) {
		mClickPicListener = clickcListener;
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * A per-listener flag, separate from the class constant of the same name, that records
		 * whether the last drag went on to settle.
		 */
		boolean isAutoPlay = false;

		public void onPageScrollStateChanged(int arg0) {
			// States follow ViewPager: 1 dragging, 2 settling, 0 idle. A drag that settles (1, 2,
			// 0) leaves the flag true, so nothing wraps. A drag released without settling (1, 0),
			// such as pulling past the last page, leaves it false, so the pager jumps from the
			// last page to the first or from the first to the last.
			switch (arg0) {
			case 1:// 手势滑动中
				isAutoPlay = false;
				break;
			case 2:// 界面切换中
				isAutoPlay = true;
				break;
			case 0:// 滑动结束，即切换完毕或者加载完毕
					// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int pos) {
			// Storing the manual position means the next auto-play tick continues from the page
			// the user chose.
			SlideShowView.this.currentItem = pos;
			for (int i = 0; i < dotViewsList.size(); i++) {
				// With three dots and pos 1, dot 1 gets the focus image and dots 0 and 2 get the
				// blur image.
				if (i == pos) {
					((View) dotViewsList.get(pos))
							.setBackgroundResource(R.drawable.dot_focus);
				} else {
					((View) dotViewsList.get(i))
							.setBackgroundResource(R.drawable.dot_blur);
				}
			}
		}
	}

	private class ViewHolder {
		/**
		 * Position of the image in the URL array; url is the address loaded into that page.
		 */
		int nID;
		String url;
	}

	/**
	 * 接收子线程传递过来的数据
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is created with the view on the UI thread, so the page change happens
			// there rather than on the scheduler thread.
			viewPager.setCurrentItem(currentItem);
		}
	};
}
