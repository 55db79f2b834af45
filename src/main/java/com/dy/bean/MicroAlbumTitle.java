/*
 * Holds one album's fields as plain strings, set and read through getters and setters with no
 * checks; the album adapters read id, title, smallTitle, yinsi and isDownLoad.
 */
package com.dy.bean;

/**
 * One album. id and yinsi are numeric strings; isDownLoad is "1" once the album is on the phone.
 */
public class MicroAlbumTitle {
	/**
	 * Passed as the "titleid" extra and, in the album list, parsed with Integer.valueOf and used
	 * as the album's last folder name.
	 */
	private String id;
	private String photourl;
	private String title;
	private String smallTitle;
	private String musicUrl;
	private String musicSize;
	private String isDownLoad;
	/**
	 * Sent as the "private" extra to the album privacy screen.
	 */
	private String yinsi;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSmallTitle() {
		return smallTitle;
	}

	public void setSmallTitle(String smallTitle) {
		this.smallTitle = smallTitle;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public String getMusicSize() {
		return musicSize;
	}

	public void setMusicSize(String musicSize) {
		this.musicSize = musicSize;
	}

	public String getIsDownLoad() {
		return isDownLoad;
	}

	public void setIsDownLoad(String isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

	public String getYinsi() {
		return yinsi;
	}

	public void setYinsi(String yinsi) {
		this.yinsi = yinsi;
	}
}
