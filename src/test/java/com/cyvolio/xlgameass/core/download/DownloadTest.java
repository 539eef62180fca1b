/*
 * Drives game downloads against the test server: from the game screen's download button, from the
 * buttons of a row in the download manager, through the number of tasks run at once, and for a URL
 * the server lacks. Before each test the SD card is mounted with free space and the download
 * core's start-up AsyncTask is awaited; after each, all tasks are deleted and the test waits until
 * both the in-memory history and LOAD_TABLE are empty. Starts made through the screens raise a
 * mobile-data dialog that confirmMobileData accepts. Completion is read both from the LoadTask
 * objects and from their stored rows.
 */
package com.cyvolio.xlgameass.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.server.DownloadEndpoints;
import com.cyvolio.server.Request;
import com.cyvolio.xlgameass.AppTestCase;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.DownloadManagerActivity;
import com.cyvolio.xlgameass.activity.GameInfoActivity;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.LoadTable;
import com.cyvolio.xlgameass.core.download.common.UrlParam;
import com.cyvolio.xlgameass.logic.DownloadParamContainer;
import com.cyvolio.xlgameass.model.RecmdGInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Game downloads through the download core and the engine's stand-in, from the game screen's
 * button and in the download manager.
 */
public class DownloadTest extends AppTestCase {
	@Before
	public void mountTheSdCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the external storage 100000 blocks, 50000 of them free and available, so it
		// reports room for the files.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// The download core reads its stored tasks in an AsyncTask at the app's start, and a task
		// started before that has ended is replaced by the stored copy. A user starts one later:
		// wait for the AsyncTasks queued so far, as they run one after another.
		final boolean[] loaded = new boolean[1];
		// The task does no work; onPostExecute sets the flag on the main thread, and the
		// one-element array lets the anonymous class write it.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				loaded[0] = true;
			}
		}.execute();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loaded[0];
			}
		});
	}

	@After
	public void deleteTheTasks() throws Exception {
		DownloadManager.deleteAllTask();
		// The rows go on the database's own thread; the next test's start reads them back.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DownloadManager.getAllHistoryTask().isEmpty()
						&& MainDbHelper.getDaoSession().getLoadTableDao().loadAll().isEmpty();
			}
		});
	}

	/** Answers the mobile-data question that every start asks under the test's network. */
	private static void confirmMobileData() {
		// Takes the dialog shown last, so it must be called straight after the click or start that
		// raised it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("您正处于移动网络"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what follows the answer before the caller starts waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first stored LOAD_TABLE row with this URL, or null, so tests see what reached
	 * the database rather than the in-memory task.
	 */
	private static LoadTable row(String url) {
		for (LoadTable t : MainDbHelper.getDaoSession().getLoadTableDao().loadAll()) {
			if (url.equals(t.getUrl())) {
				return t;
			}
		}
		return null;
	}

	private static byte[] file(LoadTask lt) throws Exception {
		return Files.readAllBytes(new File(lt.getParentPath(), lt.getFileName()).toPath());
	}

	@Test
	public void theGameScreensButtonDownloadsTheGame() throws Exception {
		// The size string 2621440 is what the checks below expect as the task's total and final
		// loaded size.
		RecmdGInfo info = new RecmdGInfo();
		info.name = "开心农庄";
		info.size = "2621440";
		info.images = new ArrayList<String>();
		Intent intent = new Intent(AssApplication.getInstance(), GameInfoActivity.class)
				.putExtra(RecmdGInfo.BUNDEL_NAME, info).putExtra("pkg", "com.cyvolio.demo.farm");
		final TextView button = (TextView) Robolectric.buildActivity(GameInfoActivity.class, intent).setup().get()
				.findViewById(R.id.btndl);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the download label before clicking, so the click meets the button in
				// its download state.
				return "下载游戏".equals(button.getText().toString());
			}
		});

		button.performClick();
		confirmMobileData();
		// The click asked the parameter container for this package's download URL; the running
		// task is then found by that URL.
		final String url = DownloadParamContainer.instance().get("com.cyvolio.demo.farm").getUrl();
		final LoadTask task = DownloadManager.getLoadTaskByUrl(url);
		final boolean[] sawProgress = new boolean[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// sawProgress is set only while the task runs with its full size known and only
				// part loaded, and records whether the button then read the pause label; if no
				// poll falls inside that window it stays false and the check below fails.
				if (task.getState() == LoadTask.STATE_START && task.getTotalSize() == 2621440
						&& task.getLoadedSize() > 0 && task.getLoadedSize() < 2621440) {
					sawProgress[0] = "暂停".equals(button.getText().toString());
				}
				LoadTable row = row(url);
				// Completion is judged from the stored row, so the finished state must have
				// reached the database.
				return row != null && row.getState() == LoadTask.STATE_OK;
			}
		});
		assertTrue("the size and the progress reached the task while it ran", sawProgress[0]);
		assertEquals(2621440, task.getLoadedSize());
		assertEquals(2621440, row(url).getLoadedSize());
		assertEquals("安装", button.getText().toString());
		// The saved file must equal byte for byte what DownloadEndpoints gives for farm.apk at
		// that size.
		assertArrayEquals(DownloadEndpoints.fileBytes("farm.apk", 2621440), file(task));

		// On finishing, the app started an ACTION_VIEW intent with the APK MIME type whose data
		// path is the downloaded file.
		Intent installer = shadowOf(AssApplication.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(new File(task.getParentPath(), task.getFileName()), new File(installer.getData().getPath()));
	}

	@Test
	public void theManagerPausesResumesAndDeletesADownload() throws Exception {
		final UrlParam[] param = new UrlParam[1];
		DownloadParamContainer.instance().requestDlParam("com.cyvolio.demo.tower", new DownloadParamContainer.ReqDlParamListener() {
			@Override
			public void onGetParam(UrlParam up) {
				param[0] = up;
				// Starting inside the callback begins the download as soon as the URL arrives; the
				// one-element array hands the parameters out to the test.
				DownloadManager.startTask(up);
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return param[0] != null;
			}
		});
		final LoadTask task = DownloadManager.getLoadTaskByUrl(param[0].getUrl());
		DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.task_list);
		// populateItems makes the ListView create its rows, so getChildAt(0) is the row of the
		// single task.
		shadowOf(list).populateItems();
		final View row = list.getChildAt(0);
		final TextView rowButton = (TextView) row.findViewById(R.id.tvProgress);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return task.getLoadedSize() > 0 && "暂停".equals(rowButton.getText().toString());
			}
		});

		// The progress view is the row's pause and resume control; this first click pauses the
		// running download.
		row.findViewById(R.id.progress).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return task.getState() == LoadTask.STATE_PAUSE;
			}
		});
		assertEquals("继续", rowButton.getText().toString());
		// 3145728 is the full size of tower.apk, so a length between zero and it shows a partial
		// file was kept on pause.
		long kept = new File(task.getParentPath(), task.getFileName()).length();
		assertTrue(kept > 0 && kept < 3145728);

		// The second click resumes, and the resume asks the mobile-data question again.
		row.findViewById(R.id.progress).performClick();
		confirmMobileData();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return task.getState() == LoadTask.STATE_OK;
			}
		});
		assertArrayEquals(DownloadEndpoints.fileBytes("tower.apk", 3145728), file(task));
		boolean resumed = false;
		for (Request r : server.log) {
			// A request for tower.apk with header Range: bytes=<kept>- shows the download asked
			// for the rest from the kept length onward.
			resumed |= "tower.apk".equals(r.name()) && ("bytes=" + kept + "-").equals(r.headers.getFirst("Range"));
		}
		assertTrue("the download went on from the bytes it had", resumed);
		assertEquals("安装", rowButton.getText().toString());

		row.findViewById(R.id.btnDelete).performClick();
		// Deleting asks for confirmation; its OK button is found in the dialog shown last.
		ShadowDialog.getLatestDialog().findViewById(R.id.base_confirm_ok).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DownloadManager.getAllHistoryTask().isEmpty() && row(task.getUrl()) == null;
			}
		});
		assertEquals(0, list.getAdapter().getCount());
		// The delete also removed the downloaded file from the disk.
		assertTrue(!new File(task.getParentPath(), task.getFileName()).exists());
	}

	/** Holds once the task runs in the engine (it has the engine's task id), or waits, as state says. */
	private static Callable<Boolean> inState(final LoadTask task, final int state) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A started task must also have a task id above zero; other states are checked on
				// their own.
				return task.getState() == state && (state != LoadTask.STATE_START || task.getTaskId() > 0);
			}
		};
	}

	@Test
	public void pausingAllKeepsAResumedDownloadThatWaitsFromStarting() throws Exception {
		final List<UrlParam> params = new ArrayList<UrlParam>();
		for (String pkg : new String[] { "com.cyvolio.demo.farm", "com.cyvolio.demo.racing", "com.cyvolio.demo.tower" }) {
			DownloadParamContainer.instance().requestDlParam(pkg, new DownloadParamContainer.ReqDlParamListener() {
				@Override
				public void onGetParam(UrlParam up) {
					// Parameters are kept in the order their answers arrive, which sets the order
					// the tasks are started in below.
					params.add(up);
				}
			});
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return params.size() == 3;
			}
		});
		String url = params.get(0).getUrl();
		// file is the last path segment of the first task's URL, used to tell that task's requests
		// apart in the server log.
		final String file = url.substring(url.lastIndexOf('/') + 1);
		// The count before any start is the baseline the later wait compares with.
		final int fetched = requests(file);
		LoadTask[] tasks = new LoadTask[3];
		for (int i = 0; i < 3; i++) {
			DownloadManager.startTask(params.get(i));
			tasks[i] = DownloadManager.getLoadTaskByUrl(params.get(i).getUrl());
		}
		// Two run at a time. The user pauses the first, so the third starts, then resumes the
		// first, which now waits behind the newer ones.
		waitFor(inState(tasks[1], LoadTask.STATE_START));
		waitFor(inState(tasks[0], LoadTask.STATE_START));
		// The first's request reaches the server before the pause, so it can't land after pausing all.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return requests(file) > fetched;
			}
		});
		// Pausing the first frees a running slot, which the wait that follows shows the third
		// taking.
		DownloadManager.pauseTask(tasks[0].getUrl());
		waitFor(inState(tasks[2], LoadTask.STATE_START));
		// With both slots in use the restarted first task does not run but waits as pending.
		DownloadManager.startTask(params.get(0));
		assertEquals(LoadTask.STATE_PENDING, tasks[0].getState());

		// Marks the log's length so only requests made after pausing all are checked.
		int asked = server.log.size();
		DownloadManager.pauseAllTask();
		waitFor(inState(tasks[1], LoadTask.STATE_PAUSE));
		waitFor(inState(tasks[2], LoadTask.STATE_PAUSE));
		settle();
		// The pending task also ends paused instead of starting once pausing all frees the slots.
		assertEquals(LoadTask.STATE_PAUSE, tasks[0].getState());
		// No request for the first task's file may appear after pausing all, which shows the
		// pending task never started.
		for (Request r : server.log.subList(asked, server.log.size())) {
			assertTrue(r.toString(), !file.equals(r.name()));
		}
	}

	@Test
	public void aBadUrlEndsAsFailed() throws Exception {
		// Points at a file the test server does not serve.
		UrlParam up = new UrlParam(server.baseUrl() + "/games/missing.apk", null, "坏链接", "", "com.test.missing", 0);
		DownloadManager.startTask(up);
		final LoadTask task = DownloadManager.getLoadTaskByUrl(up.getUrl());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A task id above zero shows the task was handed to the engine before the clock is
				// moved.
				return task.getTaskId() > 0;
			}
		});
		// Nothing loaded and no size 20 s after the start: the task has failed.
		task.setStartTime(task.getStartTime() - 21000);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return task.getState() == LoadTask.STATE_ERROR;
			}
		});
		assertEquals(0, task.getLoadedSize());
	}
}
