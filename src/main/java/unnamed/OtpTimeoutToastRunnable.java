/*
 * Shows an untitled message dialog asking for the phone number to be entered; the timer posts it
 * on state 22.
 */
package unnamed;

final class OtpTimeoutToastRunnable implements Runnable {
	final OtpCountDownTimer timer;

	OtpTimeoutToastRunnable(OtpCountDownTimer timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		LogUtils.showMessageDialog(
				this.timer.screen, "",
				this.timer.screen
						.getString(R.string.bkav_user_not_use_OTP_enter_yourphone));
	}
}
