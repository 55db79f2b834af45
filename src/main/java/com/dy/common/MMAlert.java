package com.dy.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A menu dialog of the given items.
 */
public class MMAlert {
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Shows items as a list, with title when it is not null. A tap closes the dialog and passes the
	 * item's index to l; cancelling calls nothing.
	 */
	public static Dialog showAlert(Context c, String[] items, String title, final OnAlertSelectId l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (l != null) {
					l.onClick(which);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
