/*
 * Serializable record of one photo to upload: who took it, its file name, the accident it belongs
 * to, its Base64 content, its type, position, time and size, and the flow and upload type codes. A
 * failed upload is kept as a FinalDb row, so the alarm-driven retry receiver can rebuild the
 * request from it and delete the row once the resend succeeds.
 */
package com.lanleza.driving.db;

import java.io.Serializable;

/**
 * 一张待上传的照片（上传失败时存入 FinalDb）。
 * imagetype: "1"-"16" 照片类型; flowtype: "0"-"3"; imagename: 时间.jpg
 */
public class PhotoInfo implements Serializable {
	/**
	 * The retry receiver deletes the stored row by this id after a successful resend, so it has to
	 * match the row's key.
	 */
	private int id;
	private String userid;
	/**
	 * Only a file name; the retry receiver resolves it against Constants.PHOTOPATH to find the
	 * file on disk.
	 */
	private String imagename;
	private String accidentno;
	private String contentdata;
	private String imagetype;
	private String imagelon;
	private String imagelat;
	private String imagedate;
	private String size;
	private String flowtype;
	private String uploadtype;

	public PhotoInfo() {
	}

	/**
	 * uploadtype can be set only through this constructor, because the class has a getter for it
	 * but no setter.
	 */
	public PhotoInfo(String userid, String imagename, String accidentno, String contentdata,
			String imagetype, String imagelon, String imagelat, String imagedate,
			String size, String flowtype, String uploadtype) {
		this.userid = userid;
		this.imagename = imagename;
		this.accidentno = accidentno;
		this.contentdata = contentdata;
		this.imagetype = imagetype;
		this.imagelon = imagelon;
		this.imagelat = imagelat;
		this.imagedate = imagedate;
		this.size = size;
		this.flowtype = flowtype;
		this.uploadtype = uploadtype;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getImagename() {
		return imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
	}

	public String getAccidentno() {
		return accidentno;
	}

	public void setAccidentno(String accidentno) {
		this.accidentno = accidentno;
	}

	public String getContentdata() {
		return contentdata;
	}

	public void setContentdata(String contentdata) {
		this.contentdata = contentdata;
	}

	public String getImagetype() {
		return imagetype;
	}

	public void setImagetype(String imagetype) {
		this.imagetype = imagetype;
	}

	public String getImagelon() {
		return imagelon;
	}

	public void setImagelon(String imagelon) {
		this.imagelon = imagelon;
	}

	public String getImagelat() {
		return imagelat;
	}

	public void setImagelat(String imagelat) {
		this.imagelat = imagelat;
	}

	public String getImagedate() {
		return imagedate;
	}

	public void setImagedate(String imagedate) {
		this.imagedate = imagedate;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFlowtype() {
		return flowtype;
	}

	public void setFlowtype(String flowtype) {
		this.flowtype = flowtype;
	}

	public String getUploadtype() {
		return uploadtype;
	}

}
