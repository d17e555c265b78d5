/*
 * Accepts a dialog cancel without doing anything; the held GetPhoneNumber screen is never read.
 */
package unnamed;

import android.content.DialogInterface;

import com.braverex.setup.GetPhoneNumber;

public final class NoOpCancelListener implements DialogInterface.OnCancelListener {
	final GetPhoneNumber screen;

	public NoOpCancelListener(GetPhoneNumber screen) {
		this.screen = screen;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
