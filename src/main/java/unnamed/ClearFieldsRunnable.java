/*
 * Blanks the screen's countdown and dots text; the timer posts this when the state reaches 31.
 */
package unnamed;

final class ClearFieldsRunnable implements Runnable {
	final OtpCountDownTimer timer;

	ClearFieldsRunnable(OtpCountDownTimer timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		this.timer.screen.dotsText.setText("");
		this.timer.screen.countdownText.setText("");
	}
}
