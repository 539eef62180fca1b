/*
 * Stand-in for the Umeng update SDK's UpdateResponse: the newest version that the replacement
 * server names, as the update check hands it to the listener.
 */
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
	public String version;
	/** Size in bytes. */
	public String target_size;
	/** One change a line. */
	public String updateLog;
	/** Where the package is downloaded from. */
	public String path;
}
