// Replacement for the app's backend (a small working replacement for tests and runs), written from
// notes/server-contract.md: the 35 endpoints under /industryguild_mobile/mobile/standard/, the files it serves
// under /files/ and a few operator endpoints under /operator/ for what the police centre and the insurer do.
// State is held in memory while it runs; reference data comes from the files in stubs/server/backend/data
// (system property backend.data overrides the folder).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Backend implements HttpHandler {

	static final String API = "/industryguild_mobile/mobile/standard/";
	static final String OPERATOR = "/operator/";
	static final String[] POLICY = { "insureperson", "jqxcode", "jqxname", "jqxstart", "jqxend", "jqpaperno",
			"syxcode", "syxname", "syxstart", "syxend", "sypaperno" };
	// endpoints that work on an existing case (accidentno)
	static final List<String> CASE_EPS = Arrays.asList("image", "taskstate", "getphotoresult", "accidentcarinfo",
			"dutyinfo", "policecaseinfo", "processpapertimer", "processpaper", "signprocesspaper", "claimcaseinfo",
			"claimresult", "losspaper", "bankinfo", "evaluationInfo");

	private final HttpServer server;
	private final int port;
	private final Random random = new Random();
	private int seq;

	// 基础数据 (data files)
	private JSONArray insurers, reasons, policies, centres;
	private JSONObject dictionary, weather, version;

	// 运行状态
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>(); // phone -> user
	private final Map<String, JSONObject> usersById = new HashMap<String, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> 验证码
	private final Map<String, List<JSONObject>> cars = new HashMap<String, List<JSONObject>>(); // userid -> cars
	private final Map<String, JSONObject> cases = new LinkedHashMap<String, JSONObject>(); // accidentno -> case
	private final JSONArray feedbacks = new JSONArray();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>(); // served under /files/
	private boolean offline; // the app's requests fail as if the network were down

	private Backend(int port) throws Exception {
		File dir = new File(System.getProperty("backend.data", "stubs/server/backend/data"));
		insurers = (JSONArray) load(dir, "insurers.json");
		reasons = (JSONArray) load(dir, "reasons.json");
		policies = (JSONArray) load(dir, "policies.json");
		centres = (JSONArray) load(dir, "asscenter.json");
		dictionary = (JSONObject) load(dir, "dictionary.json");
		weather = (JSONObject) load(dir, "weather.json");
		version = (JSONObject) load(dir, "version.json");
		JSONObject pics = (JSONObject) load(dir, "pictures.json");
		for (Iterator<String> it = pics.keys(); it.hasNext();) {
			String n = it.next();
			files.put(n, Base64.getMimeDecoder().decode(pics.getString(n)));
		}
		String apk = version.getString("apk");
		files.put(apk, Files.readAllBytes(new File(dir, apk).toPath()));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		this.port = server.getAddress().getPort();
	}

	/** Starts the server on 127.0.0.1 (port 0 = any free port). */
	public static Backend start(int port) {
		try {
			return new Backend(port);
		} catch (Exception e) {
			throw new IllegalStateException("backend did not start: " + e, e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port + API;
	}

	public void stop() {
		server.stop(0);
	}

	/** While offline, every request of the app fails (HTTP 503), as when the phone has no network. */
	public synchronized void offline(boolean on) {
		offline = on;
	}

	/** The code that the SMS to this phone would carry (no SMS is sent here). */
	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	public static void main(String[] args) {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		String op = "http://127.0.0.1:" + b.port + OPERATOR;
		System.out.println("backend: " + b.baseUrl());
		System.out.println("operator: GET  " + op + "cases");
		System.out.println("operator: POST " + op + "photoverdict {accidentno, result:\"1\"} | {accidentno, result:\"0\", list:[{phototype, des}]}");
		System.out.println("operator: POST " + op + "paper {accidentno, dutylist:[{carno, dutytype}], image?}");
		System.out.println("operator: POST " + op + "claimresult {accidentno, result}");
		System.out.println("operator: POST " + op + "losspaper {accidentno, feeinstruction}");
	}

	// ---- transport ----

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String path = ex.getRequestURI().getPath();
		if (offline && path.startsWith(API)) {
			send(ex, 503, "text/plain", "offline".getBytes("UTF-8"));
			return;
		}
		if (path.startsWith("/files/")) {
			byte[] b = files.get(path.substring(7));
			if (b == null) {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			} else {
				send(ex, 200, type(path), b);
			}
			return;
		}
		JSONObject r;
		int status = 200;
		try {
			JSONObject p = params(ex, body);
			if (path.startsWith(API)) {
				r = api(path.substring(API.length()), p);
			} else if (path.startsWith(OPERATOR)) {
				r = operator(path.substring(OPERATOR.length()).trim(), p);
			} else {
				r = null;
			}
			if (r == null) {
				status = 404;
				r = fail("没有这个接口: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new JSONObject();
			try {
				r = fail("请求数据有误: " + e.getMessage());
			} catch (Exception ignored) {
			}
		}
		send(ex, status, "application/json;charset=utf-8", r.toString().getBytes("UTF-8"));
	}

	static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	static String type(String name) {
		if (name.endsWith(".apk")) return "application/octet-stream";
		if (name.endsWith(".png")) return "image/png";
		return "image/jpeg";
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	/** POST: URL-encoded JSON (or plain JSON); GET: query values raw or %-encoded UTF-8. */
	static JSONObject params(HttpExchange ex, byte[] body) throws Exception {
		JSONObject p = new JSONObject();
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			String s = new String(body, "UTF-8").trim();
			if (s.length() > 0 && !s.startsWith("{")) s = URLDecoder.decode(s, "UTF-8").trim();
			return s.length() == 0 ? p : new JSONObject(s);
		}
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
			}
		}
		return p;
	}

	/** Lenient: %XX escapes and raw bytes (read as Latin-1 by the server) are both taken as UTF-8. */
	static String decode(String s) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			int c = s.codePointAt(i);
			if (c == '%' && i + 2 < s.length()) {
				try {
					b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			if (c < 256) {
				b.write(c);
			} else {
				b.write(new String(Character.toChars(c)).getBytes("UTF-8"));
				i += Character.charCount(c) - 1;
			}
		}
		return new String(b.toByteArray(), "UTF-8");
	}

	static Object load(File dir, String name) throws Exception {
		return new JSONTokener(new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8")).nextValue();
	}

	static JSONObject ok(String des) throws Exception {
		return new JSONObject().put("rescode", "200").put("resdes", des);
	}

	static JSONObject fail(String des) throws Exception {
		return new JSONObject().put("rescode", "201").put("resdes", des);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	String fileUrl(String name) {
		return "http://127.0.0.1:" + port + "/files/" + name;
	}

	/** A picture name of the data files becomes a URL of this server; full URLs stay. */
	String url(String v) {
		return v.length() == 0 || v.startsWith("http") ? v : fileUrl(v);
	}

	/** Keeps a Base64 JPEG under the name and returns its URL ("" if there is no image). */
	String store(String name, String b64) {
		if (b64 == null || b64.trim().length() == 0) return "";
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(b64);
		} catch (IllegalArgumentException e) {
			return "";
		}
		if (b.length == 0) return "";
		name = name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(name, b);
		return fileUrl(name);
	}

	String code6() {
		return String.format("%06d", random.nextInt(1000000));
	}

	JSONObject policy(String carno, String engineno) throws Exception {
		for (int i = 0; i < policies.length(); i++) {
			JSONObject o = policies.getJSONObject(i);
			if (o.optString("carno").equalsIgnoreCase(carno.trim()) && o.optString("engineno").equalsIgnoreCase(engineno.trim())) return o;
		}
		return null;
	}

	JSONObject insurer(String code) throws Exception {
		for (int i = 0; i < insurers.length(); i++) {
			if (insurers.getJSONObject(i).optString("inscomcode").equals(code)) return insurers.getJSONObject(i);
		}
		return null;
	}

	/** The reporting user's own party (localflag "1"), else the first one, else an empty object. */
	static JSONObject own(JSONObject c) throws Exception {
		JSONArray l = c.getJSONArray("parties");
		for (int i = 0; i < l.length(); i++) {
			if ("1".equals(l.getJSONObject(i).optString("localflag"))) return l.getJSONObject(i);
		}
		return l.length() > 0 ? l.getJSONObject(0) : new JSONObject();
	}

	static JSONObject party(JSONObject c, String carno) throws Exception {
		JSONArray l = c.getJSONArray("parties");
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).optString("casecarno").equals(carno)) return l.getJSONObject(i);
		}
		return null;
	}

	/** Keeps the signature images of a duty or sign list on the case. */
	void signatures(JSONObject c, JSONArray l) throws Exception {
		for (int i = 0; i < l.length(); i++) {
			String u = store(c.getString("accidentno") + "_sign_" + (++seq) + ".jpg", l.getJSONObject(i).optString("content"));
			if (u.length() > 0) c.getJSONArray("signs").put(u);
		}
	}

	// ---- the app's endpoints ----

	JSONObject api(String name, JSONObject p) throws Exception {
		String uid = p.optString("userid");
		JSONObject user = usersById.get(uid);
		JSONObject c = cases.get(p.optString("accidentno"));
		if (name.equals("image") && p.optString("contentdata").length() == 0) return fail("图片数据为空");
		if (CASE_EPS.contains(name) && c == null) return fail("案件不存在");
		JSONObject r;
		switch (name) {
		case "verification": {
			String phone = p.optString("phone").trim();
			if (phone.length() == 0) return fail("请输入手机号");
			String code = code6();
			codes.put(phone, code);
			System.out.println("[backend] 验证码 " + phone + ": " + code);
			return ok("验证码已发送").put("verification", code);
		}
		case "regist": {
			String phone = p.optString("phone").trim();
			if (phone.length() == 0 || p.optString("password").length() == 0) return fail("手机号和密码不能为空");
			if (users.containsKey(phone)) return fail("该手机号已注册");
			if (!p.optString("verification").trim().equals(codes.get(phone))) return fail("验证码错误");
			codes.remove(phone);
			user = new JSONObject().put("userid", String.valueOf(10001 + users.size())).put("phone", phone)
					.put("password", p.optString("password")).put("deviceid", p.optString("deviceid"))
					.put("name", "").put("tel", phone).put("sex", "2").put("headurl", "").put("licenseurl", "");
			users.put(phone, user);
			usersById.put(user.getString("userid"), user);
			return ok("注册成功").put("userid", user.getString("userid"));
		}
		case "login":
			user = users.get(p.optString("phone").trim());
			if (user == null || !user.getString("password").equalsIgnoreCase(p.optString("password"))) return fail("账号或密码错误");
			user.put("deviceid", p.optString("deviceid"));
			return ok("登录成功").put("userid", user.getString("userid"));
		case "newpwd": {
			String phone = p.optString("phoneno").trim();
			user = users.get(phone);
			if (user == null) return fail("该手机号未注册");
			if (!p.optString("valicode").trim().equals(codes.get(phone))) return fail("验证码错误");
			if (p.optString("pwd").length() == 0) return fail("密码不能为空");
			codes.remove(phone);
			user.put("password", p.optString("pwd"));
			return ok("密码修改成功");
		}
		case "logout":
			if (user != null) user.remove("deviceid");
			return ok("已退出登录");
		case "personalinfor": {
			if (user == null) return fail("用户不存在");
			if (p.has("name")) user.put("name", p.optString("name"));
			if (p.has("sex")) user.put("sex", p.optString("sex"));
			if (p.optString("phone").length() > 0) user.put("tel", p.optString("phone"));
			String head = store("head_" + uid + "_" + (++seq) + ".jpg", p.optString("head"));
			if (head.length() > 0) user.put("headurl", head);
			JSONObject dl = p.optJSONObject("driverlicense");
			String lic = dl == null ? "" : store("driver_" + uid + "_" + (++seq) + ".jpg", dl.optString("data"));
			if (lic.length() > 0) user.put("licenseurl", lic);
			return ok("个人信息保存成功");
		}
		case "getpersonalinfor":
			if (user == null) return fail("用户不存在");
			return ok("获取个人信息成功").put("name", user.optString("name")).put("phone", user.optString("tel"))
					.put("sex", user.optString("sex")).put("headurl", user.optString("headurl"))
					.put("driverlicense", new JSONObject().put("url", user.optString("licenseurl")));
		case "feedback":
			feedbacks.put(new JSONObject().put("userid", uid).put("feedback", p.optString("feedback")).put("time", now()));
			return ok("感谢您的反馈");
		case "checksoft": {
			int cur;
			try {
				cur = Integer.parseInt(p.optString("curver").trim());
			} catch (NumberFormatException e) {
				cur = 0;
			}
			boolean update = cur < version.getInt("versionCode");
			r = ok(update ? "发现新版本" : "已是最新版本").put("updateflag", update ? "true" : "false");
			if (update) {
				r.put("softurl", fileUrl(version.getString("apk"))).put("mustupdate", version.optString("mustupdate"))
						.put("descripe", version.optString("descripe"));
			}
			return r;
		}

		// 基础数据
		case "weather": {
			JSONObject w = weather.optJSONObject(p.optString("location").trim());
			if (w == null) return fail("没有该城市的天气信息");
			r = ok("获取天气成功");
			for (Iterator<String> it = w.keys(); it.hasNext();) {
				String k = it.next();
				r.put(k, w.get(k));
			}
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			return r.put("date", new SimpleDateFormat("MM月dd日EEEE", Locale.CHINA).format(new Date()))
					.put("dayornight", hour >= 6 && hour < 18 ? "1" : "0")
					.put("daypicurl", url(w.optString("daypicurl"))).put("nightpicurl", url(w.optString("nightpicurl")));
		}
		case "getdictionary": {
			JSONArray l = dictionary.optJSONArray(p.optString("type").trim());
			if (l == null) return fail("没有该类字典");
			return ok("获取字典成功").put("list", l);
		}
		case "insurerlist":
			return ok("获取保险公司成功").put("list", insurers);
		case "getreason":
			return ok("获取原因成功").put("list", reasons);
		case "asscenter": {
			JSONArray l = new JSONArray(centres.toString());
			for (int i = 0; i < l.length(); i++) {
				l.getJSONObject(i).put("imageurl", url(l.getJSONObject(i).optString("imageurl")));
			}
			return ok("获取快处中心成功").put("assCenter", l);
		}

		// 车辆与保单
		case "getcarinsureinfo": {
			JSONObject pol = policy(p.optString("carno"), p.optString("engineno"));
			if (pol == null) return fail("未查到该车辆的保单信息，请核对车牌号和发动机号");
			r = ok("查询保单成功");
			for (String k : POLICY) r.put(k, pol.optString(k));
			return r;
		}
		case "carinfo": {
			if (user == null) return fail("用户不存在");
			String carno = p.optString("carno").trim();
			if (carno.length() == 0) return fail("车牌号不能为空");
			JSONObject pol = policy(carno, p.optString("engineno"));
			JSONObject car = new JSONObject().put("carno", carno).put("engineno", p.optString("engineno").trim())
					.put("ownername", p.optString("owner"));
			for (String k : POLICY) car.put(k, pol == null ? "" : pol.optString(k));
			JSONObject dl = p.optJSONObject("drivinglicense");
			car.put("licenseurl", dl == null ? "" : store("car_" + (++seq) + ".jpg", dl.optString("data")));
			List<JSONObject> l = cars.get(uid);
			if (l == null) cars.put(uid, l = new ArrayList<JSONObject>());
			for (int i = l.size() - 1; i >= 0; i--) {
				if (l.get(i).getString("carno").equals(carno)) l.remove(i);
			}
			l.add(car);
			return ok("车辆绑定成功");
		}
		case "getusercarlist": {
			List<JSONObject> l = cars.get(uid);
			return ok("获取车辆成功").put("list", new JSONArray(l == null ? new ArrayList<JSONObject>() : l));
		}
		case "deletecar": {
			List<JSONObject> l = cars.get(uid);
			for (int i = 0; l != null && i < l.size(); i++) {
				if (l.get(i).getString("carno").equals(p.optString("carno").trim())) {
					l.remove(i);
					return ok("车辆已删除");
				}
			}
			return fail("没有该车辆");
		}

		// 案件与照片
		case "accidentinfor": {
			String no = "SG" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", cases.size() + 1);
			c = new JSONObject().put("accidentno", no).put("casenumber", "KC" + no.substring(2)).put("userid", uid)
					.put("phone", user == null ? "" : user.getString("phone"))
					.put("accidenttype", p.optString("accidenttype", "1")).put("accidentdate", p.optString("accidentdate"))
					.put("lon", p.optString("lon")).put("lat", p.optString("lat")).put("state", "0").put("review", "none")
					.put("photos", new JSONObject()).put("parties", new JSONArray()).put("signs", new JSONArray())
					.put("events", new JSONArray());
			cases.put(no, c);
			return ok("案件创建成功").put("accidentno", no);
		}
		case "image": {
			String img = p.optString("imagename");
			String u = store(c.getString("accidentno") + "_" + img, p.optString("contentdata"));
			if (u.length() == 0) return fail("图片数据为空");
			c.getJSONObject("photos").put(img, new JSONObject().put("imagename", img).put("imagetype", p.optString("imagetype"))
					.put("imagelat", p.optString("imagelat")).put("imagelon", p.optString("imagelon"))
					.put("imagedate", p.optString("imagedate")).put("flowtype", p.optString("flowtype"))
					.put("size", p.optString("size")).put("url", u));
			return ok("图片上传成功");
		}
		case "taskstate": {
			String t = p.optString("type") + "," + p.optString("accidenttype");
			c.getJSONArray("events").put(new JSONObject().put("taskstate", t).put("time", now()));
			switch (t) {
			case "2,7":
				c.put("review", "pending").remove("rejects");
				return ok("照片已提交审核");
			case "0,1":
				if (!"1".equals(c.optString("state"))) return fail("案件不在待定责状态");
				c.put("state", "rejected");
				return ok("您不认可定责结果，请联系交警").put("phoneno", centres.getJSONObject(0).optString("assCenterPhone"));
			case "1,0":
				if ("5".equals(c.optString("state"))) return fail("案件已完成，不能撤销");
				c.put("state", "cancelled");
				return ok("案件已撤销");
			case "1,5":
			case "1,6":
			case "1,3":
			case "1,4":
				return ok("提交成功");
			default:
				return fail("未知的案件状态变更: " + t);
			}
		}
		case "getphotoresult":
			if ("passed".equals(c.optString("review"))) return ok("照片审核通过").put("result", "1");
			if ("failed".equals(c.optString("review"))) {
				return ok("照片审核未通过").put("result", "0").put("list", c.getJSONArray("rejects"));
			}
			return fail("照片审核中");
		case "accidentcarinfo": {
			JSONArray l = p.optJSONArray("casecarlist");
			if (l == null || l.length() == 0) return fail("当事人信息不能为空");
			c.put("parties", l).put("accidentdes", p.optString("accidentdes")).put("accidentother", p.optString("accidentother"));
			if ("0".equals(c.optString("accidenttype")) && "0".equals(c.optString("state"))) c.put("state", "2");
			return ok("当事人信息提交成功");
		}

		// 定责
		case "dutyinfo": {
			JSONArray l = p.optJSONArray("dutylist");
			if (l == null || l.length() == 0) return fail("责任信息不能为空");
			for (int i = 0; i < l.length(); i++) {
				JSONObject d = l.getJSONObject(i);
				JSONObject party = party(c, d.optString("carno"));
				if (party != null) party.put("dutytype", d.optString("dutytpe", d.optString("dutytype")));
			}
			signatures(c, l);
			c.put("state", "2");
			return ok("责任信息提交成功");
		}
		case "policecaseinfo":
			c.put("reportcall", p.optString("reportcall")).put("casedate", p.optString("casedate")).put("state", "1");
			return ok("已提交交警远程定责，请等待");
		case "processpapertimer":
		case "processpaper": {
			JSONObject paper = c.optJSONObject("paper");
			if (paper == null) return fail("交警尚未定责");
			return ok("交警已出具责任认定书").put("paperno", paper.getString("paperno")).put("dutylist", paper.getJSONArray("dutylist"));
		}
		case "signprocesspaper": {
			JSONObject paper = c.optJSONObject("paper");
			if (paper == null) return fail("交警尚未定责");
			JSONArray l = p.optJSONArray("signlist");
			if (l == null) return fail("签字信息不能为空");
			boolean codeOk = false;
			for (int i = 0; i < l.length(); i++) {
				if (paper.getString("code").equals(l.getJSONObject(i).optString("valicode").trim())) codeOk = true;
			}
			if (!codeOk) return fail("对方验证码错误");
			signatures(c, l);
			paper.put("signed", now());
			c.put("state", "2");
			return ok("签字确认成功");
		}

		// 保险
		case "claimcaseinfo": {
			JSONObject ins = insurer(p.optString("companycode"));
			if (ins == null) return fail("请选择保险公司");
			c.put("inscomcode", ins.optString("inscomcode")).put("inscomname", ins.optString("inscomname"))
					.put("instel", ins.optString("insphone")).put("reportcall", p.optString("reportcall")).put("state", "3");
			return ok("保险报案成功");
		}
		case "claimresult":
			if (c.optString("claimresult").length() == 0) return fail("保险公司尚未给出理赔结果");
			return ok("理赔已完成").put("result", c.getString("claimresult"));
		case "losspaper":
			if (c.optString("feeinstruction").length() == 0) return fail("估损单尚未生成");
			return ok("获取估损单成功").put("feeinstruction", c.getString("feeinstruction"));
		case "bankinfo": {
			JSONObject acc = new JSONObject();
			for (String k : new String[] { "carno", "idcardno", "insuredname", "insuredaccount", "bankcardno", "insurebank" }) {
				acc.put(k, p.optString(k));
			}
			JSONArray imgs = p.optJSONArray("list");
			JSONArray urls = new JSONArray();
			for (int i = 0; imgs != null && i < imgs.length(); i++) {
				String u = store(c.getString("accidentno") + "_id_" + (++seq) + ".jpg", imgs.getJSONObject(i).optString("content"));
				urls.put(new JSONObject().put("imgtype", imgs.getJSONObject(i).optString("imgtype")).put("url", u));
			}
			c.put("bank" + p.optString("usertype"), acc.put("images", urls));
			return ok("银行卡信息提交成功");
		}
		case "evaluationInfo":
			c.put("evaluation", new JSONObject().put("personevaluate", p.optString("personevaluate"))
					.put("personescord", p.optString("personescord")).put("reasoncode", p.optString("reasoncode")))
					.put("state", "5");
			return ok("感谢您的评价");

		// 历史案件
		case "historycase": {
			String tel = p.optString("telephone").trim();
			String carno = p.optString("casecarno").trim();
			JSONArray l = new JSONArray();
			for (JSONObject k : cases.values()) {
				String st = k.optString("state");
				if (st.length() != 1 || "12345".indexOf(st) < 0) continue;
				boolean mine = uid.length() > 0 && uid.equals(k.optString("userid"));
				if (!mine && tel.length() > 0) {
					mine = tel.equals(k.optString("phone"));
					for (int i = 0; i < k.getJSONArray("parties").length(); i++) {
						mine |= tel.equals(k.getJSONArray("parties").getJSONObject(i).optString("casephone"));
					}
				}
				JSONObject own = own(k);
				if (!mine || carno.length() > 0 && !carno.equals(own.optString("casecarno"))) continue;
				String code = k.optString("inscomcode", own.optString("companycode"));
				JSONObject ins = insurer(code);
				l.put(new JSONObject().put("accidentno", k.getString("accidentno")).put("casenumber", k.getString("casenumber"))
						.put("casecarno", own.optString("casecarno")).put("state", st).put("casetype", k.optString("accidenttype"))
						.put("accidentdes", k.optString("accidentdes")).put("accidentother", k.optString("accidentother"))
						.put("reportime", k.optString("accidentdate")).put("inscomcode", code)
						.put("inscomname", ins == null ? own.optString("companyname") : ins.optString("inscomname"))
						.put("instel", ins == null ? "" : ins.optString("insphone")));
			}
			return ok(l.length() == 0 ? "没有历史案件" : "获取历史案件成功").put("list", l);
		}
		case "historycasedetail": {
			String n = p.optString("casenumber").trim();
			for (JSONObject k : cases.values()) {
				if (k.getString("casenumber").equals(n) || k.getString("accidentno").equals(n)) c = k;
			}
			if (c == null) return fail("案件不存在");
			JSONArray parties = c.getJSONArray("parties");
			JSONArray carl = new JSONArray();
			for (int i = 0; i < parties.length(); i++) {
				JSONObject o = parties.getJSONObject(i);
				carl.put(new JSONObject().put("casecarno", o.optString("casecarno")).put("carownname", o.optString("caseperson"))
						.put("carownphone", o.optString("casephone")));
			}
			JSONArray imgs = new JSONArray(), insImgs = new JSONArray();
			JSONObject photos = c.getJSONObject("photos");
			for (Iterator<String> it = photos.keys(); it.hasNext();) {
				JSONObject o = photos.getJSONObject(it.next());
				String where = o.optString("imagelon").length() == 0 ? "" : o.optString("imagelon") + "," + o.optString("imagelat");
				JSONObject e = new JSONObject().put("imagetype", o.optString("imagetype")).put("imagedate", o.optString("imagedate"))
						.put("imageaddress", where).put("imageurl", o.getString("url"));
				("2".equals(o.optString("flowtype")) || "3".equals(o.optString("flowtype")) ? insImgs : imgs).put(e);
			}
			// 快处单图片: 交警给的, 否则签名图片; 都没有时为空 (app 提示没有快处信息)
			JSONObject paper = c.optJSONObject("paper");
			String book = paper == null ? "" : paper.optString("imageurl");
			if (book.length() == 0 && c.getJSONArray("signs").length() > 0) book = c.getJSONArray("signs").getString(0);
			String addr = c.optString("lon").length() == 0 ? "" : "经度" + c.optString("lon") + " 纬度" + c.optString("lat");
			return ok("获取案件详情成功").put("acctype", parties.length() > 2 ? "2" : c.optString("accidenttype"))
					.put("caseaddress", addr).put("casecarlist", carl).put("accidentimagelist", imgs)
					.put("cpsmoney", c.optString("claimresult")).put("insuranceimagelist", insImgs).put("resbookimgurl", book);
		}
		default:
			return null;
		}
	}

	// ---- operator endpoints (police centre, insurer) ----

	JSONObject operator(String name, JSONObject p) throws Exception {
		if (name.equals("cases")) return ok("案件列表").put("list", new JSONArray(new ArrayList<JSONObject>(cases.values())));
		JSONObject c = cases.get(p.optString("accidentno"));
		if (c == null) return fail("案件不存在");
		switch (name) {
		case "photoverdict":
			if ("1".equals(p.optString("result"))) {
				c.put("review", "passed").remove("rejects");
				return ok("照片审核通过");
			}
			if ("0".equals(p.optString("result"))) {
				JSONArray l = p.optJSONArray("list");
				if (l == null || l.length() == 0) return fail("请列出不合格的照片");
				JSONArray rejects = new JSONArray();
				for (int i = 0; i < l.length(); i++) {
					String t = l.getJSONObject(i).optString("phototype");
					if (!t.matches("[1-9]|1[0-6]")) return fail("照片类型应为1到16: " + t);
					rejects.put(new JSONObject().put("phototype", t).put("des", l.getJSONObject(i).optString("des")));
				}
				c.put("review", "failed").put("rejects", rejects);
				return ok("照片审核未通过");
			}
			return fail("result 应为 \"1\" 或 \"0\"");
		case "paper": {
			if (!"1".equals(c.optString("state"))) return fail("案件不在待定责状态 (state " + c.optString("state") + ")");
			JSONArray parties = c.getJSONArray("parties");
			JSONArray duties = p.optJSONArray("dutylist");
			if (parties.length() != 2 || duties == null) return fail("需要两方当事人和 dutylist");
			JSONArray out = new JSONArray();
			String phone = "";
			for (int i = 0; i < 2; i++) {
				JSONObject o = parties.getJSONObject(i);
				String duty = null;
				for (int j = 0; j < duties.length(); j++) {
					if (duties.getJSONObject(j).optString("carno").equals(o.optString("casecarno"))) {
						duty = duties.getJSONObject(j).optString("dutytype");
					}
				}
				if (duty == null || !duty.matches("[012]")) return fail("车辆 " + o.optString("casecarno") + " 缺少责任 (dutytype 0/1/2)");
				o.put("dutytype", duty);
				out.put(new JSONObject().put("carname", o.optString("caseperson")).put("carno", o.optString("casecarno"))
						.put("carphone", o.optString("casephone")).put("dutytype", duty).put("insurecode", o.optString("companycode"))
						.put("insurename", o.optString("companyname")).put("localflag", o.optString("localflag")));
				if ("0".equals(o.optString("localflag"))) phone = o.optString("casephone");
			}
			String paperno = "ZR" + c.getString("accidentno").substring(2) + (++seq);
			String code = code6();
			String img = store(paperno + ".jpg", p.optString("image"));
			c.put("paper", new JSONObject().put("paperno", paperno).put("dutylist", out).put("code", code).put("phone", phone)
					.put("imageurl", img));
			System.out.println("[backend] 责任认定书 " + paperno + "，对方 " + phone + " 的验证码: " + code);
			return ok("责任认定书已出具").put("paperno", paperno).put("code", code).put("phone", phone).put("dutylist", out);
		}
		case "claimresult":
			if (!"3".equals(c.optString("state"))) return fail("案件不在待理赔状态 (state " + c.optString("state") + ")");
			if (p.optString("result").length() == 0) return fail("理赔结果不能为空");
			c.put("claimresult", p.optString("result")).put("state", "4");
			return ok("理赔结果已记录");
		case "losspaper":
			if (p.optString("feeinstruction").length() == 0) return fail("估损单内容不能为空");
			c.put("feeinstruction", p.optString("feeinstruction"));
			return ok("估损单已记录");
		default:
			return null;
		}
	}
}
