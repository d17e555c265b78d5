/*
 * Puts the screen into code-entry mode on the UI thread: it shows the code field, relabels the
 * button and hint, then focuses the field and opens the keyboard.
 */
package unnamed;

import android.view.View;

final class OtpEnableRunnable implements Runnable {
	final OtpCountDownTimer timer;

	OtpEnableRunnable(OtpCountDownTimer timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		this.timer.screen.codeInput.setVisibility(View.VISIBLE);
		this.timer.screen.actionButton.setText(this.timer.screen
				.getString(R.string.bkav_user_authenticate));
		this.timer.screen.hintText.setText(this.timer.screen
				.getString(R.string.bkav_user_enter_otp));
		this.timer.screen.codeInput.requestFocus();
		LogUtils.showKeyboard(this.timer.screen, this.timer.screen.codeInput);
	}
}
