/*
 * Handles one gesture at a time across touch events. ACTION_DOWN stores the start point and the
 * row view under it in fields. ACTION_MOVE uses those fields to decide, once per gesture, whether
 * it becomes a swipe. ACTION_UP or ACTION_CANCEL ends the swipe. While a swipe is under way,
 * ListView's own handling gets no further events; every other gesture passes to it unchanged.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways: a row let go after moving more than a third of the
 * list's width is handed to the RemoveListener with its position; a shorter swipe springs back.
 */
public class SlideListView extends ListView {

	public interface RemoveListener {
		void removeItem(int position);
	}

	private RemoveListener mRemoveListener;
	private int mTouchSlop;
	private int mSlidePosition = INVALID_POSITION;
	private View mItemView;
	private float mDownX;
	private float mDownY;
	private boolean mSliding = false;

	public SlideListView(Context context) {
		super(context);
		init();
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				mSliding = false;
				mSlidePosition = pointToPosition((int) x, (int) y);
				// getChildAt counts only the attached children, so the adapter position is offset
				// by the first visible one; for example, position 12 with position 10 first
				// visible is child 2.
				mItemView = mSlidePosition == INVALID_POSITION ? null : getChildAt(mSlidePosition - getFirstVisiblePosition());
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - mDownX;
				// A swipe starts only with a listener and a row under the finger, once the
				// horizontal travel passes the touch slop and exceeds the vertical, so vertical
				// scrolls stay with the list.
				if (!mSliding && mItemView != null && mRemoveListener != null
						&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(y - mDownY)) {
					mSliding = true;
					// The swipe takes the gesture from the list and from a scrolling parent.
					getParent().requestDisallowInterceptTouchEvent(true);
					// A copy of this event marked as a cancel ends whatever press or scroll the
					// list had begun for this gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSliding) {
					mItemView.setTranslationX(dx);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSliding) {
					mSliding = false;
					mItemView.setTranslationX(0);
					if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(x - mDownX) > getWidth() / 3) {
						mRemoveListener.removeItem(mSlidePosition);
					}
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
}
