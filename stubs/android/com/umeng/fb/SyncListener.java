/* Stand-in for the Umeng feedback SDK's SyncListener. */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
	void onReceiveDevReply(List<Reply> replies);

	/** The replies that were sent; empty when sending failed. */
	void onSendUserReply(List<Reply> replies);
}
