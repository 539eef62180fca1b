/*
 * Calls the native helpers GetCA and GetTA, then shows in textView1 the string that GetCheck
 * returns for a fixed set of arguments.
 */
package com.cyvolio.xlgameass.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.utils.JNIUtil;
import com.cyvolio.xlgameass.vpn.VpnService;

public class TestActivity extends BaseActivity {
	private String TAG = "TestActivity";
	private VpnService vpn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		JNIUtil.GetCA();
		JNIUtil.GetTA();
		String test = JNIUtil.GetCheck("APP_ID_PLACEHOLDER", "0", "SECRET_KEY_PLACEHOLDER", "1.0.0.18", "1427874911");
		
		TextView textview = (TextView)findViewById(R.id.textView1);
		textview.setText(test);
	}
}
