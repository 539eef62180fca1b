/*
 * Shows a list of hot games, one row per HotGameTask, which pairs a HotGame record with a local
 * download state and progress figures. update1stScreen replaces the rows after dropping games that
 * are already installed. update then sets every row's state from the download manager's history
 * and redraws. getView binds a recycled HotGameListItem and registers a listener through
 * DownloadManager.displayLoadItem; the listener copies sizes, speeds and the translated state from
 * the LoadTask into the task and redraws the row. A tap on a row's button goes through
 * triggerStateChange, which starts, pauses, installs or launches depending on the row's current
 * state.
 */
package com.cyvolio.xlgameass.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.core.db.green.HotGame;
import com.cyvolio.xlgameass.core.download.CoreDownloadHelp;
import com.cyvolio.xlgameass.core.download.DownloadManager;
import com.cyvolio.xlgameass.core.download.LoadTask;
import com.cyvolio.xlgameass.core.download.common.DownloadCommon;
import com.cyvolio.xlgameass.core.download.common.UrlParam;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.utils.UmengHelpUtils;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows live only in mTaskList; getItem and getItemId carry no data, so callers reach rows by
 * position through getTask and getCurState.
 */
public class HotGameListAdapter extends BaseAdapter {
	private final static String TAG = "HotGameListAdapter";
	// item有状态:
	// 1 空闲0
	// 2 start1
	// 3 pause2
	// 4 downloaded3
	// 5 installed4
	// 6 waitstart5
	// 7 netErr6
	public final static int STATE_INVALID = -1;
	/**
	 * Local row states. translateState maps download-manager codes onto them. STATE_INVALID makes
	 * dispatchStateChanged return without doing anything, and getCurState returns it for a null
	 * entry.
	 */
	public final static int STATE_IDLE = 0;
	public final static int STATE_START = 1;
	public final static int STATE_PAUSE = 2;
	public final static int STATE_DOWNLOADED = 3;
	public final static int STATE_INSTALLED = 4;
	public final static int STATE_PENDING = 5;
	public final static int STATE_NETWORK_ERROR = 6;

	private Context mContext;
	/**
	 * Receives the downloaded APK path when a row in the downloaded state is tapped.
	 */
	private IInstallCallback mInstallCallback;
	/**
	 * The list order is the display order; positions from getView and from the click handler index
	 * into it directly.
	 */
	private ArrayList<HotGameTask> mTaskList = new ArrayList<HotGameTask>();
	/**
	 * Number of games dropped because they were already installed, summed over addTasks calls
	 * since the last clearAll; getRealCount adds it back to the row count.
	 */
	private int mfiltratedCount = 0;

	// /////////////////////////////////////////////////////////

	public interface IInstallCallback {
		void onInstallApk(String apkFullName);
		void onUnInstallApk(String packName);
	}

	/**
	 * The context must be an Activity: launching a game and the coin flow cast it to one, and the
	 * mobile-data AlertDialog needs a window.
	 */
	public HotGameListAdapter(Context ctx, IInstallCallback callback) {
		mContext = ctx;
		mInstallCallback = callback;
	}

	@Override
	public int getCount() {
		return mTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * One listener is shared by every row's button; the holder stored as the button's tag gives
	 * the tapped position. The button is redrawn from the task's stored state, which
	 * triggerStateChange leaves unchanged; the new state arrives later through the displayLoadItem
	 * listener or update().
	 */
	final private View.OnClickListener mOnClickDownload = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HotGameListItem holder = (HotGameListItem) v.getTag();
			final int position = holder.getKey();
			triggerStateChange(position);
			int nCurState = getCurState(position);

			holder.setDownloadButtonState(nCurState);
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder inflates the row and tags itself on the row view, so a recycled convertView
		// gives back its holder through getTag.
		HotGameListItem holder;
		if (convertView == null) {
			holder = new HotGameListItem(mContext, parent, mOnClickDownload);
		} else {
			holder = (HotGameListItem) convertView.getTag();
		}
		HotGameTask game = getTask(position);
		holder.show(game, position);

		// The listener captures the position, not the task, so each callback reads mTaskList at
		// that position again. Bytes are split by source: curSize takes the origin bytes and
		// curExtSize the rest of the loaded total. For example, 30 MB loaded with 20 MB from
		// origin gives curSize 20 MB and curExtSize 10 MB. dispatchStateChanged stores the
		// translated state and sends an analytics event when the state changes.
		CoreDownloadHelp.TaskItemListener tl = new CoreDownloadHelp.TaskItemListener() {
			@Override
			public void onTaskItemListener(View view, LoadTask loadTask) {
				HotGameListItem holder = (HotGameListItem) view.getTag();
				HotGameTask game = getTask(position);

				long curSize = loadTask.getLoadedSize();
				long originSize = loadTask.getOriginLoadedSize();
				game.curSize = originSize;
				game.curSpeed = loadTask.getOriginSpeed();
				game.curExtSpeed = loadTask.getCdnSpeed();
				game.curExtSize = curSize - originSize;

				int dwState = translateState(loadTask.getState(),
						loadTask.getIsInstalled());
				dispatchStateChanged(game, dwState, false);
				holder.show(game, position);
			}
		};
		// Binds this row view to the download for the game's URL, so the manager can call tl with
		// this view when the task is updated.
		DownloadManager.displayLoadItem(holder.getView(),
				game.info.getGurl(), tl);

		return holder.getView();
	}

	// /////////////////////////////////////////////////////
	// 1st screen

	private void addTask(HotGame hgi) {
		// The no-arg constructor leaves all counters at 0 and the state at idle until update()
		// sets it.
		HotGameTask task = new HotGameTask();
		task.info = hgi;
		mTaskList.add(task);
	}

	/**
	 * filtrateGameList removes installed games from listHgi itself before the loop, so the
	 * caller's list is changed and only games that are not installed become rows. For example, 10
	 * games with 3 installed give 7 rows and add 3 to mfiltratedCount.
	 */
	public void addTasks(List<HotGame> listHgi) {
		int filteredCount = filtrateGameList(listHgi);
		for (int i = 0; i < listHgi.size(); ++i) {
			HotGame hgi = listHgi.get(i);
			addTask(hgi);
		}
		mfiltratedCount += filteredCount;
	}

	private void clearAll() {
		mTaskList.clear();
		mfiltratedCount = 0;
	}

	/**
	 * Must run after the task list changes; otherwise rows keep the idle default instead of their
	 * download-manager state.
	 */
	public void update() {
		updateStateByDownloadMgr();
		notifyDataSetChanged();
	}

	public void update1stScreen(List<HotGame> listHgi) {
		Log.i(TAG, "update1stScreen " + listHgi.size());
		// Clearing first also resets the filtered counter, so getRealCount covers only this list.
		clearAll();
		addTasks(listHgi);
		update();
	}

	// /////////////////////////////////////////////////////////////

	public static class HotGameTask {
		/**
		 * Its URL from getGurl keys the row to a download-manager task, both in
		 * updateStateByDownloadMgr and in getApkPath.
		 */
		public HotGame info;
		/**
		 * Written only by the getView listener. curSpeed and curSize are origin figures;
		 * curExtSpeed is the CDN speed, and curExtSize is the loaded bytes beyond origin.
		 */
		private long curSpeed = 0;
		private long curExtSpeed = 0;
		private long curSize = 0;
		private long curExtSize = 0;
		private int state = STATE_IDLE;

		private HotGameTask() {

		}

		public HotGameTask(HotGame info) {
			this.info = info;
			this.curSpeed = 0;
			this.state = STATE_IDLE;
		}

		/**
		 * Returns an empty string when the manager has no task for this URL; otherwise it joins
		 * the parent directory and the file name with '/'.
		 */
		public String getApkPath() {
			LoadTask lt = DownloadManager.getLoadTaskByUrl(info.getGurl());
			return lt != null ? (lt.getParentPath() + "/" + lt.getFileName())
					: "";
		}

		public int getState() {
			return this.state;
		}

		// (据DownloadMgr信息)直接更新
		public void updateStateDirectly(int newState) {
			this.state = newState;
		}
	}

	/**
	 * Out-of-range positions make ArrayList.get throw IndexOutOfBoundsException; a null entry is
	 * returned as null.
	 */
	public HotGameTask getTask(int position) {
		HotGameTask task = mTaskList.get(position);
		if (task == null) {
			task = null;
		}
		return task;
	}

	/**
	 * Out-of-range positions throw like getTask.
	 */
	public int getCurState(int position) {
		HotGameTask task = mTaskList.get(position);
		return task != null ? task.state : STATE_INVALID;
	}

	// 按钮
	public boolean triggerStateChange(int position) {
		HotGameTask task = mTaskList.get(position);

		if (task == null) {
			return false;
		}

		int newState = STATE_INVALID;

		if (task.state == STATE_IDLE || task.state == STATE_NETWORK_ERROR
				|| task.state == STATE_PAUSE) {// 空闲/暂停->开始下载
			confirmStartDownload(task);
		} else if (task.state == STATE_START) {// 下载中->暂停
			DownloadManager.pauseTask(task.info.getGurl());
		} else if (task.state == STATE_DOWNLOADED) {// 已下载->安装
			mInstallCallback.onInstallApk(task.getApkPath());
		} else if (task.state == STATE_INSTALLED) {// 已安装->启动
			final String packageName = task.info.getPkg();

			if (!TextUtils.isEmpty(packageName)) {
				GameStarter.dispatchStart((Activity) mContext, packageName, false);
			}
		} else if (task.state == STATE_PENDING) {

		}

		dispatchStateChanged(task, newState, false);

		return true;
	}

	// 根据download manager信息更新状态
	private void updateStateByDownloadMgr() {
		final List<LoadTask> listLoaded = DownloadManager
				.getAllHistoryTask();
		Log.i(TAG, "updateStateByDownloadMgr @" + listLoaded.size() + " @"
				+ mTaskList.size());

		// A row takes the state of the first history task with the same URL. A row with no match
		// resets to idle. An empty history resets every row to idle.
		for (int i = 0; i < mTaskList.size(); ++i) {
			HotGameTask dwTask = mTaskList.get(i);
			final int c = listLoaded.size();

			if (c == 0) {// 空任务
				dwTask.updateStateDirectly(STATE_IDLE);
				continue;
			}
			dwTask.updateStateDirectly(STATE_IDLE);
			for (int j = 0; j < listLoaded.size(); ++j) {
				LoadTask mgrTask = listLoaded.get(j);
				// Matching is by exact URL string; each history task's getUrl must be non-null, or
				// equals throws a NullPointerException.
				boolean hit = mgrTask.getUrl().equals(dwTask.info.getGurl());

				if (hit) {
					int mgrState = mgrTask.getState();
					int dwState = translateState(mgrState,
							mgrTask.getIsInstalled());
					dwTask.updateStateDirectly(dwState);
					break;
				}
			}
		}
	}

	/**
	 * The installed flag wins over any manager state. Otherwise manager codes 0 to 5 map in order
	 * to idle, start, pause, downloaded, network error and pending, so manager code 4 becomes
	 * STATE_NETWORK_ERROR (6). Any other code throws IllegalStateException, which getView's
	 * listener and update() let propagate.
	 */
	public static int translateState(int oldState, boolean isInstalled) {
		int newState;
		if (isInstalled) {
			newState = HotGameListAdapter.STATE_INSTALLED;
		} else {
			switch (oldState) {
			case 0:
				newState = HotGameListAdapter.STATE_IDLE;
				break;
			case 1:
				newState = HotGameListAdapter.STATE_START;
				break;
			case 2:
				newState = HotGameListAdapter.STATE_PAUSE;
				break;
			case 3:
				newState = HotGameListAdapter.STATE_DOWNLOADED;

				break;
			case 4:
				newState = HotGameListAdapter.STATE_NETWORK_ERROR;
				break;
			case 5:
				newState = HotGameListAdapter.STATE_PENDING;
				break;
			default:
				throw new IllegalStateException(
						"translateState state error! mgrState = " + oldState);
			}
		}

		return newState;
	}

	/**
	 * Counts rows whose stored state is STATE_START, as of the last update() or listener callback;
	 * it does not query the manager.
	 */
	public int getStartedTaskCount() {
		int count = 0;
		for (int i = 0; i < mTaskList.size(); ++i) {
			HotGameTask ht = mTaskList.get(i);
			if (ht.state == STATE_START) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Acts only when the state really changes, so repeated listener callbacks with the same state
	 * send one event per transition. Changes to idle or pending are stored but send no event.
	 */
	public void dispatchStateChanged(HotGameTask ht, int newstate,
			boolean checkInstallState) {
		if (ht == null || newstate == STATE_INVALID) {
			return;
		}

		if (ht.state != newstate) {
			ht.updateStateDirectly(newstate);

			// The event carries the game's package name under the key apkname.
			Map<String, String> mapParam = new HashMap<String, String>();
			mapParam.put("apkname", ht.info.getPkg());
			// 按钮base统计
			if (newstate == STATE_PAUSE) {
				UmengHelpUtils.onEvent(
						"xia_zai",
						"pausedl",
						mapParam);
			} else if (newstate == STATE_DOWNLOADED) {
				UmengHelpUtils.onEvent(
						"xia_zai",
						"dlfinish",
						mapParam);
			} else if (newstate == STATE_START) {
				UmengHelpUtils.onEvent(
						"xia_zai",
						"startdl",
						mapParam);
			} else if (newstate == STATE_INSTALLED) {
				UmengHelpUtils.onEvent(
						"xia_zai",
						"instfinish",
						mapParam);
			} else if (newstate == STATE_NETWORK_ERROR) {
				UmengHelpUtils.onEvent(
						"xia_zai",
						"dlfailed",
						mapParam);
			}

			Log.i("LoadingActivity", "onevent xia_zai stat! newSTate is "
					+ newstate);
		}
	}

	// ///////////////////////////////////////
	// 下载相关类

	private static String[] getCurlList(String s) {
		// Splits on single spaces: consecutive spaces give empty entries between them, and an
		// empty string gives one empty entry.
		String sep = " ";
		return s.split(sep);
	}

	/**
	 * The remaining size is the total minus the origin and extra bytes already loaded. For
	 * example, a 100 MB game with 40 MB done warns about 60 MB. With mobile data only, the user
	 * must confirm in a dialog that the back key cannot dismiss. With no connection, a toast is
	 * shown and nothing starts. With Wi-Fi, the download starts at once.
	 */
	private void confirmStartDownload(final HotGameTask task) {
		final boolean wifi = NetworkUtil.isWifiConnected(mContext);
		final boolean mobile = NetworkUtil.isMobileConnected(mContext);
		final long left = task.info.getSize()
				- task.curSize - task.curExtSize;
		String sizeStr = DownloadCommon.getAppSize(left).toString();

		if (mobile && !wifi) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("下载将消耗您的移动流量" + sizeStr + "，继续下载？");
			builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					startDownload(task);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			builder.show();
		} else if (!wifi && !mobile) {
			SmartToast.cancelLastToast();
			ToastFactory.makeText(AssApplication.getInstance(), "无网络连接", 0, 1)
					.show();
		} else {
			startDownload(task);
		}

	}

	/**
	 * The curl field becomes the list of alternate CDN sources, while gurl stays the primary URL
	 * and the key for every lookup in this adapter. getSize is unboxed here and in
	 * confirmStartDownload, so a null size throws.
	 */
	private void startDownload(HotGameTask task) {
		String curlSet = task.info.getCurl();
		String[] curlList = getCurlList(curlSet);
		List<String> cdnList = new ArrayList<String>();
		for (int i = 0; i < curlList.length; ++i) {
			cdnList.add(curlList[i]);
		}

		UrlParam urlParam = new UrlParam(task.info.getGurl(),
				cdnList, task.info.getName(),
				task.info.getIurl(), task.info.getPkg(),
				task.info.getSize().longValue());

		DownloadManager.startTask(urlParam);
		
		// After the start, a logged-in user for whom GoldCoinCollector.isChanceLeft(3) holds
		// enters the coin collection flow; its callbacks take no action here.
		if (AssLogInManager.getInstance().isLogInEx()
				&& GoldCoinCollector.isChanceLeft(3)) {
			GoldCoinCollector.getGoldCoin(3,
					(Activity) mContext,
					new GoldCoinCollector.CollectCoinListener() {

						@Override
						public void onCollectSuccess() {

						}

						@Override
						public void onCollectFailed(int errCode, String errMsg) {

						}

						@Override
						public void onAniEnd() {

						}
					});
			
		}
	}

	// ////////////////////////////
	public int filtrateGameList(List<HotGame> list) {
		int count = 0;
		Utils.getUserInstallApp(mContext.getPackageManager());
		Iterator<HotGame> iter = list.iterator();
		while (iter.hasNext()) {
			HotGame hgi = iter.next();
			boolean isInstalled = Utils.isAppInstalled(hgi.getPkg());
			if (isInstalled) {
				iter.remove();
				++count;
			}
		}
		return count;
	}

	/**
	 * For example, 7 rows and 3 filtered games give 10.
	 */
	public int getRealCount() {
		return getCount() + mfiltratedCount;
	}

	/**
	 * Holder for one row. As an inner class it reads the task's private fields directly. mItemKey
	 * holds the position last shown, -1 until show runs; the click listener reads it through
	 * getKey.
	 */
	public class HotGameListItem {
		private int mItemKey = -1;
		
		private Context mContext;
		private View mItemView;
		private ImageView mIcon;
		private TextView mGameName;
		private TextView mFileSize;
		private TextView mSpeedText;
		private TextView mExtSpeedText;
		private ProgressBar mProgress;
		private TextView mButtonDownloadText;
		private ImageView mButtonDownloadIcon;
		private ImageView mIconError; // 网络错误时显示的红点
		private View mButtonDownload;

		/**
		 * The row is inflated with the parent but not attached, so it gets the parent's layout
		 * params and the ListView adds it itself. Tagging both the row and the button with this
		 * holder lets getView recycle rows and lets the click listener find the row.
		 */
		public HotGameListItem(Context context, ViewGroup root,
				View.OnClickListener clickListener) {
			mContext = context;
			LinearLayout layout;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflater.inflate(
					R.layout.item_hotgame_list, root, false);

			mIcon = (ImageView) layout.findViewById(R.id.gameIcon);
			mGameName = (TextView) layout.findViewById(R.id.gameName);
			mFileSize = (TextView) layout.findViewById(R.id.fileSize);
			mSpeedText = (TextView) layout.findViewById(R.id.speedText);
			mExtSpeedText = (TextView) layout.findViewById(R.id.extSpeedText);
			mProgress = (ProgressBar) layout.findViewById(R.id.progress);
			mButtonDownloadText = (TextView) layout
					.findViewById(R.id.buttonDownloadText);
			mButtonDownloadIcon = (ImageView) layout
					.findViewById(R.id.buttonDownloadIcon);
			mButtonDownload = layout.findViewById(R.id.buttonDownload);
			mButtonDownload.setOnClickListener(clickListener);
			mIconError = (ImageView) layout.findViewById(R.id.iconError);

			mItemView = layout;
			mItemView.setTag(this);
			mButtonDownload.setTag(this);
		}

		public View getView() {
			return mItemView;
		}

		/**
		 * The secondary progress shows the origin share and the primary shows origin plus extra.
		 * For example, a 200 MB game with curSize 50 MB and curExtSize 30 MB gives secondary 25
		 * and primary 40. A size of zero gives 0 rather than dividing. In other states the bar is
		 * made INVISIBLE, so the row layout keeps its space.
		 */
		public void show(HotGameTask task, int position) {
			Log.i("log", task.info.getGurl() + "show cur siz = " + task.curSize);

			HotGame hgi = task.info;
			mItemKey = position;
			mGameName.setText(hgi.getName());
			mIconError.setVisibility(task.state == STATE_NETWORK_ERROR ? View.VISIBLE
					: View.GONE);
			String sizeText = getSizeText(hgi.getSize());

			mFileSize.setText(sizeText);

			boolean showProg = (task.state == STATE_START
					|| task.state == STATE_PENDING || task.state == STATE_PAUSE)
					|| task.state == STATE_NETWORK_ERROR;
			showProgText(task, showProg);
			showExtProgText(task);
			mProgress.setVisibility(showProg ? View.VISIBLE : View.INVISIBLE);

			final long size = task.info.getSize();
			int percent = (size != 0) ? (int) (task.curSize * 100 / size) : 0;
			mProgress.setSecondaryProgress(percent);
			percent = (size != 0) ? (int) ((task.curExtSize + task.curSize)
					* 100 / size) : 0;
			mProgress.setProgress(percent);

			setDownloadButtonState(task.state);

			AssApplication app = AssApplication.getInstance();
			// Clears the recycled bitmap and sets the placeholder before app.display loads the
			// icon URL, so the row does not keep another game's icon.
			mIcon.setImageBitmap(null);
			mIcon.setImageResource(R.drawable.ic_new_spots);
			app.display(hgi.getIurl(), mIcon, 0);
		}

		/**
		 * Shows the speed while downloading, the downloaded size with a waiting note while
		 * pending, and fixed text for pause and failure. It shows nothing when progress is hidden.
		 */
		private void showProgText(HotGameTask task, boolean showProg) {
			DownloadCommon.getNotiPercent(task.curSize,
					task.info.getSize());
			String speedText = "";

			if (showProg) {
				if (task.state == STATE_START) {
					if (task.curSpeed == 0) {
						speedText = getSpeedText(task.curSpeed);
					} else {
						speedText = getSpeedText(task.curSpeed);
					}
				} else if (task.state == STATE_PENDING) {
					speedText = getSizeText(task.curSize) + " 等待中...";
				} else if (task.state == STATE_PAUSE) {
					speedText = "暂停中...";
				} else if (task.state == STATE_NETWORK_ERROR) {
					speedText = "下载失败";
				} else if (task.state == STATE_DOWNLOADED
						|| task.state == STATE_INSTALLED) {
					speedText = "100%";
				}
			} else {
				speedText = "";
			}

			mSpeedText.setText(speedText);
		}

		/**
		 * While downloading with a non-zero CDN speed, shows it in parentheses after the main
		 * speed, as "(+" plus the formatted speed with "/s" and ")".
		 */
		private void showExtProgText(HotGameTask task) {
			String speedText = "";
			if (task.state == STATE_START) {
				if (task.curExtSpeed != 0) {
					speedText = "(+" + getSpeedText(task.curExtSpeed) + ")";
				}
			}
			mExtSpeedText.setText(speedText);
		}

		public String getSizeText(long size) {
			String sizeText = DownloadCommon.getAppSize(size).toString();

			return sizeText;
		}

		/**
		 * Same formatting as getSizeText, with "/s" appended.
		 */
		public String getSpeedText(long speed) {
			String sizeStr = DownloadCommon.getAppSize(speed).toString();
			sizeStr += "/s";
			return sizeStr;
		}

		/**
		 * Each valid state maps to one icon and one label. Any other value, including
		 * STATE_INVALID, throws IllegalStateException, so callers must pass a stored row state.
		 */
		public void setDownloadButtonState(int state) {
			int iconRes;
			CharSequence btnText;

			switch (state) {
			case STATE_IDLE:
				iconRes = R.drawable.icon_download_start;
				btnText = "下载";
				break;
			case STATE_START:
				iconRes = R.drawable.icon_download_pause;
				btnText = "暂停";
				break;
			case STATE_PAUSE:
				iconRes = R.drawable.icon_download_start;
				btnText = "继续";
				break;
			case STATE_PENDING:
				iconRes = R.drawable.icon_download_wait;
				btnText = "等待中";
				break;
			case STATE_NETWORK_ERROR:
				iconRes = R.drawable.icon_download_start;
				btnText = "重试";
				break;
			case STATE_DOWNLOADED:
				iconRes = R.drawable.icon_download_complete;
				btnText = "安装";
				break;
			case STATE_INSTALLED:
				iconRes = R.drawable.icon_download_open;
				btnText = "启动";
				break;
			default:
				throw new IllegalStateException("HotGameListItem state error "
						+ state);
			}
			mButtonDownloadIcon.setImageResource(iconRes);
			mButtonDownloadText.setText(btnText);
		}

		public int getKey() {
			return mItemKey;
		}

	}
}
