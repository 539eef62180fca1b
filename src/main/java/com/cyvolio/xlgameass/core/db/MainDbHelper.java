/*
 * Opens the app's main SQLite database once and gives every caller the same writable database,
 * DaoMaster and DaoSession through static getters. All of those getters go through a singleton
 * that is created lazily. Opening runs MyOpenHelper, whose upgrade path drops selected tables and
 * then recreates any table that is missing, so a dropped table comes back empty while the others
 * keep their rows.
 */
package com.cyvolio.xlgameass.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.core.db.green.DaoMaster;
import com.cyvolio.xlgameass.core.db.green.DaoSession;
import com.cyvolio.xlgameass.core.db.green.LoadTableDao;
import com.cyvolio.xlgameass.core.db.green.MyGameDao;
import com.cyvolio.xlgameass.utils.Log;

public class MainDbHelper {

    private static final String TAG = "MainDbHelper";

    public static final String DB_NAME_MAIN = "db.name.main";
    /**
     * Created on the first getInstance call; every static getter goes through it, so the first
     * getter call also opens the database.
     */
    private static MainDbHelper INSTANCE;                    ///<单例模式
    private SQLiteDatabase mSQLiteDatabase;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    public static SQLiteDatabase getSQLiteDatabase() {
        return getInstance().mSQLiteDatabase;
    }

    public static DaoMaster getDaoMaster() {
        return getInstance().mDaoMaster;
    }

    public static DaoSession getDaoSession() {
        return getInstance().mDaoSession;
    }

    public static MainDbHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MainDbHelper();
        }
        return INSTANCE;
    }

    /**
     * Order matters: the writable database must exist before DaoMaster wraps it, and the session
     * is built from that DaoMaster, so all three share one connection.
     */
    private MainDbHelper() {
        // Uses the application context, so the helper holds no Activity.
        MyOpenHelper helper = new MyOpenHelper(AssApplication.getInstance(), DB_NAME_MAIN, null);
        mSQLiteDatabase = helper.getWritableDatabase();
        mDaoMaster = new DaoMaster(mSQLiteDatabase);
        mDaoSession = mDaoMaster.newSession();
    }

    public class MyOpenHelper extends DaoMaster.OpenHelper {

        public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "onCreate()");
            // The true flag creates tables only if they do not already exist, which lets onUpgrade
            // call this after dropping only some tables.
            DaoMaster.createAllTables(db, true);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion);

            // The drops must run before onCreate below, or a dropped table would not be recreated.
            updateTestTable(db, oldVersion, newVersion);
            updateLoadTable(db, oldVersion, newVersion);
            updateMyGameTable(db, oldVersion, newVersion);

            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "onDowngrade() " + oldVersion + newVersion);
            super.onDowngrade(db, oldVersion, newVersion);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            Log.i(TAG, "onConfigure()" + db.getVersion());
            super.onConfigure(db);
        }

        public void onOpen(SQLiteDatabase db) {
            Log.i(TAG, "onOpen()" + db.getVersion());
            super.onOpen(db);
        }
    }

    /**
     * Drops MyGame only when the upgrade target is exactly version 6; for example 5→6 drops it,
     * while 5→7 and 6→7 keep it.
     */
    private void updateMyGameTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "updateMyGameTable ...");
        boolean drop = false;
        if (oldVersion < newVersion) {
            if (newVersion == 6) {
                drop = true;
            }
        }
        Log.i(TAG, "drop table = " + drop);
        if (drop) {
            MyGameDao.dropTable(db, true);
        }
    }

    private void updateTestTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * LoadTable is dropped, and comes back empty, when an upgrade reaches or passes version 3 or 4.
     */
    private void updateLoadTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "updateLoadTable ...");

        boolean drop = false;
        // Together the two checks drop the table when oldVersion is below 4 and newVersion is at
        // least 3, for example 2→3 or 3→5, but not 4→5.
        if (oldVersion < newVersion) {
            if (oldVersion < 3 && newVersion >= 3) {
                drop = true;
            }
            if (oldVersion < 4 && newVersion >= 4) {
                drop = true;
            }
        }
        Log.i(TAG, "drop table = " + drop);

        if (drop) {
            LoadTableDao.dropTable(db, true);
        }
    }
}
