/* greenDAO DAO for table NOTE, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table NOTE.
 */
public class NoteDao extends AbstractDao<Note, Long> {

	/**
	 * Matches the quoted name in createTable and dropTable; the three must change together.
	 */
	public static final String TABLENAME = "NOTE";

	/**
	 * Properties of entity Note. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinals 0 and 1 are the cursor offsets read in readEntity; bindValues uses them plus 1
		 * as SQLite parameter indices.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
	};

	public NoteDao(DaoConfig config) {
		super(config);
	}

	public NoteDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Both columns may be NULL; _id INTEGER PRIMARY KEY is SQLite's row id and gets a fresh
		// value when an insert leaves it NULL.
		db.execSQL("CREATE TABLE " + constraint + "'NOTE' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'TEXT' TEXT );"); // 1: text
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTE'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Note entity) {
		// Every parameter becomes NULL first, so a null id or text is written as NULL rather than
		// reusing the previous entity's binding.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String text = entity.getText();
		if (text != null) {
			stmt.bindString(2, text);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key sits at offset, the start of this entity's columns in the cursor row; NULL gives
		// null.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Note readEntity(Cursor cursor, int offset) {
		Note entity = new Note( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // text
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Note entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
	}

	@Override
	protected Long updateKeyAfterInsert(Note entity, long rowId) {
		// Copies SQLite's row id into the note after insert, so getKey returns it for later
		// updates and deletes.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Note entity) {
		// A null note and a note never inserted both give null.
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
