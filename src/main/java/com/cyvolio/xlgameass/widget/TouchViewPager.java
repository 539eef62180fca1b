/*
 * Pager that records the x of the latest ACTION_DOWN for getDownX, and treats an
 * IllegalArgumentException from the superclass's intercept as no intercept.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchViewPager extends ViewPager {
	
	private float downX =0f;
	
	public TouchViewPager(Context context) {
		super(context);
	}
	
	public TouchViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    	boolean b = false;
    	try{	// 忽略拦截触摸事件时抛出的 IllegalArgumentException
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Stored before the superclass call, so it is kept even when that call throws.
				downX = ev.getX();				
			} 
			b = super.onInterceptTouchEvent(ev);
    	}catch(IllegalArgumentException e){
    		
    	}
		return b;
	}
    
    public float getDownX() {
		return downX;
	}
}
