package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivityWithDl;
import com.cyvolio.xlgameass.model.MsgInfo;

public class MsgInfoActivity extends BaseActivityWithDl 
{
	private static String TAG = "MsgInfoActivity";
	private MsgInfo mMsgInfo;
	private TextView mTitle, mDate, mSource, mContent;
	private float mDensity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_msginfo);
		
			setHeader("返回");
			setTitle("消息详情");
		
			initView();
			// The extra key must match the one MsgListActivity uses when it starts this screen;
			// with no message the activity closes at once.
			mMsgInfo = (MsgInfo)(getIntent().getSerializableExtra("com.cyvolio.xlgameass.model.MsgInfo"));
			if(mMsgInfo == null) 
			{
				this.finish();
			}
			else
			{
				refreshView();
				
				// The result is set as soon as the message is shown, so simply opening a message
				// counts as reading it when the list handles the result.
				Intent intent = new Intent();
				intent.putExtra("msgread", true);
				intent.putExtra("msgid", mMsgInfo.id);
				setResult(Activity.RESULT_OK, intent);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	private void initView() 
	{
		mTitle =(TextView)findViewById(R.id.msgtitle);
		mDate = (TextView) findViewById(R.id.date);
		mSource = (TextView) findViewById(R.id.source);
		mContent = (TextView) findViewById(R.id.content);
	}

	private void refreshView() 
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		mTitle.setText(mMsgInfo.title);
		mDate.setText("发表于" + mMsgInfo.date);
		mSource.setText("来源：" + mMsgInfo.source);

		// Content is rendered as HTML, so tags in the stored text become formatting rather than
		// literal text.
		mContent.setText(Html.fromHtml(mMsgInfo.content));
		
		Log.i(TAG, "content is " + mMsgInfo.content + ", url is " + mMsgInfo.url);
		
		if( !mMsgInfo.url.isEmpty() && mMsgInfo.url.length() != 0 )
		{
			mContent.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						Intent intent = new Intent(MsgInfoActivity.this, WebViewActivity.class);
						if( !mMsgInfo.url.isEmpty() && mMsgInfo.url.length() != 0 )
						{
							String url = "http://" + mMsgInfo.url;
							intent.putExtra("url", url);
						}
						startActivity(intent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
}
