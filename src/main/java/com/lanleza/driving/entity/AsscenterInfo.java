package com.lanleza.driving.entity;

/**
 * 定损中心
 */
public class AsscenterInfo {

	private String areaid;
	private String imageurl;
	private String caseLat;
	private String caseLon;
	private String assCenterPhone;
	private String assCenterName;

	public AsscenterInfo() {
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getCaseLat() {
		return caseLat;
	}

	public void setCaseLat(String caseLat) {
		this.caseLat = caseLat;
	}

	public String getCaseLon() {
		return caseLon;
	}

	public void setCaseLon(String caseLon) {
		this.caseLon = caseLon;
	}

	public String getAssCenterPhone() {
		return assCenterPhone;
	}

	public void setAssCenterPhone(String assCenterPhone) {
		this.assCenterPhone = assCenterPhone;
	}

	public String getAssCenterName() {
		return assCenterName;
	}

	public void setAssCenterName(String assCenterName) {
		this.assCenterName = assCenterName;
	}
}
