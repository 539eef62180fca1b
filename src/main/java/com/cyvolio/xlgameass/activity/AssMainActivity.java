/*
 * Hosts the app's main screen, either a five-tab pager driven by a tab indicator or, on a lite
 * build, a single plain layout that a server config value can later swap for the tabbed one.
 * Creation binds the floating-window service, attaches login, red-dot and network listeners,
 * requests the VPN node list and a config list, and starts update checking; onDestroy detaches
 * these. Tab selections flow from the indicator's listener into updateCurrentPageInfo, which tells
 * fragments when they are left or entered. Intent extras can pick a tab or, on the first window
 * focus, start acceleration for a named package.
 */
package com.cyvolio.xlgameass.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.main.MainAbstractFragment;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.app.NetworkStateReceiver;
import com.cyvolio.xlgameass.app.UpdateChecker;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.core.download.DownloadManager;
import com.cyvolio.xlgameass.core.manager.UmengPushManage;
import com.cyvolio.xlgameass.floating.FloatingWindowService;
import com.cyvolio.xlgameass.floating.MiuiFloatingUtil;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.logic.ChkinCoinInfo;
import com.cyvolio.xlgameass.logic.ConfItem;
import com.cyvolio.xlgameass.logic.FoundRedManager;
import com.cyvolio.xlgameass.logic.GoldCoinGainAnim;
import com.cyvolio.xlgameass.logic.accvalue.AccValueMonitor;
import com.cyvolio.xlgameass.model.PushType;
import com.cyvolio.xlgameass.request.ReqChkinRecord;
import com.cyvolio.xlgameass.request.ReqQueryConfigInfo;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.UmengHelpUtils;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.vpn.VpnService;
import com.cyvolio.xlgameass.widget.ConfirmDialogHelper;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself with the login manager, red-dot manager and update checker in performOnCreate;
 * onDestroy detaches the first two and clears the update callback.
 */
public class AssMainActivity extends BaseActivity implements FoundRedManager.FoundRedListener, AssLogInManager.LogInStateListener, UpdateChecker.MustUpdateCallBack {

	@Override
	public void onMustUpdateCallBack() {
		// The check stops a callback that arrives during teardown from showing a second toast.
		if (!isFinishing())
		{
			Utils.showToast(this, "当前版本必须升级才能使用！", Toast.LENGTH_SHORT);
			finish();
		}
	}

	/**
	 * Handed through startCoinAnim to the coin animation so the caller learns when it ends.
	 */
	public interface CoinAnimListener {
		public void onAniEnd();
	}

	private static final int toastDuration = 2000;

	/**
	 * The order fixes every tab index used in this class: 0 gift, 1 strategy, 2 accelerate, 3 game
	 * center, 4 tasks. The length is also the adapter count and sets the off-screen page limit.
	 */
	private static final String[] CONTENT = new String[] { "礼包", "攻略", "加速", "游戏中心", "任务" };

	/**
	 * Stays null on the lite layout until performOnCreateCommon runs, as do adapter and
	 * mTabPageIndicator.
	 */
	ViewPager pager = null;

	MainTabAdapter adapter = null;

	private final String TAG = "AssMainActivity";

	private int mCurrentPageIndex = 0;//当前页ID
	private MainAbstractFragment mCurrentFragment; //当前页所对应的fragment

	/**
	 * Null on the lite layout, which is why the public tab-switching methods check it first.
	 */
	private TabPageIndicator mTabPageIndicator;

	//用于判断第一次的onWindowFocusChanged
	private boolean m1stWindowFocusChanged = true;

	/**
	 * getStartApkFromIntent never leaves this null; an empty value means no acceleration was
	 * requested.
	 */
	private String startApk = "";

	/**
	 * Set when the indicator builds tab 4 in onGetCustomView; the coin animation flies toward this
	 * view.
	 */
	private View mWelfareBtn = null; //福利界面tab
	private TabIndicatorLayout mGiftBtn = null;//礼包tab
	private TabIndicatorLayout mStryBtn = null;//攻略tab
	/**
	 * Created first in performOnCreate because pushScrollPage and onResume post delayed work to
	 * it.
	 */
	private Handler mHandler;

	/**
	 * Created once, lazily, so onDestroy detaches the same instance that was attached.
	 */
	private NetworkStateReceiver.NetworkStateListener mNetworkStateListener;

	private ArrayList<ConfItem> mConfInfo = null;

	@Override
	public void finish() {
		super.finish();
	}

	private void initOpenVPN() {
		VpnService.getInstance().getNodeList();
	}

	private void getGeneralConfInfo() {
		ReqQueryConfigInfo req = new ReqQueryConfigInfo(false, new Bundle(),
				new RequestBase.OnRequestResponse() {

					@Override
					public void onResponse(Object result, int errorCode, String description) {
						// A failed or empty response leaves bShowCommon as performOnCreate set it.
						if (result == null || errorCode != 0)
							return;
						Bundle bd = (Bundle) result;
						mConfInfo = (ArrayList<ConfItem>)(bd.getSerializable("conf_info"));
				        ConfigUtil.setConfInfo(mConfInfo);

				        // Only the first "brief_version_turnon" item is acted on; the loop stops
				        // at the break or the return.
				        for (int i = 0; i < mConfInfo.size(); i++)
						{
							ConfItem item = mConfInfo.get(i);
							if (item.getKey().equals("brief_version_turnon"))
							{
								String strValue = item.getValue();
								Log.i("AssMainActivity", "brief_version_turnon is " + strValue);
								// "0" turns common content off. "1" turns it on and, on a lite
								// build still showing the plain layout, builds the full tabbed
								// layout. Any other value changes nothing.
								if (strValue.equals("0"))
								{
									ConfigUtil.bShowCommon = false;
									return;
								}
								else if (strValue.equals("1"))
								{
									ConfigUtil.bShowCommon = true;
									if (UmengHelpUtils.isLiteVersion())
										performOnCreateCommon();
								}
								break;
							}
                        }
					}
				});

		// The channel id is appended to the config URL as an extra query parameter.
		String channelid = UmengHelpUtils.getUmengChannel(getBaseContext());
		String url = HttpSetting.URL_QUERY_CONF_INFO() + "&channelid=" + channelid;
		req.setUrl(url);
		req.request();
	}

    @Override
	protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        pushScrollPage(intent);
        // Re-arming the flag lets the next focus gain try acceleration with the startApk read from
        // this new intent.
        m1stWindowFocusChanged = true;
        getStartApkFromIntent(intent);
    }

    private void pushScrollPage(Intent intent)
    {
    	// Returns when there is no start-page extra or when common content is off, since the tabs
    	// may then not exist.
    	if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey(PushType.START_PAGE_NAME) || !ConfigUtil.bShowCommon)//开关关闭
        {
            return;
        }
        final String page = intent.getStringExtra(PushType.START_PAGE_NAME);

        if(PushType.PAGE_FOUND_LIBAO.equals(page) || PushType.PAGE_FOUND_GONGLUE.equals(page))
        {
        	// Posting with a 10 ms delay runs the switch after the current message, so a tab
        	// indicator created later in the same call chain already exists. Page names other than
        	// gift (tab 0) and strategy (tab 1) are ignored.
        	mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(PushType.PAGE_FOUND_LIBAO.equals(page))
					{
						mTabPageIndicator.setCurrentItem(0);
					}
					else if(PushType.PAGE_FOUND_GONGLUE.equals(page))
					{
						mTabPageIndicator.setCurrentItem(1);
					}
				}
			}, 10);

        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		AccValueMonitor.getInstance().start();
		UpdateChecker.inst().updateOnResume(this);

		//延迟到activity显示后再执行初始化
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onDelayInitialize();
			}
		}, 3000);         
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * The same page index is ignored, so onLeavePage/onIntoPage fire only on a real change.
	 * Entering the gift (0) or strategy (1) tab clears its red dot. The index is the tab on screen,
	 * also before its fragment is added.
	 */
	private void updateCurrentPageInfo(int index) {
		//用于tab离开和滑入的响应
		if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
			// Reselecting the page already entered is a no-op, so the fragment gets neither
			// onLeavePage nor onIntoPage.
			if (mCurrentFragment.getPageIndex() == index) {
				return;
			}
			mCurrentFragment.onLeavePage();
		}
		mCurrentPageIndex = index;
		MainAbstractFragment nextPage = getFragmentPageByIndex(index);
		// Only an added fragment becomes current and gets onIntoPage; otherwise mCurrentFragment
		// still points at the old page.
		if (nextPage != null && nextPage.isAdded()) {
			if(index == 0)
				mGiftBtn.pv.setVisibility(View.GONE);
			if(index == 1)
				mStryBtn.pv.setVisibility(View.GONE);
			mCurrentFragment = nextPage;
			mCurrentFragment.onIntoPage();
		}
	}

	public MainAbstractFragment getFragmentPageByIndex(int index) {
		// An index at or beyond the count falls back to the current fragment. A smaller index goes
		// through getItem, which creates a fresh fragment if the cached one is not added.
		return index >= adapter.getCount() ? mCurrentFragment : adapter.getItem(index);
	}

	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}

	public void showPageItem(int pageIndex) {
		// Compares against the pager's attached page views, not the adapter count. With the
		// off-screen limit at 4 and five pages, all five stay attached once instantiated.
		if (pageIndex < pager.getChildCount()) {
			pager.setCurrentItem(pageIndex, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ass_main, menu);
		return true;
	}

	@Override
	public void onLogIn() {
		// Refreshing the indicator makes it call onRefreshView again, so the strategy tab's flag
		// follows the login state.
		if (mTabPageIndicator != null)
		{
			mTabPageIndicator.notifyDataSetChanged();
		}
	}

	@Override
	public void onLogOut() {
		if (mTabPageIndicator != null)
		{
			mTabPageIndicator.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
        AssLogInManager.getInstance().detachListener(this);
        FoundRedManager.getInstance().detachListener(this);
        // These listeners live in shared managers, so leaving them attached would keep this
        // finished activity reachable.
        NetworkStateReceiver.detachListener(mNetworkStateListener);
        super.onDestroy();
        VpnService.getInstance().CloseOpenVpn(this);
        // Releases the binding made in performOnCreate; the connection then clears the monitor's
        // service reference.
        unbindService(mConnection);
        UpdateChecker.inst().setOnMustUpdateCallBack(null);
	}


	/**
	 * Time of the last back press that showed the exit hint; zero means none yet.
	 */
	private long mLastBackStraceKeyTime = 0;
	private long BackStraceKeyInterval = 2000;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press, or one more than 2000 ms after the last hint, only shows the hint.
            // Example: a hint at t=10000 and a press at 11500 (gap 1500) exits; a press at 12500
            // would show the hint again.
            if (System.currentTimeMillis() - mLastBackStraceKeyTime > BackStraceKeyInterval) {
				String txt = getString(R.string.quit_gameass);
        		SmartToast.cancelLastToast();
        		ToastFactory.makeText(this, txt, Toast.LENGTH_SHORT, 1).show();
	            mLastBackStraceKeyTime = System.currentTimeMillis();
	        }
	         else { 
                // Exits at once only when no downloads run; otherwise the user chooses in a
                // dialog.
                if (DownloadManager.isAllTasksStopped())
                {
                    finish();
                }
                else
                {
                    SmartToast.cancelLastToast();
                    confirmContinueDownload();
                }
	        }
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 菜单键被消费，不做处理
		} else {
			// The back and menu keys stay consumed with ret true; every other key goes to the
			// default handling.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Anchors the animation on the tasks tab view, which exists only after the indicator has built
	 * tab 4.
	 */
	public void startCoinAnim(CoinAnimListener listener, String coinNum) {
		GoldCoinGainAnim anim = new GoldCoinGainAnim(this, coinNum);
        anim.show(mWelfareBtn, listener);
	}

	/**
	 * Tab view for indices 0, 1, 3 and 4. pv is the red-dot image that onShowRed and
	 * updateCurrentPageInfo show or hide.
	 */
	private class TabIndicatorLayout extends LinearLayout implements TabPageIndicator.TabPageIndicatorViewImpl {

		public TextView tv;

		public ImageView iv;

		public ImageView pv;

		private int index;

		public TabIndicatorLayout(Context context) {
			super(context);
			// Alpha is zero, so the background is fully transparent.
			setBackgroundColor(0x00ff0000);
			LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lf.inflate(R.layout.item_mainpage_tab, this);
			pv = (ImageView) findViewById(R.id.tabPoint);
			tv = (TextView) findViewById(R.id.tabTitle);
			iv = (ImageView) findViewById(R.id.tabImg);
		}

		@Override
		public void refreshFlagState(boolean visible) {
		}

		@Override
		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

	}

	/**
	 * Larger tab view used only for the accelerate tab, so its index is fixed at 2.
	 */
	private class TabIndicatorBigLayout extends LinearLayout implements TabPageIndicator.TabPageIndicatorViewImpl {

		public TextView tv;

		public ImageView iv;


		public TabIndicatorBigLayout(Context context) {
			super(context);
			LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lf.inflate(R.layout.item_mainpage_big_tab, this);
			iv = (ImageView) findViewById(R.id.iv);
			tv = (TextView) findViewById(R.id.tv);
		}

		@Override
		public void refreshFlagState(boolean visible) {
		}

		@Override
		public int getIndex() {
			return 2;
		}

	}

	class MainTabAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		/**
		 * Keeps the fragment shown at each position, so getItem and getFragmentPageByIndex return
		 * the instance the pager actually displays.
		 */
		private Map<Integer, MainAbstractFragment> fragmentMap = new HashMap<Integer, MainAbstractFragment>();

		public MainTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public MainAbstractFragment getItem(int position) {
			Log.i(TAG, "getItem" + position);
			MainAbstractFragment mainAbstractFragment = fragmentMap.get(position);

			// A cached fragment is reused only while it is added; otherwise a new one is created
			// and replaces it. Any position above 3 gets the tasks fragment.
			if (mainAbstractFragment == null || mainAbstractFragment.isAdded() == false) {
				if (position == 0) {
					mainAbstractFragment = FoundFragment.newInstance("");
				} else if (position == 1) {
					mainAbstractFragment = StrategyFragment.newInstance("");
				} else if (position == 2) {
					mainAbstractFragment = MainpageFragment.newInstance("aa");
				} else if (position == 3) {
					mainAbstractFragment = GamelistFragment.newInstance("aa");
				} else {
					mainAbstractFragment = WelFareFragment.newInstance("cc");
				}
				mainAbstractFragment.setPageIndex(position);
				fragmentMap.put(position, mainAbstractFragment);
			}
			return mainAbstractFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may hand back a fragment it restored rather than one made by
			// getItem. Recording it here keeps fragmentMap and the page index in step with what is
			// shown.
			MainAbstractFragment fragment = (MainAbstractFragment) super.instantiateItem(container, position);
			fragment.setPageIndex(position);
			fragmentMap.put(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the title array.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public void onRefreshView(TabPageIndicator.TabPageIndicatorViewImpl view, int index) {
			// Only the strategy tab gets a flag state: true when logged out, false when logged in.
			if(index == 1){
        	   if(AssLogInManager.getInstance().isLogIn()) view.refreshFlagState(false);
				else view.refreshFlagState(true);
			}
		}

		@Override
		public View onGetCustomView(int index) {
			// The first switch builds the view; the second sets each small tab's icon and keeps
			// the gift, strategy and tasks tabs for the red dots and the coin animation.
			TabIndicatorLayout til = null;
			switch (index) {
			case 0:
			case 1:
			case 3:
			case 4:
				til = new TabIndicatorLayout(AssMainActivity.this);
				til.setIndex(index);
				til.tv.setText(CONTENT[index]);
				break;
			case 2:
				TabIndicatorBigLayout tibl = new TabIndicatorBigLayout(AssMainActivity.this);
				tibl.tv.setText("加速");
				tibl.iv.setImageResource(R.drawable.btn_mainpage_tab_accelerate_selector);
				return tibl;
			default:
				// Only indices 0 to 4 have a tab view.
				throw new IllegalStateException("onGetCustomView index error!");
			}

			switch (index) {
			case 0:
				til.iv.setImageResource(R.drawable.btn_mainpage_tab_gift_selector);
				mGiftBtn = til;
				break;
			case 1:
				til.iv.setImageResource(R.drawable.btn_mainpage_tab_found_selector);
				mStryBtn = til;
				break;
			case 3:
				til.iv.setImageResource(R.drawable.btn_mainpage_tab_gamecenter_selector);
				break;
			case 4:
				til.iv.setImageResource(R.drawable.btn_mainpage_tab_welfare_selector);
				mWelfareBtn = til;
				break;
			}
			return til;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		performOnCreate(savedInstanceState);
	}

	private void performOnCreate(Bundle savedInstanceState)
	{
		mHandler = new Handler();
		Log.i(TAG, "onCreate" + mInitFlag);
		if (!mInitFlag) {
			mInitFlag = true;
		}

		// Must come before setContentView, which both layout paths call later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = new Intent(this, FloatingWindowService.class);
		// BIND_AUTO_CREATE starts the service if needed; mConnection passes it to the acceleration
		// monitor.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		attachNetworkListener();

		//获取屏幕密度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;     // 屏幕宽度（像素）
		int height = metric.heightPixels;   // 屏幕高度（像素）
		float density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）

		Log.e(TAG,"width="+width+",height="+height+",density="+density);

		AssLogInManager.getInstance().attachListener(this);
		FoundRedManager.getInstance().attachListener(this);
		
		initOpenVPN();
        getGeneralConfInfo();
		
		//处理检测更新.
		UpdateChecker.inst().setOnMustUpdateCallBack(this);
        UpdateChecker.inst().checkUpdateInActivity(this);
        UmengPushManage.getInstance().registerInActivity();
        //处理onWindowFocusChanged的第一次点通知
        m1stWindowFocusChanged = true;
        getStartApkFromIntent(getIntent());

        // A lite build shows the plain layout and returns, skipping the tabs and the push page
        // scroll; getGeneralConfInfo may build the tabs later.
        if(UmengHelpUtils.isLiteVersion())
		{
			ConfigUtil.bShowCommon = false;
			performOnCreateMiStore();
			return;
		}
		else
			ConfigUtil.bShowCommon = true;

		// The scroll is posted to the handler, so it runs after performOnCreateCommon below has
		// created the indicator.
		pushScrollPage(getIntent());

		performOnCreateCommon();
	}

	private void performOnCreateCommon()
	{
        Log.i(TAG, "performOnCreateCommon");
		setContentView(R.layout.activity_ass_main);

		adapter = new MainTabAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// A limit of 4 with five pages keeps every fragment alive, so swiping never destroys a
		// page.
		pager.setOffscreenPageLimit(CONTENT.length-1);

		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mTabPageIndicator.setViewPager(pager);
		mTabPageIndicator.SetSmoothScroll(false);
		mTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.i(TAG, "onPageSelected " + position);
				updateCurrentPageInfo(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 默认展现加速栏
		mTabPageIndicator.setCurrentItem(2);

		// 显示签到引导
		String curDate = Utils.getCurDate();
		// Asks the server only when logged in and the check-in prompt has not already been
		// recorded for today's date.
		if (AssLogInManager.getInstance().isLogIn() && !(ConfigUtil.getPopupChkinDate().equals(curDate)))
		{
			queryChkinRecordList(0);
		}
	}

	private void performOnCreateMiStore()
	{
		setContentView(R.layout.activity_ass_main_mistore);
	}

	public void ShowGamelist() {
        if (mTabPageIndicator != null)
        {
            Log.i(TAG, "set current fragment to ShowGamelist");
            mTabPageIndicator.setCurrentItem(3);
        }
    }

	/**
	 * Type 0 loads the acceleration mask and type 1 the start-game mask; other types only switch
	 * to the accelerate tab.
	 */
	public void back2MainPage(int type, boolean showMask) {
		Log.i(TAG, "back2MainPage entering..., type=" + type);
		if (mTabPageIndicator != null)
		{
		    Log.i(TAG, "set current fragment to mainpage");
			mTabPageIndicator.setCurrentItem(2);
		}
		else
		{
		    Log.i(TAG, "in back2MainPage, mTabPageIndicator is null");
		}

		// Null when the accelerate page has no live instance, so no mask is loaded.
		MainpageFragment mf = MainpageFragment.getInstance();
		if (mf != null)
		{
			if (type == 0)
			{
				mf.loadAccMaskLayer(showMask);
			}
			else if (type == 1)
			{
				mf.loadStartGameMaskLayer(showMask);
			}
		}
	}

	/**
	 * Set true on the first performOnCreate and only logged after that.
	 */
	private boolean mInitFlag = false;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder localBinder) {
            FloatingWindowService.FloatingBinder binder = (FloatingWindowService.FloatingBinder) localBinder;
            FloatingWindowService service = binder.getService();
            AccValueMonitor.getInstance().setFloatingService(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		    // Clearing the reference stops the monitor from using a service that has gone away.
		    AccValueMonitor.getInstance().setFloatingService(null);
        }
	};

    /**
     * Switching to mobile data pauses every download; switching to Wi-Fi does nothing. A repeat
     * call reattaches the same listener instance.
     */
    public void attachNetworkListener() {
        if (mNetworkStateListener == null) {
            mNetworkStateListener = new NetworkStateReceiver.NetworkStateListener() {
                @Override
                public void onWifi() {
                }

                @Override
                public void onMobile() {
                    Log.i("AssApplication", "切换到移动网络，停止所有下载任务！");
                    DownloadManager.pauseAllTask();
                }
            };
        }

        NetworkStateReceiver.attachListener(mNetworkStateListener);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "ok resultCode is " + resultCode);
		// Only RESULT_OK is handled; data carries a gift result, a strategy praise result, or
		// both.
		switch (resultCode) {
            case RESULT_OK:
                if(data != null){
                    // The gift part sits in its own try, so an exception there, such as a failed
                    // cast, still lets the praise part run.
                    try {
                        boolean bSuccess = data.getBooleanExtra("success",false);
                        String giftid = data.getStringExtra("giftid");
                        Log.i(TAG, "ok bSuccess is " + bSuccess + ",giftid is " + giftid);
                        if(bSuccess){
                            String apkname = data.getStringExtra("apk");
                            ((FoundFragment) getFragmentPageByIndex(0)).OnGetGiftResult(true, giftid,  apkname);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    boolean bStryPraise = data.getBooleanExtra("strypraise",false);
                   Log.i(TAG, ",bStryPraise is " + bStryPraise);
                   if(bStryPraise) {
                       String stryid = data.getStringExtra("stryid");
                       String praise = data.getStringExtra("praise");
                       String ispraise = data.getStringExtra("ispraise");
                       ((StrategyFragment) getFragmentPageByIndex(1)).OnStryPraiseResult(true, stryid, praise, ispraise);
                   }
                }
                break;
        }
	}

	private void tryToStartAccByFloating(Intent intent)
    {
		// An empty startApk means the intent requested no acceleration.
		if (!TextUtils.isEmpty(startApk))
		{
			if (mTabPageIndicator != null)
	        {
	            mTabPageIndicator.setCurrentItem(2);
	        }

			Log.i(TAG, "tryToStartAccByFloating startApk=" + startApk);
			MainpageFragment mf = MainpageFragment.getInstance();
			if (mf != null)
			{
				// Acceleration starts only when the accelerate page has a live instance; the tab
				// switch happens either way.
				StateController.getInstance().speedUp(1);
		        mf.dispatchStartAcc(startApk);
			}
		}
    }

	private void queryChkinRecordList(int type)
	{
		Bundle bd = new Bundle();
		bd.putInt("Type", type);

		ReqChkinRecord req = new ReqChkinRecord(false, bd,
		new RequestBase.OnRequestResponse() {

			@Override
			public void onResponse(Object result, int errorCode, String description) {
				if (result == null)
					return;

				// 记录下本次弹出签到框的日期
				ConfigUtil.setPopupChkinDate(Utils.getCurDate());

				if (errorCode != 0)
					return;
				Bundle bd = (Bundle) result;
				int errcode = bd.getInt("errCode");
				String errmsg = bd.getString("errMsg");
				String curDate = bd.getString("curDate");
				if (errcode != 0)
				{
					return;
				}

				ArrayList<ChkinCoinInfo> tmpList = (ArrayList<ChkinCoinInfo>)bd.getSerializable("record");
				boolean popupFlag = false;
				int listLen = tmpList.size();
				Log.i(TAG, "tmpList len = " + listLen);
				// An empty record list means the user has never checked in, so the prompt is
				// shown.
				if (listLen == 0)
				{
					// 没任何记录，说明从未签到过，所以可以弹
					popupFlag = true;
				}
				else
				{
					ChkinCoinInfo tmpItem = tmpList.get(0);
					// Compares the first record's date with the server's current date. A
					// difference of 1 shows the prompt; 0 does not.
					if (Utils.diffDate(curDate, tmpItem.getDate()) > 0)
					{
						popupFlag = true;
					}
				}
				if (popupFlag)
				{
					Intent intent = new Intent(AssMainActivity.this, ChkinActivity.class);
					startActivity(intent);
				}
			}
		});
		req.request();
	}

	private void onDelayInitialize()
	{
		// The tips screen is shown once, only when this system property reads exactly V5 or V6,
		// and the shown flag is saved.
		String miuiVerStr = MiuiFloatingUtil.getSystemProperty("ro.miui.ui.version.name");
		Log.i(TAG, "onDelayInitialize MIUIVER=" + miuiVerStr);
		if(!TextUtils.isEmpty(miuiVerStr) && (miuiVerStr.equals("V5") || miuiVerStr.equals("V6"))) //Miui V5 or V6
        {
			boolean shown = ConfigUtil.getMiFloatTipsShown();
			if(!shown)
			{
				Intent intent = new Intent(this, FloatingTipsActivity.class);
            	this.startActivity(intent);
            	ConfigUtil.setMiFloatTipsShown(true);
			}
        }
	}

    private void confirmContinueDownload()
    {
        // Confirming pauses all downloads before exiting; cancelling exits and leaves them
        // running.
        View.OnClickListener ok = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DownloadManager.pauseAllTask();
                finish();
            }

        };
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        };
        ConfirmDialogHelper.showAsPopupContinueDl(this, "有任务正在下载，确定退出？", ok, cancel);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        Log.i(TAG, "onWindowFocusChanged");
        // Only the first focus gain after creation or a new intent tries acceleration; later focus
        // changes skip it.
        if (m1stWindowFocusChanged)
        {
        	m1stWindowFocusChanged = false;
        	tryToStartAccByFloating(getIntent());
        }
     }

	public void getStartApkFromIntent(Intent intent)
	{
    	// A null intent or a missing extra both leave an empty string.
    	if(intent != null)
    	{
    		startApk = intent.getStringExtra("startApk");
    	}
    	else
    		startApk = "";

        if (startApk == null)
        {
        	startApk = "";
        }

       	Log.i(TAG, "getStartApkFromIntent = " + startApk);
	}

    @Override
    public void onShowRed(boolean bShow, String strEvent) {
    	TabIndicatorLayout tmpBtn;
    	// Only the "strategy" and "gift" events move a dot. A dot is not shown on the tab the user
    	// is already viewing; updateCurrentPageInfo hides it on entry.
    	if(strEvent.equals("strategy")) {
    		if(getCurrentPageIndex() == 1) return;
    		tmpBtn = mStryBtn;
    	}else if(strEvent.equals("gift")) {
    		if(getCurrentPageIndex() == 0) return;
    		tmpBtn = mGiftBtn;
    	}else {
    		return;
    	}
    	if(bShow) tmpBtn.pv.setVisibility(View.VISIBLE);
    	else tmpBtn.pv.setVisibility(View.GONE);
    }

}
