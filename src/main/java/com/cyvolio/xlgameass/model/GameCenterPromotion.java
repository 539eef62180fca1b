/*
 * List of promotion items, each with two public string fields that start null.
 */
package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class GameCenterPromotion {
	public List<PromotionItem> game_list = new ArrayList<PromotionItem>();
	
	public static class PromotionItem {
		public String pic;
		public String images;
	}

}
