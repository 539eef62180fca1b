/*
 * Robolectric tests of the screens beside the main flow: settings, feedback, the message list and
 * detail, and problem reporting with log upload. Settings and message read state are checked in
 * two places: on screen and in the strings the app saves with Utils.saveDiskObject and
 * loadDiskObject. The drawable ids behind toggle and read markers are read through the background
 * helper. Data the app sends, such as feedback and log zips, is read back from the test server
 * through ShellEndpoints. The floating ball is served before each test.
 */
package com.cyvolio.xlgameass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.common.logcollector.Collector;
import com.cyvolio.server.ShellEndpoints;
import com.cyvolio.xlgameass.AppTestCase;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.model.DataSave;
import com.cyvolio.xlgameass.model.MsgInfo;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.SettingUtil;
import com.cyvolio.xlgameass.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Settings, feedback, the message centre and report a problem. */
public class SideScreensTest extends AppTestCase {
	@Before
	public void setUp() {
		// Served again before every test, so each screen built below finds it.
		serveFloatingBall();
	}

	/**
	 * Returns the resource id the view's background drawable was inflated from, so toggle and read
	 * states compare as drawable ids rather than pixels.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void settingsTogglesAreSavedAndReadBack() throws Exception {
		// The starting values are read first because the stored settings may differ between runs;
		// every later assertion is written relative to them.
		boolean flow = SettingUtil.GetSettingConfig(SettingUtil.ENUMSETTING.SETTING_FLOWOPEN);
		boolean clear = SettingUtil.GetSettingConfig(SettingUtil.ENUMSETTING.SETTING_CLEARMEM);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The button's drawable mirrors the stored flag: open when true, closed when false.
		assertEquals(flow ? R.drawable.setting_open : R.drawable.setting_close, background(settings.findViewById(R.id.flowwin_btn)));
		settings.findViewById(R.id.flowwin_btn).performClick();
		// One click on each toggle flips both settings; a second click would flip them back.
		settings.findViewById(R.id.clearmem_btn).performClick();
		assertEquals(!flow, SettingUtil.GetSettingConfig(SettingUtil.ENUMSETTING.SETTING_FLOWOPEN));
		assertEquals(!clear, SettingUtil.GetSettingConfig(SettingUtil.ENUMSETTING.SETTING_CLEARMEM));
		// The saved string is the two new flags as 0 or 1 joined by a semicolon, flow first. For
		// example, flow true and clear false before the clicks gives "0;1".
		assertEquals((flow ? "0" : "1") + ";" + (clear ? "0" : "1"), Utils.loadDiskObject(settings, "gameasssetting"));

		// A fresh settings screen must show the flipped state, so the value is read back from
		// storage, not kept in the first screen.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(flow ? R.drawable.setting_close : R.drawable.setting_open, background(again.findViewById(R.id.flowwin_btn)));
		assertEquals(clear ? R.drawable.setting_close : R.drawable.setting_open, background(again.findViewById(R.id.clearmem_btn)));
		// Logged out, the bind QQ row is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.setting_bind_layout).getVisibility());
	}

	@Test
	public void feedbackWithTextIsSentAndAnEmptyOrBlankOneIsRefused() throws Exception {
		logIn(91);
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.fb_reply_content);
		Button submit = (Button) feedback.findViewById(R.id.fb_reply_submit);
		// The button starts disabled while the text is empty; performClick still runs its click
		// handler, which must refuse with its own toast.
		assertFalse(submit.isEnabled());
		submit.performClick();
		assertEquals("意见反馈不能为空", lastToast());

		// Longer than 140 characters: cut to 140.
		StringBuilder longText = new StringBuilder();
		// 150 characters, ten over the limit, so the cut to 140 is visible.
		for (int i = 0; i < 150; i++) {
			longText.append('字');
		}
		content.setText(longText);
		// The field keeps only the first 140 characters and shows the limit toast.
		assertEquals(140, content.getText().length());
		assertEquals("最多只能输入140个字符", lastToast());

		// Blank text reaches the server, which refuses it once; it does not go out again with the next.
		content.setText("   ");
		submit.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "反馈失败，请稍后重试！".equals(lastToast());
			}
		});

		content.setText("悬浮球在游戏里有时不显示");
		// Text that is not blank re-enables the button.
		assertTrue(submit.isEnabled());
		((EditText) feedback.findViewById(R.id.fb_reply_userinfo)).setText("13800000000");
		submit.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// A successful submit closes the screen; waiting for that also ensures the request
				// has finished.
				return feedback.isFinishing();
			}
		});
		List<ShellEndpoints.Feedback> sent = ShellEndpoints.of(server).feedback();
		// Exactly one feedback reached the server, so the refused blank text was not sent again
		// with this one.
		assertEquals(1, sent.size());
		assertEquals("悬浮球在游戏里有时不显示", sent.get(0).content);
		// The contact carries the logged-in user id and the plain contact text as separate JSON
		// fields.
		assertEquals("91", sent.get(0).contact.get("userId").getAsString());
		assertEquals("13800000000", sent.get(0).contact.get("plain").getAsString());
	}

	@Test
	public void messageListShowsTheServersMessagesUnreadFirstAndOpeningOneMarksItRead() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The newest message was read before.
		Utils.saveDiskObject(app, "msgreadstate", "701:1;");
		// An empty list is set first, so the wait below sees only messages fetched from the
		// server.
		DataSave.setMsglist(new ArrayList<MsgInfo>());
		final AssMainActivity main = Robolectric.buildActivity(AssMainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three messages have arrived and the message box flag exists before the box is
				// tapped.
				return main.findViewById(R.id.msgbox_flag) != null && DataSave.getMsglist().size() == 3;
			}
		});
		main.findViewById(R.id.msgboxs).performClick();
		Intent open = started(main, MsgListActivity.class);
		final MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class, open).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.firstlist);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the adapter is set and has laid out all three rows as children.
				return rows.getAdapter() != null && rows.getChildCount() == 3;
			}
		});
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title1)).getText().toString());
		}
		// The message that was already read comes last; the unread ones come before it.
		assertEquals("[剑影江湖新版本, 每日签到送金币, 加速节点升级完成]", titles.toString());
		assertEquals(R.drawable.msgnotread, background(rows.getChildAt(0).findViewById(R.id.img)));
		assertEquals(R.drawable.msgread, background(rows.getChildAt(2).findViewById(R.id.img)));

		// Opens row 0; the detail screen it starts is built from the intent it sent.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent detail = started(list, MsgInfoActivity.class);
		Activity info = Robolectric.buildActivity(MsgInfoActivity.class, detail).setup().get();
		assertEquals("剑影江湖新版本", ((TextView) info.findViewById(R.id.msgtitle)).getText().toString());
		assertEquals("发表于2024-05-20 09:30", ((TextView) info.findViewById(R.id.date)).getText().toString());
		// Hands the detail screen's result back to the list as the system would, which is what
		// marks the row read.
		shadowOf(list).receiveResult(detail, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(R.drawable.msgread, background(rows.getChildAt(0).findViewById(R.id.img)));
		String saved = (String) Utils.loadDiskObject(app, "msgreadstate");
		// The row just opened is saved as 702:1, and the still unread one stays 703:0.
		assertTrue(saved, saved.contains("702:1"));
		assertTrue(saved, saved.contains("703:0"));
	}

	@Test
	public void reportAProblemUploadsTheLogZip() throws Exception {
		// On Wi-Fi (the log collector keeps the context of the app's first start in this JVM).
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Both contexts' connectivity services report the same Wi-Fi info, so either one the
		// collector asks sees Wi-Fi.
		for (Context c : new Context[] {RuntimeEnvironment.getApplication(), Collector.getContext()}) {
			shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		}

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView state = (TextView) settings.findViewById(R.id.report_state);
		assertEquals("记录问题", state.getText().toString());
		// The first tap starts recording and changes the label to stop-and-upload.
		settings.findViewById(R.id.report_btn).performClick();
		assertEquals("停止并上传", state.getText().toString());
		assertEquals("已开始对您的操作进行记录，请重复操作出现问题的步骤", lastToast());
		// A line logged while recording, which must turn up in the uploaded log.
		Log.i("SideScreensTest", "the step that went wrong");

		// The second tap stops recording and uploads; the label returns to its starting text at
		// once, before the upload finishes.
		settings.findViewById(R.id.report_btn).performClick();
		assertEquals("记录问题", state.getText().toString());
		final ShellEndpoints endpoints = ShellEndpoints.of(server);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Waits for both the server's copy of the upload and the app's success toast.
				return endpoints.uploads().size() == 1 && "上传成功".equals(lastToast());
			}
		});
		List<ShellEndpoints.Upload> uploads = endpoints.uploads();
		assertTrue(uploads.get(0).fileName, uploads.get(0).fileName.endsWith("Log.zip"));
		String log = null;
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(uploads.get(0).zip));
		// Walks the zip's entries and keeps the contents of the one whose name ends in log.txt.
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			if (e.getName().endsWith("log.txt")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// read returns -1 at the end of the current entry, which ends the copy loop.
				for (int n; (n = zip.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				log = out.toString("UTF-8");
			}
		}
		assertTrue(log, log != null && log.contains("the step that went wrong"));
	}
}
