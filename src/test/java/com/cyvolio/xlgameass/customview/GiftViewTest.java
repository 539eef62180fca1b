/*
 * Builds a LoadingView, lays it out at 200 by 300 pixels and draws its GiftView while moving the
 * main looper's clock, reading the frame time ShadowMovie records on each draw. Showing plays the
 * GIF, hiding holds the time still, and showing again continues from the held time, with times
 * wrapping at the movie's duration.
 */
package com.cyvolio.xlgameass.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyvolio.xlgameass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The loading GIF runs while LoadingView shows and stops on its frame while hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class GiftViewTest {

	@Test
	public void loadingViewPlaysAndPausesItsGif() {
		LoadingView loading = new LoadingView(RuntimeEnvironment.getApplication());
		GiftView gif = (GiftView) loading.findViewById(R.id.gift_view);
		// latest holds the movie decoded while the view loaded its GIF, so it is read straight
		// after construction.
		ShadowMovie movie = ShadowMovie.latest;
		assertTrue("main_loading is animated", movie.duration > 300);
		loading.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		loading.layout(0, 0, 200, 300);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));

		loading.show(true);
		gif.draw(canvas);
		int start = movie.time;
		advance(300);
		gif.draw(canvas);
		// The frame time wraps at the duration: with a duration of 1000 and a start of 900, 300 ms
		// later the time is 200.
		assertEquals("plays", (start + 300) % movie.duration, movie.time);

		loading.show(false);
		gif.draw(canvas);
		int stopped = movie.time;
		advance(200);
		gif.draw(canvas);
		assertEquals("paused", stopped, movie.time);

		loading.show(true);
		advance(100);
		gif.draw(canvas);
		assertEquals("plays on from where it stopped", (stopped + 100) % movie.duration, movie.time);
	}

	/**
	 * Moves the main looper's clock forward by ms and runs anything due, so the view sees that
	 * time has passed.
	 */
	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
