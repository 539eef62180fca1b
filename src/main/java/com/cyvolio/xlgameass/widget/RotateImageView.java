/*
 * Draws the image turned by mAngle degrees, clockwise for positive values, about the view's
 * centre; setAngle only stores the angle, so a caller invalidates to see it.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn turned clockwise by an angle in degrees about its centre (setAngle, then
 * invalidate).
 */
public class RotateImageView extends ImageView {

	private float mAngle = 0;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAngle(float angle) {
		mAngle = angle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore bracket the rotation so it does not carry over to later drawing on the
		// same canvas.
		canvas.save();
		canvas.rotate(mAngle, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
