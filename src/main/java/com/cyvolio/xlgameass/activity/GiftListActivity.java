/*
 * Shows a paged list of gifts for one game, which is named by the intent extras "title", "pkg" and
 * "icon". QueryGiftlist requests page nIndex+1, and its callback parses the JSON into
 * query_gift_info_resp, then either appends to m_gift_detail_list or replaces it. The callback
 * then posts message 100, and the handler updates the load-more state and calls ShowGiftList,
 * which rebuilds mData and sets a fresh MyAdapter. Tapping a row opens GiftDetailActivity, and
 * tapping its button opens GetGiftActivity, or RegisterActivity when there is no uid. A successful
 * result marks that gift as taken and redraws the list.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivityWithDl;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.customview.CustomListView;
import com.cyvolio.xlgameass.customview.GiftView;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * CustomListView calls onLoadMore through this interface when the user reaches the end of the
 * list, and that call fetches the next page.
 */
public class GiftListActivity extends BaseActivityWithDl implements CustomListView.OnLoadMoreListener {
	
	private static String TAG = "GiftListActivity";
	private CustomListView listView;
	/**
	 * Counts the pages that returned at least one gift, and the next request asks for page
	 * nIndex+1. For example, after two non-empty pages nIndex is 2 and the URL carries B=3.
	 */
	private int nIndex=0;
	/**
	 * Holds the total from the latest response. The handler compares it with nIndex and turns
	 * load-more off once m_nTotal <= nIndex.
	 */
	private int m_nTotal = 0;
	public Context context;
	private Timer timer;
	/**
	 * When true, the next response is appended and the list scrolls to m_lastPosition; when false,
	 * the list is cleared first. The handler resets it to false after every response.
	 */
	private boolean m_bIsloadmore = false;
	/**
	 * The list size before a load-more, so the rebuilt adapter can scroll to the first newly added
	 * row.
	 */
	private int m_lastPosition = 0;
	private int nState = 0; //0或者-1
	private List<GiftInfo> m_gift_detail_list = new ArrayList<GiftInfo>();
	private QueryGiftInfoResp qeryGIR = new QueryGiftInfoResp();
	private GetGiftResp getGIP = new GetGiftResp();
	/**
	 * Replaced by every parsed response, so ShowGiftList reads the game name and gift count from
	 * the latest page only.
	 */
	private QueryGiftDetailResponse query_gift_info_resp = new QueryGiftDetailResponse();
	private View Popupview;	
	
	/**
	 * The root of the inflated layout, set in onCreate; every view lookup in this class goes
	 * through it.
	 */
	View mainView = null;
	private boolean bGameExist = false;
	
	/**
	 * This only ever makes the download button visible and never hides it, so the button keeps its
	 * layout default while the game is installed.
	 */
	private void ShowDlBtn(){
		View dlView = mainView.findViewById(R.id.btndl);
		if (bGameExist == false){
			dlView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the first child of the content frame, which is the root view of the layout passed to
	 * setContentView.
	 */
	private static View getRootView(Activity context)
    {
        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate2111 :");
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gamegiftlist);
		// This has to come after setContentView, because until then the content frame has no child
		// and getChildAt(0) would return null.
		mainView = getRootView(this); 
		
		// This context is later given to MyAdapter for inflating rows and used for the
		// RegisterActivity intent.
		context = getBaseContext();
		initView();
		Intent intent = getIntent();
		String gamename = intent.getStringExtra("title");
		String pkgname = intent.getStringExtra("pkg");
		Log.i(TAG, "pkg is " + pkgname);		
		
		listView = (CustomListView)mainView.findViewById(R.id.giftlist);		

		if(listView!=null)
		{
		    listView.setOnLoadListener(this);
		    listView.setCanLoadMore(true);
		    listView.setCanRefresh(false);
		}
		
		setHeader("返回");
		setTitle(gamename + "礼包");
		
		// The first load is flagged as load-more, so the response is appended to the still-empty
		// list rather than clearing it.
		m_bIsloadmore= true;
		QueryGiftlist();
		
		Log.i(TAG, "onCreate2222 :");
	}
	private void initView() {
		
	        // The retry link shows the loading view again and re-requests the current page, since
	        // nIndex is unchanged after a failed or empty response.
	        TextView txtRetryView = (TextView)mainView.findViewById(R.id.btn_goto_hotgame);
	        String info = "<font color=\"#999999\">未获取到礼包列表，</font><font color=\"#308BE8\">请重试</font>";
	        txtRetryView.setText(Html.fromHtml(info)); 
	        txtRetryView.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	            	View loadView = mainView.findViewById(R.id.loadview);
	            	View failView = mainView.findViewById(R.id.failview);
	    			Log.i(TAG, "mainView after getData001111");
	    			loadView.setVisibility(View.VISIBLE);
	    			failView.setVisibility(View.GONE);
	            	QueryGiftlist();
	            }});
	    }	
	
	/**
	 * Stops the loading animation and rebuilds mData from the accumulated list. An empty list
	 * shows the fail view; otherwise the header, the list and the download button are shown. Any
	 * exception is printed and swallowed, and the views stay as they were.
	 */
	private void ShowGiftList(){
		try{
			ShowGiftView(false);
			
			listView = (CustomListView)mainView.findViewById(R.id.giftlist);
			mData = getData();
			if (mData.size() == 0){
				Log.i(TAG, "ShowMainView list empty");
				View loadView = mainView.findViewById(R.id.loadview);
		    	loadView.setVisibility(View.GONE);
		    	View failView = mainView.findViewById(R.id.failview);
		    	failView.setVisibility(View.VISIBLE);				
			}else{
				
				MyAdapter adapter2 = new MyAdapter(context);
				listView.setAdapter(adapter2);
				if (m_bIsloadmore){
					// A new adapter starts at the top, so a load-more jumps back to the row count
					// saved in onLoadMore.
					listView.setSelection(m_lastPosition);
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Log.i(TAG, "onItemClick");
						onItemClick2(arg0, arg1,arg2,arg3);	
						
					}
				
				});
				View loadView = mainView.findViewById(R.id.loadview);
				View titleView = mainView.findViewById(R.id.strytitle);
				loadView.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);			
				
				Intent intent = getIntent();
				String iUrl = intent.getStringExtra("icon"); 
				ImageView imgView = (ImageView)mainView.findViewById(R.id.img);
				TextView txtView = (TextView)mainView.findViewById(R.id.title1);
				// The game name from the server wins, and the "title" extra is used when it is
				// null or empty.
				String GameName = query_gift_info_resp.getGamename();
				Log.i(TAG, "mainView after GameName is " + GameName);
				if (GameName == null || GameName.isEmpty()){
					String GameName1 = intent.getStringExtra("title");
					Log.i(TAG, "mainView after gamename2 is " + GameName1);
					txtView.setText(GameName1);
				}else{
					txtView.setText(GameName);
				}
				
				TextView txtView2 = (TextView)mainView.findViewById(R.id.title2);
				List<GiftInfo> giftDetails = query_gift_info_resp.getGiftDetail();
				// This counts only the latest page. After two pages of 10 gifts it shows 10, not
				// 20.
				txtView2.setText(giftDetails.size()+"个礼包");
				
				View dlView = mainView.findViewById(R.id.btndl);
				 String pkg = intent.getStringExtra("pkg");
				 Log.i(TAG, "dlbtn pkgname is " + pkg);			

				 Map<String, GameDetail> mapGameInfo = LocalGameList.GetLoadGameList();
	
				 // A package missing from the local game map marks the game as absent, and
				 // ShowDlBtn then reveals the download button.
				 if (mapGameInfo.get(pkg) == null){
					 //没有这个游戏
					 bGameExist = false;
				 }else{
					 //有这个游戏
					bGameExist = true;
				 }					 
					 
				 ShowDlBtn();
				 AssApplication.getInstance().display(iUrl, imgView, R.drawable.ic_new_spots);
				
			}
			
		}
		catch (Exception ex){
			ex.printStackTrace();
		}

	}
	
	/**
	 * Gets the GiftInfo from the ViewHolder that getView tagged on the row and copies its fields
	 * into extras for GiftDetailActivity. The "amount" extra comes from getHasget, not getAmount.
	 */
	public void onItemClick2(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
			ViewHolder vh = (ViewHolder) arg1.getTag();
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
	
			Intent intent1 = getIntent();
			String iUrl = intent1.getStringExtra("icon"); 
			String gamename = intent1.getStringExtra("title");
			
			Intent intent = new Intent(this,GiftDetailActivity.class);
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
			 intent.putExtra("pkg", this.getPkg());
			 Log.i(TAG, "333intentis + pkgname is " + this.getPkg());
			 
			// Request code 1 is shared with the other launches, and onActivityResult looks only at
			// the result code.
			this.startActivityForResult(intent,1);
			 Log.i(TAG, "4444intentis +");
	 }
	 
	/**
	 * Starts the loading animation, then sends a request whose callback updates the shared list
	 * and counters before handing UI work to the handler.
	 */
	private void QueryGiftlist(){
		 Log.i(TAG, "QueryGiftlist2 :");
		 
		 ShowGiftView(true);
		 
		 ReqCommon req = new ReqCommon(false, new Bundle(), new RequestBase.OnRequestResponse() {

			    @Override
			    public void onResponse(Object result, int errorCode, String description) {

			    	// A null result, a non-zero error code or a missing "json" string leaves the
			    	// list untouched, but message 100 is still sent so the loading state ends and
			    	// the list is redrawn.
			    	if(result == null){
			    		 nState = -1;
			    	}
			    	else if (errorCode == 0) { 
			 			final String jsonString = ((Bundle) result)
			 					.getString("json");
			 			Gson gson = new Gson();
			 			if (jsonString != null) {
			 				
			 				query_gift_info_resp = gson.fromJson(jsonString, QueryGiftDetailResponse.class);
				 			Log.i(TAG, "before get QueryGiftlist gamename is " + query_gift_info_resp.getGamename());
			 				List<GiftInfo> gift_detail_list = query_gift_info_resp.getGiftDetail();
			 				int nTotal = query_gift_info_resp.getTotal();
			 				Log.i(TAG, "now query nTotal is " + nTotal + ", nIndex is"+ nIndex);

			 				m_nTotal = nTotal;
			 				if (!m_bIsloadmore){
			 					m_gift_detail_list.clear();
			 				}
			 				Log.i(TAG, "list size " + gift_detail_list.size());
			 				for(int i=0;i<gift_detail_list.size();i++){
			 					GiftInfo gd = gift_detail_list.get(i);
			 					m_gift_detail_list.add(gd);
			 					Log.i(TAG, gd.toString());
			 				}
			 				// nIndex advances only on a non-empty page, so an empty page is asked
			 				// for again with the same B value next time.
			 				if (gift_detail_list.size() > 0){
			 					nIndex = nIndex + 1;
			 				}
			 				
			 				nState = 0;
			 			}else{
				    		 nState = -1;
			 			}	
			    	}else{
			    		 nState = -1;
			    	}
	 				// The Handler was created while the activity was being constructed, so it is
	 				// bound to the main looper and runs ShowGiftList on the UI thread.
	 				handler.sendEmptyMessage(100);
			    }
			});
		 
		 Intent intent = getIntent();
			String gamename = intent.getStringExtra("title");
		 String pkgname = intent.getStringExtra("pkg");

		 ConfigUtil.getUid();
	    	// Only the game name is URL-encoded, here with the platform default charset; pkg is
	    	// appended as it is. B is the 1-based page number, so B=1 when nIndex is 0.
	    	String pathUrl = HttpSetting.URL_GIFT_LIST() + "&gamename=" + URLEncoder.encode(gamename)+ "&pkg=" + pkgname + "&B=" + (nIndex+1) ;
	    	Log.i(TAG, "now pathUrl " + pathUrl + ", nIndex is " + (nIndex+1));  
	    	req.setUrl(pathUrl);
	    	req.request();
	}	
	private List<Map<String, Object>> mData;		
	/**
	 * Builds one map per gift, in list order. The GiftInfo itself is stored under "gd" so that
	 * getView can attach it to the row's ViewHolder.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Log.i(TAG, "gift_detail_list size is  " + m_gift_detail_list.size());
		
		for(int i=0;i<m_gift_detail_list.size();i++){
			GiftInfo gd = m_gift_detail_list.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", gd.getTitle());
			map.put("content", gd.getContent());
			map.put("isover", gd.getIsover());
			map.put("isget", gd.getIsget());
			map.put("amount", gd.getAmount());
			map.put("cdkey", gd.getCdkey());
			map.put("giftid",gd.getID() );
			map.put("gd", gd);

			list.add(map);
		}

		return list;
	}	
	
	/**
	 * Called by the row button, whose tag is the ViewHolder. A uid of -1 sends the user to
	 * RegisterActivity; otherwise GetGiftActivity is opened with the gift's fields and needrefresh
	 * set to true.
	 */
	public void OnClickGetGift( View v){
		m_uid = ConfigUtil.getUid();
		Log.i(TAG, "OnClickGetGift  uid is " + m_uid);
		
		if (m_uid == -1){			
			//弹出登录界面
	          Intent intent = new Intent(context,RegisterActivity.class);
	          startActivityForResult(intent,1);
		}else{

			ViewHolder vh = (ViewHolder) v.getTag();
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
	
			Intent intent1 = getIntent();
			String iUrl = intent1.getStringExtra("icon"); 
			String gamename = intent1.getStringExtra("title"); 			
			Intent intent = new Intent(this,GetGiftActivity.class);
			intent.putExtra("needrefresh",true);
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
			intent.putExtra("pkg", this.getPkg());
			intent.putExtra("gamename", gamename);
			startActivityForResult(intent,1);
			Log.i(TAG, "OnClickGetGift pkgname is " + this.getPkg());
		}
	}	

	/**
	 * Only RESULT_OK with "success" true has an effect. The first gift whose ID matches is marked
	 * taken with the returned cdkey, the outcome is passed on as this activity's own result, and
	 * the list is rebuilt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "ok resultCode is " + resultCode) ;
		switch (resultCode) {   
		 case Activity.RESULT_OK: 
	    	try{
	
	        	if (data != null){
	        		 
	        		 boolean bSuccess = data.getBooleanExtra("success", false);
	        		 String giftid = data.getStringExtra("giftid");
	        		 String apkname = data.getStringExtra("apk");
					 Log.i(TAG, "ok bSuccess is " + bSuccess + ",giftid is " +  giftid + ", apkname is " + apkname) ;           		
	        		 if (bSuccess){
	        			 //需要刷新一下
	    					for(int i=0; i<m_gift_detail_list.size(); i++){
	    						GiftInfo gi = m_gift_detail_list.get(i);
	    						if(gi.getID().equals(giftid)){
	    							Log.i(TAG, "ok i is " + i) ;  
	    	    					gi.setIsget("1");
	    	    					gi.setCdkey(data.getStringExtra("cdkey"));
	    	    					m_gift_detail_list.set(i, gi);	    							
	    							
	    	    					Intent intent = new Intent();
	    	    					intent.putExtra("success", true);
	    	    					intent.putExtra("apk", apkname);
	    	    					intent.putExtra("giftid", giftid);

	    							this.setResult(Activity.RESULT_OK, intent); 
	    	    					RefreshGiftView();
	    	    					break;
	    						}
	    					}
	        				   
	        		 }
	        	}
		        }catch(Exception e){
		        	e.printStackTrace();
		        }
		         break; 
		 default:
		         break; 
		} 
	} 
	/**
	 * Rebuilds mData and sets a new adapter without touching the loading or fail views; the scroll
	 * position is not restored.
	 */
	private void RefreshGiftView(){
		listView = (CustomListView)mainView.findViewById(R.id.giftlist);
		mData = getData();
		MyAdapter adapter2 = new MyAdapter(context);
		listView.setAdapter(adapter2);	
	}
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg is " + msg.what);
			switch (msg.what) {
				case 100:
					if (listView != null) {
						listView.onLoadMoreComplete();
						// For example, with m_nTotal 3 and nIndex 3 load-more is switched off,
						// while m_nTotal 5 and nIndex 3 keeps it on.
						if (m_nTotal <=   nIndex) {
							Log.i(TAG, "now disable loadmore");
							listView.setCanLoadMore(false);
						}else{
							listView.setCanLoadMore(true);
						}
					}
					if(mainView == null){
						Log.i(TAG, "mainView is nil why") ;
					}else{
						ShowGiftList();
					}
					// After the reset, a retry from the fail view clears the list instead of
					// appending to it.
					m_bIsloadmore = false;
				break;

			}
		}
	};
	
    /**
     * Reads the mData field each time it is asked, so mData must be reassigned before a new
     * adapter is set. getItem returns null, so clicks get their gift from the view tags instead.
     */
    public class  MyAdapter extends BaseAdapter{

        
    	private LayoutInflater mInflater;
    	
        public MyAdapter(Context context){
        	
            this.mInflater = LayoutInflater.from(context);
        }         
         public int getCount() {
             return mData.size();
         }          
         public Object getItem(int arg0) {           
             return null;
         }          
         public long getItemId(int arg0) {          
             return 0;
         }          
         public View getView(int position, View convertView, ViewGroup parent) {  

        	 try{
            ViewHolder holder = null; 
                 
             if (convertView == null) {
                 
                 holder=new ViewHolder();  
                 convertView = mInflater.inflate(R.layout.list_gamegiftitem, null);  
                 holder.title = (TextView)convertView.findViewById(R.id.title1);
                 holder.title2 = (TextView)convertView.findViewById(R.id.title2);
                 holder.img = (ImageView)convertView.findViewById(R.id.gift_end);
                 holder.getgift_btn = (Button)convertView.findViewById(R.id.getgift_btn);
                 // The holder is tagged on both the row and its button, so both the row click and
                 // the button click can reach the same GiftInfo.
                 holder.gd = (GiftInfo)mData.get(position).get("gd");
                 
                 convertView.setTag(holder);//绑定ViewHolder对象  
                 holder.getgift_btn.setTag(holder);  
             }
             else{   
                  holder = (ViewHolder)convertView.getTag();//取出ViewHolder对象  
                  // A recycled row must have its gift rebound; otherwise it would keep pointing at
                  // the GiftInfo of its previous position.
                  holder.gd = (GiftInfo)mData.get(position).get("gd");
                  holder.getgift_btn.setTag(holder);  
                  convertView.setTag(holder); 
                  holder.getgift_btn.setTag(holder);                    
             }  
                  //为这些组件对象复制，这里要先从mData中取出Map对象，再取出Key值
            	 Log.i(TAG, "before set  is " + (String)mData.get(position).get("title") +" " + (String)mData.get(position).get("content"));
                 holder.title.setText((String)mData.get(position).get("title"));
                 holder.title2.setText((String)mData.get(position).get("content"));
                 String strIsOver = (String)mData.get(position).get("isover");
                 String strIsGet = (String)mData.get(position).get("isget");
                 // The button is shown by default, because a recycled row may have hidden it.
                 holder.getgift_btn.setVisibility(View.VISIBLE);
                 // A taken gift ("isget" is "1") is checked before an ended one ("isover" is "1").
                 // Each state shows its own badge and hides the button, and if neither holds only
                 // the badge is hidden.
                 if (strIsGet.equals("1")){
                      holder.img.setImageResource(R.drawable.gift_imgend);
                      holder.img.setVisibility(View.VISIBLE);    
                      holder.getgift_btn.setVisibility(View.GONE);    
                 }else if (strIsOver.equals("1")){
                     holder.img.setImageResource(R.drawable.gift_end);
                     holder.img.setVisibility(View.VISIBLE);    
                     holder.getgift_btn.setVisibility(View.GONE);    
                 }else{
                     holder.img.setVisibility(View.GONE);    
                 }
                 holder.getgift_btn.setOnClickListener(new View.OnClickListener() {  
         			public void onClick(View v) {  
         				OnClickGetGift(v);

         				}});  
                 Log.i(TAG, "after set iconurl is ");
        	 }catch(Exception e){
        		 e.printStackTrace();
        	 }
    	 return convertView;
         } 
     
    
      }    
         public final class ViewHolder{ 
                public TextView title;
                public TextView title2;
                public ImageView img;
                public GiftInfo gd;
                
                public Button getgift_btn;
                
            public int nObjID;
         }  
         
      /**
       * Saves the current list size as the scroll target and flags the next response to be
       * appended before requesting the next page.
       */
      public void onLoadMore() {
		 m_lastPosition = m_gift_detail_list.size() ;
 		 m_bIsloadmore = true;
 		 QueryGiftlist();
  		
  	}
	
	private int m_uid;
	private String m_giftid;
	/**
	 * Restarts the loading animation from its resource when shown and pauses it when hidden.
	 */
	private void ShowGiftView(boolean bShow){
		GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
		if (bShow){
			gif1.setMovieResource(R.drawable.main_loading);
			gif1.setPaused(false);
		}else{
			gif1.setPaused(true);
		}		
	}	
}
