/*
 * MiuiToast whose text constructor swaps the default toast view for an inflated
 * transient_notification layout, with the text set on its message view; the view constructor keeps
 * the supplied view.
 */
package com.cyvolio.xlgameass.widget.Toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;

public class XLGameAssToast extends MiuiToast {

	protected XLGameAssToast(Context context, String text, int duration) {
		super(context, text, duration);
		
		initText(text);
	}

	protected XLGameAssToast(Context context, View v, int duration) {
		super(context, v, duration);
	}
	
	private void initText(String text) {
		LayoutInflater inflate = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.transient_notification, null);
		
		TextView tv = (TextView) v.findViewById(R.id.message);
		tv.setText(text);
		
		// Replacing the view before show means addView uses this layout.
		this.mToastView = v;
	}

}
