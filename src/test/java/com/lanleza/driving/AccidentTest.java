/*
 * Robolectric tests that drive the claim screens end to end through helpers inherited from AppTest
 * (signIn, call, theCase, photos, waitFor, backend), then read the stored case back and check its
 * state. The helpers here tap views and idle the main looper after each tap, and a single
 * UploadPicService instance with a running startId is kept across the shots of a test.
 */
package com.lanleza.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.lanleza.driving.activity.Case_CarnoListActivity;
import com.lanleza.driving.activity.Case_Insurance_ChooseActivity;
import com.lanleza.driving.activity.Case_Self_PersonInfoActivity;
import com.lanleza.driving.activity.Case_Self_SinglePersonInfoActivity;
import com.lanleza.driving.activity.Case_SituationActivity;
import com.lanleza.driving.activity.Case_Uploading_Activity;
import com.lanleza.driving.activity.UnqualifiedImageListActivity;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving.db.PhotoInfo;
import com.lanleza.driving.service.UploadPicService;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** J13 two cars agreeing on liability, J15 a single car, the retry of a failed photo upload, and a camera that fails. */
public class AccidentTest extends AppTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created from the first shot's intent and reused afterwards, so every later shot reaches the
	 * same service instance.
	 */
	UploadPicService uploads;
	/**
	 * Grows by one per shot, giving each onStartCommand call a fresh start id.
	 */
	int startId;

	/** Where the phone is. */
	@Before
	public void location() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.397);
		here.setLatitude(39.909);
		// Only the GPS provider gets a fix, so ExampleApplication's lookup returns it without
		// falling back to the network provider.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void twoCarsAgreeOnLiability() throws Exception {
		bindCar(signIn("13800000051", "secret51"), "京A12345", "E1234567", "张三");
		Activity type = trafficeType();
		click(type, R.id.btn_traffictype_double);
		Activity situation = after(type);
		final ListView situations = situation.findViewById(R.id.grid_situation);
		// The situation rows load after the screen opens, so the test waits for the first row
		// before clicking it.
		waitFor(() -> situations.getChildCount() > 0);
		situations.performItemClick(situations.getChildAt(0), 0, 0);
		click(situation, R.id.btn_situation_next);
		Activity camera = surface(next(situation));
		// The number of the current case, read from the accidentno preference through
		// ConfigManager; later checks look the case up by it.
		final String no = ConfigManager.getString(app, "accidentno", "");
		// Nine shots are taken for the two-car case, against five for a single car in the other
		// tests.
		for (int i = 0; i < 9; i++) {
			shoot(camera);
		}
		// each shot is sent through the upload service
		waitFor(() -> photos(no) == 9);
		assertEquals(9, photos(no));
		// The positive answer leads to the uploading screen rather than to more shots.
		answer("是否拍摄其他事故车辆", DialogInterface.BUTTON_POSITIVE);
		Activity uploading = after(camera);
		assertEquals(Case_Uploading_Activity.class, uploading.getClass());

		// the police centre rejects the collision photo: it is retaken, and the case waits again
		call("/operator/photoverdict", new JSONObject().put("accidentno", no).put("result", "0")
				.put("list", new JSONArray().put(new JSONObject().put("phototype", "3").put("des", "碰撞部位不清晰"))));
		// Lets the app pick up the rejection before its dialog is awaited; result "0" lists photo
		// type "3" as failed.
		idle(5);
		answer("照片审核未通过，请重新拍摄未通过审核照片", DialogInterface.BUTTON_POSITIVE);
		// The rejection list is built from the intent that the uploading screen started, so the
		// test can pause, stop and later restart it by hand.
		ActivityController<UnqualifiedImageListActivity> rejected = Robolectric
				.buildActivity(UnqualifiedImageListActivity.class, shadowOf(uploading).getNextStartedActivity()).setup();
		final ListView list = rejected.get().findViewById(R.id.lv_unqualified);
		waitFor(() -> list.getChildCount() > 0);
		click(list.getChildAt(0), R.id.btn_photo);
		rejected.pause().stop();
		Activity retake = next(rejected.get());
		// The retake screen's camera first fails and then hands back a blank shot, so the retake
		// also covers those paths before the real shot.
		failingCamera(retake);
		click(retake, R.id.iv_photo);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Activity detail = next(retake);
		assertEquals("重拍照片上传成功", clickForToast(detail, R.id.btn_photo_upload));
		assertTrue(detail.isFinishing());
		rejected.restart().resume();
		uploading = after(rejected.get());
		assertEquals(Case_Uploading_Activity.class, uploading.getClass());
		// Until the next verdict the case's review stays pending, and the app is back on the
		// uploading screen.
		assertEquals("pending", theCase(no).getString("review"));

		// Result "1" accepts the photos and lets the case go on to the screen for moving the cars.
		call("/operator/photoverdict", new JSONObject().put("accidentno", no).put("result", "1"));
		idle(5);
		answer("照片审核成功，请继续处理案件", DialogInterface.BUTTON_POSITIVE);
		Activity move = next(uploading);
		click(move, R.id.btn_movecar_ok);
		Activity carnos = next(move);
		pick(carnos, "京A12345");
		click(carnos, R.id.btn_carno_confirm);

		// the drivers' screen: both drivers, their insurers from insurerlist; a missing field is refused
		final Activity drivers = next(carnos);
		// The other driver's insurer spinner fills only once the insurer list arrives; a count
		// above 1 is taken as loaded.
		waitFor(() -> ((Spinner) drivers.findViewById(R.id.spi_spi_company2)).getCount() > 1);
		assertEquals("中国人民财产保险", ((Spinner) drivers.findViewById(R.id.spi_spi_company1)).getSelectedItem());
		type(drivers, R.id.edit_spi_name2, "李四");
		type(drivers, R.id.edit_spi_carno2, "B67890");
		((Spinner) drivers.findViewById(R.id.spi_spi_company2)).setSelection(2);
		assertEquals("对方驾驶员信息填写不完整", clickForToast(drivers, R.id.btn_spi_next));
		type(drivers, R.id.edit_spi_phone2, "13900000052");
		click(drivers, R.id.btn_spi_next);

		Activity liability = after(drivers);
		click(liability, R.id.radio_ok1);
		// Choosing full liability for the own car marks the other car as having none without a
		// second click.
		assertTrue(((RadioButton) liability.findViewById(R.id.radio_no2)).isChecked());
		click(liability, R.id.btn_selfdz_confirm);
		Activity signs = next(liability);
		sign(signs, R.id.btn_sfs_sign1);
		sign(signs, R.id.btn_sfs_sign2);
		click(signs, R.id.btn_sfs_next);
		assertEquals(Case_Insurance_ChooseActivity.class, after(signs).getClass());

		// Expected case: state "2", situation code "1" from the first row, ten photos (the nine
		// shots plus the retake) and two signatures.
		JSONObject c = theCase(no);
		assertEquals("2", c.getString("state"));
		assertEquals("1", c.getString("accidentdes"));
		assertEquals(10, c.getJSONObject("photos").length());
		assertEquals(2, c.getJSONArray("signs").length());
		JSONArray parties = c.getJSONArray("parties");
		// party joins name, plate, phone, insurer code, local flag and duty type; the own car has
		// flag 1 and duty 0, full liability, and the other car flag 0 and duty 1, none, per
		// PersonInfo's codes.
		assertEquals("张三 京A12345 13800000051 PICC 1 0", party(parties.getJSONObject(0)));
		// The typed B67890 is stored as 京B67890, so the prefix is supplied apart from the typed
		// text.
		assertEquals("李四 京B67890 13900000052 PAIC 0 1", party(parties.getJSONObject(1)));
	}

	@Test
	public void aSingleCar() throws Exception {
		bindCar(signIn("13800000053", "secret53"), "京B67890", "E7654321", "王六");
		Activity type = trafficeType();
		click(type, R.id.btn_traffictype_single);
		Activity camera = surface(after(type));
		String no = ConfigManager.getString(app, "accidentno", "");
		for (int i = 0; i < 5; i++) {
			shoot(camera);
		}
		// After the fifth shot the camera moves on by itself to the car list.
		Activity carnos = next(camera);
		assertEquals(Case_CarnoListActivity.class, carnos.getClass());
		pick(carnos, "京B67890");
		click(carnos, R.id.btn_carno_confirm);
		final Activity driver = next(carnos);
		waitFor(() -> ((Spinner) driver.findViewById(R.id.spi_singlespi_company1)).getCount() > 1);
		click(driver, R.id.btn_singlespi_next);
		assertEquals(Case_Insurance_ChooseActivity.class, after(driver).getClass());

		waitFor(() -> photos(no) == 5);
		JSONObject c = theCase(no);
		// accidenttype "0" marks a single-car case, the same code CaseInfo's casetype uses.
		assertEquals("0", c.getString("accidenttype"));
		assertEquals(5, c.getJSONObject("photos").length());
		// the size the app reports is that of the photo it sends
		JSONObject photo = c.getJSONObject("photos").getJSONObject(c.getJSONObject("photos").keys().next());
		// Downloads the stored photo and compares its byte count with the size field the app sent.
		assertEquals(String.valueOf(new URL(photo.getString("url")).openStream().readAllBytes().length), photo.getString("size"));
		// Flag 1 with an empty duty type: a single car gets no liability code.
		assertEquals("王六 京B67890 13800000053 PAIC 1 ", party(c.getJSONArray("parties").getJSONObject(0)));
		assertEquals("2", c.getString("state"));
	}

	@Test
	public void aFailedUploadIsSentWhenTheAlarmFires() throws Exception {
		// the phone still holds the car of the user before; this user has none
		CarInfo before = new CarInfo();
		before.setUserid("99999");
		before.setCarno("京C24680");
		FinalDb.create(app).save(before);
		signIn("13800000054", "secret54");
		Activity type = trafficeType();
		click(type, R.id.btn_traffictype_single);
		Activity camera = surface(after(type));
		String no = ConfigManager.getString(app, "accidentno", "");

		// While the backend is offline the first shot fails to upload and is saved as one
		// PhotoInfo row; the finally brings the backend back even if the wait fails.
		backend.offline(true);
		try {
			shoot(camera);
			waitFor(() -> FinalDb.create(app).findAll(PhotoInfo.class).size() == 1);
		} finally {
			backend.offline(false);
		}
		assertEquals(1, FinalDb.create(app).findAll(PhotoInfo.class).size());
		for (int i = 1; i < 5; i++) {
			shoot(camera);
		}
		// With no car of this user, the car list is skipped and the camera leads straight to the
		// single driver screen, unlike in aSingleCar.
		assertEquals(Case_Self_SinglePersonInfoActivity.class, next(camera).getClass());
		waitFor(() -> photos(no) == 4);

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// Firing the scheduled alarm is what sends the stored photo: afterwards the server has
		// five photos and the table is empty.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		waitFor(() -> photos(no) == 5 && FinalDb.create(app).findAll(PhotoInfo.class).isEmpty());
		assertEquals(5, photos(no));
		assertTrue(FinalDb.create(app).findAll(PhotoInfo.class).isEmpty());
	}

	/** The phone held sideways: the situations do not all fit on the screen. */
	@Test
	@Config(qualifiers = "land")
	public void theSituationIsAskedForAndItsMarkStaysOnItsRowWhenScrolled() throws Exception {
		signIn("13800000056", "secret56");
		Activity situation = launch(new Intent(app, Case_SituationActivity.class));
		final ListView situations = situation.findViewById(R.id.grid_situation);
		waitFor(() -> situations.getChildCount() > 0);
		assertEquals("请选择事故情况", clickForToast(situation, R.id.btn_situation_next));
		assertNull(shadowOf(situation).getNextStartedActivity());
		situations.performItemClick(situations.getChildAt(0), 0, 0);
		// Scrolling to the last row makes the list reuse row views; each visible row must be
		// checked only if its position is 0, so a reused view cannot carry the mark to another
		// row.
		situations.setSelection(situations.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < situations.getChildCount(); i++) {
			RadioButton row = situations.getChildAt(i).findViewById(R.id.rb_situation);
			assertEquals(situations.getFirstVisiblePosition() + i == 0, row.isChecked());
		}
		situations.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) situations.getChildAt(0).findViewById(R.id.rb_situation)).isChecked());
	}

	@Test
	public void theDriversScreenAsksForTheInsurersWhenTheirListDidNotLoad() throws Exception {
		signIn("13800000055", "secret55");
		// Emptying the shared list and going offline makes the screen's own fetch fail, which it
		// reports in a toast.
		Constants.COMPANY_NAME.clear(); // the app, just started, holds no list of insurers yet
		backend.offline(true);
		try {
			final Activity drivers = launch(new Intent(app, Case_Self_PersonInfoActivity.class).putExtra("name", "张三"));
			waitFor(() -> "服务器获取保险公司有误".equals(toast()));
			assertEquals("请选择保险公司名称", clickForToast(drivers, R.id.btn_spi_next));
		} finally {
			backend.offline(false);
		}
	}

	@Test
	public void photosAreTakenWhenTheCameraFailsAndComesBack() throws Exception {
		signIn("13800000057", "secret57");
		Activity type = trafficeType();
		click(type, R.id.btn_traffictype_single);
		Activity camera = after(type);
		// The camera fails in the way failingCamera describes before the first real shot.
		failingCamera(camera);
		shoot(camera);
		// the screen leaves and comes back, but the camera cannot be had again: the preview and the flash do nothing
		surfaceGone(camera);
		// The second return runs with the camera busy, so the preview tap and the flash must do no
		// harm; the remaining four shots go through only after the third return.
		CameraWithPicture.busy = true;
		surface(camera);
		tapPreview(camera);
		click(camera, R.id.iv_flash);
		CameraWithPicture.busy = false;
		surfaceGone(camera);
		surface(camera);
		for (int i = 1; i < 5; i++) {
			shoot(camera);
		}
		assertEquals(Case_Self_SinglePersonInfoActivity.class, next(camera).getClass());
	}

	/**
	 * The camera screen opens while another app holds the camera: a tap on the preview, the flash or the shutter does
	 * nothing. The screen comes back with the camera free, though it refuses 640x480, and the shot hands no picture:
	 * the app asks for it again, and the shutter still works.
	 */
	static void failingCamera(Activity camera) {
		View shutter = camera.findViewById(R.id.iv_photo);
		CameraWithPicture.busy = true;
		surface(camera);
		tapPreview(camera);
		click(camera, R.id.iv_flash);
		snap(camera);
		// A failed shot must leave the shutter usable, or the photo could never be taken.
		assertTrue(shutter.isClickable());
		CameraWithPicture.busy = false;
		CameraWithPicture.refusedSize = "640x480";
		CameraWithPicture.blankShots = 1;
		surfaceGone(camera);
		surface(camera);
		snap(camera);
		assertEquals("照片拍摄出错请重新拍此张照片", toast());
		assertTrue(shutter.isClickable());
	}

	/** A tap on the camera's preview. */
	static void tapPreview(Activity camera) {
		long t = SystemClock.uptimeMillis();
		camera.findViewById(R.id.fl_sv).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen leaves the foreground: the preview surface goes away. */
	static void surfaceGone(Activity camera) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.vv_content)).getFakeSurfaceHolder();
		// Iterates over a copy because a callback may remove itself from the holder while
		// surfaceDestroyed runs.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			cb.surfaceDestroyed(holder);
		}
	}

	/** Main "在线服务" through the notices to the choice of one or two cars. */
	Activity trafficeType() throws Exception {
		Activity main = main();
		click(main, R.id.txt_main_traffice);
		Activity notice = next(main);
		click(notice, R.id.btn_prompt_ikonow);
		Activity special = next(notice);
		click(special, R.id.btn_specialtraffice_no);
		final Activity prompt = next(special);
		// The prompt screen shows a dialog while it loads, and the test waits for that dialog to
		// close before tapping.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the user's cars are loaded
		click(prompt, R.id.btn_prompt_iknow);
		return next(prompt);
	}

	/** A car bound to the user, as Mine's "add a car" leaves it on the server. */
	static void bindCar(String userid, String carno, String engineno, String owner) throws Exception {
		// engineno here is the JSON spelling that CarInfo keeps as enginno.
		call("carinfo", new JSONObject().put("userid", userid).put("carno", carno).put("engineno", engineno).put("owner", owner));
	}

	/** One guided shot: the shutter, the app's pause, and the upload service it asks for. */
	void shoot(Activity camera) throws Exception {
		snap(camera);
		// Each shot must start the upload service; taking the started intent off the queue leaves
		// the next shot to find its own.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no upload was asked for", intent);
		if (uploads == null) {
			uploads = Robolectric.buildService(UploadPicService.class, intent).create().get();
		}
		// Called by hand because Robolectric does not deliver a started intent to a service by
		// itself.
		uploads.onStartCommand(intent, 0, ++startId);
	}

	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses a car on the car list. */
	static void pick(Activity carnos, String carno) {
		RadioGroup group = carnos.findViewById(R.id.radiop_carno);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			// Matches the button by its text, so the plate must equal the shown label exactly; if
			// nothing matches, nothing is clicked.
			if (carno.equals(rb.getText().toString())) rb.performClick();
		}
	}

	/** Waits for the app's dialog with this message and taps a button. */
	static void answer(final String message, int button) throws Exception {
		waitFor(() -> dialog(message) != null);
		AlertDialog d = dialog(message);
		assertNotNull("no dialog " + message, d);
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Compares the message as text through String.valueOf, so a dialog with a null message
			// gives "null" instead of throwing.
			if (d instanceof AlertDialog && d.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	static String party(JSONObject p) {
		// Missing keys become empty strings, so an absent duty type leaves a trailing space, as
		// the single-car check expects.
		return p.optString("caseperson") + " " + p.optString("casecarno") + " " + p.optString("casephone") + " "
				+ p.optString("companycode") + " " + p.optString("localflag") + " " + p.optString("dutytype");
	}
}
