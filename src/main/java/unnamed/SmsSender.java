package unnamed;

import android.content.Context;
import android.telephony.SmsManager;

/** Sends the registration SMS to the domestic or the foreign service's number (a setting). */
public class SmsSender {
	public static void send(Context context, String text) {
		sendTo(context.getString(R.string.sms_number_domestic), text);
	}

	public static void sendSecondary(Context context, String text) {
		sendTo(context.getString(R.string.sms_number_foreign), text);
	}

	private static void sendTo(String number, String text) {
		try {
			// No sent or delivery intents are given, so the outcome is never reported back;
			// failures are only logged.
			SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
		} catch (Exception e) {
			LogUtils.log("SmsSender: " + e.getLocalizedMessage());
		}
	}
}
