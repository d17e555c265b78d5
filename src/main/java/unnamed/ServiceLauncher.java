package unnamed;

import android.content.Context;
import android.content.Intent;

import com.braverex.ads.AdNotifyService;
import com.braverex.ads.AdPopupService;
import com.braverex.mobile.bms.batman.gcm.RegisterGcmIdService;

/** Starts the app's background work and records the SafeBox screens' exits. */
public class ServiceLauncher {
	/** Starts the app's background services: push registration and the ad notification and popup. */
	public static void launch(Context context) {
		Intent gcmIntent = new Intent(context, RegisterGcmIdService.class);
		// The service acts on this action to register for push messages.
		gcmIntent.setAction("com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID");
		context.startService(gcmIntent);
		context.startService(new Intent(context, AdNotifyService.class));
		context.startService(new Intent(context, AdPopupService.class));
	}

	/**
	 * A SafeBox screen sends its code as it leaves: the code and the time are stored, the moment
	 * the app lock's time counts from.
	 */
	public static void launch(int code) {
		// No context is passed, so the instance must already exist from an earlier getInstance
		// that had one.
		SafeBoxPreferences preferences = SafeBoxPreferences.getInstance(null);
		preferences.putInt("last_action", code);
		// Wall-clock milliseconds; the app lock's time is measured from this moment.
		preferences.putLong("last_action_time", System.currentTimeMillis());
	}
}
