/*
 * Header bar that, when built from XML, inflates the shared header layout into itself and makes
 * its back area finish the hosting Activity. It shows the first styled attribute as its text. The
 * text and title can be changed later through the two setters.
 */
package com.cyvolio.xlgameass.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.Log;

public class CommonHeaderView extends LinearLayout {
	
	private TextView textView,titleView;
	private ImageView imageView;
	private boolean mCheck;

	/**
	 * Only the attribute-set constructor below inflates the layout, so with this one textView and
	 * titleView stay null, and only setTitleText checks for that.
	 */
	public CommonHeaderView(Context context) {
		super(context);
		
	}
	public CommonHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_activity_header, this);
		
		// The context is cast to Activity, so this view must be inflated with an Activity context;
		// any other context throws ClassCastException here.
		final Activity test = (Activity)context;
		LinearLayout retrun_back = (LinearLayout)this.findViewById(R.id.return_back);
		retrun_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View paramView) {
				test.finish();
			}
		});
		
		// Index 0 is the first attribute declared in the CommonHeaderView styleable; if it is
		// unset, getString returns null and the text view shows nothing.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonHeaderView);
		String mText= a.getString(0);
		textView = (TextView)this.findViewById(R.id.text_item);
		textView.setText(mText);
		
		titleView = (TextView)this.findViewById(R.id.title_text);
		
	}
	
	@Override  
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}  
	
	public void setTextViewText(String mText) {
		textView.setText(mText);
	}
	
	public void setTitleText(String mText) {
		if (titleView != null) {
			titleView.setText(mText);
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		return super.onKeyDown(keyCode, event);
	}  

	@Override  
	protected void onFocusChanged(boolean gainFocus, int direction,  
			Rect previouslyFocusedRect) {  
		Log.d("SettingCustomBtn:", "onFocusChanged gainFocus:" + gainFocus + ",id:" + this.getId());  
	}
}
