package unnamed;

/** One private note, decrypted. */
public class NoteItem {
	/**
	 * id is the store's key; date is milliseconds since the epoch.
	 */
	public final int id;
	public final String title;
	public final String body;
	public final long date;

	public NoteItem(int id, String title, String body, long date) {
		this.id = id;
		this.title = title;
		this.body = body;
		this.date = date;
	}
}
