/* greenDAO master of the main database's schema, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 6): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes Android call
	 * onUpgrade on an older database, which OpenHelper leaves abstract for its subclass to write.
	 */
	public static final int SCHEMA_VERSION = 6;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		NoteDao.createTable(db, ifNotExists);
		HotGameDao.createTable(db, ifNotExists);
		LoadTableDao.createTable(db, ifNotExists);
		MyGameDao.createTable(db, ifNotExists);
		StateCountDao.createTable(db, ifNotExists);
		GameIPDao.createTable(db, ifNotExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// false because a database in onCreate is new and has no tables, so the plain CREATE
			// TABLE form is enough.
			createAllTables(db, false);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// These registrations fill daoConfigMap, which both newSession overloads hand to
		// DaoSession; the six classes match the six tables createAllTables builds.
		registerDaoClass(NoteDao.class);
		registerDaoClass(HotGameDao.class);
		registerDaoClass(LoadTableDao.class);
		registerDaoClass(MyGameDao.class);
		registerDaoClass(StateCountDao.class);
		registerDaoClass(GameIPDao.class);
	}

	public DaoSession newSession() {
		// Session scope: inside one DaoSession, loading the same row twice gives back the same
		// cached entity object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
