/*
 * Tests the claim flows after an accident: the police decision and the drivers' signatures, the
 * report to the insurer, the payout, the service rating and the insurer's follow-up by push. The
 * helpers build case state on the backend and in the app's local storage (ConfigManager keys and
 * FinalDb PersonInfo rows), so a test can start at a screen in the middle of the flow. Operator
 * endpoints under "/operator/" act for the police or the insurer, and push simulates a JPush
 * message. Waiting screens ask the server on a timer, so tests idle the main looper for five
 * seconds and then wait for the dialog.
 */
package com.lanleza.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import cn.jpush.android.api.JPushInterface;

import com.lanleza.driving.activity.Case_EvaluationActivity;
import com.lanleza.driving.activity.Case_Insurance_AuditActivity;
import com.lanleza.driving.activity.Case_Insurance_AuthActivity;
import com.lanleza.driving.activity.Case_Insurance_ChooseActivity;
import com.lanleza.driving.activity.Case_Insurance_InfoActivity;
import com.lanleza.driving.activity.Case_Insurance_OtherInfoActivity;
import com.lanleza.driving.activity.Case_Insurance_PayResultActivity;
import com.lanleza.driving.activity.Case_Insurance_PayWaitActivity;
import com.lanleza.driving.activity.Case_Insurance_ResultActivity;
import com.lanleza.driving.activity.Case_Insurance_TakePicActivity;
import com.lanleza.driving.activity.Case_Insurance_WaitActivity;
import com.lanleza.driving.activity.Case_Police_SignActivity;
import com.lanleza.driving.activity.Case_Police_WaitActivity;
import com.lanleza.driving.activity.Case_Self_PanZeActivity;
import com.lanleza.driving.activity.MainActivity;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.db.PersonInfo;
import com.lanleza.driving.service.UploadPicService;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.io.File;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J14 police decide, J16 claim, J17 rate the service, J21 the insurer's follow-up (by push). */
public class ClaimTest extends AppTest {

	/** A two-car case up to the drivers' liability screen, as the accident report leaves it. */
	static String twoCarCase(String phone) throws Exception {
		// The signed-in user creates an accident of type "1", and the server answers with its
		// accident number.
		String userid = signIn(phone, "secret");
		String no = call("accidentinfor", new JSONObject().put("userid", userid).put("accidenttype", "1")).getString("accidentno");
		// The first party is the signed-in phone with localflag "1"; the second is the other
		// driver with "0".
		JSONArray parties = new JSONArray()
				.put(new JSONObject().put("caseperson", "张三").put("casecarno", "京A10001").put("casephone", phone)
						.put("localflag", "1").put("companycode", "PICC").put("companyname", "中国人民财产保险"))
				.put(new JSONObject().put("caseperson", "李四").put("casecarno", "京B20002").put("casephone", "13900000000")
						.put("localflag", "0").put("companycode", "PAIC").put("companyname", "中国平安财产保险"));
		call("accidentcarinfo", new JSONObject().put("userid", userid).put("accidentno", no).put("casecarlist", parties));
		android.content.Context app = RuntimeEnvironment.getApplication();
		// These keys carry the case to the screens that later tests launch directly. The insurer
		// phone is the number the choose screen dials.
		ConfigManager.put(app, "accidentno", no);
		ConfigManager.put(app, "accidenttype", "1");
		ConfigManager.put(app, "carno", "京A10001");
		ConfigManager.put(app, "carno_other", "京B20002");
		ConfigManager.put(app, "insurercompany", "中国人民财产保险");
		ConfigManager.put(app, "insurercode", "PICC");
		ConfigManager.put(app, "insurerphone", "95518");
		FinalDb db = FinalDb.create(app);
		// Old rows are deleted first so that parties of earlier cases don't mix in. One row is
		// saved per party in list order, with duty left empty until liability is decided.
		db.deleteAll(PersonInfo.class);
		for (int i = 0; i < 2; i++) {
			JSONObject o = parties.getJSONObject(i);
			PersonInfo p = new PersonInfo();
			p.setAccidentno(no);
			p.setCarperson(o.getString("caseperson"));
			p.setCarno(o.getString("casecarno"));
			p.setCarphone(o.getString("casephone"));
			p.setCompanycode(o.getString("companycode"));
			p.setCompanyname(o.getString("companyname"));
			p.setDutytype("");
			p.setDutytypestr("");
			p.setLocalflag(o.getString("localflag"));
			db.save(p);
		}
		return no;
	}

	/** The camera screen: the preview surface appears, the shutter is pressed; answers the next screen. */
	static Activity shoot(Activity camera) throws Exception {
		// surface fires surfaceCreated so the screen opens the camera. snap presses the shutter
		// and idles two seconds; the shadow camera hands over its JPEG, and the photo screen is
		// started.
		snap(surface(camera));
		return next(camera);
	}

	/** The push service delivers a custom message with these extras. */
	static void push(JSONObject extras) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Broadcasts the JPush receive action with the package as category and the extras as a
		// JSON string. Idling delivers it to the receiver on the main looper, so its effects are
		// there when push returns.
		app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extras.toString()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The case after the drivers agreed on liability and reported to the insurer PICC, as those screens leave it. */
	static String claimedCase(String phone) throws Exception {
		String no = twoCarCase(phone);
		String userid = ConfigManager.getString(RuntimeEnvironment.getApplication(), "userid", "");
		// Liability as the drivers agreed it: the own car with "1" and the other with "0".
		// claimcaseinfo then reports the case to the first party's insurer.
		call("dutyinfo", new JSONObject().put("userid", userid).put("accidentno", no).put("dutylist", new JSONArray()
				.put(new JSONObject().put("carno", "京A10001").put("dutytpe", "1"))
				.put(new JSONObject().put("carno", "京B20002").put("dutytpe", "0"))));
		call("claimcaseinfo", new JSONObject().put("userid", userid).put("accidentno", no).put("companycode", "PICC"));
		return no;
	}

	/** The police decision's dialogs showing. */
	static int decisions() {
		// Counts only AlertDialogs still showing the police prompt, so other dialogs don't count;
		// a second one means the screen asked again.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog
					&& "交警给您发来事故责任认定意见，请接收".equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				n++;
			}
		}
		return n;
	}

	static boolean dialogShown() {
		// getLatestDialog is null before any dialog has been shown.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void policeDecideAndBothDriversSign() throws Exception {
		String no = twoCarCase("13800000601");
		// The controller is kept so that the test can take the screen to destroy later.
		ActivityController<Case_Self_PanZeActivity> panzeScreen = Robolectric.buildActivity(Case_Self_PanZeActivity.class).setup();
		final Activity panze = panzeScreen.get();
		click(panze, R.id.btn_selfdz_police);
		waitFor(() -> panze.isFinishing());
		Activity wait = next(panze);
		// After destroy the screen must be unregistered from EventBus; the assert checks it.
		panzeScreen.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(panze)); // the closed screen is let go

		// an extra photo while waiting
		click(wait, R.id.txt_policewait_takepic);
		Activity detail = shoot(next(wait));
		assertEquals("补拍照片上传成功", clickForToast(detail, R.id.btn_photo_upload));

		// The operator issues the police decision; its answer holds the code the other driver must
		// type.
		JSONObject paper = call("/operator/paper", new JSONObject().put("accidentno", no).put("dutylist", new JSONArray()
				.put(new JSONObject().put("carno", "京A10001").put("dutytype", "1"))
				.put(new JSONObject().put("carno", "京B20002").put("dutytype", "0"))));
		// Five idle seconds let the wait screen's timer ask the server, and the decision dialog
		// appears.
		idle(5);
		waitFor(() -> decisions() == 1);
		// once the paper is there the screen asks no more, so one dialog stays, not one each 5 s
		idle(5);
		// This wait times out after 500 rounds if no second dialog appears, so the assert that
		// follows sees exactly one.
		waitFor(() -> decisions() > 1);
		assertEquals(1, decisions());
		answer(AlertDialog.BUTTON_POSITIVE);
		Activity policeSign = next(wait);
		assertEquals(Case_Police_SignActivity.class, policeSign.getClass());
		// The own car's dutytype "1" shows one liability text and the other car's "0" shows the
		// other, each beside its driver.
		assertEquals("无责", text(policeSign, R.id.text_policepz_zeren1));
		assertEquals("全责", text(policeSign, R.id.text_policepz_zeren2));
		// sign draws on the pad and feeds the pad's result back into this screen through
		// receiveResult.
		sign(policeSign, R.id.btn_policepz_sign1);
		sign(policeSign, R.id.btn_policepz_sign2);

		// a wrong code of the other driver is refused
		type(policeSign, R.id.edit_policepz_auto2, "000000".equals(paper.getString("code")) ? "111111" : "000000");
		click(policeSign, R.id.btn_policepz_submit);
		Activity confirm = next(policeSign);
		assertEquals("对方验证码错误", clickForToast(confirm, R.id.btn_policeconfirm_submit));
		// The return arrow goes back to the sign screen, where the right code is typed.
		click(confirm, R.id.iv_return);

		type(policeSign, R.id.edit_policepz_auto2, paper.getString("code"));
		click(policeSign, R.id.btn_policepz_submit);
		final Activity confirmed = next(policeSign);
		click(confirmed, R.id.btn_policeconfirm_submit);
		waitFor(() -> confirmed.isFinishing());
		assertEquals(Case_Insurance_ChooseActivity.class, next(confirmed).getClass());
		// State "2" is what the server holds once both drivers have confirmed the police decision.
		assertEquals("2", theCase(no).getString("state"));
	}

	@Test
	public void disagreeingWithThePoliceCallsTheNumberTheServerAnswers() throws Exception {
		String no = twoCarCase("13800000602");
		// The case is first reported to the police; a paper with "2" for both cars shows equal
		// liability.
		call("policecaseinfo", new JSONObject().put("accidentno", no));
		call("/operator/paper", new JSONObject().put("accidentno", no).put("dutylist", new JSONArray()
				.put(new JSONObject().put("carno", "京A10001").put("dutytype", "2"))
				.put(new JSONObject().put("carno", "京B20002").put("dutytype", "2"))));
		Activity wait = launch(new Intent(RuntimeEnvironment.getApplication(), Case_Police_WaitActivity.class));
		idle(5);
		waitFor(() -> dialogShown());
		answer(AlertDialog.BUTTON_POSITIVE);
		final Activity policeSign = next(wait);
		assertEquals("同责", text(policeSign, R.id.text_policepz_zeren1));
		// The disagree link asks in a dialog; its negative button starts a call intent to the
		// number checked below.
		click(policeSign, R.id.txt_policepz_not);
		answer(AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> policeSign.isFinishing());
		Intent call = shadowOf(policeSign).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:122", call.getDataString());
	}

	@Test
	public void eachDriverSignsUnderOwnNameThoughTheServerListsTheOtherFirst() throws Exception {
		String no = twoCarCase("13800000610");
		// the server holds, and so lists, the other driver first
		JSONArray parties = theCase(no).getJSONArray("parties");
		// Submits the parties again in reverse order, so the server lists the other driver first;
		// each name must still sit beside its own sign button.
		call("accidentcarinfo", new JSONObject().put("userid", ConfigManager.getString(RuntimeEnvironment.getApplication(), "userid", ""))
				.put("accidentno", no).put("casecarlist", new JSONArray().put(parties.get(1)).put(parties.get(0))));
		call("policecaseinfo", new JSONObject().put("accidentno", no));
		call("/operator/paper", new JSONObject().put("accidentno", no).put("dutylist", new JSONArray()
				.put(new JSONObject().put("carno", "京A10001").put("dutytype", "1"))
				.put(new JSONObject().put("carno", "京B20002").put("dutytype", "0"))));
		Activity wait = launch(new Intent(RuntimeEnvironment.getApplication(), Case_Police_WaitActivity.class));
		idle(5);
		waitFor(() -> dialogShown());
		answer(AlertDialog.BUTTON_POSITIVE);
		Activity policeSign = next(wait);
		assertEquals("张三", text(policeSign, R.id.text_policepz_name1));
		click(policeSign, R.id.btn_policepz_sign2);
		// This pad, opened for the second driver, is only checked for its title; the next pad is
		// the first driver's.
		assertEquals("李四", text(next(policeSign), R.id.txt_sign_title));
		click(policeSign, R.id.btn_policepz_sign1);
		Activity pad = next(policeSign);
		assertEquals("张三", text(pad, R.id.txt_sign_title));

		// the signature folder is gone (the storage was cleared): the pad says so and keeps the driver on it
		File folder = new File(Constants.SIGNPATH);
		// The files are removed first, because File.delete does not remove a folder that still has
		// files.
		for (File f : folder.listFiles()) f.delete();
		folder.delete();
		draw(pad);
		assertEquals("签名保存失败！", clickForToast(pad, R.id.tv_sign_ok));
		assertFalse(pad.isFinishing());
	}

	@Test
	public void reportToTheInsurerAndSeeThePayout() throws Exception {
		String no = twoCarCase("13800000603");
		// Liability is filed so that the choose screen has a decided case.
		call("dutyinfo", new JSONObject().put("accidentno", no).put("dutylist", new JSONArray()
				.put(new JSONObject().put("carno", "京A10001").put("dutytpe", "1"))
				.put(new JSONObject().put("carno", "京B20002").put("dutytpe", "0"))));
		Activity choose = launch(new Intent(RuntimeEnvironment.getApplication(), Case_Insurance_ChooseActivity.class));
		// calling the insurer
		click(choose, R.id.btn_inschoose_by_phone);
		// The negative button of the phone dialog dials the insurer phone stored in twoCarCase.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("tel:95518", shadowOf(choose).getNextStartedActivity().getDataString());

		click(choose, R.id.btn_inschoose_yes);
		final Activity report = next(choose);
		final Spinner insurers = report.findViewById(R.id.spi_insconfirm_company);
		// The adapter is set once the insurer list arrives. The third entry is selected, and the
		// insurer code the server then holds for the case is checked.
		waitFor(() -> insurers.getAdapter() != null);
		insurers.setSelection(2);
		click(report, R.id.btn_insconfirm_confirm);
		waitFor(() -> report.isFinishing());
		Activity wait = next(report);
		assertEquals("PAIC", theCase(no).getString("inscomcode"));

		// The operator posts the payout; the wait screen finds it on its next timed request and
		// shows a dialog that leads to the result screen.
		call("/operator/claimresult", new JSONObject().put("accidentno", no).put("result", "12月16日 已赔付3000元至被保险人账户"));
		idle(5);
		waitFor(() -> dialogShown());
		answer(AlertDialog.BUTTON_POSITIVE);
		Activity payResult = next(wait);
		assertEquals("12月16日 已赔付3000元至被保险人账户", text(payResult, R.id.txt_inspayresult_promt));
		click(payResult, R.id.btn_inspayresult_evaluation);
		// The rating screen gets the accident number through an extra.
		assertEquals(no, next(payResult).getIntent().getStringExtra("accidentno"));
	}

	@Test
	public void cancelTheInsuranceReport() throws Exception {
		String no = claimedCase("13800000604");
		final Activity wait = launch(new Intent(RuntimeEnvironment.getApplication(), Case_Insurance_WaitActivity.class));
		click(wait, R.id.txt_insurancewait_cancle);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> wait.isFinishing());
		// Confirming the cancel dialog makes the server mark the case "cancelled".
		assertEquals("cancelled", theCase(no).getString("state"));
	}

	@Test
	public void leavingTheDemoWaitScreenEarlyBringsNoResultLater() throws Exception {
		// With isImitate set, the demo flow runs with no case on the server.
		Activity choose = launch(new Intent(RuntimeEnvironment.getApplication(), Case_Insurance_ChooseActivity.class)
				.putExtra("isImitate", true));
		click(choose, R.id.btn_inschoose_yes);
		Activity report = next(choose);
		((Spinner) report.findViewById(R.id.spi_insconfirm_company)).setSelection(1);
		click(report, R.id.btn_insconfirm_confirm);
		ActivityController<Case_Insurance_WaitActivity> waiting =
				Robolectric.buildActivity(Case_Insurance_WaitActivity.class, shadowOf(report).getNextStartedActivity()).setup();
		click(waiting.get(), R.id.btn_insurancewait_return); // 返回主页 within the demo's five seconds
		assertTrue(waiting.get().isFinishing());
		waiting.pause().stop().destroy();
		// Idling past the demo's five seconds after the screen is destroyed must bring no result
		// dialog.
		idle(5);
		assertFalse(dialogShown());
	}

	@Test
	public void aClaimResultArrivesByPush() throws Exception {
		String no = claimedCase("13800000605");
		Activity wait = launch(new Intent(RuntimeEnvironment.getApplication(), Case_Insurance_WaitActivity.class));
		// No idle is needed, because push delivers the message before it returns.
		push(new JSONObject().put("accidentno", no).put("result", "已赔付2000元"));
		assertTrue(dialogShown());
		answer(AlertDialog.BUTTON_POSITIVE);
		Activity payResult = next(wait);
		assertEquals(Case_Insurance_PayResultActivity.class, payResult.getClass());
		assertEquals("已赔付2000元", text(payResult, R.id.txt_inspayresult_promt));
	}

	@Test
	public void rateTheServiceWellOrPoorlyWithAReason() throws Exception {
		String no = claimedCase("13800000606");
		call("/operator/claimresult", new JSONObject().put("accidentno", no).put("result", "已赔付"));
		final Activity good = launch(new Intent(RuntimeEnvironment.getApplication(), Case_EvaluationActivity.class)
				.putExtra("accidentno", no));
		// The first rating submits directly and the server sets state "5".
		click(good, R.id.radio_evaluation_1);
		click(good, R.id.btn_evaluation_submit);
		waitFor(() -> good.isFinishing());
		assertEquals(MainActivity.class, next(good).getClass());
		assertEquals("5", theCase(no).getString("state"));

		no = claimedCase("13800000607");
		call("/operator/claimresult", new JSONObject().put("accidentno", no).put("result", "已赔付"));
		final Activity poor = launch(new Intent(RuntimeEnvironment.getApplication(), Case_EvaluationActivity.class)
				.putExtra("accidentno", no));
		// Waits until no dialog is showing, so that the dialog read two lines below is the one the
		// poor rating opens.
		waitFor(() -> !dialogShown());
		click(poor, R.id.radio_evaluation_4);
		// The reasons view is taken before the positive button closes the dialog, since the test
		// clicks a reason after that.
		android.view.ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.layout_dp_views);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("请选择不满意的理由", clickForToast(poor, R.id.btn_evaluation_submit));
		// The fourth reason gives reasoncode "4" and also needs a typed text; the fourth rating
		// button gives personescord "3".
		reasons.getChildAt(3).performClick(); // 其他
		assertEquals("请输入评价信息", clickForToast(poor, R.id.btn_evaluation_submit));
		type(poor, R.id.edit_evaluation_text, "等了太久");
		click(poor, R.id.btn_evaluation_submit);
		waitFor(() -> poor.isFinishing());
		assertEquals(MainActivity.class, next(poor).getClass());
		JSONObject eval = theCase(no).getJSONObject("evaluation");
		assertEquals("3", eval.getString("personescord"));
		assertEquals("4", eval.getString("reasoncode"));
	}

	@Test
	public void theInsurersFollowUpArrivesByPush() throws Exception {
		String no = claimedCase("13800000608");
		// The controller is kept so that the wait screen can be destroyed after it hands over.
		ActivityController<Case_Insurance_WaitActivity> waiting = Robolectric.buildActivity(Case_Insurance_WaitActivity.class).setup();
		Activity wait = waiting.get();
		// Push type "2" opens the photo request, "3" the audit and "1" the loss result.
		push(new JSONObject().put("type", "2"));
		Activity takePic = next(wait);
		assertEquals(Case_Insurance_TakePicActivity.class, takePic.getClass());
		waiting.pause().stop().destroy(); // Android ends the finished screen
		// two supplementary photos: each shot goes to the upload service as well, and "上传" sends it again
		for (int i = 1; i <= 2; i++) {
			click(takePic, R.id.btn_instakepic_takepic);
			Activity detail = shoot(next(takePic));
			// Each shot also starts UploadPicService. The test runs it by hand with start id i and
			// waits until the server holds i photos.
			Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			Robolectric.buildService(UploadPicService.class, upload).create().startCommand(0, i);
			final int sent = i;
			waitFor(() -> photos(no) == sent);
			assertEquals("补拍照片上传成功", clickForToast(detail, R.id.btn_photo_upload));
			detail.finish(); // back to the insurer's request
		}
		// Two photos after both shots were also sent by the upload button show that a second send
		// of a shot is not stored again.
		assertEquals(2, photos(no));

		push(new JSONObject().put("type", "3"));
		Activity audit = next(takePic);
		assertEquals(Case_Insurance_AuditActivity.class, audit.getClass());
		// The destroyed wait screen must not answer the push with an audit screen of its own.
		assertNull("a second audit screen", shadowOf(wait).getNextStartedActivity());
		call("/operator/losspaper", new JSONObject().put("accidentno", no).put("feeinstruction", "前保险杠更换 1200元"));
		push(new JSONObject().put("type", "1"));
		final Activity result = next(audit);
		assertEquals(Case_Insurance_ResultActivity.class, result.getClass());
		waitFor(() -> result.findViewById(R.id.txt_insresult_text).getVisibility() == View.VISIBLE);
		assertEquals("前保险杠更换 1200元", text(result, R.id.txt_insresult_text));
		click(result, R.id.btn_insresult_confirm);
		waitFor(() -> result.isFinishing());
		final Activity auth = next(result);
		assertEquals(Case_Insurance_AuthActivity.class, auth.getClass());
		click(auth, R.id.btn_insauth_yes);
		waitFor(() -> auth.isFinishing());
		Activity own = next(auth);
		assertEquals(Case_Insurance_InfoActivity.class, own.getClass());
		// Both parties' accounts are needed; the server holds them as bank0 and bank1, each with
		// the car number and the two ID card photos.
		Activity paywait = account(own, "张三", R.id.btn_accinfoconfirm_sure);
		// two cars: the other party's account as well
		assertEquals(Case_Insurance_OtherInfoActivity.class, paywait.getClass());
		paywait = account(paywait, "李四", R.id.btn_accotherinfoconfirm_sure);
		assertEquals(Case_Insurance_PayWaitActivity.class, paywait.getClass());
		JSONObject c = theCase(no);
		assertEquals("京A10001", c.getJSONObject("bank0").getString("carno"));
		assertEquals("京B20002", c.getJSONObject("bank1").getString("carno"));
		assertEquals(2, c.getJSONObject("bank0").getJSONArray("images").length());
		assertEquals(2, c.getJSONObject("bank1").getJSONArray("images").length());
	}

	/** The account screen (own or the other party's): ID card photos, name, ID number, account; confirmed. */
	static Activity account(final Activity info, String name, int sure) throws Exception {
		// Own or other account screen decides which view ids are used; the two screens share the
		// same steps.
		boolean own = info instanceof Case_Insurance_InfoActivity;
		final Spinner banks = info.findViewById(own ? R.id.spi_accountinfo_bank : R.id.spi_accountotherinfo_bank);
		// The bank list comes from the server, so the spinner gets its adapter later.
		waitFor(() -> banks.getAdapter() != null);
		for (int button : own ? new int[] { R.id.btn_accountinfo_positive, R.id.btn_accountinfo_reverse }
				: new int[] { R.id.btn_accountotherinfo_positive, R.id.btn_accountotherinfo_reverse }) {
			click(info, button);
			Activity detail = shoot(next(info));
			click(detail, R.id.btn_photo_upload);
			// Once a photo is attached, the button's text is cleared.
			assertEquals("", text(info, button));
		}
		type(info, own ? R.id.edit_accountinfo_name : R.id.edit_accountotherinfo_name, name);
		type(info, own ? R.id.edit_accountinfo_idcard : R.id.edit_accountotherinfo_idcard, "110101199001011234");
		type(info, own ? R.id.edit_accountinfo_account1 : R.id.edit_accountotherinfo_account1, "6222020200112233445");
		// The account number is typed twice, as the form asks it twice.
		type(info, own ? R.id.edit_accountinfo_account2 : R.id.edit_accountotherinfo_account2, "6222020200112233445");
		click(info, own ? R.id.btn_accountinfo_sure : R.id.btn_accountotherinfo_sure);
		final Activity confirm = next(info);
		// The confirm screens' sure buttons have different ids, so the caller passes the right
		// one.
		click(confirm, sure);
		waitFor(() -> confirm.isFinishing());
		return next(confirm);
	}

	@Test
	public void withNoBankListTheAccountScreensAskForTheBank() throws Exception {
		claimedCase("13800000611");
		// The offline backend fails every request, so the bank list never arrives; finally
		// restores it, because the static backend is shared by every test.
		backend.offline(true);
		try {
			Activity own = launch(new Intent(RuntimeEnvironment.getApplication(), Case_Insurance_InfoActivity.class));
			waitFor(() -> "网络连接失败，请检查网络连接".equals(toast()));
			// With no bank list, submitting asks for a bank.
			assertEquals("请选择开户银行", clickForToast(own, R.id.btn_accountinfo_sure));
			Activity other = launch(new Intent(RuntimeEnvironment.getApplication(), Case_Insurance_OtherInfoActivity.class));
			waitFor(() -> "网络连接失败，请检查网络连接".equals(toast()));
			assertEquals("请选择开户银行", clickForToast(other, R.id.btn_accountotherinfo_sure));
		} finally {
			backend.offline(false);
		}
	}

	@Test
	public void decliningTheLossEstimateEndsTheScreen() throws Exception {
		String no = claimedCase("13800000609");
		Activity audit = launch(new Intent(RuntimeEnvironment.getApplication(), Case_Insurance_AuditActivity.class));
		call("/operator/losspaper", new JSONObject().put("accidentno", no).put("feeinstruction", "估损 800元"));
		push(new JSONObject().put("type", "1"));
		final Activity result = next(audit);
		waitFor(() -> result.findViewById(R.id.txt_insresult_text).getVisibility() == View.VISIBLE);
		// The exit button declines the loss estimate, and the server's last event for the case has
		// taskstate "1,6".
		click(result, R.id.btn_insresult_exit);
		waitFor(() -> result.isFinishing());
		assertTrue(result.isFinishing());
		JSONArray events = theCase(no).getJSONArray("events");
		assertEquals("1,6", events.getJSONObject(events.length() - 1).getString("taskstate"));
	}
}
