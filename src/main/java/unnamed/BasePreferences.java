package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default shared preferences, the same store the preference screens
 * and PreferenceManager readers use.
 */
public class BasePreferences {
	protected final SharedPreferences sharedPreferences;

	public BasePreferences(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// Each put commits synchronously on the calling thread, one edit per key, so keys written
		// in a row are separate disk writes.
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sharedPreferences.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		sharedPreferences.edit().putLong(key, value).commit();
	}

	/**
	 * getInt throws ClassCastException when the key holds a value of another type.
	 */
	public int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}
}
