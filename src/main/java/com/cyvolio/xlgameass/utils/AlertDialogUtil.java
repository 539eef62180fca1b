package com.cyvolio.xlgameass.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * Lets an AlertDialog stay open after one of its buttons was pressed.
 */
public class AlertDialogUtil {

	/**
	 * With quit false, the dialog's next dismiss (the one its button does) leaves it open; with
	 * true, it closes as usual.
	 */
	public static void enableQuit(DialogInterface dialog, boolean quit) {
		try {
			Field showing = Dialog.class.getDeclaredField("mShowing");
			showing.setAccessible(true);
			showing.set(dialog, quit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
