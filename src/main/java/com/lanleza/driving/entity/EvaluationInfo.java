/*
 * Name and code pair for one evaluation reason; unlike the similar pairs, it can also be built in
 * one call with the two-argument constructor, which takes the name first.
 */
package com.lanleza.driving.entity;

/**
 * 评价原因(name, code)
 */
public class EvaluationInfo {

	private String name;
	private String code;

	public EvaluationInfo() {
	}

	public EvaluationInfo(String name, String code) {
		this.name = name;
		this.code = code;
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
