/*
 * Signs a user in with account and password through XLUserUtil, optionally gated behind an image
 * verification code. Two listeners split the asynchronous callbacks: mUserListener handles login
 * and logout results, while mUserlistner fetches and checks verify images. mVerifyKey and
 * mVerifyCode carry state from the image fetch into the code check and the login request. When the
 * gate is on, the password box stays hidden and the login button disabled until a four-character
 * code is accepted. A successful login is recorded with AssLogInManager and posts message 0 to
 * mHandler, which finishes the activity; the "logging in" popup is dismissed on every login
 * result.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.common.member.XLErrorCode;
import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;

import java.util.List;

public class LoginActivity extends BaseActivity{
	public static final String TAG = "LoginActivity";
	private static final int toastDuration = 2000; //2000ms
	private EditText mEditAccount = null;
	private EditText mEditPsw = null;
	private Button mBtnLogin = null;
	private PopupWindow mPopupWindow = null;
	/**
	 * Prefilled from ConfigUtil, overwritten on each login tap and saved back before the result
	 * arrives.
	 */
	private String mXLAccount = null;
	private TextView mXLRegisterText = null; //xunlei register botton
	//验证码功能使用
	private View imgVerifyCodeEditor = null;
	private EditText imgVerifyCodeEdit = null;
	private ImageView icon_right = null;
	private ImageView icon_wrong = null;
	private ImageView imgVerifyCode = null;
	/**
	 * Stays empty until onUserVerifyCodeUpdated succeeds and stores the key from the server. The
	 * text watcher refuses to check a code while it is empty, and it is also sent with the login
	 * request.
	 */
	private String mVerifyKey = "";
	/**
	 * Set by the text watcher to the typed code and passed along with userLogin; it is still empty
	 * when the image gate is off.
	 */
	private String mVerifyCode = ""; //验证码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_login);	
		setHeader("返回");
		setTitle("登录");
		//初始化控件
		mEditAccount  = (EditText)findViewById(R.id.login_account);
		mEditPsw      = (EditText)findViewById(R.id.login_psw);
		mXLAccount =  ConfigUtil.getXLAccount();

		if (mXLAccount.length() != 0) {
			//登录过，把登录过的账号显示出来，密码需要手动输入
			mEditAccount.setText(mXLAccount);
			mEditPsw.requestFocus();		
		}
		
		mBtnLogin = (Button)findViewById(R.id.login_btn);     
		mBtnLogin.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				mXLAccount = getAccount();
				String psw = getPsw();
				Log.i(TAG, "account="+mXLAccount);
				// Both fields only need to be non-empty; nothing is trimmed, so a single space
				// counts as a password.
				if (mXLAccount.length() > 0 && psw.length() > 0) {
					// The call is asynchronous; its result arrives in mUserListener.onUserLogin,
					// which closes the popup shown just below.
					XLUserUtil.getInstance().userLogin(mXLAccount, false, psw, "", mVerifyKey, mVerifyCode, mUserListener, null);
					// Saved before the outcome is known, so even a failed account name is
					// prefilled next time.
					ConfigUtil.setXLAccount(mXLAccount);
					showPopupWindow();	
				}
				else
				{
					Toast.makeText(AssApplication.getInstance(), "用户名或密码格式错误", Toast.LENGTH_SHORT).show();
				}
			}           	 
		}); 
		
		imgVerifyCodeEditor = findViewById(R.id.verify_img_editor);
		imgVerifyCodeEdit = (EditText) findViewById(R.id.verifyimg_code_edit);
		icon_right = (ImageView) findViewById(R.id.icon_right);
		icon_wrong = (ImageView) findViewById(R.id.icon_wrong);
		
		imgVerifyCode = (ImageView)findViewById(R.id.verify_img);
		imgVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests a fresh image through mUserlistner. Clearing the edit also fires
				// onTextChanged with length 0, which hides both the right and wrong icons.
				XLUserUtil.getInstance().getVerifyCode("MEA", mUserlistner, "get verify code.");
				imgVerifyCodeEdit.setText("");
			}
		});
		//监听用户输入的四位验证码
		imgVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
			// Holds the text as it was just before each change, so a change that leaves the same
			// four characters is not sent for checking again.
			private String beforeWord = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i(TAG, "onTextChanged entering..., s=" + s + ", start=" + start + ", count=" + count + ", before=" + before);
				String curWord = s.toString();
				// Checking fires only at exactly four characters. For example, typing the fourth
				// character of "ab1c" sends it, and deleting back to "ab1" hides both icons.
				if (curWord.length() == 4) {
					if (curWord.equals(beforeWord))
						return;
					
					String vVerifyKey = mVerifyKey;
					if (vVerifyKey==null || vVerifyKey.compareTo("")==0) {
						Toast.makeText(AssApplication.getInstance(), "验证码Key无效", Toast.LENGTH_SHORT).show();
						return;
					}
					// Trimmed before sending, so " abc" passes the length check yet sends "abc".
					String vVerifyCode = imgVerifyCodeEdit.getText().toString().trim();
					mVerifyCode = vVerifyCode;
					if (vVerifyCode==null || vVerifyCode.compareTo("")==0) {
						Toast.makeText(AssApplication.getInstance(), "验证码Code无效", Toast.LENGTH_SHORT).show();
						return;
					}
					// The answer comes back in mUserlistner.onUserVerifyedCode, which shows the
					// right or wrong icon.
					XLUserUtil.getInstance().userVerifyCode("MEA", vVerifyKey, vVerifyCode, mUserlistner, "verify code");
				} else {
					icon_right.setVisibility(View.INVISIBLE);
					icon_wrong.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.i(TAG, "beforeTextChanged entering..., s=" + s + ", start=" + start + ", count=" + count + ", after=" + after);
				this.beforeWord = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i(TAG, "afterTextChanged entering...");
			}
		});

		//根据不同配置，是否显示图形verify code
		if (shouldShowVerifyCodeImage()) {
			imgVerifyCodeEditor.setVisibility(View.VISIBLE);
			mEditPsw.setVisibility(View.GONE);
			mBtnLogin.setEnabled(false);
			// Fetches the first image right away; its key and picture arrive in
			// onUserVerifyCodeUpdated.
			XLUserUtil.getInstance().getVerifyCode("MEA", mUserlistner, "get verify code.");
		} else {
			imgVerifyCodeEditor.setVisibility(View.GONE);
			mEditPsw.setVisibility(View.VISIBLE);
		}
	
		mXLRegisterText = (TextView)findViewById(R.id.xlregist_txt);
		mXLRegisterText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		        startActivity(intent);
			}
		  });
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	//when 'LoginActivity' is visible, this func will be called
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public String getAccount() {
		return mEditAccount.getText().toString();
	}
	
	public String getPsw() {
		return mEditPsw.getText().toString();
	}
	
	/**
	 * Covers the whole window with a focusable popup that outside taps don't close, blocking input
	 * until onUserLogin dismisses it.
	 */
	private void showPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_publish_bg, null);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		
		ImageView mImageView = (ImageView) view.findViewById(R.id.publishing);
		TextView mTextView = (TextView) view.findViewById(R.id.publishing_desc);
		mTextView.setText("登录中");		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
		mImageView.startAnimation(anim);        
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		
		// The login button only supplies a window token; CENTER with zero offsets places the popup
		// in the middle of the window.
		mPopupWindow.showAtLocation((View) findViewById(R.id.login_btn), Gravity.CENTER, 0, 0);
		mPopupWindow.update();
	}
	
	
	private XLOnUserListener mUserListener= new XLOnUserListener()
	{

		@Override
		public boolean onUserLogin(int errcode, XLUserInfo userInfo, Object userData, String line, int taskCookie)
		{
			Log.i(TAG, "onUserLogin entering..., errcode=" + errcode);
			// Dismissed before branching so the popup closes on success and on every error code.
			mPopupWindow.dismiss();
			if (errcode == 0) {
	              // The server's user id string is parsed to an int before being stored with the
	              // session id, nickname and avatar URL.
	              int userId = Integer.parseInt(userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserID));
	              String sessionId = userInfo.getStringValue(XLUserInfo.USERINFOKEY.SessionID);

	              String nickName = userInfo.getStringValue(XLUserInfo.USERINFOKEY.NickName);
	              String imgUrl = userInfo.getStringValue(XLUserInfo.USERINFOKEY.ImgURL);
				  AssLogInManager.getInstance().logIn(2, userId, sessionId,
						  								nickName, imgUrl);
				  Log.i(TAG, "登录成功");
				  // Finishing goes through mHandler message 0 rather than being called directly
				  // from this callback.
				  mHandler.sendEmptyMessage(0);
			}
			else {
				// Codes 2, 3 and 7 only show a message (no such account, wrong password, account
				// locked). Code 6 also fetches a new image and reopens the verify input. Any other
				// code shows and logs its number.
				switch (errcode) {
				case 2:
					Toast.makeText(AssApplication.getInstance(), "帐号不存在", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(AssApplication.getInstance(), "密码错误", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(AssApplication.getInstance(), "帐号异常，请输入验证码", Toast.LENGTH_SHORT).show();
					
					// Only the image and its input are re-enabled here; the password box and login
					// button keep their current state.
					XLUserUtil.getInstance().getVerifyCode("MEA", mUserlistner, "get verify code.");
				
					//重新启用验证码输入
					imgVerifyCodeEditor.setVisibility(View.VISIBLE);
					imgVerifyCodeEdit.setEnabled(true);
					imgVerifyCodeEdit.setText("");
					imgVerifyCode.setEnabled(true);
					break;
				case 7:
					Toast.makeText(AssApplication.getInstance(), "帐号被锁定", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(AssApplication.getInstance(), "登录失败 [错误码为："+errcode+"]", Toast.LENGTH_SHORT).show();
					Log.i(TAG, "登录失败，错误码为："+errcode+" "+XLErrorCode.getErrorDesc(errcode));
					break;
				}
			}
			
			// Returns true after handling either outcome; the callbacks below return false without
			// acting.
			return true;
		}
		
		@Override
		public boolean onUserLogout(int errcode, XLUserInfo userInfo, Object userData, int taskCookie)
		{
			Log.i(TAG, "LoginActivityonUserLogout entering...");
			// A zero code clears the stored login with AssLogInManager; anything else toasts the
			// code with its description from XLErrorCode.
			if (errcode == 0) {
				AssLogInManager.getInstance().logOut();
				Toast.makeText(AssApplication.getInstance(), "注销成功", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(AssApplication.getInstance(), "心跳失败：" + errcode+" "+XLErrorCode.getErrorDesc(errcode), Toast.LENGTH_SHORT).show();
			}
			return true;
		}		
		
		@Override
		public boolean onUserActivated(int errcode, XLUserInfo userInfo, Object userData, String line, int taskCookie) {
			return false;
		}

		@Override
		public boolean onHighSpeedCatched(int errcode, XLUserInfo userInfo, XLHspeedCapacity arg, Object userData, int taskCookie) {
			return false;
		}

		@Override
		public boolean onLixianCatched(int errcode, XLUserInfo userInfo, XLLixianCapacity arg2, Object userData, int taskCookie) {
			return false;
		}		

		@Override
		public boolean onUserPing(int errcode, Object userData, String line, int taskCookie) {
			return false;
		}

		@Override
		public boolean onUserInfoCatched(int errcode, List<XLUserInfo.USERINFOKEY> arg1, XLUserInfo arg2, Object userdata, int taskcookie) {
			return false;
		}
		@Override
		public boolean onUserThirdLogin(int error_code, XLUserInfo userinfo, int thirdtype, Object data, String taskInfo, int taskCookie) {
			return false;
		}
		
		@Override
		public boolean onUserTokenLogin(int errcode, XLUserInfo userinfo, Object data, String line, int taskcookie) {
			return false;
		}
		@Override
		public boolean onUserSessionidLogin(int errcode, String session_id,
				XLUserInfo userinfo, Object data, int taskCookie) {
			return false;
		}

		@Override
		public boolean onUserPreVerifyedCode(int errcode, Object data, String line, int taskCookie) {
			return false;
		}
		
		@Override
		public boolean onUserVerifyedCode(int errcode, Object data, String line, int taskCookie) {
			return false;
		}

		@Override
		public boolean onUserVerifyCodeUpdated(int errcode, String line, int imageType, byte[] pVerifyData, Object data, int taskCookie) {
			return false;
		}
	};
	
	/**
	 * Listener passed only to getVerifyCode and userVerifyCode, so only its two verify-code
	 * callbacks do work.
	 */
	private XLOnUserListener mUserlistner = new XLOnUserListener() {
		
		@Override
		public boolean onUserVerifyCodeUpdated(int errcode, String line, int imageType, byte[] pVerifyData, Object data, int taskCookie) {
			Log.i(TAG, "onUserVerifyCodeUpdated() entering..., errorCode=" + errcode);

			if (errcode == 0) {
				// The line string becomes the key for the next check. If the bytes don't decode to
				// a bitmap, the old picture stays on screen.
				mVerifyKey = line;
				Bitmap vBitmap = BitmapFactory.decodeByteArray(pVerifyData, 0, pVerifyData.length);
				if (vBitmap != null) {
					imgVerifyCode.setImageBitmap(vBitmap);
				}
			}
			return true;
		}

		@Override
		public boolean onUserVerifyedCode(int errcode, Object data, String line, int taskCookie) {
			StringBuffer showError = new StringBuffer();
			showError.append("服务器返回：").append(line);
			if (errcode == 0) {
				Log.i(TAG, "image verify code success");
				icon_right.setVisibility(View.VISIBLE);
				icon_wrong.setVisibility(View.INVISIBLE);
				
				// After a pass, the code and image are locked so the accepted code can't change.
				// The password box is shown and focused, the soft keyboard is toggled, and the
				// login button is enabled.
				imgVerifyCodeEdit.setEnabled(false);
				imgVerifyCode.setEnabled(false);
				
				mEditPsw.setVisibility(View.VISIBLE);
				mEditPsw.requestFocus();
				InputMethodManager imm = (InputMethodManager) mEditPsw.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
				mBtnLogin.setEnabled(true);
			}
			else {
				Log.i(TAG, "image verify code failed and error=" + line);
				// On a wrong code the password box is hidden and a new image is requested, so a
				// fresh key replaces the old one.
				icon_wrong.setVisibility(View.VISIBLE);
				icon_right.setVisibility(View.INVISIBLE);
				
				//验证码错误时隐藏密码框并重新获取验证码
				mEditPsw.setVisibility(View.GONE);
				XLUserUtil.getInstance().getVerifyCode("MEA", mUserlistner, "get verify code.");
			}
			return true;
		}

		@Override
		public boolean onHighSpeedCatched(int arg0, XLUserInfo arg1, XLHspeedCapacity arg2, Object arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onLixianCatched(int arg0, XLUserInfo arg1, XLLixianCapacity arg2, Object arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onUserActivated(int arg0, XLUserInfo arg1, Object arg2, String arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onUserInfoCatched(int arg0, List<XLUserInfo.USERINFOKEY> arg1, XLUserInfo arg2, Object arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onUserLogin(int arg0, XLUserInfo arg1, Object arg2, String arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onUserLogout(int arg0, XLUserInfo arg1, Object arg2, int arg3) {
			return false;
		}

		@Override
		public boolean onUserPing(int arg0, Object arg1, String arg2, int arg3) {
			return false;
		}

		@Override
		public boolean onUserPreVerifyedCode(int arg0, Object arg1, String arg2, int arg3) {
			return false;
		}

		@Override
		public boolean onUserSessionidLogin(int arg0, String arg1, XLUserInfo arg2, Object arg3, int arg4) {
			return false;
		}

		@Override
		public boolean onUserThirdLogin(int arg0, XLUserInfo arg1, int arg2, Object arg3, String arg4, int arg5) {
			return false;
		}

		@Override
		public boolean onUserTokenLogin(int arg0, XLUserInfo arg1, Object arg2, String arg3, int arg4) {
			return false;
		}
	};
	
	/**
	 * Created without a Looper during construction, so it runs on the main thread. Message 0
	 * finishes the activity and 1 shows a generic failure toast; only 0 is sent in this class.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				finish();
			}
				break;
			case 1:{
					Toast.makeText(AssApplication.getInstance(), "登录失败", Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		}
	};
	
	// 根据不同配置，是否显示图形verify code
	private Boolean shouldShowVerifyCodeImage() {
		Boolean rslt = false;
		String val = ConfigUtil.getConfInfo("login_verifyImg_turnOn");
		// "1" turns the gate on and "0" turns it off. Anything else, including a missing value,
		// also turns it on; for example "yes" gives true.
		if (val!=null && val.equals("1")) {
			rslt = true;
			Log.i(TAG, "should show verifyCodeImage");
		} else if (val!=null && val.equals("0")) {
			rslt = false;
			Log.i(TAG, "should not show verifyCodeImage");
		} else {
			rslt = true;
			Log.i(TAG, "default show verifyCodeImage");
		}
		return rslt;
	}
}
