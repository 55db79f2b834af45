// Stand-in for ShareSDK's OnekeyShare (not available here): shows what would be shared in a plain dialog and keeps it.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

	private static volatile OnekeyShare lastShown;

	private String title;
	private String text;
	private String imagePath;
	private String filePath;
	private boolean silent;

	/** A plain dialog posts no notification, so icon and text are not used. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** When silent, show keeps the share but opens no dialog. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** Keeps this share as the last one shown and, unless silent, shows title, text and image path in a dialog. */
	public void show(Context context) {
		lastShown = this;
		if (silent) {
			return;
		}
		String message = text == null ? "" : text;
		if (imagePath != null) {
			message += "\n\n图片: " + imagePath;
		}
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** The share passed to show last, or null when none has been shown. */
	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
