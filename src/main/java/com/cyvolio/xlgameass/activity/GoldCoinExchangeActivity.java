/*
 * Gold-coin exchange history screen. onCreate binds the views, shows the user's head image when
 * logged in, switches to the loading state and starts a query. The ReqCoinExchange callback picks
 * one of four layout states through showLayout: 0 list, 1 retry, 2 loading, 3 no records. For a
 * non-empty result, getData flattens each GoldCoinExchange into a map held in mData, and
 * ExchangeListAdapter reads those maps to build one row per entry. The retry layout's click
 * handler returns to loading and queries again.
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
import com.cyvolio.xlgameass.logic.GoldCoinExchange;
import com.cyvolio.xlgameass.logic.LinearLayoutForExchange;
import com.cyvolio.xlgameass.request.ReqCoinExchange;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Constant;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoldCoinExchangeActivity extends BaseActivity {
	public static final String TAG = "GoldCoinExchangeActivity";

	private View mainView = null;
	private View mHeadLineView = null;
	private ImageView mHeadImgView = null;
	private View mEmptyView = null;
	private ListView mExchangeListView = null;
	private View mLoadingView = null;
	private View mRetryLayout = null;
	private List<GoldCoinExchange> mExchangeList = null;

	private List<Map<String, Object>> mData;
	public Context context;

	/**
	 * Returns the first child of the window's content frame, which is the root of the layout given
	 * to setContentView; the lookups in onCreate and ShowGiftView go through it.
	 */
	private static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题栏
		setContentView(R.layout.activity_gold_coin_exchange);

		setHeader("返回");
		setTitle("金币兑换记录");

		mainView = getRootView(this);

		mHeadLineView = mainView.findViewById(R.id.headline);
		mHeadImgView = (ImageView) mainView.findViewById(R.id.head_img);
		mEmptyView = mainView.findViewById(R.id.empty_record);
		mExchangeListView = (ListView) mainView.findViewById(R.id.exchange_list);
		mLoadingView = mainView.findViewById(R.id.loadview);
		mRetryLayout = mainView.findViewById(R.id.retryLayout);

		// The head image is set only for a logged-in user. A stored ID of -1 falls back to the
		// default drawable, and any other value indexes Constant.HEAD110IMGS. A non-empty image
		// URL is then handed to display for the same view, after the local drawable is set.
		if (AssLogInManager.getInstance().isLogIn()) {
			mHeadImgView.setImageBitmap(null);
			int uid = ConfigUtil.getUid();
			int imgID = ConfigUtil.getHeadImgID(uid);
			if (imgID == -1) {
				mHeadImgView.setImageResource(R.drawable.head110_1);
			} else {
				mHeadImgView.setImageResource(Constant.HEAD110IMGS[imgID]);
			}
			String ImgUrl = ConfigUtil.getImgUrl();
			if (ImgUrl.length() != 0) {
				AssApplication.getInstance().display(ConfigUtil.getImgUrl(),
						mHeadImgView, 0);
			}
		}
		// Kept in a field because the response callback builds the adapter with it.
		context = getBaseContext();


		// 2: loading
		showLayout(2);
		queryGoldCoinExchangeList();

	}
	
	/**
	 * Called when the response has no result. Switches to the failed state and reattaches the
	 * click handler that goes back to loading and queries again.
	 */
	private void retryView(){
		Log.i(TAG, "retryView entering...");
		// 1: load failed
		showLayout(1);
		
		mRetryLayout.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
				showLayout(2);
	     		queryGoldCoinExchangeList();
     		}
		});
	}

	/**
	 * true sets the loading movie and unpauses it; false only pauses it.
	 */
	private void ShowGiftView(boolean bShow) {
		GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
		if (bShow) {
			gif1.setMovieResource(R.drawable.main_loading);
			gif1.setPaused(false);
		} else {
			gif1.setPaused(true);
		}
	}

	/**
	 * Each entry becomes a map under the keys "date" and "exchange_info". getView reads these
	 * exact keys back, so renaming one here needs the same change there.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();


		for (int i = 0; i < mExchangeList.size(); i++) {
			GoldCoinExchange dailyExchange = mExchangeList.get(i);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("date", dailyExchange.getDate());
			map.put("exchange_info", dailyExchange.getExchangeInfoList());

			list.add(map);
		}

		return list;
	}

	/**
	 * Row views are cached on the row via setTag, so a recycled convertView skips the findViewById
	 * calls.
	 */
	public final class ViewHolder {
		public ImageView dotImg;
		public TextView textDate;
		public LinearLayoutForExchange exchangeLayout;
	}

	public class ExchangeListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ExchangeListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// mData must be assigned before the adapter is set on the list, which is the order the
			// query callback uses.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_exchange_item, null);
				holder.dotImg = ((ImageView) convertView.findViewById(R.id.dotimg));
				holder.textDate = (TextView) convertView.findViewById(R.id.datetime1);
				holder.exchangeLayout  = (LinearLayoutForExchange) convertView.findViewById(R.id.exchangeinfo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Dot images cycle through five drawables by position; for example, position 7 gives 7
			// % 5 = 2, so dot2.
			int imgNumberIndex = position%5;
			switch (imgNumberIndex){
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

			holder.textDate.setText((String) mData.get(position).get("date"));
			holder.exchangeLayout.bindLinearLayout((ArrayList) mData.get(position).get("exchange_info"));

			return convertView;
		}
	}

	/**
	 * Does nothing when no user is logged in. Otherwise it starts the loading movie and sends the
	 * request. The callback stops the movie first, then sends a null result to retryView, and with
	 * errorCode 0 casts the result to the exchange list.
	 */
	private void queryGoldCoinExchangeList() {
		if (AssLogInManager.getInstance().isLogIn()) {

			ShowGiftView(true);

			ReqCoinExchange req = new ReqCoinExchange(false, new Bundle(), new RequestBase.OnRequestResponse() {
				@Override
				public void onResponse(Object result, int errorCode,
						String description) {
					ShowGiftView(false);
					
					if (result == null) {
						retryView();
					} else if (errorCode == 0) {
						mExchangeList = (ArrayList<GoldCoinExchange>) result;
						
						// An empty list shows the no-record state without building an adapter.
						if(mExchangeList.size()==0){
							// 3: no record
							showLayout(3);
						}else{
							// 0: load succeeded
							showLayout(0);
						
							// 加载列表数据
							mData = getData();
	
							ExchangeListAdapter adapter = new ExchangeListAdapter(context);
							mExchangeListView.setAdapter(adapter);
						}

					}
				}
			});
			req.request();

		}
	}

	/**
	 * Only states 0 and 3 set mEmptyView; states 1 and 2 leave it as it was. Values outside 0..3
	 * change nothing.
	 */
	private void showLayout(int layoutState) {
		if (layoutState == 0) {
			mHeadLineView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mExchangeListView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.INVISIBLE);
			mRetryLayout.setVisibility(View.INVISIBLE);
		} else if (layoutState == 1) {
			mHeadLineView.setVisibility(View.INVISIBLE);
			mExchangeListView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.INVISIBLE);
			mRetryLayout.setVisibility(View.VISIBLE);
		} else if (layoutState == 2) {
			mHeadLineView.setVisibility(View.INVISIBLE);
			mExchangeListView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mRetryLayout.setVisibility(View.INVISIBLE);
		} else if (layoutState == 3) {
			mHeadLineView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.VISIBLE);
			mExchangeListView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.INVISIBLE);
			mRetryLayout.setVisibility(View.INVISIBLE);
		}
	}
}
