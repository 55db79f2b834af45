// Stand-in for ShareSDK (not available here): there is nothing to set up before OnekeyShare.show.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
