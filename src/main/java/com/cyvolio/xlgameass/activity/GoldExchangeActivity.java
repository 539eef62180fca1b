/*
 * Runs the exchange form for one gold-shop item and then shows the outcome in the same screen. The
 * item arrives as a serialized extra. When the item needs an account, the form can also require an
 * image verify code. That code is fetched and checked through XLUserUtil, and every answer comes
 * back to mVerifyListener. The submit button is enabled only when the account text is non-empty
 * and, if verification is on, mVerifyOk is true. Submitting goes to the GoldShopController
 * singleton. Its answer arrives in onGoldExchangeCallback, which hides the form and fills the
 * result panel.
 */
package com.cyvolio.xlgameass.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.core.controller.GoldShopController;
import com.cyvolio.xlgameass.model.GoldExchangeResult;
import com.cyvolio.xlgameass.model.GoldShopResult;
import com.cyvolio.xlgameass.model.XLOnUserListenerImpl;

public class GoldExchangeActivity extends BaseActivity implements View.OnClickListener, GoldShopController.GoldShopCallbackListener {
	/**
	 * Extra key for the serialized GoldInfo; GoldShopActivity puts the chosen item under it.
	 */
	public static final String INTENT_GOOD_INFO = "INTENT_GOOD_INFO";

	private View mMainContent;

	private View mSubmitLayout;
	private TextView mSubmitName;
	private TextView mSubmitNeedCoin;
	private EditText mSubmitAccount;
	private Button mSubmitView;

	private GoldShopResult.GoldInfo mGoldInfo;

	private View mResLayout;
	private ImageView mResIcon;
	private TextView mResDesc;
	private View mResLine;

	private View mResSdkeyLayout;
	private TextView mResSdkey;
	private TextView mResSdkeyCopy;
	/**
	 * Activation key from a successful exchange; the copy button does nothing while it is empty.
	 */
	private String mSdkey;

	private TextView mResWarning;

	private View mVerifyLayout;
	private ImageView mVerifyImg;
	private EditText mVerifyInput;
	private ImageView mVerifyImgOk;
	/**
	 * Key returned with the verify image and sent back when checking a typed code; null after a
	 * failed fetch, which stops the watcher from sending checks.
	 */
	private String mVerifyKey;
	private boolean mVerifyOk;
	/**
	 * Set only when the item needs both an account and verification, so the account watcher also
	 * waits for mVerifyOk.
	 */
	private boolean mNeedVerify;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_shop_exchange_activity);
		// Registered before initView, which may finish() early; onDestroy unregisters.
		GoldShopController.getInstance().registerCallBackListener(this);
		initView();
	}

	private void initView() {
		mMainContent = findViewById(R.id.main_content);
		mMainContent.setOnClickListener(this);
		mSubmitLayout = findViewById(R.id.exchange_submit_layout);
		mSubmitName = (TextView) findViewById(R.id.exchange_title);
		mSubmitNeedCoin = (TextView) findViewById(R.id.exchange_need_coin);
		mSubmitAccount = (EditText) findViewById(R.id.exchange_input);

		mSubmitView = (Button) findViewById(R.id.exchange_submit);
		mSubmitView.setOnClickListener(this);

		mVerifyLayout = findViewById(R.id.exchange_verify_layout);
		mVerifyInput = (EditText) findViewById(R.id.exchange_verify_input);
		mVerifyImgOk = (ImageView) findViewById(R.id.exchange_verify_result);
		mVerifyInput.addTextChangedListener(new VerifyTextWatcher());
		mVerifyImg = (ImageView) findViewById(R.id.exchange_verify_img);
		mVerifyImg.setOnClickListener(this);

		mResLayout = findViewById(R.id.exchange_result_layout);
		mResIcon = (ImageView) findViewById(R.id.exchange_result_icon);
		mResDesc = (TextView) findViewById(R.id.exchange_result_desc);
		mResLine = findViewById(R.id.exchange_result_line);

		mResSdkey = (TextView) findViewById(R.id.exchange_result_sdkey);
		mResSdkeyLayout = findViewById(R.id.exchange_result_sdkey_layout);

		mResSdkey = (TextView) findViewById(R.id.exchange_result_sdkey);
		mResSdkeyCopy = (TextView) findViewById(R.id.exchange_result_copy);
		mResSdkeyCopy.setOnClickListener(this);

		mResWarning = (TextView) findViewById(R.id.exchange_result_warning);

		// Without the extra the activity closes and returns at once, so none of the setup below
		// dereferences a null item.
		mGoldInfo = (GoldShopResult.GoldInfo) getIntent().getSerializableExtra(INTENT_GOOD_INFO);
		if (mGoldInfo == null) {
			finish();
			return;
		}

		// The button starts disabled only here; when needaccount is not "1" it stays enabled and
		// an empty account string is submitted.
		if ("1".equals(mGoldInfo.needaccount)) {
			mSubmitAccount.setVisibility(View.VISIBLE);
			mSubmitAccount.setHint(mGoldInfo.accountdesc);
			mSubmitAccount.addTextChangedListener(new ContactInfoTextWatcher());
			mSubmitView.setEnabled(false);
			if (mGoldInfo.needVerify) {
				mNeedVerify = true;
				// The image arrives asynchronously in onUserVerifyCodeUpdated.
				XLUserUtil.getInstance().getVerifyCode("MEA", mVerifyListener, "get verify code.");
				mVerifyLayout.setVisibility(View.VISIBLE);
			}
		}
		mSubmitName.setText("兑换：" + mGoldInfo.name);
		mSubmitNeedCoin.setText("所需金币" + mGoldInfo.coin + "个");
		// Items whose name contains "Q币" get a numeric keyboard.
		if (!TextUtils.isEmpty(mGoldInfo.name) && mGoldInfo.name.contains("Q币")) {
			mSubmitAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		GoldShopController.getInstance().unRegisterCallBackListener(this);
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	private class ContactInfoTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence seq, int i, int j, int k) {
		}

		public void afterTextChanged(Editable editable) {
			// Example: verification required but not yet passed, typing "123" keeps the button
			// off; onUserVerifyedCode enables it later if text is present.
			if (!TextUtils.isEmpty(editable.toString()) && (!mNeedVerify || mVerifyOk)) {
				mSubmitView.setEnabled(true);
			} else {
				mSubmitView.setEnabled(false);
			}
		}

		public void onTextChanged(CharSequence seq, int i, int j, int k) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitView) {
			// Tapping outside is disabled while the request is pending so the screen is not closed
			// mid-exchange; onGoldExchangeCallback restores it.
			mMainContent.setOnClickListener(null);
			mSubmitView.setEnabled(false);
			mSubmitView.setText("正在兑换...");
			GoldShopController.getInstance().requestExchange(mGoldInfo.id, mSubmitAccount.getText().toString());
			try {
				// Failing to hide the keyboard is only logged and does not affect the submitted
				// request.
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSubmitAccount.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == mResSdkeyCopy) {
			// After one copy the button shows "已复制" and is disabled.
			if (!TextUtils.isEmpty(mSdkey)) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("sdkey", mSdkey));
				mResSdkeyCopy.setText("已复制");
				mResSdkeyCopy.setEnabled(false);
			}
		} else if (v == mMainContent) {
			// A tap on the background closes the screen without a transition.
			finish();
			overridePendingTransition(0, 0);
		} else if (v == mVerifyImg) {
			// Clearing the input also fires VerifyTextWatcher, which hides the result icon; a
			// fresh image and key are then requested.
			mVerifyInput.setText("");
			mVerifyOk = false;
			XLUserUtil.getInstance().getVerifyCode("MEA", mVerifyListener, "get verify code.");
		}
	}

	@Override
	public void onGoldShopCallback(GoldShopResult goldShopResult) {
	}

	@Override
	public void onGoldExchangeCallback(GoldExchangeResult goldExchangeResult) {
		// The form is swapped for the result panel on every outcome, including a null result.
		mMainContent.setOnClickListener(this);
		mSubmitLayout.setVisibility(View.GONE);
		mResLayout.setVisibility(View.VISIBLE);
		// Anything but errcode "0" counts as failure; a non-empty server errmsg replaces the
		// default text.
		if (goldExchangeResult == null || !"0".equals(goldExchangeResult.errcode)) {
			mResIcon.setImageResource(R.drawable.gold_exchange_fail);
			String errorMsg = "很抱歉，兑换失败！";
			if (goldExchangeResult != null && !TextUtils.isEmpty(goldExchangeResult.errmsg)) {
				errorMsg = goldExchangeResult.errmsg;
			}
			mResDesc.setText(errorMsg);
		} else {
			mResIcon.setImageResource(R.drawable.gold_exchange_ok);
			mResDesc.setText("恭喜您，兑换成功！");
			mSdkey = goldExchangeResult.cdkey;
			String msgResult = goldExchangeResult.successmessage;
			// With a key, the key row replaces the divider and the message gains an expiry prefix;
			// without one, the divider shows and the message is centered.
			if (!TextUtils.isEmpty(mSdkey)) {
				mResLine.setVisibility(View.GONE);
				mResSdkeyLayout.setVisibility(View.VISIBLE);
				mResSdkey.setText("激活码：" + mSdkey);
				msgResult = "有效期至" + goldExchangeResult.expire + " " + goldExchangeResult.successmessage;
			} else {
				mResLine.setVisibility(View.VISIBLE);
				mResSdkeyLayout.setVisibility(View.GONE);
				mResWarning.setGravity(Gravity.CENTER);
			}
			mResWarning.setVisibility(View.VISIBLE);
			mResWarning.setText(msgResult);
		}
	}

	private class VerifyTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence seq, int i, int j, int k) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Any edit cancels an earlier successful check.
			mVerifyImgOk.setVisibility(View.INVISIBLE);
			mVerifyOk = false;
			// Only exactly 4 characters with a known key are sent; e.g. "ab1" returns here, "ab12"
			// triggers a server check.
			if (TextUtils.isEmpty(editable.toString()) || editable.length() != 4 || TextUtils.isEmpty(mVerifyKey)) {
				return;
			}
			XLUserUtil.getInstance().userVerifyCode("MEA", mVerifyKey, mVerifyInput.getText().toString(), mVerifyListener, "verify code");
		}

		public void onTextChanged(CharSequence seq, int i, int j, int k) {
		}
	}

	private XLOnUserListenerImpl mVerifyListener = new XLOnUserListenerImpl() {
		@Override
		public boolean onUserVerifyCodeUpdated(int errorCode, String verifyKey, int imageType, final byte[] imageContent, Object userdata, int taskCookie) {
			// A failed request or a decoding exception clears mVerifyKey. A null bitmap with no
			// exception keeps the new key but leaves the old image on screen.
			if (errorCode == 0) {
				try {
					mVerifyKey = verifyKey;
					Bitmap vBitmap = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);
					if (vBitmap != null) {
						mVerifyImg.setImageBitmap(vBitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mVerifyKey = null;
				}
			} else {
				mVerifyKey = null;
			}
			return true;
		}

		@Override
		public boolean onUserVerifyedCode(int errorCode, Object userdata, String ver, int taskCookie) {
			final StringBuffer disBuff = new StringBuffer();
			disBuff.append("服务器返回：").append(ver);
			// The result icon is shown for both outcomes; the branch below picks right or wrong.
			mVerifyImgOk.setVisibility(View.VISIBLE);
			if (errorCode == 0) {
				try {
					mSubmitAccount.requestFocus();
					InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInputFromInputMethod(mSubmitAccount.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// On success the code and image are locked, so a passed check cannot be edited or
				// refreshed away.
				mVerifyInput.setEnabled(false);
				mVerifyImg.setOnClickListener(null);
				mVerifyOk = true;

				mVerifyImgOk.setImageResource(R.drawable.icon_right);
				// If the account is still empty, ContactInfoTextWatcher enables the button once
				// text is typed, since mVerifyOk is now true.
				if (!TextUtils.isEmpty(mSubmitAccount.getText().toString())) {
					mSubmitView.setEnabled(true);
				}
			} else {
				// A wrong code triggers a new image; its key replaces the old one in
				// onUserVerifyCodeUpdated.
				mVerifyOk = false;
				mVerifyImgOk.setImageResource(R.drawable.icon_wrong);
				XLUserUtil.getInstance().getVerifyCode("MEA", mVerifyListener, "get verify code.");
			}
			return true;
		}
	};

}
