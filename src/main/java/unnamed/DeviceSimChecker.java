package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceSimChecker {
	/** True when a SIM card is in and unlocked. */
	public static boolean isSimReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service, or a locked or absent SIM, counts as not ready.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
