/* greenDAO DAO for table STATE_COUNT, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table STATE_COUNT.
 */
public class StateCountDao extends AbstractDao<StateCount, Long> {

	/**
	 * Repeated as a quoted literal in createTable and dropTable; keep all three in step.
	 */
	public static final String TABLENAME = "STATE_COUNT";

	/**
	 * Properties of entity StateCount. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinals 0 to 3 are the cursor offsets read in readEntity and, plus 1, the parameter
		 * indices in bindValues.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Url = new Property(1, String.class, "url", false, "URL");
		public final static Property PostData = new Property(2, String.class, "postData", false, "POST_DATA");
		/**
		 * Declared with Integer rather than int, matching the nullable tryCount field.
		 */
		public final static Property TryCount = new Property(3, Integer.class, "tryCount", false, "TRY_COUNT");
	};

	public StateCountDao(DaoConfig config) {
		super(config);
	}

	public StateCountDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// No column is NOT NULL, because every field is a reference type; _id INTEGER PRIMARY KEY
		// receives SQLite's row id when an insert leaves it NULL.
		db.execSQL("CREATE TABLE " + constraint + "'STATE_COUNT' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'URL' TEXT ," + // 1: url
				"'POST_DATA' TEXT ," + // 2: postData
				"'TRY_COUNT' INTEGER );"); // 3: tryCount
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATE_COUNT'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, StateCount entity) {
		// Starting from all-NULL parameters means each null field skipped below is written as
		// NULL, not left over from the previous entity on this statement.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(2, url);
		}

		String postData = entity.getPostData();
		if (postData != null) {
			stmt.bindString(3, postData);
		}

		Integer tryCount = entity.getTryCount();
		if (tryCount != null) {
			// The Integer is unboxed and widened to long, since SQLite binds integers as 64-bit
			// values.
			stmt.bindLong(4, tryCount);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset marks where this entity's columns begin in the cursor row; a NULL _id yields a
		// null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public StateCount readEntity(Cursor cursor, int offset) {
		// tryCount is checked with isNull like the other columns, so a NULL count comes back as
		// null instead of a number.
		StateCount entity = new StateCount( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // postData
			cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // tryCount
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, StateCount entity, int offset) {
		// Overwrites every field of an existing entity in the same column order as the constructor
		// form above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPostData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setTryCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
	}

	@Override
	protected Long updateKeyAfterInsert(StateCount entity, long rowId) {
		// Saves the row id SQLite assigned so later updates and deletes by key reach this row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(StateCount entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
