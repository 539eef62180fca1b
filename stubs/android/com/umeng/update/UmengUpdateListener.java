/* Stand-in for the Umeng update SDK's listener: status 0 update, 1 none, 2 update without Wi-Fi, 3 no answer. */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
