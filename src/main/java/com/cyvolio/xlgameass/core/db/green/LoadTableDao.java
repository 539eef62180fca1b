/* greenDAO DAO for table LOAD_TABLE, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table LOAD_TABLE.
 */
public class LoadTableDao extends AbstractDao<LoadTable, Long> {

	/**
	 * Must match the quoted table name in createTable and dropTable; all three are plain strings
	 * kept in step by hand.
	 */
	public static final String TABLENAME = "LOAD_TABLE";

	/**
	 * Properties of entity LoadTable. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each Property's first argument is its column ordinal: readEntity reads column offset
		 * plus ordinal and bindValues binds at ordinal plus 1, since SQLite bind indices start at
		 * 1; for example TaskId, ordinal 1, is read at offset + 1 and bound at 2. Only Id is
		 * marked as the primary key, mapped to _id.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property TaskId = new Property(1, int.class, "taskId", false, "TASK_ID");
		public final static Property Url = new Property(2, String.class, "url", false, "URL");
		public final static Property State = new Property(3, int.class, "state", false, "STATE");
		public final static Property FileName = new Property(4, String.class, "fileName", false, "FILE_NAME");
		public final static Property ParentPath = new Property(5, String.class, "parentPath", false, "PARENT_PATH");
		public final static Property LoadedSize = new Property(6, long.class, "loadedSize", false, "LOADED_SIZE");
		public final static Property TotalSize = new Property(7, long.class, "totalSize", false, "TOTAL_SIZE");
		public final static Property Speed = new Property(8, long.class, "speed", false, "SPEED");
		public final static Property TaskName = new Property(9, String.class, "taskName", false, "TASK_NAME");
		public final static Property IconUrl = new Property(10, String.class, "iconUrl", false, "ICON_URL");
		public final static Property ApkName = new Property(11, String.class, "apkName", false, "APK_NAME");
		public final static Property OriginLoadedSize = new Property(12, long.class, "originLoadedSize", false, "ORIGIN_LOADED_SIZE");
	};

	public LoadTableDao(DaoConfig config) {
		super(config);
	}

	public LoadTableDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement does nothing when the table is already there; with
		// false, creating an existing table makes execSQL throw.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id INTEGER PRIMARY KEY makes the column SQLite's row id, so inserting with no id bound
		// gets a fresh value; the NOT NULL columns are exactly those backed by primitive fields.
		db.execSQL("CREATE TABLE " + constraint + "'LOAD_TABLE' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'TASK_ID' INTEGER NOT NULL ," + // 1: taskId
				"'URL' TEXT ," + // 2: url
				"'STATE' INTEGER NOT NULL ," + // 3: state
				"'FILE_NAME' TEXT ," + // 4: fileName
				"'PARENT_PATH' TEXT ," + // 5: parentPath
				"'LOADED_SIZE' INTEGER NOT NULL ," + // 6: loadedSize
				"'TOTAL_SIZE' INTEGER NOT NULL ," + // 7: totalSize
				"'SPEED' INTEGER NOT NULL ," + // 8: speed
				"'TASK_NAME' TEXT ," + // 9: taskName
				"'ICON_URL' TEXT ," + // 10: iconUrl
				"'APK_NAME' TEXT ," + // 11: apkName
				"'ORIGIN_LOADED_SIZE' INTEGER NOT NULL );"); // 12: originLoadedSize
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a missing table makes execSQL throw.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOAD_TABLE'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, LoadTable entity) {
		// Resets every parameter to NULL first, so a field skipped below because it is null is
		// written as NULL rather than keeping a value bound for an earlier entity on the same
		// statement.
		stmt.clearBindings();

		// A null id stays NULL in parameter 1, which lets SQLite pick the row id on insert.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		// Primitive fields are always bound, matching their NOT NULL columns.
		stmt.bindLong(2, entity.getTaskId());

		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(3, url);
		}

		stmt.bindLong(4, entity.getState());

		String fileName = entity.getFileName();
		if (fileName != null) {
			stmt.bindString(5, fileName);
		}

		String parentPath = entity.getParentPath();
		if (parentPath != null) {
			stmt.bindString(6, parentPath);
		}

		stmt.bindLong(7, entity.getLoadedSize());

		stmt.bindLong(8, entity.getTotalSize());

		stmt.bindLong(9, entity.getSpeed());

		String taskName = entity.getTaskName();
		if (taskName != null) {
			stmt.bindString(10, taskName);
		}

		String iconUrl = entity.getIconUrl();
		if (iconUrl != null) {
			stmt.bindString(11, iconUrl);
		}

		String apkName = entity.getApkName();
		if (apkName != null) {
			stmt.bindString(12, apkName);
		}

		stmt.bindLong(13, entity.getOriginLoadedSize());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor row, so the same code works
		// when the row holds other columns before them.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public LoadTable readEntity(Cursor cursor, int offset) {
		// Nullable columns are checked with isNull so SQL NULL becomes Java null; primitive
		// columns are read directly.
		LoadTable entity = new LoadTable( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.getInt(offset + 1), // taskId
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
			cursor.getInt(offset + 3), // state
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileName
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // parentPath
			cursor.getLong(offset + 6), // loadedSize
			cursor.getLong(offset + 7), // totalSize
			cursor.getLong(offset + 8), // speed
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // taskName
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // iconUrl
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // apkName
			cursor.getLong(offset + 12) // originLoadedSize
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, LoadTable entity, int offset) {
		// Fills an existing entity from the same columns in the same order as the
		// constructor-based readEntity above; the two must change together.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setTaskId(cursor.getInt(offset + 1));
		entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setState(cursor.getInt(offset + 3));
		entity.setFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setParentPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setLoadedSize(cursor.getLong(offset + 6));
		entity.setTotalSize(cursor.getLong(offset + 7));
		entity.setSpeed(cursor.getLong(offset + 8));
		entity.setTaskName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setIconUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setApkName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setOriginLoadedSize(cursor.getLong(offset + 12));
	}

	@Override
	protected Long updateKeyAfterInsert(LoadTable entity, long rowId) {
		// Writes SQLite's new row id into the entity, so later updates and deletes through getKey
		// address this row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(LoadTable entity) {
		// A null entity gives a null key rather than throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// true lets greenDAO update existing rows of this entity.
		return true;
	}

}
