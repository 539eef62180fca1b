/*
 * Dialog-style screen for binding or changing a QQ number: it validates the typed number, sends it
 * through the BindController singleton and swaps to a result panel when the callback fires. The
 * activity registers as the controller's listener in onCreate and unregisters in onDestroy. The
 * number read from ConfigUtil decides the hint, button labels and success wording.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.core.controller.BindController;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

public class BindDialogActivity extends BaseActivity implements View.OnClickListener,
        BindController.BindCallbackListener {
    /**
     * Outer view whose click closes the dialog; its listener is detached while a request is
     * pending and restored by retry or by a successful callback.
     */
    private View mMainContent;
    private View mSubmitLayout;
    private EditText mSubmitAccount;
    private TextView mSubmitInfo;
    private Button mSubmitView;

    private View mResLayout;
    private ImageView mResIcon;
    private TextView mResDesc;
    private View mResOkGroup;
    private View mResErrorGroup;
    private View mRetryButton;
    private View mCancelButton;

    /**
     * Read once in onCreate and never updated in this class, so after a successful change the
     * labels still reflect the earlier number.
     */
    private String mBindQQ; // 当前绑定的QQ号

    /**
     * Index 0 is the prompt when nothing is bound yet; index 1 is the prompt for an existing
     * binding.
     */
    private String[] mInfos = {"绑定后，兑换Q币一步领取，不用每次输入了呢~", "您已绑定QQ号，可以一步兑换Q币了~"};

    public static final String INTENT_GOOD_INFO = "INTENT_GOOD_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set; it must stay paired with the unregister in
        // onDestroy so the controller drops this activity.
        BindController.getInstance().registerCallBackListener(this);
        mBindQQ = ConfigUtil.getBindQQ(); // 获取之前已绑定的QQ
        setContentView(R.layout.bind_qq_activity);
        initView();
    }

    private void initView() {
        mMainContent = findViewById(R.id.main_content);
        mMainContent.setOnClickListener(this);

        mSubmitLayout = findViewById(R.id.bind_qq_layout);
        mSubmitAccount = (EditText) findViewById(R.id.exchange_input);
        mSubmitAccount.addTextChangedListener(new ContactInfoTextWatcher());
        mSubmitInfo = (TextView) findViewById(R.id.bind_submit_info);
        mSubmitView = (Button) findViewById(R.id.bind_submit);
        mSubmitView.setOnClickListener(this);

        // With a bound number, the input hint shows it and the action becomes a change; otherwise
        // it is a first-time bind.
        if(TextUtils.isEmpty(mBindQQ)) {
            mSubmitInfo.setText(mInfos[0]);
            mSubmitView.setText("立即绑定");
        } else {
            mSubmitAccount.setHint(mBindQQ);
            mSubmitInfo.setText(mInfos[1]);
            mSubmitView.setText("修改");
        }

        mResLayout = findViewById(R.id.bind_result_layout);
        mResIcon = (ImageView)findViewById(R.id.bind_result_icon);
        mResDesc = (TextView)findViewById(R.id.bind_result_desc);
        mResOkGroup = findViewById(R.id.bind_ok_group);
        mResErrorGroup = findViewById(R.id.bind_error_group);

        mRetryButton = findViewById(R.id.bind_retry_bt);
        mRetryButton.setOnClickListener(this);

        mCancelButton = findViewById(R.id.bind_cancel_bt);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BindController.getInstance().unRegisterCallBackListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero resources suppress the exit animation, as on the other close paths in onClick.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmitView) {
            String newQQ = mSubmitAccount.getText().toString();
            // Rejects resubmitting the current number and any text shorter than five characters;
            // for example, "1234" fails while "12345" passes.
            if (!TextUtils.isEmpty(mBindQQ) && mBindQQ.equals(newQQ)) {
                SmartToast.cancelLastToast();
                ToastFactory.makeText(AssApplication.getInstance(), "您已经绑定了此QQ", 0, 1).show();
                return;
            } else if (newQQ.length() < 5) {
                SmartToast.cancelLastToast();
                ToastFactory.makeText(AssApplication.getInstance(), "请输入正确的QQ号", 0, 1)
                    .show();
                return;
            }
            // Locks the UI while the request runs: with the outer close listener and the button
            // both disabled, the user cannot close or submit twice until onBindCallback or retry.
            mMainContent.setOnClickListener(null);
            mSubmitView.setEnabled(false);
            mSubmitView.setText("正在提交...");
            // Hiding the keyboard is wrapped so that a failure is only printed and the bind
            // request is still sent.
            try {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSubmitAccount.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BindController.getInstance().requestBindQQ(newQQ);
        } else if(v == mMainContent) {
            finish();
            overridePendingTransition(0, 0);
        } else if(v == mRetryButton) {
            // Restores the submit form to its pre-submit state by reattaching outer close,
            // re-enabling the button and resetting its label from mBindQQ.
            mMainContent.setOnClickListener(this);
            mSubmitView.setEnabled(true);
            if(TextUtils.isEmpty(mBindQQ)) {
                mSubmitView.setText("立即绑定");
            } else {
                mSubmitView.setText("修改");
            }
            mSubmitLayout.setVisibility(View.VISIBLE);
            mResLayout.setVisibility(View.GONE);

            try {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSubmitAccount, InputMethodManager.SHOW_FORCED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(v == mCancelButton) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBindCallback(String qq, String errorMsg) {
        mSubmitLayout.setVisibility(View.GONE);
        mResLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(errorMsg)) {
            mMainContent.setOnClickListener(this);
            mResIcon.setImageResource(R.drawable.gold_exchange_ok);
            if(TextUtils.isEmpty(mBindQQ)) {
                mResDesc.setText("恭喜您绑定成功！");
            } else {
                mResDesc.setText("恭喜您修改成功！");
            }

            mResOkGroup.setVisibility(View.VISIBLE);
            mResErrorGroup.setVisibility(View.GONE);
        } else {
            mResIcon.setImageResource(R.drawable.gold_exchange_fail);
            mResDesc.setText(errorMsg);

            mResOkGroup.setVisibility(View.GONE);
            mResErrorGroup.setVisibility(View.VISIBLE);
        }
    }

    // 输入为空时禁用提交按钮
    private class ContactInfoTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Runs after every edit; any non-empty text enables the button, and the length and
         * duplicate checks happen only on click.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (TextUtils.isEmpty(text)) {
                mSubmitView.setEnabled(false);
            } else {
                mSubmitView.setEnabled(true);
            }
        }
    }


}
