// Stand-in for the JPush SDK (not available here): keeps the push alias in memory and reports success.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	private static volatile String alias;

	private JPushInterface() {
	}

	/** Keeps alias ("" clears it) and posts gotResult(0, alias, tags) to the main thread. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/** The alias given last, or null when none has been set. */
	public static String getAlias() {
		return alias;
	}
}
