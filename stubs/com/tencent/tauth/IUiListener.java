// Stand-in for the Tencent QQ SDK (not available here): the result callback of Tencent.loginWithOEM.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
