/*
 * Closes the GetPhoneNumber screen held by the parent listener when the message dialog is
 * dismissed.
 */
package unnamed;

final class FinishActivityCallback implements DismissListener {
	final ShowDialogClickListener parent;

	FinishActivityCallback(ShowDialogClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void finishOwner() {
		this.parent.screen.finish();
	}
}
