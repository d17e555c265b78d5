package unnamed;

/** What a MessageDialog does when it is dismissed: its implementers override one of the two. */
public interface DismissListener {
	/**
	 * Both default to nothing, so an implementer overriding neither ignores the dismissal.
	 */
	default void finishOwner() {
	}

	default void resetViewState() {
	}
}
