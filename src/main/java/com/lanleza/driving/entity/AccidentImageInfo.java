/*
 * Plain holder for one accident image as four strings: its type, the time and place it was taken,
 * and the address it is loaded from, all read and written through matching accessors.
 */
package com.lanleza.driving.entity;

/**
 * 事故影像
 */
public class AccidentImageInfo {

	private String accidentImageType;
	private String accidentImageTime;
	private String accidentImageLocation;
	/**
	 * Kept as a plain string; nothing here checks that it is a well-formed URL.
	 */
	private String accidentImageURL;

	public AccidentImageInfo() {
	}

	public String getAccidentImageType() {
		return accidentImageType;
	}

	public void setAccidentImageType(String accidentImageType) {
		this.accidentImageType = accidentImageType;
	}

	public String getAccidentImageTime() {
		return accidentImageTime;
	}

	public void setAccidentImageTime(String accidentImageTime) {
		this.accidentImageTime = accidentImageTime;
	}

	public String getAccidentImageLocation() {
		return accidentImageLocation;
	}

	public void setAccidentImageLocation(String accidentImageLocation) {
		this.accidentImageLocation = accidentImageLocation;
	}

	public String getAccidentImageURL() {
		return accidentImageURL;
	}

	public void setAccidentImageURL(String accidentImageURL) {
		this.accidentImageURL = accidentImageURL;
	}
}
