package com.cyvolio.downloadlib.parameter;

public class XLConstant {
	/**
	 * How createP2spTask treats a file that is already there: NEW_TASK starts it again,
	 * CONTINUE_TASK resumes from its end.
	 */
	public enum XLCreateTaskMode {
		NEW_TASK,
		CONTINUE_TASK
	}
}
