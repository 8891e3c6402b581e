/*
 * One party to the current accident as a FinalDb row, linked to its case by accident number.
 * localflag tells the user's own car from the other one, and dutytype carries the liability code,
 * with dutytypestr holding its display text.
 */
package com.lanleza.driving.db;

/**
 * 本次案件的当事人（FinalDb 表）。
 * localflag: "1" 本车, "0" 对方; dutytype: "0" 全责, "1" 无责, "2" 同责, dutytypestr 为对应文字。
 * 字段都用 String: update 只写非空属性。
 */
public class PersonInfo {
	/**
	 * Being a primitive it can never be null, unlike the String fields that partial updates rely
	 * on.
	 */
	private int id;
	private String accidentno;
	private String carno;
	private String carperson;
	private String carphone;
	private String companycode;
	private String companyname;
	/**
	 * Keep dutytype and dutytypestr in step: setting the code alone leaves the old display text in
	 * place.
	 */
	private String dutytype;
	private String dutytypestr;
	/**
	 * A party whose flag was never set has null here, which is neither "1" nor "0".
	 */
	private String localflag;

	public PersonInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccidentno() {
		return accidentno;
	}

	public void setAccidentno(String accidentno) {
		this.accidentno = accidentno;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getCarperson() {
		return carperson;
	}

	public void setCarperson(String carperson) {
		this.carperson = carperson;
	}

	public String getCarphone() {
		return carphone;
	}

	public void setCarphone(String carphone) {
		this.carphone = carphone;
	}

	public String getCompanycode() {
		return companycode;
	}

	public void setCompanycode(String companycode) {
		this.companycode = companycode;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getDutytype() {
		return dutytype;
	}

	public void setDutytype(String dutytype) {
		this.dutytype = dutytype;
	}

	public String getDutytypestr() {
		return dutytypestr;
	}

	public void setDutytypestr(String dutytypestr) {
		this.dutytypestr = dutytypestr;
	}

	public String getLocalflag() {
		return localflag;
	}

	public void setLocalflag(String localflag) {
		this.localflag = localflag;
	}
}
