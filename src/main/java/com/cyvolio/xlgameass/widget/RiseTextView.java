/*
 * Queues strings and shows them one at a time with a rising animation: the current text slides up
 * out of view, the view stays hidden briefly, then the new text slides up from below and holds
 * before the next item starts. setTextAnim drops empty or duplicate text, appends to mPendingQ and
 * calls tryToStartAnim. The mRunning flag lets only one SetFlow run at a time; onAnimEnd, posted
 * at the end of each flow, clears it and pulls the next item. mHandler posts to the looper of the
 * thread that built the view, and the queue and flag are unsynchronized, so callers should stay on
 * that thread.
 */
package com.cyvolio.xlgameass.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.cyvolio.xlgameass.utils.Log;

import java.util.LinkedList;

public class RiseTextView extends TextView {
	private static final String TAG = "RiseTextView";

	public static class QueueItem {
		public String text = "";
		public int waitInterval = 500;
		public int enterInterval = 200;
		public int leaveInterval = 200;

		public QueueItem(String text) {
			this.text = text == null ? "" : text;
		}
	}

	private static final int DEFAULT_WAIT_INTERVAL = 500;// 文字展示等待时间间隔
	private static final int DEFAULT_ANIM_INTERVAL = 200;// 动画时间间隔

	private Handler mHandler;
	private boolean mRunning = false;
	private LinkedList<QueueItem> mPendingQ = new LinkedList<QueueItem>();
	/**
	 * Text of the flow most recently started, compared against new text only when the queue is
	 * empty.
	 */
	private String mLastTextShown = "";
	private boolean mShowDuplicated = false;

	public RiseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RiseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RiseTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mHandler = new Handler();
		mPendingQ.clear();
		setShowDuplicated(false);
	}

	// 布局完成监听接口
	private Runnable mOnLayoutListener;

	public void setOnLayoutListener(Runnable r) {
	}

	public void setShowDuplicated(boolean showDupli) {
		mShowDuplicated = showDupli;
	}

	/**
	 * Returns true only if this call started a flow; an item queued behind a running flow, or one
	 * that is rejected, returns false.
	 */
	public boolean setTextAnim(QueueItem qi) {
		Log.i(TAG, "setTextAnim " + qi.text +" Qsiz=" + mPendingQ.size());
		boolean ret = false;
		if (!TextUtils.isEmpty(qi.text)) {
			// 有空闲时看是否需要展示重复消息
			boolean show = true;
			// With an idle queue the new text is compared with what was last started; otherwise it
			// is compared with the last queued item. For example, if "A" was last shown and the
			// queue is empty, "A" is dropped, but with ["B"] queued, "A" is accepted and a second
			// "B" is dropped.
			if (!mShowDuplicated) {
				if (mPendingQ.size() == 0) {
					if (qi.text.equals(mLastTextShown)) {
						show=false;
						Log.i(TAG, "equals1");
					}
				} else {
					QueueItem qiLast = mPendingQ.getLast();
					if (!TextUtils.isEmpty(qiLast.text)) {
						if (qiLast.text.equals(qi.text)) {
							show=false;
							Log.i(TAG, "equals2");
						}
					}
				}
			}
			Log.i(TAG, "show = "+show);
			if (show) {
				mPendingQ.add(qi);
				ret = tryToStartAnim();
			}
		}
		return ret;
	}

	public boolean setTextAnim(String text) {
		QueueItem qi = new QueueItem(text);
		return setTextAnim(qi);
	}

	private void onAnimEnd() {
		mRunning = false;
		tryToStartAnim();
	}

	/**
	 * Polling removes the head before its flow starts, so the queue holds only items not yet
	 * shown.
	 */
	private boolean tryToStartAnim() {
		boolean ret = false;
		if (!mRunning) {
			QueueItem head = mPendingQ.poll();
			if (head != null) {
				new SetFlow(head).start();
				mLastTextShown = head.text;
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * With default intervals one item occupies about 200 ms exit, 200 ms hidden, 200 ms entry and
	 * 500 ms hold, so about 1100 ms, before the next item begins.
	 */
	private class SetFlow {
		private QueueItem qi;

		public SetFlow(QueueItem qi) {
			this.qi = qi;
		}

		// 顺序为：1 消失；2 等待；3 出现；4 等待
		private boolean start() {
			boolean ret = false;
			if (!mRunning) {
				mRunning = true;
				step1_disappear();
				ret = true;
			}
			return ret;
		}

		// 当前文本消失，动画是向上移出
		private void step1_disappear() {
			// A measure spec of 0 is UNSPECIFIED, so h is the text's natural height, and
			// translating to -h lifts the view by exactly its own height.
			RiseTextView.this.measure(0, 0);
			int h = RiseTextView.this.getMeasuredHeight();
			PropertyValuesHolder h1 = PropertyValuesHolder.ofFloat(
					"translationY", 0, -h);
			ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(
					RiseTextView.this, h1);
			oa.setInterpolator(new LinearInterpolator());
			oa.setDuration(qi.enterInterval);
			oa.start();

			oa.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					step2_wait();				
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}

		// 展示等待
		private void step2_wait() {
			RiseTextView.this.setVisibility(TextView.INVISIBLE);
			Runnable r = new Runnable() {
				@Override
				public void run() {
					step3_appear();
				}
			};
			// The hidden pause always uses the class constant, not any value from the QueueItem.
			mHandler.postDelayed(r, DEFAULT_ANIM_INTERVAL);
		}

		// 新文本出现，动画是从下方逐渐移动并浮现
		private void step3_appear() {
			// Height is measured before setText, so the starting offset below uses the previous
			// text's height.
			RiseTextView.this.measure(0, 0);
			int h = RiseTextView.this.getMeasuredHeight();
			RiseTextView.this.setText(qi.text);
			RiseTextView.this.setVisibility(TextView.VISIBLE);
			// 回调接口：布局完成通知
			if (mOnLayoutListener != null) {
				mOnLayoutListener.run();
			}
			PropertyValuesHolder h1 = PropertyValuesHolder.ofFloat(
					"translationY", h, 0);
			ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(
					RiseTextView.this, h1);
			oa.setInterpolator(new LinearInterpolator());
			oa.setDuration(qi.leaveInterval);
			oa.start();

			oa.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					step4_wait();	
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}

		// 本条文本的展示结束，继续处理列表中的后续文本
		private void step4_wait() {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					onAnimEnd();
				}
			};
			// Only after this hold does mRunning clear, so a queued item cannot start earlier than
			// this.
			mHandler.postDelayed(r, qi.waitInterval);
		}
	}
}
