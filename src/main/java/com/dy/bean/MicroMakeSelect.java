package com.dy.bean;

/**
 * One picked image: id is its order of selection, position its grid cell, url its local path and
 * weburl its web address.
 */
public class MicroMakeSelect {
	private int id;
	private int position;
	private String url;
	private String weburl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}
}
