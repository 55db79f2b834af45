package com.dy.bean;

/**
 * One phone image from MediaStore: its _ID (the thumbnail id) and its file path.
 */
public class ImageInfo {
	private int id;
	private String path;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
