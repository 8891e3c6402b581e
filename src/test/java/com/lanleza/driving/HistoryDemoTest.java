/*
 * Robolectric tests that drive the app's screens against its backend. caseAt builds a two-car case
 * through the backend's own endpoints and can stop it at state 1 to 4. The tests then open that
 * case from the history list, resume each unfinished case at its step, or walk the simulated demo
 * from login or the main screen. CLAIM is shared: it is posted as the insurer's result and later
 * compared with the text on screen. Cases must exist before a screen is opened, because lists are
 * read once their adapters have rows.
 */
package com.lanleza.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanleza.driving.activity.AccidentCarActivity;
import com.lanleza.driving.activity.AccidentFastInfoActivity;
import com.lanleza.driving.activity.AccidentImageActivity;
import com.lanleza.driving.activity.AccidentListActivity;
import com.lanleza.driving.activity.AccidentPayInfoActivity;
import com.lanleza.driving.activity.Case_EvaluationActivity;
import com.lanleza.driving.activity.Case_Insurance_ChooseActivity;
import com.lanleza.driving.activity.Case_Insurance_PayResultActivity;
import com.lanleza.driving.activity.Case_Insurance_WaitActivity;
import com.lanleza.driving.activity.Case_Police_SignActivity;
import com.lanleza.driving.activity.Case_Police_WaitActivity;
import com.lanleza.driving.activity.MainActivity;
import com.lanleza.driving.activity.UnqualifiedImageListActivity;
import com.lanleza.driving_simple.R;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J18 case history, J19 resume a case from its state, J20 the simulated demo. */
public class HistoryDemoTest extends AppTest {

	/**
	 * This value is posted as the operator's claim result and then compared with the pay-info and
	 * pay-result text, so the posted side and the checked side change together.
	 */
	static final String CLAIM = "2026年5月1日 保险公司已将1200元理赔金额转入被保险人账户";

	/** A two-vehicle case of this user brought by the backend's own endpoints to state 1..4. */
	static String caseAt(String userid, String phone, int state) throws Exception {
		// One encoded JPEG is used for both photos and for both cars' duty content.
		String photo = Base64.getEncoder().encodeToString(JPEG);
		// The accidentno returned here keys every later request for this case.
		String no = call("accidentinfor", new JSONObject().put("userid", userid).put("accidentdate", "2026-05-01 09:30:00")
				.put("lon", "116.39").put("lat", "39.91").put("accidenttype", "1")).getString("accidentno");
		// c holds only userid and accidentno. Each request copies it through new
		// JSONObject(c.toString()) before adding fields, so no request's fields leak into c or
		// into later requests.
		JSONObject c = new JSONObject().put("userid", userid).put("accidentno", no);
		// Two photos with imagetype "1" and "2", named like no_1.jpg and no_2.jpg. The history
		// test expects exactly 2 photos, and the first is labelled 左前方事故全景.
		for (int t = 1; t <= 2; t++) {
			call("image", new JSONObject(c.toString()).put("imagename", no + "_" + t + ".jpg").put("contentdata", photo)
					.put("imagetype", "" + t).put("imagedate", "2026-05-01 09:3" + t + ":00").put("imagelon", "116.39")
					.put("imagelat", "39.91").put("flowtype", "0"));
		}
		// The photos are uploaded before the operator's photo verdict (result "1"), and the
		// verdict comes before the car info.
		call("taskstate", new JSONObject(c.toString()).put("type", "2").put("accidenttype", "7"));
		call("/operator/photoverdict", new JSONObject().put("accidentno", no).put("result", "1"));
		// The first party carries the user's own phone with localflag "1". The second carries
		// 13900000002 with "0", and the history test dials that number from row 1.
		call("accidentcarinfo", new JSONObject(c.toString()).put("accidentdes", "1").put("accidentother", "")
				.put("casecarlist", new JSONArray()
						.put(party("王五", "京B11111", phone, "1"))
						.put(party("赵六", "京B22222", "13900000002", "0"))));
		// State 1 stops after the police report, with no duty info yet. This is the case the
		// quick-handling-form test opens.
		if (state == 1) {
			call("policecaseinfo", new JSONObject(c.toString()).put("reportcall", phone).put("casetype", "0"));
			return no;
		}
		// States 2 to 4 post the duty list, with dutytpe "0" for the first plate and "1" for the
		// second.
		call("dutyinfo", new JSONObject(c.toString()).put("dutylist", new JSONArray()
				.put(new JSONObject().put("carno", "京B11111").put("dutytpe", "0").put("content", photo))
				.put(new JSONObject().put("carno", "京B22222").put("dutytpe", "1").put("content", photo))));
		// The steps add up. State 2 stops after dutyinfo, state 3 adds the claim report, and state
		// 4 also adds the operator's claim result.
		if (state >= 3) call("claimcaseinfo", new JSONObject(c.toString()).put("companycode", "PICC").put("reportcall", phone));
		if (state >= 4) call("/operator/claimresult", new JSONObject().put("accidentno", no).put("result", CLAIM));
		return no;
	}

	/**
	 * Both parties are given the same insurer, PICC.
	 */
	static JSONObject party(String name, String carno, String phone, String local) throws Exception {
		return new JSONObject().put("caseperson", name).put("casecarno", carno).put("casephone", phone)
				.put("localflag", local).put("companycode", "PICC").put("companyname", "中国人民财产保险");
	}

	/**
	 * The view behind id must be a TextView, or the cast throws ClassCastException.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows a list screen shows, laid out. */
	static ListView rows(Activity a, int id) throws Exception {
		final ListView list = a.findViewById(id);
		// An adapter is filled after data arrives, so the test waits for at least one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// This lays out the rows so getChildAt returns views; without it getChildAt can return
		// null.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void historyShowsACaseWithItsCarsPhotosFormAndPayment() throws Exception {
		String uid = signIn("13900000001", "secret1");
		// State 4 is the one the list shows as 待评价.
		caseAt(uid, "13900000001", 4);
		Activity main = main();
		click(main, R.id.txt_main_histroy);
		Activity list = next(main);
		ListView cases = rows(list, R.id.lv_accident_history);
		assertEquals("状态：待评价", text(cases.getChildAt(0), R.id.tv_acc_state));

		shadowOf(cases).performItemClick(0);
		Activity detail = after(list);
		assertEquals("双车", text(detail, R.id.text_history_type));
		assertEquals("2026-05-01 09:30:00", text(detail, R.id.tv_insurance_time));

		click(detail, R.id.rl_accident_car);
		AccidentCarActivity cars = next(detail);
		ListView parties = rows(cars, R.id.lv_accident_car);
		assertEquals("驾驶人姓名：赵六", text(parties.getChildAt(1), R.id.tv_person_name));
		// The phone icon on row 1 should start ACTION_CALL on tel: plus the second party's number,
		// read back from the intents that cars started.
		parties.getChildAt(1).findViewById(R.id.iv_person_phone).performClick();
		Intent dial = shadowOf(cars).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000002", dial.getAction() + " " + dial.getDataString());

		// Each detail item is clicked on detail again, and the screen it opens is taken with
		// next(detail).
		click(detail, R.id.rl_accident_image);
		AccidentImageActivity photos = next(detail);
		ListView shots = rows(photos, R.id.lv_accident_image);
		assertEquals(2, shots.getAdapter().getCount());
		assertEquals("左前方事故全景", text(shots.getChildAt(0), R.id.tv_image_type));
		final ImageView shot = shots.getChildAt(0).findViewById(R.id.iv_image);
		// The picture loads asynchronously, so the test waits for a drawable before asserting it.
		waitFor(() -> shot.getDrawable() != null);
		assertNotNull(shot.getDrawable());

		click(detail, R.id.rl_accident_fast_message);
		AccidentFastInfoActivity form = next(detail);
		final ImageView paper = form.findViewById(R.id.iv_fast_info);
		waitFor(() -> paper.getDrawable() != null);
		assertNotNull(paper.getDrawable());

		click(detail, R.id.rl_accident_pay_info);
		AccidentPayInfoActivity pay = next(detail);
		assertEquals(CLAIM, text(pay, R.id.txt_hispay_text));
	}

	@Test
	public void aCaseStillWithThePoliceHasNoQuickHandlingFormYet() throws Exception {
		String uid = signIn("13900000031", "secret1");
		caseAt(uid, "13900000031", 1);
		// The list is launched directly, without going through the main screen.
		Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), AccidentListActivity.class));
		shadowOf(rows(list, R.id.lv_accident_history)).performItemClick(0);
		Activity detail = after(list);
		click(detail, R.id.rl_accident_fast_message);
		// A state-1 case has no duty info, so the detail screen only toasts instead of opening the
		// form.
		assertEquals("没有快处信息", toast());
	}

	/** Lets the app's 5 s poll run and its HTTP answer come back. */
	static void poll() throws Exception {
		idle(5);
		// The real-time sleep gives the HTTP reply time to arrive off the main thread. Idling the
		// main looper afterwards then delivers its callback.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachUnfinishedCaseResumesAtItsStepAndGoesOn() throws Exception {
		String uid = signIn("13900000011", "secret1");
		// The array is indexed by state, so no[1]..no[4] are used and index 0 is not.
		String[] no = new String[5];
		// The cases are created in order 1 to 4. The list rows are then read as row 0 for state 1,
		// row 1 for state 2, row 2 for state 3 and row 3 for state 4.
		for (int s = 1; s <= 4; s++) no[s] = caseAt(uid, "13900000011", s);
		Activity main = main();
		click(main, R.id.txt_main_histroy);
		Activity list = next(main);
		ListView cases = rows(list, R.id.lv_accident_history);
		assertEquals(4, cases.getAdapter().getCount());

		// 4 待评价: the evaluation, which closes the case
		cases.getChildAt(3).findViewById(R.id.btn_handle).performClick();
		final Case_EvaluationActivity rate = next(list);
		// A volume key must not close the evaluation screen.
		rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)); // only back leaves it
		assertFalse(rate.isFinishing());
		click(rate, R.id.radio_evaluation_1);
		click(rate, R.id.btn_evaluation_submit);
		assertEquals(MainActivity.class, after(rate).getClass());
		// Submitting the evaluation moves the case from state 4 to "5".
		assertEquals("5", theCase(no[4]).getString("state"));

		// 2 待保险报案: report to the insurer the case names
		cases.getChildAt(1).findViewById(R.id.btn_handle).performClick();
		Case_Insurance_ChooseActivity choose = next(list);
		click(choose, R.id.btn_inschoose_yes);
		final Activity report = next(choose);
		// The spinner preselects the company the case names, so the test waits for a position
		// above 0 before confirming.
		waitFor(() -> ((Spinner) report.findViewById(R.id.spi_insconfirm_company)).getSelectedItemPosition() > 0);
		click(report, R.id.btn_insconfirm_confirm);
		assertEquals(Case_Insurance_WaitActivity.class, after(report).getClass());
		// Confirming the report moves the case from state 2 to 3.
		assertEquals("3", theCase(no[2]).getString("state"));

		// 3 待理赔: the insurer's result arrives and is shown
		cases.getChildAt(2).findViewById(R.id.btn_handle).performClick();
		Case_Insurance_WaitActivity wait = next(list);
		// The result is posted only after the waiting screen is open, so only its poll can pick it
		// up.
		call("/operator/claimresult", new JSONObject().put("accidentno", no[3]).put("result", CLAIM));
		poll();
		answer(DialogInterface.BUTTON_POSITIVE);
		Case_Insurance_PayResultActivity paid = next(wait);
		assertEquals(CLAIM, text(paid, R.id.txt_inspayresult_promt));

		// 1 待定责: the police decision arrives and is shown for signing
		cases.getChildAt(0).findViewById(R.id.btn_handle).performClick();
		Case_Police_WaitActivity police = next(list);
		// Duty type "2" for both plates is shown to the second party, 赵六, as 同责.
		call("/operator/paper", new JSONObject().put("accidentno", no[1]).put("dutylist", new JSONArray()
				.put(new JSONObject().put("carno", "京B11111").put("dutytype", "2"))
				.put(new JSONObject().put("carno", "京B22222").put("dutytype", "2"))));
		poll();
		answer(DialogInterface.BUTTON_POSITIVE);
		Case_Police_SignActivity sign = next(police);
		assertEquals("赵六 同责", text(sign, R.id.text_policepz_name2) + " " + text(sign, R.id.text_policepz_zeren2));
	}

	// ---- J20: the simulated demo ----

	static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
	}

	/** From the demo's notice through photos, the police's photo review, a retake and the parties to liability. */
	static Activity demoToLiability(Activity prompt2) throws Exception {
		click(prompt2, R.id.btn_prompt_ikonow);
		Activity special = next(prompt2);
		// The demo refuses a call to 122 and only shows a toast.
		click(special, R.id.btn_specialtraffice_have);
		assertEquals("为了社会秩序，案件模拟过程中不能拨打122", toast());
		click(special, R.id.btn_specialtraffice_no);
		Activity prompt = next(special);
		click(prompt, R.id.btn_prompt_iknow);
		Activity type = next(prompt);
		click(type, R.id.btn_traffictype_double);
		Activity situation = next(type);
		shadowOf((ListView) rows(situation, R.id.grid_situation)).performItemClick(0);
		click(situation, R.id.btn_situation_next);

		Activity camera = next(situation);
		surface(camera);
		// After nine shots, a dialog asks whether to photograph other cars; the positive answer is
		// taken as no.
		for (int i = 0; i < 9; i++) snap(camera);
		answer(DialogInterface.BUTTON_POSITIVE); // 是否拍摄其他事故车辆: 否
		Activity uploading = next(camera);
		// Two seconds of idling let the simulated photo review arrive.
		idle(2);
		answer(DialogInterface.BUTTON_POSITIVE); // 交警给您发来照片审核结果
		// The rejected-photo list is built from the intent that uploading started, inside a
		// controller. This lets it be paused, stopped and later restarted around the retake, as
		// when another screen covers it and is closed.
		ActivityController<UnqualifiedImageListActivity> rejected =
				Robolectric.buildActivity(UnqualifiedImageListActivity.class, shadowOf(uploading).getNextStartedActivity()).setup();
		ListView retakes = rows(rejected.get(), R.id.lv_unqualified);
		// The simulated review rejects two photos.
		assertEquals(2, retakes.getAdapter().getCount());
		retakes.getChildAt(0).findViewById(R.id.btn_photo).performClick();
		rejected.pause().stop();
		Activity retake = next(rejected.get());
		surface(retake);
		click(retake, R.id.iv_photo);
		Activity preview = next(retake);
		click(preview, R.id.btn_photo_upload);
		assertEquals("照片模拟上传成功", toast());
		// Bringing the list back to the front lets it move on to the move-car screen.
		rejected.restart().resume();

		Activity moveCar = next(rejected.get());
		click(moveCar, R.id.btn_movecar_ok);
		Activity carnos = next(moveCar);
		RadioGroup mine = carnos.findViewById(R.id.radiop_carno);
		((RadioButton) mine.getChildAt(0)).setChecked(true);
		click(carnos, R.id.btn_carno_confirm);
		final Activity parties = next(carnos);
		// The demo fills in the first driver's name itself.
		assertEquals("张三", text(parties, R.id.edit_spi_name1));
		// The company spinner loads asynchronously, so positions 1 and 2 are chosen only after it
		// holds more than one entry.
		waitFor(() -> ((Spinner) parties.findViewById(R.id.spi_spi_company1)).getCount() > 1);
		type(parties, R.id.edit_spi_name2, "李四");
		type(parties, R.id.edit_spi_carno2, "A88888");
		type(parties, R.id.edit_spi_phone2, "13812345678");
		select(parties, R.id.spi_spi_company1, 1);
		select(parties, R.id.spi_spi_company2, 2);
		click(parties, R.id.btn_spi_next);
		return next(parties);
	}

	/** From choosing to claim through the insurer's result to the evaluation. */
	static void demoClaimAndRate(Activity choose) throws Exception {
		// This confirms the flow reached the insurer choice before claiming.
		assertEquals(Case_Insurance_ChooseActivity.class, choose.getClass());
		click(choose, R.id.btn_inschoose_yes);
		Activity report = next(choose);
		select(report, R.id.spi_insconfirm_company, 1);
		click(report, R.id.btn_insconfirm_confirm);
		Activity wait = next(report);
		// Five seconds of idling let the simulated claim result arrive.
		idle(5);
		answer(DialogInterface.BUTTON_POSITIVE); // 保险公司给您发来事故理赔结果
		Activity paid = next(wait);
		assertTrue(text(paid, R.id.txt_inspayresult_promt).contains("理赔金额转入"));
		click(paid, R.id.btn_inspayresult_evaluation);
		Activity rate = next(paid);
		click(rate, R.id.radio_evaluation_1);
		click(rate, R.id.btn_evaluation_submit);
		// Submitting the evaluation closes the screen.
		assertTrue(rate.isFinishing());
	}

	@Test
	public void demoFromLoginWalksToTheEvaluationWithTheDriversAgreeing() throws Exception {
		// The backend's cases are captured before the demo and must match afterwards, so the demo
		// writes no case.
		String before = cases().toString();
		Activity login = login();
		click(login, R.id.btn_login_imitate);
		Activity liability = demoToLiability(next(login));
		click(liability, R.id.radio_ok1);
		click(liability, R.id.btn_selfdz_confirm);
		Activity signs = next(liability);
		// With the drivers agreeing via radio_ok1, the second party is shown as 无责.
		assertEquals("无责", text(signs, R.id.text_sfs_zeren2));
		sign(signs, R.id.btn_sfs_sign1);
		sign(signs, R.id.btn_sfs_sign2);
		click(signs, R.id.btn_sfs_next);
		demoClaimAndRate(next(signs));
		assertEquals(before, cases().toString());
	}

	@Test
	public void demoFromMainWalksToTheEvaluationWithThePoliceDeciding() throws Exception {
		// A real state-2 case exists for this user, yet the demo still leaves the stored cases
		// unchanged.
		caseAt(signIn("13900000021", "secret1"), "13900000021", 2);
		String before = cases().toString();
		Activity main = main();
		click(main, R.id.txt_main_use);
		Activity liability = demoToLiability(next(main));
		click(liability, R.id.btn_selfdz_police);
		Activity police = next(liability);
		idle(2);
		answer(DialogInterface.BUTTON_POSITIVE); // 交警给您发来事故责任认定意见
		Activity decision = next(police);
		// The demo's decision names the second driver typed in earlier, 李四, as 无责.
		assertEquals("李四 无责", text(decision, R.id.text_policepz_name2) + " " + text(decision, R.id.text_policepz_zeren2));
		sign(decision, R.id.btn_policepz_sign1);
		sign(decision, R.id.btn_policepz_sign2);
		type(decision, R.id.edit_policepz_auto2, "123456");
		click(decision, R.id.btn_policepz_submit);
		Activity confirm = next(decision);
		click(confirm, R.id.btn_policeconfirm_submit);
		demoClaimAndRate(next(confirm));
		assertEquals(before, cases().toString());
	}
}
