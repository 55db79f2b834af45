/*
 * Holds one micro film's fields, set and read through plain getters and setters with no checks;
 * every field but size is a String, so unset fields read as null and size as 0.
 */
package com.dy.bean;

/**
 * One micro film. size is in KB and is compared with the local file's length / 1024.
 */
public class MicroFilm {
	private String id;
	private String title;
	private String url;
	private String state;
	private String change;
	private String date;
	/**
	 * The only numeric field, so a size check can compare it with a file length in KB without
	 * parsing.
	 */
	private int size;
	private String yinsi;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getYinsi() {
		return yinsi;
	}

	public void setYinsi(String yinsi) {
		this.yinsi = yinsi;
	}
}
