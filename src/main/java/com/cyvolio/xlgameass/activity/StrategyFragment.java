/*
 * Shows a paged list of game strategy guides with a picture carousel as its first row, backed by
 * two server requests and a disk cache. Every load runs the same chain: GetViewUrl fetches the
 * recommended strategies and posts 104, the handler then calls UpdateFoundStrylist, which fetches
 * page nIndex+1 and posts 100, and the handler then calls ShowGiftListView. ShowGiftListView
 * builds the carousel URLs, compares dates with the cached first page to raise a red dot, and
 * falls back to that cache when the page request failed. It then reorders via ResortOrder, builds
 * mData with getData and attaches MyAdapter. Refresh, load-more and login all restart this chain
 * and share the fields nState, nIndex, m_nTotal, m_bIsloadmore and m_founstry_info.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.main.MainAbstractFragment;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.ctrl.FoundPageTitlebar;
import com.cyvolio.xlgameass.customview.CustomListView;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.customview.SlideShowView;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.logic.FoundRedManager;
import com.cyvolio.xlgameass.model.FoundRecmdStryList;
import com.cyvolio.xlgameass.model.FoundRecommendStry;
import com.cyvolio.xlgameass.model.FoundStryInfo;
import com.cyvolio.xlgameass.model.FoundStryList;
import com.cyvolio.xlgameass.model.GameDetail;
import com.cyvolio.xlgameass.model.LocalGameList;
import com.cyvolio.xlgameass.model.StryMoreDetail;
import com.cyvolio.xlgameass.request.ReqCommon;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.MD5Utils;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StrategyFragment extends MainAbstractFragment implements CustomListView.OnRefreshListener,CustomListView.OnLoadMoreListener,AssLogInManager.LogInStateListener,SlideShowView.OnClickPicListener{
	/**
	 * Tag used for every log call in this class.
	 */
	private static String TAG="StrategyFragment";// 定义一个字符串为当前类的名称
    
    
	/**
	 * Both request callbacks write this field. The list request runs after the recommended one, so
	 * ShowGiftListView sees the page request's outcome: 0 shows server data, -1 switches to the
	 * disk cache.
	 */
	private int nState = 0;// 记录从服务器获取数据的状态，0 成功，-1 失败
    
	
    /**
     * When true, the next list response appends to m_founstry_info instead of clearing it, and
     * ShowGiftListView scrolls to m_lastPosition. Handler case 100 resets it to false after each
     * display.
     */
    private boolean m_bIsloadmore = false;// 是否为加载更多
    /**
     * Set by onLoadMore to the item count before the new page, so the list can return to where the
     * user was.
     */
    private int m_lastPosition = 0;// 记录最后一个条目的位置
    // 当前已加载的页数
    private int nIndex = 0;
    // 攻略列表的总页数
    private int m_nTotal = 0;
    /**
     * Raw JSON of the last successful list response. It is written to the "strylist" cache only
     * when that response was page one.
     */
    private String jsonContent = "";
    // 推荐攻略Listview的list
    private List<FoundStryInfo> m_founstry_info = new ArrayList<FoundStryInfo>();
    /**
     * Rows read by MyAdapter. A row with id -1 is the carousel placeholder; every other row
     * carries a FoundStryInfo under "fd".
     */
    private List<Map<String, Object>> mData;
    private List<StryMoreDetail> m_stry_detail_list;
	// 攻略对象实例
    private FoundStryList query_foundstrylist_resp = new FoundStryList();
    // 推荐攻略
    private FoundRecmdStryList query_foundrcmdstlist_resp = new FoundRecmdStryList();
    
    
    private boolean m_bGetStryList = false;// 是否已经获取到攻略内容
    private boolean m_bGetShowView = false;// 是否已经获取到滑动的视图
    
    
    
    /**
     * Screen width in pixels, filled in onCreateView. getView subtracts 70 dp from it to cap the
     * entry title width.
     */
    private int m_nWidth = 0;
    
    // 定义主的View
    private View mainView = null;
    // 标题栏
    private FoundPageTitlebar mTitleBar = null;
    // 可以上下滚动的攻略视图
    private SlideShowView mShowView = null;
    
    
    // popwindow
    private PopupWindow popupWindow;
    private View Popupview;
    
    
    // 防止重新添加ListView的Head
    private boolean mHasAddListViewHead = false;
    
    // 推荐攻略的Listview
    private CustomListView mListView = null;
    
    /**
     * Base context of the host activity, set in onCreateView. It is used for inflation, the disk
     * cache and toasts.
     */
    public Context context;
    
    /**
     * Carousel views created inside MyAdapter get this listener, so a tap on an image reaches
     * OnClickPic.
     */
    private SlideShowView.OnClickPicListener m_ClickPicListener  = this;
    
    /**
     * Returns a new instance with no arguments set.
     */
    public static StrategyFragment newInstance(String title) {
    	Log.i(TAG, "newInstance");
        StrategyFragment fragment = new StrategyFragment();
        return fragment;
    }
    
    /**
     * Returns the first child of the activity's content frame.
     */
    private static View getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content))
                .getChildAt(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i(TAG, "onCreate2111 :");
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate end");
    }

    /**
     * Listeners are wired and the retry link is prepared before the first request starts.
     * m_bIsloadmore is set to true here; on this first load m_founstry_info is still empty, so
     * appending has the same effect as replacing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.i(TAG, "onCreateView end111");
        super.onCreate(savedInstanceState);
        // Inflated without a parent; the returned view becomes this fragment's view.
        mainView= inflater.inflate(R.layout.activity_strategy, null);
        mTitleBar = (FoundPageTitlebar) mainView.findViewById(R.id.titleBar);
        context = getActivity().getBaseContext();
        // 推荐攻略列表
        mListView = (CustomListView) mainView.findViewById(R.id.firstlist);
        // 给推荐列表设置下拉更新和加载更多的监听器（自定义控件中实现）
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        initView();// 初始化视图
        m_bIsloadmore = true;// 加载更多，设置为true
        // Starts the recommended-then-page request chain described at the top of the file.
        GetViewUrl();// 获取攻略信息
        
        Log.i(TAG, "onCreate2 333:");
        
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Stores the width used when sizing the titles of the strategy entries.
		m_nWidth = dm.widthPixels;
        
        return mainView;
    }
 
    // 初始化视图
    private void initView(){
        // The link shown on the failure page. Tapping it shows the spinner again and restarts the
        // whole request chain.
        TextView txtRetryView = (TextView) mainView.findViewById(R.id.btn_goto_hotgame);
        String info = "<font color=\"#8a8a8a\">未获取到攻略列表，</font><font color=\"#308BE8\">请重试</font>";
        txtRetryView.setText(Html.fromHtml(info));
        
        // 重新加载的监听器
        txtRetryView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 定义加载的等待框
		        View loadView = mainView.findViewById(R.id.loadview);
		        // 失败加载的页面
		        View failView = mainView.findViewById(R.id.failview);
				
				Log.i(TAG,"mainView after getData0011");
		        loadView.setVisibility(View.VISIBLE);// 设置加载的等待框可见
		        failView.setVisibility(View.GONE);// 设置加载失败页面消失
		        GetViewUrl();// 重新获取攻略信息
				
			}});
    }
    
    // 显示攻略列表及顶部轮播图
    private void ShowGiftListView(){
    	// Called only from handler case 100, after the list request has settled. Any exception is
    	// caught at the end, which leaves the previous list state on screen.
    	try {
    		// Pauses the loading animation that GetViewUrl started.
    		ShowGiftView(false);
            
            
            // 定义获取到攻略的list
            List<FoundRecommendStry> list = query_foundrcmdstlist_resp.getStrategys();
            // Only non-empty picture URLs are kept, so carousel positions can differ from
            // positions in getStrategys. OnClickPic maps them back.
            listImgurls.clear();
            List<String> listUrl = new ArrayList<String>();// 定义一个list为url列表，便于给SetImgUrls赋值
            
            for (int i = 0; i < list.size(); i++) {
            	FoundRecommendStry tmp = list.get(i);// 获取一个攻略对象
                String url = tmp.getPic();// 获取攻略的图片url
                Log.i(TAG, "FoundRecommendStry url  is " + url); 
                
                if (url == null || url.isEmpty()) {// 如果获取到的url为空，这continue
                    continue;
                }
                // 把当前的攻略的图片url放到url的list中
                listUrl.add(tmp.getPic());
            }
            listImgurls = listUrl;
            Log.i(TAG, "list url size is " + listUrl.size());
            
            // Array copy, because SetImgUrls takes a String array.
            String imageUrls[] = new String[listUrl.size()];// 定义url的个数是listUrl的个数
            for (int i = 0; i < listUrl.size(); i++) {
                imageUrls[i] = listUrl.get(i);
            }
           	
            boolean bIsEmpty = false;// 定义bIsEmpty变量为是否为空,初始为false
            // 获取本地的攻略信息
            String jsonLocalContent = (String) Utils.loadDiskObject(context,"strylist");
            String lastDate = "";// 定义lastDate，便于存储本地的攻略信息
            
            FoundStryList fglist = null;// 把攻略json转换为对象
            
            // With no cache, lastDate stays "", so any non-empty server date raises the red dot.
            if (jsonLocalContent != null) {
            	Gson gson = new Gson();
            	fglist = gson.fromJson(jsonLocalContent,FoundStryList.class);
                Log.i(TAG, "local stfrag content length is " + jsonLocalContent.length()+ ", content is " + jsonLocalContent);
                Log.i(TAG, " fglist is " + (fglist == null)); 
                if (fglist != null) {// 如果攻略信息不为空，则获取攻略更新日期
                	lastDate = fglist.getDate();
                }
            }
            // 获取到攻略更新的日期
            if (nState == 0) {
            	String newDate = query_foundstrylist_resp.getDate();
                Log.i(TAG, "lastDate is " + lastDate+ ", newDate is " + newDate);
                // Example: cached date "a", server date "b" shows the red dot for the "strategy"
                // key; equal dates leave it alone.
                if (!newDate.equals(lastDate)) {// 如果服务器获取到的日期和当前的攻略的日期不一致则显示小红点
                    Log.i(TAG, "date differenetn show red dot ");
                    FoundRedManager.getInstance().ShowFoundRed(true,"strategy");
                }
            }
            
            // 服务端获取失败时使用本地数据
            if (nState == -1) {
            	// The cache is used only if it exists, is non-empty and parses to at least one
            	// strategy. nIndex becomes 1 because the cache holds just page one, so a later
            	// load-more requests page 2.
            	if (jsonLocalContent != null && !jsonLocalContent.isEmpty()) {// 如果本地数据不空
            		List<FoundStryInfo> tmp = new ArrayList<FoundStryInfo>();
                    if (fglist != null) {
                    	tmp = fglist.getStrategy_list();// 获取攻略详细信息
                    }
                    if (tmp.isEmpty()) {
                        // 是否空置为true
                        bIsEmpty = true;
                    } else {
                        m_founstry_info = tmp;// 把获取到的攻略信息赋值
                        query_foundstrylist_resp = fglist;// 把获得的信息赋值
                        nIndex = 1;// 本地数据只含第一页
                    }
                } else {
                    bIsEmpty = true;
                }
            } else {
                // Saving only page one keeps the cache in line with the nIndex = 1 that the
                // fallback restores.
                if (nIndex == 1) {// 如果是第一页，则覆盖本地攻略信息
                	Log.i(TAG, "save local length is " + jsonContent.length()+ ", content is " + jsonContent);
                	Utils.saveDiskObject(context, "strylist", jsonContent);
                }
            }
            // Reordering must happen before getData, because row ids and section headers come from
            // the reordered list.
            ResortOrder();// 对攻略进行重新排序
            List<FoundStryInfo> strylist = m_founstry_info;// 显示列表，获取攻略排序信息
            
            Log.i(TAG, "strylist size is " + strylist.size()); 
            // 判断是否有list
            if (bIsEmpty || strylist.size() == 0){
            	Log.i(TAG, "nState -1 network error");
            	// 定义加载的等待框
                View loadView = mainView.findViewById(R.id.loadview);
                // 失败加载的页面
                View failView = mainView.findViewById(R.id.failview);
                Log.i(TAG,"mainView after getData001111");
                loadView.setVisibility(View.GONE);// 设置加载的等待框不可见
                failView.setVisibility(View.VISIBLE);// 设置加载失败页面可见
                return;
            }
            
            mListView = (CustomListView) mainView.findViewById(R.id.firstlist);// Listview的对象
            // Head 处理,如果有url且要添加listview的头部
            if (imageUrls.length != 0 && !mHasAddListViewHead) {
            	// The flag set in this block lets it run only once per fragment. The carousel row
            	// that actually appears is built by MyAdapter from the id -1 row that getData
            	// adds.
            	View LayoutSlideShow = LayoutInflater.from(context).inflate(R.layout.slide_show, null);// 加载滚动视图的布局
                SlideShowView ShowView = (SlideShowView) LayoutSlideShow .findViewById(R.id.slideshowView);// 实例化滚动攻略的实例
                ShowView.setClickListener(this);// 给滚动攻略添加监听器
                ShowView.SetImgUrls(imageUrls);// 把攻略的图片的url传递给滚动视图
                mHasAddListViewHead = true;// 防止多次添加头部
            }
            // Rebuilt on every display, so getCount and getView see the current m_founstry_info.
            mData = getData();//  获取数据源
            
            // 新建MyAdapter
            MyAdapter adapter = new MyAdapter(context);
            // 把adapter加入到listview中
            mListView.setAdapter(adapter);
            mListView.setFooterDividersEnabled(false);// 去除listview的底部分割线
            mListView.setClickable(false);
            mListView.setDividerHeight(0);
            
            // Example: 20 items and a carousel, then load-more. m_lastPosition is 20, and row 20
            // is the last item of the old page, since row 0 is the carousel.
            if (m_bIsloadmore) {
            	mListView.setSelection(m_lastPosition);// 加载更多，要定位到之前最后一个
            }
            // The click hands the row view to OnClickViewStry. The carousel row's holder has no
            // fd, so tapping it does nothing there.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                	OnClickViewStry(arg1);					
                }});
            // 定义加载的等待框
            View loadView = mainView.findViewById(R.id.loadview);
            loadView.setVisibility(View.GONE);// 设置加载等待框不可视
            mListView.setVisibility(View.VISIBLE);// 列表设置为可视
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // 更新攻略列表
    public void UpdateFoundStrylist(){
    	 // Requests page nIndex+1 of the strategy list. On success it replaces or appends items
    	 // and advances nIndex only when the page is non-empty. Every outcome posts 100.
    	 Log.i(TAG, "onCreate2 :");
    	 m_bGetStryList = false;
         m_bGetShowView = false;
    	 Log.i(TAG, "onCreate5 :");
    	 ReqCommon req = new ReqCommon(false, new Bundle(),new RequestBase.OnRequestResponse() {
    		@Override
    		public void onResponse(Object result, int errorCode,String description) {
    			// A null result or a non-zero errorCode marks the request as failed.
    			// ShowGiftListView then falls back to the cache.
    			if (result == null) {// 获取数据监听器回调
    				nState = -1;
    			} else if (errorCode == 0) {
    				String jsonString = ((Bundle) result).getString("json");// 从服务器返回的信息解析出jSON
    				Gson gson = new Gson();
    				
    				Log.i(TAG,"stryfragment jstring is " + jsonString);
    				if (jsonString != null) {
    					query_foundstrylist_resp = gson.fromJson(jsonString,FoundStryList.class);
    					jsonContent = jsonString;
    					Log.i(TAG, query_foundstrylist_resp.toString());
    					// Total number of pages. Handler case 100 compares it with nIndex to
    					// enable or disable load-more.
    					int nTotal = query_foundstrylist_resp.getTotal();// 获取返回的总页数
    					Log.i(TAG, "now query nTotal is " + nTotal);
    					m_nTotal = nTotal;// 把当前的总页数赋值
                    
    					// A refresh or a login reload replaces the list; load-more keeps the old
    					// items and adds to them.
    					if (!m_bIsloadmore) {// 如果不是加载更多，需要删除原来的攻略列表
    						Log.i(TAG, "now clear m_founstry_info");
    						m_founstry_info.clear();
    					}
                    
    					List<FoundStryInfo> fsInfo = query_foundstrylist_resp.getStrategy_list();// 把返回的有效信息赋值
    					for (int i1 = 0; i1 < fsInfo.size(); i1++) {// 循环遍历攻略列表
    						FoundStryInfo fd = fsInfo.get(i1);// 获取到当前的攻略详细信息
    						m_founstry_info.add(fd);// 把攻略信息加入到总攻略列表中
    					
    					}
                    
    					// An empty page leaves nIndex unchanged, so the next load requests the
    					// same page number again.
    					if (fsInfo.size() > 0) {
    						nIndex++;
    					}
    					nState = 0;
    				} else {
    					nState = -1;
    				}
    			} else {
    				nState = -1;
    			}
    			// Posted on success and on failure alike, so the refresh and load-more indicators
    			// always end and the display step always runs.
    			handler.sendEmptyMessage(100);// 发送100到消息队列中
    		}
    	});
            
    	// With no items held, paging restarts from page one. This covers, for example, a first
    	// load that failed with no cache.
    	if (m_founstry_info.size() == 0) {
    		Log.i(TAG, "m_founstry_info size is 0 , reset index 0");
    		nIndex = 0;// 第一页
    	}
            // 定义url路径，重新获取信息
    	String pathUrl = HttpSetting.URL_FOUND_STRY()+ "&B=" + (nIndex+1);
    	Log.i(TAG, "now query url is " + pathUrl + ", nIndex is " + (nIndex+1));
    	req.setUrl(pathUrl);
    	req.request();
    }
    
    // 对数据进行排序
    private void ResortOrder(){
    	// Two passes over the same list. The first moves strategies whose pkg is in the local game
    	// map into newList in their original order and flags the first one with nShowTitle 1. The
    	// second appends the rest and flags the first of those with 2. Example: [A local, B, C
    	// local] becomes [A(1), C, B(2)].
    	Map<String, GameDetail> mapGameInfo = LocalGameList.GetLoadGameList();// 获取本地的gameList
        List<FoundStryInfo> strylist = m_founstry_info;// 获取当前的攻略信息
        
        // 将本地游戏的攻略排在前面，其余攻略排在后面
        Iterator<FoundStryInfo> it1 = strylist.iterator();// 获取当前攻略的迭代器
        List<FoundStryInfo> newList = new ArrayList<FoundStryInfo>();// 定义一个新的list为排好序的对象
        
        int i = 0;
        while (it1.hasNext()) {// 循环遍历当前的所有攻略
        	FoundStryInfo giftinfo = it1.next();
            if (mapGameInfo.get(giftinfo.pkg) != null) {// 游戏存在，且把本地的排在一起
            	// 由于后面要显示表头，设置第一个攻略为攻略头的分界点
            	if (i == 0) { 
                    giftinfo.nShowTitle = 1;
                }
                newList.add(giftinfo);
                // strylist is m_founstry_info itself, so removing here leaves only the non-local
                // strategies for the second pass.
                it1.remove();// 删除当前的
                i++;
            }
        }
        // 其余游戏的攻略
        i = 0;
        it1 = strylist.iterator();
        while (it1.hasNext()) {
        	FoundStryInfo giftinfo = it1.next();
            if (i == 0) {// 推荐攻略的表头
                giftinfo.nShowTitle = 2;
            }
            newList.add(giftinfo);// 把攻略的集合加入到新的list攻略
            i++;
        }
        m_founstry_info = newList;
        // Keeps the response object's list in step, so a later cache fallback or save sees the
        // same order.
        query_foundstrylist_resp .setStrategy_list(newList);// 重新设置当前的攻略信息
    }
    
    // 显示GifView
    private void ShowGiftView( boolean bShow){
    	// Plays the loading GIF when true and pauses it otherwise.
    	GiftView gif1 = (GiftView)mainView.findViewById(R.id.gif1);
        if (bShow){
        	gif1.setMovieResource(R.drawable.main_loading);
        	gif1.setPaused(false);
        }else{
        	gif1.setPaused(true);
        }
    }
    
    // 获取推荐攻略的图片URL
    public void GetViewUrl() {
    	// First step of every load. Whatever the outcome, message 104 is posted, so the page
    	// request follows even if this one fails. On failure, query_foundrcmdstlist_resp keeps its
    	// previous value.
    	Log.i(TAG, "GetViewUrl(), entering...");
    	ShowGiftView(true);
    	
        ReqCommon req = new ReqCommon(false, new Bundle(),
                new RequestBase.OnRequestResponse() {
                    @Override
                    public void onResponse(Object result, int errorCode,
                            String description) {
                        if (result == null) {// 获取数据监听器回调
                            nState = -1;
                        } else if (errorCode == 0) {
                            String jsonString = ((Bundle) result).getString("json");// 从服务器返回的信息解析出jSON
                            Gson gson = new Gson();
                            if (jsonString != null) {
                                Log.i(TAG,"before get GetViewUrl json is  " + jsonString);
                                query_foundrcmdstlist_resp = gson .fromJson(jsonString, FoundRecmdStryList.class);
                                Log.i(TAG, query_foundrcmdstlist_resp.toString());
                                nState = 0;
                            } else {
                                nState = -1;
                            }
                        } else {
                            nState = -1;
                        }                        
                        // Handler case 104 calls UpdateFoundStrylist, the second request in the
                        // chain.
                        handler.sendEmptyMessage(104);// 发送更新攻略列表的事件
                    }
                });
    	String pathUrl = HttpSetting.URL_RECOMEND_STRY();
    	req.setUrl(pathUrl);
        req.request();
    }
    
    private String m_giftid ;
    private int m_uid;
    
    // 查询礼包详情
    public void QueryGiftInfo(String giftid) {
    	// Posts 101 when the response carries JSON and 103 otherwise. The body is only logged, not
    	// parsed.
    	m_giftid = giftid;// 记录当前的礼包giftid
    	ReqCommon req = new ReqCommon(false, new Bundle(),new RequestBase.OnRequestResponse() {
        @Override	
        public void onResponse(Object result, int errorCode,String description) {
            if (result != null && errorCode == 0) {
            	String jsonString = ((Bundle) result).getString("json");
            	new Gson();
            	if (jsonString != null) {
            		Log.i(TAG, "before get gamelist1111 json is  "+ jsonString);
            		handler.sendEmptyMessage(101);
            		return ;
            	}
            }
            handler.sendEmptyMessage(103);
          }
    	});
          
        getActivity().getIntent().getStringExtra("title");
        // Reads the user id from the config before building the request.
        m_uid = ConfigUtil.getUid();
        String pathUrl = HttpSetting.URL_GIFT_DETAIL() + "&giftid=" + giftid;
        req.setUrl(pathUrl);
        req.request();
    }
    
    // 切换加载等待框与列表的显示
    private void ShowLoadView(Boolean bShow){
    	// 推荐攻略的Listview
        View listView = mainView.findViewById(R.id.firstlist);
        // 定义加载的等待框
        View loadView = mainView.findViewById(R.id.loadview);
        Log.i(TAG,"mainView after getData001111");
        
        // True shows the spinner and hides the list; false does the opposite. Both gift-detail
        // outcomes call this with false.
        if (bShow) {
        	loadView.setVisibility(View.VISIBLE);// 设置加载的等待框可见
        	listView.setVisibility(View.GONE);// 设置列表视图不可见
    	} else {
    		loadView.setVisibility(View.GONE);// 设置加载的等待框不可见
        	listView.setVisibility(View.VISIBLE);// 设置列表视图可见
    	}
    }
    
    // 领取礼包
    public void GetGiftInfo(String giftid) {
	     // Posts 102 whether or not the claim succeeded. The handler then dismisses the popup,
	     // shows a toast and reloads the list.
	     ReqCommon req = new ReqCommon(false, new Bundle(),new RequestBase.OnRequestResponse() {
	         @Override
	         public void onResponse(Object result, int errorCode,String description) {
	             if (result != null&& errorCode == 0) {
	            	 String jsonString = ((Bundle) result).getString("json");// 服务器返回的jSON
	            	 new Gson();
	            	 
	            	 if (jsonString != null) {
	                     Log.i(TAG, "before get getGIP json is  "+ jsonString);
	                     
	            	 }
	             }
	             handler.sendEmptyMessage(102);
	         }
	     	});
	        getActivity().getIntent().getStringExtra("title");
	        m_uid = ConfigUtil.getUid();
	        // The signed text is "uid=<uid>&giftid=<giftid>". For example, uid 42 and giftid "7"
	        // give "uid=42&giftid=7", and the result is sent as S.
	        String reqSignData= "uid=" + m_uid + "&giftid=" + giftid;
	        Log.i(TAG,"reqSign data is " + reqSignData);
	        String strMd5 = MD5Utils.getSign(reqSignData);// 对请求参数签名
	        Log.i(TAG,"reqSign strMd5 is " + strMd5);
	        
	        String pathUrl = HttpSetting.URL_GET_GIFT()+ "?U=" + m_uid + "&giftid=" + giftid + "&S=" + strMd5;
	        req.setUrl(pathUrl);
	        req.request();
    }
    
  
    // 顶部轮播图的图片地址
    private List<String> listImgurls = new ArrayList<String>();
    
    private List<Map<String, Object>> getData() {
        // Example: 2 carousel URLs and 3 strategies give 4 rows with ids -1, 0, 1, 2. Since nbegin
        // is 0, each id equals the item's index in m_founstry_info.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int nbegin = 0;
        // 为顶部轮播图添加一个占位条目
        if (listImgurls.size() > 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", -1);
            list.add(map);
       }
       Log.i(TAG, "  size is  " + m_founstry_info.size());

       for (int i = nbegin; i < m_founstry_info.size() + nbegin; i++) {
    	   FoundStryInfo fd = m_founstry_info.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("fd", fd);
            map.put("id", i);
            list.add(map);
       }
    
    return list;
    }
    
    // 点击攻略显示攻略列表
    public void OnClickViewStry(View v) {
    	// The row's ViewHolder supplies the strategy. Its game name, icon URL and pkg are passed
    	// to StryListActivity, started with request code 1.
    	ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            Log.d(TAG, "OnClickViewStry holder is null");
            return;
        }
        
        Log.i(TAG, "OnClickViewGift 1111");
        Intent intent = new Intent(getActivity(), StryListActivity.class);
        // 通过holder取得FoundStryInfo信息
        FoundStryInfo fd = holder.fd;
        if (fd == null) {
            Log.d(TAG, "OnClickViewStry fd is null");
            return;// 找不到攻略实例对象，按钮无反应
        }
        // 把游戏名字，图标的url，pkg传给攻略列表页
        intent.putExtra("title", fd.GetGamename());
        intent.putExtra("icon", fd.GetIurl());
        intent.putExtra("pkg", fd.pkg);
        
        Log.i(TAG, "OnClickViewGift now open StryListActivity pkgname is "+ fd.pkg);
        
        try{
        	getActivity();
        	startActivityForResult(intent, 1);
        }
        catch (Exception ex){
        	ex.printStackTrace();
        }
        
        Log.i(TAG, "OnClickViewGift now open StryListActivity end");
    }
    
    // 点击攻略条目显示攻略详情
    public void OnClickShowStryDetail(View v) {
        // Both entry views of a row share one holder, and the view id picks which entry was
        // tapped: giftinfo2 uses sd2, anything else uses sd1. sd1 and sd2 are filled by getView
        // only for entries it showed.
        try {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                Log.d(TAG, "OnClickShowGiftDetail holder is null");
                return;
            }
            FoundStryInfo fd = holder.fd;
            fd.GetGamename();
            StryMoreDetail sd = holder.sd1;
            if (v.getId() == R.id.giftinfo2) {// 点击的是第二个攻略条目
                sd = holder.sd2;
            }
            if (sd == null) {
                Log.d(TAG, "OnClickShowStryDetail sd is null");
                return;
            }
            String url = sd.getContent();
            String js = sd.getJs();
            // Opens the detail page with the entry's content URL, script, praise count and state,
            // id and the game pkg.
            Intent intent = new Intent(getActivity(), StrayMoreActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("js", js);
            intent.putExtra("praise", sd.getPraise());
            intent.putExtra("ispraise", sd.getIspraise());
            intent.putExtra("id", sd.getID());
            intent.putExtra("pkg", fd.pkg);
            Log.i(TAG, "OnClickShowStryDetail  styid is " + sd.getID() + ",pkgname is" + fd.pkg);
            getActivity();
            startActivityForResult(intent, 1);
            Log.i(TAG, "4444intentis +");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    // 警告框显示信息
    public void showInfo(String strShow) {
    	// Shows strShow in a dialog whose OK button only closes it.
    	new AlertDialog.Builder(getActivity()).setTitle("gamelistview").setMessage(strShow)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
    }
	    }).show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    }
    
    /**
     * index counts only images in the carousel. The loop turns it into a list index by stepping
     * past entries without a picture. Example: entries [pic, no pic, pic] with index 1; at i=1
     * index becomes 2, at i=2 the picture is present, so list.get(2) is opened. An out-of-range
     * index throws and is caught below.
     */
    @Override
    public void OnClickPic(int index) {
    	
    	Log.i(TAG,"onclickpic stry index is "+index);
    	      
        try {
        	// 获取到攻略列表
        	List<FoundRecommendStry> list = query_foundrcmdstlist_resp.getStrategys();
        	// 轮播图只含有图片的攻略，跳过无图的攻略找到第index张图对应的攻略
        	for (int i = 0; i <= index && i < list.size(); i++) {
        		String pic = list.get(i).getPic();
        		if (pic == null || pic.isEmpty()) index++;
        	}
        	FoundRecommendStry sd = list.get(index);// 获取集合中对应索引的攻略对象
        	if (sd == null) {
        		Log.d(TAG,"onclickpic sd is null");
        		return ;// 找不到对应的攻略对象，直接结束函数
        	}
        	String url = sd.getUrl();
        	String js = sd.getJs();
        	String gamename = sd.getGamename();
        	
        	// 点击轮播图进入对应的攻略详情
            Intent intent = new Intent(getActivity(), StrayMoreActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("js", js);
            intent.putExtra("gamename", gamename);
            
            // The numeric id is sent as a String, the same type the list entries send under "id".
            String styid = sd.getId()+"";
            intent.putExtra("ispraise",sd.getIspraise());
            intent.putExtra("praise",sd.getPraise());
            intent.putExtra("id", styid);
            intent.putExtra("pkg", sd.pkg);
            Log.i(TAG, "OnClickPic  styid is " + sd.getId()+",pkgname "+sd.pkg);
            // 启动攻略详情页
            getActivity();
            startActivityForResult(intent, 1);
            Log.i(TAG, "4444intentis +");
    	} catch (Exception e) {    	
    		e.printStackTrace();
    }
    	
    }
	@Override
	public void onIntoPage() {
		// 进入页面
		Log.i(TAG, "now onIntoPage");
		// Refreshes the title bar flags each time the page is entered.
		mTitleBar.refreshMenuFlag();// 刷新标题栏
	}

	@Override
    public void onResume() {
	    super.onResume();
	    Log.i(TAG,"now onResume");
	    // Does the same refresh when the fragment resumes.
	    mTitleBar.refreshMenuFlag();// 刷新标题栏
	}

	// 离开页面处理
	@Override
	public void onLeavePage() {
		
	}	
    /**
     * Message codes: 100 list request settled, 101 and 103 gift detail succeeded or failed, 102
     * gift claim settled, 104 recommended request settled.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg is "+msg.what+", showview = "+ m_bGetShowView + ", getgift "+ m_bGetStryList);
			switch (msg.what) {
			case 100: {// 更新攻略列表结束后显示列表
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();   
				// Example: m_nTotal 3 and nIndex 3 turn load-more off; nIndex 2 keeps it on.
				if(m_nTotal<=nIndex){// 处理是否可以加载更多
					Log.i(TAG, "now disable loadmore");
					mListView.setCanLoadMore(false);
				}
				else  mListView.setCanLoadMore(true);
				// ShowGiftListView must run before the reset below, because it reads m_bIsloadmore
				// to decide whether to scroll.
				ShowGiftListView();// 显示攻略列表
				m_bIsloadmore  = false;// 设置是否为加载更多为false
			}
				break;
			case 101:// 查询礼包详情成功
			      ShowLoadView(false);// 将等待框隐藏，显示列表
			    break;
			case 102: // 礼包领取结束
				// The popup may not exist, so it is checked before it is dismissed.
				if (popupWindow != null) popupWindow.dismiss();
				String strmsg ="";
			    SmartToast.cancelLastToast();// 取消上一个提示
			    ToastFactory.makeText(context,strmsg,1, 1).show();
			    UpdateFoundStrylist();// 更新攻略列表
			    
			    break;
			case 103:// 查询礼包详情失败
				String strErr="0";
				if (strErr.isEmpty() == false) {
					SmartToast.cancelLastToast(); 
					ToastFactory.makeText(context,strErr,1, 1).show();
				} else {
					SmartToast.cancelLastToast();
					ToastFactory.makeText(context,"获取信息失败",1, 1).show();
				}
				
				ShowLoadView(false);// 将等待框隐藏，显示列表
				break;
			case 104:// 推荐攻略获取结束后更新攻略列表
				// Second step of the chain: the page request follows the recommended one.
				UpdateFoundStrylist();
				break;
			default:
				break;
			}
		}
	};
    
	/**
	 * Converts size in the given TypedValue unit to pixels using the system display metrics,
	 * truncated to int. Example: with unit 1 (dip) at density 2.0, 70 becomes 140.
	 */
	public static int getPixels(int Unit,float size) 
	{
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

		return (int) TypedValue.applyDimension(Unit, size, metrics);

	}

    /**
     * Reads mData at call time. After mData is replaced, a new adapter is set so the list picks up
     * the change.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
        	// 列表条目数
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
        
        /**
         * A carousel row (id -1) is always inflated fresh. A recycled strategy row only gets its
         * fd and id rebound, while a new one is inflated and its views and entry clicks are wired.
         * Each strategy row then gets its header, icon, title and up to two entries.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            try {
	        int nIndex = (Integer) (mData.get(position).get("id"));
	        if (nIndex == -1) {// 不是普通攻略条目而是轮播图显示
	        	holder = new ViewHolder();
	            holder.id = nIndex;  
	            convertView = mInflater.inflate(R.layout.slide_show, null);
	            SlideShowView ShowView = (SlideShowView) convertView.findViewById(R.id.slideshowView);
	            
	            
	            ShowView.setClickListener(m_ClickPicListener);
	            String[] imageUrls = new String[listImgurls.size()];
	            Log.i(TAG,"getView  nIndex  is -1, listImgurls size is "+ listImgurls.size());
	            for (int i = 0; i < listImgurls.size(); i++) {
	            	imageUrls[i] = listImgurls.get(i);
	            }
	            ShowView.SetImgUrls(imageUrls);
	            
	            Log.i(TAG, "getView  add gameitem end");	            
	            convertView.setTag(holder);
	          } else {
	        	  // Carousel holders have id -1, so a carousel view is never reused for a strategy
	        	  // row; that case falls through to a fresh inflate.
	        	  if (convertView != null) holder = (ViewHolder) convertView.getTag();
                      
	              if (convertView != null 
	                      && (holder == null || holder.id != -1)) {
                  holder = (ViewHolder) convertView.getTag();
                  holder.id = (Integer) (mData.get(position)).get("id");
                  
                  holder.fd = (FoundStryInfo) (mData.get(position)).get("fd");
                  holder.giftnum.setTag(holder);
                  holder.stry1View.setTag(holder);
                  holder.stry2View.setTag(holder);
                  
                  convertView.setTag(holder);
	              }
                  else {
			            convertView = mInflater.inflate(
			            		R.layout.list_strategyitem, null);
			            holder = new ViewHolder();
			            holder.fd = (FoundStryInfo) (mData.get(position)).get("fd");
			            holder.id = (Integer) (mData.get(position)).get("id");
			            holder.img = (ImageView) convertView .findViewById(R.id.imglogo);
			            holder.title = (TextView) convertView .findViewById(R.id.maintitle);
			            
			            holder.giftnum = (TextView) convertView.findViewById(R.id.showall);
			            holder.gift1title = (TextView) convertView.findViewById(R.id.gifttitle1);
			            holder.gift1info = (TextView) convertView.findViewById(R.id.giftdetail1);
			            holder.gift2title = (TextView) convertView.findViewById(R.id.gifttitle2);
			            holder.gift2info = (TextView) convertView.findViewById(R.id.giftdetail2);
			            
			            holder.stry1View = convertView.findViewById(R.id.giftinfo1);
			            holder.stry2View = convertView.findViewById(R.id.giftinfo2);
			            holder.gonglueicon1 = (ImageView) convertView.findViewById(R.id.gonglueicon1);
			            holder.gonglueicon2 = (ImageView) convertView.findViewById(R.id.gonglueicon2);
	
			            holder.blankview1 = convertView.findViewById(R.id.blankview1);
			            holder.blankview2 = convertView.findViewById(R.id.blankview2);
			            holder.zanshu1 = (TextView) convertView.findViewById(R.id.zanshu1);
			            holder.zanshu2 = (TextView) convertView.findViewById(R.id.zanshu2);
			            
			            holder.line2View = convertView.findViewById(R.id.line2);
			            holder.itemendView = convertView.findViewById(R.id.itemend);
			            holder.headtitle= convertView.findViewById(R.id.headtitle);
			            holder.headtext = (TextView) convertView.findViewById(R.id.titletxt);
			            
			            holder.stry1View.setOnClickListener(new View.OnClickListener(){
	
			                @Override
			                public void onClick(View v) {
			                    OnClickShowStryDetail(v);						
			                }});
			            holder.stry2View.setOnClickListener(new View.OnClickListener(){
			                @Override
			                public void onClick(View v) {
			                    OnClickShowStryDetail(v);						
			                }});
			            // 设置标记为刚才的holder
			            holder.stry1View.setTag(holder);
			            holder.stry2View.setTag(holder);
			            convertView.setTag(holder);
    	  }
                holder.position = position;
                
                // 设置main Title
                FoundStryInfo fd = (FoundStryInfo) holder.fd;
                // nShowTitle comes from ResortOrder: 1 heads the local-games section, 2 heads the
                // recommended section.
                if(fd.nShowTitle == 1 ){
    				holder.headtitle.setVisibility(View.VISIBLE);
    				holder.headtext.setText("我的游戏攻略");
    			}
    			else if(fd.nShowTitle == 2)
    			{
    				holder.headtitle.setVisibility(View.VISIBLE);
    				holder.headtext.setText("推荐攻略");
    			}
                else
    			{
    				holder.headtitle.setVisibility(View.GONE);
    			}
                
                String iconurl = fd.GetIurl();
                
                // Loads the icon asynchronously, with ic_new_spots as the placeholder.
                AssApplication.getInstance().display(iconurl, holder.img, R.drawable.ic_new_spots);
                
                holder.title.setText(fd.GetGamename());
                String info= "<font color=\"#999999\">" + "全部" + "</font>"+ "<font color=\"#fd6311\">" + "";
    	        holder.giftnum.setText(Html.fromHtml(info));
                List<StryMoreDetail> listStryMoreDetail = fd.GetListStryMoreDetail();
    			
                // Both entries and the divider start hidden, so a recycled row that showed two
                // entries does not keep a stale second one. A leftover sd2 then sits behind a
                // hidden view and cannot be tapped.
                holder.stry1View.setVisibility(View.GONE);// 先隐藏两个攻略条目和分割线
                holder.stry2View.setVisibility(View.GONE);
                holder.line2View.setVisibility(View.GONE);
    			// 最多显示前两个攻略
    			for (int i=0;i<listStryMoreDetail.size()&&i<2;i++){
    				View giftinfo = holder.stry1View;
    				if (i > 0 ) giftinfo = holder.stry2View;
    				giftinfo.setVisibility(View.VISIBLE);
    				
    				StryMoreDetail	tmp = listStryMoreDetail.get(i);
    
    				
    				if (i==0){
    					 holder.sd1 = tmp;
    					 holder.stry1View.setTag(holder);
    					 
    					 String strType = tmp.getStytype();
    					 tmp.getPraise();
    					 
    					 holder.gonglueicon1.setVisibility(View.VISIBLE);
    					 holder.blankview1.setVisibility(View.VISIBLE);
    					 // A stytype ending in "top" or "hot" picks the matching badge. Any other
    					 // value hides both the badge and its spacer.
    					 if (strType.endsWith("top")){
    						 holder.gonglueicon1.setImageResource(R.drawable.img_gonglue_up);
    					 }else if (strType.endsWith("hot")){
    						 holder.gonglueicon1.setImageResource(R.drawable.img_gonglue_hot);
    					 }else{
    						 holder.blankview1.setVisibility(View.GONE);
    						 holder.gonglueicon1.setVisibility(View.GONE);
    					 }
    					 
    					 holder.zanshu1.setText(holder.sd1.getPraise()+"个赞");

    					 holder.gift1title.setText(tmp.getTitle());
	    				 // Caps the title at screen width minus 70 dp, converted to pixels by
	    				 // getPixels.
	    				 holder.gift1title.setMaxWidth(m_nWidth-getPixels(1,70));
    					 holder.gift1info.setText("发表于"+tmp.getDate());
    				}
    				else {
    					// The divider and end view appear only when a second entry exists.
    					holder.line2View.setVisibility(View.VISIBLE);
    					holder.itemendView.setVisibility(View.VISIBLE);
    					holder.sd2= tmp;
    					String strType = tmp.getStytype();
    					tmp.getPraise();
    					 
    					 holder.gonglueicon2.setVisibility(View.VISIBLE);
    					 holder.blankview2.setVisibility(View.VISIBLE);
    					 if (strType.endsWith("top")){
    						 holder.gonglueicon2.setImageResource(R.drawable.img_gonglue_up);
    					 }else if (strType.endsWith("hot")){
    						 holder.gonglueicon2.setImageResource(R.drawable.img_gonglue_hot);
    					 }else{
    						 holder.blankview2.setVisibility(View.GONE);
        					 holder.gonglueicon2.setVisibility(View.GONE);
    					 }
    				
    					 holder.zanshu2.setText(holder.sd2.getPraise()+"个赞");
    					 holder.stry2View.setTag(holder);
	    				 holder.gift2title.setText(tmp.getTitle());
	    				 holder.gift2title.setMaxWidth(m_nWidth-getPixels(1,70));
    					 holder.gift2info.setText("发表于"+tmp.getDate());
    				}
    			}
    	    }
                
            }
            catch(Exception e){
            	e.printStackTrace();
            }
            return convertView;
         }
    
    }
    

    /**
     * Attached as the tag of the row and of both entry views, so click handlers can recover the
     * strategy and the tapped entry. An id of -1 marks the carousel row.
     */
    public final class ViewHolder {
        public ImageView img,gonglueicon1,gonglueicon2;
       
        public TextView title,giftnum,gift1title,gift2title,gift1info,gift2info;
        public FoundStryInfo fd;  
        public int position;
        public int id;
        public Button gift1Btn,gift2Btn ;
        public View blankview1,blankview2;
        public TextView zanshu1,zanshu2;
        public View stry1View,stry2View;
        public View itemendView;
        public View line2View;
        public View headtitle;
        public TextView headtext ;
        public ImageView  stryend1View , stryend2View;
        
        public StryMoreDetail sd2;
        public StryMoreDetail sd1;
    }

	@Override
	public void onLogIn() {
		// Paging restarts from page one and the whole request chain runs again.
		nIndex = 0;// 从第一页重新加载
		GetViewUrl();// 请求服务器，获取攻略信息
		
	}

	@Override
	public void onLogOut() {
		
	}
	
	
	/**
	 * On success, every detail entry whose id equals stryid gets the new praise values. The break
	 * exits only the inner loop, so a matching entry under another strategy is updated and
	 * triggers another refresh.
	 */
	public void OnStryPraiseResult(boolean bSuccess,String stryid,String praise,String ispraise){
		Log.i(TAG,"ok bSuccess is "+bSuccess+",stryid is "+stryid+", praise is "+praise+", ispraise is "+ispraise);
		if (bSuccess) {
			for (int i = 0; i < m_founstry_info.size(); i++) {
				FoundStryInfo fg = m_founstry_info.get(i);
				List<StryMoreDetail> strylist = fg.GetListStryMoreDetail();
				
				for (int j = 0; j < strylist.size(); j++) {
					StryMoreDetail gi = strylist.get(j);
					Log.i(TAG,"the stryid  is "+gi.getID());
					if (gi.getID().equals(stryid)) {
						Log.i(TAG,"ok i is "+i+",j is "+j);
						gi.setPraise(praise);
						gi.setIspraise(ispraise);
						strylist.set(j, gi);
						
						fg.SetListStryMoreDetail(strylist);
						m_founstry_info.set(i, fg);
						RefreshstryView();
						break;
					}
				}
			}
		}
	}
    
	/**
	 * Rebuilds the rows and sets a new adapter without calling setSelection.
	 */
	private void RefreshstryView(){
		// 推荐攻略的Listview
        mListView = (CustomListView) mainView.findViewById(R.id.firstlist);// Listview的对象
        mData = getData();// 获取数据源
        MyAdapter adapter = new MyAdapter(context);// 新建MyAdapter
        mListView.setAdapter(adapter);
        mListView.setFooterDividersEnabled(false);// 去除listview的底部分割线
	
	}

	@Override
	public void onLoadMore() {
		Log.i(TAG, TAG+", onLoadMore entering...");
		// Example: with 20 items, m_lastPosition becomes 20 before the next page arrives.
		m_lastPosition = m_founstry_info.size();
        m_bIsloadmore = true;
        // Load-more also restarts from the recommended request, so the carousel data is fetched
        // again before the next page.
        GetViewUrl();
	}

	@Override
	public void onRefresh() {
		Log.i(TAG, TAG+", onRefresh entering...");
		// Load-more is enabled again here; handler case 100 turns it off once all pages are
		// loaded.
		mListView.setCanLoadMore(true);
		// 从第一页重新加载
        nIndex = 0;
        
        GetViewUrl();
	}
}
