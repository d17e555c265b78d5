package unnamed;

/** Starts the app's background work and records the SafeBox screens' exits. */
public class ServiceLauncher {
	/**
	 * A SafeBox screen sends its code as it leaves: the code and the time are stored, the moment
	 * the app lock's time counts from.
	 */
	public static void launch(int code) {
		SafeBoxPreferences preferences = SafeBoxPreferences.getInstance(null);
		preferences.putInt("last_action", code);
		preferences.putLong("last_action_time", System.currentTimeMillis());
	}
}
