/*
 * Builds a title-less Dialog from base_confirm_dialog and fills in the text and both button
 * labels. Each listener is wrapped so that its button first dismisses the dialog and then calls
 * the listener if it is not null. The two public methods only pick the labels and listeners passed
 * to the shared show method.
 */
package com.cyvolio.xlgameass.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;

/**
 * Confirmation pop-ups: a text and two buttons. Either button closes the pop-up before its
 * listener runs.
 */
public class ConfirmDialogHelper {

	/**
	 * "确定" runs onOk; "取消" only closes.
	 */
	public static void showAsPopup(Activity activity, String text, View.OnClickListener onOk) {
		show(activity, text, "确定", onOk, "取消", null);
	}

	/**
	 * For leaving while downloads run: "暂停并退出" runs ok, "后台下载" runs cancel.
	 */
	public static void showAsPopupContinueDl(Activity activity, String text, View.OnClickListener ok,
			View.OnClickListener cancel) {
		show(activity, text, "暂停并退出", ok, "后台下载", cancel);
	}

	private static void show(Activity activity, String text, String okText, final View.OnClickListener ok,
			String cancelText, final View.OnClickListener cancel) {
		final Dialog dialog = new Dialog(activity);
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.base_confirm_dialog);
		((TextView) dialog.findViewById(R.id.base_confirm_text)).setText(text);
		Button okButton = (Button) dialog.findViewById(R.id.base_confirm_ok);
		okButton.setText(okText);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the listener call means the button always closes the dialog,
				// whether or not a listener was given.
				dialog.dismiss();
				if (ok != null) {
					ok.onClick(v);
				}
			}
		});
		Button cancelButton = (Button) dialog.findViewById(R.id.base_confirm_cancel);
		cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (cancel != null) {
					cancel.onClick(v);
				}
			}
		});
		dialog.show();
	}
}
