/*
 * Starts the sign-in activity directly, as the launcher would, and checks the screen a user first
 * meets: the hints and labels of the account form, and an OK button that is disabled while both
 * fields are empty.
 */
package com.BraroVex.FAMImobile.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import host.AppRunner;

@RunWith(AppRunner.class)
public class SignInStartTest {

	@Test
	public void launcherShowsTheSignInScreen() {
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The test waits for the OK button before reading any field, because the form may appear
		// only after the activity's setup work runs.
		Wait.until("the sign-in screen", () -> activity.findViewById(R.id.btn_account_ok) != null);

		assertEquals("Account", ((TextView) activity.findViewById(R.id.et_fb_account)).getHint().toString());
		assertEquals("Password", ((TextView) activity.findViewById(R.id.et_fb_password)).getHint().toString());
		assertEquals("Save account", ((CheckBox) activity.findViewById(R.id.cb_save_account)).getText().toString());
		assertEquals("Forgot password?", ((TextView) activity.findViewById(R.id.tv_forget_password)).getText().toString());
		Button ok = (Button) activity.findViewById(R.id.btn_account_ok);
		// This waits rather than asserting at once, so the fields' check has time to run; the
		// assert below then pins the settled state.
		Wait.until("OK disabled while the fields are empty", () -> !ok.isEnabled());
		assertFalse(ok.isEnabled());
	}
}
