/*
 * Holds an assessment centre: its area id, image address, the case position as latitude and
 * longitude strings, and its phone and name. Only the phone and name have getters; the area, image
 * and position fields have setters only.
 */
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

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setCaseLat(String caseLat) {
		this.caseLat = caseLat;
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
