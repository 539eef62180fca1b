/*
 * Cleans up background processes before launching a game whose package name arrives in the "pkg"
 * intent extra. The first window-focus event starts an AsyncTask that kills background packages
 * other than the game and measures available memory before and after. Its summary string is shown
 * as a toast 3 s after the task finishes, and 0.5 s later the game is launched and this activity
 * finishes. A direct-start button launches the game without waiting. onDestroy clears the shared
 * Handler so delayed callbacks stop once the activity is gone.
 */
package com.cyvolio.xlgameass.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.List;
import java.util.concurrent.Executors;

public class CleanUpActivity extends BaseActivity {

    private static final String TAG = "CleanUpActivity";
    private String mPkg;
    /**
     * Guards the clean-up so only the first focus change runs it; later focus gains do nothing.
     */
    private boolean m1stStart = true;
    private TextView mEnvText;
    private Button mStartDirectly;
    /**
     * Created in onCreate and nulled in onDestroy; onPostExecute checks it for null, so a task
     * finishing after destruction posts nothing.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_cleanup);

        mEnvText = (TextView) findViewById(R.id.envText);
        boolean isWifi = NetworkUtil.isWifiConnected(this);
        // Replaces the environment text only when Wi-Fi is not connected; otherwise the layout's
        // own text stays.
        if (!isWifi) {
            mEnvText.setText("当前无网络，正在为您加速游戏环境");
        }

        mStartDirectly = (Button) findViewById(R.id.buttonStartDirectly);
        mStartDirectly.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Context ctx = CleanUpActivity.this;
                // mPkg is read at click time, so it holds the extra assigned later in onCreate; if
                // the package has no launch intent the click does nothing.
                Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(mPkg);
                if (intent != null) {
                    ctx.startActivity(intent);
                }
            }
        });

        Intent intent = getIntent();
        mPkg = intent.getStringExtra("pkg");

        mHandler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            // remove all commands
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (m1stStart) {
            m1stStart = false;
            asyncCleanUp();
        }
    }

    /**
     * Runs on the AsyncTask worker thread and returns a summary with the number of killed packages
     * and the change in available memory in MB.
     */
    public String dispatchCleanUp() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // get the running processes
        List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
        // get the Services..
        am.getRunningServices(100);

        long beforeFreeMemory = getAvailMemory(this);

        Log.d(TAG, "-----------before memory info : " + beforeFreeMemory);
        int count = 0;

        if (procInfoList != null) {
            for (int i = 0; i < procInfoList.size(); i++) {
                ActivityManager.RunningAppProcessInfo appProcessInfo = procInfoList.get(i);
                Log.d(TAG, "process name : " + appProcessInfo.processName);
                Log.d(TAG, "importance : " + appProcessInfo.importance);

                // 一般数值大于RunningAppProcessInfo.IMPORTANCE_VISIBLE的进程都是非可见进程，也就是在后台运行着
                if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    String[] pkgList = appProcessInfo.pkgList;
                    // count goes up once per package, not per process: a background process
                    // listing two packages, neither of them the game, adds 2.
                    for (int k = 0; k < pkgList.length; k++) {
                        Log.d(TAG, "It will be killed, package name : " + pkgList[k]);

                        if (pkgList[k].equals(mPkg)) {
                            // 自己的游戏进程不能杀
                            Log.d(TAG, "It will be killed, but it's the game don't kill");
                        } else {
                            am.killBackgroundProcesses(pkgList[k]);
                            count++;
                        }
                    }
                }
            }
        }

        long afterFreeMemory = getAvailMemory(this);
        Log.d(TAG, "----------- after memory info : " + afterFreeMemory);
        // Freed memory is after minus before in whole MB, so 800 before and 950 after gives 150;
        // the subtraction is not clamped and can come out zero or negative.
        String result = "清理了 " + count + " 个进程, 释放 " + (afterFreeMemory - beforeFreeMemory) + " M 内存";
        return result;
    }

    /***
     * 异步清理，回调后显示清理结果，并启动游戏Activity--在最后的回调中
     */
    private void asyncCleanUp() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return dispatchCleanUp();
            }

            @Override
            protected void onPostExecute(final String result) {
                if (mHandler == null) {
                    return;
                }
                // Both delays count from when the result arrives: the toast at 3000 ms, then
                // startGame at 3500 ms, so the summary is visible briefly before the game opens.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SmartToast.cancelLastToast();
                        ToastFactory.makeText(CleanUpActivity.this, result, 0, 1)
                                .show();
                    }
                }, 3000);

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startGame();
                    }
                }, 3500);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 获取可用内存大小
     */
    private long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // 将获取的内存大小规格化
        Log.d(TAG, "可用内存---->>>" + mi.availMem / (1024 * 1024));
        // Integer division turns bytes into whole megabytes and drops the remainder; 1,610,612,736
        // bytes gives 1536.
        return mi.availMem / (1024 * 1024);
    }

    private void startGame() {
        // Closes this screen first; if the game has no launch intent, nothing is started and the
        // user simply leaves this screen.
        finish();
        Intent intent = getPackageManager().getLaunchIntentForPackage(mPkg);
        if (intent != null) {
            startActivity(intent);
        }
    }
}
