// Stand-in for the Sina Weibo SDK (not available here): a Weibo error whose toString() is the text it was read from.
package com.sina.weibo.sdk.openapi.models;

public class ErrorInfo {

	private final String text;

	private ErrorInfo(String text) {
		this.text = text == null ? "" : text;
	}

	/** Never null. */
	public static ErrorInfo parse(String text) {
		return new ErrorInfo(text);
	}

	@Override
	public String toString() {
		return text;
	}
}
