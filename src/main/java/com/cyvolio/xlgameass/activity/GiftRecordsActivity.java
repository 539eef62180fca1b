/*
 * Shows the user's gift-claim history as a list with one row per record, each row holding a date
 * and that record's gifts. onCreate looks up the views, shows the loading state and starts the
 * request. The response callback shows the retry state for a null result, the empty state for no
 * records, or the list state otherwise. For the list state it first turns the records into maps in
 * mData and then binds a new GiftListAdapter, which reads mData by position.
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

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.logic.GottenGiftRecord;
import com.cyvolio.xlgameass.logic.LinearLayoutForGiftPerDay;
import com.cyvolio.xlgameass.request.ReqGiftRecord;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftRecordsActivity extends BaseActivity {
	public Context context = null;
	private List<Map<String, Object>> mData = null;
    public static final String TAG = "GiftRecordsActivity";
    private List<GottenGiftRecord> mGiftRecordList = null;
	
	private View mainView = null;
	
	private View mEmptyView = null;
	private ListView mGiftListView = null;
	
	private View mLoadingView = null;
	private View mRetryLayout = null;
	
	/**
     * 获取activity的根视图
     * @param act
     * @return 根视图
     */
    private static View getRootView(Activity act){
    	// The first child of android.R.id.content is the root of the layout given to
    	// setContentView, so this only works after setContentView has run.
    	return ((ViewGroup)act.findViewById(android.R.id.content)).getChildAt(0);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which is why
		// this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gift_records);
		this.setHeader("返回");
		this.setTitle("礼包领取记录");
		
		mainView = GiftRecordsActivity.getRootView(this);
        
        mEmptyView = mainView.findViewById(R.id.empty_record);
        mGiftListView = (ListView)mainView.findViewById(R.id.gift_records);
        
        mLoadingView = mainView.findViewById(R.id.loadview);
        mRetryLayout = mainView.findViewById(R.id.retryLayout);
        
        // Kept so the response callback can build GiftListAdapter later.
        this.context = this.getBaseContext();
        
        // State 2 (loading) hides the list until the request answers.
        this.showLayout(2);
        
        this.queryGiftRecordList();
	}

	/**
	 * Caches each row's child views so findViewById runs only when a row is first inflated, not on
	 * every recycle.
	 */
	public final class ViewHolder{
		public ImageView dotImg;
		public TextView textDate;
		public LinearLayoutForGiftPerDay incomeLayout;
		
		public View lineH;
		public View lineV;
	}

	public class GiftListAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		
		public GiftListAdapter(Context context){
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// The adapter is only created after mData has been assigned from a non-empty record
			// list.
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
			ViewHolder holder = null;
			int sequence;
			if(convertView == null){
				holder = new ViewHolder();
				// 获得布局
				convertView = mInflater.inflate(R.layout.list_gotten_gift_item, null);
				// 获得控件对象
				holder.dotImg = (ImageView)convertView.findViewById(R.id.dotimg);
				holder.textDate = (TextView)convertView.findViewById(R.id.datetime);
				holder.incomeLayout = (LinearLayoutForGiftPerDay)convertView.findViewById(R.id.giftinfo);
				holder.lineH = convertView.findViewById(R.id.item_line_horizontal);
				holder.lineV = convertView.findViewById(R.id.item_line_vertical);
				
				// 添加标记
				convertView.setTag(holder);
			}
			else{
				// 从标记中获取控件对象
				holder = (ViewHolder)convertView.getTag();
			}
			
			// 显示连接线
			if(0 == position) {
				// The first row has no row above it, so its connectors are hidden. INVISIBLE keeps
				// the vertical line's space while GONE drops the horizontal one. The else branch
				// is needed because a recycled view may come from row 0.
				holder.lineV.setVisibility(View.INVISIBLE);
				holder.lineH.setVisibility(View.GONE);
			} else {
				holder.lineV.setVisibility(View.VISIBLE);
				holder.lineH.setVisibility(View.VISIBLE);
			}
			
			// 修改圆点图片
			sequence = position % 5;
			// Dot images cycle every five rows: position 7 gives 7 % 5 = 2, so dot2.
			switch (sequence) {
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
			
			// 设置日期和礼包列表
			holder.textDate.setText((String)mData.get(position).get("date"));
			// The "gifts" value is the record's gift list stored by getData, passed to the per-day
			// layout to fill.
			holder.incomeLayout.bindLinearLayout((ArrayList)(mData.get(position).get("gifts")));
			
			return convertView;
		}
	}
	
	private void retryView()
	{
		Log.i(TAG, "retryView entering...");
		// The click listener is set again on each retry; a click returns to loading and repeats
		// the query.
		this.showLayout(1);
		mRetryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GiftRecordsActivity.this.showLayout(2);
				GiftRecordsActivity.this.queryGiftRecordList();
			}
		});
	}
    
    private void ShowGiftView(boolean bShow)
    {
    	// True starts the loading animation resource; false only pauses it.
    	GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
    	if (bShow)
    	{
    		gif1.setMovieResource(R.drawable.main_loading);
    		gif1.setPaused(false);
    	}
    	else
    		gif1.setPaused(true);
    }
	
	/**
	 * Builds one map per record, in list order, using the "date" and "gifts" keys that getView
	 * reads.
	 */
	private List<Map<String, Object>> getData(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < this.mGiftRecordList.size(); i++){
			GottenGiftRecord income = mGiftRecordList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("date", income.getDate());
			map.put("gifts", income.getGottenGiftList());
			list.add(map);
		}
		
		return list;
	}
	
    private void queryGiftRecordList()
    {
		// When not logged in nothing is requested, so the loading state set in onCreate stays.
		if (AssLogInManager.getInstance().isLogIn()) {
			ShowGiftView(true);
			ReqGiftRecord req = new ReqGiftRecord(false, new Bundle(), new RequestBase.OnRequestResponse() {
				
				@Override
				public void onResponse(Object result, int errorCode, String description) {
					
					ShowGiftView(false);
					
					// A null result leads to retry. A non-null result with a nonzero errorCode
					// changes no layout.
					if (result == null) {
						retryView();
					} else {
					
						if (errorCode == 0)
						{
							mGiftRecordList = (ArrayList<GottenGiftRecord>)result;
							if (mGiftRecordList.size() == 0) {
								showLayout(3);
							} else {
								showLayout(0);
								
								mData = getData();
								
				            	GiftListAdapter adapter = new GiftListAdapter(context);
				        		
				        		mGiftListView.setAdapter(adapter);
							}
						}
					}
				}
			});
			req.request();
		}
    }
	
	/**
	 * Type codes: 0 list, 1 retry, 2 loading, 3 empty. Types 1 and 2 leave mEmptyView at whatever
	 * visibility it had.
	 */
	private void showLayout(int type)
	{
		if (0 == type) {
			//just show the gift list
			mEmptyView.setVisibility(View.GONE);
			mGiftListView.setVisibility(View.VISIBLE);
			
			mLoadingView.setVisibility(View.INVISIBLE);
			mRetryLayout.setVisibility(View.INVISIBLE);
		} else if (1 == type) {
			mGiftListView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.INVISIBLE);
			mRetryLayout.setVisibility(View.VISIBLE);
		} else if (2 == type) {
			mGiftListView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mRetryLayout.setVisibility(View.INVISIBLE);
		} else if (3 == type) {
			mEmptyView.setVisibility(View.VISIBLE);
			mGiftListView.setVisibility(View.GONE);
			
			mLoadingView.setVisibility(View.INVISIBLE);
			mRetryLayout.setVisibility(View.INVISIBLE);
		}
	}
}
