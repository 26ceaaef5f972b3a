/*
 * Tests sign-in against the test servers held in host.Servers: a sign-in by hand that reaches the
 * live board and saves the login, server errors that keep the user on the sign-in screen, the
 * enabling of OK, a restart that signs in from the saved login, and the update offer with its
 * download and installer. Each test begins from App.fresh() and edits the servers' state before it
 * launches the activity, so the sign-in sees the edited state. The error tests take a snapshot of
 * live threads first, so they can check that the threads the error message starts have ended.
 */
package com.BraroVex.FAMImobile.SignInActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroVex.FAMImobile.App;
import com.BraroVex.FAMImobile.LiveBoard.LiveBoardActivity;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Wait;
import com.BraroVex.FAMImobile.api.FAMIErrorMessage;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.ErrorMessagedialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import host.AppRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(AppRunner.class)
public class SignInTest {

	@Before
	public void fresh() throws Exception {
		App.fresh();
	}

	@Test
	public void signInByHandEndsInTheLiveBoardAndSavesTheLogin() {
		// App.signIn fills the form, submits it and returns the activity that sign-in starts,
		// which must be the live board.
		Activity next = App.signIn("alice@example.com", "alice123");

		assertTrue(next instanceof LiveBoardActivity);
		assertTrue(BenQUser.isLogin());
		assertEquals("12", BenQUser.getFamilyboardID());
		assertEquals("Smith family", BenQUser.getFBName());
		assertEquals("101", BenQUser.getMemberId());
		// Only a non-empty value under SaveAccount in the SaveAccount preferences is checked, not
		// its content.
		assertNotEquals("", next.getSharedPreferences("SaveAccount", Context.MODE_PRIVATE).getString("SaveAccount", ""));
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorAndStaysOnSignIn() {
		// This snapshot lets errorThreadsSince count only the threads started during this test.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		SignInActivity activity = App.launch();
		App.typeAndSignIn(activity, "alice@example.com", "wrong", true);

		Wait.until("the error", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		assertFalse(BenQUser.isLogin());
		// A null next-started activity shows that sign-in moved nowhere, so the user is still on
		// this screen.
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
		// This waits for the error message's own thread to end, so that none outlives the test.
		Wait.until("the toast's thread to end", () -> errorThreadsSince(before) == 0);
	}

	/**
	 * The method counts threads that were absent from the snapshot and whose class is nested
	 * directly in FAMIErrorMessage. A new thread of any other class is never counted.
	 */
	private static long errorThreadsSince(Set<Thread> before) {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> !before.contains(thread) && thread.getClass().getEnclosingClass() == FAMIErrorMessage.class).count();
	}

	@Test
	public void aSyncTheServerFailsLetsTheUserTryAgain() throws Exception {
		// The servers' files list is replaced with a single image entry of board 12 before launch.
		// With this state the sign-in must leave OK usable and must start no activity.
		host.Servers.state().put("files", new JSONArray().put(new JSONObject().put("FBID", "12").put("MimetypeGroup", "image").put("MDate", 1)));
		SignInActivity activity = App.launch();
		App.typeAndSignIn(activity, "alice@example.com", "alice123", true);

		// Once the latest dialog has closed, OK must be enabled again and nothing started, so the
		// user can try again.
		Wait.until("the progress to close", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.findViewById(R.id.btn_account_ok).isEnabled());
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void anAccountInNoBoardIsToldSoAndTheDialogsThreadEndsWhenItCloses() throws Exception {
		// Member 102 becomes the only member of every board, so the account that signs in as
		// member 101 in the first test belongs to none.
		JSONArray boards = host.Servers.state().getJSONArray("boards");
		for (int i = 0; i < boards.length(); i++)
			boards.getJSONObject(i).put("Members", new JSONArray().put("102"));
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		SignInActivity activity = App.launch();
		App.typeAndSignIn(activity, "alice@example.com", "alice123", false);

		// The dialog can be shown before its text is set, so the test waits for non-empty text
		// before it compares.
		Wait.until("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof ErrorMessagedialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Wait.until("its text", () -> dialog.findViewById(R.id.tv_error_content) != null
				&& ((TextView) dialog.findViewById(R.id.tv_error_content)).getText().length() > 0);
		assertEquals("This account does not belong to any family board yet.",
				((TextView) dialog.findViewById(R.id.tv_error_content)).getText().toString());
		// Confirming closes the dialog, and only after that must its thread end.
		dialog.findViewById(R.id.btn_confirm).performClick();
		Wait.until("the dialog's thread to end", () -> errorThreadsSince(before) == 0);
		assertFalse(BenQUser.isLogin());
	}

	@Test
	public void okStaysDisabledWhileAFieldIsEmpty() {
		SignInActivity activity = App.launch();
		((EditText) activity.findViewById(R.id.et_fb_account)).setText("alice@example.com");
		// With only the account filled, OK must stay disabled. The wait gives the field check time
		// to run.
		Wait.until("the check of the fields", () -> !activity.findViewById(R.id.btn_account_ok).isEnabled());

		((EditText) activity.findViewById(R.id.et_fb_password)).setText("alice123");
		Wait.until("OK enabled", () -> activity.findViewById(R.id.btn_account_ok).isEnabled());
		((EditText) activity.findViewById(R.id.et_fb_account)).setText("");
		// Clearing a field again must disable OK, so the check runs on each change and not only
		// once.
		Wait.until("OK disabled again", () -> !activity.findViewById(R.id.btn_account_ok).isEnabled());
	}

	@Test
	public void theNextStartSignsInFromTheSavedLoginToTheSavedBoard() {
		// The second account signs in to board 13. BenQUser.init() before a new SignInActivity
		// plays the app's next start, as Settings.nextStart does, and the board that comes back
		// must be 13, not the default 12.
		App.signIn("bob@example.com", "bob123");
		assertEquals("13", BenQUser.getFamilyboardID());
		BenQUser.init();

		Activity next = App.next(Robolectric.buildActivity(SignInActivity.class).setup().get());

		assertTrue(next instanceof LiveBoardActivity);
		assertEquals("bob@example.com", BenQUser.getUsername());
		assertEquals("13", BenQUser.getFamilyboardID());
	}

	/** A newer version on the server, and the launcher started: it offers the update. */
	private static SignInActivity offered() throws Exception {
		// Raising versionCode in the servers' AndroidVersion config to 2 puts a newer version on
		// the server, so the launcher offers the update.
		host.Servers.state().getJSONObject("config").getJSONObject("AndroidVersion").put("versionCode", 2);
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		Wait.until("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return activity;
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedAndDecliningGoesOnToSignIn() throws Exception {
		SignInActivity activity = offered();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version is available. Update now?", shadowOf(offer).getMessage().toString());
		// While the offer is up, the sign-in form is not shown yet; it appears only after the
		// offer is answered.
		assertEquals(null, activity.findViewById(R.id.btn_account_ok));
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Wait.until("the sign-in screen", () -> activity.findViewById(R.id.btn_account_ok) != null);
	}

	/** Update pressed on the offer; the sign-in screen follows while the device downloads it. */
	private static SignInActivity updated() throws Exception {
		SignInActivity activity = offered();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until("the sign-in screen", () -> activity.findViewById(R.id.btn_account_ok) != null);
		// After Update is pressed, App.runServices runs the download and idling the main looper
		// lets whatever follows it run. Callers can then check the file and the started activity.
		App.runServices();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static File downloaded() {
		// The download is expected in the public Downloads directory, under the app's package name
		// with .apk.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "com.BraroVex.FAMImobile.apk");
	}

	@Test
	public void acceptingTheUpdateDownloadsItAndOpensTheInstaller() throws Exception {
		Intent install = shadowOf(updated()).getNextStartedActivity();

		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(downloaded()), install.getData());
		// The downloaded bytes must equal target/update.apk, byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("target/update.apk").toPath()), Files.readAllBytes(downloaded().toPath()));
	}

	/**
	 * The method runs a JDK tool from the bin directory of the running JVM, and the test fails
	 * unless the tool exits with 0. inheritIO sends the tool's output to the test's console.
	 */
	private static void run(String tool, String... arguments) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(arguments));
		command.add(0, System.getProperty("java.home") + "/bin/" + tool);
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	@Test
	public void anUpdateSignedWithAnotherKeyIsDownloadedAndNotOpened() throws Exception {
		File keys = new File("target/other.p12");
		// The PKCS12 key store is generated only when the file is missing, so later runs reuse it.
		if (!keys.isFile())
			run("keytool", "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "changeit",
					"-alias", "other", "-keyalg", "RSA", "-dname", "CN=Someone else", "-validity", "1");
		// This signs target/resources.ap_ with the generated key and writes it as
		// downloads/update.apk under the directory named by the stubs.data property, which
		// replaces the update the servers give out.
		run("jarsigner", "-keystore", keys.getPath(), "-storepass", "changeit", "-signedjar",
				new File(System.getProperty("stubs.data"), "downloads/update.apk").getPath(), "target/resources.ap_", "other");
		SignInActivity activity = updated();

		// The file is still downloaded, but no installer activity is started for it.
		assertTrue(downloaded().isFile());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordOpensTheBrowser() {
		SignInActivity activity = App.launch();
		activity.findViewById(R.id.tv_forget_password).performClick();

		// The tap must start an ACTION_VIEW intent whose data is the fixed inquiry page, for a
		// browser to open.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://vod.service.example/tvservice/Cloud/Member/inquery.php", browser.getDataString());
	}
}
