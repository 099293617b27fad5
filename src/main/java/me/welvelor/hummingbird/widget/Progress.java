/*
 * Builds a centered dialog from a fixed style and layout. The constructors are private, so
 * instances come only from the two static factories. The factories run the same setup steps, and
 * the second one also sets whether a touch outside the window cancels the dialog.
 */
package me.welvelor.hummingbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import me.welvelor.hummingbird.R;

public class Progress extends Dialog {


	private Progress(Context context) {
		super(context);
	}

	private Progress(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The cancel listener fires when the dialog is canceled, and a back press cancels it only when
	 * cancelable is true; touch-outside behaviour stays at the Dialog default.
	 */
	public static Progress get(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		Progress dialog = new Progress(context, R.style.Custom_Progress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.layout_hekr_dialog);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// getWindow can return null, so the gravity is written only when a window exists.
		if (dialog.getWindow() != null) {
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		return dialog;
	}

	public static Progress get(Context context, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
		Progress dialog = new Progress(context, R.style.Custom_Progress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.layout_hekr_dialog);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// This is the only step that differs from the three-argument factory.
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		if (dialog.getWindow() != null) {
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		return dialog;
	}
}
