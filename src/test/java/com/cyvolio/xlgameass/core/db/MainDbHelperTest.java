/*
 * Writes one row into each table through the greenDAO session that MainDbHelper opens, clears the
 * session's cache and reads each row back with the queries callers use. A second test writes a
 * version-2 database file whose LOAD_TABLE has only two columns, opens it through MyOpenHelper,
 * and checks that a column the download rows need can then be written and read.
 */
package com.cyvolio.xlgameass.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.xlgameass.core.db.green.DaoMaster;
import com.cyvolio.xlgameass.core.db.green.DaoSession;
import com.cyvolio.xlgameass.core.db.green.GameIP;
import com.cyvolio.xlgameass.core.db.green.GameIPDao;
import com.cyvolio.xlgameass.core.db.green.HotGame;
import com.cyvolio.xlgameass.core.db.green.LoadTable;
import com.cyvolio.xlgameass.core.db.green.MyGame;
import com.cyvolio.xlgameass.core.db.green.Note;
import com.cyvolio.xlgameass.core.db.green.StateCount;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main database that the app opens at start: each table takes a row and gives it back, with
 * the queries that the callers use.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDbHelperTest {

	@Test
	public void aRowOfEachTableIsWrittenAndReadBack() {
		DaoSession session = MainDbHelper.getDaoSession();

		// Two rows for one game, dated before and after 2025-01-01, so the date filter below must
		// return exactly one of them.
		GameIP old = new GameIP(null, "com.test.db", "10.0.0.1", "2020-01-01");
		GameIP today = new GameIP(null, "com.test.db", "10.0.0.2", "2030-01-01");
		session.getGameIPDao().insert(old);
		session.getGameIPDao().insert(today);
		// Changing the date after the insert and calling update checks that the change is written
		// to the stored row.
		today.setDate("2030-01-02");
		session.getGameIPDao().update(today);

		LoadTable load = new LoadTable(null, 7, "http://x/test.apk", 3, "xl1temp", "/sd/downloadlib/",
				100L, 200L, 5L, "游戏", "http://x/i.png", "com.test.db", 90L);
		// With a null id, insertOrReplace lets SQLite choose the key and greenDAO writes it back
		// onto the entity.
		session.getLoadTableDao().insertOrReplace(load);
		assertNotNull("insertOrReplace writes the new key back", load.getId());

		HotGame hot = new HotGame();
		hot.setPkg("com.test.db");
		hot.setSize(123L);
		session.getHotGameDao().insert(hot);

		MyGame mine = new MyGame();
		// MyGame takes the fixed id 1, so deleteAll first removes any existing row; otherwise the
		// insert could clash and list().get(0) could read another row.
		mine.setId(1L);
		mine.setPkg("com.test.db");
		// The trailing space checks that the text is stored as given.
		mine.setCurl("a b ");
		mine.setIsrecommend(2);
		session.getMyGameDao().deleteAll();
		session.getMyGameDao().insert(mine);

		StateCount stat = new StateCount(null, "http://x/state_sys", "u=1", 3);
		session.getStateCountDao().insertOrReplace(stat);
		Note note = new Note(null, "note");
		session.getNoteDao().insert(note);

		// Read from the tables, not from the session's cache.
		session.clear();
		// Game_name holds the package passed as the constructor's second argument; with Date below
		// 2025-01-01 only the 2020 row qualifies.
		List<GameIP> ips = session.getGameIPDao().queryBuilder()
				.where(GameIPDao.Properties.Game_name.eq("com.test.db"), GameIPDao.Properties.Date.lt("2025-01-01")).list();
		assertEquals(1, ips.size());
		assertEquals("10.0.0.1", ips.get(0).getIp());
		assertEquals("2030-01-02", session.getGameIPDao().load(today.getId()).getDate());

		LoadTable loaded = session.getLoadTableDao().load(load.getId());
		assertEquals("http://x/test.apk", loaded.getUrl());
		assertEquals(7, loaded.getTaskId());
		assertEquals(3, loaded.getState());
		assertEquals(200L, loaded.getTotalSize());
		assertEquals(90L, loaded.getOriginLoadedSize());
		assertEquals("游戏", loaded.getTaskName());
		// Loading by the deleted key gives null, showing the row left the table and not just the
		// cache.
		session.getLoadTableDao().deleteByKey(load.getId());
		assertNull(session.getLoadTableDao().load(load.getId()));

		// getSize returns a boxed Long, hence longValue for the comparison.
		assertEquals(123L, session.getHotGameDao().load(hot.getId()).getSize().longValue());
		MyGame mineBack = session.getMyGameDao().queryBuilder().list().get(0);
		assertEquals("a b ", mineBack.getCurl());
		assertEquals(2, mineBack.getIsrecommend());
		StateCount statBack = session.getStateCountDao().load(stat.getId());
		assertEquals("u=1", statBack.getPostData());
		assertEquals(Integer.valueOf(3), statBack.getTryCount());
		assertEquals("note", session.getNoteDao().load(note.getId()).getText());
	}

	@Test
	public void anUpgradeFromVersion2GivesTheDownloadTableItsColumns() {
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = app.openOrCreateDatabase("old.db", Context.MODE_PRIVATE, null);
		// Only _id and URL exist here, so every other LoadTable column must come from the helper's
		// upgrade.
		old.execSQL("CREATE TABLE 'LOAD_TABLE' ('_id' INTEGER PRIMARY KEY, 'URL' TEXT)");
		old.setVersion(2);
		old.close();

		// MyOpenHelper is an inner class, so it is created on the MainDbHelper instance;
		// getWritableDatabase opens the version-2 file and lets the helper's upgrade path run
		// before any row is written.
		SQLiteDatabase db = MainDbHelper.getInstance().new MyOpenHelper(app, "old.db", null).getWritableDatabase();
		LoadTable load = new LoadTable(null, 7, "http://x/test.apk", 1, "xl1temp", "/sd/downloadlib/",
				100L, 200L, 5L, "游戏", "http://x/i.png", "com.test.db", 90L);
		DaoSession session = new DaoMaster(db).newSession();
		session.getLoadTableDao().insertOrReplace(load);
		session.clear();
		// The origin loaded size is not among the two original columns, so reading 90 back shows
		// the upgrade added it.
		assertEquals(90L, session.getLoadTableDao().load(load.getId()).getOriginLoadedSize());
	}
}
