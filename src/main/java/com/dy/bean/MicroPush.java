/*
 * Holds one message's id, text and date as strings through plain getters and setters; nothing here
 * parses or checks them, and unset fields read null.
 */
package com.dy.bean;

/**
 * One message from the studio.
 */
public class MicroPush {
	private String id;
	private String content;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
