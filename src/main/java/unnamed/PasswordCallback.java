package unnamed;

/** What the wrong-password dialog of the login screen asks of it. */
public interface PasswordCallback {
	/**
	 * The dialog calls these; the login screen decides what each does.
	 */
	void onRetry();

	void resetInput();
}
