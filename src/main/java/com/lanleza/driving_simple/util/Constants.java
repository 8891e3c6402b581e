/*
 * Holds app-wide constants: keys, request and message codes, server response codes, the province
 * abbreviations that start a plate number, and storage directories. The directory strings are
 * built once, when the class loads, from Environment.getExternalStorageDirectory() under a
 * "driving" folder, and each ends in File.separator so a file name can be appended directly.
 * Several fields, including the server address strings, the directory paths after BASEPATH and
 * carno_list, are public and not final, so any code can change them for every later reader.
 */
package com.lanleza.driving_simple.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constants {
	public static final String DESCRIPTOR = "com.umeng.share";

	public static final String CARINFO_LOGIN = "CARINFO_LOGIN";
	public static final String CARINFO_SELF_CENTER = "CARINFO_SELF_CENTER";

	public static final String INTERNETERROR = "网络不给力，请稍后重试";
	public static final String JSONERROR = "json字符串解析异常";
	public static final String XINGEERROR = "推送服务注册失败，请重新注册";
	public static final String PREF_NAME = "driving_simple";

	public static final String VERSION_CODE = "version_code";

	// 接口
	public static String URL = "http://api.accident-service.example:80/industryguild_mobile/mobile/standard/";
	// 北京接口
	public static String BJURL = "http://api.accident-service.example:80/industryguild_mobile/mobile/beijing/standard/";
	// 其他接口
	public static String OTHERURL = "http://api.accident-service.example:80/industryguild_mobile/mobile/standard/";
	// 违章查询接口
	public static String wfcxurl = "http://www.bjjtgl.gov.cn/weifachaxun/wfcxnew.htm";
	// 咨询接口
	public static String zxurl = "http://wap.bjjtgl.gov.cn/jgxx/jgdt/";
	// 须知
	public static String sysmurl = "http://u.eqxiu.com/s/Jm9YwS44?eqrcode=1";

	// 交管局编号
	public static final String NOW_TRAFFIC_TEAMNO = "now_traffic_teamno";
	public static final String NOW_POLICE_PAPERNO = "now_police_paperno";
	// 当前的事故报位编号
	public static final String NOW_ACCIDENTNO = "accidentno";
	public static final String NOW_SINGLE_TEMP_ACCIDENTNO = "single_temp_accidentno";
	public static final String NOW_DOUBLE_TEMP_ACCIDENTNO = "double_temp_accidentno";

	public static final String MESSAGE_FORM = "message_from";

	public static final String BASE_TASKNO = "task_no";
	public static final String BASE_IMUSERNO = "imuser_no";
	public static final String BASE_PHONENO = "owner_phone";
	public static final String BASE_USERID = "userid";
	public static final String BASE_PASSWORD = "password";
	public static final String BASE_CARTYPE_LIST = "cartype_list";
	public static final String BASE_ACCIDENT_LIST = "accident_list";
	public static final String BASE_INSURANCE_LIST = "insurance_list";
	public static final String BASE_EVALUATION_LIST = "evaluation_list";
	public static final String BASE_PROVINCE_TINY = "provincetiny";
	public static final String BASE_PROVINCE_CODE = "provincecode";

	public static final String SINGLE = "single";
	public static final String DOUBLE = "double";
	/**
	 * The two handler results differ by one and do not overlap SUCCESS (101) and ERROR (102)
	 * further down, so both pairs can be told apart in one switch.
	 */
	public static final int HANDLER_SUCCESS = 9042;
	public static final int HANDLER_ERROR = 9041;
	/**
	 * 20001 and 30001 lie outside every other int code range in this class (1, 101–102, 600–631,
	 * 9041–9042, 13137).
	 */
	public static final int VOICE_DELAY = 20001;
	public static final int POLICE_REPORT = 30001;

	// 车牌省简写
	public static List<String> carno_list = new ArrayList<String>();
	static {
		// Filled by this static initializer when the class loads: 31 entries whose positions 0 to
		// 30 follow the order of these calls, starting with "京".
		carno_list.add("京");
		carno_list.add("津");
		carno_list.add("冀");
		carno_list.add("晋");
		carno_list.add("蒙");
		carno_list.add("辽");
		carno_list.add("吉");
		carno_list.add("黑");
		carno_list.add("沪");
		carno_list.add("苏");
		carno_list.add("浙");
		carno_list.add("皖");
		carno_list.add("闽");
		carno_list.add("赣");
		carno_list.add("鲁");
		carno_list.add("豫");
		carno_list.add("鄂");
		carno_list.add("湘");
		carno_list.add("粤");
		carno_list.add("桂");
		carno_list.add("琼");
		carno_list.add("渝");
		carno_list.add("川");
		carno_list.add("黔");
		carno_list.add("滇");
		carno_list.add("藏");
		carno_list.add("陕");
		carno_list.add("甘");
		carno_list.add("青");
		carno_list.add("宁");
		carno_list.add("新");
	}

	public static final int CALL_REQUEST_SIGN = 13137;
	public static final int SIGN_TYPE_SELF = 1;

	// 影像图片相关
	public static final int SYSTEM_PHOTO = 600;
	/**
	 * Codes in 600–631 are all distinct: SYSTEM_PHOTO is 600, single photos 601–603, double photos
	 * 604–608, double system photos 1–3 are 609–611, single system photos 1–3 are 612–614, the
	 * GOUTONG codes are 615–617, double system photos 4–10 are 618–624 and single system photos
	 * 4–10 are 625–631.
	 */
	public static final int SINGLE_PHOTO_CQF = 601;
	public static final int SINGLE_PHOTO_CHF = 602;
	public static final int SINGLE_PHOTO_PZ = 603;
	public static final int DOUBLE_PHOTO_CQF = 604;
	public static final int DOUBLE_PHOTO_CHF = 605;
	public static final int DOUBLE_PHOTO_BFQJ = 606;
	public static final int DOUBLE_PHOTO_DFQJ = 607;
	public static final int DOUBLE_PHOTO_PZ = 608;
	/**
	 * Response codes are Strings, so they have to be compared with equals against the server's
	 * text, e.g. "200".equals(code), not as ints.
	 */
	public static final String RES_SUCCESS = "200";
	public static final String RES_FAILED = "201";
	public static final String RES_FAIL_INSURANCE = "206";
	public static final int GOUTONG_ONLINE = 615;
	public static final int GOUTONG_TEL = 616;
	public static final int GOUTONG_XIANCHANG = 617;
	/**
	 * Double system photos 1–3 use 609–611 but 4–10 jump to 618–624, so the ten codes are not one
	 * run and cannot be derived by adding an index to a base value.
	 */
	public static final int DOUBLE_SYSTEM_PHOTO1 = 609;
	public static final int DOUBLE_SYSTEM_PHOTO2 = 610;
	public static final int DOUBLE_SYSTEM_PHOTO3 = 611;
	public static final int DOUBLE_SYSTEM_PHOTO4 = 618;
	public static final int DOUBLE_SYSTEM_PHOTO5 = 619;
	public static final int DOUBLE_SYSTEM_PHOTO6 = 620;
	public static final int DOUBLE_SYSTEM_PHOTO7 = 621;
	public static final int DOUBLE_SYSTEM_PHOTO8 = 622;
	public static final int DOUBLE_SYSTEM_PHOTO9 = 623;
	public static final int DOUBLE_SYSTEM_PHOTO10 = 624;
	/**
	 * Single system photos are split the same way: 612–614, then 625–631.
	 */
	public static final int SINGLE_SYSTEM_PHOTO1 = 612;
	public static final int SINGLE_SYSTEM_PHOTO2 = 613;
	public static final int SINGLE_SYSTEM_PHOTO3 = 614;
	public static final int SINGLE_SYSTEM_PHOTO4 = 625;
	public static final int SINGLE_SYSTEM_PHOTO5 = 626;
	public static final int SINGLE_SYSTEM_PHOTO6 = 627;
	public static final int SINGLE_SYSTEM_PHOTO7 = 628;
	public static final int SINGLE_SYSTEM_PHOTO8 = 629;
	public static final int SINGLE_SYSTEM_PHOTO9 = 630;
	public static final int SINGLE_SYSTEM_PHOTO10 = 631;

	// 驾驶人信息
	public static final String INFO_DRIVECARD = "info_driver_license_num";
	public static final String INFO_NMAE = "info_name";
	public static final String INFO_SEX = "info_sex";

	public static final int SUCCESS = 101;
	public static final int ERROR = 102;

	public static final String PROCESS_JSON_STR = "process_json_str";
	/**
	 * Each INFO_REMEBER_* key has a matching *_FLAG key whose text is the same with "_flag"
	 * appended.
	 */
	public static final String INFO_REMEBER_CAR_INFO = "info_remeber_car_info";
	public static final String INFO_REMEBER_PERSION_INFO = "info_remeber_persion_info";
	public static final String INFO_REMEBER_CAR_INFO_FLAG = "info_remeber_car_info_flag";
	public static final String INFO_REMEBER_PERSION_INFO_FLAG = "info_remeber_persion_info_flag";

	// 文件保存根目录
	public static final String BASEPATH = Environment.getExternalStorageDirectory() + File.separator + "driving"
			+ File.separator;
	// 影像资料图片保存地址
	public static String PHOTOPATH = Environment.getExternalStorageDirectory() + File.separator + "driving"
			+ File.separator + "Accident" + File.separator;
	// 签名图片保存地址
	public static String SIGNPATH = Environment.getExternalStorageDirectory() + File.separator + "driving"
			+ File.separator + "sign" + File.separator;
	// 个人信息图片保存地址
	public static String MYINFOPATH = Environment.getExternalStorageDirectory() + File.separator + "driving"
			+ File.separator + "myinfo" + File.separator;
	// 录音保存地址
	public static String MP3PATH = Environment.getExternalStorageDirectory() + File.separator + "driving"
			+ File.separator + "mp3" + File.separator;
	// 升级文件下载保存地址
	public static String APKPATH = Environment.getExternalStorageDirectory() + File.separator + "driving"
			+ File.separator + "apk" + File.separator;

	/**
	 * 是否登陆 hasguide 是否查看过启动页 hashome 是否查看了home页
	 */
	public static final String haslogin = "haslogin";
	public static final String hasguide = "hasguide";
	public static final String hashome = "hashome";

	public static final String appkey = "YOUR_APP_KEY";
	public static final String sn = "YOUR_SN";

	// 即时通讯上传成功
	public static final String IM_SUCCESS = "301";
	// 即时通讯上传中
	public static final String IM_ING = "302";
	// 即时通讯上传失败
	public static final String IM_FAIL = "303";
}
