/*
 * On a dialog click, sets GetPhoneNumber.confirmShown and opens a MessageDialog with the finished
 * text; dismissing that dialog closes the screen through FinishActivityCallback.
 */
package unnamed;

import android.content.DialogInterface;

import com.braverex.setup.GetPhoneNumber;

public final class ShowDialogClickListener implements DialogInterface.OnClickListener {
	final GetPhoneNumber screen;

	public ShowDialogClickListener(GetPhoneNumber screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		GetPhoneNumber.confirmShown = true;
		MessageDialog messageDialog = new MessageDialog(this.screen, this.screen.getString(R.string.fineshed));
		messageDialog.dismissListener = new FinishActivityCallback(this);
		messageDialog.show();
	}
}
