package com.braverex.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.ui.activity.BMSActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ServerReplacement;
import unnamed.AppPreferences;
import unnamed.LogUtils;
import unnamed.R;
import unnamed.ServerUrls;

/**
 * Login and password screen tests against a local ServerReplacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static final String NUMBER = "84900000002";
	private ServerReplacement server;
	private AppPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Static, so reset to keep one test's instance out of the next.
		ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
		prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
		// Static. login would otherwise look at a dialog left over from an earlier test.
		EnterPasswordActivity.progressDialog = null;
		LogUtils.lastCheckTime = 0;
		server = ServerReplacement.start(0);
		// Same URL rewrite as GetPhoneNumberTest.pointAt.
		for (Field field : ServerUrls.class.getFields()) {
			field.set(null, server.baseUrl() + field.getName());
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The password is wrapped in the fixed prefix and suffix before MD5. This must match the app's
	 * wrapping, or the hash assertions fail.
	 */
	private static String hash(String password) {
		return AntiTheftCommon.md5(("<salt-prefix>" + password + "<salt-suffix>").getBytes());
	}

	/** The number verified on the server from this phone, as the registration leaves it. */
	private void registerNumber() {
		String imei = LogUtils.getImei(RuntimeEnvironment.getApplication());
		LogUtils.post(server.baseUrl() + "verifyRequestUrl", "number=" + NUMBER + "&imei=" + imei);
		LogUtils.post(server.baseUrl() + "verifyOtpUrl", "number=" + NUMBER + "&otp=" + server.lastCode(NUMBER));
		prefs.putString("HavePhoneNumber", NUMBER);
	}

	/**
	 * Asserts which activity was started next and builds it from that same intent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static EnterPasswordActivity openLogin() {
		return next(Robolectric.setupActivity(BMSActivity.class), EnterPasswordActivity.class);
	}

	/**
	 * Polls for up to 200 rounds of 50 ms, about 10 s. It does not assert, so callers check the
	 * result afterwards.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void login(EnterPasswordActivity login, String password) throws InterruptedException {
		login.passwordInput.setText(password);
		login.findViewById(R.id.login_button).performClick();
		// Done when no progress dialog was created or the one created has closed.
		waitFor(() -> EnterPasswordActivity.progressDialog == null || !EnterPasswordActivity.progressDialog.isShowing());
	}

	@Test
	public void loginAgainstServer() throws Exception {
		registerNumber();
		prefs.putBoolean("xac_thuc_chua_co_pass", true);
		EnterPasswordActivity login = openLogin();

		login(login, "");
		// An empty password only changes the hint. The server keeps no password.
		assertEquals(login.getString(R.string.bkav_user_retype_password), login.passwordInput.getHint().toString());
		assertNull(server.account(NUMBER).password);

		login(login, "secret");
		assertEquals(hash("secret"), server.account(NUMBER).password);
		assertEquals(hash("secret"), prefs.getString("MD5Pass", ""));
		// Both keys hold the hash, not the typed text.
		assertEquals(hash("secret"), prefs.getString("PLAIN_TEXT_PASS", ""));
		assertTrue(login.isFinishing());

		// the app set up again on this phone: the password is asked for anew; the server's
		// answer carries the account's email with its wrong-password result
		prefs.putString("MD5Pass", "");
		server.account(NUMBER).email = "owner@example.com";
		login = openLogin();
		login(login, "wrong");
		// A wrong password clears the field and shows a dialog. The screen stays open and no hash
		// is stored.
		assertEquals("", login.passwordInput.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertEquals("", prefs.getString("MD5Pass", ""));
	}

	@Test
	public void passwordChangeFromLauncherThenOfflineLogin() throws Exception {
		registerNumber();
		prefs.putBoolean("xac_thuc_chua_co_pass", true);
		EnterPasswordActivity login = openLogin();
		login(login, "secret");
		BMSActivity launcher = Robolectric.setupActivity(BMSActivity.class);
		// The launcher's entry is found by its tag, which is the activity's class name.
		launcher.getWindow().getDecorView().findViewWithTag(EnterPasswordActivity.class.getName()).performClick();
		login = next(launcher, EnterPasswordActivity.class);

		// A new toast marks the end of the password change.
		int toasts = ShadowToast.shownToastCount();
		login.passwordInput.setText("newsecret");
		login.findViewById(R.id.change_password_button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(hash("newsecret"), server.account(NUMBER).password);
		assertEquals(hash("newsecret"), prefs.getString("MD5Pass", ""));

		server.stop();
		// With the server stopped and no network, login can only be checked against the stored
		// hash. The old password fails and the new one passes.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login(login, "secret");
		assertEquals("", login.passwordInput.getText().toString());
		assertFalse(login.isFinishing());
		login(login, "newsecret");
		assertEquals(1, prefs.getInt("LoginOk", 0));
		next(login, BMSActivity.class);
	}

	@Test
	public void expiredAccountOpensAccountAndKeyScreens() throws Exception {
		prefs.putString("HavePhoneNumber", NUMBER); // a number the server does not know: result 0
		EnterPasswordActivity login = openLogin();
		login(login, "");
		Account account = next(login, Account.class);
		assertTrue(prefs.getBoolean("experied", false));
		assertTrue(((TextView) account.findViewById(R.id.account_number)).getText().toString().contains(NUMBER));

		account.findViewById(R.id.account_key_request).performClick();
		KeyRequestActivity request = next(account, KeyRequestActivity.class);
		request.firstField.setText("abcd");
		// Four characters move focus to the next field.
		assertTrue(request.secondField.isFocused());
		request.secondField.setText("efgh");
		assertTrue(request.thirdField.isFocused());
		request.findViewById(R.id.key_request_finish).performClick();
		assertTrue(request.isFinishing());

		account.findViewById(R.id.account_key_setup).performClick();
		EnterKeySetup setup = next(account, EnterKeySetup.class);
		setup.keyPart1.setText("abcd");
		setup.keyPart2.setText("efgh");
		// With only three characters in the last part, a dialog is shown and nothing is saved. The
		// saved key is the three parts joined.
		setup.keyPart3.setText("ijk");
		setup.findViewById(R.id.key_setup_save).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", prefs.getString("keysetup", ""));
		setup.keyPart3.setText("ijkl");
		setup.findViewById(R.id.key_setup_save).performClick();
		assertEquals("abcdefghijkl", prefs.getString("keysetup", ""));

		// a foreign account without a password goes to its account screen without the check
		server.stop();
		prefs.putInt("Account's Location", 3);
		login.findViewById(R.id.login_button).performClick();
		next(login, Account.class);
	}
}
