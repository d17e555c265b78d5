package unnamed;

import android.content.Context;

/**
 * Writes the default value of each settings group's keys, the values their readers fall back to.
 * A group none of whose keys the app's code reads has nothing to write.
 */
public final class DefaultSettings {
	/**
	 * Each put commits on its own, so an interrupted reset leaves some keys reset and others not.
	 */
	public static void resetNotificationDefaults(Context context) {
		AppPreferences prefs = AppPreferences.getInstance(context);
		prefs.putBoolean(context.getString(R.string.KEY_CHECK_NOTIFY), true);
		prefs.putBoolean(context.getString(R.string.KEY_CHECK_SOUND), true);
		prefs.putBoolean(context.getString(R.string.KEY_CHECK_VIBRATE), true);
		prefs.putString(context.getString(R.string.KEY_TITLE_NOTIFY_TEXT), "");
		prefs.putInt("custom_icon_number", 0);
	}

	/**
	 * Writes nothing, like the other empty groups here.
	 */
	public static void resetBlockDefaults(Context context) {
	}

	public static void resetCallDefaults(Context context) {
	}

	/** The SafeBox app-lock settings. */
	public static void resetPrivacyDefaults(Context context) {
		AppPreferences prefs = AppPreferences.getInstance(context);
		prefs.putBoolean(context.getString(R.string.key_setting_make_pattern_visible), true);
		prefs.putBoolean(context.getString(R.string.key_setting_fingerprint), true);
		prefs.putBoolean(context.getString(R.string.key_setting_lock_chat_mini), false);
	}

	public static void resetSmsDefaults(Context context) {
	}

	public static void resetStartupDefaults(Context context) {
	}
}
