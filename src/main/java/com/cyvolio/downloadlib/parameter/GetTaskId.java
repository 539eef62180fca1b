package com.cyvolio.downloadlib.parameter;

/**
 * Out parameter of createP2spTask: the engine writes the new task's id into it.
 */
public class GetTaskId {
	private long mTaskId;

	public long getTaskId() {
		return mTaskId;
	}
}
