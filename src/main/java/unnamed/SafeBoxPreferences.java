package unnamed;

import android.content.Context;

/**
 * SafeBox settings over the app's default shared preferences, the store the SafeBox preference
 * screens write, so the screens and the code see one value.
 */
public class SafeBoxPreferences extends BasePreferences {
	private static SafeBoxPreferences instance;

	private SafeBoxPreferences(Context context) {
		super(context);
	}

	/**
	 * synchronized so two first callers cannot build two instances; only the first caller's
	 * context is used, later ones are ignored.
	 */
	public static synchronized SafeBoxPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new SafeBoxPreferences(context);
		}
		return instance;
	}

	/**
	 * Typed overloads: the type of defValue picks which stored type is read.
	 */
	public String get(String key, String defValue) {
		return getString(key, defValue);
	}

	public boolean get(String key, boolean defValue) {
		return getBoolean(key, defValue);
	}

	public int get(String key, int defValue) {
		return getInt(key, defValue);
	}

	public void put(String key, String value) {
		putString(key, value);
	}

	public void put(String key, int value) {
		putInt(key, value);
	}
}
