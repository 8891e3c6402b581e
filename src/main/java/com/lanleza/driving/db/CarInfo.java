/*
 * Serializable record of a car bound to the user, stored as a FinalDb table whose key is the plate
 * number. The full constructor fills every field in one call, while the setters let a caller build
 * it piece by piece, as the test does with only the user id and plate before saving.
 */
package com.lanleza.driving.db;

import java.io.Serializable;
import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 用户绑定的车辆（FinalDb 表，主键为车牌号 carno）。
 * jqx* 交强险, syx* 商业险; enginno 对应 JSON 的 engineno。
 */
public class CarInfo implements Serializable {
	@Id
	private String carno;
	/**
	 * Spelled enginno here while the JSON key is engineno, so any mapping code has to translate
	 * between the two names.
	 */
	private String enginno;
	private String ownername;
	private String insureperson;
	private String userid;
	/**
	 * syx* and jqx* are two parallel sets of five: insurer code, insurer name, start, end and
	 * policy paper number; the paper fields are named sypaperno and jqpaperno, without the x.
	 */
	private String syxcode;
	private String syxname;
	private String syxstart;
	private String syxend;
	private String sypaperno;
	private String jqxcode;
	private String jqxname;
	private String jqxstart;
	private String jqxend;
	private String jqpaperno;

	public CarInfo() {
	}

	/**
	 * Arguments follow the field order, and all are Strings, so a call that swaps two neighbours
	 * still compiles; keep the order when adding fields.
	 */
	public CarInfo(String carno, String enginno, String ownername, String insureperson,
			String userid, String syxcode, String syxname, String syxstart,
			String syxend, String sypaperno, String jqxcode, String jqxname,
			String jqxstart, String jqxend, String jqpaperno) {
		this.carno = carno;
		this.enginno = enginno;
		this.ownername = ownername;
		this.insureperson = insureperson;
		this.userid = userid;
		this.syxcode = syxcode;
		this.syxname = syxname;
		this.syxstart = syxstart;
		this.syxend = syxend;
		this.sypaperno = sypaperno;
		this.jqxcode = jqxcode;
		this.jqxname = jqxname;
		this.jqxstart = jqxstart;
		this.jqxend = jqxend;
		this.jqpaperno = jqpaperno;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getEnginno() {
		return enginno;
	}

	public void setEnginno(String enginno) {
		this.enginno = enginno;
	}

	public String getOwnername() {
		return ownername;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}

	public void setInsureperson(String insureperson) {
		this.insureperson = insureperson;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSyxcode() {
		return syxcode;
	}

	public void setSyxcode(String syxcode) {
		this.syxcode = syxcode;
	}

	public String getSyxname() {
		return syxname;
	}

	public void setSyxname(String syxname) {
		this.syxname = syxname;
	}

	public void setSyxstart(String syxstart) {
		this.syxstart = syxstart;
	}

	public void setSyxend(String syxend) {
		this.syxend = syxend;
	}

	public void setSypaperno(String sypaperno) {
		this.sypaperno = sypaperno;
	}

	public void setJqxcode(String jqxcode) {
		this.jqxcode = jqxcode;
	}

	public String getJqxname() {
		return jqxname;
	}

	public void setJqxname(String jqxname) {
		this.jqxname = jqxname;
	}

	public void setJqxstart(String jqxstart) {
		this.jqxstart = jqxstart;
	}

	public void setJqxend(String jqxend) {
		this.jqxend = jqxend;
	}

	public void setJqpaperno(String jqpaperno) {
		this.jqpaperno = jqpaperno;
	}
}
