package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A message with an OK button; on dismiss it calls its dismissListener. */
public class MessageDialog extends AlertDialog implements DialogInterface.OnDismissListener {
	public DismissListener dismissListener;

	public MessageDialog(Context context, String text) {
		super(context);
		setMessage(text);
		// The OK button gets no listener of its own, so a tap only dismisses and the reaction runs
		// from onDismiss.
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
		setOnDismissListener(this);
	}

	/**
	 * Runs however the dialog is dismissed, not only from OK; with no listener set it does
	 * nothing.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dismissListener != null) {
			dismissListener.finishOwner();
			dismissListener.resetViewState();
		}
	}
}
