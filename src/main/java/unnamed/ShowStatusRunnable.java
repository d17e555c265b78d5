/*
 * Sets the screen's hint to the verification-done text; the timer posts it when state 21 arrives.
 */
package unnamed;

final class ShowStatusRunnable implements Runnable {
	final OtpCountDownTimer timer;

	ShowStatusRunnable(OtpCountDownTimer timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		this.timer.screen.hintText.setText(this.timer.screen
				.getString(R.string.bkav_user_verify_done));
	}
}
