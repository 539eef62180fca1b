/* greenDAO DAO for table GAME_IP, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table GAME_IP.
 */
public class GameIPDao extends AbstractDao<GameIP, Long> {

	public static final String TABLENAME = "GAME_IP";

	/**
	 * Properties of entity GameIP. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal is the column index: reads use offset plus ordinal and binds use ordinal
		 * plus one; only Id is the primary key, mapped to column _id.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Game_name = new Property(1, String.class, "game_name", false, "GAME_NAME");
		public final static Property Ip = new Property(2, String.class, "ip", false, "IP");
		public final static Property Date = new Property(3, String.class, "date", false, "DATE");
	};

	public GameIPDao(DaoConfig config) {
		super(config);
	}

	public GameIPDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true this becomes CREATE TABLE IF NOT EXISTS 'GAME_IP' (...), which
		// does nothing on an existing table instead of failing; INTEGER PRIMARY KEY makes _id the
		// SQLite row id.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'GAME_IP' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'GAME_NAME' TEXT ," + // 1: game_name
				"'IP' TEXT ," + // 2: ip
				"'DATE' TEXT );"); // 3: date
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GAME_IP'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, GameIP entity) {
		// The statement is reused across entities, so bindings are cleared first; a null field is
		// then left unbound and stored as NULL rather than the last entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// SQLite bind indexes start at 1, so column 0 binds at 1; a null id lets SQLite pick
			// the row id on insert.
			stmt.bindLong(1, id);
		}

		String game_name = entity.getGame_name();
		if (game_name != null) {
			stmt.bindString(2, game_name);
		}

		String ip = entity.getIp();
		if (ip != null) {
			stmt.bindString(3, ip);
		}

		String date = entity.getDate();
		if (date != null) {
			stmt.bindString(4, date);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public GameIP readEntity(Cursor cursor, int offset) {
		// A SQL NULL column becomes a Java null, never 0 or an empty string.
		GameIP entity = new GameIP( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // game_name
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ip
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // date
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, GameIP entity, int offset) {
		// Refills an existing entity in place, with the same column mapping as the read above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setGame_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setIp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	@Override
	protected Long updateKeyAfterInsert(GameIP entity, long rowId) {
		// Writes the row id from the insert back into the entity, so later updates and deletes by
		// key reach that same row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(GameIP entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// true, as GameIP has a setter for every column, which the in-place readEntity needs.
		return true;
	}

}
