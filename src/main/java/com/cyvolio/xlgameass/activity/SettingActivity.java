/*
 * Runs the settings screen. Its menu buttons share one click listener that passes every click to
 * onClickSet, which picks an action by view id. The floating-window and clear-memory switches flip
 * a boolean saved through SettingUtil, repaint the button as open or closed, and report the new
 * state to StateController as 1 or 0. The report button moves between starting log recording and
 * uploading the collected logs, and then relabels itself from Log.getToFile(). The activity
 * registers with BindController in onCreate and unregisters in onDestroy, so onBindCallback can
 * show a newly bound QQ number while the screen exists.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.common.logcollector.Collector;
import com.cyvolio.common.logcollector.upload.UploadLogManager;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.AppConfig;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.app.UpdateChecker;
import com.cyvolio.xlgameass.core.controller.BindController;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.SettingUtil;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

public class SettingActivity extends BaseActivity implements BindController.BindCallbackListener {
    private static final String TAG = "SettingActivity";
	//主菜单的Item事件响应
    private View.OnClickListener mOnMenuItemListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // All button clicks arrive here, so a new menu item only needs a case in onClickSet
            // and a listener set in onCreate.
            onClickSet(v);
        }
    };
    
    /**
     * Picks the action by view id. An exception thrown in any branch is caught at the end and only
     * printed, so a failing action leaves the screen open and unchanged from that point on.
     */
    public void onClickSet( View v ) {
        try {
            Context ctx = this.getBaseContext();
            switch ( v.getId() ) {
            	case R.id.flowwin_btn: {
            		boolean bFlowOpen = SettingUtil.GetSettingConfig(SettingUtil.ENUMSETTING.SETTING_FLOWOPEN);
            		// Inverts the saved value. For example, a stored false becomes true, the
            		// button gets setting_open and 1 is reported.
            		if (!bFlowOpen)
            		{
            			bFlowOpen = true;
            		}
            		else
            		{
            			bFlowOpen = false;
            		}
            		
            		// The new value is saved before the button is repainted, so the saved setting
            		// and the button image agree even if the stat call later throws.
            		SettingUtil.SetSettingConfig(SettingUtil.ENUMSETTING.SETTING_FLOWOPEN, bFlowOpen);
            		Button flowwin_btn = (Button) findViewById(R.id.flowwin_btn);
            		if(bFlowOpen)
            		{
            			flowwin_btn.setBackgroundResource(R.drawable.setting_open);
            			// The state is reported as an int: 1 when on and 0 when off.
            			StateController.getInstance().settingStat(SettingUtil.ENUMSETTING.SETTING_FLOWOPEN, 1);
            		}
            		else
            		{
            			flowwin_btn.setBackgroundResource(R.drawable.setting_close);
            			StateController.getInstance().settingStat(SettingUtil.ENUMSETTING.SETTING_FLOWOPEN, 0);
            		}
            		break;
            	}
            	case R.id.clearmem_btn: {
            		// Works the same way as the floating-window switch, but for the clear-memory
            		// setting.
            		boolean bClearMem = SettingUtil.GetSettingConfig(SettingUtil.ENUMSETTING.SETTING_CLEARMEM);
            		if (!bClearMem)
            		{
            			bClearMem = true;
            		}
            		else
            		{
            			bClearMem = false;
            		}
            		
            		SettingUtil.SetSettingConfig(SettingUtil.ENUMSETTING.SETTING_CLEARMEM, bClearMem);
            		Button clearmem_btn = (Button) findViewById(R.id.clearmem_btn);
            		if(bClearMem)
            		{
            			clearmem_btn.setBackgroundResource(R.drawable.setting_open);
            			StateController.getInstance().settingStat(SettingUtil.ENUMSETTING.SETTING_CLEARMEM, 1);
            		}
            		else
            		{
            			clearmem_btn.setBackgroundResource(R.drawable.setting_close);
            			StateController.getInstance().settingStat(SettingUtil.ENUMSETTING.SETTING_CLEARMEM, 0);
            		}
            		
            		break;
            	}
                case R.id.setting_bind_layout:
                    // The dialog only starts binding. The bound QQ number comes back later through
                    // onBindCallback.
                    BindController.showDialog(this);
                    break;
                case R.id.share_menu_btn:
                    // A layoutId of 0 makes the share fragment replace android.R.id.content, so it
                    // covers the activity's whole content area.
                    ShareSelectFragment.showShareView(this, 0);
                    break;
                case R.id.update_btn:
                    UpdateChecker.inst().showUpdateOnMenu(this);
                    break;
                case R.id.report_btn:
                    // A config value of 1 leads to an upload: the last Log.setDebug flag is
                    // cleared and Collector.upload runs. Any other value sets that flag to true
                    // and asks the user to repeat the failing steps.
                    int toFile = ConfigUtil.getWriteLogToFile();
                        if (toFile == 1) {
                            String content = "开始上传";
                            SmartToast.cancelLastToast();
                            // The previous toast is cancelled first so a new message is not queued
                            // behind an older one.
                            ToastFactory.makeText(SettingActivity.this, content,
                                    Toast.LENGTH_SHORT, Toast.LENGTH_LONG).show();

                            Log.setDebug(AppConfig.isDebug(), Log.getToConsole(), false);
                            // The listener is called with the upload result and shows a success or
                            // failure toast on this activity.
                            Collector.upload(true, new UploadLogManager.UploadLogListener() {
                                @Override
                                public void onResult(boolean success) {
                                    String s = success ? "上传成功" : "上传失败";
                                    SmartToast.cancelLastToast();
                                    ToastFactory
                                            .makeText(SettingActivity.this, s, Toast.LENGTH_SHORT,
                                                    Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            String content = "已开始对您的操作进行记录，请重复操作出现问题的步骤";
                            SmartToast.cancelLastToast();
                            ToastFactory.makeText(SettingActivity.this, content,
                                    Toast.LENGTH_SHORT, Toast.LENGTH_LONG).show();
                            Log.setDebug(AppConfig.isDebug(), Log.getToConsole(), true);
                        }

                    // The label is read from Log.getToFile() after setDebug has run, not from the
                    // config value read above.
                    updateReportButton();
                    break;
                case R.id.feedback_btn:
                {
                    Intent feedbackIntent = new Intent(ctx, FeedbackActivity.class);
                    // Feedback, about and download screens are all started for a result with the
                    // same request code, 1.
                    startActivityForResult(feedbackIntent, 1);
                    break;
                }
                case R.id.about_btn:
                {
                    Intent intent = new Intent(ctx, AboutActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                }
                case R.id.download_btn:
                {
                    Intent intent = new Intent(ctx, DownloadManagerActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Label under the report button, set by updateReportButton. It must be assigned before that
     * method is first called.
     */
    private TextView mReportState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the try block, so it takes place even if the layout setup
        // fails, and onDestroy's unregister always has a matching call.
        BindController.getInstance().registerCallBackListener(SettingActivity.this);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_setting);
            
            Button flowwin_btn 	= (Button) findViewById(R.id.flowwin_btn);
            Button update_btn 		= (Button) findViewById(R.id.update_btn);
            Button clearmem_btn = (Button) findViewById(R.id.clearmem_btn);
            Button feedback_btn = (Button)findViewById(R.id.feedback_btn);
            Button about_btn 	= (Button) findViewById(R.id.about_btn);
            Button share_menu_btn = (Button) findViewById(R.id.share_menu_btn);
            View report_btn = findViewById(R.id.report_btn);

            flowwin_btn.setOnClickListener(mOnMenuItemListener);
            clearmem_btn.setOnClickListener(mOnMenuItemListener);
            update_btn.setOnClickListener(mOnMenuItemListener);
            feedback_btn.setTag(getBaseContext());
            feedback_btn.setOnClickListener(mOnMenuItemListener);
            about_btn.setOnClickListener(mOnMenuItemListener);
            share_menu_btn.setOnClickListener(mOnMenuItemListener);
            report_btn.setOnClickListener(mOnMenuItemListener);
            View bindLayout = findViewById(R.id.setting_bind_layout);
            bindLayout.setOnClickListener(mOnMenuItemListener);

            mBindQQText = (TextView) findViewById(R.id.setting_bind_text);
            mBindQQFlag = (TextView) findViewById(R.id.setting_bind_flag);

            // The bind row is shown only to logged-in users. If no QQ number is saved, the row
            // keeps its layout text.
            if (AssLogInManager.getInstance().isLogIn()) {
                String qqNum = ConfigUtil.getBindQQ();
                if (!TextUtils.isEmpty(qqNum)) {
                    mBindQQText.setText(qqNum);
                    mBindQQFlag.setText("已绑定QQ");
                }
            } else {
                bindLayout.setVisibility(View.GONE);
            }

            // The update marker is only ever made visible here. It is never hidden again.
            if (UpdateChecker.inst().updateAvaliable()) {
                findViewById(R.id.update_flag).setVisibility(View.VISIBLE);
            }

            // The switch images are set from the saved values, using the same open/closed mapping
            // as onClickSet, but nothing is reported to StateController.
            boolean bFlowOpen = SettingUtil.GetSettingConfig(SettingUtil.ENUMSETTING.SETTING_FLOWOPEN);
            boolean bClearMem = SettingUtil.GetSettingConfig(SettingUtil.ENUMSETTING.SETTING_CLEARMEM);
            Log.i(TAG,"bFlowOpen is "+bFlowOpen+", bClearMem is "+bClearMem);
            if(bFlowOpen)
    		{
    			flowwin_btn.setBackgroundResource(R.drawable.setting_open);
    		}
    		else
    		{
    			flowwin_btn.setBackgroundResource(R.drawable.setting_close);
    		}
            
    		if(bClearMem)
    		{
    			clearmem_btn.setBackgroundResource(R.drawable.setting_open);
    		}
    		else
    		{
    			clearmem_btn.setBackgroundResource(R.drawable.setting_close);
    		}

            mReportState = (TextView) findViewById(R.id.report_state);
            // mReportState is assigned just above, because updateReportButton dereferences it
            // without a null check.
            updateReportButton();
            //设置header的返回按钮名称
    		setHeader("返回");
    		
    		//设置Title
    		setTitle("设置");
            
        } catch( Exception e ) {
        	e.printStackTrace();
        }
    }

    /**
     * Shows "stop and upload" while logs are written to file, and "record problem" otherwise.
     */
    private void updateReportButton() {
        boolean toFile = Log.getToFile();
        if (toFile) {
            mReportState.setText("停止并上传");
        } else {
            mReportState.setText("记录问题");
        }
    }

    /**
     * Both views are found in onCreate. onBindCallback writes to them, so they are null if
     * setContentView failed.
     */
    private TextView mBindQQText;
    private TextView mBindQQFlag;

    @Override
    public void onBindCallback(String qq, String errorMsg) {
        // Only a bind with an empty errorMsg updates the row. A failure leaves the previous text.
        if (TextUtils.isEmpty(errorMsg)) {
            mBindQQText.setText(qq);
            mBindQQFlag.setText("已绑定QQ");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops BindController from calling back into a
        // finished activity.
        BindController.getInstance().unRegisterCallBackListener(SettingActivity.this);
        super.onDestroy();
    }
}
