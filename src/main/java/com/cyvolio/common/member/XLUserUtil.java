/*
 * Singleton front end for member requests. Each public request method builds a UserTask, fills in
 * its parameters and listener, and hands it to commitTask, which returns the task id as a cookie.
 * Init must run first, on a thread with a Looper. It creates the Handler that later runs tasks
 * committed from Looper-less threads and delivers results, registers the keep-alive alarm receiver
 * and starts statistics. Results flow back through notifyListener: the task's own listener fires
 * first, then each attached global listener through a second handler message. Uninit releases the
 * receiver, the alarm and statistics.
 */
package com.cyvolio.common.member;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvolio.common.base.XLLog;
import com.cyvolio.common.encrypt.MD5;
import com.cyvolio.common.httpclient.AsyncHttpClient;
import com.cyvolio.common.httpclient.BaseHttpClient;
import com.cyvolio.common.member.base.AsyncHttpProxy;
import com.cyvolio.common.member.task.UserAlipayLoginTask;
import com.cyvolio.common.member.task.UserGetHighSpeedCapacity;
import com.cyvolio.common.member.task.UserGetLixianCapacity;
import com.cyvolio.common.member.task.UserGetUserInfoTask;
import com.cyvolio.common.member.task.UserLoginTask;
import com.cyvolio.common.member.task.UserLogoutTask;
import com.cyvolio.common.member.task.UserPingTask;
import com.cyvolio.common.member.task.UserPreVerifyCodeTask;
import com.cyvolio.common.member.task.UserSessionidLoginTask;
import com.cyvolio.common.member.task.UserSinaLoginTask;
import com.cyvolio.common.member.task.UserTask;
import com.cyvolio.common.member.task.UserTokenLoginTask;
import com.cyvolio.common.member.task.UserVerifyCodeTask;
import com.cyvolio.common.member.task.UserVerifyedCodeTask;
import com.cyvolio.common.member.task.UserWxLoginTask;
import com.cyvolio.common.member.task.UserXmLoginTask;
import com.cyvolio.common.stat.XLStatUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The maps below are HashMaps keyed by boxed int task ids, which this lint check would otherwise
 * flag.
 */
@SuppressLint("UseSparseArrays")
public class XLUserUtil {

	 /**
	  * Request type identifiers; getCurServerAddr passes them to the HTTP proxy to pick a server
	  * address for that kind of request.
	  */
	 public static final int LOGIN_REQUEST = 1;
	 public static final int LOGIN_SESSIONID_REQUEST = 2;
	 public static final int LOGINOUT_REQUEST = 3;
	 public static final int KEEPLIVE_REQUEST = 4;
	 public static final int VERIFYCODE_REQUEST = 5;
	 public static final int GETUSERINFO_REQUEST = 6;
	 public static final int PORTAL_REQUEST = 7;
	 public static final int PINGLIVE_REQUEST = 8;
	 public static final int HSPEED_REQUEST = 9;
	 public static final int LIXIAN_REQUEST = 10;
	 public static final int TOKEN_LOGIN_REQUEST = 11;
	 public static final int PING_REQUEST = 12; 
	 
	 /**
	  * Created eagerly; the constructor only sets defaults, so nothing that needs a Context
	  * happens until Init.
	  */
	 private static final XLUserUtil s_instance = new XLUserUtil();
	 
	 /**
	  * What codes for handler messages; handleMessage switches on them, so the two values must
	  * stay distinct.
	  */
	 private final int COMMITTASK_MSG = 10;
	 
	 private final int NOTIGLOBALLISTENER_MSG = 11;
	 
	 /**
	  * The PendingIntent, the receiver filter and the receiver's check all use this base with the
	  * business type appended; business type 3, for example, gives an action ending in
	  * keepLiveTimerAlarm3, and all three must be built the same way.
	  */
	 private final String KEEP_LIVE_ACTION = "com.cyvolio.downloadprovider.vip.keepLiveTimerAlarm";
	 
	 private XLUserInfo userCurUser;
	 private List<XLOnUserListener> listListener;
	 /**
	  * One ping task is reused for every alarm tick, and it is switched to work type 1 before each
	  * run.
	  */
	 private UserPingTask taskKeepAlive; 
	 
	 private AsyncHttpProxy mHttpProxy;
	 private BroadcastReceiver timerRecever;
	 private PendingIntent pendingKeepLiveIntent;
	 
	 private Handler handler;
	 private BaseHttpClient m_httpclient;
	 private boolean isInit;
	 private boolean isUninit;
	 
	 private int  mWxLoginTaskId;
	 private String mWxLoginAppId;

	 /**
	  * Keep-alive interval in milliseconds, 5 * 60 * 1000 = 300000 by default; setKeepAlive
	  * overwrites it when given a positive period, and the new value is kept for later calls.
	  */
	 private int KEEP_ALIVE_PERIOD;
	 
	 private String verifyCodeUrl;
	 /**
	  * In the shown code only third-party login tasks are stored here, keyed by task id, so that
	  * getTask and acceptWxCode can find them later.
	  */
	 private Map<Integer, UserTask> mTaskCollection;
	 /**
	  * Statistics items keyed by task cookie, maintained through addStatItem, removeStatItem and
	  * findStatItem.
	  */
	 private Map<Integer, XLMemStatItem> mTaskStatCollection;
	
	 private int iBusinessType;
	 private Context mContext;

	 private String sClientVersion;
	 private String sPeerid;
	 private String m_version;
	 
	 private XLStatUtil mXLStat;
	 private XLStatMemberListener mStatMemberListener;
	 
	 public static XLUserUtil getInstance() {
		 return s_instance;
	 }
	 
	 private XLUserUtil(){
		 userCurUser = new XLUserInfo();
		 listListener = new LinkedList<XLOnUserListener>();
		 taskKeepAlive = new UserPingTask(this);
		 mHttpProxy = AsyncHttpProxy.getInstance();
		 pendingKeepLiveIntent = null;
		 handler = null;
		 m_httpclient = null;
		 isInit = false;
		 isUninit = false;
		 mWxLoginTaskId = -1;
		 mWxLoginAppId ="";
		 KEEP_ALIVE_PERIOD = 5 * 60 * 1000;
		 verifyCodeUrl = "http://verify2.cyvolio.com/image?t=%s";
		 mTaskCollection = new HashMap<Integer, UserTask>();
		 mTaskStatCollection = new HashMap<Integer, XLMemStatItem>();
		 
		 iBusinessType = 0;
		 mContext = null;
		 
		 sClientVersion = "1.0.0";
		 sPeerid	= "ABCDEFGHIJK";
		 m_version = "1.1.0.177513";
		 mXLStat = null;
		 mStatMemberListener = null;
		  
		 timerRecever = new BroadcastReceiver() {
			 @Override
			 public void onReceive(Context context, Intent intent) {
				     String action = intent.getAction();
				     // Compares against the action rebuilt from the current business type, so a
				     // broadcast built for another business type is ignored.
				     if (action.equals(KEEP_LIVE_ACTION + String.valueOf(iBusinessType))){
				    	 // 定时keepalive
				    	 taskKeepAlive.putWorkType(1);
				    	 taskKeepAlive.execute();
				     }
			 }
		 };
	 }
			
	 // 初始化，
	 @SuppressWarnings("deprecation")
	 public boolean Init(Context context, int businessType, String clientVersion, String peerid) {
		 // The no-argument Handler below binds to the calling thread's Looper, so Init refuses a
		 // thread without one and also refuses a second call. isInit is never reset, so Init
		 // cannot run again after Uninit.
		 if (isInit || Looper.myLooper() == null) {
			 return false;
		 }
		 XLLog.i("UserUtil", "init");
		 
		 isInit = true;
		 iBusinessType = businessType;
		 sClientVersion = clientVersion;
		 sPeerid = peerid;
		 mContext = context;
		 
		 // Every handler message is dispatched to handleMessage on this thread, which is where
		 // committed tasks from Looper-less threads and global listener notifications run.
		 handler = new Handler() {
			 @Override
			 public void handleMessage(Message msg) {
				 XLUserUtil.this.handleMessage(msg);
			 }
		 };

		 mHttpProxy.init(context, businessType, clientVersion);
		 
		 IntentFilter alarmFilter = new IntentFilter();
	     String timer_recever_intent = KEEP_LIVE_ACTION + String.valueOf(businessType);
	     Intent intent = new Intent(timer_recever_intent);
		 // setKeepAlive and Uninit both use this one PendingIntent to schedule and cancel the
		 // alarm.
		 pendingKeepLiveIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 XLLog.i("TEST", "Init threadid = "+ String.valueOf(Thread.currentThread().getId()) + " pendingKeepLiveIntent:" + pendingKeepLiveIntent.toString());
		 alarmFilter.addAction(timer_recever_intent);
		 alarmFilter.setPriority(Integer.MAX_VALUE);
		 // Registered with the same action string as the PendingIntent, so alarm broadcasts reach
		 // timerRecever.
		 mContext.registerReceiver(timerRecever, alarmFilter);
		 
		 mXLStat = XLStatUtil.getInstance();
		 mXLStat.init(context, iBusinessType, sClientVersion, m_version, sPeerid);
		 
		 mStatMemberListener = new XLStatMemberListener(mXLStat);
		 // Joins the global listener list, so the statistics listener sees every task result
		 // delivered through handleMessage.
		 attachListener(mStatMemberListener);
		 return true;
	 }
	 
	 // 程序退出，清理工作，解除handler等的资源占用
	 public boolean Uninit() {
		 // Precondition: Init has succeeded, because the context, PendingIntent and statistics
		 // object used below are set there. A second call returns false.
		 if (isUninit) {
			 return false;
		 }
		 detachListener(mStatMemberListener);
		 XLLog.i("UserUtil", "uinit");
		 
		 isUninit = true;
         mHttpProxy.uinit();
		 
         mContext.unregisterReceiver(timerRecever);
		 pendingKeepLiveIntent.cancel();
		 
		 // Cancels the repeating alarm through AlarmManager while the context is still held.
		 setKeepAlive(false,0);
		 
		 mXLStat.uninit();
		 return true;
	 }
        
     // 获得版本信息
	 public String getVersion() {
		 return m_version;
	 }
	 
	 public String getVerifyCodeUrl() {
		 return verifyCodeUrl;
	 }
	 
	 public void putVerifyCodeUrl(String url) {
		 verifyCodeUrl = url;
	 }
	 
	 public int getBusinessType(){
		 return iBusinessType;
	 }
	 
	 public String getClientVersion(){
		 return sClientVersion;
	 }
	 
	 public String getPeerId(){
		 return sPeerid;
	 }
	 
	 public Context getContext() {
		 return mContext;
	 }

	 public XLUserInfo getCurrentUser() {
		 return userCurUser;
	 }

	 public AsyncHttpProxy getHttpProxy() {
		 return mHttpProxy;
	 }
	 
	 public void setHttpClient(BaseHttpClient httpclient) {
		 m_httpclient = httpclient;
	 }
	 
	 public BaseHttpClient getHttpClient() {
		 
		 // Created lazily as an AsyncHttpClient unless setHttpClient supplied a client first.
		 if (m_httpclient == null) {
			 m_httpclient = new AsyncHttpClient();
		 }
		 return m_httpclient;
	 }
	 
	 public void notifyListener(final UserTask task, final Bundle bundle) {
		 // Posts to the Init thread's handler, so listeners run there whichever thread finished
		 // the task. The global listeners are reached through a second message, queued after this
		 // runnable has run.
		 getHandler().post(new Runnable() {
			 @Override
			 public void run() {
				 if (task.fireListener(bundle)){
					 // nothing to do
				 }
				 notifyGlobalListener(task, bundle);
			 }
		 });
	 }
	 
	 public String getPasswordCheckNum() {
		 // MD5 of the peer id with a fixed suffix appended, so the value changes only when Init
		 // sets another peer id.
		 return MD5.encrypt(getPeerId() + "md51");
	 }
	 
	 // 获取该请求类型当前使用的服务器地址
	 public String  getCurServerAddr(int requestType){
	 	 // Asks the proxy which server index is current for this request type, then resolves the
	 	 // URL at that index.
	 	 return getHttpProxy().getSrvUrl(requestType,getHttpProxy().getCurServerIndex(requestType));
	 }
	 
	 public String getAppPackageName() {
		 return mContext.getApplicationInfo().packageName;
	 }
	 
	 public UserTask getTask(int taskId) {

		 // Returns null for any id not in mTaskCollection.
		 UserTask vTask = mTaskCollection.get(taskId);
		 return vTask;
	 }

	 public Handler getHandler() {
		 return handler;
	 }

	 public synchronized void  attachListener(XLOnUserListener listen) {
		 // Listeners added here receive every task's result through handleMessage, in the order
		 // they were added.
		 listListener.add(listen);
	 }

	 public synchronized void  detachListener(XLOnUserListener listen) {
		 listListener.remove(listen);
	 }

	 public int userLogin(String account, boolean bUserID, String password, String passwordCheckNum,
			 String verifyKey, String verifyCode,
			 XLOnUserListener listen, Object userdata) {
			 
		 UserLoginTask taskLogin = new UserLoginTask(this);
		 // Every request method follows this order: initTask, then parameters, user data and
		 // listener, and commitTask last, because commitTask may execute the task at once.
		 taskLogin.initTask();
		 taskLogin.putUserName(account, bUserID);
		 taskLogin.putPassword(password, passwordCheckNum);
		 taskLogin.putUserData(userdata);
		 taskLogin.putVerifyInfo(verifyKey, verifyCode);
		 taskLogin.attachListener(listen);
		 // Registered before commitTask so that statistics know the request even when the task
		 // runs synchronously.
		 mXLStat.registerStatReq(taskLogin.getTaskId());
		 return commitTask(taskLogin);
	 }
	 
	 public int userThirdLogin(int thirdType, Object param, XLOnUserListener listen, Object userdata) {
		 int vTaskCookie = 0;
		 
		 if(thirdType == 2 || thirdType == 1){
			 return 0;
		 }
		 if(thirdType == 2) {
			 UserSinaLoginTask vTask = new UserSinaLoginTask(this);
			 vTask.initTask();
			 vTask.putParam(param);
			 vTask.putUserData(userdata);
			 vTask.attachListener(listen);
			 vTaskCookie = commitTask(vTask);
			 mTaskCollection.put(vTaskCookie, vTask);
			 mXLStat.registerStatReq(vTaskCookie);
		 } else if(thirdType == 1){
			 UserXmLoginTask vTask = new UserXmLoginTask(this);
			 vTask.initTask();
			 vTask.putParam(param);
			 vTask.putUserData(userdata);
			 vTask.attachListener(listen);
			 vTaskCookie = commitTask(vTask);
			 mTaskCollection.put(vTaskCookie, vTask);
			 mXLStat.registerStatReq(vTaskCookie);
		 } else if(thirdType == 3){
			 UserWxLoginTask vTask = new UserWxLoginTask(this);
			 vTask.initTask();
			 vTask.putParam(param);
			 vTask.putUserData(userdata);
		 	 vTask.attachListener(listen);
			 vTaskCookie = commitTask(vTask);
			 mTaskCollection.put(vTaskCookie, vTask);
			 // Remembered so acceptWxCode can route the code back to this task; a later type 3
			 // login replaces it.
			 mWxLoginTaskId = vTaskCookie;
			 mXLStat.registerStatReq(vTaskCookie);
		 } else if(thirdType == 4){
			 UserAlipayLoginTask vTask = new UserAlipayLoginTask(this);
			 vTask.initTask();
			 vTask.putParam(param);
			 vTask.putUserData(userdata);
			 vTask.attachListener(listen);
			 vTaskCookie = commitTask(vTask);
			 mTaskCollection.put(vTaskCookie, vTask);
			 mXLStat.registerStatReq(vTaskCookie);
		 }
		 // Stays 0 when no task was committed.
		 return vTaskCookie;
	 }
	 
	 public int userLoginWithSessionid(int userid, String sessionID, int sessionFromBusinesstype, int sessionType, XLOnUserListener listen, Object userdata) {
		 UserSessionidLoginTask reqtask = new UserSessionidLoginTask(this);
		 reqtask.initTask();
		 reqtask.putLoginData(userid, sessionID, sessionFromBusinesstype, sessionType);
		 reqtask.putUserData(userdata);
		 reqtask.attachListener(listen);
		 return commitTask(reqtask);
	 }
	 
	 public int userLoginWithToken(String thirdType, String thirdId, String thirdToken, String thirdSig, XLOnUserListener listen, Object userdata) {
		 UserTokenLoginTask reqtask = new UserTokenLoginTask(this);
		 reqtask.initTask();
		 reqtask.putTaskData(thirdType,thirdId,thirdToken,thirdSig);
		 reqtask.putUserData(userdata);
		 reqtask.attachListener(listen);
		 return commitTask(reqtask);
	 } 
	
	// 这个是验证码的预览，仅仅是一个请求，和登录无关
	 public int userPreVerifyCode(String vType, String vKey, String vCode, XLOnUserListener listen, Object userdata) {
		 UserPreVerifyCodeTask reqtask = new UserPreVerifyCodeTask(this);
		 reqtask.initTask();
		 reqtask.putTaskParam(vType, vKey, vCode);
		 reqtask.putUserData(userdata);
		 reqtask.attachListener(listen);
		 mXLStat.registerStatReq(reqtask.getTaskId());
		 return commitTask(reqtask);
	 }
	 // 这个是验证码的校验，仅仅是一个请求，和登录无关
	 public int userVerifyCode(String vType, String vKey, String vCode, XLOnUserListener listen, Object userdata) {
		 UserVerifyedCodeTask reqtask = new UserVerifyedCodeTask(this);
		 reqtask.initTask();
    	 reqtask.putTaskParam(vType, vKey, vCode);
    	 reqtask.putUserData(userdata);
    	 reqtask.attachListener(listen);
    	 mXLStat.registerStatReq(reqtask.getTaskId());
    	 return commitTask(reqtask);
	 }
	 
	 public boolean userCancelLogin(int loginCookie) {
		 return false;
	 }
		 
	 // 获取用户信息，
	 public int getUserInfo(List<XLUserInfo.USERINFOKEY> infoKeyList, XLOnUserListener listen, Object userdata){
		UserGetUserInfoTask userInfoTask = new UserGetUserInfoTask(this);
	   	userInfoTask.initTask();
	   	userInfoTask.putReqInfoKeyList(infoKeyList);
	   	userInfoTask.putUserData(userdata);
	   	userInfoTask.attachListener(listen);
	   	mXLStat.registerStatReq(userInfoTask.getTaskId());
	   	return commitTask(userInfoTask);
	 }
	 
	 // 获得高速通道的能力
	 public int getHighSpeedCapacity( XLOnUserListener listen, Object userdata) {
		 UserGetHighSpeedCapacity task = new UserGetHighSpeedCapacity(this);
		 task.initTask();
		 task.putUserData(userdata);
		 task.attachListener(listen);
		 return commitTask(task);
	 }
	 
	 // 获得超级离线的能力
	 public int getLixianCapacity(XLOnUserListener listen, Object userdata) {
		 UserGetLixianCapacity task = new UserGetLixianCapacity(this);
		 task.initTask();
		 task.putUserData(userdata);
		 task.attachListener(listen);
		 return commitTask(task);
	 }
	 
	 // 登出，
	 public int userLogout(XLOnUserListener listen, Object userdata){
		UserLogoutTask task = new UserLogoutTask(this);
		task.initTask();
		task.putUserData(userdata);
		task.attachListener(listen);
		mXLStat.registerStatReq(task.getTaskId());
	    return commitTask(task);
	 }

	 // 获取验证码
	 public int getVerifyCode(String verifyType, XLOnUserListener listen, Object userdata){
		UserVerifyCodeTask task = new UserVerifyCodeTask(this);
		task.initTask();
		task.putTaskParam(verifyType);
		task.putUserData(userdata);
		task.attachListener(listen);
		mXLStat.registerStatReq(task.getTaskId());
	    return commitTask(task);
	 }

	 // 开启或关闭定时keepalive闹钟，period大于0时替换默认周期
	 public void setKeepAlive(boolean start,int period){
		 // Precondition: Init has set mContext and pendingKeepLiveIntent.
		 AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		 if(start){
		    // Cancelling first replaces any earlier schedule instead of adding a second one.
		    am.cancel(pendingKeepLiveIntent);
		    if (period > 0){
			     KEEP_ALIVE_PERIOD = period;
		    }
		    // RTC alarms use wall-clock time and do not wake the device. With the default period,
		    // the first tick comes 300000 ms from now and then repeats every 300000 ms, and each
		    // tick broadcasts to timerRecever.
		    am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + KEEP_ALIVE_PERIOD, KEEP_ALIVE_PERIOD, pendingKeepLiveIntent);
		 }
		 else{
		 	am.cancel(pendingKeepLiveIntent);
		 }
	 }	 
	 
	 // 激活用户
	 public int activateUser(XLUserInfo UserObject, XLOnUserListener listen, Object userdata){
		 UserPingTask task = new UserPingTask(this);
		 task.initTask();
		 task.putUserData(userdata);
		 task.attachListener(listen);
		 // Work type 2 with the given user object; userPing uses type 3 and the alarm uses type 1
		 // on the shared task.
		 task.putWorkType(2);
		 task.putUserObject(UserObject);
		 mXLStat.registerStatReq(task.getTaskId());
		 return commitTask(task);
	 }
	 
	 // 只是ping一次用户
	 public int userPing(XLOnUserListener listen, Object userdata){
		 UserPingTask task = new UserPingTask(this);
         task.initTask();
 	     task.putUserData(userdata);
 	     task.attachListener(listen);
 	     task.putWorkType(3);
 	     return commitTask(task);
	 }
	 
	 //提交任务，无Looper的线程经由消息执行
	 private int commitTask(UserTask task) {
		 // On a Looper-less thread the task goes to the handler and runs on the Init thread. If
		 // Init never ran, sendMessage handles it synchronously here. Either way the id is
		 // returned before any result arrives.
		 if (Looper.myLooper() == null) {
			 sendMessage(obtainMessage(COMMITTASK_MSG, task));
		 } else {
			 task.execute();
		 }
		 return task.getTaskId();
	 }
	 
	 //通知全局的listener任务结束了
	 private void notifyGlobalListener(UserTask task, Bundle bundle){
		 // Packed as task then bundle, the order in which handleMessage unpacks them.
		 sendMessage(obtainMessage(NOTIGLOBALLISTENER_MSG, new Object[]{task, bundle}));
	 }
	 
	 protected Message obtainMessage(int messageType, Object msgContent) {
		 Message msg;
		 // Without a handler, a pooled Message is filled in by hand, so this path also works
		 // before Init.
		 if (handler != null) {
			 msg = handler.obtainMessage(messageType, msgContent);
		 } else {
			 msg = Message.obtain();
			 msg.what = messageType;
			 msg.obj = msgContent;
		 }
		 return msg;
	 }
	 
	 protected void sendMessage(Message msg) {
		 if (handler != null) {
			handler.sendMessage(msg);
		 } else {
			 // With no handler, the message is handled synchronously on the caller's thread.
			 handleMessage(msg);
		 }
	 }

	 private void handleMessage(Message msg) {
		 switch (msg.what) {
		//执行提交的任务
		 case COMMITTASK_MSG:
			 UserTask task = (UserTask) msg.obj;
			 task.execute();
			 break;
		//通知全局的listener任务结束了							
		 case NOTIGLOBALLISTENER_MSG:
			 Object[] msgContent = (Object[]) msg.obj;
             // Each global listener receives the task's event; the boolean that fireEvent returns
             // is ignored.
             for (int i = 0; i < listListener.size(); i++) {
				 XLOnUserListener listen =  listListener.get(i);
				 if (((UserTask)msgContent[0]).fireEvent(listen, (Bundle)msgContent[1])){
					 // nothing to do
				 }
			 }
			 break;
		 }
	 }
	 	 
	 public void removeTask(int taskId) {
		 mTaskCollection.remove(taskId);
	 }
	 
	 public void acceptWxCode(int errorCode, String wxCode){
		  // Looks up the task stored by the last type 3 third-party login. Nothing happens if that
		  // task was removed or none was started, in which case the id is still -1.
		  UserTask vTask = getInstance().getTask(mWxLoginTaskId);
		  if(vTask!= null){
			  vTask.acceptWxCode(errorCode,wxCode);
		  }
	 }
	 
	 // 微信APPID的设置与获取
	 public void setWxAppId(String appId){
		 mWxLoginAppId = appId;
	 }
	 public String getWxAppId(){
		 return mWxLoginAppId;
	 }
	 
	 // 为获得的任务添加统计项目
	 public void addStatItem(int cookie, XLMemStatItem  item) {
		 // Putting the same cookie a second time replaces the earlier item.
		 mTaskStatCollection.put(cookie, item);
	 }
	 
	 public void removeStatItem(int cookie) {
		 mTaskStatCollection.remove(cookie);
	 }
	 
	 public XLMemStatItem findStatItem(int cookie) {
		 return mTaskStatCollection.get(cookie);
	 }
}
