/*
 * Shows a two-column list of game gift packs under a slide show of recommended gifts, fetched page
 * by page over HTTP, with the first page cached on disk. Loading runs as a chain: GetViewUrl
 * fetches the recommendations and posts message 104, the handler then calls UpdateFoundGiftlist
 * for the page after nIndex, and its callback posts 100 so ShowGiftListView rebuilds the rows on
 * the handler's thread. nIndex, m_bIsloadmore, nState and m_foungift_info carry paging state
 * between these steps, and refresh, load-more, retry and login all re-enter the chain at
 * GetViewUrl. OnClickPic, OnClickViewGift, OnClickShowGiftDetail and OnClickGetGift turn a tapped
 * slide or cell into an activity launch, with the gift's fields as intent extras.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.main.MainAbstractFragment;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.customview.CustomListView;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.customview.SlideShowView;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.logic.FoundRedManager;
import com.cyvolio.xlgameass.model.FoundGameGiftInfo;
import com.cyvolio.xlgameass.model.FoundGiftList;
import com.cyvolio.xlgameass.model.FoundRecommendList;
import com.cyvolio.xlgameass.model.GameDetail;
import com.cyvolio.xlgameass.model.GetGiftResp;
import com.cyvolio.xlgameass.model.GiftInfo;
import com.cyvolio.xlgameass.model.LocalGameList;
import com.cyvolio.xlgameass.model.QueryGiftDetailResponse;
import com.cyvolio.xlgameass.model.QueryGiftInfoResp;
import com.cyvolio.xlgameass.request.ReqCommon;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.widget.PullToRefreshView;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for the list's refresh and load-more, the pull-to-refresh header and
 * footer, slide picture clicks and login state changes, so each of those callbacks below restarts
 * loading or opens a screen.
 */
public class NxGiftFragment extends MainAbstractFragment implements CustomListView.OnRefreshListener,CustomListView.OnLoadMoreListener,SlideShowView.OnClickPicListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,AssLogInManager.LogInStateListener  {

	private static String TAG = NxGiftFragment.class.getSimpleName();

	/**
	 * Base context of the hosting activity, set in onCreateView; used for the disk cache,
	 * inflating rows and toasts, so it is null until the view has been created.
	 */
	public Context context;
	/**
	 * When true, the next gift-list response is appended to m_foungift_info and the list scrolls
	 * back to m_lastPosition; when false the response replaces the list. Case 100 of the handler
	 * sets it back to false after each response.
	 */
	private boolean m_bIsloadmore = false;
	/**
	 * Number of gifts held when load-more started, passed to setSelection after the next page is
	 * shown.
	 */
	private int m_lastPosition = 0;
	
	/**
	 * Result of the latest request: 0 for success, -1 for a null result, a non-zero error code or
	 * a missing JSON body. ShowGiftListView reads it to choose between fresh data and the disk
	 * cache.
	 */
	private int  nState= 0;
	/**
	 * Count of non-empty pages fetched so far; the next request asks for page nIndex+1. Refresh,
	 * header refresh and login set it to 0 to start again from page 1.
	 */
	private int  nIndex = 0;
	/**
	 * Total taken from the last gift-list response, compared with nIndex to decide whether
	 * load-more stays enabled.
	 */
	private int m_nTotal = 0;
	/**
	 * Raw JSON of the last gift-list response, written to the disk cache when it was the first
	 * page.
	 */
	private String jsonContent = "";
	
	/**
	 * Gifts currently shown, in display order after ResortOrder; getData pairs them into rows.
	 */
	private List<FoundGameGiftInfo> m_foungift_info = new ArrayList<FoundGameGiftInfo>();
	
	/**
	 * Parsed gift-list response; its date drives the red dot and its gift list is replaced with
	 * m_foungift_info before sorting.
	 */
	private FoundGiftList query_foundgiftlist_resp = new FoundGiftList();
	/**
	 * Parsed recommendation response whose gifts with a picture URL become the slides.
	 */
	private FoundRecommendList query_foundrcmdlist_resp = new FoundRecommendList();
	private QueryGiftInfoResp qeryGIR = new QueryGiftInfoResp();
	private GetGiftResp getGIP = new GetGiftResp();
	private QueryGiftDetailResponse query_gift_info_resp = new QueryGiftDetailResponse();
	
	
	private boolean m_bGetGiftList = false;
	private boolean m_bGetShowView = false;
	private View mainView = null;
	private String m_giftid;
	private int m_uid;
	private PopupWindow popupWindow;
	private View Popupview;
	private SlideShowView mShowView = null;
	private View mLayoutSlideShow = null;
	private CustomListView mListView = null;
	/**
	 * Row models for MyAdapter: an optional header row with id -1, then one map per pair of gifts
	 * under keys "fd" and "id".
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Passed to each slide show created in getView so picture taps reach OnClickPic.
	 */
	private SlideShowView.OnClickPicListener m_ClickPicListener = this;
	/**
	 * Picture URLs of the recommended gifts that have one, in list order; slide index n maps to
	 * the nth entry here.
	 */
	private List<String> listImgurls = new ArrayList<String>();	
	/**
	 * Set once the slide show view has been built in ShowGiftListView, so it is not rebuilt on
	 * later loads.
	 */
	private boolean mHasAddListViewHead = false;

	/**
	 * Creates the fragment through the no-argument constructor; no arguments bundle is attached.
	 */
	public static NxGiftFragment newInstance(String title) {
		Log.i(TAG, "newInstance");
		NxGiftFragment fragment = new NxGiftFragment();
		return fragment;
	}
	
	/**
	 * Returns the first child of the activity's content frame, which is the root of the layout the
	 * activity set.
	 */
	private static View getRootView(Activity context)
	{
	    return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate2111 :");
		super.onCreate(savedInstanceState);
		
		// Subscribes to login changes so onLogIn can reload the list; paired with the detach in
		// onDestroy.
		AssLogInManager.getInstance().attachListener(this);
		Log.i(TAG, "onCreate end");
	}

	@Override
	public void onDestroy() {
		// Detached before super.onDestroy so the login manager stops calling back into this
		// fragment once it is destroyed.
		AssLogInManager.getInstance().detachListener(this);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView end111");
		super.onCreate(savedInstanceState);
		// Inflated with a null parent, so the root's layout parameters come from the container the
		// fragment is placed in rather than from the layout file.
		mainView = inflater.inflate(R.layout.activity_gift, null);
		mListView =  (CustomListView) mainView.findViewById(R.id.firstlist);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setDividerHeight(0);
		
		// Must be set before initView and GetViewUrl, because ShowGiftListView later uses it to
		// read the cache and build the adapter.
		context = this.getActivity().getBaseContext();
		initView();
		// Makes the first gift-list response append to the still empty list, and the list then
		// scrolls to position 0.
		m_bIsloadmore = true;
		// Starts the load chain: recommendations first, then the gift list through handler message
		// 104.
		GetViewUrl();
		Log.i(TAG, "onCreate2 333:");
		return mainView;
	}
	
	/**
	 * Sets up the fail view's retry link, shown when neither the network nor the cache gives any
	 * gifts.
	 */
	private void initView() {
		TextView txtRetryView = (TextView) mainView.findViewById(R.id.btn_goto_hotgame);
		// Rendered through Html.fromHtml so the two parts of the message get the two font colours.
		String info = "<font color=\"#8a8a8a\">未获取到礼包列表，</font><font color=\"#308BE8\">请重试</font>";
		txtRetryView.setText(Html.fromHtml(info));
		txtRetryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry swaps the fail view back to the loading view and restarts the whole chain,
				// recommendations included.
				View loadView = mainView.findViewById(R.id.loadview); 
				View failView = mainView.findViewById(R.id.failview); 
				Log.i(TAG, "mainView after getData001111");
				loadView.setVisibility(View.VISIBLE);
				failView.setVisibility(View.GONE);
				GetViewUrl();
			}
		});
	}
	
	private void ShowFailView(){
		
	}
	
	/**
	 * Plays the animated loading image while true and pauses it when false; the movie resource is
	 * set again on each start.
	 */
	private void ShowGiftView(boolean bShow){
		GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
		if(bShow){
			gif1.setMovieResource(R.drawable.main_loading);
			gif1.setPaused(false);
		}else {
			gif1.setPaused(true);
		}
	}
	
	/**
	 * Runs on the handler thread after each gift-list response: it refreshes the slide URLs,
	 * updates the red dot and the disk cache, falls back to the cache on failure, sorts installed
	 * games first and rebuilds the list. Any exception is caught and printed, leaving the current
	 * views as they were.
	 */
	private void ShowGiftListView(){
		Log.i(TAG, "ShowGiftListView entering...");
		try {
			
			ShowGiftView(false);
			
			// Keeps only recommended gifts with a non-empty picture URL, so slide positions and
			// gift positions can differ; OnClickPic skips the same gifts to map back.
			List<GiftInfo> list = query_foundrcmdlist_resp.getGifts();
			listImgurls.clear();
			List<String> listUrl = new ArrayList<String>();
			for (int i=0;i<list.size();i++) {
				
				GiftInfo tmp = list.get(i);
				String url = tmp.getPic();
				if(url!=null && !url.isEmpty())
					listUrl.add(tmp.getPic());
			}
			String[] imageUrls = new String[listUrl.size()];
			
			for (int i=0;i<listUrl.size();i++) {
				imageUrls[i] = listUrl.get(i);
			}
			listImgurls = listUrl;
			Log.i(TAG, "imageUrls.size="+imageUrls.length);
			boolean bIsEmpty = false;
			// The cached first page is read on every call, both for the date comparison and as the
			// fallback list.
			String jsonLocalContent = (String)Utils.loadDiskObject(context,"nxgiftlist");
			Log.i(TAG, "loadcontent is " + jsonLocalContent);
			Gson gson = new Gson();
			FoundGiftList fglist  = gson.fromJson(jsonLocalContent, FoundGiftList.class);
			String lastDate = "";
			if(fglist!=null) {
				lastDate = fglist.getDate();
			}
			// Only on success: a response date differing from the cached one lights the gift red
			// dot, for example cached date A and new date B, or no cache at all, where lastDate
			// stays empty.
			if(nState==0) {
				String newDate = query_foundgiftlist_resp.getDate();
				Log.i(TAG, "lastDate is " + lastDate + ", newDate is "+ newDate);
				if(!newDate.equals(lastDate)) {
					Log.i(TAG, "date differenetn show red dot ");
					FoundRedManager.getInstance().ShowFoundRed(true, "gift");
				}
			}
			// If the gift list request fails, the list cached on disk is used instead, unless a
			// load-more failed below pages already shown, which stay. A missing or empty cache sets
			// bIsEmpty, and the fail view is shown below.
			if(nState==-1 && !(m_bIsloadmore && m_foungift_info.size()>0)) {
				List<FoundGameGiftInfo> tmp = new ArrayList<FoundGameGiftInfo>();
				if(fglist!=null) {
					Log.i(TAG, "loadcontent now get game list ");
					tmp = fglist.getGift_list();
				}
				if(tmp.isEmpty()) {
					Log.i(TAG, "loadcontent tmp is empty? why ");
					bIsEmpty = true;
				}
				else m_foungift_info = tmp;
			}
			else if(nIndex==1) {
				Log.i(TAG, "loadcontent now save content:");
				Utils.saveDiskObject(context, "nxgiftlist", jsonContent);
				Log.i(TAG, "loadcontent now save content ok is :"+jsonContent);
			}
			Log.i(TAG, "loadcontent foungift_info size before remove mygame is  " + m_foungift_info.size());
			// Puts the accumulated list into the response object before sorting; ResortOrder
			// removes installed games from this same list object while building the new order.
			query_foundgiftlist_resp.setGift_list(m_foungift_info);
			// Must run before getData so installed games come first and the nShowTitle markers are
			// set.
			ResortOrder();
			Log.i(TAG, "loadcontent foungift_info size is  " + m_foungift_info.size());
			// An empty list after the fallback, from network and cache alike, shows the retry view
			// instead of the list.
			if(bIsEmpty || m_foungift_info.size()==0) {
				Log.i(TAG, "nState -1 network error");
				View loadView = mainView.findViewById(R.id.loadview); 
				View failView = mainView.findViewById(R.id.failview); 
				Log.i(TAG, "mainView after getData001111");
				loadView.setVisibility(View.GONE); 
				failView.setVisibility(View.VISIBLE);
			}
			else {
				// Built only when there are slides and only once; the slide row actually shown in
				// the list is created by MyAdapter for the id -1 row.
				if(imageUrls.length!=0 && !mHasAddListViewHead) {
					//获取slide_show.xml视图
					View LayoutSlideShow = LayoutInflater.from(context).inflate(  
							R.layout.slide_show, null);  
					
					//初始化Slide并设置监听  
					SlideShowView ShowView = (SlideShowView) LayoutSlideShow.findViewById(R.id.slideshowView);  
					ShowView.setClickListener(this);

					//关联资源  
					ShowView.SetImgUrls(imageUrls);  
					mHasAddListViewHead = true;
				}
				
				// A new adapter is set after each load instead of notifying the old one, which
				// resets the list's scroll position, hence the setSelection that follows on
				// load-more.
				mData = getData();
				MyAdapter adapter = new MyAdapter(context);
				mListView.setAdapter(adapter);

				if(m_bIsloadmore) {
					mListView.setSelection(m_lastPosition);
				}
				mListView.setFooterDividersEnabled(false);
				// A tap on a whole row goes through OnClickViewGift with the row view, whose
				// holder tag and id make it open the row's first gift.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						OnClickViewGift(arg1);
					}
					
				});
				View loadView = mainView.findViewById(R.id.loadview); 
				loadView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Requests the next page of the gift list and posts message 100 when done, whatever the
	 * outcome. The success path appends the parsed gifts, or replaces the list when m_bIsloadmore
	 * is false, and records the total and the raw JSON for caching.
	 */
	public void UpdateFoundGiftlist(){
		Log.i(TAG, "onCreate2 :");
		
		m_bGetGiftList = false;
		m_bGetShowView = false;
		nState = 0;
		Log.i(TAG, "onCreate5 :");
		ReqCommon req = new ReqCommon(false, new Bundle(), new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object result, int errorCode, String description) {
				
				// A null result is a network failure: nState is -1 so ShowGiftListView falls back
				// to the disk cache.
				if (result == null) {
					nState = -1;
					handler.sendEmptyMessage(100);
				} else {
					if (errorCode == 0) {

						String jsonString = ((Bundle) result).getString("json");
						Gson gson = new Gson();
						Log.i(TAG, "before UpdateFoundGiftlist json is  " + jsonString);
						query_foundgiftlist_resp  = gson.fromJson(jsonString, FoundGiftList.class);
						jsonContent = jsonString;
						Log.i(TAG, query_foundgiftlist_resp.toString());
						List<FoundGameGiftInfo> fgInfo = query_foundgiftlist_resp.getGift_list();
						int nTotal = query_foundgiftlist_resp.getTotal();
						Log.i(TAG, "now query nTotal is " + nTotal );
						m_nTotal = nTotal;
						// A refresh clears what was loaded before; load-more keeps it and appends.
						if(!m_bIsloadmore) m_foungift_info.clear();
						Log.i(TAG,"list size "+ fgInfo.size());
						// An empty page does not advance nIndex, so the next load-more asks for
						// the same page again.
						if(fgInfo.size()>0) {
							nIndex = nIndex + 1;
						}
						for (int i = 0; i < fgInfo.size(); i++) {

							FoundGameGiftInfo gd = fgInfo.get(i);
							m_foungift_info.add(gd);
							Log.i(TAG, gd.toString());
						}
						
						nState = 0;
					} else {
						nState = -1;
					}
					handler.sendEmptyMessage(100);
				}
   		
			}
		});

		// With nothing loaded, paging restarts at page 1 whatever nIndex held, for example after a
		// refresh cleared the list.
		if( m_foungift_info.size() ==0 ) {

			Log.i(TAG, "m_foungift_info size is 0 , reset index 0");
			nIndex = 0;
		}
		// B carries the page number, one past the pages already fetched: with nIndex 2 the request
		// asks for B=3.
		String strUrl = HttpSetting.URL_NXFOUND_GIFT() + "&B=" + (nIndex+1) + "&T=1" ;
		Log.i(TAG, "now query url is " + strUrl + ", nIndex is " + (nIndex+1));
		req.setUrl(strUrl);
		req.request();
	}
	
	/**
	 * Opens the detail screen for the tapped slide. index counts only gifts with a picture URL:
	 * for gifts [no picture, picture A, picture B], index 1 selects B.
	 */
	public  void OnClickPic(int index){
		Log.i(TAG, "onclickpic gift index is "+ index);
		
		try {	
			List<GiftInfo> list = query_foundrcmdlist_resp.getGifts();
			GiftInfo gd = null;
			int nSlide = 0;
			for (int i=0;i<list.size();i++) {
				String url = list.get(i).getPic();
				if(url!=null && !url.isEmpty()) {
					if(nSlide==index) {
						gd = list.get(i);
						break;
					}
					nSlide++;
				}
			}
			if(gd==null) {
				Log.d(TAG, "OnClickPic gd is null");
			}
			else {
				String gamename = gd.getGamename();
				String iUrl = gd.getIcon();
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
				
				
				Intent intent = null;
				Intent intent1 = getActivity().getIntent();
				
				intent = new Intent(getActivity(), GiftDetailActivity.class);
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
				intent.putExtra("gamename", gamename);
				
				String pkg= gd.getPkg();
				Log.i(TAG, "OnClickPic pkgname is " + pkg);
				intent.putExtra("pkg", gd.getPkg());
				Log.i(TAG, "OnClickPic pkgname is " + gd.getPkg());
				intent1 = intent;
			    // Started for a result with RESULT_FIRST_USER as request code; onActivityResult
			    // only logs what comes back.
			    startActivityForResult(intent1, getActivity().RESULT_FIRST_USER);
				Log.i(TAG, "4444intentis +");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * First step of every load: shows the loading animation, fetches the recommended gifts and
	 * always posts 104 so the gift list is fetched next.
	 */
	public void GetViewUrl(){
		Gson gson = new Gson();
		Log.i(TAG, "GetViewUrl :");
		ShowGiftView(true);
		ReqCommon req = new ReqCommon(false,new Bundle(), new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object result, int errorCode, String description) {
				
				if (result == null) {
					nState = -1;
				} else if (errorCode == 0) {
					String jsonString = ((Bundle) result).getString("json");
					Gson gson = new Gson();
					if(jsonString!=null)
					{
						query_foundrcmdlist_resp  = gson.fromJson(jsonString, FoundRecommendList.class);
						Log.i(TAG, query_foundrcmdlist_resp.toString());
						nState = 0;
					}
					else {
						nState = -1;
					}
					
				} else {
					nState = -1;
				}
				// Posted on success and failure alike, so the gift list is requested even when the
				// recommendations could not be read; UpdateFoundGiftlist then sets nState to 0
				// again before its own request.
				handler.sendEmptyMessage(104);
			}
		});
		
		String pathUrl = HttpSetting.URL_RECOMEND_GIFT()+ "&T=1";
		req.setUrl(pathUrl);
		req.request();
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment, and the network callbacks post here to touch views on that thread.
	 */
	private Handler handler = new Handler(){  
		
        @Override  
        public void handleMessage(Message msg) {  
        	
        	Log.i(TAG, "msg is " + msg.what + ", showview = " + m_bGetShowView + ", getgift " + m_bGetGiftList);
        	switch (msg.what) 
            { 
            case 100:  
            {
            	// Both the refresh header and the load-more footer are stopped, since either may
            	// have started this load.
            	mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
					
	            // Load-more stays on while fewer pages have been fetched than the total says: with
	            // a total of 3, it turns off once nIndex reaches 3.
	            if(m_nTotal<=nIndex) {
	            	Log.i(TAG, "now disable loadmore");
	               	mListView.setCanLoadMore(false);
	            }
	            else {
	              	mListView.setCanLoadMore(true);
	            }
	            ShowGiftListView();
            	// Reset only after ShowGiftListView has used it to pick append-and-scroll, so the
            	// next pull refresh replaces the list.
            	m_bIsloadmore = false;
	            break;
            }
            case 101:  
            {
            	ShowLoadView(false);
            	ShowFailView();
            	break;
            }
            // Shows the claim response's error text, then reloads the gift list so the counts on
            // screen follow the server.
            case 102:  
            {
            	String  strmsg = getGIP.getErrmsg();
					
               	SmartToast.cancelLastToast();
               	ToastFactory.makeText(context, strmsg, Toast.LENGTH_LONG, 1).show();
               	
               	UpdateFoundGiftlist();
                break;
            }
            // Shows the gift-info error text from the server, or a generic failure message when
            // that text is empty, then hides the loading view.
            case 103:  
            {
            	String  strErr = qeryGIR.getErrmsg();
	        	if(!strErr.isEmpty()) {
	        		SmartToast.cancelLastToast();
					ToastFactory.makeText(context, strErr, Toast.LENGTH_LONG, 1).show();
	        	}
	        	else {
	        		SmartToast.cancelLastToast();
					ToastFactory.makeText(context, "获取信息失败", Toast.LENGTH_LONG, 1).show();
	        	}
	        	ShowLoadView(false);
	            break;
            }
            // Recommendations finished, whether they succeeded or not; go on to the gift list.
            case 104:
            {
            	UpdateFoundGiftlist();
            	break;
            }
            default:  
                break;  
            }  
  
        }  
          
    };  

	/**
	 * Shows either the loading view or the list, never both.
	 */
	private void ShowLoadView(Boolean bShow) {
		
		
		View listView= mainView.findViewById(R.id.firstlist); 
		View loadView = mainView.findViewById(R.id.loadview); 
		Log.i(TAG, "mainView after getData001111");
		if(bShow) {
				
			loadView.setVisibility(View.VISIBLE); 
			listView.setVisibility(View.GONE);
		}
		else {
			loadView.setVisibility(View.GONE); 
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the adapter rows from m_foungift_info. With slides, a header row with id -1 comes
	 * first; gifts then go two to a row, each row's id being the index of its last gift. For 5
	 * gifts the rows hold gifts [0,1] with id 1, [2,3] with id 3 and [4] with id 4.
	 */
	private List<Map<String, Object>> getData(){  
		
        List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();  
        int nbegin = 0;
        // The header row exists only when there is at least one slide URL, so without pictures the
        // list starts directly with gifts.
        if(listImgurls.size()>0) { 
	        Map<String, Object> map = new HashMap<String, Object>(); 
	        map.put("id", -1); 
	        list.add(map);  
        
        }

        Log.i(TAG, "  size is  " + m_foungift_info.size()); 
        List<FoundGameGiftInfo> fdlist = new ArrayList<FoundGameGiftInfo>();
        for(int i=nbegin;i<m_foungift_info.size()+nbegin;i++)
        {
        	FoundGameGiftInfo fd = m_foungift_info.get(i);
        	if(i==nbegin) fd.nShowTitle = 1; // show the first gift title
        	
        	fdlist.add(fd);
        	// An odd index closes a row, so gifts are paired as 0 and 1, 2 and 3, and so on.
        	if(i%2==1) {
        		
        		Map<String, Object> map = new HashMap<String, Object>();  
                map.put("fd", fdlist); 
                map.put("id", i);  
                list.add(map); 
                
                fdlist = new ArrayList<FoundGameGiftInfo>();
        	}
        }
        // With an odd number of gifts the last one gets a row of its own, whose id is the last
        // gift's index.
        if(!fdlist.isEmpty()) {
        	
        	Map<String, Object> map = new HashMap<String, Object>();  
            map.put("fd", fdlist); 
            map.put("id", m_foungift_info.size()+nbegin-1);  
            list.add(map);
        }
          
        return list;  
    }
	
	/**
	 * Opens the detail screen for one of the two gifts in a row. The view's tag must be the row's
	 * ViewHolder; the giftinfo2 view picks the second slot's GiftInfo, any other view the first.
	 */
	public void OnClickShowGiftDetail(View v) {
		
		try {
			
			ViewHolder holder = (ViewHolder) v.getTag();
			if(holder==null) {
				Log.d(TAG, "OnClickShowGiftDetail holder is null");
			}
			else {
				FoundGameGiftInfo fd = holder.fd.get(0);
				
				String gamename = fd.GetGamename();
				String iUrl = fd.GetIurl();
				GiftInfo gd = holder.gd1;
				
				// Only the view id tells the two slots apart, so a second-slot view needs id
				// giftinfo2 to open the second gift.
				if(v.getId()==R.id.giftinfo2) {
					Log.i(TAG, "now the btn is giftinfo2");
					gd = holder.gd2;
				}
				else {
					Log.i(TAG, "now the btn is giftinfo1");
				}
				
				if(gd==null) {
					Log.d(TAG, "OnClickShowGiftDetail gd is null");
				}
				else {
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
					
					Intent intent = null;
					Intent intent1 = getActivity().getIntent();
					
					intent = new Intent(getActivity(), GiftDetailActivity.class);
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
					intent.putExtra("gamename", gamename);
					intent.putExtra("pkg", fd.pkg);
					Log.i(TAG, "OnClickShowGiftDetail pkgname is " + fd.pkg);
					
					intent1 = intent;
					startActivityForResult(intent1, getActivity().RESULT_FIRST_USER);
					Log.i(TAG, "4444intentis +");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Opens the claim screen for the tapped gift slot, or the registration screen when no user id
	 * is stored.
	 */
	public void OnClickGetGift(View v) {
		m_uid = ConfigUtil.getUid();
		Log.i(TAG, "OnClickGetGift  uid is " + m_uid);
		// A uid of -1 means no registered user; the user is sent to registration and the claim
		// stops here.
		if(m_uid==-1) {
			Intent intent;
			 //用户未注册，跳转到注册界面
			intent = new Intent(context, RegisterActivity.class);
			startActivityForResult(intent, Activity.RESULT_FIRST_USER);
			return;
		}
		
		ViewHolder holder = (ViewHolder) v.getTag();
		
		if(holder==null) {
			Log.d(TAG, "OnClickShowGiftDetail holder is null");
		}
		else {
			FoundGameGiftInfo fd = holder.fd.get(0);
			
			String gamename = fd.GetGamename();
			String iUrl = fd.GetIurl();
			GiftInfo gd = holder.gd1;
			
			if(v.getId()==R.id.getgift_btn2) {
				Log.i(TAG, "now the btn is giftinfo2");
				gd = holder.gd2;
			}
			else {
				Log.i(TAG, "now the btn is giftinfo1");
			}
			
			if(gd==null) {
				Log.d(TAG, "OnClickShowGiftDetail gd is null");
			}
			else {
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
				
				Intent intent = null;
				Intent intent1 = getActivity().getIntent();
				 
				intent = new Intent(getActivity(), GetGiftActivity.class);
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
				intent.putExtra("gamename", gamename);
				// Extra passed only on the claim path, beside the same gift fields the detail
				// screen gets.
				intent.putExtra("notdl", "true");
				
				intent.putExtra("pkg", fd.pkg);
				intent1 = intent;
				
			    startActivityForResult(intent1, getActivity().RESULT_FIRST_USER);
				Log.i(TAG, "OnClickGetGift  pkgname is " + fd.pkg);
			}
		}
		
	}
	
	/**
	 * Results from the detail, claim, list and registration screens are only logged; the list is
	 * not refreshed here.
	 */
	@Override  
    public void onActivityResult(int requestCode, int resultCode,  
            Intent data) { 
        Log.i(TAG, "ok resultCode is " + resultCode);
    }
	
	/**
	 * Views of one two-gift row, plus the row's data, reattached to the row on each bind so click
	 * handlers can find the gifts through the view tag.
	 */
	public final class ViewHolder {
		
		public int id;
		
		public TextView giftnum1;
		public TextView giftnum2;
		public TextView gift1title;
		public TextView gift2title;
		public ImageView gift_picbkg1;
		public ImageView gift_picbkg2;
		
		public ImageView gift_pic1;
		public ImageView gift_pic2;
	
		public View headtitle;
		public TextView headtext;
		
		public View gift1View;
		public View gift2View;
		/**
		 * Gifts of this row, one or two entries, taken from mData's "fd" key.
		 */
		public List<FoundGameGiftInfo> fd;
		
		/**
		 * GiftInfo per slot read by the detail and claim handlers; getView fills gd2 from the
		 * second gift's first GiftInfo.
		 */
		public GiftInfo gd1;
		public GiftInfo gd2;
	}
	
	/**
	 * Adapter over mData; clicks are resolved through the ViewHolder tags, not through getItem or
	 * getItemId.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		
		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * One list position per row in mData, header row included, so 5 gifts with slides give 4
		 * positions.
		 */
		public int getCount() {

			return mData.size();
		}

		/**
		 * Returns null for every position; handlers read the row data from the view tags instead.
		 */
		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		/**
		 * Builds the slide-show header for id -1 and otherwise a two-gift row, reusing convertView
		 * when it already holds a gift row. Exceptions are caught and printed, and whatever view
		 * exists by then is returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			try {
				
				ViewHolder holder = null;
				
				int nIndex = (Integer) mData.get(position).get("id");
				Log.i(TAG, "nIndex is " + nIndex);
				// The header is inflated fresh on every call and gets a copy of the current slide
				// URLs and the picture-click listener.
				if(nIndex == -1 ) { // slide show header row
					
					holder = new ViewHolder();
					Log.i(TAG, "getView  nIndex  is -1, add gameitem ");
					holder.id = nIndex;
					convertView = mInflater.inflate(R.layout.slide_show, null);
					
					SlideShowView ShowView = (SlideShowView) convertView.findViewById(R.id.slideshowView);  
					ShowView.setClickListener(m_ClickPicListener);
					String[] imageUrls = new String[listImgurls.size()]; 
			        
					for (int i=0;i<listImgurls.size();i++) {
						imageUrls[i] = listImgurls.get(i);
					}
					
					ShowView.SetImgUrls(imageUrls);  

			        Log.i(TAG, "getView  add gameitem end");
			    	convertView.setTag(holder);
				}
				else {
					if(convertView  != null) {
						holder = (ViewHolder) convertView.getTag();
					}
					Log.i(TAG, "convertView is null is " + (convertView == null));
					// A recycled header view has a holder with id -1 and lacks the gift views, so
					// it cannot be reused for a gift row and a new row is inflated.
					if ((convertView == null ) || (holder!=null && holder.id==-1)) {
					
						holder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.list_nxgiftitem, null);
						holder.fd = (List<FoundGameGiftInfo>) mData.get(position).get("fd");
						holder.id = (Integer) mData.get(position).get("id");
						
						holder.giftnum1 = (TextView)convertView.findViewById(R.id.giftnum1);;
						holder.giftnum2 = (TextView)convertView.findViewById(R.id.giftnum2);
						holder.gift1title = (TextView)convertView.findViewById(R.id.gifttitle1);;
						holder.gift2title = (TextView)convertView.findViewById(R.id.gifttitle2);
				
						holder.gift1View = convertView.findViewById(R.id.giftinfo1);
						holder.gift2View = convertView.findViewById(R.id.giftinfo2);
						
						holder.headtitle = (View)convertView.findViewById(R.id.headtitle);
						holder.headtext = (TextView)convertView.findViewById(R.id.titletxt);
						
						ImageView mView = (ImageView)convertView.findViewById(R.id.gift_picbkg1);
						mView.setAlpha(0.6f);
						ImageView mView1 = (ImageView)convertView.findViewById(R.id.gift_picbkg2);
						mView1.setAlpha(0.6f);
						holder.gift_pic1 = (ImageView)convertView.findViewById(R.id.gift_pic1);
						holder.gift_pic2 = (ImageView)convertView.findViewById(R.id.gift_pic2);
						
						holder.gift1View.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OnClickViewGift(v);
							}
						});
						holder.gift2View.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OnClickViewGift(v);
							}
						});
				    	// Both cells and the row carry the same holder, so OnClickViewGift gets it
				    	// from either a cell or the whole row.
				    	holder.gift1View.setTag(holder);
				    	holder.gift2View.setTag(holder);
				    	convertView.setTag(holder);
						
				    }
					else {
						// A reused row gets the new position's gifts and id, and the tags are set
						// again so clicks resolve to the current row and not the one it last
						// showed.
						holder = (ViewHolder) convertView.getTag();
						holder.fd = (List<FoundGameGiftInfo>) mData.get(position).get("fd");
						holder.id = (Integer) mData.get(position).get("id");
						holder.gift1View.setTag(holder);
				    	holder.gift2View.setTag(holder);
				    	convertView.setTag(holder);
					}
					
					Log.i(TAG, "fd is null is " + (holder.fd == null));
					int nSize = holder.fd.size();
					Log.i(TAG, "fdsize is " + nSize);
					// A row with gifts always fills the first cell; the second cell is hidden
					// until a second gift is found.
					if(nSize>=1) {
							
						// INVISIBLE rather than GONE, so the first cell keeps its width in a row
						// with a single gift.
						holder.gift2View.setVisibility(View.INVISIBLE);
						
						FoundGameGiftInfo fdg = holder.fd.get(0);				
						
						// The header text is shown above a row only when its first gift is marked
						// 1; getData and ResortOrder set these marks.
						if(fdg.nShowTitle==1) {
							holder.headtitle.setVisibility(View.VISIBLE);
							holder.headtext.setText("推荐页游礼包");
						}
						else{
							holder.headtitle.setVisibility(View.GONE);
						}
					
						String iconurl = fdg.pic;
	
						AssApplication.getInstance().display(iconurl, holder.gift_pic1, R.drawable.ic_new_gamegift);						
	
						holder.gift1title.setText(fdg.GetGamename());
						holder.giftnum1.setText("剩余"+ fdg.GetTotalnum() + "个");
						
						// A second gift fills the second cell and makes it visible again.
						if(nSize==2) {
							holder.gift2View.setVisibility(View.VISIBLE);
							FoundGameGiftInfo fdg2 = holder.fd.get(1);
		
							String iconurl2 = fdg2.pic;
							AssApplication.getInstance().display(iconurl2, holder.gift_pic2, R.drawable.ic_new_gamegift);
							
							holder.gift2title.setText(fdg2.GetGamename());
					
							List<GiftInfo> listGiftInfo2 = fdg2.GetListGiftInfo();
							// Takes the first GiftInfo of the second game as the slot's gift, so
							// that game must have at least one, or the exception is caught and the
							// row stays as bound so far.
							holder.gd2 = listGiftInfo2.get(0);
							holder.giftnum2.setText("剩余"+ fdg2.GetTotalnum() + "个");
						}
					}
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
	
	/**
	 * Opens the list of all gifts for one game. The view's tag must be a row's ViewHolder; a
	 * giftinfo2 view picks the row's second gift and any other view, including the whole row, the
	 * first.
	 */
	public void OnClickViewGift(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder==null) {
			Log.i(TAG, "OnClickViewGift holder is null why" );
		}
		else 
		{
			try {
				FoundGameGiftInfo fd = holder.fd.get(0);
				// For a row holding one gift, a giftinfo2 tap would read past the end; the
				// exception is caught and nothing is opened.
				if(v.getId()==R.id.giftinfo2) {
					Log.i(TAG, "now the btn is giftinfo2");
					fd = holder.fd.get(1);
				}
				else {
					Log.i(TAG, "now the btn is giftinfo1");
				}
				
				Intent intent = new Intent(NxGiftFragment.this.getActivity(), GiftListActivity.class);
				
				Log.i(TAG, "OnClickViewGift intentis +"+(intent==null));
		        Bundle b= new Bundle();
		        intent.putExtra("title",fd.GetGamename());
		        intent.putExtra("img",  R.drawable.ic_new_spots);
		        intent.putExtra("pkg",  fd.pkg);
		        Log.i(TAG, "OnClickViewGift pkgname +"+ fd.pkg);
		        intent.putExtra("icon", fd.GetIurl());
		        
				startActivityForResult(intent, NxGiftFragment.this.getActivity().RESULT_FIRST_USER);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			Log.i(TAG, "OnClickViewGift now open GiftListActivity end");
		}
		
	}
	
	/**
	 * Updates the shown count after a claim: on success, the first gift whose package equals
	 * apkname has its amount lowered by 1 and the list is rebuilt. Failures and unmatched packages
	 * change nothing.
	 */
	public void  OnGetGiftResult( boolean bSuccess, String giftid, String apkname) {
		
		try {
			
			Log.i(TAG, "ok bSuccess is " + bSuccess + ",giftid is " + giftid + ", apkname is "+ apkname);
			if(bSuccess) {
				for(int i=0; i<m_foungift_info.size();i++) {
					FoundGameGiftInfo fg = m_foungift_info.get(i);
					// Only the first match is changed, because of the break below, even if several
					// games share the package name.
					if(fg.pkg.equals(apkname) ) {
						Log.i(TAG, "the right apkname  is " + apkname);
						
						fg.amount--;
						Log.i(TAG, "the new totalnum is " + fg.totalnum);
						m_foungift_info.set(i, fg);
						RefreshGiftView();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the rows from m_foungift_info and sets a new adapter, without refetching and
	 * without restoring the scroll position.
	 */
	private void RefreshGiftView()
	{
		mListView= (CustomListView) mainView.findViewById(R.id.firstlist);
		mData = getData();
		MyAdapter adapter = new MyAdapter(context);
		mListView.setAdapter(adapter);
		mListView.setFooterDividersEnabled(false);
	}

	@Override
	public void onLeavePage() {
		
	}

	@Override
	public void onIntoPage() {
		
	}
	
	 /**
     * 显示对话框
     * 
     * @param strShow
     *            对话框中显示内容的字符串
     */
    public void showInfo(String strShow) {
        // Shows a dialog with a fixed title and the given text; its confirm button only closes it.
        new AlertDialog.Builder(getActivity()).setTitle("gamelistview")
                .setMessage(strShow)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
	
	// 已经安装的应用放到前面
	private void ResortOrder() {
		// Moves gifts for games installed locally to the front, keeping order within both groups.
		// The first installed gift is marked 1 and the first other gift 2, which decides where the
		// header text shows. Example: [A not installed, B installed, C installed] becomes [B
		// marked 1, C, A marked 2].
		Map<String, GameDetail> mapGameInfo = com.cyvolio.xlgameass.model.LocalGameList.GetLoadGameList();

		List<FoundGameGiftInfo> giftlist = m_foungift_info;
		Iterator<FoundGameGiftInfo> it = giftlist.iterator();
		List<FoundGameGiftInfo> newList = new ArrayList<FoundGameGiftInfo>();
		int i=0;
		while (it.hasNext())
		{
			FoundGameGiftInfo giftinfo = it.next();
			
			GameDetail detail = mapGameInfo.get(giftinfo.pkg);
			if (detail != null)
			{
				// Marks the start of the installed group so its row shows the header text.
				if(i==0) giftinfo.nShowTitle = 1; 
				newList.add(giftinfo);
				it.remove();
				i++;
			}
		}
		
		i = 0;
		it = giftlist.iterator();
		while (it.hasNext())
		{
			FoundGameGiftInfo giftinfo = it.next();
			if(i==0) giftinfo.nShowTitle = 2; // hide the game info title
			
			newList.add(giftinfo);
			i++;
		}
		// Swaps in the new list; the removals above have left the old list object holding only the
		// games not installed.
		m_foungift_info = newList;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * After login the list is loaded again from page 1, with load-more turned back on.
	 */
	@Override
	public void onLogIn() {
		mListView.setCanLoadMore(true);
		nIndex = 0;
		GetViewUrl();
	}

	@Override
	public void onLogOut() {
		
	}

	/**
	 * Records the gift count for scrolling back, then reloads the recommendations before the next
	 * page so the next response is appended.
	 */
	@Override
	public void onLoadMore() {
		Log.i(TAG, TAG + ", onLoadMore entering...");
		m_lastPosition = m_foungift_info.size();
		m_bIsloadmore = true;
		GetViewUrl();
	}

	/**
	 * Resets to page 1; with m_bIsloadmore false the response replaces the list.
	 */
	@Override
	public void onRefresh() {
		Log.i(TAG, TAG + ", onRefresh entering...");
		nIndex = 0;
		GetViewUrl();
	}
	
	/**
	 * Same as onLoadMore, for the pull-to-refresh footer.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		Log.i(TAG, TAG + ", onFooterRefresh entering...");
		m_lastPosition = m_foungift_info.size();
		m_bIsloadmore = true;
		GetViewUrl();
	}

	/**
	 * Same as onRefresh, and load-more is turned back on in case the last page had turned it off.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		Log.i(TAG, TAG + ", onHeaderRefresh entering...");
		mListView.setCanLoadMore(true);
		nIndex = 0;
		GetViewUrl();
	}
}
