package unnamed;

import android.content.Context;

/**
 * Writes the default value of each settings group's keys, the values their readers fall back to.
 * A group none of whose keys the app's code reads has nothing to write.
 */
public final class DefaultSettings {
	public static void resetNotificationDefaults(Context context) {
		AppPreferences.getInstance(context).putInt("custom_icon_number", 0);
	}

	public static void resetBlockDefaults(Context context) {
	}

	public static void resetCallDefaults(Context context) {
	}

	public static void resetPrivacyDefaults(Context context) {
	}

	public static void resetSmsDefaults(Context context) {
	}

	public static void resetStartupDefaults(Context context) {
	}
}
