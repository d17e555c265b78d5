package unnamed;

/** One key:value line of a server answer. */
public class ResponseEntry {
	/**
	 * Key and value are kept as given; nothing is trimmed or checked here.
	 */
	public final String key;
	public final String value;

	public ResponseEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
