/*
 * Shows an about screen with the app version name prefixed by V and a contact line, the device
 * peer id from MemberUtil, and the IMEI read from TelephonyManager, then sets the back header and
 * title through BaseActivity.
 */
package com.cyvolio.xlgameass.activity;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.TextView;

import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.utils.Utils;

public class AboutActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		TextView tv = (TextView) findViewById(R.id.about_version);
		String version = Utils.getVerName(this);
		tv.setText("V" + version + "  客服电话:0000-00000000");

		TextView tvPeerid = (TextView) findViewById(R.id.peer_id);
		String peerId = MemberUtil.getPeerId();
		tvPeerid.setText("设备标识：" + peerId);

		TextView tvImei = (TextView) findViewById(R.id.imei);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		tvImei.setText("IMEI：" + imei);
		
		setHeader("返回");
		setTitle("关于");
	}

}
