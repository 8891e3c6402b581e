/*
 * Name and code pair for one bank type; both are strings filled through setters after the
 * no-argument constructor.
 */
package com.lanleza.driving.entity;

/**
 * 银行类型(name, code)
 */
public class BankInfo {

	private String name;
	private String code;

	public BankInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
