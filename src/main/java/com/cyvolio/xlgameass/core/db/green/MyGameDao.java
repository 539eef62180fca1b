/* greenDAO DAO for table MY_GAME, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MY_GAME.
 */
public class MyGameDao extends AbstractDao<MyGame, Long> {

	/**
	 * Repeated as a quoted literal in createTable and dropTable; change all three together.
	 */
	public static final String TABLENAME = "MY_GAME";

	/**
	 * Properties of entity MyGame. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * The first argument is the cursor ordinal: readEntity reads offset plus ordinal and
		 * bindValues binds ordinal plus 1, because SQLite parameters count from 1; Name, ordinal
		 * 2, is read at offset + 2 and bound at 3.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Pkg = new Property(1, String.class, "pkg", false, "PKG");
		public final static Property Name = new Property(2, String.class, "name", false, "NAME");
		public final static Property Gurl = new Property(3, String.class, "gurl", false, "GURL");
		public final static Property Iurl = new Property(4, String.class, "iurl", false, "IURL");
		public final static Property Vname = new Property(5, String.class, "vname", false, "VNAME");
		public final static Property Vcode = new Property(6, String.class, "vcode", false, "VCODE");
		public final static Property Size = new Property(7, String.class, "size", false, "SIZE");
		public final static Property Time = new Property(8, String.class, "time", false, "TIME");
		public final static Property Gift = new Property(9, String.class, "gift", false, "GIFT");
		public final static Property Strategy = new Property(10, String.class, "strategy", false, "STRATEGY");
		public final static Property Curl = new Property(11, String.class, "curl", false, "CURL");
		public final static Property Isrecommend = new Property(12, int.class, "isrecommend", false, "ISRECOMMEND");
	};

	public MyGameDao(DaoConfig config) {
		super(config);
	}

	public MyGameDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists false, calling this when MY_GAME already exists makes execSQL throw.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id INTEGER PRIMARY KEY is SQLite's row id, filled automatically when the insert leaves
		// it NULL; ISRECOMMEND is the only NOT NULL column because isrecommend is the only
		// primitive field.
		db.execSQL("CREATE TABLE " + constraint + "'MY_GAME' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'PKG' TEXT ," + // 1: pkg
				"'NAME' TEXT ," + // 2: name
				"'GURL' TEXT ," + // 3: gurl
				"'IURL' TEXT ," + // 4: iurl
				"'VNAME' TEXT ," + // 5: vname
				"'VCODE' TEXT ," + // 6: vcode
				"'SIZE' TEXT ," + // 7: size
				"'TIME' TEXT ," + // 8: time
				"'GIFT' TEXT ," + // 9: gift
				"'STRATEGY' TEXT ," + // 10: strategy
				"'CURL' TEXT ," + // 11: curl
				"'ISRECOMMEND' INTEGER NOT NULL );"); // 12: isrecommend
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// ifExists true turns dropping a missing table into a no-op instead of an error.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_GAME'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, MyGame entity) {
		// Clearing first makes every parameter NULL, so each String skipped below for being null
		// is written as NULL, not as a value from the previous entity bound to this statement.
		stmt.clearBindings();

		// A null id leaves parameter 1 NULL and SQLite assigns the row id on insert.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		// Each String column follows the same pattern: bound only when non-null, at its Properties
		// ordinal plus 1.
		String pkg = entity.getPkg();
		if (pkg != null) {
			stmt.bindString(2, pkg);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(3, name);
		}

		String gurl = entity.getGurl();
		if (gurl != null) {
			stmt.bindString(4, gurl);
		}

		String iurl = entity.getIurl();
		if (iurl != null) {
			stmt.bindString(5, iurl);
		}

		String vname = entity.getVname();
		if (vname != null) {
			stmt.bindString(6, vname);
		}

		String vcode = entity.getVcode();
		if (vcode != null) {
			stmt.bindString(7, vcode);
		}

		String size = entity.getSize();
		if (size != null) {
			stmt.bindString(8, size);
		}

		String time = entity.getTime();
		if (time != null) {
			stmt.bindString(9, time);
		}

		String gift = entity.getGift();
		if (gift != null) {
			stmt.bindString(10, gift);
		}

		String strategy = entity.getStrategy();
		if (strategy != null) {
			stmt.bindString(11, strategy);
		}

		String curl = entity.getCurl();
		if (curl != null) {
			stmt.bindString(12, curl);
		}

		// isrecommend is bound unconditionally as a long, satisfying its NOT NULL column.
		stmt.bindLong(13, entity.getIsrecommend());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first of this entity's columns, which start at offset in the cursor row;
		// a NULL _id gives a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public MyGame readEntity(Cursor cursor, int offset) {
		// Builds a new entity from twelve nullable columns checked with isNull and one primitive
		// column read with getInt.
		MyGame entity = new MyGame( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkg
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gurl
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iurl
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // vname
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // vcode
			cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // size
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // time
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // gift
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // strategy
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // curl
			cursor.getInt(offset + 12) // isrecommend
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, MyGame entity, int offset) {
		// Overwrites every field of an existing entity with the row's values; column order must
		// stay identical to the constructor form above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setPkg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setGurl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setIurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setVname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setVcode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setSize(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setGift(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setStrategy(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setCurl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setIsrecommend(cursor.getInt(offset + 12));
	}

	@Override
	protected Long updateKeyAfterInsert(MyGame entity, long rowId) {
		// Stores the row id SQLite assigned, so the entity can be updated or deleted by key
		// afterwards.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(MyGame entity) {
		// Returns null for a null entity and also for an entity not yet inserted.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Allows greenDAO to update existing MY_GAME rows.
		return true;
	}

}
