/*
 * Pull-to-refresh wrapper around a ListView that turns vertical drags into a 0–100 degree on a
 * DegreeImpl, so a panel above the list can grow or shrink before the list itself scrolls. On
 * ACTION_DOWN it records the start point and degree and stops any running animation. On the first
 * move past the touch slop it decides once per gesture whether to take over the touches. Moves it
 * takes over map distance to degree. On release, a fling passes its signed velocity to commitSet,
 * while a plain release commits with zero. setDegreeListener must be called before any touch
 * arrives, because ACTION_DOWN dereferences mDegreeImpl.
 */
package com.cyvolio.xlgameass.ctrl;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.cyvolio.xlgameass.utils.ListViewUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.widget.PullToRefreshView;

public class MainPageListView extends PullToRefreshView
{
	private static final String TAG = "MainPageListView";

	private float mLastDownY;
	private GestureDetector mGestureDetector;

	/**
	 * Reset to UNKNOWN on each ACTION_DOWN and latched to YES or NO by the first move beyond the
	 * slop, so a drag does not switch between panel and list partway through.
	 */
	private int mInterceptState = INTERCEPT_UNKNOWN;
	private static final int INTERCEPT_UNKNOWN = 0;
	private static final int INTERCEPT_NO = 1;
	private static final int INTERCEPT_YES = 2;
	private DegreeImpl mDegreeImpl;
	/**
	 * onMove offsets from this starting degree using the total distance since the down point, not
	 * step by step.
	 */
	private int mDownDegree;

	public MainPageListView(Context context, AttributeSet attr)
	{
		super(context, attr);
		init();
	}

	public MainPageListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		float y = e.getRawY();
		Log.i(TAG, "onInterceptTouchEvent action=" + e.getAction() + " y=" + y);
		boolean intercept = false;

		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mLastDownY = y;
				mDownDegree = mDegreeImpl.getDegree();
				mInterceptState = INTERCEPT_UNKNOWN;
				mDegreeImpl.stopAnim();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = y - mLastDownY;
				intercept = needIntercept(deltaY);
				break;
			default:
				break;
		}

		// When this view does not claim the move, PullToRefreshView's own interception still
		// decides.
		intercept = intercept ? true : super.onInterceptTouchEvent(e);
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float y = event.getRawY();
		Log.i(TAG, "onTouchEvent action=" + event.getAction() + event.getAction() + " y=" + y);

		boolean done = false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A true result means onFling has already committed a velocity. Otherwise the
				// degree is committed with zero speed so the panel can settle.
				boolean onFlinging = mGestureDetector.onTouchEvent(event);
				// 如果没有fling，则结束
				if (!onFlinging)
				{
					mDegreeImpl.commitSet(0);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = y - mLastDownY;
				if (needIntercept(deltaY))
				{
					if (mGestureDetector.onTouchEvent(event)) // 先进行onfling判断
					{
						return true;
					}
					onMove(deltaY); // 在进行滑动事件
					done = true;
				}
				break;
			default:
				break;
		}
		done = done ? true : super.onTouchEvent(event);
		return done;
	}

	private ListView getListView()
	{
		ListView lv = (ListView) mAdapterView;
		return lv;
	}

	/**
	 * Below the slop it returns false and keeps the state UNKNOWN, so later moves evaluate again.
	 * A downward drag is claimed only when the list is at its top and the degree is above 0; an
	 * upward drag is claimed while the degree is 0–99. For example, at degree 40 an upward drag is
	 * claimed, while at degree 100 it goes to the list.
	 */
	private boolean needIntercept(float deltaY)
	{
		boolean intercept = true;
		ListView lv = getListView();
		if (lv == null)
		{
			throw new RuntimeException("必须嵌套在ListView外面使用");
		}
		if (mDegreeImpl == null)
		{
			throw new RuntimeException("未安装加速面板显示比例获取回调！");
		}

		if (mInterceptState == INTERCEPT_NO)
		{
			intercept = false;
		}
		else if (mInterceptState == INTERCEPT_YES)
		{
			intercept = true;
		}
		else
		{ // 不知道要不要拦截的状态
			int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			Log.i(TAG, "Math.abs(deltaY) = " + Math.abs(deltaY) + " touchSlop = " + touchSlop);
			if (Math.abs(deltaY) < touchSlop)
			{
				intercept = false;
			}
			else
			{
				intercept = false;
				int degree = mDegreeImpl.getDegree();
				if (deltaY > 0 && ListViewUtil.isListViewAtTop(lv))
				{ // 下滑且已经到顶，应该拦截，使List不能滑动
					if (degree > 0)
					{
						intercept = true;
					}
					else if (degree < 0)
					{
						throw new RuntimeException("degree < 0 while deltaY > 0");
					}
				}

				Log.i(TAG, "lastvis = " + lv.getLastVisiblePosition() + " count = " + lv.getCount());

				if (deltaY < 0)
				{ // 上滑，列表滑动，如果还可以上滑
					if (degree >= 0 && degree < 100)
					{
						intercept = true;
					}
					else if (degree == 100)
					{
						intercept = false;
					}
					else if (degree < 0)
					{
						throw new RuntimeException("degree = " + degree + " while deltaY < 0");
					}
				}

				if (deltaY != 0 && mInterceptState == INTERCEPT_UNKNOWN)
				{
					mInterceptState = intercept ? INTERCEPT_YES : INTERCEPT_NO;
					Log.i(TAG, "拦截模式 => " + mInterceptState);
				}
			}
		}
		return intercept;
	}

	protected class GestureListener extends GestureDetector.SimpleOnGestureListener
	{

		private PointF mScrollFrom;

		@Override
		public boolean onDown(MotionEvent e)
		{
			Log.i(TAG, "onDown");
			mScrollFrom = new PointF(e.getRawX(), e.getRawY());
			return true;
		}

		// 手指在触摸屏上滑动时，该方法被触发
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			Log.i(TAG, "onScroll");
			return false;
		}

		// 这是用户长案触摸屏，由多个MotionEvent ACTION_DOWN触发
		@Override
		public void onLongPress(MotionEvent e)
		{
			Log.i(TAG, "onLongPress");
		}

		// 这个是用户快速抖动一下
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			Log.i(TAG, "onFling" + velocityY);

			// The sign follows the net drag from the down point, not velocityY's own sign, so a
			// finger ending below its start always commits a positive speed.
			float flingV = e2.getRawY() - mLastDownY > 0 ? Math.abs(velocityY) : -Math.abs(velocityY);
			mDegreeImpl.commitSet(flingV);
			return true;
		}

		// 这个是用户按住触摸屏，并且没有松开该方法就会被触发
		@Override
		public void onShowPress(MotionEvent e)
		{
			Log.i(TAG, "onShowPress");
		}

		// 用户（轻触触摸屏后）松开即，该方法就会被触发
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			Log.i(TAG, "onSingleTapUp");
			return false;
		}

		// 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发。该事件是说，你点下并且它后不是双击手势
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			Log.i(TAG, "onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}

	}

	private void onMove(float deltaY)
	{
		Log.i(TAG, "onMove deltaY = " + deltaY);
		int deltaDistance = PanelLayout.getDeltaH();
		int srcDegree = mDownDegree;
		// The full panel travel PanelLayout.getDeltaH() maps to 100 degrees. With a travel of 400
		// and a down degree of 50, dragging down 100 gives 25. Dragging up 300 gives 125, which is
		// clamped to 100.
		int deltaDegree = (int) (100f * deltaY / deltaDistance);
		int dstDegree = srcDegree - deltaDegree;
		dstDegree = dstDegree > 100 ? 100 : dstDegree;
		dstDegree = dstDegree < 0 ? 0 : dstDegree;
		mDegreeImpl.setDegree(dstDegree);
	}

	public void setDegreeListener(DegreeImpl l)
	{
		mDegreeImpl = l;
	};

}
