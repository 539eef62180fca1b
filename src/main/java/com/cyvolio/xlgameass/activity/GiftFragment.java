/*
 * Shows a paged list of game gift packs under a slide show of recommended gifts, with
 * pull-to-refresh, load-more, a fallback to a disk cache when the request fails, and taps that
 * open detail, claim or per-game list screens. Every reload starts at GetViewUrl, which fetches
 * the recommend list and posts message 104; the handler then calls UpdateFoundGiftlist, which
 * requests the next gift page and posts message 100, after which ShowGiftListView rebuilds the
 * rows. Network callbacks only write fields such as nState, the parsed responses, nIndex and
 * m_foungift_info, then post to the handler, so views change only inside handleMessage.
 * ResortOrder puts gifts for packages in the local game list first, getData packs entries two per
 * row for MyAdapter, and ViewHolder tags carry each row's data to the click handlers.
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

public class GiftFragment extends MainAbstractFragment 
        implements CustomListView.OnRefreshListener,
        CustomListView.OnLoadMoreListener, 
        SlideShowView.OnClickPicListener,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener,AssLogInManager.LogInStateListener {
    private static String TAG = "GiftFragment";
    public Context context;

    /**
     * Rows for MyAdapter, rebuilt by getData; each map has an "id" (-1 for the slide-show row,
     * otherwise the index of the row's last entry) and, for gift rows, an "fd" list of one or two
     * entries.
     */
    private List<Map<String,Object>> mData;

    /**
     * True while an appending load is in flight; it makes a successful response append instead of
     * replacing, and keeps already shown pages when the request fails. onCreateView sets it for
     * the first load and message 100 clears it.
     */
    private boolean m_bIsloadmore = false;
    /**
     * Entry count captured by the load-more callbacks before the next page arrives, handed to
     * setSelection after the rebuild.
     */
    private int m_lastPosition = 0;
    private int m_uid;
    /**
     * 0 when the last request succeeded, -1 when it returned no result or an error code;
     * ShowGiftListView reads it to choose between fresh data and the disk cache.
     */
    private int nState = 0;
    /**
     * Number of non-empty gift pages fetched so far; the next request asks for page nIndex+1, and
     * the refresh and login paths reset it to 0.
     */
    private int nIndex = 0;
    /**
     * Total reported by the last successful gift-list response, compared with nIndex to decide
     * whether load-more stays enabled.
     */
    private int m_nTotal = 0;
    /**
     * Raw JSON of the last successful gift page, written to the "giftlist" disk cache only when
     * that page was the first.
     */
    private String jsonContent = "";
    private PopupWindow popupWindow;
    /**
     * All gift entries shown so far across pages; ResortOrder replaces this list object with a
     * reordered one on each rebuild.
     */
    private List<FoundGameGiftInfo> m_foungift_info = 
            new ArrayList<FoundGameGiftInfo>(); 
    private FoundGiftList query_foundgiftlist_resp = new FoundGiftList();
    private FoundRecommendList query_foundrcmdlist_resp = new FoundRecommendList();
    
    private QueryGiftInfoResp qeryGIR = new QueryGiftInfoResp();
    private GetGiftResp getGIP = new GetGiftResp();
    private QueryGiftDetailResponse query_gift_info_resp = new QueryGiftDetailResponse();
    private boolean m_bGetGiftList = false;
    private boolean m_bGetShowView = false;
    
    private View mainView = null;
    private SlideShowView mShowView = null;
    private View mLayoutSlideShow = null;
    private CustomListView mListView = null;
    /**
     * Kept as a field so the adapter's slide-show rows can register this fragment as their
     * picture-click listener from inside MyAdapter.
     */
    private SlideShowView.OnClickPicListener m_ClickPicListener = this;
    
    /**
     * Picture URLs of recommended gifts that have one, in list order; when non-empty, getData adds
     * the slide-show row at the top.
     */
    private List<String> listImgurls = new ArrayList<String>(); 
    private boolean mHasAddListViewHead = false;
    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs the
     * fragment; the request callbacks send codes here so that all view work runs in handleMessage.
     */
    private Handler handler = new Handler() {
      public void handleMessage(Message msg) {
          Log.i(TAG,"msg is "+msg.what+", showview = "+m_bGetShowView
                  +", getgift "+m_bGetGiftList);
        switch (msg.what) {
        // Gift-list request finished, whether it succeeded or failed. Load-more stays on only
        // while m_nTotal exceeds nIndex: a total of 3 with nIndex 2 keeps it on, and after a third
        // non-empty page (nIndex 3) it turns off.
        case 100:
             mListView.onRefreshComplete();
             mListView.onLoadMoreComplete();
             if(m_nTotal <= nIndex){
               Log.i(TAG, "now disable loadmore");
               mListView.setCanLoadMore(false);
             }else{
           mListView.setCanLoadMore(true);  
             }
            ShowGiftListView();
            // Cleared only after the rebuild, because ShowGiftListView reads the flag to choose
            // between appending and the cache fallback and to decide whether to restore the scroll
            // position.
            m_bIsloadmore = false;
            break;
        case 101:
            ShowLoadView(false);
            ShowFailView();
            break;
        // Shows the error text of the claim response, then reloads the current gift page.
        case 102:
            String strmsg = getGIP.getErrmsg();
            SmartToast.cancelLastToast();
            ToastFactory.makeText(context, strmsg, 1, 1).show();
                
            UpdateFoundGiftlist();
            break;
        // Shows the query error text, or a generic "failed to get info" message when it is empty,
        // and hides the loading view.
        case 103:
            String strErr = qeryGIR.getErrmsg();
            if(!strErr.isEmpty())
            {
                SmartToast.cancelLastToast();
                ToastFactory.makeText(context, strErr, 1, 1).show();
            }
            else
            {
                SmartToast.cancelLastToast();
                ToastFactory.makeText(context, "获取信息失败", 1, 1).show();
            }
            ShowLoadView(false);
            break;
        // The recommend-list request has answered, successfully or not; the gift list is fetched
        // next, so both requests always run in this order.
        case 104:
            UpdateFoundGiftlist();
            break;
        default:
          break;
        }
      };
    };
    
  public static GiftFragment newInstance(String title) {
    Log.i(TAG,"newInstance");
    GiftFragment fragment = new GiftFragment();
    return fragment;
  }
  
  /**
   * Returns the first child of the activity's content frame, which is the root of the layout set
   * on that activity.
   */
  private static View getRootView(Activity context)
  {
      return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
  }

  
  /**
   * Registers for login changes so that onLogIn can reload; onDestroy unregisters, and the two
   * calls must stay paired.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      Log.i(TAG,"onCreate2111 :");
    super.onCreate(savedInstanceState);
    AssLogInManager.getInstance().attachListener(this);
    Log.i(TAG,"onCreate end");
  }

  @Override
  public void onDestroy() {
    AssLogInManager.getInstance().detachListener(this);
    super.onDestroy();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
      Log.i(TAG,"onCreateView end111");
    super.onCreate(savedInstanceState);
    mainView = inflater.inflate(R.layout.activity_gift, null);
    mListView = (CustomListView)mainView.findViewById(R.id.firstlist);
    mListView.setOnRefreshListener(this); 
    mListView.setOnLoadListener(this);
    // The base context is used for the adapter's inflater, for toasts and for the disk cache in
    // ShowGiftListView.
    context = getActivity().getBaseContext();
    initView();
    mListView.setDividerHeight(0); 
    // Set so that the first response appends to the empty list and the list is positioned at
    // m_lastPosition, which is 0 at this point.
    m_bIsloadmore = true;
    GetViewUrl();
    Log.i(TAG,"onCreate2 333:");
    return mainView;
  }
  
  /**
   * Sets up the fail view's retry link, an HTML string with a grey "no gift list" part and a blue
   * "retry" part.
   */
  private void initView() {
      
      TextView txtRetryView = (TextView)mainView.findViewById(R.id.btn_goto_hotgame);
      String info = "<font color=\"#8a8a8a\">未获取到礼包列表，</font><font color=\"#308BE8\">请重试</font>";
      txtRetryView.setText(Html.fromHtml(info));
      // Retry shows the loading view, hides the fail view and restarts the full
      // recommend-then-gifts sequence.
      txtRetryView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
            View loadView2 = mainView.findViewById(R.id.loadview);
            View failView = mainView.findViewById(R.id.failview);
            Log.i(TAG, "mainView after getData001111");
            loadView2.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
            GetViewUrl();
        }        
      });
      
  }
  
  private void ShowFailView()
  {
      
  }
 
  /**
   * Starts or pauses the animated loading picture; starting it reloads the movie resource each
   * time.
   */
  private void ShowGiftView(boolean bShow)
  {
      GiftView gif1 = (GiftView)mainView.findViewById(R.id.gif1);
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
  /**
   * Builds the list from the latest responses. When the gift-list request failed (nState -1), it
   * falls back to the first page cached on disk, except on a load-more with pages already shown,
   * which keeps them. Any exception is only printed, which leaves the current views as they are.
   */
  private void ShowGiftListView()
  {
      Log.i(TAG, "ShowGiftListView entering...");
      try {
          ShowGiftView(false);
          // The slide-show pictures come from the recommend list, which GetViewUrl refreshed just
          // before this rebuild.
          List<GiftInfo> list = query_foundrcmdlist_resp.getGifts();
          listImgurls.clear();
          Log.i(TAG,"list.size="+list.size());
          List<String> listUrl = new ArrayList<String>();
          int i;
          // Gifts without a picture are skipped, so slide i is the i-th gift that has a picture;
          // OnClickPic relies on this same count.
          for(i = 0; i < list.size(); i++)
          {
              GiftInfo tmp = list.get(i);
              String url = tmp.getPic();
              if(url != null && !url.isEmpty())
                listUrl.add(tmp.getPic());
          }
          
          String[] imageUrls = new String[listUrl.size()];
          for(i = 0; i < listUrl.size(); i++)
          {
              imageUrls[i] = listUrl.get(i);
          }
          listImgurls = listUrl;
          Log.i(TAG,"imageUrls.size="+imageUrls.length);
          
          boolean bIsEmpty = false;
              // The cache holds the JSON of the last successful first page; its date is compared
              // with the fresh one, and its list is the offline fallback.
              String  jsonLocalContent = (String)Utils.loadDiskObject(context, "giftlist");
           Log.i(TAG, "loadcontent is " + jsonLocalContent);
          
           FoundGiftList fglist;  
           Gson gson = new Gson();
           fglist = gson.fromJson(jsonLocalContent, FoundGiftList.class);
           String lastDate = "";
           if(fglist != null)
           {
               lastDate = fglist.getDate();
           }
           // A fresh first-page or later-page date that differs from the cached date turns on the
           // red-dot marker for "gift".
           if(nState == 0)
           {
             String newDate = query_foundgiftlist_resp.getDate();
             Log.i(TAG, "lastDate is "+lastDate+", newDate is "+newDate);
             if(!newDate.equals(lastDate))
             {
                 Log.i(TAG,"date differenetn show red dot ");
                 FoundRedManager.getInstance().ShowFoundRed(true, "gift");
             }
           }
           
           // Offline fallback, unless a load-more failed below pages already shown: only the cached
           // list is shown, and an empty or missing cache leads to the fail view.
           if(nState == -1 && !(m_bIsloadmore && m_foungift_info.size() > 0))
           {
               // Starts empty so that a missing cache falls through to the fail view below.
               List<FoundGameGiftInfo> tmp = new ArrayList<FoundGameGiftInfo>();
               if(fglist != null)
               {
                   Log.i(TAG, "loadcontent now get game list ");
                   tmp = fglist.getGift_list();
               }
               if(tmp.isEmpty())
               {
                   Log.i(TAG, "loadcontent tmp is empty? why ");
                   bIsEmpty = true;
               }
               else
                   m_foungift_info = tmp;
           }
           else
           {
               // nIndex is 1 only right after the first non-empty page arrived, so only page one
               // reaches the cache; for example, a refresh that loads page one overwrites it, and
               // a load-more of page two does not.
               if(nIndex == 1)
               {
                   Log.i(TAG, "loadcontent now save content:");
                   Utils.saveDiskObject(context, "giftlist", jsonContent);
                   Log.i(TAG, "loadcontent now save content ok is :"+jsonContent);
               }
           }
           
           Log.i(TAG, "loadcontent foungift_info size before remove mygame is  " + m_foungift_info.size());
           // The response is handed the unsorted list; ResortOrder then removes entries from that
           // same list object while building the new order.
           query_foundgiftlist_resp.setGift_list(m_foungift_info);
           ResortOrder();
           Log.i(TAG, "loadcontent foungift_info size is  " + m_foungift_info.size());
          
          // Either the cache fallback had nothing or no entries are left, so the loading view
          // gives way to the fail view and the list is not rebuilt.
          if(bIsEmpty || m_foungift_info.size() == 0)
          {
              Log.i(TAG, "nState -1 network error");
              View loadView2 = mainView.findViewById(R.id.loadview);
              View failView = mainView.findViewById(R.id.failview);
              Log.i(TAG, "mainView after getData001111");
              loadView2.setVisibility(View.GONE);
              failView.setVisibility(View.VISIBLE);
              return;
          }
          
          // Runs at most once, because it sets mHasAddListViewHead; the slide show that appears on
          // screen is the adapter's row with id -1.
          if(imageUrls.length != 0 && !mHasAddListViewHead)
          {
              View LayoutSlideShow = LayoutInflater.from(context).inflate(R.layout.slide_show, null);
              SlideShowView ShowView = (SlideShowView) LayoutSlideShow.findViewById(R.id.slideshowView);
              ShowView.setClickListener(this);
              ShowView.SetImgUrls(imageUrls);
              mHasAddListViewHead = true;
          }
          mData = getData();
          MyAdapter adapter = new MyAdapter(context);

          // A new adapter is set on every rebuild, which resets the scroll position, hence the
          // setSelection on load-more.
          mListView.setAdapter(adapter);
          if(m_bIsloadmore)
              mListView.setSelection(m_lastPosition);
          mListView.setFooterDividersEnabled(false);
          // A tap on a whole row passes the row view, whose tag holds the row's ViewHolder, so
          // OnClickViewGift opens the row's first game.
          mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                OnClickViewGift(arg1);
            }
              
          });
              
          View loadView2 = mainView.findViewById(R.id.loadview);
          loadView2.setVisibility(View.GONE);
          
          mListView.setVisibility(View.VISIBLE);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
  /**
   * Fetches one gift page and posts message 100 when it answers. nState is reset to 0 here, so a
   * recommend-list failure from GetViewUrl does not carry over, and after this call nState
   * describes only the gift-list request.
   */
  public void UpdateFoundGiftlist()
  {
      Log.i(TAG,"onCreate2 :");
      m_bGetGiftList = false;
      m_bGetShowView = false;
      nState = 0;
      Log.i(TAG,"onCreate5 :");

      ReqCommon req = new ReqCommon(false, new Bundle(), new RequestBase.OnRequestResponse(){
          @Override
          public void onResponse(Object result, int errorCode, String description) {
              // No result at all counts as a failure; message 100 still follows, so the cache
              // fallback and the completion of the list animations both run.
              if(result == null){
                  nState = -1;
                  handler.sendEmptyMessage(100);
                  return;
              }
              if (errorCode == 0) {
                  
                  // The raw JSON is kept in jsonContent so that ShowGiftListView can cache it if
                  // this turns out to be the first page.
                  String jsonString = ((Bundle)result).getString("json");
                  Gson gson = new Gson(); 
                  Log.i(TAG,"before UpdateFoundGiftlist"+ " json is  "+jsonString);
                  query_foundgiftlist_resp = gson.fromJson(jsonString, FoundGiftList.class);
                  jsonContent = jsonString;
                  Log.i(TAG, query_foundgiftlist_resp.toString());
                  List<FoundGameGiftInfo> fgInfo = query_foundgiftlist_resp.getGift_list();
                  int nTotal = query_foundgiftlist_resp.getTotal();
                  Log.i(TAG, "now query nTotal is "+nTotal);
                  m_nTotal = nTotal;
                  // A refresh replaces the shown entries, while a load-more keeps them and appends
                  // this page's entries.
                  if(!m_bIsloadmore)
                      m_foungift_info.clear();
                  Log.i(TAG,"list size "+fgInfo.size());
                  // An empty page does not advance nIndex, so the next load-more asks for the same
                  // page again.
                  if(fgInfo.size() > 0)
                  {
                      nIndex = nIndex + 1;
                  }
                  for(int i = 0; i < fgInfo.size(); i++)
                  {
                      FoundGameGiftInfo gd = fgInfo.get(i);
                      m_foungift_info.add(gd);
                      Log.i(TAG, gd.toString());
                  }
                  nState = 0;
              }
              else
              {
                  nState = -1;
              }
              handler.sendEmptyMessage(100);
          }
      });
      // With nothing loaded yet, the request always starts from page 1 regardless of the current
      // nIndex.
      if(m_foungift_info.size() == 0)
      {
          Log.i(TAG,"m_foungift_info size is 0 , reset index 0");
          nIndex = 0;
      }
      // Page numbers start at 1; with nIndex 0 the query ends in "&B=1".
      String strUrl = HttpSetting.URL_FOUND_GIFT()+"&"+"B="+(nIndex+1);
      Log.i(TAG,"now query url is "+strUrl+", nIndex is "+(nIndex+1));
      req.setUrl(strUrl);
      req.request(); 
  }
  
  /**
   * Slide-show tap. The index counts the recommend list's gifts that have a picture, and opens
   * that gift's detail page.
   */
  public void OnClickPic(int index)
  {
      Log.i(TAG,"onclickpic gift index is " + index);
      try {
          List<GiftInfo> list = query_foundrcmdlist_resp.getGifts();
          GiftInfo gd = null;
          int nSlide = 0;
          for(int i = 0; i < list.size() && gd == null; i++)
          {
              String url = list.get(i).getPic();
              if(url != null && !url.isEmpty() && nSlide++ == index)
                  gd = list.get(i);
          }
          if(gd == null)
          {
              Log.d(TAG, "OnClickPic gd is null");
              return;
          }   
          else
          {   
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
              
              getActivity().getIntent();
              Intent intent1 = new Intent(getActivity(),GiftDetailActivity.class);
              intent1.putExtra("giftid",giftid);
              intent1.putExtra("gUrl", iUrl);
              intent1.putExtra("amount", amount);
              intent1.putExtra("content", content);
              intent1.putExtra("title", title);
              intent1.putExtra("begintime", begintime);
              intent1.putExtra("endtime", endtime);
              intent1.putExtra("rule", rule);
              intent1.putExtra("cdkey", cdkey);
              intent1.putExtra("isget", isget);
              intent1.putExtra("isover", isover);
              intent1.putExtra("gamename", gamename);
              String pkg = gd.getPkg();
              Log.i(TAG,"OnClickPic pkgname is " + pkg);
              intent1.putExtra("pkg", gd.getPkg());
              Log.i(TAG,"OnClickPic pkgname is " +gd.getPkg());
              startActivityForResult(intent1, 1);
              Log.i(TAG,"4444intentis +");
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
      
  }
  
  /**
   * Entry point of every reload: shows the loading animation, fetches the recommend list into
   * query_foundrcmdlist_resp and posts message 104 whatever the outcome, so the gift-list request
   * always follows.
   */
  public void GetViewUrl() {
      new Gson(); 
      Log.i(TAG,"GetViewUrl :");
      ShowGiftView(true);
      ReqCommon req = new ReqCommon(false, new Bundle(), new RequestBase.OnRequestResponse(){
          @Override
          public void onResponse(Object result, int errorCode, String description) {
              String jsonString;
              Gson g = new Gson();
              // A missing result, a null JSON string and a non-zero error code all set nState to
              // -1, but a failure leaves the previous recommend list in place.
              if(result == null)
              {
                  Log.i(TAG, "queryfndcmdlist result null");
                  nState = -1;
              }
              else if (errorCode == 0) {
                      jsonString = ((Bundle)result).getString("json");
                      if(jsonString != null)
                      {
                          query_foundrcmdlist_resp = g.fromJson(jsonString, FoundRecommendList.class);
                          Log.i(TAG, "queryfndcmdlist is " + 
                                  query_foundrcmdlist_resp.toString());
                          
                          nState = 0;
                      }
                      else
                      {
                          Log.i(TAG, "queryfndcmdlist jsonString is null");
                          nState = -1;
                      }
                  
              } 
              else {
                  Log.i(TAG, "queryfndcmdlist errorCode is " + errorCode);
                  nState = -1;
              }
              handler.sendEmptyMessage(104);
          }
      });
      String pathUrl = HttpSetting.URL_RECOMEND_GIFT();
      Log.i(TAG,"queryfndcmdlist url is "+pathUrl);
      req.setUrl(pathUrl);
      req.request();
  }
  
  /**
   * Toggles between the loading view and the list; only one of the two is visible after the call.
   */
  private void ShowLoadView(Boolean bShow){
      View listView = mainView.findViewById(R.id.firstlist);
      View loadView2 = mainView.findViewById(R.id.loadview);
      Log.i(TAG, "mainView after getData001111");
      if(bShow)
      {
          loadView2.setVisibility(View.VISIBLE);
          listView.setVisibility(View.GONE);
      }
      else
      {
          loadView2.setVisibility(View.GONE);
          listView.setVisibility(View.VISIBLE);
      }
  }
  
  /**
   * Packs m_foungift_info into rows of at most two entries, starting a new row where the
   * recommended section begins after a local-game section. Example: five entries with title 1 on
   * entry 0 and title 2 on entry 3 give rows [0,1], [2] and [3,4], whose ids are 1, 2 and 4.
   */
  private List<Map<String,Object>> getData(){
      List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
      int i = 0,j = 0;
      int nbegin = 0;
      Map<String, Object> map;
      // The slide-show row comes first and has no "fd" list; MyAdapter recognises it by its id of
      // -1.
      if(listImgurls.size() > 0)
      {
          map = new HashMap<String, Object>();
          map.put("id", -1);
          list.add(map);
      }
      Log.i(TAG,"  size is  "+m_foungift_info.size());
      
      boolean bSecondShow = false,bFirstShow = false;
      List<FoundGameGiftInfo> fdlist = new ArrayList<FoundGameGiftInfo>();
      for(i = nbegin,j = 0; i < m_foungift_info.size() + nbegin; i++)
      {
          FoundGameGiftInfo fd = m_foungift_info.get(i);
          if(fd.nShowTitle == 1)
              bFirstShow = true;
          if(fd.nShowTitle == 2)
              bSecondShow = true;
          // A row is flushed when it already holds two entries, or when both section titles have
          // been seen. bFirstShow is never reset, so the entry carrying title 2 opens a new row,
          // and clearing bSecondShow stops that rule from firing again.
          if(j == 2 || (bSecondShow && bFirstShow))
           {
               j = 0;
               bSecondShow = false;
               map = new HashMap<String, Object>();
               map.put("fd", fdlist);
               // The id stored is the index of the row's last entry, i - 1, because the current
               // entry has not been added yet.
               map.put("id", i - 1);
               list.add(map);
               fdlist = new ArrayList<FoundGameGiftInfo>();
           }
           fdlist.add(fd);
           j++;
      }
      if(!fdlist.isEmpty())
      {
          map = new HashMap<String, Object>();
          map.put("fd", fdlist);
          map.put("id", m_foungift_info.size() + nbegin - 1);
          list.add(map);
      }
      return list;
  }
  
  /**
   * Opens the detail screen for the gift in the tapped slot: giftinfo2 picks the holder's second
   * gift, any other view picks the first. The game name, icon and package always come from the
   * row's first entry.
   */
  public void OnClickShowGiftDetail(View v)
  {
      try {
                  ViewHolder holder = (ViewHolder)v.getTag();
                  if(holder == null)
                  {
                      Log.d(TAG, "OnClickShowGiftDetail holder is null");

                      return;
                  }
                  else
                  {
                      FoundGameGiftInfo fd = holder.fd.get(0);
                      String gamename = fd.GetGamename();
                      String iUrl = fd.GetIurl();
                      GiftInfo gd = holder.gd1;
                      // Both slots share one ViewHolder tag, so the view id is the only thing that
                      // tells which slot was tapped.
                      if(v.getId() == R.id.giftinfo2)
                      {
                          Log.i(TAG,"now the btn is giftinfo2");
                          gd = holder.gd2;
                      }
                      else
                      {
                          Log.i(TAG,"now the btn is giftinfo1");
                      }
                      if(gd == null)
                      {
                          Log.d(TAG, "OnClickShowGiftDetail gd is null");
                          return;
                      }
                      else
                      {
                          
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
      
                          getActivity().getIntent();
                          Intent intent1 = new Intent(getActivity(),GiftDetailActivity.class);
                          intent1.putExtra("giftid",giftid);
                          intent1.putExtra("gUrl", iUrl);
                          intent1.putExtra("amount", amount);
                          intent1.putExtra("content", content);
                          intent1.putExtra("title", title);
                          intent1.putExtra("begintime", begintime);
                          intent1.putExtra("endtime", endtime);
                          intent1.putExtra("rule", rule);
                          intent1.putExtra("cdkey", cdkey);
                          intent1.putExtra("isget", isget);
                          intent1.putExtra("isover", isover);
                          intent1.putExtra("gamename", gamename);
                          intent1.putExtra("pkg", fd.pkg);
                          Log.i(TAG,"OnClickShowGiftDetail pkgname is " + fd.pkg);
                          startActivityForResult(intent1, 1);
                          Log.i(TAG,"4444intentis +");
                      }
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              }
      
  }
  
  /**
   * Claims a gift. A uid of -1 means the user is not logged in, so the register screen opens
   * instead and nothing else happens.
   */
  public void OnClickGetGift(View v)
  {
      m_uid = ConfigUtil.getUid();
      Log.i(TAG, "OnClickGetGift  uid is "+m_uid);
      if(m_uid == -1)
      {
          Intent intent = new Intent(context, RegisterActivity.class);
          startActivityForResult(intent, 1);
          return;
      }
      ViewHolder holder = (ViewHolder)v.getTag();
      if(holder == null)
      {
          Log.d(TAG, "OnClickShowGiftDetail holder is null");

          return;
      }
      else
      {
          FoundGameGiftInfo fd = holder.fd.get(0);
          String gamename = fd.GetGamename();
          String iUrl = fd.GetIurl();
          GiftInfo gd = holder.gd1;
          // getgift_btn2 selects the second slot's gift, and any other button selects the first.
          if(v.getId() == R.id.getgift_btn2)
          {
              Log.i(TAG,"now the btn is giftinfo2");
              gd = holder.gd2;
          }
          else
          {
              Log.i(TAG,"now the btn is giftinfo1");
          }
          if(gd == null)
          {
              Log.d(TAG, "OnClickShowGiftDetail gd is null");
              return;
          }
          else
          {
              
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
             
              getActivity().getIntent();
              Intent intent1 = new Intent(getActivity(),GetGiftActivity.class);
              intent1.putExtra("giftid",giftid);
              intent1.putExtra("gUrl", iUrl);
              intent1.putExtra("amount", amount);
              intent1.putExtra("content", content);
              intent1.putExtra("title", title);
              intent1.putExtra("begintime", begintime);
              intent1.putExtra("endtime", endtime);
              intent1.putExtra("rule", rule);
              intent1.putExtra("cdkey", cdkey);
              intent1.putExtra("isget", isget);
              intent1.putExtra("isover", isover);
              intent1.putExtra("gamename", gamename);
              // Marks this launch as coming from the list, as opposed to the other paths that open
              // GetGiftActivity.
              intent1.putExtra("notdl","true");
              intent1.putExtra("pkg", fd.pkg);
              startActivityForResult(intent1, 1);
              Log.i(TAG,"OnClickGetGift  pkgname is " + fd.pkg);
          }
      }
  }
  
  /**
   * Only logs; results from the detail, claim, register and list screens do not change this
   * fragment.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
      Log.i(TAG, "ok resultCode is " + resultCode);
  }
  /**
   * Rebuilds the rows and the adapter from the current entries without re-sorting, reloading or
   * changing the visibility of the loading and fail views.
   */
  private void RefreshGiftView()
  {
      mListView = (CustomListView)mainView.findViewById(R.id.firstlist);
      mData = getData();
      MyAdapter adapter = new MyAdapter(context);
      
      mListView.setAdapter(adapter);
      mListView.setFooterDividersEnabled(false);
  }
  
  /**
   * Opens the per-game gift list for the tapped slot; giftinfo2 selects the row's second entry,
   * while the first-slot view and the whole row select the first.
   */
  public void OnClickViewGift(View v)
  {
      ViewHolder holder = (ViewHolder)v.getTag();
      if(holder == null)
      {
          Log.i(TAG, "OnClickViewGift holder is null why");
      }
      else
      {
          try{
            FoundGameGiftInfo fd = holder.fd.get(0);
            if(v.getId() == R.id.giftinfo2)
            {
                Log.i(TAG,"now the btn is giftinfo2");
                fd = holder.fd.get(1);
            }
            else
            {
                Log.i(TAG,"now the btn is giftinfo1");
            }
            Intent intent = new Intent(getActivity(),GiftListActivity.class);
            Log.i(TAG, "OnClickViewGift intentis +"+(intent == null));
            new Bundle();
            intent.putExtra("title", fd.GetGamename());
            intent.putExtra("img", R.drawable.ic_new_spots);
            intent.putExtra("pkg", fd.pkg);
            Log.i(TAG,"OnClickViewGift pkgname +" + fd.pkg);
            intent.putExtra("icon", fd.GetIurl());
            startActivityForResult(intent,1);
          }catch(Exception ex)
          {
             ex.printStackTrace();
          }
          Log.i(TAG, "OnClickViewGift now open GiftListActivity end");
      }
  }
  
  /**
   * On a successful claim, decrements the amount of the first entry whose package matches and
   * redraws the list; a failure or no match changes nothing.
   */
  public void OnGetGiftResult(boolean bSuccess,String giftid,String apkname)
  {  
      try {
      Log.i(TAG, "ok bSuccess is " + bSuccess+",giftid is "+giftid+", apkname is "+apkname);
      if(!bSuccess)
          return;
      for(int i = 0;i < m_foungift_info.size();i++)
      {
          FoundGameGiftInfo fg = m_foungift_info.get(i);
          if(fg.pkg.equals(apkname))
          {
              Log.i(TAG, "the right apkname  is " + apkname);
              fg.amount--;
              m_foungift_info.set(i, fg);
              RefreshGiftView();
              return;
          }
      }
      
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
  
    @Override
    public void onLeavePage()
    {
        
    }

    @Override
    public void onIntoPage()
    {
        
    }
    /**
     * Per-row view cache, also used as the tag of the row and of both slot views so that the click
     * handlers can read the row's entries.
     */
    public final class ViewHolder{
        /**
         * The row id from mData; -1 marks a slide-show row, which getView never reuses for a gift
         * row.
         */
        public int id;
        public TextView giftnum1;
        public TextView giftnum2;
        public TextView gift1title;
        public TextView gift2title;
        public TextView headtext;
        public ImageView gift_pic1;
        public ImageView gift_pic2;
        public ImageView gift_picbkg1;
        public ImageView gift_picbkg2;
        public View gift1View;
        public View gift2View;
        public View headtitle;
        /**
         * gd2 is set by getView to the first GiftInfo of the row's second entry; both slot click
         * handlers fall back to a logged return when the chosen gift is null.
         */
        public GiftInfo gd1,gd2;
        public List<FoundGameGiftInfo> fd;
    }
    
    /**
     * Row adapter over mData; getItem and getItemId carry no data, and the click handlers read the
     * view tags instead.
     */
    public class MyAdapter extends BaseAdapter {  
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

          
            
           /**
            * Builds either the slide-show row (id -1) or a two-slot gift row. Any exception is
            * printed and whatever view was built or passed in is returned.
            */
           public View getView(int position, View convertView, ViewGroup parent) {
            try {
                   ViewHolder holder = null; 
                   int nIndex = (Integer)mData.get(position).get("id");
                   // The slide-show row is inflated fresh on every call and loads the current
                   // listImgurls, so its pictures follow the latest recommend list.
                   if(nIndex == -1)
                   {
                       holder = new ViewHolder();
                       Log.i(TAG,"getView  nIndex  is -1, add gameitem ");
                       holder.id = nIndex;
                       convertView = mInflater.inflate(R.layout.slide_show, null);
                       SlideShowView ShowView = (SlideShowView) convertView.findViewById(R.id.slideshowView);
                       ShowView.setClickListener(m_ClickPicListener);
                       String[] imageUrls = new String[listImgurls.size()];
                       for(int i = 0; i < listImgurls.size(); i++)
                       {
                           imageUrls[i] = listImgurls.get(i);
                       }
                       ShowView.SetImgUrls(imageUrls);
                       Log.i(TAG,"getView  add gameitem end");
                       convertView.setTag(holder);
                   }
                   else
                   {
                   // The tag tells whether a recycled view can be reused: a gift row's holder is
                   // kept, while a slide-show row's holder has id -1 and leads to a fresh gift-row
                   // inflate.
                   if (convertView!=null)holder= (ViewHolder) convertView.getTag();

                   // Recycled slide-show rows are replaced by a fresh gift row
                   if (convertView==null||(holder!=null&&holder.id == -1)) {
                       
                       holder=new ViewHolder(); 
                       convertView = mInflater.inflate(R.layout.list_nxgiftitem, null);
                       holder.fd = (List<FoundGameGiftInfo>)mData.get(position).get("fd");
                       holder.id = (Integer)mData.get(position).get("id");
                       holder.giftnum1 = (TextView)convertView.findViewById(R.id.giftnum1);
                       holder.giftnum2 = (TextView)convertView.findViewById(R.id.giftnum2);
                       holder.gift1title = (TextView)convertView.findViewById(R.id.gifttitle1);
                       holder.gift2title = (TextView)convertView.findViewById(R.id.gifttitle2);
                       holder.gift1View = (View)convertView.findViewById(R.id.giftinfo1);
                       holder.gift2View = (View)convertView.findViewById(R.id.giftinfo2);
                       holder.headtitle = (View)convertView.findViewById(R.id.headtitle);
                       holder.headtext = (TextView)convertView.findViewById(R.id.titletxt);
                       // The picture backgrounds are set to 60% opacity once, when the row is
                       // inflated; recycled rows keep that setting.
                       ImageView mView = (ImageView)convertView.findViewById(R.id.gift_picbkg1);
                       mView.setAlpha(0.6f);
                       ImageView mView1 = (ImageView)convertView.findViewById(R.id.gift_picbkg2);
                       mView1.setAlpha(0.6f);
                       holder.gift_pic1 = (ImageView)convertView.findViewById(R.id.gift_pic1);
                       holder.gift_pic2 = (ImageView)convertView.findViewById(R.id.gift_pic2);
                       
                       holder.gift1View.setOnClickListener(new View.OnClickListener(){
                           @Override
                           public void onClick(View v) {
                               OnClickViewGift(v);
                           }
                       });
                       holder.gift2View.setOnClickListener(new View.OnClickListener(){
                           @Override
                           public void onClick(View v) {
                               OnClickViewGift(v);
                           }
                       });
                       // Both slot views share the row's holder, which is what lets the click
                       // handlers find the row's entries.
                       holder.gift1View.setTag(holder);   
                       holder.gift2View.setTag(holder);
                       convertView.setTag(holder);
                   }else
                   {
                      
                       // When a row is reused, only its data and tags are refreshed; the child
                       // views and click listeners come from the first inflate.
                       holder = (ViewHolder)convertView.getTag();
                       holder.fd = (List<FoundGameGiftInfo>)mData.get(position).get("fd");
                       holder.id = (Integer)mData.get(position).get("id");
                       holder.gift1View.setTag(holder);
                       holder.gift2View.setTag(holder);
                       convertView.setTag(holder);
                   }
                   Log.i(TAG,"fd is null is "+ (holder.fd == null));
                   int nSize = holder.fd.size();
                   Log.i(TAG,"fdsize is "+nSize);
                   if(nSize >= 1)
                   {
                       // The second slot starts hidden and is shown only when the row has two
                       // entries, so a single-entry row never shows stale data from a recycled
                       // view.
                       holder.gift2View.setVisibility(View.INVISIBLE);
                       FoundGameGiftInfo fdg = holder.fd.get(0);
                       // Title 1 shows the "my gifts" header and title 2 the "recommended mobile
                       // game gifts" header; both flags come from ResortOrder.
                       if(fdg.nShowTitle == 1)
                       {
                           holder.headtitle.setVisibility(View.VISIBLE);
                           holder.headtext.setText("我的礼包");
                       }
                       else if(fdg.nShowTitle == 2)
                       {
                           holder.headtitle.setVisibility(View.VISIBLE);
                           holder.headtext.setText("推荐手游礼包");
                       }
                       else
                       {
                           holder.headtitle.setVisibility(View.GONE);
                       }
                       String iconurl = fdg.pic;
                       AssApplication.getInstance().display(iconurl, holder.gift_pic1,R.drawable.ic_new_gamegift);
                       holder.gift1title.setText(fdg.GetGamename());
                       // The remaining-count label wraps GetTotalnum in fixed text, for example a
                       // count of 5 is shown with the "remaining 5" wording.
                       holder.giftnum1.setText("剩余"+fdg.GetTotalnum()+"个");
                       if(nSize == 2)
                       {
                           holder.gift2View.setVisibility(View.VISIBLE);
                           FoundGameGiftInfo fdg2 = holder.fd.get(1);
                           String iconurl2 = fdg2.pic;
                           AssApplication.getInstance().display(iconurl2, holder.gift_pic2,R.drawable.ic_new_gamegift);
                           holder.gift2title.setText(fdg2.GetGamename());
                           List<GiftInfo> listGiftInfo2 = fdg2.GetListGiftInfo();
                           // Only the first gift of the second entry is kept for the second slot's
                           // buttons.
                           holder.gd2 = listGiftInfo2.get(0);
                           holder.giftnum2.setText("剩余"+fdg2.GetTotalnum()+"个");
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
   * Shows strStrShow in a plain alert; the OK button has no action of its own and only closes the
   * dialog.
   */
  public void showInfo(String strShow)
  {
      new AlertDialog.Builder(getActivity()).setTitle("gamelistview").setMessage(strShow).setPositiveButton("确定", new DialogInterface.OnClickListener(){
             
          public void onClick(DialogInterface dialog, int which) {
          }
          
          }).show();  
      
  }
  
  
  /**
   * Puts gifts for packages that are keys of the local game list first, keeping their order, with
   * title 1 on the first of them, followed by the rest in order with title 2 on the first of
   * those. Example: [A local, B, C local, D] becomes [A(1), C, B(2), D].
   */
  private void ResortOrder()
  {
      Map<String, GameDetail> mapGameInfo = LocalGameList.GetLoadGameList();
      List<FoundGameGiftInfo> giftlist = m_foungift_info;
      Iterator<FoundGameGiftInfo> it1 = giftlist.iterator();  
      List<FoundGameGiftInfo> newList = new ArrayList<FoundGameGiftInfo>();  
      int i = 0;
      while (it1.hasNext()) {  
          FoundGameGiftInfo giftinfo = it1.next();  
          if(mapGameInfo.get(giftinfo.pkg) != null)
          {  
              if(i == 0)
              {
                  giftinfo.nShowTitle = 1;
              }
              newList.add(giftinfo);
              // Matching entries are removed from the old list in place, so the second pass walks
              // only the entries that did not match.
              it1.remove(); 
              i++;
          }
      } 
      i = 0;
      it1 = giftlist.iterator();  
      while (it1.hasNext()) {  
          FoundGameGiftInfo giftinfo = it1.next();  
          if(i == 0)
          {
              giftinfo.nShowTitle = 2;
          }
          newList.add(giftinfo);  
          i++;
      }   
      // The field now points to the new list; the removals above have already shrunk the old list
      // object.
      m_foungift_info = newList;
  }
  
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
  }

    /**
     * A login reloads from page 1, and so does onRefresh.
     */
    @Override
    public void onLogIn()
    {
        mListView.setCanLoadMore(true);
        nIndex = 0;
        GetViewUrl();
    }

    @Override
    public void onLogOut()
    {
        
    }

     /**
      * Appends the next page: records the current entry count for repositioning and marks the load
      * as appending before restarting the sequence. onFooterRefresh does the same.
      */
     @Override
     public void onLoadMore()
     {
         Log.i(TAG, TAG + ", onLoadMore entering...");
         m_lastPosition = m_foungift_info.size();
         m_bIsloadmore = true;
         GetViewUrl();
     }

     /**
      * Re-enables load-more and resets nIndex so that page 1 is fetched; m_bIsloadmore is false by
      * now, so the response replaces the entries. onHeaderRefresh does the same.
      */
     @Override
     public void onRefresh()
     {
         Log.i(TAG, TAG + ", onRefresh entering...");
         mListView.setCanLoadMore(true);
         nIndex = 0;
         GetViewUrl();
     }

    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        Log.i(TAG, TAG + ", onFooterRefresh entering...");
        m_lastPosition = m_foungift_info.size();
        m_bIsloadmore = true;
        GetViewUrl();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        Log.i(TAG, TAG + ", onHeaderRefresh entering...");
        mListView.setCanLoadMore(true);
        nIndex = 0;
        GetViewUrl();
    }
}
