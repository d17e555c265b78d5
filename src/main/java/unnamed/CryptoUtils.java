package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/** AES-GCM text encryption; the result is Base64 of a random 12-byte IV followed by the cipher text. */
public class CryptoUtils {
	private static final int IV_LENGTH = 12;

	public static String encrypt(SecretKey key, String text) throws GeneralSecurityException {
		byte[] data = new byte[IV_LENGTH];
		// A fresh random IV per call; GCM must never reuse an IV with the same key.
		new SecureRandom().nextBytes(data);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// doFinal appends the 128-bit tag: 5 bytes of text give 12 + 5 + 16 = 33 bytes before
		// Base64.
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, data));
		byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[IV_LENGTH + sealed.length];
		System.arraycopy(data, 0, out, 0, IV_LENGTH);
		System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(SecretKey key, String text) throws GeneralSecurityException {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// A wrong key or altered text fails with AEADBadTagException instead of returning garbage.
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
