package com.braverex.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.braverex.ui.activity.BMSActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.ServerReplacement;
import unnamed.AppPreferences;
import unnamed.LogUtils;
import unnamed.R;
import unnamed.ServerUrls;
import unnamed.VerifyState;

/**
 * Registration screen tests against a local ServerReplacement. Every test starts from the launcher
 * with a fresh preferences singleton.
 */
@RunWith(RobolectricTestRunner.class)
public class GetPhoneNumberTest {
	private ServerReplacement server;

	@Before
	public void serverAndFreshPrefs() throws Exception {
		// The singleton is static. Without this reset, a test could get the instance an earlier
		// test filled.
		ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
		LogUtils.lastCheckTime = 0; // a registration completed before skips the status check for 5 min
		server = ServerReplacement.start(0);
		// After this, every request the app makes goes to the local server.
		pointAt(server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public static void pointAt(String base) throws Exception {
		for (Field field : ServerUrls.class.getFields())
			field.set(null, base + field.getName());
	}

	/** The launcher, not logged in, opens the registration. */
	public static GetPhoneNumber launch() {
		// The registration screen is built from the intent the launcher sent, so it gets that
		// intent's extras.
		BMSActivity launcher = Robolectric.buildActivity(BMSActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(GetPhoneNumber.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		return Robolectric.buildActivity(GetPhoneNumber.class, next).setup().get();
	}

	public static void submit(GetPhoneNumber screen, String number) {
		((EditText) screen.findViewById(R.id.phone_input)).setText(number);
		screen.actionButton.performClick();
	}

	/** Runs the main looper (and the countdown's ticks) until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Throws if no alert dialog has been shown yet.
	 */
	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void registrationFromLauncherReachesVerifiedAndHandledStatus() throws Exception {
		GetPhoneNumber screen = launch();
		submit(screen, "0912345678");
		await(() -> screen.codeInput.getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.bkav_user_authenticate), screen.actionButton.getText().toString());

		// The number typed with a leading 0 is kept with 84 in its place: "0912345678" becomes
		// "84912345678".
		screen.codeInput.setText(server.lastCode("84912345678"));
		screen.actionButton.performClick();
		await(() -> VerifyState.state == 31);
		AppPreferences prefs = AppPreferences.getInstance(screen);
		assertEquals("84912345678", prefs.getString("HavePhoneNumber", ""));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(screen.getString(R.string.sms_number_domestic), sms.getDestinationAddress());
		// The text is "BMS +" followed by the stored number.
		assertEquals("BMS +84912345678", sms.getText());
		assertEquals("com.braverex.mobile.bms.batman.gcm.RegisterGcmIdService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// the confirm path: OK, then the finished message closes the screen
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The next dialog is posted, so the looper must run before it can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.fineshed), latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void ringingCallFromListedNumberCompletesRegistration() throws Exception {
		GetPhoneNumber screen = launch();
		submit(screen, "0912345678");
		AppPreferences prefs = AppPreferences.getInstance(screen);
		// The list has to be stored before a call can be matched against it.
		await(() -> !prefs.getString("LIST_PHONE_NUMBER_FOR_VERIFY", "").isEmpty());
		// A number that is not on the list leaves the state at 2.
		ring("+19999999999");
		assertEquals(2, VerifyState.state);
		ring("+10000000001");
		await(() -> VerifyState.state == 31);
		assertEquals("84912345678", prefs.getString("HavePhoneNumber", ""));
		// The call log entry is written asynchronously, so the test waits for it.
		await(() -> shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().stream()
				.anyMatch(s -> "+10000000001".equals(s.getContentValues().getAsString(CallLog.Calls.NUMBER))));
	}

	/**
	 * Robolectric delivers the broadcast on the main looper, so idle runs the receivers before
	 * this returns.
	 */
	private static void ring(String number) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callVerificationIsAskedForOnceWhileTheCodeIsAwaited() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// This server stands in for the SOAP endpoint. It answers 500 with no body (-1) so every
		// call fails, and it counts the requests.
		HttpServer soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		soap.createContext("/", call -> {
			asked.incrementAndGet();
			// The body is read before replying so the client's write completes.
			call.getRequestBody().readAllBytes();
			call.sendResponseHeaders(500, -1);
			call.close();
		});
		soap.start();
		// Only the SOAP URL goes here. The other endpoints stay on ServerReplacement.
		ServerUrls.soapServiceUrl = "http://127.0.0.1:" + soap.getAddress().getPort() + "/";
		GetPhoneNumber screen = launch();
		submit(screen, "0912345678");
		// 60 rounds of 500 ms make 30 s of looper time. Each round also has 10 ms of real time for
		// the request thread.
		for (int i = 0; i < 60; i++) { // 30 s of countdown: its call check starts at 20 s
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// This gives a late request time to arrive before the count is read.
		Thread.sleep(500);
		soap.stop(0);
		assertEquals(1, asked.get());
	}

	@Test
	public void emptyNumberIsRefusedBeforeAnythingIsSent() {
		GetPhoneNumber screen = launch();
		// The empty number is checked before any request goes out, so no waiting is needed.
		submit(screen, "");
		assertEquals(screen.getString(R.string.error_phone_number), latestMessage());
		assertEquals(0, VerifyState.state);
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		GetPhoneNumber screen = launch();
		submit(screen, "0912345678");
		await(() -> screen.codeInput.getVisibility() == View.VISIBLE);
		String code = server.lastCode("84912345678");
		// Whatever the real code is, the code entered here differs from it.
		screen.codeInput.setText(code.equals("000000") ? "111111" : "000000");
		screen.actionButton.performClick();
		await(() -> VerifyState.state == 2 && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(screen.getString(R.string.bkav_user_not_use_OTP_enter_yourphone), latestMessage());
		assertEquals("", AppPreferences.getInstance(screen).getString("HavePhoneNumber", ""));
		assertNull(server.account("84912345678"));
	}

	@Test
	public void codeRequestFailsWithoutServer() throws Exception {
		// The port is free once the socket closes, so connections to it are refused.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		pointAt("http://127.0.0.1:" + port + "/");
		GetPhoneNumber screen = launch();
		submit(screen, "0912345678");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(screen.getString(R.string.bkav_settings_title_41), latestMessage());
		// Dismissing the dialog resets the screen. Idle runs that reset.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.try_again), screen.actionButton.getText().toString());
		assertTrue(screen.requestButton.isEnabled());
		assertFalse(screen.codeInput.getVisibility() == View.VISIBLE);
	}
}
