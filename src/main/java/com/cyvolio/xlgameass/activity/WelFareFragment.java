/*
 * Drives a rewards screen that shows a gold-coin balance, a fixed set of coin tasks with claim
 * buttons, and a server-supplied list of extra game tasks. onCreateView inflates and wires the
 * layouts, and the first coin query runs once the page is both visible and prepared. queryCoin
 * stores the balance and task counts in static fields and redraws through updateUI.
 * queryExtendedTask refills the static mExtendedTask list, and updateExtendedTask rebuilds its
 * adapter; row clicks go to onClickListItem, which acts on each task's status. Download callbacks
 * update the rows through updateTaskStatus, and task reports that fail twice are saved through
 * ConfigUtil and sent again on the next onCreateView.
 */
package com.cyvolio.xlgameass.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.main.MainAbstractFragment;
import com.cyvolio.xlgameass.core.controller.DuibaController;
import com.cyvolio.xlgameass.core.controller.ShareSelectController;
import com.cyvolio.xlgameass.core.download.CoreDownloadHelp;
import com.cyvolio.xlgameass.core.download.DlDisplayUtil;
import com.cyvolio.xlgameass.core.download.DownloadManager;
import com.cyvolio.xlgameass.core.download.LoadTask;
import com.cyvolio.xlgameass.core.download.common.UrlParam;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.logic.CoinTask;
import com.cyvolio.xlgameass.logic.DLGameTask;
import com.cyvolio.xlgameass.logic.DownloadParamContainer;
import com.cyvolio.xlgameass.logic.ExtendedTask;
import com.cyvolio.xlgameass.logic.ExtendedTaskInfo;
import com.cyvolio.xlgameass.logic.GameStarter;
import com.cyvolio.xlgameass.logic.GoldCoinCollector;
import com.cyvolio.xlgameass.request.ReqExchangeQCoin;
import com.cyvolio.xlgameass.request.ReqExtendedTask;
import com.cyvolio.xlgameass.request.ReqGetGoldCoin;
import com.cyvolio.xlgameass.request.ReqQueryCoin;
import com.cyvolio.xlgameass.request.ReqReportExtendedTask;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.AlertDialogUtil;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Constant;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.widget.MagicTextView;
import com.cyvolio.xlgameass.widget.SlideListView;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Listens for share results, so a successful share can claim the share task's coins. It registers
 * in onCreate and unregisters in onDestroy.
 */
public class WelFareFragment extends  MainAbstractFragment implements ShareSelectController.ShareCallbackListener  {

	private static final String TAG = "WelFareFragment";
	private static final int toastDuration = 2000;
	/**
	 * Claim buttons, indexed by coin task type 0..8. Slots 0 and 3 stay null because BtnID has no
	 * button there. The array is static, so every onCreateView overwrites the entries, and
	 * updateUI and updateDGBtn write through the same slots.
	 */
	public static Button[] gottenBtns=new Button[9];
	/**
	 * Maps each task type (the array index) to its button id; 0 means that type has no button. For
	 * example, type 4 uses gotten_btn1 and type 8 uses gotten_btn7.
	 */
	public static final int[] BtnID = {
		0,
		R.id.gotten_btn2,
		R.id.gotten_btn3,
		0,
		R.id.gotten_btn1,
		R.id.gotten_btn4,
		R.id.gotten_btn5,
		R.id.gotten_btn6,
		R.id.gotten_btn7,
	};
	/**
	 * Task row views, also static; each is looked up again and gets fresh click listeners in
	 * onCreateView.
	 */
	private static View mSharedView = null;
	private static View mFirstQuickAccView = null;
	private static View mLoginView = null;
	private static View mStartGameView = null;
	private static View mQuickAccView = null;
	private static View mChkinView = null;
	private static View mDlGameView = null;
	
	/**
	 * mGoldCoinNum is the balance from the last successful coin query, and mLastGoldCoinNum is the
	 * value before it, so updateUI can animate the counter from the old figure to the new one.
	 */
	private static double mGoldCoinNum = 0;
	private static double mLastGoldCoinNum = 0;
	private static int mQCoinNum = 0;
	private static String m_qqNo = null;
	/**
	 * Gold coins needed for one Q coin. With a balance of 125 the exchange dialog allows at most
	 * 125 / 10 = 12.
	 */
	private static int mRate = 10;
	/**
	 * Filled by each successful queryCoin response and read by updateUI to style the buttons.
	 */
	private static ArrayList<CoinTask> mCoinTask = null;
	private static SlideListView mExtendedTaskList = null;
	/**
	 * Rows of the extended task list. The adapter, row click handlers, download callbacks and the
	 * swipe-remove listener all index into it by position, so removing an item shifts the
	 * positions the others use.
	 */
	private static ArrayList<ExtendedTask> mExtendedTask = new ArrayList<ExtendedTask>();	//for show
	
	private View mView = null;
	private LinearLayout mLin = null;
	private View mPidTaskView = null;
	private View mUidTaskView = null;
	private View mExtendedTaskView = null;
	private LinearLayout mPidTaskLayout = null;
	private LinearLayout mUidTaskLayout = null;
	
	private TextView mTextLogin = null;
	private ImageView mImgHead = null;
	private MagicTextView mGoldCoinNumView = null;
	private Button mExchangeBtn = null;
	private AlertDialog mDialog = null;

	private Boolean mFirstTimeFlag = false;
	/**
	 * queryCoin runs only when mPrepared (the view exists) and mVisible (the page is shown) are
	 * both true. Whichever of onCreateView and setUserVisibleHint comes second triggers it.
	 */
	private Boolean mPrepared = false;
	private Boolean mVisible = false;
	/**
	 * Set by the login listener and cleared by the next successful coin response, which then
	 * claims the login coins once.
	 */
	private Boolean  mIsLoginEvent = false;
	private Boolean mPidTaskFirst = false;
	
	private View.OnClickListener mOnClickExchangeListener = null;
	
	// verify code UI
	private View imgVerifyCodeEditor = null;
	private EditText imgVerifyCodeEdit = null;
	private ImageView icon_right = null;
	private ImageView icon_wrong = null;
	private ImageView imgVerifyCode = null;
	/**
	 * Key from the last verify-code image; while it is empty, typed codes are not sent for
	 * checking.
	 */
	private String mVerifyKey = "";
	private String mVerifyCode = "";
	/**
	 * Ensures the extended task view is inserted into mLin only once per fragment instance.
	 */
	private boolean mAddedExtendedTask = false;
	
	/**
	 * Extended task kinds as they appear in ExtendedTask.getType(); queryExtendedTask keeps only
	 * these two kinds.
	 */
	public class TASK_TYPE
	{
		public static final int DOWNLOAD = 0;
		public static final int CHKIN = 1;
	}
	/**
	 * States of an extended task row button. The fragment itself moves tasks into DOWNLOADING,
	 * DOWNLOADED and INSTALLED from download and install state, and onClickListItem chooses its
	 * action by these values.
	 */
	public class BTN_STATUS
	{
		public static final int UNDONE = 0;
		public static final int DONE = 1;
		public static final int FINISHED = 2;
		public static final int DOWNLOADING = 3;
		public static final int DOWNLOADED = 4;
		public static final int INSTALLED = 5;
	}
	public WelFareFragment() {
		// Required empty public constructor
	}
	/**
	 * The share registration here pairs with the unregistration in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.i(TAG, "WelFareFragment onCreate");
		super.onCreate(savedInstanceState);
		ShareSelectController.getInstance().registerCallBackListener(this);
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        ShareSelectController.getInstance().unRegisterCallBackListener(this);
        AssLogInManager.getInstance().detachListener(mLogInStateListener);
    }
	@SuppressLint("ValidFragment")
	public static WelFareFragment newInstance(String title) {
		Log.i(TAG, "WelFareFragment newInstance");
		WelFareFragment fragment = new WelFareFragment();
        return fragment;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "WelFareFragment onCreateView");
		// Resets the balance, so the first coin response animates the counter from 0 up to the
		// fetched value.
		mGoldCoinNum = 0;
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_welfare, null);
		mLin= (LinearLayout)mView.findViewById(R.id.task_list);
		
		// The three task blocks are inflated separately. The uid block is added first and the pid
		// block second; updateExtendedTask later places the extended block between them.
		mPidTaskView = inflater.inflate(R.layout.pid_task_layout, null);
		mUidTaskView = inflater.inflate(R.layout.uid_task_layout, null);
		mExtendedTaskView = inflater.inflate(R.layout.extended_task_layout, null);
		mPidTaskLayout = (LinearLayout)mPidTaskView.findViewById(R.id.pid_task_layout);
		mUidTaskLayout = (LinearLayout)mUidTaskView.findViewById(R.id.uid_task_layout);
		
		mLin.addView(mUidTaskLayout);
		mLin.addView(mPidTaskLayout);
		
		mPidTaskFirst = false;
		mTextLogin = (TextView)mView.findViewById(R.id.login_txt);
		// A logged-in user goes to the personal center; anyone else is sent to register. The head
		// image below does the same.
		mTextLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AssLogInManager.getInstance().isLogIn()) {
					Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					startActivity(intent);
				}
			}
		});
		
		mImgHead = (ImageView)mView.findViewById(R.id.head_img);
		mImgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AssLogInManager.getInstance().isLogIn()) {
					Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					startActivity(intent);
				}
			}
		});
		
		mGoldCoinNumView = (MagicTextView)mView.findViewById(R.id.coin_num);
		mExchangeBtn = (Button)mView.findViewById(R.id.button_exchange);
		mExchangeBtn.setOnClickListener(new View.OnClickListener() {
			private boolean isInt(double val) {
				return val % 1 == 0;
			}
			
			@Override
			public void onClick(View v) {
				// Opens the Duiba activity; showExchangeDialog is not called from this button.
				Intent intent = new Intent(getActivity(), XLDuibaActivity.class);
				startActivity(intent);
			}
		});
		// Types 1, 4 and 7 take their buttons from the pid layout, and types 2, 5, 6 and 8 from
		// the uid layout. Types 0 and 3 have no case in the switch below, so their null slots are
		// never dereferenced.
		for(int type=0;type<BtnID.length;type++) {
			if(BtnID[type]!=0) {
				if(type==1||type==4||type==7) {
					gottenBtns[type] = (Button) (mPidTaskView.findViewById(BtnID[type]));
				}
				else if(type==5||type==2||type==6||type==8) {
					gottenBtns[type] = (Button) (mUidTaskView.findViewById(BtnID[type]));
				}
			}
			else {
				gottenBtns[type]=null;
			}
			switch(type){
				case 1:
					// Login task: sends a logged-out user to register; otherwise it only shows a
					// toast saying they are already logged in.
					gottenBtns[type].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!AssLogInManager.getInstance().isLogIn()) {
								Intent intent = new Intent(getActivity(), RegisterActivity.class);
								startActivity(intent);
							} else {
								SmartToast.cancelLastToast();
								ToastFactory.makeText(AssApplication.getInstance(), "亲，您已登录过了哟",Toast.LENGTH_SHORT, 1).show();
							}
						}
					});
					break;
				case 2: 
					// Start-game task: needs login. The stored start-game flag chooses the boolean
					// passed with page 1 to back2MainPage.
					gottenBtns[type].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (AssLogInManager.getInstance().isLogIn()) {
								if (ConfigUtil.getStartGameFlag() == 0) {
									((AssMainActivity) getActivity()).back2MainPage(1, true);
								} else {
									((AssMainActivity) getActivity()).back2MainPage(1, false);
								}
							} else {
								Intent intent = new Intent(getActivity(), RegisterActivity.class);
								startActivity(intent);
							}
						}
					});
					break;
				case 4:
					// Unlike type 5, this quick-acceleration button goes to page 0 without
					// checking login.
					gottenBtns[type].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i(TAG, "mFirstQuickAccView onClick");
							if (ConfigUtil.getAccFlag() == 0) {
								((AssMainActivity) getActivity()).back2MainPage(0, true);
							} else {
								((AssMainActivity) getActivity()).back2MainPage(0, false);
							}
			
						}
					});
					break;
				case 5:
					gottenBtns[type].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (AssLogInManager.getInstance().isLogIn()) {
								if (ConfigUtil.getAccFlag() == 0) {
									((AssMainActivity) getActivity()).back2MainPage(0, true);
								} else {
									((AssMainActivity) getActivity()).back2MainPage(0, false);
								}
							} else {
								Intent intent = new Intent(getActivity(), RegisterActivity.class);
								startActivity(intent);
							}
						}
					});
					break;
				case 6:
					// Check-in uses request code 0, so onActivityResult can refresh the coins when
					// ChkinActivity returns.
					gottenBtns[type].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (AssLogInManager.getInstance().isLogIn()) {
								Intent intent = new Intent(getActivity(), ChkinActivity.class);
								startActivityForResult(intent, 0);
							} else {
								Intent intent = new Intent(getActivity(), RegisterActivity.class);
								startActivity(intent);
							}
						}
					});
					break;
				case 7: 
					// Share task: opens the share picker. The coins are claimed later in
					// onShareCallback when the share succeeds.
					gottenBtns[type].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareSelectFragment.showShareView(getActivity(), 0);
						}
					});
					break;
				case 8:
					// Download-game task; the action depends on the DLGameTask status (see
					// OnClickGetDlgBnt).
					gottenBtns[type].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OnClickGetDlgBnt();
						}
					});
					break;
				}
		}
		// Each whole row repeats its button's action, so tapping the row or the button does the
		// same thing.
		mSharedView = mPidTaskView.findViewById(R.id.shared_view);
		mSharedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSelectFragment.showShareView(getActivity(), 0);
			}
		});
		mFirstQuickAccView = mPidTaskView.findViewById(R.id.first_quick_acc_layout);
		mFirstQuickAccView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "mFirstQuickAccView onClick");
				if (ConfigUtil.getAccFlag() == 0) {
					((AssMainActivity)getActivity()).back2MainPage(0, true);
				} else {
					((AssMainActivity)getActivity()).back2MainPage(0, false);
				}
				
			}
		});
		mLoginView = mPidTaskView.findViewById(R.id.login_layout);
		mLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AssLogInManager.getInstance().isLogIn()) {
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					startActivity(intent);
				} else {
					SmartToast.cancelLastToast();
					ToastFactory.makeText(AssApplication.getInstance(), "亲，您已登录过了哟",Toast.LENGTH_SHORT, 1).show();
				}
			}
		});
		
		mStartGameView = mUidTaskView.findViewById(R.id.start_game_layout);
		mStartGameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AssLogInManager.getInstance().isLogIn()) {
					if (ConfigUtil.getStartGameFlag() == 0) {
						((AssMainActivity) getActivity()).back2MainPage(1, true);
					} else {
						((AssMainActivity) getActivity()).back2MainPage(1, false);
					}
				} else {
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					startActivity(intent);
				}
			}
		});
		
		mQuickAccView = mUidTaskView.findViewById(R.id.quick_acc_layout);
		mQuickAccView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AssLogInManager.getInstance().isLogIn()) {
					if (ConfigUtil.getAccFlag() == 0) {
						((AssMainActivity) getActivity()).back2MainPage(0, true);
					} else {
						((AssMainActivity) getActivity()).back2MainPage(0, false);
					}
				} else {
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					startActivity(intent);
				}
			}
		});
		
		mChkinView = mUidTaskView.findViewById(R.id.chkin_layout);
		mChkinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AssLogInManager.getInstance().isLogIn()) {
					Intent intent = new Intent(getActivity(), ChkinActivity.class);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					startActivity(intent);
				}
			}
		});
		
		mDlGameView = mUidTaskView.findViewById(R.id.dlgame_layout);
		mDlGameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickGetDlgBnt();
			}
		});
		
		mExtendedTaskList = (SlideListView)mExtendedTaskView.findViewById(R.id.extended_task_list);
		// Swiping a row away removes it only from the local list and redraws; the next
		// queryExtendedTask refills the list from the server.
		mExtendedTaskList.setRemoveListener(new SlideListView.RemoveListener()
        {            
            public void removeItem(int position)
            {
                Log.i(TAG, "removeItem entering... ");
                mExtendedTask.remove(position);
                updateExtendedTask();
            }
        });
		
		updateHead();

		// If the page became visible before the view existed, the deferred coin query runs here.
		mPrepared = true;
		if(mVisible && mPrepared) {
			queryCoin();
		}
		// Login and logout events refresh the head and the coins through mLogInStateListener until
		// onDestroy detaches it.
		AssLogInManager.getInstance().attachListener(mLogInStateListener);
		
		//for report failed game task info
		HashMap<String, String> failedTaskMap = ConfigUtil.getFailedTask();
		if(failedTaskMap != null) {
			Iterator<String> it = failedTaskMap.keySet().iterator();
			while(it.hasNext()) {
				String key = it.next();
				String failedTask = failedTaskMap.get(key);
				Log.i(TAG, "failedTask, key=" + key + ", value=" + failedTask);
				// split takes a regular expression, so the pipe is escaped to be matched
				// literally.
				String[] taskInfo = failedTask.split("\\|");
				Log.i(TAG, "taskInfo.length=" + taskInfo.length);
				if(taskInfo.length == 4) {
					Log.i(TAG, "report failed task when start again");
					reportGameTaskInfo(Integer.parseInt(taskInfo[0]), taskInfo[1], Integer.parseInt(taskInfo[2]), Integer.parseInt(taskInfo[3]));
				}
			}
		}
		else {
			Log.i(TAG, "failedTaskMap is null");
		}
		// Gives DLGameTask the game list fragment at page index 3; the cast assumes the host is
		// AssMainActivity.
		GamelistFragment fragment=(GamelistFragment) (((AssMainActivity)getActivity()).getFragmentPageByIndex(3));
		DLGameTask.getInstance().SetActivity(fragment);
		return mView;
	}
	
	@Override
	public void onResume(){
		Log.i(TAG, "WelFareFragment onResume");
        super.onResume();
        updateHead();
        // The coins are refetched on resume only when DuibaController reports that they need it,
        // while the extended tasks are refetched every time.
        boolean refresh = DuibaController.getInstance().needRefresh();
        if(refresh) {
        	queryCoin();
        }
        queryExtendedTask();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		Log.i(TAG, "onActivityResult entering..., requestCode=" + requestCode + ", resultCode=" + resultCode);
	    super.onActivityResult(requestCode, resultCode, data);  
	    // Fires for ChkinActivity, which was started with request code 0. Result code 0 is
	    // Activity.RESULT_CANCELED, so the refresh also happens when the user simply backs out.
	    if (requestCode == 0 && resultCode == 0) {
	    	queryCoin();
	    }
	}	

	@Override
	public void onLeavePage() {
	
	}
	
	@Override
	public void onIntoPage() {
		Log.i(TAG, "onIntoPage entering...");
	}	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			Log.i(TAG, "setUserVisibleHint visible");
		}
		else {
			Log.i(TAG, "setUserVisibleHint unvisible");
		}
		super.setUserVisibleHint(isVisibleToUser);
		if (this.getUserVisibleHint()) {
			mVisible = true;
			if(mVisible && mPrepared) {
				queryCoin();
			}
		}
		else {
			mVisible = false;
		}
	}
	
	
	/**
	 * Builds the Q-coin exchange dialog. Its content view is set after show() on the dialog
	 * window. When verification is on, the confirm button stays disabled until the verify-code
	 * check succeeds, and then validation and the exchange request run from the confirm click.
	 */
	public void showExchangeDialog() {
    	AlertDialog.Builder exchangeDia = new AlertDialog.Builder(getActivity());
        mDialog = exchangeDia.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){  
            @Override  
            public void onDismiss(DialogInterface dialog) { 
            	Log.i(TAG, "onDismiss entering...");
                // Clears mDialog, so the reference only points at the dialog while it is open.
                mDialog.dismiss();
                mDialog = null;
            }  
        });
        //show the dialog
        mDialog.show();
        //set the size of dialog
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.exchange);
        final EditText qCoinNum = (EditText)window.findViewById(R.id.qcoinNumEdit);
        final EditText qqNo = (EditText)window.findViewById(R.id.qqNoEdit);
        final TextView txtCheckResult = (TextView)window.findViewById(R.id.txtCheckResult);
        final Button btnExchange = (Button)window.findViewById(R.id.btn_confirm_exchange);
        
        if(shouldShowVerifyCodeImage()) {
        	// Only the verify-code callbacks do any work; every other callback returns false.
        	XLOnUserListener mUserlistner = new XLOnUserListener() {
	    		@Override
				public boolean onUserVerifyCodeUpdated(int errno, String verifyKey, int verifyType, byte[] image,
						Object userData, int taskId) {
					Log.i(TAG, "onUserVerifyCodeUpdated() entering..., errorCode=" + errno);
					// A successful refresh stores the new key and decodes the image bytes. If
					// decoding gives null, the previous image stays.
					if (errno == 0) {
						mVerifyKey = verifyKey;
						// 刷新验证码成功
						Bitmap vBitmap = BitmapFactory.decodeByteArray(image,0, image.length);
						if (vBitmap != null) {
							imgVerifyCode.setImageBitmap(vBitmap); // display the image
						}
					}
					return true;
				}
	    		
				@Override
				public boolean onUserVerifyedCode(int errno, Object userData, String errmsg, int taskId) {
					StringBuffer strStatus = new StringBuffer();
					strStatus.append("服务器返回：").append(errmsg);
					// Success locks the input and the image so the checked code cannot change,
					// then enables exchange. Failure disables exchange and fetches a new image, so
					// the user must type the new code.
					if (errno == 0) {
						Log.i(TAG, "image verify code success");
					    icon_right.setVisibility(View.VISIBLE);
						icon_wrong.setVisibility(View.INVISIBLE);
						imgVerifyCodeEdit.setEnabled(false);
						imgVerifyCode.setEnabled(false);
						btnExchange.setEnabled(true);
					}
					else {
						Log.i(TAG, "image verify code failed and error=" + errmsg);
						icon_wrong.setVisibility(View.VISIBLE);
						icon_right.setVisibility(View.INVISIBLE);
						btnExchange.setEnabled(false);
						XLUserUtil.getInstance().getVerifyCode("MEA", this, "get verify code.");
					}
					return true;
				}
	    			
				@Override
				public boolean onUserActivated(int errno, XLUserInfo userInfo, Object userData, String errmsg, int taskId) {
					return false;
				}
	
				@Override
				public boolean onUserInfoCatched(int errno, List<XLUserInfo.USERINFOKEY> userInfoKey, XLUserInfo userInfo,
						Object userData, int taskId) {
					return false;
				}
	
				@Override
				public boolean onUserLogin(int errno, XLUserInfo userInfo, Object userData, String errmsg, int taskId) {
					return false;
				}
	
				@Override
				public boolean onUserPing(int errno, Object userData, String errmsg, int taskId) {
					return false;
				}
	
				@Override
				public boolean onUserPreVerifyedCode(int errno, Object userData, String errmsg, int taskId) {
					return false;
				}
	
				@Override
				public boolean onUserSessionidLogin(int errno, String sid, XLUserInfo userInfo, Object userData,
						int taskId) {
					return false;
				}
	
				@Override
				public boolean onUserThirdLogin(int errno, XLUserInfo userInfo, int ut, Object userData, String uuid,
						int taskId) {
					return false;
				}
	
				@Override
				public boolean onUserTokenLogin(int errno, XLUserInfo userInfo, Object userData, String tokenString,
						int taskId) {
					return false;
				}
	
				@Override
				public boolean onUserLogout(int errCode, XLUserInfo userInfo, Object userData, int taskId) {
					return false;
				}
				@Override
				public boolean onLixianCatched(int errno, XLUserInfo userInfo,
						XLLixianCapacity lixianCapacity, Object userData,
						int taskID) {
					return false;
				}
				@Override
				public boolean onHighSpeedCatched(int errno, XLUserInfo userInfo,
						XLHspeedCapacity lixianCapacity, Object userData, int taskID) {
					return false;
				}
	    	};
	    	
	    	// set up verify code UI
	    	imgVerifyCodeEditor = window.findViewById(R.id.verify_img_editor);
			imgVerifyCodeEdit = (EditText)window.findViewById(R.id.verifyimg_code_edit);
			icon_right = (ImageView)window.findViewById(R.id.icon_right);
			icon_wrong = (ImageView)window.findViewById(R.id.icon_wrong);
			imgVerifyCode = (ImageView)window.findViewById(R.id.verify_img);
			imgVerifyCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the image fetches a new code and clears the typed text.
					XLUserUtil.getInstance().getVerifyCode("MEA", mUserlistner, "get verify code.");
					imgVerifyCodeEdit.setText("");
				}
			});
			imgVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
				// Holds the text as it was before each change, so an edit that leaves the same
				// four characters is not sent for checking again.
				private String beforeWord = "";
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						Log.i(TAG, "onTextChanged entering..., s=" + s + ", start=" + start + ", count=" + count + ", before=" + before);
						String curWord = s.toString();
						// A check is sent only when exactly four characters are present; any other
						// length hides both result icons.
						if (curWord.length() == 4) {
							if(!curWord.equals(beforeWord)) {
								String vVerifyKey = mVerifyKey;// vVerifyKey can be got from onUserVerifyCodeUpdated callback function
	
								if (vVerifyKey == null || vVerifyKey.compareTo("") == 0) {
									// show toast
									SmartToast.cancelLastToast();
									ToastFactory.makeText(AssApplication.getInstance(),"验证码Key无效", Toast.LENGTH_SHORT, 1).show();
								}
								else {
									// Reads the trimmed editor text, so surrounding spaces are not
									// sent.
									String vVerifyCode = imgVerifyCodeEdit.getText().toString().trim();
									mVerifyCode = vVerifyCode;
									if (vVerifyCode == null || vVerifyCode.compareTo("") == 0) {
										// show toast
										SmartToast.cancelLastToast();
										ToastFactory.makeText(AssApplication.getInstance(),"验证码Code无效", Toast.LENGTH_SHORT, 1).show();
									}
									else {
										XLUserUtil.getInstance().userVerifyCode("MEA", vVerifyKey, vVerifyCode, mUserlistner, "verify code");
									}
								}
							}
						}
						else {
							icon_right.setVisibility(View.INVISIBLE);
							icon_wrong.setVisibility(View.INVISIBLE);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						Log.i(TAG, "beforeTextChanged entering..., s=" + s + ", start=" + start + ", count=" + count + ", after=" + after);
						beforeWord = s.toString();
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						Log.i(TAG, "afterTextChanged entering...");
					}
			});
			// Fetches the first image; the button stays disabled until onUserVerifyedCode reports
			// success.
			XLUserUtil.getInstance().getVerifyCode("MEA", mUserlistner, "get verify code.");
			btnExchange.setEnabled(false);
        }
        else {	// not need verify code
        	// disable verify code related UI
			imgVerifyCodeEditor = window.findViewById(R.id.verify_img_editor);
			imgVerifyCodeEditor.setVisibility(View.GONE);
			btnExchange.setEnabled(true);
        }
        
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        Log.i(TAG, "before, width=" + p.width
        		+ ", height=" + p.height);
        // Makes the dialog as wide as the display.
        p.width = (int)(d.getWidth());                    //宽度为屏幕宽度的1.0
        Log.i(TAG, "after, width=" + p.width
        		+ ", height=" + p.height);
        window.setAttributes(p);     //设置生效
        window.setGravity(Gravity.CENTER); //设置居中显示
        window.setWindowAnimations(R.style.rising_style);  //设置窗口弹出动画
        // Clearing this flag lets the dialog's EditText fields bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        if (ConfigUtil.getQQNo().length() != 0) {
        	qqNo.setText(ConfigUtil.getQQNo());
		}
        // Integer division of the whole balance by the rate: 125.5 coins becomes (int)125 / 10 =
        // 12.
        int maxExchangeNum = (int)mGoldCoinNum / mRate;
        qCoinNum.setHint("最多可兑换" + maxExchangeNum + "个Q币");
        exchangeDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AlertDialogUtil.enableQuit(dialog, true);
				dialog.dismiss();
			}
		});
        btnExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order: empty input, more than the balance allows, zero or less,
				// then the QQ format. The first failure shows its message and stops. With a
				// balance of 125 an input of 13 is rejected and 12 passes.
				String qcNum = qCoinNum.getText().toString();
				if (qcNum.length() == 0) {
					txtCheckResult.setText("请输入兑换Q币数");
					txtCheckResult.setVisibility(View.VISIBLE);
					return;
				}
				if (Integer.valueOf(qcNum) > (int)mGoldCoinNum/ mRate) {
					txtCheckResult.setText("可兑换Q币数不足");
					txtCheckResult.setVisibility(View.VISIBLE);
					return;
				}
				if (Integer.valueOf(qcNum) <= 0) {
					txtCheckResult.setText("输入的Q币数需大于0个");
					txtCheckResult.setVisibility(View.VISIBLE);
					return;
				}
				//check qq format first
				String qqTxt = qqNo.getText().toString();
				// The QQ number must parse as a long and be 5 to 10 characters long; for example
				// "12345" passes and "1234" does not.
				boolean isNum = false;
				try {
					Long.parseLong(qqTxt);
					isNum = true;
				}
				catch(NumberFormatException e) {
					//only check the format
				}
				int txtCount = qqTxt.length();
				if(txtCount < 5 || txtCount > 10 || !isNum) {
					txtCheckResult.setVisibility(View.VISIBLE);
					txtCheckResult.setText("请输入正确的QQ号");
					return;
				}
				else {
					txtCheckResult.setVisibility(View.INVISIBLE);
				}
				// The number is saved before the request, and the dialog closes without waiting
				// for the response.
				setQQNo(qqTxt);
				exchangeQQCoin(qqTxt, qcNum);
				mDialog.dismiss();
			}
		});
	}
	
	/**
	 * Stores the number in ConfigUtil, where showExchangeDialog reads it to prefill the next
	 * dialog.
	 */
	private void setQQNo( String qqNo) {
		m_qqNo = qqNo;
		ConfigUtil.setQQNo(qqNo);
	}
	
	/**
	 * Fetches the balance and the per-type coin tasks. A null result or a nonzero error is
	 * ignored. On success it records the previous balance, stores the new data, redraws through
	 * updateUI and, after a login, claims the login coins.
	 */
	private void queryCoin() {
		ReqQueryCoin req = new ReqQueryCoin(false, new Bundle(), new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object result, int errorCode, String description) {
				if (result == null || errorCode != 0) {
					return;
				} else {
					Bundle bd = (Bundle) result;
					mLastGoldCoinNum = mGoldCoinNum;
					mGoldCoinNum = bd.getDouble("goldCoin");
					mQCoinNum = bd.getInt("qCoin");
					mCoinTask = (ArrayList<CoinTask>)bd.getSerializable("task_info");
					for(int i = 0; i < mCoinTask.size(); i++) {
						CoinTask ct = mCoinTask.get(i);
						int type = ct.getType();
						// Only types 1..8 update GoldCoinCollector's remaining-chance table; any
						// other type is skipped.
						if(type >= 1 && type < 9) {
							GoldCoinCollector.mTypeArray[type] = ct.getLeft();
						}
					}
					//set value for different tasks' button
					updateUI();
					if(mIsLoginEvent) {
						Log.i(TAG, "mIsLoginEvent is true");
					}
					else {
						Log.i(TAG, "mIsLoginEvent is false");
					}
					// The login coins are claimed only on the first successful response after
					// onLogIn and only while type 1 has chances left. The flag is then cleared
					// whatever the outcome.
					if(mIsLoginEvent && GoldCoinCollector.isChanceLeft(1)) {
						GoldCoinCollector.getGoldCoin(1, getActivity(), new GoldCoinCollector.CollectCoinListener() {
							@Override
							public void onCollectSuccess() {
								((AssMainActivity) getActivity()).startCoinAnim(new AssMainActivity.CoinAnimListener() {
									@Override
									public void onAniEnd() {
										
									}
								},ReqGetGoldCoin.COINNUM[1]);
								queryCoin();
							}

							@Override
							public void onCollectFailed(int errCode, String errMsg) {
								SmartToast.cancelLastToast();
								ToastFactory.makeText(AssApplication.getInstance(), errMsg, Toast.LENGTH_SHORT, 1).show();
							}

							@Override
							public void onAniEnd() {
								
							}
						});
					}
					mIsLoginEvent = false;
				}
			}
		});
		req.request();
	}
	
	/**
	 * Replaces mExtendedTask and ExtendedTaskInfo with fresh server data, then redraws the list.
	 * On a null result or an error code both keep their old contents.
	 */
	private void queryExtendedTask() {
		Log.i(TAG, "queryExtendedTask entering...");
		ReqExtendedTask req = new ReqExtendedTask(false, new Bundle(), new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object result, int errorCode, String description) {
				if (result == null || errorCode != 0) {
					return;
				} else {
					Bundle bd = (Bundle) result;
					ArrayList<ExtendedTask> tmpExtendedTask = (ArrayList<ExtendedTask>)bd.getSerializable("task_info");
					Log.i(TAG, "tmpExtendedTask size=" + tmpExtendedTask.size());
					mExtendedTask.clear();
					ExtendedTaskInfo.clearAll();
					for(int i = 0; i < tmpExtendedTask.size(); i++) {
						ExtendedTask et = tmpExtendedTask.get(i);
						int taskType = et.getType();
						// Only download and check-in tasks are shown; other types are dropped from
						// the list.
						if(taskType == TASK_TYPE.DOWNLOAD || taskType == TASK_TYPE.CHKIN) {
							mExtendedTask.add(et);
						}
						//record ext task, and check it when pkg insert
						Log.i(TAG, "id=" + et.getID() + ", name=" + et.getGamename());
						// Only unfinished check-in tasks are registered by package, so
						// ExtendedTaskInfo can match them when a package is installed.
						if(et.getType() == TASK_TYPE.CHKIN && et.getStatus() == BTN_STATUS.UNDONE) {
						    ExtendedTaskInfo.addExtendedTask(et.getPkg(), et.getID());
						}
					}
					
					updateExtendedTask();
				}
			}
		});
		req.request();
	}
	
	/**
	 * Sends the exchange only when logged in. A null result shows a network-failure toast. A
	 * nonzero errorCode shows nothing. Otherwise the server's message is shown, and the coins are
	 * refreshed only when errcode is the string "0".
	 */
	private void exchangeQQCoin(String qqNo, String qCoinNum ) {
		if (AssLogInManager.getInstance().isLogIn()) {
			Bundle bd = new Bundle();
			bd.putString("QQNo", qqNo);
			bd.putString("QCoinNum", qCoinNum);
			ReqExchangeQCoin req = new ReqExchangeQCoin(false, bd, new RequestBase.OnRequestResponse() {
				@Override
				public void onResponse(Object result, int errorCode, String description) {
					if (result == null) {
						SmartToast.cancelLastToast();
						ToastFactory.makeText(AssApplication.getInstance(), "兑换失败，请检查网络", Toast.LENGTH_SHORT, 1).show();
					} else {
						if (errorCode == 0) {
							Bundle bd = (Bundle) result;
							String ecode = bd.getString("errcode");
							String emsg = bd.getString("errmsg");
							if (ecode.equals("0")) {
								queryCoin();
							}
							SmartToast.cancelLastToast();
							ToastFactory.makeText(AssApplication.getInstance(), emsg, Toast.LENGTH_SHORT, 1).show();
						} 
					}
				}
			});
			req.request();
		}
	}
	
	/**
	 * Claims the share task (type 7) only while chances remain. On success it plays the coin
	 * animation with that type's amount and refetches the balance.
	 */
	private void shared_task() {
		Log.i(TAG, "shared_task entering...");
		if(GoldCoinCollector.isChanceLeft(7)) {
			GoldCoinCollector.getGoldCoin(7, getActivity(), new GoldCoinCollector.CollectCoinListener() {
				@Override
				public void onCollectSuccess() {
					((AssMainActivity) getActivity()).startCoinAnim(new AssMainActivity.CoinAnimListener() {
						@Override
						public void onAniEnd() {
							
						}
					},ReqGetGoldCoin.COINNUM[7]);
					queryCoin();
				}

				@Override
				public void onCollectFailed(int errCode, String errMsg) {
					SmartToast.cancelLastToast();
					ToastFactory.makeText(AssApplication.getInstance(), errMsg, Toast.LENGTH_SHORT, 1).show();
				}

				@Override
				public void onAniEnd() {
					
				}
			});
		}
	}
	
	/**
	 * When logged in, it shows the saved head image by id (-1 means the default), and a non-empty
	 * remote image URL is loaded over it. The label shows the nickname for login type 2 or the
	 * masked phone for type 1. Other types, or a phone that is not 11 digits, leave the label as
	 * it was.
	 */
	public void updateHead() {
		if (AssLogInManager.getInstance().isLogIn()) {
			mImgHead.setImageBitmap(null);
			int uid = ConfigUtil.getUid();
			int imgID = ConfigUtil.getHeadImgID(uid);
			if (imgID == -1) {
				mImgHead.setImageResource(R.drawable.head110_1);
			} else {
				mImgHead.setImageResource(Constant.HEAD110IMGS[imgID]);
			}
			String ImgUrl = ConfigUtil.getImgUrl();
			if (ImgUrl.length() != 0) {
				AssApplication.getInstance().display(ConfigUtil.getImgUrl(), mImgHead, 0);
			}
			if (ConfigUtil.getType() == 2) {// qq
				mTextLogin.setText(ConfigUtil.getNickName());
			} else if (ConfigUtil.getType() == 1) {// phoneno
				String phoneNo = ConfigUtil.getPhoneNo();
				if (phoneNo.length() == 11) {
					// Keeps the first three and the last four digits: "13812345678" becomes
					// "138****5678".
					String finalPhoneNo = phoneNo.substring(0,3) + "****" + phoneNo.substring(7);
					mTextLogin.setText(finalPhoneNo);
				}
			}
		} else {
			mImgHead.setImageBitmap(null);
			mImgHead.setImageResource(R.drawable.default_head);
			mTextLogin.setText("点击登录");
		}
	}
	
	/**
	 * Acts on the DLGameTask status when logged in. Statuses 0 and 3 open the game list, 1 opens
	 * the download manager, 2 claims the coins, and any other value does nothing.
	 */
	private void OnClickGetDlgBnt() {
		if (AssLogInManager.getInstance().isLogIn()) {
			int status = DLGameTask.getInstance().getStatus();
			switch (status) {
			case 0:
				((AssMainActivity)getActivity()).ShowGamelist();
				break;
			case 1:
				Intent intent = new Intent(getActivity(), DownloadManagerActivity.class);
				startActivity(intent);
				break;
			case 2:
				getDlgameCoin();
				break;
			case 3:
				((AssMainActivity)getActivity()).ShowGamelist();
				break;
			default:
				break;
			}
		} else {
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
		}
	}
	
	public void updateUI() {
		Log.i(TAG, "updateUI entering..., mCoinTask.size()=" + mCoinTask.size());
		// When logged out, the download-game button is reset to show its reward, and DLGameTask
		// goes back to status 0.
		if (!AssLogInManager.getInstance().isLogIn()) {
			int type = 8;
			DLGameTask.getInstance().setStatus(0);
			gottenBtns[type].setBackgroundResource(R.drawable.btn_chkin_bg);
			gottenBtns[type].setTextColor(Color.parseColor("#fc6313"));
			String num  = ReqGetGoldCoin.COINNUM[type];
			gottenBtns[type].setText("+" + num + "个金币");
		}
		for(int i = 0; i < mCoinTask.size(); i++) {
			CoinTask ct = mCoinTask.get(i);
			int type = ct.getType();
			int max = ct.getMax();
			int fin = ct.getFin();
			int left = ct.getLeft();
			int total = fin + left;
			Log.i(TAG, "WelFareFragment, type=" + type + ", max=" + max + ", fin=" + fin + ", left=" + left);
			// A type with no coins left shows the grey collected style. Otherwise type 6 shows the
			// claim label, type 2 always shows +1 whatever COINNUM holds, and the rest show their
			// COINNUM amount.
			if(gottenBtns[type] != null) {
				if(left == 0) {
					//set different button
					gottenBtns[type].setBackgroundResource(R.drawable.btn_gotten_bg);
					gottenBtns[type].setTextColor(Color.parseColor("#a2a2a2"));
					gottenBtns[type].setText("已领取");
				}
				else {
					String num = ReqGetGoldCoin.COINNUM[type];
					if(type == 6) {
						gottenBtns[type].setText("领金币");
					}
					else if(type == 2) {
						num = "1";
						gottenBtns[type].setText("+" + num + "个金币");
					}
					else {
						gottenBtns[type].setText("+" + num + "个金币");
					}
					gottenBtns[type].setBackgroundResource(R.drawable.btn_chkin_bg);
					gottenBtns[type].setTextColor(Color.parseColor("#fc6313"));
				}
			}
			// The download-game button is then restyled by updateDGBtn, which overrides the label
			// set above.
			if(type == 8) {
				updateDGBtn(ct);			
			}
		}
		// Animates the counter from the previous balance to the current one.
		mGoldCoinNumView.setValue(mLastGoldCoinNum, mGoldCoinNum);
	}
	
	/**
	 * With no chances left, the button shows as collected and DLGameTask is set to 3, so later
	 * taps open the game list. Otherwise the label follows the status: 0 shows the reward, 1 shows
	 * view, 2 shows claim, 3 shows collected.
	 */
	public void updateDGBtn(CoinTask ct){
		int type = ct.getType();
		int max = ct.getMax();
		int fin = ct.getFin();
		int left = ct.getLeft();
		int total = fin + left;
		Log.i(TAG, "updateDGBtn type=" + type  + ", max=" + max + ", fin=" + fin + ", left=" + left );
		if(left == 0) {
			//set different button
			gottenBtns[type].setBackgroundResource(R.drawable.btn_gotten_bg);
			gottenBtns[type].setTextColor(Color.parseColor("#a2a2a2"));
			gottenBtns[type].setText("已领取");
			DLGameTask.getInstance().setStatus(3);
		}
		else {
			int status = DLGameTask.getInstance().getStatus();
			Log.i(TAG, "status " + status);
			gottenBtns[type].setBackgroundResource(R.drawable.btn_chkin_bg);
			gottenBtns[type].setTextColor(Color.parseColor("#fc6313"));
			switch (status) {
			case 0:
				String num = ReqGetGoldCoin.COINNUM[type];
				gottenBtns[type].setText("+" + num + "个金币");
				break;
			case 1:
				gottenBtns[type].setText("查看");
				break;
			case 2:
				gottenBtns[type].setText("领金币");
				break;
			case 3:
				gottenBtns[type].setBackgroundResource(R.drawable.btn_gotten_bg);
				gottenBtns[type].setTextColor(Color.parseColor("#a2a2a2"));
				gottenBtns[type].setText("已领取");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Reports that the current package's game download finished, to claim its coins. On success
	 * the package is dropped and the coins are refetched. On failure with errCode 10 the package
	 * is also dropped; every failure shows the message and redraws from the cached tasks.
	 */
	private void getDlgameCoin() {
		final String strPkg =DLGameTask.getInstance().getPkg();
		GoldCoinCollector.CommitDLGameFinish((AssMainActivity) getActivity(), strPkg,
		new GoldCoinCollector.CollectCoinListener() {
			@Override
			public void onCollectSuccess() {
				Log.i(TAG, "now onCollectSuccess");
				DLGameTask.getInstance().DelSuccesspkg(strPkg);
				queryCoin();
			}
			@Override
			public void onCollectFailed(int errCode, String errMsg) {
				Log.i(TAG, "now onCollectFailed, msg is "+errMsg);
				if (errCode == 10) {
					DLGameTask.getInstance().DelSuccesspkg(strPkg);
				}
				SmartToast.cancelLastToast();
				ToastFactory.makeText(getActivity(), errMsg, Toast.LENGTH_LONG, 1).show();
				updateUI();
			}
			@Override
			public void onAniEnd() {
			}
		});
	}
	
	/**
	 * Sets the list height to the sum of its rows' unconstrained measured heights plus the
	 * dividers between them. For example, 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 =
	 * 304. With no rows the sum is minus one divider height; updateExtendedTask hides the view in
	 * that case.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) { 
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
            View listItem = null;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1); 
        listView.setLayoutParams(params);
    }
	private void updateExtendedTask() {
		Log.i(TAG, "updateExtendedTask entering...");
		// Returns early when the fragment is detached, since the adapter needs an activity
		// context.
		if(getActivity() == null) {
			Log.i(TAG, "getActivity is null,return");
			return;
		}
		// A new adapter is built on every call, and the height is set again right after so the
		// list grows or shrinks with its rows.
		ExtendedTaskAdapter mAdapter = new ExtendedTaskAdapter(getActivity());
		mExtendedTaskList.setAdapter(mAdapter);
		setListViewHeightBasedOnChildren(mExtendedTaskList);
		mExtendedTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickListItem(position, view);
            }
        });
		// On the first call the pid block is taken out and put back after the extended block,
		// giving the order uid, extended, pid.
		if (!mAddedExtendedTask) {
			mLin.removeView(mPidTaskLayout);
			mLin.addView(mExtendedTaskView);
			mLin.addView(mPidTaskLayout);
			mAddedExtendedTask = true;
		}
		// The whole extended section is hidden while there are no tasks.
		mExtendedTaskView.setVisibility(mAdapter.getCount()>0 ? View.VISIBLE:View.GONE);
		mExtendedTaskList.setFocusable(false);
		mAdapter.notifyDataSetChanged();
	}
	
	public void setOnClickExchangeListener(View.OnClickListener l) {
		mOnClickExchangeListener = l;

	}
	
	/**
	 * Logout refreshes the head and the coins at once. Login sets mIsLoginEvent and delays the
	 * coin query by 800 ms through mHandler.
	 */
	private AssLogInManager.LogInStateListener mLogInStateListener = new AssLogInManager.LogInStateListener() {
		@Override
		public void onLogOut() {
			Log.i(TAG, "onLogOut    xxx");
			updateHead();
			queryCoin();
		}
		
		@Override
		public void onLogIn() {
			Log.i(TAG, "onLogIn    xxx");
			mIsLoginEvent = true;
			updateHead();
			mHandler.sendEmptyMessageDelayed(0, 800);
		}
	};
	
	/**
	 * Any message triggers a coin query; only the login listener sends one, with what 0.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {  
			queryCoin();
		}  
	};
	
	@Override
	public void onShareCallback(int actionType, String msg) {
		Log.i(TAG, "onShareCallback entering..., actionType=" + actionType + ", msg=" + msg);
		// Only action type 1 with a null message counts as a successful share.
		if(actionType == 1 && msg == null) {
			//do something if share success
			Log.i(TAG, "shared success");
			shared_task();
		}
	}
	
	/**
	 * Verification is off only when the config value is exactly "0". A value of "1", a missing
	 * value or anything else turns it on.
	 */
	private Boolean shouldShowVerifyCodeImage() {
		String val = ConfigUtil.getConfInfo("exchange_verifyImg_turnOn");
		if (val != null && val.equals("1")) {
			Log.i(TAG, "should show verifyCodeImage");
			return true;
		}
		else if (val != null && val.equals("0")) {
			Log.i(TAG, "should not show verifyCodeImage");
			return false;
		}
		else {
			// default we need verify code image
			Log.i(TAG, "default show verifyCodeImage");
			return true;
		}
	}
	
	@SuppressLint("InflateParams")
	class ExtendedTaskAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public ExtendedTaskAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mExtendedTask.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final ExtendedTask extex = mExtendedTask.get(position);
				
			boolean isInstalled = Utils.isAppInstalled(extex.getPkg());
			
			Log.i(TAG, "getView, position=" + position + ", pkg=" + extex.getPkg() + ", url=" + extex.getDownload() + ", status=" + extex.getStatus() + ", install state = "+isInstalled);
			
			// For a package that is not installed, with server status 0 and a local download
			// record, the download state sets the row status: 0 becomes UNDONE, 1, 2, 4 and 5
			// become DOWNLOADING, and 3 becomes DOWNLOADED.
			if(!isInstalled){
				LoadTask task = CoreDownloadHelp.getInstance().getLoadTaskByUrl(extex.getDownload());
				if(task != null && extex.getStatus() == 0) {
					Log.i(TAG, "pkg=" + extex.getPkg() + ", isinstalled = " + task.getIsInstalled() + ", status=" + task.getState() + ", url=" + extex.getDownload());
					
					switch (task.getState()) {
					case 0:
						extex.setStatus(BTN_STATUS.UNDONE);
						break;
					case 1:
					case 2:
					case 4:
					case 5:
						extex.setStatus(BTN_STATUS.DOWNLOADING);
						break;

					case 3:
						extex.setStatus(BTN_STATUS.DOWNLOADED);
						break;
					}
				}
				else {
					Log.i(TAG, "not find download record of pkg=" + extex.getPkg());
				}
			}
			else{
				// An installed check-in task that is still undone becomes INSTALLED, so tapping it
				// launches the game.
				if( extex.getType()==TASK_TYPE.CHKIN && extex.getStatus() == BTN_STATUS.UNDONE ) {
					extex.setStatus(BTN_STATUS.INSTALLED);
				}
			}
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.extended_task_info, null);
				holder.iconImg = (ImageView)convertView.findViewById(R.id.icon_img);
				holder.gameNameText = (TextView)convertView.findViewById(R.id.extended_game_name);
				holder.taskDesc = (TextView)convertView.findViewById(R.id.task_desc);
				holder.CoinButton = (Button)convertView.findViewById(R.id.extended_task_btn);
					
				holder.taskInfo = extex;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			final View view = convertView;
			AssApplication.INSTANCE.display(extex.getIcon(), holder.iconImg, 0);
			holder.gameNameText.setText(extex.getGamename());
			holder.taskDesc.setText(extex.getDesc());
			// When logged out, every row shows its coin reward whatever its status.
			if (!AssLogInManager.getInstance().isLogIn()) {
				holder.CoinButton.setBackgroundResource(R.drawable.btn_chkin_bg);
				holder.CoinButton.setTextColor(Color.parseColor("#fc6313"));
				holder.CoinButton.setText("+" + extex.getCoin() + "个金币");
			} else {
				switch (extex.getStatus()) {
				case BTN_STATUS.UNDONE:
				case BTN_STATUS.INSTALLED:
					holder.CoinButton.setBackgroundResource(R.drawable.btn_chkin_bg);
					holder.CoinButton.setTextColor(Color.parseColor("#fc6313"));
					holder.CoinButton.setText("+" + extex.getCoin() + "个金币");
					break;
				case BTN_STATUS.DONE:
					holder.CoinButton.setBackgroundResource(R.drawable.btn_chkin_bg);
					holder.CoinButton.setTextColor(Color.parseColor("#fc6313"));
					holder.CoinButton.setText("领金币");
					break;
				case BTN_STATUS.FINISHED:
					holder.CoinButton.setBackgroundResource(R.drawable.btn_gotten_bg);
					holder.CoinButton.setTextColor(Color.parseColor("#a2a2a2"));
					holder.CoinButton.setText("已领取");
					break;
				default:
					break;
				}
				
				// 动态修改下载状态  状态监听一下
				CoreDownloadHelp.TaskItemListener tl = new CoreDownloadHelp.TaskItemListener() {
					@Override
					public void onTaskItemListener(View view, LoadTask loadTask) {
						ViewHolder vh = (ViewHolder) view.getTag();
						updateTaskStatus(vh, position, loadTask);
					}
				};
				DownloadManager.displayLoadItem(convertView, holder.taskInfo.getDownload(), tl);	
			}
			// The button repeats the row click.
			holder.CoinButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickListItem(position, view);
				}
			});
			return convertView;
			
		}
    }
	/**
	 * Cached row views plus the task, kept as the row's tag so that click and download callbacks
	 * can reach them.
	 */
	public final class ViewHolder {   
	    public ImageView iconImg;    
	    public TextView gameNameText;  
	    public TextView taskDesc; 
	    public Button CoinButton;
	    public ExtendedTask taskInfo;
	}
	
	/**
	 * Restyles a row from a download callback. An empty apk name is ignored. An installed, fully
	 * downloaded package becomes collected, claimable or launchable, depending on its status and
	 * type. Otherwise the download state sets the status, and an unknown state throws
	 * IllegalStateException.
	 */
	public void updateTaskStatus(ViewHolder vh,int position, LoadTask loadTask) {
		if (loadTask.getUrlParam().getApkName().equals("")) {
			return;
		}
		Log.i(TAG, "updateTaskStatus entering..., position=" + position + ", isInstalled=" + loadTask.getIsInstalled() + ", status="+ loadTask.getState());
		ExtendedTask extex = mExtendedTask.get(position);
		
		int status = loadTask.getState();
		
		// 已安装， 升级下载，显示已奖励  下载状态显示安装状态
		if (status == 3  &&  loadTask.getIsInstalled()) { 
			if (extex.getStatus() == BTN_STATUS.FINISHED) {
			//set different button
				vh.CoinButton.setBackgroundResource(R.drawable.btn_gotten_bg);
				vh.CoinButton.setTextColor(Color.parseColor("#a2a2a2"));
				vh.CoinButton.setText("已领取");
			}else if (extex.getType() == TASK_TYPE.DOWNLOAD) {
				reportGameTaskInfo(ConfigUtil.getUid(), MemberUtil.getPeerId(), vh.taskInfo.getID(), vh.taskInfo.getType());
				extex.setStatus(BTN_STATUS.DONE);
				//set different button
				vh.CoinButton.setBackgroundResource(R.drawable.btn_chkin_bg);
				vh.CoinButton.setTextColor(Color.parseColor("#fc6313"));
				vh.CoinButton.setText("领金币");
			}else if( extex.getType() == TASK_TYPE.CHKIN) {
				extex.setStatus(BTN_STATUS.INSTALLED);
				vh.CoinButton.setBackgroundResource(R.drawable.btn_chkin_bg);
				vh.CoinButton.setTextColor(Color.parseColor("#fc6313"));
				vh.CoinButton.setText("+" + extex.getCoin() + "个金币");
			}
			return ;
		}
		
		// 未安装-- 用下载状态来判断
		switch (status) {
		// State 0 resets the status but leaves the button as it is.
		case 0:
			extex.setStatus(BTN_STATUS.UNDONE); 
			break;
			
		case 1:
		case 2:
		case 4:
		case 5:
			extex.setStatus(BTN_STATUS.DOWNLOADING);
			vh.CoinButton.setBackgroundResource(R.drawable.btn_chkin_bg);
			vh.CoinButton.setTextColor(Color.parseColor("#fc6313"));
			vh.CoinButton.setText("查看");
			break;

		case 3:	
			extex.setStatus(BTN_STATUS.DOWNLOADED);
			vh.CoinButton.setBackgroundResource(R.drawable.btn_chkin_bg);
			vh.CoinButton.setTextColor(Color.parseColor("#fc6313"));
			vh.CoinButton.setText("安装");
			break;
		default:
			throw new IllegalStateException("error status = " + status);
		}
		
		
	}
	
	/**
	 * Logged-out users are sent to register. Otherwise the action depends on the task status, read
	 * from the ViewHolder tag of the tapped row.
	 */
	private void onClickListItem(final int position, final View v) {
		if (!AssLogInManager.getInstance().isLogIn()) {
			Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(registerIntent);
			return;
		}
		final ViewHolder vh = (ViewHolder)v.getTag();
		final ExtendedTask taskInfo = vh.taskInfo;
		final int taskType = taskInfo.getType();
		final int taskStatus = taskInfo.getStatus();
		Log.i(TAG, "task type=" + taskType + ", status=" + taskStatus);
		switch (taskStatus) { 
		// Fetches fresh download parameters for the package. An existing LoadTask for the URL is
		// reused; otherwise a new one is built. On Wi-Fi the download manager also opens and the
		// row shows as downloading; off Wi-Fi only the state change is triggered.
		case BTN_STATUS.UNDONE:
		
			    // 点击后重新获得链接  通过内核来判断下载，安装，升级 等
			 DownloadParamContainer.instance().requestDlParam(taskInfo.getPkg(), new DownloadParamContainer.ReqDlParamListener() {		
				@Override
				public void onGetParam(UrlParam up) {
					Log.i(TAG, "onGetParam");
					if (up != null ) {
						String url = up.getUrl();
						Log.i(TAG, "UrlParam = " + up.toString());
						if (!TextUtils.isEmpty(url)) {
							LoadTask lt = CoreDownloadHelp.getInstance().getLoadTaskByUrl(url);
							
							if(lt == null){
								//new load task
								Log.i(TAG, "lt == null");
								lt = CoreDownloadHelp.buildLoadTask(up);
								lt.setInstalled(false);
							}
							//开始下载
							DlDisplayUtil.triggerStateChange(v.getContext(), lt);
							// wifi下跳转到下载管理界面
							boolean wifi = NetworkUtil.isWifiConnected(v.getContext());
							if (wifi) {
								Intent download_intent = new Intent(getActivity(), DownloadManagerActivity.class);
								startActivity(download_intent);
								
								//开始下载
								mExtendedTask.get(position).setStatus(BTN_STATUS.DOWNLOADING);
								//set different button
								vh.CoinButton.setBackgroundResource(R.drawable.btn_chkin_bg);
								vh.CoinButton.setTextColor(Color.parseColor("#fc6313"));
								vh.CoinButton.setText("查看");
							}	
						}
					}
				}
			});
			break;
			
		case BTN_STATUS.DONE:
			// Claims the coins with the task id as the coin type. After the animation ends, the
			// balance and the task list are both refetched.
			GoldCoinCollector.getGoldCoin(taskInfo.getID(), getActivity(), new GoldCoinCollector.CollectCoinListener() {
				@Override
				public void onCollectSuccess() {
					mExtendedTask.get(position).setStatus(BTN_STATUS.FINISHED);
					//set different button
					vh.CoinButton.setBackgroundResource(R.drawable.btn_gotten_bg);
					vh.CoinButton.setTextColor(Color.parseColor("#a2a2a2"));
					vh.CoinButton.setText("已领取");
					((AssMainActivity) getActivity()).startCoinAnim(new AssMainActivity.CoinAnimListener() {
						@Override
						public void onAniEnd() {
							queryCoin();
							queryExtendedTask();
						}
					},taskInfo.getCoin()+"");
					
				}

				@Override
				public void onCollectFailed(int errCode, String errMsg) {
					SmartToast.cancelLastToast();
					ToastFactory.makeText(AssApplication.getInstance(), errMsg, Toast.LENGTH_SHORT, 1).show();
				}

				@Override
				public void onAniEnd() {
				}
			});
			break;
		case BTN_STATUS.DOWNLOADING:
			Intent intent = new Intent(getActivity(), DownloadManagerActivity.class);
			startActivity(intent);
			break;
		case BTN_STATUS.DOWNLOADED:
			//检查下载信息 安装
			LoadTask lt = CoreDownloadHelp.getInstance().getLoadTaskByUrl( taskInfo.getDownload() );
			if ( lt == null ) {
				Log.i(TAG, "can not find the download task of url = " + taskInfo.getDownload());
				break;
			}
			// The apk path is the download folder plus the file name, for example "/dl" and
			// "game.apk" give "/dl/game.apk".
			String apkPath = lt.getParentPath() + "/" + lt.getFileName();
			DlDisplayUtil.onInstallApk(getActivity(), apkPath );
			break;
		case BTN_STATUS.FINISHED:
		// Collected and installed tasks both launch the game by package.
		case BTN_STATUS.INSTALLED:
			GameStarter.dispatchStart(getActivity(), taskInfo.getPkg(), false);
			break;
		default:
			Log.i(TAG, "undefined status=" + taskStatus);
			break;
		}
	}
	
	/**
	 * Sends the user, peer, task id and type under keys U, P, ID and T. A null result retries once
	 * with the same bundle. If that also fails, the task is saved as "uid|peerid|id|type" under
	 * its id for onCreateView to resend. A success with errorCode 0 removes any saved entry; a
	 * non-null result with a nonzero code leaves the store unchanged.
	 */
	private void reportGameTaskInfo(final int userid, final String peerid, final int id, final int type) {
		Log.i(TAG, "reportGameTaskInfo, uid=" + userid + ", peerid=" + peerid + ", id=" + id + ", type=" + type);
		final Bundle bd  = new Bundle();
		bd.putInt("U", userid);
		bd.putString("P", peerid);
		bd.putInt("ID", id);
		bd.putInt("T", type);
		ReqReportExtendedTask req = new ReqReportExtendedTask(false, bd, new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object result, int errorCode, String description) {
				if (result == null) {
					Log.i(TAG, "report task info failed");
					ReqReportExtendedTask retryReq = new ReqReportExtendedTask(false, bd, new RequestBase.OnRequestResponse() {		
							@Override
							public void onResponse(Object result, int errorCode, String description) {
								if(result == null) {
									Log.i(TAG, "report task info failed again");
									String failedTask = userid + "|" + peerid + "|" + id + "|" + type;
									ConfigUtil.addFailedTask(""+id, failedTask);
								}
								else {
									if (errorCode == 0) {
										Bundle bd = (Bundle) result;
										Log.i(TAG, "reportGameTaskInfo resp, errcode=" + bd.getInt("errCode") + ", errmsg=" + bd.getString("errmsg"));
										ConfigUtil.removeFailedTask(""+id);
									}
								}
							}
						}
					);
					retryReq.request();
				}
				else {
					if (errorCode == 0) {
						Bundle bd = (Bundle) result;
						Log.i(TAG, "reportGameTaskInfo resp, errcode=" + bd.getInt("errCode") + ", errmsg=" + bd.getString("errmsg"));
						ConfigUtil.removeFailedTask(""+id);
					}
				}
			}
		});
		req.request();
	}
	
}
