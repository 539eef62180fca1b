/*
 * Tells whether a ListView is scrolled fully to its bottom or top edge. The last or first adapter
 * item must be laid out, and its row view must be shown at full height.
 */
package com.cyvolio.xlgameass.utils;

import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

public class ListViewUtil {
	/**
	 * 是否滑动了底部
	 * @param listView
	 * @return
	 */
	public static boolean isListViewAtBottom(ListView listView) {
        boolean ret = false;
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // On an empty list, getCount is 0 and getLastVisiblePosition is -1, so -1 == -1 passes and
        // the empty case is handled by the null child check below.
        if (lastVisiblePosition == listView.getCount() - 1) {
            Rect rect = new Rect();
            // getChildAt takes an index among the laid-out rows, not an adapter position, so the
            // first visible position is subtracted; e.g. first 10 and last 14 give child 4.
            View childView = listView.getChildAt(lastVisiblePosition-firstVisiblePosition);
            // 列表为空时没有子View
            if (childView == null) {
            	return false;
            }
            boolean visible = childView.getGlobalVisibleRect(rect);
            // A row clipped by the list edge has a visible rect shorter than its height, so only a
            // fully shown last row counts as the bottom.
            if (visible && childView.getHeight() == rect.height()) {
            	ret = true;
            }
        }
        return ret;
	}

	/**
	 * 是否滑动了顶部
	 * 
	 * @param listView
	 * @return
	 */
	public static boolean isListViewAtTop(ListView listView) {
		boolean ret = false;
		// 判断Item是否到达最顶部
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		if (firstVisiblePosition == 0) {
			Rect rect = new Rect();
			View childView = listView.getChildAt(0);
			if (childView == null){
				ret = false;
			}else{
				boolean visible = childView.getGlobalVisibleRect(rect);

				// Same full-height test as the bottom check, applied to the first row.
				if (visible && childView.getHeight() == rect.height()) {
					ret = true;
				}
			}
		}
		return ret;
	}
}
