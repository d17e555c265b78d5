package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the push-messaging client (Google's, served by no registry); the push service is
 * not rebuilt. register hands out a new registration id; messages reach the app as the service
 * would deliver them: a broadcast to GcmBroadcastReceiver with a "message" extra (and an optional
 * "message_type" extra, "gcm" when absent).
 */
public class GcmRegistrar {
	public static GcmRegistrar getInstance(Context context) {
		return new GcmRegistrar();
	}

	/**
	 * senderId is ignored and no service is asked, unlike the real client.
	 */
	public String register(String senderId) {
		return UUID.randomUUID().toString();
	}

	public static String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}
}
