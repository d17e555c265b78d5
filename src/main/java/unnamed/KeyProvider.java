package unnamed;

import android.content.Context;
import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** The app's own key for private notes: made on first use and kept in the app's settings. */
public class KeyProvider {
	/**
	 * synchronized so two first callers can't each make and store a different key.
	 */
	public static synchronized SecretKey getKey(Context context) throws GeneralSecurityException {
		AppPreferences prefs = AppPreferences.getInstance(context);
		String stored = prefs.getString("note_key", null);
		if (stored == null) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
			prefs.putString("note_key", stored);
		}
		// If note_key is lost, a new key is made silently and every stored note stops decrypting.
		return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
	}
}
