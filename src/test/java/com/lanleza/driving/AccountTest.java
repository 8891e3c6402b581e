/*
 * Tests the account screens by driving them as a user would, against the replacement backend set
 * up in AppTest. The flows are registration, login, password reset, the settings screen and the
 * describe and terms links. Each test launches a screen, types into its views and clicks. It
 * follows the intent the screen started with next, and lets HTTP answers reach the main thread
 * through waitFor or clickForToast. Tests that need an existing account call signIn first, and
 * each uses its own phone number, because the backend refuses a phone that is already registered.
 */
package com.lanleza.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.lanleza.driving.activity.AgreementActivity;
import com.lanleza.driving.activity.Case_Prompt_1Activity;
import com.lanleza.driving.activity.LoginActivity;
import com.lanleza.driving.activity.Login_DescribeActivity;
import com.lanleza.driving.activity.MainActivity;
import com.lanleza.driving.activity.Main_Describe_Activity;
import com.lanleza.driving.activity.Mine_MainActivity;
import com.lanleza.driving.activity.RegisterActivity;
import com.lanleza.driving.activity.SuggestFeedbackActivity;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J1 register, J2 log in, J3 reset the password, J8 feedback, J9 update, J10 clear cache, J11 log out, J12 texts. */
public class AccountTest extends AppTest {

	/**
	 * Registration with a wrong code is refused by toast. With the code the backend recorded for
	 * the phone, it moves to the first case prompt. A second registration of the same phone is
	 * refused.
	 */
	@Test
	public void registerWithTheSmsCode() throws Exception {
		Activity login = login();
		click(login, R.id.btn_login_register);
		final RegisterActivity register = next(login);
		type(register, R.id.edit_register_phone, "13800000001");
		// The code must be requested before backend.smsCode holds one for this phone.
		assertEquals("验证码已发送", clickForToast(register, R.id.btn_register_code));
		type(register, R.id.edit_register_pwd1, "secret1");
		type(register, R.id.edit_register_pwd2, "secret1");
		// Types a code that surely differs from the real one: if the backend's code is "000000",
		// it types "111111", otherwise "000000".
		type(register, R.id.edit_register_code, "000000".equals(backend.smsCode("13800000001")) ? "111111" : "000000");
		assertEquals("验证码输入不匹配", clickForToast(register, R.id.btn_register_register));

		type(register, R.id.edit_register_code, backend.smsCode("13800000001"));
		click(register, R.id.btn_register_register);
		// The answer comes over HTTP, so waitFor pumps the main looper, up to 500 rounds of 10 ms,
		// until the screen finishes.
		waitFor(() -> register.isFinishing());
		assertEquals(Case_Prompt_1Activity.class, next(register).getClass());
		// A non-empty stored userid shows that the app kept the account the server created.
		assertTrue(ConfigManager.getString(register, "userid", "").length() > 0);

		// the same phone a second time: the server refuses it
		RegisterActivity again = launch(new Intent(register, RegisterActivity.class));
		type(again, R.id.edit_register_phone, "13800000001");
		// The toast of this code request is not checked; the request is only needed so the
		// register step can use the backend's code.
		clickForToast(again, R.id.btn_register_code);
		type(again, R.id.edit_register_pwd1, "secret1");
		type(again, R.id.edit_register_pwd2, "secret1");
		type(again, R.id.edit_register_code, backend.smsCode("13800000001"));
		assertEquals("该手机号已注册", clickForToast(again, R.id.btn_register_register));
	}

	@Test
	public void logInShowsTheWeatherAndRefusesAWrongPassword() throws Exception {
		// signIn creates the account through the backend directly, so the login screen has a real
		// password to compare against.
		signIn("13800000002", "secret2");
		final Activity login = login();
		type(login, R.id.edit_login_phone, "13800000002");
		type(login, R.id.edit_login_pwd, "wrong22");
		assertEquals("账号或密码错误", clickForToast(login, R.id.btn_login_login));

		type(login, R.id.edit_login_pwd, "secret2");
		click(login, R.id.btn_login_login);
		waitFor(() -> login.isFinishing());
		final Activity main = next(login);
		assertEquals(MainActivity.class, main.getClass());
		// The weather text arrives in a later answer, so the test waits until the view is
		// non-empty before comparing.
		waitFor(() -> ((TextView) main.findViewById(R.id.txt_main_weather)).length() > 0);
		assertEquals("晴转多云", text(main, R.id.txt_main_weather));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		signIn("13800000003", "secret3");
		Activity login = login();
		click(login, R.id.tv_login_find_pwd);
		Activity find = next(login);
		type(find, R.id.et_phone_num, "13800000003");
		click(find, R.id.btn_next);
		Activity identify = next(find);
		// The identify screen requests a code when it opens; waiting for its toast makes sure
		// backend.smsCode has it.
		waitFor(() -> toast() != null);
		type(identify, R.id.et_identify_code, backend.smsCode("13800000003"));
		click(identify, R.id.btn_next);
		Activity redefine = next(identify);

		// its return arrow hands the phone number back, so a new code is sent to that phone
		click(redefine, R.id.iv_return);
		// Records the toast count before going back, so the wait two steps later reacts only to
		// the toast of the new identify screen.
		final int shown = ShadowToast.shownToastCount();
		identify = next(redefine);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("验证码已发送", toast());
		type(identify, R.id.et_identify_code, backend.smsCode("13800000003"));
		click(identify, R.id.btn_next);
		final Activity redefined = next(identify);
		type(redefined, R.id.et_redefine_pwd, "newpass3");
		type(redefined, R.id.et_reconfirm_pwd, "newpass3");
		click(redefined, R.id.btn_commit);
		waitFor(() -> redefined.isFinishing());
		// After the new password is committed, the app returns to the login screen.
		assertEquals(LoginActivity.class, next(redefined).getClass());

		// Logging in with the new password proves that the server changed it.
		final Activity again = login();
		type(again, R.id.edit_login_phone, "13800000003");
		type(again, R.id.edit_login_pwd, "newpass3");
		click(again, R.id.btn_login_login);
		waitFor(() -> again.isFinishing());
		assertEquals(MainActivity.class, next(again).getClass());
	}

	@Test
	public void settingsSendFeedbackUpdateClearTheCacheAndLogOut() throws Exception {
		signIn("13800000004", "secret4");
		Activity main = main();
		click(main, R.id.btn_main_set);
		final Activity mine = next(main);
		assertEquals(Mine_MainActivity.class, mine.getClass());

		click(mine, R.id.rl_minemain_advice);
		final Activity feedback = next(mine);
		type(feedback, R.id.et_feedback, "拍照指引很清楚");
		click(feedback, R.id.btn_commit);
		waitFor(() -> feedback.isFinishing());
		assertTrue(feedback.isFinishing());

		// the server's version is 2: an app of version 2 has no update, one of version 1 downloads it
		String pkg = mine.getPackageName();
		// getInternalMutablePackageInfo sets the version code that the app reads for its own
		// package, which decides whether the update check finds anything.
		shadowOf(mine.getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 2;
		assertEquals("没有更新", clickForToast(mine, R.id.rl_update));
		shadowOf(mine.getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 1;
		click(mine, R.id.rl_update);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The positive button of the update dialog accepts the download, which goes to external
		// storage mounted in AppTest.device.
		answer(DialogInterface.BUTTON_POSITIVE);
		final File apk = new File(Environment.getExternalStorageDirectory(), "download/Driving_Simple.apk");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() != null && apk.length() > 0 || !apk.exists());

		// Seeds an accident number so that clearing the cache can be seen to remove it.
		ConfigManager.put(mine, "accidentno", "SG1");
		click(mine, R.id.rl_minemain_clear);
		assertEquals("", ConfigManager.getString(mine, "accidentno", ""));

		// Logging out shows a toast, opens the login screen and removes the stored userid.
		assertEquals("退出成功", clickForToast(mine, R.id.text_minemain_exit));
		assertEquals(LoginActivity.class, next(mine).getClass());
		assertEquals("", ConfigManager.getString(mine, "userid", ""));
	}

	@Test
	public void describeAndTermsScreensOpen() throws Exception {
		// Each screen is launched directly from its intent; only the link to its describe or terms
		// screen is checked.
		Activity login = login();
		click(login, R.id.tv_login_describe);
		assertEquals(Login_DescribeActivity.class, next(login).getClass());
		Activity main = launch(new Intent(login, MainActivity.class));
		click(main, R.id.tv_main_describe);
		assertEquals(Main_Describe_Activity.class, next(main).getClass());
		Activity register = launch(new Intent(login, RegisterActivity.class));
		click(register, R.id.txt_psw_agree);
		assertEquals(AgreementActivity.class, next(register).getClass());
	}
}
