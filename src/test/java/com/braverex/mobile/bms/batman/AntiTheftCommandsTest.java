package com.braverex.mobile.bms.batman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.AntiTheftPreferencesManager;
import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;
import com.braverex.mobile.bms.batman.gcm.GcmCommon;
import com.braverex.mobile.bms.batman.gcm.RegisterGcmIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import unnamed.LogUtils;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftCommandsTest extends AntiTheftTestBase {
	private static final String FRIEND = "+84911111111", TRUSTED = "+84922222222";

	private void receiveSms(String from, String body) {
		smsArrives(from, body);
		runServices();
	}

	/** An SMS as the phone receives it: an SMS-DELIVER PDU, international sender, UCS-2 body. */
	private void smsArrives(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.substring(1);
		// No service-centre address: its length octet is 0.
		pdu.write(0);
		// First octet: message type SMS-DELIVER, with the bit that says no more messages follow.
		pdu.write(4);
		// The address length counts digits, not bytes.
		pdu.write(digits.length());
		// Type of address: international number.
		pdu.write(0x91);
		for (int i = 0; i < digits.length(); i += 2) {
			// Two digits per byte, first digit in the low nibble; an odd count pads with F.
			// "84911111111" gives 0x48 0x19 … 0xF1.
			pdu.write((i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF) << 4 | (digits.charAt(i) - '0'));
		}
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// Protocol id 0, coding 8 (UCS-2), a seven-octet timestamp, then the body length in
		// octets; one byte holds it, so a body must fit one message, 70 characters.
		pdu.writeBytes(new byte[] { 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length });
		pdu.writeBytes(text);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
		        .putExtra("pdus", new Object[] { pdu.toByteArray() }));
		// Idles the main looper so the receiver has run before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastSms(String to) {
		// The recipient is checked before the text is handed back.
		assertEquals(to, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	@Test
	public void smsCommandWithPasswordMakesOperationAndReply() {
		// A leading space and capitals are accepted, and the Vietnamese command word works like
		// the English one.
		receiveSms(FRIEND, " KHOA secret");

		List<AntiTheftOperation> ops = AntiTheftCommon.getAllOperations(app);
		assertEquals(1, ops.size());
		AntiTheftOperation op = ops.get(0);
		assertEquals(AntiTheftCommon.OP_TYPE_LOCK_SCREEN, op.getType());
		assertEquals(AntiTheftCommon.OP_CHANNEL_SMS, op.getChannel());
		assertEquals(FRIEND, op.getSource());
		assertEquals(app.getString(R.string.antitheft_locked), lastSms(FRIEND));
	}

	@Test
	public void commandsArrivingTogetherAreRepliedOnceEachAndReported() throws Exception {
		// Delivered without running services, so both commands are pending when they first run.
		smsArrives(FRIEND, "lock secret");
		Thread.sleep(2); // an operation's id is its arrival time in milliseconds
		receiveSms(FRIEND, "unlock secret");
		// One reply per command, not one per service run.
		assertEquals(2, sentSms.size());
		// Delivering each reply is what lets its operation become reported.
		for (ShadowSmsManager.TextSmsParams sms : sentSms) sms.getDeliveryIntent().send();
		runServices();
		List<AntiTheftOperation> ops = AntiTheftCommon.getAllOperations(app);
		assertEquals(2, ops.size());
		for (AntiTheftOperation op : ops) assertEquals(AntiTheftCommon.OP_STATUS_REPORTED, op.getStatus());

		// After the first two finished, the same command is handled anew and gets a third reply.
		receiveSms(FRIEND, "lock secret");
		assertEquals(3, sentSms.size());
	}

	@Test
	public void otherMessagesWrongPasswordAndUntrustedSenderAreIgnored() {
		// A wrong password, an unknown word and a missing password each give no reply.
		receiveSms(FRIEND, "lock wrong");
		receiveSms(FRIEND, "hello secret");
		receiveSms(FRIEND, "lock");

		AntiTheftPreferencesManager prefs = AntiTheftPreferencesManager.getInstance(app);
		// With the trusted-number feature on, only that number is obeyed, even with the right
		// password.
		prefs.setTrustedNumber(TRUSTED);
		prefs.setEnableFeature("com.braverex.mobile.bms.prefs.PREF_FEATURE_TRUSTED_NUMBER", true);
		prefs.setPinCode("1234");
		receiveSms(FRIEND, "lock secret");
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// The trusted number with the PIN code: CMDCMD answers with the command words.
		receiveSms(TRUSTED, "cmdcmd 1234");
		String reply = lastSms(TRUSTED);
		assertTrue(reply, reply.contains("location") && reply.contains("mokhoa") && reply.contains("wipe"));
		// cmdcmd only answers; it stores no operation.
		assertEquals(0, AntiTheftCommon.getAllOperations(app).size());
	}

	@Test
	@Config(qualifiers = "vi")
	public void languageCodeIsTheDeviceLanguage() {
		assertEquals(AntiTheftCommon.LocaleConfiguration.LocaleInteger.VIETNAMESE,
		        new AntiTheftCommon.LocaleConfiguration(app).getLanguageCode());
	}

	@Test
	public void pushCommandIsReportedToServerWithItsCommandId() {
		// A push command arrives as JSON carrying its command id.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
		        .putExtra("message", "{\"TYPE\": \"lock_device\", \"id\": 4711}"));
		runServices();

		Map<String, String> report = server.reports().get(0);
		assertEquals("4711", report.get("command_id"));
		assertEquals("1", report.get("status"));
		assertEquals(app.getString(R.string.antitheft_locked), report.get("result"));
		assertEquals(AntiTheftCommon.OP_CHANNEL_GCM, stored(4711).getChannel());
		assertEquals(AntiTheftCommon.OP_STATUS_REPORTED, stored(4711).getStatus());
	}

	@Test
	public void pushIdReachesServerFromRegistrationAndFromPushMessage() throws Exception {
		String base = server.baseUrl(), owner = OWNER.substring(1);
		// Creates and logs in the owner's account on the test server, so there is an account to
		// hold a push id.
		LogUtils.post(base + "verifyRequestUrl", "number=" + owner + "&imei=1");
		LogUtils.post(base + "verifyOtpUrl", "number=" + owner + "&otp=" + server.lastCode(owner));
		// The same salted hash the app keeps as MD5Pass.
		LogUtils.post(base + "passwordCheckUrl", "username=" + owner + "&password="
		        + AntiTheftCommon.md5(("<salt-prefix>" + PASSWORD + "<salt-suffix>").getBytes()) + "&imei=1");

		app.startService(new Intent(app, RegisterGcmIdService.class)
		        .setAction("com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID"));
		runServices();
		assertEquals(GcmCommon.getRegistrationId(app), server.account(owner).pushId);
		assertTrue(GcmCommon.isRegistered(app));

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "id-2"));
		runServices();
		// The receiver posts the id from a thread of its own.
		for (int i = 0; i < 100 && !"id-2".equals(server.account(owner).pushId); i++) Thread.sleep(50);
		// The wait above allows up to 100 × 50 ms, five seconds.
		assertEquals("id-2", server.account(owner).pushId);
	}
}
