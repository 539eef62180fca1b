/*
 * A feedback form fragment built on the Umeng feedback SDK. initBase creates the FeedbackAgent and
 * its default conversation, and closes the host activity if that fails. The content box is capped
 * at 140 characters with a live counter, and the submit button is enabled while it has text. On
 * submit, sendMessage stores the user id and an optional contact in the agent's user info, then
 * adds the text to the conversation and syncs it. The SDK then calls onSendUserReply, which
 * dismisses the progress dialog and either closes the screen on success or shows a retry toast.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.AppConfig;
import com.cyvolio.xlgameass.app.BaseFragment;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackPageFragment extends BaseFragment implements SyncListener, View.OnClickListener {

    /**
     * Character limit shared by the counter text, the toast message and the truncation in
     * onTextChanged.
     */
    private static final int MAX_SIZE = 140;
    private FeedbackAgent mAgent;
    private Conversation mConversation;
    private EditText mContactInfoEdit;
    private TextView mContactInfoIndex;
    private Button mButton;
    private EditText mUserInfoEdit; // 设置contact为 Plain text
    /**
     * Contact-map key for the app's user id; the contact the user types goes under "plain"
     * instead.
     */
    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "userId";
    private ProgressDialog mProgressDialog;
    public static final String TAG = FeedBackPageFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fb_activity_conversation, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initBase(view);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.v(TAG, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called from onCreateView before any use of mAgent or mConversation; if the agent cannot be
     * created the activity is finished and no views are wired, so the submit listener is never
     * set.
     */
    protected void initBase(View view) {
        try {
            mAgent = new FeedbackAgent(getActivity());
            mAgent.setDebug(AppConfig.isDebug());
            mConversation = mAgent.getDefaultConversation();
        } catch (Exception e) {
            getActivity().finish();
            return;
        }

        mContactInfoEdit = (EditText) view.findViewById(R.id.fb_reply_content);
        mContactInfoEdit.addTextChangedListener(new ContactInfoTextWatcher());

        mContactInfoIndex = (TextView) view.findViewById(R.id.fb_text_index);
        mContactInfoIndex.setText("0/" + MAX_SIZE);

        mUserInfoEdit = (EditText) view.findViewById(R.id.fb_reply_userinfo);

        mButton = (Button) view.findViewById(R.id.fb_reply_submit);
        mButton.setOnClickListener(this);
    }

    private class ContactInfoTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables submit only for non-empty content; until the first edit the button keeps the
            // state given by the layout.
            if (TextUtils.isEmpty(s.toString())) {
                mButton.setEnabled(false);
            } else {
                mButton.setEnabled(true);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter can briefly read more than the limit, such as 150/140, before the
            // truncation below causes another change that resets it to 140/140.
            mContactInfoIndex.setText(s.length() + "/" + MAX_SIZE);
            Editable editable = mContactInfoEdit.getText();
            int len = editable.length();

            // Text past the limit keeps its first 140 characters; setText calls this watcher
            // again, but at length 140 this branch is skipped, so it does not loop.
            if (len > MAX_SIZE) {
                SmartToast.cancelLastToast();
                String txtShown = "最多只能输入" + MAX_SIZE + "个字符";
                ToastFactory.makeText(getActivity(), txtShown, 0, 1).show();
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                String newStr = str.substring(0, MAX_SIZE);
                mContactInfoEdit.setText(newStr);

                editable = mContactInfoEdit.getText();

                int newLen = editable.length();
                // The cursor is clamped to the new end: a cursor at 150 moves to 140, while one at
                // 10 stays at 10.
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }
    }

    private void sendMessage() {
        String content = mContactInfoEdit.getText().toString();
        String contact = mUserInfoEdit.getText().toString();

        // Empty content shows a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            SmartToast.cancelLastToast();
            String txtShown = "意见反馈不能为空";
            ToastFactory.makeText(getActivity(), txtShown, 0, 1).show();
            return;
        }
        // Any exception from the SDK calls is printed, and the form stays open with no progress
        // dialog.
        try {
            UserInfo info = mAgent.getUserInfo();
            if (info == null) {
                info = new UserInfo();
            }
            Map<String, String> contactInfo = info.getContact();
            if (contactInfo == null) {
                contactInfo = new HashMap<String, String>();
            }
            // The user id is always written, replacing any earlier value under that key; the
            // contact entry is added only when the user typed one.
            contactInfo.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, String.valueOf(ConfigUtil.getUid()));

            if (!TextUtils.isEmpty(contact)) {
                contactInfo.put("plain", contact);
            }
            info.setContact(contactInfo);
            mAgent.setUserInfo(info);

            mConversation.addUserReply(content);
            // The user-info upload runs on a new thread only when a contact was entered.
            if (!TextUtils.isEmpty(contact)) {
                // updateUserInfo runs off the main thread
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mAgent.updateUserInfo();
                    }
                }).start();
            }

            // sync reports back through onSendUserReply on this fragment; the cancelable dialog
            // lets the user dismiss the wait.
            mConversation.sync(this);
            mProgressDialog = ProgressDialog.show(getActivity(), null, "正在发送…");
            mProgressDialog.setCancelable(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // /////////////////////////// SyncListener

    @Override
    public void onReceiveDevReply(List<Reply> replyList) {
        Log.v(TAG, "onReceiveDevReply()");
    }

    @Override
    public void onSendUserReply(List<Reply> replies) {
        Log.v(TAG, "onSendUserReply()");
        // Dismisses the dialog whatever the outcome.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Activity activity = getActivity();
        // If the fragment is no longer attached, no toast is shown and nothing is finished.
        if (activity != null) {
            // A non-empty reply list counts as success and closes the feedback screen; a null or
            // empty list counts as failure and keeps the form open for a retry.
            if (replies != null && replies.size() > 0) {
                SmartToast.cancelLastToast();
                ToastFactory.makeText(activity, "反馈成功", 0, 1).show();
                activity.finish();
            } else {
                SmartToast.cancelLastToast();
                ToastFactory.makeText(activity, "反馈失败，请稍后重试！", 0, 1).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.v(TAG, "onClick()");
        // Only the submit button is registered with this listener.
        if (v == mButton) {
            sendMessage();
        }
    }
}
