/*
 * Tracks a list of download tasks, drives them through a native download library and keeps them
 * saved in a database. Public calls such as startTask, pauseTask and deleteTask update task state
 * on the caller's thread and queue a message to a single action thread, which talks to the library
 * and posts the result back to the main thread. On the main thread, dispatchStateChanged applies
 * each state change, keeps at most MAX_PENDING tasks started, promotes waiting tasks, and redraws
 * every view registered for that task's URL. A timer snapshots the started tasks, a second handler
 * thread reads their progress from the library, and the main thread applies it, saves it and
 * redraws. init() must run once after getInstance() to start the timer and load saved tasks.
 */
package com.cyvolio.xlgameass.core.download;

import android.os.AsyncTask;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cyvolio.downloadlib.XLDownloadManager;
import com.cyvolio.downloadlib.parameter.GetTaskId;
import com.cyvolio.downloadlib.parameter.InitParam;
import com.cyvolio.downloadlib.parameter.P2spTaskParam;
import com.cyvolio.downloadlib.parameter.ServerResourceParam;
import com.cyvolio.downloadlib.parameter.XLConstant;
import com.cyvolio.downloadlib.parameter.XLTaskInfo;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.app.TimerEx;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.LoadTable;
import com.cyvolio.xlgameass.core.download.common.DownloadBeanUtil;
import com.cyvolio.xlgameass.core.download.common.DownloadCommon;
import com.cyvolio.xlgameass.core.download.common.UrlParam;
import com.cyvolio.xlgameass.logic.DLGameTask;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton reached through getInstance(); the constructor creates the worker threads and
 * initialises the download library once.
 */
public class CoreDownloadHelp {

	public static final String TAG = "DownloadEngineHelp";
	/**
	 * Period in milliseconds of refreshTimer: every 800 ms a snapshot of started tasks is sent to
	 * the refresh thread.
	 */
	private static final int TIME_CHECK = 800; //定时更新的时间
	/**
	 * Cap on tasks in STATE_START. dispatchStateChanged refuses a start once this many are
	 * started, and startTask then marks the task as pending instead.
	 */
	public static final int MAX_PENDING = 2;   //最大启动下载任务的数量
	
	/**
	 * Values of Message.what read by ActionHandler; ACTION_CREATE is also set on refresh messages,
	 * where RefreshHandler reads only msg.obj.
	 */
	private static final int ACTION_CREATE = 0;
	private static final int ACTION_START = 1;
	private static final int ACTION_PAUSE = 2;
	private static final int ACTION_DELETE = 3;
	
	public static final String DEBUG_URL = "http://resget.91.com/Soft/Controller.ashx?action=download&tpl=1&id=41384459";
	public static final String DEBUG_CDN = "http://203.0.113.15:30976/air.com.tencent.qqfarmios";
	
	/**
	 * Created lazily by getInstance().
	 */
	private static CoreDownloadHelp instance = null;
	private XLDownloadManager downloadlib;             //下载服务lib
	/**
	 * Synchronized list, newest started task at index 0; this order decides which pending task
	 * startPendingTasks promotes first.
	 */
	private List<LoadTask> loadTaskList;               //所有下载/完成的任务
	private TaskListener mListener;                    //任务列表改变监听
	/**
	 * One callback list per task URL, so several views can watch the same download; entries are
	 * pruned by displayItem and positiveDisplayItem.
	 */
	private Map<String,List<WrapTaskItemCallback>> itemsCallbackMap; //任务项改变监听
	private TimerEx refreshTimer;                      //定时刷新下载中任务的信息
	private HandlerThread actionThread;                //用来处理所有线程任务请求
	private Handler actionHandler;                     //用来处理所有线程任务请求	
	private HandlerThread refreshThread;               //用来处理定时信息更新磁盘的任务
	private Handler refreshHandler;                    //用来处理定时信息更新磁盘的任务
	private Handler callBackMainHandler;               //用来处理将信息回调到主线程
	/**
	 * Starts at zero, so the first refresh always performs the foreground check.
	 */
	private long lastRefreshCheckApp;                  //上次检查应用是否在前台的时间
	private ConditionVariable conditionVariable;
	
	/**
	 * Sets up the worker threads before the library is initialised. Both handler threads are
	 * started before their loopers are requested, because getLooper() needs a running thread.
	 */
	private CoreDownloadHelp() {
		downloadlib = XLDownloadManager.getInstance();
		loadTaskList = Collections.synchronizedList(new ArrayList<LoadTask>());
		itemsCallbackMap = new HashMap<String,List<WrapTaskItemCallback>>();
		
		actionThread = new HandlerThread("action-thread");
		actionThread.start();
		
		// Progress polling runs on its own thread, so slow getTaskInfo calls do not delay queued
		// create, pause and delete actions.
		refreshThread = new HandlerThread("action-thread");
		refreshThread.start();		
		
		actionHandler = new Handler(actionThread.getLooper(), new ActionHandler()); 
		refreshHandler = new Handler(refreshThread.getLooper(), new RefreshHandler());
		
		callBackMainHandler = new Handler(Looper.getMainLooper());
		conditionVariable = new ConditionVariable();
		
		//初始化lib
		InitParam para = DownloadBeanUtil.getTestInitParam();
		// Initialises the library with the application context and parameters from
		// DownloadBeanUtil, then sets the OS version and prepares the download directory that
		// later file paths are built on.
		downloadlib.init(DownloadBeanUtil.getApplication().getApplicationContext(), para);
		downloadlib.setOSVersion(Build.VERSION.INCREMENTAL);
		DownloadCommon.http_download_initDownloadDir();
	}
	
	/**
	 * Starts the refresh timer once and loads saved tasks from the database asynchronously. Until
	 * the load finishes, loadTaskList holds only tasks added in this session.
	 */
	public void init() {
		Log.i(TAG, "init >>");
		DownloadDbHelper.inst();
		
		//定时刷新下载中任务的信息
		Runnable r = new Runnable(){

			@Override
			public void run() {
				// Each started task with an engine id gets an empty XLTaskInfo, which refreshTask
				// fills on the refresh thread. Tasks whose taskId is not above zero have no engine
				// task to query.
				HashMap<LoadTask , XLTaskInfo> xlTaskList = new HashMap<LoadTask , XLTaskInfo>();
				for(int i=0 ; i < loadTaskList.size() ; i++) {
					LoadTask lt = loadTaskList.get(i);
					int state = lt.getState();
					int taskId = lt.getTaskId();
					
					if(state == LoadTask.STATE_START && taskId > 0) {
						xlTaskList.put(lt, new XLTaskInfo());
					}
				} //end for i
				
				// Only msg.obj matters to RefreshHandler; the map passes the snapshot across
				// threads.
				Message msg = Message.obtain();
				msg.what = ACTION_CREATE;
				msg.obj = xlTaskList;
				refreshHandler.sendMessage(msg);				
			}
		};
		
		// Prevents a second timer if init() is called again.
		if(refreshTimer == null) {
			refreshTimer = new TimerEx(TIME_CHECK , r);
			refreshTimer.start();
		}
		
		//加载数据库磁盘
		new AsyncTask<Void,Void,Void>() {

			private List<LoadTask> tempLoadTaskList; 
			
			@Override
			protected Void doInBackground(Void... params) {
				Log.i(TAG , "doInBackground >>");
				// Runs off the main thread. onPostExecute then merges the result on the main
				// thread, where the other list changes are made.
				List<LoadTable> loadTables = MainDbHelper.getDaoSession().getLoadTableDao().loadAll();
				tempLoadTaskList = new ArrayList<LoadTask>(); 
				DownloadBeanUtil.updateFromDb(tempLoadTaskList , loadTables);
				Log.i(TAG , "doInBackground <<");
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				Log.i(TAG , "onPostExecute >>");
				for(LoadTask loadTask : tempLoadTaskList) {
					// Removes an existing entry equal to the loaded one, as defined by
					// LoadTask.equals, so the database copy replaces it rather than appearing
					// twice.
					if(loadTaskList.contains(loadTask)) {
						loadTaskList.remove(loadTask);
					}
					
					// Tasks saved as started, paused or pending all come back paused, so none of
					// them counts toward MAX_PENDING until it is started again. Other states are
					// kept as saved.
					switch(loadTask.getState()) {
					case LoadTask.STATE_START:
					case LoadTask.STATE_PAUSE:
					case LoadTask.STATE_PENDING:
						loadTask.setState(LoadTask.STATE_PAUSE);
						break;
					}
					
					loadTaskList.add(loadTask);
				}
				
				// Install flags are refreshed before listeners learn about the new list, so views
				// drawn on that notice already show the correct installed state.
				updateAllInstallState();
 				dispatchTaskChanged();
 				Log.i(TAG , "onPostExecute <<");
			}
			
		}.execute();	
		
		Log.i(TAG, "init <<");
	}
	
	//更新任务data信息
	private void refreshTask(final HashMap<LoadTask , XLTaskInfo> xlTaskList) {
		if(xlTaskList.size() == 0) {
			return;
		}
		
		//过滤ui是否可见
		if(System.currentTimeMillis() - lastRefreshCheckApp > 3000) {
			lastRefreshCheckApp = System.currentTimeMillis();
			if(!DownloadCommon.isAppOnForeground()) {
				return ;
			}
		}
		
		for(LoadTask lt : xlTaskList.keySet()) {
			if(lt != null) {
				int taskId = lt.getTaskId();
				if (taskId > 0) {
					boolean hasCdn = lt.haveCdn();
					XLTaskInfo xlTask = xlTaskList.get(lt);
					int ret;
					if(xlTask != null) {
						// The second argument is 1 when the task has a CDN list, matching what
						// handleCreateTask passes for the same task.
						ret = downloadlib.getTaskInfo(taskId , hasCdn ? 1 : 0 , xlTask);
						// The code treats 9000 as success. Any other result sets status 10000,
						// which updateLoadTaskByXLTaskInfo skips because it only applies statuses
						// up to 100.
						if(ret != 9000) {
							xlTask.mTaskStatus = 10000; //失败
						}
					}
				}
			}
		} //end for
		
		// The list update, database writes and view callbacks all happen on the main thread.
		callBackMainHandler.post(new Runnable() {			
			@Override
			public void run() {
				refreshTaskInfoCallBack(xlTaskList);
			}
		});
	}
	
	/**
	 * Builds the instance on the first call; that call also runs the library initialisation in the
	 * constructor.
	 */
	public static CoreDownloadHelp getInstance() {
		if(instance == null)
			instance = new CoreDownloadHelp();
		return instance;
	}
	
	/** 
	 * 显示下载状态到View上
	 * 如果已经在下载队列中，正常显示状态
	 * 如果不在下载队列中，转换UrlParam为LoadTask，并且正常调用到listener
	 * */
	public void displayItem(View view , String url , TaskItemListener listener) {
		if(TextUtils.isEmpty(url) || listener == null) {
			return ;
		}
		UrlParam up = new UrlParam(url);
		displayItem(view, up, listener);
	}
	
	/** 
	 * 显示下载状态到View上
	 * 如果已经在下载队列中，正常显示状态
	 * 如果不在下载队列中，转换UrlParam为LoadTask，并且正常调用到listener
	 * */
	public void displayItem(View view , UrlParam up , TaskItemListener listener) {
		if(up == null)
			return;
		
		String url = up.getUrl();
		if(TextUtils.isEmpty(url) || listener == null) {
			return ;
		}
		
		//清理已释放的回调，并且移除同一View的旧回调
		Iterator<String> iterator = itemsCallbackMap.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			List<WrapTaskItemCallback> wrapTaskItemCallbacks = itemsCallbackMap.get(key);
			if(wrapTaskItemCallbacks != null) {
				Iterator<WrapTaskItemCallback> wrapTaskItemCallbacksIterator = wrapTaskItemCallbacks.iterator();
				while(wrapTaskItemCallbacksIterator.hasNext()) {
					WrapTaskItemCallback wrapTaskItemCallback = wrapTaskItemCallbacksIterator.next();
					if(wrapTaskItemCallback.autoRelease && wrapTaskItemCallback.weakReference.get() == null) {
						wrapTaskItemCallbacksIterator.remove();
					}else {
						if(wrapTaskItemCallback.weakReference != null) {
							if(view != null && view == wrapTaskItemCallback.weakReference.get()) {
								wrapTaskItemCallbacksIterator.remove();
							}
						}
					}
				}
			}
		}
		
		// Creates the per-URL list on first use so later displays of the same URL add to it.
		List<WrapTaskItemCallback> cacheTaskItemCallbacks = itemsCallbackMap.get(url); 
		if(cacheTaskItemCallbacks == null) {
			cacheTaskItemCallbacks = new ArrayList<CoreDownloadHelp.WrapTaskItemCallback>();
			itemsCallbackMap.put(url, cacheTaskItemCallbacks);
		}
		
		cacheTaskItemCallbacks.add(new WrapTaskItemCallback(view,listener));
		
		LoadTask loadTask = getLoadTaskByUrl(url);
		Log.d(TAG ,"displayItem([view, url, listener]) " + DownloadBeanUtil.printTask(loadTask));
		if(loadTask != null) {
			listener.onTaskItemListener(view, loadTask);
		}else {
			LoadTask lt = buildLoadTask(up);
			listener.onTaskItemListener(view, lt);
		}
	}
	
	//刷新信息返回
	private void refreshTaskInfoCallBack(HashMap<LoadTask , XLTaskInfo> xlTaskList) {
		Log.i(TAG , "refreshTaskInfoCallBack >> " + xlTaskList.toString());
		long startTick = System.currentTimeMillis();
		updateListByRefreshList(xlTaskList);
		positiveDisplayAllItems();
		long l = System.currentTimeMillis() - startTick;
	}

	//主动刷新所有显示项
	private void positiveDisplayAllItems() {
		Log.i(TAG , "positiveDisplayAllItems");
		List<LoadTask> loadTaskListTemp = loadTaskList;
		
		Iterator<LoadTask> loadTaskListIterator = loadTaskListTemp.iterator();
		while(loadTaskListIterator.hasNext()) {
			LoadTask loadTask = loadTaskListIterator.next();
			if(loadTask != null) {
				Log.i(TAG , "positiveDisplayItem" + loadTask.getUrlParam().getTaskName());
				positiveDisplayItem(loadTask);
			}
		}
	}
	
	//主动刷新单项显示，清理已释放或无监听的回调
	private void positiveDisplayItem(LoadTask loadTask) {
		List<WrapTaskItemCallback> wrapTaskItemCallbacks = itemsCallbackMap.get(loadTask.getUrl());
		
		//如果为null或者是空的，不做任何处理，等待显示列表有此项后再显示
		if(wrapTaskItemCallbacks == null || wrapTaskItemCallbacks.size() == 0) {
			return;
		}
		
		Iterator<WrapTaskItemCallback> wrapTaskItemCallbacksIterator = wrapTaskItemCallbacks.iterator();
		while(wrapTaskItemCallbacksIterator.hasNext()) {
			WrapTaskItemCallback wrapTaskItemCallback = wrapTaskItemCallbacksIterator.next();
			if(wrapTaskItemCallback.autoRelease && wrapTaskItemCallback.weakReference.get() == null) {
				wrapTaskItemCallbacksIterator.remove();
				continue ;
			}
			
			if(wrapTaskItemCallback.taskItemListener == null) {
				wrapTaskItemCallbacksIterator.remove();
				continue ;
			}
			
			try{				
				View view = null;
				if(wrapTaskItemCallback.weakReference != null) {
					view = wrapTaskItemCallback.weakReference.get();
				}
				wrapTaskItemCallback.taskItemListener.onTaskItemListener(view, loadTask);
			}catch(Exception e) {
				e.printStackTrace();
			}
		} //end while
	}
	
	//更新信息到全局任务列表
	private void updateListByRefreshList(HashMap<LoadTask , XLTaskInfo> xlTaskList) {
		Iterator<LoadTask> iterator = xlTaskList.keySet().iterator();
		while(iterator.hasNext()) {
			LoadTask lt = iterator.next();
			XLTaskInfo xlTask = xlTaskList.get(lt);
			updateLoadTaskByXLTaskInfo(lt , xlTask);
		}
	}

	//更新LoadTask数据
	private void updateLoadTaskByXLTaskInfo(LoadTask lt , XLTaskInfo xlTask) {
		if(LoadTask.isValid(lt) && xlTask != null) {
			//更新通用信息,速度需要去除对应的cdn速度
			if(xlTask.mTaskStatus <= 100) {
				lt.setTotalSize(xlTask.mFileSize);
				lt.setLoadedSize(xlTask.mDownloadSize);
				
				//去除cdn的速度
				long originSpeed = Math.max(0, xlTask.mDownloadSpeed - xlTask.mAdditionalResVipSpeed);
				lt.setOriginSpeed(originSpeed);
				
				long originLoadedSize = Math.max(0, xlTask.mDownloadSize - xlTask.mAdditionalResVipRecvBytes);
				lt.setOriginLoadedSize(originLoadedSize);
				
				//设置cdn的速度
				lt.setCdnSpeed(xlTask.mAdditionalResVipSpeed);
				
				// The snapshot was taken while the task was started. If it was paused or deleted
				// before this ran, the speeds are cleared so the view does not show stale speed.
				int state = lt.getState();
				
				//状态不是0/1/3时速度归零
				if((state != LoadTask.STATE_NEW) &&
						(state != LoadTask.STATE_START) &&
						(state != LoadTask.STATE_OK)) {
					lt.setOriginSpeed(0);
					lt.setCdnSpeed(0);
				}
				
				//超时则转为状态4
				if(((System.currentTimeMillis() - lt.getStartTime()) > 20000)
						&& (lt.getLoadedSize() == 0 && lt.getTotalSize() <= 1)) {
					lt.setStartTime(System.currentTimeMillis());
					dispatchStateChanged(lt, LoadTask.STATE_ERROR);
				}
				
				//taskid>=0才更新数据库
				if(lt.getTaskId() >= 0) {
					//完成则结束
					if((lt.getLoadedSize() > 0) && (lt.getTotalSize() == lt.getLoadedSize())) {
						dispatchStateChanged(lt, LoadTask.STATE_OK);
					}
					
					// Every applied refresh is saved, not only completion, so progress survives a
					// restart.
					DownloadDbHelper.inst().insertOrReplace(lt, null);
				}
			}
		}
	}
	
	/**
	 * Returns a copy, so callers can iterate it without seeing later changes to the live list.
	 */
	public List<LoadTask> getAllHistoryTask(){
		List<LoadTask> loadTasks = new ArrayList<LoadTask>();
		loadTasks.addAll(loadTaskList);
		return loadTasks;
	}

	/**
	 * All library operations go through this one looper thread, so create, pause and delete for
	 * any task run one at a time in the order they were sent.
	 */
	private void sendActionMsg(Message msg) {
		if(msg != null)
			actionHandler.sendMessage(msg);
	}

	//开始下载任务
	public void startTask(UrlParam urlParam) {
		Log.i(TAG ,"startTask " + (urlParam != null ? urlParam.getTaskName() : null));
		if(urlParam == null || TextUtils.isEmpty(urlParam.getUrl())) {
			return;
		}
		
		String url = urlParam.getUrl();
		List<LoadTask> tk = loadTaskList;
		LoadTask loadTask = getLoadTaskByUrlImpl(url , tk);
		
		//创建缓存数据
		if(loadTask == null) {
			loadTask = new LoadTask();
			
			//重置任务，需要重新设置文件路径和名字
			String fileName = DownloadCommon.getFilename(urlParam.getUrl());
			loadTask.setFileName(fileName);
			loadTask.setParentPath(DownloadCommon.DOWNLOADLIB_FOLDER_NAME_STRING);
			loadTask.setUrl(urlParam.getUrl());
			loadTask.setUrlParam(urlParam);

			//更新安装状态
			updateInstallState(loadTask);
			
			//从历史列表中删除相同的任务
			loadTaskList.remove(loadTask);
			
			//添加至列表头
			loadTaskList.add(0, loadTask);
			
			// 添加至数据库
			DownloadDbHelper.inst().insertOrReplace(loadTask, new DownloadDbHelper.DBActionListener() {
				@Override
				public void onPostInsertOrReplace(long id , String url) {
					LoadTask lt = getLoadTaskByUrl(url);
					lt.setId(id);
				}

				@Override
				public void onPostDeleteByKey() {
				}
				
			});
		}else {
			//更新下载时间
			loadTask.setStartTime(System.currentTimeMillis());
		}
		
		//清理速度
		loadTask.setOriginSpeed(0);
		loadTask.setCdnSpeed(0);
		
		//状态更新
		boolean permit = dispatchStateChanged(loadTask , LoadTask.STATE_START);
		if(permit) {
			Message msg = Message.obtain();
			msg.what = ACTION_CREATE;
			msg.obj = loadTask;
			sendActionMsg(msg);
		}else if(loadTask.getState() != LoadTask.STATE_START) {
			//添加至等待队列
			dispatchStateChanged(loadTask, LoadTask.STATE_PENDING);
		}
	}

	//暂停任务
	public void pauseTask(String url) {
		LoadTask loadTask = getLoadTaskByUrlImpl(url , loadTaskList);
		if (loadTask != null) {
			//等待中的任务直接移出等待队列
			if(loadTask.getState() == LoadTask.STATE_PENDING) {
				dispatchStateChanged(loadTask, LoadTask.STATE_PAUSE);
			}
			Message msg = Message.obtain();
			msg.what = ACTION_PAUSE;
			msg.obj = loadTask;
			sendActionMsg(msg);
		} else { //历史任务中无对应缓存
			Log.e(TAG , "暂停任务无效 pauseTask() 历史任务中无对应缓存 url=" + url);
		}
	}
	
	//删除任务
	public void deleteTask(String url) {
		LoadTask loadTask = getLoadTaskByUrlImpl(url, loadTaskList);
		deleteTaskInner(loadTask);
	}
	
	//删除任务
	public void deleteTask(LoadTask lt) {
		deleteTaskInner(lt);
	}
	
	//暂停所有任务
	public void pauseAllTask() {
		if(loadTaskList.size() != 0) {
			for(int i=0 ; i < loadTaskList.size() ; i++) {
				pauseTask(loadTaskList.get(i).getUrl());
			}
		}
	}
	
	//启动所有任务
	public void startAllTask() {
		if(loadTaskList.size() != 0) {
			for(int i=0 ; i < loadTaskList.size() ; i++) {
				startTask(loadTaskList.get(i).getUrlParam());
			}
		}
	}
	
	//删除所有任务
	public void deleteAllTask() {
		for(int i=0 ; i < loadTaskList.size() ; i++) {
			deleteTaskInner(loadTaskList.get(i));
		}
	}
	
	//删除apk
	public boolean deleteApk(String apk) {
		boolean ret = false;
		for(int i=0 ; i < loadTaskList.size() ; i++) {
			final LoadTask lt = loadTaskList.get(i);
			if(lt.getUrlParam().getApkName().equals(apk)) {
				new AsyncTask<Void, Void, Void>() {					

					@Override
					protected Void doInBackground(Void... params) {
						deleteTaskImpl(lt);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						lt.setLoadedSize(0);
						lt.setOriginLoadedSize(0);
						
						//状态更新
						dispatchStateChanged(lt, LoadTask.STATE_NEW);
						
						//更新安装状态
						updateInstallState(lt);
						
						//更新数据库
						DownloadDbHelper.inst().insertOrReplace(lt, null);
					}
				}.execute();
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Stops and releases the engine slot, then deletes the file at parentPath/fileName.
	 */
	private void deleteTaskImpl(LoadTask loadTask) {
		downloadlib.stopTask(loadTask.getTaskId());
		downloadlib.releaseTask(loadTask.getTaskId());
		DownloadCommon.http_download_del_down_file(loadTask.getParentPath()+"/"+loadTask.getFileName());
	}
	
	/**
	 * A null task is only logged; otherwise the delete runs on the action thread.
	 */
	private void deleteTaskInner(LoadTask loadTask) {		
		if(loadTask != null) {
			Message msg = Message.obtain();
			msg.what = ACTION_DELETE;
			msg.obj = loadTask;
			sendActionMsg(msg);
		}else {
			Log.e(TAG , "deleteTaskInner loadTask == null !");
		}
	}
	
	//创建并且启动任务
	private void handleCreateTask(final LoadTask loadTask) {
		Log.i(TAG , "handleCreateTask >>");
		if(loadTask == null) {
			throw new RuntimeException("handleCreateTask: loadTask is null!");
		}
		
		int taskId = 0;
		int ret;
		int state;
		
		if(loadTask.getTaskId() <= 0) {
			taskId = 0;
		}else {
			taskId = loadTask.getTaskId();
			XLTaskInfo taskinfoex = new XLTaskInfo();
			
			int cdn = loadTask.haveCdn() ? 1 : 0;
			ret = downloadlib.getTaskInfo(taskId, cdn, taskinfoex);
			Log.i(TAG , "handleCreateTask getTaskInfo ret = " + ret);
			if(ret != 9000) {
				Log.e(TAG , "handleCreateTask getTaskInfo error!");
				taskId = 0;
			}else {
				//释放以前的任务，重建P2SP下载任务
				downloadlib.releaseTask(taskId);
				taskId = 0;
			}
		}
		
		// Both branches above leave taskId at 0, so a fresh engine task is always created here.
		if(taskId <= 0){
			//多次创建任务，需要重建任务参数
			P2spTaskParam para = new P2spTaskParam(loadTask.getFileName(),
					DownloadCommon.DOWNLOADLIB_FOLDER_NAME_STRING, loadTask.getUrl(),
					"", "", "", "", XLConstant.XLCreateTaskMode.CONTINUE_TASK.ordinal(), 0);
			GetTaskId cTaskId = new GetTaskId();
			ret = downloadlib.createP2spTask(para, cTaskId);
			Log.i(TAG , "handleCreateTask createP2spTask ret = " + ret);
			
			if(ret == 9000) {
				taskId = (int)cTaskId.getTaskId();
			}else {
				Log.e(TAG , "handleCreateTask createP2spTask error!");
			}
		}
		
		boolean retStartTask = false;
		if(taskId > 0) { //任务创建成功才启动
			ret = downloadlib.startTask(taskId);
			Log.i(TAG , "handleCreateTask startTask ret = " + ret);
			if(ret == 9000){
				addCdnServer(taskId, loadTask.getUrlParam().getCdnList(), true);
				retStartTask = true;
			}else {
				Log.e(TAG , "handleCreateTask startTask error!");
			}
		}
		
		//设置状态
		if(retStartTask) {
			state = LoadTask.STATE_START;
		}else {
			state = LoadTask.STATE_PAUSE;
		}
		
		final int finalTaskId = taskId;
		final int finalState = state;		
		callBackMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onPostCreate(loadTask , finalState , finalTaskId);
			}
		});
		Log.i(TAG , "handleCreateTask finalState = " + state + " finalTaskId = " + finalTaskId + " <<");
	}
	
	//重新启动已创建的任务
	private void handleStartTask(final LoadTask loadTask) {
		Log.i(TAG , "handleStartTask >>");
		if(loadTask == null || loadTask.getTaskId() < 0) {
			Log.e(TAG , "handleStartTask(loadTask) loadTask==null||loadTask.taskId<0");
			return ;
		}
		
		P2spTaskParam para = new P2spTaskParam(loadTask.getFileName(),
				loadTask.getParentPath(), loadTask.getUrl(),
				"", "", "", "", XLConstant.XLCreateTaskMode.CONTINUE_TASK.ordinal(), 0);
		GetTaskId cTaskId = new GetTaskId();
		int ret = downloadlib.createP2spTask(para, cTaskId);
		if(ret == 9000) {
			loadTask.setTaskId((int)cTaskId.getTaskId());
		}

		int res = downloadlib.startTask(loadTask.getTaskId());
		UrlParam urlParam = loadTask.getUrlParam();
		if(urlParam != null) {
			addCdnServer(cTaskId.getTaskId(), urlParam.getCdnList(), false);
		}
		Log.i(TAG , "启动任务 ret = " + res);
		callBackMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onPostStart(loadTask);
			}
		});
		Log.i(TAG , "handleStartTask <<");
	}
	
	//暂停下载任务
	private void handlePauseTask(final LoadTask loadTask) {
		if(loadTask == null) {
			throw new RuntimeException("handlePauseTask: loadTask is null!");
		}

		String taskName = loadTask.getUrlParam().getTaskName();
		int taskId = loadTask.getTaskId();
		Log.i(TAG , "handlePauseTask name = " + taskName + " taskId = " + taskId);
		if(taskId < 0) {
			Log.e(TAG , "handlePauseTask taskId<0");
		}else {
			int ret = downloadlib.stopTask(loadTask.getTaskId());
			Log.i(TAG , "handlePauseTask stopTask ret = " + ret);				
			ret = downloadlib.releaseTask(loadTask.getTaskId());
			Log.i(TAG , "handlePauseTask releaseTask ret = " + ret);
			callBackMainHandler.post(new Runnable() {
				@Override
				public void run() {
					onPostPause(loadTask);
				}
			});
		}
	}
	
	//删除下载任务
	private void handleDeleteTask(final LoadTask loadTask) {
		if(loadTask == null) {
			throw new RuntimeException("handleDeleteTask: loadTask is null!");
		}
		
		String taskName = loadTask.getUrlParam().getTaskName();
		int taskId = loadTask.getTaskId();
		Log.i(TAG , "handleDeleteTask name = " + taskName + " taskId = " + taskId);
		
		if(taskId < 0) {
			Log.e(TAG , "handleDeleteTask taskId<0");
		}else{
			deleteTaskImpl(loadTask); //删除磁盘文件和engine任务槽
			callBackMainHandler.post(new Runnable() {
				@Override
				public void run() {
					onPostDelete(loadTask);
				}
			});
		}
	}
	
	public LoadTask getLoadTaskByUrl(String url) {
		LoadTask loadTask = getLoadTaskByUrlImpl(url , loadTaskList);
		return loadTask;
	}
	
	/**
	 * Returns the first task whose URL equals the given one. An empty URL or a null list gives
	 * null.
	 */
	private LoadTask getLoadTaskByUrlImpl(String url , List<LoadTask> loadTasks) {
		if(TextUtils.isEmpty(url) || loadTasks == null) {
			return null;
		}
		LoadTask task = null;
		for(int n=0 ; n < loadTasks.size() ; n++) {
			if (url.equals(loadTasks.get(n).getUrl())) {
				return loadTasks.get(n);
			}
		}
		return task;
	}
	
	
	/**
	 * Returns the first task whose apk name equals the given one. An empty list or empty name
	 * gives null.
	 */
	public LoadTask getLoadTaskByApk(String apk) {
		LoadTask task = null;
		
			List<LoadTask> loadTasks = loadTaskList;
			
			if(loadTasks == null || loadTasks.size() == 0) {
				return task;
			}
			
			if(TextUtils.isEmpty(apk)) {
				return task;
			}
			
			for(int i=0 ; i < loadTasks.size() ; i++) {
				LoadTask lt = loadTasks.get(i);
				String curApk = lt.getUrlParam().getApkName();
				if(curApk.equals(apk)) {
					return loadTasks.get(i);
				}
			}
		
		return task;
	}

	/**
	 * Adds each CDN URL as a server resource of the task with strategy 0 and resource type 20. The
	 * library's result is only logged, and the boolean parameter does not change the behaviour.
	 */
	private void addCdnServer(long taskId,List<String>cdnList,boolean createOrStart) {
		if(cdnList == null || cdnList.size() == 0)
			return ;
		
		for(String cdn : cdnList) {
			ServerResourceParam serverParam = new ServerResourceParam();
			serverParam.setUrl(cdn);
			serverParam.setStrategy(0);
			serverParam.setRestype(20);
			int heighRes = downloadlib.addServerResource(taskId, serverParam);
			Log.d(TAG , "addCdnServer([taskId, cdnList, createOrStart]) res=" + heighRes + " cdn=" + cdn);
		}
	}
	
	/**
	 * Keeps a single listener; a new call replaces the previous one.
	 */
	public void attachListener(TaskListener l) {
		mListener = l;
	}

	/**
	 * Posts the notification to the main thread, so the listener always runs there.
	 */
	private void dispatchTaskChanged() {
		if(callBackMainHandler != null) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if(mListener != null) {
						mListener.onTaskChanged();
					}
				}
			};
			
			callBackMainHandler.post(r);
		}
	}
	
	//强制转移状态
	private boolean dispatchStateChanged(LoadTask lt , final int newState) {
		Log.i(TAG , "dispatchStateChanged>>");
		boolean permit = true;
		final int oldState = lt.getState();
		
		if(oldState == newState) {
			permit = false;
		} else {
			switch(newState) {
			case LoadTask.STATE_START:
				int startCount = getStartCount();
				// Example: with one task started the change is allowed; with two started it is
				// refused.
				if(startCount < MAX_PENDING) {
					permit = true;
				}else {
					permit = false;
				}
				break;
			case LoadTask.STATE_OK:
				//[安装逻辑] 下载完成后安装
				String path = lt.getParentPath() + "/" + lt.getFileName();
				DlDisplayUtil.onInstallApk(AssApplication.getInstance(), path);
				
				//智能游戏
				String apk = lt.getUrlParam().getApkName();
				String name = lt.getUrlParam().getTaskName();
				int isRecommended = ConfigUtil.getIsRecommended(apk);
				int verCode = ConfigUtil.getRecommendedVerCode(apk);
				if (isRecommended == 1) {
					StateController.getInstance().recommendedGame(apk, name, "" + verCode, 1);
				} else if(isRecommended == 2) { //下载
					StateController.getInstance().downloadGame(apk, name, "" +verCode, 1);
					
					//标记已下载
					DLGameTask.getInstance().setHasDownload(apk);
				}
				break;
			case LoadTask.STATE_ERROR:
				apk = lt.getUrlParam().getApkName();
				name = lt.getUrlParam().getTaskName();
				isRecommended = ConfigUtil.getIsRecommended(apk);
				verCode = ConfigUtil.getRecommendedVerCode(apk);
				if (isRecommended == 1) {
					StateController.getInstance().recommendedGame(apk, name, "" + verCode, 2);
				} else if(isRecommended == 2) { //下载
					StateController.getInstance().downloadGame(apk, name, "" + verCode, 2);
				}
				break;
			}
			
			if(permit) {
				lt.setState(newState);
				Log.i(TAG, "positiveDisplayItem2");
				positiveDisplayItem(lt);
			}
			
			Log.i(TAG , "dispatchStateChanged " + lt.getUrlParam().getTaskName()
					+ " from " + oldState + " to " + newState
					+ " ret=" + permit);
			
			//离开下载状态后启动等待中的任务
			if(oldState == LoadTask.STATE_START && newState != LoadTask.STATE_START) {
				int startCount = getStartCount();
				if(getStartCount() < MAX_PENDING) {
					startPendingTasks(MAX_PENDING - startCount);
				}
			}
			
			Log.i(TAG ,"dispatchStateChanged<<");
		}
		return permit;
	}

	/**
	 * Scans from the head and calls startTask on up to the given number of pending tasks.
	 * startTask checks the cap again, so a task that cannot start stays pending.
	 */
	private void startPendingTasks(int startCount) {
		Log.i(TAG , "start pending " + startCount + " task ...");
		for(int i=0 ; i < loadTaskList.size() ; i++) {
			if(startCount <= 0) {
				break;
			}
			LoadTask tmp = loadTaskList.get(i);
			int state = tmp.getState();
			
			Log.i(TAG , "task<" + i + "> " + tmp.getUrlParam().getTaskName()
					+ " state = " + state);
			
			if(state == LoadTask.STATE_PENDING) {
				startTask(tmp.getUrlParam());
				startCount--;
			}
		}
	}
	
	/**
	 * Counts tasks whose state is started, including those set by startTask before the engine has
	 * confirmed.
	 */
	private int getStartCount() {
		int count= 0;
		for(int i=0 ; i < loadTaskList.size() ; i++) {
			LoadTask lt = loadTaskList.get(i);
			if(lt.getState() == LoadTask.STATE_START) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Runs on the main thread after the engine task and file are gone. It removes the task from
	 * the list, notifies the listener directly, and deletes the database row.
	 */
	protected void onPostDelete(LoadTask lt) {
		Log.i(TAG , "onPostDelete " + lt.getUrlParam().getTaskName());
		String url = lt.getUrl();
		removeTask(url);
		DownloadDbHelper.inst().deleteByKey(lt, null);
	}
	
	/**
	 * The state is changed before the new id is stored, so views redrawn during
	 * dispatchStateChanged still see the old id. When startTask has already set the task to
	 * started, a STATE_START result is refused as unchanged.
	 */
	protected void onPostCreate(LoadTask lt , final int newState , int taskId) {
		Log.i(TAG , "onPostCreate old task id = " + lt.getTaskId());
		Log.i(TAG , "onPostCreate " + lt.getUrlParam().getTaskName() + " state = " + newState + " taskId = " + taskId); 
		dispatchStateChanged(lt , newState);
		lt.setTaskId(taskId);
	}

	protected void onPostStart(LoadTask lt) {
		Log.i(TAG , "onPostStart " + lt.getUrlParam().getTaskName());
		dispatchStateChanged(lt , LoadTask.STATE_START);
	}

	protected void onPostPause(LoadTask lt) {
		Log.i(TAG , "onPostPause " + lt.getUrlParam().getTaskName());
		dispatchStateChanged(lt , LoadTask.STATE_PAUSE);
	}

	/**
	 * Runs on the refresh thread and passes the snapshot map from the timer to refreshTask.
	 */
	protected class RefreshHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			HashMap<LoadTask , XLTaskInfo> xlTaskList = (HashMap<LoadTask , XLTaskInfo>)msg.obj;
			refreshTask(xlTaskList);
			return true;
		}
	}
	
	/**
	 * Runs on the action thread. A message object that is not a LoadTask throws; otherwise the
	 * task is routed to the handler for msg.what.
	 */
	class ActionHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			if(!(msg.obj instanceof LoadTask)) {
				throw new RuntimeException("ActionHandler msg.obj is not instanceof LoadTask!");
			}
			
			LoadTask lt = (LoadTask)msg.obj;
			switch(msg.what) {
			case ACTION_CREATE:
				if(lt != null)
					handleCreateTask(lt);
				break;
			case ACTION_START:
				if(lt != null)
					handleStartTask(lt);
				break;
			case ACTION_PAUSE:
				if(lt != null)
					handlePauseTask(lt);
				break;
			case ACTION_DELETE:
				if(lt != null) 
					handleDeleteTask(lt);
				break;
			}
			return true;
		}
	}
	
	/**
	 * Called on the main thread from onPostDelete, so the listener is notified directly rather
	 * than posted.
	 */
	private void removeTask(String url) {
		LoadTask lt = getLoadTaskByUrlImpl(url , loadTaskList);
		if(lt != null) {
			loadTaskList.remove(lt);
			
			if(mListener != null) {
				mListener.onTaskChanged();
			}
		}
	}
	
	/**
	 * Logs each task's URL and state, for tracing only.
	 */
	private static void printListTrace(List<LoadTask> tk){
		Log.i(TAG , "------------>");
		for(int i=0 ; i < tk.size() ; i++) {
			LoadTask lt = tk.get(i);
			Log.i(TAG , i+") url="+lt.getUrl()+" state="+lt.getState());
		}
		Log.i(TAG , "<------------");
	}
	
	/**
	 * 判断app是否安装，如果安装，更新相对应任务的状态
	 * */
	public void updateAllInstallState() {
		Log.i(TAG ,"updateAllInstallState");
		Utils.getUserInstallApp(AssApplication.getInstance().getPackageManager());
		
		for(int i=0 ; i < loadTaskList.size() ; i++) {
			Log.i(TAG ,"updateAllInstallState "  + i);
			LoadTask lt = loadTaskList.get(i);
			updateInstallState(lt);
		}
		
		//更新显示项
		positiveDisplayAllItems();
		printListTrace(loadTaskList);
	}
	
	/**
	 * The installed flag comes from the task's apk name.
	 */
	private static void updateInstallState(LoadTask lt) {
		boolean isInstalled = Utils.isAppInstalled(lt.getUrlParam().getApkName());           //更新安装状态
		Log.i(TAG ,"updateInstallState " + lt.getUrlParam().getTaskName() + " " + isInstalled);
		lt.setInstalled(isInstalled);
	}
	
	/**
	 * Builds a task that is not in the list and has its default state, with only its UrlParam and
	 * installed flag set.
	 */
	public static LoadTask buildLoadTask(UrlParam up) {
		LoadTask lt = new LoadTask();
		lt.setUrlParam(up);
		updateInstallState(lt);
		return lt;
	}

	/**
	 * Called when tasks are added to or removed from the list, not on every progress update.
	 */
	public interface TaskListener {
		void onTaskChanged();
	}
	
	/**
	 * With a view, it holds the view weakly and sets autoRelease, so it is pruned once the view is
	 * collected. Without a view, it has no reference and stays registered.
	 */
	public static class WrapTaskItemCallback {
		public boolean autoRelease;
		public WeakReference<View> weakReference;
		public TaskItemListener taskItemListener;
		
		public WrapTaskItemCallback(View view,TaskItemListener listener) {
			if(view != null) {
				autoRelease = true;
				weakReference = new WeakReference<View>(view);
			}
			taskItemListener = listener;
		}
	}
	
	/**
	 * Receives the view, or null if the callback was registered without one, together with the
	 * task to show.
	 */
	public interface TaskItemListener {
		void onTaskItemListener(View view ,LoadTask lt);
	}
	
	
}
