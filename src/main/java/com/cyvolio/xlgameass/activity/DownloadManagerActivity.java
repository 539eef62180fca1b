/*
 * Shows the download history kept by DownloadManager as a list, with a header button that clears
 * everything and per-row progress and delete controls. The adapter reads getAllHistoryTask()
 * afresh in getCount and getView instead of caching it. As a result, CoreDownloadHelp's
 * task-changed callback only has to call notifyDataSetChanged. Each row stores its list position,
 * and its buttons carry the row as their tag. The shared click listeners use this to map a click
 * back to a task by indexing the current history list. The listener is attached in onCreate and
 * replaced with null in onDestroy.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.core.download.CoreDownloadHelp;
import com.cyvolio.xlgameass.core.download.DlDisplayUtil;
import com.cyvolio.xlgameass.core.download.DownloadManager;
import com.cyvolio.xlgameass.core.download.LoadTask;
import com.cyvolio.xlgameass.utils.DimensionUtil;
import com.cyvolio.xlgameass.widget.ConfirmDialogHelper;

import java.util.List;

public class DownloadManagerActivity extends BaseActivity {

    private final static String TAG = "DownloadManagerActivity";
    private ListView mTaskList;
    private DlTaskAdapter mTaskListAdapter;
    private View mTitle;
    private TextView mReturnBack;

    /**
     * Redraws every visible row from the latest history whenever CoreDownloadHelp reports a task
     * change.
     */
    private CoreDownloadHelp.TaskListener mTaskListener = new CoreDownloadHelp.TaskListener() {

        @Override
        public void onTaskChanged() {
            if (null != mTaskListAdapter) {
                mTaskListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_manager);
        setTitle("下载管理");
        setHeader("返回");

        // Builds the white clear-all text button in code and places it on the right of the header;
        // tapping it opens a confirmation before everything is deleted.
        TextView tv = new TextView(this);
        tv.setText("清空");
        tv.setTextSize(18);
        tv.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        tv.setOnClickListener(getOnClickClearTask());
        tv.setBackgroundResource(R.drawable.btn_topic_bk_selector);
        tv.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(params);
        // 15 dp of horizontal padding, converted to pixels for the current screen density.
        int pad = DimensionUtil.dip2px(this, 15);
        tv.setPadding(pad, 0, pad, 0);
        addRightButton(tv);

        mTitle = findViewById(R.id.activity_header);
        mReturnBack = (TextView) mTitle.findViewById(R.id.text_item);
        mTaskList = (ListView) findViewById(R.id.task_list);
        mTaskListAdapter = new DlTaskAdapter();

        mTaskList.setAdapter(mTaskListAdapter);

        // Registered after the adapter exists, so the first onTaskChanged already has something to
        // refresh.
        CoreDownloadHelp.getInstance().attachListener(mTaskListener);
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Attaches null in place of this screen's listener when the activity is destroyed.
        CoreDownloadHelp.getInstance().attachListener(null);
    }

    private View.OnClickListener getOnClickDelTask() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the DlListItem set in its constructor; getKey gives the position
                // stored by its last show call, used as an index into the current history list.
                DlListItem holder = (DlListItem) v.getTag();
                int position = holder.getKey();
                List<LoadTask> tasks = DownloadManager.getAllHistoryTask();
                // The task is captured now, so the confirmation deletes the URL resolved when the
                // dialog opened, even if the list changes while the dialog is showing.
                final LoadTask lt = tasks.get(position);
                View.OnClickListener l = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DownloadManager.deleteTask(lt.getUrl());
                    }
                };

                String text = "确定要删除“" + lt.getUrlParam().getTaskName() + "” 的下载任务和安装包吗？";
                ConfirmDialogHelper.showAsPopup(DownloadManagerActivity.this, text, l);

                return;
            }
        };
    }

    private View.OnClickListener getOnClickDownloadBtn() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress bar acts as the row's download button, since DlListItem gives it
                // this listener and tags it with the row.
                DlListItem holder = (DlListItem) v.getTag();
                int position = holder.getKey();
                List<LoadTask> tasks = DownloadManager.getAllHistoryTask();
                LoadTask task = tasks.get(position);
                DlDisplayUtil.triggerStateChange(DownloadManagerActivity.this, task);
                return;
            }
        };
    }

    private View.OnClickListener getOnClickClearTask() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<LoadTask> tasks = DownloadManager.getAllHistoryTask();

                // With an empty history no dialog is shown and the tap does nothing.
                if (!tasks.isEmpty()) {
                    View.OnClickListener l = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DownloadManager.deleteAllTask();
                        }
                    };

                    String text = "确定要清空下载任务和安装包吗？";
                    ConfirmDialogHelper.showAsPopup(DownloadManagerActivity.this, text, l);
                }
                return;
            }
        };
    }

    public class DlTaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the live history on every call, so the row count follows tasks added or
            // deleted once notifyDataSetChanged runs.
            int count = DownloadManager.getAllHistoryTask().size();
            return count;
        }

        @SuppressWarnings("unused")
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @SuppressWarnings("unused")
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup vg) {
            // v is the recycled row, or null when the list needs a new one; this adapter returns
            // only DlListItem rows, so the cast holds.
            DlListItem dti = (DlListItem) v;
            if (null == dti) {
                dti = new DlListItem(DownloadManagerActivity.this, getOnClickDownloadBtn(), getOnClickDelTask());
            }

            List<LoadTask> tasks = DownloadManager.getAllHistoryTask();
            LoadTask task = tasks.get(position);
            dti.show(task, position);

            // Later updates for this task redraw the row handed back to the callback, reusing the
            // position captured in this getView call so getKey matches the list index.
            CoreDownloadHelp.TaskItemListener tl = new CoreDownloadHelp.TaskItemListener() {

                @Override
                public void onTaskItemListener(View itemView, LoadTask lt) {
                    // different listener, but context is also the object.
                    DlListItem dtiLater = (DlListItem) itemView;
                    dtiLater.show(lt, position);
                    return;
                }
            };

            // DownloadManager is given the row, the task URL and the callback that redraws the
            // row.
            DownloadManager.displayLoadItem(dti, task.getUrl(), tl);
            return dti;
        }
    }

    /**
     * <p>
     * Desp: download task item
     * </P>
     */
    public static class DlListItem extends FrameLayout {
        /**
         * Position of the task last shown in this row; -1 until show is first called.
         */
        private int mItemKey;
        private TextView mTvProgress;
        private ProgressBar mProgress;
        private TextView mGameName;
        private TextView mFileSize;
        private TextView mSpeedText;
        private TextView mExtSpeedText;
        private ImageView mIcon;
        private ImageView mbtnDelete;
        private ImageView mIconError;

        public DlListItem(Context ctx, View.OnClickListener lDl, View.OnClickListener lDel) {
            super(ctx);
            mItemKey = -1;
            LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.item_download_manager_list, this);
            mIcon = (ImageView) findViewById(R.id.gameIcon);
            mGameName = (TextView) findViewById(R.id.gameName);
            mFileSize = (TextView) findViewById(R.id.fileSize);
            mSpeedText = (TextView) findViewById(R.id.speedText);
            mExtSpeedText = (TextView) findViewById(R.id.extSpeedText);
            mProgress = (ProgressBar) findViewById(R.id.progress);
            mTvProgress = (TextView) findViewById(R.id.tvProgress);
            mbtnDelete = (ImageView) findViewById(R.id.btnDelete);

            mProgress.setOnClickListener(lDl);
            mbtnDelete.setOnClickListener(lDel);
            // Both controls carry the row itself as their tag, so the activity's shared listeners
            // can read the position through getKey.
            mbtnDelete.setTag(this);
            mProgress.setTag(this);

            mIconError = (ImageView) findViewById(R.id.iconError);
        }

        public void show(LoadTask lt, int position) {
            // The position is stored before drawing, so clicks on this row resolve to the same
            // history index that was displayed.
            mItemKey = position;
            lt.getUrlParam();
            mGameName.setText(lt.getUrlParam().getTaskName());

            int curState = lt.getState();
            // state 4 is the error state
            mIconError.setVisibility(curState == 4 ? View.VISIBLE : View.GONE);

            // Size, speed, progress and button text are all formatted by DlDisplayUtil from the
            // task's own values.
            String sText = DlDisplayUtil.getSizeText(lt.getTotalSize());
            mFileSize.setText(sText);

            DlDisplayUtil.setSpeedText(mSpeedText, lt);
            DlDisplayUtil.setExtSpeedText(mExtSpeedText, lt);
            DlDisplayUtil.setProgressInfo(mProgress, lt);
            DlDisplayUtil.setMgrDownloadButtonText(mTvProgress, lt);

            // setup the icon for download
            AssApplication app = AssApplication.getInstance();
            // 清上次的图标
            mIcon.setImageBitmap(null);
            // A placeholder image is shown first, then app.display is given the icon URL and this
            // view, so a recycled row does not keep a previous task's icon.
            mIcon.setImageResource(R.drawable.ic_new_spots);
            app.display(lt.getUrlParam().getIconUrl(), mIcon, 0);
            return;
        }

        public int getKey() {
            return mItemKey;
        }
    }
}
