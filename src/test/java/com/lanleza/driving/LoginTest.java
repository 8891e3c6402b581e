package com.lanleza.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.lanleza.driving.activity.Case_Prompt_2Activity;
import com.lanleza.driving.activity.LoginActivity;
import com.lanleza.driving.activity.RegisterActivity;
import com.lanleza.driving_simple.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	@Test
	public void launcherShowsLoginWhoseDemoAndRegisterOpen() throws Exception {
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanleza.driving_simple");
		Activity login = launch(start);
		assertTrue(login instanceof LoginActivity);
		assertTrue(login.findViewById(R.id.edit_login_phone) instanceof EditText);
		assertTrue(login.findViewById(R.id.edit_login_pwd) instanceof EditText);
		assertTrue(((Button) login.findViewById(R.id.btn_login_login)).getText().length() > 0);

		click(login, R.id.btn_login_imitate);
		Activity demo = next(login);
		assertEquals(Case_Prompt_2Activity.class, demo.getClass());
		assertTrue(demo.getIntent().getBooleanExtra("isImitate", false));

		click(login, R.id.btn_login_register);
		assertEquals(RegisterActivity.class, next(login).getClass());
	}
}
