/* greenDAO entity mapped to table LOAD_TABLE, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

/**
 * Entity mapped to table LOAD_TABLE.
 */
public class LoadTable {

	/**
	 * Null until the row is inserted; LoadTableDao leaves a null id unbound so SQLite assigns one,
	 * then updateKeyAfterInsert writes the new row id back here.
	 */
	private Long id;
	/**
	 * Each int or long field maps to a NOT NULL column and is 0 on an entity made with the
	 * no-argument constructor.
	 */
	private int taskId;
	/**
	 * Each String field maps to a nullable TEXT column; null is stored as SQL NULL and read back
	 * as null.
	 */
	private String url;
	private int state;
	private String fileName;
	private String parentPath;
	private long loadedSize;
	private long totalSize;
	private long speed;
	private String taskName;
	private String iconUrl;
	private String apkName;
	/**
	 * Last column, read at cursor offset + 12 and bound at parameter 13 in LoadTableDao.
	 */
	private long originLoadedSize;

	/**
	 * Used with the setters or with LoadTableDao.readEntity(cursor, entity, offset), which sets
	 * every field from a row.
	 */
	public LoadTable() {
	}

	/**
	 * Parameters follow the column order 0 to 12 of LoadTableDao.Properties, the order in which
	 * LoadTableDao.readEntity passes cursor values, so reordering them breaks reading rows.
	 */
	public LoadTable(Long id, int taskId, String url, int state, String fileName, String parentPath, long loadedSize, long totalSize, long speed, String taskName, String iconUrl, String apkName, long originLoadedSize) {
		this.id = id;
		this.taskId = taskId;
		this.url = url;
		this.state = state;
		this.fileName = fileName;
		this.parentPath = parentPath;
		this.loadedSize = loadedSize;
		this.totalSize = totalSize;
		this.speed = speed;
		this.taskName = taskName;
		this.iconUrl = iconUrl;
		this.apkName = apkName;
		this.originLoadedSize = originLoadedSize;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public long getLoadedSize() {
		return loadedSize;
	}

	public void setLoadedSize(long loadedSize) {
		this.loadedSize = loadedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public long getOriginLoadedSize() {
		return originLoadedSize;
	}

	public void setOriginLoadedSize(long originLoadedSize) {
		this.originLoadedSize = originLoadedSize;
	}

}
