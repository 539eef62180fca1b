package com.cyvolio.xlgameass.ctrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.DownloadManagerActivity;
import com.cyvolio.xlgameass.activity.FeedbackActivity;
import com.cyvolio.xlgameass.activity.MsgListActivity;
import com.cyvolio.xlgameass.activity.SettingActivity;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.core.download.CoreDownloadHelp;
import com.cyvolio.xlgameass.core.download.LoadTask;
import com.cyvolio.xlgameass.model.DataSave;
import com.cyvolio.xlgameass.model.MsgInfo;
import com.cyvolio.xlgameass.model.QueryMsgList;
import com.cyvolio.xlgameass.request.ReqCommon;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.DimensionUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.UmengHelpUtils;
import com.cyvolio.xlgameass.vpn.VpnService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The home page title bar with a settings menu button and a message box that shows an unread
 * count.
 */
public class MainPageTitlebar extends LinearLayout {
    private static final String TAG = "MainPageTitlebar";
    private View mMsgbox;
    private View mSetting;

    private PopupWindow mPopupWindow;

    private List<MsgInfo> msgList = new ArrayList<MsgInfo>();
    private List<MsgInfo> msgListOnlyTen = new ArrayList<MsgInfo>();

    public MainPageTitlebar(Context context) {
        super(context);
        init();
    }

    public MainPageTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainPageTitlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A positive num shows the dot and count, and zero hides both. A negative num changes nothing.
     */
    private void Showmsgnum(int num) {
        ImageView btnDot = (ImageView) MainPageTitlebar.this
                .findViewById(R.id.msgbox_flag);

        if (num > 0) {
            btnDot.setVisibility(View.VISIBLE);
        }

        TextView txtDot = (TextView) MainPageTitlebar.this
                .findViewById(R.id.msgbox_txt);
        if (num > 0) {
            txtDot.setVisibility(View.VISIBLE);
            txtDot.setText("" + num);
        }

        if (num == 0) {
            btnDot.setVisibility(View.INVISIBLE);
            txtDot.setVisibility(View.INVISIBLE);
        }
    }

    private void init() {

        LayoutInflater li = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.titlebar_mainpage, this);
        mSetting = findViewById(R.id.settings);
        mSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        mMsgbox = findViewById(R.id.msgboxs);
        mMsgbox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OnClickMsgbox();
            }
        });

        // The message query starts as soon as the bar is built, so the badge updates
        // asynchronously.
        QueryMsgInfo();
    }

    private void QueryMsgInfo() {
        ReqCommon req = new ReqCommon(true, new Bundle(),
                new RequestBase.OnRequestResponse() {
                    @Override
                    public void onResponse(Object result, int errorCode,
                            String description) {

                        if (null == result) {
                           Log.i(TAG,"result is null ");
                        } else {
                            Log.i(TAG,"errorCode is " + errorCode);
                            // Only errorCode 0 with a Bundle that carries a "json" string goes on
                            // to parse. Every other case just logs.
                            if (errorCode == 0) {
                                Bundle bResponse = (Bundle) result;
                                String jsstring = bResponse.getString("json");

                                Gson gson = new Gson();
                                Log.i(TAG,"jsstring is " + jsstring);

                                if (null == jsstring) {
                                    return;
                                }
                                try {
                                    QueryMsgList query_msglist = gson.fromJson(
                                            jsstring, QueryMsgList.class);
                                    if (null == query_msglist) {
                                        return;
                                    }

                                    msgList = query_msglist.getMsglist();
                                    // An empty list leaves the badge and stored list untouched. A
                                    // null list throws and is caught below.
                                    if (msgList.size() <= 0) {
                                        return;
                                    }

                                    MyCompartor mc = new MyCompartor();
                                    Collections.sort(msgList, mc);

                                    for (int i = 0; i < msgList.size(); i++) {
                                        msgListOnlyTen.add(msgList.get(i));
                                        // The break comes after the add, so indices 0 through 9
                                        // are kept: at most ten messages, the newest ten after
                                        // sorting.
                                        if (i >= 9) {
                                            break;
                                        }
                                    }

                                    // The returned list replaces the trimmed one, so later steps
                                    // see the merged read flags.
                                    msgListOnlyTen = DataSave
                                            .GetMsgReadState(getContext(), msgListOnlyTen);
                                    // This reads msgListOnlyTen, so it must run after the list is
                                    // trimmed and merged with stored read state.
                                    sendNewMsgStat();
                                    DataSave.setMsglist(msgListOnlyTen);

                                    List<MsgInfo> tmplist = msgListOnlyTen;
                                    int isreadnum = 0;
                                    for (int i = 0; i < tmplist.size(); i++) {
                                        MsgInfo tmp = tmplist.get(i);
                                        if (!tmp.bIsRead) {
                                            isreadnum++;
                                        }
                                    }
                                    // Only a positive count updates the badge. With no unread
                                    // messages, the badge keeps whatever it showed before.
                                    if (isreadnum > 0) {
                                        if (isreadnum > 10) {
                                            isreadnum = 10;
                                        }
                                        Showmsgnum(isreadnum);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
        String pathUrl = HttpSetting.URL_QUERY_MSGINFO();
        req.setUrl(pathUrl);
        Log.i(TAG, "pathUrl222 is " + pathUrl);
        req.request();
    }

    // 按日期从新到旧排序
    class MyCompartor implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            MsgInfo sdto1 = (MsgInfo) o1;
            MsgInfo sdto2 = (MsgInfo) o2;
            // Arguments are swapped so later dates sort first. A null date throws inside the sort,
            // and the catch below drops the whole update.
            return sdto2.date.compareTo(sdto1.date);
        }
    }

    private void OnClickMsgbox() {
        Context ctx = getContext();
        Intent intent = new Intent(ctx, MsgListActivity.class);
        ctx.startActivity(intent);
        // Opening the message list clears the badge right away.
        Showmsgnum(0);
    }

    private void showMenu() {
        // The host context must be an Activity, or this cast throws.
        Activity ctx = (Activity) getContext();
        View view = LayoutInflater.from(ctx).inflate(R.layout.popupwindow_menu_bg, null);
        Button stop_acc_btn = (Button) view.findViewById(R.id.stop_acc_btn);
        View ll_stop_acc_btn_area = view.findViewById(R.id.ll_stop_acc_btn_area);
        Button setting_btn = (Button) view.findViewById(R.id.setting_btn);
        Button download_btn = (Button) view.findViewById(R.id.download_btn);
        view.findViewById(R.id.rl_download_btn);
        View ll_download_btn_area = view.findViewById(R.id.ll_download_btn_area);

        // The stop-acceleration entry is shown only while the VPN reports connected.
        int flag = View.GONE;
        VpnService.VpnConnectionStatus vpnConnectStats = VpnService.getInstance().GetVpnConnectStatus();
        switch (vpnConnectStats) {
        case VPN_STATUS_CONNECTED:
            flag = View.VISIBLE;
            break;
        default:
            break;
        }
        ll_stop_acc_btn_area.setVisibility(flag);
        flag = View.VISIBLE;
        // The download entry is hidden in the lite version or when there is no download history.
        if (UmengHelpUtils.isLiteVersion()) {
            flag = View.GONE;
        } else {
            List<LoadTask> tasks = CoreDownloadHelp.getInstance()
                    .getAllHistoryTask();
            if (tasks == null || tasks.isEmpty()) {
                flag = View.GONE;
            }
        }

        ll_download_btn_area.setVisibility(flag);

        // 需要先测量PopupWindow还未弹出时的宽高
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 创建一个PopupWindow
        mPopupWindow = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        // 设置popupWindow背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置popupWindow外是否可以点取
        mPopupWindow.setOutsideTouchable(true);
        // 设置popupWindow是否获得焦点
        mPopupWindow.setFocusable(true);
        // 通过偏移量让PopupWindow靠屏幕右侧显示
        Point pt = DimensionUtil.getScreenSize(ctx);
        int xOffset = DimensionUtil.dip2px(ctx, 5.0F);
        // Places the popup's right edge 5dp from the screen's right edge, measured from this bar's
        // left edge. For example, with a 1080px screen, a 400px popup and 5dp = 15px, the offset
        // is 1080 - 400 - 15 = 665.
        mPopupWindow.showAsDropDown(this, 0 + pt.x - mPopupWindow.getWidth() - xOffset, 0);
        setting_btn.setOnClickListener(mOnMenuItemListener);
        download_btn.setOnClickListener(mOnMenuItemListener);
        stop_acc_btn.setOnClickListener(mOnMenuItemListener);

        List<LoadTask> tasks = CoreDownloadHelp.getInstance().getAllHistoryTask();

        if (tasks != null) {
            for (LoadTask loadTask : tasks) {
                // The download badge shows if any task is not both installed and in state 3. The
                // first such task is enough, so the loop stops there.
                if (loadTask.getIsInstalled()) {
                    if (loadTask.getState() == 3) {
                        continue;
                    }
                }
                view.findViewById(R.id.download_flag).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private View.OnClickListener mOnMenuItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Menu clicks require the host context to be a BaseActivity.
            BaseActivity ctx = (BaseActivity) getContext();
            switch (v.getId()) {
            case R.id.download_btn: {
                mPopupWindow.dismiss();
                Intent intent = new Intent(ctx, DownloadManagerActivity.class);
                ctx.startActivity(intent);
            }
                break;
            case R.id.feedback_btn: {
                mPopupWindow.dismiss();
                Intent feedbackIntent = new Intent(ctx, FeedbackActivity.class);
                ctx.startActivity(feedbackIntent);
            }
                break;
            case R.id.setting_btn: {
                mPopupWindow.dismiss();
                Intent intent = new Intent(ctx, SettingActivity.class);
                ctx.startActivity(intent);
            }
                break;
            case R.id.stop_acc_btn:
                mPopupWindow.dismiss();
                VpnService.getInstance().StopOpenVpn((Activity)getContext());
                break;
            default:
                break;
            }
        }
    };

    private void sendNewMsgStat() {
        ArrayList<String> newMsgs = new ArrayList<String>();
        for (int i = 0; i < msgListOnlyTen.size(); i++) {
            MsgInfo msg = msgListOnlyTen.get(i);
            if (msg.isNew) {
                newMsgs.add(msg.id);
            }
        }

        Log.i(TAG, "new msg len=" + newMsgs.size());

        // This reports the ids of messages flagged new among the kept ten, even when there are
        // none.
        StateController.getInstance().messageStat(newMsgs, 0);
    }
}
