/* greenDAO entity mapped to table STATE_COUNT, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

/**
 * Entity mapped to table STATE_COUNT.
 */
public class StateCount {

	/**
	 * Null until inserted; StateCountDao then stores the SQLite row id here.
	 */
	private Long id;
	private String url;
	private String postData;
	/**
	 * Boxed, so it may be null; TRY_COUNT has no NOT NULL constraint and a null count is stored as
	 * SQL NULL.
	 */
	private Integer tryCount;

	public StateCount() {
	}

	/**
	 * Parameter order matches the column ordinals 0 to 3 used by StateCountDao.readEntity.
	 */
	public StateCount(Long id, String url, String postData, Integer tryCount) {
		this.id = id;
		this.url = url;
		this.postData = postData;
		this.tryCount = tryCount;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public Integer getTryCount() {
		return tryCount;
	}

	public void setTryCount(Integer tryCount) {
		this.tryCount = tryCount;
	}

}
