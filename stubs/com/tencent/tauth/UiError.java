// Stand-in for the Tencent QQ SDK (not available here): the error passed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {

	public String errorDetail;
}
