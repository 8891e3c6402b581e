package com.lanleza.driving;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;

import backend.Backend;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's own screens the way a person does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The replacement backend; the app's server address points at it. */
	static final Backend backend = Backend.start(0);
	static {
		System.setProperty("driving.server", backend.baseUrl());
	}

	/** What the device gives the app: its id, and the permissions the manifest asks for. */
	@Before
	public void device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Calls the backend directly: an endpoint of the app's, or an operator's ("/operator/x"). */
	static JSONObject call(String endpoint, JSONObject body) throws Exception {
		String url = endpoint.startsWith("/") ? backend.baseUrl().replaceAll("/industryguild.*", endpoint)
				: backend.baseUrl() + endpoint;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			return new JSONObject(sc.useDelimiter("\\A").next());
		}
	}

	/** A registered user, logged in on this device. */
	static String signIn(String phone, String password) throws Exception {
		call("verification", new JSONObject().put("phone", phone));
		String userid = call("regist", new JSONObject().put("phone", phone).put("verification", backend.smsCode(phone))
				.put("password", CipherUtil.encodeByMD5(password))).getString("userid");
		ConfigManager.put(RuntimeEnvironment.getApplication(), "userid", userid);
		ConfigManager.put(RuntimeEnvironment.getApplication(), "owner_phone", phone);
		return userid;
	}

	/** Starts the activity an Intent names, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the activity asked Android to open next. */
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
		return launch(intent);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the HTTP answers reach the main thread. */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks, then waits for the toast that answers it. */
	static String clickForToast(Activity a, int id) throws Exception {
		final int shown = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return toast();
	}
}
