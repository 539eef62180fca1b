/*
 * Shows one game's gift packs and strategy guides, named by intent extras, as two stacked lists
 * that a vertical swipe expands or collapses. onCreate sets up the header and bars, then
 * RefreshDetail sends two requests whose callbacks fill query_gift_info_resp and
 * query_game_info_resp and post message 100 or 101 to the handler. Once both have arrived the
 * handler calls ShowView, which builds row data and adapters and hands the layout to
 * ShowViewLogic, a small state machine over gameDetailStatus. Swipes are ignored until ShowView
 * sets m_bEnableTouch, then FillView turns them into ShowViewLogic calls. Rows open detail screens
 * whose results update the shared responses and redraw the lists.
 */
package com.cyvolio.xlgameass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.model.GetGiftResp;
import com.cyvolio.xlgameass.model.GiftInfo;
import com.cyvolio.xlgameass.model.QueryGiftDetailResponse;
import com.cyvolio.xlgameass.model.QueryGiftInfoResp;
import com.cyvolio.xlgameass.model.QueryStryDetailResponse;
import com.cyvolio.xlgameass.model.StryMoreDetail;
import com.cyvolio.xlgameass.request.ReqCommon;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class GameDetailActivity extends BaseActivity {

	private static String TAG = "GameDetailActivity";
	public Context context;
	/**
	 * Row maps for the gift list, rebuilt by getGiftData; MyGiftAdapter reads its count and cells
	 * straight from this field, so replacing it needs a new adapter to be shown.
	 */
	private List<Map<String, Object>> mGiftData;
	/**
	 * Row maps for the strategy list, built by getStryData and read directly by MyStryAdapter.
	 */
	private List<Map<String, Object>> mStryData;
	private Timer timer;
	/**
	 * Set by the handler when the gift response (message 100) has come back, good or bad; ShowView
	 * runs only once both this and m_bGetStryList are true.
	 */
	private boolean m_bGetGiftList = false;
	private boolean m_bGetStryList = false;
	protected int activityCloseEnterAnimation;
	protected int activityCloseExitAnimation;
	/**
	 * While false, dispatchTouchEvent passes events on without swipe handling; onCreate clears it
	 * and ShowView sets it, so gestures cannot rearrange the lists before data exists.
	 */
	private boolean m_bEnableTouch = true;
	/**
	 * Outcome of the strategy request: 0 before and after a good response, -1 on a null result,
	 * error code or missing json; getStryData and ReSortListStryInfo skip the strategy data when
	 * it is -1.
	 */
	private int nState = 0;
	private int nGiftState = 0;
	/**
	 * Gift entries from the last parse; ShowViewLogic tests it for null or empty to decide which
	 * layout state can be shown.
	 */
	private List<GiftInfo> gift_detail_list = null;
	private QueryGiftInfoResp qeryGIR = new QueryGiftInfoResp();
	private GetGiftResp getGIP = new GetGiftResp();
	private QueryGiftDetailResponse query_gift_info_resp = new QueryGiftDetailResponse();
	/**
	 * Strategy entries, tested by ShowViewLogic the same way as gift_detail_list.
	 */
	private List<StryMoreDetail> game_detail_list = null;
	private QueryStryDetailResponse query_game_info_resp = new QueryStryDetailResponse();
	private View mainView = null;

	/**
	 * Which sections the screen may show; onCreate picks it from the "gift" and "stry" extras and
	 * ShowViewLogic lowers it when the matching data is empty. DetailStatus_NULL has no case in
	 * ShowViewLogic, so once reached the layout is no longer changed by it.
	 */
	enum GameDetailStatus {
		DetailStatus_NULL,
		DetailStatus_ONLY_GIFT,
		DetailStatus_ONLY_STY,
		DetailStatus_GIFT_STY,
	}
	GameDetailStatus gameDetailStatus = GameDetailStatus.DetailStatus_NULL;

	/**
	 * Raw screen Y of the last ACTION_DOWN, shared by dispatchTouchEvent and the bottom view's
	 * listener to measure swipe distance.
	 */
	private float mStartY = 0;
	private float mLastDeltaY;
	private float mLastY = 0;
	/**
	 * Display height in pixels, read in onCreate and used to cap the gift list height.
	 */
	private int mScreenHeight = 0;

	/**
	 * Built on the main thread with the activity, so handleMessage and therefore ShowView run on
	 * that thread whatever thread the request callbacks use. The two flags form a join: whichever
	 * message arrives second triggers ShowView, e.g. 101 then 100 shows the view when 100 arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg is " + msg.what + ", getstry = " + m_bGetStryList
					+ ", getgift " + m_bGetGiftList);
			switch (msg.what) {
			case 100:
				// 礼包信息返回
				m_bGetGiftList = true;
				if (m_bGetStryList)
					ShowView(mainView);
				break;
			case 101:
				// 情景攻略返回
				m_bGetStryList = true;
				if (m_bGetGiftList)
					ShowView(mainView);
				break;
			}
		}
	};

	/**
	 * Returns the first child of the window's content frame, which is the root of the layout
	 * passed to setContentView, so it must be called after that call.
	 */
	private static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate2111 :");
		try {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, so the title bar is removed
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_gamedetail);

			// /获取到activity的view
			mainView = getRootView(this);

			// /默认先显示loading
			View v = mainView.findViewById(R.id.loadview);
			v.setVisibility(View.VISIBLE);

			// 屏幕高度
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			mScreenHeight = metric.heightPixels;

			// Base context kept for inflating adapter rows and launching the register screen.
			context = GameDetailActivity.this.getBaseContext();

			ImageView imgUrl = (ImageView) mainView.findViewById(R.id.img);
			Intent intent = getIntent();

			String gameName = intent.getStringExtra("title");
			String img = intent.getStringExtra("img");

			AssApplication.getInstance().display(img, imgUrl, R.drawable.ic_new_spots);
			
			TextView txtTitle = (TextView) mainView.findViewById(R.id.title);
			txtTitle.setText(gameName);

			// 先显示礼包和攻略试试
			String hasgift = intent.getStringExtra("gift");
			String hasstry = intent.getStringExtra("stry");
			gameDetailStatus = GameDetailStatus.DetailStatus_GIFT_STY;
			View gift_img = mainView.findViewById(R.id.img_gift);
			View sty_img = mainView.findViewById(R.id.img_sty);
			gift_img.setVisibility(View.GONE);
			sty_img.setVisibility(View.GONE);
			
			//禁止点击，加载完数据后再设置
			Button blankview = (Button) mainView.findViewById(R.id.blankview);
			// Taps on blankview close the screen; FillView hides it on the first upward swipe.
			blankview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GameDetailActivity.this.finish();
				}
			});
			// Swipes stay off until ShowView has the data.
			m_bEnableTouch = false;

			// The "gift" and "stry" extras must be present; a missing one throws here and the
			// catch below skips the rest of the setup while RefreshDetail still runs. "1" marks a
			// section as present: e.g. gift "1" and stry "0" selects DetailStatus_ONLY_GIFT.
			if (hasgift.equals("1") && hasstry.equals("1")) {
				// 礼包、攻略都有
				gameDetailStatus = GameDetailStatus.DetailStatus_GIFT_STY;
				gift_img.setVisibility(View.VISIBLE);
				sty_img.setVisibility(View.VISIBLE);
			} else if (hasgift.equals("1")) {
				gameDetailStatus = GameDetailStatus.DetailStatus_ONLY_GIFT;
				gift_img.setVisibility(View.VISIBLE);
			} else if (hasstry.equals("1")) {
				gameDetailStatus = GameDetailStatus.DetailStatus_ONLY_STY;
				sty_img.setVisibility(View.VISIBLE);
			} else {
				// With neither section the empty view is shown and the method returns, so no
				// requests are sent and the close animations are not read.
				View noneview = mainView.findViewById(R.id.noneview);
				noneview.setVisibility(View.VISIBLE);
				View v2 = mainView.findViewById(R.id.strytitle);
				v2.setVisibility(View.VISIBLE);
				v2 = mainView.findViewById(R.id.stry_bar1);
				v2.setVisibility(View.GONE);
				v2 = mainView.findViewById(R.id.stry_bar2);
				v2.setVisibility(View.GONE);

				m_bEnableTouch = false;
				
				return;
			}

			Log.i(TAG, "get QueryStrylist gameDetailStatus is "
					+ gameDetailStatus);
			// All list parts start hidden; ShowView and ShowViewLogic decide what appears once
			// data is in.
			v = mainView.findViewById(R.id.strytitle);
			v.setVisibility(View.VISIBLE);
			v = mainView.findViewById(R.id.gift_bar);
			v.setVisibility(View.GONE);
			v = mainView.findViewById(R.id.giftlist);
			v.setVisibility(View.GONE);
			v = mainView.findViewById(R.id.stry_bar1);
			v.setVisibility(View.GONE);
			v = mainView.findViewById(R.id.stry_bar2);
			v.setVisibility(View.GONE);
			v = mainView.findViewById(R.id.strylist);
			v.setVisibility(View.GONE);

			// /header的点击事件
			LinearLayout header = (LinearLayout) mainView
					.findViewById(R.id.game_detail_header);
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GameDetailActivity.this.finish();
				}
			});

			// //礼包bar点击事件
			LinearLayout gift_bar = (LinearLayout) mainView
					.findViewById(R.id.gift_bar);
			// Each bar tap calls ShowViewLogic(false), which swaps the expanded list when both
			// sections are present.
			gift_bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowViewLogic(false);
				}
			});
			// //stry bar1点击事件
			LinearLayout stry_bar1 = (LinearLayout) mainView
					.findViewById(R.id.stry_bar1);
			stry_bar1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowViewLogic(false);
				}
			});
			// //stry bar2点击事件
			LinearLayout stry_bar2 = (LinearLayout) mainView
					.findViewById(R.id.stry_bar2);
			stry_bar2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowViewLogic(false);
				}
			});

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 刷新数据
		RefreshDetail();

		// Two-step lookup: first the theme's windowAnimationStyle resource, then the close enter
		// and exit animations inside that style; a missing attribute yields 0. finish applies
		// these.
		TypedArray activityStyle = getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
		activityStyle.recycle();
		activityStyle = getTheme().obtainStyledAttributes(
				windowAnimationStyleResId,
				new int[] { android.R.attr.activityCloseEnterAnimation,
						android.R.attr.activityCloseExitAnimation });
		activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
		activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
		activityStyle.recycle();
		
	}

	// //根据不同的显示状态，显示不同的view
	@SuppressLint("NewApi")
	private void ShowViewLogic(boolean bKeppcur) {
		// Lays out bars and lists for gameDetailStatus. In DetailStatus_GIFT_STY, bKeppcur true
		// keeps the currently expanded list and false swaps it: with giftlist VISIBLE and false,
		// bShowGiftList stays true and the gift list collapses under its bar while the strategy
		// list opens. When a state's data is empty it rewrites gameDetailStatus and calls itself
		// again; the chain stops within two further calls because DetailStatus_NULL matches no
		// case.
		switch (gameDetailStatus) {
		case DetailStatus_ONLY_GIFT:
			// 只显示礼包列表
			if (null != gift_detail_list && gift_detail_list.size() > 0) 
			{
				View view = mainView.findViewById(R.id.gift_bar);
				view.setVisibility(View.VISIBLE);
				view = mainView.findViewById(R.id.giftlist);
				view.setVisibility(View.VISIBLE);
				view = mainView.findViewById(R.id.line1);
				view.setVisibility(View.VISIBLE);
				view = mainView.findViewById(R.id.stry_bar1);
				view.setVisibility(View.GONE);
				view = mainView.findViewById(R.id.stry_bar2);
				view.setVisibility(View.GONE);

				view = mainView.findViewById(R.id.strylist);
				view.setVisibility(View.GONE);
				
				view = mainView.findViewById(R.id.stry_bar1_lin1);
				view.setVisibility(View.GONE);
				view = mainView.findViewById(R.id.stry_bar1_lin2);
				view.setVisibility(View.GONE);
				
			} else {
				// 礼包还没显示出来，先等等，切换到下一个状态
				gameDetailStatus = GameDetailStatus.DetailStatus_NULL;
				ShowViewLogic(bKeppcur);
			}
			break;
		case DetailStatus_ONLY_STY:
			if (null != game_detail_list && game_detail_list.size() > 0) 
			{
				View view = mainView.findViewById(R.id.gift_bar);
				view.setVisibility(View.GONE);
				view = mainView.findViewById(R.id.giftlist);
				view.setVisibility(View.GONE);
				view = mainView.findViewById(R.id.line1);
				view.setVisibility(View.GONE);
				view = mainView.findViewById(R.id.stry_bar1);
				view.setVisibility(View.VISIBLE);
				view = mainView.findViewById(R.id.stry_bar2);
				view.setVisibility(View.GONE);

				view = mainView.findViewById(R.id.strylist);
				view.setVisibility(View.VISIBLE);
				
				view = mainView.findViewById(R.id.stry_bar1_lin1);
				view.setVisibility(View.GONE);
				view = mainView.findViewById(R.id.stry_bar1_lin2);
				view.setVisibility(View.GONE);
			} else {
				// 攻略还没显示出来，先等等，切换到下一个状态
				gameDetailStatus = GameDetailStatus.DetailStatus_NULL;
				ShowViewLogic(bKeppcur);
			}

			break;
		case DetailStatus_GIFT_STY:
			// The two-section layout needs both lists non-empty.
			if ((null != gift_detail_list && gift_detail_list.size() > 0) && (null != game_detail_list && game_detail_list.size() > 0)) 
			{
				final ListView listview = (ListView) mainView.findViewById(R.id.giftlist);
				boolean bShowGiftList = false;
				// The gift list's current visibility is the state being kept or swapped.
				if (listview.getVisibility() == View.VISIBLE)
					bShowGiftList = true;
				// 如果需要切换显示
				if (bKeppcur) {
					if (bShowGiftList)
						bShowGiftList = false;
					else
						bShowGiftList = true;
				}
				// 收起礼包列表，显示攻略列表
				if (bShowGiftList) {
					View view = mainView.findViewById(R.id.gift_bar);
					view.setVisibility(View.VISIBLE);
					view = mainView.findViewById(R.id.giftlist);
					view.setVisibility(View.GONE);
					
					view = mainView.findViewById(R.id.line1);
					view.setVisibility(View.GONE);
					
					view = mainView.findViewById(R.id.stry_bar1);
					view.setVisibility(View.VISIBLE);
					view = mainView.findViewById(R.id.stry_bar2);
					view.setVisibility(View.GONE);
					view = mainView.findViewById(R.id.strylist);
					view.setVisibility(View.VISIBLE);
					
					view = mainView.findViewById(R.id.stry_bar1_lin1);
					view.setVisibility(View.VISIBLE);
					view = mainView.findViewById(R.id.stry_bar1_lin2);
					view.setVisibility(View.GONE);

				} else {
					// 展开礼包列表
					View view = mainView.findViewById(R.id.gift_bar);
					view.setVisibility(View.VISIBLE);
					view = mainView.findViewById(R.id.giftlist);
					view.setVisibility(View.VISIBLE);
					
					view = mainView.findViewById(R.id.line1);
					view.setVisibility(View.VISIBLE);
					
					listview.getLastVisiblePosition();
					listview.getFirstVisiblePosition();
					// 布局完成后按列表项高度调整礼包列表高度，并决定攻略bar的位置
					listview.post(new Runnable() {
						@Override
						public void run() {
							View childView = listview.getChildAt(listview.getChildCount()-1);
							if(null != childView){
								int[] location = new int[2];
								childView.getLocationOnScreen(location);
								int x = location[0];
								int y = location[1];
								ViewGroup.LayoutParams linearParams = listview.getLayoutParams(); //取listview当前的布局参数
								int sty_bar2_height = (int) getResources().getDimension(R.dimen.game_detail_sty_bar_height);
								int ItemsHeight = childView.getHeight()*listview.getCount();
								Log.i(TAG,"mScreenHeight:"+mScreenHeight+",item height:"+childView.getHeight()+",ItemsHeight:"+ItemsHeight);
								if(ItemsHeight > mScreenHeight-sty_bar2_height){
									ItemsHeight = mScreenHeight-sty_bar2_height;
								} 
								linearParams.height = ItemsHeight;
								linearParams.width = listview.getWidth();
								listview.setLayoutParams(linearParams); //使设置好的布局参数应用到listview上
							
								Log.i(TAG, "childView x:" + x + ",y:" + y + ",height:"+childView.getHeight()); 
								Log.i(TAG, "getChildCount:" + listview.getChildCount() + ",childView bottom:" + childView.getBottom() 
										+"top:"+listview.getTop()+",max bottom:"+childView.getHeight()*listview.getCount());

								// bar1 follows the list only when every item is laid out and the
								// last row ends above the space kept for bar2, otherwise bar2 is
								// used; e.g. all rows present and a last row at y 900 with height
								// 120 gives 1020, below 1820, so bar1.
								if (listview.getChildCount() == listview.getCount()	&& (childView.getHeight()+y) < (mScreenHeight-sty_bar2_height)) {

									mainView.findViewById(R.id.stry_bar1).setVisibility(View.VISIBLE);
									mainView.findViewById(R.id.stry_bar2).setVisibility(View.GONE);
								} else {					
									mainView.findViewById(R.id.stry_bar1).setVisibility(View.GONE);
									mainView.findViewById(R.id.stry_bar1_lin1).setVisibility(View.GONE);
									mainView.findViewById(R.id.stry_bar1_lin1).setVisibility(View.VISIBLE);
									mainView.findViewById(R.id.stry_bar2).setVisibility(View.VISIBLE);
								}
							}  
						}
					}); 
					
					// These run at once, before the posted runnable, which may then switch bar1
					// and bar2.
					view = mainView.findViewById(R.id.strylist);
					view.setVisibility(View.VISIBLE);
					view = mainView.findViewById(R.id.stry_bar1_lin1);
					view.setVisibility(View.GONE);
					view = mainView.findViewById(R.id.stry_bar1_lin2);
					view.setVisibility(View.VISIBLE);
				}
			} else if (gift_detail_list != null && gift_detail_list.size() > 0
					&& (game_detail_list == null || game_detail_list.size() <= 0)) {
				// 如果只有gift的数据到，不显示攻略试试
				gameDetailStatus = GameDetailStatus.DetailStatus_ONLY_GIFT;
				ShowViewLogic(bKeppcur);
			} else if (gift_detail_list != null && gift_detail_list.size() > 0
					|| game_detail_list == null || game_detail_list.size() <= 0) {
				// 如果ui都没显示，则等待显示
				gameDetailStatus = GameDetailStatus.DetailStatus_NULL;
				ShowViewLogic(bKeppcur);
			} else {
				// 如果只有攻略数据好了,不显示礼包
				gameDetailStatus = GameDetailStatus.DetailStatus_ONLY_STY;
				ShowViewLogic(bKeppcur);
			}
			break;
		}
	}

	// /根据是否上拉或是下拉，填充显示内容
	private void FillView(boolean bUp) {
		// Maps a swipe to layout changes; bUp true means the finger moved up. While blankview
		// shows, the first upward swipe hides it, shows the header and re-applies the current
		// layout. After that an upward swipe collapses the gift list only when it is expanded and
		// scrolled to its last row, and a downward swipe expands it only when it is collapsed and
		// the strategy list is at its first row, both through ShowViewLogic(false).
		Log.i(TAG, "FillView");
		Button btn = (Button) mainView.findViewById(R.id.blankview);
		View header = (View) mainView.findViewById(R.id.game_detail_header);
		ListView listview = (ListView) mainView.findViewById(R.id.giftlist);
		ListView liststryview = (ListView) mainView.findViewById(R.id.strylist);
		if (true==bUp && btn.getVisibility() == View.VISIBLE) {
			btn.setVisibility(View.GONE);
			header.setVisibility(View.VISIBLE);
			ShowViewLogic(true);
		} else if (btn.getVisibility() == View.GONE
				&& ((true==bUp && listview.getVisibility() == View.VISIBLE) || (false==bUp && listview
						.getVisibility() == View.GONE))) {
			
			if ( true==bUp&& listview.getCount() > 0 && listview.getLastVisiblePosition() == (listview.getCount()-1)) {
				// 如果上拉，并且礼包的可见结尾和列表中的最后一个相同
				ShowViewLogic(false);
			} else if (false==bUp&& liststryview.getCount() > 0 && liststryview.getFirstVisiblePosition() == 0) {
				// 如果下拉，并且攻略的可见开始和列表中的第一个相同
				ShowViewLogic(false);
			}
		}
	}

	// 刷新数据和界面
	private void RefreshDetail() { // 更新数据
		// Clears both arrival flags before sending so the handler waits for two fresh responses;
		// the requests may finish in either order.
		try {
			m_bGetGiftList = false;
			m_bGetStryList = false;

			QueryGiftlist();
			QueryStrylist();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sees each event before the child views and always passes it on. A swipe is a raw Y change of
	 * more than 30 px between DOWN and UP: down at 500 and up at 560 calls FillView(false), up at
	 * 440 calls FillView(true), up at 470 does nothing.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (m_bEnableTouch == false)
			return super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "MainActivity-dispatchTouchEvent-ACTION_DOWN...");
			mStartY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "MainActivity-dispatchTouchEvent-ACTION_UP...");
			float newY = ev.getRawY();
			if (newY - mStartY > 30) {
				FillView(false);
			} else if (mStartY - newY > 30) {
				FillView(true);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only logs DOWN and UP; swipe handling lives in dispatchTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "MainActivity-onTouchEvent-ACTION_DOWN...");
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "MainActivity-onTouchEvent-ACTION_UP...");
			break;
		}
		
		return super.onTouchEvent(event);
	}

	/**
	 * Called from the handler once both responses are in. Hides the loading view and enables
	 * swipes, then shows the empty view when both response lists are empty, or fills both lists,
	 * sorting strategies first. ShowViewLogic(true) at the end keeps a just-shown gift list
	 * expanded in the two-section state.
	 */
	@SuppressLint("NewApi")
	private void ShowView(View mainView) {

		// /loading隐藏掉，显示ui列表
		View v = mainView.findViewById(R.id.loadview);
		v.setVisibility(View.GONE);
		m_bEnableTouch = true;

		if ((0==query_game_info_resp.getStategys().size()) && (0==query_gift_info_resp.getGiftDetail().size())) 
		{
			View v2 = mainView.findViewById(R.id.noneview);
			v2.setVisibility(View.VISIBLE);
		} 
		else 
		{
			// ////底部边界处理
			v = mainView.findViewById(R.id.bottomview);
			// Shares mStartY with dispatchTouchEvent, in the same screen coordinates. Reacts
			// on move, with the same direction mapping as dispatchTouchEvent.
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.i(TAG, "setOnTouchListener:" + event.getAction());
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mStartY = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						float newY = event.getRawY();
						if (newY - mStartY > 30) {
							FillView(false);
						} else if (mStartY - newY > 30) {
							FillView(true);
						}
						break;
					}
					// Returning false lets the bottom view's own handling continue; mStartY
					// changes only on DOWN, so every MOVE past 30 px in one drag calls FillView
					// again.
					return false;
				}
			});

			View v2 = mainView.findViewById(R.id.strytitle);
			v2.setVisibility(View.VISIBLE);

			// 设置礼包信息
			ListView giftList = (ListView) mainView.findViewById(R.id.giftlist);
			mGiftData = getGiftData();
			if (0==mGiftData.size()) 
			{
				giftList.setVisibility(View.GONE);
			} 
			else 
			{
				Log.i(TAG, "onCreate2 555:");

				MyGiftAdapter adapter = new MyGiftAdapter(context);
				// //礼包的点击事件
				giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Log.i(TAG, "onItemClick");
						try {
							OnClickGiftDetail(arg0, arg1, arg2, arg3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				giftList.setAdapter(adapter);
				giftList.setVisibility(View.VISIBLE);
			}
			// 设置攻略信息
			ListView stryList = (ListView) mainView.findViewById(R.id.strylist);
			//排好序的攻略列表
			ReSortListStryInfo(nState);
			mStryData = getStryData();
			if (0 == mStryData.size()) 
			{
				stryList.setVisibility(View.GONE);
			} 
			else 
			{
				Log.i(TAG, "onCreate2 stryList 555:");

				MyStryAdapter stryadapter = new MyStryAdapter(context);
				// ///攻略的点击事件
				stryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Log.i(TAG, "onItemClick");

						OnClickStryDetail(arg1);
					}
				});

				stryList.setAdapter(stryadapter);
				stryList.setVisibility(View.VISIBLE);
			}
			
		}

		// ///设置显示布局
		ShowViewLogic(true);
	}

	// 下载
	private void OnClickDl(View v) {

	}

	// 查询游戏的情景攻略
	private void QueryStrylist() {
		// Requests the strategy list, appending the "title" extra URL-encoded and the "pkg" extra
		// as given. The callback parses the "json" string of the result bundle into
		// query_game_info_resp, records success or failure in nState, and always sends message
		// 101, so the handler's join completes even when the request fails.
		Log.i(TAG, "QueryGiftlist2 :");

		nState = 0;
		ReqCommon req = new ReqCommon(false, new Bundle(),
				new RequestBase.OnRequestResponse() {
					@Override
					public void onResponse(Object result, int errorCode,
							String description) {
						if (result == null) {
							nState = -1;
						} else if (errorCode == 0) {
							Bundle rep = (Bundle) result;
							String jsonString = rep.getString("json");
							Gson gson = new Gson();

							if (jsonString != null) {
								Log.i(TAG,
										"before get QueryStrylist json is  "
												+ jsonString);

								// Replaces the response object, so every later read of the
								// strategies uses this parse.
								query_game_info_resp = gson.fromJson(
										jsonString,
										QueryStryDetailResponse.class);

								Log.i(TAG, "before get QueryStrylist gamename is "
										+ query_game_info_resp.getGamename());

								game_detail_list = query_game_info_resp
										.getStategys();
								Log.i(TAG,
										"list size " + game_detail_list.size());
								for (int i = 0; i < game_detail_list.size(); i++) {
									StryMoreDetail gd = game_detail_list.get(i);
									Log.i(TAG, gd.toString());
								}
								nState = 0;
								
							} else {
								nState = -1;
							}
						} else {
							nState = -1;
						}
						handler.sendEmptyMessage(101);
					}
				});

		Intent intent = getIntent();

		String gamename = intent.getStringExtra("title");
		String pkgname = intent.getStringExtra("pkg");

		ConfigUtil.getUid();

		String pathUrl = HttpSetting.URL_GAME_STRATEGY() + "&gamename="
				+ URLEncoder.encode(gamename) + "&pkg=" + pkgname;

		req.setUrl(pathUrl);
		req.request();
	}

	// 查询游戏的礼包列表
	private void QueryGiftlist() {
		// Same pattern as QueryStrylist for gifts: parses into query_gift_info_resp, sets
		// gift_detail_list, records the outcome in nGiftState and always sends message 100.
		Log.i(TAG, "QueryGiftlist2 :");
		nGiftState = 0;
		ReqCommon req = new ReqCommon(false, new Bundle(),
				new RequestBase.OnRequestResponse() {
					@Override
					public void onResponse(Object result, int errorCode,
							String description) {
						if (result == null) {
							nGiftState = -1;
						} else if (errorCode == 0) {
							Bundle rep = (Bundle) result;
							String jsonString = rep.getString("json");
							Gson gson = new Gson();

							if (jsonString != null) {

								query_gift_info_resp = gson.fromJson(
										jsonString,
										QueryGiftDetailResponse.class);

								Log.i(TAG, " get QueryGiftlist gamename is "
										+ query_gift_info_resp.getGamename());
								gift_detail_list = query_gift_info_resp
										.getGiftDetail();
								Log.i(TAG,
										"list size " + gift_detail_list.size());
								for (int i = 0; i < gift_detail_list.size(); i++) {
									GiftInfo gd = gift_detail_list.get(i);
									Log.i(TAG, gd.toString());
								}

								nGiftState = 0;
							} else {
								nGiftState = -1;
							}
						} else {
							nGiftState = -1;
						}
						handler.sendEmptyMessage(100);
					}
				});

		Intent intent = getIntent();

		String pkgname = intent.getStringExtra("pkg");
		String gamename = intent.getStringExtra("title");
		
		ConfigUtil.getUid();

		String pathUrl = HttpSetting.URL_GIFT_LIST() + "&gamename="
				+ URLEncoder.encode(gamename) + "&pkg=" + pkgname;

		Log.i(TAG, "QueryGiftlist2 pathUrl  :" + pathUrl);

		req.setUrl(pathUrl);
		req.request();

	}

	// 领取礼包
	public void OnClickGetGift(View v) {
		// Handles a gift row's claim button; v is the button, whose tag MyGiftAdapter set to the
		// row holder. A uid of -1 opens registration; otherwise GetGiftActivity gets the gift
		// fields plus the game's "icon", "title" and "pkg" extras. Both launches use request code
		// 1, and onActivityResult checks only the result code.
		int m_uid = ConfigUtil.getUid();
		ViewHolderGift holder = (ViewHolderGift) v.getTag();
		if (holder.gd == null) {
			Log.d(TAG, "OnClickGetGift , gd is null");
		} else {
			GiftInfo gd = holder.gd;
			Log.i(TAG, "OnClickGetGift  uid is " + m_uid + ", giftid is "
					+ gd.getID());
			if (m_uid == -1) {
				Intent intent = new Intent(context, RegisterActivity.class);
				startActivityForResult(intent, 1);
			} else {
				String isover = gd.getIsover();
				String isget = gd.getIsget();
				String giftid = gd.getID();
				String cdkey = gd.getCdkey();
				String amount = gd.getHasget();
				String content = gd.getContent();

				String title = gd.getTitle();
				String begintime = gd.getBegintime();
				String endtime = gd.getEndtime();
				String rule = gd.getRule();

				// 这里获得游戏的数据信息
				Intent intent1 = getIntent();

				String iUrl = intent1.getStringExtra("icon");
				String gameName = intent1.getStringExtra("title");
				String pkg = intent1.getStringExtra("pkg");

				// /初始化一个intent
				Intent intent = new Intent(this, GetGiftActivity.class);
				intent.putExtra("giftid", giftid);
				intent.putExtra("gUrl", iUrl);
				intent.putExtra("amount", amount);
				intent.putExtra("content", content);
				intent.putExtra("title", title);
				intent.putExtra("begintime", begintime);
				intent.putExtra("endtime", endtime);
				intent.putExtra("rule", rule);
				intent.putExtra("cdkey", cdkey);
				intent.putExtra("isget", isget);
				intent.putExtra("isover", isover);
				intent.putExtra("gamename", gameName);
				intent.putExtra("pkg", pkg);

				intent.putExtra("notdl", "true");

				Log.i(TAG, "OnClickGetGift pkgname " + pkg);
				startActivityForResult(intent, 1);
				Log.i(TAG, "4444intentis +");
			}
		}
	}

	// 礼包领取、攻略点赞返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles results from the gift and strategy screens; resultCode -1 is Activity.RESULT_OK.
		// One result can carry both a claim ("success", "giftid") and a praise change
		// ("strypraise", "stryid", "praise", "ispraise"); each is applied to the matching entry in
		// the shared response and its list is redrawn.
		Log.i(TAG, "ok resultCode is " + resultCode);
		switch (resultCode) {
		case -1:
			// 领取成功了，更新列表
			if (data != null) {
				try {
					boolean bSuccess = data.getBooleanExtra("success", false);
					String giftid = data.getStringExtra("giftid");
					Log.i(TAG, "ok bSuccess is " + bSuccess + ",giftid is "
							+ giftid);
					if (bSuccess) {
						// 更新本地数据
						List<GiftInfo> giftlist = query_gift_info_resp
								.getGiftDetail();
						for (int i = 0; i < giftlist.size(); i++) {
							GiftInfo gi = giftlist.get(i);
							// If "giftid" is missing, equals(null) is false for every entry, so
							// nothing changes.
							if (gi.getID().equals(giftid)) {
								Log.i(TAG, "ok i is " + i);
								gi.setIsget("1");
								giftlist.set(i, gi);
								query_gift_info_resp.setGiftDetail(giftlist);
								// Only the first matching id is updated and redrawn.
								RefreshGiftView();
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 更新点赞
				boolean bStryPraise = data
						.getBooleanExtra("strypraise", false);
				if (bStryPraise) {
					String stryid = data.getStringExtra("stryid");
					String praise = data.getStringExtra("praise");
					String ispraise = data.getStringExtra("ispraise");
					List<StryMoreDetail> stry_detail_list = new ArrayList<StryMoreDetail>();
					stry_detail_list = query_game_info_resp.getStategys();
					// Stops at the first entry whose id matches "stryid".
					for (int i = 0; i < stry_detail_list.size(); i++) {
						StryMoreDetail gi = stry_detail_list.get(i);
						if (gi.getID().equals(stryid)) {
							Log.i(TAG, "ok i is " + i);
							gi.setPraise(praise);
							gi.setIspraise(ispraise);
							stry_detail_list.set(i, gi);
							break;
						}
					}
					query_game_info_resp.setStategys(stry_detail_list);
					RefreshStryView();
				}

			}
			break;
		}
	}

	// 刷新礼包列表，在领取礼包成功后
	private void RefreshGiftView() {
		// Rebuilds gift rows and a new adapter from query_gift_info_resp after a claim. When rows
		// exist it leaves visibility alone, so a collapsed gift list stays collapsed.
		ListView giftList = (ListView) mainView.findViewById(R.id.giftlist);
		mGiftData = getGiftData();
		if (0 == mGiftData.size()) 
		{
			giftList.setVisibility(View.GONE);
		} else {
			Log.i(TAG, "onCreate2 555:");

			MyGiftAdapter adapter = new MyGiftAdapter(context);
			// //礼包的点击事件
			giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Log.i(TAG, "onItemClick");
					try {
						OnClickGiftDetail(arg0, arg1, arg2, arg3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			giftList.setAdapter(adapter);
		}
	}

	// 更新情景攻略内容
	private void RefreshStryView() {
		// Rebuilds strategy rows and adapter after a praise change and makes the list visible. No
		// re-sort is needed, since ReSortListStryInfo already stored its order in the response.
		ListView stryList = (ListView) mainView.findViewById(R.id.strylist);
		mStryData = getStryData();
		if (0 == mStryData.size()) 
		{
			stryList.setVisibility(View.GONE);
		} 
		else 
		{
			Log.i(TAG, "RefreshStryView stryList 555:");

			MyStryAdapter stryadapter = new MyStryAdapter(context);
			// ///攻略的点击事件
			stryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Log.i(TAG, "RefreshStryView onItemClick");

					OnClickStryDetail(arg1);
				}
			});

			stryList.setAdapter(stryadapter);
			stryList.setVisibility(View.VISIBLE);
			stryList.setAdapter(stryadapter);
		}
	}

	// /准备游戏的礼包列表内容
	private List<Map<String, Object>> getGiftData() {
		// Turns each GiftInfo into a row map and also refreshes gift_detail_list from the
		// response, which ShowViewLogic's checks depend on. The "gd" key holds the GiftInfo
		// itself; the adapter reads text and flags from the map and hands "gd" to the click
		// handlers.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		gift_detail_list = query_gift_info_resp.getGiftDetail();
		Log.i(TAG, "gift_detail_list size is  " + gift_detail_list.size());
		for (int i = 0; i < gift_detail_list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			GiftInfo gd = gift_detail_list.get(i);
			map.put("title", gd.getTitle());
			map.put("content", gd.getContent());
			map.put("isover", gd.getIsover());
			map.put("isget", gd.getIsget());
			map.put("amount", gd.getAmount());
			map.put("cdkey", gd.getCdkey());
			map.put("giftid", gd.getID());
			map.put("gd", gd);
			list.add(map);
		}

		return list;
	}

	// /准备游戏的情景攻略内容
	private List<Map<String, Object>> getStryData() {
		// Returns an empty list when the strategy request failed (nState -1); otherwise one map
		// per entry, with game_detail_list set to the response's list.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (nState != -1) {
			List<StryMoreDetail> stry_detail_list = new ArrayList<StryMoreDetail>();
			stry_detail_list = query_game_info_resp.getStategys();
			game_detail_list = query_game_info_resp.getStategys();
			Log.i(TAG, "getStryData list size is " + stry_detail_list.size());

			for (int i = 0; i < stry_detail_list.size(); i++) {
				StryMoreDetail gd = stry_detail_list.get(i);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", gd.getTitle());
				map.put("title2", gd.getDate());
				map.put("img", gd.getPurl());
				map.put("id", gd.getID());
				map.put("gd", gd);
				list.add(map);
			}
		}
		return list;
	}

	//重新排序攻略列表（置顶、热门、其余）
	private void ReSortListStryInfo(int nState) {
		// Reorders the response's strategies into entries typed "top", then "hot", then all
		// others, keeping order within each group: [a hot, b other, c top, d hot] becomes [c, a,
		// d, b]. The parameter shadows the field; ShowView passes the field. Each entry needs a
		// non-null type, since equals is called on it.
		if (query_game_info_resp != null && nState != -1) {
			List<StryMoreDetail> stry_detail_list = new ArrayList<StryMoreDetail>();
			stry_detail_list = query_game_info_resp.getStategys();
			List<StryMoreDetail> tmplist = new ArrayList<StryMoreDetail>();
			Iterator<StryMoreDetail> it = stry_detail_list.iterator();
			while (it.hasNext()) {
				StryMoreDetail sd = it.next();
				if (sd.getStytype().equals("top")) {
					tmplist.add(sd);
					it.remove();
				}
			}
			it = stry_detail_list.iterator();
			while (it.hasNext()) {
				StryMoreDetail sd = it.next();
				if (sd.getStytype().equals("hot")) {
					tmplist.add(sd);
					it.remove();
				}
			}
			// The two passes above removed the top and hot entries, so this pass appends what
			// remains.
			it = stry_detail_list.iterator();
			while (it.hasNext()) {
				StryMoreDetail sd = it.next();
				tmplist.add(sd);
				
			}
			
			stry_detail_list = tmplist;
			Log.i(TAG, "ResortListStryInfo ,  tmplist size is " + tmplist.size());
			query_game_info_resp.setStategys(stry_detail_list);
		} else {
			Log.i(TAG, "ResortListStryInfo ,  query_game_info_resp is null");
		}
	}

	
	/**
	 * Opens GiftDetailActivity for a tapped gift row, taking the GiftInfo from the row tag set in
	 * MyGiftAdapter. It passes the same gift fields as OnClickGetGift but uses the "img" extra for
	 * gUrl; its result reaches onActivityResult under request code 1.
	 */
	public void OnClickGiftDetail(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		ViewHolderGift vh = (ViewHolderGift) arg1.getTag();
		GiftInfo gd = vh.gd;
		String isover = gd.getIsover();
		String isget = gd.getIsget();
		String giftid = gd.getID();
		String cdkey = gd.getCdkey();
		String amount = gd.getHasget();
		String content = gd.getContent();

		String title = gd.getTitle();
		String begintime = gd.getBegintime();
		String endtime = gd.getEndtime();
		String rule = gd.getRule();

		// 这里获得游戏的数据信息
		Intent intent1 = getIntent();

		String iUrl = intent1.getStringExtra("img");
		String gameName = intent1.getStringExtra("title");
		// /初始化一个intent
		Intent intent = new Intent(this, GiftDetailActivity.class);
		intent.putExtra("giftid", giftid);
		intent.putExtra("gUrl", iUrl);
		intent.putExtra("amount", amount);
		intent.putExtra("content", content);
		intent.putExtra("title", title);
		intent.putExtra("begintime", begintime);
		intent.putExtra("endtime", endtime);
		intent.putExtra("rule", rule);
		intent.putExtra("cdkey", cdkey);
		intent.putExtra("isget", isget);
		intent.putExtra("isover", isover);
		intent.putExtra("gamename", gameName);
		
		String pkg = intent1.getStringExtra("pkg");
		intent.putExtra("pkg", pkg);
		intent.putExtra("notdl", "true");
		Log.i(TAG, "333intentis +" + (intent == null));
		Log.i(TAG, "OnClickGiftDetail pkgname " + pkg);
		startActivityForResult(intent, 1);
		Log.i(TAG, "4444intentis +");
	}

	
	/**
	 * Applies the close animations read in onCreate whenever this screen closes through finish,
	 * including the header and blankview taps.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(activityCloseEnterAnimation,
				activityCloseExitAnimation);
	}

	/**
	 * Opens StrayMoreActivity for a tapped strategy row, passing the entry's content as "url", its
	 * js, id and praise fields, and the game's title and package. Praise changes come back through
	 * onActivityResult with "strypraise".
	 */
	private void OnClickStryDetail(View v) {

		Log.i(TAG, "OnClickStryDetail 1111");
		try {
			Intent intent1 = getIntent();
			String gameName = intent1.getStringExtra("title");
			Intent intent = new Intent(this, StrayMoreActivity.class);

			Log.i(TAG, "OnClickStryDetail intentis +" + (intent == null));
			ViewHolderStry holder = (ViewHolderStry) v.getTag();
			if (holder == null)
				Log.i(TAG, "holder is null");
			StryMoreDetail sdDetail = holder.gd;

			intent.putExtra("url", sdDetail.getContent());
			intent.putExtra("js", sdDetail.getJs());
			intent.putExtra("notdl", "true");

			intent.putExtra("id", sdDetail.getID());
			intent.putExtra("praise", sdDetail.getPraise());
			intent.putExtra("ispraise", sdDetail.getIspraise());
			intent.putExtra("gamename", gameName);
			
			String pkg = intent1.getStringExtra("pkg");
			intent.putExtra("pkg", pkg);
			Log.i(TAG, "OnClickStryDetail styid is " + sdDetail.getID()+", pkgname "+pkg);
			Log.i(TAG, "OnClickStryDetail now open StryListActivity url is "
					+ sdDetail.getContent() + ", js is " + sdDetail.getJs());

			startActivityForResult(intent, 1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Binds mGiftData rows to list_gamegiftitem views, reusing recycled rows through
	 * ViewHolderGift. getCount reads the outer field on each call, so it follows the latest
	 * mGiftData.
	 */
	public class MyGiftAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyGiftAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mGiftData.size();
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

			try {
				
				ViewHolderGift holder = null;
				if (convertView == null) {
					holder = new ViewHolderGift();

					convertView = mInflater
							.inflate(R.layout.list_gamegiftitem, null);
					convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					holder.title = (TextView) convertView
							.findViewById(R.id.title1);
					holder.title2 = (TextView) convertView
							.findViewById(R.id.title2);
					holder.img = (ImageView) convertView
							.findViewById(R.id.gift_end);
					holder.getgift_btn = (Button) convertView
							.findViewById(R.id.getgift_btn);
					// gd is rebound on every call because a recycled view can show another
					// position; the claim button and row tap read the gift from it.
					holder.gd = (GiftInfo)mGiftData.get(position).get("gd");
					convertView.setTag(holder);
					// The button's tag is the holder so OnClickGetGift can reach the gift from the
					// button alone.
					holder.getgift_btn.setTag(holder);

				}

				else {
					holder = (ViewHolderGift) convertView.getTag();
					holder.gd = (GiftInfo)mGiftData.get(position).get("gd");
					convertView.setTag(holder);
					holder.getgift_btn.setTag(holder);
				}
				Log.i(TAG,
						"before set  is "
								+ (String) mGiftData.get(position).get("title")
								+ " "
								+ (String) mGiftData.get(position).get(
										"content"));
				
				holder.title.setText((String) mGiftData.get(position).get(
						"title"));
				holder.title2.setText((String) mGiftData.get(position).get(
						"content"));
				String strIsOver = (String) mGiftData.get(position).get(
						"isover");
				String strIsGet = (String) mGiftData.get(position)
						.get("isget");
				// Reset for recycled rows, where an earlier position may have hidden the button.
				holder.getgift_btn.setVisibility(View.VISIBLE);

				// A claimed gift ("isget" "1") wins over an ended one; either shows a marker image
				// and hides the claim button. Both flags must be non-null strings.
				if (strIsGet.equals("1")) {
					holder.img.setImageResource(R.drawable.gift_imgend);
					holder.img.setVisibility(View.VISIBLE);
					holder.getgift_btn.setVisibility(View.GONE);
				} else if (strIsOver.equals("1")) {
					holder.img.setImageResource(R.drawable.gift_end);
					holder.img.setVisibility(View.VISIBLE);
					holder.getgift_btn.setVisibility(View.GONE);
				} else {
					holder.img.setVisibility(View.GONE);
				}

				holder.getgift_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OnClickGetGift(v);
					}
				});

				convertView.setTag(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Binds strategy rows with praise count, title and date, and an icon for types ending in "top"
	 * or "hot", none otherwise.
	 */
	public class MyStryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyStryAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mStryData.size();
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
			try {
				ViewHolderStry holder = null;

				if (convertView == null) {
					holder = new ViewHolderStry();
					convertView = mInflater.inflate(R.layout.list_gamestryitem,
							null);
					holder.title = (TextView) convertView
							.findViewById(R.id.text);
					holder.title2 = (TextView) convertView
							.findViewById(R.id.date);
					holder.zanshu = (TextView) convertView.findViewById(R.id.zanshu);
					holder.gonglueicon = (ImageView) convertView.findViewById(R.id.gonglueicon);
					holder.blankview = (View) convertView.findViewById(R.id.blankview);
					holder.gd = (StryMoreDetail)mStryData.get(position).get("gd");
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderStry) convertView.getTag();
					// Rebound on every call for the same reason as in the gift adapter;
					// OnClickStryDetail reads it from the tag.
					holder.gd = (StryMoreDetail)mStryData.get(position).get("gd");
					convertView.setTag(holder);
				}

				String title = holder.gd.getTitle();
				String title2 = holder.gd.getDate();
				String praise = holder.gd.getPraise();

				Log.i(TAG, "strylist title is " + title + ", title2 is "
						+ title2);

				holder.zanshu.setText(praise + "个赞");
				holder.title.setText(title);
				holder.title2.setText("发表于" + title2);
				
				String strType = holder.gd.getStytype();
				// Reset each time so a recycled row from a top or hot entry does not keep its
				// icon.
				holder.gonglueicon.setVisibility(View.VISIBLE);
				holder.blankview.setVisibility(View.GONE);
				if (strType.endsWith("top")) {
					holder.gonglueicon.setImageResource(R.drawable.img_gonglue_up);
				}else if (strType.endsWith("hot")) {
					holder.gonglueicon.setImageResource(R.drawable.img_gonglue_hot);
				} else {
					holder.blankview.setVisibility(View.GONE);
					holder.gonglueicon.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Per-row view cache for gift rows, stored as the row's tag and the claim button's tag; gd is
	 * the GiftInfo of the position last bound.
	 */
	public final class ViewHolderGift {
		public TextView title;
		public TextView title2;
		public ImageView img;
		public int nObjID;
		public Button getgift_btn;
		public GiftInfo gd;
	}

	/**
	 * Per-row view cache for strategy rows, stored as the row's tag; gd is the entry last bound.
	 */
	public final class ViewHolderStry {
		public TextView title;
		public TextView title2;
		public ImageView img;
		public int nObjID;
		public Button getgift_btn;
		public TextView zanshu;
		public ImageView gonglueicon;
		public View blankview;
		public StryMoreDetail gd;
	}
}
