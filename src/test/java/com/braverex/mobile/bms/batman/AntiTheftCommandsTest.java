package com.braverex.mobile.bms.batman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.AntiTheftPreferencesManager;
import com.braverex.mobile.bms.batman.database.dao.AntiTheftDbHelper;
import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;
import com.braverex.mobile.bms.batman.gcm.GcmCommon;
import com.braverex.mobile.bms.batman.gcm.GcmIntentService;
import com.braverex.mobile.bms.batman.gcm.RegisterGcmIdService;
import com.braverex.mobile.bms.batman.report.SmsService;
import com.braverex.mobile.bms.batman.report.WebRespondService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import server.ServerReplacement;
import unnamed.AppPreferences;
import unnamed.LogUtils;
import unnamed.R;
import unnamed.ServerUrls;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftCommandsTest {
	private static final String OWNER = "84900000001", FRIEND = "+84911111111", TRUSTED = "+84922222222";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServerReplacement server;

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
		ReflectionHelpers.setStaticField(AntiTheftPreferencesManager.class, "instance", null);
		ReflectionHelpers.setStaticField(AntiTheftDbHelper.class, "mDbHelper", null);
		ReflectionHelpers.setStaticField(GcmCommon.class, "regId", null);
		// Robolectric has no SMS service to name the default subscription that divideMessage asks for.
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		server = ServerReplacement.start(0);
		for (Field field : ServerUrls.class.getFields()) field.set(null, server.baseUrl() + field.getName());
		AppPreferences.getInstance(app).putString("HavePhoneNumber", OWNER);
		AppPreferences.getInstance(app).putString("MD5Pass", hash("secret"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String hash(String password) {
		return AntiTheftCommon.md5(("<salt-prefix>" + password + "<salt-suffix>").getBytes());
	}

	/** An SMS as the phone receives it: an SMS-DELIVER PDU, international sender, UCS-2 body. */
	private void receiveSms(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.substring(1);
		pdu.write(0);
		pdu.write(4);
		pdu.write(digits.length());
		pdu.write(0x91);
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write((i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF) << 4 | (digits.charAt(i) - '0'));
		}
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.writeBytes(new byte[] { 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length });
		pdu.writeBytes(text);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
		        .putExtra("pdus", new Object[] { pdu.toByteArray() }));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the next started service, which must be of this class, on the intent it was started with. */
	private void run(Class<?> type) {
		Intent intent = shadowOf(app).getNextStartedService();
		while (intent.getComponent().getClassName().equals("com.braverex.mobile.bms.batman.operating.LockScreenService")) {
			intent = shadowOf(app).getNextStartedService();
		}
		assertEquals(type.getName(), intent.getComponent().getClassName());
		if (type == AntiTheftService.class) {
			ServiceController<AntiTheftService> service = Robolectric.buildService(AntiTheftService.class, intent).create();
			service.get().onHandleIntent(intent);
			service.destroy();
		} else {
			Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
		}
	}

	private String lastSms(String to) {
		assertEquals(to, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	@Test
	public void smsCommandWithPasswordMakesOperationAndReply() {
		receiveSms(FRIEND, " KHOA secret");
		run(AntiTheftService.class);

		List<AntiTheftOperation> ops = AntiTheftCommon.getAllOperations(app);
		assertEquals(1, ops.size());
		AntiTheftOperation op = ops.get(0);
		assertEquals(AntiTheftCommon.OP_TYPE_LOCK_SCREEN, op.getType());
		assertEquals(AntiTheftCommon.OP_CHANNEL_SMS, op.getChannel());
		assertEquals(FRIEND, op.getSource());
		assertEquals(AntiTheftCommon.OP_STATUS_PERFORMED, op.getStatus());
		run(SmsService.class);
		assertEquals(app.getString(R.string.antitheft_locked), lastSms(FRIEND));
	}

	@Test
	public void otherMessagesWrongPasswordAndUntrustedSenderAreIgnored() {
		receiveSms(FRIEND, "lock wrong");
		receiveSms(FRIEND, "hello secret");
		receiveSms(FRIEND, "lock");
		assertNull(shadowOf(app).getNextStartedService());

		AntiTheftPreferencesManager prefs = AntiTheftPreferencesManager.getInstance(app);
		prefs.setTrustedNumber(TRUSTED);
		prefs.setEnableFeature("com.braverex.mobile.bms.prefs.PREF_FEATURE_TRUSTED_NUMBER", true);
		prefs.setPinCode("1234");
		receiveSms(FRIEND, "lock secret");
		assertNull(shadowOf(app).getNextStartedService());

		// The trusted number with the PIN code: CMDCMD answers with the command words.
		receiveSms(TRUSTED, "cmdcmd 1234");
		run(SmsService.class);
		String reply = lastSms(TRUSTED);
		assertTrue(reply, reply.contains("location") && reply.contains("mokhoa") && reply.contains("wipe"));
		assertEquals(0, AntiTheftCommon.getAllOperations(app).size());
	}

	@Test
	public void pushCommandIsReportedToServerWithItsCommandId() {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
		        .putExtra("message", "{\"TYPE\": \"lock_device\", \"id\": 4711}"));
		shadowOf(Looper.getMainLooper()).idle();
		run(GcmIntentService.class);
		run(AntiTheftService.class);
		run(WebRespondService.class);

		Map<String, String> report = server.reports().get(0);
		assertEquals("4711", report.get("command_id"));
		assertEquals("1", report.get("status"));
		assertEquals(app.getString(R.string.antitheft_locked), report.get("result"));
		run(AntiTheftService.class);
		AntiTheftOperation op = AntiTheftCommon.getAllOperations(app).get(0);
		assertEquals(AntiTheftCommon.OP_CHANNEL_GCM, op.getChannel());
		assertEquals(AntiTheftCommon.OP_STATUS_REPORTED, op.getStatus());
	}

	@Test
	public void pushIdReachesServerFromRegistrationAndFromPushMessage() {
		String base = server.baseUrl();
		LogUtils.post(base + "verifyRequestUrl", "number=" + OWNER + "&imei=1");
		LogUtils.post(base + "verifyOtpUrl", "number=" + OWNER + "&otp=" + server.lastCode(OWNER));
		LogUtils.post(base + "passwordCheckUrl", "username=" + OWNER + "&password=" + hash("secret") + "&imei=1");

		app.startService(new Intent(app, RegisterGcmIdService.class)
		        .setAction("com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID"));
		run(RegisterGcmIdService.class);
		assertEquals(GcmCommon.getRegistrationId(app), server.account(OWNER).pushId);
		assertTrue(GcmCommon.isRegistered(app));

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "id-2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("id-2", server.account(OWNER).pushId);
	}
}
