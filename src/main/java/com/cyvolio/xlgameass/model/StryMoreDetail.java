package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One strategy (guide) as the strategy lists carry it (found_stry, game_strategy). Gson fills the
 * fields by these names; every string starts empty and category starts as an empty list.
 */
public class StryMoreDetail {
	private String       id = "";
	private String       title = "";
	private String       date = "";
	private String       content = "";  // 详情页地址
	private String       js = "";
	private String       praise = "0";
	private String       ispraise = "0"; // "1" 已点赞
	private String       stytype = "";   // "top", "hot" 或其他
	private String       pic = "";
	private List<String> category = new ArrayList<String>(); // 所属分类的id

	public String getID() {
		return id;
	} // end of getID.

	public String getTitle() {
		return title;
	} // end of getTitle.

	public String getDate() {
		return date;
	} // end of getDate.

	public String getContent() {
		return content;
	} // end of getContent.

	public String getJs() {
		return js;
	} // end of getJs.

	public String getPraise() {
		return praise;
	} // end of getPraise.

	public void setPraise(String praise) {
		this.praise = praise;
	} // end of setPraise.

	public String getIspraise() {
		return ispraise;
	} // end of getIspraise.

	public void setIspraise(String ispraise) {
		this.ispraise = ispraise;
	} // end of setIspraise.

	public String getStytype() {
		return stytype;
	} // end of getStytype.

	public String getPurl() {
		return pic;
	} // end of getPurl.

	public List<String> getCategory() {
		return category;
	} // end of getCategory.

	@Override
	public String toString() {
		return "StryMoreDetail [id=" + id + ", title=" + title + ", date=" + date
		    + ", stytype=" + stytype + ", praise=" + praise + ", ispraise=" + ispraise + "]";
	}
}
