/*
 * Decodes a raw resource into a Movie, measures the view as the movie's size plus padding, and
 * draws one frame per onDraw. Each unpaused draw works out the frame time from the uptime clock,
 * draws that frame, then invalidates the view so drawing repeats while it stays unpaused.
 * setPaused breaks that loop, and on resume moves the start time back so playback continues from
 * the stored frame time.
 */
package com.cyvolio.xlgameass.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF resource (setMovieResource), scaled to fit and centred. It loops while not
 * paused; a paused view keeps showing its current frame, and play resumes from that frame.
 */
public class GiftView extends View {

	/**
	 * Loop length in milliseconds for a movie that reports a duration of zero or less, so the
	 * modulo in updateAnimationTime never divides by zero.
	 */
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie mMovie;
	/**
	 * Uptime at which frame time zero would have played; 0 means not started yet, and the first
	 * unpaused draw sets it.
	 */
	private long mMovieStart = 0;
	private int mCurrentAnimationTime = 0;
	private boolean mPaused = false;

	public GiftView(Context context) {
		super(context);
		init();
	}

	public GiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Movie draws on a software canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int movieResId) {
		InputStream is = getResources().openRawResource(movieResId);
		mMovie = Movie.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
		}
		// The measured size depends on the movie, so a new resource needs a layout pass as well as
		// a redraw.
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
		if (!paused) {
			// Backdating the start keeps the frame: paused at frame time 300 and resumed at uptime
			// 10000, the start becomes 9700 and the next draw computes 300 again.
			mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		if (!mPaused) {
			updateAnimationTime();
		}
		drawMovieFrame(canvas);
		// Each unpaused draw schedules the next one, which keeps the animation running.
		if (!mPaused) {
			invalidate();
		}
	}

	private void updateAnimationTime() {
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		if (duration <= 0) {
			duration = DEFAULT_MOVIE_DURATION;
		}
		// Wraps elapsed time into one loop: 2500 ms elapsed in a 1000 ms movie gives frame time
		// 500.
		mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
	}

	private void drawMovieFrame(Canvas canvas) {
		mMovie.setTime(mCurrentAnimationTime);
		int w = mMovie.width();
		int h = mMovie.height();
		// A zero-sized movie returns here, before its size is used as a divisor.
		if (w <= 0 || h <= 0) {
			return;
		}
		int availW = getWidth() - getPaddingLeft() - getPaddingRight();
		int availH = getHeight() - getPaddingTop() - getPaddingBottom();
		// Fits the whole frame: a 100x50 movie in 300x300 of room gets min(3, 6) = 3, is drawn
		// 300x150 and is shifted down by (300 - 150) / 2 = 75.
		float scale = Math.min((float) availW / w, (float) availH / h);
		canvas.save();
		canvas.translate(getPaddingLeft() + (availW - w * scale) / 2, getPaddingTop() + (availH - h * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
	}
}
