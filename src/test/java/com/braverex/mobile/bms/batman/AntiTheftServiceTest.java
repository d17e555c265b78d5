package com.braverex.mobile.bms.batman;

import static com.braverex.mobile.bms.batman.common.AntiTheftCommon.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;
import com.braverex.mobile.bms.batman.operating.BkavDeviceAdminReceiver;
import com.braverex.mobile.bms.batman.report.AntiTheftReport;
import com.braverex.setup.GetPhoneNumber;
import com.braverex.setup.GetPhoneNumberTest;
import com.braverex.setup.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.ServerReplacement;
import unnamed.AppPreferences;
import unnamed.LogUtils;
import unnamed.R;
import unnamed.VerifyState;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftServiceTest extends AntiTheftTestBase {
	private static final String SENDER = "+84911111111";

	private ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	@Test
	public void smsLocationRunsOnScreenOnIsRepliedAndCompletedOnDelivery() throws Exception {
		// A last known GPS position gives the location reply its coordinates.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(21.0);
		here.setLongitude(105.8);
		here.setTime(1000);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The device id is the first field of the reply.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("350000000000001");
		// A waiting SMS operation runs on the next screen-on.
		store(op(1, OP_TYPE_LOCATION, OP_CHANNEL_SMS, OP_COUNT_DEFAULT, OP_STATUS_WAITING, SENDER));

		screenOn();
		ShadowSmsManager.TextSmsParams reply = sms().getLastSentTextMessageParams();
		assertEquals(SENDER, reply.getDestinationAddress());
		// The reply carries device id, latitude and longitude.
		assertArrayEquals(new String[] { "350000000000001", "21.0", "105.8" }, parseGpsMessage(reply.getText()));
		// Performed once the reply is sent; completed only after delivery is reported.
		assertEquals(OP_STATUS_PERFORMED, stored(1).getStatus());
		// The service stops once no operation is left to run.
		assertFalse(isRunning(AntiTheftService.class));

		reply.getDeliveryIntent().send();
		runServices();
		assertEquals(OP_STATUS_COMPLETED, stored(1).getStatus());
		assertTrue(stored(1).getReportedDate() > 0);
	}

	@Test
	public void pushCallLogIsReportedToTheServerAndStoredReported() {
		// The call log read for the report comes from this provider.
		Robolectric.setupContentProvider(PhoneData.class, CallLog.AUTHORITY);
		store(op(77, OP_TYPE_GET_CALL_LOG, OP_CHANNEL_GCM, OP_COUNT_DEFAULT, OP_STATUS_WAITING, null));

		screenOn();
		Map<String, String> report = server.reports().get(0);
		assertEquals("77", report.get("command_id"));
		assertEquals(OWNER, report.get("username"));
		assertEquals("1", report.get("status"));
		assertTrue(report.get("result"), report.get("result").startsWith("+84922222222 missed "));
		// A push operation completes once the server has its report, with no delivery step.
		assertEquals(OP_STATUS_COMPLETED, stored(77).getStatus());
		assertTrue(stored(77).getReportedDate() > 0);
	}

	@Test
	public void triesBeyondTheCountdownEndTheOperationAsFailed() {
		// No known position: each try costs a count, the last one fails the operation.
		store(op(6, OP_TYPE_LOCATION, OP_CHANNEL_SMS, 1, OP_STATUS_WAITING, SENDER));
		// Count 2: one try without a position leaves it waiting with count 1.
		store(op(8, OP_TYPE_LOCATION, OP_CHANNEL_SMS, 2, OP_STATUS_WAITING, SENDER));
		// A report with its last count left is not sent.
		AntiTheftOperation performed = op(7, OP_TYPE_GET_CALL_LOG, OP_CHANNEL_SMS, 1, OP_STATUS_PERFORMED, SENDER);
		performed.setReport(AntiTheftReport.make(true, "calls"));
		store(performed);

		screenOn();
		assertEquals(OP_STATUS_FAILED, stored(6).getStatus());
		// Performed with its last count: the report is not sent and the operation fails.
		assertEquals(OP_STATUS_FAILED, stored(7).getStatus());
		assertEquals(OP_STATUS_WAITING, stored(8).getStatus());
		assertEquals(1, stored(8).getCountdown());
		// None of the three sent an SMS.
		assertNull(sms().getLastSentTextMessageParams());
	}

	private List<View> windows() {
		// Views added straight to the WindowManager; the lock screen is one of them.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
	}

	@Test
	public void lockScreenRefusesWrongPasswordAndOpensOnTheRightOne() {
		store(op(3, OP_TYPE_LOCK_SCREEN, OP_CHANNEL_SMS, OP_COUNT_DEFAULT, OP_STATUS_WAITING, SENDER));
		screenOn();
		assertEquals(app.getString(R.string.antitheft_locked), sms().getLastSentTextMessageParams().getText());
		// The lock shows as exactly one window, and Unlocked turns false.
		assertEquals(1, windows().size());
		assertFalse(AppPreferences.getInstance(app).getBoolean("Unlocked", true));

		View lock = windows().get(0);
		EditText password = lock.findViewById(R.id.lock_password);
		View unlock = lock.findViewById(R.id.lock_unlock);
		password.setText("wrong");
		unlock.performClick();
		// The message shows the number of wrong tries against the maximum.
		assertEquals(app.getString(R.string.lock_wrong_password, 1, MAX_PASSWORD_ATTEMPTS),
				((TextView) lock.findViewById(R.id.lock_message)).getText().toString());
		// Any broadcast while locked locks again, without a second window.
		screenOn();
		assertEquals(1, windows().size());
		// The last of MAX_PASSWORD_ATTEMPTS wrong tries shuts the field for a while.
		for (int i = 1; i < MAX_PASSWORD_ATTEMPTS; i++) {
			password.setText("wrong");
			unlock.performClick();
		}
		// After the last allowed wrong try the unlock button is disabled.
		assertFalse(unlock.isEnabled());
		// Thirty seconds of main-looper time are enough to enable it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(unlock.isEnabled());

		password.setText(PASSWORD);
		unlock.performClick();
		// The right password removes the window and sets Unlocked.
		assertTrue(windows().isEmpty());
		assertTrue(AppPreferences.getInstance(app).getBoolean("Unlocked", false));
	}

	@Test
	public void wipeIsRefusedWithoutDeviceAdmin() {
		DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
		store(op(4, OP_TYPE_WIPE, OP_CHANNEL_SMS, OP_COUNT_DEFAULT, OP_STATUS_WAITING, SENDER));
		screenOn();
		// Without an active device admin, wipe is never called and the sender gets the refusal
		// text.
		assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
		assertEquals(app.getString(R.string.antitheft_wipe_refused), sms().getLastSentTextMessageParams().getText());

		ComponentName admin = new ComponentName(app, BkavDeviceAdminReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		// The policy manager's active admin and the admin-enabled broadcast are both set up, as on
		// a device.
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		store(op(5, OP_TYPE_WIPE, OP_CHANNEL_SMS, OP_COUNT_DEFAULT, OP_STATUS_WAITING, SENDER));
		screenOn();
		assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
	}

	@Test
	public void newSimFoundAfterAnUpdateIsToldToTheTrustedNumber() {
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setSimSerialNumber("8984000000000000002");
		// The stored ICCID differs from the SIM's, as after a swap.
		getSharedPref(app).edit().putString("com.braverex.mobile.bms.prefs.PREF_SIM_ICCID", "8984000000000000001").commit();
		AppPreferences.getInstance(app).putString("Have2PhoneNumber", "+84933333333");

		// An app update broadcast is enough to start the SIM check.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED)
				.putExtra(Intent.EXTRA_UID, 1));
		runServices();
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		assertEquals("+84933333333", sent.getDestinationAddress());
		assertEquals(app.getString(R.string.antitheft_sim_changed, "8984000000000000002"), sent.getText());
		// The new ICCID is stored, so the next check finds no change.
		assertEquals("8984000000000000002", getSharedPref(app).getString("com.braverex.mobile.bms.prefs.PREF_SIM_ICCID", ""));
	}

	@Test
	public void simSwapAfterSetupIsToldToTheTrustedNumberOnScreenOn() throws Exception {
		server.stop();
		// The trusted number is read while the server starts; it is cleared afterwards so other
		// tests start without it.
		System.setProperty("trusted.number", "+84933333333");
		server = ServerReplacement.start(0);
		System.clearProperty("trusted.number");
		GetPhoneNumberTest.pointAt(server.baseUrl());
		AppPreferences.getInstance(app).putString("HavePhoneNumber", "");
		AppPreferences.getInstance(app).putString("MD5Pass", "");
		LogUtils.lastCheckTime = 0;
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setSimSerialNumber("8984000000000000001");
		// set up through the screens: SIM A stored, the trusted number taken from the server
		GetPhoneNumber registration = GetPhoneNumberTest.launch();
		GetPhoneNumberTest.submit(registration, "0912345678");
		GetPhoneNumberTest.await(() -> registration.codeInput.getVisibility() == View.VISIBLE);
		registration.codeInput.setText(server.lastCode("84912345678"));
		registration.actionButton.performClick();
		// 31: the account status step of registration is handled.
		GetPhoneNumberTest.await(() -> VerifyState.state == 31);
		LoginTest.login(LoginTest.openLogin(), PASSWORD);

		shadowOf(phone).setSimSerialNumber("8984000000000000002");
		screenOn();
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		assertEquals("+84933333333", sent.getDestinationAddress());
		assertEquals(app.getString(R.string.antitheft_sim_changed, "8984000000000000002"), sent.getText());
		sent.getDeliveryIntent().send();
		runServices();
		// Delivery of the SIM notice marks its operation reported.
		assertEquals(OP_STATUS_REPORTED, getAllOperations(app).get(0).getStatus());
		sms().clearLastSentTextMessageParams();
		// With the same SIM, the next screen-on sends nothing.
		screenOn();
		assertNull(sms().getLastSentTextMessageParams());
	}
}
