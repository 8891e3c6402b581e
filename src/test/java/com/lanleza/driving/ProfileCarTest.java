package com.lanleza.driving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanleza.driving.activity.CarInfoActivity;
import com.lanleza.driving.activity.Case_Prompt_1Activity;
import com.lanleza.driving.activity.InsuranceInfoActivity;
import com.lanleza.driving.activity.MainActivity;
import com.lanleza.driving.activity.Mine_CarInfoActivity;
import com.lanleza.driving.activity.Mine_CarnoActivity;
import com.lanleza.driving.activity.Mine_MyInfoActivity;
import com.lanleza.driving.activity.Mine_PersonInfoActivity;
import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import net.tsz.afinal.FinalDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;

/** J4 complete the profile, J5 bind a car, J6 view and delete a car, J7 edit personal info. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProfileCarTest.MediaScanner.class)
public class ProfileCarTest extends AppTest {
	/**
	 * For an app made for Android before 11, Android 11 and later pass the file it names for a camera photo
	 * through the media scanner; this host has no media provider, so the file's own uri goes on, as before 11.
	 */
	@Implements(MediaStore.class)
	public static class MediaScanner extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	static Bitmap picture(int color) {
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** What the camera sees: fine black and white stripes, 4 pixels wide, on a 1280x960 photo. */
	static Bitmap stripes() {
		int[] px = new int[1280 * 960];
		for (int i = 0; i < px.length; i++) px[i] = (i % 1280) / 4 % 2 == 0 ? Color.BLACK : Color.WHITE;
		return Bitmap.createBitmap(px, 1280, 960, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The camera answers the capture intent the activity started: it saves the photo to the file the intent
	 * names, or else hands back only its small thumbnail.
	 */
	static void photo(Activity a) throws Exception {
		Intent asked = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out == null) {
			shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(stripes(), 160, 120, true)));
			return;
		}
		try (OutputStream o = new FileOutputStream(out.getPath())) {
			stripes().compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
	}

	/** How much of the stripes an image the server holds still shows: the largest step along its middle row. */
	static int detail(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			Bitmap b = BitmapFactory.decodeStream(in);
			int y = b.getHeight() / 2, most = 0;
			for (int x = 1; x < b.getWidth(); x++) {
				most = Math.max(most, Math.abs(Color.red(b.getPixel(x, y)) - Color.red(b.getPixel(x - 1, y))));
			}
			return most;
		}
	}

	/** Clicks an entry of the head picture dialog (take a photo / choose from the gallery). */
	static void choose(int entry) {
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	/** Main, then its settings screen (Mine_Main). */
	static Activity mine() throws Exception {
		Activity main = main();
		click(main, R.id.btn_main_set);
		return next(main);
	}

	/** Clicks, then waits until the activity asked Android for another screen. */
	static <T extends Activity> T clickForNext(final Activity a, int id) throws Exception {
		click(a, id);
		return after(a);
	}

	/** Fills CarInfo with a plate tail, engine number, owner and a vehicle licence photo. */
	static void fillCar(Activity car, String tail, String engine, String owner) throws Exception {
		type(car, R.id.edit_carinfo_carno, tail);
		type(car, R.id.edit_carinfo_engine, engine);
		type(car, R.id.edit_carinfo_person, owner);
		click(car, R.id.btn_carinfo_carcard);
		photo(car);
	}

	static JSONArray serverCars(String userid) throws Exception {
		return call("getusercarlist", new JSONObject().put("userid", userid)).getJSONArray("list");
	}

	@Test
	public void completeTheProfileAfterRegistering() throws Exception {
		String userid = signIn("13800000041", "secret");
		Activity prompt = launch(new Intent(RuntimeEnvironment.getApplication(), Case_Prompt_1Activity.class));
		click(prompt, R.id.btn_prompt_confirm);
		final Activity info = next(prompt);
		assertEquals(Mine_PersonInfoActivity.class, info.getClass());
		assertEquals("13800000041", text(info, R.id.edit_personinfo_phone));
		click(info, R.id.img_personinfo_pic);
		choose(R.id.txt_dp_takepic);
		photo(info);
		assertTrue(((ImageView) info.findViewById(R.id.img_personinfo_pic)).getDrawable() instanceof BitmapDrawable);
		click(info, R.id.btn_personinfo_takepic);
		photo(info);
		click(info, R.id.rb_personinfo_girl);

		type(info, R.id.edit_personinfo_name, "Li4");
		assertEquals("姓名只能为20位以内中文或英文字符", clickForToast(info, R.id.btn_personinfo_confirm));
		type(info, R.id.edit_personinfo_name, "李四");
		type(info, R.id.edit_personinfo_phone, "1390000004");
		assertEquals("请正确输入11位手机号码", clickForToast(info, R.id.btn_personinfo_confirm));
		type(info, R.id.edit_personinfo_phone, "13900000041");
		click(info, R.id.btn_personinfo_confirm);
		waitFor(() -> info.isFinishing());
		Activity car = next(info);
		assertEquals(CarInfoActivity.class, car.getClass());
		assertEquals(1, car.getIntent().getIntExtra("type", 0));

		JSONObject p = call("getpersonalinfor", new JSONObject().put("userid", userid));
		assertEquals("李四", p.getString("name"));
		assertEquals("13900000041", p.getString("phone"));
		assertEquals("1", p.getString("sex"));
		assertTrue(p.getString("headurl").startsWith("http"));
		assertTrue(p.getJSONObject("driverlicense").getString("url").startsWith("http"));
		assertTrue(detail(p.getJSONObject("driverlicense").getString("url")) > 100); // the photo, not its thumbnail
	}

	@Test
	public void bindACarFromMyCarsAndAfterTheProfile() throws Exception {
		String userid = signIn("13800000051", "secret");
		Activity mine = mine();
		final Activity car = clickForNext(mine, R.id.rl_minemain_carinfo); // no car yet
		assertEquals(CarInfoActivity.class, car.getClass());
		fillCar(car, "A1", "E1234567", "张三");
		assertEquals("车牌号只能为6位数字、英文或中文字符", clickForToast(car, R.id.btn_carinfo_confirm));
		type(car, R.id.edit_carinfo_carno, "A99999");
		assertEquals("未查到该车辆的保单信息，请核对车牌号和发动机号", clickForToast(car, R.id.btn_carinfo_confirm));

		type(car, R.id.edit_carinfo_carno, "a12345");
		final Activity insurance = clickForNext(car, R.id.btn_carinfo_confirm);
		assertEquals(InsuranceInfoActivity.class, insurance.getClass());
		assertEquals("中国人民财产保险", text(insurance, R.id.txt_insurinfo_company_1));
		assertEquals("JQ110000240301001", text(insurance, R.id.txt_insurinfo_form_1));
		assertEquals("从2024-03-01到2025-02-28", text(insurance, R.id.txt_insurinfo_time_2));
		assertEquals("SY110000240301001", text(insurance, R.id.txt_insurinfo_form_2));
		Activity cars = clickForNext(insurance, R.id.btn_register_submit);
		assertEquals(Mine_CarnoActivity.class, cars.getClass());
		assertTrue(car.isFinishing());
		assertEquals("京A12345", ((TextView) ((ViewGroup) cars.findViewById(R.id.layout_minecarno)).getChildAt(0)).getText().toString());
		assertEquals("京A12345", serverCars(userid).getJSONObject(0).getString("carno"));
		assertTrue(detail(serverCars(userid).getJSONObject(0).getString("licenseurl")) > 100); // the photo, not its thumbnail

		// after the profile (type 1): the car is bound, no other car, so on to Main
		Activity info = launch(new Intent(mine, Mine_PersonInfoActivity.class));
		click(info, R.id.btn_personinfo_pass);
		Activity car1 = next(info);
		fillCar(car1, "B67890", "E7654321", "李四");
		final Activity insurance1 = clickForNext(car1, R.id.btn_carinfo_confirm);
		click(insurance1, R.id.btn_register_submit);
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MainActivity.class, next(insurance1).getClass());
		assertEquals(2, serverCars(userid).length());
		assertEquals(2, FinalDb.create(mine).findAllByWhere(CarInfo.class, "userid='" + userid + "'").size());
	}

	@Test
	public void viewAndDeleteACar() throws Exception {
		String userid = signIn("13800000061", "secret");
		String licence = Base64.getEncoder().encodeToString(jpeg(picture(Color.GRAY)));
		for (String[] c : new String[][] { { "京A12345", "E1234567" }, { "京C24680", "E2468024" } }) {
			call("carinfo", new JSONObject().put("userid", userid).put("carno", c[0]).put("engineno", c[1]).put("owner", "王五")
					.put("drivinglicense", new JSONObject().put("data", licence)));
		}
		Activity mine = mine();
		Activity cars = clickForNext(mine, R.id.rl_minemain_carinfo);
		assertEquals(Mine_CarnoActivity.class, cars.getClass());
		ViewGroup list = (ViewGroup) cars.findViewById(R.id.layout_minecarno);
		assertEquals("京C24680", ((TextView) list.getChildAt(2)).getText().toString());
		list.getChildAt(2).performClick();
		final Activity car = next(cars);
		assertEquals(Mine_CarInfoActivity.class, car.getClass());
		assertEquals("京C24680", text(car, R.id.txt_minecarinfo_carno));
		assertEquals("E2468024", text(car, R.id.txt_minecarinfo_engine));
		assertEquals("太平洋财产保险", text(car, R.id.txt_minecarinfo_cvlicompany));

		assertEquals("车辆已删除", clickForToast(car, R.id.txt_minecarinfo_edit));
		assertTrue(car.isFinishing());
		assertEquals(1, serverCars(userid).length());
		assertEquals("京A12345", FinalDb.create(car).findAllByWhere(CarInfo.class, "userid='" + userid + "'").get(0).getCarno());
	}

	@Test
	public void editPersonalInfo() throws Exception {
		String userid = signIn("13800000071", "secret");
		byte[] head = jpeg(picture(Color.RED));
		call("personalinfor", new JSONObject().put("userid", userid).put("name", "王五").put("phone", "13800000071")
				.put("sex", "0").put("head", Base64.getEncoder().encodeToString(head))
				.put("driverlicense", new JSONObject().put("data", Base64.getEncoder().encodeToString(jpeg(picture(Color.GREEN))))));
		Activity mine = mine();
		click(mine, R.id.rl_minemain_myinfo);
		final Activity info = next(mine);
		assertEquals(Mine_MyInfoActivity.class, info.getClass());
		waitFor(() -> ConfigManager.getString(info, "info_headpic", "").length() > 0
				&& ConfigManager.getString(info, "info_drivecard", "").length() > 0);
		assertEquals("王五", text(info, R.id.edit_myinfo_name));
		assertTrue(((RadioButton) info.findViewById(R.id.rb_myinfo_boy)).isChecked());
		File shown = new File(Environment.getExternalStorageDirectory(), "driving/myinfo/" + ConfigManager.getString(info, "info_headpic", ""));
		assertEquals(head.length, shown.length());
		assertNotNull(((ImageView) info.findViewById(R.id.img_myinfo_carcard)).getDrawable());

		// a new head picture from the gallery, and a new name
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "head.jpg");
		photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		try (OutputStream out = info.getContentResolver().openOutputStream(uri)) {
			out.write(jpeg(picture(Color.YELLOW)));
		}
		click(info, R.id.img_myinfo_pic);
		choose(R.id.txt_dp_choose);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		type(info, R.id.edit_myinfo_name, "王小五");
		assertEquals("个人信息保存成功", clickForToast(info, R.id.btn_myinfo_confirm));

		JSONObject p = call("getpersonalinfor", new JSONObject().put("userid", userid));
		assertEquals("王小五", p.getString("name"));
		assertEquals("0", p.getString("sex"));
		File sent = new File(Environment.getExternalStorageDirectory(), "driving/myinfo/" + ConfigManager.getString(info, "info_headpic", ""));
		try (InputStream in = new URL(p.getString("headurl")).openStream()) {
			byte[] served = in.readAllBytes();
			assertArrayEquals(Files.readAllBytes(sent.toPath()), served);
			assertTrue(served.length != head.length);
		}

		// a new driving licence photo: the server gets the camera's photo, not its thumbnail blown up
		click(info, R.id.btn_myinfo_takepic);
		photo(info);
		assertEquals("个人信息保存成功", clickForToast(info, R.id.btn_myinfo_confirm));
		assertTrue(detail(call("getpersonalinfor", new JSONObject().put("userid", userid)).getJSONObject("driverlicense").getString("url")) > 100);
	}

	static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
