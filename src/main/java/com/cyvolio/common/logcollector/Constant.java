/*
 * Holds a single mutable static flag, SAVE_INTERNAL, which defaults to false.
 */
package com.cyvolio.common.logcollector;

public class Constant {

	public static boolean SAVE_INTERNAL = false;

	public Constant() {
	}

}
