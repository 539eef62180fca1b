/*
 * Lists the user's check-in history, one row per record with its date and coin count. onCreate
 * shows the user's head image and the loading layout, then queryChkinRecordList requests type 1
 * records. The response moves showLayout between the list, empty and retry states, while
 * ShowGiftView runs or pauses the loading animation around the request. getData copies the records
 * into maps, and ChkinListAdapter reads those maps to fill each row.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.logic.ChkinCoinInfo;
import com.cyvolio.xlgameass.request.ReqChkinRecord;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Constant;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChkinRecordActivity extends BaseActivity {
	public Context context;
	public static final String TAG = "ChkinRecordActivity";
	private View mainView = null;
	private View mHeadLineView = null;
	private ImageView mHeadImgView = null;
	private View mEmptyView = null;
	private ListView mChkinListView = null;
	private View mLoadingView = null;
	private View mRetryLayout = null;
	
	/**
	 * Row data built by getData; ChkinListAdapter reads it on every getCount and getView call.
	 */
	private List<Map<String, Object>> mData;
	
	//定义一个变量来保存签到的记录
	private List<ChkinCoinInfo> mChkinList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_chkin_record);
		setHeader("\u8fd4\u56de");
		setTitle("\u7b7e\u5230\u8bb0\u5f55");
		mainView = getRootView(this);
		mHeadLineView = mainView.findViewById(R.id.headline);
		mHeadImgView = (ImageView) mainView.findViewById(R.id.head_img);
		mEmptyView = mainView.findViewById(R.id.empty_record);
		mChkinListView = (ListView)mainView.findViewById(R.id.chkin_list);
		mLoadingView = (View) mainView.findViewById(R.id.loadview);
		mRetryLayout = (View) mainView.findViewById(R.id.retryLayout);
		if (AssLogInManager.getInstance().isLogIn())
		{
			// Clears any old bitmap, then uses the stored head index, falling back to the default
			// image when it is -1.
			mHeadImgView.setImageBitmap(null);
			int uid = ConfigUtil.getUid();
			int imgID = ConfigUtil.getHeadImgID(uid);
			if (imgID == -1) {
				mHeadImgView.setImageResource(R.drawable.head110_1);
			}
			else
				mHeadImgView.setImageResource(Constant.HEAD110IMGS[imgID]);
			
			String ImgUrl = ConfigUtil.getImgUrl();
			// A non-empty URL loads the remote image over the local one just set.
			if (ImgUrl.length() != 0)
			{
				AssApplication.getInstance().display(ConfigUtil.getImgUrl(), mHeadImgView, 0);
			}
		}
		context = getBaseContext();
		// Starts on the loading layout; with no login no request is sent and this layout stays.
		showLayout(2);
		queryChkinRecordList(1);
	}
	
 	/**
 	 * Shows the retry layout and arms it so a tap returns to loading and re-sends the type 1
 	 * request. Each call replaces the previous listener.
 	 */
 	private void retryView()
	{
    	Log.i(TAG, "retryView entering...");	
		showLayout(1);
		mRetryLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLayout(2);
				queryChkinRecordList(1);
			}
		});
	}
	
	/**
	 * Runs the loading animation when bShow is true and pauses it otherwise; the response handler
	 * pauses it before any layout change.
	 */
	private void ShowGiftView(boolean bShow)
	{
		GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
		if(bShow == true)
		{
			gif1.setMovieResource(R.drawable.main_loading);
			gif1.setPaused(false);
		}
		else
		{
			gif1.setPaused(true);
		}
		
	}
	
	 /**
	  * Returns the first child of the content frame, which is the root of the layout set by
	  * setContentView.
	  */
	 private static View getRootView(Activity context)
	    {
	        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
	    } 
	 
    /**
     * Copies each record into a map under date and coin; getView casts coin back to Double, so
     * that cast holds only when getCoinNum yields a double.
     */
    private List<Map<String, Object>> getData() {  
        List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();  
        ChkinCoinInfo exchange;
        for (int i = 0; i < mChkinList.size(); i++) {  
        	
        	exchange = mChkinList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();  
        	
            map.put("date", exchange.getDate());
            map.put("coin", exchange.getCoinNum());
            
            list.add(map);
        }  
        return list;  
    }
    
	 /**
	  * A null result or a nonzero errCode switches to the retry layout.
	  */
	 private void queryChkinRecordList(int type)
		{
			if (AssLogInManager.getInstance().isLogIn())
			{
				ShowGiftView(true);
				Bundle bd = new Bundle();
				bd.putInt("Type", type);

				ReqChkinRecord req = new ReqChkinRecord(false, bd, new RequestBase.OnRequestResponse()
				{

					@Override
					public void onResponse(Object result, int errorCode, String description)
					{
						// Stops the animation first, whatever the outcome.
						ShowGiftView(false);
						
						if (result == null) 
						{
							retryView();
							return;
						}
						
						// A nonzero transport errorCode changes no layout, so the loading view
						// stays up with its animation paused.
						if (errorCode == 0)
						{
							Bundle bd = (Bundle)result;
							int errcode = bd.getInt("errCode");
							bd.getString("errMsg");
							if (errcode != 0)
							{
								retryView();
								return;
							}
							if (errcode == 0)
							{
								mChkinList = (ArrayList<ChkinCoinInfo>)bd.getSerializable("record");
								
								// An empty list shows the empty-record layout instead of the
								// ListView.
								if(mChkinList.size() == 0)
								{
									//显示空的记录
									showLayout(3);
								}
								else
								{
									showLayout(0);
									//显示签到记录
									
									mData = getData();
									ChkinListAdapter adapter = new ChkinListAdapter(context);  
								    mChkinListView.setAdapter(adapter);
								}
								
							}
		
						}

					}
				});
				req.request();
			}
				
		}
	 
/**
 * Type 0 shows the list, 1 the retry view, 2 the loading view and 3 the empty-record view. Types 1
 * and 2 leave mEmptyView as it was.
 */
private void showLayout(int type) {
		
		if (type == 0) {
			mHeadLineView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mChkinListView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.INVISIBLE);
			mRetryLayout.setVisibility(View.INVISIBLE);
		}
		
		else if (type == 1) {
			mHeadLineView.setVisibility(View.INVISIBLE);
			mChkinListView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.INVISIBLE);
			mRetryLayout.setVisibility(View.VISIBLE);
		}
		else if (type == 2) {
			mHeadLineView.setVisibility(View.INVISIBLE);
			mChkinListView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mRetryLayout.setVisibility(View.INVISIBLE);
		}
		else if(type == 3)
		{
			mHeadLineView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.VISIBLE);
			mChkinListView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.INVISIBLE);
			mRetryLayout.setVisibility(View.INVISIBLE);
		}
	}
 
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder{  
	    public ImageView dotImg;  
	    public TextView textDate;  
	    public TextView chkinCoinNum;  
	}
	
	/**
	 * True for whole numbers: 5.0 % 1.0 is 0, while 2.5 gives 0.5.
	 */
	public boolean isInt(double val) { 
		if (val % 1.0 == 0) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Binds mData to list rows by position; getItem and getItemId return null and 0, so nothing
	 * identifies a row except its position.
	 */
	public class ChkinListAdapter extends BaseAdapter {  
        private LayoutInflater mInflater;

        public ChkinListAdapter(Context context) {  
            this.mInflater = LayoutInflater.from(context);  
        }  
    @Override
    public int getCount() {
        //返回Adapter中数据的项的条数
        return mData.size();
    }
    @Override
    public Object getItem(int arg0) {
        return null;
    }
    @Override
    public long getItemId(int arg0) {
               return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();  
            //由于滚动时需要重新创建新的convertView，所以重新加载listview的一个子项
            convertView = mInflater.inflate(R.layout.list_chkin_item, null);
            //取得convertView中的图标对象，该对象具体在R.layout.list_chkin_item中定义
            holder.dotImg = (ImageView)convertView.findViewById(R.id.dotimg);
            //取得convertView中的文本对象
            holder.textDate = (TextView)convertView.findViewById(R.id.datetime1);
            holder.chkinCoinNum = (TextView)convertView.findViewById(R.id.chkin_coin_num);
            //为convertView贴上标签 
            convertView.setTag(holder);  
        } else {
            holder = (ViewHolder)convertView.getTag();  
        }
        // Dot images cycle every five rows: position 7 gives 7 % 5 = 2, so dot2.
        int index = position % 5;
        switch (index) {
        case 0:
        	 holder.dotImg.setImageResource(R.drawable.dot0);
        	break;
        case 1: 
        	holder.dotImg.setImageResource(R.drawable.dot1);
       	 	break;
        case 2:
        	holder.dotImg.setImageResource(R.drawable.dot2);
        	break;
        case 3: 
        	holder.dotImg.setImageResource(R.drawable.dot3);
       	 	break;
        case 4:
        	holder.dotImg.setImageResource(R.drawable.dot4);
       	 	break;
        }
        
        holder.textDate.setText((String)mData.get(position).get("date"));
        double tmpCoinNum;
        tmpCoinNum = (Double)mData.get(position).get("coin");
        // Whole coin counts drop the decimal part, so 3.0 shows as 3 and 1.5 stays 1.5.
        if(isInt(tmpCoinNum))
        {
        	holder.chkinCoinNum.setText("" + (int)tmpCoinNum);
        }
        else
        	holder.chkinCoinNum.setText("" + tmpCoinNum);
        
        return convertView;
    }
    }
}
