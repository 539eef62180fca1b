package com.cyvolio.xlgameass.model;

/**
 * One strategy category of a game (game_strategy's categorylist): type is the id sent back as
 * category, detail the label shown on the tag.
 */
public class StryTag {
	private String type = "";
	private String detail = "";

	public String getType() {
		return type;
	} // end of getType.

	public String getDetail() {
		return detail;
	} // end of getDetail.
}
