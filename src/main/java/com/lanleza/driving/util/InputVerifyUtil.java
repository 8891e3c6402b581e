/*
 * Checks form input against regular expressions held in public static fields, with one verify
 * method per field. Pattern.matches must match the whole string, so patterns without ^ or $ are
 * still checked from end to end, and a null argument throws NullPointerException.
 */
package com.lanleza.driving.util;

import java.util.regex.Pattern;

/**
 * 
 *	类描述：输入框验证工具类
 */
public class InputVerifyUtil {
	/**
	 * Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
	 */
	public static String phoneno = "[1][34578]\\d{9}";
	/**
	 * These patterns are not final, so reassigning one changes what its verify method accepts for
	 * every caller.
	 */
	public static String carTailno = "[a-zA-Z0-9\u4e00-\u9fa5]{5,8}$";
	public static String password = "[^\u4e00-\u9fa5]{6,20}";
	public static String name = "^[a-zA-Z\u4e00-\u9fa5]{1,20}$";
	public static String engineno = "^[0-9a-zA-Z]{1,20}$";
	public static String licenseno = "^[0-9a-zA-Z]{1,18}$";
	public static String vinno = "^[0-9a-zA-Z]{1,20}$";
	/**
	 * Allows 1 to 200 letters, digits, CJK characters and the listed punctuation; spaces and line
	 * breaks are not in the class, so text containing them fails.
	 */
	public static String pinglun = "^[0-9a-zA-Z\u4e00-\u9fa5\uff0c,?？、\\.。！!@@~`]{1,200}$";

	/**
	 * 
	 * 手机号码
	 * 
	 * @param pn
	 */
	public static boolean verifyPhoneno(String pn) {
		return Pattern.matches(phoneno, pn);
	}

	/**
	 * 
	 * 车牌号
	 * 
	 * @param cartailno
	 */
	public static boolean verifyCarno(String cartailno) {
		return Pattern.matches(carTailno, cartailno);
	}

	/**
	 * 
	 * 密码
	 * 
	 * @param psw
	 */
	public static boolean verifyPassword(String psw) {
		return Pattern.matches(password, psw);
	}

	/**
	 * 
	 * 姓名
	 * 
	 * @param nm
	 */
	public static boolean verifyName(String nm) {
		return Pattern.matches(name, nm);
	}

	/**
	 * 
	 * 引擎号
	 * 
	 * @param en
	 */
	public static boolean verifyEngineno(String en) {
		return Pattern.matches(engineno, en);
	}

	/**
	 * 
	 * 行驶证
	 * 
	 * @param ln
	 */
	public static boolean verifyLicenseno(String ln) {
		return Pattern.matches(licenseno, ln);
	}

	/**
	 * 
	 * 车架号
	 * 
	 * @param vn
	 */
	public static boolean verifyVINno(String vn) {
		return Pattern.matches(vinno, vn);
	}

	/**
	 * 
	 * 评论
	 * 
	 * @param pl
	 */
	public static boolean verifyPinglun(String pl) {
		return Pattern.matches(pinglun, pl);
	}
}
