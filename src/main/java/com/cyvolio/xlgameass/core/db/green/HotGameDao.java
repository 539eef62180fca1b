/* greenDAO DAO for table HOT_GAME, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table HOT_GAME.
 */
public class HotGameDao extends AbstractDao<HotGame, Long> {

	/**
	 * Must equal the quoted table name in createTable and dropTable; changing only one splits the
	 * DAO from its table.
	 */
	public static final String TABLENAME = "HOT_GAME";

	/**
	 * Properties of entity HotGame. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal is the column index: reads use offset plus ordinal and binds use ordinal
		 * plus one, so Id binds at 1 and Curl at 10.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Vcode = new Property(1, String.class, "vcode", false, "VCODE");
		public final static Property Iurl = new Property(2, String.class, "iurl", false, "IURL");
		public final static Property Gurl = new Property(3, String.class, "gurl", false, "GURL");
		public final static Property Time = new Property(4, String.class, "time", false, "TIME");
		/**
		 * Size is the only Long column besides Id, so it is bound with bindLong and read with
		 * getLong; every other value is text.
		 */
		public final static Property Size = new Property(5, Long.class, "size", false, "SIZE");
		public final static Property Pkg = new Property(6, String.class, "pkg", false, "PKG");
		public final static Property Name = new Property(7, String.class, "name", false, "NAME");
		public final static Property Vname = new Property(8, String.class, "vname", false, "VNAME");
		public final static Property Curl = new Property(9, String.class, "curl", false, "CURL");
	};

	public HotGameDao(DaoConfig config) {
		super(config);
	}

	public HotGameDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// The column order must match the Property ordinals, since readEntity takes column k from
		// offset plus k; a reordered column would fill the wrong field.
		db.execSQL("CREATE TABLE " + constraint + "'HOT_GAME' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'VCODE' TEXT ," + // 1: vcode
				"'IURL' TEXT ," + // 2: iurl
				"'GURL' TEXT ," + // 3: gurl
				"'TIME' TEXT ," + // 4: time
				"'SIZE' INTEGER ," + // 5: size
				"'PKG' TEXT ," + // 6: pkg
				"'NAME' TEXT ," + // 7: name
				"'VNAME' TEXT ," + // 8: vname
				"'CURL' TEXT );"); // 9: curl
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists true this is DROP TABLE IF EXISTS 'HOT_GAME', which does nothing when the
		// table is missing instead of failing.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOT_GAME'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, HotGame entity) {
		// The compiled statement is reused between entities; clearing first leaves each null field
		// unbound, so it is stored as NULL and not as the previous entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// A null id stays unbound, so on insert SQLite assigns the row id through the INTEGER
			// PRIMARY KEY.
			stmt.bindLong(1, id);
		}

		String vcode = entity.getVcode();
		if (vcode != null) {
			stmt.bindString(2, vcode);
		}

		String iurl = entity.getIurl();
		if (iurl != null) {
			stmt.bindString(3, iurl);
		}

		String gurl = entity.getGurl();
		if (gurl != null) {
			stmt.bindString(4, gurl);
		}

		String time = entity.getTime();
		if (time != null) {
			stmt.bindString(5, time);
		}

		Long size = entity.getSize();
		if (size != null) {
			// Bound as a number, e.g. a size of 2048 is stored as the integer 2048 and sorts
			// numerically, not as text.
			stmt.bindLong(6, size);
		}

		String pkg = entity.getPkg();
		if (pkg != null) {
			stmt.bindString(7, pkg);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(8, name);
		}

		String vname = entity.getVname();
		if (vname != null) {
			stmt.bindString(9, vname);
		}

		String curl = entity.getCurl();
		if (curl != null) {
			stmt.bindString(10, curl);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns begin in the cursor row; the key is the first of
		// them.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public HotGame readEntity(Cursor cursor, int offset) {
		// Columns offset plus 0 to offset plus 9 are read in the constructor's parameter order;
		// each SQL NULL becomes a Java null, never 0 or an empty string.
		HotGame entity = new HotGame( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vcode
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iurl
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gurl
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
			cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // size
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pkg
			cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // vname
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // curl
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, HotGame entity, int offset) {
		// Refills an existing entity in place with the same mapping as the constructor-based read
		// above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setVcode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setIurl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setGurl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setSize(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
		entity.setPkg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setVname(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setCurl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
	}

	@Override
	protected Long updateKeyAfterInsert(HotGame entity, long rowId) {
		// Writes the new row id back so later updates and deletes by key reach this row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(HotGame entity) {
		// A null entity gives a null key instead of a NullPointerException.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// true, since HotGame has a setter for every column, which the in-place readEntity relies
		// on.
		return true;
	}

}
