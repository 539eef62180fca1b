/*
 * Acts as its own touch listener, which returns false, and ignores any listener set later, so
 * touches go on to the frame layout's normal handling.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 自身作为触摸监听器，并忽略外部设置的触摸监听器
 */
public class InterceptTouchEventView extends FrameLayout implements View.OnTouchListener {

	public InterceptTouchEventView(Context context) {
		super(context);
		// Calls the superclass directly to get past the empty override.
		super.setOnTouchListener(this);
	}

	public InterceptTouchEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnTouchListener(this);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
