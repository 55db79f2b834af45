// Stand-in for the Sina Weibo SDK (not available here): the answer callback of UsersAPI.show.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
