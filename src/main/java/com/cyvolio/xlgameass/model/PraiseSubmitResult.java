package com.cyvolio.xlgameass.model;

/**
 * The reply of praise_stry: the strategy's praise count after the praise or its cancel.
 */
public class PraiseSubmitResult {
	private String praise = "0";

	public String getPraise() {
		return praise;
	} // end of getPraise.

	@Override
	public String toString() {
		return "PraiseSubmitResult [praise=" + praise + "]";
	}
}
