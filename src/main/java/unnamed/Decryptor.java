package unnamed;

/**
 * Stand-in: the real decoder of the app's hidden strings is not rebuilt. It decodes nothing and
 * hands its text back unchanged; the server addresses come from the server_base_url setting.
 */
public class Decryptor {
	/**
	 * Returns its argument as is, null included.
	 */
	public static String decrypt(String text) {
		return text;
	}
}
