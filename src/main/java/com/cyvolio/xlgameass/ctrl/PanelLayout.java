/*
 * Hosts an acceleration dashboard panel whose look is driven by one integer degree from 0 to 100,
 * where 0 is the expanded state and 100 the folded state. setDegreee resizes the panel, fades the
 * ring and split image, and applies a table of per-view scale and translation transforms
 * interpolated by that degree. Drag gestures, commitSet's snapping animator and status or text
 * updates all feed back into setDegreee. A separate path maps acceleration status codes to a
 * rotating ring and status text, and maps scores to an animated background color.
 */
package com.cyvolio.xlgameass.ctrl;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.DimensionUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.widget.MagicTextView;
import com.cyvolio.xlgameass.widget.RiseTextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

public class PanelLayout extends FrameLayout implements DegreeImpl {
	private static final String TAG = "PanelLayout";
	/**
	 * Static, so one listener is shared by every panel instance and is kept until it is replaced.
	 */
	private static OnAccStatusListener mAccStatuListener = null;

	public PanelLayout(Context context) {
		super(context);
		init();
	}

	public PanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public static void setAccStatusListener(OnAccStatusListener l) {
		mAccStatuListener = l;
	}

	private View flRoot;
	private FrameLayout flPanel;// 仪表盘最高容器
	private FrameLayout flScorePanel;// 仪表盘容器

	// 动画层
	private ImageView ivAccRound;// 转动的圈
	private View ivAccRoundArea;// 转动块的围栏
	private ImageView ivAccRoundCover;

	private RiseTextView tvAccEvaluation;
	private View flAccEvaluationContainer;// 加速信息容器
	private LinearLayout llAccScore;// 分数容器
	private MagicTextView tvAccScore;// 分数文本
	private TextView tvAccScoreScore;// 分数字母
	private TextView tvSignal;// 信号强度
	private TextView tvLatency;// 延迟
	private TextView tvMem;// 内存
	// 间隔矩形
	private ImageView ivSplit;

	/**
	 * getDimension returns pixels, so despite the local name the result is a pixel height,
	 * truncated to int; it reads resources through the application instance, so it works without a
	 * panel instance.
	 */
	public static int getStartedHeight() {
		Context ctx = AssApplication.getInstance();
		int dp = (int) ctx.getResources().getDimension(R.dimen.acc_panel_expanded);
		return dp;
	}

	public static int getEndedHeight() {
		Context ctx = AssApplication.getInstance();
		int dp = (int) ctx.getResources().getDimension(R.dimen.acc_panel_folded);
		return dp;
	}

	/**
	 * Pixel distance the panel shrinks between the expanded and folded heights.
	 */
	public static int getDeltaH() {
		return getStartedHeight() - getEndedHeight();
	}

	/**
	 * When false, setDegreee ignores every call, freezing the panel's layout and transforms at
	 * their current values.
	 */
	private boolean bEnableDegree = true;

	public void setEnableDegree(boolean bEnable) {
		bEnableDegree = bEnable;
	}

	private int degree;

	/**
	 * 设置下拉进度
	 * 
	 * @param degree
	 */
	public void setDegreee(int degree) {
		// The degree is expected in 0..100; the alpha, offset and transform math all divide by 100
		// and are not clamped here.
		if (bEnableDegree) {
			// The cover over the ring is shown only when the panel is fully expanded.
			ivAccRoundCover.setVisibility(degree == 0 ? View.VISIBLE : View.GONE);
			this.degree = degree;
			float alpha = degree / 100.0f;
			ivAccRound.setAlpha(1.0f - alpha);
			ivSplit.setAlpha(alpha);
			int titleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.title_height);
			float fOffsetY = (float) (getStartedHeight() - getEndedHeight()) * degree / 100.0f;

			// Worked example: started 300px, ended 100px, title 50px, degree 50 gives offset 100
			// and iOffsetY 50, so the height set is 250px; at degree 0 the height is started plus
			// title height.
			int iOffsetY = (int) fOffsetY - titleHeight;
			// New LinearLayout params are set on every call.
			ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStartedHeight() - iOffsetY);
			this.setLayoutParams(lp);
			// The degree field must be assigned before this call, because the color and transform
			// interpolation read it.
			this.setAccPanelPosition();
			flScorePanel.requestLayout();

		}
	}

	/**
	 * 设置背景颜色-得分参数
	 * 
	 * @param score
	 */
	private void setBackgroundByScore(int score) {
		// Clamps the score to 0..100 before choosing a color band.
		if (score < 0) {
			score = 0;
		}
		if (score > 100) {
			score = 100;
		}
		int red = Color.rgb(252, 98, 18);
		int orange = Color.rgb(249, 158, 16);
		int yellow = Color.rgb(249, 200, 3);
		int cyan = Color.rgb(139, 188, 35);
		int green = Color.rgb(74, 175, 66);
		// Requires the root background to be a ColorDrawable; it is the start point of the color
		// blend.
		ColorDrawable cd = (ColorDrawable) flRoot.getBackground();
		final int srcColor = cd.getColor();
		int dstColor;
		// Bands: 0-40 red, 41-60 orange, 61-80 yellow, 81-90 cyan, 91-100 green; for example 75
		// selects yellow.
		if (score <= 40) {
			dstColor = red;
		} else if (score <= 60) {
			dstColor = orange;
		} else if (score <= 80) {
			dstColor = yellow;
		} else if (score <= 90) {
			dstColor = cyan;
		} else if (score <= 100) {
			dstColor = green;
		} else {
			dstColor = red;
		}
		final float srcRed = Color.red(srcColor);
		final float srcGreen = Color.green(srcColor);
		final float srcBlue = Color.blue(srcColor);
		final float deltaRed = Color.red(dstColor) - srcRed;
		final float deltaGreen = Color.green(dstColor) - srcGreen;
		final float deltaBlue = Color.blue(dstColor) - srcBlue;
		// Blends each RGB channel linearly from the current color to the band color over 500 ms,
		// truncating each channel to int.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				int r = (int) (srcRed + deltaRed * fraction);
				int g = (int) (srcGreen + deltaGreen * fraction);
				int b = (int) (srcBlue + deltaBlue * fraction);
				int color = Color.rgb(r, g, b);
				flRoot.setBackgroundColor(color);
			}
		});
		valueAnimator.setDuration(500);
		valueAnimator.start();
	}

	public int getDegree() {
		return degree;
	}

	private GestureDetector mGestureDetector;

	/**
	 * The views must be inflated before the transform map is built, because the map is keyed by
	 * those view fields.
	 */
	private void init() {
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
		initView();
		initTransformMap();
		// Skipped in the layout editor; otherwise it sets the initial expanded state.
		if (!isInEditMode()) {
			setDegreee(0);
		}
	}

	private void initView() {
		LayoutInflater service = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		service.inflate(R.layout.fragment_mainpage_acc_expaneded_panel, this);

		flRoot = findViewById(R.id.flRoot);
		flPanel = (FrameLayout) findViewById(R.id.flPanel);
		flScorePanel = (FrameLayout) findViewById(R.id.flScorePanel);
		ivAccRound = (ImageView) findViewById(R.id.ivAccRound);
		ivAccRoundArea = (View) findViewById(R.id.ivAccRoundArea);
		ivAccRoundCover = (ImageView) findViewById(R.id.ivAccRoundCover);
		tvAccEvaluation = (RiseTextView) findViewById(R.id.tvAccEvaluation);
		llAccScore = (LinearLayout) findViewById(R.id.llAccScore);
		tvAccScore = (MagicTextView) findViewById(R.id.tvAccScore);
		// The score text counts in steps of 1 and shows whole numbers only.
		tvAccScore.setStep(1);
		tvAccScore.setFormat(new DecimalFormat("0"));
		tvAccScoreScore = (TextView) findViewById(R.id.tvAccScoreScore);
		tvSignal = (TextView) findViewById(R.id.tvSignal);
		tvLatency = (TextView) findViewById(R.id.tvLatency);
		tvMem = (TextView) findViewById(R.id.tvMem);
		ivSplit = (ImageView) findViewById(R.id.ivSplit);
		flAccEvaluationContainer = findViewById(R.id.flAccEvaluationContainer);
		// Reapplies the current degree from the callback registered on the evaluation text, so
		// positions that depend on its measured width are recomputed.
		tvAccEvaluation.setOnLayoutListener(new Runnable() {
			@Override
			public void run() {
				setDegree(degree);
			}
		});
	}

	private void setAccPanelPosition() {
		// 颜色 评价
		float[] clrStart;
		float[] clrEnd;
		// E运宝-加速状态-字体颜色-未加速
		clrStart = new float[3];
		// Start and end colors are both white, so the interpolated text color is white at every
		// degree.
		clrStart[0] = 0xff;
		clrStart[1] = 0xff;
		clrStart[2] = 0xff;
		// E运宝-加速状态-字体颜色-加速完成
		clrEnd = new float[3];
		clrEnd[0] = 0xff;
		clrEnd[1] = 0xff;
		clrEnd[2] = 0xff;
		int r = (int) (clrStart[0] + (clrEnd[0] - clrStart[0]) * degree / 100.0f);
		int g = (int) (clrStart[1] + (clrEnd[1] - clrStart[1]) * degree / 100.0f);
		int b = (int) (clrStart[2] + (clrEnd[2] - clrStart[2]) * degree / 100.0f);
		int clrDst = Color.rgb(r, g, b);
		tvAccEvaluation.setTextColor(clrDst);
		// 颜色 分数
		// E运宝-加速状态-分数-未加速
		clrStart = new float[3];
		clrStart[0] = 0xff;
		clrStart[1] = 0xff;
		clrStart[2] = 0xff;
		// E运宝-加速状态-分数-加速完成
		clrEnd = new float[3];
		clrEnd[0] = 0xff;
		clrEnd[1] = 0xff;
		clrEnd[2] = 0xff;
		r = (int) (clrStart[0] + (clrEnd[0] - clrStart[0]) * degree / 100.0f);
		g = (int) (clrStart[1] + (clrEnd[1] - clrStart[1]) * degree / 100.0f);
		b = (int) (clrStart[2] + (clrEnd[2] - clrStart[2]) * degree / 100.0f);
		clrDst = Color.rgb(r, g, b);
		tvAccScoreScore.setTextColor(clrDst);
		// 位置、缩放
		Iterator<View> iterator = mTransformMap.keySet().iterator();
		while (iterator.hasNext()) {
			View v = iterator.next();
			ViewTransform tr = mTransformMap.get(v);
			float sx = tr.getScaleX();
			v.setScaleX(sx);
			float sy = tr.getScaleY();
			v.setScaleY(sy);
			float dl = tr.getdl();
			v.setTranslationX(dl);
			float dt = tr.getdt();
			v.setTranslationY(dt);
		}
	}

	private HashMap<View, ViewTransform> mTransformMap = new HashMap<View, ViewTransform>();

	public void initTransformMap() {
		// Keyed by the container but measured through the evaluation text, so width() reports the
		// text's unconstrained width.
		mTransformMap.put(flAccEvaluationContainer, new ViewTransform(tvAccEvaluation) {
			@Override
			public float sx1() {
				return 5.0f / 6;
			}

			@Override
			public float sx2() {
				return 1.0f;
			}

			@Override
			public float sy1() {
				return 5.0f / 6;
			}

			@Override
			public float sy2() {
				return 1.0f;
			}

			@Override
			public float l2() {
				return dp(115);
			}

			@Override
			public float l1() {
				// Centers the text horizontally on the screen: (screen width - text width) / 2.
				return (sc().x - width()) / 2;
			}

			@Override
			public float t2() {
				return dp(0);
			}

			@Override
			public float t1() {
				return dp(130);
			}
		});
		mTransformMap.put(llAccScore, new ViewTransform(llAccScore) {
			@Override
			public float sx1() {
				return 1.0f;
			}

			@Override
			public float sx2() {
				return 1.0f;
			}

			@Override
			public float sy1() {
				return 1.0f;
			}

			@Override
			public float sy2() {
				return 1.0f;
			}

			@Override
			public float l1() {
				return sc().x / 2;
			}

			@Override
			public float l2() {
				// Uses the laid-out width, which is 0 before the first layout pass.
				return dp(30) + llAccScore.getWidth() / 2;
			}

			@Override
			public float t1() {
				return dp(84);
			}

			@Override
			public float t2() {
				return dp(0);
			}
		});
		mTransformMap.put(tvAccScore, new ViewTransform(tvAccScore) {
			@Override
			public float sx1() {
				return 1.0f;
			}

			@Override
			public float sx2() {
				// At degree 50 the scale is 1 + (0.658 - 1) * 0.5, about 0.83.
				return 0.658119658f;
			}

			@Override
			public float sy1() {
				return 1.0f;
			}

			@Override
			public float sy2() {
				return 0.658119658f;
			}

			@Override
			public float l1() {
				return 0;
			}

			@Override
			public float l2() {
				return 0;
			}

			@Override
			public float t1() {
				return 0;
			}

			@Override
			public float t2() {
				return 0;
			}
		});
		mTransformMap.put(tvAccScoreScore, new ViewTransform(tvAccScoreScore) {
			@Override
			public float sx1() {
				return 1.0f;
			}

			@Override
			public float sx2() {
				return 0.588235294f;
			}

			@Override
			public float sy1() {
				return 1.0f;
			}

			@Override
			public float sy2() {
				return 0.588235294f;
			}

			@Override
			public float l1() {
				return 0;
			}

			@Override
			public float l2() {
				return -dp(18);
			}

			@Override
			public float t1() {
				return 0;
			}

			@Override
			public float t2() {
				return -dp(12);
			}
		});
	}

	/**
	 * 变换对象
	 * 
	 */
	public abstract class ViewTransform {
		private View mV;

		public ViewTransform(View v) {
			mV = v;
		}

		protected float width() {
			// Measures with an unspecified spec on every call, so the result ignores parent
			// constraints and reflects current content.
			mV.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			return mV.getMeasuredWidth();
		}

		protected float height() {
			return mV.getHeight();
		}

		protected float degree() {
			return degree / 100.0f;
		}

		/**
		 * Converts dp to pixels through DimensionUtil, despite the parameter name.
		 */
		protected float dp(float px) {
			return DimensionUtil.dip2px(PanelLayout.this.getContext(), px);
		}

		protected Point sc() {
			return DimensionUtil.getScreenSize(PanelLayout.this.getContext());
		}

		public abstract float sx1();

		public abstract float sx2();

		public abstract float sy1();

		public abstract float sy2();

		public abstract float l1();

		public abstract float l2();

		public abstract float t1();

		public abstract float t2();

		float getdl() {
			// Translation is the full start-to-end difference scaled by degree; for example l1 =
			// 200, l2 = 100 at degree 50 gives -50.
			return (l2() - l1()) * degree();
		}

		float getdt() {
			return (t2() - t1()) * degree();
		}

		float getScaleX() {
			return sx1() + (sx2() - sx1()) * degree();
		}

		float getScaleY() {
			return sy1() + (sy2() - sy1()) * degree();
		}
	}

	/**
	 * Changes only the layout width, truncated to int; height and other parameters are left as
	 * they are.
	 */
	protected static class ViewWrapper {
		private View mView;

		public ViewWrapper(View v) {
			mView = v;
		}

		public void setWidth(float w) {
			ViewGroup.LayoutParams lp = mView.getLayoutParams();
			lp.width = (int) w;
			mView.setLayoutParams(lp);
		}
	}

	protected class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			Log.i(TAG, "onDown");
			// Returning true claims the gesture so later scroll callbacks are delivered.
			mScrollFrom = new PointF(e.getRawX(), e.getRawY());
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.i(TAG, "onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i(TAG, "onSingleTapUp");
			return false;
		}

		private PointF mScrollFrom;

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float xInc = e2.getRawX() - e1.getRawX();
			float yInc = e2.getRawY() - e1.getRawY();
			Log.i(TAG, "onScroll " + xInc + "/" + yInc);
			// Maps downward drag distance in raw pixels to degree: clamped to 0..300, then divided
			// by 3, so a 150px drag gives degree 50 and any upward drag gives 0.
			int curDegree = (int) yInc;
			if (curDegree > 300) {
				curDegree = 300;
			} else if (curDegree < 0) {
				curDegree = 0;
			}
			setDegree(curDegree / 3);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.i(TAG, "onLongPress");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.i(TAG, "onFling");
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.i(TAG, "onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}
	}

	private ObjectAnimator mCurAnimator;

	/**
	 * 提交参数
	 * 
	 * @param speed
	 *            Degree per sec
	 */
	public void commitSet(float speed) {
		// Acts only when the panel is between its end states, snapping it to fully expanded (0) or
		// folded (100).
		if (degree != 0 && degree != 100) {
			int dst;
			// With no speed it snaps to the nearer end; 50 itself goes to 0. A positive speed
			// snaps to 0 and a negative one to 100.
			if (speed == 0) {
				if (degree > 50) {
					dst = 100;
				} else {
					dst = 0;
				}
			} else {
				if (speed > 0) {
					dst = 0;
				} else {
					dst = 100;
				}
			}
			float delta = dst - degree;
			int interval = 0;
			if (speed != 0) {
				// Duration is the time to cover the remaining degrees at the given rate, capped at
				// 300 ms; for example degree 40 with speed -400 gives 60 / 400 * 1000 = 150 ms. A
				// speed of 0 leaves a duration of 0.
				interval = (int) Math.abs(delta / speed * 1000);
			}
			if (interval > 300) {
				interval = 300;
			}
			// Animates the "degree" property, which the animator drives through the public
			// setDegree(int) setter.
			PropertyValuesHolder h = PropertyValuesHolder.ofInt("degree", degree, dst);
			mCurAnimator = ObjectAnimator.ofPropertyValuesHolder(this, h);
			mCurAnimator.setDuration(interval);
			mCurAnimator.start();
		}
	}

	/**
	 * 停止动画
	 */
	public void stopAnim() {
		if (mCurAnimator != null) {
			mCurAnimator.cancel();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event triggers a click, and returning false leaves the touch unconsumed by
		// this view.
		super.onTouchEvent(event);
		performClick();
		return false;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private ObjectAnimator mRotatingAnimator;

	/**
	 * Tapping either the ring cover or the status text fires the same listener.
	 */
	public void setAccOnClickListener(OnClickListener l) {
		ivAccRoundCover.setOnClickListener(l);
		tvAccEvaluation.setOnClickListener(l);
	}

	private String mEvaluation = "";

	public void setEvaluation(String content) {
		mEvaluation = content;
		// The evaluation is shown immediately only while in status 3; otherwise it is stored and
		// shown when status 3 is entered.
		if (mCurStatus == 3) {
			setStatusText(mEvaluation);
		}
	}

	public void setStatusText(String content, int waitInterval) {
		RiseTextView.QueueItem qi = new RiseTextView.QueueItem(content);
		qi.waitInterval = waitInterval;
		tvAccEvaluation.setTextAnim(qi);
		// Reapplies the current degree so transforms that depend on text width follow the new
		// text.
		setDegreee(degree);
	}

	public void setStatusText(String content) {
		tvAccEvaluation.setTextAnim(content);
		setDegreee(degree);
	}

	public void setScore(int score) {
		// Animates from the number currently shown to the new score; the shown text must parse as
		// a number.
		String start = tvAccScore.getText().toString();
		double s;
		if (start == null) {
			s = 0;
		} else {
			s = Float.valueOf(start);
		}
		setBackgroundByScore(score);
		tvAccScore.setValue(s, score);
	}

	public void setSignal(String content) {
		tvSignal.setText(content + "％");
	}

	public void setLatency(String content) {
		tvLatency.setText(content + "ms");
	}

	public void setMem(String content) {
		tvMem.setText(content + "％");
	}

	private int mLastProgress = 0;

	/**
	 * 设置加速进度
	 * 
	 * @param progress
	 *            进度
	 * @param status
	 *            状态
	 * @param interval
	 *            动画时长
	 */
	public void setAccProgress(int progress, int status, int interval) {
		// Clamps progress to 0..100 and stores it; only the status drives visible changes here.
		if (progress > 100) {
			progress = 100;
		} else if (progress < 0) {
			progress = 0;
		}
		mLastProgress = progress;
		// The shared listener is notified on every call, even when the status has not changed.
		if (mAccStatuListener != null) {
			mAccStatuListener.OnAccStatus(status);
		}
		setStatus(status);
	}

	public void setAccProgress(int progress, final int status) {
		setAccProgress(progress, status, 0);
	}

	private int mCurStatus = 1;

	private void setStatus(int status) {
		// Nothing happens when the status is unchanged; the initial value 1 means a first call
		// with 1 shows no text.
		if (mCurStatus != status) {
			switch (status) {
				// Statuses 0 and 1 both mean idle: the ring stops and the click prompt is shown.
				case 0:
				case 1: {
					stopRotating();
					String txt = getResources().getString(R.string.click_to_acc);
					setStatusText(txt);
				}
					break;
				case 2:
					startRotating();
					String txt = getResources().getString(R.string.create_acc_channel);
					setStatusText(txt);
					break;
				case 3:
					stopRotating();
					setStatusText(mEvaluation);
					break;
			}
			// Any unlisted code is still stored as the current status, even though no view
			// changes.
			mCurStatus = status;
		}
	}

	public int getStatus() {
		return mCurStatus;
	}

	@Override
	public void setDegree(int dstDegree) {
		setDegreee(dstDegree);
	}

	public void startRotating() {
		// Only one rotation runs at a time; repeated calls while it runs are ignored.
		if (mRotatingAnimator == null) {
			// One linear 360-degree turn per second, repeating indefinitely.
			PropertyValuesHolder h = PropertyValuesHolder.ofFloat("rotation", 0, 360.0f);
			mRotatingAnimator = ObjectAnimator.ofPropertyValuesHolder(ivAccRound, h);
			mRotatingAnimator.setInterpolator(new LinearInterpolator());
			mRotatingAnimator.setDuration(1000);
			mRotatingAnimator.start();
			mRotatingAnimator.setRepeatCount(-1);
		}
	}

	public void stopRotating() {
		if (mRotatingAnimator != null) {
			mRotatingAnimator.cancel();
			// Cleared so the next startRotating builds a fresh animator.
			mRotatingAnimator = null;
		}
	}

	/**
	 * E运宝状态监听
	 * 
	 */
	public static interface OnAccStatusListener {
		/**
		 * E运宝状态改变
		 */
		void OnAccStatus(int status);
	}
}
