/*
 * Runs a phone-number login screen: the user enters a mobile number, requests an SMS code, then
 * submits the six-digit code to register or log in through the register utility singleton. Send
 * results arrive in the register listener. That listener either starts a one-second countdown on
 * the send button or, once today's send count kept in config goes above two, shows an image code
 * that the user utility must verify before another SMS can be requested. An SMS content observer
 * and a main-thread handler read the newest matching inbox message and fill in the code. A
 * successful register or login result passes the uid and session to the login manager, whose login
 * event closes this screen; the timer thread only posts messages, so view changes stay on the main
 * thread.
 */
package com.cyvolio.xlgameass.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.common.register.XLRegisterListener;
import com.cyvolio.common.register.XLRegisterUtil;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.model.PhonenoUIDBindResponse;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RegisterActivity extends BaseActivity implements AssLogInManager.LogInStateListener {
	public final static String TAG = "RegisterActivity";
	// /画面实体
	// 注册手机号码栏
	
	private EditText phoneno_edit;
	/**
	 * Row holding the SMS code input; hidden while an image code is required and shown again once
	 * the image code is verified.
	 */
	private View verifycode_editor = null;
	// 注册验证码输入栏
	private View imgVerifyCodeEditor = null;
	private EditText imgVerifyCodeEdit = null;
	private ImageView icon_right = null;
	private ImageView icon_wrong = null;
	private ImageView imgVerifyCode = null;
	private EditText verifycode_edit;

	private Button get_verifycode_btn;
	// 登录按钮
	private Button login_btn;
	// region 定时任务的相关变量
	private final static int SEND_PERIOD = 60;
	public final static int MSG_TIMER = 10101010;
	private static final int toastDuration = 2000;
	private int seconds = SEND_PERIOD;
	/**
	 * Key returned with the latest image code; it is sent together with the typed characters to
	 * verify them, so it must be set before any verification is attempted.
	 */
	private String mVerifyKey;
	
	// 定时器
	private Timer mTimer = null;
	// 用户输入的手机号码
	private String m_phoneNum = "";
	// 用户的验证码
	private String m_verifyNum = "";
	/**
	 * Schedules ticks with no initial delay, so the first tick arrives at once. Periods under 500
	 * ms and calls made while a timer already exists are ignored.
	 */
	protected void startTimer(int period)
	{
		if (mTimer == null && period >= 500)
		{
			mTimer = new Timer();
			mTimer.schedule(new TaskInfoTask(), 0, period);
		}
	}
	
	/**
	 * Cancels pending ticks and clears the field so that a later startTimer can create a fresh
	 * timer.
	 */
	protected void stopTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Runs on the timer's own thread, so it only posts MSG_TIMER and leaves every view change to
	 * the handler.
	 */
	protected class TaskInfoTask extends TimerTask
	{
		public void run()
		{
			Message msg = new Message();
			msg.what = MSG_TIMER;
			mTimerHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Called by the login manager this activity attaches to in onCreate; a completed login closes
	 * the registration screen.
	 */
	@Override
	public void onLogIn() {
		finish();		
	}

	@Override
	public void onLogOut() {
	}

	/**
	 * Created on the main thread while the activity is built, so ticks are handled there and can
	 * update the buttons. With period 1000 the first tick shows 59 at once, and after 60 ticks the
	 * count reaches 0, which stops the timer, re-enables both buttons, restores the label and
	 * resets the count for the next send.
	 */
	private Handler mTimerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_TIMER)
			{
				seconds--;
				get_verifycode_btn.setText(String.format("重新发送(%ss)", seconds));
				if (seconds == 0)
				{
					stopTimer();
					login_btn.setEnabled(true);
					get_verifycode_btn.setText(getResources().getString(R.string.register_get_verifycode));
					get_verifycode_btn.setEnabled(true);
					seconds = 60;
				}
			}
		}
	};
	// endregion
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	/**
	 * Shared handler for the bind result (what 1) and SMS arrival (what 2). It must be declared
	 * before smsObserver, because field initializers run in text order and the observer takes this
	 * handler in its constructor.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Undoes the in-progress state the same way the countdown end does, then tells the
			// user the login failed.
			case 1:
// 获取ccc失败
				stopTimer();
				seconds = 60;
				login_btn.setEnabled(true);
				get_verifycode_btn.setText(getResources().getString(R.string.register_get_verifycode));
				get_verifycode_btn.setEnabled(true);
				Utils.showToast(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT);
				
				break;
			case 2:
// 抽取验证码
				String codestr = null;
				try
				{
					// Reading the inbox or parsing the configured length can throw; the catch
					// below only logs. An empty result still overwrites the code field.
					codestr = getsmsyzm();
					if ( codestr != null )
						verifycode_edit.setText(codestr);
				}
				catch (Exception e)
				{
					Log.e(TAG, "验证码提取失败：" + codestr);
				}
				break;
			}
		}
	};
	
	/**
	 * Receives image-code and verification results from the user utility; every callback not used
	 * here returns false.
	 */
	private XLOnUserListener mUserlistner = new XLOnUserListener()
	{
		@Override
		public boolean onUserVerifyCodeUpdated(int errorCode, String verifyKey, int imageType, byte[] imageContent, Object userdata, int taskCookie)
		{
			Log.i(TAG, "onUserVerifyCodeUpdated() entering..., errorCode=" + errorCode);
			// On success the key is kept for the later verify call. If the bytes do not decode,
			// decodeByteArray gives null and the old image stays on screen.
			if (errorCode == 0)
			{
				mVerifyKey = verifyKey;
				Bitmap vBitmap = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);
				if (vBitmap != null)
					imgVerifyCode.setImageBitmap(vBitmap);
			}
			return true;
		}
		
		@Override
		public boolean onUserVerifyedCode(int errorCode, Object userdata, String errorDesc, int taskCookie)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("服务器返回：").append(errorDesc);
			
			// A verified image code locks the image input, reveals the SMS code row and allows
			// sending. A wrong one disables sending and fetches a new image, so each image is
			// checked only once.
			if (errorCode == 0)
			{
				Log.i(TAG, "image verify code success");
				icon_right.setVisibility(View.VISIBLE);
				icon_wrong.setVisibility(View.INVISIBLE);
				imgVerifyCodeEdit.setEnabled(false);
				imgVerifyCode.setEnabled(false);
				verifycode_editor.setVisibility(View.VISIBLE);
				get_verifycode_btn.setEnabled(true);
			}
			else
			{
				Log.i(TAG, "image verify code failed and error=" + errorDesc);
				icon_wrong.setVisibility(View.VISIBLE);
				icon_right.setVisibility(View.INVISIBLE);
				get_verifycode_btn.setEnabled(false);
				XLUserUtil.getInstance().getVerifyCode("MEA", mUserlistner, "get verify code.");
			}
			
			return true;
		}
		
		@Override
		public boolean onUserPing(int errorCode, Object userdata, String message, int taskCookie)
		{
			return false;
		}
		
		@Override
		public boolean onUserLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie)
		{
			return false;
		}
		
		@Override
		public boolean onUserTokenLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie)
		{
			return false;
		}
		
		@Override
		public boolean onUserThirdLogin(int errorCode, XLUserInfo userinfo, int type, Object userdata, String errorDesc, int taskCookie)
		{
			return false;
		}
		
		@Override
		public boolean onHighSpeedCatched(int errorCode, XLUserInfo userinfo, XLHspeedCapacity capacity, Object userdata, int taskCookie)
		{
			return false;
		}
		
		@Override
		public boolean onLixianCatched(int errorCode, XLUserInfo userinfo, XLLixianCapacity capacity, Object userdata, int taskCookie)
		{
			return false;
		}
		
		@Override
		public boolean onUserLogout(int errorCode, XLUserInfo userInfo, Object userdata, int taskCookie)
		{
			return false;
		}
		
		@Override
		public boolean onUserPreVerifyedCode(int errorCode, Object userdata, String message, int taskCookie)
		{
			return false;
		}
		
		@Override
		public boolean onUserInfoCatched(int errorCode, List<XLUserInfo.USERINFOKEY> userinfokeys, XLUserInfo userinfo, Object userdata, int taskCookie)
		{
			return false;
		}
		
		@Override
		public boolean onUserActivated(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie)
		{
			return false;
		}
		
		@Override
		public boolean onUserSessionidLogin(int errorCode, String sessionid, XLUserInfo userinfo, Object userdata, int taskCookie)
		{
			return false;
		}
	};
	
	/**
	 * Results of the phone register and SMS send requests; both callbacks dismiss or reset the UI
	 * state set up by the matching button click.
	 */
	private XLRegisterListener mListeners = new XLRegisterListener() {
		@Override
		public boolean onPhoneRegister(int code, String errmsg, int errno, int user_id, String sessionid) {
			// The countdown is stopped whatever the result, and the progress popup shown by the
			// login click is dismissed when it exists.
			stopTimer();
			if (mPopupWindow != null )
			{
				mPopupWindow.dismiss();
			}
			else
			{
				Log.i(TAG, "in onPhoneRegister, mPopupWindow is null");
			}
			// Login stays disabled after code 200 because that path completes the login; any other
			// code, including 201, lets the user try again.
			if (200 == code) {
				login_btn.setEnabled(false);
			} else {
				login_btn.setEnabled(true);
			}
			Log.i(TAG, "onPhoneRegister result code = " + code);
			switch (code)
			{
			case 200: // 注册成功
				{
					// The manager receives the uid and session; its login event then reaches
					// onLogIn here, which finishes the activity.
					AssLogInManager.getInstance().logIn(1, user_id, sessionid, "", "");
					Log.i("tst", "5 m_phoneNum = " + m_phoneNum);
					Log.i(TAG, "uid = " + user_id + " NO=" + m_phoneNum);
					mHandler.sendEmptyMessage(0);
					break;
				}
			case 201: // 这里是登陆成功的反馈
				{
					AssLogInManager.getInstance().logIn(1, user_id, sessionid, "", "");
					Log.i("tst", "6 m_phoneNum = " + m_phoneNum);
					Log.i(TAG, "uid = " + user_id + " NO=" + m_phoneNum);
					mHandler.sendEmptyMessage(0);
					break;
				}
			case 300: // 缺少参数
				{
					Utils.showToast(RegisterActivity.this, "缺少参数", toastDuration);
					break;
				}
			case 301: // 参数格式有误
				{
					Utils.showToast(RegisterActivity.this, "参数格式有误", toastDuration);
					break;
				}
			case 400: // ip被访问控制机制屏蔽
				{
					Utils.showToast(RegisterActivity.this, "ip被访问控制机制屏蔽", toastDuration);
					break;
				}
			case 401: // 同个手机访问过于频繁机制
				{
					Utils.showToast(RegisterActivity.this, "同个手机访问过于频繁", toastDuration);
					break;
				}
			case 402: // from不在白名单内
				{
					Utils.showToast(RegisterActivity.this, "from不在白名单内", toastDuration);
					break;
				}
			case 403: // 注册网关返回506（ip异常）
				{
					Utils.showToast(RegisterActivity.this, "注册网关返回506（ip异常）", toastDuration);
					break;
				}
			case 404: // 登录态验证不通过
				{
					Utils.showToast(RegisterActivity.this, "登录态验证不通过", toastDuration);
					break;
				}
			case 405: // 修改初始密码时查不到对应记录
				{
					Utils.showToast(RegisterActivity.this, "修改初始密码时查不到对应记录", toastDuration);
					break;
				}
			case 406: // 修改初始密码时超时
				{
					Utils.showToast(RegisterActivity.this, "修改初始密码时超时", toastDuration);
					break;
				}
			case 500: // 接口崩溃
				{
					Utils.showToast(RegisterActivity.this, "接口崩溃", toastDuration);
					break;
				}
			case 600: // 验证码错误
				{
					Utils.showToast(RegisterActivity.this, "验证码错误", toastDuration);
					break;
				}
			case 601: // 注册网关返回507（验证码错误）
				{
					Utils.showToast(RegisterActivity.this, "注册网关返回507（验证码错误）", toastDuration);
					break;
				}
			case 700:
				Utils.showToast(RegisterActivity.this, "登录手机不存在，但安全手机存在", toastDuration);
				break;
			case 701:
				Utils.showToast(RegisterActivity.this, "密码太过简单", toastDuration);
				break;
			default:
				Utils.showToast(RegisterActivity.this, "注册失败", toastDuration);
				break;
			}
			return false;
		}
		@Override
		public boolean onSendMessage(int code, String errmsg, int errno, int verifytype) {
			Log.i(TAG, "onSendMessage result " + code);
			// After a successful send the button stays disabled until the countdown ends or the
			// image code is verified; on any failure it is enabled at once for a retry.
			if (200 == code) {
				get_verifycode_btn.setEnabled(false);
			} else {
				get_verifycode_btn.setEnabled(true);
			}
			switch (code)
			{
			case 200: // 发送成功
				{
					// The count is raised before the check below, so the send that takes today's
					// count from 2 to 3 already requires the image code: no countdown starts and
					// the image-code row is shown so it can be solved before the next send.
					setSendVerifyMsgCount();
					if ( shouldShowVerifyCodeImage() == false )
					{
						startTimer(1000);
					}
					else
					{
						imgVerifyCodeEditor.setVisibility(View.VISIBLE);
						imgVerifyCodeEdit.setEnabled(true);
						imgVerifyCode.setEnabled(true);
						imgVerifyCodeEdit.setText("");
						XLUserUtil.getInstance().getVerifyCode("MEA", mUserlistner, "get verify code.");
					}
					break;
				}
			case 300: // 缺少参数
				{
					Utils.showToast(RegisterActivity.this, "缺少参数", toastDuration);
					break;
				}
			case 301: // 参数格式有误
				{
					Utils.showToast(RegisterActivity.this, "参数格式有误", toastDuration);
					break;
				}
			case 400: // ip被访问控制机制屏蔽
				{
					Utils.showToast(RegisterActivity.this, "ip被访问控制机制屏蔽", toastDuration);
					break;
				}
			case 401: // 同个手机访问过于频繁机制
				{
					Utils.showToast(RegisterActivity.this, "同个手机访问过于频繁", toastDuration);
					break;
				}
			case 402: // from不在白名单内
				{
					Utils.showToast(RegisterActivity.this, "from不在白名单内", toastDuration);
					break;
				}
			case 403: // 注册网关返回506（ip异常）
				{
					Utils.showToast(RegisterActivity.this, "注册网关返回506（ip异常）", toastDuration);
					break;
				}
			case 404: // 登录态验证不通过
				{
					Utils.showToast(RegisterActivity.this, "登录态验证不通过", toastDuration);
					break;
				}
			case 405: // 修改初始密码时查不到对应记录
				{
					Utils.showToast(RegisterActivity.this, "修改初始密码时查不到对应记录", toastDuration);
					break;
				}
			case 406: // 修改初始密码时超时
				{
					Utils.showToast(RegisterActivity.this, "修改初始密码时超时", toastDuration);
					break;
				}
			case 500: // 接口崩溃
				{
					Utils.showToast(RegisterActivity.this, "接口崩溃", toastDuration);
					break;
				}
			case 600: // 验证码错误
				{
					Utils.showToast(RegisterActivity.this, "验证码错误", toastDuration);
					break;
				}
			case 601: // 注册网关返回507（验证码错误）
				{
					Utils.showToast(RegisterActivity.this, "注册网关返回507（验证码错误）", toastDuration);
					break;
				}
			case 700:
				Utils.showToast(RegisterActivity.this, "登录手机不存在，但安全手机存在", toastDuration);
				break;
			case 701:
				Utils.showToast(RegisterActivity.this, "密码太过简单", toastDuration);
				break;
			default:
				Utils.showToast(RegisterActivity.this, "当前网络不可用，请稍后登录", toastDuration);
				break;
			}
			return false;
		}
		
		@Override
		public boolean onGetVerifyCode(int result, String verifyKey, int verifyCodeCatagory, byte[] data, String userName, String errmsg, String from, String clientVer) {
			return false;
		}
		
		@Override
		public boolean onOldUserNameRegister(int code, String sessionid, int user_id, int errno, String errmsg, String newUserName, String oldUserName) {
			return false;
		}
		
		@Override
		public boolean onEmailRegister(int code, String sessionid, int user_id, int errno, String errmsg, String email, String password) {
			return false;
		}
		
		@Override
		public boolean onCheckNeedVerifyCode(int errno, String from, int type, int rand) {
			return false;
		}
		
		@Override
		public boolean onCheckPassWordStrength(int errno, String from, int type, int rand) {
			return false;
		}
		
		@Override
		public boolean onCheckBind(int errno, String from, int type, int rand) {
			return false;
		}
		
		@Override
		public boolean onModifyPassWord(int errno, String from, int rand) {
			return false;
		}
		
		@Override
		public boolean onPhoneRegAndLogin(int errno, String from, int type, int rand, String XlVerifyCode) {
			return false;
		}
		
		@Override
		public boolean onMobileVerifyCodeAccept(String xlVerifyCode, int msgType) {
			Log.i(TAG, "onMobileVerifyCodeAccept(), xlVerifyCode=" + xlVerifyCode + ", msgType=" + msgType);
			return false;
		}

	};
	
	/**
	 * Watches the SMS provider and its descendant URIs; every change posts message 2, so the inbox
	 * is read on the handler rather than inside the callback.
	 */
	ContentObserver smsObserver = new ContentObserver( mHandler )
	{
		@Override
		public void onChange( boolean selfChange )
		{
			super.onChange( selfChange );
				
			mHandler.sendEmptyMessage(2);
		}
	};
	
	/**
	 * Kept so onPhoneRegister can dismiss the popup that the login click shows.
	 */
	private PopupWindow mPopupWindow = null;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	private TextView xllogin_txt;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, getDeviceInfo( getApplicationContext() ));
		// Registered before the layout is set so that an SMS arriving during setup still triggers
		// code extraction; it is unregistered in onDestroy.
		getContentResolver().registerContentObserver( Uri.parse( "content://sms" ), true, smsObserver);
		
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, since window features cannot be
		// requested once content is added.
		setContentView(R.layout.activity_register);
		setHeader("返回");
		setTitle("登录");
		
		XLRegisterUtil.getInstance().attachListener(mListeners);
		phoneno_edit = (EditText) findViewById(R.id.phoneno_edit);
		final String phoneNoStr = ConfigUtil.getPhoneNo();
		// A saved number is prefilled with the cursor placed after its last digit.
		if ( phoneNoStr.length() != 0 )
		{
			phoneno_edit.setText( phoneNoStr );
			phoneno_edit.setSelection( phoneNoStr.length() );
		}
		
		imgVerifyCodeEditor = (View) findViewById(R.id.verify_img_editor);
		imgVerifyCodeEdit = (EditText) findViewById(R.id.verifyimg_code_edit);
		icon_right = (ImageView) findViewById(R.id.icon_right);
		icon_wrong = (ImageView) findViewById(R.id.icon_wrong);
		
		imgVerifyCode = (ImageView) findViewById(R.id.verify_img);
		// Tapping the image asks for a new one, clears the typed text and disables sending until
		// the new image is verified.
		imgVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XLUserUtil.getInstance().getVerifyCode("MEA", mUserlistner, "get verify code.");
				imgVerifyCodeEdit.setText("");
				get_verifycode_btn.setEnabled(false);
			}
		});
		
		imgVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
			// Text before each edit, compared with the text after it so that rewriting the same
			// four characters does not resend verification.
			private String beforeWord = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i(TAG, "onTextChanged entering..., s=" + s + ", start=" + start + ", count=" + count + ", before=" + before);
				String curWord = s.toString();
				// Verification fires only when the text reaches exactly four characters and
				// changed, e.g. "abc" to "abcd". Any other length hides both result icons.
				if ( curWord.length() == 4 )
				{
					if ( !curWord.equals(beforeWord) )
					{
						String vVerifyKey = mVerifyKey;
						// Without a key from a fetched image or with blank input, a toast is shown
						// instead of a request.
						if (vVerifyKey != null && vVerifyKey.compareTo("") != 0)
						{
							String vVerifyCode = imgVerifyCodeEdit.getText().toString().trim();
							if (vVerifyCode != null && vVerifyCode.compareTo("") != 0)
							{
								XLUserUtil.getInstance().userVerifyCode("MEA", vVerifyKey, vVerifyCode, mUserlistner, "verify code");
							}
							else
								Utils.showToast(RegisterActivity.this, "验证码Code无效", toastDuration);
						}
						else
							Utils.showToast(RegisterActivity.this, "验证码Key无效", toastDuration);
					}
				}
				else
				{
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
		
		verifycode_editor = (View) findViewById(R.id.verifycode_editor);
		verifycode_edit = (EditText) findViewById(R.id.verifycode_edit);
		// The SMS code stays disabled until a send is requested; the send button enables it.
		verifycode_edit.setEnabled(false);
		// If today's send limit was already reached in an earlier session, the screen opens with
		// the image code instead of the SMS code row.
		if ( shouldShowVerifyCodeImage() )
		{
			imgVerifyCodeEditor.setVisibility(View.VISIBLE);
			verifycode_editor.setVisibility(View.GONE);
			XLUserUtil.getInstance().getVerifyCode("MEA", mUserlistner, "get verify code.");
		}

		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_verifyNum = verifycode_edit.getText().toString().trim();
				// 这里进行登录
				if (m_verifyNum.length() <= 0) {
					Utils.showToast(v.getContext(), "验证码不能为空", toastDuration);
				} else if (!m_verifyNum.matches("^[0-9]{6}$")) {
					Utils.showToast(v.getContext(), "请输入正确的验证码", toastDuration);
				} else {
					// The countdown is cleared before submitting so the send button is usable
					// again, and the number is saved so the next visit prefills it.
					stopTimer();
					seconds = 60;
					login_btn.setEnabled(false);
					get_verifycode_btn.setText(getResources().getString(R.string.register_get_verifycode));
					get_verifycode_btn.setEnabled(true);
					Log.i(TAG, "for test, phone=" + m_phoneNum );
					ConfigUtil.setPhoneNo( m_phoneNum );
					XLRegisterUtil.getInstance().phoneRegister(m_phoneNum, m_verifyNum);
					showPopupWindow();
				}
			}
		});

		// 登录按钮初始是不可选的
		login_btn.setEnabled(false);
		// Assigned after the login listener is attached; that listener reads the field only when
		// clicked, after onCreate has finished.
		get_verifycode_btn = (Button) findViewById(R.id.get_verifycode_btn);
		get_verifycode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("tst", "7 m_phoneNum = " + m_phoneNum);
				m_phoneNum = phoneno_edit.getText().toString().trim();
				Log.i("tst", "2 m_phoneNum = " + m_phoneNum);
				if (m_phoneNum.length() <= 0) {
					Utils.showToast(v.getContext(), "请输入手机号", toastDuration);
				} else if (!m_phoneNum.matches("1[3-9][0-9]{9}")) {
					Utils.showToast(v.getContext(), "请输入正确的手机号", toastDuration);
				} else {
					// Sending is disabled right away to block repeat taps until onSendMessage
					// reports the result. Login and the code field are enabled here, before that
					// result arrives.
					get_verifycode_btn.setEnabled(false);
					XLRegisterUtil.getInstance().sendPhoneMessageEx(m_phoneNum, 2, RegisterActivity.this);
					Log.i("tst", "3 m_phoneNum = " + m_phoneNum);
					login_btn.setEnabled(true);
					verifycode_edit.requestFocus();
					verifycode_edit.setEnabled(true);
				}
			}
		});
		xllogin_txt = (TextView) findViewById(R.id.xllogin_txt);
		xllogin_txt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity( intent );	
			}
		});	
		
		AssLogInManager.getInstance().attachListener(this); // 监听登陆状态
	}
	
	/**
	 * Detaches from the singleton manager and utility so they stop calling back into a destroyed
	 * activity, and stops watching SMS.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AssLogInManager.getInstance().detachListener(this);
		getContentResolver().unregisterContentObserver(smsObserver);
		XLRegisterUtil.getInstance().dettachListener(mListeners);
	}
	
	/**
	 * Raw body of the last bind response, written from the background thread.
	 */
	private String jsonStrPhonenoUIDBindResp = null;
	
	// 请求手机号与uid的绑定信息，获取ccc并保存
	private void phoneno_uid_bind() {
		// Network I/O runs on a new thread, and the result is reported to the main thread through
		// mHandler. Any exception is only printed, so no message is posted in that case.
		new Thread(new Runnable(){
			public void run() {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet("http://bind.example/phoneno_uid_bind?local_phoneno=00000000000000000000000000000000&uid=10000");
					HttpResponse response = httpClient.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						jsonStrPhonenoUIDBindResp = EntityUtils.toString(response.getEntity());
						Log.i(TAG, "phoneno_uid_bind return: " + jsonStrPhonenoUIDBindResp);
						if (jsonStrPhonenoUIDBindResp != null) {
							Gson gson = new Gson();
							PhonenoUIDBindResponse phoneno_uid_bind_resp = gson.fromJson(jsonStrPhonenoUIDBindResp, PhonenoUIDBindResponse.class);
							// A non-empty ccc value is saved under key "ccc" in the "Yoyo"
							// preferences before message 0 is sent; an empty value sends message
							// 1, which resets the UI and shows the failure toast.
							if (phoneno_uid_bind_resp.getCcc().length() > 0) {
								// 表示可以登录
								preferences = getSharedPreferences("Yoyo", 0);
								editor = preferences.edit();
								editor.putString("ccc", phoneno_uid_bind_resp.getCcc());
								editor.commit();
								mHandler.sendEmptyMessage(0);
							} else {
								// 未获取到正常的ccc，登录失败
								mHandler.sendEmptyMessage(1);
							}
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} else {
						Log.i(TAG, "phoneno_uid_bind responseCode: " + response.getStatusLine().getStatusCode());
						mHandler.sendEmptyMessage(1);
					}
					// The connection manager is shut down only on the normal path; the catch below
					// does not reach it.
					httpClient.getConnectionManager().shutdown();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	// 获取android设备的一些信息
	@SuppressWarnings("deprecation")
	public static String getDeviceInfo(Context context) {
		// Builds a JSON string with the Wi-Fi MAC and a device id. The id falls back to the MAC,
		// and then to ANDROID_ID, whenever the previous value is empty. Any exception, such as a
		// missing permission, returns null.
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String device_id = tm.getDeviceId();

			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Shows a full-screen, focusable "logging in" overlay with a looping spinner, centred on the
	 * window that holds the login button, so the form cannot be used until the register result
	 * dismisses it.
	 */
	private void showPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_publish_bg, null);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		ImageView mImageView = (ImageView) view.findViewById(R.id.publishing);
		TextView mTextView = (TextView) view.findViewById(R.id.publishing_desc);
		mTextView.setText("登录中");
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.round_loading);// 加载动画
		mImageView.startAnimation(anim);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation((View) findViewById(R.id.login_btn), Gravity.CENTER, 0, 0);
		mPopupWindow.update();
	}
	
	/**
	 * Reads the newest inbox message whose body contains the keyword and pulls the code from it.
	 * It returns "" when no message matches or no run of the right length is found.
	 */
	public String getsmsyzm() {
		  String verify_code = "";
		  Uri uri = Uri.parse( "content://sms/inbox" );
		  
		  // The keyword and code length come from the analytics remote config, with built-in
		  // defaults when unset. A non-numeric length makes parseInt throw to the caller.
		  String YZMKeyword = com.umeng.analytics.MobclickAgent.getConfigParams(RegisterActivity.this, "YZMKeyword");
		  if ( YZMKeyword == null || YZMKeyword.length() == 0 )
			  YZMKeyword = "迅雷网络";
		  
		  String YZMLENGTH = com.umeng.analytics.MobclickAgent.getConfigParams(RegisterActivity.this, "YZMLength");
		  if ( YZMLENGTH == null || YZMLENGTH.length() == 0 )
			  YZMLENGTH = "6";
		  
		  String[] projection = new String[] { "address", "person", "body"};
		  String selection = " body like ? ";
		  String[] selectionArgs = new String[] { "%" + YZMKeyword + "%" };
		  String sortOrder = "date desc";
		  // managedQuery lets the activity manage the cursor's lifecycle; it is closed here
		  // explicitly only on API levels below 14.
		  Cursor cur = managedQuery(uri, projection, selection, selectionArgs, sortOrder);
		  if( cur != null && cur.getCount() > 0 )
		  {
		    cur.moveToFirst();
		    // Newlines become spaces so a code at a line edge is still bounded by a
		    // non-alphanumeric character.
		    String body = cur.getString(cur.getColumnIndex("body")).replaceAll( "\n", " " );
			if ( Build.VERSION.SDK_INT < 14 )
		    	cur.close();
		    
		    verify_code = getyzm(body, Integer.parseInt(YZMLENGTH));
		    Log.i(TAG, "verify_code extracted" );
		  }
		  else
		  {
			  if ( Build.VERSION.SDK_INT < 14 )
			    	cur.close();
		  }
		  return verify_code;
	} 
	/**
	 * Returns the first run of exactly YZMLENGTH letters or digits that has no letter or digit
	 * beside it, or "" when there is none.
	 */
	public static String getyzm(String body, int YZMLENGTH)
	{
		  // 提取长度为YZMLENGTH、前后不紧邻字母或数字的字母数字串
		  Pattern p = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{"+YZMLENGTH+"})(?![a-zA-Z0-9])"); 
		  Matcher m = p.matcher(body); 
		  String verify_code = "";
		  // With length 6, "code 482913, valid" gives "482913", while "1234567" gives nothing
		  // because no 6-character run is free of an alphanumeric neighbour.
		  if ( m.find() )
		  { 
		    verify_code = m.group(0);
		  }
		  return verify_code;
	}
	
	/**
	 * The stored value has the form "date&count". The result is true only when the date is today
	 * and the count is above 2, e.g. "today&3"; an earlier date or a value without exactly one '&'
	 * gives false. A non-numeric count throws from parseInt.
	 */
	public boolean shouldShowVerifyCodeImage()
	{
		String info = ConfigUtil.getSendSmsCnt();
		String curDate = Utils.getCurDate();
		Log.i(TAG, "shouldShowVerifyCodeImage, info=" + info + ", curDate=" + curDate);
		boolean result = false;
		String[] arr = info.split("&");
		if (arr.length == 2)
		{
			String date = arr[0];
			int count = Integer.parseInt(arr[1]);
			if (curDate.equals(date) && count > 2)
				result = true;
		}
		return result;
	}
	
	/**
	 * Counts successful sends per day. For today it goes from 1 to 2 to 3 and then stays at 3,
	 * since only counts up to 2 are raised. A new day or a malformed value restarts it at
	 * "today&1".
	 */
	public void setSendVerifyMsgCount()
	{
		String info = ConfigUtil.getSendSmsCnt();
		String curDate = Utils.getCurDate();
		Log.i(TAG, "setSendVerifyMsgCount, info=" + info + ", curDate=" + curDate);
		String[] arr = info.split("&");
		if (arr.length == 2)
		{
			String date = arr[0];
			int cnt = Integer.parseInt(arr[1]);
			if (curDate.equals(date))
			{
				if ( cnt <= 2 )
				{
					cnt++;
					info = curDate + "&" + cnt;
				}
			}
			else
				info = curDate + "&" + "1";
		}
		else
			info = curDate + "&" + "1";
		
		Log.i(TAG, "setSendVerifyMsgCount, info=" + info);
		ConfigUtil.setSendSmsCnt(info);
	}
}
