/*
 * Maps a LoadTask's integer state, 0 to 5, onto labels for three kinds of button, progress bars
 * and speed text. It also turns button presses into actions: installing the downloaded APK,
 * opening the download manager screen, pausing, launching an installed game, or starting a
 * download. A download started from here passes through dispatchStartDownload, which works out the
 * bytes still needed, and then confirmStartDownload, which checks free space and the network
 * before handing the task to DownloadManager. The label setters throw on any state outside 0 to 5,
 * while the speed setters and click handlers take no action for such a state.
 */
package com.cyvolio.xlgameass.core.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.xlgameass.activity.DownloadManagerActivity;
import com.cyvolio.xlgameass.core.controller.DuibaController;
import com.cyvolio.xlgameass.core.download.common.DownloadCommon;
import com.cyvolio.xlgameass.core.download.common.UrlParam;
import com.cyvolio.xlgameass.logic.GameStarter;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.utils.SdcardUtil;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.io.File;

public class DlDisplayUtil {

    private static final String TAG = "DlDisplayUtil";

    /**
     * Checks run in a fixed order. Space comes first, so the out-of-space dialog shows even with
     * no network. The network comes next: Wi-Fi wins even if mobile data is also up, and the
     * download starts without asking.
     */
    private static void confirmStartDownload(final Context ctx, final UrlParam urlparam, long sizeLeft) {
        if (!isSpaceEnough(ctx, sizeLeft)) {
            showOutOfSpaceDialog(ctx);
            return;
        }

        boolean wifi = NetworkUtil.isWifiConnected(ctx);
        boolean mobile = NetworkUtil.isMobileConnected(ctx);
        String taskName = urlparam.getTaskName();
        String sizeStr = DownloadCommon.getAppSize(sizeLeft).toString();
        // Mobile data only: the download starts only if the user presses the positive button of
        // this non-cancelable dialog, whose message names the task and the remaining size.
        if (mobile && !wifi) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage("您正处于移动网络，下载《" + taskName + "》将使用您的" + sizeStr + "流量");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(urlparam);
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(false);
            builder.show();
            return;
        } else if (!wifi && !mobile) {
            SmartToast.cancelLastToast();
            ToastFactory.makeText(ctx, "无网络连接", 0, 1).show();
            return;
        }

        startDownload(urlparam);
    }

    public static String getSizeText(long fileSize) {
        return DownloadCommon.getAppSize(fileSize).toString();
    }

    /**
     * Same size formatting as getSizeText with "/s" appended.
     */
    public static String getSpeedText(long speed) {
        String sizeText = DownloadCommon.getAppSize(speed).toString();
        return sizeText + "/s";
    }

    /**
     * Labels for the main download button; state 2 adds the loaded percentage, and state 0 chooses
     * between launching and downloading from the task's installed flag.
     */
    public static void setDownloadButtonText(TextView tv, LoadTask task) {
        String buttonText = "";
        int state = task.getState();
        boolean isInstalled = task.getIsInstalled();

        switch (state) {
            case 5:
                buttonText = "等待中";
                break;
            case 3:
                buttonText = "安装";
                break;
            case 2:
                buttonText = "继续下载 " + getPercentageText(task);
                break;
            case 1:
                buttonText = "暂停";
                break;
            case 0:
                if (isInstalled) {
                    buttonText = "启动游戏";
                } else {
                    buttonText = "下载游戏";
                }
                break;
            case 4:
                buttonText = "重试";
                break;
            // Any state outside 0 to 5 reaches here and throws, so callers must pass a task whose
            // state is in that range.
            default:
                throw new IllegalStateException("DownGameBtnView state error " + state);
        }
        tv.setText(buttonText);
    }

    /**
     * Labels for an update button; states 1 and 5 both show the same in-progress label, and state
     * 0 shows an uninstalled label when the app is no longer installed.
     */
    public static void setUpdateButtonText(TextView tv, LoadTask task) {
        String buttonText = "";
        int state = task.getState();
        boolean isInstalled = task.getIsInstalled();

        switch (state) {
            case 5:
                buttonText = "下载中";
                break;
            case 3:
                buttonText = "安装";
                break;
            case 2:
                buttonText = "更新";
                break;
            case 1:
                buttonText = "下载中";
                break;
            case 0:
                if (!isInstalled) {
                    buttonText = "已卸载";
                } else {
                    buttonText = "更新";
                }
                break;
            case 4:
                buttonText = "更新";
                break;
            default:
                throw new IllegalStateException("setUpdateButtonText state error " + state);
        }
        tv.setText(buttonText);
    }

    /**
     * Shorter labels for rows in the download manager list, matching setDownloadButtonText case
     * for case but without the percentage.
     */
    public static void setMgrDownloadButtonText(TextView tv, LoadTask task) {
        String buttonText = "";
        int state = task.getState();
        boolean isInstalled = task.getIsInstalled();

        switch (state) {
            case 5:
                buttonText = "等待中";
                break;
            case 3:
                buttonText = "安装";
                break;
            case 2:
                buttonText = "继续";
                break;
            case 1:
                buttonText = "暂停";
                break;
            case 0:
                if (isInstalled) {
                    buttonText = "启动";
                } else {
                    buttonText = "下载";
                }
                break;
            case 4:
                buttonText = "重试";
                break;
            default:
                throw new IllegalStateException("DlListItem state error " + state);
        }
        tv.setText(buttonText);
    }

    /**
     * The secondary bar shows the origin-loaded share and the primary bar the total loaded share,
     * both as whole percentages of the total size.
     */
    public static void setProgressInfo(ProgressBar pb, LoadTask task) {
        int darkProg = 0;
        int lightProg = 0;
        String apkName = task.getUrlParam().getApkName();
        boolean isInstalled = Utils.isAppInstalled(apkName);
        int state = task.getState();
        // State 3 empties both bars and marks the bar selected, the only case that selects it.
        if (state == 3) {
            lightProg = darkProg = 0;
            pb.setSelected(true);
        } else if (state == 0) {
            if (isInstalled) {
                darkProg = 100;
                lightProg = 0;
                pb.setSelected(false);
            } else {
                darkProg = 100;
                lightProg = 0;
                pb.setSelected(false);
            }
        } else {
            long fileSize = task.getTotalSize();
            if (fileSize != 0) {
                // Multiplying in long before the cast keeps large files from overflowing an int;
                // for example 30 MB from the origin and 60 MB loaded of 120 MB give 25 and 50. A
                // zero total size skips both divisions and leaves both bars at 0.
                darkProg = (int) (task.getOriginLoadedSize() * 100 / fileSize);
            }
            if (fileSize != 0) {
                lightProg = (int) (task.getLoadedSize() * 100 / fileSize);
            }
            pb.setSelected(false);
        }
        pb.setSecondaryProgress(darkProg);
        pb.setProgress(lightProg);
    }

    /**
     * State 1 shows the origin download speed, and state 5 the loaded size with a waiting note.
     * States 2 and 4 show fixed pause and failure text. States 0, 3 and any other value set empty
     * text.
     */
    public static void setSpeedText(TextView tv, LoadTask task) {
        String text = "";
        task.getIsInstalled();

        switch (task.getState()) {
            case 5:
                text = getSizeText(task.getLoadedSize()) + " 等待中...";
                break;
            case 3: {
            }
            break;
            case 2:
                text = "暂停中...";
                break;
            case 1: {
                long speed = task.getOriginSpeed();
                if (speed == 0) {
                    text = getSpeedText(speed);
                } else {
                    text = getSpeedText(speed);
                }
            }
            break;
            case 0:
                //未下载
                break;
            case 4:
                text = "下载失败";
                break;
        }

        tv.setText(text);
    }

    /**
     * Shows the CDN speed as an extra "(+speed/s)" only in state 1 with a nonzero speed; every
     * other case sets empty text, clearing whatever the view showed before.
     */
    public static void setExtSpeedText(TextView tv, LoadTask task) {
        String text = "";
        task.getIsInstalled();

        switch (task.getState()) {
            case 5: {
            }
            break;
            case 3: {
            }
            break;
            case 2: {
            }
            break;
            case 1: {
                long speed = task.getCdnSpeed();
                if (speed != 0) {
                    text = "(+" + getSpeedText(speed) + ")";
                }
            }
            break;
            case 0:
                //未下载
                break;
            case 4: {
            }
            break;
        }

        tv.setText(text);
    }

    /**
     * 获取文件已下载/文件大小的百分比文本
     */
    private static String getPercentageText(LoadTask task) {
        String percentageText = DownloadCommon.getNotiPercent(task.getLoadedSize(), task.getTotalSize());
        return percentageText;
    }

    /**
     * Used for update buttons: any non-null task returns true even when its state triggers
     * nothing, and null returns false.
     */
    public static boolean triggerUpdateStateChange(Context ctx, LoadTask task) {
        if (task != null) {
            int state = task.getState();
            boolean isInstalled = task.getIsInstalled();

            switch (state) {
                // Installs from the task's parent folder joined with its file name.
                case 3:
                    String path = task.getParentPath() + "/" + task.getFileName();
                    onInstallApk(ctx, path);
                    break;
                // States 1, 2, 4 and 5 all open the download manager screen rather than acting on
                // the task here.
                case 5:
                case 2:
                case 1:
                    Intent intent = new Intent(ctx, DownloadManagerActivity.class);
                    ctx.startActivity(intent);
                    break;
                case 4:
                    Intent intent2 = new Intent(ctx, DownloadManagerActivity.class);
                    ctx.startActivity(intent2);
                    break;
                // An installed app in state 0 starts a new download for the update; an uninstalled
                // one does nothing.
                case 0:
                    if (isInstalled) {
                        dispatchStartDownload(ctx, task);
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Click handler for the main download button; returns true for any non-null task, including
     * state 5 and unknown states that do nothing.
     */
    public static boolean triggerStateChange(Context ctx, LoadTask task) {
        if (task != null) {
            int state = task.getState();
            boolean isInstalled = task.getIsInstalled();
            Log.i(TAG, "triggerStateChange, isInstalled=" + isInstalled + ", state=" + state + ", url=" + task.getUrl());
            String path;
            switch (state) {
                case 5:
                    break;
                case 3:
                    path = task.getParentPath() + "/" + task.getFileName();
                    onInstallApk(ctx, path);
                    break;
                // States 2 and 4, and state 0 when not installed, all start a download through the
                // space and network checks.
                case 2:
                    dispatchStartDownload(ctx, task);
                    break;
                // Pauses through DownloadManager by the task's URL rather than by the task object.
                case 1:
                    DownloadManager.pauseTask(task.getUrl());
                    break;
                case 0:
                    if (isInstalled) {
                        String packageName = task.getUrlParam().getApkName();
                        if (!(TextUtils.isEmpty(packageName))) {
                            // Casts the context to Activity, so this branch throws
                            // ClassCastException unless called with an Activity; an empty package
                            // name launches nothing.
                            GameStarter.dispatchStart((Activity) ctx, packageName, false);
                        }
                    } else {
                        dispatchStartDownload(ctx, task);
                    }
                    break;
                case 4:
                    dispatchStartDownload(ctx, task);
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    private static void startDownload(UrlParam urlParam) {
        DownloadManager.startTask(urlParam);
    }

    /**
     * Sets the refresh flag on DuibaController before opening the system installer for the APK
     * file.
     */
    public static void onInstallApk(Context ctx, String apkPath) {
        Log.i(TAG, "onInstallApk + " + apkPath);
        DuibaController.getInstance().setneedRefresh(true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Lets the installer start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    private static void showOutOfSpaceDialog(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("您的手机空间不足，请清理后进行下载");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Needs strictly more free space than sizeLeft, so 100 MB free for a 100 MB remainder counts
     * as not enough. A null or empty storage path also counts as not enough, which leads to the
     * out-of-space dialog.
     */
    private static boolean isSpaceEnough(Context ctx, long sizeLeft) {
        String sdPath = SdcardUtil.getSDPath();
        boolean isSpaceEnough = false;
        if (TextUtils.isEmpty(sdPath)) {
            isSpaceEnough = false;
        } else {
            long spaceLeft = SdcardUtil.getAvailaleSize(sdPath);
            if (spaceLeft > sizeLeft) {
                isSpaceEnough = true;
            } else {
                isSpaceEnough = false;
            }
        }
        return isSpaceEnough;
    }

    public static void dispatchStartDownload(Context ctx, LoadTask task) {
        long total = task.getTotalSize();
        // A total of zero or less falls back to the size marked on the UrlParam. For example, a
        // total of 0, a marked size of 50 MB and 20 MB loaded leave 30 MB.
        if (total <= 0) {
            total = task.getUrlParam().getMarkedSize();
        }
        long sizeLeft = total - task.getLoadedSize();
        // A loaded size at or above the total clamps to 0, so the space check then only needs free
        // space above zero.
        if (sizeLeft <= 0) {
            sizeLeft = 0l;
        }

        confirmStartDownload(ctx, task.getUrlParam(), sizeLeft);
    }

}
