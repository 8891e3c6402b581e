package com.lanleza.driving;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.lanleza.driving.activity.LoginActivity;
import com.lanleza.driving.activity.MainActivity;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import backend.Backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's own screens the way a person does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.CameraWithPicture.class)
public abstract class AppTest {
	/**
	 * The device camera: a shot hands the app a small JPEG (Robolectric's own hands it no bytes). As a device's, it
	 * takes a picture or focuses only while previewing, a shot stops the preview, and a released camera takes no
	 * calls. A test may have another app hold it, have it refuse a picture size, or have shots hand no picture.
	 */
	@Implements(Camera.class)
	public static class CameraWithPicture extends ShadowCamera {
		static boolean busy;
		static String refusedSize;
		static int blankShots;

		@RealObject
		Camera camera;

		@Implementation
		protected static Camera open() {
			if (busy) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open();
		}

		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			if (isReleased() || refusedSize.equals(parameters.get("picture-size"))) throw new RuntimeException("setParameters failed");
			super.setParameters(parameters);
		}

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			if (isReleased() || !isPreviewing()) throw new RuntimeException("autoFocus failed");
			super.autoFocus(callback);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (isReleased() || !isPreviewing()) throw new RuntimeException("takePicture failed");
			stopPreview();
			if (shutter != null) shutter.onShutter();
			if (jpeg != null) jpeg.onPictureTaken(blankShots-- > 0 ? new byte[0] : JPEG.clone(), camera);
		}
	}

	static final byte[] JPEG;
	static {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
			JPEG = out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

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
		CameraWithPicture.busy = false;
		CameraWithPicture.refusedSize = "";
		CameraWithPicture.blankShots = 0;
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

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the screen the activity opens next (after an HTTP answer or a timer). */
	static <T extends Activity> T after(final Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	static Activity login() throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	static Activity main() throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Presses a button of the dialog on screen. */
	static void answer(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every case the server holds, with all it holds of them. */
	static JSONArray cases() throws Exception {
		return call("/operator/cases", new JSONObject()).getJSONArray("list");
	}

	/** The case as the server holds it, or null. */
	static JSONObject theCase(String accidentno) throws Exception {
		JSONArray l = cases();
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getString("accidentno").equals(accidentno)) return l.getJSONObject(i);
		}
		return null;
	}

	/** How many photos the server holds of the case. */
	static int photos(String accidentno) throws Exception {
		JSONObject c = theCase(accidentno);
		return c == null ? -1 : c.getJSONObject("photos").length();
	}

	/** The preview surface is there: the camera screen opens the camera. */
	static Activity surface(Activity camera) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.vv_content)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		return camera;
	}

	/** The shutter, and the app's pause after a shot. */
	static void snap(Activity camera) {
		click(camera, R.id.iv_photo);
		idle(2);
	}

	/** A driver signs on the sign pad the button opens; the signature goes back to the screen. */
	static void sign(Activity form, int button) throws Exception {
		click(form, button);
		Activity pad = next(form);
		draw(pad);
		click(pad, R.id.tv_sign_ok);
		assertTrue(pad.isFinishing());
		shadowOf(form).receiveResult(pad.getIntent(), shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
	}

	/** A stroke of the finger on the sign pad. */
	static void draw(Activity pad) {
		click(pad, R.id.fl_sign);
		View view = pad.findViewById(R.id.signview);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 40, 0));
	}
}
