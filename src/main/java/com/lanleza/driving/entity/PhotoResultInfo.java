/*
 * Review result for one photo: the reviewer's description in dex and the photo type code it refers
 * to, both kept as strings.
 */
package com.lanleza.driving.entity;

/**
 * 照片审核结果(dex:描述, phototype:照片类型)
 */
public class PhotoResultInfo {

	private String dex;
	private String phototype;

	public PhotoResultInfo() {
	}

	public String getDex() {
		return dex;
	}

	public void setDex(String dex) {
		this.dex = dex;
	}

	public String getPhototype() {
		return phototype;
	}

	public void setPhototype(String phototype) {
		this.phototype = phototype;
	}
}
