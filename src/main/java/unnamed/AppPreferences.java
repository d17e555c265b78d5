package unnamed;

import android.content.Context;

/** The app's one shared settings instance. */
public class AppPreferences extends BasePreferences {
	private static AppPreferences instance;

	private AppPreferences(Context context) {
		super(context);
	}

	/**
	 * Any context will do: BasePreferences keeps only its application context, fixed by the first
	 * caller.
	 */
	public static synchronized AppPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new AppPreferences(context);
		}
		return instance;
	}

	public void setLoggedIn(boolean loggedIn) {
		putBoolean("logged_in", loggedIn);
	}

	/** Set when the server answers wrong_cooperate: the account belongs to a partner service. */
	public void setCooperated(boolean cooperated) {
		putBoolean("wrong_cooperate", cooperated);
	}

	public boolean isLogEnabled(boolean defValue) {
		return getBoolean("log_enabled", defValue);
	}
}
