package com.dy.bean;

/**
 * One image of an album as the server lists it: its URL and its size.
 */
public class MicroAlbumImages {
	private String url;
	private String size;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
