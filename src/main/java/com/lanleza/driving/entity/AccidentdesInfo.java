/*
 * Name and code pair for one accident situation choice; both are strings set through setters after
 * the no-argument constructor.
 */
package com.lanleza.driving.entity;

/**
 * 事故情形(name, code)
 */
public class AccidentdesInfo {

	private String name;
	private String code;

	public AccidentdesInfo() {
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
