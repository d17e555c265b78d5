package unnamed;

/** One number of the blacklist manager's list, with the name it is known by. */
public final class BlacklistEntry {
	public final String number;
	public final String name;

	/**
	 * name is "" for entries read without one; write() stores a null name as empty.
	 */
	public BlacklistEntry(String number, String name) {
		this.number = number;
		this.name = name;
	}
}
