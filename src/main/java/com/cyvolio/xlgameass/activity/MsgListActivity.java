/*
 * Loads the saved messages on a background thread, sorts unread ones first and then by descending
 * date, and hands control back to the UI thread through a handler message (what = 100). That
 * message hides the loading view and builds a list of at most ten rows. Tapping a row reports an
 * unread message through StateController and opens MsgInfoActivity for a result. When that result
 * comes back, the message is marked read in memory, the whole list is persisted through DataSave,
 * and the icon of the on-screen row is swapped. mainView must be set before any of the view
 * helpers run, because each of them looks up its views through it.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivityWithDl;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.model.DataSave;
import com.cyvolio.xlgameass.model.MsgInfo;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class MsgListActivity extends BaseActivityWithDl
{
	private static String TAG = "MsgListActivity";
	private int nState = 0;
	
	private int m_uid;
	private Timer timer;
	
	public Context context;
	private ListView listView;
	/**
	 * Each row map holds its MsgInfo under the key "ag", and the adapter reads rows back by that
	 * key.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Replaced by the loader thread and then read on the UI thread only after message 100 arrives.
	 */
	private List<MsgInfo> m_MsgInfos = new ArrayList<MsgInfo>();
	View mainView = null;
	
	private View Popupview;
	
	private static View getRootView(Activity context)  
	{  
	    // Returns the root of the inflated layout, the first child of the content frame.
	    return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);  
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.i(TAG, "onCreate2111 :");
		
		super.onCreate(savedInstanceState);
		
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_msglist);
			
			mainView = getRootView(MsgListActivity.this);
			
			context = this.getBaseContext();
				
			setHeader("返回");
			setTitle("消息中心");
				
			// The handler runs on the UI thread, which is still busy in onCreate, so
			// ShowLoadView(true) below always runs before the handler's ShowLoadView(false).
			StartToGetMsgList();
			ShowLoadView(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		Log.i(TAG, "onCreate2222 :");
	}

	/**
	 * Toggles between the loading view and the message list, and starts or pauses the loading
	 * animation to match.
	 */
	private void ShowLoadView(boolean bShow) 
	{
		try
		{
			View loadView = (View)mainView.findViewById(R.id.loadview);
			View applistview = (View)mainView.findViewById(R.id.firstlist);
			if(bShow)
			{
				loadView.setVisibility(View.VISIBLE);
				applistview.setVisibility(View.GONE);
			}
			else
			{
				loadView.setVisibility(View.GONE);
				applistview.setVisibility(View.VISIBLE);
				
			}
			ShowGiftView(bShow);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Created with the no-argument constructor during construction on the UI thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private final Handler handler = new Handler() 
	{
		@Override
        public void handleMessage(Message msg)
		{
			Log.i(TAG, "msg is " + msg.what);
			
			switch(msg.what)
			{
			case 100:
			    
				ShowLoadView(false);
				
				if(null == mainView)
				{
					Log.i(TAG, "mainView is nil why");
				}
				else
				{
					ShowMsgList();
				}
				
				break;
			default:
			    break;
			}
		}
	};
	
	private void StartToGetMsgList()
	{
		 new Thread(new Runnable() 
	    {  
	        @Override  
	        public void run()
	        {
	        	try
	        	{
	        		Thread.sleep(100);	
		        	MsgInfo mi = new MsgInfo();
		        	// The loaded list replaces the field's initial empty list.
		        	m_MsgInfos = DataSave.getMsglist();
		        	Log.i(TAG, "msg num is " + m_MsgInfos.size());
		        	
		        	MyCompartor mc = new MyCompartor();  
		        	Collections.sort(m_MsgInfos, mc);
		        	
	        	}
	        	catch(Exception ex)
		        {
	        		ex.printStackTrace();
	        	}
	        	// Sent outside the try block, so the loading view is hidden even when loading or
	        	// sorting throws.
	        	MsgListActivity.this.handler.sendEmptyMessage(100);
	        }
	    }).start();
	}
	
	private void ShowMsgList()
	{
		try
		{
			Log.i(TAG, "ShowAppList1 :");
		      
			listView = (ListView)mainView.findViewById(R.id.firstlist);
				mData = getData();
		        // With no messages the method returns without setting an adapter, and both the
		        // loading view and the list are left hidden.
		        if(mData.size() == 0)
		        {
		        	Log.i(TAG, "ShowMainView list empty");
		        	
		        	View loadView = (View)mainView.findViewById(R.id.loadview);
		        	loadView.setVisibility(View.GONE);
		        	return;
		        }
		        Log.i(TAG, "ShowAppList2 : size is " + mData.size());
		    
		        MyAdapter adapter = new MyAdapter(context);
		        listView.setAdapter(adapter);
			
			
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		        {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int i, long l)
					{
						// The tapped row view is passed on because its tag carries the ViewHolder
						// bound to that row's message.
						MsgListActivity.this.OnClickViewMsgInfo(view);
					}
				});

			Log.i(TAG, "ShowAppList4 : ");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


    /**
     * Only an unread message is reported to StateController, with a one-element id list and the
     * value 1. The detail screen is started with request code 1, and its result comes back to
     * onActivityResult.
     */
    public void OnClickViewMsgInfo(View v) 
    {
		ViewHolder holder = (ViewHolder) v.getTag();

		try
		{
			if(holder == null)
			{
				Log.i(TAG, " holder is NullPoin");
			}
			if( holder.mInfo == null)
			{
				Log.i(TAG, "mInfo is null");
			}
			boolean bIsRead = holder.mInfo.bIsRead;
			if(bIsRead == false) 
			{
				ArrayList<String> ids = new ArrayList<String>();
				ids.add(holder.mInfo.id);
				StateController.getInstance().messageStat(ids, 1);
			}
			
			Intent intent = new Intent(context, MsgInfoActivity.class);
			intent.putExtra("com.cyvolio.xlgameass.model.MsgInfo", holder.mInfo);
			intent.putExtra("id", holder.mInfo.id);
			startActivityForResult(intent, 1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
    }

	/**
	 * Caps the rows at ten: 14 stored messages give 10 rows, and 3 give 3. Each row refers to the
	 * same MsgInfo object held in m_MsgInfos.
	 */
	private List<Map<String, Object>> getData()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int nCount = 10;
        
        if(m_MsgInfos.size() < 10)
        {
        	nCount = m_MsgInfos.size();
        }
        
        for (int i = 0; i < nCount; i++)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            MsgInfo mi = m_MsgInfos.get(i);
            map.put("ag", mi);
            list.add(map);
        }
        return list;
    }
	
	public class MyAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public MyAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            return null;
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        /**
         * Whether the row view is new or recycled, holder.mInfo is rebound to this position on
         * every call, so a recycled row shows the message now at its position and not the one it
         * last showed.
         */
        @Override
        public View getView(int paramInt, View view, ViewGroup paramViewGroup)
        {
        	try
        	{

	        	ViewHolder holder = null;
	        	
	        	if (view == null)
	            {
	                holder = new ViewHolder();
	                view = mInflater.inflate(R.layout.list_msgitem, null);
	                Log.i(TAG, "Now set the app item");

	                holder.img = (ImageView) view.findViewById(R.id.img);
	                holder.title1 = (TextView) view.findViewById(R.id.title1);
	                holder.title2 = (TextView) view.findViewById(R.id.title2);

	            	Map<String, Object> map = mData.get(paramInt);
	        		holder.mInfo = (MsgInfo) map.get("ag");
	            	view.setTag(holder);
	            
	            }
	        	else
	        	{
	        		holder = (ViewHolder) view.getTag();

	        		Map<String, Object> map = mData.get(paramInt);
		            holder.mInfo = (MsgInfo) map.get("ag");
	        		view.setTag(holder);
	        	}
	        	Log.i(TAG, "Now set the app item7777");
                MsgInfo mi = holder.mInfo;
	        	
	        	Log.i(TAG, "mi.name is " + mi.title 
	        			+ ", bIsRead is " + mi.bIsRead);
                holder.title1.setText(mi.title);
                holder.title2.setText(mi.date);
                
	    		// The icon is chosen from bIsRead each time a row is drawn, so rows scrolled off
	    		// screen show read state correctly once they are redrawn.
	    		if( mi.bIsRead )
	    		{
	    			holder.img.setBackgroundResource(R.drawable.msgread);
	    		}
	    		else
	    		{
	    			holder.img.setBackgroundResource(R.drawable.msgnotread);
	    		}
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	
        	return view;
        }
    }
  
	public final class ViewHolder
    {
		public MsgInfo mInfo;
        public ImageView img;
        public TextView title1;
        public TextView title2;
        public int nObjID;
    }

	 /**
	  * Puts unread messages before read ones; within the same read state, the later date string
	  * comes first. For example, an unread and a read message compare to -1, so the unread one
	  * sorts first.
	  */
	 @SuppressWarnings("rawtypes")  
	    class MyCompartor implements Comparator{  
		 	
	        public int compare(Object o1, Object o2) {  
	            MsgInfo user1 = (MsgInfo)o1;  
	            MsgInfo user2 = (MsgInfo)o2;  
	            
	            if(user1.bIsRead == true && user2.bIsRead == false)
	            {
	            	return 1;
	            }
	            else if(user2.bIsRead == true && user1.bIsRead == false)
	            {
	            	return -1;
	            }
	            
	            // Dates are compared as plain strings with the arguments swapped, which gives a
	            // descending order.
	            return user2.date.compareTo(user1.date); //按照降序
	        }  
	    } 
	
	 /**
	  * Only an OK result whose "msgread" flag is true marks a message as read; the request code is
	  * not checked.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 Log.i(TAG, "ok resultCode is " + resultCode);

		 switch (resultCode) 
		 {
		 case Activity.RESULT_OK:
			if(data != null)
			{
				boolean bSuccess = data.getBooleanExtra("msgread", false);
				if(bSuccess)
				{
					String id = (String)data.getStringExtra("msgid");
					RefreshMsgIcon(id);
				}
			}
		 default:
			 break;
		}
	 }
	 
	 /**
	  * Updates the shared MsgInfo object first, then fixes the icon on any visible row that shows
	  * it. Rows not on screen pick up the change when they are next drawn, because they share the
	  * same object.
	  */
	 private void RefreshMsgIcon(String msgid)
	 {
		 for(int i = 0; i < m_MsgInfos.size(); i++)
		 {
			 MsgInfo mi = m_MsgInfos.get(i);
			 if(mi.id.equals(msgid) == true)
			 {
				 if(mi.bIsRead == false)
				 {
					 mi.bIsRead = true;
					 m_MsgInfos.set(i, mi);
					 // Saves the whole list only when the state actually changes from unread to
					 // read.
					 DataSave.SetMsgReadState(context, m_MsgInfos);
					 Log.i(TAG, "filedir is " + context.getFilesDir());
				 }
				 break;
			 }
		 }
	
		 listView = (ListView)mainView.findViewById(R.id.firstlist);
		 int nCount = listView.getChildCount();

		 // Only the child views currently attached to the list are scanned, and the scan stops at
		 // the first row whose id matches.
		 for(int i = 0; i < nCount; i++)
		 {
			 View childView = listView.getChildAt(i);
			 ViewHolder holder = (ViewHolder) childView.getTag();
			 if(holder != null)
			 {
				 
				 if(holder.mInfo == null || holder.mInfo.id == null)
				 {
					 continue;
				 }
				 // has read
				 if(holder.mInfo.id.equals(msgid) == true)
				 {
					 holder.img.setBackgroundResource(R.drawable.msgread);
					 break;
				 }
			 }
		 }
	 }
	 
	 private void RefreshGiftView()
	 {
		listView = (ListView)mainView.findViewById(R.id.giftlist);
		mData = getData();
        MyAdapter adapter = new MyAdapter(context);
        listView.setAdapter(adapter);
	 }
	 
	protected void onResume()
	{
		super.onResume();
	}
	/**
	 * Plays the loading animation while loading and pauses it once the list is shown.
	 */
	private void ShowGiftView(boolean bShow)
    {
    	GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
    	
    	if(bShow)
    	{
    		gif1.setMovieResource(R.drawable.main_loading);
    		gif1.setPaused(false);
    	}
    	else
    	{
    		gif1.setPaused(true);
    	}
    }
}
