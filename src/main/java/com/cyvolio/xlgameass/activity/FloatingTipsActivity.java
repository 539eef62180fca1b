/*
 * Shows a tip screen whose button opens the MIUI page for granting floating-window permission. The
 * page is chosen by the MIUI version name read from a system property in onCreate.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.floating.MiuiFloatingUtil;

public class FloatingTipsActivity extends Activity {

    private static final String TAG = "FloatingTipsActivity";

    private View mOpenActivity;
    private String mMiuiVerStr = "";//当前MIUI的版本
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_tips);
        mOpenActivity = findViewById(R.id.btnOpenActivity);
        mOpenActivity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到小米权限管理界面;
                jumpToSettings();
            }
        });
        
        mMiuiVerStr = MiuiFloatingUtil.getSystemProperty("ro.miui.ui.version.name");
    }

    private void jumpToSettings() {

        // V6 opens the permission editor and V5 the app details page, and each then closes this
        // screen; any other version value leaves the tap without effect and the screen open.
        if (mMiuiVerStr.equals("V6")) {// 不同版本Intent的调用方法不一样;
            MiuiFloatingUtil.openMiuiPermissionActivity(this, getPackageName());
            finish();
        } else if (mMiuiVerStr.equals("V5")) {
            MiuiFloatingUtil.showInstalledAppDetails(this, getPackageName());
            finish();
        }
    }
}
