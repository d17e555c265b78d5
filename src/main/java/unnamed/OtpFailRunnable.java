/*
 * Shows the screen's error dialog with a fixed message; the timer posts it when the state is 13 or
 * 23.
 */
package unnamed;

import com.braverex.setup.GetPhoneNumber;

final class OtpFailRunnable implements Runnable {
	final OtpCountDownTimer timer;

	OtpFailRunnable(OtpCountDownTimer timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		GetPhoneNumber.showError(
				this.timer.screen,
				this.timer.screen.getString(R.string.bkav_settings_title_41));
	}
}
