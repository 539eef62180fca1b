/*
 * Lists the user's launchable apps so each one can be marked as a game or unmarked. onCreate shows
 * a loading view, then a worker thread builds m_AppInfos and posts message 100 to the handler. On
 * the main thread the handler hides the loader and binds MyAdapter over mData. Per-package choices
 * live in m_ChangeAppInfos, which is loaded from and saved back to LocalGameList. Each add/remove
 * tap flips the row's bIsAdd, saves the map, calls StateController.addGame only when adding, and
 * sets an OK result carrying updatemygame=true.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivityWithDl;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.model.AppGameInfo;
import com.cyvolio.xlgameass.model.GameDetail;
import com.cyvolio.xlgameass.model.LocalGameList;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class AppListActivity extends BaseActivityWithDl {

	private static String TAG = "AppListActivity";
	public Context context;
	private List<Map<String, Object>> mData;
	private ListView listView;
	private int nState = 0;
	private int m_uid;
	private Timer timer;
	/**
	 * Holds the row's views plus the AppGameInfo currently bound to it. It is stored as the tag of
	 * both the row view and its button, so a click can find the row's app.
	 */
	public final class ViewHolder {
		public Button btnAddgame;
		public TextView title;
		public ImageView img;
		public AppGameInfo ap;
		public int nObjID;
		public TextView title2;
	}
	private View Popupview;
	/**
	 * The worker thread fills this in GetAppList, and the main thread reads it only after message
	 * 100 arrives, so the list is complete before it is shown.
	 */
	private List<AppGameInfo> m_AppInfos = new ArrayList<AppGameInfo>();
	/**
	 * Maps a package name to the user's last add/remove choice. An entry here keeps a package in
	 * the list even when it is already in LocalGameList's game list.
	 */
	private Map<String,AppGameInfo> m_ChangeAppInfos = new HashMap<String,AppGameInfo>();
	View mainView = null;
	/**
	 * Returns the first child of the content frame, which is the root of the inflated layout;
	 * every later view lookup goes through it.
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
		setContentView(R.layout.activity_applist);
		
		// This must follow setContentView, because before that the content frame has no child and
		// mainView would be null.
		mainView = getRootView(this);
		
		context = this.getBaseContext();
		
		setHeader("返回");
		setTitle("我的应用");
		
		// Loaded before the worker thread starts, because GetAppList reads it.
		m_ChangeAppInfos = LocalGameList.GetChangeAppInfos();
		StartToGetAppList();
		ShowLoadView(true);
		Log.i(TAG, "onCreate2222 :");
	}
	
	/**
	 * Swaps the visibility of the loader and the list, and starts or pauses the loading animation
	 * to match.
	 */
	private void ShowLoadView(boolean bShow)
	{
		View loadView = mainView.findViewById(R.id.loadview);
		View applistview = mainView.findViewById(R.id.applist);
		if(bShow)
		{
			loadView.setVisibility(View.VISIBLE);
			applistview.setVisibility(View.GONE);
		}
		else
		{
			loadView.setVisibility(View.GONE);
			applistview.setVisibility(View.VISIBLE);
		}
		
		ShowGiftView(bShow);
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. 100 is the only
	 * code it handles.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg)
		{
			Log.i(TAG, "msg is " + msg.what);
			switch(msg.what)
			{
			case 100:
				ShowLoadView(false);
				if(mainView==null)
				{
					Log.i(TAG, "mainView is nil why");
					return ;
				}
				ShowAppList();
				break;
			}
		}
	};
	private void StartToGetAppList()
	{
		new Thread(new Runnable() {
			public void run()
			{
				try{
				// Exceptions from GetAppList are caught, so message 100 is still sent and the
				// loader is still dismissed.
				Thread.sleep(100);
				GetAppList();  
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
				handler.sendEmptyMessage(100);
			}
		}).start();
	}
	/**
	 * Collects the package names of activities that answer MAIN with the LAUNCHER category, sorted
	 * by display label. A package with several launcher activities appears several times.
	 */
	public static List getLauncherPackageName(Context context) {  
        PackageManager pm = context.getPackageManager();  
        List packageNames = new ArrayList();  
  
        Intent localIntent = new Intent("android.intent.action.MAIN");  
        localIntent.addCategory("android.intent.category.LAUNCHER");  
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(localIntent, 0);  
        Collections.sort(resolveInfos,new ResolveInfo.DisplayNameComparator(pm));  
        for (ResolveInfo reInfo : resolveInfos) {  
            String pkgName = reInfo.activityInfo.packageName;  
            packageNames.add(pkgName);
            Log.i(TAG,"packageName ="+pkgName);
        }  
        if (packageNames != null && packageNames.size() == 0) {
        }
        return packageNames;  
	}
	private void GetAppList()
	{
		List<String> packageNames = getLauncherPackageName(context);
		Map<String,GameDetail> mapGameInfo = LocalGameList.GetLoadGameList();
		PackageManager pkMgr = context.getPackageManager();
		Utils.getUserInstallApp(pkMgr);
        List<PackageInfo> packages = Utils.getUserInstallApp();
        for (PackageInfo packageInfo : packages)
        {
            boolean bIsOk = false;
            String pkg = packageInfo.packageName;
            // FLAG_SYSTEM is a single bit, so the masked value is 0 for user apps and positive for
            // system ones. For example, flags 0x1 give 1 and the package is rejected. The
            // assistant's own package is also excluded.
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0&&!pkg.equals("com.cyvolio.xlgameass"))
            {
            	bIsOk = true;
            }
            else
            {
            	Log.i(TAG,"pkg is "+pkg+" is system apk or xlgameass");
            }
            {
            	// Separately from the test above, a package with no launcher activity is dropped.
            	// This is a linear scan of the launcher list for each package.
            	boolean bIslanucherpkg = false;
            	for(String lpkg:packageNames)
            	{
            		if(lpkg.equals(pkg))
            		{
            			bIslanucherpkg = true;
            			break;
            		}
            	}
            	if(!bIslanucherpkg)
            	{
            		bIsOk = false;
            		Log.i(TAG,"pkg is "+pkg+" is not a launcherpkg");
            	}
            }
            if(bIsOk)
            {
            	AppGameInfo apTmp = m_ChangeAppInfos.get(packageInfo.packageName);
	        	// Packages already in the loaded game list are skipped unless the user has a saved
	        	// choice for them. In that case they are listed, and their bIsAdd is restored from
	        	// that choice below.
	        	if(mapGameInfo.get(packageInfo.packageName)!=null&&apTmp==null)
	        		continue;
	        	
	        	AppGameInfo ap = new AppGameInfo();
	            String localname = packageInfo.applicationInfo.loadLabel(pkMgr).toString();
	            ap.name = localname;
	            Drawable appIcon = packageInfo.applicationInfo.loadIcon(pkMgr);
	            ap.verCode = ""+packageInfo.versionCode;
	            ap.pkg = packageInfo.packageName;
	            ap.draw = appIcon;
	            if(apTmp!=null)
	            {
	            	ap.bIsAdd = apTmp.bIsAdd;
	            }
	            m_AppInfos.add(ap);
	            if(appIcon==null)
	            {
	            	Log.i(TAG,"gamename: "+localname+", icon is nul why");
	            }
            }
        }
	}
	
	private void ShowAppList()
	{
		try{
			Log.i(TAG, "ShowAppList1 :");
			listView = (ListView) mainView.findViewById(R.id.applist);
			mData = getData();
			// With no apps, no adapter is set and the list stays empty.
			if(mData.size()==0)
			{
				Log.i(TAG, "ShowMainView list empty");
				mainView.findViewById(R.id.loadview).setVisibility(View.GONE);
			}
			else
			{
				Log.i(TAG, "ShowAppList2 : size is "+mData.size());
				MyAdapter adapter = new MyAdapter(context);
				listView.setAdapter(adapter);
				Log.i(TAG, "ShowAppList4 : ");
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public void OnClickAddGame(View v)
	{
		// v is the row button, and getView keeps its tag pointing at the current row's holder.
		ViewHolder holder = (ViewHolder)v.getTag();
		String pkg = holder.ap.pkg;
		// Captured before the toggle below, because it decides both the new button style and
		// whether addGame runs.
		boolean bIsAdd = holder.ap.bIsAdd;
		if(holder.ap.bIsAdd==false)
		{
			holder.btnAddgame.setBackgroundResource(R.drawable.btn_cancel);
			holder.btnAddgame.setTextColor(0xffa8a8a8);
			holder.btnAddgame.setText("移除");
			holder.title2.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.btnAddgame.setBackgroundResource(R.drawable.btn_addgame);
			holder.btnAddgame.setTextColor(0xff41af56);
			holder.btnAddgame.setText("添加");
			holder.title2.setVisibility(View.GONE);
		}
		AppGameInfo apTmp = new AppGameInfo();
		// Finds the app by package and flips its flag. getData wraps these same objects, so the
		// holder's ap changes too and the row re-renders correctly after scrolling.
		for(int i=0;i<m_AppInfos.size();i++)
    	{
    		AppGameInfo ag = m_AppInfos.get(i);
    		if(ag.pkg.equals(pkg))
    		{
    			ag.bIsAdd = !ag.bIsAdd?true:false;
    			apTmp = ag;
    			m_AppInfos.set(i, ag);
    			break;
    		}
    	}
		// The whole change map is saved on every tap, so the choice survives reopening this
		// screen.
		m_ChangeAppInfos.put(apTmp.pkg, apTmp);
		LocalGameList.SaveChangeAppInfos(m_ChangeAppInfos);
		
		// Only adding registers with StateController; a removal is recorded solely through the
		// saved change map.
		if(!bIsAdd)
		{
			StateController.getInstance().addGame(apTmp.pkg, apTmp.name, apTmp.verCode);
		}
		
		// Set on every tap, so the caller receives updatemygame=true whenever at least one tap
		// happened.
		Intent intent = new Intent();
		intent.putExtra("updatemygame", true);
		setResult(RESULT_OK, intent);
	}
	
	
	/**
	 * Wraps each AppGameInfo in a map under the key "ag", the same key getView reads back.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for(int i=0;i<m_AppInfos.size();i++)
    	{
    		Map<String, Object> map = new HashMap<String, Object>();
    		AppGameInfo ag = m_AppInfos.get(i);
    		map.put("ag", ag);
    		list.add(map);
    	}
		
		return list;
	}
	
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		/**
		 * Items are not exposed through getItem or getItemId; getView reads mData directly.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			try{
			// A new row gets its own holder and one click listener. A recycled row keeps both and
			// only rebinds ap, which is why the button tag is set in both branches.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_appitem, null);
				Log.i(TAG, "Now set the app item");
				
				holder.btnAddgame = (Button) convertView.findViewById(R.id.view_btn);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.title2 = (TextView) convertView.findViewById(R.id.title2);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.ap = (AppGameInfo) mData.get(position).get("ag");
				
				holder.btnAddgame.setTag(holder);
				holder.btnAddgame.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						OnClickAddGame(v);
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.ap = (AppGameInfo) mData.get(position).get("ag");
				convertView.setTag(holder);
				holder.btnAddgame.setTag(holder);
				 
			}
			
			Log.i(TAG, "Now set the app item7777");
			
			AppGameInfo ap = holder.ap;
			Log.i(TAG,"ap.name is "+ap.name+", is add is "+ap.bIsAdd);
		
			holder.title.setText(ap.name);
			if(ap.draw!=null)
			{
				holder.img.setBackgroundDrawable(ap.draw);
			}
			// Uses the same styling as OnClickAddGame, so a tapped row and a re-rendered row look
			// alike.
			if(ap.bIsAdd)
			{
				holder.btnAddgame.setBackgroundResource(R.drawable.btn_cancel);
				holder.btnAddgame.setTextColor(0xffa8a8a8);
				holder.btnAddgame.setText("移除");
				holder.title2.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.btnAddgame.setBackgroundResource(R.drawable.btn_addgame);
				holder.btnAddgame.setTextColor(0xff41af56);
				holder.btnAddgame.setText("添加");
				holder.title2.setVisibility(View.GONE);
			}
			}catch(Exception e)
			{
				 e.printStackTrace();
			}
			return convertView;
		}

	
	}
	
	/**
	 * Every result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.i(TAG, "ok resultCode is "+resultCode);
		switch (resultCode) {
		default:
			return;
		}
	}
	
	/**
	 * Rebuilds mData and binds a fresh adapter to the giftlist view rather than to applist.
	 */
	private void RefreshGiftView()
	{
		listView = (ListView) mainView.findViewById(R.id.giftlist);
		mData = getData();
		{
			MyAdapter adapter = new MyAdapter(context);
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Plays the main_loading animation while loading and pauses it once the list is shown.
	 */
	private void ShowGiftView(boolean bShow)
	{
		GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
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
	
	
}
