/*
 * Shows the hot game list with pull-to-refresh, load-more on scroll, a retry screen and a local
 * database cache. onCreateView builds the list and adapter and starts requestGameList, which first
 * fills the adapter from the HotGame table on a background thread and then fetches the first page
 * from the network. fetchGameList asks for pages of up to 30 entries: the first page replaces both
 * the cache and the adapter contents, and later pages are appended. The fragment also launches APK
 * installs for the adapter and refreshes the installed-app list on resume and after install
 * results.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.main.MainAbstractFragment;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.DaoSession;
import com.cyvolio.xlgameass.core.db.green.HotGame;
import com.cyvolio.xlgameass.core.db.green.HotGameDao;
import com.cyvolio.xlgameass.logic.HotGameListAdapter;
import com.cyvolio.xlgameass.request.ReqQueryGameListAll;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.SingleToast;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.widget.DragListView;
import com.cyvolio.xlgameass.widget.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotGameFragment extends MainAbstractFragment 
	implements HotGameListAdapter.IInstallCallback {
	private static final String TAG = "HotGameFragment";

	public static HotGameFragment newInstance(String param1) {
		HotGameFragment fragment = new HotGameFragment();
		return fragment;
	}
	
	public HotGameFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "HotGameFragment onCreate()");
	}
	
	@Override
	public void onResume() {
		super.onResume();
        refreshInstallList();
        mAdapter.update();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "HotGameFragment onCreateView()");
		
		// The task starts before mAdapter is assigned below. This works because onPostExecute runs
		// on the main thread only after onCreateView has returned, by which time the adapter
		// exists.
		this.requestGameList();
		
		View v = inflater.inflate(R.layout.fragment_hotgame, container, false);
		
        mRetryLayout = v.findViewById(R.id.retryLayout);
        mLoadingView = v.findViewById(R.id.loadview);
        mRetryButton = (TextView)v.findViewById(R.id.retry);
        
        // Retry switches to the loading state and fetches the first page again.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout(2);
                fetchGameList(false);
            }
        });
		
		mListView = (DragListView) v.findViewById(R.id.list);
        // The footer refresh callback does nothing, because loading more is triggered by the
        // scroll listener set in setOnScrollToBottom.
        mListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
			}
		});
        mListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				fetchGameList(false);
				
			}
		});
        
        setOnScrollToBottom();
        
        mAdapter = new HotGameListAdapter(getActivity(), this);
        mListView.getListView().setAdapter(mAdapter);
		
        // State 0 shows the list straight away, and cached rows fill it once the database read
        // finishes.
        showLayout(0);
        
		return v;
	}
	
	public void requestGameList() {
		// The database read runs in doInBackground off the main thread. A null result skips the
		// cached update, and the first-page network fetch follows in every case.
		new AsyncTask<Void, Void, Void>() {
			List<HotGame> hgiList;
			@Override
			protected Void doInBackground(Void... params) {
				hgiList = loadDB();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if (hgiList != null) {
					mAdapter.update1stScreen(hgiList);
				}
				HotGameFragment.this.fetchGameList(false);
			}
		}.execute();
	}
	
	private static final int MAX_FETCH_ONCE = 30;
    /**
     * Computes an inclusive 1-based range. A refresh asks for 1 to 30, while forward asks for the
     * page after the entries already in the adapter; for example, 45 entries give begin 46 and end
     * 75. The range goes to ReqQueryGameListAll under the bundle keys b and e.
     */
    public void fetchGameList(final boolean forward) {
    	final int begin;
    	if (forward) {
    		begin = mAdapter.getRealCount() + 1;
    	} else {
    		begin = 1;
    	}
    	int end = begin + MAX_FETCH_ONCE - 1;
    	
    	Log.i(TAG, "fetchGameList " + begin + " " + end);
    	
        RequestBase.OnRequestResponse onRsp = new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object oObj, int nResponseCode,
					String strErrorDescription) {
				
				boolean bNetSuccess = false;

	            if (oObj != null) {
	    			ArrayList<HotGame> list = (ArrayList<HotGame>) oObj;
	    			// begin is captured from the request, so the callback knows whether it answers
	    			// a first-page fetch or a load-more.
	    			if (begin == 1) {
	    				// 1st fetch, need cover former list.
	    				if (list != null && !list.isEmpty()) {
	    					// The cache is replaced only with a non-empty first page, so an empty
	    					// reply keeps the games stored before.
	    					saveDB(list);
	    				}
	    				mAdapter.update1stScreen(list);
	    			} else {
	    				// load more.
	    				if (list != null) {
		    				if (list.isEmpty()) {
		    					SingleToast.makeText(getActivity(), "没有更多了", 2000).show();
		    				} else if (begin == mAdapter.getRealCount() + 1){
		    					mAdapter.addTasks(list);
		    					mAdapter.update();
		    				}
	    				}
	    			}
	    			if (list != null && !list.isEmpty()) {
	    				bNetSuccess = true;
	                }
	            }
	            
                // Only a non-empty list counts as success. Otherwise the list stays visible if it
                // already holds entries, and the retry layout appears only when it is empty, for
                // example after a failed first fetch with no cached rows.
                if (bNetSuccess) {
                    showLayout(0);
                } else {
                	if (mAdapter.getRealCount() > 0){
                		showLayout(0);
                	}else{
                		showLayout(1);
                	}
                }
	            
                // Both refresh indicators are reset after every response, whichever gesture
                // started it.
                mListView.onHeaderRefreshComplete();
                mListView.onFooterRefreshComplete();
			}
        };
        Bundle bundle = new Bundle();
        bundle.putInt("b", begin);
        bundle.putInt("e", end);
        ReqQueryGameListAll req = new ReqQueryGameListAll(false, bundle, onRsp);
        req.request();
    }
	
	/**
	 * Request codes for install and uninstall results; onActivityResult refreshes the
	 * installed-app list for either one.
	 */
	private static final int RC_INSTALL = 100;
	private static final int RC_UNINSTALL = 110;
	private HotGameListAdapter mAdapter;
	private DragListView mListView;  
    private View mLoadingView;  
    private View mRetryLayout;    
    private TextView mRetryButton;	
    
    
	/**
	 * Reads every stored HotGame row through the DAO session. It is called from the AsyncTask's
	 * worker thread.
	 */
	private List<HotGame> loadDB() {
        DaoSession ses = MainDbHelper.getDaoSession();
        HotGameDao dao = ses.getHotGameDao();
        List<HotGame> hgList = dao.queryBuilder().list();
        return hgList;
	}
	
	private void saveDB(List<HotGame> info) {
        DaoSession ses = MainDbHelper.getDaoSession();
        HotGameDao dao = ses.getHotGameDao();

        // All rows are deleted before the new page is inserted one by one, so the table holds only
        // the latest first page.
        dao.deleteAll();
        
        for(int i=0;i < info.size(); ++i) {
        	HotGame hgi = info.get(i);
			dao.insert(hgi);
    	}
	}
	
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_INSTALL || requestCode == RC_UNINSTALL) {
            refreshInstallList();
        }
    }
    

    @Override
    public void onInstallApk(String apkPath) {
        Log.i(TAG, "onInstallApk + " + apkPath);
        
        // Opens the APK with the system installer through an ACTION_VIEW intent carrying the
        // package-archive MIME type. The result comes back to onActivityResult under RC_INSTALL.
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),  
                                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, RC_INSTALL);
    }

    @Override
    public void onUnInstallApk(String apkPath) {
    }
    
    /**
     * Called on resume and after install or uninstall results, passing the activity's package
     * manager to Utils.getUserInstallApp.
     */
    public void refreshInstallList() {
        Utils.getUserInstallApp(getActivity().getPackageManager());
    }
    
    @Override
    public void onLeavePage() {
    }
    
    @Override
    public void onIntoPage() {
    }	
    
    /**
     * Load-more fires when scrolling comes to rest with the last row visible, for example 30 rows
     * with last visible position 29. The footer indicator is shown before the next page is
     * fetched.
     */
    private void setOnScrollToBottom() {
		mListView.getListView().setOnScrollListener(new AbsListView.OnScrollListener () {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	Log.i(TAG, "onScrollStateChanged" + scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
                        && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                	mListView.footerRefreshing();
                	fetchGameList(true);
                }
            }
    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem, 
    				int visibleItemCount, int totalItemCount) {
    		}		
		});
	}    

    /**
     * Visibility states are 0 for the list, 1 for retry and 2 for loading; any other value changes
     * nothing.
     */
    private void showLayout(int type) {
        if (type == 0) {
            // 正常显示
            this.mListView.setVisibility(View.VISIBLE);
            this.mLoadingView.setVisibility(View.INVISIBLE);
            this.mRetryLayout.setVisibility(View.INVISIBLE);
        } else if (type == 1) { // 重试显示
            // 隐藏pull to refresh view
            this.mListView.setVisibility(View.INVISIBLE);
            // 隐藏gif图
            this.mLoadingView.setVisibility(View.INVISIBLE);
            this.mRetryLayout.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            // 隐藏pull to refresh view
            this.mListView.setVisibility(View.INVISIBLE);
            // 显示加载中
            this.mLoadingView.setVisibility(View.VISIBLE);
            this.mRetryLayout.setVisibility(View.INVISIBLE);
        } 
    }    

}
