/*
 * Drives the main page: a pull-to-refresh list of the user's games, a strip of up to four
 * recommended games, and an acceleration panel that frees memory and then starts a VPN connection.
 * Loading runs in stages: UpdateGamelist2 requests the local game list with the fragment's
 * handler, code 100 fetches recommended games over HTTP, and code 102 merges the scanned list with
 * the order saved in the database, rebuilds the row data and sets a fresh adapter. The game list,
 * the package map and the icon map are shared fields that the adapter reads, so they must be
 * rebuilt before each new adapter is set. Acceleration results come back through OnAccStatus and
 * the VPN listener, which restyle the list buttons, schedule first-launch mask overlays through a
 * timer, and may launch a waiting game once connected.
 */
package com.cyvolio.xlgameass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.main.MainAbstractFragment;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.app.UpdateChecker;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.DaoSession;
import com.cyvolio.xlgameass.core.db.green.MyGame;
import com.cyvolio.xlgameass.core.db.green.MyGameDao;
import com.cyvolio.xlgameass.core.download.CoreDownloadHelp;
import com.cyvolio.xlgameass.core.download.DlDisplayUtil;
import com.cyvolio.xlgameass.core.download.DownloadManager;
import com.cyvolio.xlgameass.core.download.LoadTask;
import com.cyvolio.xlgameass.core.download.common.UrlParam;
import com.cyvolio.xlgameass.ctrl.MainPageListView;
import com.cyvolio.xlgameass.ctrl.PanelLayout;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.logic.CoinTask;
import com.cyvolio.xlgameass.logic.GamePing;
import com.cyvolio.xlgameass.logic.GameStarter;
import com.cyvolio.xlgameass.logic.GoldCoinCollector;
import com.cyvolio.xlgameass.logic.accvalue.AccBlink;
import com.cyvolio.xlgameass.logic.accvalue.AccValueMonitor;
import com.cyvolio.xlgameass.model.AppGameInfo;
import com.cyvolio.xlgameass.model.FoundRecmdGameList;
import com.cyvolio.xlgameass.model.GameDetail;
import com.cyvolio.xlgameass.model.LocalGameList;
import com.cyvolio.xlgameass.model.RecmdGInfo;
import com.cyvolio.xlgameass.request.ReqCommon;
import com.cyvolio.xlgameass.request.ReqGetGoldCoin;
import com.cyvolio.xlgameass.request.ReqQueryCoin;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.DimensionUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.MemUtil;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.utils.UmengHelpUtils;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.vpn.GameDelayListener;
import com.cyvolio.xlgameass.vpn.ReadyVpnStateListener;
import com.cyvolio.xlgameass.vpn.VpnService;
import com.cyvolio.xlgameass.widget.PullToRefreshView;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Listens for pull refresh, ping results and acceleration panel status, and exposes the live
 * instance through a static getter.
 */
public class MainpageFragment  extends MainAbstractFragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,	GamePing.OnPingFinishListener,
		PanelLayout.OnAccStatusListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction.
	 */
	private static MainpageFragment mInstance = null;

	public static MainpageFragment getInstance() {
		return mInstance;
	}

	private MainPageListView pullToRefreshView = null;
	private static String TAG = "MainpageFrament";

	public Context context = null;
	private PanelLayout mAccPanel;
	private LayoutInflater mInflater;
	private TextView gotoGameListView;
	
	/**
	 * True while the panel reports status 3; the adapter uses it to choose the filled or outline
	 * style for every game button.
	 */
	private boolean m_bAcc = false;//check acc state
	/**
	 * Load state from 0 to 3 as recorded by ShowLoadView; ShowListItemView reads it to decide
	 * which parts of the empty row to show.
	 */
	private int m_nState = 0;
	private int m_nWidth=0; //display width
	private Button m_StartBtn = null;
	/**
	 * When false, getData stops after the third game row; OnClickMoreGame sets it back to true.
	 */
	private  boolean ShowAllList = true;
	/**
	 * True when the list shows only the add-game row; getView then uses the empty layout, and
	 * RefreshMyGamelist ignores rebuilds caused by status changes.
	 */
	private boolean ShowEmpty = false;
	/**
	 * Recommended games from the last HTTP query; ShowAddGame shows at most the first four.
	 */
	public List<RecmdGInfo> m_showgame_list = new ArrayList<RecmdGInfo>();
	private FoundRecmdGameList query_showgamelist_resp = new FoundRecmdGameList();
	private String jsonGameShowContent = null;
	private Map<String, AppGameInfo> m_ChangeAppInfos = new HashMap<String, AppGameInfo>();
	/**
	 * Package name to game, kept in step with listGameInfo: UpdateMyAddGameList adds to or removes
	 * from both together.
	 */
	private Map<String, GameDetail> mapGameInfo=null;
	/**
	 * Local icons of games added by hand, keyed by package; getView uses these first because such
	 * games have an empty icon URL.
	 */
	private Map<String, Drawable> mapGameIcon = new HashMap<String, Drawable>();
	/**
	 * Games in display order; saveDB persists this order, and StartGame moves a launched game to
	 * the front.
	 */
	private List<GameDetail> listGameInfo = null;
	private View mainView  = null;
	/**
	 * Cleared during a pull refresh so the full-screen loading animation is not drawn over the
	 * pull header.
	 */
	private boolean bShowGift = true;
	/**
	 * Adapter rows; each map has an id key: 1 and up for games, -1 for the add-game row and -2 for
	 * the recommended strip.
	 */
	private List<Map<String, Object>> mData;
	private MyAdapter myAdapter;
	private GameDelayListener mGameDelayListener;
	private float mLastDeltaY;
	private float mStartY = 0.0F;
	private float mLastY = 0.0F;

	@SuppressLint("ValidFragment")
	public static MainpageFragment newInstance(String title) {
		Log.i(TAG, "newInstance");
		MainpageFragment fragment = new MainpageFragment();
		return fragment;
	}

	/**
	 * UpdateGamelist2 only starts an asynchronous request, so restoring bShowGift right after it
	 * affects later loads, not this one.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		Log.i(TAG, "onHeaderRefresh1 :");
		bShowGift = false;
		UpdateGamelist2();
		bShowGift = true;
		Log.i(TAG, "onHeaderRefresh2 :");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mInstance = this;
		AssApplication.getInstance().addActivity(getActivity());
		// Registers for ping results and records the screen width in pixels, which getView uses to
		// cap the title width.
		GamePing.setOnPingFinishListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_nWidth = dm.widthPixels;
		context = getActivity().getBaseContext();
	}

	/**
	 * Plays the loading animation when bShow is true and pauses it otherwise; mainView must
	 * already be inflated.
	 */
	private void ShowGiftView(boolean bShow){
        GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
        if (bShow){
        	gif1.setMovieResource(R.drawable.main_loading);
			gif1.setPaused(false);
		}
        else{
    		gif1.setPaused(true);
        }
    	
	}
	

	/**
	 * Resets the load state to 0 and asks LocalGameList for the installed games, passing the
	 * handler that handles codes 100 and 102. Load-more stays disabled because onFooterRefresh
	 * does nothing.
	 */
	public void UpdateGamelist2() {
		Log.i(TAG, "onCreate2 :");
		m_nState = 0;
		LocalGameList.reqLocalGameList(getActivity(), handler);
		if (bShowGift) {
			ShowLoadView(mainView,0);
			ShowGiftView(true);
		}
		if (pullToRefreshView!=null)
			pullToRefreshView.setEnablePullLoadMoreDataStatus(false);
	}



	/**
	 * Created with the fragment object, so it runs on that thread's looper. Code 100 fetches
	 * recommended games before display; code 102 ends the pull header and shows the list. arg1
	 * carries the load state through both steps.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg is " + msg.what);   
			switch (msg.what) {
			case 100:
				QueryGameShow(msg.arg1);
				break;
			case 102:
				if (pullToRefreshView!=null)
					 pullToRefreshView.onHeaderRefreshComplete();
				if (mainView == null) {
					Log.i(TAG, "mainView is nil why");
					return;
				}
				// State 0 takes the freshly scanned list and map from LocalGameList; for -1,
				// ReSortListMapInfo reloads the list from the database instead.
				if (msg.arg1 == 0) {
					mapGameInfo = LocalGameList.GetLoadGameList();
					listGameInfo = LocalGameList.GetLoadGameList2();
				}
				ShowGamelistView(msg.arg1);
				break;
			}
		}
	};

	/**
	 * Every branch ends in a 102 message with the same nState, so the list is shown whether the
	 * recommended query is skipped, returns nothing or fails to parse. Inside do-while(false),
	 * continue works as an early exit because the loop condition is false.
	 */
	private void QueryGameShow(final int nState) {
		do {
			// Cleared first so a skipped or failed query leaves the recommended strip empty rather
			// than stale.
			m_showgame_list.clear();
			if (!ConfigUtil.bShowCommon) {
				handler.obtainMessage(102, nState, 0).sendToTarget();
				continue;
			}
			ReqCommon req = new ReqCommon(false, new Bundle(),
					new RequestBase.OnRequestResponse() {
						@Override
						public void onResponse(Object result, int errorCode,
								String description) {

							if (result == null) {
								handler.obtainMessage(102, nState, 0).sendToTarget();
							} else {
								// A non-zero error code keeps the cleared list but still sends 102
								// below; parse exceptions are printed and handled the same way.
								if (errorCode == 0) {
									try {
										Bundle bd = (Bundle) result;
										String jsonString = bd
												.getString("json");
										Gson gson = new Gson();
										Log.i(TAG,
												"before UpdateFoundGiftlist json is  "
														+ jsonString);
										query_showgamelist_resp = gson
												.fromJson(jsonString,
														FoundRecmdGameList.class);
										jsonGameShowContent = jsonString;
										Log.i(TAG,
												query_showgamelist_resp
														.toString());
										m_showgame_list = query_showgamelist_resp
												.getGamelist();
										Log.i(TAG,
												"now insert 2 item!!!");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								handler.obtainMessage(102, nState, 0).sendToTarget();
							}
						}
					});

			String strUrl = HttpSetting.URL_RECOMEND_GAME();
			Log.i(TAG, "now query url is " + strUrl);
			req.setUrl(strUrl);
			req.request();
		} while (false);
	}

	/**
	 * Reads the RecmdGInfo that ShowAddGame stored in the tapped slot's tag, opens the detail
	 * screen with request code 1, and reports the viewed recommendation to StateController. Any
	 * exception is printed and the tap is dropped.
	 */
	public void OnClickViewGame(View v) {
		ViewHolder2 holder = (ViewHolder2) v.getTag();
		if (holder == null) {
			Log.i(TAG, "OnClickViewGift holder is null why");
		}
		RecmdGInfo gInfo = null;
		try {
			 gInfo = holder.gInfo;
			Intent intent = new Intent(getActivity(), GameInfoActivity.class);
			Log.i(TAG, "viewgame pkg is " + gInfo.pkg);
			intent.putExtra("com.cyvolio.xlgameass.model.RecmdGInfo", gInfo);
			intent.putExtra("pkg", gInfo.pkg);
			startActivityForResult(intent, 1);
			StateController.getInstance().recommendedGame(gInfo.pkg,
					gInfo.name, gInfo.vcode,0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.i(TAG, "OnClickViewGift now open GiftListActivity end");
	}

	/**
	 * Formats a byte count given as a decimal string in 1024-based units: 1536 gives 1.5K and
	 * 2621440 gives 2.5M. %5.1f pads gigabyte values to five characters. A non-numeric string, or
	 * a value above Integer.MAX_VALUE, yields an empty string.
	 */
	private String ChangeSize(String size) {
		String s = null;
		try {
			int nSize = Integer.parseInt(size);
			double dwSize = nSize;
			if (dwSize / (1024.0 * 1024 * 1024) >= 1) { // GB
				s = String.format("%5.1f", dwSize / (1024.0 * 1024 * 1024))
						+ "G";
			} else if (dwSize / (1024.0 * 1024) >= 1.0) {
				s = String.format("%3.1f", dwSize / (1024.0 * 1024)) + "M";
			} else {
				s = String.format("%3.1f", dwSize / 1024.0) + "K";
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = "";
		}
		return s;

	}

	/**
	 * Fills up to four fixed slots in list order; slots past the list size keep their layout
	 * visibility. The header title becomes visible only when at least one game exists. Each slot's
	 * tag holds a ViewHolder2 so OnClickViewGame knows which game was tapped.
	 */
	private void ShowAddGame(View mView) {
		int[] rid = new int[] { R.id.gameicon1, R.id.gameicon2, R.id.gameicon3,
				R.id.gameicon4 };
		int[] rid2 = new int[] { R.id.gameshow1, R.id.gameshow2, R.id.gameshow3,
				R.id.gameshow4 };
		int[] rid3 = new int[] { R.id.gametxt1, R.id.gametxt2, R.id.gametxt3,
				R.id.gametxt4 };

		int nCount = 4;
		if (m_showgame_list.size() < 4)
			nCount = m_showgame_list.size();
		
		if (nCount>0){
			mView.findViewById(R.id.headtitle).setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < nCount; i++) {
			RecmdGInfo gInfo = m_showgame_list.get(i);
			LinearLayout li = (LinearLayout) mView.findViewById(rid2[i]);
			ViewHolder2 vhHolder2 = new ViewHolder2();
			vhHolder2.gInfo = gInfo;
			li.setTag(vhHolder2);
			li.setVisibility(View.VISIBLE);
			li.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClickViewGame(v);
				}
			});

			AssApplication.INSTANCE.display(gInfo.iurl,
					(ImageView) mView.findViewById(rid[i]),
					R.drawable.ic_new_spots);
			TextView tvTextView = (TextView) mView.findViewById(rid3[i]);
			tvTextView.setText(gInfo.name);
		}
	}

	/**
	 * Returns false when there is no active network; otherwise reports whether the active network
	 * is available.
	 */
	public boolean isConn(Context context) {
		 boolean bisConnFlag = false;
		 ConnectivityManager conManager = (ConnectivityManager)
		 context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo network = conManager.getActiveNetworkInfo();
		 if (network != null) {
		 bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		 }
		return bisConnFlag;
	}


	// 打开设置网络界面

	public void setNetworkMethod(Context context) {

		// Above API level 10 the general settings screen opens; at level 10 and below, the
		// wireless settings screen opens.
		if(Build.VERSION.SDK_INT>10){
			startActivity(new Intent(Settings.ACTION_SETTINGS));
	}else{
	startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
	
	}

	/**
	 * Merges the scanned list with the saved order. For nState -1, the database copy becomes the
	 * list as it is, minus duplicate packages, and is pushed back to LocalGameList. Otherwise the
	 * saved order is kept: uninstalled games are dropped, renamed games are updated, and newly
	 * found games are inserted at their scanned position. The database is rewritten only on
	 * change.
	 */
	private void ReSortListMapInfo(int nState) {
		try {
			if (nState == -1) {// 刷新列表
				listGameInfo = loadDB();
				Log.i(TAG, "ReSortListMapInfo listGameInfo size is " + listGameInfo.size());
				Iterator<GameDetail> it = listGameInfo.iterator();
				mapGameInfo = new TreeMap<String, GameDetail>();
				while (it.hasNext()) {
					GameDetail gdDetail = it.next();
					// The TreeMap keyed by package keeps the first occurrence, and the iterator
					// removes later duplicates from the list.
					if (mapGameInfo.get(gdDetail.getPkg()) != null) {
						it.remove();
						continue;
					}
					if (gdDetail.getPkg().length()!=0)
					Log.i(TAG, "local gamelist now gamename is  "
							+ gdDetail.getName() + ", pkgname is "
							+ gdDetail.getPkg());
					mapGameInfo.put(gdDetail.getPkg(), gdDetail);
				}
				LocalGameList.SetGameList(listGameInfo, mapGameInfo);
			} else {
				List<GameDetail> listTmpDetails = loadDB();
				Map<String, GameDetail> mapTmpMap = new TreeMap<String, GameDetail>();
				// ①先将新的列表则去除重复的
				Iterator<GameDetail> it = listTmpDetails.iterator();
				while (it.hasNext()) {
					GameDetail gdDetail = it.next();
					if (mapTmpMap.get(gdDetail.getPkg()) != null) {
						it.remove();
						continue;
					}
					mapTmpMap.put(gdDetail.getPkg(), gdDetail);
				}

				// ② 修改名字,去除已经被卸载的
				boolean bChange = false; // 名字是否修改了
				Iterator<GameDetail> it1 = listTmpDetails.iterator();
				List<GameDetail> listTmp = new ArrayList<GameDetail>();
				while (it1.hasNext()) {
					GameDetail gdDetail = it1.next();
					// mapGameInfo here is the freshly scanned map, so a stored game missing from
					// it counts as uninstalled and marks the list as changed.
					if (mapGameInfo.get(gdDetail.getPkg()) == null) {
						bChange = true;
						it1.remove();
						continue;
					}
					String newName = mapGameInfo.get(gdDetail.getPkg())
							.getName();
					if (!newName.equals(gdDetail.getName())) {
						bChange = true;
						gdDetail.setName(newName);
					}
					// listTmp gets the scanned object, so all its fields come from the scan;
					// listTmpDetails keeps the stored object, now renamed.
					gdDetail=mapGameInfo.get(gdDetail.getPkg());
					listTmp.add(gdDetail);
				}
				
				//③ 添加新安装的游戏
				int i = 0;
				// i is the game's position in the scanned list. Example: saved [A, B] and scanned
				// [C, A, B] put C at index 0, giving [C, A, B]. Saved [A] and scanned [A, B, C]
				// use index 1, then 2, giving [A, B, C]. The index is capped at the current size
				// so add never goes past the end.
				Iterator<GameDetail> it2 = listGameInfo.iterator();
				while (it2.hasNext()) {
					GameDetail gdDetail = it2.next();
					if(mapTmpMap.get(gdDetail.getPkg())==null){
						bChange=true;
						int nSize = listTmpDetails.size();
						int nIndex = i;
						if (i>nSize)
							nIndex=nSize;
						// Steps two and three keep listTmp and listTmpDetails the same length, so
						// inserting at the same index keeps them aligned.
						listTmpDetails.add(nIndex, gdDetail);
						listTmp.add(nIndex, gdDetail);
					}
					i++;
				}
				
				// ④ 保存数据库
				 listGameInfo = listTmp;
				// The table is rewritten only when a game was dropped, renamed or added; a merge
				// with no change leaves the stored rows alone.
				if (bChange){
					saveDB(listGameInfo);
				}
			}
			// Runs in both branches so games added or removed by hand are applied on top of the
			// merged list.
			UpdateMyAddGameList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the offline tip when there is no network, merges the lists, rebuilds the rows and sets
	 * a new adapter. mData is empty only when listGameInfo is empty, because a non-empty list
	 * always gets the add-game and recommended rows. In that case the list switches to the single
	 * add-game row and the panel's degree display is disabled.
	 */
	private void ShowGamelistView(int nState) {
		try {

			ListView listView = (ListView) mainView.findViewById(R.id.firstlist);
			boolean isConn = isConn(getActivity().getBaseContext());
			Log.i(TAG, "mainView before getData isConn is " + isConn);
			final View tipsView = mainView.findViewById(R.id.buttonTips);
			if (!isConn) {
				tipsView.setVisibility(View.VISIBLE);
				// Tapping the tip hides it and opens the system settings screen.
				tipsView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tipsView.setVisibility(View.GONE);
						setNetworkMethod(getActivity().getBaseContext());
					}
				});
			} else {
				tipsView.setVisibility(View.GONE);
			}
			
			ReSortListMapInfo(nState);
			mAccPanel.setEnableDegree(true);
			ShowGiftView(false);
			Log.i(TAG, "mainView after m_nState is " + m_nState );

			onDataChanged(false);
			ShowEmpty = false;
			Log.i(TAG, "mainView after getData");
			if (mData.isEmpty() || mData.size() == 0) {
				Log.i(TAG, "mainView  data is empty nState is " + nState);
				// -1 means a pull refresh, which leads to state 3 and the reload link in the empty
				// row; any other load leads to state 2.
				if (nState == -1) { // 刷新中
					ShowLoadView(mainView, 3);
				} else
					ShowLoadView(mainView, 2);
				mAccPanel.setEnableDegree(false);
				ShowEmpty = true;
				onDataChanged(true);
				myAdapter = new MyAdapter(getActivity());
				listView.setAdapter(myAdapter);
				listView.setDividerHeight(0);
				listView.setSelector(R.color.transparent);
				Log.i(TAG, "mainView after getData  data is empty 3333");
			} else {
				listView.setDividerHeight(1);
				listView.setSelector(R.color.list_select);

				ShowLoadView(mainView, 1);
				Log.i(TAG, "mainView after getData");
				myAdapter = new MyAdapter(getActivity());
				listView.setAdapter(myAdapter);
				Log.i(TAG, "mainView after getData33");
				mainView.findViewById(R.id.loadview).setVisibility(View.GONE);
				if (pullToRefreshView != null)
					pullToRefreshView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				mAccPanel.setVisibility(View.VISIBLE);
				Log.i(TAG, "mainView after getData44");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the rows and sets a fresh adapter. Status changes (bAddGame false) are ignored
	 * while only the empty row shows. After games are added, the list scrolls to the end unless
	 * the offline tip is visible.
	 */
	private void RefreshMyGamelist(boolean bAddGame){
		if (ShowEmpty&&!bAddGame)
			return;
		ListView listView = (ListView) mainView.findViewById(R.id.firstlist);
		if (bAddGame&&!ShowEmpty){
			mAccPanel.setEnableDegree(true);
		}
		if (bAddGame&&ShowEmpty)
			onDataChanged(true);
		else
			onDataChanged(false);
		MyAdapter adapter = new MyAdapter(AssApplication.getInstance());
		listView.setAdapter(adapter);
		
		if(bAddGame){
			final View tipsView = mainView.findViewById(R.id.buttonTips);
			if (tipsView.getVisibility() == View.GONE) {
				listView.setSelection(mData.size());
			}
		}
	}

	/**
	 * Starts the game whose holder is stored in the tapped view's tag.
	 */
	private void ShowGameGiftView(View v) {
		Log.i(TAG, "ShowGameGiftView 1111");
		
		ViewHolder holder = (ViewHolder) v.getTag();
		StartGame(holder);
		
	}

	/**
	 * Builds a GameDetail from every stored row. The curl field is stored as one space-separated
	 * string: "a b " splits into [a, b] because String.split drops trailing empty strings, while
	 * an empty string gives one empty entry.
	 */
	private List<GameDetail> loadDB() {
		DaoSession ses = MainDbHelper.getDaoSession();
		MyGameDao dao = ses.getMyGameDao();
		List<GameDetail> gamelist = new ArrayList<GameDetail>();
		List<MyGame> gdList =dao.queryBuilder().list();
		for (int i = 0; i < gdList.size(); i++) {
			MyGame gdi = gdList.get(i);
			GameDetail gd = new GameDetail();
			gd.pkg = gdi.getPkg();
			gd.name = gdi.getName();
			gd.gurl = gdi.getGurl();
			gd.iurl = gdi.getIurl();
			gd.vname = gdi.getVname();
			gd.vcode = gdi.getVcode();
			gd.size = gdi.getSize();
			gd.time = gdi.getTime();
			gd.gift = gdi.getGift();
			gd.strategy = gdi.getStrategy();
			gd.isrecommend = gdi.getIsrecommend();
			String[] curlArray = gdi.getCurl().split(" ");
			List<String> curlList = new ArrayList<String>();
			for (int j = 0; j < curlArray.length; j++) {
				curlList.add(curlArray[j]);
			}
			gd.curl = curlList;
			gamelist.add(gd);
		}
		return gamelist;
	}

	/**
	 * Replaces the whole table: deletes all rows, then inserts the list with ids 1 to n in list
	 * order, so the stored ids follow the shown order.
	 */
	private void saveDB(List<GameDetail> info) {
		DaoSession ses = MainDbHelper.getDaoSession();
		MyGameDao dao = ses.getMyGameDao();
		dao.deleteAll();
		Iterator<GameDetail> it = info.iterator();
		int i = 1;
		while (it.hasNext()) {
			GameDetail gdi = it.next();
			MyGame gd = new MyGame();
			gd.setId((long) i);
			gd.setPkg(gdi.pkg);
			gd.setName(gdi.name);
			gd.setGurl(gdi.gurl);
			gd.setIurl(gdi.iurl);
			gd.setVname(gdi.vname);
			gd.setVcode(gdi.vcode);
			gd.setSize(gdi.size);
			gd.setTime(gdi.time);
			gd.setGift(gdi.gift);
			gd.setStrategy(gdi.strategy);
			gd.setIsrecommend(gdi.isrecommend);
			List<String> curlList = gdi.getCurl();
			// curl 列表以空格拼接保存
			String curlSet = "";
			for (int j = 0; j < curlList.size(); j++) {
				String curl = curlList.get(j);
				// Each URL is followed by one space, including the last, and loadDB's split
				// discards that trailing space.
				curlSet = curlSet + curl + " ";
			}
			gd.setCurl(curlSet);
			dao.insert(gd);
			i++;
		}
	}

	/**
	 * Adapter over mData. Code that changes mData sets a new instance; onResume calls
	 * notifyDataSetChanged on the current one so button states are read again.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private DisplayImageOptions options;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Images show the placeholder while loading, for empty URLs and on failure, and are
			// cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_new_spots) // resource or
																	// drawable
					.showImageForEmptyUri(R.drawable.ic_new_spots) // resource
																	// or drawable
					.showImageOnFail(R.drawable.ic_new_spots) // resource or
																// drawable
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.build();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * getView reads rows from mData by position, so these return fixed values.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		

		/**
		 * Chooses a layout by row id: -1 inflates the add-game row, -2 the recommended strip,
		 * other rows the empty layout while ShowEmpty is set, and otherwise a game row whose
		 * button is bound to the download state. Special rows are always inflated anew. A recycled
		 * view whose holder id is -1 or -2 is discarded for a game row because its layout lacks
		 * the game widgets.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {

				int nIndex = (Integer) mData.get(position).get("id");
				Log.i(TAG, "getView get Data is nState is " + m_nState + ", nIndex is "+nIndex  );
				if (nIndex == -1) {
					ViewHolder holder = new ViewHolder();
					Log.i(TAG, "getView  nIndex  is -1, add gameitem ");
					holder.id = nIndex;
					convertView = mInflater.inflate(R.layout.mainpage_addgameitem,
							null);
					Log.i(TAG, "getView  add gameitem ok ");
					LinearLayout btn = (LinearLayout) convertView
							.findViewById(R.id.emptyview);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OnClickAddGame(v);
						}
					});
					Log.i(TAG, "getView  add gameitem end");
					convertView.setTag(holder);
				} else if (nIndex == -2) {
					ViewHolder holder = new ViewHolder();
					Log.i(TAG, "getView  nIndex  is -1, add gameitem ");
					holder.id = nIndex;
					convertView = mInflater.inflate(R.layout.mainpage_gameshowitem,
							null);
					ShowAddGame(convertView);
					convertView.setTag(holder);
				} else if (ShowEmpty){
					convertView = mInflater.inflate(R.layout.mainpage_emptyitem,
							null);
					ShowListItemView(convertView);

				} else {
					ViewHolder holder = null;
					if (convertView == null) {
						holder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.mainpage_gameitem,
								null);
						holder.img = (ImageView) convertView.findViewById(R.id.img);
						holder.title = (TextView) convertView
								.findViewById(R.id.title);
						holder.viewBtn = (Button) convertView
								.findViewById(R.id.view_btn);
						holder.gd = (GameDetail) mData.get(position).get("gd");
						holder.id = (Integer) mData.get(position).get("id");
						holder.viewBtn.setTag(holder);
						convertView.setTag(holder);
						
						String pkg = holder.gd.getPkg();
						
						holder.viewBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										onClickListItem(v);
									}
								});
					} else {
						holder = (ViewHolder) convertView.getTag();
						if (holder.id == -1 || holder.id == -2) {
							holder = new ViewHolder();
							convertView = mInflater.inflate(R.layout.mainpage_gameitem,
									null);
							holder.img = (ImageView) convertView
									.findViewById(R.id.img);
							holder.title = (TextView) convertView
									.findViewById(R.id.title);
							holder.viewBtn = (Button) convertView
									.findViewById(R.id.view_btn);
							holder.gd = (GameDetail) mData.get(position).get("gd");
							holder.id = (Integer) mData.get(position).get("id");
							holder.viewBtn.setTag(holder);
							convertView.setTag(holder);

							String pkg = holder.gd.getPkg();
							
							holder.viewBtn
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onClickListItem(v);
								}
							});
						} else {
							// A reused game row keeps its widgets and listener; only the
							// GameDetail is swapped, and the button tag is set again so taps see
							// the new game.
							holder.gd = (GameDetail) mData.get(position).get("gd");
							holder.viewBtn.setTag(holder);
							convertView.setTag(holder);
						}
					}
					
					holder.title.setText((String) mData.get(position).get("title"));
					// Caps the title so 200dp remain for the rest of the row: on a 1080-pixel
					// screen at density 3, the title may use 1080 - 600 = 480 pixels.
					holder.title.setMaxWidth(m_nWidth - getPixels(TypedValue.COMPLEX_UNIT_DIP, 200));

					String iconurl = (String) mData.get(position).get("icon");
					// Games added by hand have an empty icon URL, so their local drawable from
					// mapGameIcon is used when one exists.
					Drawable dwDrawable = mapGameIcon.get(holder.gd.pkg);
					if (dwDrawable != null) {
						Log.i(TAG, "now use local icon, pkg is " + holder.gd.pkg);
						AssApplication.INSTANCE.display("", holder.img,dwDrawable);
					} else {
						AssApplication.INSTANCE.display(iconurl, holder.img,
								R.drawable.ic_new_spots);
						Log.i(TAG, "can't get local game icon");
					}

					Log.i(TAG, "iconurl is " + iconurl);
					// m_bAcc switches every game button between the filled orange style while
					// accelerated and the outline style otherwise; OnAccStatus rebuilds the list
					// when it flips.
					if (m_bAcc) {
						holder.viewBtn.setBackgroundResource(R.drawable.btn_common_orange_getgift);
						holder.viewBtn.setTextColor(0xffffffff);
					} else {
						holder.viewBtn.setBackgroundResource(R.drawable.btn_gamelist_acc);
						holder.viewBtn.setTextColor(0xfffc6313);
					}
					displayItem(holder);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Hands the button and the game's download parameters to DownloadManager. The listener
		 * labels the button as start for games without a newer version, and otherwise shows the
		 * download or update state. getUrlParam needs a numeric size string.
		 */
		private void displayItem(ViewHolder vh) {

			Log.i(TAG, "displayItem " + vh.gd.getName());
			TextView tv = vh.viewBtn;
			UrlParam up = getUrlParam(vh);
			CoreDownloadHelp.TaskItemListener tl = new CoreDownloadHelp.TaskItemListener() {

				@Override
				public void onTaskItemListener(View view, LoadTask loadTask) {
					TextView tv = (TextView) view;
					ViewHolder vh= (ViewHolder) tv.getTag();
					if (!isRecommended(vh)){
						tv.setText("启动");
					}else {
						DlDisplayUtil.setUpdateButtonText(tv, loadTask);
					}
				}
			};
			DownloadManager.displayLoadItem(tv, up, tl);
		}
	}
	
	
	
	/**
	 * Set as the tag of both a game row and its button, so click handlers can reach the
	 * GameDetail; id -1 or -2 marks a special row.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public Button viewBtn;
		public int nObjID;
		public GameDetail gd;
		public int id;
		public Button btngl;
		public Button btnSg;
		public Button btnlb;
	}

	/**
	 * Tag of one recommended-game slot, carrying the game to open.
	 */
	public final class ViewHolder2 {
		public ImageView img;
		public TextView title1;
		public TextView title2;
		public int id;
		public RecmdGInfo gInfo;
	}

	private void ShowLoadView(View mainView, int nState) {
		// 加载游戏列表启动失败成功 正在加载
		// nState 0-3 0-loading 1-load OK 2-load Failed 3-Refrash loading

		m_nState = nState;

		// Only state 0 keeps the load view visible; states 2 and 3 also force the list visible.
		// The m_nState value set just above is what ShowListItemView reads later.
		View loadView2 = mainView.findViewById(R.id.loadview);
		View listView = mainView.findViewById(R.id.firstlist);
		if (nState == 0) {
			loadView2.setVisibility(View.VISIBLE);
		} else if (nState == 1) {
			loadView2.setVisibility(View.GONE);
		} else if (nState == 2) {
			loadView2.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else if (nState == 3) {
			loadView2.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Configures the empty row from m_nState. States 0 and 1 hide the empty view and the link;
	 * state 2 shows the empty view without the link; state 3 shows the empty view, the bottom area
	 * and the link while hiding the text and arrow. The link reloads through UpdateGamelist2, and
	 * its wording differs between state 2 and every other state.
	 */
	private void ShowListItemView(View convertView) {
		try {
			gotoGameListView = (TextView) convertView.findViewById(R.id.btn_goto_hotgame);
			gotoGameListView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UpdateGamelist2();
				}
			});
			if (m_nState == 2)
			{
				String info = "<font color=\"#8a8a8a\">查看</font><font color=\"#308BE8\">热门游戏</font>";
				gotoGameListView.setText(Html.fromHtml(info));
			}
				
			else
			{
			String info = "<font color=\"#8a8a8a\">未获取到数据，</font><font color=\"#308BE8\">请重试</font>";
			gotoGameListView.setText(Html.fromHtml(info));
			}

			View EmptyView = convertView.findViewById(R.id.emptyview);
			View txtView = convertView.findViewById(R.id.textEmpty);
			View arrowView = convertView.findViewById(R.id.foundarrow);
			View emptyBottom = convertView.findViewById(R.id.emptybottom);
			txtView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);
			if ( m_nState == 3)
				emptyBottom.setVisibility(View.VISIBLE);
			else
				emptyBottom.setVisibility(View.GONE);
			if (m_nState == 0) {
				gotoGameListView.setVisibility(View.GONE);
				EmptyView.setVisibility(View.GONE);
			} else if (m_nState == 1) {
				gotoGameListView.setVisibility(View.GONE);
				EmptyView.setVisibility(View.GONE);
			} else if (m_nState == 2) {
				gotoGameListView.setVisibility(View.GONE);
				EmptyView.setVisibility(View.VISIBLE);
			} else if (m_nState == 3) {
				gotoGameListView.setVisibility(View.VISIBLE);
				txtView.setVisibility(View.GONE);
				arrowView.setVisibility(View.GONE);
				EmptyView.setVisibility(View.VISIBLE);
			}

		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a size in the given unit to whole pixels using the system display metrics; any
	 * fraction is truncated.
	 */
	public static int getPixels(int Unit, float size) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return (int) TypedValue.applyDimension(Unit, size, metrics);
	}

	/**
	 * With bShowEmpty, returns only the add-game row. Otherwise each game becomes a row numbered
	 * from 1, followed by the add-game row (-1) and the recommended strip (-2), so two games give
	 * ids 1, 2, -1, -2. An empty game list returns no rows at all.
	 */
	private List<Map<String, Object>> getData(boolean bShowEmpty) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Log.i(TAG, "get Data is bShowEmpty is " + bShowEmpty);
		do {
			if (bShowEmpty)  {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", -1);
				list.add(map);
				return list;
			}
			Log.i(TAG, "mapGameInfo is nil is " + ((listGameInfo == null)));
			if (listGameInfo.isEmpty()) {
				Log.i(TAG, "mapGameInfo is empty");
				return list;
			}

			Iterator<GameDetail> it = listGameInfo.iterator();
			int i = 1;
			while (it.hasNext()) {
				GameDetail gd = it.next();
				Map<String, Object> map = new HashMap<String, Object>();
				Log.i(TAG, "gd is title is " + gd.getName()
						+ ", info is " + gd.getVname() + ", icon is "
						+ gd.getIurl() + ", gift is " + gd.getGift()
						+ ", stry is " + gd.getStry() + ",vercode is "
						+ gd.vcode);
				map.put("title", gd.getName());
				map.put("info", gd.getVname());
				map.put("img", R.drawable.ic_new_spots);
				map.put("icon", gd.getIurl());
				map.put("localicon", mapGameIcon.get(gd.getPkg()));
				map.put("gift", gd.getGift());
				map.put("stry", gd.getStry());
				map.put("id", i);
				map.put("gd", gd);
				list.add(map);
				// Stops after three games when ShowAllList is false; the two trailing rows are
				// still added.
				if (i == 3 && ShowAllList == false)
					break;
				i++;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", -1);
			list.add(map);
			map = new HashMap<String, Object>();
			map.put("id", -2);
			list.add(map);
		} while (false);
		return list;
	}

	/**
	 * Shows a plain dialog with the ping id and delay; OnPingFinish calls it for each ping result.
	 */
	public void showInfo(int nID, int delay) {
		new AlertDialog.Builder(getActivity())
				.setTitle("gamelistview")
				.setMessage(
						"id is" + nID + ", delay is " + delay)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Switches to the full list, rebuilds the rows and enables pull-to-refresh.
	 */
	public void OnClickMoreGame(View v) {
		ShowAllList = true;
		onDataChanged(false);
		MyAdapter adapter = new MyAdapter(getActivity());
		ListView listView = (ListView) mainView.findViewById(R.id.firstlist);
		listView.setAdapter(adapter);
		if (pullToRefreshView!=null){
			pullToRefreshView.setEnablePullLoadMoreDataStatus(false);
			pullToRefreshView.setEnablePullTorefresh(true);
		}
	}

	@Override
	public void onLeavePage() {
	}

	@Override
	public void onIntoPage() {
	}

	/**
	 * Opens the app picker with request code 1; onActivityResult applies what it returns.
	 */
	public void OnClickAddGame(View v) {
		Intent intent = new Intent(context, AppListActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Moves the started game to the front of listGameInfo, saves that order, launches the game and
	 * marks its button as starting. The start-game flag is set first so that mHandler later skips
	 * the start-game mask. A holder with no game but with id -1 opens the app picker instead.
	 */
	public void StartGame(ViewHolder vhHolder) {
		ConfigUtil.setStartGameFlag(1);
		try {
			if(vhHolder != null){
				if(vhHolder.gd != null){
					
					String apkName = vhHolder.gd.getPkg();
					Log.i(TAG, "StartGame pkg is " + apkName);
					GameDetail gdToInsert = null;
					Iterator<GameDetail> iterator = listGameInfo.iterator();
					while (iterator.hasNext()) {
						GameDetail gdDetail = iterator.next();
						if (gdDetail.getPkg().equals(apkName)) {
							gdToInsert = gdDetail;
							iterator.remove();
							break;
						}
					}
					
					if (gdToInsert != null)
						listGameInfo.add(0, gdToInsert);
					else {
						Log.i(TAG,
								"the item start game not found why , pkgname is "
										+ apkName + ", gamename is "
										+ vhHolder.gd.getName());
					}
					saveDB(listGameInfo);
					GameStarter.dispatchStart(getActivity(), apkName, true);
					ShowBtnState(apkName, vhHolder);
				}else{
					Log.i(TAG, "the vhHolder or vhHolder gd is nil why");
					if(vhHolder.id==-1){
						Intent intent = new Intent(context, AppListActivity.class);
						startActivityForResult(intent, 1);
					}
				}
			}else{
				Log.i(TAG, "the vhHolder or vhHolder gd is nil why");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks only at the top running task. Returns true when that task belongs to a different
	 * package than this app, such as a started game that has come to the front; an empty task list
	 * gives false.
	 */
	public boolean isAppForground(Context mContext) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

		if (!tasks.isEmpty()) {

			ComponentName topActivity = tasks.get(0).topActivity;

			if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
				return true;
			}

		}

		return false;
	}
	
	

	private Timer timer;

	/**
	 * Labels the button as starting and checks after one second whether another app is on top;
	 * m_StartBtn keeps the button for the runnable.
	 */
	private void ShowBtnState(String apkName, ViewHolder vh) {
		Button btnStartButton = vh.viewBtn;

		btnStartButton.setText("启动中");
		m_StartBtn = btnStartButton;
		handler.postDelayed(runnable, 1000);
	}

	private Handler handler2 = new Handler();
	/**
	 * Polls once a second through handler2 while this app is still on top, then restores the
	 * button label. onDestroy removes it from both handlers because it can be queued on either.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!isAppForground(context)) {
				handler2.postDelayed(this, 1000);
				return;
			} else {
				handler.removeCallbacks(runnable);
				if (m_StartBtn != null)
					m_StartBtn.setText("启动");
			}
		}
	};

	/**
	 * Applies games added or removed by hand, taken from LocalGameList's change map. An added game
	 * not yet present gets a GameDetail with only a name and package, an empty icon URL, and its
	 * drawable stored in mapGameIcon. A removed game that is present is dropped from both the list
	 * and the map. listGameInfo and mapGameInfo must already be set.
	 */
	public void UpdateMyAddGameList() {
		Log.i(TAG, "now first updatemyaddgamelist 1111");
		Map<String, AppGameInfo> mapGInfoMap = LocalGameList
				.GetLocalAddApps(context);
		Log.i(TAG, "now first updatemyaddgamelist 22222, size is " + mapGInfoMap.size());
		m_ChangeAppInfos = LocalGameList.GetChangeAppInfos();
		Log.i(TAG, "now first updatemyaddgamelist 222, size is " + m_ChangeAppInfos.size());
		for (Map.Entry<String, AppGameInfo> entry : m_ChangeAppInfos
				.entrySet()) {
			AppGameInfo gi = (AppGameInfo) entry.getValue();
			boolean bIsadd = gi.bIsAdd;
			String pkg = gi.pkg;
			Log.i(TAG, "now first updatemyaddgamelist pkg is " + pkg
					+ ",bisadd is " + bIsadd + ", is not exist  is " + 
					(mapGameInfo.get(pkg)==null));
			if (bIsadd && mapGameInfo.get(pkg) == null) {
				GameDetail gdDetail = new GameDetail();
				gdDetail.name = gi.name;
				gdDetail.pkg = gi.pkg;
				gdDetail.iurl = "";
				Log.i(TAG,
						"updatemyaddgamelist add game is pkg is " + pkg);
				mapGameIcon.put(gi.pkg, gi.draw);
				mapGameInfo.put(pkg, gdDetail);
				listGameInfo.add(gdDetail);
			} else {
				if (bIsadd == false && mapGameInfo.get(pkg) != null) {
					// 从gamelist中删除
					Iterator<GameDetail> it3 = listGameInfo.iterator();
					int i2 = 0;
					while (it3.hasNext()) {
						GameDetail gdDetail = it3.next();
						if (pkg.equals(gdDetail.getPkg())) {
							Log.i(TAG, "remove game is pkg is " + pkg);
							it3.remove();
							break;
						}
						i2++;
					}
					mapGameInfo.remove(pkg);
				}
			}
		}
	}

	/**
	 * Only RESULT_OK with updatemygame set to true changes anything: the hand-made changes are
	 * applied and saved through LocalGameList, ShowEmpty is recomputed from whether any game
	 * remains, and the list is redrawn.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult code is " + requestCode + ", resultcode is " + resultCode);
		switch (resultCode) {
		case Activity.RESULT_OK:// 主页添加游戏返回后，刷新下界面的游戏列表
			if (data != null) {
				try {
					boolean update = data
							.getBooleanExtra("updatemygame", false);
					Log.i(TAG, "updatemygame is " + update);
					if (update) {
						UpdateMyAddGameList();
						LocalGameList.SaveLocalAddApps(context);
						Log.i(TAG, "now update gamelist");
						if (listGameInfo.isEmpty())
							ShowEmpty = true;
						else
							ShowEmpty =false;
						RefreshMyGamelist(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}


	/**
	 * A click starts acceleration when the panel status is 0 or 1; any other status ignores it.
	 */
	private void setAccFragment() {
		mAccPanel.setAccOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (mAccPanel.getStatus()) {
				case 0:
				case 1: {
					dispatchStartAcc();
					break;
				}
				default:
					break;
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, " onCreateView");
		try {
			// mainView is assigned before UpdateGamelist2 because the loading view and animation
			// are looked up in it.
			View mView = inflater.inflate(R.layout.mainpage_activity, null);
			Log.i(TAG, "onCreateView e2221");
			
			pullToRefreshView = (MainPageListView) mView
					.findViewById(R.id.main_pull_refresh_view);
			if (pullToRefreshView != null) {
				pullToRefreshView.setOnHeaderRefreshListener(this);
				pullToRefreshView.setEnablePullLoadMoreDataStatus(false);
			}
			mAccPanel = (PanelLayout) mView.findViewById(R.id.accPanel);
			PanelLayout.setAccStatusListener(this);
			// Registers the panel as the pull view's degree listener.
			pullToRefreshView.setDegreeListener(mAccPanel);
			Log.i(TAG, "onCreateView 3wode343:");
			mainView = mView;
			UpdateGamelist2();
			setAccFragment();
			mainView = mView;
			mInflater = inflater;
			Log.i(TAG, "onCreateView end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Once the view exists, the coin query runs here if the fragment is already visible;
		// otherwise setUserVisibleHint runs it later.
		mPrepared = true;
		if(mVisible && mPrepared){
			queryCoin();
		}
		
		// Created in onCreateView on the main thread, so timer events are handled there. Event 1
		// calls back2MainPage(0, true) only while the acc flag is still 0, meaning
		// dispatchStartAcc has not set it. Event 2 calls back2MainPage(1, true) only while no game
		// has been started.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "handleMessage entering..., msg type=" + msg.what);

				if (msg.what == 1) {
					if (ConfigUtil.getAccFlag() == 0) {
						((AssMainActivity)getActivity()).back2MainPage(0, true);
					}
				}else if (msg.what == 2) {
					if (ConfigUtil.getStartGameFlag() == 0) {
						((AssMainActivity)getActivity()).back2MainPage(1, true);
					}
				}
			}
		};
		
		// A daemon timer, so it does not keep the process alive. On the very first launch (launch
		// flag 0), the acceleration mask is requested after three seconds and the flag moves to 1.
		mTimer = new Timer(true);
		if (ConfigUtil.getLaunchFlag() == 0) {
			StartTaskTimer(0);
			ConfigUtil.setLaunchFlag(1);
		}
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

		// 变量监听
		AccValueMonitor.AccValueMonitorListener l = new AccValueMonitor.AccValueMonitorListener() {
			@Override
			public void onAccValueChanged(AccBlink blink) {
				mAccPanel.setSignal(blink.getSignalString() + "");
				mAccPanel.setMem(blink.getMemory() + "");
				mAccPanel.setLatency(blink.getLatencyString() + "");
				mAccPanel.setScore(blink.getScore());
				mAccPanel.setEvaluation(blink.getEvaluation());
			}
		};
		AccValueMonitor.getInstance().attachListener(l);
		if (mAccPanel != null) {
			mAccPanel.setDegree(0);
		}

		// Redraws the current rows so download button states are read again.
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		VpnService.getInstance().attachDelayListener(getGameDelayListener());

		refreshMenuFlag();
	}

	/**
	 * 说明:  刷新菜单的小红点
	*/
	private void refreshMenuFlag() {
		// 有未完成的下载任务或app可更新时，显示小红点
		try {
			// Hides the dot first, then shows it at the first history task that is not installed
			// or not in state 3, or when an update is available. The update check sits inside the
			// loop, so it is made only when at least one task exists. Any exception, such as a
			// missing activity, leaves the dot as last set.
			View settingFlagView = getActivity().findViewById(R.id.setttings_flag);
			settingFlagView.setVisibility(View.INVISIBLE);
			List<LoadTask> loadTaskList = CoreDownloadHelp.getInstance()
					.getAllHistoryTask();
			for (LoadTask loadTask : loadTaskList) {
				if((!loadTask.getIsInstalled() 
						|| !(loadTask.getState() == 3)
						|| UpdateChecker.inst().updateAvaliable()
						)&& settingFlagView != null){
					settingFlagView.setVisibility(View.VISIBLE);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AccValueMonitor.getInstance().attachListener(null);
		// Detaches the same cached instance attached in onResume, which is why
		// getGameDelayListener creates it only once.
		VpnService.getInstance().dettachDelayListener(getGameDelayListener());
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The status runnable may be queued on either handler, so both are cleared before the
		// static instance is released.
		handler.removeCallbacks(runnable);
		handler2.removeCallbacks(runnable);
		mInstance = null;
	}

	
	/**
	 * Message codes for mHandler, and the delays in milliseconds before each mask is requested.
	 */
	private final int EVENT_SHOW_ACC_MASK = 1;
	private final int EVENT_SHOW_START_GAME_MASK = 2;
	private final int SHOW_ACC_MASK_DELAY = 3000;
	private final int SHOW_START_GAME_MASK_DELAY = 4000;
	private Handler mHandler = null;
	
	/**
	 * Runs on the timer's thread and only posts to mHandler: type 0 posts event 1 and type 1 posts
	 * event 2.
	 */
	class MaskTimerTask extends TimerTask {
		private int mTaskType = -1;
		
		public MaskTimerTask(int type) {
			mTaskType = type;
		}
		
		@Override
		public void run() {
			if (mTaskType == 0) {
				Message msg = mHandler.obtainMessage(EVENT_SHOW_ACC_MASK);
				msg.sendToTarget();
			}else if (mTaskType == 1) {
				Message msg = mHandler.obtainMessage(EVENT_SHOW_START_GAME_MASK);
				msg.sendToTarget();
			}
		}
	}
	
	private Timer mTimer = null;
	private MaskTimerTask mTimerTask = null;
	/**
	 * Keeps at most one mask pending: an earlier task is cancelled before the new one is
	 * scheduled, 3000 ms for type 0 and 4000 ms for type 1. mTimer must already exist, as
	 * onCreateView ensures.
	 */
	private void StartTaskTimer(int type) {
		if (mTimer != null && mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		
		mTimerTask = new MaskTimerTask(type);
		if (type == 0) {
			mTimer.schedule(mTimerTask, SHOW_ACC_MASK_DELAY);
		}else if (type == 1) {
			mTimer.schedule(mTimerTask, SHOW_START_GAME_MASK_DELAY);
		}
	}
	
	@Override
	public void OnPingFinish(int nID, int nDelay) {
		showInfo(nID, nDelay);
	}
	
	private ReadyVpnStateListener mVpnStateListener;
	private String mStartApkAfterAcc= "";
	
	/**
	 * Created once and reused. Maps VPN progress to a panel status (failed 1, connecting or
	 * reconnecting 2, connected 3, anything else 0), then passes progress, status and interval to
	 * the panel.
	 */
	private ReadyVpnStateListener getVpnStateListener() {
		if (mVpnStateListener == null) {
			mVpnStateListener = new ReadyVpnStateListener() {

				@Override
				public void onProgress(int Progress,
						VpnService.VpnConnectionStatus vpnStatus,int timeInterval) {
					Log.i(TAG, "onProgress" + " progress=" + Progress
							+ " vpnStatus=" + vpnStatus + " timeInterval=" + timeInterval);
					Context ctx = AssApplication.getInstance();
					Activity activity = getActivity();
					int status = 0;
					switch (vpnStatus) {
					case VPN_STATUS_FAILED:
						status = 1;
						SmartToast.cancelLastToast();
						String tips = context.getResources().getString(R.string.acc_failed_tips);
						ToastFactory.makeText(AssApplication.getInstance(),tips, Toast.LENGTH_SHORT, 1).show();
						// dispatchStartAcc sets startUmengCount, so at most one failure event is
						// sent per start.
						if (startUmengCount) {
							startUmengCount = false;
							UmengHelpUtils.onEvent("yi_jian_jia_su", "vpn_fail", null);
						}
						break;
					case VPN_STATUS_CONNECTTING:
					case VPN_STATUS_RECONNECTTING:
						status = 2;
						break;
					case VPN_STATUS_CONNECTED:
						status = 3;
						boolean startApk = !TextUtils.isEmpty(mStartApkAfterAcc);
						boolean noCoin = UmengHelpUtils.isLiteVersion();
						// Outside the lite version, a coin reward is tried: type 4, or 5 for a
						// logged-in user, if a chance remains. When no game is waiting, the coin
						// animation runs and the start-game mask is scheduled when it ends.
						// Without a reward, the mask is scheduled at once. Moving the launch flag
						// to 2 makes later connections skip this step unless the flag is lowered
						// again.
						if (!noCoin) {
							int typeId = 4;
							if (AssLogInManager.getInstance().isLogIn()) {
								typeId = 5;
							}
							String coinCount = ReqGetGoldCoin.COINNUM[typeId];
							if (GoldCoinCollector.isChanceLeft(typeId)) {
								GoldCoinCollector.getGoldCoin(typeId, ctx, new GoldCoinCollector.CollectCoinListener() {

									@Override
									public void onCollectSuccess() {
									}

									@Override
									public void onCollectFailed(int errCode, String errMsg) {
										Utils.showToast(getActivity(), errMsg, 2000);
									}

									@Override
									public void onAniEnd() {
										
									}
									
								});
								
								if (!startApk) {
									if (activity != null) {
										((AssMainActivity)activity).startCoinAnim(new AssMainActivity.CoinAnimListener() {

											@Override
											public void onAniEnd() {
												if (ConfigUtil.getLaunchFlag() <= 1 && 
														ConfigUtil.getStartGameFlag() == 0) {
													StartTaskTimer(1);
													ConfigUtil.setLaunchFlag(2);
												}
												
											}
										}, coinCount);
									}
								}
							}
							else {
								if (ConfigUtil.getLaunchFlag() <= 1 && 
										ConfigUtil.getStartGameFlag() == 0) {
									StartTaskTimer(1);
									ConfigUtil.setLaunchFlag(2);
								}
							}
						}
						else {
								if (ConfigUtil.getLaunchFlag() <= 1 && 
										ConfigUtil.getStartGameFlag() == 0) {
									StartTaskTimer(1);
									ConfigUtil.setLaunchFlag(2);
								}
						}
						// With no game waiting, the panel degree goes to 100 three seconds after
						// connecting; otherwise acceleration is marked complete and the waiting
						// game is launched.
						if (!startApk) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mAccPanel.setDegree(100);
								}
							}, 3000);
						} else {
							if (activity != null) {
								AccValueMonitor.getInstance().setAccCompletedFlag();
								restartApk(mStartApkAfterAcc);
							}
						}
						UmengHelpUtils.onEvent("yi_jian_jia_su", "vpn_ok", null);
						break;
					default:
						break;
					}

					mAccPanel.setAccProgress(Progress, status, timeInterval);
				}
			};
		}
		return mVpnStateListener;
	}
	
	/**
	 * Records the game to launch once connected (empty for none), resets the panel and starts
	 * acceleration. It then sets the acc flag to 1 so a pending acceleration mask event does
	 * nothing.
	 */
	public void dispatchStartAcc(String startApk) {
		mStartApkAfterAcc = startApk;
		mAccPanel.setDegreee(0);
		startAcc();
		UmengHelpUtils.onEvent("yi_jian_jia_su", "start", null);
		startUmengCount = true;
		ConfigUtil.setAccFlag(1);
	}
	
	/**
	 * Plain start from the panel or the mask: reports the speed-up to StateController and launches
	 * no game afterwards.
	 */
	public void dispatchStartAcc() {
		StateController.getInstance().speedUp(0);
		dispatchStartAcc("");
	}

	/**
	 * Resets the panel progress with status 1, then stops the VPN.
	 */
	private void dispatchStopAcc() {
		mAccPanel.setAccProgress(0, 1);
		VpnService.getInstance().StopOpenVpn(getActivity());
	}

	/**
	 * Frees memory on a background thread while the panel shows the cleaning text. When done, the
	 * result is shown for 2000 ms and the VPN start follows. A result of 0M is replaced by the
	 * already-optimal message; any other amount is prefixed with the memory-freed text.
	 */
	private void startAcc() {

		// 清理内存
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				Context ctx = AssApplication.getInstance();
				List<String> list = new ArrayList<String>();
				String result = MemUtil.cleanUp(ctx, list);
				if ("0M".equals(result)) {
					result = "内存已到最佳状态";
				} else {
					result = "内存释放" + result;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				mAccPanel.setStatusText(result, 2000);
				startAccImpl();
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
		String txt = getResources().getString(R.string.cleaning_memory);
		mAccPanel.setStatusText(txt);
	}

	/**
	 * Starts the VPN only with a mobile or Wi-Fi connection, showing the connecting state first
	 * with progress 0 and status 2; without a network, the panel returns to the tap-to-accelerate
	 * text.
	 */
	private void startAccImpl() {
		boolean network = NetworkUtil.isMobileConnected(getActivity())
				|| NetworkUtil.isWifiConnected(getActivity());
		if (network) {
			mAccPanel.setAccProgress(0, 2);
			VpnService.getInstance().StartOpenVpn(getActivity(),
					getVpnStateListener());
		} else {
			String txt = getResources().getString(R.string.click_to_acc);
			mAccPanel.setStatusText(txt);
		}
	}

	/**
	 * Set when acceleration starts and cleared once the first failure event is sent.
	 */
	private boolean startUmengCount = false;

	/**
	 * Status 3 means accelerated. The list is rebuilt only when the flag changes, so repeated
	 * reports of the same status redraw nothing.
	 */
	@Override
	public void OnAccStatus(int nStatus) {
		boolean bLastStatus = m_bAcc;
		if (nStatus == 3) {
			m_bAcc = true;
		} else {
			m_bAcc = false;
		}
		if (m_bAcc != bLastStatus) {
			RefreshMyGamelist(false);
		}
	}
	
	private void onDataChanged(boolean showEmpty) {
		List<Map<String, Object>> data = getData(showEmpty);
		mData = data;
	}
	
	/**
	 * For a game with a newer version on offer, the download helpers start or advance its
	 * download, reusing a task found by URL or building a new one, and the menu dot is refreshed.
	 * Any other game is launched.
	 */
	private void onClickListItem(View v) {
		Context ctx = getActivity();
		if (ctx != null) {
			ViewHolder vh = (ViewHolder) v.getTag();
			GameDetail gd = vh.gd;
			String apk = gd.pkg;
			LoadTask loadTask = CoreDownloadHelp.getInstance().getLoadTaskByApk(apk);
			boolean isRecommended = isRecommended(vh);
			if (isRecommended) {
				UrlParam up = getUrlParam(vh);
				String url = up.getUrl();
				LoadTask lt = CoreDownloadHelp.getInstance().getLoadTaskByUrl(url);
				if(lt == null){
					lt = CoreDownloadHelp.buildLoadTask(up);
				}
				DlDisplayUtil.triggerUpdateStateChange(ctx, lt);
				refreshMenuFlag();
			} else {
				StartGame(vh);
			}
		}
	}

	/**
	 * True only outside the lite version, for a game with isrecommend 1 that is installed and
	 * offered at a higher version code. Example: offered 12 with 10 installed gives true; an
	 * installed code of 0 or less gives false; an unparsable offered code counts as 0 and so gives
	 * false.
	 */
	private static boolean isRecommended(ViewHolder vh) {
		boolean bRecommend = false;
		if (!UmengHelpUtils.isLiteVersion()) {
			GameDetail gd = vh.gd;
			bRecommend = (gd.isrecommend == 1);
			if (bRecommend) {
				// get curVercode
				String verCode = gd.getVcode();
				if (verCode == null) {
					verCode = "";
				}

				// get lastVercode
				String pkg = vh.gd.pkg;
				int curVerCode = Utils.getVersionCode(pkg);
				int latestVerCode = 0;
				if(curVerCode > 0){
					try {
						latestVerCode = Integer.valueOf(verCode);
					} catch (Exception e) {					}
					bRecommend = latestVerCode > curVerCode;
				}else{
					bRecommend = false;
				}
				Log.i(TAG, "curVerCode=" + curVerCode + " latestVerCode = "
						+ latestVerCode);

			}
			Log.i(TAG, gd.getName() + " isRecommended = " + bRecommend);
		}
		return bRecommend;
	}

	/**
	 * Gathers the game's download parameters; size must be a decimal string, or Long.valueOf
	 * throws NumberFormatException.
	 */
	private static UrlParam getUrlParam(ViewHolder vh) {
		String pkg = vh.gd.pkg;
		String url = vh.gd.gurl;
		List<String> list = vh.gd.curl;
		String taskName = vh.gd.name;
		String iconUrl = vh.gd.iurl;
		long size = Long.valueOf(vh.gd.size);
		UrlParam up = new UrlParam(url, list, taskName, iconUrl, pkg, size);

		return up;
	}
	
	/**
	 * Launches the game recorded before acceleration; nothing happens when the fragment has no
	 * activity.
	 */
	private void restartApk(String apk) {
		Activity ctx = getActivity();
		if (ctx != null) {
			GameStarter.dispatchStart(ctx, apk, false);
		}
	}
	
	/**
	 * queryCoin runs once both the view is created and the fragment is visible; whichever of the
	 * two happens last triggers it.
	 */
	private boolean mVisible = false;
	private boolean mPrepared = false;
	
	/**
	 * Each time the fragment becomes visible after its view exists, the coin counts are queried
	 * again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(getUserVisibleHint()) {
			mVisible = true;
			if(mVisible && mPrepared){
				queryCoin();
			}
		} else {
			mVisible = false;
		}
	}

	
	/**
	 * Stores each remaining coin chance in GoldCoinCollector.mTypeArray at the index of its type,
	 * skipping types outside 1 to 6. A null result or a non-zero error code leaves the stored
	 * counts unchanged.
	 */
	private void queryCoin(){
		ReqQueryCoin req = new ReqQueryCoin(false, new Bundle(), new RequestBase.OnRequestResponse() {
			
			@Override
			public void onResponse(Object result, int errorCode, String description) {
				if (result != null) {
					if (errorCode == 0) {
						Bundle bundle = (Bundle) result;
						@SuppressWarnings("unchecked")
						ArrayList<CoinTask>  CoinTask1 = (ArrayList<CoinTask>) bundle.getSerializable("task_info");
						for(int i = 0; i < CoinTask1.size(); i++) {
							CoinTask ct = (CoinTask) CoinTask1.get(i);
							int type = ct.getType();
							if (type>=1&&type<=6){
								GoldCoinCollector.mTypeArray[type] = ct.getLeft();
							}
						}
					}
				}
			}
		});
		req.request();
	}
	
	/**
	 * Does nothing in the lite version. It always resets the panel degree, but adds the overlay
	 * only when firstFlag is true. The overlay sits on the activity's window: tapping anywhere or
	 * pressing back removes it, and tapping the transparent button removes it and starts
	 * acceleration.
	 */
	public void loadAccMaskLayer(boolean firstFlag) {
		
		if (UmengHelpUtils.isLiteVersion())
			return;
		
		mAccPanel.setDegree(0);
		if (!firstFlag)
			return;
		
		
		final WindowManager windowManager = getActivity().getWindowManager();
		final View layout = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.accmask_layer, null);
		View totalView = layout.findViewById(R.id.accmask_layer);
		final ImageView accImg = (ImageView)layout.findViewById(R.id.transparent_acc_btn);
		
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.TOP|Gravity.LEFT;
		params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

		windowManager.addView(layout, params);
		Log.i(TAG, TAG+"addView");
		totalView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(TAG, TAG+"onClick");
				windowManager.removeView(layout);
			}
		});

		accImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, TAG+"onClick");
				windowManager.removeView(layout);
				dispatchStartAcc();
			}
		});
		
		
		layout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.i(TAG, "onKey entering..., keyCode" + keyCode);
				switch (keyCode) {
		            case KeyEvent.KEYCODE_BACK:
		            	windowManager.removeView(layout);
		                return true;
		            default:
		                return false;
		            }
			}
		});
	}
	
	/**
	 * Sets the panel degree to 100, then adds the overlay only when firstFlag is true and at least
	 * one game exists. Tapping anywhere removes the overlay.
	 */
	public void loadStartGameMaskLayer(boolean firstFlag) {
		
		Log.i(TAG, "loadStartGameMaskLayer entering...");
		
		if (UmengHelpUtils.isLiteVersion())
			return;
		
		mAccPanel.setDegree(100);
		if (!firstFlag || listGameInfo == null || 
				(listGameInfo != null && listGameInfo.size() == 0)) {
			return;
		}
		
		final WindowManager windowManager = getActivity().getWindowManager();
		final View layout = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.start_game_mask_layer, null);
		final View totalView = layout.findViewById(R.id.start_game_mask_layer);
		final ImageView rightBlankImg = (ImageView)layout.findViewById(R.id.right_blank);
		ImageView view1 = (ImageView)layout.findViewById(R.id.transparent_start_game_img);
		
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.TOP|Gravity.LEFT;
		
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();

		Point screen = DimensionUtil.getScreenSize(getActivity().getApplicationContext());
		Log.i(TAG, "screen.x=" + screen.x + ", screen.y=" + screen.y);
	
		ViewGroup.LayoutParams imgParam = rightBlankImg.getLayoutParams();
		
		Log.i(TAG, "before, imgWidth=" + imgParam.width + ", imgHeight=" + imgParam.height);
		
		// 遮罩高度按最多 5 个列表项计算
		int listSize = listGameInfo.size() > 5 ? 5 : listGameInfo.size();
		// The blank area covers 87dp per game for at most five games, less 42dp: three games give
		// 219dp and eight games give 393dp.
		int listHeight = DimensionUtil.dip2px(rightBlankImg.getContext(), 87*listSize - 42);
		
		imgParam.height = listHeight;
		rightBlankImg.setLayoutParams(imgParam);
		
		Log.i(TAG, "after, imgWidth=" + imgParam.width + ", imgHeight=" + imgParam.height);
		
		windowManager.addView(layout, params);
		Log.i(TAG, TAG+"addView");
		totalView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(TAG, TAG+"onClick");
				windowManager.removeView(layout);
			}
		});
	}
	
	
	/**
	 * Cached so onPause detaches the instance onResume attached. Only the acceleration effect is
	 * handled: the reduction is an integer percentage of the earlier delay, so 120 before and 90
	 * after give 25. It is shown only when above zero, and a zero earlier delay gives 0.
	 */
	private GameDelayListener getGameDelayListener() {
		if (mGameDelayListener == null) {
			mGameDelayListener = new GameDelayListener() {

				@Override
				public void onTotalDelayChanged(int DeLay) {
				}

				@Override
				public void onGameDelayChanged(int beforeDeLay, int afterDelay) {
				}

				@Override
				public void onAccEffect(int before, int after) {
					Log.i(TAG, "notifyTotalDelay onAccEffect");
					int reduce = before > 0 ? ((before - after) * 100 / before) : 0;
					Log.i(TAG, "notifyTotalDelay reduce = " + reduce);
					if (reduce > 0 ) {
						String report = "延迟降低" + reduce + "%";
						if (mAccPanel != null) {
							mAccPanel.setStatusText(report);
						}
					}
				}
			};
		}
		return mGameDelayListener;
	}	

}
