/*
 * Plain holder for one row of the case history list: the accident number, plate, state and case
 * type codes, report time and the insurer's name, code and phone, all filled through setters after
 * the no-argument constructor.
 */
package com.lanleza.driving.db;

/**
 * 历史案件列表的一行。
 * state: "1" 待定责 … "5" 已完成; casetype: "0" 单车, 其它为双车。
 */
public class CaseInfo {
	/**
	 * The only int field; every other value, codes included, is kept as text.
	 */
	private int id;
	private String accidentno;
	private String casecarno;
	/**
	 * A code held as text, so compare it with String equals against values such as "1" or "5", not
	 * numerically.
	 */
	private String state;
	/**
	 * Per the class comment only "0" means a single car, so test for "0" rather than listing the
	 * two-car codes.
	 */
	private String casetype;
	private String accidentdes;
	private String accidentother;
	private String reportime;
	private String casenumber;
	private String inscomname;
	private String inscomcode;
	private String instel;

	public CaseInfo() {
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

	public void setCasecarno(String casecarno) {
		this.casecarno = casecarno;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCasetype() {
		return casetype;
	}

	public void setCasetype(String casetype) {
		this.casetype = casetype;
	}

	public void setAccidentdes(String accidentdes) {
		this.accidentdes = accidentdes;
	}

	public void setAccidentother(String accidentother) {
		this.accidentother = accidentother;
	}

	public String getReportime() {
		return reportime;
	}

	public void setReportime(String reportime) {
		this.reportime = reportime;
	}

	public String getCasenumber() {
		return casenumber;
	}

	public void setCasenumber(String casenumber) {
		this.casenumber = casenumber;
	}

	public String getInscomname() {
		return inscomname;
	}

	public void setInscomname(String inscomname) {
		this.inscomname = inscomname;
	}

	public String getInscomcode() {
		return inscomcode;
	}

	public void setInscomcode(String inscomcode) {
		this.inscomcode = inscomcode;
	}

	public String getInstel() {
		return instel;
	}

	public void setInstel(String instel) {
		this.instel = instel;
	}
}
